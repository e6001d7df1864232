// Backend replacement: sign-in, sign-up, profile update, password reset by mailed code, the
// Facebook and Twitter sign-ins (which refuse: those services are out of reach), user info.
package backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

/**
 * Maps each account request, by method and path segments, to a handler that checks its parameters
 * and then reads or changes the shared Store, answering through the Api's envelope; route returns
 * null when nothing matches, so the next area gets the call. A password reset takes two calls. The
 * first stores a six-digit code with a one-hour expiry under a random device token and puts the
 * code in the outbox and on standard output. The second must present both the token and the code.
 */
class Accounts {

    private static final int INVALID_USER = 1002;
    private static final int USER_EXISTS = 1003;
    private static final int INVALID_CREDENTIALS = 1004;
    private static final int INVALID_PASSWORD = 1006;
    private static final int NO_SUCH_ACCOUNT = 1010;
    private static final int ELAPSED_TIME = 1012;
    private static final int FACEBOOK_DATA_NOT_FOUND = 2002;
    private static final int TWITTER_DATA_NOT_FOUND = 2702;
    private static final long RESET_LIFETIME = 60 * 60 * 1000L;

    private final Api api;
    private final Store store;

    Accounts(Api api) {
        this.api = api;
        this.store = api.store;
    }

    Api.Reply route(Call c) throws IOException {
        if (c.is("GET", "api", "template")) {
            String template = api.template();
            // The "Side menu home" experiment, sent by the app in its experiment header, asks for
            // the side-nav scaffold: its left navigation, and the main forum as its center screen.
            // With the setting backend.sideNav=true the server has put every device in it.
            String experiments = c.headers.getFirst("X-Client-Experiment-IDs");
            if (Boolean.getBoolean("backend.sideNav")
                    || experiments != null && Arrays.asList(experiments.split(",")).contains(Services.SIDE_NAV_HOME)) {
                JsonNode root = api.json.readTree(template);
                ObjectNode scaffold = (ObjectNode) root.get("scaffold");
                scaffold.put("name", "sideNav.scaffold");
                scaffold.set("centerScreen", scaffold.get("main.forum"));
                template = api.json.writeValueAsString(root);
            }
            return new Api.Reply(200, Api.JSON, "{\"error\":0,\"message\":\"\",\"data\":" + template + "}");
        }
        if (c.is("POST", "api", "login")) {
            return login(c);
        }
        if (c.is("POST", "api", "logout")) {
            if (c.user == null) {
                return api.error(c, INVALID_USER, "Not signed in");
            }
            c.user.token = null;
            Iterator<Map.Entry<String, String>> tokens = store.chatTokens.entrySet().iterator();
            while (tokens.hasNext()) {
                if (tokens.next().getValue().equals(c.user.id)) {
                    tokens.remove();
                }
            }
            return api.ok(c, null);
        }
        if (c.is("POST", "api", "account", "create")) {
            return create(c);
        }
        if (c.is("POST", "api", "account", "update")) {
            return c.user == null ? api.notSignedIn(c) : update(c);
        }
        if (c.is("POST", "api", "account", "create", "via_facebook")) {
            // The app would hand over a Facebook token that only Facebook can check.
            return api.error(c, FACEBOOK_DATA_NOT_FOUND, "Facebook sign-in can't be verified here");
        }
        if (c.is("POST", "api", "account", "create", "via_twitter")) {
            return api.error(c, TWITTER_DATA_NOT_FOUND, "Twitter sign-in can't be verified here");
        }
        if (c.is("POST", "api", "password_reset_request")) {
            return forgotPassword(c);
        }
        if (c.is("POST", "api", "password_reset")) {
            return resetPassword(c);
        }
        if (c.startsWith("GET", "api", "user", "validate")) {
            String name = c.segment(c.segments.size() - 1);
            ObjectNode data = api.json.createObjectNode();
            data.put("success", c.segments.size() > 3 && usernameFree(name, c.user));
            return api.ok(c, data);
        }
        if (c.startsWith("GET", "api", "user", "info")) {
            Store.Account account = c.segments.size() > 3 ? store.account(c.segment(3)) : c.user;
            if (account == null) {
                return api.error(c, Api.NOT_FOUND, "No such user");
            }
            return api.ok(c, api.shapes.userLogin(account, c.user, false));
        }
        return null;
    }

    private Api.Reply login(Call c) {
        String name = c.param("email");
        String password = c.param("password");
        if (name == null || password == null) {
            return api.error(c, INVALID_CREDENTIALS, "Email and password are needed");
        }
        Store.Account account = name.contains("@") ? store.byEmail(name) : store.byUsername(name);
        if (account == null) {
            return api.error(c, NO_SUCH_ACCOUNT, "No account for " + name);
        }
        if (!store.checkPassword(account, password)) {
            return api.error(c, INVALID_CREDENTIALS, "Wrong password");
        }
        store.signIn(account);
        return api.ok(c, api.shapes.userLogin(account, account, true));
    }

