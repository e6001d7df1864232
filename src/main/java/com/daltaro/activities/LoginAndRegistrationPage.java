package com.daltaro.activities;

import android.app.DownloadManager;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.TextureView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.creator.wassabiproductions.R;
import com.daltaro.Screen2;
import com.daltaro.StringUtils;
import com.daltaro.Toolkit;
import com.daltaro.VictoriousApp;
import com.daltaro.fragments.InterimLoginFragment;
import com.daltaro.fragments.RegistrationEmailPasswordFragment;
import com.daltaro.fragments.RegistrationLandingScreenFragment;
import com.daltaro.fragments.RegistrationLoginFragment;
import com.daltaro.fragments.RegistrationNameFragment;
import com.daltaro.fragments.RegistrationProfilePicFragment;
import com.daltaro.fragments.ResetPasswordFragment;
import com.daltaro.fragments.ResetTokenFragment;
import com.daltaro.fragments.SuggestedUsersFragment;
import com.daltaro.model.Asset;
import com.daltaro.model.Background;
import com.daltaro.model.InitData;
import com.daltaro.model.LoginAndRegistrationView;
import com.daltaro.model.Model;
import com.daltaro.model.PerfAnalytics;
import com.daltaro.model.Scaffold;
import com.daltaro.model.Screen;
import com.daltaro.model.Sequence;
import com.daltaro.model.festival.User;
import com.daltaro.net.Requests;
import com.daltaro.net.TrackingRequest;
import com.daltaro.support.ApiException;
import com.daltaro.support.callback.RequestCallback;
import com.daltaro.support.callback.ResponseCallback;
import com.daltaro.thirdparty.exoplayer.ExoPlayerWrapper;
import com.daltaro.utils.Cancelable;
import com.daltaro.utils.FacebookLogin;
import com.daltaro.utils.TwitterLoginCallback;
import com.daltaro.video.BaseVideoPlayer;
import com.daltaro.video.TextureVideoView;
import com.daltaro.video.VideoDownloadCache;
import com.sileria.android.Resource;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * LoginAndRegistrationPage is an activity class which is used to prompt users to log in or sign up according to the
 * login and registration flow.
 */
