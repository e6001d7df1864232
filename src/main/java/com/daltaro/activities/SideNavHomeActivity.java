/*
 * Hosts a home screen with a left navigation drawer, a toolbar showing a right-side avatar and a
 * notification badge, a collapsible stage fragment on top, and a chat list with a composer below.
 * createPage finds the layout fragments and wires them together. The composer gets replies from
 * the chat view and sends optimistic posts to a MainPresenter, which drives the screen through the
 * NavigationDrawerView methods. The stage, a CollapsibleStageController and a
 * StageCollapseController are linked both ways, so that scroll touches and keyboard growth can
 * expand or collapse the stage. Fragment show and hide calls go through FragmentTransactionHelper,
 * which is reset on pause and commits pending work after resume.
 */
package com.daltaro.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.creator.wassabiproductions.R;
import com.daltaro.DisplayUtils;
import com.daltaro.FragmentTransactionHelper;
import com.daltaro.StringUtils;
import com.daltaro.UIFactory;
import com.daltaro.fragments.ComposerFragment;
import com.daltaro.fragments.ForumChatFragment;
import com.daltaro.fragments.LeftNavFragment;
import com.daltaro.fragments.StageFragment;
import com.daltaro.presenters.MainPresenter;
import com.daltaro.mvp.view.ContentListView;
import com.daltaro.mvp.view.NavigationDrawerView;
import com.daltaro.model.Background;
import com.daltaro.model.ComponentFacade;
import com.daltaro.model.MainStageAlert;
import com.daltaro.model.Scaffold;
import com.daltaro.model.Screen;
import com.daltaro.model.festival.Asset;
import com.daltaro.model.festival.Coachmark;
import com.daltaro.model.festival.FestivalComponentFacade;
import com.daltaro.model.festival.NetworkResources;
import com.daltaro.model.festival.Preview;
import com.daltaro.model.festival.User;
import com.daltaro.utils.AvatarRenderer;
import com.daltaro.utils.CollapsibleStageController;
import com.daltaro.utils.DeepLinkHandler;
import com.daltaro.utils.ForumCallbacks;
import com.daltaro.utils.ScrollTouchHandler;
import com.daltaro.view.CoachMarkView;
import com.daltaro.view.animation.BadgeAnimation;

import de.hdodenhof.circleimageview.CircleImageView;

import java.lang.ref.WeakReference;
import java.util.List;

@Deprecated
public class SideNavHomeActivity extends BaseActivity implements NavigationDrawerView {
    /**
     * Hosts the left drawer, and is also measured on every layout pass to detect the soft
     * keyboard.
     */
    private DrawerLayout drawerLayout;
    private ComposerFragment composerFragment;
    /**
     * The top_stage fragment, used through CollapsibleStageHost but cast to StageFragment for show
     * and hide, so that fragment must be both types.
     */
    private CollapsibleStageHost stageController;
    /**
     * Shared by the scroll touch handler and the keyboard listener, both of which can move the
     * stage.
     */
    private StageCollapseController chatScrollCallback;
    private ScrollTouchHandler verticalTouchListenerHelper;
    private ContentListView chatView;
    private Toolbar toolbar;
    private CircleImageView rightNavAvatar;
    /**
     * The forum screen from this activity's scaffold component, and the source of the composer
     * setup, network resources, site background and toolbar text colour.
     */
    private Screen.ForumScreen mainFeed;
    private TextView notificationBadge;

    private ActionBarDrawerToggle leftNavDrawerToggle;
    private MainPresenter sideNavHomePresenter;

    private FragmentTransactionHelper fragmentTransactionManager;

    private View chatAndComposerContainer;
    private View titleLogo; //Logo view in the toolbar

