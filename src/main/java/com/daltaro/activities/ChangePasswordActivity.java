/*
 * Change-password screen in a view-presenter split with ChangePasswordPresenter. createPage finds
 * the views and calls presenter.bindView() last; setupView then styles the toolbar, save button
 * and three text fields and registers this activity as their listener. Every text edit sends all
 * three strings to presenter.updateSaveButton, which can toggle the button through enableButton. A
 * click goes to presenter.save(). save() validates the new and confirm fields and passes the
 * current and new passwords to presenter.updatePassword. The outcome comes back as
 * onPasswordUpdated (a toast, then finish) or showError. The presenter's listener is released in
 * onDestroy.
 */
package com.daltaro.activities;

import android.content.res.ColorStateList;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.creator.wassabiproductions.R;
import com.daltaro.StringUtils;
import com.daltaro.UIFactory;
import com.daltaro.model.Font;
import com.daltaro.model.Screen;
import com.daltaro.model.festival.ButtonColor;
import com.daltaro.presenters.ChangePasswordPresenter;
import com.daltaro.mvp.view.ChangePasswordView;
import com.daltaro.utils.FormValidator;

public class ChangePasswordActivity extends BaseActivity implements TextWatcher, View.OnClickListener, ChangePasswordView {
    private View rootView;
    private EditText currentPassword;
    private EditText newPassword;
    private EditText confirmPassword;
    private Button saveButton;
    private ChangePasswordPresenter presenter;

    @Override
    protected void createPage(Bundle bundle) {
        setContentView(R.layout.activity_change_password);
        rootView = findViewById(R.id.change_password);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        currentPassword = (EditText) findViewById(R.id.current_password);
        newPassword = (EditText) findViewById(R.id.new_password);
        confirmPassword = (EditText) findViewById(R.id.confirm_new_password);
        saveButton = (Button) rootView.findViewById(R.id.save_button);
        presenter = new ChangePasswordPresenter(this);
        // bindView runs only after every view field is assigned, so view callbacks find them set.
        presenter.bindView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This is the counterpart to bindView, so the presenter stops calling into a destroyed
        // activity.
        presenter.unbindListener();
    }

    @Override
    public void setupView(Screen.ChangePasswordScreen screen, int toolbarColor, int toolbarTextColor, int toolbarElevation) {
        // The navigation click is set here rather than in createPage, so the back arrow works only
        // once the presenter has supplied the screen.
        screen.getBackground().stylizeViewBackground(rootView);
        toolbar.setNavigationIcon(R.drawable.top_bar_back_arrow);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // setup toolbar
        toolbar.setBackgroundColor(toolbarColor);
        toolbar.setTitle(screen.getTitle());
        toolbar.setTitleTextColor(toolbarTextColor);
        UIFactory.styleToolbar(toolbar, toolbarElevation);

        // setup save button
        ButtonColor buttonColors = screen.getSaveButtonColor();
        // The color list and the drawables use the same two states, enabled and not enabled, so
        // text and background switch together when enableButton toggles the button.
        final int[][] states = new int[][]
                {new int[]{android.R.attr.state_enabled},
                        new int[]{-android.R.attr.state_enabled}};
        final int[] colors = new int[]
                {buttonColors.getForegroundColor(),
                        buttonColors.getForegroundColorDisabled()
                };
        ColorStateList colorList = new ColorStateList(states, colors);
        GradientDrawable normalButtonDrawable = UIFactory.createRoundedDrawable(0, UIFactory.cornerRadius, 0, buttonColors.getBackgroundColor());
        GradientDrawable disabledButtonDrawable = UIFactory.createRoundedDrawable(0, UIFactory.cornerRadius, 0, buttonColors.getBackgroundColorDisabled());
        StateListDrawable stateListDrawable = new StateListDrawable();
        stateListDrawable.addState( new int[]{ android.R.attr.state_enabled }, normalButtonDrawable);
        stateListDrawable.addState( new int[]{ -android.R.attr.state_enabled }, disabledButtonDrawable);
        saveButton.setTextColor(colorList);
        saveButton.setOnClickListener(this);
        saveButton.setBackground(stateListDrawable);
        // Padding is set after setBackground because a new background can replace the view's
        // padding.
        saveButton.setPadding(UIFactory.defaultPadding, UIFactory.defaultPadding, UIFactory.defaultPadding, UIFactory.defaultPadding);

        // setup text fields
        int hintColor = screen.getTextFieldHintColor();
        int textColor = screen.getTextFieldColor();
        Font font = screen.getTextFieldFont();

        currentPassword.setHintTextColor(hintColor);
        // All three fields share this activity as their watcher, so an edit in any of them
        // rechecks the whole form.
        currentPassword.addTextChangedListener(this);
        UIFactory.applyFont(currentPassword, font, textColor);

        newPassword.setHintTextColor(hintColor);
        newPassword.addTextChangedListener(this);
        UIFactory.applyFont(newPassword, font, textColor);

        confirmPassword.setHintTextColor(hintColor);
        confirmPassword.addTextChangedListener(this);
        UIFactory.applyFont(confirmPassword, font, textColor);

        currentPassword.setHint(screen.getCurrentHintText());
        newPassword.setHint(screen.getNewHintText());
        confirmPassword.setHint(screen.getConfirmHintText());

        View textFieldContainer = rootView.findViewById(R.id.text_fields_container);
        int textFieldContainerColor = screen.getTextFieldContainer();
        textFieldContainer.setBackgroundColor(textFieldContainerColor);

        // divider
        int dividerColor = screen.getTextFieldSeparator();
        rootView.findViewById(R.id.divider_current).setBackgroundColor(dividerColor);
        rootView.findViewById(R.id.divider_new).setBackgroundColor(dividerColor);

    }

    @Override
    public void save() {
        // These lookups find the same views held in the fields. Only the new and confirm passwords
        // are validated here, and the current one is sent as typed.
        EditText newPassword = (EditText) findViewById(R.id.new_password);
        EditText oldPassword = (EditText) findViewById(R.id.current_password);
        EditText confirmPassword = (EditText) findViewById(R.id.confirm_new_password);

        FormValidator.ValidationError ve = FormValidator.validatePasswordPair(newPassword, confirmPassword);
        // A null ValidationError means the pair passed. Otherwise its message is shown and its
        // view gets focus.
        if(ve == null) {
            presenter.updatePassword(oldPassword.getText().toString(), newPassword.getText().toString());
        } else {
            UIFactory.showMessage(this, getResources().getString(ve.messageResId));
            ve.focusView();
        }
    }

    @Override
    public void onPasswordUpdated() {
        Toast.makeText(this, R.string.password_updated, Toast.LENGTH_LONG).show();
        finish();
    }

    @Override
    public void showError(Throwable throwable) {
        // The dialog is skipped once the activity is finishing, because showing it then would need
        // a window that is going away.
        if(!isFinishing()) {
            StringUtils.showErrorDialog(throwable, this);
        }
    }

    @Override
    public void enableButton(boolean isEnabled) {
        saveButton.setEnabled(isEnabled);
    }

    @Override
    public void onClick(View v) {
        presenter.save();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // All three fields are read whatever the edited Editable is, so the presenter always sees
        // the full form.
        presenter.updateSaveButton(currentPassword.getText().toString(), newPassword.getText().toString(), confirmPassword.getText().toString());
    }
}
