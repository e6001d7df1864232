/*
 * Drives a video room screen for one ContentRoom. The constructor sets up the toolbar, requests
 * the first 15 items from the room's stream URL and sets the VIP overlay. loadMoreContent requests
 * later pages when the last item is visible: pageLoading blocks overlapping requests, feedOffset
 * gives the next start index, and an empty page sets endReached. playContent sends VIP items to
 * the paygate, YouTube-sourced items to the YouTube player, and other items to the native player
 * with an asset chosen for the screen width. Subscribing to user model events lets the overlay be
 * re-evaluated when the user changes.
 */
package com.daltaro.presenters;

import com.daltaro.DisplayUtils;
import com.daltaro.StringUtils;
import com.daltaro.model.ComponentFacade;
import com.daltaro.model.Model;
import com.daltaro.model.Tracking;
import com.daltaro.model.festival.RemoteAsset;
import com.daltaro.model.festival.Video;
import com.daltaro.model.festival.VideoAsset;
import com.daltaro.model.festival.ViewedContent;
import com.daltaro.model.festival.ViewedContents;
import com.daltaro.model.room.ContentRoom;
import com.daltaro.mvp.view.VideoRoomView;
import com.daltaro.net.ContentFeedConfig;
import com.daltaro.net.Requests;
import com.daltaro.support.ApiException;
import com.daltaro.support.callback.RequestCallback;
import com.daltaro.vip.VipGate;

import java.lang.ref.WeakReference;
import java.util.List;

public class ContentRoomPresenter {

	VideoRoomView view;
	private ContentRoom room;
	private ModelEventListener modelListener;
	/**
	 * Set when a page returns no items, which stops further paging; the initial load resets it.
	 */
	private boolean endReached;
	/**
	 * True while a page is on its way, so a second scroll to the end asks for no second copy.
	 */
	private boolean pageLoading;

	private String roomTitle;
	private String roomDescription;
	private boolean descriptionsEnabled;
	private Model model;
	/**
	 * Number of real feed items loaded so far, without the placeholder, used as the next page's
	 * fromIndex.
	 */
	private int feedOffset;
	String streamUrl;

	public ContentRoomPresenter(VideoRoomView view, ContentRoom room) {
		this.view = view;
		this.room = room;

		this.roomTitle = room.getTitle();
		this.roomDescription = room.getDescription();
		this.streamUrl = room.getStreamUrl();
		this.descriptionsEnabled = room.isDescriptionsEnabled();
		this.model = Model.getInstance();
		this.modelListener = new ModelEventListener(this);

		setupRoomView();
		loadInitialContent();
		updateVipOverlay();
	}

	/**
	 * visibleItemCount is taken as the total item count, so a page is requested only when the last
	 * index is visible; for example, with 16 items, item 15 must be visible. When rid is the
	 * spinner id the spinner row is last and no request is made. A spinner row is added after the
	 * request starts.
	 */
	public void loadMoreContent(int visibleItemCount, int lastVisibleItem, String rid) {
		if (!endReached && !pageLoading && lastVisibleItem != -1
				&& !ViewedContent.SPINNER_ID.equalsIgnoreCase(rid)) {
			int totalItemCount = visibleItemCount;

			if (lastVisibleItem == totalItemCount - 1) {
				ContentFeedConfig config = new ContentFeedConfig();
				config.setFromIndex(feedOffset);
				config.setSize(15);

				pageLoading = true;
				fetchContentFeed(config);

				view.addSpinner();
			}
		}
	}

	public void playContent(ViewedContent videoItem) {
		if (VipGate.isVipContent(videoItem)) {
			view.showPaygate();
		} else {
			// Play the video.
			Video video = videoItem.getContent().getVideo();
			List<RemoteAsset> remoteAssets = video.getRemoteAssets();
			// Only the first remote asset's source is checked for YouTube.
			if (remoteAssets != null && !remoteAssets.isEmpty() && "youtube".equals(remoteAssets.get(0).getSource())) {
				view.playYoutubeVideo(video.getFirstRemoteAsset());
			} else {
				int containerWidth = DisplayUtils.getScreenWidth();
				VideoAsset videoAsset = DisplayUtils.selectAssetForWidth(containerWidth, video.getVideoAssets());
				// When no video asset suits the screen width, nothing is played.
				if (videoAsset == null) {
					return;
				}
				String videoUrl = videoAsset.getData();
				view.playVideo(videoUrl, videoItem.getContent().getId(), videoAsset.getWidth(), videoAsset.getHeight());
			}
		}
	}

	private void fetchContentFeed(ContentFeedConfig config) {
		config.setUrl(streamUrl);

		// No tracking URL is given, so appendContentPage sends no ping for these pages.
		ContentPageCallback videosCallback = new ContentPageCallback(this, null);
		Requests.getContentFeed(videosCallback, config);
	}

