/*
 * Builds the navigation drawer's single RecyclerView from one CompositeAdapter and four section
 * adapters: creators, community menu, trending hashtags and chat rooms. SideNavPresenter drives it
 * through NavigationMenuView: each enable call gives a section its header and adds that section's
 * adapter to the composite, and the set calls push data and the current selection into it. Styles
 * come from the presenter's SideNavViewModel. Opening the drawer notifies the presenter, and
 * navigation requests become intents started after a short delay.
 */
package com.daltaro.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.creator.wassabiproductions.R;
import com.daltaro.adapters.compositeadapter.ChatRoomsAdapter;
import com.daltaro.adapters.compositeadapter.CommunityMenuAdapter;
import com.daltaro.adapters.compositeadapter.CompositeAdapter;
import com.daltaro.adapters.compositeadapter.CreatorsAdapter;
import com.daltaro.adapters.compositeadapter.TrendingHashtagsAdapter;
import com.daltaro.mvp.viewmodel.SideNavViewModel;
import com.daltaro.vip.VipGate;
import com.daltaro.mvp.view.NavigationMenuView;
import com.daltaro.model.Community;
import com.daltaro.model.Hashtag;
import com.daltaro.model.room.ChatRoom;
import com.daltaro.model.festival.Coachmark;
import com.daltaro.model.festival.User;
import com.daltaro.presenters.SideNavPresenter;
import com.daltaro.view.CoachMarkView;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * Navigation drawer fragment that shows creators, community menu, trending hashtags and chat rooms
 * in a single RecyclerView backed by a CompositeAdapter.
 */

