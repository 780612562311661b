/*
 * Stand-in for the push service's legacy HTTP send endpoint (POST <url> with the JSON body
 * {"to": "/topics/<topic>", "data": {...}}), which the game's senders in AppState post to; not
 * that service. An HTTP server on 127.0.0.1 on a port chosen at start: it accepts every request,
 * keeps each one (method, path, headers, body) in arrival order for inspection, and answers
 * {"message_id":N}. It delivers nothing: handing a message to the app (onMessageReceived) is the
 * host's part. Runs and tests point AppState.pushUrl (system property "push.url") at url().
 * Alone: java -cp target/classes com.lanvirel.jumpskunk.host.PushServer [port]
 * prints its url and then each request it gets, until stopped.
 */
package com.lanvirel.jumpskunk.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Consumer;

public final class PushServer {

    /** One request as it arrived; header names are lower case. */
    public static final class Request {
        public final String method;
        public final String path;
        public final Map<String, String> headers;
        public final String body;

        Request(String method, String path, Map<String, String> headers, String body) {
            this.method = method;
            this.path = path;
            this.headers = headers;
            this.body = body;
        }

        @Override
        public String toString() {
            return method + " " + path + " " + headers + " " + body;
        }
    }

    private final HttpServer server;
    private final List<Request> requests = new ArrayList<>();
    private final Consumer<Request> listener;

    private PushServer(int port, Consumer<Request> listener) throws IOException {
        this.listener = listener;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::answer);
        server.start();
    }

    /** A server on a free port of 127.0.0.1. */
    public static PushServer start() throws IOException {
        return new PushServer(0, null);
    }

    /** The send address to point the game at. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/fcm/send";
    }

    /** The requests received so far, oldest first. */
    public synchronized List<Request> requests() {
        return new ArrayList<>(requests);
    }

    /**
     * Waits until at least count requests have arrived or timeoutMillis have passed, and returns
     * the requests received by then.
     */
    public synchronized List<Request> await(int count, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        long left;
        while (requests.size() < count && (left = end - System.currentTimeMillis()) > 0) {
            wait(left);
        }
        return requests();
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        Map<String, String> headers = new TreeMap<>();
        for (Map.Entry<String, List<String>> h : exchange.getRequestHeaders().entrySet()) {
            headers.put(h.getKey().toLowerCase(), h.getValue().isEmpty() ? "" : h.getValue().get(0));
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            in.transferTo(body);
        }
        Request request = new Request(exchange.getRequestMethod(), exchange.getRequestURI().getPath(),
                Collections.unmodifiableMap(headers), body.toString(StandardCharsets.UTF_8));
        int number;
        synchronized (this) {
            requests.add(request);
            number = requests.size();
            notifyAll();
        }
        if (listener != null) {
            listener.accept(request);
        }
        byte[] reply = ("{\"message_id\":" + number + "}").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }

    public static void main(String[] args) throws IOException {
        PushServer server = new PushServer(args.length > 0 ? Integer.parseInt(args[0]) : 0, System.out::println);
        System.out.println(server.url());
    }
}
