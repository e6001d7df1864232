/*
 * Turns a Content item into a StageMedia according to its type string, passing a numeric media
 * type: 3 for image, 4 for text, 5 for link, 0 for video, 1 for gif, and 2 for YouTube remote
 * assets. Video and gif share one helper that chooses between remote assets and uploaded video
 * assets. A null type, a sticker or an unrecognised type yields null, so callers have to handle a
 * null result.
 */
package com.daltaro.utils;

import com.daltaro.DisplayUtils;
import com.daltaro.model.festival.Asset;
import com.daltaro.model.festival.Content;
import com.daltaro.model.festival.FestivalComponentFacade;
import com.daltaro.model.festival.RemoteAsset;
import com.daltaro.model.festival.StageMedia;
import com.daltaro.model.festival.Video;
import com.daltaro.model.festival.VideoAsset;

import java.util.Map;

/**
 * Parses content to extract media for the stage.
 */
public class StageMediaFactory {

    public static StageMedia createStageMedia(Content content) {
        StageMedia media = null;
        String type = content.getType();
        if (type != null) {
            Asset asset = null;
            // Text content has no image asset to look up; for the other types, the asset chosen by
            // getAssetFor640Width supplies the thumbnail url.
            if (!"text".equals(type)) {
                asset = DisplayUtils.getAssetFor640Width(FestivalComponentFacade.getAssets(content));
            }
            String text = null;
            if (content.getText() != null) {
                text = content.getText().getData();
            }
            String thumbUrl = null;
            if (asset != null) {
                thumbUrl = asset.getImageUrl();
            }
            switch (type) {
                case "image":
                    String externalUrl = FestivalComponentFacade.getImageData(content);
                    media = new StageMedia(3, externalUrl, thumbUrl, text);
                    break;
                case "video":
                    media = createVideoMedia(content.getVideo(), 0, thumbUrl);
                    break;
                case "gif":
                    media = createVideoMedia(content.getGif(), 1, thumbUrl);
                    break;
                case "text":
                    Map<String, String> userTags = content.getUserTags();
                    media = new StageMedia(4, null, null, text, userTags);
                    break;
                case "link":
                    String linkUrl = content.getLink().getData();
                    // A link uses the thumbnail url both as its main url and as its thumbnail,
                    // with the link data passed last.
                    media = new StageMedia(5, thumbUrl, thumbUrl, text, linkUrl);
                    break;
                case "sticker":
                    // Do nothing
                    break;
            }
        }
        return media;
    }

    /*
     * Creates a media object payload for the stage.
     */
    private static StageMedia createVideoMedia(Video video, int mediaTypeId, String thumbUrl) {
        StageMedia media = null;
        // Only the first remote asset or the first video asset is used, and any other video type
        // returns null.
        switch (video.getType()) {
            case "remote_assets":
                RemoteAsset remoteAsset = video.getFirstRemoteAsset();
                if (remoteAsset != null) {
                    int type = -1;
                    // YouTube sources get type 2 and pass their external id; giphy keeps the
                    // caller's 0 or 1 and passes the external url. Any other source leaves -1 and
                    // returns null, and a gif whose first remote asset comes from YouTube yields
                    // type 2, not 1.
                    switch (remoteAsset.getSource()) {
                        case "youtube":
                            type = 2;
                            break;
                        case "giphy":
                            type = mediaTypeId;
                            break;
                    }
                    switch (type) {
                        case 1:
                        case 0:
                            String externalUrl = remoteAsset.getExternalSourceUrl();
                            media = new StageMedia(mediaTypeId, externalUrl, thumbUrl, null);
                            break;
                        case 2:
                            String videoId = remoteAsset.getExternalId();
                            media = new StageMedia(2, videoId, thumbUrl, null);
                            break;
                    }
                }
                break;
            case "video_assets":
                VideoAsset videoAsset = video.getFirstVideoAsset();
                if (videoAsset != null) {
                    // Uploaded video assets keep the caller's media type and use the asset data as
                    // the url.
                    String externalUrl = videoAsset.getData();
                    media = new StageMedia(mediaTypeId, externalUrl, thumbUrl, null);
                }
                break;
        }
        return media;
    }
}
