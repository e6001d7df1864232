package com.daltaro.model.festival;

import com.daltaro.model.Entity;
import com.daltaro.model.Model;
import com.google.gson.annotations.SerializedName;

/**
 * A chat message on the chat socket (Gson): its text, its type ("TEXT" or "MEDIA"), the user who
 * sent it, its media and its time.
 */
public class ForumChat extends Entity {

    private static final int EVENT_TEXT = 0;
    private static final int EVENT_IMAGE = 1;
    private static final int EVENT_GIF = 2;
    private static final int EVENT_VIDEO = 3;
    private static final int EVENT_UNKNOWN = 4;

    private static final long serialVersionUID = -6560025668231590683L;

    private String text;

    private String type;

    private ForumUser user;

    private ForumMedia media;

    @SerializedName("timestamp")
    private long timeStamp;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public ForumUser getUser() {
        return user;
    }

    public void setUser(ForumUser user) {
        this.user = user;
    }

    public ForumMedia getMedia() {
        return media;
    }

    public void setMedia(ForumMedia media) {
        this.media = media;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    /**
     * @return EVENT_TEXT for a text message, EVENT_IMAGE, EVENT_GIF or EVENT_VIDEO for a media
     * message of that media type, else EVENT_UNKNOWN
     */
    public int getEventType() {
        if ("TEXT".equals(type)) {
            return EVENT_TEXT;
        }
        if ("MEDIA".equals(type) && media != null && media.getType() != null) {
            switch (media.getType().toUpperCase()) {
                case "IMAGE":
                    return EVENT_IMAGE;
                case "GIF":
                    return EVENT_GIF;
                case "VIDEO":
                    return EVENT_VIDEO;
            }
        }
        return EVENT_UNKNOWN;
    }

    /**
     * @return whether the signed-in user sent this message
     */
    public boolean isOwnContent() {
        UserLogin userLogin = Model.getInstance().getUserLogin();
        return user != null && userLogin != null && userLogin.getId() != null
                && userLogin.getId().equals(user.getId());
    }
}
