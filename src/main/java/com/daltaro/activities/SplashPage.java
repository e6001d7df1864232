/*
 * Startup screen that waits for storage permission on Android M and later, loads the app's init
 * data in the background, tries an automatic login, and then sends the user to the login page, a
 * share-publishing flow or the configured home screen. Progress arrives through a model listener.
 * The INIT event sets initFinished and starts the login attempt. INIT, LOGIN and LOGOUT events all
 * end in proceedAfterInit. App init is marked complete only once init has finished, loginPending
 * is set and the startup tracker is no longer running, and routing waits for that. Activity
 * results that arrive before INIT are held and replayed when INIT arrives.
 */
package com.daltaro.activities;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

import com.creator.wassabiproductions.R;
import com.facebook.cache.disk.DiskCacheConfig;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.daltaro.StringUtils;
import com.daltaro.UserSettings;
import com.daltaro.VictoriousApp;
import com.daltaro.model.ComponentFacade;
import com.daltaro.model.ComponentFactory;
import com.daltaro.model.Model;
import com.daltaro.model.PerfAnalytics;
import com.daltaro.model.Screen;
import com.daltaro.model.festival.UserLogin;
import com.daltaro.net.Requests;
import com.daltaro.net.TrackingRequest;
import com.daltaro.support.ApiException;
import com.daltaro.support.ErrorCode;
import com.daltaro.utils.FacebookLogin;
import com.daltaro.utils.PermissionCallback;
import com.daltaro.utils.PermissionRequester;
import com.daltaro.utils.PushNotifications;
import com.daltaro.utils.StartupTracker;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;

public class SplashPage extends BaseActivity implements PermissionCallback
{
	/**
	 * Only one result is kept, so a second result before INIT replaces the first; the INIT handler
	 * replays and clears it.
	 */
	PendingResult pendingResult = null;
	ModelEventListener modelListener = new ModelEventListener(this);
	PermissionRequester permissionHelper;
	/**
	 * Set only by the INIT event; it gates result replay in onActivityResult and
	 * completeInitIfReady, and stops startInit from loading init data a second time.
	 */
	private boolean initFinished = false;
	Intent intent;
	/**
	 * True once no login request is outstanding: set when auto-login started nothing, for
	 * anonymous accounts, or when a LOGIN or LOGOUT event arrives.
	 */
	private boolean loginPending = false;
	/**
	 * Keeps failures to at most one dialog, since several model failures can arrive.
	 */
	private boolean dialogShown = false;
	StartupTracker startupTracker;

	@Override
	protected void addAlertListener()
	{

	}

	@Override
	protected void removeAlertListener()
	{

	}

	@Override
	protected void createPage(Bundle savedInstanceState)
	{
		trackStartupPerf();
		intent = getIntent();
		startupTracker = new StartupTracker(this);

		// When init already completed in this process, a notification launch only records the
		// notification id and clears stored notifications; otherwise skipAppStartTracking is
		// called.
		if(model.isAppInitComplete())
		{
			if(hasNotificationExtra())
			{
				setNotificationId(intent.getExtras().getString("notification_id"));
				UserSettings.getInstance().clearNotifications();
			}
		}
		else
			skipAppStartTracking();
	}

