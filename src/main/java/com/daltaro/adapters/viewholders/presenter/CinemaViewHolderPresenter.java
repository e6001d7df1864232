/*
 * Binds a ViewedContent to a cinema ContentItemView and handles likes, flagging, deletion, VIP
 * locking and video start. onBindViewHolder stores the content in a field, then renders the media,
 * lock state, caption, vote state and author. toggleLiking, publishVote, startVideoContent and
 * isContentLocked all read that stored field, so binding must come before them. Like state is kept
 * locally in the shared BooleanStore, keyed by content id, and is merged with the server count for
 * display. Static helpers pick a video URL for the screen width and size the media view from the
 * first asset's height-to-width ratio.
 */
package com.daltaro.adapters.viewholders.presenter;

import com.daltaro.BooleanStore;
import com.daltaro.DisplayUtils;
import com.daltaro.StringUtils;
import com.daltaro.UIFactory;
import com.daltaro.vip.VipGate;
import com.daltaro.mvp.view.ContentItemView;
import com.daltaro.model.ComponentFacade;
import com.daltaro.model.Model;
import com.daltaro.model.festival.Asset;
import com.daltaro.model.festival.Content;
import com.daltaro.model.festival.FestivalComponentFacade;
import com.daltaro.model.festival.NetworkResources;
import com.daltaro.model.festival.RemoteAsset;
import com.daltaro.model.festival.User;
import com.daltaro.model.festival.Video;
import com.daltaro.model.festival.VideoAsset;
import com.daltaro.model.festival.ViewedContent;
import com.daltaro.model.festival.ViewerEngagements;
import com.daltaro.net.Requests;
import com.daltaro.net.TrackingRequest;
import com.daltaro.net.VoteContentRequest;
import com.daltaro.support.ApiException;
import com.daltaro.support.callback.RequestCallback;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.List;

public class CinemaViewHolderPresenter {

    static final String CINEMA = "cinema";
    ViewedContent viewedContent;
    private ContentItemView cinemaContentView;
    private static final float FALLBACK_IMAGE_RATIO = 1.0f;

    public CinemaViewHolderPresenter(ContentItemView cinemaContentView) {
        this.cinemaContentView = cinemaContentView;
    }

    public ViewedContent getViewedContent() {
        return viewedContent;
    }

    /**
     * Binds and renders the ViewedContent to the Cinema
     *
     * @param viewedContent object
     */
    public void onBindViewHolder(ViewedContent viewedContent) {
        // renderMainContent stores viewedContent first, and renderVipLock reads that field through
        // isContentLocked. If these two calls were swapped, the lock check would run against the
        // previously bound item.
        renderMainContent(viewedContent);
        renderVipLock();
        renderCaption(viewedContent.getContent());
        setUserVote(viewedContent);
        setUser(viewedContent);
        cinemaContentView.setOverflow(viewedContent);
    }

    void setUser(ViewedContent viewedContent) {
        User author = viewedContent.getAuthor();
        Asset avatarAsset = DisplayUtils.selectAssetForWidth(UIFactory.AVATAR_WIDTH, FestivalComponentFacade.getAssets(author));
        String avatarUrl = null;

        if (avatarAsset != null) {
            avatarUrl = avatarAsset.getImageUrl();
        }

        // The fetched avatar URL is used unless it is empty, or unless the content is the viewer's
        // own and the URL is the default one. In those cases the view builds a default avatar from
        // the username instead.
        if (!StringUtils.isEmpty(avatarUrl) && !(viewedContent.isOwnContent() && StringUtils.isDefaultUrl(avatarUrl))) {
            cinemaContentView.setContentAvatarUrl(avatarUrl);
        } else { // else set default avatar
            cinemaContentView.setContentAvatar(author.getUsername());
        }

        if (author.getVip().isActive()) {
            cinemaContentView.markUserVip();
        } else {
            cinemaContentView.markUserNonVip();
        }

        cinemaContentView.setAvatarClickListener(author);
        cinemaContentView.setContentUserName(author.getUsername());
    }

