// Backend replacement: posts (text, image, video, GIF, sticker, creator answers), feeds paged by
// time or index, content fetch, votes, flags, deletes, liked posts, hashtags, stickers and GIFs.
package backend;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

class Contents {

    private static final int INVALID_PERMISSIONS = 1008;
    private static final int GIF_PAGE = 6;

    private final Api api;
    private final Store store;

    Contents(Api api) {
        this.api = api;
        this.store = api.store;
    }

    Api.Reply route(Call c) {
        // A room's feeds, and the posts made in it (the room is the last segment), for those who may enter it.
        String room = c.startsWith("GET", "api", "room") ? c.segment(2)
                : c.startsWith("POST", "api", "content", "create") ? c.segment(c.segments.size() - 1) : null;
        if (!store.mayEnter(c.user, room)) {
            return api.error(c, INVALID_PERMISSIONS, "The VIP room is for VIP members");
        }
        // Feeds: ?from=&to=&size= by time, ?from_index=&size= by index.
        if (c.is("GET", "api", "room", "*", "stream")) {
            return timeWindow(c, store.visible(c.user, c.segment(2), null, null));
        }
        if (c.is("GET", "api", "room", "*", "indexed")) {
            // A content room's stream: the creator's own posts of the room, of the kind it names.
            List<Store.Post> posts = new ArrayList<>();
            for (Store.Post post : store.visible(c.user, c.segment(2), null, null)) {
                if (store.account(post.authorId).isOwner() && (c.param("type") == null || c.param("type").equals(post.type))) {
                    posts.add(post);
                }
            }
            int from = (int) Math.max(0, c.longParam("from_index", 0));
            int size = (int) Math.max(1, c.longParam("size", 15));
            return viewedContents(c, posts.subList(Math.min(from, posts.size()), Math.min(from + size, posts.size())));
        }
        if (c.is("GET", "api", "hashtag", "stream", "*")) {
            return timeWindow(c, store.visible(c.user, null, null, tag(c.segment(3))));
        }
        if (c.is("GET", "api", "user", "liked")) {
            if (c.user == null) {
                return api.notSignedIn(c);
            }
            List<Store.Post> liked = new ArrayList<>();
            for (Store.Post post : store.visible(c.user, null, null, null)) {
                if (post.upvoters.contains(c.user.id)) {
                    liked.add(post);
                }
            }
            return timeWindow(c, liked);
        }
        if (c.is("GET", "api", "cinema")) {
            return timeWindow(c, cinema(c));
        }
        if (c.startsWith("GET", "api", "user", "content", "*")) {
            return contentReferences(c, store.visible(c.user, null, c.segment(3), null));
        }
        if (c.is("GET", "api", "content", "fetch", "*")) {
            Store.Post post = store.post(c.segment(3));
            if (post == null || store.hidden(c.user, post.authorId) || !Store.mayView(c.user, post)) {
                return api.ok(c, api.json.createObjectNode());
            }
            return api.ok(c, api.shapes.viewedContent(post, c.user));
        }
        if (c.startsWith("POST", "api", "content") || c.startsWith("POST", "api", "creator_answer")
                || c.is("POST", "api", "mediaupload", "create")) {
            return c.user == null ? api.notSignedIn(c) : change(c);
        }
        // Hashtags, stickers, GIFs.
        if (c.is("GET", "api", "hashtag", "trending")) {
            return hashtags(c, store.trendingHashtags());
        }
        if (c.startsWith("GET", "api", "hashtag", "search")) {
            String query = c.segments.size() > 3 ? tag(c.segment(3)) : "";
            List<String> found = new ArrayList<>();
            for (String tag : store.trendingHashtags()) {
                if (tag.startsWith(query)) {
                    found.add(tag);
                }
            }
            return hashtags(c, found);
        }
        if (c.is("GET", "api", "hashtag", "subscribed", "*", "*")) {
            if (c.user == null) {
                return api.notSignedIn(c);
            }
            List<String> tags = page(new ArrayList<>(c.user.followedHashtags), c.segment(3), c.segment(4));
            ArrayNode list = api.json.createArrayNode();
            for (String tag : tags) {
                list.add(api.shapes.hashtag(tag, c.user));
            }
            return api.ok(c, list);
        }
        if (c.is("GET", "api", "sticker", "tray")) {
            ObjectNode data = api.json.createObjectNode();
            ArrayNode list = data.putArray("stickers");
            for (Store.Sticker sticker : store.stickers.values()) {
                list.add(api.shapes.sticker(sticker));
            }
            return api.ok(c, data);
        }
        if (c.is("GET", "api", "gif", "trending") || c.is("GET", "api", "gif", "search")) {
            String query = c.param("query");
            List<Store.Gif> found = new ArrayList<>();
            for (Store.Gif gif : store.gifs.values()) {
                if (query == null || matches(gif.title, query)) {
                    found.add(gif);
                }
            }
            int page = (int) Math.max(1, c.longParam("page", 1));
            ArrayNode list = api.json.createArrayNode();
            for (int i = (page - 1) * GIF_PAGE; i < Math.min(found.size(), page * GIF_PAGE); i++) {
                list.add(api.shapes.gif(found.get(i)));
            }
            return api.ok(c, list);
        }
        // The older sequence API.
        if (c.is("GET", "api", "sequence", "user", "*", "*", "*")) {
            List<Store.Post> posts = page(store.visible(c.user, null, c.segment(3), null), c.segment(4), c.segment(5));
            ArrayNode list = api.json.createArrayNode();
            for (Store.Post post : posts) {
                list.add(api.shapes.sequence(post, c.user));
            }
            return api.ok(c, list);
        }
        if (c.startsWith("GET", "api", "sequence", "fetch", "*")) {
            Store.Post post = store.post(c.segment(3));
            if (post == null) {
                return api.error(c, Api.NOT_FOUND, "No such sequence");
            }
            return api.ok(c, api.json.createArrayNode().add(api.shapes.sequence(post, c.user)));
        }
        return null;
    }

