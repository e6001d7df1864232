/*
 * Acts as the passive view for a ProfilePresenter, which decides what to show and calls back into
 * the view methods here. The ProfileRoom passed to setRoom is stored in the fragment arguments, so
 * setRoom must run before onCreateView. onCreateView then builds the presenter from that room and
 * has it load the profile and pick a user or creator card. It then wires an adapter and a
 * horizontal grid whose scroll listener requests more related content. After that, the presenter
 * drives toolbar menus, swipe indicators, the notification badge and navigation through the
 * remaining callbacks, and menu and button clicks route back to the presenter through static
 * listener classes holding weak references to the fragment.
 */
package com.daltaro.fragments;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.creator.wassabiproductions.R;
import com.daltaro.AppConfig;
import com.daltaro.StringUtils;
import com.daltaro.UIFactory;
import com.daltaro.VictoriousApp;
import com.daltaro.activities.ContentLauncher;
import com.daltaro.activities.WebViewActivity;
import com.daltaro.activities.a.ContentReferenceWrapper;
import com.daltaro.adapters.ProfileFragmentAdapter;
import com.daltaro.adapters.viewholders.ProfileCardViewHolder;
import com.daltaro.adapters.viewholders.RelatedContentViewHolder;
import com.daltaro.vip.VipGate;
import com.daltaro.mvp.view.RoomView;
import com.daltaro.mvp.view.ScreenNavigationView;
import com.daltaro.model.Background;
import com.daltaro.model.ComponentFacade;
import com.daltaro.model.Model;
import com.daltaro.model.Screen;
import com.daltaro.model.TemplateImage;
import com.daltaro.model.TemplateImageHelper;
import com.daltaro.model.Tracking;
import com.daltaro.model.festival.Coachmark;
import com.daltaro.model.festival.ContentReference;
import com.daltaro.model.festival.ViewedContent;
import com.daltaro.model.room.ProfileRoom;
import com.daltaro.presenters.ProfilePresenter;
import com.daltaro.utils.EndlessScrollListener;
import com.daltaro.utils.FeedContext;
import com.daltaro.view.CoachMarkView;
import com.daltaro.view.animation.BadgeAnimation;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ProfileFragment extends Fragment implements RoomView<ProfileRoom>, ScreenNavigationView
{
    public static final String USER = "User";
    public static final String SOURCE_KEY = "source";
    public static final String SIDE_NAV = "side_nav";

    /**
     * URI scheme used by navigateToEmail, so the ACTION_SENDTO intent is addressed as an email.
     */
    private static final String SCHEME = "mailto";
    /**
     * Compared in handleBumpAndLike with the configured upvote icon's image name to decide whether
     * the bumped-posts entry is retitled as liked posts.
     */
    private static final String HEART_SELECTED = "upvote_heart_icon_selected";
    /**
     * Milliseconds that Handler.postDelayed waits between the block-user menu tap and
     * presenter.blockUser().
     */
    private static final int BLOCK_USER_DELAY = 250;
    /**
     * Argument key written by setRoom and read back by initializePresenter; both must use the same
     * key.
     */
    private static final String ROOM_KEY = "ROOM_KEY_PROFILE_FRAGMENT";
    /**
     * Passed to EndlessScrollListener as its visible threshold for deciding when to call
     * onLoadMore.
     */
    private static final int ENDLESS_SCROLL_VISIBLE_THRESHOLD = 12;

    private ProfilePresenter profilePresenter;
    private ProfileFragmentAdapter profileFragmentAdapter;
    /**
     * Backing list given to the adapter at construction; later pages reach the adapter through
     * appendData rather than through this field.
     */
    private List<ContentReferenceWrapper> cells = new ArrayList<>();
    private Toolbar toolbar;

    /**
     * Assigned only in setCreatorProfileNavigation, so setCreatorUpgradeIcon and hideUpgradeIcon
     * depend on that call having run first.
     */
    private MenuItem itemUpgrade;
    private MenuItem itemVip;

    private RelativeLayout rootRelativeLayout;
    /**
     * Replaced by whichever of initializeUserCard or initializeCreatorCard ran last.
     */
    private ProfileCardViewHolder profileCardViewHolder;
    private ViewGroup profileCardView;
    private ViewGroup creatorProfileCardView;

    private ImageView topSwipeIndicator;
    private ImageView bottomSwipeIndicator;
    /**
     * Cached from setUserVisibleHint so onResume can report the latest visibility to the
     * presenter.
     */
    private boolean isVisibleToUser;

    @Override
    public void setRoom(final ProfileRoom profileRoom) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(ROOM_KEY, profileRoom);
        setArguments(bundle);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_profile_horizontal_scroll, container, false);
        rootRelativeLayout = (RelativeLayout) layout.findViewById(R.id.right_nav);
        toolbar = (Toolbar) layout.findViewById(R.id.toolbar);
        topSwipeIndicator = (ImageView) rootRelativeLayout.findViewById(R.id.swipe_indicator_top);
        bottomSwipeIndicator = (ImageView) rootRelativeLayout.findViewById(R.id.swipe_indicator_bottom);

        profileCardView = (ViewGroup) rootRelativeLayout.findViewById(R.id.profile_card);
        creatorProfileCardView = (ViewGroup) rootRelativeLayout.findViewById(R.id.creator_profile_card);

        initializePresenter();
        profilePresenter.initializeCard();
        initializeAdapter();
        initializeRecyclerView();
        return rootRelativeLayout;
    }

    @Override
    public void onBackPressed()
    {
        getActivity().onBackPressed();
        // The presenter's overrideTransition selects one of the two override methods below after
        // the activity has handled back.
        profilePresenter.overrideTransition();
    }

    @Override
    public boolean isActivityValid()
    {
        // Returns false once the fragment is detached, because getActivity() is then null.
        return getActivity() != null;
    }

    @Override
    public void setTopSwipeIndicatorGone()
    {
        topSwipeIndicator.setVisibility(View.GONE);
    }

    @Override
    public void setTopSwipeIndicatorVisible()
    {
        topSwipeIndicator.setVisibility(View.VISIBLE);
    }

    @Override
    public void setBottomSwipeIndicatorVisible()
    {
        bottomSwipeIndicator.setVisibility(View.VISIBLE);
    }

    @Override
    public void setBottomSwipeIndicatorGone()
    {
        bottomSwipeIndicator.setVisibility(View.GONE);
    }

    @Override
    public void overrideTransitionForSideNav()
    {
        getActivity().overridePendingTransition(R.anim.slide_none, R.anim.slide_out_to_right);
    }

    @Override
    public void overrideTransitionForOtherNav()
    {
        getActivity().overridePendingTransition(R.anim.none, R.anim.fade_out);
    }

    @Override
    public void showCoachmark(String screen, String sharedPrefKey, List<Coachmark> coachmarks) {
        CoachMarkView.showCoachmarks(screen, sharedPrefKey, coachmarks, getActivity());
    }

    @Override
    public void setupToolbar(final int navControlsColor)
    {
        toolbar.setNavigationIcon(R.drawable.top_bar_back_arrow);
        toolbar.setNavigationOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View v)
            {
                onBackPressed();
            }
        });
        toolbar.setBackgroundColor(navControlsColor);
        // Replaces the default overflow icon with the locally resolved overflow drawable.
        toolbar.setOverflowIcon(TemplateImageHelper.getLocalImage(R.drawable.overflow));
    }

    @Override
    public void appendData(final List<ContentReference> data)
    {
        profileFragmentAdapter.appendData(data);
    }

    @Override
    public void setLoading(final boolean isLoading)
    {
        profileFragmentAdapter.setLoading(isLoading);
    }

    @Override
    public void startCinemaActivity(final ViewedContent content, final String feed, final String landingFeed)
    {
        // The current feed is set to "user" before launching, so it is already in place when
        // ContentLauncher runs.
        FeedContext.setCurrentFeed("user");
        ContentLauncher.launch(getActivity(), content, feed, landingFeed);
    }

    @Override
    public void setBackground(Background background) {
        background.stylizeViewBackground(rootRelativeLayout);
    }

    @Override
    public void setGoVipButton(String buttonText) {
        Menu menu = toolbar.getMenu();
        menu.findItem(R.id.item_go_vip).setVisible(true);
        Button actionVipButton = (Button) rootRelativeLayout.findViewById(R.id.action_go_vip_button);
        actionVipButton.setText(buttonText);
        actionVipButton.setOnClickListener(new VipOnClickListener(this));
    }

    @Override
    public void setSelfProfileNavigation() {
        toolbar.getMenu().clear();
        toolbar.inflateMenu(R.menu.menu_profile_user);
        handleBumpAndLike();
        toolbar.setOnMenuItemClickListener(new UserOnMenuItemClickListener(this));
    }

    @Override
    public void setChangePasswordVisible(boolean isVisible) {
        Menu menu = toolbar.getMenu();
        // change_password is looked up in the current menu; findItem returns null when the
        // inflated menu lacks it, so this depends on setSelfProfileNavigation having run.
        menu.findItem(R.id.change_password).setVisible(isVisible);
    }

    @Override
    public void setUserProfileNavigation() {
        toolbar.getMenu().clear();
        toolbar.inflateMenu(R.menu.menu_profile_user_other);
        // Other users' profiles get the follow and block actions handled by
        // OtherUserMenuItemClickListener.
        toolbar.setOnMenuItemClickListener(new OtherUserMenuItemClickListener(this));
    }

    @Override
    public void setCreatorProfileNavigation() {
        toolbar.getMenu().clear();
        toolbar.inflateMenu(R.menu.menu_profile_creator);
        Menu menu = toolbar.getMenu();
        itemUpgrade = menu.findItem(R.id.item_upgrade);
        // Keeps the two creator menu items so later calls can toggle them without searching the
        // menu again.
        itemVip = menu.findItem(R.id.item_vip);
    }

    @Override
    public void setCreatorUpgradeIcon(String imageUrl) {
        // The VIP item and the upgrade item are mutually exclusive here: VIP is hidden and upgrade
        // is shown. The icon is resolved by name through TemplateImageHelper.
        itemVip.setVisible(false);
        itemUpgrade.setVisible(true);

        ImageView upgradeButton = (ImageView) rootRelativeLayout.findViewById(R.id.action_vip_upgrade);
        upgradeButton.setOnClickListener(new CreatorOnClickListener(this));

        Drawable drawable = TemplateImageHelper.getLocalImage(imageUrl);
        upgradeButton.setImageDrawable(drawable);
    }

    @Override
    public void hideUpgradeIcon() {
        itemUpgrade.setVisible(false);
    }

    @Override
    public void navigateToActivity(final Class activity)
    {
        Intent intent = new Intent(getActivity(), activity);
        startActivity(intent);
    }

    @Override
    public void navToActivityClearHistory(final Class activity)
    {
        Intent intent = new Intent(getActivity(), activity);
        // NEW_TASK plus CLEAR_TASK starts the activity as the only one in a fresh task, so back
        // cannot return to this profile.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    @Override
    public void launchPaygate(final ContentReference contentReference, String feed, String landingFeed)
    {
        VipGate.launchVipPayGate(getContext(), 1, contentReference, feed, landingFeed);
    }

    @Override
    public void launchPaygate()
    {
        VipGate.launchVipPayGateForType(getContext(), 2);
    }

    @Override
    public void refreshVoteIcon(boolean didUpvote)
    {
        MenuItem item = toolbar.getMenu().findItem(R.id.bump);
        Drawable drawable = null;
        Screen.ForumProfileScreen profileScreen = ComponentFacade.getProfileScreen();
        if (profileScreen != null) {
            if (didUpvote) {
                TemplateImage templateImage = profileScreen.getUpvoteIcon();
                if (templateImage != null) {
                    drawable = TemplateImageHelper.getLocalImage(templateImage.getImageUrl());
                }
                if (drawable == null) {
                    drawable = TemplateImageHelper.getLocalImage(R.drawable.upvote_icon_selected);
                }
            } else {
                TemplateImage templateImage = profileScreen.getUnUpvoteIcon();
                if (templateImage != null) {
                    drawable = TemplateImageHelper.getLocalImage(templateImage.getImageUrl());
                }
                if (drawable == null) {
                    drawable = TemplateImageHelper.getLocalImage(R.drawable.upvote_icon_unselected);
                }
            }
        } else if (didUpvote) {
            drawable = TemplateImageHelper.getLocalImage(R.drawable.upvote_icon_selected);
        } else {
            drawable = TemplateImageHelper.getLocalImage(R.drawable.upvote_icon_unselected);
        }

        // R.id.bump is looked up in whichever menu is inflated; it is handled by
        // OtherUserMenuItemClickListener.
        item.setIcon(drawable);
    }

    @Override
    public void showFollowToast(String text)
    {
        UIFactory.showToast(getContext(), text);
    }

    @Override
    public void navigateToWebPage(String url)
    {
        StringUtils.openWebPage(url, getContext());
    }

    @Override
    public void navigateToWebPageWithHtml(String html)
    {
        WebViewActivity.openUrl(getContext(), "html", html);
    }

    @Override
    public void navigateToEmail(String email)
    {
        Resources resources = getResources();
        // The app name comes from the application label resource, so the subject and body show the
        // same display name as the launcher.
        String appName = resources.getString(getContext().getApplicationInfo().labelRes);
        String versionName = VictoriousApp.getAppVersionName();
        Intent sendEmailIntent = new Intent(android.content.Intent.ACTION_SENDTO, Uri.fromParts(SCHEME, email, null));

        sendEmailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.settings_support_subject, appName));
        // The body format receives device model and board joined by a space, the OS release, app
        // name, version name and build number, in that order.
        sendEmailIntent.putExtra(android.content.Intent.EXTRA_TEXT, resources.getString(R.string.settings_support_body,
                Build.MODEL + " " + Build.BOARD, Build.VERSION.RELEASE, appName, versionName, AppConfig.BUILD_NUMBER));
        startActivity(sendEmailIntent);
    }

    @Override
    public void setNotificationIcon(String icon)
    {
        Drawable drawableImage = TemplateImageHelper.getLocalImage(icon);
        ImageView notificationIcon = (ImageView) rootRelativeLayout.findViewById(R.id.profile_notification_icon);
        notificationIcon.setImageDrawable(drawableImage);
        notificationIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same presenter action as the notifications entry in the self-profile menu.
                profilePresenter.openAccessoryNotifications();
            }
        });
    }

    @Override
    public void setNotificationBadge()
    {
        TextView badgeTextView = (TextView) rootRelativeLayout.findViewById(R.id.notification_badge_text);
        // The badge background is cast to GradientDrawable, so the layout must give the badge a
        // shape drawable. It is filled with the indicator color and stroked in the nav bar color.
        GradientDrawable gradientDrawable = (GradientDrawable) badgeTextView.getBackground();
        gradientDrawable.setColor(ContextCompat.getColor(getContext(), R.color.modreg_indicator_fillcolor));
        // getDimension returns pixels for this device; the cast truncates any fraction.
        int strokeWidth = (int) getResources().getDimension(R.dimen.dp_two);
        gradientDrawable.setStroke(strokeWidth, ComponentFacade.getNavBarBackgroundColor());
    }

    @Override
    public void updateNotificationBadge(int badgeCount)
    {
        // Anonymous accounts and counts of zero or less hide the badge with INVISIBLE, which keeps
        // its layout space. Counts above 99 show the fixed max text: 150 shows
        // max_badge_count_text and 7 shows "7".
        TextView badgeTextView = (TextView) rootRelativeLayout.findViewById(R.id.notification_badge_text);
        if (Model.getInstance().isAnonAccount() || badgeCount <= 0) {
            badgeTextView.setVisibility(View.INVISIBLE);
            return;
        }

        // Captured before visibility is changed, so the pop-in animation runs only when the badge
        // goes from hidden to shown. Updating from 3 to 5 changes the text without animating.
        boolean wasHidden = badgeTextView.getVisibility() != View.VISIBLE;
        badgeTextView.setVisibility(View.VISIBLE);
        if (badgeCount > 99)
        {
            badgeTextView.setText(R.string.max_badge_count_text);
        }
        else
        {
            badgeTextView.setText(Integer.toString(badgeCount));
        }
        if (wasHidden)
        {
            badgeTextView.setVisibility(View.VISIBLE);
            // If view is about to be animated to visible, set its scale to 0.
            badgeTextView.setScaleX(0f);
            badgeTextView.setScaleY(0f);
            BadgeAnimation.create(badgeTextView).start();
        }
    }

    @Override
    public void setToolbarIconColor(int iconColor)
    {
        UIFactory.setToolbarIconsColor(toolbar, iconColor);
    }

    @Override
    public void setTopIndicatorDown()
    {
        // The indicator drawable must implement Animatable, or the cast throws; start() plays it
        // once per call.
        Animatable swipeIndicatorDrawable = (Animatable) topSwipeIndicator.getDrawable();
        swipeIndicatorDrawable.start();
    }

    @Override
    public void setBottomIndicatorDown()
    {
        Animatable swipeIndicatorDrawable = (Animatable) bottomSwipeIndicator.getDrawable();
        swipeIndicatorDrawable.start();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Visibility hints can arrive before the fragment resumes, when they are not forwarded, so
        // the cached value is reported here alongside the resumed state.
        profilePresenter.onSwipeState(isResumed(), isVisibleToUser);
    }

    private void initializePresenter()
    {
        Bundle bundle = getArguments();
        // Reads the room that setRoom stored. The presenter loads the profile and refreshes the
        // user before onCreateView asks it to initialize the card.
        ProfileRoom room = (ProfileRoom) bundle.get(ROOM_KEY);
        profilePresenter = new ProfilePresenter(this, room);
        profilePresenter.loadProfile();
        profilePresenter.refreshUser();

    }

    @Override
    public void initializeUserCard()
    {
        // Only one card is visible at a time: the user card is shown and the creator card hidden.
        // The header presenter supplies the user appearance, and the presenter binds the new
        // holder.
        profileCardView.setVisibility(View.VISIBLE);
        creatorProfileCardView.setVisibility(View.GONE);
        Screen.ForumProfileScreen.UserAppearance userAppearance = profilePresenter.createHeaderPresenter().getUserAppearance();
        profileCardViewHolder = new ProfileCardViewHolder(profileCardView, userAppearance);
        profilePresenter.bindUserCard(profileCardViewHolder);

    }

    @Override
    public void initializeCreatorCard()
    {
        // Mirror of initializeUserCard for creators, using the creator card view and creator
        // appearance.
        creatorProfileCardView.setVisibility(View.VISIBLE);
        profileCardView.setVisibility(View.GONE);
        Screen.ForumProfileScreen.CreatorAppearance creatorAppearance = profilePresenter.createHeaderPresenter().getCreatorAppearance();
        profileCardViewHolder = new ProfileCardViewHolder(creatorProfileCardView, creatorAppearance);
        profilePresenter.bindCreatorCard(profileCardViewHolder);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        super.setUserVisibleHint(isVisibleToUser);
        this.isVisibleToUser = isVisibleToUser;
        // Forwarding is limited to the resumed state, matching onResume, which sends the cached
        // value when the fragment resumes later.
        if (isResumed())
        {
            profilePresenter.onSwipeState(isResumed(), isVisibleToUser);
        }
    }

    private void initializeAdapter()
    {
        profileFragmentAdapter = new ProfileFragmentAdapter(cells, profilePresenter);
        profileFragmentAdapter.setOnThumbNailClickListener(new RelatedContentViewHolder.OnThumbNailClickListener()
        {
            @Override
            public void onThumbNailClicked(ContentReference contentReference)
            {
                // Opens the content first, then sends click tracking with the reference's own
                // tracking data and id.
                profilePresenter.openContent(contentReference);
                Tracking tracking = contentReference.getTracking();
                profilePresenter.sendCellClickTracking(tracking, contentReference.getId());
            }
        });

        // Stable ids let RecyclerView keep cell identity across appended pages; the adapter must
        // report a consistent id for each item.
        profileFragmentAdapter.setHasStableIds(true);
    }

    private void initializeRecyclerView()
    {
        GridLayoutManager gridLayoutManager = getHorizontalGridLayoutManager();
        RecyclerView recyclerView = (RecyclerView) rootRelativeLayout.findViewById(R.id.profile_recyclerview);
        recyclerView.setAdapter(profileFragmentAdapter);
        recyclerView.setLayoutManager(gridLayoutManager);

        EndlessScrollListener endlessScrollListener = new EndlessScrollListener(gridLayoutManager, ENDLESS_SCROLL_VISIBLE_THRESHOLD)
        {
            @Override
            public void onLoadMore(final int page)
            {
                // The page number is ignored; the adapter's last viewed content is passed so the
                // presenter can decide what to load next.
                profilePresenter.loadRelatedContent(profileFragmentAdapter.getLastViewedContent());
            }
        };

        recyclerView.addOnScrollListener(endlessScrollListener);
        // A zero-distance scroll call makes the listener check its threshold once before any user
        // scroll.
        endlessScrollListener.onScrolled(recyclerView, 0, 0);
    }

    private GridLayoutManager getHorizontalGridLayoutManager()
    {
        // In a horizontal GridLayoutManager the span count is the number of rows, so cells fill
        // ROWS_IN_RELATED_CONTENT_GRID rows and scroll sideways, unreversed.
        return new GridLayoutManager(getContext(), ProfileFragmentAdapter.ROWS_IN_RELATED_CONTENT_GRID, GridLayoutManager.HORIZONTAL, false);
    }

    private void handleBumpAndLike()
    {
        Screen.ForumProfileScreen profileScreen = ComponentFacade.getProfileScreen();
        if (profileScreen != null && profileScreen.getUpvoteIcon() != null) {
            String imageName = profileScreen.getUpvoteIcon().getImageUrl();

            if (HEART_SELECTED.equals(imageName)) {
                MenuItem bumpMenuItem = toolbar.getMenu().findItem(R.id.bumped_posts);
                if (bumpMenuItem != null) {
                    bumpMenuItem.setTitle(getResources().getString(R.string.posts_i_liked));
                }
            }
        }
    }

    /**
     * The static class holds no implicit outer reference; the fragment is reached through a
     * WeakReference. When the fragment has been collected, it reports the click as unhandled.
     */
    private static class OtherUserMenuItemClickListener implements Toolbar.OnMenuItemClickListener {
        WeakReference<ProfileFragment> ref;
        private OtherUserMenuItemClickListener(ProfileFragment profileFragment) {
            ref = new WeakReference<>(profileFragment);
        }

        @Override
        public boolean onMenuItemClick(MenuItem item)
        {
            ProfileFragment fragment = ref.get();
            if (fragment == null) {
                return false;
            }
            final Toolbar toolbar = fragment.toolbar;
            // The overflow menu is closed before acting on the selected item.
            toolbar.hideOverflowMenu();
            final ProfilePresenter presenter = fragment.profilePresenter;

            switch (item.getItemId()) {
                case R.id.bump:
                    presenter.toggleFollow();
                    return true;
                case R.id.block_user:
                    // A Handler created here posts to the current thread's looper, delaying the
                    // block by BLOCK_USER_DELAY after the menu closes.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            presenter.blockUser();
                        }
                    }, BLOCK_USER_DELAY);
                    return true;
            }
            // Ids not listed fall through as unhandled so the toolbar can treat them normally.
            return false;
        }
    }

    /**
     * Handles the self-profile menu. Each known id calls one presenter action and returns true,
     * and the overflow menu is closed first.
     */
    private static class UserOnMenuItemClickListener implements Toolbar.OnMenuItemClickListener {
        WeakReference<ProfileFragment> ref;
        private UserOnMenuItemClickListener(ProfileFragment profileFragment) {
            ref = new WeakReference<>(profileFragment);
        }

        @Override
        public boolean onMenuItemClick(MenuItem item)
        {
            ProfileFragment fragment = ref.get();
            if (fragment == null) {
                return false;
            }
            final Toolbar toolbar = fragment.toolbar;
            toolbar.hideOverflowMenu();
            final ProfilePresenter presenter = fragment.profilePresenter;

            switch (item.getItemId()) {
                case R.id.notifications:
                    presenter.openAccessoryNotifications();
                    return true;
                case R.id.bumped_posts:
                    presenter.openUpvotedPosts();
                    return true;
                case R.id.change_password:
                    presenter.openChangePassword();
                    return true;
                case R.id.edit_profile:
                    presenter.openEditProfile();
                    return true;
                case R.id.push_notification_settings:
                    presenter.openPushNotifications();
                    return true;
                case R.id.log_out:
                    presenter.logout();
                    return true;
                case R.id.help:
                    presenter.openHelpCenter();
                    return true;
                case R.id.feedback:
                    presenter.emailSupport();
                    return true;
                case R.id.terms_of_service:
                    presenter.showTos();
                    return true;
                case R.id.privacy_policy:
                    presenter.openPrivacy();
                    return true;
            }
            return false;
        }
    }

    /**
     * Click handler for the go-VIP button set in setGoVipButton. It does nothing once the fragment
     * is gone; otherwise it closes the overflow menu and opens VIP chat.
     */
    private static class VipOnClickListener implements View.OnClickListener {
        private WeakReference<ProfileFragment> mRef;
        private VipOnClickListener(ProfileFragment profileFragment) {
            mRef = new WeakReference<>(profileFragment);
        }

        @Override
        public void onClick(final View view) {
            ProfileFragment profileFragment = mRef.get();
            if (profileFragment == null) {
                return;
            }

            Toolbar bar = profileFragment.toolbar;
            bar.hideOverflowMenu();
            ProfilePresenter presenter = profileFragment.profilePresenter;
            presenter.openVipChat();
        }
    }

    /**
     * Click handler for the creator upgrade image set in setCreatorUpgradeIcon. It closes the
     * overflow menu, then asks the presenter to upgrade.
     */
    private static class CreatorOnClickListener implements View.OnClickListener {
        private WeakReference<ProfileFragment> mRef;
        private CreatorOnClickListener(ProfileFragment profileFragment) {
            mRef = new WeakReference<>(profileFragment);
        }

        @Override
        public void onClick(final View view) {
            ProfileFragment profileFragment = mRef.get();
            if (profileFragment == null) {
                return;
            }

            Toolbar bar = profileFragment.toolbar;
            bar.hideOverflowMenu();
            ProfilePresenter presenter = profileFragment.profilePresenter;
            presenter.upgrade();
        }
    }
}
