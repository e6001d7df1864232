/*
 * Wraps each server call the app makes in a static method that builds the request object for that
 * call and hands it to a new VolleyTask together with a ResponseCallback. Methods that return
 * Cancelable pass on the handle from execute. Methods with no callback parameter pass an
 * IgnoredCallback, so their results and failures are dropped. The collection-based tracking
 * methods do nothing when StringUtils.isEmpty reports the collection empty, and otherwise start
 * one separate task per URI in iteration order. No state is shared between calls, because every
 * call creates its own task and request.
 */
package com.daltaro.net;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.daltaro.support.callback.ResponseCallback;
import com.daltaro.support.ApiException;
import com.daltaro.StringUtils;
import com.daltaro.model.Alert;
import com.daltaro.model.CreatorAnswer;
import com.daltaro.model.DevicePreferences;
import com.daltaro.model.Experiment;
import com.daltaro.model.Feed;
import com.daltaro.model.GifImage;
import com.daltaro.model.Hashtag;
import com.daltaro.model.InitData;
import com.daltaro.model.MediaUpload;
import com.daltaro.model.Model;
import com.daltaro.model.NotificationsPayload;
import com.daltaro.model.PerfAnalytics;
import com.daltaro.model.PurchaseProducts;
import com.daltaro.model.Sequence;
import com.daltaro.model.TextOnlyUpload;
import com.daltaro.model.Users;
import com.daltaro.model.festival.ChatRooms;
import com.daltaro.model.festival.Hashtags;
import com.daltaro.model.festival.PurchaseData;
import com.daltaro.model.festival.Stickers;
import com.daltaro.model.festival.SubscriptionSku;
import com.daltaro.model.festival.Token;
import com.daltaro.model.festival.User;
import com.daltaro.model.festival.UserLogin;
import com.daltaro.model.festival.UsernameValidation;
import com.daltaro.model.festival.ViewedContent;
import com.daltaro.model.festival.ViewedContents;
import com.daltaro.net.commands.UnreadNotificationCountRequest;
import com.daltaro.net.commands.VoteUserRequest;
import com.daltaro.utils.Cancelable;

import java.util.Collection;
import java.util.List;

/**
 * Static entry points for the app's network requests.
 */
public final class Requests {
	/**
	 * Builds a TemplateRequest, whose processData parses the template into InitData and also
	 * writes the raw response to the local file cache. The callback receives the parsed data, and
	 * the cache is refreshed whether or not anyone uses the result.
	 */
	public static Cancelable getTemplateInitData(@Nullable ResponseCallback<InitData> callback) {
		return new VolleyTask<InitData>(callback).execute(new TemplateRequest());
	}
	
	/**
	 * For callers that need only the caching side effect of TemplateRequest: the parsed InitData
	 * reaches an IgnoredCallback and is discarded.
	 */
	public static Cancelable getTemplateInitData() {
		return getTemplateInitData(new IgnoredCallback<InitData>());
	}
	
	/**
	 * The three feed methods differ only in which request type is built from the config. All three
	 * deliver ViewedContents.
	 */
	public static Cancelable getFestivalFeed(ResponseCallback<ViewedContents> callback, FestivalFeedConfig config) {
		return new VolleyTask<ViewedContents>(callback).execute(new FestivalFeedRequest(config));
	}
	
	public static Cancelable getCinemaFeed(ResponseCallback<ViewedContents> callback, CinemaFeedConfig config) {
		return new VolleyTask<ViewedContents>(callback).execute(new CinemaFeedRequest(config));
	}
	
	public static Cancelable getContentFeed(ResponseCallback<ViewedContents> callback, ContentFeedConfig config) {
		return new VolleyTask<ViewedContents>(callback).execute(new ContentFeedRequest(config));
	}
	
	/**
	 * The callback is typed for Object, so callers get no specific model type back from flagging.
	 */
	public static Cancelable flag(ResponseCallback<Object> callback, String contentId, String url) {
		return new VolleyTask<Object>(callback).execute(new FlagContentRequest(contentId, url));
	}

