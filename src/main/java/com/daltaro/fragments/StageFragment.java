/*
 * Hosts the collapsible media stage and acts as the view half of a presenter pair. onCreateView
 * finds the child views and then calls initialize, which sizes the stage from the screen width at
 * a 9:16 ratio and creates the StageController. The controller then drives this fragment through
 * the InteractionStageView callbacks: it creates displays, fills the title card, and shows
 * captions, polls and countdowns. The host reports collapse progress, which scales the stage down
 * to a floor of 40% and decides how touches on the cover are routed. Static nested listeners and
 * runnables reach the fragment only through weak references and do nothing once it has been
 * collected.
 */
package com.daltaro.fragments;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.creator.wassabiproductions.R;
import com.daltaro.DisplayUtils;
import com.daltaro.StringUtils;
import com.daltaro.UIFactory;
import com.daltaro.activities.CollapsibleStageController;
import com.daltaro.activities.CollapsibleStageHost;
import com.daltaro.activities.ContentLauncher;
import com.daltaro.activities.ProfileWrapperActivity;
import com.daltaro.vip.VipGate;
import com.daltaro.mvp.view.InteractionStageView;
import com.daltaro.model.Background;
import com.daltaro.model.MainStageAlert;
import com.daltaro.model.Screen;
import com.daltaro.model.festival.Asset;
import com.daltaro.model.festival.CallToActionBar;
import com.daltaro.model.festival.FestivalComponentFacade;
import com.daltaro.model.festival.ForumAnswer;
import com.daltaro.model.festival.ForumChat;
import com.daltaro.model.festival.ForumRefresh;
import com.daltaro.model.festival.InteractionButton;
import com.daltaro.model.festival.StageMedia;
import com.daltaro.model.festival.User;
import com.daltaro.model.festival.ViewedContent;
import com.daltaro.model.festival.screens.AttributionBarScreen;
import com.daltaro.model.festival.screens.VipLiveEvent;
import com.daltaro.presenters.StageController;
import com.daltaro.utils.AvatarRenderer;
import com.daltaro.utils.ExpandableCaption;
import com.daltaro.utils.FeedContext;
import com.daltaro.utils.ForumCallbacks;
import com.daltaro.view.CountdownView;
import com.daltaro.view.InteractionPoll;
import com.daltaro.view.ScalableRelativeLayout;
import com.daltaro.view.StageDisplay;
import com.daltaro.view.StageImageDisplay;
import com.daltaro.view.StageImageDisplayFinal;
import com.daltaro.view.StageTextDisplay;
import com.daltaro.view.StageVideoDisplay;
import com.daltaro.view.StageYouTubeDisplay;
import com.daltaro.view.c.QuestionView;
import com.daltaro.view.c.ResponseView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.lang.ref.WeakReference;
import java.util.List;

