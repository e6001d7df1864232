/*
 * Presents one chat room as a screen of three child fragments declared in its layout, a
 * collapsible stage at the top, the chat list and the composer, under a toolbar. StagePresenter
 * drives it through the RoomView and StageComposerView methods, showing or hiding composer and
 * stage and setting title, background and close button. The room must be passed through setRoom
 * before the view is created, since onCreateView reads it from the arguments to build the
 * presenter. onCreateView wires the children to each other and to the stage collapse logic;
 * touches pass through MainFeedLayout and layout changes through KeyboardVisibilityListener, both
 * reaching back to the fragment by weak reference. Presenter start and stop follow onResume and
 * onPause.
 */
package com.daltaro.fragments;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.creator.wassabiproductions.R;
import com.daltaro.StringUtils;
import com.daltaro.activities.CollapsibleStageHost;
import com.daltaro.activities.StageCollapseController;
import com.daltaro.presenters.StagePresenter;
import com.daltaro.mvp.view.RoomView;
import com.daltaro.mvp.view.StageComposerView;
import com.daltaro.model.Background;
import com.daltaro.model.ComponentFacade;
import com.daltaro.model.MainStageAlert;
import com.daltaro.model.Screen;
import com.daltaro.model.festival.Coachmark;
import com.daltaro.model.festival.NetworkResources;
import com.daltaro.model.festival.ViewedContent;
import com.daltaro.model.room.ChatRoom;
import com.daltaro.net.OptimistPostCallback;
import com.daltaro.utils.CollapsibleStageController;
import com.daltaro.utils.ScrollTouchHandler;
import com.daltaro.view.CoachMarkView;

import java.lang.ref.WeakReference;
import java.util.List;

public class MainFeedFragment extends Fragment implements RoomView<ChatRoom>, StageComposerView {

    /**
     * Arguments key written by setRoom and read in onCreateView.
     */
    private static final String ROOM_KEY = "ROOM_KEY";
    StagePresenter mainFeedPresenter;

    private ForumChatFragment chatFragment;
    private ComposerFragment composerFragment;
    private CollapsibleStageHost stageController;
    private Toolbar toolbar;
    private ViewGroup fragmentContainer;
    private StageCollapseController chatScrollCallback;
    private View rootView;
    private FragmentManager childFragmentManager;
    private ScrollTouchHandler verticalTouchListenerHelper;
    private MainFeedLayout mainFeedLayout;

    /**
     * Last hint from setUserVisibleHint, cached because hints can arrive before the fragment is
     * resumed; onResume applies it.
     */
    private boolean isVisibleToUser;

    @Override
    public void setRoom(ChatRoom room) {
        Bundle arguments = new Bundle();
        // Replaces any earlier arguments, so only the latest room is kept; the room is stored as a
        // Serializable.
        arguments.putSerializable(ROOM_KEY, room);
        setArguments(arguments);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_main_feed, container, false);
        // initViews must run first, because every line below uses the child fragments and views it
        // looks up.
        initViews();
        // The layout gets the fragment before any touch can reach it, because dispatchTouchEvent
        // reads the reference without a null check.
        mainFeedLayout.setFragment(this);
        setKeyboardVisibilityListener();

        setupToolbar();
        // Replies chosen in the chat list are delivered to the composer.
        chatFragment.setReplyListener(composerFragment);

        stageController.setTouchDelegatorView(fragmentContainer);
        // Posts made in the composer appear in the chat right away through this listener.
        composerFragment.setOptimistPostCallback(new OptimisticPostListener(this));

        // The collapsible controller and chatScrollCallback refer to each other, so the first is
        // built, the second is built around it, and only then is the back link set.
        com.daltaro.activities.CollapsibleStageController collapsibleStageController = new CollapsibleStageController(stageController);
        chatScrollCallback = new StageCollapseController(collapsibleStageController);
        collapsibleStageController.setStageController(chatScrollCallback);

        stageController.setCollapsibleStageController(collapsibleStageController);

