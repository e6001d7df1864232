// Backend replacement: chat rooms and the chat token, device push preferences and push ids,
// experiments, tracking and performance pings, the stage poll's votes, alerts, VIP products and
// purchase checks (no store receipt can be verified here, so a purchase is never active), terms
// and web pages.
package backend;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Arrays;
import java.util.Map;

class Services {

    private static final int INVALID_PERMISSIONS = 1008;
    private static final int TWITTER_DATA_NOT_FOUND = 2702;
    static final String SIDE_NAV_HOME = "103";
    private static final String[][] EXPERIMENTS = {{"101", "Bigger chat bubbles", "chat", "1"},
            {"102", "Stage autoplay", "stage", "2"}, {SIDE_NAV_HOME, "Side menu home", "home", "3"}};
    /** The stage poll a producer schedules: its question, countdown (seconds) and buttons (key, emoji, label). */
    static final String STAGE_POLL_QUESTION = "Acoustic or electric for the encore?";
    static final int STAGE_POLL_COUNTDOWN = 15;
    static final String[][] STAGE_POLL = {{"acoustic", "\uD83C\uDFB8", "Acoustic"}, {"electric", "\u26A1", "Electric"}};
    private static final String[][] PRODUCTS = {{"vip_monthly", "VIP Monthly", "Chat live with the creator", "$4.99", "true"},
            {"vip_yearly", "VIP Yearly", "Two months free", "$49.99", "false"}};

    private final Api api;
    private final Store store;

    Services(Api api) {
        this.api = api;
        this.store = api.store;
    }

    Api.Reply route(Call c) {
        if (c.is("GET", "api", "tos") || c.is("GET", "web", "terms")) {
            return api.html("Terms of Service", "<p>Be kind to each other. Post only what you have the right to share."
                    + " The creator may remove posts and block accounts that break these terms.</p>");
        }
        if (c.is("GET", "web", "privacy")) {
            return api.html("Privacy Policy", "<p>This community keeps your email, profile and posts to run the"
                    + " service. Nothing is sold to anyone.</p>");
        }
        if (c.is("GET", "web", "help")) {
            return api.html("Help Center", "<p>Forgot your password? Use \"Forgot password\" on the sign-in screen:"
                    + " a reset code is mailed to you.</p><p>Contact: support@example.com</p>");
        }
        if (c.startsWith("GET", "api", "tracking") || c.is("POST", "api", "tracking", "performance")) {
            String entry = c.method + " " + c.path + (c.query.isEmpty() ? "" : " " + c.query)
                    + (c.fields.isEmpty() ? "" : " " + c.fields);
            store.trackingLog.add(entry);
            // With the setting backend.stagePoll=true the producer starts the stage poll once a
            // member views the main room (its view ping in the window home, the main forum's in the
            // side-nav home); the ping's answer already carries the poll.
            if (Boolean.getBoolean("backend.stagePoll") && store.stagePollStart == 0
                    && (c.is("GET", "api", "tracking", "room_main_view") || c.is("GET", "api", "tracking", "main_forum_view"))) {
                store.stagePollStart = System.currentTimeMillis();
            }
            return api.ok(c, null);
        }
        if (c.is("POST", "api", "stage", "poll", "*")) {
            return c.user == null ? api.notSignedIn(c) : stagePollVote(c);
        }
        if (c.is("GET", "api", "rooms")) {
            ObjectNode data = api.json.createObjectNode();
            ArrayNode list = data.putArray("rooms");
            for (Store.Room room : store.rooms.values()) {
                if (store.mayEnter(c.user, room.id)) {
                    list.add(api.shapes.chatRoom(room));
                }
            }
            return api.ok(c, data);
        }
        if (c.is("GET", "api", "experiments")) {
            ArrayNode list = api.json.createArrayNode();
            for (String[] experiment : EXPERIMENTS) {
                ObjectNode item = list.addObject();
                item.put("id", experiment[0]);
                item.put("name", experiment[1]);
                item.put("layer_name", experiment[2]);
                item.put("layer_id", experiment[3]);
                item.put("bucket_type", "user");
                item.put("num_buckets", 2);
            }
            return api.ok(c, list);
        }
        if (c.startsWith("GET", "api", "vip", "products")) {
            ObjectNode data = api.json.createObjectNode();
            ArrayNode list = data.putArray("purchase_products");
            for (String[] product : PRODUCTS) {
                list.add(api.shapes.product(product[0], product[1], product[2], product[3], Boolean.parseBoolean(product[4])));
            }
            return api.ok(c, data);
        }
        if (c.is("GET", "api", "vip", "sku")) {
            ObjectNode data = api.json.createObjectNode();
            data.put("sku", PRODUCTS[0][0]);
            return api.ok(c, data);
        }
        if (c.is("POST", "api", "share", "twitter")) {
            return api.error(c, TWITTER_DATA_NOT_FOUND, "Twitter can't be reached from here");
        }
        if (c.startsWith("GET", "api", "chat", "token") || c.startsWith("POST", "api", "vip")
                || c.startsWith("GET", "api", "device") || c.startsWith("POST", "api", "device")
                || c.startsWith("POST", "api", "alert")) {
            return c.user == null ? api.notSignedIn(c) : signedIn(c);
        }
        return null;
    }