public class StageFragment extends Fragment implements CollapsibleStageHost, InteractionStageView,
        CountdownView.OnCountdownFinishListener {

    /**
     * Floor fraction for collapse scaling; it also sets the size of the tap zone and the collapsed
     * height.
     */
    private static final float MIN_STAGE_PERCENTAGE = 0.4f;
    /**
     * Passed to the presenter together with the scroll percentage when elevation is adjusted.
     */
    public static final float MIN_SHADOW_PERCENTAGE = 0.05f;

    /**
     * Passed to the profile activity as the source tag.
     */
    private static final String STAGE_FRAGMENT = "stage_fragment";
    /**
     * Compared with this fragment's tag; when they match, the presenter is created with its
     * main-feed flag set to true.
     */
    private static final String MAIN_FEED = "mainfeed_stage";
    /**
     * Pixel inset passed to scaleStage twice: once subtracted from the screen width and once on
     * its own.
     */
    private static final int COLLAPSED_STAGE_OFFSET = 20;

    /**
     * Base delay in ms before the title card slides out; each full overflow of the title width
     * adds one run cycle.
     */
    private static final int TITLE_DURATION_TIME = 4000;
    private static final int TITLE_RUN_CYCLE_TIME = 3000;

    public static final float ALPHA_VISIBLE = 1f;
    public static final float ALPHA_INVISIBLE = 0f;
    /**
     * Duration of both fade animations, and also the delay before the title card slides in.
     */
    public static final int FADE_ANIMATION_DURATION = 1000;

    /**
     * Static, so every instance shares these values; each call to calculateStageDims overwrites
     * them.
     */
    private static int stageMaxWidth;
    public static int stageMaxHeight;

    /**
     * Height is width times 9/16; for example, a width of 1080 gives 607.5, which is stored as
     * 607.
     */
    private static final double STAGE_RATIO = 9.0 / 16.0;

    /**
     * Corner of the collapsed tap zone: a touch counts when x is greater than collapsedStageX and
     * y is less than collapsedStageY.
     */
    private static int collapsedStageX;
    private static int collapsedStageY;

    /**
     * Line limits handed to ExpandableCaption for its collapsed and expanded states.
     */
    private static final int MIN_LINES = 1;
    private static final int MAX_LINES = 6;

    /**
     * Created when the fields are initialised and holds only a weak reference back to this
     * fragment.
     */
    private final StageContentController stageContentController = new StageContentController(this);
    /**
     * One listener instance is shared by every fade started in startAnimationLayout; its flag is
     * set through setStageDisplayEnabled.
     */
    public StageFadeAnimationListener stageFadeAnimationListener = new StageFadeAnimationListener(this);

    private View                            touchDelegateView;
    private View                            stageLoadingView;
    private FrameLayout                     stageCover;
    private RelativeLayout                  titleCardContainer;
    private FrameLayout                     captionViewContainer;
    private ExpandableCaption               interactionCaptionViewHelper;
    private ImageView                       backgroundView;
    private RelativeLayout                  mainLayout;
    private ResponseView                    replyViewHolder;
    private QuestionView                    questionViewHolder;
    private View                            replyViewContainer;
    private View                            questionViewContainer;
    private TextView                        titleCardUsername;
    private TextView                        titleCardTitle;
    private CircleImageView                 titleCardAvatar;
    private FrameLayout                     mainStageContainer;
    private ScalableRelativeLayout          stageWrappingContainer;
    private StageController                 stagePresenter;
    private InteractionPoll                 interactionPoll;
    private CountdownView                   countdownTimerView;
    private Screen.StageScreen              stageScreen;
    private ForumCallbacks.ForumErrorListener controllerEventsListener;
    /**
     * Set once setStageDimensions finds layout params; after that, setStageVisible no longer
     * resizes the container.
     */
    private boolean                         isStageSetUp;

    /**
     * The display currently playing; the presenter destroys it when a new one replaces it and when
     * the view is destroyed.
     */
    private StageDisplay currentStageView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment manager attaches the returned
        // view.
        FrameLayout mainView = (FrameLayout) inflater.inflate(R.layout.stage_base_layout, container, false);
        stageWrappingContainer = (ScalableRelativeLayout) mainView.findViewById(R.id.stage_wrap_container);
        mainStageContainer = (FrameLayout) mainView.findViewById(R.id.stage_main_container);
        mainLayout = (RelativeLayout) mainView.findViewById(R.id.stage_content_container);
        backgroundView = (ImageView) mainView.findViewById(R.id.stage_background);
        stageLoadingView = mainView.findViewById(R.id.stage_loading_view);
        stageCover = (FrameLayout) mainView.findViewById(R.id.stage_cover);
        replyViewContainer = mainView.findViewById(R.id.message_header_container);
        questionViewContainer = mainView.findViewById(R.id.question_view_container);
        titleCardContainer = (RelativeLayout) mainView.findViewById(R.id.stage_bottom_container);
        titleCardUsername = (TextView) mainView.findViewById(R.id.title_card_username);
        titleCardTitle = (TextView) mainView.findViewById(R.id.title_card_title);
        captionViewContainer = (FrameLayout) mainView.findViewById(R.id.caption_view_container);
        // A marquee TextView only scrolls while it is selected, so this is set once when the view
        // is created.
        titleCardTitle.setSelected(true);
        interactionPoll = (InteractionPoll) mainView.findViewById(R.id.interaction_poll_container);

        // Runs only after every view field is assigned, because the presenter may call back into
        // those views during initStage.
        initialize();
        return mainView;
    }

    private void initialize() {
        // Dimensions must exist before the presenter is built, since its constructor takes the
        // width and height.
        calculateStageDims();

        stagePresenter = new StageController(this, stageMaxWidth, stageMaxHeight, MAIN_FEED
                .equals(getTag()));
        stagePresenter.initStage();

        // Stays null unless setStageScreenData ran before the view was created and the screen has
        // a stay-tuned image.
        String imageString = null;
        if (stageScreen != null && stageScreen.getStayTunedImage() != null) {
            final float density = getResources().getDisplayMetrics().density;
            imageString = StringUtils.getImageUrlForDensity(stageScreen.getStayTunedImage().getImageSet(), density);
        }
        stagePresenter.setStageLink(imageString);
    }

    public StageController getStagePresenter() {
        return stagePresenter;
    }

    @Override
    public void setTemplateDataForCaptionStyling(CallToActionBar callToActionBar) {
        // Replaces any earlier helper; showInteractionCaptionText uses the helper without a null
        // check, so this must be called first.
        interactionCaptionViewHelper = new ExpandableCaption(captionViewContainer, MIN_LINES, MAX_LINES, callToActionBar);
    }

    @Override
    public void enableInteractionComposer(List<InteractionButton> pollData) {
        // The isPollActive guard keeps repeated calls from showing the poll again;
        // disableInteractionComposer uses the same guard when hiding it.
        if (!interactionPoll.isPollActive()) {
            interactionPoll.showPoll(pollData);
        }
    }

    @Override
    public void disableInteractionComposer() {
        if (interactionPoll.isPollActive()) {
            interactionPoll.hidePoll();
        }
    }

    @Override
    public void showInteractionCaptionText(String text) {
        captionViewContainer.setVisibility(View.VISIBLE);
        interactionCaptionViewHelper.setCaption(text);
    }

    @Override
    public void hideInteractionCaptionText() {
        captionViewContainer.setVisibility(View.GONE);
    }

    @Override
    public void setStageScreenData(Screen.StageScreen stageScreenData) {
        // Must be set before initTitleCard, because setupTitleCard reads the attribution bar from
        // it without a null check.
        stageScreen = stageScreenData;
    }

    @Override
    public void initTitleCard() {
        // The avatar is looked up inside the title card container, so the card layout must include
        // a view with this id.
        titleCardAvatar = (CircleImageView) titleCardContainer.findViewById(R.id.avatar);
        setupTitleCard();
    }

    @Override
    public void initializeResponseView(VipLiveEvent event) {
        // The reply view opens upwards and closes downwards; the question view below uses the
        // opposite pair.
        replyViewHolder = new ResponseView(replyViewContainer,
                event,
                R.anim.open_upwards,
                R.anim.close_downwards);
        replyViewHolder.init();
    }

    @Override
    public void initializeQuestionView(VipLiveEvent event) {
        questionViewHolder = new QuestionView(event,
                questionViewContainer,
                R.anim.open_downwards,
                R.anim.close_upwards);
        questionViewHolder.init();
    }

    @Override
    public void setStageDisplayEnabled(boolean isHide) {
        // Only stores the flag; the fade listener passes it to the presenter when the next fade
        // ends.
        stageFadeAnimationListener.setStageDisplayEnabled(isHide);
    }

    @Override
    public void setStageClickListener() {
        // The cover routes each touch in one of two modes, chosen by the presenter's
        // allow-interaction flag.
        stageCover.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // In expanded mode the event is consumed only when isStageClicked returns true;
                // otherwise it passes to views underneath.
                if (!stagePresenter.isAllowInteraction()) {
                    return isStageClicked();
                } else {
                    // In collapsed mode only ACTION_DOWN is tested against the tap zone; every
                    // other event of the gesture goes to the delegate.
                    if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                        final float touchedX = event.getX();
                        final float touchedY = event.getY();

                        // A touch inside the collapsed stage area is handled here and consumed
                        if (touchedX > collapsedStageX && touchedY < collapsedStageY) {
                            // For example, with a 1080-pixel screen the zone is x > 648 and y <
                            // 242, which is the top-right corner where the shrunken stage sits.
                            isStageClicked();
                            return true;
                        }
                    }

                    // The event is consumed even when no delegate view has been set.
                    if (touchDelegateView != null) {
                        touchDelegateView.dispatchTouchEvent(event);
                    }

                    return true;
                }
            }

            private boolean isStageClicked() {
                // True only when the host has no collapsible controller, or has one that cannot
                // collapse, and the presenter accepted the tap; otherwise the presenter is never
                // told.
                return (stagePresenter.activityCallback == null || !stagePresenter.activityCallback.canCollapse()) && notifyPresenter();
            }

            private boolean notifyPresenter() {
                // prepareStageContent is called only while the presenter reports the stage as
                // visible.
                return stagePresenter.stageVisible && stagePresenter.prepareStageContent();
            }
        });
    }

    @Override
    public void setControllerEventsListener(ForumCallbacks.ForumErrorListener controllerEventsListener) {
        this.controllerEventsListener = controllerEventsListener;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Starts any media the presenter is holding as pending.
        stagePresenter.playPendingMedia();
    }

    @Override
    public void onStop() {
        super.onStop();

        stagePresenter.pauseStage();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Releases the current display through the presenter when the view hierarchy is torn down.
        stagePresenter.destroyStageView(currentStageView);
    }

    @Override
    public void onPause() {
        super.onPause();

        stagePresenter.resumeStage();
        // The poll animation is stopped whenever the fragment pauses.
        interactionPoll.stopAnimation();
    }

    @Override
    public void onResume() {
        super.onResume();

        stagePresenter.stopStage();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Only the new orientation value is passed to the presenter.
        stagePresenter.onStageEvent(newConfig.orientation);
    }

    @Override
    public void toggleLoadingViewVisibility(boolean makeViewVisible) {
        // INVISIBLE keeps the loading view's space in the layout, whereas the stage container
        // below uses GONE.
        stageLoadingView.setVisibility(makeViewVisible ? View.VISIBLE : View.INVISIBLE);
        stageLoadingView.invalidate();
    }

    @Override
    public void setStageVisible(boolean isVisible) {
        // The first call sizes the container to stageMaxHeight; this is retried on each call until
        // layout params exist.
        if (!isStageSetUp) {
            setStageDimensions();
        }
        mainStageContainer.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        mainStageContainer.invalidate();
    }

    @Override
    public void setCollapsibleStageController(CollapsibleStageController collapsibleController) {
        stagePresenter.setActivityCallback(collapsibleController);
    }

    @Override
    public void setTouchDelegatorView(View touchDelegatorView) {
        this.touchDelegateView = touchDelegatorView;
    }

    @Override
    public StageContentController getStageContentController() {
        return stageContentController;
    }

    @Override
    public void adjustStageCollapse(float percentage) {
        // Does nothing before the views exist or while the wrapper still has a zero layout height.
        if (mainStageContainer == null || stageWrappingContainer.getLayoutParams().height == 0) {
            return;
        }

        // The stage never shrinks below the minimum percentage
        float adjustedMinimumLimit = Float.compare(percentage, MIN_STAGE_PERCENTAGE) < 0
                ? MIN_STAGE_PERCENTAGE : percentage;

        // For example, 0.25 is raised to 0.4 while 0.7 is kept as it is; on a 1080-pixel screen
        // the scale call receives 1060 and 20.
        stageWrappingContainer.scaleStage(adjustedMinimumLimit, DisplayUtils.getScreenWidth() - COLLAPSED_STAGE_OFFSET, COLLAPSED_STAGE_OFFSET);
    }

    @Override
    public void adjustStageElevation(float percentage) {
        // Elevation depends on the view elevation APIs introduced in API 21.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            stagePresenter.onStageScroll(percentage, MIN_SHADOW_PERCENTAGE);
        }
    }

    @Override
    public void setMainStageElevationToZero() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            // This check and the one in setMainStageElevationToFifty apply only above API 21.
            mainStageContainer.setElevation(0f);
        }
    }

    @Override
    public void setMainStageElevationToFifty() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            mainStageContainer.setElevation(UIFactory.stageElevation);
        }
    }

    @Override
    public void setStageToFullyCollapsed() {
        // Fully collapsed switches the touch listener into its tap-zone and delegate mode; fully
        // expanded switches it back.
        stagePresenter.setAllowInteraction(true);
    }

    @Override
    public void setStageToFullyExpanded() {
        stagePresenter.setAllowInteraction(false);
    }

    @Override
    public void setPollBackground(Background background) {
        interactionPoll.setBackground(background);
    }

    @Override
    public int getCollapsedStageHeight() {
        // Uses the measured height, so it is 0 before layout; a measured height of 607 gives 242.
        return (int) (stageWrappingContainer.getHeight() * MIN_STAGE_PERCENTAGE);
    }

    @Override
    public void updateTitleCard(final ViewedContent viewedContent, final String showTitle) {
        // Runs on the UI thread; if the fragment is detached, runOnUiThread drops the work.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                User author = viewedContent.getAuthor();
                String username = author.getName();
                ViewGroup.LayoutParams params = titleCardAvatar.getLayoutParams();
                titleCardUsername.setText(author.getName());
                titleCardTitle.setText(showTitle);

                // Uses the author's default image asset when there is one; otherwise it draws an
                // avatar from the username in the default colour, sized to the avatar's layout
                // width.
                Asset asset = DisplayUtils.getDefaultAsset(FestivalComponentFacade.getAssets(author));

                if (asset != null) {
                    String strUrl = asset.getImageUrl();
                    UIFactory.getImageLoader().displayImage(strUrl, titleCardAvatar);
                } else {
                    Bitmap avatarBitmap = AvatarRenderer.createAvatar(getActivity(), username, UIFactory.defaultAvatarColor, params.width);
                    titleCardAvatar.setImageBitmap(avatarBitmap);
                }
            }
        });
    }

    @Override
    public void markUserVip() {
        // Needs initTitleCard to have run first, since titleCardAvatar is only assigned there.
        titleCardAvatar.setBorderColor(ContextCompat.getColor(
                titleCardAvatar.getContext(),
                R.color.creator_green));
    }

    public void animateTitleCardSlide(final boolean isAnimationIn) {
        // Returns early when detached, because getSlideAnimation needs the activity to load the
        // animation resource.
        if (getActivity() == null) {
            return;
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Animation slideAnim = getSlideAnimation(isAnimationIn);
                titleCardContainer.startAnimation(slideAnim);
            }
        });
    }

    @Override
    public void scheduleStopAnimation(final ViewedContent content) {
        if (titleCardTitle != null) {
            // Posting to the title view defers measuring until already queued work, such as
            // layout, has run, so getMeasuredWidth has a value.
            titleCardTitle.post(new Runnable() {
                @Override
                public void run() {
                    // Falls back to 4000 ms when the title text or the paint is missing.
                    int delay = TITLE_DURATION_TIME;

                    if (titleCardTitle != null
                            && titleCardTitle.getPaint() != null
                            && content.getContent().getTitle() != null) {
                        float measureTextWidth = titleCardTitle.getPaint().measureText(content
                                .getContent().getTitle());
                        int maxSize = titleCardTitle.getMeasuredWidth();
                        // The delay grows with how many whole times the title overflows the view;
                        // see calculateAnimationDelayTime.
                        delay = calculateAnimationDelayTime(measureTextWidth, maxSize);
                    }
                    // The handler is created inside a runnable posted to the view, so it uses the
                    // main looper; the scheduler keeps only a weak reference.
                    new Handler().postDelayed(new StopAnimationScheduler(StageFragment.this), delay);
                }
            });
        }
    }

    @Override
    public void scheduleStartAnimation(final ViewedContent content) {
        // The slide-in starts one fade duration, 1000 ms, after this call.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                animateTitleCardSlide(true);
            }
        }, FADE_ANIMATION_DURATION);
    }

    @Override
    public void updateStageCaption(ForumChat chat) {
        // initializeResponseView must have run first, because the holder is used without a null
        // check.
        replyViewHolder.bindChat(chat);
    }

    @Override
    public void updateStageQuestion(User user,
                                    String question) {

        // initializeQuestionView must have run first; the hide methods below, unlike this one,
        // tolerate a null holder.
        questionViewHolder.setContent(user.getUsername(), question);
    }

    @Override
    public void hideStageQuestion() {
        if (questionViewHolder != null) {
            questionViewHolder.clear();
        }
    }

    @Override
    public void hideStageCaption() {
        if (replyViewHolder != null) {
            replyViewHolder.clear();
        }
    }

    @Override
    public StageDisplay createStageYoutube(StageController.StageVisibilityCallback stageVisibilityCallback) {
        // Every display factory returns null when the layout or the activity is gone, so callers
        // receive null after detach.
        if (mainLayout != null && getActivity() != null) {
            return new StageYouTubeDisplay(mainLayout, getActivity(), stageVisibilityCallback);
        }

        return null;
    }

    @Override
    public StageDisplay createStageText() {
        if (mainLayout != null && getActivity() != null) {
            return new StageTextDisplay(mainLayout, getActivity(), stageScreen, stagePresenter);
        }

        return null;
    }

    @Override
    public StageDisplay createStageImage() {
        if (mainLayout != null && getActivity() != null) {
            return new StageImageDisplay(mainLayout, getActivity(), stagePresenter);
        }

        return null;
    }

    @Override
    public StageDisplay createStageVideo(StageController.StageVisibilityCallback stageVisibilityCallback) {
        if (mainLayout != null && getActivity() != null) {
            // The same video display class serves both video and GIF; the boolean is false here
            // and true in createStageGif.
            return new StageVideoDisplay(mainLayout, getActivity(), false, stageVisibilityCallback);
        }

        return null;
    }

    @Override
    public StageDisplay createStageGif(StageController.StageVisibilityCallback stageVisibilityCallback) {
        if (mainLayout != null && getActivity() != null) {
            return new StageVideoDisplay(mainLayout, getActivity(), true, stageVisibilityCallback);
        }

        return null;
    }

    @Override
    public StageDisplay createStageLink() {
        if (mainLayout != null && getActivity() != null) {
            // Link content uses StageImageDisplayFinal rather than StageImageDisplay.
            return new StageImageDisplayFinal(mainLayout, getActivity(), stagePresenter);
        }

        return null;
    }

    @Override
    public void generateStageView(StageDisplay newStageView, StageMedia stageMedia) {
        // Destroys the old display before playing the new one, then records the new one so that
        // later destroy calls target it.
        stagePresenter.destroyStageView(currentStageView);

        stagePresenter.playMediaOnView(newStageView, stageMedia);
        mainLayout.requestLayout();

        currentStageView = newStageView;
    }

    @Override
    public void startAnimationLayout(boolean isBackground) {
        // When isBackground is true the fade runs from 0 to 1, and when it is false it runs from 1
        // to 0; one Animation is started on both the layout and the title card.
        AlphaAnimation alphaAnimation = UIFactory.createAlphaAnimation(isBackground ?
                        ALPHA_INVISIBLE : ALPHA_VISIBLE,
                !isBackground ? ALPHA_INVISIBLE : ALPHA_VISIBLE,
                FADE_ANIMATION_DURATION);

        alphaAnimation.setAnimationListener(stageFadeAnimationListener);

        final Animation animation = alphaAnimation;

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mainLayout.startAnimation(animation);
                titleCardContainer.startAnimation(animation);
            }
        });
    }

    @Override
    public void startAnimationBackground(boolean isStart) {
        // Same direction rule as startAnimationLayout, but with no listener attached, so the
        // stage-enabled flag is not applied here.
        AlphaAnimation alphaAnimation = UIFactory.createAlphaAnimation(isStart ? ALPHA_INVISIBLE
                        : ALPHA_VISIBLE,

                !isStart ? ALPHA_INVISIBLE : ALPHA_VISIBLE,
                FADE_ANIMATION_DURATION);

        final Animation animation = alphaAnimation;

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                backgroundView.startAnimation(animation);
            }
        });

    }

    @Override
    public void showCountdownTimer(CountdownView.CountdownConfig countdownConfig) {
        // Each call adds a new timer view; the field keeps only the latest one, and that is the
        // only view the remove methods take out.
        countdownTimerView = new CountdownView(getActivity());
        countdownTimerView.bind(countdownConfig);
        countdownTimerView.start();

        mainStageContainer.addView(countdownTimerView);
    }

    @Override
    public void launchVipPayGate() {
        VipGate.launchVipPayGateForType(getActivity(), 0);
    }

    @Override
    public void removeCountdownTimer() {
        if (countdownTimerView != null) {
            mainStageContainer.removeView(countdownTimerView);
        }
    }

    @Override
    public void openCreatorProfile(User user) {
        ProfileWrapperActivity.startProfileWrapperActivity(user, STAGE_FRAGMENT, getActivity(), true);
    }

    @Override
    public void startCloseUpView(ViewedContent content, String userAction) {
        // The current feed is set before launching so that the opened content sees "main_stage".
        FeedContext.setCurrentFeed("main_stage");
        ContentLauncher.launch(getActivity(), content, getTag(), userAction);
    }

    @Override
    public void onCountdownFinish() {
        // Removes the timer, then asks the presenter to reset the stage and show the caption and
        // composer again.
        mainStageContainer.removeView(countdownTimerView);
        stagePresenter.resetStageView();
        stagePresenter.showCaption();
        stagePresenter.showComposer();
    }

    private void calculateStageDims() {
        // With a 1080-pixel screen: height 607, collapsedStageX (int)(1080 - 432.0) = 648,
        // collapsedStageY (int)(242.8) = 242.
        stageMaxWidth = DisplayUtils.getScreenWidth();
        stageMaxHeight = (int) (stageMaxWidth * STAGE_RATIO);
        collapsedStageX = (int) (stageMaxWidth - (stageMaxWidth * MIN_STAGE_PERCENTAGE));
        collapsedStageY = (int) (stageMaxHeight * MIN_STAGE_PERCENTAGE);
    }

    private void setStageDimensions() {
        // The cast assumes the container's parent is a RelativeLayout; when the params are still
        // null, isStageSetUp stays false.
        RelativeLayout.LayoutParams stageDimensions = (RelativeLayout.LayoutParams) mainStageContainer.getLayoutParams();
        if (stageDimensions != null) {
            stageDimensions.height = stageMaxHeight;
            mainStageContainer.invalidate();
            isStageSetUp = true;
        }
    }

    private void setupTitleCard() {
        AttributionBarScreen attributionBar = stageScreen.getAttributionBar();
        // Both the username and the title take the attribution bar's username font, in black.
        UIFactory.applyFont(titleCardUsername, attributionBar.getFontUsername(), R.color.black);
        UIFactory.applyFont(titleCardTitle, attributionBar.getFontUsername(), R.color.black);

        titleCardAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An avatar tap is handed to the presenter, which decides what to open.
                stagePresenter.openCreator();
            }
        });
    }

    private void runOnUiThread(Runnable runnable) {
        // When the fragment is detached the runnable is dropped without running.
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(runnable);
        }
    }

    private Animation getSlideAnimation(boolean isAnimationIn) {
        // true loads the slide-in resource and false loads the slide-out resource.
        int animationResource = isAnimationIn ? R.anim.title_card_slide_in_to_right
                : R.anim.title_card_slide_out_to_left;

        Animation slideIntoRight;
        slideIntoRight = AnimationUtils.loadAnimation(getActivity(), animationResource);
        // Each animation gets its own listener that remembers the direction, so the alpha is set
        // at the correct end.
        slideIntoRight.setAnimationListener(new SlideAnimationListener(this, isAnimationIn));

        return slideIntoRight;
    }

    /**
     * Static and holding only a weak reference, so a running fade does not keep the fragment
     * reachable.
     */
    public static class StageFadeAnimationListener implements Animation.AnimationListener {

        final WeakReference<StageFragment> ref;
        /**
         * Written through setStageDisplayEnabled and read when the fade ends.
         */
        private boolean doesStageNeedToDisplay;

        public StageFadeAnimationListener(StageFragment stageFragment) {
            ref = new WeakReference<>(stageFragment);
        }

        private void setStageDisplayEnabled(boolean isStageVisible) {
            doesStageNeedToDisplay = isStageVisible;
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // At the end of a fade the stored flag goes to the presenter; nothing happens if the
            // fragment has been collected.
            StageFragment stageFragment = ref.get();

            if (stageFragment != null) {
                stageFragment.getStagePresenter().setStageEnabled(doesStageNeedToDisplay);
            }
        }
    }

    private static class SlideAnimationListener implements Animation.AnimationListener {

        private final WeakReference<StageFragment> ref;
        private final boolean isAnimationIn;

        private SlideAnimationListener(StageFragment stageFragment, boolean isAnimationIn) {
            this.ref = new WeakReference<StageFragment>(stageFragment);
            this.isAnimationIn = isAnimationIn;
        }

        @Override
        public void onAnimationStart(Animation animation) {
            // A slide-in makes the card opaque as it starts, so the card is visible while it moves
            // in.
            if (ref.get() != null && isAnimationIn) {
                ref.get().titleCardContainer.setAlpha(ALPHA_VISIBLE);
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
            // Do nothing
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // A slide-out leaves the card fully transparent when it ends, so it stays hidden
            // afterwards.
            if (ref.get() != null && !isAnimationIn) {
                ref.get().titleCardContainer.setAlpha(ALPHA_INVISIBLE);
            }
        }
    }

    static int calculateAnimationDelayTime(float measureTextWidth, float maxSize) {
        // The quotient is truncated to an int before it is multiplied. Text 450 wide in a 300-wide
        // view: 1.5 becomes 1, giving 3000 + 4000 = 7000. Text 250 wide: 0.83 becomes 0, giving
        // 4000. Equal widths are reset to 0, giving 4000 instead of 7000.
        measureTextWidth = Float.compare(measureTextWidth,  maxSize) == 0 ? 0f : measureTextWidth;
        return (int) (measureTextWidth / maxSize) * TITLE_RUN_CYCLE_TIME + TITLE_DURATION_TIME;
    }

    private static class StopAnimationScheduler implements Runnable {

        final WeakReference<StageFragment> ref;

        public StopAnimationScheduler(StageFragment stageFragment) {
            this.ref = new WeakReference<StageFragment>(stageFragment);
        }

        @Override
        public void run() {
            // The slide-out starts only if the fragment is still reachable.
            if (ref.get() != null) {
                ref.get().animateTitleCardSlide(false);
            }
        }
    }

    /**
     * Receives forum stage updates and forwards each one to the presenter or to the fragment,
     * using only a weak reference.
     */
    public static class StageContentController implements ForumCallbacks.ForumStageUpdateListener {

        private final WeakReference<StageFragment> ref;

        public StageContentController(StageFragment stageFragment) {
            this.ref = new WeakReference<StageFragment>(stageFragment);
        }

        @Override
        public void updateStageAnswer(ForumAnswer forumAnswer, long quizTimeSkew) {

            StageFragment stageFragment = ref.get();
            if (stageFragment != null) {
                // The timer is set from the answer and skew before the answer content is loaded.
                stageFragment.getStagePresenter().setTimerFromAnswer(forumAnswer, quizTimeSkew);
                stageFragment.getStagePresenter().loadAnswerContent(forumAnswer);
            }
        }

        @Override
        public void updateContent(ForumRefresh forumRefresh, long quizTimeSkew) {
            StageFragment stageFragment = ref.get();
            if (stageFragment != null) {
                stageFragment.getStagePresenter().onRefresh(forumRefresh, quizTimeSkew);
            }
        }

        /**
         * Extra overload for stage alerts; it is not part of the listener interface and is
         * forwarded to the presenter's onAlert.
         */
        public void updateContent(MainStageAlert alert) {
            StageFragment stageFragment = ref.get();
            if (stageFragment != null) {
                stageFragment.getStagePresenter().onAlert(alert);
            }
        }

        @Override
        public void updateStageCaption(ForumChat chat) {
            StageFragment stageFragment = ref.get();
            if (stageFragment != null) {
                // Showing a chat caption also clears any question on the stage.
                stageFragment.updateStageCaption(chat);
                stageFragment.hideStageQuestion();
            }
        }

        @Override
        public void closeStage() {
            StageFragment stageFragment = ref.get();
            if (stageFragment != null) {
                // Closing the stage is handled by asking the presenter to refresh the stage.
                stageFragment.getStagePresenter().refreshStage();
            }
        }
    }
}
