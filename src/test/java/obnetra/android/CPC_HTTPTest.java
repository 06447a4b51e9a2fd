/*
 * Tests CPC_HTTP against an in-process HTTP server on the loopback address. The server records
 * method, URI, X-Token, User-Agent, Content-Length and body for each request, and answers 201 with
 * "got " and the method. Each test checks the engine callback line, the stored response bytes and
 * what the server received.
 */
package obnetra.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.oblenex.RunningApp;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CPC_HTTPTest {
    @Rule
    public final RunningApp m_app = new RunningApp();

    private HttpServer m_server;
    /** "METHOD path?query|X-Token|User-Agent|Content-Length|body" per request the server got. */
    private final List<String> m_requests = new ArrayList<String>();

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the system pick a free port, and url() reads it back after binding.
        m_server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        m_server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            synchronized (m_requests) {
                m_requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI()
                        + "|" + exchange.getRequestHeaders().getFirst("X-Token")
                        + "|" + exchange.getRequestHeaders().getFirst("User-Agent")
                        + "|" + exchange.getRequestHeaders().getFirst("Content-Length")
                        + "|" + body);
            }
            // Status 201, not 200, shows that the callback passes the server's real code.
            byte[] reply = ("got " + exchange.getRequestMethod()).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(201, reply.length);
            try (OutputStream out = exchange.getResponseBody()) { out.write(reply); }
        });
        m_server.start();
    }

    @After
    public void stopServer() {
        m_server.stop(0);
    }

    private String url(String path) {
        return "http://127.0.0.1:" + m_server.getAddress().getPort() + path;
    }

    @Test
    public void getSendsQueryAndHeadersAndHandsBackTheBody() {
        CPC_HTTP http = new CPC_HTTP();
        // Headers are "name:value" lines split at the first colon, so X-Token arrives as "abc:80".
        // The server still sees User-Agent "Android", not "Other".
        http.M_RequestSend(url("/api"), "GET", "a=1&b=2", "X-Token:abc:80\nUser-Agent:Other", "4711");
        assertEquals("HTTPCallback;4711;201;", RunningApp.waitForCommand("HTTPCallback;4711;"));
        assertArrayEquals("got GET".getBytes(StandardCharsets.UTF_8), http.M_GetResponseData());
        // For GET the params become the query string, and no body or Content-Length is sent.
        assertEquals(List.of("GET /api?a=1&b=2|abc:80|Android|null|"), m_requests);
    }

    @Test
    public void postAndPutSendTheParamsAsBodyAndDeleteSendsNone() {
        new CPC_HTTP().M_RequestSend(url("/p"), "POST", "name=太郎", "X-Token:p:1", "1");
        RunningApp.waitForCommand("HTTPCallback;1;201;");
        new CPC_HTTP().M_RequestSend(url("/p"), "PUT", "v=2", "X-Token:t:2", "2");
        RunningApp.waitForCommand("HTTPCallback;2;201;");
        new CPC_HTTP().M_RequestSend(url("/p"), "DELETE", "v=3", "X-Token:t:3", "3");
        RunningApp.waitForCommand("HTTPCallback;3;201;");
        // Content-Length counts UTF-8 bytes: "name=" is 5 and 太郎 is 6, giving 11. DELETE sends
        // neither query nor body.
        assertEquals(List.of(
                "POST /p|p:1|Android|11|name=太郎",
                "PUT /p|t:2|Android|3|v=2",
                "DELETE /p|t:3|Android|null|"), m_requests);
    }

    @Test
    public void noResponseGivesStatusZero() throws IOException {
        // A URL that cannot be parsed must still call back, with status 0.
        CPC_HTTP malformed = new CPC_HTTP();
        malformed.M_RequestSend("no url", "GET", "", "", "5");
        assertEquals("HTTPCallback;5;0;", RunningApp.waitForCommand("HTTPCallback;5;"));

        String refused = url("/");
        // Stopping the server first makes the connection fail, which gives status 0 and null
        // response data.
        m_server.stop(0);
        CPC_HTTP http = new CPC_HTTP();
        http.M_RequestSend(refused, "GET", "", "", "6");
        assertEquals("HTTPCallback;6;0;", RunningApp.waitForCommand("HTTPCallback;6;"));
        assertNull(http.M_GetResponseData());
    }
}
