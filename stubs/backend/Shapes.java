// Backend replacement: the JSON the app reads (keys of its model classes) made from the state.
package backend;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

class Shapes {

    private static final Pattern MENTION = Pattern.compile("@(\\w+)");

    private final Api api;
    private final Store store;

    Shapes(Api api) {
        this.api = api;
        this.store = api.store;
    }

    private ObjectNode object() {
        return api.json.createObjectNode();
    }

    /** festival.ComposerAlert of the stage poll: its question, countdown and two buttons, each voting at its own URL. */
    ObjectNode stagePoll() {
        ObjectNode composer = object();
        composer.put("type", "TWO_BUTTON_ANIMATION_POLL");
        composer.put("call_to_action", Services.STAGE_POLL_QUESTION);
        composer.put("countdown_timer", Services.STAGE_POLL_COUNTDOWN);
        ArrayNode buttons = composer.putArray("buttons");
        for (String[] button : Services.STAGE_POLL) {
            buttons.addObject().put("emoji", button[1]).put("label", button[2])
                    .put("interaction_url", api.base + "/api/stage/poll/" + button[0]);
        }
        return composer;
    }

    /** festival.User as the viewer sees it (the email only for oneself). */
    ObjectNode user(Store.Account account, Store.Account viewer) {
        ObjectNode user = object();
        user.put("id", account.id);
        user.put("name", account.name);
        user.put("username", account.username);
        if (account == viewer) {
            user.put("email", account.email);
        }
        user.put("access_level", account.accessLevel);
        user.put("isCreator", account.isOwner());
        user.put("verified", account.isOwner());
        user.put("number_of_followers", store.followerCount(account.id));
        user.put("am_following", store.isFollowing(viewer, account.id));
        user.put("profile_location", account.location);
        user.put("profile_tagline", account.tagline);
        user.set("preview", imagePreview(account.avatarUrl, 128, 128));
        ObjectNode loyalty = user.putObject("fanloyalty");
        loyalty.put("level", account.level);
        loyalty.put("progress", account.progress);
        loyalty.put("tier", account.isOwner() ? "creator" : "fan");
        ObjectNode engagements = user.putObject("engagements");
        int given = 0;
        int received = 0;
        for (Store.Post post : store.posts.values()) {
            given += post.upvoters.contains(account.id) ? 1 : 0;
            received += post.authorId.equals(account.id) ? post.upvoters.size() : 0;
        }
        engagements.put("likes_given", given);
        engagements.put("likes_received", received);
        // The creator has the VIP room by right; fans only by a subscription, which is never active here.
        user.set("vip", vip().put("is_active", account.isOwner()));
        return user;
    }

    /** festival.UserLogin: the user and, for its own session, the token. */
    ObjectNode userLogin(Store.Account account, Store.Account viewer, boolean withToken) {
        ObjectNode login = user(account, viewer);
        if (withToken) {
            login.put("token", account.token);
        }
        login.putArray("accounts");
        return login;
    }

    /** No store receipt can be verified here, so no subscription is ever active. */
    ObjectNode vip() {
        ObjectNode vip = object();
        vip.put("is_active", false);
        return vip;
    }

    ObjectNode imagePreview(String url, int width, int height) {
        ObjectNode preview = object();
        preview.put("type", "media");
        ArrayNode assets = preview.putObject("media").putArray("assets");
        if (url != null) {
            ObjectNode asset = assets.addObject();
            asset.put("image_url", url);
            asset.put("type", url.endsWith(".png") ? "image/png" : "image/jpeg");
            asset.put("width", width);
            asset.put("height", height);
        }
        return preview;
    }

    /** Tracking URL lists of an item: pings under /api/tracking/. */
    ObjectNode tracking(String kind, String id) {
        ObjectNode tracking = object();
        String query = "?id=" + id + "&time=%%TIME_CURRENT%%&context=%%CONTEXT%%";
        String[][] lists = {{"view", "view"}, {"cell_view", "cell_view"}, {"cell_click", "cell_click"},
                {"share", "share"}, {"view_start", "view_start"}, {"view_stop", "view_stop"}};
        for (String[] list : lists) {
            tracking.putArray(list[0]).add(api.base + "/api/tracking/" + kind + "_" + list[1] + query);
        }
        return tracking;
    }

