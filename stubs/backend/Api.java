// Backend replacement: the API's routes, request signing and the response envelope. The areas'
// routes are in Accounts, Contents, People and Services; the state they work on is in Store.
package backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.Headers;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;

public class Api {

    static final int NOT_FOUND = 5000;
    /** With its charset: the app's requests read a body without one as ISO-8859-1. */
    static final String JSON = "application/json; charset=utf-8";

    /** One answer: status, content type and body. */
    public static class Reply {
        final int status;
        final String contentType;
        final byte[] body;

        Reply(int status, String contentType, String body) {
            this(status, contentType, body.getBytes(StandardCharsets.UTF_8));
        }

        Reply(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }
    }

    final ObjectMapper json = new ObjectMapper();
    final String base;
    /** ws://host:port of the chat socket, set once it listens. */
    String socketBase = "";
    final Media media;
    final Store store;
    final Shapes shapes;
    private final Accounts accounts;
    private final Contents contents;
    private final People people;
    private final Services services;
    ChatSocket socket;

    Api(String base) {
        this.base = base;
        media = new Media(base);
        store = new Store(media);
        shapes = new Shapes(this);
        accounts = new Accounts(this);
        contents = new Contents(this);
        people = new People(this);
        services = new Services(this);
    }

    Reply handle(String method, URI uri, Headers headers, byte[] body) throws IOException {
        Call call = new Call(method, uri, headers, body);
        if (call.startsWith("GET", "media", "*")) {
            Media.File file = media.get(call.segment(1));
            return file == null ? new Reply(404, "text/plain", "no such file")
                    : new Reply(200, file.contentType, file.bytes);
        }
        synchronized (store) {
            // A bad signature (an outdated token) leaves the request signed out: what needs an
            // account then answers 401, and the app resets its session.
            authenticate(call);
            Reply reply = accounts.route(call);
            if (reply == null) {
                reply = contents.route(call);
            }
            if (reply == null) {
                reply = people.route(call);
            }
            if (reply == null) {
                reply = services.route(call);
            }
            return reply != null ? reply : error(call, NOT_FOUND, "Not found: " + call.method + " " + call.path);
        }
    }

    /**
     * Checks "Authorization: BASIC <userId>:<hash>", hash = lower-case hex SHA-1 of Date + path +
     * User-Agent + token + method (StringUtils.hash on the app's side). The path is signed raw by
     * some requests and URL-decoded by others, never with its query. User 0 signs with an empty
     * token and stays signed out. A request without the header is a signed-out one.
     */
    private boolean authenticate(Call call) {
        String auth = call.headers.getFirst("Authorization");
        if (auth == null) {
            return true;
        }
        auth = auth.trim();
        if (auth.regionMatches(true, 0, "BASIC ", 0, 6)) {
            auth = auth.substring(6).trim();
        }
        int colon = auth.indexOf(':');
        String userId = colon < 0 ? auth : auth.substring(0, colon);
        String hash = colon < 0 ? "" : auth.substring(colon + 1);
        String token = "";
        Store.Account account = null;
        if (!"0".equals(userId)) {
            account = store.account(userId);
            if (account == null || account.token == null) {
                return false;
            }
            token = account.token;
        }
        String prefix = nonNull(call.headers.getFirst("Date"));
        String suffix = nonNull(call.headers.getFirst("User-Agent")) + token + call.method;
        if (hash.equalsIgnoreCase(Store.digest("SHA-1", prefix + call.rawPath + suffix))
                || hash.equalsIgnoreCase(Store.digest("SHA-1", prefix + call.path + suffix))) {
            call.user = account;
            return true;
        }
        return false;
    }

    private static String nonNull(String text) {
        return text == null ? "" : text;
    }

    // Replies -------------------------------------------------------------------------------------

    Reply ok(Call call, JsonNode data) {
        return new Reply(200, JSON, envelope(0, "", data, call).toString());
    }

    /** An app error (support/ErrorCode), sent with HTTP 200 as the app expects. */
    Reply error(Call call, int code, String message) {
        return new Reply(200, JSON, envelope(code, message, null, call).toString());
    }

    Reply html(String title, String body) {
        return new Reply(200, "text/html; charset=utf-8", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>"
                + title + "</title></head><body><h1>" + title + "</h1>" + body + "</body></html>");
    }

    /** A route that needs a signed-in account answers this when there is none. */
    Reply notSignedIn(Call call) {
        return new Reply(401, JSON, envelope(401, "Sign in first", null, call).toString());
    }

    /**
     * {"error", "message", "stream_id", "data", "main_stage", "alerts"}: the main stage is what the
     * stage shows now (on every response, or the app clears its stage); alerts are the signed-in
     * account's unacknowledged level-up and achievement alerts.
     */
    private ObjectNode envelope(int error, String message, JsonNode data, Call call) {
        ObjectNode root = json.createObjectNode();
        root.put("error", error);
        root.put("message", message);
        root.putNull("stream_id");
        root.set("data", data);
        Store.Post stage = store.mainStage();
        if (stage != null) {
            ObjectNode mainStage = root.putObject("main_stage");
            mainStage.put("content_id", stage.id);
            // When the post went on stage: its creation, or the backend's start for a seeded one.
            mainStage.put("start_time", Math.max(stage.time, store.started));
            mainStage.put("server_time", System.currentTimeMillis());
            mainStage.put("analytics_key", "main_stage_" + stage.id);
            ObjectNode meta = mainStage.putObject("meta_data");
            meta.put("name", "Now on stage");
            meta.put("rule_evaluated", "Scheduled Content");
            if (Boolean.getBoolean("backend.stagePoll") && store.stagePollStart > 0) {
                // The stage poll from its start on: the countdown runs from start_time.
                mainStage.put("start_time", store.stagePollStart);
                mainStage.set("composer", shapes.stagePoll());
            }
        }
        if (call.user != null) {
            ArrayNode alerts = root.putArray("alerts");
            for (Store.Alert alert : store.alerts) {
                if (alert.userId.equals(call.user.id) && !alert.acknowledged) {
                    alerts.add(shapes.alert(alert, call.user));
                }
            }
        }
        return root;
    }

    /** The app's template, a data file of the server's filled with its own addresses. */
    String template() throws IOException {
        InputStream in = Api.class.getResourceAsStream("template.json");
        if (in == null) {
            throw new IOException("template.json is missing");
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        in.close();
        return new String(out.toByteArray(), StandardCharsets.UTF_8).replace("{{base}}", base)
                .replace("{{socket}}", socketBase);
    }
}
