/*
 * Shows one page of a quick tour and reacts to page changes and button taps. createNewSubFlowPage
 * packs a serialized QuickTour and the page position into the arguments. onCreateView inflates the
 * layout, looks up the views and hands both values to a QuickTourPresenter; the ExploreView
 * methods below make the title, indicator image and buttons visible and style them. A broadcast
 * receiver, registered on resume, forwards position changes from "sub flow action" intents to the
 * presenter. A video background, when present, pauses and resumes with the lifecycle and with
 * onStopPlayBack/onStartPlayBack.
 */
package com.daltaro.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.creator.wassabiproductions.R;
import com.daltaro.StringUtils;
import com.daltaro.UIFactory;
import com.daltaro.activities.VipPayGateActivity;
import com.daltaro.mvp.view.ExploreView;
import com.daltaro.model.Background;
import com.daltaro.model.Font;
import com.daltaro.model.QuickTour;
import com.daltaro.model.TemplateImage;
import com.daltaro.model.TemplateImageHelper;
import com.daltaro.presenters.QuickTourPresenter;
import com.daltaro.utils.VideoBackgroundHelper;

import java.io.Serializable;
import java.lang.ref.WeakReference;

public class QuickTourFragment extends Fragment implements View.OnClickListener, ExploreView {
    /**
     * Key used both for the position in the arguments and for the position extra that the receiver
     * reads from broadcast intents.
     */
    public static final String SUB_FLOW_COMPONENT_ID = "sub flow component id";
    private static final String QUICK_TOUR_KEY = "quickTourKey";

    private RelativeLayout rootLayout;
    private TextView subFlowTitle;
    private ImageView subFlowIcon;
    private TextView subFlowExploreFirstButton;
    private Button subFlowVipButton;

    private QuickTourPresenter quickTourComponentPresenter;
    /**
     * Created and registered on the first onResume; later resumes reuse it instead of registering
     * a second receiver.
     */
    private QuickTourBR quickTourBR;
    /**
     * Null until setBackground receives a video background, so every use checks for null first.
     */
    private VideoBackgroundHelper videoBackgroundHelper;

    public static QuickTourFragment createNewSubFlowPage(Serializable quickTour, int position) {
        QuickTourFragment fragment = new QuickTourFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(QUICK_TOUR_KEY, quickTour);
        bundle.putInt(SUB_FLOW_COMPONENT_ID, position);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sub_flow_component, container, false);
        Bundle arguments = getArguments();

        // Assumes the arguments were set by createNewSubFlowPage and that the Serializable given
        // there is a QuickTour; otherwise this cast fails.
        final QuickTour quickTour = (QuickTour) arguments.getSerializable(QUICK_TOUR_KEY);
        final int componentID = arguments.getInt(SUB_FLOW_COMPONENT_ID);

