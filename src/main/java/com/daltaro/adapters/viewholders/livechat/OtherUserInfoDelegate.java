/*
 * Holds the name, username and time views in one chat row's header, styles them from the chat-feed
 * screen when constructed, and fills them from either a chat message or a content item. Both fill
 * paths share one name-display rule and store the raw timestamp, which getRawEventTime returns
 * afterwards.
 */
package com.daltaro.adapters.viewholders.livechat;

import android.view.View;
import android.widget.TextView;

import com.creator.wassabiproductions.R;
import com.daltaro.StringUtils;
import com.daltaro.UIFactory;
import com.daltaro.model.ComponentFacade;
import com.daltaro.model.Screen;
import com.daltaro.model.festival.ForumChat;
import com.daltaro.model.festival.User;
import com.daltaro.model.festival.ViewedContent;
import com.daltaro.presenters.ContentItemPresenter;

/**
 * Class specifically for holding onto information about the message event.
 * This is the holder for information about the following types of user events:
 * Content item
 * Chat item
 */
public class OtherUserInfoDelegate
{
    private TextView eventCreatorName;
    private TextView eventCreatorUsername;
    private TextView eventTime;
    /**
     * Timestamp from the last fill call; it stays 0 until one of them runs.
     */
    private long rawEventTime;

    /**
     * Names longer than this are cut to this many characters plus an ellipsis; only the chat path
     * truncates.
     */
    private static final int MAX_NAME_LENGTH = 26;

    public long  getRawEventTime()
    {
        return rawEventTime;
    }

    public TextView getEventCreatorName()
    {
        return eventCreatorName;
    }

    public TextView getEventTime()
    {
        return eventTime;
    }

    public OtherUserInfoDelegate(View view)
    {
        Screen.ChatFeedScreen chatFeedScreen = ComponentFacade.getMainForumScreen().getChatFeed();
        eventCreatorName = (TextView) view.findViewById(R.id.eventcreator_name);
        UIFactory.applyFontAndColor(eventCreatorName, chatFeedScreen.getFontUsername(), chatFeedScreen.getColorUsernameText());

        eventCreatorUsername = (TextView) view.findViewById(R.id.eventcreator_username);
        UIFactory.applyFontAndColor(eventCreatorUsername, chatFeedScreen.getFontUsername(), chatFeedScreen.getColorUsernameText());

        eventTime = (TextView) view.findViewById(R.id.event_time);
        UIFactory.applyFontAndColor(eventTime, chatFeedScreen.getFontTimeStamp(), chatFeedScreen.getColorTimestampText());
    }

    public void setOtherUserInfo(ForumChat forumChat)
    {
        // The chat's user is read without a null check.
        String displayName = forumChat.getUser().getName();
        String accountName = forumChat.getUser().getUsername();

        setOtherUserNames(ellipsizeStringEnd(displayName), ellipsizeStringEnd(accountName));

        rawEventTime = forumChat.getTimeStamp();
        eventTime.setText(StringUtils.formatTime(rawEventTime));
    }

    public void setOtherUserInfo(ViewedContent viewedContent, ContentItemPresenter eventPresenter)
    {
        User author = viewedContent.getAuthor();
        // Content authors' names are shown untruncated.
        setOtherUserNames(author.getName(), author.getUsername());
        rawEventTime = viewedContent.getContent().getReleasedAt();
        eventTime.setText(StringUtils.formatTime(rawEventTime));
    }

    private void setOtherUserNames(String displayName, String accountName)
    {
        // Only the account name is shown when there is no distinct display name
        if (StringUtils.isEmpty(displayName) || accountName.equalsIgnoreCase(displayName))
        {
            eventCreatorName.setText(accountName);
            eventCreatorUsername.setVisibility(View.GONE);
        }
        else
        {
            eventCreatorName.setText(displayName);
            eventCreatorUsername.setText(accountName);
            eventCreatorUsername.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A null name is returned unchanged. E.g. a 30-character name becomes its first 26 characters
     * plus "…", 27 in all.
     */
    private static String ellipsizeStringEnd(String name)
    {
        if(null != name && name.length() > MAX_NAME_LENGTH)
        {
            name = name.substring(0, MAX_NAME_LENGTH) + "\u2026";
        }
        return name;
    }

}
