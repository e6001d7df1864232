/*
 * UI tests for posting to the main feed from the composer: text with a hashtag and a reply, a
 * gallery photo, a GIF, a sticker and a VIP sticker. They also cover sharing a photo or a trimmed
 * video into the app. Each outcome is read back from the backend through newestPost, which asks
 * for the main room's stream with size 1 and takes its first viewed content. Some checks also read
 * the feed's rows or the hashtag suggestions. typeKeys feeds the composer one character at a time,
 * so the suggestions react per key.
 */
package com.daltaro.jobs;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.creator.wassabiproductions.R;
import com.daltaro.activities.LoginAndRegistrationPage;
import com.daltaro.activities.VipPayGateActivity;
import com.daltaro.activities.WindowActivity;
import com.daltaro.activities.WorkspaceActivity;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.Test;
import org.mp4parser.muxer.Track;
import org.mp4parser.muxer.container.mp4.MovieCreator;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Jobs 17 to 22: posting to the main feed from the composer, and sharing into the app. */
public class PostingJobsTest extends AppTest {

    @Test
    public void job17PostChatMessageWithHashtagAndReply() throws IOException {
        openMainFeed();

        // Reply fills in "@creator ", and typing "#ne" offers #newmusic. Tapping it replaces the
        // partial tag with the full tag and a trailing space.
        tap("reply_button");
        typeKeys("composer_input_et", "see you #ne");
        tap("#newmusic");
        assertEquals("@creator see you #newmusic ", field("composer_input_et").getText().toString());
        tap("composer_send_button");

        JsonNode post = newestPost();
        assertEquals("samfan", post.path("author").path("username").asText());
        assertEquals("text", post.path("content").path("type").asText());
        // The posted title lacks the trailing space the field held.
        assertEquals("@creator see you #newmusic", post.path("content").path("title").asText());
        // feedTexts reads only rows that are laid out, so the new post must be among them.
        assertTrue(feedTexts().contains("@creator see you #newmusic"));
    }

    @Test
    public void job18AttachPhotoFromGalleryAndUpload() throws IOException {
        openMainFeed();

        // Choosing from the library opens the workspace's gallery. Picking an image returns to the
        // window with a preview thumbnail before anything is sent.
        tap("Attach");
        tap("Choose from library");
        assertOn(WorkspaceActivity.class);
        tap("adapter_gallery_image_1");
        assertOn(WindowActivity.class);
        assertNotNull(host.find("composer_preview_thumbnail"));
        type("composer_input_et", "At the beach");
        tap("composer_send_button");

        JsonNode post = newestPost();
        assertEquals("image", post.path("content").path("type").asText());
        assertEquals("At the beach", post.path("content").path("title").asText());
        assertTrue(feedTexts().contains("At the beach"));
    }

    @Test
    public void job19SendGif() throws IOException {
        openMainFeed();

        tap("Attach");
        tap("Add a GIF");
        // Tapping a GIF sends it at once, without the send button, and closes the GIF tray.
        tap("video_texture_view");

        JsonNode post = newestPost();
        assertEquals("samfan", post.path("author").path("username").asText());
        assertEquals("gif", post.path("content").path("type").asText());
        assertNull("the GIF tray closes", host.find("search_field"));
    }

    @Test
    public void job20SendSticker() throws IOException {
        openMainFeed();

        tap("Attach");
        tap("Add a sticker");
        // false asks for the first sticker without a visible VIP badge.
        tapSticker(false);

        assertEquals("Sticker sent", ShadowToast.getTextOfLatestToast());
        JsonNode post = newestPost();
        assertEquals("samfan", post.path("author").path("username").asText());
        assertEquals("sticker", post.path("content").path("type").asText());
    }

