/*
 * Stand-in for the rewards back end, which can't be had here: a small HTTP server on 127.0.0.1
 * that serves "widgetData" and "getUserInfo" from the data put into it, stamping widget data with
 * its own clock, and records every body it was sent, "instrument" included.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

public class RewardsBackend {

    private final HttpServer server;
    private final Map<String, JSONObject> widgetData = new ConcurrentHashMap<>();
    private final Map<String, JSONObject> userInfo = new ConcurrentHashMap<>();
    private final List<String[]> received = new CopyOnWriteArrayList<>();

    public RewardsBackend() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Widget data for a user, as a dashboard would set it; "timestamp" is added when served. */
    public void putWidgetData(String userId, JSONObject data) {
        widgetData.put(userId, data);
    }

    /** The total-rewards account behind getUserInfo: its "header" and "body". */
    public void putUserInfo(String accountId, JSONObject info) {
        userInfo.put(accountId, info);
    }

    /** The bodies posted to the given call ("widgetData", "getUserInfo" or "instrument"), oldest first. */
    public List<JSONObject> received(String call) {
        List<JSONObject> bodies = new ArrayList<>();
        try {
            for (String[] r : received)
                if (r[0].equals(call))
                    bodies.add(new JSONObject(r[1]));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return bodies;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String call = path.substring(path.lastIndexOf('/') + 1);
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        in.transferTo(body);
        received.add(new String[] {call, body.toString("UTF-8")});

        int status = 200;
        String reply;
        try {
            JSONObject request = new JSONObject(body.toString("UTF-8"));
            if (call.equals("widgetData")) {
                JSONObject data = widgetData.get(request.optString("userId"));
                if (data == null) {
                    status = 404;
                    reply = "{}";
                } else {
                    JSONObject stamped = new JSONObject(data.toString());
                    stamped.put("timestamp", System.currentTimeMillis() / 1000);
                    reply = stamped.toString();
                }
            } else if (call.equals("getUserInfo")) {
                JSONObject info = userInfo.get(request.getJSONObject("body").optString("accountId"));
                reply = info != null ? info.toString()
                        : "{\"header\":{\"resultCode\":1,\"resultMessage\":\"Account not found\"}}";
            } else if (call.equals("instrument")) {
                reply = "{}";
            } else {
                status = 404;
                reply = "{}";
            }
        } catch (Exception e) {
            status = 400;
            reply = "{}";
        }
        byte[] bytes = reply.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
