/*
 * Declares rendering hooks for one content item: creator name, avatar and VIP marking, vote icon
 * state and label, caption, image, video or YouTube rendering, VIP lock state with a preview
 * image, and toasts for flag and delete outcomes. It extends no other interface.
 */
package com.daltaro.mvp.view;

import com.daltaro.model.festival.Content;
import com.daltaro.model.festival.User;
import com.daltaro.model.festival.Video;
import com.daltaro.model.festival.ViewedContent;

public interface ContentItemView
{
    void markUserVip();

    void markUserNonVip();

    void renderCaption(Content content);

    void setContentUserName(String userName);

    void setContentAvatar(String avatarUrl);

    /**
     * Takes the whole User rather than just an id.
     */
    void setAvatarClickListener(User user);

    void setVotesIconImageSelected();

    void setVotesIconImageUnselected();

    void setVotesLabel(String label);

    void setOverflow(ViewedContent viewedContent);

    void setContentAvatarUrl(String smartImageUrl);

    void setAspectRatio(int width, int height, int imageWidth, int imageHeight);

    void renderYoutube(Video video);

    /**
     * Takes a video id and a type string, the same pair VideoPlayer.tryPreparePlayer takes.
     */
    void startVideo(String videoId, String type);

    void clearVipVideoPreview();

    void setNotVipLocked();

    void setIsVipLocked();

    /**
     * Takes a smart image URL and a separate data string.
     */
    void setVipVideoPreviewImage(String smartImageUrl, String data);

    void showToastFlagSuccess();

    void showToastFlagFail();

    void showToastDeleteSuccess();

    void showToastDeleteFail();

    void renderImageContent(Content content);

    void renderVideo(Content content);
}
