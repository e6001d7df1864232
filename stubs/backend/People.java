// Backend replacement: users and creators, suggested users, follow and block, notifications.
package backend;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

class People {

    private static final int FOLLOW_RELATIONSHIP_EXISTS = 6001;
    private static final int INVALID_USER = 1002;

    private final Api api;
    private final Store store;

    People(Api api) {
        this.api = api;
        this.store = api.store;
    }

    Api.Reply route(Call c) {
        if (c.is("GET", "api", "discover", "suggested_users")) {
            List<Store.Account> suggested = new ArrayList<>();
            for (Store.Account account : store.accounts.values()) {
                if ((c.user == null || account != c.user) && !store.hidden(c.user, account.id)) {
                    suggested.add(account);
                }
            }
            // Creators first, then by followers.
            Collections.sort(suggested, new Comparator<Store.Account>() {
                @Override
                public int compare(Store.Account a, Store.Account b) {
                    if (a.isOwner() != b.isOwner()) {
                        return a.isOwner() ? -1 : 1;
                    }
                    return store.followerCount(b.id) - store.followerCount(a.id);
                }
            });
            ArrayNode list = users(suggested, c.user);
            for (int i = 0; i < list.size(); i++) {
                ArrayNode recent = ((ObjectNode) list.get(i)).putArray("recent_sequences");
                for (Store.Post post : store.visible(c.user, null, suggested.get(i).id, null)) {
                    if (recent.size() < 4) {
                        recent.add(api.shapes.sequence(post, c.user));
                    }
                }
            }
            return api.ok(c, list);
        }
        if (c.is("GET", "api", "creators")) {
            List<Store.Account> creators = new ArrayList<>();
            for (Store.Account account : store.accounts.values()) {
                if (account.isOwner()) {
                    creators.add(account);
                }
            }
            ObjectNode data = api.json.createObjectNode();
            data.set("users", users(creators, c.user));
            return api.ok(c, data);
        }
        if (c.is("GET", "api", "userinfo", "fetch", "*")) {
            List<Store.Account> found = new ArrayList<>();
            for (String id : c.segment(3).split("[,\\s]+")) {
                Store.Account account = store.account(id);
                if (account != null) {
                    found.add(account);
                }
            }
            return api.ok(c, users(found, c.user));
        }
        if (c.startsWith("POST", "api", "user") || c.startsWith("POST", "api", "notification")
                || c.startsWith("GET", "api", "notification")) {
            if (c.user == null) {
                return api.notSignedIn(c);
            }
            return c.startsWith("POST", "api", "user") ? relation(c) : notifications(c);
        }
        return null;
    }

    private ArrayNode users(List<Store.Account> accounts, Store.Account viewer) {
        ArrayNode list = api.json.createArrayNode();
        for (Store.Account account : accounts) {
            list.add(api.shapes.user(account, viewer));
        }
        return list;
    }

    private Api.Reply relation(Call c) {
        String targetId = c.param("target_user_id");
        if (targetId == null && c.segments.size() > 3) {
            targetId = c.segment(3);
        }
        Store.Account target = store.account(targetId);
        if (target == null || target == c.user) {
            return api.error(c, INVALID_USER, "No such user");
        }
        if (c.is("POST", "api", "user", "follow")) {
            if (store.hidden(c.user, target.id)) {
                return api.error(c, INVALID_USER, "This user can't be followed");
            }
            if (!store.following(c.user.id).add(target.id)) {
                return api.error(c, FOLLOW_RELATIONSHIP_EXISTS, "Already following");
            }
            store.notify(target.id, c.user, c.user.name + " started following you", "vthisapp://profile/" + c.user.id);
            return api.ok(c, null);
        }
        if (c.is("POST", "api", "user", "unfollow")) {
            store.following(c.user.id).remove(target.id);
            return api.ok(c, null);
        }
        if (c.startsWith("POST", "api", "user", "block")) {
            store.blocked(c.user.id).add(target.id);
            store.following(c.user.id).remove(target.id);
            store.following(target.id).remove(c.user.id);
            return api.ok(c, null);
        }
        if (c.startsWith("POST", "api", "user", "unblock")) {
            store.blocked(c.user.id).remove(target.id);
            return api.ok(c, null);
        }
        return null;
    }

    private Api.Reply notifications(Call c) {
        if (c.is("GET", "api", "notification", "list")) {
            ObjectNode data = api.json.createObjectNode();
            ArrayNode list = data.putArray("notifications");
            for (int i = store.notifications.size() - 1; i >= 0; i--) {
                Store.Notification notification = store.notifications.get(i);
                if (notification.userId.equals(c.user.id) && !store.hidden(c.user, notification.fromId)) {
                    list.add(api.shapes.notification(notification, c.user));
                }
            }
            return api.ok(c, data);
        }
        if (c.is("GET", "api", "notification", "unread_count")) {
            int unread = 0;
            for (Store.Notification notification : store.notifications) {
                if (notification.userId.equals(c.user.id) && !notification.read) {
                    unread++;
                }
            }
            ObjectNode data = api.json.createObjectNode();
            data.put("unread_count", unread);
            return api.ok(c, data);
        }
        if (c.is("POST", "api", "notification", "mark_all_read")) {
            for (Store.Notification notification : store.notifications) {
                if (notification.userId.equals(c.user.id)) {
                    notification.read = true;
                }
            }
            return api.ok(c, null);
        }
        return null;
    }
}