	/**
	 * The arguments reach StickerCreationRequest in the same order they arrive here. The response
	 * is delivered as ViewedContents, not as a single sticker.
	 */
	public static Cancelable createSticker(ResponseCallback<ViewedContents> callback, long time, String roomId, String stickerId, String url) {
		return new VolleyTask<ViewedContents>(callback).execute(new StickerCreationRequest(time, roomId, stickerId, url));
	}
	
	/**
	 * The request comes from the DeleteContentRequest factory rather than a constructor.
	 */
	public static Cancelable delete(ResponseCallback<Object> callback, String contentId) {
		return new VolleyTask<Object>(callback).execute(DeleteContentRequest.getDeleteContentRequest(contentId));
	}

    /**
     * The list the callback receives has already been filtered by SequenceGetRequest.processData,
     * which drops sequences with neither a category nor a stream content type.
     */
    @Deprecated
	public static Cancelable getSequence(ResponseCallback<List<Sequence>> callback, String sequenceId) {
		return new VolleyTask<List<Sequence>>(callback).execute(new SequenceFetchRequest(sequenceId));
	}

    public static Cancelable getViewedContent(ResponseCallback<ViewedContent> callback, String url, String contentId,
        String userId) {
        // The factory takes userId before contentId, the reverse of this method's parameter
        // order. Keep that order when editing.
        return new VolleyTask<ViewedContent>(callback).execute(ViewedContentRequest.getContentFetchRequest(url,
            userId, contentId));
    }

    /**
     * The overload with only a url uses the single-argument factory, so no user or content id is
     * sent.
     */
    public static Cancelable getViewedContent(ResponseCallback<ViewedContent> callback, String url) {
        return new VolleyTask<ViewedContent>(callback).execute(ViewedContentRequest.getContentFetchRequest(url));
    }

	/**
	 * Both arguments are marked non-null. The type argument of VolleyTask is inferred from the
	 * callback as Feed, and pageNumber is passed unchanged to FeedRequest.
	 */
	public static Cancelable getFeed(@NonNull ResponseCallback<Feed> callback, @NonNull String url, int pageNumber) {
		return new VolleyTask<>(callback).execute(new FeedRequest(url, pageNumber));
	}

	/**
	 * page is handed unchanged to SequenceUserRequest. The result is a sequence list like the one
	 * from getSequence.
	 */
	@Deprecated
	public static Cancelable getSequenceByUser(ResponseCallback<List<Sequence>> callback, String userId, int page) {
		return new VolleyTask<List<Sequence>>(callback).execute(new SequenceUserRequest(userId, page));
	}

    /**
     * The varargs array goes whole to one UserInfoFetchRequest, so several screen names share a
     * single request. A call with no names passes an empty array.
     */
    @Deprecated
    public static Cancelable getUsers(ResponseCallback<List<User>> callback, String... screenNames) {
        return new VolleyTask<List<User>>(callback).execute(new UserInfoFetchRequest(screenNames));
    }

	public static Cancelable getCreators(ResponseCallback<Users> callback, String uri) {
		return new VolleyTask<>(callback).execute(new CreatorsRequest(uri));
	}
	
	/**
	 * Takes no url: the request object fixes its own endpoint.
	 */
	public static Cancelable suggestedUserDiscover(ResponseCallback<List<User>> callback) {
		return new VolleyTask<List<User>>(callback).execute(new SuggestedUserDiscoverRequest());
	}

    public static Cancelable hashtagSearch(ResponseCallback<Hashtags> callback, String url, String query) {
        return new VolleyTask<Hashtags>(callback).execute(new SearchHashtagsRequest(url, query));
    }

	/**
	 * query and page go straight to GifSearchRequest, with no empty-query check here.
	 */
	public static Cancelable searchGif(ResponseCallback<List<GifImage>> callback, String query, int page) {
		return new VolleyTask<List<GifImage>>(callback).execute(new GifSearchRequest(query, page));
	}

	public static Cancelable trendingGifs(ResponseCallback<List<GifImage>> callback, int page) {
		return new VolleyTask<List<GifImage>>(callback).execute(new TrendingGifsRequest(page));
	}

