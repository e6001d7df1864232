/*
 * Builds one outgoing forum chat entry from text and/or a file given through chained setters, then
 * hands it to the composer listener. sendLiveChatEvent does nothing unless there is text or a
 * file, tags the entry TEXT or MEDIA, and stops without sending when a file comes from a user
 * whose access level is API_OWNER. Once past that check it hides the soft keyboard.
 */
package com.daltaro.fragments;

import android.app.Activity;

import com.daltaro.StringUtils;
import com.daltaro.activities.BaseActivity;
import com.daltaro.model.festival.ForumChat;
import com.daltaro.model.festival.ForumMedia;
import com.daltaro.model.festival.UserLogin;
import com.daltaro.utils.ForumCallbacks;

import java.io.File;

public class LiveChatEventFactory {
    private File file;
    private String message;
    private String remoteUrl;
    private UserLogin userLogin;
    private String mimeType;
    private ForumCallbacks.ForumChatListener composerSendMessageListener;

    public LiveChatEventFactory setFile(File file) {
        this.file = file;
        return this;
    }

    LiveChatEventFactory setMessage(String message) {
        this.message = message;
        return this;
    }

    public LiveChatEventFactory setRemoteUrl(String remoteUrl) {
        this.remoteUrl = remoteUrl;
        return this;
    }

    public LiveChatEventFactory setUserLogin(UserLogin userLogin) {
        this.userLogin = userLogin;
        return this;
    }

    LiveChatEventFactory setComposerSendMessageListener(ForumCallbacks.ForumChatListener composerSendMessageListener) {
        this.composerSendMessageListener = composerSendMessageListener;
        return this;
    }

    public LiveChatEventFactory setMimeType(String mimeType) {
        this.mimeType = mimeType;
        return this;
    }

    public void sendLiveChatEvent(Activity activity) {
        // At least one of text or file is required; userLogin must then be set, since it is read
        // below without a check.
        if ((!StringUtils.isEmpty(message)) || (file != null)) {

            ForumChat forumChat = new ForumChat();

            forumChat.setUser(userLogin.toForumUser());

            if (!StringUtils.isEmpty(message)) {
                forumChat.setText(message);
                forumChat.setType("TEXT");
            }

            // With both text and file, the text stays on the entry but its type becomes MEDIA,
            // replacing TEXT.
            if (file != null) {
                String accessLevel = userLogin.getAccessLevel();

                // Compared case-insensitively, so "api_owner" matches too; for such users a file
                // post is dropped entirely, text included, and the keyboard stays open.
                if (!"API_OWNER".equalsIgnoreCase(accessLevel)) {

                    ForumMedia forumMedia = new ForumMedia();
                    forumMedia.setType(getForumChatMimeType(mimeType));

                    // Use remoteUrl if available, fallback to use local file path
                    String uri = (remoteUrl != null && remoteUrl.trim().length() > 0) ? remoteUrl : file.getAbsolutePath();
                    // The URL falls back to the local absolute path when remoteUrl is null or only
                    // whitespace, for example "  ".
                    forumMedia.setUrl(uri);
                    forumChat.setMedia(forumMedia);
                    forumChat.setType("MEDIA");
                } else {
                    return;
                }
            }

            if (composerSendMessageListener != null && !StringUtils.isEmpty(forumChat.getType())) {
                composerSendMessageListener.onChat(forumChat);
            }

            // Runs whenever the early return was not taken, even when no listener was set.
            BaseActivity.hideSoftKeyboard(activity);
        }
    }

    /**
     * Checks gif before video, so "image/gif" gives GIF, "video/mp4" gives VIDEO and anything
     * else, such as "image/png", gives IMAGE; mimeType must be non-null whenever a file is set.
     */
    private static String getForumChatMimeType(String mimeType) {
        String type;
        if (mimeType.contains("gif")) {
            type = "GIF";
        } else if (mimeType.contains("video")) {
            type = "VIDEO";
        } else {
            type = "IMAGE";
        }

        return type;
    }

}
