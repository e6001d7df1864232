/*
 * Fetches a user's login record. When it equals the login cached in Model, cached data is merged
 * into the fresh record, which then replaces the cached one. Email, password, token and accounts
 * always come from the cached object; the VIP data and avatar assets come from whichever side has
 * them.
 */
package com.daltaro.net;

import android.net.Uri;

import com.android.volley.ParseError;
import com.daltaro.StringUtils;
import com.daltaro.model.Model;
import com.daltaro.model.festival.Asset;
import com.daltaro.model.festival.FestivalComponentFacade;
import com.daltaro.model.festival.Media;
import com.daltaro.model.festival.User;
import com.daltaro.model.festival.UserLogin;
import com.daltaro.model.festival.VipData;
import com.daltaro.utils.DeepLinkHelper;

import java.util.List;

public class UserInfoRequest extends TemplateUrlGetRequest<UserLogin> {

    public UserInfoRequest(String endpoint) {
        super(UserLogin.class, true, endpoint);
    }

    public static UserInfoRequest getUserDetails(String url, String userId) {
        // Fills %%USER_ID%%; a null id is skipped and its placeholder deleted by parse.
        String parsedUrl = new UriParser(url).userId(userId).parse();
        return new UserInfoRequest(parsedUrl);
    }

    @Override
    protected UserLogin processData(String body) throws ParseError {
        final UserLogin user = super.processData(body);
        final UserLogin cachedUser = Model.getInstance().getUserLogin();
        // Only a match by UserLogin.equals triggers the merge; otherwise the response is returned
        // and the cache is left alone.
        if(user != null && user.equals(cachedUser)) {
            updateCachedUserLogin(user, cachedUser);
        }
        return user;
    }

    private void updateCachedUserLogin(final UserLogin user, final UserLogin cachedUser) {
        updateCachedAvatar(user, cachedUser);
        user.setEmail(cachedUser.getEmail());
        user.setPassword(cachedUser.getPassword());
        user.setToken(cachedUser.getToken());
        user.setAccounts(cachedUser.getAccounts());
        VipData vip = getVipData(user, cachedUser);
        if(vip!=null){
            user.setVip(vip);
        }
        Model.getInstance().setUserLogin(user);
    }

    /**
     * An active VIP on the fresh record wins, then an active cached one. Null means neither is
     * active, and the fresh record keeps the VIP it was parsed with.
     */
    private VipData getVipData(UserLogin user, UserLogin cachedUser) {

        if(isVip(user)){
            return user.getVip();
        }else if(isVip(cachedUser)) {
            return cachedUser.getVip();
        }
        return null;
    }
    private boolean isVip(UserLogin user) {
        return user.getVip()!=null && user.getVip().isActive();
    }

    /**
     * A pending deep link replaces the preview outright. Otherwise cached assets are copied in
     * only when the fresh media exists but has no assets.
     */
    private void updateCachedAvatar(UserLogin user, UserLogin cachedUser){
        Uri uri = DeepLinkHelper.getDeepLinkUri();
        if(uri !=null){
            user.setPreview(User.initializePreview(uri.toString()));
        } else {
            Media userMedia = FestivalComponentFacade.getMedia(user);
            if(StringUtils.isEmpty(FestivalComponentFacade.getAssets(userMedia))){
                List<Asset> cachedAssets = FestivalComponentFacade.getAssets(FestivalComponentFacade.getMedia(cachedUser));
                if (userMedia != null) {
                    userMedia.setAssets(cachedAssets);
                }
            }
        }
    }
}
