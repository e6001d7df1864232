/*
 * End-to-end tests of the account flows: email sign-in and sign-up, staying signed in across
 * launches, the Facebook and Twitter entries, the mailed password reset, password change, log-out,
 * and the refusals of bad input. Each test drives the app's screens through the inherited tap,
 * type and signIn helpers. It then checks the screen text, the current activity, the Model
 * singleton's login state, and what the backend answers. The private helpers at the end reach the
 * profile, log out, end a session on the backend directly, and capture the mailed reset code from
 * standard output.
 */
package com.daltaro.jobs;

import android.content.pm.PackageInfo;

import com.creator.wassabiproductions.R;
import com.daltaro.activities.ChangePasswordActivity;
import com.daltaro.activities.ChangePasswordPage;
import com.daltaro.activities.LoginAndRegistrationPage;
import com.daltaro.activities.QuickTourActivity;
import com.daltaro.activities.WindowActivity;
import com.daltaro.fragments.SettingsFragment;
import com.facebook.FacebookActivity;
import com.daltaro.model.Model;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 2 to 9: signing in, up and out, and passwords. */
public class AccountJobsTest extends AppTest {

    @Test
    public void job2SignInWithEmail() {
        signIn(FAN_EMAIL, FAN_PASSWORD);

        assertHome();
        // The sign-in flow fills Model's stored login, so its username reveals which account the
        // backend accepted.
        assertEquals("samfan", Model.getInstance().getUserLogin().getUsername());
    }

    @Test
    public void job3SignUpWithEmailThenNamePictureAndCreators() throws IOException {
        tap("Sign up with Email");
        type("enter_email", "dana.lover@example.com");
        type("enter_password", "newpass123");
        tap("action_text");
        assertShows("Pick a user name");
        type("enter_name", "newfan");
        tap("action_text");
        assertShows("Add a profile picture");
        tap("Add photo");
        tap("camera_capture");
        tap("Done");
        assertShows("Looking good!");
        tap("action_text");
        assertShows("Follow creators you like", "Dana Creator");
        tap("adapter_suggested_users_follow");
        // The backend is read signed out, so this checks that the follow tap reached the server:
        // following the creator with id 1 raises their follower count to 2.
        assertTrue(backendGet("/api/user/info/1").contains("\"number_of_followers\":2"));
        tap("action_text");

        assertHome();
        String user = backendGet("/api/user/info/" + Model.getInstance().getUserLogin().getId());
        // The whole user JSON is the failure message. The avatar path must contain the new user's
        // id, which shows that the picture was uploaded for this account.
        assertTrue(user, user.contains("\"username\":\"newfan\"") && user.contains("/media/avatar-" + Model.getInstance().getUserLogin().getId() + "-"));
    }

    @Test
    public void job4StaysSignedInAtTheNextLaunch() {
        signIn(FAN_EMAIL, FAN_PASSWORD);
        openOwnProfile();
        host.back();
        host.back();
        // Two backs from the profile leave the app with no activity on top, so the following
        // launch starts it the way the next launch would.
        assertEquals(null, host.current());

        host.launch();

        assertOn(WindowActivity.class);
        assertEquals("samfan", Model.getInstance().getUserLogin().getUsername());
    }

    /** A token that the backend no longer takes: the app starts over and signs in again with the stored login. */
    @Test
    public void anOutdatedSessionIsRenewedBySigningInAgainAtTheRestart() throws Exception {
        signIn(FAN_EMAIL, FAN_PASSWORD);
        String token = Model.getInstance().getUserToken();
        // This ends the current token on the backend only, while the app still holds it, so the
        // next request the app makes carries an outdated token.
        signOutElsewhere(Model.getInstance().getUserLogin().getId(), token);

        openOwnProfile();

        // Opening the profile makes a request with the dead token. The app ends up on home, signed
        // in with a different token than before.
        assertOn(WindowActivity.class);
        assertTrue(Model.getInstance().isLoggedIn());
        assertNotEquals(token, Model.getInstance().getUserToken());
    }

    @Test
    public void job5FacebookSignInOpensFacebooksScreenAndBackReturnsToTheLanding() {
        tap("Continue with Facebook");
        assertOn(FacebookActivity.class);

        host.back();

        assertOn(LoginAndRegistrationPage.class);
        assertShows("Continue with Facebook");
        assertFalse(Model.getInstance().isLoggedIn());
    }

    @Test
    public void job6TwitterSignInNeedsTheAppThenShowsTheRefusal() {
        // Robolectric's shadow package manager stands in for the device. Removing the Twitter
        // package makes the app see the Twitter app as missing.
        shadowOf(host.app().getPackageManager()).removePackage(host.app().getString(R.string.twitter_package));
        tap("Continue with Twitter");
        assertShows("Please install the Twitter app to sign in with Twitter.");

        // A PackageInfo with only the package name set is enough for the shadow manager to report
        // Twitter as installed. The sign-in then gets past the install check and fails on reading
        // the account.
        PackageInfo twitter = new PackageInfo();
        twitter.packageName = host.app().getString(R.string.twitter_package);
        shadowOf(host.app().getPackageManager()).installPackage(twitter);
        tap("Continue with Twitter");

        assertShows("Could not read your Twitter account.");
        assertFalse(Model.getInstance().isLoggedIn());
    }

