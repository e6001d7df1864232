package com.daltaro.model;

import android.net.Uri;
import android.os.Bundle;

import java.util.List;

public class PushNotification {

	private String notificationId;
	private DeepLink deepLink;
	private String subject;
	private String body;
	private String userProfileUrl;
	private String mediaPreviewUrl;
	/**
	 * Kept as the raw string from the bundle and never parsed into a number.
	 */
	private String mBadgeCount;

	public static final String KEY_SUBJECT = "subject";
	public static final String KEY_BODY = "body";
	public static final String KEY_NOTIFICATION_ID = "notification_id";
	public static final String KEY_USER_PROFILE = "creator_profile_image_path";
	public static final String KEY_MEDIA_PREVIEW = "media_preview_image_path";
	public static final String KEY_DEEPLINK = "deeplink";
	public static final String KEY_BADGE_COUNT = "badge_count";

	/**
	 * Private, so instances come only from fromBundle.
	 */
	private PushNotification() { }

	public static PushNotification fromBundle( Bundle bundle ) {

		// Returns null for a null or empty bundle, so callers must check the result.
		PushNotification notification = null;

		if( bundle != null && !bundle.isEmpty() ) {

			notification = new PushNotification();

			// Subject and body are always read; Bundle.getString gives null when the key is
			// absent.
			notification.subject = bundle.getString( KEY_SUBJECT );
			notification.body = bundle.getString( KEY_BODY );

			// Each optional key is read only when present, so absent keys leave the field null; a
			// missing deeplink leaves deepLink null rather than a DEFAULT link.
			if( bundle.containsKey( KEY_NOTIFICATION_ID ) ) {
				notification.notificationId = bundle.getString( KEY_NOTIFICATION_ID );
			}
			if( bundle.containsKey( KEY_DEEPLINK ) ) {
				notification.deepLink = new DeepLink( bundle.getString( KEY_DEEPLINK ) );
			}
			if( bundle.containsKey( KEY_USER_PROFILE ) ) {
				notification.userProfileUrl = bundle.getString( KEY_USER_PROFILE );
			}
			if( bundle.containsKey( KEY_MEDIA_PREVIEW ) ) {
				notification.mediaPreviewUrl = bundle.getString( KEY_MEDIA_PREVIEW );
			}
			if( bundle.containsKey( KEY_BADGE_COUNT ) ){
				notification.mBadgeCount = bundle.getString( KEY_BADGE_COUNT );
			}
		}

		return notification;
	}

	public String getSubject() {
		return subject;
	}

	public String getBody() {
		return body;
	}

	public DeepLink getDeepLink() {
		return deepLink;
	}

	public String getNotificationId() {
		return notificationId;
	}

	/**
	 * The only setter, so the subject can be replaced after the notification is built, for example
	 * before display.
	 */
	public void setSubject( String subject ) {
		this.subject = subject;
	}

	public String getUserProfileUrl() {
		return userProfileUrl;
	}

	public String getMediaPreviewUrl() {
		return mediaPreviewUrl;
	}

	public String getBadgeCount() {
		return mBadgeCount;
	}

	public static class DeepLink {

		public static final String KEY_ANDROID_DEEPLINK = "android_deeplink";

		private DeepLinkType deepLinkType;
		private List<String> segments = null;
		private Uri uri;

		private DeepLink() {
		}

		/**
		 * Both public constructors call init, which fills the type and segments from the URI.
		 */
		public DeepLink( Uri deepLinkUri ) {
			uri = deepLinkUri;
			init();
		}

		public DeepLink( String deepLinkString ) {
			uri = Uri.parse( deepLinkString );
			init();
		}

		private void init() {
			deepLinkType = DeepLinkType.from( uri.getAuthority() );
			segments = uri.getPathSegments();
		}

		public Uri getUri() {
			return uri;
		}

		public DeepLinkType getDeepLinkType() {
			return deepLinkType;
		}

		public List<String> getSegments() {
			return segments;
		}
	}

	public enum DeepLinkType {
		INBOX( "inbox" ),
		PROFILE( "profile" ),
		COMMENT( "comment" ),
		CONTENT( "content" ),
		STREAM( "stream" ),
		HASHTAG( "hashtag" ),
		DISCOVER( "discover" ),
		CREATEPOLL( "createPoll" ),
		CREATEMEDIA( "createMedia" ),
		CREATETEXT( "createText" ),
		CREATEREMIX( "createRemix" ),
		WEBBROWSER( "webBrowser" ),
		WEBURL( "webURL" ),
		WEBCONTENT( "webContent" ),
		HIDDENWEBURL( "hiddenWebURL" ),
		HIDDENWEBCONTENT( "hiddenWebContent" ),
		SETTINGS( "settings" ),
		COMPOSE( "compose" ),
		LOGIN( "login" ),
		ADDCOMMENT( "addComment" ),
		EDITPROFILE( "editProfile" ),
		PASSWORDRESET( "passwordReset" ),
		PASSWORDRESETTOKEN( "passwordResetToken" ),
		NOTIFICATION( "notification" ),
		VIP( "vipForum" ),
		ROOM( "room" ),
		DEFAULT( "unknown" );

		private final String mUriAuthority;

		DeepLinkType( String uriAuthority ) {
			mUriAuthority = uriAuthority;
		}

		/**
		 * Scans the values in declaration order and matches case-insensitively, so "Profile" gives
		 * PROFILE; a null or unmatched authority, as well as "unknown", gives DEFAULT.
		 */
		private static DeepLinkType from( String deepLinkUriAuthority ) {
			for( DeepLinkType type : values() ) {
				if( type.mUriAuthority.equalsIgnoreCase( deepLinkUriAuthority ) ) {
					return type;
				}
			}

			return DEFAULT;
		}
	}
}