	private void setupRoomView() {
		view.setupRoom(roomTitle, roomDescription, descriptionsEnabled);
		view.styleToolbar(ComponentFacade.getNavBarIconTintColor());
	}

	/**
	 * Makes no request when the stream URL is empty; otherwise asks for 15 items starting at index
	 * 0.
	 */
	void loadInitialContent() {
		if (!StringUtils.isEmpty(streamUrl)) {
			ContentFeedConfig config = new ContentFeedConfig();
			config.setUrl(streamUrl)
				  .setFromIndex(0)
				  .setSize(15);
			Requests.getContentFeed(new InitialContentCallback(this), config);
		}
	}

	static class ContentPageCallback extends RequestCallback<ViewedContents, ContentRoomPresenter> {

		private String trackingUrl;

		ContentPageCallback(ContentRoomPresenter presenter, String trackingUrl) {
			super(presenter);
			this.trackingUrl = trackingUrl;
		}

		@Override
		public void onSuccessCalled(ViewedContents response, ContentRoomPresenter arg) {
			appendContentPage(response, arg);
		}

		/**
		 * Clearing pageLoading lets the next scroll to the end retry the page.
		 */
		@Override
		protected void onFailureCalled(ApiException exception, ContentRoomPresenter presenter) {
			super.onFailureCalled(exception, presenter);
			presenter.pageLoading = false;
		}

		/**
		 * Clears pageLoading, appends the page and advances the offset by its size; for example,
		 * offset 15 plus 15 items gives 30. An empty page sets endReached, so loadMoreContent
		 * stops asking.
		 */
		public void appendContentPage(ViewedContents viewedContents, ContentRoomPresenter presenter) {
			presenter.pageLoading = false;
			List<ViewedContent> contents = viewedContents.getContents();
			if (contents.size() == 0) {
				presenter.endReached = true;
			}

			ContentRoomPresenter contentRoomPresenter = presenter;
			contentRoomPresenter.view.updateData(contents, false);

			presenter.feedOffset += contents.size();

			if (!StringUtils.isEmpty(trackingUrl)) {
				Requests.sendTrackingPing(trackingUrl);
			}
		}
	}
	static class InitialContentCallback extends RequestCallback<ViewedContents, ContentRoomPresenter> {

		InitialContentCallback(ContentRoomPresenter presenter) {
			super(presenter);
		}

		@Override
		protected void onSuccessCalled(ViewedContents response, ContentRoomPresenter arg) {
			onInitialContentLoaded(response, arg);
		}

		/**
		 * With 15 items the list becomes 16 long and the offset is set to 15. endReached is reset
		 * so paging can resume.
		 */
		protected void onInitialContentLoaded(ViewedContents viewedContents, ContentRoomPresenter presenter) {
			// A placeholder entry is put at the top; it is not counted in the feed offset.
			ViewedContent placeholder = ViewedContent.getEmptyViewedContent("-101", "empty");
			viewedContents.getContents().add(0, placeholder);
			presenter.view.updateData(viewedContents.getContents(), true);
			presenter.feedOffset = viewedContents.getContents().size() - 1;
			presenter.endReached = false;
		}

	}

	/**
	 * Pings only when the screen is both resumed and visible to the user.
	 */
	public void sendViewTrackingPing(boolean isResumed, boolean isVisibleToUser) {
		if (isResumed && isVisibleToUser) {
			Tracking tracking = room.getTracking();
			Requests.sendTrackingPing(tracking.getComponentViewTrackingUrls());
		}
	}

	/**
	 * The user listener is kept only while both the room and the user are VIP; otherwise it is
	 * removed and the overlay is turned off. Each USER event calls back here, so the overlay
	 * follows changes to the user.
	 */
	void updateVipOverlay() {
		if (room.isVip() && VipGate.isVipUser()) {
			model.addListener(modelListener, Model.Event.USER);
			view.setGoVipButton(ComponentFacade.getVipButton());
			view.enableVipOverlay();
		} else {
			model.removeListener(modelListener, Model.Event.USER);
			view.disableVipOverlay();
		}
	}

	/**
	 * Holds the presenter weakly so the model's listener list does not keep it alive.
	 */
	static class ModelEventListener implements Model.ModelListener {

		private WeakReference<ContentRoomPresenter> presenterRef;

		ModelEventListener(ContentRoomPresenter presenter) {
			presenterRef = new WeakReference<>(presenter);
		}

		@Override
		public void onModelChanged(Model model, Model.Event event, Object data) {
			ContentRoomPresenter presenter = presenterRef.get();
			if (presenter != null && Model.Event.USER == event) {
				presenter.updateVipOverlay();
			}
		}

		@Override
		public void onModelFailure(Model model, Model.Event event, Throwable error) {
			// Failures are only passed to the shared error handler; the overlay is left unchanged.
			StringUtils.handleError(error);
		}
	}
}
