/*
 * Binds a plain text chat message, from either a ViewedContent or a ForumChat, to a row with an
 * optional sender name and time. When sender info is shown, setOtherUserInfoLayout measures the
 * name, time and message text. It then aligns the time with the message's right edge or places it
 * right after the name, depending on which fits.
 */
package com.daltaro.adapters.viewholders.livechat;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.creator.wassabiproductions.R;
import com.daltaro.model.festival.ForumChat;
import com.daltaro.model.festival.ViewedContent;
import com.daltaro.presenters.ContentItemPresenter;

public class ChatTextViewHolder extends ChatViewHolder {

    public ChatTextViewHolder(View itemView, boolean showOtherUserInfo, ContentItemPresenter chatViewHolderPresenter) {
        super(itemView);
        this.chatViewHolderPresenter = chatViewHolderPresenter;
        if (showOtherUserInfo) {
            otherUserInfoDelegate = new OtherUserInfoDelegate(itemView);
        }
    }

    @Override
    public void setContent(ViewedContent viewedContent) {
        super.setContent(viewedContent);
        // Only this ViewedContent path tracks a cell load and sets the long-click view; the
        // ForumChat path does neither.
        tracking = viewedContent.getContent().getTracking();
        chatViewHolderPresenter.trackCellLoad(tracking);
        if (otherUserInfoDelegate != null) {
            otherUserInfoDelegate.setOtherUserInfo(viewedContent, chatViewHolderPresenter);
            setOtherUserInfoLayout();
        }
        longClickView = messageTextView;
    }

    @Override
    public void setContent(ForumChat forumChat) {
        messageTextView.setText(forumChat.getText());
        if (otherUserInfoDelegate != null) {
            otherUserInfoDelegate.setOtherUserInfo(forumChat);
            setOtherUserInfoLayout();
        }
    }

    private void setOtherUserInfoLayout() {
        //measure how long is eventCreatorName
        TextView eventCreatorNameView = otherUserInfoDelegate.getEventCreatorName();
        // measure(0, 0) passes UNSPECIFIED for both dimensions, so each width is the view's
        // natural unwrapped width, not its laid-out width.
        eventCreatorNameView.measure(0, 0);
        int eventCreatorNameWidth = eventCreatorNameView.getMeasuredWidth();

        //measure how long is timeMinutesView
        TextView timeMinutesView = otherUserInfoDelegate.getEventTime();
        timeMinutesView.measure(0, 0);
        int timeMinutesWidth = timeMinutesView.getMeasuredWidth();
        messageTextView.measure(0, 0);
        int messageTextWidth = messageTextView.getMeasuredWidth();

        //change position of timeMinutesView
        RelativeLayout.LayoutParams params =
                (RelativeLayout.LayoutParams) timeMinutesView.getLayoutParams();
        // Example: a 300 px message with a 120 px name and an 80 px time gives 300 > 200, so the
        // time aligns with the message's right edge. A 150 px message puts it right after the
        // name. An anchor of 0 removes that rule, so only one position is active.
        if (messageTextWidth > eventCreatorNameWidth + timeMinutesWidth) {
            params.addRule(RelativeLayout.RIGHT_OF, 0);
            params.addRule(RelativeLayout.ALIGN_RIGHT, R.id.text);
        } else {
            params.addRule(RelativeLayout.RIGHT_OF, R.id.eventcreator_name);
            params.addRule(RelativeLayout.ALIGN_RIGHT, 0);
        }
        // Setting the params back requests a new layout so the changed rules take effect.
        timeMinutesView.setLayoutParams(params);
        itemView.invalidate();
    }
}