    @Test
    public void job22SharePhotoAndTrimmedVideoIntoTheApp() throws IOException {
        home(FAN_EMAIL, FAN_PASSWORD);

        assertNull(host.device().share("beach.jpg"));
        assertOn(WorkspaceActivity.class);
        tap("Rotate");
        tap("Done");
        type("publish_caption", "Shared from my gallery");
        tap("publish_button");

        assertOn(WindowActivity.class);
        JsonNode post = newestPost();
        assertEquals("image", post.path("content").path("type").asText());
        assertEquals("Shared from my gallery", post.path("content").path("title").asText());

        // The three-second clip, trimmed from its middle: the cut starts at the frame of 0:01.
        assertNull(host.device().share("clip.mp4"));
        tap("Awesome!");
        tap("edit_video_start");
        // Starting the cut at 0:01 in a three-second clip leaves 0:01 to 0:03, two seconds.
        assertShows("0:01 – 0:03");
        tap("Done");
        tap("publish_button");

        JsonNode video = newestPost().path("content");
        assertEquals("video", video.path("type").asText());
        // The posted video's first asset is downloaded to a temp file and parsed with mp4parser to
        // measure what was really uploaded.
        File posted = File.createTempFile("posted", ".mp4");
        posted.deleteOnExit();
        try (InputStream in = new URL(video.path("video").path("video_assets").path(0).path("data").asText()).openStream()) {
            Files.copy(in, posted.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        Track track = MovieCreator.build(posted.getPath()).getTracks().get(0);
        // Duration in track units times 1000, divided by the timescale, gives milliseconds. For
        // example, a 600 timescale with duration 1200 gives 1200 * 1000 / 600 = 2000. Integer
        // division drops any fraction.
        assertEquals(2000, track.getDuration() * 1000 / track.getTrackMetaData().getTimescale());
    }

    @Test
    public void hashtagSuggestionsFollowTheTypedTag() {
        openMainFeed();

        typeKeys("composer_input_et", "#");
        // A lone "#" lists trending tags, containing at least these two.
        assertTrue("trending tags", suggestions().containsAll(Arrays.asList("#newmusic", "#tour")));
        typeKeys("composer_input_et", "ne");
        // List equality checks size and order, so #tour must be gone entirely.
        assertEquals("only tags that start with the typed text", Arrays.asList("#newmusic"), suggestions());
        typeKeys("composer_input_et", " ");
        // After a space the suggestion list is empty, or absent, which suggestions also reports as
        // empty.
        assertEquals("a space ends the tag", Arrays.asList(), suggestions());
        typeKeys("composer_input_et", "#");
        assertTrue("trending tags again, whatever was searched before", suggestions().containsAll(Arrays.asList("#newmusic", "#tour")));
    }

    @Test
    public void attachmentDeletedFromPreviewIsNotSent() throws IOException {
        openMainFeed();
        tap("Attach");
        tap("Choose from library");
        tap("adapter_gallery_image_1");

        // The preview's Delete drops the picked photo, so only the text is posted.
        tap("composer_preview_thumbnail");
        tap("Delete");
        type("composer_input_et", "Just words");
        tap("composer_send_button");

        assertEquals("text", newestPost().path("content").path("type").asText());
    }

    @Test
    public void vipStickerLeadsToPaygateAndPostsNothing() throws IOException {
        openMainFeed();
        // The newest post's id is taken before the attempt; an unchanged id afterwards shows that
        // nothing was posted.
        String before = newestPost().path("content").path("id").asText();

        tap("Attach");
        tap("Add a sticker");
        tapSticker(true);

        assertOn(VipPayGateActivity.class);
        assertEquals(before, newestPost().path("content").path("id").asText());
    }

    @Test
    public void sharingWhileSignedOutLeadsToSignIn() throws IOException {
        // Read before any sign-in, and again after the share, to show the share posted nothing.
        String before = newestPost().path("content").path("id").asText();

        assertNull(host.device().share("beach.jpg"));

        assertOn(LoginAndRegistrationPage.class);
        assertEquals(before, newestPost().path("content").path("id").asText());
    }

    // ------------------------------------------------------------------ helpers

    /** Signs in as the fan, gets past the quick tour and swipes up from the window menu into the main feed. */
    private void openMainFeed() {
        home(FAN_EMAIL, FAN_PASSWORD);
        swipeTo(2);
        // Waits for the composer to appear, so tests start with the feed ready.
        assertNotNull(host.await("composer_input_et"));
    }

    private EditText field(String name) {
        return (EditText) host.find(name);
    }

    /** Types key by key, so the composer's text watcher sees each character. */
    private void typeKeys(String name, String keys) {
        EditText edit = field(name);
        // Focus first, so appended characters behave as typed into the focused field.
        edit.requestFocus();
        for (char key : keys.toCharArray()) {
            // Each append fires the field's text watchers for one character, and settling after
            // each lets the UI react before the next key.
            edit.append(String.valueOf(key));
            host.settle();
        }
    }

    private void tapSticker(boolean vip) {
        ViewGroup tray = (ViewGroup) host.find("stickers_fragment");
        for (int i = 0; i < tray.getChildCount(); i++) {
            View cell = tray.getChildAt(i);
            // A cell counts as VIP when its vip_badge is visible. Only the first cell of the
            // requested kind is tapped.
            if ((cell.findViewById(R.id.vip_badge).getVisibility() == View.VISIBLE) == vip) {
                cell.findViewById(R.id.sticker_view).performClick();
                host.settle();
                return;
            }
        }
        // Fails when the tray has no sticker of the requested kind.
        throw new AssertionError("no " + (vip ? "VIP " : "") + "sticker in the tray");
    }

    /** The hashtags the composer suggests. */
    private List<String> suggestions() {
        List<String> tags = new ArrayList<>();
        ViewGroup list = (ViewGroup) host.find("composer_hashtag_rv");
        // A missing suggestion list gives an empty list instead of a failure.
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            tags.add(((TextView) list.getChildAt(i).findViewById(R.id.composer_hashtag_tv)).getText().toString());
        }
        return tags;
    }

    /** The message texts of the feed's rows. */
    private List<String> feedTexts() {
        List<String> texts = new ArrayList<>();
        ViewGroup list = (ViewGroup) host.current().findViewById(R.id.live_events_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = (TextView) list.getChildAt(i).findViewById(R.id.text);
            // Rows without a view of id text are skipped, so only message rows contribute.
            if (text != null) {
                texts.add(text.getText().toString());
            }
        }
        return texts;
    }

    /** The newest post of the main feed, as the backend serves it to anyone. */
    private JsonNode newestPost() throws IOException {
        JsonNode feed = new ObjectMapper().readTree(backendGet("/api/room/main/stream?size=1"));
        // Jackson's path returns a missing node rather than null when the key or index is absent,
        // so callers chaining path never hit a null.
        return feed.path("data").path("viewed_contents").path(0);
    }
}
