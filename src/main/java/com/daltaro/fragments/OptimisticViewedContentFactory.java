/*
 * Builds an optimistic ViewedContent for a post that is still being sent, so the post can be
 * displayed before the server answers. Callers chain the setters and then call build, which picks
 * the content kind from what was set. A file with an image extension becomes an image. An mp4 file
 * becomes a gif if its parent folder is named "cache", and a video otherwise. A sticker becomes a
 * sticker, and anything else becomes text from the message. setCommonFields then marks the content
 * as optimistic and fills in the author, room, retry method, and an empty id and share URL.
 */
package com.daltaro.fragments;

import android.graphics.Bitmap;

import com.daltaro.UserSettings;
import com.daltaro.model.Image;
import com.daltaro.model.Model;
import com.daltaro.model.festival.Asset;
import com.daltaro.model.festival.Content;
import com.daltaro.model.festival.Media;
import com.daltaro.model.festival.Preview;
import com.daltaro.model.festival.RemoteAsset;
import com.daltaro.model.festival.Sticker;
import com.daltaro.model.festival.Text;
import com.daltaro.model.festival.Video;
import com.daltaro.model.festival.VideoAsset;
import com.daltaro.model.festival.ViewedContent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class OptimisticViewedContentFactory {
    /**
     * Passed to releasedAt for every optimistic post, so all of them carry this same fixed value.
     */
    public static final long OPTIMISTIC_POST_TIME = 30000;
    private File file;
    private Bitmap fileBitmap;
    private String message;
    private int width;
    private int height;
    private String roomId;
    private ForumContentRetry retryMethod;
    private String remoteUrl;
    private Sticker sticker;

    private static final String CACHE = "cache";
    private static final String MP4 = "mp4";
    private static final String JPEG = "jpeg";
    private static final String JPG = "jpg";
    private static final String PNG = "png";
    private static final String POST = "post";
    private static final String MEDIA = "media";
    private static final String NONE = "none";
    private static final String PUBLIC = "public";
    private static final String FILE_SCHEME = "file:/";

    public OptimisticViewedContentFactory setRetryMethod(ForumContentRetry retryMethod) {
        this.retryMethod = retryMethod;
        return this;
    }

    public OptimisticViewedContentFactory setFile(File file) {
        this.file = file;
        return this;
    }

    public OptimisticViewedContentFactory setMessage(String message) {
        this.message = message;
        return this;
    }

    public OptimisticViewedContentFactory setWidth(int width) {
        this.width = width;
        return this;
    }

    public OptimisticViewedContentFactory setHeight(int height) {
        this.height = height;
        return this;
    }

    public OptimisticViewedContentFactory setBitmap(Bitmap fileBitmap) {
        this.fileBitmap = fileBitmap;
        return this;
    }

    public OptimisticViewedContentFactory setRemoteUrl(String remoteUrl) {
        this.remoteUrl = remoteUrl;
        return this;
    }

    public OptimisticViewedContentFactory setRoomId(String roomId) {
        this.roomId = roomId;
        return this;
    }

    public OptimisticViewedContentFactory setSticker(Sticker sticker) {
        this.sticker = sticker;
        return this;
    }

    /**
     * A file takes precedence over a sticker, and a sticker over text. A file that matches neither
     * the image extensions nor mp4 gets no preview and no type, only the common fields. Width and
     * height are 0 unless they were set.
     */
    public ViewedContent build() {
        Content.Builder contentBuilder = new Content.Builder();
        if (file != null) {
            String stringUrl = FILE_SCHEME + file.getAbsolutePath();
            // Extensions are matched case-sensitively and without a dot, so "photo.JPG" is not
            // taken as an image.
            if (file.toString().endsWith(JPG) || file.toString().endsWith(JPEG)
                    || file.toString().endsWith(PNG)) {
                    Image image = new Image();
                    image.setData(stringUrl);
                    image.setType(POST);
                    Preview preview = new Preview();
                    preview.setType(MEDIA);
                    Media media = new Media();
                    List<Asset> assets = new ArrayList<>();
                    Asset asset = new Asset();
                    asset.setHeight(height);
                    asset.setWidth(width);
                    asset.setImageUrl(stringUrl);
                    String[] list = stringUrl.split("\\.");
                    asset.setType(list[list.length - 1]);
                    assets.add(asset);
                    media.setAssets(assets);
                    preview.setMedia(media);
                    contentBuilder.preview(preview);
                    contentBuilder.image(image).type("image");
            } else if (stringUrl.endsWith(MP4)) {
                String[] list = stringUrl.split("/");
                if (list[list.length - 2].equalsIgnoreCase(CACHE)) {
                    Video video = new Video();
                    video.setType("remote_assets");

                    List<RemoteAsset> remoteAssetList = new ArrayList<>();
                    RemoteAsset remoteUrlAsset = new RemoteAsset();
                    // When remoteUrl is set, it replaces the local path as both the external id
                    // and the source URL.
                    if (remoteUrl != null) {
                        remoteUrlAsset.setExternalId(remoteUrl);
                        remoteUrlAsset.setSource("optimistic");
                        remoteUrlAsset.setExternalSourceUrl(remoteUrl);
                    } else {
                        remoteUrlAsset.setExternalId(stringUrl);
                        remoteUrlAsset.setSource("optimistic");
                        remoteUrlAsset.setExternalSourceUrl(stringUrl);
                    }
                    remoteAssetList.add(remoteUrlAsset);
                    video.setRemoteAssets(remoteAssetList);
                    video.setRemix(false);
                    contentBuilder.preview(getVideoOptimisticPreview()).gif(video).type("gif");
                } else {
                    Video video = new Video();
                    video.setType("remote_assets");
                    List<VideoAsset> videoAssetsList = new ArrayList<>();
                    VideoAsset videoAsset = new VideoAsset();
                    // Same precedence as for the gif: remoteUrl wins over the local file path.
                    if (remoteUrl != null) {
                        videoAsset.setData(remoteUrl);
                    } else {
                        videoAsset.setData(stringUrl);
                    }

                    videoAsset.setHeight(height);
                    videoAsset.setWidth(width);
                    videoAssetsList.add(videoAsset);
                    video.setVideoAssets(videoAssetsList);
                    video.setRemix(false);
                    contentBuilder.preview(getVideoOptimisticPreview()).video(video).type("video");
                }
            }
        } else if (sticker != null) {
            // The sticker's own URL and size make up a single gif preview asset.
            Preview preview = new Preview();
            preview.setType(MEDIA);
            Media media = new Media();
            List<Asset> assets = new ArrayList<>();
            Asset asset = new Asset();
            asset.setHeight(sticker.getHeight());
            asset.setWidth(sticker.getWidth());
            asset.setImageUrl(sticker.getUrl());
            asset.setType("gif");
            assets.add(asset);
            media.setAssets(assets);
            preview.setMedia(media);
            contentBuilder.preview(preview).sticker(sticker).type("sticker");
        } else {
            // Text is the fallback, so if nothing was set this builds text content with a null
            // message.
            Text text = new Text();
            text.setData(message);
            Preview preview = new Preview();
            preview.setType("text");
            preview.setText(text);
            contentBuilder.preview(preview).type("text").text(text);
        }

        return setCommonFields(contentBuilder);
    }

    private Preview getVideoOptimisticPreview() {
        // Video previews skip validation and carry the caller's bitmap and size. The bitmap is
        // null if setBitmap was never called.
        return new Preview.Builder().type("optimistic")
                .optimisticPostBitmap(fileBitmap)
                .optimisticHeight(height)
                .optimisticWidth(width)
                .buildWithoutValidation();
    }

    private ViewedContent setCommonFields(Content.Builder contentBuilder) {
        // The message is used as the title for every content kind, not only for text.
        contentBuilder.isOptimistic(true)
                .roomId(roomId)
                .forumContentRetry(retryMethod)
                .moderated(NONE)
                .isVip(false)
                .releasedAt(OPTIMISTIC_POST_TIME)
                .title(message)
                .tracking(null);

        // If getting the user id throws NumberFormatException or NullPointerException, the creator
        // falls back to BACKUP_SELF_USER_ID instead of build throwing.
        try {
            contentBuilder.createdBy(Model.getInstance().getUserLogin().getId());
        } catch (NumberFormatException exception) {
            contentBuilder.createdBy(ViewedContent.BACKUP_SELF_USER_ID);
        } catch (NullPointerException exception) {
            contentBuilder.createdBy(ViewedContent.BACKUP_SELF_USER_ID);
        }

        contentBuilder.isUgc(true)
                .shareUrl("")
                .id("")
                .repost(false)
                .appId(UserSettings.getInstance().getAppId())
                .status(PUBLIC);

        ViewedContent.Builder commonBuilder = new ViewedContent.Builder();
        // The author is the login object itself, read again here without the catch above.
        commonBuilder.content(contentBuilder.build()).author(Model.getInstance().getUserLogin());
        return commonBuilder.build();
    }
}