	public static Cancelable trendingHashtags(ResponseCallback<Hashtags> callback, String uri) {
		return new VolleyTask<Hashtags>(callback).execute(new TrendingHashtagsRequest(uri));
	}
	
	public static Cancelable login(ResponseCallback<UserLogin> callback, String username, String password) {
		return new VolleyTask<UserLogin>(callback).execute(new LoginRequest(username, password));
	}
	
	public static Cancelable logout(ResponseCallback<Object> callback) {
		return new VolleyTask<Object>(callback).execute(new LogoutRequest());
	}
	
	/**
	 * Builds the same AccountCreateFacebookRequest as createAccountViaFacebook, so Facebook login
	 * and Facebook account creation send identical requests.
	 */
	public static Cancelable facebookLogin(ResponseCallback<UserLogin> callback, String userId) {
		return new VolleyTask<UserLogin>(callback).execute(new AccountCreateFacebookRequest(userId));
	}
	
	/**
	 * Builds the same AccountCreateTwitterRequest, with the same argument order, as
	 * createAccountViaTwitter.
	 */
	public static Cancelable twitterLogin(ResponseCallback<UserLogin> callback, String oauthToken, String oauthSecret, String userId) {
		return new VolleyTask<UserLogin>(callback).execute(new AccountCreateTwitterRequest(oauthToken, oauthSecret, userId));
	}
	
	public static Cancelable forgotPwd(ResponseCallback<String> callback, String email) {
		return new VolleyTask<String>(callback).execute(new ForgotPwdRequest(email));
	}

	/**
	 * ResetPwdRequest copies newPassword onto the parsed UserLogin, so the callback receives a
	 * login record that carries the password just set.
	 */
	public static Cancelable resetPwd(ResponseCallback<UserLogin> callback, String newPassword, String token, String deviceToken) {
		return new VolleyTask<UserLogin>(callback).execute(new ResetPwdRequest(newPassword, token, deviceToken));
	}
	
	/**
	 * createAccount and updateAccount build the same request class and differ only in the factory
	 * used, newCreateRequest or newUpdateRequest.
	 */
	public static Cancelable createAccount(ResponseCallback<UserLogin> callback, User userToCreate, String url) {
	    AccountCreateRequest request = AccountCreateRequest.newCreateRequest(userToCreate, url);
	    return new VolleyTask<UserLogin>(callback).execute(request);
	}
	
	public static Cancelable updateAccount(ResponseCallback<UserLogin> callback, User userToUpdate, String url) {
	    AccountCreateRequest request = AccountCreateRequest.newUpdateRequest(userToUpdate, url);
	    return new VolleyTask<UserLogin>(callback).execute(request);
	}
	
	public static Cancelable createAccountViaFacebook(ResponseCallback<UserLogin> callback, String userId) {
		return new VolleyTask<UserLogin>(callback).execute(new AccountCreateFacebookRequest(userId));
	}

	public static Cancelable createAccountViaTwitter(ResponseCallback<UserLogin> callback, String oauthToken, String oauthSecret, String userId) {
		return new VolleyTask<UserLogin>(callback).execute(new AccountCreateTwitterRequest(oauthToken, oauthSecret, userId));
	}
	
	/**
	 * The callback is typed for a list of strings returned after the push token is registered.
	 */
	public static Cancelable registerForPushNotifications(ResponseCallback<List<String>> callback,  String token) {
		return new VolleyTask<List<String>>(callback).execute(new RegisterPushIdRequest(token));
	}
	
	public static Cancelable getNotificationsList(ResponseCallback<NotificationsPayload> callback, String uri) {
		return new VolleyTask<NotificationsPayload>(callback).execute(new NotificationsListRequest(uri));
	}
	
	/**
	 * Fire-and-forget: the outcome goes to an IgnoredCallback, and the returned Cancelable is the
	 * caller's only handle.
	 */
	public static Cancelable markAllNotificationsRead(String uri) {
		return new VolleyTask<Void>(new IgnoredCallback<Void>()).execute(new NotificationMarkReadRequest(uri));
	}
	