    // Feeds ---------------------------------------------------------------------------------------

    /**
     * The at most SIZE posts whose time lies between FROM and TO (either order; TO 0 is the
     * beginning), those nearest FROM first, answered newest first.
     */
    private Api.Reply timeWindow(Call c, List<Store.Post> posts) {
        final long from = c.longParam("from", 0) <= 0 ? System.currentTimeMillis() : c.longParam("from", 0);
        long to = c.longParam("to", 0);
        long low = Math.min(from, to);
        long high = Math.max(from, to);
        int size = (int) Math.max(1, c.longParam("size", 15));
        List<Store.Post> inRange = new ArrayList<>();
        for (Store.Post post : posts) {
            if (post.time >= low && post.time <= high) {
                inRange.add(post);
            }
        }
        Collections.sort(inRange, new Comparator<Store.Post>() {
            @Override
            public int compare(Store.Post a, Store.Post b) {
                return Long.compare(Math.abs(a.time - from), Math.abs(b.time - from));
            }
        });
        List<Store.Post> chosen = new ArrayList<>(inRange.subList(0, Math.min(size, inRange.size())));
        Collections.sort(chosen, new Comparator<Store.Post>() {
            @Override
            public int compare(Store.Post a, Store.Post b) {
                return Long.compare(b.time, a.time);
            }
        });
        return viewedContents(c, chosen);
    }

    private Api.Reply viewedContents(Call c, List<Store.Post> posts) {
        ObjectNode data = api.json.createObjectNode();
        ArrayNode list = data.putArray("viewed_contents");
        for (Store.Post post : posts) {
            list.add(api.shapes.viewedContent(post, c.user));
        }
        return api.ok(c, data);
    }

    private Api.Reply contentReferences(Call c, List<Store.Post> posts) {
        long from = c.longParam("from", 0) <= 0 ? System.currentTimeMillis() : c.longParam("from", 0);
        long to = c.longParam("to", 0);
        ObjectNode data = api.json.createObjectNode();
        ArrayNode list = data.putArray("content_references");
        for (Store.Post post : posts) {
            if (post.time >= Math.min(from, to) && post.time <= Math.max(from, to) && list.size() < 15) {
                list.add(api.shapes.contentReference(post));
            }
        }
        return api.ok(c, data);
    }

    /** The posts a full-screen swipe goes through: the same author's for a profile, else the same room's. */
    private List<Store.Post> cinema(Call c) {
        Store.Post anchor = store.post(c.param("content_id"));
        String context = c.param("context");
        if (anchor == null) {
            return store.visible(c.user, context != null && store.rooms.containsKey(context) ? context : "main", null, null);
        }
        if (context != null && context.startsWith("user")) {
            return store.visible(c.user, null, anchor.authorId, null);
        }
        return store.visible(c.user, anchor.room, null, null);
    }

