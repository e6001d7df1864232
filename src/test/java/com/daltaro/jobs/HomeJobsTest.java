package com.daltaro.jobs;

import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.creator.wassabiproductions.R;
import com.daltaro.UserSettings;
import com.daltaro.activities.BumpedPostsActivity;
import com.daltaro.activities.CinemaActivity;
import com.daltaro.activities.FullScreenVideoActivity;
import com.daltaro.activities.WindowActivity;
import com.daltaro.model.ComponentFacade;
import com.daltaro.model.Model;
import com.daltaro.adapters.CinemaAdapter;
import com.daltaro.adapters.ContentRoomAdapter;
import com.daltaro.model.festival.Token;
import com.daltaro.model.festival.ViewedContent;
import com.daltaro.net.Requests;
import com.daltaro.net.UriParser;
import com.daltaro.support.ApiException;
import com.daltaro.support.callback.ResponseCallback;

import org.junit.Test;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Jobs 10 to 16: the home scaffolds, the main feed and its stage, live chat, posts full screen, content rooms, likes. */
public class HomeJobsTest extends AppTest {

    @Test
    public void job10WindowNavigationSwitchesRooms() {
        home(FAN_EMAIL, FAN_PASSWORD);
        assertShows("Community", "Creator", "Info", "Main Feed", "What everyone is sharing");

        assertSwipe("left window_pager");
        assertShows("Talk in real time");
        assertSwipe("up");
        assertShows("Live Chat", "Say something...");

        host.back();
        tap("Creator");
        assertShows("Posts", "Videos, photos and news");
        assertSwipe("up");
        assertShows("Creator's posts", "Tour rehearsal #tour");
    }

    @Test
    public void job11SideNavHomeWithItsExperiment() {
        sideNavHome(FAN_EMAIL, FAN_PASSWORD);
        assertShows("CREATORS", "Dana Creator", "COMMUNITY", "Fan Art", "CHAT ROOMS", "Music Talk");
        tap("Live Chat");
        assertShows("Live chat is open, say hi!");
        // The drawer opens again by the toolbar's button (its side nav's view ping goes out).
        tap("navigation");
        assertShows("TRENDING");

        UserSettings.getInstance().setEnabledExperiments(Collections.<String>emptySet());
        Model.getInstance().resetSession();
        host.settle();
        assertOn(WindowActivity.class);
    }

    /** Back closes the sticker tray, and the next back leaves the side-nav home: the closed tray is gone. */
    @Test
    public void backClosesTheStickerTrayThenLeavesTheSideNavHome() {
        sideNavHome(FAN_EMAIL, FAN_PASSWORD);
        host.back();
        tap("Attach");
        tap("Add a sticker");
        host.back();
        assertNull(host.find("sticker_view"));
        host.back();
        assertEquals(null, host.current());
    }

    @Test
    public void job12MainFeedStageAndPolling() throws IOException {
        home(FAN_EMAIL, FAN_PASSWORD);
        assertSwipe("up");
        assertShows("Main Feed", "Dana Creator");
        ChatClient otherDevice = new ChatClient(ComponentFacade.getMainForumScreen().getNetworkResources().getSocketURL());
        otherDevice.send(chat("posted from my other phone"));
        otherDevice.close();

        host.waitFor(6000);
        // The poll brought the new post, and with it the stage: the creator's video and its title card.
        assertShows("posted from my other phone", "Now on stage");
        assertNotNull(host.find("stage_videoview"));

        // A drag of the chat shrinks the stage, a drag back grows it, again after the chat was read back.
        assertSwipe("down live_events_list");
        assertSwipe("up live_events_list");
        assertTrue(host.find("stage_wrap_container").getScaleX() < 1);
        // The stage lies over the chat: shrunk to its corner, it leaves its band to the chat's rows.
        Rect band = new Rect();
        Rect row = new Rect();
        ((View) host.find("stage_wrap_container").getParent()).getGlobalVisibleRect(band);
        RecyclerView chat = (RecyclerView) host.find("live_events_list");
        boolean rowInBand = false;
        for (int i = 0; i < chat.getChildCount(); i++) {
            rowInBand |= chat.getChildAt(i).getGlobalVisibleRect(row) && row.top < band.bottom;
        }
        assertTrue(rowInBand);
        assertSwipe("down live_events_list");
        assertEquals(1f, host.find("stage_wrap_container").getScaleX(), 0f);

        // Read back in the chat, a new post waits under the pill, in the template's colour.
        assertSwipe("down live_events_list");
        assertSwipe("down live_events_list");
        otherDevice = new ChatClient(ComponentFacade.getMainForumScreen().getNetworkResources().getSocketURL());
        otherDevice.send(chat("one more from my phone"));
        otherDevice.close();
        View pill = host.await("new_messages_pill");
        assertEquals(Color.rgb(255, 79, 121), ((GradientDrawable) pill.getBackground()).getColor().getDefaultColor());
    }

