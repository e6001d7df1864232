package com.daltaro.jobs;

import android.app.Activity;
import android.support.v4.view.ViewPager;

import com.daltaro.UserSettings;
import com.daltaro.activities.SideNavHomeActivity;
import com.daltaro.activities.WindowActivity;
import com.daltaro.model.Model;

import com.daltaro.host.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import com.daltaro.host.AppProcessRunner;

import java.io.IOException;
import java.net.URL;
import java.util.Collections;
import java.util.Scanner;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Base of the job tests: the app from its manifest, started by the host against the backend
 * replacement, used through its screens as a user would.
 */
@RunWith(AppProcessRunner.class)
public abstract class AppTest {

    public static final String FAN_EMAIL = "fan@example.com";
    public static final String FAN_PASSWORD = "fanpass123";
    public static final String CREATOR_EMAIL = "creator@example.com";
    public static final String CREATOR_PASSWORD = "creator123";

    protected BackendServer server;
    protected Host host;

    @Before
    public void startBackendAndApp() throws Exception {
        server = BackendServer.start(BackendServer.DEFAULT_PORT);
        host = new Host();
        host.launch();
    }

    @After
    public void stopBackend() {
        if (server != null) {
            server.stop();
        }
    }

    /** Signs in with email from the landing screen; returns the screen the app lands on. */
    protected Activity signIn(String email, String password) {
        tap("Log in");
        type("enter_email", email);
        type("enter_password", password);
        tap("action_text");
        return host.current();
    }

    /** Signs in for the first time, goes past the quick tour that follows, and is at home. */
    protected WindowActivity home(String email, String password) {
        signIn(email, password);
        tap("Explore");
        return assertOn(WindowActivity.class);
    }

    /** Home in the side-nav scaffold: the user turns on "Side menu home" in the experiments, and the app starts over. */
    protected void sideNavHome(String email, String password) {
        home(email, password);
        UserSettings.getInstance().setEnabledExperiments(Collections.singleton("103"));
        Model.getInstance().resetSession();
        host.settle();
        assertOn(SideNavHomeActivity.class);
    }

    /** The home's vertical pages, as a swipe brings them: 0 is the profile on top, 1 the windows, 2 the room below. */
    protected void swipeTo(int page) {
        ((ViewPager) host.find("window_vertical_pager")).setCurrentItem(page, false);
        host.settle();
    }

    protected void assertShows(String... texts) {
        String screen = screen();
        for (String text : texts) {
            assertTrue("\"" + text + "\" not on\n" + screen, screen.contains(text));
        }
    }

    /** What the backend answers a signed-out request for the path. */
    protected static String backendGet(String path) throws IOException {
        URL url = new URL(UserSettings.getInstance().getBackend().getEndpoint() + path);
        try (Scanner in = new Scanner(url.openStream(), "UTF-8")) {
            return in.useDelimiter("\\A").next();
        }
    }

    protected void tap(String target) {
        String missed = host.tap(target);
        assertNull(missed == null ? null : missed + " on\n" + screen(), missed);
    }

    protected void type(String field, String text) {
        assertNull(host.type(field, text));
    }

    protected String screen() {
        return host.screen();
    }

    protected <T extends Activity> T assertOn(Class<T> activity) {
        assertNotNull("no activity", host.current());
        assertEquals(activity, host.current().getClass());
        return activity.cast(host.current());
    }
}
