/*
 * Drives the app through profile, follow and block, profile editing, notifications, push and
 * settings flows, asserting both on what the screen shows and on the backend replacement's state.
 * That state is read by reflection. held pulls a declared field off any object, store takes the
 * api's store, and account and following look up its accounts and follows maps by user id. In
 * these tests the creator is id "1" and the fan is id "2". menu fires a toolbar item directly on
 * the visible toolbar that holds it, so overflow items need no opened overflow.
 */
package com.daltaro.jobs;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.creator.wassabiproductions.R;
import com.daltaro.activities.EditProfileActivity;
import com.daltaro.activities.NotificationListActivity;
import com.daltaro.activities.ProfileWrapperActivity;
import com.daltaro.activities.PushNotificationActivity;
import com.daltaro.activities.WindowActivity;

import org.junit.Test;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 23 to 28: profiles, following and blocking, notifications, push and settings. */
public class PeopleJobsTest extends AppTest {

    @Test
    public void job23ViewProfileFollowUnfollowBlock() throws Exception {
        home(CREATOR_EMAIL, CREATOR_PASSWORD);
        swipeTo(0);
        assertTrue(screen().contains("Singer, songwriter, your host here"));
        tap("profile_notification_icon");
        tap("Sam Fan started following you");
        assertOn(ProfileWrapperActivity.class);
        assertTrue(screen().contains("samfan"));

        // The bump control toggles. The first tap puts user 2 into user 1's follows set and the
        // second takes it out, so the set is read again after each tap.
        tap("bump");
        assertTrue(following("1").contains("2"));
        tap("bump");
        assertFalse(following("1").contains("2"));

        menu("block_user");
        // Gives the block 300 ms before the store's blocks map is read; that map is keyed by the
        // blocking user's id and holds the blocked ids.
        host.waitFor(300);
        assertTrue(((Map<String, Set<String>>) held(store(), "blocks")).get("1").contains("2"));
        assertOn(NotificationListActivity.class);
    }

    @Test
    public void job24EditProfile() throws Exception {
        // Captured before the edit, so the check below only needs the avatar URL to have changed,
        // whatever its old value was.
        Object avatar = held(account("1"), "avatarUrl");
        home(CREATOR_EMAIL, CREATOR_PASSWORD);
        swipeTo(0);
        menu("edit_profile");
        assertOn(EditProfileActivity.class);
        type("edit_display_name", "Dana Star");
        type("edit_user_name", "dana");
        type("edit_user_tagline", "On tour all year");
        // Picks a gallery image through the avatar's camera and gallery screens; finishing the
        // image edit returns to the profile editor.
        tap("user_avatar");
        tap("camera_gallery");
        tap("adapter_gallery_image_1");
        tap("edit_image_done");
        assertOn(EditProfileActivity.class);
        tap("save_text");

        assertTrue(screen().contains("Profile saved"));
        Object creator = account("1");
        assertEquals("Dana Star", held(creator, "name"));
        assertEquals("dana", held(creator, "username"));
        assertEquals("On tour all year", held(creator, "tagline"));
        assertNotEquals(avatar, held(creator, "avatarUrl"));
        // Back on the profile, the new tagline must already be drawn, not only stored.
        host.back();
        assertTrue(screen().contains("On tour all year"));
    }

    /** The fan's profile, left by logging out, takes no part in the creator's save that follows. */
    @Test
    public void aProfileLeftByLoggingOutTakesNoUpdateOfTheNextUser() throws Exception {
        // The fan signs in and logs out first, so the creator's save checks that the edit lands on
        // account 1.
        home(FAN_EMAIL, FAN_PASSWORD);
        swipeTo(0);
        menu("log_out");
        signIn(CREATOR_EMAIL, CREATOR_PASSWORD);
        swipeTo(0);
        menu("edit_profile");
        type("edit_user_tagline", "Back in the studio");
        tap("save_text");

        assertTrue(screen().contains("Profile saved"));
        assertEquals("Back in the studio", held(account("1"), "tagline"));
    }

    /**
     * The search and likers screens are never offered (see the report); who liked a post is told
     * by the notifications, whose avatar opens the liker's profile.
     */
    @Test
    public void job25SeeWhoLikedAPost() {
        home(CREATOR_EMAIL, CREATOR_PASSWORD);
        swipeTo(0);
        tap("profile_notification_icon");
        // find gives the view holding the text. Its parents are climbed until one holds the
        // avatar, which is the notification's row; the loop relies on some ancestor having that
        // avatar.
        View row = host.find("Sam Fan liked your post");
        while (row.findViewById(R.id.notification_list_avatar) == null) {
            row = (View) row.getParent();
        }
        row.findViewById(R.id.notification_list_avatar).performClick();
        host.settle();
        assertOn(ProfileWrapperActivity.class);
        assertTrue(screen().contains("samfan"));
    }

    @Test
    public void job26NotificationsListAndUnreadBadge() {
        home(CREATOR_EMAIL, CREATOR_PASSWORD);
        swipeTo(0);
        assertEquals(View.VISIBLE, host.current().findViewById(R.id.notification_badge_text).getVisibility());
        // The quotes make this match a view whose whole text is 3, as the screen dump quotes each
        // text, not a 3 inside a longer text.
        assertTrue(screen().contains("\"3\""));

        tap("profile_notification_icon");
        assertOn(NotificationListActivity.class);
        String list = screen();
        assertTrue(list.contains("Sam Fan started following you"));
        assertTrue(list.contains("Sam Fan liked your post"));

        host.back();
        assertOn(WindowActivity.class);
        // After the list has been seen, the badge is INVISIBLE rather than GONE, and this exact
        // value is asserted.
        assertEquals(View.INVISIBLE, host.current().findViewById(R.id.notification_badge_text).getVisibility());
    }