    @Test
    public void job13LiveChatMessageReachesAnotherConnection() throws IOException {
        home(FAN_EMAIL, FAN_PASSWORD);
        assertSwipe("left window_pager");
        assertSwipe("up");
        // Live Chat is a room of the main forum's kind: it posts to the room and polls it.
        ChatClient other = new ChatClient(ComponentFacade.getNetworkResources().getSocketURL());
        other.send(chat("hello from elsewhere"));
        host.waitFor(6000);
        assertShows("hello from elsewhere");
        other.close();

        type("composer_input_et", "hello from the app");
        tap("Send");
        assertTrue(backendGet("/api/room/live/stream?size=50").contains("hello from the app"));
    }

    @Test
    public void job14PostFullScreenSwipeLikeAndUnlike() throws IOException {
        home(FAN_EMAIL, FAN_PASSWORD);
        assertSwipe("up");
        tap("image_container");
        assertOn(CinemaActivity.class);

        // The heart of the post in focus: a like, then its undoing, each held by the backend.
        String id = contentOf(focusedPost()).getContent().getId();
        int likes = likes(id);
        focusedPost().findViewById(R.id.cinema_vote_icon).performClick();
        host.settle();
        assertEquals(1, Math.abs(likes(id) - likes));
        assertEquals(likes(id) > 0 ? String.valueOf(likes(id)) : "", votes(focusedPost()));
        focusedPost().findViewById(R.id.cinema_vote_icon).performClick();
        host.settle();
        assertEquals(likes, likes(id));

        // A swipe brings the next or the earlier post into focus.
        assertSwipe(list().getChildAdapterPosition(focusedPost()) < 4 ? "up" : "down");
        assertNotEquals(id, contentOf(focusedPost()).getContent().getId());

        // A post in the middle of the feed, opened by its link, is the one in focus.
        host.back();
        host.open("vthisapp://content/1004");
        assertEquals("1004", contentOf(focusedPost()).getContent().getId());
    }

    /** The fan liked the creator's welcome video before: full screen, the first tap of its heart takes the like back. */
    @Test
    public void aPostLikedBeforeIsUnlikedByTheFirstTap() throws IOException {
        home(FAN_EMAIL, FAN_PASSWORD);
        assertSwipe("up");
        tap("image_container");
        View welcome = null;
        for (int i = 0; i < 8 && welcome == null; i++) {
            for (int child = 0; child < list().getChildCount(); child++) {
                View post = list().getChildAt(child);
                if (list().getChildAdapterPosition(post) >= 0 && String.valueOf(contentOf(post).getContent().getTitle()).startsWith("Welcome")) {
                    welcome = post;
                }
            }
            if (welcome == null) {
                assertSwipe("down");
            }
        }
        String id = contentOf(welcome).getContent().getId();
        assertEquals("1", votes(welcome));
        assertEquals(1, likes(id));

        welcome.findViewById(R.id.cinema_vote_icon).performClick();
        host.settle();

        assertEquals(0, likes(id));
        assertEquals("", votes(welcome));
    }

    @Test
    public void job15ContentRoomVideoFullScreen() {
        home(FAN_EMAIL, FAN_PASSWORD);
        tap("Creator");
        assertSwipe("up");
        assertShows("Creator's posts", "Everything Dana shared", "Tour rehearsal #tour");
        // The room holds what it plays, the creator's videos: no photo to tap in vain.
        List<ViewedContent> posts = ((ContentRoomAdapter) ((RecyclerView) host.find("content_feed")).getAdapter()).getViewedContentList();
        for (ViewedContent post : posts.subList(1, posts.size())) {
            assertEquals("video", post.getContent().getType());
        }
        tap("content_thumbnail");
        assertOn(FullScreenVideoActivity.class);
        assertNotNull(host.find("video_container"));
        tap("Pause");
        tap("Play");
        assertShows("pause_button \"Pause\"");
        host.back();
        assertShows("Creator's posts");
    }

    @Test
    public void job16BumpSeeLikedPostsAndDeleteOwn() throws IOException {
        home(FAN_EMAIL, FAN_PASSWORD);
        assertSwipe("up");
        // The heart under a post of the feed.
        ((View) host.find("Hi everyone, so happy to be here! #hello").getParent()).findViewById(R.id.like_instream_container)
                .performClick();
        host.settle();
        assertShows("like_instream_container \"2\"");
        assertEquals(2, likes("1005"));

        host.back();
        assertSwipe("down");
        tap("More options");
        tap("Bumped posts");
        assertOn(BumpedPostsActivity.class);
        assertShows("Liked posts", "Hi everyone, so happy to be here! #hello");

        host.back();
        // The fan's newest post, a text: shown full screen, and the one its menu deletes.
        tap("related_content_thumbnail_image");
        assertShows("samfan");
        tap("cinema_overflow");
        tap("Delete");
        assertShows("Post deleted");
        assertTrue(backendGet("/api/content/fetch/1008").contains("\"data\":{}"));
    }

