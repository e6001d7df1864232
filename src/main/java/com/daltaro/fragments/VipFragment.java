/*
 * Runs a VIP live room screen made of child chat, composer and stage fragments declared in the
 * layout, all styled from the forum screen component held by the shared model. onCreateView wires
 * the pieces together in order. It looks up the views and child fragments, creates the socket
 * controller only for a web socket network layer, and links the stage collapse controller with a
 * scroll touch handler. It then builds the tracking presenter from the room stored in the
 * arguments. Lifecycle and visibility callbacks reconnect or disconnect the socket and report
 * visibility to the presenter. A global layout listener detects the soft keyboard from height
 * changes and resizes the composer, while the feed layout passes touches to the scroll handler and
 * closes the keyboard when a touch lands above the composer.
 */
package com.daltaro.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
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
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.creator.wassabiproductions.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.daltaro.StringUtils;
import com.daltaro.UIFactory;
import com.daltaro.activities.StageCollapseController;
import com.daltaro.model.CloseButton;
import com.daltaro.model.ComponentFacade;
import com.daltaro.model.Model;
import com.daltaro.model.Screen;
import com.daltaro.model.TemplateImageHelper;
import com.daltaro.model.festival.EndVipButton;
import com.daltaro.model.festival.ErrorToast;
import com.daltaro.model.room.ChatRoom;
import com.daltaro.model.room.Room;
import com.daltaro.model.room.WindowNavigationMediator;
import com.daltaro.presenters.ForumTrackingPresenter;
import com.daltaro.mvp.view.RoomView;
import com.daltaro.mvp.view.VipLiveScreenView;
import com.daltaro.utils.ChatSocketController;
import com.daltaro.utils.CollapsibleStageController;
import com.daltaro.utils.ScrollTouchHandler;
import com.daltaro.view.CoachMarkView;

import java.lang.ref.WeakReference;

/**
 * Houses the live chat, composer and stage fragments.
 */
public class VipFragment extends Fragment implements RoomView<ChatRoom>, VipLiveScreenView {
    /**
     * Bundle key under which setRoom stores the room and onCreateView reads it back.
     */
    private static final String ROOM_KEY = "ROOM_KEY";

    /**
     * onCreateView casts this model's component for this class to a ForumScreen, so that component
     * must exist and be of that type before the view is built.
     */
    private Model model = Model.getInstance();

    private VipFeedLayout vipFeedLayout;
    private Toolbar toolbar;
    private TextView screenTitle;
    private Screen.ForumScreen forumScreen;

    private TextView errorView;
    private View rootView;
    private StageFragment stageFragment;
    private ForumChatFragment forumChatFragment;

    private ComposerFragment composerFragment;
    /**
     * Shared by the stage controller and the scroll touch handler; onKeyboardOpened asks it to
     * expand the stage.
     */
    private StageCollapseController chatScrollCallback;

    /**
     * Stays null unless setLiveChat finds a web socket network layer, so the lifecycle and
     * visibility callbacks check it before use.
     */
    private ChatSocketController socketForumManager;
    private View vipChatTint;
    private ForumTrackingPresenter vipPresenter;
    private ScrollTouchHandler verticalTouchListenerHelper;
    private ImageView vipLiveIcon;
    /**
     * Keeps the last hint because the hint can arrive before the fragment resumes; onResume then
     * passes the stored value to the presenter.
     */
    private boolean isVisibleToUser;

    @Override
    public void setRoom(ChatRoom room) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(ROOM_KEY, room);
        setArguments(bundle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_vip_chat, container, false);
        // The listener holds the fragment only weakly and runs on later layout passes, by which
        // time initViews has filled the fields it reads.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new GlobalLayoutListener(this));
        initViews();

        vipFeedLayout.setFragment(this);
        forumScreen = (Screen.ForumScreen) model.getComponent(this.getClass());
        // Needs both initViews and forumScreen first, since it reads the child fragments and the
        // screen's network settings.
        setLiveChat();
        forumScreen.getBackground().stylizeViewBackground(rootView);
        stylizeScreenTitle();
        stylizeErrorView();
        setToolBar();

        // Receives null when no socket controller was created.
        forumChatFragment.setReplyListener(socketForumManager);
        com.daltaro.activities.CollapsibleStageController stageController = new CollapsibleStageController(stageFragment);
        // The stage controller and the collapse controller point at each other: the collapse
        // controller is built from the stage controller and then set back on it before the stage
        // fragment receives it.
        chatScrollCallback = new StageCollapseController(stageController);
        stageController.setStageController(chatScrollCallback);
        stageFragment.setCollapsibleStageController(stageController);

