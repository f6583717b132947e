/*
 * Runs both request transports against a local echo server started for each test. run sets method,
 * header, content type, length and timeouts, hands a Callback to begin, waits for onResult, then
 * calls end. The request body is pulled from Callback.getInputStream and the response body pushed
 * to getOutputStream, so out holds what the server saw. A second test aims at a closed port and
 * expects the failure reported through the response instead of thrown.
 */
package com.privotix.common.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpWebRequestTest {
    private HttpServer server;
    private String url;

    /** What Unity's AndroidJavaProxy does: hands in the body, collects the response. */
    private static class Callback implements IAsyncCallback {
        final byte[] body;
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        final CountDownLatch done = new CountDownLatch(1);
        /**
         * Written by onResult on the transport's thread. Reading it after done.await is ordered by
         * the latch's happens-before guarantee.
         */
        IWebResponse response;

        Callback(String body) {
            this.body = body.getBytes();
        }

        public InputStream getInputStream() {
            return new ByteArrayInputStream(body);
        }

        /**
         * contentLength is ignored; all bytes go to the one buffer.
         */
        public OutputStream getOutputStream(int contentLength) {
            return out;
        }

        public void onResult(IWebResponse webResponse) {
            response = webResponse;
            done.countDown();
        }
    }

    @Before
    public void startServer() throws Exception {
        // Answers 201 with the method, a request header, the content type and the body echoed.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/echo", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes());
            // An absent header comes back as null and prints as "null", which the GET expectation
            // GET|moba|null| relies on.
            byte[] answer = (exchange.getRequestMethod() + "|" + exchange.getRequestHeaders().getFirst("X-Game")
                    + "|" + exchange.getRequestHeaders().getFirst("Content-Type") + "|" + body).getBytes();
            exchange.getResponseHeaders().add("X-Echo", "yes");
            // 201 instead of 200 shows the code is passed through, not assumed; its reason phrase
            // is Created.
            exchange.sendResponseHeaders(201, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/echo";
    }

    @After
    public void stopServer() {
        // A delay of 0 stops at once, without waiting for open exchanges.
        server.stop(0);
    }

    private static Callback run(IWebRequest request, String method, String body) throws Exception {
        request.setMethod(method);
        request.addHeader("X-Game", "moba");
        // A GET sends no body, so content type and length are set only when there is one. The
        // length is counted in bytes, not characters.
        if (!body.isEmpty()) {
            request.setContentType("text/plain");
            request.setContentLengthLong(body.getBytes().length);
        }
        request.setConnectTimeoutMS(3000);
        request.setReadTimeoutMS(3000);
        Callback callback = new Callback(body);
        // begin returns before the answer; end is called only once the result has been delivered.
        request.begin(callback);
        assertTrue(callback.done.await(10, TimeUnit.SECONDS));
        request.end();
        return callback;
    }

    private static String header(IWebResponse response, String name) {
        // Names are compared ignoring case, since a transport may report X-Echo in another case.
        // The first match wins.
        for (Map.Entry<String, String> header : response.getHeaders().entrySet())
            if (header.getKey().equalsIgnoreCase(name))
                return header.getValue();
        return null;
    }

    @Test
    public void getAndPostThroughBothTransports() throws Exception {
        // HttpWebRequest takes OkHttp on this SDK; the HttpURLConnection transport serves older ones.
        for (int transport = 0; transport < 2; transport++) {
            Callback get = run(transport == 0 ? new HttpWebRequest(url) : new MyHttpURLConnectionWebRequest(url), "GET", "");
            assertEquals(201, get.response.getCode());
            // The GET sent no Content-Type and an empty body.
            assertEquals("GET|moba|null|", get.out.toString());

            Callback post = run(transport == 0 ? new HttpWebRequest(url) : new MyHttpURLConnectionWebRequest(url), "POST", "level=3");
            assertEquals(201, post.response.getCode());
            assertEquals("Created", post.response.getMessage());
            assertEquals("yes", header(post.response, "X-Echo"));
            assertEquals("HttpWebResponse", post.response.getTag());
            assertEquals("POST|moba|text/plain|level=3", post.out.toString());
        }
    }

    @Test
    public void unreachableAddressAnswersWithTheError() throws Exception {
        int closedPort;
        // Binds a free port and releases it at once, so connecting there is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        String closed = "http://127.0.0.1:" + closedPort + "/echo";
        for (int transport = 0; transport < 2; transport++) {
            Callback get = run(transport == 0 ? new HttpWebRequest(closed) : new MyHttpURLConnectionWebRequest(closed), "GET", "");
            assertEquals(-1, get.response.getCode());
            // -1 marks that no HTTP answer came. The first argument prints the actual message if
            // the check fails.
            assertTrue(get.response.getMessage(), get.response.getMessage().contains("ConnectException"));
        }
    }
}
