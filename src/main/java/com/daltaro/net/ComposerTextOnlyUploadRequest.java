package com.daltaro.net;

import com.android.volley.ParseError;
import com.daltaro.StringUtils;
import com.daltaro.model.TextOnlyUpload;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Multipart POST of a text-only post, at the textCreationURL template: the text, and either a
 * background colour or a background image file. Yields the new sequence id, or "" when the
 * response has none.
 */
class ComposerTextOnlyUploadRequest extends MultipartPost<String> {

    private static final String MAIN = "main";
    private final String url;

    public ComposerTextOnlyUploadRequest(TextOnlyUpload upload, String url, String roomId, String contentId) {
        // The response is parsed as a Map (see processData).
        super(Map.class);
        // A post without a room goes to the main room, as composer media uploads do.
        this.url = new UriParser(url)
                .timeCurrent(System.currentTimeMillis())
                .roomId(StringUtils.isEmpty(roomId) ? MAIN : roomId)
                .contentId(contentId)
                .parse();
        setRequestUri(this.url);

        Map<String, String> postData = new HashMap<>();
        postData.put("content", upload.getContent());
        Object color = upload.getBackgroundColor();
        if (color != null) {
            // An ARGB colour as #AARRGGBB.
            postData.put("background_color", String.format(Locale.US, "#%08X", color));
        }

        MultipartSerializer serializer = new MultipartSerializer();
        serializer.setPostData(postData);
        if (!StringUtils.isEmpty(upload.getBackgroundImage())) {
            Map<String, String> uploadFiles = new HashMap<>();
            uploadFiles.put("background_image", upload.getBackgroundImage());
            serializer.setUploadFiles(uploadFiles);
        }
        setMultipartSerializer(serializer);
    }

    @Override
    protected String prepareUrlString() {
        return url;
    }

    @Override
    protected String processData(String data) throws ParseError {
        Map<?, ?> parsedData = (Map<?, ?>) (Object) super.processData(data);
        Object sequenceId = parsedData != null ? parsedData.get("sequence_id") : null;
        return sequenceId != null ? sequenceId.toString() : "";
    }
}