    private Api.Reply create(Call c) {
        String email = c.param("email");
        String password = c.param("password");
        if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return api.error(c, INVALID_CREDENTIALS, "A valid email is needed");
        }
        if (password == null || password.length() < 8) {
            return api.error(c, INVALID_PASSWORD, "The password needs 8 characters or more");
        }
        if (store.byEmail(email) != null) {
            return api.error(c, USER_EXISTS, "An account with this email exists");
        }
        Store.Account account = store.createAccount(email.trim(), password, c.param("name"), Store.USER);
        applyProfile(c, account);
        store.signIn(account);
        ObjectNode login = api.shapes.userLogin(account, account, true);
        login.put("new_user", true);
        return api.ok(c, login);
    }

    private Api.Reply update(Call c) {
        Store.Account account = c.user;
        String email = c.param("email");
        if (email != null) {
            Store.Account other = store.byEmail(email);
            if (other != null && other != account) {
                return api.error(c, USER_EXISTS, "That email is taken");
            }
        }
        String username = c.param("username");
        if (username != null && !usernameFree(username, account)) {
            return api.error(c, USER_EXISTS, "That user name is taken");
        }
        String newPassword = c.param("new_password");
        if (newPassword != null) {
            if (!store.checkPassword(account, c.param("current_password"))) {
                return api.error(c, INVALID_PASSWORD, "The current password is wrong");
            }
            if (newPassword.length() < 8) {
                return api.error(c, INVALID_PASSWORD, "The password needs 8 characters or more");
            }
            store.setPassword(account, newPassword);
        }
        if (email != null) {
            account.email = email.trim();
        }
        if (username != null) {
            account.username = username.trim();
        }
        if (c.param("name") != null) {
            account.name = c.param("name").trim();
        }
        applyProfile(c, account);
        return api.ok(c, api.shapes.userLogin(account, account, true));
    }

    private void applyProfile(Call c, Store.Account account) {
        if (c.param("profile_location") != null) {
            account.location = c.param("profile_location");
        }
        if (c.param("profile_tagline") != null) {
            account.tagline = c.param("profile_tagline");
        }
        Call.Upload image = c.files.get("profile_image");
        if (image != null && image.bytes.length > 0) {
            account.avatarUrl = api.media.put("avatar-" + account.id + "-" + store.nextId() + "."
                    + Media.extension(image.fileName, image.contentType), image.contentType, image.bytes);
        }
    }

    boolean usernameFree(String name, Store.Account self) {
        if (name == null || !name.matches("[A-Za-z0-9_.]{1,20}")) {
            return false;
        }
        Store.Account owner = store.byUsername(name);
        return owner == null || owner == self;
    }

    private Api.Reply forgotPassword(Call c) {
        String email = c.param("email");
        Store.Account account = email == null ? null : store.byEmail(email);
        if (account == null) {
            return api.error(c, NO_SUCH_ACCOUNT, "No account for this email");
        }
        Store.Reset reset = new Store.Reset();
        reset.deviceToken = store.randomHex(12);
        reset.code = String.format(Locale.US, "%06d", store.random.nextInt(1000000));
        reset.accountId = account.id;
        reset.expires = System.currentTimeMillis() + RESET_LIFETIME;
        store.resets.put(reset.deviceToken, reset);
        String mail = "[mail to " + account.email + "] Your password reset code: " + reset.code;
        store.outbox.add(mail);
        System.out.println(mail);
        ObjectNode data = api.json.createObjectNode();
        data.put("device_token", reset.deviceToken);
        return api.ok(c, data);
    }

    /** Without new_password only the code is checked; with it the password is set and the user signed in. */
    private Api.Reply resetPassword(Call c) {
        String deviceToken = c.param("device_token");
        Store.Reset reset = deviceToken == null ? null : store.resets.get(deviceToken);
        String code = c.param("user_token");
        if (reset == null || code == null || !reset.code.equals(code.trim())) {
            return api.error(c, INVALID_CREDENTIALS, "The reset code is wrong");
        }
        if (System.currentTimeMillis() > reset.expires) {
            store.resets.remove(deviceToken);
            return api.error(c, ELAPSED_TIME, "The reset code has expired");
        }
        Store.Account account = store.account(reset.accountId);
        String password = c.param("new_password");
        if (password == null) {
            return api.ok(c, api.shapes.userLogin(account, account, false));
        }
        if (password.length() < 8) {
            return api.error(c, INVALID_PASSWORD, "The password needs 8 characters or more");
        }
        store.setPassword(account, password);
        store.resets.remove(deviceToken);
        store.signIn(account);
        return api.ok(c, api.shapes.userLogin(account, account, true));
    }
}
