package com.daltaro.net;

import com.daltaro.model.Users;

/**
 * The creators shown in the side navigation, from the list menu's URL.
 */
class CreatorsRequest extends TemplateUrlGetRequest<Users> {

    public CreatorsRequest(String url) {
        super(Users.class, true, new UriParser(url).parse());
    }
}
