package com.daltaro.net;

import com.daltaro.model.CreatorAnswer;

import java.util.Map;

/**
 * Opens a creator answer, at the "creator.answer.create.URL" template. The answer's id is then
 * sent with the answer's messages.
 */
class QAMediaPost extends PostRequest<CreatorAnswer> {

    private final String url;

    public QAMediaPost(String url) {
        super(CreatorAnswer.class, true);
        this.url = new UriParser(url).timeCurrent(System.currentTimeMillis()).parse();
        setRequestUri(this.url);
    }

    @Override
    protected Map<String, String> getParams() {
        return null;
    }

    @Override
    protected String prepareUrlString() {
        return url;
    }
}