    /** festival.ViewedContent: author, content, time and likes. */
    ObjectNode viewedContent(Store.Post post, Store.Account viewer) {
        ObjectNode viewed = object();
        viewed.set("author", user(store.account(post.authorId), viewer));
        viewed.set("content", content(post));
        viewed.put("pagination_timestamp", post.time);
        viewed.putObject("total_engagements").put("likes", post.upvoters.size());
        viewed.putObject("viewer_engagements").put("is_liking", viewer != null && post.upvoters.contains(viewer.id));
        return viewed;
    }

    ObjectNode contentReference(Store.Post post) {
        ObjectNode reference = object();
        reference.put("id", post.id);
        reference.put("type", post.type);
        reference.put("is_vip", post.vip);
        reference.put("pagination_timestamp", String.valueOf(post.time));
        reference.set("preview", preview(post));
        reference.set("tracking", tracking("content", post.id));
        return reference;
    }

    /** A text post's thumbnail is a tile in its background colour. */
    private ObjectNode preview(Store.Post post) {
        if (post.previewUrl == null) {
            int color = 0x6c3ce1;
            if (post.backgroundColor != null && post.backgroundColor.matches("#[0-9A-Fa-f]{6,8}")) {
                color = (int) Long.parseLong(post.backgroundColor.substring(post.backgroundColor.length() - 6), 16);
            }
            post.previewUrl = api.media.solidPng("thumb-" + post.id, 160, 160, color);
        }
        ObjectNode preview = imagePreview(post.previewUrl, post.width > 0 ? post.width : 160, post.height > 0 ? post.height : 160);
        if ("text".equals(post.type)) {
            preview.put("type", "text");
            preview.putObject("text").put("data", post.text);
        }
        return preview;
    }

    /** festival.Content: the reference keys plus the body of its type. */
    ObjectNode content(Store.Post post) {
        ObjectNode content = contentReference(post);
        Store.Account author = store.account(post.authorId);
        content.put("title", post.text);
        content.put("description", post.text);
        content.put("room_id", post.room);
        content.put("created_by", post.authorId);
        content.put("released_at", post.time);
        content.put("share_url", "vthisapp://content/" + post.id);
        content.put("status", "published");
        content.put("is_ugc", author == null || !author.isOwner());
        ObjectNode tags = content.putObject("user_tags");
        if (post.text != null) {
            Matcher mention = MENTION.matcher(post.text);
            while (mention.find()) {
                Store.Account mentioned = store.byUsername(mention.group(1));
                if (mentioned != null) {
                    tags.put(mention.group(1), "vthisapp://profile/" + mentioned.id);
                }
            }
        }
        if (post.text != null) {
            content.putObject("text").put("data", post.text);
        }
        if ("image".equals(post.type) || ("text".equals(post.type) && post.mediaUrl != null)) {
            ObjectNode image = content.putObject("image");
            image.put("data", post.mediaUrl);
            image.put("type", post.mediaUrl.endsWith(".png") ? "image/png" : "image/jpeg");
        } else if ("video".equals(post.type) || "gif".equals(post.type)) {
            ObjectNode video = content.putObject(post.type);
            video.put("type", "video_assets");
            ObjectNode asset = video.putArray("video_assets").addObject();
            asset.put("data", post.mediaUrl);
            asset.put("width", post.width);
            asset.put("height", post.height);
        } else if ("sticker".equals(post.type)) {
            ObjectNode sticker = content.putObject("sticker");
            sticker.put("url", post.mediaUrl);
            sticker.put("width", post.width);
            sticker.put("height", post.height);
        }
        return content;
    }

    /** The older model.Sequence, for the sequence endpoints. */
    ObjectNode sequence(Store.Post post, Store.Account viewer) {
        Store.Account author = store.account(post.authorId);
        ObjectNode sequence = object();
        sequence.put("type", "sequence");
        sequence.put("id", post.id);
        sequence.put("name", post.text);
        sequence.put("title", post.text);
        sequence.put("category", (author.isOwner() ? "owner_" : "ugc_")
                + ("video".equals(post.type) || "gif".equals(post.type) ? "video" : "image".equals(post.type) || "sticker".equals(post.type) ? "image" : "text"));
        sequence.put("released_at", String.valueOf(post.time));
        sequence.put("is_gif_style", "gif".equals(post.type));
        sequence.put("am_liking", viewer != null && post.upvoters.contains(viewer.id));
        sequence.set("user", user(author, viewer));
        if ("text".equals(post.type)) {
            // A text sequence shows its first node's asset: the text on its background colour.
            ObjectNode text = sequence.putArray("nodes").addObject().putArray("assets").addObject();
            text.put("data", post.text);
            text.put("background_color", post.backgroundColor);
        }
        return sequence;
    }