        // Touches seen by MainFeedLayout go through this handler to the same collapse controller.
        verticalTouchListenerHelper = new ScrollTouchHandler(chatScrollCallback);
        ChatRoom chatRoom = (ChatRoom) getArguments().get(ROOM_KEY);
        // The presenter is created with the view, so onResume depends on onCreateView having run.
        mainFeedPresenter = new StagePresenter(this, chatRoom);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // start and stop are paired with onResume and onPause. The stage and the impression use
        // the last visibility hint received.
        mainFeedPresenter.start();
        mainFeedPresenter.updateStageEnabled(isVisibleToUser);
        mainFeedPresenter.trackImpression(isResumed(), isVisibleToUser);
    }

    @Override
    public void onPause() {
        super.onPause();
        mainFeedPresenter.stop();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        this.isVisibleToUser = isVisibleToUser;
        // Before resume the hint is only stored, and onResume applies it once the presenter is
        // running.
        if (isResumed()) {
            mainFeedPresenter.updateStageEnabled(isVisibleToUser);
            mainFeedPresenter.trackImpression(isResumed(), isVisibleToUser);
        }
    }

    @Override
    public void updateMainStage(MainStageAlert mainStageAlert) {
        stageController.getStageContentController().updateContent(mainStageAlert);
    }

    @Override
    public void showCoachmark(String coachmarkPrefs, List<Coachmark> coachmarks) {
        CoachMarkView.showCoachmarks(coachmarkPrefs, coachmarks, getActivity());
    }

    @Override
    public void enableComposer() {
        // The composer is only shown or hidden, never removed, so its fragment stays in place
        // between the two calls.
        childFragmentManager.beginTransaction().show(composerFragment).commit();
    }

    @Override
    public void disableComposer() {
        childFragmentManager.beginTransaction().hide(composerFragment).commit();
    }

    @Override
    public void enableStage() {
        // Shown and hidden, not attached and detached: a fragment from the layout is not re-attached.
        childFragmentManager.beginTransaction().show((StageFragment) stageController).commit();
    }

    @Override
    public void disableStage() {
        childFragmentManager.beginTransaction().hide((StageFragment) stageController).commit();
        // The plain fragment container is made visible whenever the stage is hidden.
        fragmentContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void setTitle(String title) {
        toolbar.setTitle(title);
    }

    @Override
    public void setBackground(Background background) {
        // The same background styles this fragment's root view and is passed on to the stage
        // through setPollBackground.
        background.stylizeViewBackground(rootView);
        stageController.setPollBackground(background);
    }

    @Override
    public void setupComposer(Screen.ComposerScreen composerScreen, NetworkResources networkResources) {
        composerFragment.setComposerScreen(composerScreen, networkResources, false);
    }

    @Override
    public void disableCloseButton() {
        toolbar.setNavigationIcon(null);
    }

    @Override
    public void setCloseButton() {
        toolbar.setNavigationIcon(R.drawable.subscription_icon_close);
    }

    @Override
    public void navigateBack() {
        // Closing goes through the activity's back handling rather than removing this fragment
        // directly.
        getActivity().onBackPressed();
    }

    private void initViews() {
        childFragmentManager = getChildFragmentManager();
        composerFragment = (ComposerFragment) childFragmentManager.findFragmentById(R.id.composer_fragment);
        chatFragment = (ForumChatFragment) childFragmentManager.findFragmentById(R.id.chat_fragment);
        // The stage is used through CollapsibleStageHost here and cast to StageFragment in
        // enableStage and disableStage, so the fragment at top_stage must be both.
        stageController = (CollapsibleStageHost) childFragmentManager.findFragmentById(R.id.top_stage);

        mainFeedLayout = (MainFeedLayout) rootView.findViewById(R.id.main_page);
        fragmentContainer = (ViewGroup) rootView.findViewById(R.id.fragment_container);
        toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
    }

    private void setupToolbar() {
        toolbar.setBackgroundColor(ComponentFacade.getNavBarBackgroundColor());
        toolbar.setTitleTextColor(ComponentFacade.getNavBarTextColor());
        // The close icon starts hidden until the presenter calls setCloseButton; clicks on it are
        // routed to the presenter's onCloseClicked.
        disableCloseButton();
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mainFeedPresenter.onCloseClicked();
            }
        });
    }

    private void onKeyboardOpened() {
        // Opening the soft keyboard expands the stage.
        chatScrollCallback.expandStage();
    }

    private void setKeyboardVisibilityListener() {
        mainFeedLayout.getViewTreeObserver().addOnGlobalLayoutListener(new KeyboardVisibilityListener(this));
    }

    private void closeKeyboard() {
        StringUtils.hideKeyboard(getActivity());
    }

    // START INNER CLASSES
    private static class KeyboardVisibilityListener implements ViewTreeObserver.OnGlobalLayoutListener {

        /**
         * -1 marks that no baseline has been measured yet; the first layout pass stores its
         * difference without firing.
         */
        private int previousHeightDiff = -1;
        private int rootViewHeight;
        private int heightDiff;

        WeakReference<MainFeedFragment> ref;

        private KeyboardVisibilityListener(MainFeedFragment mainFeedFragment) {
            ref = new WeakReference<>(mainFeedFragment);
        }

        @Override
        public void onGlobalLayout() {
            MainFeedFragment fragment = ref.get();
            if (fragment == null) {
                return;
            }

            View rootView = fragment.rootView;
            rootViewHeight = rootView.getHeight();
            // Gap between the window's root view and this fragment's root, which grows when the
            // fragment is squeezed, as when the keyboard opens. Example: window 1920 px and
            // fragment 1800 px give 120; with a keyboard the fragment shrinks to 1000 px and the
            // gap becomes 920.
            heightDiff = rootView.getRootView().getHeight() - rootViewHeight;
            if (previousHeightDiff < 0) {
                previousHeightDiff = heightDiff;
            }

            // Only growth counts as opening: in the example 920 > 120 expands the stage and 920
            // becomes the baseline, and closing back to 120 just lowers the baseline so the next
            // opening fires again.
            if (heightDiff > previousHeightDiff) {
                fragment.onKeyboardOpened();
                previousHeightDiff = heightDiff;
            } else if (heightDiff < previousHeightDiff) {
                previousHeightDiff = heightDiff;
            }

            // Recomputed on every layout pass, keyboard or not, from the fragment height, the
            // toolbar's layout height and the collapsed stage height.
            fragment.composerFragment.setMaxScrollViewHeight(rootViewHeight, fragment.toolbar.getLayoutParams().height, fragment.stageController.getCollapsedStageHeight());
        }
    }

    /**
     * Forwards optimistic posts from the composer into the chat list; the weak reference lets a
     * destroyed fragment be collected, and posts arriving after that are dropped.
     */
    private static class OptimisticPostListener implements OptimistPostCallback {

        private WeakReference<MainFeedFragment> mainFeedRef;

        private OptimisticPostListener(MainFeedFragment mainFeedFragment) {
            mainFeedRef = new WeakReference<>(mainFeedFragment);
        }

        @Override
        public void optimisticallyPostToFeed(ViewedContent viewedContent) {
            MainFeedFragment mainFeedFragment = mainFeedRef.get();
            if (mainFeedFragment != null) {
                mainFeedFragment.chatFragment.getLiveChatCallback().appendViewedContent(viewedContent, true);
            }
        }
    }

    /**
     * Root layout of the screen, which sees each touch before its children do.
     */
    public static class MainFeedLayout extends FrameLayout {
        private WeakReference<MainFeedFragment> fragmentRef;

        public MainFeedLayout(Context context) {
            super(context);
        }

        public MainFeedLayout(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public void setFragment(MainFeedFragment fragment) {
            fragmentRef = new WeakReference<MainFeedFragment>(fragment);
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent ev) {
            MainFeedFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return super.dispatchTouchEvent(ev);
            }

            // Each touch reaches the scroll handler first, whichever child ends up consuming it.
            fragment.verticalTouchListenerHelper.onTouch(ev);
            View view = fragment.composerFragment.getView();
            if (view != null) {
                Rect bounds = new Rect();
                view.getGlobalVisibleRect(bounds);
                // Raw Y is compared with the top of the composer's visible rectangle: with the
                // composer top at 1500 px, a touch at 900 px closes the keyboard and the composer
                // plugins, while touches on the composer leave them open.
                Integer yOffset = (int) ev.getRawY();
                if (yOffset < bounds.top) {
                    fragment.closeKeyboard();
                    fragment.composerFragment.tryCloseComposerPlugins();
                }
            }
            // The touch is still dispatched normally, so closing the keyboard does not swallow the
            // tap.
            return super.dispatchTouchEvent(ev);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            // Called on each intercept check and asks every ancestor not to take over the gesture,
            // so a scrolling parent cannot steal scrolls made inside this layout.
            getParent().requestDisallowInterceptTouchEvent(true);
            return super.onInterceptTouchEvent(ev);
        }
    }
}
