/*
 * Stand-in for the game's server: a small HTTP server on this machine that keeps hosted matches
 * and scores in memory. Start it with: java -cp target/classes server.GameServer PORT
 *   GET /host?level=L&time=T  hosts a match; answers its description, id, level and time
 *   GET /find                 the first match not yet joined, in the same form; empty when none
 *   GET /join?id=N            joins match N, in the same form; empty when it is gone
 *   GET /score?points=P       records a score; answers the place it takes
 */
package server;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class GameServer {
    static final List<int[]> matches = new ArrayList<int[]>();
    static final List<Integer> scores = new ArrayList<Integer>();

    public static void main(final String[] args) throws Exception {
        start(Integer.parseInt(args[0]));
    }

    public static HttpServer start(final int port) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", GameServer::handle);
        server.start();
        return server;
    }

    static void handle(final HttpExchange exchange) throws java.io.IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getQuery();
        byte[] body = answer(path, query == null ? "" : query).getBytes("UTF-8");
        exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    static synchronized String answer(final String path, final String query) {
        if (path.equals("/host")) {
            int[] match = {matches.size() + 1, param(query, "level"), param(query, "time"), 0};
            matches.add(match);
            return describe(match);
        }
        for (int[] match : matches) {
            if (path.equals("/find") && match[3] == 0) {
                return describe(match);
            }
            if (path.equals("/join") && match[0] == param(query, "id") && match[3] == 0) {
                match[3] = 1;
                return describe(match);
            }
        }
        if (path.equals("/score")) {
            int points = param(query, "points");
            scores.add(points);
            int place = 1;
            for (int other : scores) {
                if (other > points) {
                    place++;
                }
            }
            return "" + place;
        }
        return "";
    }

    static String describe(final int[] match) {
        return "Match " + match[0] + ": level " + match[1] + ", " + match[2] + " s\n" + match[0] + "\n" + match[1] + "\n" + match[2];
    }

    static int param(final String query, final String name) {
        for (String pair : query.split("&")) {
            if (pair.startsWith(name + "=")) {
                return Integer.parseInt(pair.substring(name.length() + 1));
            }
        }
        return 0;
    }
}
