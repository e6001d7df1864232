package com.daltaro.jobs;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.TextureView;
import android.view.View;
import android.webkit.WebView;

import com.daltaro.UserSettings;
import com.daltaro.activities.LoginAndRegistrationPage;
import com.daltaro.activities.ProfileWrapperActivity;
import com.daltaro.activities.QuickTourActivity;
import com.daltaro.activities.SideNavHomeActivity;
import com.daltaro.activities.VipPayGateActivity;
import com.daltaro.activities.WebViewActivity;
import com.daltaro.activities.WindowActivity;
import com.daltaro.fragments.VipFragment;
import com.daltaro.model.Model;
import com.daltaro.net.WebSocketManager;
import com.daltaro.thirdparty.exoplayer.ExoPlayerWrapper;
import com.daltaro.utils.EventBus;
import com.daltaro.video.BaseVideoPlayer;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 29 to 37: VIP paygate, VIP Q&A, quick tour, web pages, alerts, deep links, stage video, stage poll, coach marks. */
public class VipJobsTest extends AppTest {

    @Test
    public void job29PurchaseAttemptLeavesTheFanGated() {
        home(FAN_EMAIL, FAN_PASSWORD);
        tap("VIP Lounge");
        host.waitFor(1000);
        tap("vip_access_button");

        assertOn(VipPayGateActivity.class);
        assertTrue(screen().contains("$4.99 / VIP Monthly"));
        tap("VIP Monthly");
        host.waitFor(2500);

        assertOn(WindowActivity.class);
        assertFalse(Model.getInstance().getUserLogin().getVip().isActive());
        assertNotNull(host.find("vip_access_button"));
    }

    /** In the side-nav home the fan's drawer holds no VIP room, and the VIP room's stream is refused without VIP access. */
    @Test
    public void job29VipRoomIsNotAnOrdinaryRoomForTheFan() throws IOException {
        sideNavHome(FAN_EMAIL, FAN_PASSWORD);

        assertShows("CHAT ROOMS", "Live Chat");
        assertFalse(screen().contains("VIP Lounge"));
        assertTrue(backendGet("/api/room/vip/stream?size=15").contains("\"error\":1008"));
    }

    @Test
    public void job30CreatorEndsTheVipSession() {
        home(CREATOR_EMAIL, CREATOR_PASSWORD);
        // The creator's three-second clip goes on stage, and its show is over before the feed is back.
        assertNull(host.device().share("clip.mp4"));
        tap("Done");
        tap("publish_button");
        host.waitFor(3000);
        tap("VIP Lounge");
        host.waitFor(1000);
        swipeTo(2);
        tap("action_close_vip_session");

        String dialog = screen();
        assertTrue(dialog, dialog.contains("\"End the live event?\"\n    \"Everyone in the room will be sent back to the feed.\""));
        assertTrue(dialog.contains("button #button1 \"End live event\""));
        tap("End live event");

        // Told, and back in the feed's room, its stage shown as when entered by hand.
        assertOn(WindowActivity.class);
        assertShows("The VIP session has ended.", "Main Feed", "Now on stage");
        assertFalse(screen().contains("End live event"));
        // The stage fades out to its stay-tuned image, and the app runs on.
        host.waitFor(3000);
        assertOn(WindowActivity.class);
        assertNull(host.find("stage_videoview"));
    }

    /**
     * The VIP room is the VIP chat the backend gates: its link opens it, and what the creator says
     * there shows in the stage caption under "LIVE", each message in turn, and stays out of Live
     * Chat.
     */
    @Test
    public void theCreatorsVipMessageShowsOnTheStageOnly() throws IOException {
        home(CREATOR_EMAIL, CREATOR_PASSWORD);
        host.open("vthisapp://vipForum");
        host.waitFor(1000);
        swipeTo(2);
        assertTrue(screen().contains("End live event"));
        post("for my VIP members only");

        assertShows("LIVE", "for my VIP members only");
        assertFalse(backendGet("/api/room/live/stream?size=50").contains("for my VIP members only"));
        post("Second question: vinyl or streaming?");
        assertShows("LIVE", "Second question: vinyl or streaming?");
    }

    /** An error from the VIP chat's server: the app closes that connection and connects again, once. */
    @Test
    public void aChatErrorLeavesOneConnection() {
        home(CREATOR_EMAIL, CREATOR_PASSWORD);
        host.open("vthisapp://vipForum");
        host.waitFor(3000);
        assertEquals(1, vipChatConnections());
        // A frame the server can't read brings an ERROR back to this connection.
        Object controller = ReflectionHelpers.getField(vipFragment(((FragmentActivity) host.current()).getSupportFragmentManager().getFragments()), "socketForumManager");
        ((WebSocketManager) ReflectionHelpers.getField(controller, "socket")).sendMessage("not json");
        host.waitFor(8000);
        assertEquals(1, vipChatConnections());
    }

