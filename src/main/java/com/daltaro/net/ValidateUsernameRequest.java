package com.daltaro.net;

import android.net.Uri;

import com.daltaro.UserSettings;
import com.daltaro.model.festival.UsernameValidation;

public class ValidateUsernameRequest extends GetRequest<UsernameValidation> {

    private String parsedUrl;

    /**
     * An empty or null userName leaves %%USERNAME%% to be stripped. The request URI holds the
     * whole parsed URL, while the endpoint keeps only scheme and host.
     */
    public ValidateUsernameRequest(String url, String userName) {
        super(UsernameValidation.class);
        String appId = UserSettings.getInstance().getAppId();
        parsedUrl = new UriParser(url).appId(appId).userName(userName).parse();
        setRequestUri(parsedUrl);
        String endPoint = Uri.parse(parsedUrl).getScheme() + "://" + Uri.parse(parsedUrl).getHost();
        setEndPoint(endPoint);
    }

    /**
     * Returns the complete parsed URL, including its query.
     */
    @Override
    protected String prepareUrlString() {
        return parsedUrl;
    }
}
