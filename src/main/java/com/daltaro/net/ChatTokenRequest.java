package com.daltaro.net;

import com.daltaro.model.festival.Token;

/**
 * The token that opens the chat socket, from the authURL template.
 */
class ChatTokenRequest extends TemplateUrlGetRequest<Token> {

    private ChatTokenRequest(String url) {
        super(Token.class, true, url);
    }

    public static ChatTokenRequest getTokenRequest(String url, String userId) {
        return new ChatTokenRequest(new UriParser(url).userId(userId).parse());
    }
}