    @Test
    public void job31QuickTourAfterTheFirstSignIn() {
        signIn(FAN_EMAIL, FAN_PASSWORD);
        host.await("Explore");
        assertOn(QuickTourActivity.class);
        assertTrue(screen().contains("Welcome! Chat with fans and Dana."));

        ((ViewPager) host.find("sub_flow_pager")).setCurrentItem(2, false);
        host.settle();
        assertTrue(screen().contains("Go VIP for live Q&A with Dana."));
        tap("Go VIP");
        assertOn(VipPayGateActivity.class);
        tap("Explore first");

        assertOn(WindowActivity.class);
    }

    @Test
    public void job32TermsPrivacyAndHelpPages() {
        tap("Terms of Service");
        assertOn(WebViewActivity.class);
        assertTrue(shadowOf(webView()).getLastLoadDataWithBaseURL().data.contains("Be kind to each other."));
        host.back();
        tap("Privacy Policy");
        assertOn(WebViewActivity.class);
        assertEquals("http://localhost/web/privacy", shadowOf(webView()).getLastLoadedUrl());
        // A link followed in the page: back returns to the page, a second back leaves it.
        shadowOf(webView()).pushEntryToHistory("http://localhost/web/privacy");
        shadowOf(webView()).pushEntryToHistory("http://localhost/web/privacy#contact");
        host.back();
        assertOn(WebViewActivity.class);
        host.back();

        home(FAN_EMAIL, FAN_PASSWORD);
        tap("Info");
        host.waitFor(1000);
        swipeTo(2);
        assertEquals("http://localhost/web/help", shadowOf(webView()).getLastLoadedUrl());
    }

    @Test
    public void job33FirstPostBringsLevelUpAndAchievement() {
        home(FAN_EMAIL, FAN_PASSWORD);
        swipeTo(2);
        post("Hello everyone");
        host.await("dismiss_button");

        assertTrue(screen().contains("You reached level 2!"));
        tap("dismiss_button");
        assertTrue(screen().contains("You shared your first post with the community."));
        tap("dismiss_button");
        assertNull(host.find("dismiss_button"));

        post("Hello again");
        assertNull(host.find("dismiss_button"));
    }

    @Test
    public void job34LinksOpenProfileAndRoom() {
        home(FAN_EMAIL, FAN_PASSWORD);
        host.open("vthisapp://profile/1");
        assertEquals("1", assertOn(ProfileWrapperActivity.class).getIntent().getStringExtra("current_user"));
        host.back();

        host.open("vwassabi://room/art");
        assertOn(WindowActivity.class);
        assertEquals(2, ((ViewPager) host.find("window_vertical_pager")).getCurrentItem());
        assertTrue(screen().contains("Fan Art"));

        // A post that is gone: its screen says so, and back leaves it.
        host.open("vthisapp://content/9999");
        assertTrue(screen().contains("Sorry, this content appears to have been deleted!"));
        host.back();
        assertOn(WindowActivity.class);
    }

    /**
     * Job 34 in the side-nav home as a cold room link runs it: the home asks for its feed, the link's
     * room is chosen before the feed's answer is handled, then chosen again by the room list's second
     * answer. The feed's late answer is not taken for the room's (its posts' times became the room's
     * saved start time, from which the room came back empty).
     */
    @Test
    public void job34SideNavRoomLinkBeforeTheFeedsAnswerIsHandled() throws InterruptedException {
        sideNavHome(FAN_EMAIL, FAN_PASSWORD);
        String main = UserSettings.getInstance().getBackend().getEndpoint()
                + "/api/room/main/stream?from=%%FROM_TIME%%&to=%%TO_TIME%%&size=%%SIZE%%";
        EventBus.EventData art = new EventBus.EventData().setName(main.replace("/main/", "/art/")).setIconUrl("Fan Art").setFeatured(true);
        // The feed from a saved start time 100 minutes back, older than Fan Art's post.
        EventBus.getInstance().dispatch(0, new EventBus.EventData().setName(main)
                .setActionUrl(String.valueOf(System.currentTimeMillis() - 100 * 60000)));
        Thread.sleep(1000);
        // The room's answer waits at the backend while the app handles and draws what it has.
        synchronized (ReflectionHelpers.getField(server.api(), "store")) {
            EventBus.getInstance().dispatch(0, art);
            ShadowLooper.shadowMainLooper().idleFor(100, TimeUnit.MILLISECONDS);
        }
        host.settle();
        EventBus.getInstance().dispatch(0, art);
        host.settle();

        assertShows("Fan Art", "My fan art for @creator #fanart");
    }