    private static <T> List<T> page(List<T> all, String page, String perPage) {
        int number = (int) Math.max(1, Call.parseLong(page, 1));
        int size = (int) Math.max(1, Call.parseLong(perPage, 15));
        int from = Math.min(all.size(), (number - 1) * size);
        return all.subList(from, Math.min(all.size(), from + size));
    }

    private Api.Reply hashtags(Call c, List<String> tags) {
        ObjectNode data = api.json.createObjectNode();
        ArrayNode list = data.putArray("hashtags");
        for (String tag : tags) {
            list.add(api.shapes.hashtag(tag, c.user));
        }
        return api.ok(c, data);
    }

    private static String tag(String text) {
        return text == null ? "" : text.replace("#", "").trim().toLowerCase(Locale.US);
    }

    private static boolean matches(String title, String query) {
        for (String word : query.toLowerCase(Locale.US).split("\\s+")) {
            if (!word.isEmpty() && title.contains(word)) {
                return true;
            }
        }
        return false;
    }

    // Changes -------------------------------------------------------------------------------------

    private Api.Reply change(Call c) {
        Store.Account user = c.user;
        if (c.is("POST", "api", "content", "upvote", "*") || c.is("POST", "api", "content", "unupvote", "*")) {
            Store.Post post = store.post(c.segment(3));
            if (post == null) {
                return api.error(c, Api.NOT_FOUND, "No such content");
            }
            if ("upvote".equals(c.segment(2))) {
                if (post.upvoters.add(user.id)) {
                    Store.Account author = store.account(post.authorId);
                    store.award(author, 5);
                    store.notify(author.id, user, user.name + " liked your post", "vthisapp://content/" + post.id);
                }
            } else {
                post.upvoters.remove(user.id);
            }
            return api.ok(c, null);
        }
        if (c.is("POST", "api", "content", "flag", "*")) {
            Store.Post post = store.post(c.segment(3));
            if (post == null) {
                return api.error(c, Api.NOT_FOUND, "No such content");
            }
            post.flaggers.add(user.id);
            return api.ok(c, null);
        }
        if (c.is("POST", "api", "content", "delete", "*")) {
            Store.Post post = store.post(c.segment(3));
            if (post == null) {
                return api.error(c, Api.NOT_FOUND, "No such content");
            }
            if (!post.authorId.equals(user.id)) {
                return api.error(c, INVALID_PERMISSIONS, "Only the author can delete a post");
            }
            post.deleted = true;
            return api.ok(c, null);
        }
        if (c.is("POST", "api", "creator_answer", "create")) {
            if (!user.isOwner()) {
                return api.error(c, INVALID_PERMISSIONS, "Only the creator answers");
            }
            Store.CreatorAnswer answer = new Store.CreatorAnswer();
            answer.id = store.nextId();
            answer.ownerId = user.id;
            answer.time = System.currentTimeMillis();
            store.creatorAnswers.put(answer.id, answer);
            ObjectNode data = api.json.createObjectNode();
            data.put("creator_answer_id", answer.id);
            data.putArray("hashtags");
            return api.ok(c, data);
        }
        if (c.is("POST", "api", "content", "create", "sticker", "*")) {
            Store.Sticker sticker = store.stickers.get(c.param("sticker_id"));
            if (sticker == null) {
                return api.error(c, Api.NOT_FOUND, "No such sticker");
            }
            if (sticker.vip && !user.isOwner()) {
                return api.error(c, INVALID_PERMISSIONS, "This sticker is for VIP members");
            }
            Store.Post post = publish(user, "sticker", c.segment(4), null);
            store.setMedia(post, sticker.url, sticker.url, sticker.width, sticker.height);
            ObjectNode data = api.json.createObjectNode();
            data.putArray("viewed_contents").add(api.shapes.viewedContent(post, user));
            return api.ok(c, data);
        }
        if (c.is("POST", "api", "content", "create", "text", "*")
                || c.is("POST", "api", "content", "create", "answer_text", "*", "*")
                || c.is("POST", "api", "content", "create", "question", "*", "*", "*")) {
            return createText(c);
        }
        if (c.is("POST", "api", "content", "create", "media", "*")
                || c.is("POST", "api", "content", "create", "answer", "*", "*")
                || c.is("POST", "api", "mediaupload", "create")) {
            return createMedia(c);
        }
        return null;
    }

