/*
 * Declares a chat composer that takes a room id, manages a hashtag list with selection and
 * clearing, enables and disables itself, and starts and resets a Q&A view. It also extends
 * ReplyClickListener and ComponentAwareHandler, so one object can be passed wherever any of the
 * three types is expected.
 */
package com.daltaro.mvp.view;

import com.daltaro.model.ComponentAwareHandler;
import com.daltaro.model.Hashtag;
import com.daltaro.model.Screen;
import com.daltaro.presenters.ComposerPresenter;
import com.daltaro.support.ReplyClickListener;

import java.util.List;

public interface ChatComposerView extends ReplyClickListener, ComponentAwareHandler
{
    void setRoomId(String roomId);

    void setHashTagList(List<Hashtag> hashtags);

    boolean tryCloseComposerPlugins();

    void showPreviewDeleteConfirmDialog();

    void sendChatMessages();

    /**
     * Takes an int id rather than the message text, so the implementation resolves the text
     * itself.
     */
    void showToastMessage(int stringId);

    /**
     * Takes the single chosen Hashtag, while setHashTagList replaces the whole list and
     * clearHashTagList takes nothing.
     */
    void hashTagSelected(Hashtag hashtag);

    void clearHashTagList();

    void disableComposer();

    void enableComposer();

    void hideQuestionView();

    void resetQAData();

    /**
     * Receives the forum screen, the question, a screen name and an event id, plus a
     * ComposerPresenter.QaSessionListener that the view can call back through.
     */
    void startQAView(Screen.ForumScreen forumScreen, String chatQuestion, String screenName, String eventId, ComposerPresenter.QaSessionListener qaSessionListener);

    void setPublishMode(boolean publishMode);
}