    /**
     * Toggles the user's like, publishes the vote to the backend and notifies listeners.
     */
    public void toggleLiking() {
        Content content = viewedContent.getContent();
        String id = content.getId();

        // The local like state is stored in BooleanStore under the content id. It defaults to
        // the server's state when nothing is stored, as setUserVote reads it.
        ViewerEngagements engagements = viewedContent.getViewerEngagements();
        boolean likedStatus = BooleanStore.getInstance().getBoolean(id, engagements != null && engagements.isLiking());
        boolean updatedLiked = !likedStatus;

        // The value is stored before setUserVote so that the redraw picks it up. For example, if
        // the server says not liked and nothing is stored, the first toggle stores true, sends a
        // like and shows the server count plus one.
        BooleanStore.getInstance().putBoolean(id, updatedLiked);
        publishVote(updatedLiked);
        setUserVote(viewedContent);
    }

    void publishVote(boolean like) {
        Content content = viewedContent.getContent();

        VoteContentRequest.sendVoteContentRequest(
                content.getId(),
                CINEMA,
                content.getRoomId(),
                like
        );

        // Listeners are told of the vote right after the request is sent, without waiting for a
        // server reply.
        Model.getInstance().notifyViewedContentChanged(Model.Event.VIEWED_CONTENT_CHANGED_VOTE, viewedContent);
    }

    public void flag(Content content) {
        NetworkResources networkResources = ComponentFacade.getNetworkResources();
        // Network resources are fetched before the null check; a null content sends nothing and
        // shows no toast.
        if (content != null) {
            Requests.flag(new FlagContentCallback(this), content.getId(), networkResources.getContentFlagURL());
        }
    }

    private void setUserVote(ViewedContent viewedContent) {
        ViewerEngagements engagements = viewedContent.getViewerEngagements();

        if (engagements == null) {
            return;
        }

        boolean likedFromServer = engagements.isLiking();
        // With no stored entry the server value is returned, so both flags match and the server
        // count is shown unchanged.
        boolean likedFromUser = BooleanStore.getInstance().getBoolean(viewedContent.getContent().getId(), likedFromServer);

        int likes = viewedContent.getTotalEngagements().getLikes();
        // only increment the vote count when we know the user has changed their 'like' state
        if(!likedFromServer && likedFromUser) {
            likes++;
        }
        // only decrement the vote count when we know the user has changed their 'like' state
        else if(likedFromServer && !likedFromUser) {
            likes--;
        }
        // Clamping keeps the shown count from going below zero. For example, a server count of 0
        // with server liked and local unliked gives -1, which is shown as 0. A count of zero shows
        // an empty label rather than a number.
        likes = Math.max(0, likes);
        String votes = "";
        if (likes > 0) {
            votes = StringUtils.formatCount(likes);
        }
        if (likedFromUser) {
            cinemaContentView.setVotesIconImageSelected();
        } else {
            cinemaContentView.setVotesIconImageUnselected();
        }
        cinemaContentView.setVotesLabel(votes);
    }

    /**
     * Binds the model data to the video or gif or image
     *
     * @param viewedContent object
     */
    private void renderMainContent(ViewedContent viewedContent) {
        this.viewedContent = viewedContent;
        Content content = viewedContent.getContent();

        // Content flagged as video goes to handleVideoOrGif, which also covers the gif type.
        // Non-video content whose type is not image gets no media call, only the caption.
        if (viewedContent.isVideo()) {
            handleVideoOrGif(content);
        } else if ("image".equals(content.getType())) {
            cinemaContentView.renderImageContent(content);
        }

        cinemaContentView.renderCaption(content);
    }

    private void renderVipLock() {
        cinemaContentView.clearVipVideoPreview();
        if (isContentLocked()) {
            cinemaContentView.setIsVipLocked();
        } else {
            cinemaContentView.setNotVipLocked();
        }
    }

    private void renderCaption(Content content) {
        cinemaContentView.renderCaption(content);
    }

