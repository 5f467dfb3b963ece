/*
 * Checks the app's networking against a local HttpServer: RequestMessage must hand each answer to
 * the callback of the request that caused it, and RetryRequestInterceptor must retry a refused
 * answer over the same connection. setUp starts the server for each test and tearDown stops it.
 * Meanwhile the handler records each client port in ports and counts requests, and the retry test
 * reads both afterwards.
 */
package com.brileza.android.internet;

import static org.junit.Assert.assertEquals;

import com.brileza.android.listener.RequestInterface;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import cn.zendatec.a.TestSupport;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** Requests to the app's server: each answer reaches its own caller, and a failed answer is retried. */
@RunWith(RobolectricTestRunner.class)
public class NetWorkMessageTest {
    private HttpServer server;
    private String base;
    /** The client ports the server saw, and how many requests it answered. */
    private final Set<Integer> ports = ConcurrentHashMap.newKeySet();
    private final AtomicInteger requests = new AtomicInteger();

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // The first request is refused with a body; every other one is answered with its own path.
        server.createContext("/", exchange -> {
            ports.add(exchange.getRemoteAddress().getPort());
            // Only the very first request is refused, and only when its path is /busy: in the
            // retry test count 0 gets a 500 with body "busy", and count 1 gets a 200.
            boolean refuse = requests.getAndIncrement() == 0 && exchange.getRequestURI().getPath().equals("/busy");
            byte[] body = (refuse ? "busy" : "{\"path\":\"" + exchange.getRequestURI().getPath() + "\"}").getBytes(StandardCharsets.UTF_8);
            // The length passed is the exact body size, so the client knows where the response
            // ends; close then finishes the exchange.
            exchange.sendResponseHeaders(refuse ? 500 : 200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /**
     * Success records the path the server echoed, and failure records the error text, so each list
     * shows which answers reached that caller.
     */
    private static RequestInterface into(List<String> answers) {
        return new RequestInterface() {
            public void callbackSuccess(JSONObject res) {
                answers.add(res.optString("path"));
            }

            public void callbackError(String error) {
                answers.add(error);
            }
        };
    }

    @Test
    public void overlappingRequestsAnswerTheirOwnCallers() {
        List<String> first = Collections.synchronizedList(new ArrayList<>());
        List<String> second = Collections.synchronizedList(new ArrayList<>());
        // Both posts are issued before either answer is awaited, so the two requests overlap.
        RequestMessage.getInstance(RuntimeEnvironment.getApplication()).doPostRequest(base + "/first", "{}", into(first));
        RequestMessage.getInstance(RuntimeEnvironment.getApplication()).doPostRequest(base + "/second", "{}", into(second));
        // Waits for two answers in total, so that an answer sent to the wrong caller shows up in
        // the equality checks that follow.
        TestSupport.waitFor(() -> first.size() + second.size() == 2);
        assertEquals(Collections.singletonList("/first"), first);
        assertEquals(Collections.singletonList("/second"), second);
    }

    @Test
    public void refusedAnswerIsClosedAndTheRetryReusesTheConnection() throws Exception {
        // A bare OkHttp client with the interceptor, built with 3, isolates the retry logic from
        // RequestMessage.
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new RetryRequestInterceptor(3)).build();
        try (Response response = client.newCall(new Request.Builder().url(base + "/busy").build()).execute()) {
            assertEquals(200, response.code());
        }
        // Two requests reached the server: the refused one and a single retry that got the 200.
        assertEquals(2, requests.get());
        // A single client port means both requests used one connection, and OkHttp can reuse a
        // connection for the retry only after the refused response's body has been closed.
        assertEquals(1, ports.size());
    }
}