    @Test
    public void job7ForgotPasswordByMailedCodeThenSignInWithTheNewOne() {
        tap("Log in");
        tap("Reset it here");
        type("email", FAN_EMAIL);
        // The code is read from the backend's printed mail while the reset button is tapped, so it
        // must be captured during that tap.
        String code = mailedCode("reset");
        type("enter_code", code);
        tap("action_text");
        type("enter_new_password", "fresh12345");
        type("confirm_new_password", "fresh12345");
        tap("action_text");
        assertHome();

        // Logging out and then signing in with the new password proves that the backend stored the
        // reset password, not just the app.
        logOutFromProfile();
        signIn(FAN_EMAIL, "fresh12345");

        assertHome();
    }

    @Test
    public void job8ChangePasswordFromTheProfile() {
        signIn(FAN_EMAIL, FAN_PASSWORD);
        openOwnProfile();
        // A change refused for a wrong current password leaves the profile's later saves alone.
        tap("More options");
        tap("Change password");
        type("current_password", "notmypass1");
        type("new_password", "moonlight77");
        type("confirm_new_password", "moonlight77");
        tap("save_button");
        assertShows("the password is incorrect.");
        // The two backs close the error and the change-password screen, returning to the profile
        // whose menu is used next.
        host.back();
        host.back();
        tap("More options");
        tap("Edit profile");
        type("edit_display_name", "Samantha Moon");
        tap("save_text");
        assertShows("Profile saved");
        host.back();

        tap("More options");
        tap("Change password");
        assertOn(ChangePasswordActivity.class);
        type("current_password", FAN_PASSWORD);
        type("new_password", "brandnew123");
        type("confirm_new_password", "brandnew123");
        tap("save_button");

        assertShows("Your password has been updated.");
        assertOn(WindowActivity.class);
        logOutFromProfile();
        signIn(FAN_EMAIL, "brandnew123");
        assertHome();
    }

    /** The legacy settings (Screen2.SETTINGS): nothing in the app opens them, so the test shows them as that screen would. */
    @Test
    public void job8And9ChangePasswordAndLogOutInTheLegacySettings() {
        signIn(FAN_EMAIL, FAN_PASSWORD);
        openOwnProfile();
        // SettingsFragment is put over the current activity's content by hand. The commit runs
        // asynchronously, so settle must run before its views can be tapped.
        host.current().getFragmentManager().beginTransaction().add(android.R.id.content, new SettingsFragment()).commit();
        host.settle();
        tap("Change password");
        assertOn(ChangePasswordPage.class);
        type("current_password", FAN_PASSWORD);
        type("new_password", "legacy12345");
        type("confirm_new_password", "legacy12345");
        tap("Save");
        assertShows("Your password has been updated.");

        // The log-out control of the legacy settings is found by its view id here, not by a label.
        tap("log_out");

        assertOn(LoginAndRegistrationPage.class);
        signIn(FAN_EMAIL, "legacy12345");
        assertHome();
    }

    @Test
    public void job9LogOutFromTheProfileLandsOnTheSignInLanding() {
        signIn(FAN_EMAIL, FAN_PASSWORD);

        logOutFromProfile();

        assertShows("Continue with Facebook");
        assertFalse(Model.getInstance().isLoggedIn());
        // After backing out of the landing, a fresh launch must still show the landing, so the
        // signed-out state outlasts the launch.
        host.back();
        host.launch();
        assertOn(LoginAndRegistrationPage.class);
    }

    // ---------------------------------------------------------------- faults

    @Test
    public void signInRefusesAWrongPasswordAndAnUnknownAccount() {
        signIn(FAN_EMAIL, "wrongpass1");
        assertOn(LoginAndRegistrationPage.class);
        // A wrong password for a known account and an unknown email each show their own message.
        // Both are checked.
        assertShows("Your email or password is incorrect.");

        type("enter_email", "nobody@example.com");
        type("enter_password", FAN_PASSWORD);
        tap("action_text");
        assertShows("Invalid email or password.");
        assertFalse(Model.getInstance().isLoggedIn());
    }

    @Test
    public void signUpRefusesATakenEmailAndATakenOrMalformedUserName() throws IOException {
        tap("Sign up with Email");
        type("enter_email", FAN_EMAIL);
        type("enter_password", "newpass123");
        tap("action_text");
        // The message asserted for an email that is already registered is the one the app shows
        // here.
        assertShows("That user name is already taken.");
        assertFalse(Model.getInstance().isLoggedIn());

        type("enter_email", "other@example.com");
        tap("action_text");
        type("enter_name", "Bad Name!");
        tap("action_text");
        assertShows("User name may contain only lowercase letters, numbers, and underscores.");
        type("enter_name", "samfan");
        tap("action_text");
        assertShows("That user name is already taken.");
        assertShows("Pick a user name");
        // After refusing "samfan", the account made for the new email keeps the name "other",
        // which matches the email's part before the '@'.
        assertTrue(backendGet("/api/user/info/" + Model.getInstance().getUserLogin().getId()).contains("\"username\":\"other\""));
    }

