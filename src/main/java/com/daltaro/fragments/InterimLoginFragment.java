package com.daltaro.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.creator.wassabiproductions.R;
import com.daltaro.UIFactory;
import com.daltaro.model.Font;
import com.daltaro.model.Model;
import com.daltaro.model.Screen.LoginAndRegistrationScreen.LoadingScreen;
import com.daltaro.model.festival.UserLogin;
import com.daltaro.support.ApiException;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.ref.WeakReference;

/**
 * Fragment to present an interim loading screen that is shown for
 * screen transitions during login/registration activities.
 */
public class InterimLoginFragment extends AbstractFragment {
    private static final String KEY_SCREEN = "screen";

    /** Used to identify the state of the account creation (whether or not it has finished). */
    public static final int DEFAULT = 0;
    public static final int FAILED = 1;
    public static final int SUCCESS = 2;

    /**
     * SOURCE retention keeps the annotation for tooling only; it is absent at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface AccountCreateState {}

    /**
     * Shown in order, one frame every ELLIPSES_ANIM_DELAY ms, so a full cycle of four frames takes
     * 1200 ms.
     */
    private static final String[] mEllipses = {"", ".", "..", "..."};
    private static final int UPDATE_ELLIPSES = 1;
    private static final int ELLIPSES_ANIM_DELAY = 300;

    private TextView mPrompt;
    private View mRoot;
    private TextView mEllipsesText;
    private int mEllipsesIndex;

    /**
     * Package-private so the static inner classes can read and write them.
     */
    AccountCreateListener mAccountCreateListener;
    /**
     * Holds a login outcome that arrived while paused. onResume replays it and then resets it to
     * DEFAULT.
     */
    int mAccountCreateState = DEFAULT;
    Handler mHandler;
    boolean mPaused;

    /**
     * Kept only so a failure that arrived while paused can be replayed in onResume.
     */
    private Throwable mModelError;

    /**
     * Call back for login activities when interim screens finish.
     *
     * Activities hosting this fragment must implement this interface.
     */
    public interface InterimLoginScreenCallback {
        void onSignInComplete(boolean userLoggedIn);

        void onSignInSubmitFinished();
    }

    InterimLoginScreenCallback mCallback;

    public InterimLoginFragment() {}

    /**
     * Creates an interim screen fragment for a given screen.
     *
     * @param screen loading screen configuration information.
     * @return a prepared fragment.
     */
    public static InterimLoginFragment createAndPrepareFragment(LoadingScreen screen) {
        // Create a new InterimLoginFragment instance.
        InterimLoginFragment f = new InterimLoginFragment();
        // Supply screen model as an argument.
        Bundle args = new Bundle();
        args.putSerializable(KEY_SCREEN, screen);
        f.setArguments(args);
        return f;
    }

