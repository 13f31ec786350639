/*
 * Runs HttpFetcher.openConnection against a JDK HttpServer on loopback that answers by request
 * path. The tests check that 404 and 410 both raise PageGoneException and that a 302 is followed
 * to its target. A new server on a free port is started before each test and stopped after it.
 */
package com.talvator.polizeibericht.IO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.sun.net.httpserver.HttpServer;

import java.net.HttpURLConnection;
import java.net.InetSocketAddress;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** HttpFetcher against a local server: a gone page raises PageGoneException, redirects are followed. */
@RunWith(RobolectricTestRunner.class)
public class HttpFetcherTest {

    private HttpServer server;
    private String base;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, which is read back to build base.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // The status depends on the path: /gone gives 410, /missing 404, /moved 302, and
            // anything else 200.
            int status = path.equals("/gone") ? 410 : path.equals("/missing") ? 404 : path.equals("/moved") ? 302 : 200;
            if (status == 302) exchange.getResponseHeaders().add("Location", "/ok");
            // A length of -1 sends the headers with no response body.
            exchange.sendResponseHeaders(status, -1);
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void missingAndGonePagesThrowPageGone() {
        assertThrows(HttpFetcher.PageGoneException.class, () -> new HttpFetcher().openConnection(base + "/missing"));
        assertThrows(HttpFetcher.PageGoneException.class, () -> new HttpFetcher().openConnection(base + "/gone"));
    }

    @Test
    public void redirectIsFollowed() throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new HttpFetcher().openConnection(base + "/moved");
        assertEquals(200, conn.getResponseCode());
        // The connection's URL is the redirect target, which proves the 302 was followed rather
        // than returned.
        assertEquals(base + "/ok", conn.getURL().toString());
    }
}
