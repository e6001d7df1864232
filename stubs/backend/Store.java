// Backend replacement: the state the server keeps in memory (accounts, posts, votes, follows,
// blocks, notifications, hashtags, rooms, stickers, GIFs, uploads, the mail outbox) and its seed.
package backend;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class Store {

    static final String OWNER = "API_OWNER";
    static final String USER = "API_USER";
    /** The push switches a device keeps (DevicePreferences). */
    static final String[] PREFERENCES = {"notification_creator_post", "notification_comment_post",
            "notification_follow_post", "notification_private_message", "notification_new_follower",
            "notification_tag_post", "notification_mention", "notification_like_post"};
    private static final Pattern HASHTAG = Pattern.compile("#(\\w+)");
    private static final Pattern MENTION = Pattern.compile("@(\\w+)");

    static class Account {
        String id;
        String email;
        String username;
        String name;
        String location;
        String tagline;
        String salt;
        String passwordHash;
        String token;
        String accessLevel = USER;
        String avatarUrl;
        int level = 1;
        int progress;
        final Map<String, Boolean> preferences = new LinkedHashMap<>();
        final List<String> pushIds = new ArrayList<>();
        final Set<String> followedHashtags = new LinkedHashSet<>();

        boolean isOwner() {
            return OWNER.equals(accessLevel);
        }
    }

    static class Post {
        String id;
        String authorId;
        /** text, image, video, gif, sticker */
        String type;
        String room;
        String text;
        String backgroundColor;
        String mediaUrl;
        String previewUrl;
        int width;
        int height;
        long time;
        boolean vip;
        boolean deleted;
        String parentId;
        String creatorAnswerId;
        /** The member's question a creator answer quotes. */
        boolean question;
        String remoteId;
        final Set<String> upvoters = new LinkedHashSet<>();
        final Set<String> flaggers = new LinkedHashSet<>();
    }

    static class Room {
        final String id;
        final String title;
        final boolean vip;

        Room(String id, String title, boolean vip) {
            this.id = id;
            this.title = title;
            this.vip = vip;
        }
    }

    static class Notification {
        String id;
        String userId;
        String fromId;
        String subject;
        String deepLink;
        long time;
        boolean read;
    }

    static class Sticker {
        String id;
        String url;
        int width;
        int height;
        boolean vip;
    }

    static class Gif {
        String remoteId;
        String title;
        int width;
        int height;
        String mp4Url;
        String previewUrl;
    }

    static class Reset {
        String deviceToken;
        String code;
        String accountId;
        long expires;
    }

    static class Alert {
        String id;
        String userId;
        String type;
        String title;
        String description;
        int level;
        int progress;
        boolean acknowledged;
    }

    static class CreatorAnswer {
        String id;
        String ownerId;
        long time;
    }

    final SecureRandom random = new SecureRandom();
    final AtomicLong ids = new AtomicLong(1000);
    final Map<String, Account> accounts = new LinkedHashMap<>();
    final Map<String, Post> posts = new LinkedHashMap<>();
    final Map<String, Room> rooms = new LinkedHashMap<>();
    /** follower id -> ids of the accounts it follows */
    final Map<String, Set<String>> follows = new LinkedHashMap<>();
    /** blocker id -> ids of the accounts it blocks */
    final Map<String, Set<String>> blocks = new LinkedHashMap<>();
    final List<Notification> notifications = new ArrayList<>();
    final Map<String, Sticker> stickers = new LinkedHashMap<>();
    final Map<String, Gif> gifs = new LinkedHashMap<>();
    final Map<String, Reset> resets = new LinkedHashMap<>();
    final List<String> outbox = new ArrayList<>();
    final List<Alert> alerts = new ArrayList<>();
    final Map<String, CreatorAnswer> creatorAnswers = new LinkedHashMap<>();
    /** chat token -> account id */
    final Map<String, String> chatTokens = new LinkedHashMap<>();
    /** Tracking pings and performance events, as received. */
    final List<String> trackingLog = new ArrayList<>();
    /** The stage poll (setting backend.stagePoll): its start, 0 until a member first views the main room; votes per button. */
    long stagePollStart;
    final Map<String, Integer> stagePollVotes = new LinkedHashMap<>();
    /** When the backend started: the seeded stage post went on stage then. */
    final long started = System.currentTimeMillis();
    final Media media;

    Store(Media media) {
        this.media = media;
        seed();
    }

    String nextId() {
        return String.valueOf(ids.incrementAndGet());
    }

    String randomHex(int bytes) {
        byte[] data = new byte[bytes];
        random.nextBytes(data);
        return hex(data);
    }

    static String hex(byte[] data) {
        StringBuilder out = new StringBuilder();
        for (byte b : data) {
            out.append(String.format(Locale.US, "%02x", b & 0xff));
        }
        return out.toString();
    }

    static String digest(String algorithm, String text) {
        try {
            return hex(MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    // Accounts -----------------------------------------------------------------------------------

    void setPassword(Account account, String password) {
        account.salt = randomHex(16);
        account.passwordHash = digest("SHA-256", account.salt + ":" + password);
    }

    boolean checkPassword(Account account, String password) {
        return password != null && account.passwordHash != null
                && account.passwordHash.equals(digest("SHA-256", account.salt + ":" + password));
    }

    /** The account's session token, made at sign-in and dropped at logout. */
    String signIn(Account account) {
        if (account.token == null) {
            account.token = randomHex(16);
        }
        return account.token;
    }

    Account account(String id) {
        return id == null ? null : accounts.get(id);
    }

    Account byEmail(String email) {
        for (Account account : accounts.values()) {
            if (account.email != null && account.email.equalsIgnoreCase(email.trim())) {
                return account;
            }
        }
        return null;
    }

    Account byUsername(String username) {
        for (Account account : accounts.values()) {
            if (account.username != null && account.username.equalsIgnoreCase(username.trim())) {
                return account;
            }
        }
        return null;
    }

    Account owner() {
        for (Account account : accounts.values()) {
            if (account.isOwner()) {
                return account;
            }
        }
        return null;
    }

    Account createAccount(String email, String password, String name, String accessLevel) {
        Account account = new Account();
        account.id = accounts.isEmpty() ? "1" : String.valueOf(accounts.size() + 1);
        account.email = email;
        account.accessLevel = accessLevel;
        String base = email.substring(0, Math.max(0, email.indexOf('@'))).replaceAll("[^A-Za-z0-9_]", "");
        account.name = name == null || name.trim().isEmpty() ? base : name.trim();
        account.username = freeUsername(base.isEmpty() ? "user" : base);
        account.avatarUrl = media.solidPng("avatar-" + account.id, 128, 128, 0x4a90d9 + account.id.hashCode() * 0x1f3d5b);
        for (String preference : PREFERENCES) {
            account.preferences.put(preference, Boolean.TRUE);
        }
        setPassword(account, password);
        accounts.put(account.id, account);
        return account;
    }

    private String freeUsername(String base) {
        String name = base.length() > 16 ? base.substring(0, 16) : base;
        String candidate = name;
        for (int i = 2; byUsername(candidate) != null; i++) {
            candidate = name + i;
        }
        return candidate;
    }

    /** Levels rise every 100 points; a level-up leaves an alert for the account. */
    void award(Account account, int points) {
        account.progress += points;
        if (account.progress >= 100) {
            account.progress -= 100;
            account.level++;
            Alert alert = new Alert();
            alert.id = nextId();
            alert.userId = account.id;
            alert.type = "levelUp";
            alert.title = "Level " + account.level;
            alert.description = "You reached level " + account.level + "!";
            alert.level = account.level;
            alert.progress = account.progress;
            alerts.add(alert);
        }
    }

    /** An achievement is earned once; the alert that tells of it. */
    Alert achievement(Account account, String title, String description) {
        for (Alert alert : alerts) {
            if (alert.userId.equals(account.id) && title.equals(alert.title)) {
                return alert;
            }
        }
        Alert alert = new Alert();
        alert.id = nextId();
        alert.userId = account.id;
        alert.type = "achievement";
        alert.title = title;
        alert.description = description;
        alert.level = account.level;
        alert.progress = account.progress;
        alerts.add(alert);
        return alert;
    }

    // Follows, blocks, notifications -------------------------------------------------------------

    Set<String> following(String id) {
        Set<String> set = follows.get(id);
        if (set == null) {
            set = new LinkedHashSet<>();
            follows.put(id, set);
        }
        return set;
    }

    int followerCount(String id) {
        int count = 0;
        for (Set<String> set : follows.values()) {
            if (set.contains(id)) {
                count++;
            }
        }
        return count;
    }

    boolean isFollowing(Account viewer, String id) {
        return viewer != null && following(viewer.id).contains(id);
    }

    Set<String> blocked(String id) {
        Set<String> set = blocks.get(id);
        if (set == null) {
            set = new LinkedHashSet<>();
            blocks.put(id, set);
        }
        return set;
    }

    /** True when either account blocks the other. */
    boolean hidden(Account viewer, String otherId) {
        return viewer != null && otherId != null && (blocked(viewer.id).contains(otherId) || blocked(otherId).contains(viewer.id));
    }

    void notify(String userId, Account from, String subject, String deepLink) {
        if (from != null && from.id.equals(userId)) {
            return;
        }
        Notification notification = new Notification();
        notification.id = nextId();
        notification.userId = userId;
        notification.fromId = from == null ? null : from.id;
        notification.subject = subject;
        notification.deepLink = deepLink;
        notification.time = System.currentTimeMillis();
        notifications.add(notification);
    }

    // Posts ---------------------------------------------------------------------------------------

    Post post(String id) {
        Post post = id == null ? null : posts.get(id);
        return post == null || post.deleted ? null : post;
    }

    Post addPost(Account author, String type, String room, String text, long time) {
        Post post = new Post();
        post.id = nextId();
        post.authorId = author.id;
        post.type = type;
        post.room = room == null || room.isEmpty() ? "main" : room;
        post.text = text;
        post.time = time;
        Room target = rooms.get(post.room);
        post.vip = target != null && target.vip;
        posts.put(post.id, post);
        if (text != null) {
            Matcher mention = MENTION.matcher(text);
            while (mention.find()) {
                Account mentioned = byUsername(mention.group(1));
                if (mentioned != null) {
                    notify(mentioned.id, author, author.name + " mentioned you: " + text, "vthisapp://content/" + post.id);
                }
            }
        }
        return post;
    }

    /** The posts a viewer may see, newest first, by a filter. */
    List<Post> visible(Account viewer, String room, String authorId, String hashtag) {
        List<Post> list = new ArrayList<>();
        for (Post post : posts.values()) {
            if (post.deleted || hidden(viewer, post.authorId) || !mayView(viewer, post)
                    || (room != null && !room.equals(post.room))
                    || (authorId != null && !authorId.equals(post.authorId))
                    || (hashtag != null && !hashtags(post).contains(hashtag.toLowerCase(Locale.US)))) {
                continue;
            }
            list.add(post);
        }
        Collections.sort(list, new java.util.Comparator<Post>() {
            @Override
            public int compare(Post a, Post b) {
                return a.time == b.time ? b.id.compareTo(a.id) : Long.compare(b.time, a.time);
            }
        });
        return list;
    }

    /** The VIP room is for the creator alone, as its posts are; any other room is open. */
    boolean mayEnter(Account account, String roomId) {
        Room room = rooms.get(roomId);
        return room == null || !room.vip || (account != null && account.isOwner());
    }

    /** VIP posts are for the creator alone (no store purchase can be verified here); flagged posts leave the flagger's view. */
    static boolean mayView(Account viewer, Post post) {
        return (!post.vip || (viewer != null && viewer.isOwner()))
                && (viewer == null || !post.flaggers.contains(viewer.id));
    }

    static List<String> hashtags(Post post) {
        List<String> tags = new ArrayList<>();
        if (post.text != null) {
            Matcher matcher = HASHTAG.matcher(post.text);
            while (matcher.find()) {
                tags.add(matcher.group(1).toLowerCase(Locale.US));
            }
        }
        return tags;
    }

    /** Every hashtag used, most used first. */
    List<String> trendingHashtags() {
        final Map<String, Integer> counts = new LinkedHashMap<>();
        for (Post post : posts.values()) {
            if (!post.deleted && !post.vip) {
                for (String tag : hashtags(post)) {
                    Integer count = counts.get(tag);
                    counts.put(tag, count == null ? 1 : count + 1);
                }
            }
        }
        List<String> tags = new ArrayList<>(counts.keySet());
        Collections.sort(tags, new java.util.Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                return counts.get(b) - counts.get(a);
            }
        });
        return tags;
    }

    /** The stage shows the creator's newest image, video or GIF of the main room. */
    Post mainStage() {
        for (Post post : visible(null, "main", null, null)) {
            Account author = account(post.authorId);
            if (author != null && author.isOwner()
                    && ("video".equals(post.type) || "image".equals(post.type) || "gif".equals(post.type))) {
                return post;
            }
        }
        return null;
    }

    // Seed ----------------------------------------------------------------------------------------

    private void seed() {
        // The template's images (tpl-<name>.png): plain shapes in colours that tell them apart.
        String[][] templateImages = {{"logo", "240", "80", "6c3ce1"}, {"title", "200", "60", "6c3ce1"},
                {"stay-tuned", "320", "180", "4b2a9e"}, {"upvote-on", "48", "48", "ff4f79"}, {"upvote-off", "48", "48", "9ca3af"},
                {"close", "48", "48", "e5e7eb"}, {"circle", "48", "48", "1f2937"}, {"plus", "48", "48", "20c997"},
                {"overflow", "48", "48", "6b7280"}, {"vip-live", "48", "48", "ef4444"}, {"vip", "48", "48", "f1c40f"},
                {"bell", "48", "48", "7cc4ff"}, {"gear", "48", "48", "d1d5db"}, {"indicator", "16", "16", "ffffff"},
                {"success", "96", "96", "22c55e"}};
        for (String[] image : templateImages) {
            media.solidPng("tpl-" + image[0], Integer.parseInt(image[1]), Integer.parseInt(image[2]), Integer.parseInt(image[3], 16));
        }
        rooms.put("main", new Room("main", "Main Feed", false));
        rooms.put("live", new Room("live", "Live Chat", false));
        rooms.put("vip", new Room("vip", "VIP Lounge", true));
        rooms.put("music", new Room("music", "Music Talk", false));
        rooms.put("art", new Room("art", "Fan Art", false));

        Account owner = createAccount("creator@example.com", "creator123", "Dana Creator", OWNER);
        owner.username = "creator";
        owner.tagline = "Singer, songwriter, your host here";
        owner.location = "Los Angeles";
        Account fan = createAccount("fan@example.com", "fanpass123", "Sam Fan", USER);
        fan.username = "samfan";
        fan.tagline = "Front row at every show";
        fan.location = "Austin";
        fan.progress = 80;

        long now = System.currentTimeMillis();
        long minute = 60000L;
        Post welcome = addPost(owner, "video", "main", "Welcome to my community! #welcome", now - 300 * minute);
        setMedia(welcome, media.solidMp4("welcome", 0xd94a4a), media.solidPng("welcome-preview", 320, 180, 0xd94a4a), 320, 180);
        Post studio = addPost(owner, "image", "main", "Late night in the studio #studio #newmusic", now - 240 * minute);
        setMedia(studio, media.solidPng("studio", 320, 320, 0x8e44ad), media.solidPng("studio", 320, 320, 0x8e44ad), 320, 320);
        Post friday = addPost(owner, "text", "main", "New music this Friday! Who is ready? #newmusic", now - 180 * minute);
        friday.backgroundColor = "#FF2E86C1";
        Post shoot = addPost(owner, "image", "main", "Photo shoot for the tour poster #tour", now - 150 * minute);
        setMedia(shoot, media.solidPng("shoot", 320, 240, 0x16a085), media.solidPng("shoot", 320, 240, 0x16a085), 320, 240);
        Post hello = addPost(fan, "text", "main", "Hi everyone, so happy to be here! #hello", now - 120 * minute);
        Post art = addPost(fan, "image", "art", "My fan art for @creator #fanart", now - 90 * minute);
        setMedia(art, media.solidPng("fanart", 240, 320, 0xf39c12), media.solidPng("fanart", 240, 320, 0xf39c12), 240, 320);
        addPost(fan, "text", "music", "What is your favourite track? #newmusic", now - 60 * minute);
        addPost(owner, "text", "live", "Live chat is open, say hi!", now - 50 * minute);
        Post lounge = addPost(owner, "text", "vip", "Thanks for being VIP! Ask me anything #vip", now - 45 * minute);
        lounge.backgroundColor = "#FF7D3C98";
        Post tour = addPost(owner, "video", "main", "Tour rehearsal #tour", now - 30 * minute);
        // The stage's show: ten minutes at a frame every ten seconds, so it runs through a session.
        setMedia(tour, media.put("tour.mp4", "video/mp4", Media.mp4(0x2ecc71, 600, 10)), media.solidPng("tour-preview", 320, 180, 0x2ecc71), 320, 180);

        String[][] stickerSeed = {{"heart", "e74c3c", "false"}, {"star", "f1c40f", "false"},
                {"smile", "3498db", "false"}, {"crown", "9b59b6", "true"}};
        for (String[] seed : stickerSeed) {
            Sticker sticker = new Sticker();
            sticker.id = "sticker-" + seed[0];
            sticker.width = 96;
            sticker.height = 96;
            sticker.url = media.solidPng(sticker.id, 96, 96, Integer.parseInt(seed[1], 16));
            sticker.vip = Boolean.parseBoolean(seed[2]);
            stickers.put(sticker.id, sticker);
        }
        String[][] gifSeed = {{"happy dance", "ff6f61"}, {"cat wave", "6b5b95"}, {"wow", "88b04b"},
                {"clap clap", "f7cac9"}, {"party time", "92a8d1"}, {"thank you", "955251"},
                {"love it", "b565a7"}, {"mic drop", "009b77"}};
        for (String[] seed : gifSeed) {
            Gif gif = new Gif();
            gif.title = seed[0];
            gif.remoteId = "gif-" + seed[0].replace(' ', '-');
            gif.width = 160;
            gif.height = 120;
            int color = Integer.parseInt(seed[1], 16);
            gif.mp4Url = media.solidMp4(gif.remoteId, color);
            gif.previewUrl = media.solidPng(gif.remoteId, 160, 120, color);
            gifs.put(gif.remoteId, gif);
        }

        following(fan.id).add(owner.id);
        notify(owner.id, fan, fan.name + " started following you", "vthisapp://profile/" + fan.id);
        welcome.upvoters.add(fan.id);
        notify(owner.id, fan, fan.name + " liked your post", "vthisapp://content/" + welcome.id);
        hello.upvoters.add(owner.id);
        notify(fan.id, owner, owner.name + " liked your post", "vthisapp://content/" + hello.id);
        fan.followedHashtags.add("newmusic");
    }

    void setMedia(Post post, String mediaUrl, String previewUrl, int width, int height) {
        post.mediaUrl = mediaUrl;
        post.previewUrl = previewUrl;
        post.width = width;
        post.height = height;
    }
}
