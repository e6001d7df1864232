/*
 * Declares how the menu is filled and driven: community items, trending hashtags, creators and
 * chat rooms are each set as a list and enabled with a label, selection goes by position or by
 * item, and coachmarks, activity navigation with extras and the paygate are triggered through it.
 */
package com.daltaro.mvp.view;

import com.daltaro.model.Community;
import com.daltaro.model.Hashtag;
import com.daltaro.model.room.ChatRoom;
import com.daltaro.model.festival.Coachmark;
import com.daltaro.model.festival.User;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * View for the main menu of the app that contains items to navigate the app
 */
public interface NavigationMenuView
{
    /**
     * Overloaded by int position or CommunityItem, so the compiler picks the form from the
     * argument type.
     */
    void setSelectedCommunityItem(int position);

    void setSelectedCommunityItem(Community.CommunityItem communityItem);

    void setSelectedChatRoom(int position);

    void setCommunityMenuItems(List<Community.CommunityItem> communityItems);

    void setTrendingHashtags(List<Hashtag> trendingHashtags);

    void setSelectedHashtag(int i);

    void setCreators(List<User> creators);

    void setChatRooms(List<ChatRoom> chatRooms);

    /**
     * Each of the four enable methods takes a navigation label, apart from the list setters above.
     */
    void enableCommunityMenu(String navigationLabel);

    void enableTrendingHashtags(String navigationLabel);

    void enableCreators(String navigationLabel);

    void enableChatRooms(String navigationLabel);

    void setVipUpgradeIcon(int iconResource);

    void showCoachmarks(String rootId, List<Coachmark> coachmarks);

    /**
     * Takes a raw Class and a map with String keys, so every extra value must implement
     * Serializable.
     */
    void navigateToActivity(Class activityClass, Map<String, Serializable> extras);

    void launchPaygate();
}