    @Test
    public void linkOpenedSignedOutLeadsToSignIn() {
        host.open("vthisapp://profile/1");

        assertOn(LoginAndRegistrationPage.class);
    }

    @Test
    public void job35StageVideoPlaysWithNoAdBeforeIt() {
        home(FAN_EMAIL, FAN_PASSWORD);
        swipeTo(2);
        // The host hands the shown video view its surface, as drawing does on a device.
        assertTrue(((TextureView) host.await("stage_videoview")).isAvailable());
        host.waitFor(500);

        assertNull(host.find("stage_loading_view"));
        assertNull(host.find("ad_video_player"));
    }

    /**
     * A web video's header, the stage's length and size, comes over the network off the main thread:
     * preparing returns at once, the length follows, and a stop in between drops the late answer.
     */
    @Test
    public void aWebVideoIsPreparedOffTheMainThread() throws IOException {
        ExoPlayerWrapper player = new ExoPlayerWrapper();
        player.setRendererBuilder(BaseVideoPlayer.createPlayerFromUrl(host.current(),
                UserSettings.getInstance().getBackend().getEndpoint() + "/media/tour.mp4", "tour", false, 0));
        player.prepare();
        assertFalse(player.seekTo(60000));
        host.settle();
        assertTrue(player.seekTo(60000));

        player.prepare();
        player.stop();
        host.settle();
        assertFalse(player.seekTo(60000));
    }

    /** The producer's stage poll (backend.stagePoll): its countdown, then the question and its two buttons, each tap a vote the backend counts. */
    @Test
    public void job36StagePollCountsDownThenTakesAVoteAtEachButton() {
        System.setProperty("backend.stagePoll", "true");
        try {
            home(FAN_EMAIL, FAN_PASSWORD);
            swipeTo(2);
            assertNotNull(host.await("Voting will start in"));
            assertNull(host.find("interaction_composer_left_button"));
            host.waitFor(5000);

            tap("\uD83C\uDFB8 Acoustic");
            tap("Electric \u26A1");
            host.waitFor(500);
            assertShows("Acoustic or electric for the encore?");
            assertEquals("{acoustic=1, electric=1}", ReflectionHelpers.getField(
                    ReflectionHelpers.getField(server.api(), "store"), "stagePollVotes").toString());
        } finally {
            System.clearProperty("backend.stagePoll");
        }
    }

    // ------------------------------------------------------------------------------------------

    private void post(String text) {
        type("composer_input_et", text);
        tap("composer_send_button");
        host.waitFor(1000);
    }

    private static VipFragment vipFragment(List<Fragment> fragments) {
        for (Fragment fragment : fragments) {
            VipFragment found = fragment == null || fragment instanceof VipFragment ? (VipFragment) fragment
                    : vipFragment(fragment.getChildFragmentManager().getFragments());
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The backend's open chat connections. */
    private int vipChatConnections() {
        return ((List<?>) ReflectionHelpers.getField(ReflectionHelpers.getField(server, "socket"), "connections")).size();
    }

    private WebView webView() {
        View view = host.find("web_view");
        assertNotNull(view);
        return (WebView) view;
    }

    /**
     * Job 37: the main feed's coach mark shows on the first visit and its close removes it; once the
     * app starts over (in the side-nav home, which shows the main feed too) it doesn't show again,
     * and the drawer, opened by the user, shows its own.
     */
    @Test
    public void job37CoachMarkShowsOnce() {
        String feedTip = "Chat with fans here, and watch Dana on the stage above.";
        home(FAN_EMAIL, FAN_PASSWORD);
        assertShows(feedTip);
        tap("close_btn");
        assertNull(host.find("close_btn"));

        UserSettings.getInstance().setEnabledExperiments(Collections.singleton("103"));
        Model.getInstance().resetSession();
        host.settle();
        assertOn(SideNavHomeActivity.class);
        assertFalse(screen().contains(feedTip));
        // The drawer is open on launch; the user closes it and opens it.
        host.back();
        tap("navigation");
        assertShows("Pick a chat room, a creator or a trending hashtag here.");
    }
}