public class LoginAndRegistrationPage extends BaseActivity implements InterimLoginFragment.InterimLoginScreenCallback,
    RegistrationEmailPasswordFragment.EmailPasswordScreenCallbacks,
    RegistrationLandingScreenFragment.LandingScreenCallbacks, RegistrationLoginFragment.RegistrationLoginCallback,
    RegistrationNameFragment.RegistrationNameScreenCallbacks, RegistrationProfilePicFragment.ProfileAskCallback,
    ResetPasswordFragment.ChangePasswordScreenCallbacks, ResetTokenFragment.ResetTokenScreenCallbacks,
    SuggestedUsersFragment.SuggestedUsersScreenCallbacks {

    /**
     * Video player listener that can be told when a downloaded copy of the video is available.
     */
    abstract class VideoPlayerListener implements ExoPlayerWrapper.ExoPlayerListener {
        /**
         * Called by the download receiver once the cached file for the sequence's first asset
         * exists. The listener decides on playback end whether to seek back or prepare again.
         */
        public abstract void markFirstFrameRendered();
    }

    // Views & Styles
    private Toolbar toolbar;
    TextureVideoView videoPlayer;
    private TextView actionText;
    private TextureView videoTextureView;
    private ImageView logoView;
    private View progressContainer;

    // Dialogs
    private AlertDialog resetPasswordDialog;
    private EditText emailField;

    // Polled/populated data
    private LoginAndRegistrationView.LoginAndRegistrationFlow flow;
    private String privacyUrl;
    private boolean hasLogo;
    private Sequence sequence;
    private TwitterAuthClient twitterAuth;
    private Fragment suggestedUsersFragment;
    private SuggestedUsersCallback suggestedUsersRequest;

    // Callbacks with state
    private Cancelable currentLoginCallback;

    /**
     * Fires for every DownloadManager completion, not just this video's, so it checks the cache
     * file rather than the intent. It is registered in onStart and unregistered in onStop.
     */
    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // sequence stays null until sequenceCallback succeeds, so completions before then are
            // ignored.
            if (sequence != null) {
                File videoFile =
                    VideoDownloadCache.getCacheFile(StringUtils.getAssets(sequence).get(0).getId(),
                                                    LoginAndRegistrationPage.this);

                if (videoFile != null && videoFile.exists()) {
                    playerListener.markFirstFrameRendered();
                }
            }
        }
    };

    /**
     * Track the back stack to update the action text and the toolbar for the current screen.
     */
    private FragmentManager.OnBackStackChangedListener backStackListener = new FragmentManager.OnBackStackChangedListener() {
        @Override
        public void onBackStackChanged() {
            Fragment fragment = getFragmentManager().findFragmentById(R.id.fragment_container);
            actionText.setText(titleFor(fragment));
            // The enabled state follows the title picked by titleFor for the fragment now on top.
            if (actionText.getText() != null) {
                actionText.setEnabled(true);
            } else {
                actionText.setEnabled(false);
            }

            if (fragment instanceof RegistrationLandingScreenFragment) {
                updateToolbarForLanding();
            } else if (fragment instanceof InterimLoginFragment) {
                updateToolbarForStack();
            } else {
                updateToolbarDefault();
            }
        }
    };

    /**
     * Submit the forgot password form on the done action of the keyboard.
     */
    private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                submitForgotPassword();
            }
            // Returning false leaves the editor's default handling of the action in place.
            return false;
        }
    };

    /**
     * This is static, so it is shared by every instance and read from outside through
     * consumeElapsedMillis. A new page overwrites it.
     */
    private static long startTimeMillis;

    /**
     * Handler for the click event on the cancel button on the forgot password dialog.
     */
    private View.OnClickListener cancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            resetPasswordDialog.cancel();
        }
    };

    /**
     * Handler for the click event on the reset button on the forgot password dialog.
     */
    private View.OnClickListener resetClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            submitForgotPassword();
        }
    };

    private ResponseCallback<String> forgotPasswordCallback = new ResponseCallback<String>() {
        @Override
        public void onSuccess(String s) {
            // The response string is passed on as the email for the token screen. The screen is
            // pushed before the progress view is hidden and the dialog is dismissed.
            showResetTokenScreen(s);
            progressContainer.setVisibility(View.GONE);
            resetPasswordDialog.dismiss();
        }

        @Override
        public void onFailure(ApiException e) {
            // On failure the dialog stays open so the user can retry.
            progressContainer.setVisibility(View.GONE);
            Toast.makeText(LoginAndRegistrationPage.this,
                           getResources().getString(R.string.modreg_failure_generic_toast),
                           Toast.LENGTH_LONG).show();
        }
    };

    /**
     * Handle taps on the toolbar action text by submitting the current screen.
     */
    private View.OnClickListener actionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The action is disabled at once so a second tap cannot submit twice. The
            // SubmitFinished and SubmitInvalid callbacks, or the next back stack change, enable it
            // again.
            actionText.setEnabled(false);
            Fragment fragment = getFragmentManager().findFragmentById(R.id.fragment_container);
            if (fragment instanceof RegistrationLandingScreenFragment) {
                showLoginScreen();
            } else if (fragment instanceof RegistrationEmailPasswordFragment) {
                ((RegistrationEmailPasswordFragment) fragment).submitEmailPassword();
            } else if (fragment instanceof RegistrationNameFragment) {
                ((RegistrationNameFragment) fragment).submitName();
            } else if (fragment instanceof RegistrationProfilePicFragment) {
                ((RegistrationProfilePicFragment) fragment).submit();
            } else if (fragment instanceof RegistrationLoginFragment) {
                ((RegistrationLoginFragment) fragment).submitEmailPassword();
            } else if (fragment instanceof ResetTokenFragment) {
                ((ResetTokenFragment) fragment).submitToken();
            } else if (fragment instanceof ResetPasswordFragment) {
                ((ResetPasswordFragment) fragment).submitChangePassword();
            } else if (fragment instanceof SuggestedUsersFragment) {
                ((SuggestedUsersFragment) fragment).continueButton();
            }
        }
    };

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Runs on every focus gain or loss, so the end of SHOW_REGISTRATION tracking can be
        // signalled more than once.
        PerfAnalytics.endTrackingFor(PerfAnalytics.Event.SHOW_REGISTRATION);
    }

    @Override
    protected void createPage(Bundle savedInstanceState) {
        model.setRegisterSessionInBackground(false);
        // The start time comes from the monotonic nanoTime clock in milliseconds, not from
        // wall-clock time. For example, 5,000,000,000 ns becomes 5000 ms.
        startTimeMillis = TimeUnit.MILLISECONDS.convert(System.nanoTime(), TimeUnit.NANOSECONDS);

        setContentView(R.layout.activity_modern_registration);

        // Sign-up tracking starts before any option can be tapped. The start methods later mark
        // the chosen event as in flight.
        PerfAnalytics.startTrackingFor(PerfAnalytics.Event.SIGNUP_EMAIL);
        PerfAnalytics.startTrackingFor(PerfAnalytics.Event.SIGNUP_FACEBOOK);
        PerfAnalytics.startTrackingFor(PerfAnalytics.Event.SIGNUP_TWITTER);

        // This must run before applyLandingBackground, loadBackgroundVideo and
        // updateToolbarForLanding, because they read flow and hasLogo.
        readLandingConfig();
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        actionText = (TextView) findViewById(R.id.action_text);
        logoView = (ImageView) findViewById(R.id.logo);
        actionText.setOnClickListener(actionClickListener);
        privacyUrl = model.getInitData().getPrivacyUrl();
        applyLandingBackground();

        loadBackgroundVideo();
        updateToolbarForLanding();
        // A recreated activity keeps the fragments restored in fragment_container.
        if (savedInstanceState == null) {
            addFragment(new RegistrationLandingScreenFragment(), null, false);
        }
        // The listener is attached after the landing screen is added. The landing toolbar is set
        // directly by updateToolbarForLanding above.
        getFragmentManager().addOnBackStackChangedListener(backStackListener);
    }

    // Hook Methods

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseVideoPlayer();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A null result or a cancellation only removes any loading screen. This includes the
        // Twitter request code, so twitterAuth does not see cancelled results.
        if (data == null || resultCode == RESULT_CANCELED) {
            dismissInterimLogin();
            return;
        }

        Screen2.fromId(requestCode);
        activityResultHandler.onActivityResult(this, requestCode, resultCode, data);

        switch (requestCode) {
            // Profile picture taken in the workspace
            case 9100:
                File pic = StringUtils.getResultFile(data);
                Fragment fragment =
                    getFragmentManager().findFragmentById(R.id.fragment_container);
                // The picture is applied only if the profile picture screen is still on top.
                // Otherwise it is dropped.
                if (fragment instanceof RegistrationProfilePicFragment) {
                    ((RegistrationProfilePicFragment) fragment).applyPicture(pic);
                }
                break;
            // Twitter sign in
            case 140:
                // twitterAuth is only assigned in startTwitterSignUp, before the authorization
                // activity is started.
                twitterAuth.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    // Landing Flow

    /**
     * Retrieve the landing screen configuration.
     */
    private void readLandingConfig() {
        InitData initData = model.getInitData();

        // Each breadcrumb records nullness before the next dereference, so a crash on a missing
        // initData, scaffold or landing screen leaves a trail in the log.
        boolean crashlyticsEnabled = VictoriousApp.isCrashlyticsEnabled();
        if (crashlyticsEnabled) {
            com.b.a.a_2.a("InitData = " + (initData != null));
        }

        Scaffold scaffold = initData.getScaffold();
        if (crashlyticsEnabled) {
            com.b.a.a_2.a("Scaffold = " + (scaffold != null));
        }

        // This cast requires the scaffold's view to be a LoginAndRegistrationFlow. Otherwise it
        // throws ClassCastException.
        flow = (LoginAndRegistrationView.LoginAndRegistrationFlow) scaffold.getLoginAndRegistrationView();

        Screen.LoginAndRegistrationScreen.LandingScreen landingScreen =
            (Screen.LoginAndRegistrationScreen.LandingScreen) flow.getLandingScreen();
        if (crashlyticsEnabled) {
            com.b.a.a_2.a("landingScreen = " + (landingScreen != null));
        }

        if (landingScreen != null) {
            // hasLogo stays false when the flow has no landing screen.
            hasLogo = (landingScreen.getLogo() != null);
        }
    }

    /**
     * Button on landing screen was clicked. Start the sign up option the user chose.
     *
     * @param option The interaction that the user chose.
     */
    @Override
    public void onSignInOptionClicked(String option) {
        // Option strings other than these three are ignored.
        switch (option) {
            case "email":
                startEmailSignUp();
                break;
            case "facebook":
                startFacebookSignUp();
                break;
            case "twitter":
                startTwitterSignUp();
                break;
        }
    }

    /**
     * User selected Email for sign up.
     */
    private void startEmailSignUp() {
        PerfAnalytics.signalEventIsInFlight(PerfAnalytics.Event.SIGNUP_EMAIL);

        // Email sign-up starts at the first registration screen, index 0.
        Fragment fragment = createScreenFragment(0);
        replaceFragmentWithFadeTransitions(fragment, null, true, null);
    }

    /**
     * User selected Facebook for sign up.
     */
    private void startFacebookSignUp() {
        PerfAnalytics.signalEventIsInFlight(PerfAnalytics.Event.SIGNUP_FACEBOOK);

        FacebookLogin.logInWithBasicPermissions(this);
        showInterimLogin();
    }

    /**
     * User selected Twitter for sign up.
     */
    private void startTwitterSignUp() {
        PerfAnalytics.signalEventIsInFlight(PerfAnalytics.Event.SIGNUP_TWITTER);

        // Twitter authorization only starts when the Twitter app is installed.
        if (Toolkit.isPackageInstalled(this, Resource.getString(R.string.twitter_package))) {
            twitterAuth = new TwitterAuthClient();
            twitterAuth.authorize(this, new TwitterLoginCallback(this));
            showInterimLogin();
        } else {
            Toast.makeText(this, Resource.getString(R.string.msg_twitter_not_installed), Toast.LENGTH_LONG).show();
        }

        // The register tap ping is sent whether or not Twitter is installed.
        Requests.sendTrackingPingForLogin(Model.getInstance().getInitData().getTracking().getRegisterButtonTap(),
            timeSinceFirstBoot(),
            TrackingRequest.Origin.UNKNOWN,
            TrackingRequest.AccountType.TWITTER);
    }

    @Override
    public void onToSClicked() {
        Requests.getTos(tosCallback);
    }

    @Override
    public void onPrivacyPolicyClicked() {
        WebViewActivity.openUrl(LoginAndRegistrationPage.this, "url", privacyUrl);
    }

    /**
     * Query for the list of sign in options.
     *
     * @return the list of sign in options.
     */
    @Override
    public List<String> getSignInOptions() {
        return flow.getSignInOptions();
    }

    /**
     * The sign in process has been completed.
     *
     * @param success true to return to the scaffold handler right away, false to continue the registration flow.
     */
    @Override
    public void onSignInComplete(boolean success) {
        // On true the flow ends at once. On false the loading screen is removed and the next
        // registration screen is shown, if there is one.
        if (success) {
            returnToScaffoldHandler();
        } else {
            dismissInterimLogin();
            if (!advanceToNextScreen()) {
                // If at the end of the flow, return to the scaffold handler.
                returnToScaffoldHandler();
            }
        }
    }

    /**
     * User clicked Sign Up on email case.
     *
     * @param cancelCallback a callable function to interrupt loading state
     */
    @Override
    public void onSignUpWithEmailStarted(Cancelable cancelCallback) {
        // Kept so onBackPressed can cancel the pending sign-up. dismissInterimLogin clears it.
        this.currentLoginCallback = cancelCallback;
        showInterimLogin();
    }

    /**
     * User clicked Sign In button.
     *
     * @param cancelCallback a callable function to interrupt loading state
     */
    @Override
    public void onLoginStarted(Cancelable cancelCallback) {
        this.currentLoginCallback = cancelCallback;
        showInterimLogin();
    }

    /**
     * Sign up with email address field validation failed.
     */
    @Override
    public void onSignUpWithEmailSubmitInvalid() {
        dismissInterimLogin();
        actionText.setEnabled(true);
    }

    /**
     * Sign in submit finished.
     */
    @Override
    public void onSignInSubmitFinished() {
        dismissInterimLogin();
        actionText.setEnabled(true);
    }

    /**
     * Change password submit finished.
     */
    @Override
    public void onChangePasswordSubmitFinished() {
        actionText.setEnabled(true);
    }

    /**
     * User clicked Forgot Your Password on Sign In screen.
     */
    @Override
    public void onForgotPasswordLinkClicked() {
        showForgotPasswordDialog();
    }

    /**
     * Login field validation failed.
     */
    @Override
    public void onLoginSubmitInvalid() {
        dismissInterimLogin();
        actionText.setEnabled(true);
    }

    /**
     * A valid name was entered. Continue on in the flow.
     */
    @Override
    public void onEnterNameComplete() {
        if (!advanceToNextScreen()) {
            // If at the end of the flow, return to the scaffold handler.
            returnToScaffoldHandler();
        }
    }

    /**
     * Name submit finished.
     */
    @Override
    public void onEnterNameSubmitFinished() {
        actionText.setEnabled(true);
    }

    /**
     * User wants to take a profile picture.
     */
    @Override
    public void takeProfilePicture() {
        WorkspaceActivity.start(this,
            9100,
            WorkspaceActivity.MediaType2.IMAGE_PROFILE);

    }

    /**
     * Profile picture has been set, move on to the next screen.
     */
    @Override
    public void onProfilePicUpdated() {
        if (!advanceToNextScreen()) {
            // If at the end of the flow, return to the scaffold handler.
            returnToScaffoldHandler();
        }
    }

    /**
     * Profile picture submit finished.
     */
    @Override
    public void onProfilePicSubmitFinished() {
        actionText.setEnabled(true);
    }

    // Reset Password Flow

    /**
     * The reset token was accepted. Now show the screen where the user enters a new password.
     *
     * @param token The token the user received.
     * @param email The email that the token was sent to.
     */
    @Override
    public void onResetTokenComplete(String token, String email) {
        showResetPasswordScreen(token, email);
    }

    /**
     * Reset token submit finished.
     */
    @Override
    public void onResetTokenSubmitFinished() {
        actionText.setEnabled(true);
    }

    /**
     * The password change has been completed.
     */
    @Override
    public void onChangePasswordComplete() {
        returnToScaffoldHandler();
    }

    /**
     * Show the dialog that allows people enter your email to receive a password reset token.
     */
    private void showForgotPasswordDialog() {
        // The dialog is built once and reused. Its views are looked up only after the first
        // show(), because the AlertDialog content view is installed when the dialog is first
        // shown.
        if (resetPasswordDialog == null) {
            createResetPasswordDialog();
            resetPasswordDialog.show();

            int textColor = getResources().getColor(R.color.modreg_default_textcolor);

            emailField = (EditText) resetPasswordDialog.findViewById(R.id.email);
            emailField.getBackground().setColorFilter(textColor, PorterDuff.Mode.SRC_ATOP);
            emailField.setOnEditorActionListener(editorActionListener);

            // forgotPasswordCallback and submitForgotPassword rely on progressContainer and
            // emailField, which exist only after this first show.
            progressContainer = resetPasswordDialog.findViewById(R.id.progress_container);
            ProgressBar progressBar = (ProgressBar) progressContainer.findViewById(R.id.progress_bar);
            progressBar.getIndeterminateDrawable().setColorFilter(textColor, PorterDuff.Mode.SRC_IN);

            resetPasswordDialog.findViewById(R.id.cancel).setOnClickListener(cancelClickListener);
            resetPasswordDialog.findViewById(R.id.reset).setOnClickListener(resetClickListener);
        } else {
            resetPasswordDialog.show();
        }
    }

    private void createResetPasswordDialog() {
        resetPasswordDialog = new AlertDialog.Builder(this).setView(R.layout.reset_password).create();
    }

    /**
     * Submit the email address of the user so the server can email them a password reset token.
     */
    private void submitForgotPassword() {
        // When validation fails, no request is sent and the progress view stays hidden.
        if (StringUtils.validateEmail(emailField, getResources())) {
            progressContainer.setVisibility(View.VISIBLE);
            String email = emailField.getText().toString();
            Requests.forgotPwd(forgotPasswordCallback, email);
        }
    }

    /**
     * Move to the screen where the user is prompted for their reset token.
     *
     * @param email The email address that we're resetting the password on.
     */
    private void showResetTokenScreen(String email) {
        ResetTokenFragment resetTokenFragment = ResetTokenFragment.createAndPrepareFragment(email);
        replaceFragmentWithFadeTransitions(resetTokenFragment, null, true, null);
    }

    /**
     * We have a valid reset token, so now show the password reset screen.
     *
     * @param token The token the user received via email.
     * @param email The email the token is sent to.
     */
    private void showResetPasswordScreen(String token, String email) {
        ResetPasswordFragment resetPasswordFragment = ResetPasswordFragment.createAndPrepareFragment(token, email);
        replaceFragmentWithFadeTransitions(resetPasswordFragment, null, true, null);
    }

    /**
     * Show the next screen on the registration flow.
     *
     * @return true if the next screen has been shown.
     */
    private boolean advanceToNextScreen() {
        // The flow position comes from the "index" argument that createScreenFragment stores. A
        // fragment without arguments gives newIndex 0, so screen 1 is created next. A fragment at
        // index 2 leads to index 3.
        Fragment currentFragment = getFragmentManager().findFragmentById(R.id.fragment_container);
        Bundle currentFragmentArgs = currentFragment.getArguments();
        int newIndex = 0;
        if (currentFragmentArgs != null) {
            newIndex = currentFragmentArgs.getInt("index");
        }
        Fragment fragment = createScreenFragment(newIndex + 1);
        boolean success = false;
        if (fragment != null) {
            // The suggested users request goes out before the fragment is shown.
            // SuggestedUsersCallback fills the list later through the stored
            // suggestedUsersFragment.
            if (fragment instanceof SuggestedUsersFragment) {
                suggestedUsersFragment = fragment;
                suggestedUsersRequest = new SuggestedUsersCallback(this);
                Requests.suggestedUserDiscover(suggestedUsersRequest);
            }
            // Replacing fragments after onSaveInstanceState throws. The failure is reported as
            // false, and callers then return to the scaffold handler.
            try {
                replaceFragmentWithFadeTransitions(fragment, null, true, null);
                success = true;
            } catch (IllegalStateException ise) {
                // Can not perform this action after onSaveInstanceState
                // Ignore
            }
        }
        return success;
    }

    /**
     * User clicks sign in on the landing screen, move to registration login screen.
     */
    private void showLoginScreen() {
        PerfAnalytics.startTrackingFor(PerfAnalytics.Event.LOGIN_EMAIL);
        PerfAnalytics.startTrackingFor(PerfAnalytics.Event.LOGIN_FACEBOOK);
        PerfAnalytics.startTrackingFor(PerfAnalytics.Event.LOGIN_TWITTER);
        replaceFragmentWithFadeTransitions(new RegistrationLoginFragment(), null, true, null);
    }

    /**
     * Show a view on top of the fragment stack that blocks user interaction while signing in.
     */
    private void showInterimLogin() {
        Screen.LoginAndRegistrationScreen.LoadingScreen loadingScreen =
            (Screen.LoginAndRegistrationScreen.LoadingScreen) flow.getLoadingScreen();
        Fragment interimLoginFragment = InterimLoginFragment.createAndPrepareFragment(loadingScreen);
        replaceFragmentWithFadeTransitions(interimLoginFragment, null, true, null);
        // The sign-in request is already out: the view listens for its answer from now on.
        getFragmentManager().executePendingTransactions();
    }

    /**
     * Remove the top fragment if a wait indicator is shown.
     */
    private void dismissInterimLogin() {
        Fragment fragment = getFragmentManager().findFragmentById(R.id.fragment_container);
        if (fragment instanceof InterimLoginFragment) {
            // popBackStackImmediate runs the back stack listener synchronously. Clearing the
            // cancelable means a later back press cannot cancel a login that has already finished.
            getFragmentManager().popBackStackImmediate();
            currentLoginCallback = null;
        }
    }

    /**
     * Retrieves the amount of time since the LoginAndRegistrationPage activity was booted. It
     * internally resets the counter once called.
     *
     * @return time in milliseconds since the LoginAndRegistrationPage activity was initialized.
     */
    public static int consumeElapsedMillis() {
        // A start of 0 means the time was never set or was already consumed, and the result is 0.
        // For example, a start of 5000 read at 7350 returns 2350 and resets the value to 0. The
        // difference is narrowed to int, which holds about 24.8 days of milliseconds.
        long start = startTimeMillis;
        // Reset the number.
        startTimeMillis = 0;
        return start == 0 ? 0 : (int) (TimeUnit.MILLISECONDS.convert(System.nanoTime(), TimeUnit.NANOSECONDS) - start);
    }

    // Landing Page Background

    /**
     * Apply the background settings from landing configuration.
     */
    private void applyLandingBackground() {
        if (flow != null && flow.getLandingScreen() != null) {
            Background landingBackground = flow.getLandingScreen().getBackground();
            // Only a solid color is applied here, and only to the toolbar. Other background types
            // are ignored.
            if (landingBackground != null && landingBackground instanceof Background.SolidColorBackground) {
                toolbar.setBackgroundColor(((Background.SolidColorBackground) landingBackground).getColor());
            }
        }
    }

    /**
     * Start the video load.
     */
    private void loadBackgroundVideo() {
        Background flowBackground = flow.getBackground();
        if (flowBackground instanceof Background.VideoBackground) {
            // The sequence id is the last path segment of the URL. For example,
            // ".../sequence/1234" gives "1234".
            String sequenceId =
                Uri.parse(((Background.VideoBackground) flowBackground).getSequenceURL()).getLastPathSegment();
            Requests.getSequence(sequenceCallback, sequenceId);
        }
    }

    /**
     * Setup the video player and play the sequence.
     */
    private void startBackgroundVideo() {
        videoPlayer = new TextureVideoView(this);
        videoPlayer.setPlayerState(BaseVideoPlayer.PlayerState.MEDIA_PLAYER_PLAYING);

        videoTextureView = new TextureView(getApplicationContext());
        videoPlayer.setScaleType("center_crop");
        RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.layout);
        // Index 0 puts the video behind the layout's other children.
        relativeLayout.addView(videoTextureView, 0);
        videoPlayer.setView(videoTextureView);
        videoPlayer.setAutoPlay(true);

        videoPlayer.setCallback(playerCallbacks);
        videoPlayer.setListener(playerListener);
    }

    /**
     * Shutdown the video player.
     */
    private void releaseVideoPlayer() {
        if (videoPlayer != null) {
            // The field is nulled, so repeated release calls do nothing.
            videoPlayer.onActivityPause();
            videoPlayer = null;
        }
    }

    // Resource Fetch

    /**
     * The video sequence was retrieved.
     */
    private ResponseCallback<List<Sequence>> sequenceCallback = new ResponseCallback<List<Sequence>>() {
        @Override
        public void onSuccess(List<Sequence> sequences) {
            // An empty result leaves the page without a background video.
            if (!sequences.isEmpty()) {
                sequence = sequences.get(0);
                startBackgroundVideo();
            }
        }

        @Override
        public void onFailure(ApiException failure) {
            StringUtils.handleApiError(failure);
        }
    };

    /**
     * Show the retrieved terms of service to the user.
     */
    private ResponseCallback<String> tosCallback = new ResponseCallback<String>() {
        @Override
        public void onSuccess(String html) {
            WebViewActivity.openUrl(LoginAndRegistrationPage.this, "html", html);
        }

        @Override
        public void onFailure(ApiException failure) {
            StringUtils.handleApiError(failure);
        }
    };

    // Video Playback

    /**
     * Issue commands to the video player when requested by the ExoPlayerWrapper.
     */
    BaseVideoPlayer.PlayerCallback playerCallbacks = new BaseVideoPlayer.PlayerCallback() {
        @Override
        public boolean preparePlayer() {
            boolean success = false;
            try {
                // This edits the list that getAssets returned in place before it is passed to
                // createPlayerFromAssets.
                List<Asset> assetList = StringUtils.getAssets(sequence);
                for (int i = 0; i < assetList.size(); i++) {
                    Asset asset = assetList.get(i);
                    if (asset.getData().endsWith(".m3u8")) {
                        // Removes HLS playlists so only the other assets reach the renderer. The
                        // i-- makes up for the shift after a removal: with [a.m3u8, b.mp4], index
                        // 0 is removed, i becomes -1 and then 0, and b.mp4 is checked next.
                        assetList.remove(i--);
                    }
                }

                ExoPlayerWrapper.RendererBuilder builder = BaseVideoPlayer.createPlayerFromAssets(
                    LoginAndRegistrationPage.this,
                    assetList,
                    true,
                    videoPlayer.getView(),
                    2);
                videoPlayer.setRendererBuilder(builder);
                videoPlayer.prepare();
                success = true;
            } catch (IOException ioe) {
                // A failed renderer build is reported as false instead of being thrown.
                success = false;
            }
            return success;
        }

        @Override
        public void handleVideoError() {
            // Do not handle the error.
        }

        @Override
        public void releasePlayer() {
            releaseVideoPlayer();
        }

    };

    /**
     * Watch the player events and restart the video when it ends.
     */
    private VideoPlayerListener playerListener = new ResetPlayerListener(this);

    @Override
    protected void onStart() {
        super.onStart();
        registerReceiver(downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    @Override
    protected void onStop() {
        super.onStop();
        try {
            unregisterReceiver(downloadReceiver);
        } catch (IllegalArgumentException ignore) {
            // The receiver was not registered, ignore.
        }
    }

    // Fragment Factory

    /**
     * Create a fragment at the specified position in the sign up flow.
     *
     * @param index The position of the screen in the array provided by the API server.
     * @return The fragment created at the position or null.
     */
    private Fragment createScreenFragment(int index) {
        Fragment fragment = null;
        // An index is valid while it is below the screen count. With 3 screens, index 3 yields
        // null and the flow ends.
        if (flow.getRegistrationScreens().size() >= index + 1) {
            Screen flowScreen = flow.getRegistrationScreens().get(index);
            Class<? extends Fragment> fragmentClass = (Class) flowScreen.getHandler();
            // When createFragment returns null, no arguments are set and null is returned.
            fragment = StringUtils.createFragment(fragmentClass);
            if (fragment != null) {
                Bundle args = new Bundle();
                // advanceToNextScreen reads this key back to find the next position.
                args.putInt("index", index);
                fragment.setArguments(args);
            }
        }
        return fragment;
    }

    // Top Toolbar

    /**
     * Update the toolbar to be shown over the landing screen.
     */
    private void updateToolbarForLanding() {
        if (hasLogo) {
            logoView.setVisibility(View.VISIBLE);
        } else {
            logoView.setVisibility(View.GONE);
        }

        // The landing screen shows no back or cancel icon.
        toolbar.setNavigationIcon(null);
    }

    /**
     * Present the toolbar over the interim login screen.
     */
    private void updateToolbarForStack() {
        // With more than two entries in fragmentStack the back arrow shows and the logo is hidden.
        // Otherwise the cancel icon and the logo show.
        if (fragmentStack.size() > 2) {
            logoView.setVisibility(View.GONE);
            toolbar.setNavigationIcon(R.drawable.toolbar_back_arrow);
        } else {
            logoView.setVisibility(View.VISIBLE);
            toolbar.setNavigationIcon(R.drawable.toolbar_cancel);
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private void updateToolbarDefault() {
        logoView.setVisibility(View.GONE);
        toolbar.setNavigationIcon(R.drawable.toolbar_back_arrow);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The back stack is popped first, then any pending login is cancelled.
        super.onBackPressed();
        if (currentLoginCallback != null) {
            currentLoginCallback.cancel();
        }
    }

    /**
     * Sign up/in completed. Start the scaffold's handler activity and close this page.
     */
    private void returnToScaffoldHandler() {
        // CLEAR_TOP and finish() keep this page out of the back stack after sign-in.
        StringUtils.launchActivity(this, (Class) model.getInitData().getScaffold().getHandler(), getIntent(),
            Intent.FLAG_ACTIVITY_CLEAR_TOP);
        finish();
    }

    /**
     * The user continued past the suggested users screen. Return to the scaffold handler.
     */
    @Override
    public void onSuggestedUsersContinue() {
        returnToScaffoldHandler();
    }

    /**
     * Pick the action text for the given fragment.
     *
     * @param fragment the fragment currently shown.
     * @return the action text, or null if the fragment has none.
     */
    private String titleFor(Fragment fragment) {
        // The interim loading screen and any other fragment get a null title.
        String title = null;
        if (fragment instanceof RegistrationLandingScreenFragment) {
            title = Resource.getString(R.string.login);
        } else if (fragment instanceof RegistrationEmailPasswordFragment || fragment instanceof RegistrationNameFragment
            || fragment instanceof RegistrationProfilePicFragment || fragment instanceof ResetTokenFragment) {
            title = Resource.getString(R.string.modreg_action_next);
        } else if (fragment instanceof RegistrationLoginFragment || fragment instanceof ResetPasswordFragment
            || fragment instanceof SuggestedUsersFragment) {
            title = Resource.getString(R.string.modreg_action_done);
        }
        return title;
    }

    /**
     * Feeds the suggested users result into the suggested users fragment created by advanceToNextScreen.
     */
    private static class SuggestedUsersCallback extends RequestCallback<List<User>, LoginAndRegistrationPage> {
        /**
         * A static nested class holds no implicit reference to the page. The page is passed back
         * into each callback instead.
         */
        public SuggestedUsersCallback(LoginAndRegistrationPage context) {
            super(context);
        }

        /**
         * Add the suggested users to the UI.
         *
         * @param users Suggested users.
         */
        @Override
        public void onSuccessCalled(List<User> users, LoginAndRegistrationPage context) {
            // Results are dropped when no suggested users fragment was created or the list is
            // null.
            if (context.suggestedUsersFragment != null && users != null) {
                ((SuggestedUsersFragment) context.suggestedUsersFragment).setupUsersList(users);
            }
        }

        /**
         * The suggested users request failed.
         *
         * @param apiException the exception object from the server request.
         */
        @Override
        public void onFailureCalled(ApiException apiException, LoginAndRegistrationPage context) {
            StringUtils.handleApiError(apiException);
        }
    }

}