@Deprecated
public class LeftNavFragment extends Fragment implements DrawerLayout.DrawerListener, NavigationMenuView {
    /**
     * Milliseconds to wait before starting the next activity.
     */
    private static final int NAVIGATION_ANIM_DELAY = 250;
    private CompositeAdapter<RecyclerView.Adapter> leftNavAdapter;
    private View rootView;
    private TrendingHashtagsAdapter trendingHashtagsAdapter;
    private ChatRoomsAdapter chatRoomsAdapter;
    private CreatorsAdapter creatorsAdapter;
    private CommunityMenuAdapter communityMenuAdapter;
    private SideNavPresenter presenter;
    private Context context;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_left_nav, container, false);
        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.left_nav_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The presenter and all section adapters are built before presenter.start(), so any view
        // calls the presenter makes can find them.
        presenter = new SideNavPresenter(this);
        leftNavAdapter = new CompositeAdapter<>();
        creatorsAdapter = new CreatorsAdapter(presenter);
        communityMenuAdapter = new CommunityMenuAdapter(presenter);
        trendingHashtagsAdapter = new TrendingHashtagsAdapter(presenter);
        chatRoomsAdapter = new ChatRoomsAdapter(presenter);
        presenter.start();
        recyclerView.setAdapter(leftNavAdapter);

        // Runs after the presenter has started, since it reads the presenter's view model.
        setTemplateStyle();
        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The presenter is stopped on destroy, not when the view is destroyed.
        presenter.stop();
    }

    @Override
    public void setCreators(List<User> creators) {
        creatorsAdapter.setCreators(creators);
    }

    @Override
    public void setCommunityMenuItems(List<Community.CommunityItem> menuItems) {
        communityMenuAdapter.setMenuItems(menuItems);
    }

    @Override
    public void setTrendingHashtags(List<Hashtag> hashtags) {
        trendingHashtagsAdapter.setTags(hashtags);
    }

    @Override
    public void setChatRooms(List<ChatRoom> chatRooms) {
        chatRoomsAdapter.setChatRooms(chatRooms);
    }

    @Override
    public void setVipUpgradeIcon(int upgradeIcon) {
        creatorsAdapter.setVipUpgradeIcon(upgradeIcon);
    }

    @Override
    public void setSelectedHashtag(int selectedHashtag) {
        trendingHashtagsAdapter.setSelected(selectedHashtag);
    }

    @Override
    public void setSelectedCommunityItem(int communityItemUrl) {
        communityMenuAdapter.setSelected(communityItemUrl);
    }

    @Override
    public void setSelectedCommunityItem(Community.CommunityItem menuItem) {
        communityMenuAdapter.setSelected(menuItem);
    }

    @Override
    public void setSelectedChatRoom(int chatroomId) {
        chatRoomsAdapter.setSelected(chatroomId);
    }

    @Override
    public void showCoachmarks(String coachmarkPath, List<Coachmark> coachmarks) {
        CoachMarkView.showCoachmarks(coachmarkPath, coachmarks, getActivity());
    }

    @Override
    public void launchPaygate() {
        // Opens the VIP pay gate through the stored host context.
        VipGate.launchVipPayGateForType(context, 2);
    }

    @Override
    public void navigateToActivity(Class navigatedActivity, Map<String, Serializable> extras) {
        // Copies each extra into a Bundle as a Serializable; extras must not be null, and an empty
        // map gives an intent with no extras.
        Intent intent = new Intent(context, navigatedActivity);
        Bundle bundle = new Bundle();
        for (String key : extras.keySet()) {
            bundle.putSerializable(key, extras.get(key));
        }
        intent.putExtras(bundle);
        navigateToActivity(intent);
    }

    @Override
    public void enableCreators(String header) {
        creatorsAdapter.setHeader(header);
        // Sets the header on the section adapter, then adds it to the composite; a section appears
        // only after its enable call.
        leftNavAdapter.addAdapter(creatorsAdapter);
    }

    @Override
    public void enableChatRooms(String header) {
        chatRoomsAdapter.setHeader(header);
        leftNavAdapter.addAdapter(chatRoomsAdapter);
    }

    @Override
    public void enableCommunityMenu(String header) {
        communityMenuAdapter.setHeader(header);
        leftNavAdapter.addAdapter(communityMenuAdapter);
    }

    @Override
    public void enableTrendingHashtags(String header) {
        trendingHashtagsAdapter.setHeader(header);
        leftNavAdapter.addAdapter(trendingHashtagsAdapter);
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {

    }

    @Override
    public void onDrawerOpened(View drawerView) {
        // Opening the drawer is reported to the presenter as onHelpClicked.
        presenter.onHelpClicked();
    }

    @Override
    public void onDrawerClosed(View drawerView) {

    }

    @Override
    public void onDrawerStateChanged(int newState) {

    }

    private void navigateToActivity(final Intent intent) {
        // new Handler() is bound to the calling thread's looper, so startActivity runs on that
        // thread after the 250 ms delay.
        new Handler().postDelayed(new Runnable() {
            @Override public void run() {
                startActivity(intent);
                // Slides the new activity in from the right while the current one stays in place.
                getActivity().overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_none);
            }
        }, NAVIGATION_ANIM_DELAY);
    }

    private void setTemplateStyle() {
        SideNavViewModel vm = presenter.getSideNavViewModel();
        // The view model's background is applied to the NavigationView inside the inflated layout.
        vm.getBackground().stylizeViewBackground((NavigationView) rootView.findViewById(R.id.left_navigation_drawer));

        int headerColor = vm.getHeaderColor();
        // All four section headers share one header style and colour.
        creatorsAdapter.setHeaderStyle(vm.getHeaderStyle(), headerColor);
        communityMenuAdapter.setHeaderStyle(vm.getHeaderStyle(), headerColor);
        trendingHashtagsAdapter.setHeaderStyle(vm.getHeaderStyle(), headerColor);
        chatRoomsAdapter.setHeaderStyle(vm.getHeaderStyle(), headerColor);

        // Set Creators View style
        int creatorColor = vm.getCreatorColor();
        creatorsAdapter.setCreatorStyle(vm.getItemStyle(), creatorColor);

        // Set Menu View style
        int menuColor = vm.getMenuColor();
        // The menu section takes both the creator colour and its own menu colour.
        communityMenuAdapter.setMenuStyle(vm.getItemStyle(), creatorColor, menuColor);

        // Set Hashtags / Chatrooms View style
        int textColor = vm.getHashtagPrimaryColor();
        int backgroundColor = vm.getHashtagSecondaryColor();
        // Hashtags and chat rooms share the second item style and the same text and background
        // colours.
        trendingHashtagsAdapter.setTrendingHashtagStyle(vm.getItemStyle2(), textColor, backgroundColor);
        chatRoomsAdapter.setChatRoomStyle(vm.getItemStyle2(), textColor, backgroundColor);
    }
}
