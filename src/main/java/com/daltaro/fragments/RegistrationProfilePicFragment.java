/*
 * Registration step that lets the user pick a profile picture and send it with the account. The
 * host activity, cast to ProfileAskCallback in onAttach, takes the photo when the prompt container
 * is tapped and hands the file back through applyPicture. applyPicture shows a preview, switches
 * the texts to their success versions and stores the file. When there is a file, submit starts
 * model.updateAccount, and the result arrives through the ACCOUNT_UPDATE listener registered in
 * create and removed in onDestroy; with no file, submit reports completion at once. Screen
 * configuration supplies the prompts, colours, fonts and background.
 */
package com.daltaro.fragments;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.creator.wassabiproductions.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.daltaro.DisplayUtils;
import com.daltaro.StringUtils;
import com.daltaro.UIFactory;
import com.daltaro.model.Background;
import com.daltaro.model.ComponentFacade;
import com.daltaro.model.Font;
import com.daltaro.model.Model;
import com.daltaro.model.festival.Asset;
import com.daltaro.model.festival.FestivalComponentFacade;
import com.daltaro.model.festival.User;
import com.daltaro.utils.DeepLinkHelper;

import java.io.File;

/**
 * Activities that host this Fragment should implement the interface {@link ProfileAskCallback} to
 * handle interaction events.
 */
public class RegistrationProfilePicFragment extends AbstractFragment {
    private RelativeLayout root;
    private FrameLayout takeProfileContainer;
    private TextView descriptionText;
    private ImageView cameraIcon;
    private TextView takePicturePrompt;
    private FrameLayout progressContainer;
    private ProfileAskCallback callback;
    /**
     * File handed in through applyPicture; it stays null until then, and submit treats null as
     * "skip the upload".
     */
    private File profilePicture;

