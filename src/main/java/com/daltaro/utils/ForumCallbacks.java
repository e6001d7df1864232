/*
 * Groups the listener interfaces that carry forum events: chat delivery and appending, stage open,
 * answer and close, stage updates, and error reports. The class holds no state or logic of its
 * own, so each implementer decides how to handle the events it receives.
 */
package com.daltaro.utils;

import com.daltaro.model.festival.ForumAnswer;
import com.daltaro.model.festival.ForumChat;
import com.daltaro.model.festival.ForumRefresh;
import com.daltaro.model.festival.ViewedContent;

public class ForumCallbacks
{
    public interface ForumChatListener
    {
        void onChat( ForumChat chat );
    }

    public interface ForumChatAppendListener
    {
        void appendChat( ForumChat chat );
        void appendViewedContent( ViewedContent viewedContent, boolean showAlways );
    }

    public interface ForumStageListener
    {
        void onStageOpened();

        void onAnswerSubmitted( String stageId, String roomId, String replyId );

        void onStageClosed();
    }

    public interface ForumStageUpdateListener
    {
        void updateStageCaption( ForumChat chat );

        void updateContent( ForumRefresh forumRefresh, long previousStageId );

        void closeStage();

        void updateStageAnswer( ForumAnswer answer, long previousStageId );
    }

    public interface ForumErrorListener
    {
        void reportError( int code, String reason );
    }
}