        // Vertical touches from VipFeedLayout reach the same collapse callback through this
        // handler.
        verticalTouchListenerHelper = new ScrollTouchHandler(chatScrollCallback);

        Bundle bundle = getArguments();
        ChatRoom room = null;
        // Missing arguments or a missing key leave room null, and the presenter is built with
        // null.
        if (bundle != null) {
            Object obj = bundle.get(ROOM_KEY);
            if (obj != null) {
                room = (ChatRoom) obj;
            }
        }
        // Built last; onResume calls it unconditionally and setUserVisibleHint calls it only once
        // the fragment is resumed.
        vipPresenter =  new ForumTrackingPresenter(forumScreen, room);

        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (socketForumManager != null) {
            // Pausing only requests a disconnect; onStop performs the actual disconnect.
            socketForumManager.onDisconnectRequested();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (socketForumManager != null) {
            socketForumManager.disconnect();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports both flags, so a page that is resumed but not visible, for example, tells the
        // presenter it is hidden.
        vipPresenter.onVisibilityChanged(isResumed(), isVisibleToUser);
        // Retries only when visible, so a resumed page that is off screen stays disconnected.
        if (socketForumManager != null && getUserVisibleHint()) {
            socketForumManager.retry();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.isVisibleToUser = isVisibleToUser;
        // Before resume the presenter may not exist yet; onResume reports the stored flag instead.
        if (isResumed()) {
            vipPresenter.onVisibilityChanged(isResumed(), isVisibleToUser);
        }

        // Becoming visible retries the connection and becoming hidden disconnects it, whether or
        // not the fragment is resumed.
        if (socketForumManager != null) {
            if (isVisibleToUser) {
                socketForumManager.retry();
            } else {
                socketForumManager.disconnect();
            }
        }
    }

    @Override
    public void setErrorToastVisibility(boolean visible) {
        // True maps to VISIBLE and false to GONE; the call is skipped when the view is already in
        // that state.
        if (errorView.getVisibility() != (visible ? View.VISIBLE : View.GONE)) {
            errorView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void closeVipScreen() {
        // The creator's own end leaves the room before the server's close reaches the socket.
        if (!isAdded()) {
            return;
        }
        // Show finished toast.
        Toast.makeText(getActivity(), getString(R.string.vip_close_message), Toast.LENGTH_LONG).show();

        // Tracking happens before the navigation that leaves the room.
        vipPresenter.trackClose();
        // Leaves the VIP room for the feed, the window menu's first room, as a room link does.
        Room feed = ComponentFacade.getWindowMenu().get(0).getWindows().get(0).getDestination();
        WindowNavigationMediator.getInstance().publishRoomDeepLink(feed.getId());
    }

    @Override
    public void setCloseVipButton() {
        // Relies on setToolBar having already inflated the VIP menu, which happens in
        // onCreateView.
        toolbar.getMenu().findItem(R.id.item_close_vip_session).setVisible(true);
        Button button = (Button) rootView.findViewById(R.id.action_close_vip_session);
        button.setText(forumScreen.getEndVipButton().getTextTitle());
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The click goes to the socket controller instead of opening the dialog here.
                socketForumManager.showVipDialog();
            }
        });
    }

    @Override
    public void showCloseVipDialog() {
        EndVipButton endVipButton = forumScreen.getEndVipButton();
        // The listener holds the fragment weakly, so a dialog that outlives the fragment does
        // nothing on click.
        UIFactory.showConfirmationDialog(getActivity(),
                endVipButton.getTextTitle(), endVipButton.getGetTextConfirmationBody(),
                endVipButton.getTextConfirmationTitle(), new DialogClickListener(this));
    }

    @Override
    public void startAnimation(boolean showSheet, Animation.AnimationListener listener) {
        // Showing the chat plays the untint animation, and hiding it plays the tint animation.
        Animation animation = getTintingAnimation(showSheet ? R.anim.vip_chat_untint : R.anim.vip_chat_tint);
        // Setting the caller's listener lets the caller react when the tint animation ends.
        animation.setAnimationListener(listener);
        vipChatTint.startAnimation(animation);
    }

    @Override
    public void hideChat() {
        // A visible, clickable tint consumes touches over the chat.
        vipChatTint.setVisibility(View.VISIBLE);
        vipChatTint.setClickable(true);
    }

    @Override
    public void showChat() {
        // GONE and non-clickable together let touches reach the chat again.
        vipChatTint.setVisibility(View.GONE);
        vipChatTint.setClickable(false);
    }

    private void initViews() {
        FragmentManager fragmentManager = getChildFragmentManager();
        // The child fragments are declared in the inflated layout, so the child fragment manager
        // can find them right after inflation.
        forumChatFragment = (ForumChatFragment) fragmentManager.findFragmentById(R.id.livechat_fragment);
        composerFragment = (ComposerFragment) fragmentManager.findFragmentById(R.id.composer_fragment);
        stageFragment = (StageFragment) fragmentManager.findFragmentById(R.id.vip_stage);

        vipFeedLayout = (VipFeedLayout) rootView.findViewById(R.id.vip_content);
        toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        screenTitle = (TextView) rootView.findViewById(R.id.screen_title);
        errorView = (TextView) rootView.findViewById(R.id.connection_progress_view);

        vipChatTint = rootView.findViewById(R.id.vip_chat_tint);

        vipLiveIcon = (ImageView) rootView.findViewById(R.id.vip_live_icon);

        View vipContentContainer = rootView.findViewById(R.id.chat_and_composer_container);
        // Passes the chat-and-composer container to the stage fragment as its touch delegator
        // view.
        stageFragment.setTouchDelegatorView(vipContentContainer);
    }

    private void stylizeErrorView() {
        // Styled from the global init data rather than from the forum screen.
        ErrorToast errorToast = Model.getInstance().getInitData().getErrorToast();
        UIFactory.stylizeTextView(errorView, errorToast.getFontTitle(), errorToast.getColorTitle());
        errorToast.getBackground().stylizeViewBackground(errorView);
    }

    private void stylizeScreenTitle() {
        UIFactory.stylizeTextView(screenTitle, forumScreen.getFontTitleVip(), forumScreen.getColorTitleVip());
        screenTitle.setText(forumScreen.getVipTitle());
    }

    @Override
    public void setToolBar() {
        // Inflates the menu that setCloseVipButton later looks up.
        toolbar.inflateMenu(R.menu.menu_vip_screen);

        CloseButton closeButton = forumScreen.getCloseButton();
        // Without a close button in the config, no navigation icon or back handling is set.
        if (closeButton != null) {
            // The bundled x icon is passed as the default resource.
            Drawable closeIcon = TemplateImageHelper.getRemoteImage(closeButton.getImageForeground(), R.drawable.x_icon);
            toolbar.setNavigationIcon(closeIcon);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getActivity().onBackPressed();
                }

            });
        }

        // The background comes from the VIP forum screen component in ComponentFacade, not from
        // the forumScreen field.
        ComponentFacade.getVipForumScreen().getNavigationBarAppearance().getBackground().stylizeViewBackground(toolbar);

        String imageSet = UIFactory.getImageUrl(forumScreen.getVipLiveIndicatorIcon().getImageSet());
        // Universal Image Loader fetches the live indicator image and sets it on the icon view.
        ImageLoader.getInstance().displayImage(imageSet, vipLiveIcon);
    }

    private void onKeyboardOpened() {
        // An opening keyboard expands the stage through the shared collapse callback.
        chatScrollCallback.expandStage();
    }

    private void closeKeyboard() {
        StringUtils.hideKeyboard(getActivity());
    }

    private Animation getTintingAnimation(int animationId) {
        Animation animation = AnimationUtils.loadAnimation(getContext(), animationId);
        // Fill-after keeps the tint at the animation's last frame instead of snapping back.
        animation.setFillAfter(true);
        return animation;
    }

    private void showCoachmarks() {
        CoachMarkView.showCoachmarks(forumScreen.getId(), ComponentFacade.getCoachmarks(), getActivity());
    }

    private void setLiveChat() {
        // Clears earlier chat objects before a new controller is set up.
        forumChatFragment.getLiveChatCallback().removeAllObjects();

        // Only an exact name match creates the socket controller.
        if ("webSocket.networkLayer".equals(forumScreen.getNetworkLayerSource().getName())) {
            // The application context is passed on, not the activity.
            Context context = getContext().getApplicationContext();
            String openingText = StringUtils.getOpeningText(context);
            socketForumManager = ChatSocketController.create(forumChatFragment, composerFragment, stageFragment,
                    openingText, forumScreen.getNetworkResources(), model.getUserLogin(), this);
        }

        // The composer is set up whether or not a socket controller was created.
        composerFragment.setComposerScreen(forumScreen.getComposer(), forumScreen.getNetworkResources(), true);
    }

    private static class DialogClickListener implements DialogInterface.OnClickListener {
        private WeakReference<VipFragment> ref;

        private DialogClickListener(VipFragment fragment) {
            ref = new WeakReference<>(fragment);
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            VipFragment fragment = ref.get();
            if (fragment != null) {
                // The positive button ends the VIP event through the socket controller; any other
                // button just dismisses the dialog.
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        fragment.socketForumManager.endVipEvent();
                        break;
                    default:
                        dialog.dismiss();
                        break;
                }
            }
        }
    }

    private static class GlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
        private int rootViewHeight;
        private int heightDiff;
        private boolean hasShownCoachMark = false;
        /**
         * A value of -1 marks that no height difference has been measured yet.
         */
        private int previousHeightDiff = -1;

        private WeakReference<VipFragment> ref;

        private GlobalLayoutListener(VipFragment fragment) {
            ref = new WeakReference<>(fragment);
        }

        @Override
        public void onGlobalLayout() {
            VipFragment fragment = ref.get();
            if (fragment != null) {
                View rootView = fragment.rootView;

                rootViewHeight = rootView.getHeight();

                // This is the window root's height minus the fragment's height. With a 1920 px
                // window and a 1800 px fragment it is 120; if a keyboard shrinks the fragment to
                // 900 it becomes 1020.
                heightDiff = rootView.getRootView().getHeight() - rootViewHeight;
                if (previousHeightDiff < 0) {
                    // The first pass only records a baseline and never counts as the keyboard
                    // opening.
                    previousHeightDiff = heightDiff;
                }

                // Only growth counts as the keyboard opening (120 to 1020 in the example). A
                // shrink just lowers the baseline so the next opening is detected again.
                if (heightDiff > previousHeightDiff) {
                    fragment.onKeyboardOpened();
                    previousHeightDiff = heightDiff;
                } else if (heightDiff < previousHeightDiff) {
                    previousHeightDiff = heightDiff;
                }

                // Runs on every layout pass, so the composer's maximum scroll height follows the
                // fragment height, the toolbar's layout height and the collapsed stage height.
                fragment.composerFragment.setMaxScrollViewHeight(rootViewHeight,
                        fragment.toolbar.getLayoutParams().height,
                        fragment.stageFragment.getCollapsedStageHeight());

                if (! hasShownCoachMark) {
                    // Set before showing, so coachmarks appear once per listener, which means once
                    // per onCreateView.
                    hasShownCoachMark = true;
                    fragment.showCoachmarks();
                }
            }
        }
    }

    public static class VipFeedLayout extends FrameLayout {
        private WeakReference<VipFragment> fragmentRef;

        public VipFeedLayout(Context context) {
            super(context);
        }

        public VipFeedLayout(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public void setFragment(VipFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent ev) {
            // fragmentRef is null until setFragment runs; onCreateView calls setFragment right
            // after inflation.
            VipFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return super.dispatchTouchEvent(ev);
            }

            // Every touch reaches the scroll handler before the children see it.
            fragment.verticalTouchListenerHelper.onTouch(ev);

            View view = fragment.composerFragment.getView();
            if (view != null) {
                Rect rect = new Rect();
                // Get the on-screen bounds of the composer view.
                view.getGlobalVisibleRect(rect);

                // Get y of touch event.
                int eventY = (int) ev.getRawY();
                // Touches above the top of the composer's visible rect close the keyboard and
                // plugins. For example, with the composer top at 1500, a touch at y 800 qualifies.
                if (eventY < rect.top) {
                    fragment.closeKeyboard();
                    // Close composer plugins if open
                    fragment.composerFragment.tryCloseComposerPlugins();
                }
            }

            // The event is still dispatched normally, so child views receive every touch.
            return super.dispatchTouchEvent(ev);
        }

        /**
         * Keeps the parent views from intercepting touch events.
         */
        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            getParent().requestDisallowInterceptTouchEvent(true);
            return super.onInterceptTouchEvent(ev);
        }
    }
}