        // Views are looked up before the presenter binds, because the view setters below
        // dereference these fields.
        initViews(view);
        quickTourComponentPresenter = new QuickTourPresenter(this, componentID);
        quickTourComponentPresenter.bind(quickTour);
        return view;
    }

    private void initViews(View view) {
        rootLayout = (RelativeLayout) view;
        subFlowTitle = (TextView) view.findViewById(R.id.sub_flow_title);
        subFlowIcon = (ImageView) view.findViewById(R.id.sub_flow_arrow);
        subFlowExploreFirstButton = (TextView) view.findViewById(R.id.sub_flow_explore_first);
        subFlowVipButton = (Button) view.findViewById(R.id.sub_flow_vip_button);
        subFlowExploreFirstButton.setOnClickListener(this);
        subFlowVipButton.setOnClickListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the presenter created in onCreateView.
        quickTourComponentPresenter.release();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Playback stops whenever the page leaves the foreground; onResume restarts it only if it
        // was paused.
        if (videoBackgroundHelper != null) {
            videoBackgroundHelper.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Safe to call on every resume because registerBroadcastReceiver does nothing once a
        // receiver exists.
        registerBroadcastReceiver();
        if (videoBackgroundHelper != null && videoBackgroundHelper.isPaused()) {
            videoBackgroundHelper.resume();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStopPlayBack() {
        if (videoBackgroundHelper != null) {
            videoBackgroundHelper.pause();
        }
    }

    @Override
    public void onStartPlayBack() {
        if (videoBackgroundHelper != null) {
            videoBackgroundHelper.resume();
        }
    }

    @Override
    public void setTitle(String title, Font font, int color) {
        subFlowTitle.setVisibility(View.VISIBLE);
        subFlowTitle.setText(title);
        // A null transformation method shows the title exactly as given, without any all-caps
        // transformation from the layout.
        subFlowTitle.setTransformationMethod(null);
        UIFactory.applyFont(subFlowTitle, font, color);
    }

    @Override
    public void setBackground(Background background, boolean allowVideo) {
        // A video background attaches a helper to the root layout and passes allowVideo through;
        // any other background styles the root layout directly.
        if (background.isVideoBackground()) {
            videoBackgroundHelper = new VideoBackgroundHelper(getContext(), background, allowVideo);
            videoBackgroundHelper.attachTo(rootLayout);
        } else {
            background.stylizeViewBackground(rootLayout);
        }
    }

    @Override
    public void setImageIndicator(TemplateImage image) {
        subFlowIcon.setVisibility(View.VISIBLE);
        image.setImageUrl(image.getImageUrl());
        Drawable drawable = TemplateImageHelper.getImage(image);
        subFlowIcon.setImageDrawable(drawable);
        // The slide animation is loaded and started on every call.
        Animation slide = AnimationUtils.loadAnimation(getContext(), R.anim.quicktour_slide_animation);
        subFlowIcon.startAnimation(slide);
    }

    @Override
    public void setGoVipButton(com.daltaro.model.festival.Button vipButton) {
        subFlowVipButton.setVisibility(View.VISIBLE);
        // ButtonSetup adapts the Android view to the model button's setup callback, which then
        // applies text, font and background to it.
        vipButton.setupButton(new ButtonSetup(subFlowVipButton));
    }

    @Override
    public void setExploreFirstButton(com.daltaro.model.festival.Button button) {
        subFlowExploreFirstButton.setVisibility(View.VISIBLE);
        subFlowExploreFirstButton.setTransformationMethod(null);
        button.setupButton(new ButtonSetup(subFlowExploreFirstButton));
    }

    public void registerBroadcastReceiver() {
        if (quickTourBR == null) {
            quickTourBR = new QuickTourBR(this);
            // The action string must match the one used by the sender of the position broadcasts.
            getActivity().registerReceiver(quickTourBR, new IntentFilter("sub flow action"));
        }
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.sub_flow_explore_first:
                // Explore-first records the tap and then closes the host activity.
                quickTourComponentPresenter.trackExploreFirstTap();
                getActivity().finish();
                break;
            case R.id.sub_flow_vip_button:
                // The flag is put on the host activity's own intent, and that same intent is
                // handed to StringUtils.startActivity together with FLAG_ACTIVITY_CLEAR_TOP.
                getActivity().getIntent().putExtra("is_called_from_tutorial", true);
                StringUtils.startActivity(getActivity(), VipPayGateActivity.class, getActivity().getIntent(),
                        Intent.FLAG_ACTIVITY_CLEAR_TOP);
                quickTourComponentPresenter.onUpgradeButtonTapped();
                // The host activity is finished after the pay gate is started and the tap is
                // reported.
                getActivity().finish();
                break;
        }
    }

    @Override
    public void unregisterBroadcastReceiver() {
        if (quickTourBR != null) {
            getActivity().unregisterReceiver(quickTourBR);
        }
    }

    @Override
    public void destroyBackground() {
        if (videoBackgroundHelper != null) {
            videoBackgroundHelper.release();
        }
    }

    static class QuickTourBR extends BroadcastReceiver {

        /**
         * A weak reference lets the fragment be collected even while the receiver is still
         * registered; broadcasts that arrive after that are ignored.
         */
        private final WeakReference<QuickTourFragment> ref;

        public QuickTourBR(QuickTourFragment fragment) {
            this.ref = new WeakReference<QuickTourFragment>(fragment);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            QuickTourFragment fragment = ref.get();
            if (fragment != null) {
                // A missing extra yields -1, which is passed on to the presenter unchanged.
                int selectedItemPosition = intent.getIntExtra(QuickTourFragment.SUB_FLOW_COMPONENT_ID, -1);
                fragment.quickTourComponentPresenter.onPositionChanged(selectedItemPosition);
            }
        }
    }

    static class ButtonSetup implements com.daltaro.model.festival.Button.ButtonSetupCallback {

        /**
         * Typed as TextView so it can wrap both the Button and the TextView used as the
         * explore-first button.
         */
        private TextView button;

        private ButtonSetup(TextView button) {
            this.button = button;
        }

        @Override
        public void setButtonClickable(boolean clickable) {
            button.setClickable(clickable);
        }

        @Override
        public void setFontAndColor(Font font, int color) {
            UIFactory.applyFont(button, font, color);
        }

        @Override
        public void setButtonText(String text) {
            button.setText(text);
            button.setTransformationMethod(null);
        }

        @Override
        public void setButtonBackground(Background background, boolean shouldShowCornerRadius, int strokeWidth, int color) {
            // Converts the stroke width from dp to pixels and truncates the result; for example 2
            // dp at density 3.0 gives 6 px.
            int strokeWidthPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, strokeWidth, button.getContext().getResources().getDisplayMetrics());
            // A corner radius of 100 is used when corners are requested, and 0 gives square
            // corners.
            background.setRoundedCornerRadius(shouldShowCornerRadius ? 100 : 0);
            background.setStrokeWidth(strokeWidthPx);
            background.setStrokeColor(color);
            background.stylizeViewBackground(button);
        }
    }
}
