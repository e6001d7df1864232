/*
 * Coordinates a chat composer view and its question-and-answer (QA) reply mode. The constructor
 * builds listener objects that hold the presenter weakly and registers one of them for event type
 * 0 on the shared EventBus; release() must be called to unregister it. When a stage listener
 * reports a submitted answer, a QaPublishListener is stored in qaListener, and the send button
 * then creates a creator answer before sending chat messages instead of sending them directly.
 * resetQa ends QA mode and reports code 16 to the error callback. Hashtag search and trending
 * requests share one callback that cancels the previous request, and static helpers send tracking
 * pings built from the main forum screen's composer items.
 */
package com.daltaro.presenters;

import com.creator.wassabiproductions.R;
import com.daltaro.StringUtils;
import com.daltaro.activities.BaseActivity;
import com.daltaro.adapters.ComposerHashTagAdapter;
import com.daltaro.model.Component;
import com.daltaro.model.ComponentFacade;
import com.daltaro.model.CreatorAnswer;
import com.daltaro.model.Hashtag;
import com.daltaro.model.Screen;
import com.daltaro.model.Tracking;
import com.daltaro.model.festival.ComposerItem;
import com.daltaro.model.festival.Hashtags;
import com.daltaro.model.festival.ImageOnImageButton;
import com.daltaro.model.festival.NetworkResources;
import com.daltaro.mvp.view.ChatComposerView;
import com.daltaro.net.Requests;
import com.daltaro.net.UriParser;
import com.daltaro.support.ApiException;
import com.daltaro.support.callback.RequestCallback;
import com.daltaro.support.callback.ResponseCallback;
import com.daltaro.utils.Cancelable;
import com.daltaro.utils.EventBus;
import com.daltaro.utils.ForumCallbacks;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ComposerPresenter {

	ChatComposerView view;
	/**
	 * Must be set through setControllerEventsListener before onAnswerSubmitted or resetQa run,
	 * because both call it without a null check.
	 */
	ForumCallbacks.ForumErrorListener callback;

	private ComposerViewListener composerListener;
	private HashtagSelectionListener hashtagListener;
	/**
	 * Non-null only while a QA answer is being composed; onViewClicked and resetQaIfActive read it
	 * to tell QA mode from plain chat.
	 */
	QaSessionListener qaListener;
	HashtagSearchCallback hashtagSearch;
	private EventBus roomService;
	/**
	 * Kept in a field so release() unregisters the same instance the constructor registered.
	 */
	private EventBus.EventListener roomListener;

	private String roomId;

	public interface QaSessionListener {
		void setAnswer(String answerId);
		String getAnswer();

		void onQuestionPublished(String questionId);
		void onAnswerPublished(String adminAnswer);
		void onPublishFailed();
	}

	/**
	 * Shows success only once both the question and the answer callbacks have arrived, in either
	 * order. A failure clears both flags, so a full new pair must arrive before success is shown.
	 */
	static class QaPublishListener implements QaSessionListener {

		/**
		 * Held weakly so a pending publish callback does not keep the presenter alive.
		 */
		private WeakReference<ComposerPresenter> presenterRef;

		private ComposerPresenter presenter;

		private String answer;

		private boolean questionPublished = false;
		private boolean answerPublished = false;

		public QaPublishListener(ComposerPresenter presenter) {
			presenterRef = new WeakReference<>(presenter);
		}

		@Override
		public void setAnswer(String answerId) {
			answer = answerId;
		}

		@Override
		public String getAnswer() {
			return answer;
		}

		/**
		 * Refreshes the presenter field from the weak reference; the callbacks use that field only
		 * after this returns true.
		 */
		private boolean hasPresenter() {
			presenter = presenterRef.get();
			return presenter != null;
		}

		@Override
		public void onQuestionPublished(String questionId) {
			if (hasPresenter()) {
				questionPublished = true;
				if (bothPublished()) {
					showPublishSuccess();
				}
			}
		}

		@Override
		public void onAnswerPublished(String adminAnswer) {
			if (hasPresenter()) {
				answerPublished = true;
				if (bothPublished()) {
					showPublishSuccess();
				}
			}
		}

		@Override
		public void onPublishFailed() {
			if (hasPresenter()) {
				questionPublished = false;
				answerPublished = false;
				presenter.view.showToastMessage(R.string.answer_publish_fail);
			}
		}

		private boolean bothPublished() {
			return questionPublished && answerPublished;
		}

		/**
		 * resetQa clears qaListener on the presenter, so this listener is dropped from QA mode at
		 * the moment success is shown.
		 */
		private void showPublishSuccess() {
			ComposerPresenter composerPresenter = presenterRef.get();
			if (composerPresenter != null) {
				composerPresenter.resetQa();
				composerPresenter.view.showToastMessage(R.string.answer_publish_success);
			}
		}
	}

	/**
	 * The registration for event type 0 stays on the shared bus until release() is called.
	 */
	public ComposerPresenter(ChatComposerView view) {
		this.view = view;
		this.hashtagSearch = new HashtagSearchCallback(this);
		this.composerListener = new ComposerViewListener(this);
		this.hashtagListener = new HashtagSelectionListener(this);
		this.roomListener = new RoomIdListener(this);
		this.roomService = EventBus.getInstance();
		roomService.register(0, roomListener);
		Component.fetchAndTrackComponent(view.getClass());
	}

	public void release() {
		roomService.unregister(0, roomListener);
	}

	/**
	 * For type 0 events that carry data, takes the event's button text as the room id, stores it
	 * and passes it to the view.
	 */
	private static class RoomIdListener implements EventBus.EventListener {

		private WeakReference<ComposerPresenter> presenterRef;

		private RoomIdListener(ComposerPresenter presenter) {
			presenterRef = new WeakReference<>(presenter);
		}

		@Override
		public void onEvent(int type, EventBus.EventData data) {
			ComposerPresenter presenter = presenterRef.get();
			if (presenter != null && type == 0 && data != null) {
				presenter.roomId = data.getButtonText();
				presenter.view.setRoomId(presenter.roomId);
			}
		}
	}

	public ComposerViewListener getComposerListener() {
		return this.composerListener;
	}

	public HashtagSelectionListener getHashtagListener() {
		return this.hashtagListener;
	}

	public void loadTrendingHashtags() {
		hashtagSearch.loadTrendingHashtags();
	}

	public void searchHashtags(String searchterm) {
		hashtagSearch.searchHashtags(searchterm);
	}

	public void setControllerEventsListener(ForumCallbacks.ForumErrorListener callback) {
		this.callback = callback;
	}

	/**
	 * Opening a stage disables the composer and closing it enables the composer again.
	 */
	public static class ComposerViewListener implements ForumCallbacks.ForumStageListener {

		private WeakReference<ComposerPresenter> presenterRef;

		private ComposerViewListener(ComposerPresenter presenter) {
			presenterRef = new WeakReference<>(presenter);
		}

		@Override
		public void onStageOpened() {
			ComposerPresenter presenter = presenterRef.get();
			if (presenter != null) {
				presenter.view.disableComposer();
			}
		}

		@Override
		public void onStageClosed() {
			ComposerPresenter presenter = presenterRef.get();
			if (presenter != null) {
				presenter.view.enableComposer();
			}
		}

		/**
		 * Reports code 15, then enters QA mode by storing a new QaPublishListener, which is handed
		 * to the QA view so that view can report publish results.
		 */
		@Override
		public void onAnswerSubmitted(String questionId, String questionArt, String questionText) {
			ComposerPresenter presenter = presenterRef.get();
			if (presenter != null) {
				presenter.callback.reportError(15, null);
				presenter.qaListener = new QaPublishListener(presenter);
				Screen.ForumScreen forumScreen = ComponentFacade.getVipForumScreen();
				presenter.view.startQAView(forumScreen, questionId, questionArt, questionText, presenter.qaListener);
			}
		}
	}

	/**
	 * Send without a network shows a toast only. Otherwise publish mode is switched off, then
	 * plain chat is sent or, in QA mode, a creator answer is created first. Tapping the question
	 * view cancels QA mode and sends the reply-cancel ping. Tapping the preview thumbnail asks for
	 * delete confirmation.
	 */
	public void onViewClicked(int id) {
		switch (id) {
			case R.id.composer_send_button:
				if (!StringUtils.isNetworkConnected()) {
					view.showToastMessage(R.string.internet_not_connected);
				} else {
					view.setPublishMode(false);
					if (qaListener == null) {
						view.sendChatMessages();
					} else {
						sendQaMedia();
					}
				}
				break;
			case R.id.composer_question_view:
				resetQa();
				sendVipReplyTracking();
				break;
			case R.id.composer_preview_thumbnail:
				view.showPreviewDeleteConfirmDialog();
				break;
			default:
				break;
		}
	}

	/**
	 * Returns true only when QA mode was on and has now been ended, so a caller can tell whether
	 * the event was used.
	 */
	public boolean resetQaIfActive() {
		boolean resetQa = (qaListener != null);
		if (resetQa) {
			resetQa();
			sendVipReplyTracking();
		}
		return resetQa;
	}

	/**
	 * qaListener is cleared first, so any later send takes the plain chat route.
	 */
	private void resetQa() {
		clearQaRequest();
		view.resetQAData();
		view.hideQuestionView();
		callback.reportError(16, null);
	}

	/**
	 * Sends the VIP chat feed's reply cancel-tap URLs with the "vip_chat" context and the time
	 * since first boot; nothing is sent when the feed has no reply tracking.
	 */
	private void sendVipReplyTracking() {
		Screen.ForumScreen forumScreen = ComponentFacade.getVipForumScreen();
		Tracking tracking = forumScreen.getChatFeed().getReplyTracking();

		if (tracking != null) {
			Requests.sendTrackingPingWithSessionTime(tracking.getButtonTapCancel(), "vip_chat",
					BaseActivity.timeSinceFirstBoot());
		}
	}

	/**
	 * Each URL template is filled with the product as context and the room id, and all resolved
	 * URLs go out in one ping call in template order; for example, two templates give two URLs.
	 */
	public static void sendNativeCameraViewPings(String product, String roomId) {
		ArrayList<String> componentViewUrls = new ArrayList<>();
		List<String> trackingUrls = ComponentFacade.getMainForumScreen().getNativeCameraCreateFlow().getTracking()
				.getComponentViewTrackingUrls();
		int numUrls = trackingUrls.size();

		for (int i = 0 ; i < numUrls; i++) {
			String urlTemplate = trackingUrls.get(i);
			UriParser parser = new UriParser(urlTemplate);
			String url = parser.context(product).roomId(roomId).parse();
			componentViewUrls.add(url);
		}

		Requests.sendComponentViewTrackingPing(componentViewUrls);
	}

	/**
	 * Unlike the native camera pings, these templates are passed unresolved, with the product
	 * given separately.
	 */
	public static void sendGifViewPings(String product) {
		List<String> urls = ComponentFacade.getMainForumScreen().getGifCreateFlow().getTracking().getComponentViewTrackingUrls();
		Requests.sendComponentViewTrackingPing(urls, product);
	}

	public static void sendLibraryViewPings(String product) {
		List<String> urls = ComponentFacade.getMainForumScreen().getLibraryCreateFlow().getTracking().getComponentViewTrackingUrls();
		Requests.sendComponentViewTrackingPing(urls, product);
	}

	static public void sendNativeCameraTrackingPing(String product) {
		List<String> urls = getItemButtonTapUrls("NATIVECAMERA");
		Requests.sendTrackingPingWithSessionTime(urls, product, BaseActivity.timeSinceFirstBoot());
	}

	static public void sendLibraryTrackingPing(String context) {
		List<String> urls = getItemButtonTapUrls("LIBRARY");
		Requests.sendTrackingPingWithSessionTime(urls, context, BaseActivity.timeSinceFirstBoot());
	}

	/**
	 * Falls back to the "GIFTRAY" composer item when StringUtils.isEmpty reports the "GIF" lookup
	 * result empty.
	 */
	static public void sendGifTrackingPing(String product) {
		List<String> urls = getItemButtonTapUrls("GIF");
		if (StringUtils.isEmpty(urls)) {
			urls = getItemButtonTapUrls("GIFTRAY");
		}
		Requests.sendTrackingPingWithSessionTime(urls, product, BaseActivity.timeSinceFirstBoot());
	}

	/**
	 * Same fallback as sendGifTrackingPing, but with cancel-tap URLs.
	 */
	static public void sendGifCancelTrackingPing(String product) {
		List<String> urls = getItemButtonTapCancelUrls("GIF");
		if (StringUtils.isEmpty(urls)) {
			urls = getItemButtonTapCancelUrls("GIFTRAY");
		}
		Requests.sendTrackingPingWithSessionTime(urls, product, BaseActivity.timeSinceFirstBoot());
	}

	static public void sendStickerTrackingPing(String product) {
		List<String> urls = getItemButtonTapUrls("STICKERTRAY");
		Requests.sendTrackingPingWithSessionTime(urls, product, BaseActivity.timeSinceFirstBoot());
	}

	static public void sendStickerCancelTrackingPing(String product) {
		List<String> urls = getItemButtonTapCancelUrls("STICKERTRAY");
		Requests.sendTrackingPingWithSessionTime(urls, product, BaseActivity.timeSinceFirstBoot());
	}

	/**
	 * Sends no ping when the composer has no plus button.
	 */
	static public void sendPlusButtonTrackingPing(String product) {
		ImageOnImageButton button = ComponentFacade.getMainForumScreen().getComposer().getPlusButton();
		if (button != null) {
			List<String> urls = button.getTracking().getButtonTap();
			Requests.sendTrackingPingWithSessionTime(urls, product, BaseActivity.timeSinceFirstBoot());
		}
	}

	/**
	 * Scans the main composer's user items for the first title that exactly equals name
	 * (case-sensitive). The first match wins on duplicates, and null is returned when no title
	 * matches.
	 */
	static List<String> getItemButtonTapUrls(String name) {
		List<ComposerItem> items = ComponentFacade.getMainForumScreen().getComposer().getUserItems();
		List<String> urls = null;

		for (int i = 0; i < items.size(); i++) {
			if (items.get(i).getTitle().equals(name)) {
				urls = items.get(i).getTracking().getButtonTap();
				break;
			}
		}

		return urls;
	}

	/**
	 * Same lookup as getItemButtonTapUrls, returning the matched item's cancel-tap URLs.
	 */
	static List<String> getItemButtonTapCancelUrls(String name) {
		List<ComposerItem> items = ComponentFacade.getMainForumScreen().getComposer().getUserItems();
		List<String> urls = null;

		for (int i = 0; i < items.size(); i++) {
			if (items.get(i).getTitle().equals(name)) {
				urls = items.get(i).getTracking().getButtonTapCancel();
				break;
			}
		}

		return urls;
	}

	/**
	 * One instance serves both search and trending. request holds the call in flight so a new call
	 * can cancel it, and lastQuery holds the search term that results are filtered against; it is
	 * null for trending.
	 */
	static class HashtagSearchCallback extends RequestCallback<Hashtags, ComposerPresenter> {

		private String lastQuery;
		private Cancelable request;

		private HashtagSearchCallback(ComposerPresenter presenter) {
			super(presenter);
		}

		@Override
		public void onSuccessCalled(Hashtags response, ComposerPresenter arg) {
			onHashtagsLoaded(response, arg);
		}

		@Override
		public void onFailureCalled(ApiException exception, ComposerPresenter errorArg) {
			onHashtagsFailed(exception, errorArg);
		}

		/**
		 * lastQuery is cleared here only when a request was pending.
		 */
		private void cancelRequest() {
			if (request != null) {
				request.cancel();
				request = null;
				lastQuery = null;
			}
		}

		private void searchHashtags(String searchterm) {
			cancelRequest();

			String url = ComponentFacade.getNetworkResources().getHashtagSearchURL();
			lastQuery = searchterm;
			request = Requests.hashtagSearch(this, url, lastQuery);
		}

		private void loadTrendingHashtags() {
			cancelRequest();
			// Trending results must not be filtered, so the query is cleared even when no request
			// was cancelled.
			lastQuery = null;
			String url = ComponentFacade.getNetworkResources().getTrendingHashtagsURL();
			request = Requests.trendingHashtags(this, url);
		}

		/**
		 * A null or empty response clears the list. For a search, the stored query loses its first
		 * character and non-matching tags are removed from the response list in place. For
		 * example, "#ro" becomes "ro", keeping "rock" and dropping "pop". A one-character query
		 * skips filtering, and a list filtered down to nothing is still passed to setHashTagList.
		 */
		public void onHashtagsLoaded(Hashtags response, ComposerPresenter arg) {
			if (response != null && !StringUtils.isEmpty(response.getHashtags())) {
				// Drop the first character of the query.
				if (lastQuery != null) {
					int queryLength = lastQuery.length();
					if (queryLength > 1) {
						lastQuery = lastQuery.substring(1, queryLength);

						// Remove any search results whose tag does not start with the query.
						List<Hashtag> tagList = response.getHashtags();
						// The index moves on only when a tag is kept, because remove shifts the
						// next tag into slot i.
						for (int i = 0; i < tagList.size(); ) {
							Hashtag tag = tagList.get(i);
							if (!tag.getTag().startsWith(lastQuery)) {
								tagList.remove(i);
							} else {
								i++;
							}
						}
					}
				}
				arg.view.setHashTagList(response.getHashtags());
				request = null;
			} else {
				arg.view.clearHashTagList();
				request = null;
			}
		}

		/**
		 * A failure clears the list and forgets the request, so the next search starts fresh.
		 */
		public void onHashtagsFailed(ApiException exception, ComposerPresenter arg) {
			StringUtils.handleError(exception);
			arg.view.clearHashTagList();
			request = null;
		}
	}

	/**
	 * Passes the chosen tag to the view, if the presenter is still alive.
	 */
	public static class HashtagSelectionListener implements ComposerHashTagAdapter.ComposerHashTagSelectedListener {

		private WeakReference<ComposerPresenter> presenterRef;

		private HashtagSelectionListener(ComposerPresenter presenter) {
			presenterRef = new WeakReference<>(presenter);
		}

		@Override
		public void onHashTagSelected(Hashtag hashTag) {
			ComposerPresenter presenter = presenterRef.get();
			if (presenter != null) {
				presenter.view.hashTagSelected(hashTag);
			}
		}
	}

	/**
	 * Posts to the creator-answer create URL; CreatorAnswerCallback sends the chat messages
	 * afterwards on both success and failure.
	 */
	private void sendQaMedia() {
		NetworkResources feedResources = ComponentFacade.getNetworkResources();
		String url = feedResources.getCreatorAnswerCreateUrl();
		Requests.sendQAMedia(new CreatorAnswerCallback(this), url);
	}

	/**
	 * On success, stores the new answer id in qaListener if QA mode is still on, then sends the
	 * chat messages. On failure, ends QA mode, shows the failure toast and still sends the
	 * messages.
	 */
	static class CreatorAnswerCallback implements ResponseCallback<CreatorAnswer> {

		private ComposerPresenter presenter;

		private WeakReference<ComposerPresenter> presenterRef;

		public CreatorAnswerCallback(ComposerPresenter presenter) {
			presenterRef = new WeakReference<>(presenter);
		}

		@Override
		public void onSuccess(CreatorAnswer response) {
			handleAnswerCreated(response);
		}

		private boolean hasPresenter() {
			presenter = presenterRef.get();
			return presenter != null;
		}

		public void handleAnswerCreated(CreatorAnswer creatorAnswer) {
			if (hasPresenter()) {
				if (presenter.qaListener != null) {
					presenter.qaListener.setAnswer(creatorAnswer.getCreatorAnswerId());
				}
				presenter.view.sendChatMessages();
			}
		}

		@Override
		public void onFailure(ApiException e) {
			if (hasPresenter()) {
				presenter.resetQa();
				presenter.view.showToastMessage(R.string.answer_publish_fail);
				presenter.view.sendChatMessages();
			}
		}
	}

	private void clearQaRequest() {
		qaListener = null;
	}
}