    private void handleVideoOrGif(Content content) {
        Video video;
        if("gif".equals(content.getType())) {
            video = content.getGif();
        } else {
            video = content.getVideo();
        }

        // Types are compared case-sensitively here, while getVideoUrl ignores case. A type that
        // matches neither branch renders no video.
        if ("remote_assets".equals(video.getType())) {
            List<RemoteAsset> assets = video.getRemoteAssets();
            // YouTube is used only when the first remote asset's source is "youtube". A null
            // or empty list falls back to the regular video player.
            if (assets == null || assets.isEmpty() || !"youtube".equals(assets.get(0).getSource())) {
                cinemaContentView.renderVideo(content);
            } else {
                cinemaContentView.renderYoutube(video);
            }
        } else if ("video_assets".equals(video.getType())) {
            cinemaContentView.renderVideo(content);
        }
    }

    public static void sendTrackingPingForAppError(int errorCode, String stackTraceAsStr) {
        Requests.sendTrackingPingForAppError(errorCode, stackTraceAsStr);
    }

    /**
     * Will return the aspect ratio that should be set on the view
     *
     * @param content   object
     * @param pageIndex number
     * @return returns aspectRatio int
     */
    public static int calculateAndSetAspectRatio(Content content, int pageIndex, ContentItemView cinemaContentView, int pageWidth, int pageHeight) {
        // Example on a 1080x1920 screen with pageIndex 200: the max height is 1720 and the max
        // ratio is 1720/1080, about 1.59. An asset 1920 tall and 1080 wide has a ratio of about
        // 1.78, which is above the max, so height becomes 1720 and width (int)(1720/1.78) = 967;
        // 967 is returned unless pageWidth is also 967. A ratio of 0.5625 stays under the max, so
        // height is (int)(1080*0.5625) = 607, width stays pageWidth and the screen width 1080 is
        // returned.
        float imageRatio = getImageRatio(content);
        int maxContentHeight = getMaxContentHeight(pageIndex);
        boolean imageExceedsMaxHeight = Float.compare(imageRatio, getMaxRatio(pageIndex)) > 0;
        float screenWidth = DisplayUtils.getScreenWidth();

        int width = pageWidth;
        int height = 0;
        if (imageExceedsMaxHeight) {
            // Reassigning pageHeight only changes the value passed to setAspectRatio below; the
            // caller's own argument is untouched.
            pageHeight = maxContentHeight;
            height = maxContentHeight;
            width = (int) (height / imageRatio);
        } else {
            height = (int) (screenWidth * imageRatio);
        }
        cinemaContentView.setAspectRatio(width, height, pageWidth, pageHeight);
        int aspectRatio;
        if (pageWidth == width) {
            aspectRatio = (int) screenWidth;
        } else {
            aspectRatio = width;
        }
        return aspectRatio;
    }

    /**
     * Sends a request with view to delete this content, then notifies Model to remove data.
     *
     * @param viewedContent the data to delete
     */
    public void delete(ViewedContent viewedContent) {
        Requests.delete(
                new DeleteContentCallback(cinemaContentView),
                viewedContent.getContent().getId()
        );
        // The Model is notified at once, before the delete request finishes. The callback only
        // shows a toast for success or failure.
        Model.getInstance().notifyViewedContentChanged(Model.Event.VIEWED_CONTENT_DELETED, viewedContent);
    }

    /**
     * Returns the ideal video source url based on current display.
     *
     * @param video source object
     * @return the video url
     */
    public static String getVideoUrl(Video video) {
        String videoUrl = "";
        String assetType = video.getType();
        // Only the first remote asset is used. If the type matches neither branch, or
        // selectAssetForWidth returns null, the empty string is returned.
        if ("remote_assets".equalsIgnoreCase(assetType) && !video.getRemoteAssets().isEmpty()) {

            RemoteAsset remoteAsset = video.getRemoteAssets().get(0);
            videoUrl = remoteAsset.getExternalSourceUrl();
        } else if ("video_assets".equalsIgnoreCase(assetType)) {
            VideoAsset videoAsset = DisplayUtils.selectAssetForWidth(
                    DisplayUtils.getScreenWidth(),
                    video.getVideoAssets()
            );

            if (videoAsset != null) {
                videoUrl = videoAsset.getData();
            }
        }
        return videoUrl;
    }

