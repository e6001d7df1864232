package com.daltaro.support.request;

import com.daltaro.support.ApiException;
import com.daltaro.support.callback.ResponseCallback;

import java.io.Serializable;

/**
 * Callback for a composer media upload, built from the upload's tag, media and upload type. The
 * outcome is reported as for any published post.
 */
public class ComposerMediaBuilder implements ResponseCallback<String> {

    private String tagName;
    private Serializable media;
    /** The composer's upload kind: 0 file, 1 text, 3 gif, 4 and 5 Q&A answers. */
    private int uploadType;

    public ComposerMediaBuilder setTagName(String tagName) {
        this.tagName = tagName;
        return this;
    }

    public ComposerMediaBuilder setMedia(Serializable media) {
        this.media = media;
        return this;
    }

    public ComposerMediaBuilder setUploadType(int uploadType) {
        this.uploadType = uploadType;
        return this;
    }

    @Override
    public void onSuccess(String sequenceId) {
        new PublishCallback(tagName, media).onSuccess(sequenceId);
    }

    @Override
    public void onFailure(ApiException exception) {
        new PublishCallback(tagName, media).onFailure(exception);
    }
}