    ObjectNode hashtag(String tag, Store.Account viewer) {
        ObjectNode hashtag = object();
        hashtag.put("tag", tag);
        hashtag.put("title", "#" + tag);
        hashtag.put("stream_url", api.base + "/api/hashtag/stream/" + tag
                + "?from=%%FROM_TIME%%&to=%%TO_TIME%%&size=%%SIZE%%");
        hashtag.set("tracking", tracking("hashtag", tag));
        hashtag.put("following", viewer != null && viewer.followedHashtags.contains(tag));
        hashtag.put("show_branding_icon", false);
        return hashtag;
    }

    ObjectNode sticker(Store.Sticker sticker) {
        ObjectNode node = object();
        node.put("id", sticker.id);
        node.put("url", sticker.url);
        node.put("width", sticker.width);
        node.put("height", sticker.height);
        node.put("is_vip", sticker.vip);
        return node;
    }

    ObjectNode gif(Store.Gif gif) {
        ObjectNode node = object();
        node.put("remote_id", gif.remoteId);
        node.put("mp4_url", gif.mp4Url);
        node.put("width", gif.width);
        node.put("height", gif.height);
        return node;
    }

    ObjectNode notification(Store.Notification notification, Store.Account viewer) {
        ObjectNode node = object();
        node.put("id", notification.id);
        node.put("subject", notification.subject);
        // The app reads it as a decimal count of milliseconds (NotificationViewHolder).
        node.put("created_at", String.valueOf(notification.time));
        Store.Account from = store.account(notification.fromId);
        if (from != null) {
            node.set("created_by", user(from, viewer));
        }
        node.put("deep_link", notification.deepLink);
        node.put("is_read", notification.read);
        return node;
    }

    /** model.room.ChatRoom. */
    ObjectNode chatRoom(Store.Room room) {
        ObjectNode node = object();
        node.put("name", "chat.room");
        node.put("id", room.id);
        node.put("title", room.title);
        node.put("vip", room.vip);
        node.put("streamURL", api.base + "/api/room/" + room.id + "/stream?from=%%FROM_TIME%%&to=%%TO_TIME%%&size=%%SIZE%%");
        node.put("enable.stage", "main".equals(room.id));
        node.put("enable.composer", true);
        node.put("show.branding.icon", false);
        node.set("tracking", tracking("room", room.id));
        return node;
    }

    ObjectNode product(String sku, String name, String subtext, String price, boolean featured) {
        ObjectNode node = object();
        node.put("id", sku);
        node.put("app_id", "1");
        node.put("active", true);
        node.put("sku_id", sku);
        node.put("platform", "android");
        node.put("name", name);
        node.put("subtext", subtext);
        node.put("price", Double.parseDouble(price.substring(1)));
        node.put("is_featured", featured);
        node.putArray("subscription_set").add(sku);
        node.putArray("one_time_purchase_set");
        return node;
    }

    /** model.Alert: a level-up or achievement with the account's loyalty. */
    ObjectNode alert(Store.Alert alert, Store.Account account) {
        ObjectNode node = object();
        node.put("id", alert.id);
        node.put("type", alert.type);
        ObjectNode params = node.putObject("params");
        params.put("title", alert.title);
        params.put("description", alert.description);
        params.putArray("icons").add(api.media.solidPng("badge-" + alert.type, 96, 96,
                "levelUp".equals(alert.type) ? 0xf1c40f : 0x1abc9c));
        ObjectNode user = params.putObject("user");
        user.put("id", account.id);
        user.put("name", account.name);
        ObjectNode loyalty = user.putObject("fanloyalty");
        loyalty.put("level", alert.level);
        loyalty.put("progress", alert.progress);
        return node;
    }
}