    private Api.Reply createText(Call c) {
        String text = c.param("content");
        if (text == null || text.trim().isEmpty()) {
            return api.error(c, Api.NOT_FOUND, "A post needs text");
        }
        Store.Account author = c.user;
        String answerId = null;
        if (!"text".equals(c.segment(3))) {
            answerId = c.segment(4);
            if (!c.user.isOwner() || !store.creatorAnswers.containsKey(answerId)) {
                return api.error(c, INVALID_PERMISSIONS, "Only the creator answers");
            }
            if ("question".equals(c.segment(3))) {
                // The creator quotes a member's question beside the answer.
                Store.Account asker = store.account(c.segment(5));
                author = asker != null ? asker : c.user;
            }
        }
        Store.Post post = publish(author, "text", c.segment(c.segments.size() - 1), text.trim());
        post.creatorAnswerId = answerId;
        post.question = "question".equals(c.segment(3));
        announceAnswer(post);
        post.parentId = c.param("parent");
        post.backgroundColor = c.param("background_color");
        Call.Upload image = c.files.get("background_image");
        if (image != null && image.bytes.length > 0) {
            String url = api.media.put("background-" + post.id + "." + Media.extension(image.fileName, image.contentType),
                    image.contentType, image.bytes);
            store.setMedia(post, url, url, 0, 0);
        }
        return sequenceId(c, post);
    }

    private Api.Reply createMedia(Call c) {
        String answerId = null;
        String room = c.is("POST", "api", "mediaupload", "create") ? "main" : c.segment(c.segments.size() - 1);
        if ("answer".equals(c.segment(3))) {
            answerId = c.segment(4);
            if (!c.user.isOwner() || !store.creatorAnswers.containsKey(answerId)) {
                return api.error(c, INVALID_PERMISSIONS, "Only the creator answers");
            }
        }
        Call.Upload file = c.files.get("media_data");
        String caption = c.param("name") != null ? c.param("name") : c.param("description");
        Store.Post post;
        if (file != null && file.bytes.length > 0) {
            String type = file.contentType.startsWith("video/") ? "video"
                    : file.contentType.contains("gif") || "true".equals(c.param("is_gif_style")) ? "gif" : "image";
            post = publish(c.user, type, room, caption);
            String url = api.media.put("upload-" + post.id + "." + Media.extension(file.fileName, file.contentType),
                    file.contentType, file.bytes);
            store.setMedia(post, url, "video".equals(type) ? null : url,
                    (int) c.longParam("remote_width", 0), (int) c.longParam("remote_height", 0));
        } else {
            // A GIF chosen in the picker: the server takes it from its own GIF data.
            Store.Gif gif = store.gifs.get(c.param("remote_id"));
            if (gif == null) {
                return api.error(c, Api.NOT_FOUND, "Nothing to post");
            }
            post = publish(c.user, "gif", room, caption);
            post.remoteId = gif.remoteId;
            store.setMedia(post, gif.mp4Url, gif.previewUrl, gif.width, gif.height);
        }
        post.creatorAnswerId = answerId;
        announceAnswer(post);
        return sequenceId(c, post);
    }

    /** Once a creator answer has both its question and its answer, the live chat room is told. */
    private void announceAnswer(Store.Post post) {
        if (post.creatorAnswerId == null || api.socket == null) {
            return;
        }
        Store.Post question = null;
        Store.Post answer = null;
        for (Store.Post other : store.posts.values()) {
            if (post.creatorAnswerId.equals(other.creatorAnswerId) && !other.deleted) {
                if (other.question) {
                    question = other;
                } else {
                    answer = other;
                }
            }
        }
        if (question != null && answer != null) {
            api.socket.announceAnswer(post.room, question.id, answer.id, answer.time);
        }
    }

    private Store.Post publish(Store.Account author, String type, String room, String text) {
        if (!store.rooms.containsKey(room)) {
            room = "main";
        }
        Store.Post post = store.addPost(author, type, room, text, System.currentTimeMillis());
        store.award(author, 20);
        store.achievement(author, "First Post", "You shared your first post with the community.");
        if (author.isOwner()) {
            for (String follower : store.follows.keySet()) {
                if (store.following(follower).contains(author.id)) {
                    store.notify(follower, author, author.name + " posted something new", "vthisapp://content/" + post.id);
                }
            }
        }
        return post;
    }

    private Api.Reply sequenceId(Call c, Store.Post post) {
        ObjectNode data = api.json.createObjectNode();
        data.put("sequence_id", post.id);
        return api.ok(c, data);
    }
}
