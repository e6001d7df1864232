package com.daltaro.jobs;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;

import com.creator.wassabiproductions.R;
import com.daltaro.activities.EditProfileActivity;
import com.daltaro.activities.NotificationListActivity;
import com.daltaro.activities.ProfileWrapperActivity;
import com.daltaro.activities.PushNotificationActivity;
import com.daltaro.activities.QuickTourActivity;
import com.daltaro.activities.WindowActivity;
import com.daltaro.model.Model;

import org.junit.After;
import org.junit.Test;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Jobs 23 to 28: profiles, following and blocking, notifications, push and settings. */
public class PeopleJobsTest extends AppTest {

    @Test
    public void job23ViewProfileFollowUnfollowBlock() throws Exception {
        home(CREATOR_EMAIL, CREATOR_PASSWORD);
        swipeTo(0);
        assertTrue(screen().contains("Singer, songwriter, your host here"));
        tap("profile_notification_icon");
        tap("notification_list_avatar");
        assertOn(ProfileWrapperActivity.class);
        assertTrue(screen().contains("Sam Fan"));

        tap("bump");
        assertTrue(following("1").contains("2"));
        tap("bump");
        assertFalse(following("1").contains("2"));

        menu("block_user");
        host.waitFor(300);
        assertTrue(((Map<String, Set<String>>) held(store(), "blocks")).get("1").contains("2"));
        assertOn(NotificationListActivity.class);
    }

    @Test
    public void job24EditProfile() throws Exception {
        home(FAN_EMAIL, FAN_PASSWORD);
        swipeTo(0);
        menu("edit_profile");
        assertOn(EditProfileActivity.class);
        type("edit_display_name", "Sam Newname");
        type("edit_user_name", "samnew");
        tap("save_text");
        assertTrue(screen().contains("Profile saved"));
        assertEquals("Sam Newname", held(account("2"), "name"));
        assertEquals("samnew", held(account("2"), "username"));

        host.back();
        assertTrue(screen().contains("Sam Newname"));
    }

    @Test
    public void job26NotificationsListAndUnreadBadge() throws Exception {
        home(CREATOR_EMAIL, CREATOR_PASSWORD);
        swipeTo(0);
        assertEquals(View.VISIBLE, host.current().findViewById(R.id.notification_badge_text).getVisibility());
        assertTrue(screen().contains("\"3\""));

        tap("profile_notification_icon");
        assertOn(NotificationListActivity.class);
        String list = screen();
        assertTrue(list.contains("Sam Fan started following you"));
        assertTrue(list.contains("Sam Fan liked your post"));

        host.back();
        assertOn(WindowActivity.class);
        assertEquals(View.INVISIBLE, host.current().findViewById(R.id.notification_badge_text).getVisibility());
    }

    @Test
    public void job27PushSettings() throws Exception {
        home(FAN_EMAIL, FAN_PASSWORD);
        swipeTo(0);
        menu("push_notification_settings");
        assertOn(PushNotificationActivity.class);
        tap("Private messages");
        assertEquals(Boolean.FALSE, ((Map<String, Boolean>) held(account("2"), "preferences")).get("notification_private_message"));
    }

    // ------------------------------------------------------------------------------- helpers

    /** The next test starts the app as a new process would: with no signed-in user in memory. */
    @After
    public void forgetSignedInUser() throws Exception {
        Field login = Model.class.getDeclaredField("userLogin");
        login.setAccessible(true);
        login.set(Model.getInstance(), null);
    }

    private WindowActivity home(String email, String password) {
        // The first start in a run may still be reading the template when the host settles.
        for (int i = 0; i < 100 && host.find("Log in") == null; i++) {
            host.waitFor(100);
        }
        if (signIn(email, password) instanceof QuickTourActivity) {
            tap("Explore");
        }
        return assertOn(WindowActivity.class);
    }

    /** The vertical swipe of the window scaffold: 0 is the profile on top, 2 the room below. */
    private void swipeTo(int page) {
        ((ViewPager) host.current().findViewById(R.id.window_vertical_pager)).setCurrentItem(page, false);
        host.settle();
    }

    /** Picks an item of the shown toolbar's menu, as a tap on it in the overflow does. */
    private void menu(String item) {
        int id = host.app().getResources().getIdentifier(item, "id", host.app().getPackageName());
        Toolbar toolbar = toolbarWith(host.current().getWindow().getDecorView(), id);
        assertTrue("no menu item " + item, toolbar != null && toolbar.getMenu().performIdentifierAction(id, 0));
        host.settle();
    }

    private Toolbar toolbarWith(View view, int id) {
        if (view instanceof Toolbar && view.getGlobalVisibleRect(new android.graphics.Rect())
                && ((Toolbar) view).getMenu().findItem(id) != null) {
            return (Toolbar) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Toolbar found = toolbarWith(((ViewGroup) view).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A field of the backend replacement's state, or of an object in it. */
    private static Object held(Object owner, String field) throws Exception {
        Field f = owner.getClass().getDeclaredField(field);
        f.setAccessible(true);
        return f.get(owner);
    }

    private Object store() throws Exception {
        return held(server.api(), "store");
    }

    private Object account(String id) throws Exception {
        return ((Map<?, ?>) held(store(), "accounts")).get(id);
    }

    private Set<String> following(String id) throws Exception {
        return ((Map<String, Set<String>>) held(store(), "follows")).get(id);
    }
}