    /**
     * Order matters here. mainFeed must be set before setupToolbar and setScaffoldScreen read it.
     * The toolbar must exist before the drawer toggle is built with it. The presenter must exist
     * before the composer callback and controller listeners are attached.
     */
    @Override protected void createPage(Bundle savedInstanceState) {
        setContentView(R.layout.activity_side_nav_home);

        fragmentTransactionManager = new FragmentTransactionHelper(getSupportFragmentManager());
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The listener later reads composerFragment, toolbar and stageController, which are only
        // assigned further down in this method.
        drawerLayout.getViewTreeObserver().addOnGlobalLayoutListener(new KeyboardHeightListener(this));
        // Throws ClassCastException unless the model's component for this class is a
        // SideNavScaffold.
        mainFeed = ((Scaffold.SideNavScaffold) model.getComponent(getClass())).getMainForumScreen();

        setupToolbar();
        setupLeftNavDrawerToggle();
        setNotificationBadge();

        FragmentManager fragmentManager = getSupportFragmentManager();
        composerFragment = (ComposerFragment) fragmentManager.findFragmentById(R.id.composer_fragment);
        chatView = (ContentListView) fragmentManager.findFragmentById(R.id.livechat_fragment);
        chatView.setReplyListener(composerFragment);

        setupForumPresenter();
        // Needs setupForumPresenter to have run on the line above, otherwise a null callback is
        // passed.
        composerFragment.setOptimistPostCallback(sideNavHomePresenter);

        stageController = (CollapsibleStageHost) fragmentManager.findFragmentById(R.id.top_stage);
        // The controller wraps the stage and is handed back to it, so each side can reach the
        // other.
        CollapsibleStageController collapsibleStageController = new CollapsibleStageController(stageController);
        stageController.setCollapsibleStageController(collapsibleStageController);
        // The StageCollapseController is registered back into the collapsible controller on the
        // next statement, closing the loop between them.
        chatScrollCallback = new StageCollapseController(collapsibleStageController);

        collapsibleStageController.setStageController(chatScrollCallback);
        // Fed every touch event from dispatchTouchEvent, before normal dispatch.
        verticalTouchListenerHelper = new ScrollTouchHandler(chatScrollCallback);

        chatAndComposerContainer = findViewById(R.id.fragment_container);

        // The stage forwards its touches to the container that holds the chat and the composer.
        stageController.setTouchDelegatorView(chatAndComposerContainer);

        // The left nav fragment listens to drawer slides and state changes alongside the drawer
        // toggle.
        drawerLayout.addDrawerListener((LeftNavFragment) fragmentManager.findFragmentById(R.id.left_nav_fragment));
        setControllerEventListeners();
        setScaffoldScreen();

        // Side Wide background setting
        mainFeed.getBackground().stylizeViewBackground(findViewById(R.id.side_nav_activity_container));

        //Handle deep links and other intent extras
        new DeepLinkHandler(this).handleIntent(getIntent());
    }

    @Override public void updateMainStage(MainStageAlert alert) {
        stageController.getStageContentController().updateContent(alert);
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        // The presenter is null if createPage never reached setupForumPresenter, so its listeners
        // are only unregistered when it was created.
        if(sideNavHomePresenter != null) sideNavHomePresenter.unregisterListeners();
    }

    @Override protected void onPause() {
        super.onPause();
        // Pairs with commitPending and resumePolling in onPostResume. Fragment changes requested
        // while paused wait until then, and chat polling stops while the screen is not in the
        // foreground.
        fragmentTransactionManager.reset();
        chatView.getPresenter().stopPolling();
    }

    @Override protected void onStop() {
        super.onStop();
    }

    @Override protected void onPostResume() {
        super.onPostResume();
        // Runs on every resume, not only on first creation.
        sideNavHomePresenter.onScreenShown();

        chatView.getPresenter().resumePolling();

        //Perform pending removal or addition of chat ui components
        fragmentTransactionManager.commitPending();
    }

