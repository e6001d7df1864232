package com.daltaro.fragments;

import android.app.Activity;
import android.graphics.Bitmap;

import com.daltaro.StringUtils;
import com.daltaro.activities.BaseActivity;
import com.daltaro.model.MediaUpload;
import com.daltaro.model.TextOnlyUpload;
import com.daltaro.model.festival.Content;
import com.daltaro.model.festival.NetworkResources;
import com.daltaro.model.festival.ViewedContent;
import com.daltaro.net.OptimistPostCallback;
import com.daltaro.net.Requests;
import com.daltaro.net.UriParser;
import com.daltaro.presenters.ComposerPresenter;
import com.daltaro.support.ApiException;
import com.daltaro.support.callback.ResponseCallback;

import java.io.File;

/**
 * Collects a forum post (text, a file, or a remote gif) and sendForumContentEvent uploads it. The
 * post is first shown in the feed as an optimistic item; the server's id replaces the local one
 * on success, and on failure the item offers a retry, which sends this factory again. The setters
 * return this so they can be chained.
 *
 * Upload types: 0 file, 1 text, 3 remote gif, 4 and 5 a Q&A answer with a file or as text (the
 * listener's question is published along with it).
 */
public class ForumContentRequestFactory implements ForumContentRetry
{
    private String roomId;
    private OptimistPostCallback optimistPostCallback;
    private int height;
    private int width;
    private Bitmap fileBitmap;
    private File file;
    private String message;
    private String remoteId;
    private String remoteURL;
    private NetworkResources networkResources;
    private int uploadType;
    private ComposerPresenter.QaSessionListener qaCallback;
    private String questionUserId;
    private String questionMessage;
    /** Set once the Q&A listener has been told that this send failed. */
    private boolean qaFailureReported;

    public ForumContentRequestFactory setRoomId(String roomId)
    {
        this.roomId = roomId;
        return this;
    }

    public ForumContentRequestFactory setOptimistPostCallback(OptimistPostCallback optimistPostCallback)
    {
        this.optimistPostCallback = optimistPostCallback;
        return this;
    }

    public ForumContentRequestFactory setHeight(int height)
    {
        this.height = height;
        return this;
    }

    public ForumContentRequestFactory setWidth(int width)
    {
        this.width = width;
        return this;
    }

    public ForumContentRequestFactory setFileBitmap(Bitmap fileBitmap)
    {
        this.fileBitmap = fileBitmap;
        return this;
    }

    public ForumContentRequestFactory setFile(File file)
    {
        this.file = file;
        return this;
    }

    public ForumContentRequestFactory setMessage(String message)
    {
        this.message = message;
        return this;
    }

    public ForumContentRequestFactory setRemoteId(String remoteId)
    {
        this.remoteId = remoteId;
        return this;
    }

    public ForumContentRequestFactory setRemoteURL(String remoteURL)
    {
        this.remoteURL = remoteURL;
        return this;
    }

    public ForumContentRequestFactory setNetworkResources(NetworkResources networkResources)
    {
        this.networkResources = networkResources;
        return this;
    }

    public ForumContentRequestFactory setUploadType(int uploadType)
    {
        this.uploadType = uploadType;
        return this;
    }

    public ForumContentRequestFactory setQACallback(ComposerPresenter.QaSessionListener qaCallback)
    {
        this.qaCallback = qaCallback;
        return this;
    }

    public ForumContentRequestFactory setQuestionUserId(String questionUserId)
    {
        this.questionUserId = questionUserId;
        return this;
    }

    public ForumContentRequestFactory setQuestionMessage(String questionMessage)
    {
        this.questionMessage = questionMessage;
        return this;
    }