	/**
	 * A uri that StringUtils.isEmpty reports as empty starts no task.
	 */
	public static void sendTrackingPing(String uri) {
		if (!StringUtils.isEmpty(uri)) {
			new VolleyTask<Void>(new IgnoredCallback<Void>()).execute(TrackingRequest.createPingTrackingRequest(uri));
		}
	}

	/**
	 * There is no batching. A collection of three URIs starts three independent tasks, each with
	 * its own IgnoredCallback.
	 */
	public static void sendTrackingPing(Collection<String> uriList) {
		if (!StringUtils.isEmpty(uriList)) {
			for (String uri: uriList) {
				new VolleyTask<Void>(new IgnoredCallback<Void>()).execute(TrackingRequest.createPingTrackingRequest(uri));
			}
		}
	}
	
	/**
	 * Each URI is paired with the same parentId. The empty check covers only the collection, not
	 * parentId.
	 */
	public static void sendTrackingPingWithParentId(Collection<String> uriList, String parentId) {
 		if (!StringUtils.isEmpty(uriList)) {
			for (String uri: uriList) {
				new VolleyTask<Void>(new IgnoredCallback<Void>()).execute(TrackingRequest.createParentIdRequest(uri, parentId));
			}
		}
	}
	
	public static void sendTrackingPingWithParentIdAndContext(Collection<String> uriList, String parentId, String context) {
 		if (!StringUtils.isEmpty(uriList)) {
			for (String uri: uriList) {
				new VolleyTask<Void>(new IgnoredCallback<Void>()).execute(TrackingRequest.createParentIdAndContextRequest(uri, parentId, context));
			}
		}
	}
	
	/**
	 * Same as the three-argument overload, but messageContext is also passed to the factory for
	 * every URI.
	 */
	public static void sendTrackingPingWithParentIdAndContext(Collection<String> uriList, String parentId, String context, String messageContext) {
 		if (!StringUtils.isEmpty(uriList)) {
			for (String uri: uriList) {
				new VolleyTask<Void>(new IgnoredCallback<Void>()).execute(TrackingRequest.createParentIdAndContextRequest(uri, parentId, context, messageContext));
			}
		}
	}
	
	/**
	 * Despite the method name, only each URI is passed. The factory receives no room, trigger or
	 * content id from here.
	 */
	public static void sendTrackingPingWithRoomIdAndTriggerAndContentId(Collection<String> uriList) {
 		if (!StringUtils.isEmpty(uriList)) {
			for (String uri: uriList) {
				new VolleyTask<Void>(new IgnoredCallback<Void>()).execute(TrackingRequest.createRoomIdAndTriggerAndContentIdRequest(uri));
			}
		}
	}
	
	public static void sendTrackingPingWithReferrer(Collection<String> uriList, String trackingParams) {
 		if (!StringUtils.isEmpty(uriList)) {
			for (String uri: uriList) {
				new VolleyTask<Void>(new IgnoredCallback<Void>()).execute(TrackingRequest.createInstallReferrerRequest(uri, trackingParams));
			}
		}
	}

    /**
     * Unlike the URI-list pings, this sends one request with no empty check, since its endpoint
     * comes from AppStoreTrackingRequest itself.
     */
    public static void sendAppStoreInstallTrackingPing() {
        new VolleyTask<Void>(new IgnoredCallback<Void>()).execute(new AppStoreTrackingRequest());
    }

    /**
     * referrer goes to the request unchecked, so an empty referrer is still sent.
     */
    public static void sendAppStoreInstallTrackingPingWithReferrer(String referrer) {
        new VolleyTask<Void>(new IgnoredCallback<Void>()).execute(new AppStoreTrackingRequest(referrer));
    }
	
	public static void sendComponentViewTrackingPing(Collection<String> uriList) {
		if (!StringUtils.isEmpty(uriList)) {
			for (String uri: uriList) {
				new VolleyTask<Void>(new IgnoredCallback<Void>()).execute(TrackingRequest.createComponentViewTrackingRequest(uri));
			}
		}
	}

