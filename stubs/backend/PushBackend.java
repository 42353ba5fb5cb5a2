/*
 * Stand-in for the push SDK's back end, which can't be had here: a small working replacement on
 * 127.0.0.1 that speaks what MelrerelClient sends, JSON over HTTP PUT to /api/v3/device with the
 * app's key in the X_KEY header, and keeps its state in memory per app and device. It checks the
 * key pair and never grants the custom-inbox licence. What a dashboard would give (app tags,
 * messages, regions, feedback) is put in through its Java fields.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushBackend {

    public static class App {
        public final long id;
        public final String sdkKey;
        public final String secretKey;
        public final String senderId;
        public final List<String> tags = new CopyOnWriteArrayList<>();
        /** Inbox messages for every device: id, title, link and post_date. */
        public final List<JSONObject> messages = new CopyOnWriteArrayList<>();
        /** Geofencing regions (id, lat, lng, radius, name) and their version. */
        public final List<JSONObject> regions = new CopyOnWriteArrayList<>();
        public volatile int regionsVersion;
        public volatile boolean feedback;
        public volatile long displayLast = -1;
        public final Map<String, Device> devices = new ConcurrentHashMap<>();

        App(long id, String sdkKey, String secretKey) {
            this.id = id;
            this.sdkKey = sdkKey;
            this.secretKey = secretKey;
            this.senderId = "sender-" + id;
        }
    }

    public static class Device {
        public volatile String pushToken;
        public volatile JSONObject fields;
        public final Map<String, Object> attributes = new ConcurrentHashMap<>();
        public final List<String> tags = new CopyOnWriteArrayList<>();
        public final Map<String, Object> optOut = new ConcurrentHashMap<>();
        /** What the device reported, oldest first: each payload with its "action" added. */
        public final List<JSONObject> reports = new CopyOnWriteArrayList<>();
    }

    private final HttpServer server;
    private final Map<String, App> apps = new ConcurrentHashMap<>();
    private final AtomicLong nextAppId = new AtomicLong(1000);

    public PushBackend() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/v3/device", this::handle);
        server.start();
    }

    /** Host and port, the form of the SDK's api_link setting. */
    public String address() {
        return "127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public App addApp(String sdkKey, String secretKey) {
        App app = new App(nextAppId.getAndIncrement(), sdkKey, secretKey);
        apps.put(sdkKey, app);
        return app;
    }

    private void handle(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        exchange.getRequestBody().transferTo(body);
        JSONObject response;
        try {
            App app = apps.get(String.valueOf(exchange.getRequestHeaders().getFirst("X_KEY")));
            if (!"PUT".equals(exchange.getRequestMethod()) || app == null)
                throw new IllegalArgumentException("unknown application key");
            response = answer(app, new JSONObject(body.toString("UTF-8")));
        } catch (Exception e) {
            response = error(e.getMessage());
        }
        byte[] bytes = response.toString().getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static JSONObject error(String message) {
        try {
            return new JSONObject().put("metadata", new JSONObject().put("error", true).put("message", message));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    // The actions come under "actions", or at the top for the application configuration.
    private JSONObject answer(App app, JSONObject request) throws JSONException {
        String key = request.optString("key");
        JSONObject actions = request.has("actions") ? request.getJSONObject("actions") : request;
        JSONObject payload = new JSONObject();
        for (Iterator<String> names = actions.keys(); names.hasNext(); ) {
            String action = names.next();
            if (!action.equals("key"))
                payload.put(action, perform(app, key, action, actions.get(action)));
        }
        return new JSONObject().put("metadata", new JSONObject().put("error", false)).put("payload", payload);
    }

    private synchronized Object perform(App app, String key, String action, Object argument) throws JSONException {
        JSONObject in = argument instanceof JSONObject ? (JSONObject) argument : new JSONObject();
        if (in.has("secret") && !app.secretKey.equals(in.getString("secret")))
            throw new IllegalArgumentException("wrong secret key");
        if (action.equals("app_conf")) {
            if (!in.has("secret"))
                throw new IllegalArgumentException("no secret key");
            return new JSONObject().put("google_pid", app.senderId).put("api_link", address())
                    .put("url_prefix", "http").put("customInbox", "0").put("feedback", app.feedback)
                    .put("moreApps", false).put("mailboxTitle", "Inbox").put("display_last", app.displayLast)
                    .put("deleted", "false");
        }
        if (action.equals("register")) {
            Device device = app.devices.computeIfAbsent(key, k -> new Device());
            device.pushToken = in.getString("push_token");
            device.fields = in.optJSONObject("fields");
            return new JSONObject().put("id", app.id);
        }
        Device device = app.devices.get(key);
        if (device == null)
            throw new IllegalArgumentException("unknown device");
        switch (action) {
            case "activation":
            case "background":
            case "push_open":
            case "quiet_time":
            case "region_status":
                device.reports.add(new JSONObject(in.toString()).put("action", action));
                return true;
            case "opt_out":
                for (Iterator<String> names = in.keys(); names.hasNext(); ) {
                    String name = names.next();
                    device.optOut.put(name, in.get(name));
                }
                return true;
            case "set_attributes":
                for (Iterator<String> names = in.keys(); names.hasNext(); ) {
                    String name = names.next();
                    if (in.isNull(name))
                        device.attributes.remove(name);
                    else
                        device.attributes.put(name, in.get(name));
                }
                return true;
            case "get_attributes": {
                JSONObject values = new JSONObject();
                JSONArray keys = in.getJSONArray("keys");
                for (int i = 0; i < keys.length(); i++)
                    values.putOpt(keys.getString(i), device.attributes.get(keys.getString(i)));
                return values;
            }
            case "app_tags":
                return new JSONArray(app.tags);
            case "get":
                return new JSONObject().put("tags", new JSONArray(device.tags));
            case "set":
            case "remove": {
                JSONArray tags = in.getJSONArray("tags");
                for (int i = 0; i < tags.length(); i++) {
                    String tag = tags.getString(i);
                    if (!app.tags.contains(tag))
                        throw new IllegalArgumentException("not an app tag: " + tag);
                    device.tags.remove(tag);
                    if (action.equals("set"))
                        device.tags.add(tag);
                }
                return true;
            }
            case "messages": {
                JSONArray messages = new JSONArray();
                long lastId = Long.parseLong(in.getString("last_id"));
                for (JSONObject message : app.messages)
                    if (message.getLong("id") > lastId)
                        messages.put(message);
                return messages;
            }
            case "get_regions":
                return new JSONObject().put("regions", new JSONArray(app.regions)).put("version", app.regionsVersion);
            default:
                throw new IllegalArgumentException("unknown action: " + action);
        }
    }
}
