package com.daltaro.model.festival;

import com.daltaro.fragments.ForumContentRetry;

import java.util.List;

/**
 * Reads the parts of users and contents that this package keeps to itself (a user's preview, a
 * preview's media, a content's image and retry). Each method gives null when a part on the way is
 * missing.
 */
public final class FestivalComponentFacade {

    private FestivalComponentFacade() {
    }

    public static Preview getPreview(User user) {
        return user != null ? user.getPreview() : null;
    }

    public static Preview getPreview(ContentReference content) {
        return content != null ? content.getPreview() : null;
    }

    public static Preview getPreview(ViewedContent viewedContent) {
        return viewedContent != null ? getPreview(viewedContent.getContent()) : null;
    }

    public static Media getMedia(User user) {
        Preview preview = getPreview(user);
        return preview != null ? preview.getMedia() : null;
    }

    public static List<Asset> getAssets(Media media) {
        return media != null ? media.getAssets() : null;
    }

    public static List<Asset> getAssets(Preview preview) {
        return preview != null ? getAssets(preview.getMedia()) : null;
    }

    public static List<Asset> getAssets(User user) {
        return getAssets(getPreview(user));
    }

    public static List<Asset> getAssets(ForumUser user) {
        return user != null ? getAssets(user.getPreview()) : null;
    }

    public static List<Asset> getAssets(ContentReference content) {
        return getAssets(getPreview(content));
    }

    public static List<Asset> getAssets(ViewedContent viewedContent) {
        return getAssets(getPreview(viewedContent));
    }

    public static String getPreviewType(ContentReference content) {
        Preview preview = getPreview(content);
        return preview != null ? preview.getType() : null;
    }

    public static String getPreviewType(ViewedContent viewedContent) {
        Preview preview = getPreview(viewedContent);
        return preview != null ? preview.getType() : null;
    }

    public static String getContentId(ViewedContent viewedContent) {
        return viewedContent != null && viewedContent.getContent() != null
                ? viewedContent.getContent().getId() : null;
    }

    public static String getContentType(ViewedContent viewedContent) {
        return viewedContent != null && viewedContent.getContent() != null
                ? viewedContent.getContent().getType() : null;
    }

    /**
     * @return the URL of the image of an image content
     */
    public static String getImageData(Content content) {
        return content != null && content.getImage() != null ? content.getImage().getData() : null;
    }

    /**
     * @return how to retry the posting of an optimistic content that failed, else null
     */
    public static ForumContentRetry getForumContentRetry(ViewedContent viewedContent) {
        return viewedContent != null && viewedContent.getContent() != null
                ? viewedContent.getContent().getForumContentRetry() : null;
    }

    public static boolean isVip(ViewedContent viewedContent) {
        return viewedContent != null && viewedContent.isVip();
    }
}
