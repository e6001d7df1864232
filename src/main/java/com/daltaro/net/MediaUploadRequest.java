package com.daltaro.net;

import com.daltaro.UserSettings;
import com.daltaro.model.MediaUpload;

/**
 * Legacy media upload to a fixed path on the backend, with the same fields as a composer upload.
 */
@Deprecated
class MediaUploadRequest extends ComposerMediaUploadRequest {

    private static final String URI = "/api/mediaupload/create";

    public MediaUploadRequest(MediaUpload mediaUpload) {
        super(mediaUpload, UserSettings.getInstance().getBackend().getEndpoint() + URI, null);
    }
}