	public static void sendComponentViewTrackingPing(Collection<String> uriList, String parentId) {
		if (!StringUtils.isEmpty(uriList)) {
			for (String uri: uriList) {
				new VolleyTask<Void>(new IgnoredCallback<Void>()).execute(TrackingRequest.createComponentViewTrackingRequest(uri, parentId));
			}
		}
	}
	
	public static void sendContentTrackingPing(Collection<String> uriList) {
		if (!StringUtils.isEmpty(uriList)) {
			for (String uri: uriList) {
				new VolleyTask<Void>(new IgnoredCallback<Void>()).execute(TrackingRequest.createContentTrackingRequest(uri));
			}
		}
	}
	
	/**
	 * loadTime and viewTime are passed unchanged, and identically, to the video-stop factory for
	 * every URI.
	 */
	public static void sendTrackingPingWithLoadTimeAndViewTime(Collection<String> uriList, long loadTime, long viewTime) {
		if (!StringUtils.isEmpty(uriList)) {
			for (String uri: uriList) {
				new VolleyTask<Void>(new IgnoredCallback<Void>()).execute(TrackingRequest.createVideoStopTrackingRequest(uri, loadTime, viewTime));
			}
		}
	}

	/**
	 * sessionTime is an int here, and it is passed unchanged along with parentId.
	 */
	public static void sendTrackingPingWithSessionTime(Collection<String> uriList, String parentId, int sessionTime) {
		if (!StringUtils.isEmpty(uriList)) {
			for (String uri: uriList) {
				new VolleyTask<Void>(new IgnoredCallback<Void>()).execute(TrackingRequest.createSessionTimeRequest(uri, parentId, sessionTime));
			}
		}
	}

	public static void sendTrackingPingWithSessionTime(Collection<String> uriList, int sessionTime) {
		if (!StringUtils.isEmpty(uriList)) {
			for (String uri: uriList) {
				new VolleyTask<Void>(new IgnoredCallback<Void>()).execute(TrackingRequest.createSessionTimeRequest(uri, sessionTime));
			}
		}
	}
	
	/**
	 * toString is called on originType and accountType inside the loop. They must be non-null
	 * whenever the collection is non-empty, or the first iteration throws a NullPointerException.
	 */
	public static void sendTrackingPingForLogin(Collection<String> uriList, int seconds, TrackingRequest.Origin originType,
	    TrackingRequest.AccountType accountType) {
		if (!StringUtils.isEmpty(uriList)) {
			for (String uri: uriList) {
				new VolleyTask<Void>(new IgnoredCallback<Void>()).execute(TrackingRequest.createTrackingRequestWithScreenAndAccountType(uri, seconds, originType.toString(), accountType.toString()));
			}
		}
	}
	
    public static void sendTrackingPingForNotification(Collection<String> uriList, String parentId) {
		if (!StringUtils.isEmpty(uriList)) {
			for (String uri: uriList) {
				new VolleyTask<Void>(new IgnoredCallback<Void>()).execute(TrackingRequest.createNotificationTrackingRequest(uri, parentId));
			}
		}
	}

	/**
	 * Delegates each URI to the single-url overload, which runs its own empty check. An empty
	 * entry inside a non-empty collection is therefore skipped on its own.
	 */
	public static void sendTrackingPingForAppError(Collection<String> uriList, int errorCode, String error) {
		if (!StringUtils.isEmpty(uriList)) {
			for (String uri: uriList) {
				sendTrackingPingForAppError(uri, errorCode, error);
			}
		}
	}

	/**
	 * The chain Model.getInstance().getInitData().getTrackingResources() must yield non-null
	 * objects, or this throws a NullPointerException before the url is ever checked.
	 */
	public static void sendTrackingPingForAppError(int errorCode, String error) {
	    sendTrackingPingForAppError(Model.getInstance().getInitData().getTrackingResources().getErrorAnalyticsUrl(), errorCode, error);
	}