    @Override protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        leftNavDrawerToggle.syncState();
    }

    @Override public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Pass any configuration change to the drawer toggls
        leftNavDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        // The drawer toggle gets the first chance at the item. The default handling runs only if
        // the toggle returns false.
        return leftNavDrawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    @SuppressLint("RtlHardcoded")
    @Override public void onBackPressed() {
        // Back is handled in three steps. An open drawer is closed first. Otherwise the composer
        // tries to close its plugins. Only if nothing was closed does the activity's default back
        // run.
        if(drawerLayout.isDrawerOpen(Gravity.LEFT)) {
            closeDrawer();
        } else if(!composerFragment.tryCloseComposerPlugins()) {
            super.onBackPressed();
        }
    }

    @SuppressLint("RtlHardcoded") @Override public void openDrawer() {
        drawerLayout.openDrawer(Gravity.LEFT);
    }

    @SuppressLint("RtlHardcoded") @Override public void closeDrawer() {
        drawerLayout.closeDrawer(Gravity.LEFT);
    }

    @Override public void setDefaultRightNavAvatar(String anonIcon) {
        ViewGroup.LayoutParams params = rightNavAvatar.getLayoutParams();
        // The avatar is drawn to the avatar view's layout width and uses the shared default text
        // size.
        Bitmap avatarBitmap = AvatarRenderer.createAvatar(this, anonIcon, UIFactory.defaultAvatarTextSize, params.width);
        rightNavAvatar.setImageBitmap(avatarBitmap);
    }

    @Override public void setupRightNavAvatar(Preview preview) {
        List<Asset> assets = FestivalComponentFacade.getAssets(preview);
        // Picks the asset that suits the view's current measured width. If none is found, the
        // avatar is left unchanged.
        Asset image = DisplayUtils.selectAssetForWidth(rightNavAvatar.getWidth(), assets);
        if(image != null) {
            UIFactory.getImageLoader(this).displayImage(image.getImageUrl(), rightNavAvatar, UIFactory.getDisplayOptions());
        }
    }

    @Override public void markUserVip() {
        rightNavAvatar.setBorderColor(ContextCompat.getColor(this, R.color.creator_green));
    }

    @Override public void setBackground(Background components) {

    }

    @Override public void setupComposer(Screen.ComposerScreen composerComponent, NetworkResources networkResources) {
    }

    @Override public void disableCloseButton() {
    }

    @Override public void setCloseButton() {
    }

    @Override public void navigateBack() {
    }

    /**
     * The stage and the chat report errors to the same presenter listener.
     */
    private void setControllerEventListeners() {
        ForumCallbacks.ForumErrorListener listener = sideNavHomePresenter.getListener();
        stageController.setControllerEventsListener(listener);
        chatView.setControllerEventsListener(listener);
    }

    private void setupForumPresenter() {
        ForumChatFragment.ChatCallback liveChatCallback = chatView.getLiveChatCallback();
        sideNavHomePresenter = new MainPresenter(this, liveChatCallback);
    }

    private void setScaffoldScreen() {
        composerFragment.setComposerScreen(
                mainFeed.getComposer(),
                mainFeed.getNetworkResources(),
                false
        );
    }

    private void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The same nav bar colour is used for the badge stroke in setNotificationBadge, so the
        // badge ring matches the toolbar.
        toolbar.setBackgroundColor(ComponentFacade.getNavBarBackgroundColor());
        toolbar.inflateMenu(R.menu.menu_sidenav_home);
        toolbar.setTitleTextColor(mainFeed.getNavigationBarAppearance().getTextColor());
        rightNavAvatar = (CircleImageView) findViewById(R.id.right_nav_avatar);
        titleLogo = toolbar.findViewById(R.id.logo);
    }

    @Override public void setTitle(String title) {
        toolbar.setTitle(title);
    }

    @Override public void enableTitleLogo() {
        titleLogo.setVisibility(View.VISIBLE);
    }

    @Override public void disableTitleLogo() {
        titleLogo.setVisibility(View.GONE);
    }

    @Override public void showCoachmark(String screenName, List<Coachmark> coachmarks) {
        CoachMarkView.showCoachmarks(screenName, coachmarks, this);
    }

    @Override public void showFTUE() {
        StringUtils.launchActivity(this, QuickTourActivity.class, getIntent(), Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }

    private void setupLeftNavDrawerToggle() {
        // ActionBarDrawerToggle ties together the the proper interactions
        // between the sliding drawer and the action bar app icon
        leftNavDrawerToggle = new ActionBarDrawerToggle(
                this,                  /* host Activity */
                drawerLayout,         /* DrawerLayout object */
                toolbar,  /* Toolbar for proper cross-fade animation */
                R.string.navigation_drawer_open,  /* "open drawer" description for accessibility */
                R.string.navigation_drawer_close  /* "close drawer" description for accessibility */
        );
        drawerLayout.addDrawerListener(leftNavDrawerToggle);
        // With the indicator disabled, the toggle shows the home-as-up drawable set below and
        // sends navigation clicks to the toolbar navigation click listener, not to its own drawer
        // handling.
        leftNavDrawerToggle.setDrawerIndicatorEnabled(false); //Disable drawer indicator

        //Update the drawer icon to use the app theme's color palette
        Drawable hamburgerDrawable = ContextCompat.getDrawable(this, R.drawable.toolbar_hamburger);
        UIFactory.tintDrawable(hamburgerDrawable);
        leftNavDrawerToggle.setHomeAsUpIndicator(hamburgerDrawable);
        // Clicks on the tinted hamburger open the drawer through this listener, which also hides
        // the keyboard first.
        leftNavDrawerToggle.setToolbarNavigationClickListener(new DrawerOpenClickListener(drawerLayout));
    }

    private void setNotificationBadge() {
        notificationBadge = (TextView) findViewById(R.id.notification_badge_text);
        // The badge's background must be a GradientDrawable. Its fill and stroke are recoloured
        // here rather than in the layout.
        GradientDrawable drawable = (GradientDrawable) notificationBadge.getBackground();
        drawable.setColor(ContextCompat.getColor(this, R.color.modreg_indicator_fillcolor));
        drawable.setStroke((int) getResources().getDimension(R.dimen.dp_two), ComponentFacade.getNavBarBackgroundColor());
    }

    /**
     * Worked cases: a count of 5 shows "5", and 150 shows the max badge text because it is over
     * 99. A count of 0 or less, or an anonymous account, hides the badge while keeping its space.
     * The pop-in animation runs only when the badge turns visible, so later updates only change
     * the text.
     */
    @Override public void updateNotificationBadge(int count) {
        if(!model.isAnonAccount() && count > 0) {
            if(count > 99) {
                notificationBadge.setText(R.string.max_badge_count_text);
            } else {
                String countString = Integer.toString(count);
                notificationBadge.setText(countString);
            }
            if(notificationBadge.getVisibility() != View.VISIBLE) {
                notificationBadge.setVisibility(View.VISIBLE);
                // Scale starts at 0 so the animation grows the badge from nothing.
                notificationBadge.setScaleX(0);
                notificationBadge.setScaleY(0);
                BadgeAnimation.create(notificationBadge).start();
            }
        } else {
            notificationBadge.setVisibility(View.INVISIBLE);
        }
    }

    public void avatarClick(View view) {
        // The view argument is unused; the presenter decides what follows, such as
        // navigateToRightNav.
        sideNavHomePresenter.refreshUserLogin();
    }

    @Override public void navigateToRightNav(User user) {
        ProfileWrapperActivity.startProfileWrapperActivity(user, "side_nav", this, true);
    }

    @Override public void enableComposer() {
        fragmentTransactionManager.showFragment(composerFragment);
    }

    @Override public void disableComposer() {
        fragmentTransactionManager.hideFragment(composerFragment);
    }

    @Override public void enableStage() {
        fragmentTransactionManager.showFragment((StageFragment) stageController);
    }

    @Override public void disableStage() {
        fragmentTransactionManager.hideFragment((StageFragment) stageController);
        // Hiding the stage also forces the chat and composer container to be visible.
        chatAndComposerContainer.setVisibility(View.VISIBLE);
    }

    private void onKeyboardOpened() {
        chatScrollCallback.expandStage();
    }

    public ContentListView getChatView() {
        return chatView;
    }

    /**
     * Every event, including moves and ups, first goes to the scroll handler and then through the
     * composer check, and is always passed on to normal dispatch afterwards.
     */
    @Override public boolean dispatchTouchEvent(MotionEvent event) {
        verticalTouchListenerHelper.onTouch(event);
        View view = composerFragment.getView();
        if(view != null) {
            Rect outRect = new Rect();
            view.getGlobalVisibleRect(outRect);
            int y = (int) event.getRawY();

            // A touch above the composer closes the keyboard and composer plugins
            if(y < outRect.top) {
                hideSoftKeyboard(this);
                composerFragment.tryCloseComposerPlugins();
            }
        }
        return super.dispatchTouchEvent(event);
    }

    // Detects the soft keyboard opening through growth of the space outside the drawer layout
    private static class KeyboardHeightListener implements ViewTreeObserver.OnGlobalLayoutListener {
        private int viewHeight;
        private int keyboardHeight;
        /**
         * -1 marks that no baseline has been taken yet. The first layout pass sets it, so that
         * pass never counts as an opening.
         */
        private int lastKeyboardHeight = -1;
        /**
         * Holds the activity weakly, so the listener registered on its view tree does not keep a
         * finished activity reachable. Once it is collected, the callbacks do nothing.
         */
        WeakReference<SideNavHomeActivity> activityRef;

        private KeyboardHeightListener(SideNavHomeActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override public void onGlobalLayout() {
            SideNavHomeActivity activity = activityRef.get();
            if(activity != null) {
                DrawerLayout drawer = activity.drawerLayout;

                viewHeight = drawer.getHeight();
                // Example: a root height of 1920 and a drawer height of 1000 give 920. This is all
                // space outside the drawer, not only the keyboard.
                keyboardHeight = drawer.getRootView().getHeight() - viewHeight;

                if(lastKeyboardHeight < 0) {
                    lastKeyboardHeight = keyboardHeight;
                }

                // Only growth fires onKeyboardOpened. Example: a baseline of 75 that rises to 900
                // fires once and stores 900. Dropping back to 75 stores 75 silently, so the next
                // rise fires again. An equal height does nothing.
                if(keyboardHeight > lastKeyboardHeight) {
                    activity.onKeyboardOpened();
                    lastKeyboardHeight = keyboardHeight;
                } else if(keyboardHeight < lastKeyboardHeight) {
                    lastKeyboardHeight = keyboardHeight;
                }

                // Bounds the composer's scroll area by the drawer height, the toolbar's layout
                // height and the collapsed stage height.
                activity.composerFragment.setMaxScrollViewHeight(viewHeight, activity.toolbar.getLayoutParams().height,
                        activity.stageController.getCollapsedStageHeight());
            }
        }
    }

    private static class DrawerOpenClickListener implements android.view.View.OnClickListener {
        /**
         * Weak, so the click listener does not keep the drawer layout reachable on its own.
         */
        private WeakReference<DrawerLayout> drawerLayoutRef;

        private DrawerOpenClickListener(DrawerLayout drawerLayout) {
            this.drawerLayoutRef = new WeakReference<>(drawerLayout);
        }
        @SuppressLint("RtlHardcoded") @Override public void onClick(View v) {
            DrawerLayout drawer = drawerLayoutRef.get();
            if(drawer != null) {
                // Casting the drawer's context to Activity assumes the drawer was inflated with an
                // Activity context, as it is through setContentView.
                hideSoftKeyboard((Activity) drawer.getContext());
                drawer.openDrawer(Gravity.LEFT);
            }
        }
    }
}
