/*
 * Builds the shared login and sign-up dialog UI and handles its password-reset flow. createView
 * stacks a blurred background, the main vertical layout and a hidden loading panel in one frame,
 * then calls the subclass's createContent, which can use createFields to build the email, password
 * and confirm fields, a cancel/submit row and a forgot-password link. Each field is wrapped by
 * createEditContainer with a clear icon; onFocusChange and the text watcher's onAction show or
 * hide that icon, using the shared current field. The forgot link opens a reset dialog whose
 * reset() sends a forgot-password request, answered through onSuccess or onFailure. The fragment
 * listens for LOGIN model events only between onResume and onPause, and onModelChanged dismisses
 * it on LOGIN or ACCOUNT_UPDATE.
 */
package com.daltaro.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.StringDef;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.creator.wassabiproductions.R;
import com.daltaro.StringUtils;
import com.daltaro.Toolkit;
import com.daltaro.UIFactory;
import com.daltaro.UserSettings;
import com.daltaro.imagefilter.DefaultBlurFilter;
import com.daltaro.model.Component;
import com.daltaro.model.ComponentAwareHandler;
import com.daltaro.model.LoginAndRegistrationView;
import com.daltaro.model.Model;
import com.daltaro.model.Scaffold;
import com.daltaro.model.Screen;
import com.daltaro.net.Requests;
import com.daltaro.support.ApiException;
import com.daltaro.support.ErrorCode;
import com.daltaro.support.callback.ResponseCallback;
import com.daltaro.utils.FormValidator;
import com.sileria.android.Resource;
import com.sileria.android.Tools;
import com.sileria.android.event.ActionListener;
import com.sileria.android.event.DelayedTextWatcher;
import com.sileria.android.view.LoadingPanel;
import com.sileria.util.Utils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Locale;

/**
 * Abstract class that contains common methods/resources
 * used by the login dialogs.
 */