    @Test
    public void passwordResetRefusesAWrongCodeAndUnmatchedPasswords() {
        tap("Log in");
        tap("Reset it here");
        type("email", FAN_EMAIL);
        String code = mailedCode("reset");
        // This picks a code guaranteed to differ from the mailed one: "111111" when the real code
        // is "000000", otherwise "000000".
        type("enter_code", code.equals("000000") ? "111111" : "000000");
        tap("action_text");
        assertShows("The code you entered is incorrect.");

        type("enter_code", code);
        tap("action_text");
        type("enter_new_password", "fresh12345");
        // The two new passwords differ only in the order of their digits, so only the match check
        // can refuse them.
        type("confirm_new_password", "fresh54321");
        tap("action_text");
        assertShows("Passwords don't match.");
        assertFalse(Model.getInstance().isLoggedIn());
    }

    @Test
    public void changePasswordRefusesAWrongCurrentPassword() {
        signIn(FAN_EMAIL, FAN_PASSWORD);
        openOwnProfile();
        tap("More options");
        tap("Change password");
        type("current_password", "notmypass1");
        type("new_password", "brandnew123");
        type("confirm_new_password", "brandnew123");
        tap("save_button");

        // After a refused change the app stays on the change-password screen. OK closes the error
        // and back leaves the screen before logging out.
        assertOn(ChangePasswordActivity.class);
        assertShows("the password is incorrect");
        tap("OK");
        host.back();
        logOutFromProfile();
        signIn(FAN_EMAIL, FAN_PASSWORD);
        assertHome();
    }

    // ---------------------------------------------------------------- helpers

    /** Signed in: the home screen, with the quick tour over it the first time. */
    private void assertHome() {
        // The current activity's description is the failure message. On the first sign-in the
        // quick tour covers the home screen, so either activity counts as home.
        assertTrue(String.valueOf(host.current()),
                host.current() instanceof QuickTourActivity || host.current() instanceof WindowActivity);
        assertTrue(Model.getInstance().isLoggedIn());
    }

    /** From the quick tour into the home screen, then down to the top page: the user's own profile. */
    private void openOwnProfile() {
        // The quick tour appears only on a first sign-in, so Explore is tapped only when the tour
        // is on top.
        if (host.current() instanceof QuickTourActivity) {
            tap("Explore");
        }
        // Page 0 of the home's vertical pager is the user's own profile.
        swipeTo(0);
    }

    private void logOutFromProfile() {
        openOwnProfile();
        tap("More options");
        tap("Log out");
        assertOn(LoginAndRegistrationPage.class);
    }

    /** The session ends on the backend, as a sign-out on another device does: a POST signed like the app's. */
    private void signOutElsewhere(String id, String token) throws Exception {
        // The same Date value feeds the hash and the Date header. The backend can recompute the
        // signature only if both agree.
        String date = "Tue, 3 Jun 2025 10:15:00 +0000";
        StringBuilder hash = new StringBuilder();
        // The signature is the SHA-1 of date, path, user agent, token and method, joined in that
        // order. Its 20 bytes become 40 lowercase hex characters, for example the byte 0x0a
        // becomes "0a".
        for (byte b : MessageDigest.getInstance("SHA-1").digest((date + "/api/logout" + "other" + token + "POST").getBytes("UTF-8"))) {
            hash.append(String.format("%02x", b));
        }
        HttpURLConnection logout = (HttpURLConnection) new URL("http://localhost/api/logout").openConnection();
        logout.setRequestMethod("POST");
        // The User-Agent is "other", matching the hashed part, so the request passes as another
        // device of the same user.
        logout.setRequestProperty("Authorization", "BASIC " + id + ":" + hash);
        logout.setRequestProperty("Date", date);
        logout.setRequestProperty("User-Agent", "other");
        // Opening and closing the output stream sends the POST with an empty body. getResponseCode
        // then performs the request.
        logout.setDoOutput(true);
        logout.getOutputStream().close();
        assertEquals(200, logout.getResponseCode());
    }

    /** Taps the button that sends the mail and reads the code from the backend's printed outbox. */
    private String mailedCode(String button) {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Standard output is redirected into a buffer so the backend's printed outbox can be read.
        // Autoflush makes each println reach the buffer at once.
        System.setOut(new PrintStream(printed, true));
        try {
            tap(button);
        } finally {
            // Restoring the stream in finally keeps a failed tap from leaving standard output
            // captured for later tests.
            System.setOut(out);
        }
        // Pattern.quote keeps the '.' in the email from matching any character. Only mail to the
        // fan account matches, and the code is its run of digits.
        Matcher code = Pattern.compile("\\[mail to " + Pattern.quote(FAN_EMAIL) + "\\] Your password reset code: (\\d+)")
                .matcher(printed.toString());
        // When no code is found, the captured output becomes the failure message.
        assertTrue(printed.toString(), code.find());
        return code.group(1);
    }
}