    @Override
    public void sendForumContentEvent(Activity activity)
    {
        // As for live chat events: nothing is sent without a message or a file.
        if (StringUtils.isEmpty(message) && file == null)
        {
            return;
        }

        qaFailureReported = false;

        ViewedContent optimisticContent = null;
        if (optimistPostCallback != null)
        {
            optimisticContent = new OptimisticViewedContentFactory()
                    .setRoomId(roomId)
                    .setFile(file)
                    .setBitmap(fileBitmap)
                    .setMessage(message)
                    .setWidth(width)
                    .setHeight(height)
                    .setRemoteUrl(remoteURL)
                    .build();
            optimistPostCallback.optimisticallyPostToFeed(optimisticContent);
        }

        PostCallback callback = new PostCallback(this, optimisticContent, false);
        switch (uploadType)
        {
            case 1:
                Requests.uploadComposerTextOnly(callback, newTextUpload(message),
                        networkResources.getTextCreationURL(), roomId, null);
                break;
            case 4:
            case 5:
                sendQuestionAndAnswer(callback);
                break;
            default:
                // 0 and 3: a file, or the remote gif it was downloaded from.
                Requests.uploadComposerMedia(callback, newMediaUpload(null),
                        networkResources.getMediaCreationURL(), roomId);
                break;
        }

        BaseActivity.hideSoftKeyboard(activity);
    }

    /**
     * The question and the creator's answer are published side by side; the listener reports
     * success once both are in.
     */
    private void sendQuestionAndAnswer(PostCallback answerCallback)
    {
        String answerId = qaCallback.getAnswer();

        String questionUrl = new UriParser(networkResources.getQuestionTextCreateUrl())
                .userId(questionUserId)
                .creatorAnswerId(answerId)
                .parseDeclaredMacros();
        Requests.uploadComposerTextOnly(new PostCallback(this, null, true), newTextUpload(questionMessage),
                questionUrl, roomId, answerId);

        if (uploadType == 4)
        {
            Requests.uploadComposerMedia(answerCallback, newMediaUpload(answerId),
                    networkResources.getAnswerMediaCreateUrl(), roomId);
        }
        else
        {
            String answerUrl = new UriParser(networkResources.getAnswerTextCreateUrl())
                    .creatorAnswerId(answerId)
                    .parseDeclaredMacros();
            Requests.uploadComposerTextOnly(answerCallback, newTextUpload(message), answerUrl, roomId, answerId);
        }
    }

    private static TextOnlyUpload newTextUpload(String text)
    {
        TextOnlyUpload upload = new TextOnlyUpload();
        upload.setContent(text);
        return upload;
    }

    private MediaUpload newMediaUpload(String answerId)
    {
        MediaUpload upload = new MediaUpload();
        upload.setName(message);
        upload.setUuid(answerId);
        if (uploadType == 3)
        {
            // The server fetches the gif itself from its remote source.
            upload.setRemoteUrl(remoteURL);
            upload.setIsGifStyle(true);
            upload.setShouldUploadFile(false);
            upload.setRemoteId(remoteId);
            upload.setRemoteWidth(width);
            upload.setRemoteHeight(height);
        }
        else
        {
            upload.setMediaData(file.getAbsolutePath());
            upload.setShouldUploadFile(true);
        }
        return upload;
    }

    /**
     * Outcome of one upload: the optimistic item gets the server's id, or is marked failed with
     * this factory as its retry. Q&A uploads also report to the session listener.
     */
    private static class PostCallback implements ResponseCallback<String>
    {
        private final ForumContentRequestFactory factory;
        private final ViewedContent optimisticContent;
        private final boolean question;

        PostCallback(ForumContentRequestFactory factory, ViewedContent optimisticContent, boolean question)
        {
            this.factory = factory;
            this.optimisticContent = optimisticContent;
            this.question = question;
        }

        @Override
        public void onSuccess(String contentId)
        {
            if (optimisticContent != null && !StringUtils.isEmpty(contentId))
            {
                optimisticContent.getContent().setId(contentId);
            }

            ComposerPresenter.QaSessionListener qaCallback = factory.qaCallback;
            if (qaCallback != null)
            {
                if (question)
                {
                    qaCallback.onQuestionPublished(contentId);
                }
                else
                {
                    qaCallback.onAnswerPublished(contentId);
                }
            }
        }

        @Override
        public void onFailure(ApiException exception)
        {
            StringUtils.logError(exception);

            if (optimisticContent != null)
            {
                Content content = optimisticContent.getContent();
                content.setForumContentRetry(factory);
                Content.PostFailedListener listener = content.getPostFailedListener();
                if (listener != null)
                {
                    listener.onPostingFailed(factory, content);
                }
            }

            // The question and the answer may both fail; the session restarts once.
            if (factory.qaCallback != null && !factory.qaFailureReported)
            {
                factory.qaFailureReported = true;
                factory.qaCallback.onPublishFailed();
            }
        }
    }
}
