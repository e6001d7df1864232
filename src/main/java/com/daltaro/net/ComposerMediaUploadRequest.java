/*
 * Uploads composer media as a multipart POST and returns the sequence id the server assigns. The
 * constructor fills the endpoint template with the current time, a room id and, when the upload
 * has a uuid, a creator answer id. It then keeps the full URL for sending and its path for
 * signing. A MultipartSerializer carries the media file, when the upload asks for one, together
 * with the optional form fields from getPostData. processData reads the reply as a map and pulls
 * out sequence_id.
 */
package com.daltaro.net;

import android.support.annotation.StringDef;

import com.android.volley.ParseError;
import com.daltaro.StringUtils;
import com.daltaro.model.MediaUpload;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

class ComposerMediaUploadRequest extends MultipartPost<String> {
    /**
     * Assigned in the constructor before getPostData runs, since getPostData reads every field
     * from it.
     */
    private MediaUpload mMediaUpload;
    /**
     * Full request URL after macro substitution; prepareUrlString returns it as-is, while only its
     * path becomes the request URI.
     */
    private String mUri = "";

    private static final String MAIN = "main";
    /**
     * Lint-only marker restricting annotated strings to these six form keys.
     */
    @Retention(RetentionPolicy.SOURCE)
    @StringDef({
            UPLOAD_IS_GIF_STYLE,
            UPLOAD_MEDIA_SOURCE,
            UPLOAD_REMOTE_HEIGHT,
            UPLOAD_REMOTE_WIDTH,
            UPLOAD_REMOTE_ID,
            UPLOAD_REMOTE_SOURCE })
    public @interface COMPOSER_MEDIA_UPLOAD {}
    private static final String UPLOAD_IS_GIF_STYLE = "is_gif_style";
    private static final String UPLOAD_DESCRIPTION = "description";
    private static final String UPLOAD_MEDIA_DATA = "media_data";
    private static final String UPLOAD_MEDIA_SOURCE = "source";
    private static final String UPLOAD_NAME = "name";
    private static final String UPLOAD_EXPIRES_AT = "expires_at";
    private static final String UPLOAD_PLAYBACK = "playback";
    private static final String UPLOAD_SPEED = "speed";
    private static final String UPLOAD_PARENT_SEQ_ID = "parent_sequence_id";
    private static final String UPLOAD_PARENT_NODE_ID = "parent_node_id";
    private static final String UPLOAD_SUBCATEGORY = "subcategory";
    private static final String UPLOAD_STREAM_ID = "stream_id";
    private static final String UPLOAD_FB_ACCESS_TOKEN = "facebook_access_token";
    private static final String UPLOAD_TWITTER_ACCESS_TOKEN = "twitter_access_token";
    private static final String UPLOAD_TWITTER_ACCESS_SECRET = "twitter_access_secret";
    private static final String UPLOAD_DID_CROP = "did_crop";
    private static final String UPLOAD_DID_TRIM = "did_trim";
    private static final String UPLOAD_FILTER_NAME = "filter_name";
    private static final String UPLOAD_TEXT_TOOL_TYPE = "text_tool_type";
    private static final String UPLOAD_REMOTE_HEIGHT = "remote_height";
    private static final String UPLOAD_REMOTE_WIDTH = "remote_width";
    private static final String UPLOAD_REMOTE_ID = "remote_id";
    private static final String UPLOAD_REMOTE_SOURCE = "remote_source";