	/**
	 * The url is marked nullable, and the StringUtils.isEmpty check decides whether any request is
	 * started.
	 */
	public static void sendTrackingPingForAppError(@Nullable String errorAnalyticsUrl, int errorCode, String error) {
	    if (!StringUtils.isEmpty(errorAnalyticsUrl)) {
		    new VolleyTask<Void>(new IgnoredCallback<Void>()).execute(TrackingRequest.createAppErrorTrackingRequest(errorAnalyticsUrl, errorCode, error));
	    }
    }
	
    public static Cancelable getStickerTray(ResponseCallback<Stickers> callback, String uri) {
		return new VolleyTask<Stickers>(callback).execute(new StickerTrayRequest(uri));
	}
    
	/**
	 * The count arrives as an Integer in the callback.
	 */
	public static Cancelable getUnreadNotificationCount(ResponseCallback<Integer> callback, String uri) {
		return new VolleyTask<Integer>(callback).execute(new UnreadNotificationCountRequest(uri));
	}

    @Deprecated
	public static Cancelable uploadMedia(ResponseCallback<String> callback, MediaUpload upload) {
		return new VolleyTask<String>(callback).execute(new MediaUploadRequest(upload));
	}

	/**
	 * Unlike the deprecated uploadMedia, the target url and roomId come from the caller instead of
	 * from the request object.
	 */
	public static Cancelable uploadComposerMedia(ResponseCallback<String> callback, MediaUpload upload, String url, String roomId) {
		return new VolleyTask<String>(callback).execute(new ComposerMediaUploadRequest(upload, url, roomId));
    }

    /**
     * contentId is added to the text-only upload request. The stray comma placement has no effect
     * on argument order.
     */
    public static Cancelable uploadComposerTextOnly(ResponseCallback<String> callback, TextOnlyUpload upload, String url, String roomId, String contentId) {
        return new VolleyTask<String>(callback).execute(new ComposerTextOnlyUploadRequest(upload, url
            , roomId, contentId));
    }

	public static Cancelable sendQAMedia(ResponseCallback<CreatorAnswer> callback, String uri) {
		return new VolleyTask<CreatorAnswer>(callback).execute(new QAMediaPost(uri));
	}
	
	public static Cancelable getTos(ResponseCallback<String> callback) {
		return new VolleyTask<String>(callback).execute(new TOSRequest());
	}

    /**
     * The outcome is ignored even though a Cancelable is returned.
     */
    public static Cancelable performanceAnalyticsTrack(PerfAnalytics.TrackObject trackObject) {
        return new VolleyTask<Void>(new IgnoredCallback<Void>()).execute(new PerfAnalyticsRequest(trackObject));
    }

    /**
     * The callback is read from the config instead of a parameter, and VolleyTask's type argument
     * is inferred from it.
     */
    public static Cancelable getRelatedContentForUser(RelatedContentRequestConfig relatedContentConfig) {
		return new VolleyTask<>(relatedContentConfig.getCallback()).execute(new RelatedContentForUserRequest(relatedContentConfig));
    }
    
    public static Cancelable getDevicePreferences(ResponseCallback<DevicePreferences> callback) {
        return new VolleyTask<DevicePreferences>(callback).execute(new DevicePreferencesGetRequest());
    }

	/**
	 * url is required and userId may be null. Both go to the ChatTokenRequest factory.
	 */
	public static Cancelable getChatToken(ResponseCallback<Token> callback, @NonNull String url, @Nullable String userId) {
		return new VolleyTask<Token>(callback).execute(ChatTokenRequest.getTokenRequest(url, userId));
	}
	
	/**
	 * Fire-and-forget: only the url is sent, and the response is discarded.
	 */
	public static Cancelable closeVipEvent(@NonNull final String url) {
     return new VolleyTask<Void>(new IgnoredCallback<Void>()).execute(new CloseVipEventRequest(url));
    }
	
	public static Cancelable updateDevicePreferences(ResponseCallback<DevicePreferences> callback, DevicePreferences pref) {
        return new VolleyTask<DevicePreferences>(callback).execute(new DevicePreferencesPostRequest(pref));
    }