    @Test
    public void vipLoungeWindowStaysGatedForFans() {
        home(FAN_EMAIL, FAN_PASSWORD);
        assertSwipe("left window_pager");
        assertSwipe("left window_pager");
        assertShows("Live Q&A for VIP members", "Go VIP");
        // No room lies behind the gate: the swipe leaves the fan on the window.
        assertSwipe("up");
        assertShows("Live Q&A for VIP members", "Go VIP");
    }

    @Test
    public void backLeavesARoomForTheWindowsThenTheApp() {
        home(FAN_EMAIL, FAN_PASSWORD);
        assertSwipe("up");
        assertShows("Say something...");
        host.back();
        assertShows("What everyone is sharing");
        host.back();
        assertEquals(null, host.current());
    }

    @Test
    public void postMenuOffersReportOnlyOnOthersPosts() {
        home(FAN_EMAIL, FAN_PASSWORD);
        assertSwipe("up");
        tap("image_container");
        focusedPost().findViewById(R.id.cinema_overflow).performClick();
        host.settle();
        assertShows("[popup]", "Report");
        assertFalse(screen().contains("Delete"));
        tap("Report");
        assertShows("Post reported");
    }

    // ------------------------------------------------------------------------------------ helpers

    private RecyclerView list() {
        return (RecyclerView) host.find("close_up_recyclerview");
    }

    private ViewedContent contentOf(View post) {
        return ((CinemaAdapter) list().getAdapter()).getViewedContents().get(list().getChildAdapterPosition(post));
    }

    /** The post's likes as the backend holds them. */
    private static int likes(String contentId) throws IOException {
        Matcher likes = Pattern.compile("\"likes\":(\\d+)").matcher(backendGet("/api/content/fetch/" + contentId));
        assertTrue(likes.find());
        return Integer.parseInt(likes.group(1));
    }

    /** The post in focus: of the posts, the one the list snaps to, at its centre. */
    private View focusedPost() {
        RecyclerView list = list();
        View focused = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            View post = list.getChildAt(i);
            if (post.findViewById(R.id.focus_mask) != null && list.getChildAdapterPosition(post) >= 0 && (focused == null || distanceToCentre(post) < distanceToCentre(focused))) {
                focused = post;
            }
        }
        return focused;
    }

    private int distanceToCentre(View post) {
        return Math.abs(post.getTop() + post.getHeight() / 2 - list().getHeight() / 2);
    }

    private static String votes(View post) {
        return String.valueOf(((TextView) post.findViewById(R.id.cinema_vote_number)).getText());
    }

    private static String chat(String text) {
        return "{\"type\":\"TO_SERVER\",\"to_server\":{\"type\":\"CHAT\",\"chat\":{\"text\":\"" + text + "\"}}}";
    }

    private void assertSwipe(String how) {
        assertEquals(null, host.swipe(how));
    }

    /** Another connection to a room's chat socket, as the signed-in user on another device. */
    private class ChatClient {
        private final Socket socket;
        private final InputStream in;
        private final OutputStream out;

        ChatClient(String socketUrl) throws IOException {
            final String[] token = new String[1];
            Requests.getChatToken(new ResponseCallback<Token>() {
                @Override
                public void onSuccess(Token data) {
                    token[0] = data.getToken();
                }

                @Override
                public void onFailure(ApiException exception) {
                }
            }, ComponentFacade.getNetworkResources().getAuthURL(), Model.getInstance().getUserLogin().getId());
            host.settle();
            assertNotNull("no chat token", token[0]);
            URI uri = URI.create(new UriParser(socketUrl).authToken(token[0]).parse());
            socket = new Socket(uri.getHost(), uri.getPort());
            socket.setSoTimeout(10000);
            in = socket.getInputStream();
            out = socket.getOutputStream();
            out.write(("GET " + uri.getRawPath() + "?" + uri.getRawQuery() + " HTTP/1.1\r\nHost: " + uri.getHost()
                    + "\r\nUpgrade: websocket\r\nConnection: Upgrade\r\nSec-WebSocket-Key: dGhlIHNhbXBsZSBub25jZQ==\r\n"
                    + "Sec-WebSocket-Version: 13\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
            for (int ends = 0; ends < 4; ) {
                int c = in.read();
                assertTrue("socket closed", c >= 0);
                ends = (c == '\r' || c == '\n') ? ends + 1 : 0;
            }
        }

        /** A text frame, masked with a zero key as a client sends it. */
        void send(String text) throws IOException {
            byte[] payload = text.getBytes(StandardCharsets.UTF_8);
            out.write(new byte[]{(byte) 0x81, (byte) (0x80 | 126), (byte) (payload.length >> 8), (byte) payload.length, 0, 0, 0, 0});
            out.write(payload);
            out.flush();
        }

        void close() throws IOException {
            socket.close();
        }
    }
}
