package unnamed;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * The link to the game server: each request is an HTTP GET of the server address followed by
 * the request, run on thread. busy while it runs; reply is the answer's text (null when none
 * arrived or it was empty) and lines its lines. active while a match is under way.
 */
class Session implements Runnable {
    String address;
    String request;
    String reply;
    String[] lines;
    boolean busy;
    boolean active;
    Thread thread;

    Session(final String address) {
        this.address = address;
        thread = new Thread(this);
    }

    /**
     * Starts request on a new thread; wait blocks until its answer is in.
     */
    void send(final String request, final boolean wait) {
        this.request = request;
        reply = null;
        busy = true;
        thread = new Thread(this);
        thread.start();
        if (wait) {
            try {
                thread.join();
            } catch (InterruptedException e) {
            }
        }
    }

    public void run() {
        String text = null;
        try {
            HttpConnection connection = (HttpConnection) Connector.open(address + request);
            text = ResourceLoader.readText(connection.openInputStream()).trim();
            connection.close();
        } catch (Exception e) {
            System.out.println(e);
        }
        if (text != null && text.length() > 0) {
            lines = ResourceLoader.split(text, '\n');
            reply = text;
        }
        busy = false;
    }

    /**
     * Ends the match under way.
     */
    void close() {
        active = false;
    }
}