    public static Cancelable getSubscribedHashtags(ResponseCallback<List<Hashtag>> callback, int currentPage) {
        return new VolleyTask<List<Hashtag>>(callback).execute(new SubscribedHashtagsRequest(currentPage));
    }

    /**
     * No callback is taken, so a failed vote is not reported to the caller.
     */
    public static Cancelable vote(String contentId, String voteUrl, String deepLink, String additionalContext) {
		return new VolleyTask<Void>(new IgnoredCallback<Void>()).execute(new VoteContentRequest(contentId, voteUrl, deepLink, additionalContext));
	}

    public static Cancelable getExperiments(ResponseCallback<List<Experiment>> callback) {
        return new VolleyTask<List<Experiment>>(callback).execute(new ExperimentsRequest());
    }
    
    public static Cancelable voteUser(ResponseCallback<Object> callback, String userId, String url) {
    	return new VolleyTask<Object>(callback).execute(new VoteUserRequest(userId, url));
    }

	public static Cancelable createAlert(ResponseCallback<Alert> callback, final String token, final String alertURI) {
		return new VolleyTask<Alert>(callback).execute(new AlertCreateRequest(token, alertURI));
	}
	
	/**
	 * alertId is marked non-null, and the acknowledgement result is discarded.
	 */
	public static Cancelable acknowledgeAlert(@NonNull final String alertId) {
		return new VolleyTask<Void>(new IgnoredCallback<Void>()).execute(new AlertAcknowledgeRequest(alertId));
	}

    public static Cancelable getTutorialChatMessages(ResponseCallback<ViewedContents> callback, String uri) {
        return new VolleyTask<ViewedContents>(callback).execute(new TutorialChatMessagesRequest(uri));
    }

    public static Cancelable validateVipSubscription(ResponseCallback<PurchaseData> callback, String uri, String token, String receipt) {
		return new VolleyTask<PurchaseData>(callback).execute(new VipSubscriptionPostRequest(uri, token, receipt));
	}

    public static Cancelable getUserDetails(ResponseCallback<UserLogin> callback, String url, String userId) {
        return new VolleyTask<UserLogin>(callback).execute(UserInfoRequest.getUserDetails(url, userId));
    }

    /**
     * userId and url are passed to BlockUserRequest in reverse order from this signature's. The
     * outcome is ignored.
     */
    public static Cancelable blockUserRequest(@NonNull final String userId, @NonNull final String url) {
        return new VolleyTask<Void>(new IgnoredCallback<Void>()).execute(new BlockUserRequest(userId, url));
    }

    public static Cancelable getInAppSku(ResponseCallback<SubscriptionSku> callback, String uri) {
        return new VolleyTask<SubscriptionSku>(callback).execute(InAppSkuRequest.getInAppSku(uri));
    }

    public static Cancelable getProductList(ResponseCallback<PurchaseProducts> callback, String uri) {
        return new VolleyTask<PurchaseProducts>(callback).execute(PurchaseProductListRequest.getProducts(uri));
    }

    public static Cancelable validateUsername(ResponseCallback<UsernameValidation> callback, String url, String userName) {
        return new VolleyTask<UsernameValidation>(callback).execute(new ValidateUsernameRequest(url, userName));
    }
    
    public static Cancelable chatRoomsList(ResponseCallback<ChatRooms> callback, String url) {
        return new VolleyTask<ChatRooms>(callback).execute(new ChatRoomsListRequest(url));
    }
    
    /**
     * An empty url sends nothing. Otherwise exactly one ping is sent and its outcome is
     * ignored.
     */
    public static void voteInteraction(String url) {
    	if (!StringUtils.isEmpty(url)) {
    		new VolleyTask<Void>(new IgnoredCallback<Void>()).execute(new PollingPing(url));
    	}
    }
	
	/**
	 * Both methods are empty, so success data and ApiException failures alike are discarded. It is
	 * public and static, so it can be created anywhere a ResponseCallback is required but the
	 * result does not matter.
	 */
	public static class IgnoredCallback<T> implements ResponseCallback<T> {

		@Override
		public void onSuccess(T data) {
		}

		@Override
		public void onFailure(ApiException exception) {
		}

	}
}