    //----------------------------------------------------------------------------------
    // AbstractFragment
    //----------------------------------------------------------------------------------

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // this makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
        try {
            mCallback = (InterimLoginScreenCallback) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                + " must implement InterimLoginScreenCallback");
        }
    }

    @Override
    protected void create(Bundle savedInstanceState) {
        super.create(savedInstanceState);
        mAccountCreateListener = new AccountCreateListener(this);
        // The listener stays registered across pause and resume until onDestroy. That is why
        // outcomes arriving while paused are stored rather than dropped.
        model.addListener(mAccountCreateListener, Model.Event.LOGIN);
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.fragment_interrim_login, container, false);
        mPrompt = (TextView) mRoot.findViewById(R.id.interim_login_text);
        mEllipsesText = (TextView) mRoot.findViewById(R.id.ellipses);
        // Handler is used to display loading animation
        mHandler = new EllipsesHandler(this);
        return mRoot;
    }

    @Override
    public void onResume() {
        super.onResume();
        mPaused = false;

        if (mAccountCreateState == SUCCESS) {
            // If the account creation finished while the fragment was paused, continue
            // forward with the accountCreateListener method with saved information.
            mAccountCreateListener.onModelChanged(model, Model.Event.LOGIN, model.getUserLogin());
        } else if (mAccountCreateState == FAILED) {
            // Same for failure.
            mAccountCreateListener.onModelFailure(model, Model.Event.LOGIN, mModelError);
        }

        // Resetting after replay means a stored outcome is delivered only once.
        mAccountCreateState = DEFAULT;

        // Animate progress indicator.
        mEllipsesIndex = mEllipses.length - 1;
        // The index starts at the last frame, so the first update after 300 ms shows "..." and the
        // next wraps to "".
        mHandler.sendEmptyMessageDelayed(UPDATE_ELLIPSES, ELLIPSES_ANIM_DELAY);
    }

    @Override
    public void onPause() {
        super.onPause();
        mPaused = true;
        // handleMessage reschedules itself, so the loop keeps running unless its pending message
        // is removed here.
        mHandler.removeMessages(UPDATE_ELLIPSES);
    }

    @Override
    protected void activityCreated(Bundle savedInstanceState) {
        // Configure interface based on a model.
        LoadingScreen screen = (LoadingScreen) getArguments().getSerializable(KEY_SCREEN);
        // With no screen argument, the layout keeps its own background, text and colours.
        if (screen != null) {
            // Apply background.
            screen.getBackground().stylizeViewBackground(mRoot);
            // Apply prompt.
            mPrompt.setText(screen.getPrompt());
            int color = screen.getColorText();
            mPrompt.setTextColor(color);
            // Apply ellipses color
            mEllipsesText.setTextColor(color);

            // Apply font
            Font font = screen.getFontHeading1();
            // The font is optional; without it both views keep their layout font.
            if (font != null) {
                UIFactory.applyFont(mPrompt, font);
                UIFactory.applyFont(mEllipsesText, font);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        model.removeListener(mAccountCreateListener, Model.Event.LOGIN);
    }

    //----------------------------------------------------------------------------------
    // Inner Classes
    //----------------------------------------------------------------------------------

    static class AccountCreateListener implements Model.ModelListener {
        private WeakReference<InterimLoginFragment> mRef;

        public AccountCreateListener(InterimLoginFragment f) {
            mRef = new WeakReference<>(f);
        }

        @Override
        public void onModelChanged(Model model, Model.Event eventName, Object newValue) {
            InterimLoginFragment f = mRef.get();
            if (f != null) {
                // Callbacks into the activity are deferred while paused; onResume replays this
                // outcome.
                if (f.mPaused) {
                    // Fragment has been paused during account creation,
                    // remember it was successful.
                    f.mAccountCreateState = SUCCESS;
                    return;
                }
                UserLogin login = ((UserLogin) newValue);
                boolean accountCreated = login.isComplete();
                // Reports logged-in only when the login is complete and the user is not new. A new
                // user or an incomplete login gives false.
                f.mCallback.onSignInComplete(accountCreated && !login.isNewUser());
            }
        }

        @Override
        public void onModelFailure(Model model, Model.Event eventName, Throwable error) {
            InterimLoginFragment f = mRef.get();
            if (f != null) {
                if (f.mPaused) {
                    // Fragment has been paused during account creation
                    // and it failed, remember it.
                    f.mAccountCreateState = FAILED;  // will be executed on resume.
                    f.mModelError = error;
                    return;
                }
                f.mCallback.onSignInSubmitFinished();
                // Only an ApiException carries a message to show. Other errors end silently after
                // onSignInSubmitFinished.
                if (!(error instanceof ApiException)) {
                    return;
                }
                ApiException apiException = (ApiException) error;
                Toast.makeText(f.getActivity(),
                    apiException.getError().getMessage(),
                    Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Handler for showing loading animation ("...")
     */
    private static class EllipsesHandler extends Handler {

        private final WeakReference<InterimLoginFragment> mInterimLoginFragment;

        public EllipsesHandler(InterimLoginFragment interimLoginFragment) {
            mInterimLoginFragment = new WeakReference<InterimLoginFragment>(interimLoginFragment);
        }

        @Override
        public void handleMessage(Message msg) {
            InterimLoginFragment interimLoginFragment = mInterimLoginFragment.get();
            if (interimLoginFragment != null) {
                interimLoginFragment.updateEllipses();
                // Keeps rescheduling until the fragment is gone or onPause removes the pending
                // message.
                sendEmptyMessageDelayed(UPDATE_ELLIPSES, ELLIPSES_ANIM_DELAY);
            }
        }
    }

    /**
     * Updates the ellipses at the end of progress text.
     */
    private void updateEllipses() {
        // Wraps before indexing, so the index cycles 0..3 and never reads past the array.
        if (mEllipsesIndex >= mEllipses.length) mEllipsesIndex = 0;
        mEllipsesText.setText(mEllipses[mEllipsesIndex++]);
    }
}