    /** A vote at a stage poll button's URL: the button's count goes up, and the counts are printed. */
    private Api.Reply stagePollVote(Call c) {
        String key = c.segment(3);
        if (Arrays.stream(STAGE_POLL).noneMatch(button -> button[0].equals(key))) {
            return api.error(c, Api.NOT_FOUND, "No such poll button");
        }
        store.stagePollVotes.merge(key, 1, Integer::sum);
        StringBuilder counts = new StringBuilder("[stage poll]");
        for (String[] button : STAGE_POLL) {
            counts.append(' ').append(button[2]).append(' ').append(store.stagePollVotes.getOrDefault(button[0], 0));
        }
        System.out.println(counts);
        return api.ok(c, null);
    }

    private Api.Reply signedIn(Call c) {
        Store.Account user = c.user;
        if (c.startsWith("GET", "api", "chat", "token")) {
            String token = store.randomHex(16);
            store.chatTokens.put(token, user.id);
            ObjectNode data = api.json.createObjectNode();
            data.put("token", token);
            return api.ok(c, data);
        }
        if (c.startsWith("POST", "api", "vip", "end")) {
            if (!user.isOwner()) {
                return api.error(c, INVALID_PERMISSIONS, "Only the creator ends a VIP event");
            }
            if (api.socket != null) {
                api.socket.closeRoom(c.segments.size() > 3 ? c.segment(3) : "live");
            }
            return api.ok(c, null);
        }
        if (c.is("POST", "api", "vip", "purchase")) {
            // A store receipt can only be checked by the store: the subscription stays inactive.
            ObjectNode data = api.json.createObjectNode();
            data.set("vip_data", api.shapes.vip());
            return api.ok(c, data);
        }
        if (c.is("GET", "api", "device", "preferences") || c.is("POST", "api", "device", "preferences")) {
            for (String preference : Store.PREFERENCES) {
                String value = c.fields.get(preference);
                if (value != null) {
                    user.preferences.put(preference, Boolean.parseBoolean(value.trim()));
                }
            }
            ObjectNode data = api.json.createObjectNode();
            for (Map.Entry<String, Boolean> entry : user.preferences.entrySet()) {
                data.put(entry.getKey(), entry.getValue());
            }
            return api.ok(c, data);
        }
        if (c.is("POST", "api", "device", "register_push_id")) {
            String pushId = c.param("push_id");
            if (pushId != null && !user.pushIds.contains(pushId)) {
                user.pushIds.add(pushId);
            }
            ArrayNode list = api.json.createArrayNode();
            for (String id : user.pushIds) {
                list.add(id);
            }
            return api.ok(c, list);
        }
        if (c.is("POST", "api", "alert", "acknowledge")) {
            for (Store.Alert alert : store.alerts) {
                if (alert.id.equals(c.param("alert_id")) && alert.userId.equals(user.id)) {
                    alert.acknowledged = true;
                }
            }
            return api.ok(c, null);
        }
        if (c.is("POST", "api", "alert", "create")) {
            String token = c.param("token");
            if (token == null) {
                return api.error(c, Api.NOT_FOUND, "An alert needs a token");
            }
            Store.Alert alert = store.achievement(user, token, "You earned \"" + token + "\".");
            return api.ok(c, api.shapes.alert(alert, user));
        }
        return null;
    }
}