    @Test
    public void job27PushSettingsAndReceivePush() throws Exception {
        home(FAN_EMAIL, FAN_PASSWORD);
        swipeTo(0);
        menu("push_notification_settings");
        assertOn(PushNotificationActivity.class);
        tap("Private messages");
        // Compared with Boolean.FALSE rather than assertFalse, so a missing preference key, which
        // reads as null, fails the test too.
        assertEquals(Boolean.FALSE, ((Map<String, Boolean>) held(account("2"), "preferences")).get("notification_private_message"));

        // The push as the device delivers it to the app.
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(host.app().getPackageName());
        // The subject extra must become the notification's title, and the deeplink points at
        // profile 1, the creator's.
        push.putExtra("subject", "Dana Creator posted").putExtra("body", "Tour dates are out")
                .putExtra("notification_id", "77").putExtra("deeplink", "vthisapp://profile/1");
        host.app().sendBroadcast(push);
        host.settle();
        // Robolectric's shadow of the notification manager lists what the app posted; exactly one
        // notification is expected from the single push.
        List<Notification> tray = shadowOf((NotificationManager) host.app().getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
        assertEquals(1, tray.size());
        assertEquals("Dana Creator posted", tray.get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // Sending the content intent stands in for a tap on the notification, which must follow
        // the deeplink to the profile.
        tray.get(0).contentIntent.send();
        host.settle();
        assertOn(ProfileWrapperActivity.class);
        assertTrue(screen().contains("Dana Creator"));
    }

    @Test
    public void job28SettingsMenuSendsFeedback() {
        home(FAN_EMAIL, FAN_PASSWORD);
        swipeTo(0);
        menu("feedback");
        // Intents that leave the app appear in the screen dump as text, here a SENDTO with a
        // mailto address.
        assertTrue(screen().contains("(outside the app: android.intent.action.SENDTO mailto:support%40example.com)"));
    }

    @Test
    public void creatorProfileFromTheWindowMenu() {
        home(FAN_EMAIL, FAN_PASSWORD);
        tap("Creator");
        tap("Profile");
        swipeTo(2);
        String profile = screen();
        assertTrue(profile.contains("Dana Creator"));
        assertTrue(profile.contains("Singer, songwriter, your host here"));
        // The creator's profile reached this way offers no follow control at all.
        assertNull("no follow on the creator's profile", host.find("bump"));
    }

    @Test
    public void rejectedUserNamesStayUnsaved() throws Exception {
        home(FAN_EMAIL, FAN_PASSWORD);
        swipeTo(0);
        menu("edit_profile");
        // Held before typing, so the field's error can be read after each save attempt.
        EditText userName = (EditText) host.find("edit_user_name");
        type("edit_user_name", "sam fan");
        tap("save_text");
        // The space breaks the user name rule. Since no other field changed, the save shows no
        // confirmation.
        assertEquals("User name may contain only lowercase letters, numbers, and underscores.", String.valueOf(userName.getError()));
        assertFalse("nothing else changed, so nothing is saved", screen().contains("Profile saved"));

        type("edit_user_name", "creator");
        tap("save_text");
        // A user name that already belongs to another account is refused with the app's
        // user_exists string, and the stored name stays as it was.
        assertEquals(host.app().getString(R.string.user_exists), String.valueOf(userName.getError()));
        assertEquals("samfan", held(account("2"), "username"));
    }

    @Test
    public void pushTurnedOffOnTheDeviceLeadsToItsSettings() {
        // Notifications are turned off on the shadow before sign-in, so the push settings screen
        // sees them off when it opens.
        shadowOf((NotificationManager) host.app().getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        home(FAN_EMAIL, FAN_PASSWORD);
        swipeTo(0);
        menu("push_notification_settings");
        String screen = screen();
        assertTrue(screen.contains("Push notifications are turned off for this app."));
        assertFalse(screen.contains("Private messages"));
        tap("Open settings");
        assertTrue(screen().contains("(outside the app: android.settings.APPLICATION_DETAILS_SETTINGS package:"));
    }

    // ------------------------------------------------------------------------------- helpers

    /** Picks an item of the shown toolbar's menu, as a tap on it in the overflow does. */
    private void menu(String item) {
        // Turns the item's name into its id resource in the app's package.
        int id = host.app().getResources().getIdentifier(item, "id", host.app().getPackageName());
        Toolbar toolbar = toolbarWith(host.current().getWindow().getDecorView(), id);
        // performIdentifierAction returns false when no item with that id was run, so an unknown
        // or unhandled item fails with the item's name.
        assertTrue("no menu item " + item, toolbar != null && toolbar.getMenu().performIdentifierAction(id, 0));
        host.settle();
    }

    /**
     * Searches depth first from the decor view. The first toolbar that is on screen and whose menu
     * holds the id wins, so toolbars that are off screen are skipped.
     */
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
        // getDeclaredField looks only at the object's own class, not its superclasses;
        // setAccessible lets private fields be read.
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