    public void startVideoContent() {
        Content content = viewedContent.getContent();
        // Locked content shows a still preview image picked for the screen width instead of
        // starting playback. That URL is null when no asset is selected.
        if (isContentLocked()) {
            String url = getPreviewUrl(content);
            cinemaContentView.setVipVideoPreviewImage(url, content.getId());
        } else {
            String videoUrl = getVideoUrl("gif".equals(content.getType()) ? content.getGif() : content.getVideo());
            // An empty content id is replaced by an id derived from the video URL. That id is null
            // if the derivation throws.
            String contentId = getContentId(content.getId(), videoUrl);
            if (!StringUtils.isEmpty(videoUrl)) {
                cinemaContentView.startVideo(videoUrl, contentId);
            } else {
                String errorDescription = "CinemaVideoViewHolder:startVideo: videoUrl is empty for contentId" + contentId;
                // An empty URL starts nothing; it is only reported through a tracking ping.
                sendTrackingPingForAppError(TrackingRequest.CLIENT_ERROR_VIDEO_MISSING_URL, errorDescription);
            }
        }
    }

    private static String getContentId(String contentId, String videoUrl) {
        String id = contentId;
        if (StringUtils.isEmpty(id)) {
            try {
                id = StringUtils.generateIdFromUrl(videoUrl);
            } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
                id = null;
            }
        }

        return id;
    }

    private static float getMaxRatio(int index) {
        int screenWidth = DisplayUtils.getScreenWidth();
        return (float) getMaxContentHeight(index) / screenWidth;
    }

    /**
     * Returns the ratio of the given content
     */
    private static float getImageRatio(Content content) {
        float ratio = FALLBACK_IMAGE_RATIO;
        List<Asset> assetList = FestivalComponentFacade.getAssets(content);

        // With no assets the ratio stays at the fallback of 1.0 and an error ping is sent.
        // Otherwise the first asset's height over its width is used; for example, 1920 over 1080
        // gives about 1.78.
        if (StringUtils.isEmpty(assetList)) {
            String errorDescription = "assetList is empty for content:" + content.getId();
            sendTrackingPingForAppError(TrackingRequest.CLIENT_ERROR_VIDEO_VIDEO_EMPTY_ASSETS, errorDescription);
        } else {
            Asset asset = assetList.get(0);
            ratio = (float) asset.getHeight() / asset.getWidth();
        }

        return ratio;
    }

    private static int getMaxContentHeight(int index) {
        return DisplayUtils.getScreenHeight() - index;
    }

    public boolean isContentLocked() {
        // Content counts as locked only when it is bound, marked VIP, and VipGate.isVipUser()
        // returns true.
        return (viewedContent != null) && viewedContent.getContent().isVip() && VipGate.isVipUser();
    }

    private String getPreviewUrl(Content content) {
        Asset asset = DisplayUtils.selectAssetForWidth(DisplayUtils.getScreenWidth(), FestivalComponentFacade.getAssets(content));
        return (asset == null) ? null : asset.getImageUrl();
    }

    static class FlagContentCallback extends RequestCallback<Object, CinemaViewHolderPresenter> {

        private FlagContentCallback(CinemaViewHolderPresenter context) {
            super(context);
        }

        @Override
        public void onSuccessCalled(Object object, CinemaViewHolderPresenter presenter) {
            // The nested callback reads the presenter's private view field directly to show the
            // flag result.
            presenter.cinemaContentView.showToastFlagSuccess();
        }

        @Override
        public void onFailureCalled(ApiException error, CinemaViewHolderPresenter presenter) {
            presenter.cinemaContentView.showToastFlagFail();
        }
    }

    static class DeleteContentCallback extends RequestCallback<Object, ContentItemView> {

        private DeleteContentCallback(ContentItemView context) {
            super(context);
        }

        @Override
        public void onSuccessCalled(Object object, ContentItemView contentView) {
            contentView.showToastDeleteSuccess();
        }

        @Override
        public void onFailureCalled(ApiException error, ContentItemView contentView) {
            contentView.showToastDeleteFail();
        }
    }
}