public abstract class AbstractLoginFragment extends BaseDialogFragment
        implements View.OnClickListener,
                   View.OnFocusChangeListener,
                   ResponseCallback<String>,
                   ComponentAwareHandler,
                   Model.ModelListener,
                   ActionListener {
    /**
     * Account type names; the source-only AccountType annotation lets lint check that an annotated
     * String is one of these four constants.
     */
    public static final String ACCOUNT_TYPE_ANONYMOUS = "anonymous";
    public static final String ACCOUNT_TYPE_DEFAULT = "default";
    public static final String ACCOUNT_TYPE_FACEBOOK = "facebook";
    public static final String ACCOUNT_TYPE_TWITTER = "twitter";
    @Retention(RetentionPolicy.SOURCE)
    @StringDef({ACCOUNT_TYPE_ANONYMOUS, ACCOUNT_TYPE_DEFAULT, ACCOUNT_TYPE_FACEBOOK, ACCOUNT_TYPE_TWITTER})
    public @interface AccountType {}

    protected static final int BACKGROUND_BLUR_RADIUS = 10;

    protected Scaffold scaffold;
    protected Button submit;
    protected LoadingPanel progressWheel;
    /**
     * Assigned only when showForgotDialog runs, so reset() and the non-ForgotPwdFragment branch of
     * onSuccess need the reset dialog to have been shown first.
     */
    protected EditText resetEmail;
    /**
     * The text field that last gained focus; onAction reads it to decide which clear icon to
     * toggle.
     */
    protected EditText current;
    protected EditText email;
    protected EditText password;
    protected EditText confirmPassword;
    protected LoginAndRegistrationView loginAndRegView;
    protected ImageView blurBg;

    protected LinearLayout mainLayout;
    protected Screen screen;

    /**
     * Span over the "reset here" part of the forgot-password text: it is drawn in the link color
     * and underlined, and a tap opens the reset dialog.
     */
    private ClickableSpan forgotClick = new ClickableSpan() {
        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(UIFactory.COLOR_LINK);
            ds.setUnderlineText(true);
        }

        @Override
        public void onClick(View widget) {
            showForgotDialog();
        }
    };

    public AbstractLoginFragment() {
        // Looks up the component tracked for the concrete subclass's class; the cast requires that
        // component to be a Screen.
        screen = (Screen) Component.fetchAndTrackComponent(this.getClass());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void create(Bundle savedInstanceState) {
        // BaseDialogFragment.onCreate calls this only when the model has init data, so it replaces
        // the base style only in that case.
        setStyle(STYLE_NO_FRAME, R.style.FullDialogFragment);
    }

    /**
     * Add listeners for Model Event.LOGIN on onResume.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Paired with the removal in onPause, so model callbacks arrive only while the fragment is
        // resumed.
        Model.getInstance().addListener(this, Model.Event.LOGIN);
    }

    /**
     * Remove listeners for Model Event.LOGIN onPause.
     */
    @Override
    public void onPause() {
        super.onPause();
        Model.getInstance().removeListener(this, Model.Event.LOGIN);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class calls createView only when init data is present, so getInitData() is
        // non-null here.
        scaffold = Model.getInstance().getInitData().getScaffold();
        loginAndRegView = scaffold.getLoginAndRegistrationView();

        mainLayout = new LinearLayout(activity);
        mainLayout.setGravity(android.view.Gravity.FILL_HORIZONTAL | android.view.Gravity.FILL_VERTICAL);
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        mainLayout.setBackgroundColor(Color.WHITE);

        blurBg = new ImageView(activity);
        blurBg.setColorFilter(UIFactory.COLOR_BLUR_FILTER);

        progressWheel = new LoadingPanel(getActivity(),
                android.R.attr.progressBarStyle);
        // Stays hidden until reset() sends a request; onSuccess, onFailure and onModelFailure hide
        // it again.
        progressWheel.setVisibility(View.GONE);

        // Frame children draw in the order they are added: the blurred image at the back, the
        // content anchored to the top, and the loading panel centered over both.
        FrameLayout frame = mTools.newFrame();
        frame.addView(blurBg, Tools.frameParam(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        frame.addView(mainLayout, Tools.frameParam(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
        frame.addView(progressWheel, Tools.frameParam(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        frame.setLayoutParams(new ViewGroup.LayoutParams(
                mTools.width(), mTools.height()));
        frame.setBackgroundColor(Color.WHITE);

        // Runs after mainLayout and blurBg exist, so the subclass can add views to mainLayout and
        // createFields can set the blurred image.
        createContent();

        return frame;
    }

    protected abstract void createContent();

    /**
     * Returns the form inside a ScrollView for the caller to attach. Email is left out for
     * anonymous users, confirmPassword is added for sign-up or anonymous users, and the forgot
     * link appears only for a plain login; for example, isSignUp=false with isAnonUser=true gives
     * password, confirm and the button row.
     */
    protected ViewGroup createFields(boolean isSignUp, boolean isAnonUser) {
        // A focusable, empty view takes focus first, so no text field starts out focused.
        View curFocus = mTools.stamp(mTools.newView(), R.id.focus);
        curFocus.setFocusable(true);
        curFocus.setFocusableInTouchMode(true);
        curFocus.requestFocus();

        email = UIFactory.newEditText(R.string.email_address, mTools);
        email.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        email.setInputType(email.getInputType() | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS |
                InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        // Pre-fills the email with the value StringUtils.getAccountEmail returns for the activity.
        email.setText(StringUtils.getAccountEmail(activity));

        password = UIFactory.newEditText(R.string.password, mTools);
        password.setTransformationMethod(PasswordTransformationMethod.getInstance());
        password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD |
                InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        // In sign-up the confirm field follows password, so the keyboard offers "next"; otherwise
        // it offers "done".
        if (isSignUp) {
            password.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        } else {
            password.setImeOptions(EditorInfo.IME_ACTION_DONE);
        }

        confirmPassword = UIFactory.newEditText(R.string.confirm_password, mTools);
        confirmPassword.setImeOptions(EditorInfo.IME_ACTION_DONE);
        confirmPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
        confirmPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD |
                InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT; the bottom margin separates stacked fields.
        LayoutParams datParam = new LayoutParams(-1, -2);
        datParam.setMargins(0, 0, 0, UIFactory.MARGIN_FIELD);

        Typeface fontFamily = UIFactory.getTypeface(UIFactory.FONT_BUTTON);
        // Submit uses this fragment as its click listener, so taps go through onClick to submit().
        int text = isSignUp ? R.string.sign_up : R.string.login;
        submit = mTools.newButton(text, this);
        submit.setSingleLine(true);
        submit.setBackground(UIFactory.newButtonBackground());
        submit.setTextColor(Color.WHITE);
        submit.setTypeface(fontFamily);
        Tools.setTextSize(submit, UIFactory.FONT_BUTTON.getFontSize());

        Button cancel = new Button(activity);
        cancel.setText(R.string.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
        cancel.setSingleLine(true);
        cancel.setBackgroundResource(R.drawable.black_border_btn);
        cancel.setTextColor(Color.BLACK);
        cancel.setTypeface(fontFamily);
        Tools.setTextSize(cancel, UIFactory.FONT_TITLE.getFontSize());

        // The formatted message contains resetHere, and its index marks where the clickable span
        // goes; for example, if resetHere starts at index 17 and is 10 characters long, the span
        // covers 17 to 27. If the formatted text lacked resetHere, indexOf would return -1 and
        // setSpan would throw.
        String resetHere = Resource.getString(R.string.reset_here);
        String x = Resource.getString(R.string.forgot_password_x, resetHere);
        int idx = x.indexOf(resetHere);
        SpannableString forgot = new SpannableString(x);
        forgot.setSpan(forgotClick, idx, idx + resetHere.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        final TextView link = UIFactory.newLabel("",
                UIFactory.FONT_CAPTION, Color.BLACK, mTools);
        link.setText(forgot);
        link.setPadding(0, UIFactory.PADDING_CONTENT, 0, UIFactory.PADDING_CONTENT);
        link.setGravity(Gravity.CENTER);
        // LinkMovementMethod routes taps on the text to the ClickableSpan's onClick.
        link.setMovementMethod(LinkMovementMethod.getInstance());

        LinearLayout block = new LinearLayout(activity);
        block.setPadding(0, UIFactory.PADDING_CONTENT, 0, UIFactory.PADDING_ICON_HORIZONTAL);
        // Weights 0.4 and 0.6 split the row width between cancel and submit, with 5 units of
        // margin on each side of the gap.
        block.addView(cancel, mTools.setMargin(Tools
                .linearParam(0, -1, 0.4f), 0, 0, 5, 0));
        block.addView(submit, mTools.setMargin(Tools
                .linearParam(0, -2, 0.6f), 5, 0, 0, 0));

        LinearLayout wrap = new LinearLayout(activity);
        wrap.setOrientation(LinearLayout.VERTICAL);
        wrap.setPadding(UIFactory.PADDING_CONTENT, UIFactory.PADDING_DIALOG, UIFactory.PADDING_CONTENT, UIFactory.PADDING_CONTENT);
        wrap.addView(curFocus);
        if (!isAnonUser) {
            wrap.addView(createEditContainer(email), datParam);
        }

        wrap.addView(createEditContainer(password), datParam);

        if (isSignUp || isAnonUser) {
            wrap.addView(createEditContainer(confirmPassword), datParam);
        }
        wrap.addView(block, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        if (!isSignUp && !isAnonUser) {
            wrap.addView(link, datParam);
        }

        // Blurs the splash drawable into blurBg, which createView must already have created.
        setBlurBackground(R.drawable.splash);

        // The ScrollView lets the form scroll when the dialog is shorter than its content.
        ScrollView sv = new ScrollView(activity);
        sv.setVerticalScrollBarEnabled(false);
        sv.addView(wrap);
        return sv;
    }

    /**
     * The edit is child 0 and the clear icon child 1; changeClearVisibility relies on that order.
     * The text watcher reports to this fragment's onAction, and focus changes go to onFocusChange.
     */
    public LinearLayout createEditContainer(final EditText edit) {

        edit.addTextChangedListener(new DelayedTextWatcher(edit, this));
        edit.setOnFocusChangeListener(this);

        ImageView cancel = mTools.newImage(R.drawable.cancel_button);
        cancel.setPadding(UIFactory.PADDING_ICON_HORIZONTAL, UIFactory.PADDING_ICON_VERTICAL,
                UIFactory.PADDING_ICON_HORIZONTAL, UIFactory.PADDING_ICON_VERTICAL);
        // Starts hidden; onFocusChange and onAction show it only while the field has text.
        cancel.setVisibility(View.GONE);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clear(edit);
            }
        });

        LinearLayout layout = new LinearLayout(activity);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setBackgroundResource(R.drawable.registration_textfield);
        // Width 0 with weight 1 gives the edit all the width the icon does not use.
        layout.addView(edit, Tools.linearParam(0, LayoutParams.WRAP_CONTENT, 1f));
        layout.addView(cancel);

        return layout;
    }

    /**
     * Sets the blurred background image of the dialog.
     *
     * @param bitmap to blur and set.
     */
    public void setBlurBackground(Bitmap bitmap) {
        // A new filter is built on each call; its output for the given bitmap replaces blurBg's
        // image.
        DefaultBlurFilter blurFilter = new DefaultBlurFilter("loginBlur");
        blurBg.setImageBitmap(blurFilter.filter(bitmap, null));
    }

    /**
     * Sets the blurred background image of the dialog.
     *
     * @param imgRes to blur and set.
     */
    public void setBlurBackground(int imgRes) {
        setBlurBackground(Resource.getBitmap(imgRes));
    }

    /**
     * The positive button calls reset(); the negative button only closes the dialog. A fresh
     * resetEmail field replaces the previous one on each call.
     */
    protected void showForgotDialog() {
        TextView title = UIFactory.newTextView(R.string.reset_password, UIFactory.FONT_TITLE, Color.BLACK, mTools);
        title.setPadding(UIFactory.PADDING_DIALOG, UIFactory.PADDING_DIALOG_TOP, UIFactory.PADDING_DIALOG, UIFactory.PADDING_TITLE_BOTTOM);

        TextView msg = UIFactory.newTextView(R.string.msg_enter_email, UIFactory.FONT_CAPTION, UIFactory.COLOR_MESSAGE_TEXT, mTools);
        msg.setPadding(UIFactory.PADDING_DIALOG, 0, UIFactory.PADDING_DIALOG, UIFactory.MARGIN_FIELD);

        resetEmail = UIFactory.newInputField(R.string.email_address,
                UIFactory.FONT_INPUT, Color.BLACK, mTools);
        resetEmail.setSingleLine();
        resetEmail.setBackgroundResource(R.drawable.lt_gray_border);
        resetEmail.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        resetEmail.setInputType(resetEmail.getInputType() | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS |
                InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

        LayoutParams emailParam = Tools.linearParam(-1, -2);
        emailParam.setMargins(UIFactory.PADDING_DIALOG, UIFactory.PADDING_DIALOG, UIFactory.PADDING_DIALOG, UIFactory.MARGIN_DIALOG_BOTTOM);

        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(title);
        layout.addView(msg);
        // One-pixel divider line between the message and the email field.
        layout.addView(mTools.newView(UIFactory.COLOR_DIVIDER), LayoutParams.MATCH_PARENT, mTools.px(1f));
        layout.addView(resetEmail, emailParam);

        new AlertDialog.Builder(activity, android.R.style.Theme_Material_Light_Dialog_Alert)
                .setView(layout)
                .setPositiveButton(Resource.getString(R.string.reset).toUpperCase(Locale.getDefault()), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        reset();
                    }
                })
                .setNegativeButton(Resource.getString(R.string.cancel).toUpperCase(Locale.getDefault()), null)
                .show();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void initDialogLayout(final Dialog dialog) {
        // The base method reads and writes back the same attributes object, so setting the
        // animation first keeps it in the window attributes.
        dialog.getWindow().getAttributes().windowAnimations = R.style.PushAnimationDialog;
        super.initDialogLayout(dialog);
    }

    /**
     * Works only when the field's parent is a LinearLayout, as createEditContainer builds it, and
     * toggles the clear icon at child index 1.
     */
    protected void changeClearVisibility(EditText edit, boolean visible) {
        if (edit.getParent() instanceof LinearLayout) {
            LinearLayout layout = (LinearLayout) edit.getParent();
            View cancel = layout.getChildAt(1);
            if (visible) {
                cancel.setVisibility(View.VISIBLE);
            } else {
                cancel.setVisibility(View.GONE);
            }
        }
    }

    /**
     * When offline, builds an error with no view to focus. When online, a valid email shows the
     * wheel and sends the request with this fragment as callback; an invalid one yields the
     * validator's error. Any error is shown as a message, and focusView is called on it.
     */
    public void reset() {
        FormValidator.ValidationError err = null;
        if (Toolkit.isNetworkOnline()) {
            // Validate email address
            if ((err = FormValidator.validateEmail(resetEmail)) == null) {
                progressWheel.setVisibility(View.VISIBLE);
                Requests.forgotPwd(this, resetEmail.getText().toString());
            }
        } else {
            err = new FormValidator.ValidationError(null, R.string.internet_not_connected);
        }

        if (err != null) {
            UIFactory.showMessage(activity, Resource.getString(err.messageResId));
            err.focusView();
        }
    }

    /**
     * Clearing the text notifies the watcher added in createEditContainer, which drives the clear
     * icon's visibility.
     */
    public void clear(EditText edit) {
        edit.getText().clear();
    }

    public void cancel() {
        // Removes this fragment through a fragment transaction instead of calling dismiss().
        getFragmentManager().beginTransaction().remove(this).commit();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onClick(View v) {
        // Only the submit button registers this fragment as its listener in createFields; cancel
        // uses its own listener.
        submit();
    }

    /**
     * Does nothing by default; subclasses override it to act on the form.
     */
    protected void submit() {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onSuccess(String token) {
        // A ForgotPwdFragment stores the token in its arguments, which must be non-null, and shows
        // a toast. Any other subclass opens ForgotPwdFragment with the token and reset email, and
        // saves both in the user settings.
        progressWheel.setVisibility(View.GONE);

        if (this instanceof ForgotPwdFragment) {
            getArguments().putString("device_token", token);
            Toast.makeText(activity, R.string.email_sent, Toast.LENGTH_LONG).show();
        } else {
            ForgotPwdFragment.showForgotPwdFrag(activity, token, resetEmail.getText().toString());
            UserSettings settings = Toolkit.getInstance().getSettings();
            settings.setDeviceToken(token);
            settings.setResetEmail(resetEmail.getText().toString());
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onFailure(ApiException error) {
        progressWheel.setVisibility(View.GONE);
        // Only the DOES_N0T_EXIST error code shows an alert; every failure is logged.
        if (error.getError().equals(ErrorCode.DOES_N0T_EXIST)) {
            UIFactory.showAlert(activity, R.string.email_address_invalid,
                    R.string.msg_email_not_found, mTools);
        }

        StringUtils.logError(error);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // On focus, the field becomes current, its hint turns transparent, and the clear icon
        // shows if it has text. On losing focus, the icon hides and the hint color is restored.
        if (v instanceof EditText) {
            EditText edit = (EditText) v;
            if (hasFocus) {
                current = edit;
                // Set hint color to transparent so the default action, which hides
                //  the hint when the cursor is in edittext, is still applied.
                edit.setHintTextColor(Resource.getColor(android.R.color.transparent));

                if (!Utils.isEmpty(edit.getText())) {
                    changeClearVisibility(edit, true);
                }
            } else {
                changeClearVisibility(edit, false);

                // Set hint color to UIFactory.COLOR_HINT_TEXT.
                edit.setHintTextColor(UIFactory.COLOR_HINT_TEXT);
            }
        }
    }

    /**
     * Closes the Login/SignUp dialog on LOGIN and ACCOUNT_UPDATE events.
     */
    @Override
    public void onModelChanged(Model model, Model.Event event, Object data) {
        if (event == Model.Event.LOGIN || event == Model.Event.ACCOUNT_UPDATE) {
            // Dismisses only a dialog that is showing while the fragment is resumed; otherwise the
            // event is ignored.
            if (getDialog() != null && getDialog().isShowing() && isResumed()) {
                dismiss();
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onModelFailure(Model model, Model.Event event, Throwable error) {
        // The wheel is null if a failure arrives before createView has run.
        if (progressWheel != null) {
            progressWheel.setVisibility(View.GONE);
        }

        // Only an ApiException's message is shown to the user; every error is logged.
        if (error instanceof ApiException) {
            final String msg = ((ApiException) error).getError().getMessage();
            UIFactory.showMessage(activity, msg);
        }

        StringUtils.logError(error);
    }

    /**
     * Updates the clear view on text change.
     */
    @Override
    public void onAction() {
        // Does nothing until some field has gained focus and set current; otherwise shows the
        // clear icon only when the text is non-empty.
        if (current != null) {
            if (!Utils.isEmpty(current.getText())) {
                changeClearVisibility(current, true);
            } else {
                changeClearVisibility(current, false);
            }
        }
    }
}
