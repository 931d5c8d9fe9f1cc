// Stand-in for the statistics server, which can't be had here: it takes the SDK's POSTs on
// /push-v1 at 127.0.0.1, keeps each JSON record in the order it came and prints it on one line.
package statsserver;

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
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class StatsServerStub {

    private final HttpServer server;
    private final List<JSONObject> records = new ArrayList<>();

    /**
     * Starts on 127.0.0.1 at the given port, or at any free one for 0.
     */
    public StatsServerStub(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/push-v1", this::push);
        server.start();
    }

    public String pushUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/push-v1";
    }

    /**
     * Waits until at least count records have come, or the timeout has passed, and returns a copy
     * of all received so far.
     */
    public List<JSONObject> awaitRecords(int count, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        synchronized (records) {
            while (records.size() < count && System.currentTimeMillis() < end) {
                records.wait(Math.max(1, end - System.currentTimeMillis()));
            }
            return new ArrayList<>(records);
        }
    }

    public void stop() {
        server.stop(0);
    }

    private void push(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            answer(exchange, 405, error(405, "only POST is taken"));
            return;
        }
        String body = read(exchange.getRequestBody());
        JSONObject record;
        try {
            record = new JSONObject(body);
        } catch (JSONException e) {
            answer(exchange, 400, error(400, "body is not a JSON object: " + e.getMessage()));
            return;
        }
        System.out.println("stats-server received: " + record);
        int received;
        synchronized (records) {
            records.add(record);
            received = records.size();
            records.notifyAll();
        }
        answer(exchange, 200, "{\"code\":0,\"received\":" + received + "}");
    }

    private static String error(int code, String message) {
        try {
            return new JSONObject().put("code", code).put("message", message).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toString(StandardCharsets.UTF_8);
    }

    private static void answer(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
