/*
 * Runs the cold start against a local backend brought up around each test: Host launches the app,
 * and the returned activity must be the login page with its landing fragment visible.
 */
package com.daltaro.activities;

import android.app.Activity;
import android.app.Fragment;

import com.creator.wassabiproductions.R;
import com.daltaro.VictoriousApp;
import com.daltaro.fragments.RegistrationLandingScreenFragment;
import com.daltaro.host.AppProcessRunner;
import com.daltaro.host.Host;
import com.daltaro.model.Model;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Job 1: the splash loads the template from the backend and routes a signed-out user to sign-in. */
@RunWith(AppProcessRunner.class)
public class StartRouteTest {

    private BackendServer server;

    @Before
    public void startBackend() throws Exception {
        // Up before launch, since the splash's init request goes to this server.
        server = BackendServer.start(BackendServer.DEFAULT_PORT);
    }

    @After
    public void stopBackend() {
        server.stop();
    }

    @Test
    public void splashLoadsTheTemplateAndShowsTheSignInLanding() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof VictoriousApp);
        Activity activity = new Host().launch();

        // Model is a singleton, but AppProcessRunner gives each test its own class loader, so this
        // init state comes from this launch alone.
        assertTrue(Model.getInstance().isAppInitComplete());
        assertNotNull(Model.getInstance().getInitData().getScaffold());
        assertEquals(LoginAndRegistrationPage.class, activity.getClass());
        Fragment landing = activity.getFragmentManager().findFragmentById(R.id.fragment_container);
        assertTrue(landing instanceof RegistrationLandingScreenFragment);
        // isShown also needs every ancestor visible and the view attached to a window, so a hidden
        // or detached landing fails here.
        assertTrue(landing.getView().isShown());
    }
}