    /**
     * Capture is delegated to the host activity, which is expected to return the file through
     * applyPicture.
     */
    private View.OnClickListener takeProfileListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            callback.takeProfilePicture();
        }
    };

    /**
     * Receives ACCOUNT_UPDATE events from the model. Both branches hide the spinner that submit
     * showed before notifying the host.
     */
    private Model.ModelListener profilePicUpdateListener = new Model.ModelListener() {
        @Override
        public void onModelChanged(Model model, Model.Event event, Object data) {
            progressContainer.setVisibility(View.GONE);
            callback.onProfilePicUpdated();
        }

        @Override
        public void onModelFailure(Model model, Model.Event event, Throwable t) {
            progressContainer.setVisibility(View.GONE);
            // On failure only onProfilePicSubmitFinished is called, never onProfilePicUpdated, so
            // the host learns that the submit ended without an update.
            callback.onProfilePicSubmitFinished();
            Activity activity = getActivity();
            // The toast with the network failure text appears only when StringUtils.isNetworkError
            // returns false for this throwable.
            if (!StringUtils.isNetworkError(t, activity)) {
                Toast.makeText(activity,
                        getResources().getString(R.string.modreg_failure_network_toast),
                        Toast.LENGTH_LONG).show();
            }
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Fails fast if the host does not implement the callback, rethrowing with a message that
        // names the activity.
        try {
            callback = (ProfileAskCallback) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement ProfileAskCallback");
        }
    }

    @Override
    protected void create(Bundle savedInstanceState) {
        // Registered once per fragment instance rather than per view, so results still arrive if
        // the view is rebuilt while an update is pending.
        model.addListener(profilePicUpdateListener, Model.Event.ACCOUNT_UPDATE);
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = (RelativeLayout) inflater.inflate(R.layout.fragment_modreg_profile_ask, container, false);
        takeProfileContainer = (FrameLayout) root.findViewById(R.id.take_profile_container);
        descriptionText = (TextView) root.findViewById(R.id.description_text);
        cameraIcon = (ImageView) root.findViewById(R.id.profile_view);
        // The placeholder image comes from the default asset among the logged-in user's assets.
        // With no asset or an empty URL, the image from the layout stays.
        Asset defaultAsset = DisplayUtils.getDefaultAsset(FestivalComponentFacade.getAssets(model.getUserLogin()));
        if (defaultAsset != null) {
            String url = defaultAsset.getImageUrl();
            if (!StringUtils.isEmpty(url)) {
                ImageLoader.getInstance().displayImage(url, cameraIcon);
            }
        }
        takePicturePrompt = (TextView) root.findViewById(R.id.take_picture);
        progressContainer = (FrameLayout) root.findViewById(R.id.progress_container);
        return root;
    }

    @Override
    protected void activityCreated(Bundle savedInstanceState) {
        // Styling runs only after createView has bound every view field; the click listener is
        // attached last.
        applyPrompt();
        applyBackground();
        applyTextStylings();
        applyProgressColor();

        takeProfileContainer.setOnClickListener(takeProfileListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        model.removeListener(profilePicUpdateListener, Model.Event.ACCOUNT_UPDATE);
    }

    /**
     * Configured texts replace the layout defaults only when they are non-null and not blank after
     * trimming; otherwise the layout text is kept.
     */
    private void applyPrompt() {
        String screenPrompt = ComponentFacade.getScreenPrompt(screen);
        if (screenPrompt != null && !screenPrompt.trim().isEmpty()) descriptionText.setText(screenPrompt);

        String buttonPrompt = ComponentFacade.getButtonPrompt(screen);
        if (buttonPrompt != null && !buttonPrompt.trim().isEmpty()) takePicturePrompt.setText(buttonPrompt);
    }

    /**
     * Unlike applyPrompt, falls back to fixed string resources when the configured success
     * messages are null or blank, so both texts change after a picture is applied.
     */
    private void applySuccessPrompt() {
        String screenMessage = ComponentFacade.getScreenSuccessMessage(screen);
        if (screenMessage != null && !screenMessage.trim().isEmpty()) {
            descriptionText.setText(screenMessage);
        } else {
            descriptionText.setText(R.string.modreg_profileask_description_success);
        }

        String buttonPrompt = ComponentFacade.getButtonSuccessMessage(screen);
        if (buttonPrompt != null && !buttonPrompt.trim().isEmpty()) {
            takePicturePrompt.setText(buttonPrompt);
        } else {
            takePicturePrompt.setText(R.string.modreg_edit_profile_picture);
        }
    }

    private void applyBackground() {
        Background background = screen.getBackground();
        // Only solid-colour backgrounds are applied; any other background kind leaves the layout's
        // background in place.
        if (background != null && background instanceof Background.SolidColorBackground) {
            root.setBackgroundColor(((Background.SolidColorBackground) background).getColor());
        }
    }

    private void applyProgressColor() {
        ProgressBar progressBar = (ProgressBar) progressContainer.findViewById(R.id.progress_bar);
        // SRC_IN tints the spinner's indeterminate drawable with the app accent colour while
        // keeping its shape.
        progressBar.getIndeterminateDrawable().setColorFilter(UIFactory.accentColor, PorterDuff.Mode.SRC_IN);
    }

    private void applyTextStylings() {
        // The description gets the content colour and heading font, and the prompt gets the link
        // colour and button font; each font is applied only when configured.
        int textColorHex = ComponentFacade.getColorTextContent(screen);
        descriptionText.setTextColor(textColorHex);
        Font descriptionFont = ComponentFacade.getFontHeading1(screen);
        if (descriptionFont != null) {
            UIFactory.applyFont(descriptionText, descriptionFont);
        }

        int linkColorHex = ComponentFacade.getColorLink(screen);
        takePicturePrompt.setTextColor(linkColorHex);
        Font takePictureFont = ComponentFacade.getFontButton1(screen);
        if (takePictureFont != null) {
            UIFactory.applyFont(takePicturePrompt, takePictureFont);
        }
    }

    /**
     * Called by the host with the captured file, and needs an attached activity. The preview loads
     * through a content URI from the FileProvider whose authority is the package name plus
     * ".provider", so package a.b gives authority a.b.provider.
     */
    public void applyPicture(File picture) {
        Uri imgUri = FileProvider.getUriForFile(
                getActivity(),
                getActivity().getApplicationContext().getPackageName() + ".provider",
                picture);
        ImageLoader.getInstance().displayImage(imgUri.toString(), cameraIcon);
        applySuccessPrompt();
        profilePicture = picture;
    }

    /**
     * The spinner shown here stays visible until the ACCOUNT_UPDATE listener fires. Without a
     * picture, both host callbacks are called right away and no request is made.
     */
    public void submit() {
        if (profilePicture != null) {
            progressContainer.setVisibility(View.VISIBLE);
            // The file URI is recorded as a pending upload in DeepLinkHelper before the account
            // update is sent.
            DeepLinkHelper.setPendingUpload(Uri.fromFile(profilePicture));
            User user = model.getUserLogin();
            // With no logged-in user, a new User is created only to carry the preview.
            if (user == null) user = new User();
            user.setPreview(User.initializePreview(Uri.fromFile(profilePicture).toString()));
            model.updateAccount(user);
        } else {
            callback.onProfilePicUpdated();
            callback.onProfilePicSubmitFinished();
        }
    }

    /**
     * Implemented by the host activity: takeProfilePicture on tap, then onProfilePicUpdated on
     * success and onProfilePicSubmitFinished when a submit ends without an update.
     */
    public interface ProfileAskCallback {
        void takeProfilePicture();

        void onProfilePicUpdated();

        void onProfilePicSubmitFinished();
    }
}
