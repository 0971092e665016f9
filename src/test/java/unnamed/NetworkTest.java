/*
 * Plays the host, challenge and no-connection flows against GameServer on a loopback port, and
 * checks the server's match list through its /find request. The tests run in name order and share
 * one server and one game. a hosts match 1, b joins it, and c finds nothing left before stopping
 * the server.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.sun.net.httpserver.HttpServer;

import server.GameServer;

/**
 * The network game against the server stand-in on a loopback port, played from the start.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class NetworkTest {
    static HttpServer server;

    @BeforeClass
    public static void start() throws Exception {
        // Port 0 lets the system pick a free port, and the game learns it through the Game-Server
        // JAD line.
        server = GameServer.start(0);
        Play.start("Game-Server: http://localhost:" + server.getAddress().getPort() + "/");
        Play.toMainMenu();
    }

    static String find() throws Exception {
        InputStream in = new URL("http://localhost:" + server.getAddress().getPort() + "/find").openStream();
        Scanner scanner = new Scanner(in).useDelimiter("\\A");
        // The \A delimiter makes next() return the whole body; an empty reply has no body, so the
        // method returns "".
        return scanner.hasNext() ? scanner.next() : "";
    }

    @Test
    public void a_hostingStartsAMatchThatEndsWhenTheTimeRunsOut() throws Exception {
        Play.choose(50);
        assertEquals(61, MenuScreen.screenState);
        Play.choose(51);
        assertEquals(62, MenuScreen.screenState);
        Play.press(Play.DOWN);
        // Twelve RIGHT presses step the limit by 5, from 60 to 120; one more wraps it to 5, and
        // LEFT wraps it back.
        for (int i = 60; i < 120; i += 5) {
            Play.press(Play.RIGHT);
        }
        assertEquals(120, GameState.timeLimit);
        Play.press(Play.RIGHT);
        assertEquals(5, GameState.timeLimit);
        Play.press(Play.LEFT);
        assertEquals(120, GameState.timeLimit);
        // LEFT sets 115, DOWN and two RIGHTs pick level 3, and two UPs return to the top row,
        // where FIRE hosts the match.
        Play.press(Play.LEFT, Play.DOWN, Play.RIGHT, Play.RIGHT, Play.UP, Play.UP, Play.FIRE);
        assertTrue(GameState.networkGame);
        assertFalse(GameState.paused);
        assertEquals(3, LevelStandIn.loaded);
        // The fresh server numbers this first hosted match 1, and the first line of describe
        // states its level and time.
        assertTrue(find().startsWith("Match 1: level 3, 115 s\n"));
        // With timeLimit 1, LevelStandIn.secondsLeft drops to 0 or below once a second has passed
        // since lastTime, and update then ends the match with reason 20.
        GameState.timeLimit = 1;
        Play.await(() -> MenuScreen.screenState == 13);
        assertEquals(20, GameState.endReason);
        assertEquals(13, MenuScreen.screenState);
        Play.press(Play.FIRE);
        assertEquals(1, MenuScreen.screenState);
    }

    @Test
    public void b_challengeShowsTheHostedMatchAndAcceptJoinsIt() throws Exception {
        Play.choose(50);
        Play.choose(52);
        assertEquals(63, MenuScreen.screenState);
        // The request runs on the session's thread, so the reply is complete only once that thread
        // has finished.
        Play.await(() -> !GameState.session.thread.isAlive());
        assertEquals("Match 1: level 3, 115 s", GameState.session.lines[0]);
        Play.press(Play.FIRE);
        assertTrue(GameState.networkGame);
        assertEquals(3, LevelStandIn.loaded);
        assertEquals(115, GameState.timeLimit);
        // Joining marked match 1 as taken, so /find now answers with an empty body.
        assertEquals("", find());
        // '5' does not win here, because LevelStandIn.key ignores it while networkGame is set.
        Play.type("5");
        assertEquals(2, MenuScreen.screenState);

        Play.press(Play.SOFT_RIGHT);
        assertTrue(Play.shows(24));
        Play.choose(25);
        Play.press(Play.DOWN, Play.FIRE);
        assertEquals(1, MenuScreen.screenState);
        assertFalse(GameState.session.active);
        assertFalse(GameState.networkGame);
    }

    @Test
    public void c_anEmptyReplyOrNoServerShowsNoConnectionAndRetries() throws Exception {
        Play.choose(50);
        Play.choose(52);
        Play.await(() -> !GameState.session.thread.isAlive());
        // Match 1 is already joined, so the server answers empty and the session's reply stays
        // null.
        assertNull(GameState.session.reply);

        server.stop(0);
        // The server is stopped, so FIRE retries and the reply is still null.
        Play.press(Play.FIRE);
        Play.await(() -> !GameState.session.thread.isAlive());
        assertNull(GameState.session.reply);
        Play.press(Play.SOFT_RIGHT);
        assertEquals(61, MenuScreen.screenState);

        // Hosting with no server starts no network game and shows state 63.
        Play.choose(51);
        Play.press(Play.FIRE);
        assertEquals(63, MenuScreen.screenState);
        assertFalse(GameState.networkGame);
    }
}