	private void trackStartupPerf()
	{
		PerfAnalytics.startTrackingFor(PerfAnalytics.Event.SHOW_SPLASH);

		// Users with a valid stored login are timed to app start; the rest are timed to the
		// registration screen.
		if(hasValidLogin())
			PerfAnalytics.startTrackingFor(PerfAnalytics.Event.APP_START);
		else
			PerfAnalytics.startTrackingFor(PerfAnalytics.Event.SHOW_REGISTRATION);
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		// From Android M on, write permission is requested at runtime; a true result lets init
		// start now, otherwise startInit waits for onRequestPermissionsResult.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		{
			permissionHelper = new PermissionRequester(PermissionRequester.Permission.WRITE,
					getResources().getString(R.string.permissions_write_external_storage_denied_dialog),
					getResources().getString(R.string.permissions_write_external_storage_never_ask_dialog),
					this);

			if (permissionHelper.requestPermissions(this))
				startInit();
		}
		else
			startInit();
	}

	/**
	 * If init is already complete the user is routed at once. Otherwise the listener is registered
	 * before loading starts so the INIT event cannot be missed, and the load runs off the main
	 * thread unless INIT was already seen.
	 */
	void startInit()
	{
		initFresco();
		if (model.isAppInitComplete())
		{
			routeToNextScreen();
		}
		else
		{
			model.addListener(modelListener, new Model.Event[]{Model.Event.INIT, Model.Event.LOGIN, Model.Event.LOGOUT});

			if (!initFinished)
			{
				AsyncTask.execute(new Runnable()
				{
					@Override
					public void run()
					{
						model.loadInitData();
					}
				});
			}
		}
	}

	public void initFresco()
	{
		// Disk cache in the app cache dir, capped at 30 MiB normally (31457280 = 30 × 1048576), 10
		// MiB on low disk space and 2 MiB on very low disk space.
		final DiskCacheConfig diskCacheConfig = DiskCacheConfig.newBuilder(getApplicationContext())
		        .setBaseDirectoryPath(getApplicationContext().getCacheDir())
		        .setBaseDirectoryName("image_cache")
		        .setMaxCacheSize(31457280L)
		        .setMaxCacheSizeOnLowDiskSpace(10485760L)
		        .setMaxCacheSizeOnVeryLowDiskSpace(2097152L)
		        .build();

		final ImagePipelineConfig config = ImagePipelineConfig.newBuilder(getApplicationContext())
				.setMainDiskCacheConfig(diskCacheConfig)
		        .build();

		Fresco.initialize(getApplicationContext(), config);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		if (permissionHelper.handleResult(this, requestCode, grantResults))
			startInit();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Results before INIT are deferred; the INIT handler replays them through this method
		// after setting initFinished.
		if(initFinished)
			super.onActivityResult(requestCode, resultCode, data);
		else
			pendingResult = new PendingResult(requestCode, resultCode, data);
	}

	// Activity result held back until init has finished.
	private static class PendingResult
	{
		private final int requestCode;

		private final int resultCode;

		private final Intent data;

		public PendingResult(int requestCode, int resultCode, Intent data)
		{
			this.requestCode = requestCode;
			this.resultCode = resultCode;
			this.data = data;
		}

		public int getRequestCode()
		{
			return requestCode;
		}

		public int getResultCode()
		{
			return resultCode;
		}

		public Intent getData()
		{
			return data;
		}
	}

	/**
	 * Returns true when a login request was started or the account is anonymous. A false result
	 * tells the INIT handler no LOGIN event is coming, so it sets loginPending itself; with
	 * auto-login off it is always false.
	 */
	boolean attemptAutoLogin()
	{
		boolean startedLogin = false;
		final UserSettings userSettings = UserSettings.getInstance();

		if (userSettings.isAutoLogin())
		{
			startedLogin = true;
			final UserLogin userLogin = model.getUserLogin();

			// A token counts as fresh for 1814400000 ms (21 days) after getTokenInit; a fresh
			// token plus a true loginFallback() skips any new login request.
			final boolean isLoginValid = (System.currentTimeMillis() - userSettings.getTokenInit() < 1814400000L);
			if (userLogin != null && userLogin.getToken() != null && isLoginValid && model.loginFallback())
			{
				return false;
			}

			switch (userSettings.getAccountType())
			{
				case "anonymous":
				{
					// Anonymous accounts need no request: loginPending is set here and true is
					// still returned.
					loginPending = true;
					break;
				}
				case "default":
				{
					if (userLogin != null && userLogin.hasValidEmail())
					{
						model.login(userLogin.getEmail(), userLogin.getPassword());
					}
					else
					{
						// Without a valid email no request is made, so false makes the caller set
						// loginPending.
						startedLogin = false;
					}
					break;
				}
				case "facebook":
				{
					FacebookLogin.logInWithBasicPermissions(SplashPage.this);
					break;
				}
				case "twitter":
				{
					if (userSettings.isLoggedIn())
					{
						model.loginTwitter(userSettings.getOwnTwitterToken(), userSettings.getOwnSecretToken(), userSettings.getTwitterUserId());
					}
					else
					{
						startedLogin = false;
					}
					break;
				}
				default:
				{
					startedLogin = false;
					break;
				}
			}
		}
		return startedLogin;
	}

    /**
     * Permission-helper callback; runs the same readiness check and routing as a model event.
     */
    @Override
    public void onPermissionsReady()
    {
	    proceedAfterInit();
    }

	@Override
	protected void onStop()
	{
		super.onStop();
		PerfAnalytics.endTrackingFor(PerfAnalytics.Event.SHOW_SPLASH);
	}

	@Override
	protected void onDestroy()
	{
		// Unregisters the same three events that startInit registered.
		model.removeListener(modelListener, new Model.Event[]{Model.Event.INIT, Model.Event.LOGIN, Model.Event.LOGOUT});
		super.onDestroy();
	}

	/**
	 * Holds the activity weakly so the model's reference to this listener does not keep a finished
	 * activity alive; events after it is gone are dropped.
	 */
	private static class ModelEventListener implements Model.ModelListener
	{
		WeakReference<SplashPage> activityRef;

		public ModelEventListener(SplashPage activity)
		{
			activityRef = new WeakReference<SplashPage>(activity);
		}

		@Override
		public void onModelChanged(Model model, Model.Event event, Object data)
		{
			SplashPage activity = activityRef.get();
			if (activity != null)
			{
				switch (event)
				{
					case INIT:
					{
						// Set before the pending result is replayed, so onActivityResult hands it
						// to the base class instead of deferring it again.
						activity.initFinished = true;
						activity.startupTracker.start();

						if (activity.pendingResult != null)
						{
							activity.onActivityResult(activity.pendingResult.getRequestCode(), activity.pendingResult.getResultCode(), activity.pendingResult.getData());
							activity.pendingResult = null;
						}

						// Mark deep link intents unless the app was opened from a notification
						if (!activity.hasNotificationExtra() && activity.hasDeepLinkData())
						{
							activity.intent.putExtra("android_deeplink", true);
						}

						// Reports the notification id or deep-link URI of the launch intent to the
						// init tracking URLs.
						activity.sendTrackingPing();
						if (!activity.attemptAutoLogin())
						{
							activity.loginPending = true;
						}

						PushNotifications.registerStoredToken();
						break;
					}
					case LOGIN:
					case LOGOUT:
					{
						activity.loginPending = true;
						break;
					}
					default:
						break;
				}
				// Every event re-checks readiness; routing happens only after completeInitIfReady
				// has marked init complete.
				activity.proceedAfterInit();
			}
		}

		@Override
		public void onModelFailure(Model model, Model.Event event, Throwable error)
		{
			SplashPage activity = activityRef.get();
			if (activity != null)
			{
				StringUtils.logException(error);

				if (event == Model.Event.LOGIN)
				{
					// A failed login is answered with a logout rather than a dialog.
					model.logout();
				}
				else if (event == Model.Event.LOGOUT && error instanceof ApiException
															&& ((ApiException) error).getError().getCode() == ErrorCode.INVALID_USER.getCode())
				{
					// An invalid user on logout shows no dialog.
				}
				else
				{
					// Defaults to the no-internet text; an ApiException carrying a non-DEFAULT
					// error shows that error's own message.
					String message = ErrorCode.INTERNET_NOT_CONNECTED.getMessage();
					if (error instanceof ApiException && ((ApiException) error).getError() != ErrorCode.DEFAULT)
					{
						message = ((ApiException) error).getError().getMessage();
					}

					if (!activity.dialogShown)
					{
						activity.dialogShown = true;
						// The dialog cannot be cancelled, and OK closes the splash screen.
						new AlertDialog.Builder(activity).setMessage(message).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								activity.finish();
							}
						}).setCancelable(false).show();
					}
				}
			}
		}
	}

	private void proceedAfterInit()
	{
		completeInitIfReady();

		// Streams are preloaded only for logged-in users, before routing away.
		if(model.isAppInitComplete())
		{
			if (model.isLoggedIn())
				loadAllStreams();

			routeToNextScreen();
		}
	}

	/**
	 * Without a valid stored login the login page opens and finishes this activity itself.
	 * Otherwise, share intents are published for non-anonymous accounts, anonymous accounts get a
	 * toast naming the app, and other intents open home; in each case the splash then finishes.
	 */
	private void routeToNextScreen()
	{
		if(!hasValidLogin())
			openLoginPage();
		else
		{
			if(Intent.ACTION_SEND.equals(intent.getAction()))
			{
				if(!model.isAnonAccount())
					handleShareIntent();
				else
					Toast.makeText(SplashPage.this, getString(R.string.native_share_error, model.getInitData().getAppName()), Toast.LENGTH_LONG).show();
			}
			else
				openHomeActivity();

			finish();
		}
	}

	private void openHomeActivity()
	{
		// Declared outside the try so the catch block can log them; bundle stays null.
		@SuppressWarnings("rawtypes") Class home = null;
		Bundle bundle = null;

		try
		{
			home = model.getInitData().getScaffold().getHandler();

			StringUtils.startActivity(SplashPage.this, home, intent, Intent.FLAG_ACTIVITY_CLEAR_TOP, bundle);
		}
		catch(RuntimeException error)
		{
			StringBuilder logMessage = new StringBuilder();

			logMessage.append("SplashPage.transitionToHomeActivity() ");
			logMessage.append("\n").append("SplashPage activity: ").append(SplashPage.this);
			logMessage.append("\n").append("SplashPage home: ").append(home);
			logMessage.append("\n").append("SplashPage intent: ").append(intent.toString());
			logMessage.append("\n").append("SplashPage bundle: ").append(bundle);
			logMessage.append("\n").append("SplashPage error: ").append(error);

			StringUtils.logError(TrackingRequest.CLIENT_ERROR_START_ACTIVITY_FAILED, logMessage.toString());

			if(VictoriousApp.isCrashlyticsEnabled())
				com.b.a.a_2.a(logMessage.toString());

			// Rethrown after logging, so the failure still reaches the caller.
			throw error;
		}
	}

	private void openLoginPage()
	{
		Intent loginIntent = new Intent(this, LoginAndRegistrationPage.class);
		startActivity(loginIntent);
		finish();
	}

	/**
	 * Travels through the attached intent data to find the attached media URI and MimeType
	 */
	private void handleShareIntent()
	{
		// Only the first clip item and the first MIME type are used. A type containing neither
		// "image" nor "video" starts nothing, and routeToNextScreen still finishes the splash.
		ClipData intentData = intent.getClipData();
		if(intentData != null && intentData.getItemCount() > 0)
		{
			Uri dataUri = intentData.getItemAt(0).getUri();
			String path = StringUtils.getPathFromUri(this, dataUri);

			//if a valid path was found, check what type of media it is then publish
			if(path != null)
			{
				String mimeType = intentData.getDescription().getMimeType(0);
				if(mimeType != null)
				{
					File inputFile = new File(path);
					if(mimeType.contains("image"))
						WorkspaceActivity.startPublish(this, inputFile, WorkspaceActivity.MediaType2.IMAGE_EXTERNAL_PUBLISH, Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
					else if(mimeType.contains("video"))
						WorkspaceActivity.startPublish(this, inputFile, WorkspaceActivity.MediaType2.VIDEO_EXTERNAL_PUBLISH, Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
				}
			}
		}
	}

	private void completeInitIfReady()
	{
		// All three must hold: INIT seen, no login outstanding, and the tracker started on INIT no
		// longer running.
		if (initFinished && loginPending && !startupTracker.isRunning())
			model.setAppInitComplete();
	}

	private boolean hasNotificationExtra()
	{
		return intent != null && intent.getExtras() != null && intent.hasExtra("notification_id");
	}

	private boolean hasDeepLinkData()
	{
		return intent != null && intent.getData() != null;
	}

	/**
	 * Id priority is the notification_id extra, then the deep-link URI, then an empty string.
	 */
	private void sendTrackingPing()
	{
		List<String> initTrackingUrls = model.getInitData().getTracking().getInit();
		String notificationId = "";

		if (hasNotificationExtra())
		{
			notificationId = intent.getExtras().getString("notification_id");
		}
		else if (hasDeepLinkData())
		{
			notificationId = intent.getData().toString();
		}

		Requests.sendTrackingPingForNotification(initTrackingUrls, notificationId);
	}

	/**
	 * Uses the same account-type switch as attemptAutoLogin, but without the token-age check and
	 * without sending requests. Anonymous and facebook accounts are valid whenever auto-login is
	 * on, default accounts need a valid email, and twitter accounts need isLoggedIn.
	 */
	boolean hasValidLogin()
	{
		final UserSettings userSettings = UserSettings.getInstance();
		boolean hasValidLogin = false;

		String accountType = userSettings.getAccountType();

		if (userSettings.isAutoLogin())
		{
			switch (accountType)
			{
				case "anonymous":
				{
					hasValidLogin = true;
					break;
				}
				case "default":
				{
					UserLogin userLogin = model.getUserLogin();
					if (userLogin != null && userLogin.hasValidEmail())
					{
						hasValidLogin = true;
					}
					break;
				}
				case "facebook":
				{
					hasValidLogin = true;
					break;
				}
				case "twitter":
				{
					if (userSettings.isLoggedIn())
					{
						hasValidLogin = true;
					}
					break;
				}
				default:
				{
					break;
				}
			}
		}

		return hasValidLogin;
	}

	/**
	 * Multi-screens are flattened one level: each child screen loads its own stream, and every
	 * other screen loads its own.
	 */
	private void loadAllStreams()
	{
		ComponentFactory.getTopNavMenu();

		List<Screen> screens = model.getScreens();
		for (Screen screen : screens)
		{
			if (screen instanceof Screen.BasicMultiScreen)
			{
				List<Screen> subScreens = ((Screen.BasicMultiScreen) screen).getScreens();
				for (int i = 0; i < subScreens.size(); i++)
				{
					loadStreamFor(subScreens.get(i));
				}
			}
			else
			{
				loadStreamFor(screen);
			}
		}
	}

	/**
	 * Skips screens without a stream and screens whose stream URL or type resolves to null.
	 */
	private void loadStreamFor(Screen screen)
	{
		if (screen.doesScreenHaveStream())
		{
			String streamUrl = ComponentFacade.getStreamUrlFor(screen);
			String streamType = ComponentFacade.getStreamTypeFor(screen);

			if (streamUrl != null && streamType != null)
			{
				model.loadStream(screen.getId(), streamUrl, streamType);
			}
		}
	}
}