    public ComposerMediaUploadRequest(final MediaUpload mediaUpload,
                                      String endPoint,
                                      String roomId) {
        super(Map.class);
        try {
            // A null or empty room id becomes "main", so the room macro always gets a value.
            final String cleanedRoomId = StringUtils.isEmpty(roomId) ? MAIN : roomId;
            final UriParser uriParser = new UriParser(endPoint)
                    .timeCurrent(System.currentTimeMillis())
                    .roomId(cleanedRoomId);

            // The creator answer macro is filled only when the upload has a non-empty uuid;
            // otherwise the parser is used unchanged.
            final UriParser parser = !StringUtils.isEmpty(mediaUpload.getUuid()) ?
                    uriParser.creatorAnswerId(mediaUpload.getUuid()) : uriParser;

            mUri = parser.parseDeclaredMacros();
            mMediaUpload = mediaUpload;
            // The path alone becomes the request URI, so the auth signature covers only the path
            // while the full URL is what gets sent.
            setRequestUri(new URL(mUri).getPath());
            final MultipartSerializer multipartSerializer = new MultipartSerializer();
            setMultipartSerializer(multipartSerializer);

            // set the file to be uploaded
            if (mMediaUpload.getShouldUploadFile()) {
                Map<String, String> uploadFiles = new HashMap<>();
                uploadFiles.put("media_data", mMediaUpload.getMediaData());
                multipartSerializer.setUploadFiles(uploadFiles);
            }
            multipartSerializer.setPostData(getPostData());
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the text form fields. Strings go in only when non-null, and some only when also
     * non-empty. Boolean flags go in only when true, as the string "true".
     */
    private Map<String, String> getPostData() {
        Map<String, String> postParams = new HashMap<>();

        if (!StringUtils.isEmpty(mMediaUpload.getName())) {
            postParams.put(UPLOAD_NAME, mMediaUpload.getName());
        }

        if (!StringUtils.isEmpty(mMediaUpload.getDescription())) {
            postParams.put(UPLOAD_DESCRIPTION, mMediaUpload.getDescription());
        }

        if (mMediaUpload.getExpiresAt() != null) {
            // expires_at, playback and subcategory are sent through toString, while speed is sent
            // through its getValue string.
            postParams.put(UPLOAD_EXPIRES_AT, mMediaUpload.getExpiresAt().toString());
        }

        if (mMediaUpload.getPlayback() != null) {
            postParams.put(UPLOAD_PLAYBACK, mMediaUpload.getPlayback().toString());
        }

        if (mMediaUpload.getSpeed() != null) {
            postParams.put(UPLOAD_SPEED, mMediaUpload.getSpeed().getValue());
        }

        if (mMediaUpload.getParentSequenceId() != null) {
            postParams.put(UPLOAD_PARENT_SEQ_ID, mMediaUpload.getParentSequenceId());
        }

        if (mMediaUpload.getParentNodeId() != null) {
            postParams.put(UPLOAD_PARENT_NODE_ID, mMediaUpload.getParentNodeId());
        }

        if (mMediaUpload.getSubCategory() != null) {
            postParams.put(UPLOAD_SUBCATEGORY, mMediaUpload.getSubCategory().toString());
        }

        if (mMediaUpload.getStreamId() != null) {
            postParams.put(UPLOAD_STREAM_ID, mMediaUpload.getStreamId());
        }

        if (mMediaUpload.getFacebookAccessToken() != null) {
            postParams.put(UPLOAD_FB_ACCESS_TOKEN, mMediaUpload.getFacebookAccessToken());
        }

        if (mMediaUpload.getTwitterAccessToken() != null) {
            postParams.put(UPLOAD_TWITTER_ACCESS_TOKEN, mMediaUpload.getTwitterAccessToken());
        }

        if (mMediaUpload.getTwitterAccessSecret() != null) {
            postParams.put(UPLOAD_TWITTER_ACCESS_SECRET, mMediaUpload.getTwitterAccessSecret());
        }

        // False flags are left out rather than sent as "false".
        if (mMediaUpload.getIsGifStyle()) {
            postParams.put(UPLOAD_IS_GIF_STYLE, "true");
        }

        if (mMediaUpload.getMediaSource() != null && !mMediaUpload.getMediaSource().isEmpty()) {
            postParams.put(UPLOAD_MEDIA_SOURCE, mMediaUpload.getMediaSource());
        }

        if (mMediaUpload.getDidCrop()) {
            postParams.put(UPLOAD_DID_CROP, "true");
        }

        if (mMediaUpload.getDidTrim()) {
            postParams.put(UPLOAD_DID_TRIM, "true");
        }

        if (mMediaUpload.getFilterName() != null && !mMediaUpload.getFilterName().isEmpty()) {
            postParams.put(UPLOAD_FILTER_NAME, mMediaUpload.getFilterName());
        }

        if (mMediaUpload.getTextToolType() != null && !mMediaUpload.getTextToolType().isEmpty()) {
            postParams.put(UPLOAD_TEXT_TOOL_TYPE, mMediaUpload.getTextToolType());
        }

        // A remote id brings in height, width, id and a fixed remote source together. Without a
        // remote id, none of these four keys are sent.
        if(mMediaUpload.getRemoteId() != null) {
            postParams.put(UPLOAD_REMOTE_HEIGHT, String.valueOf(mMediaUpload.getRemoteHeight()));
            postParams.put(UPLOAD_REMOTE_WIDTH, String.valueOf(mMediaUpload.getRemoteWidth()));
            postParams.put(UPLOAD_REMOTE_ID, mMediaUpload.getRemoteId());
            postParams.put(UPLOAD_REMOTE_SOURCE, "giphy");
        }

        return postParams;
    }

    @Override
    protected String prepareUrlString() {
        return mUri;
    }

    @Override
    protected String processData(String data) throws ParseError {
        // the response is parsed as a Map (see the constructor's super call)
        Map<String, Object> parsedData = (Map<String, Object>) (Object) super.processData(data);

        // Returns an empty string when the reply has no sequence_id; for example,
        // {"sequence_id":"42"} yields "42".
        if (parsedData.containsKey("sequence_id")) {
            return (String) parsedData.get("sequence_id");
        }

        return "";
    }
}
