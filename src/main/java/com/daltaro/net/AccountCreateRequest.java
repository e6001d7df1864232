/*
 * Builds a multipart POST that either creates or updates a user account from a User, then turns
 * the server's reply into a UserLogin. The mode is chosen by one of the two static factories. The
 * constructor splits the given URL into endpoint and path and fills a MultipartSerializer with
 * that mode's form fields. When the user's 640-width image is a local file that exists, it is
 * attached as the profile image. After the reply parses, processData copies the credentials just
 * sent into the returned login.
 */
package com.daltaro.net;

import android.net.Uri;

import com.android.volley.ParseError;
import com.daltaro.DisplayUtils;
import com.daltaro.StringUtils;
import com.daltaro.model.festival.Asset;
import com.daltaro.model.festival.FestivalComponentFacade;
import com.daltaro.model.festival.User;
import com.daltaro.model.festival.UserLogin;

import java.io.File;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;

class AccountCreateRequest extends MultipartPost<UserLogin> {

    /**
     * Fixed by the factory; true makes convertUserToUpdateParams send the sparse update fields,
     * false the full create fields.
     */
    private final boolean updateAccount;
    private final User user;

    private static final String UPLOAD_FIELD = "profile_image";

    public static AccountCreateRequest newCreateRequest(final User user, String url) {
        return new AccountCreateRequest(user, false, url);
    }

    public static AccountCreateRequest newUpdateRequest(final User user, String url) {
        return new AccountCreateRequest(user, true, url);
    }

    private AccountCreateRequest(final User user, final boolean update, String url) {
        super(UserLogin.class);
        updateAccount = update;
        this.user = user;

        final Uri currentEndpointUri = Uri.parse(url);
        // Only the path of url becomes the request URI and only scheme and host form the endpoint,
        // so any query or port in url is not kept.
        setRequestUri(currentEndpointUri.getPath());
        setEndPoint(currentEndpointUri.getScheme() + "://" + currentEndpointUri.getHost());

        // The form fields are built only after updateAccount and user are assigned above, because
        // convertUserToUpdateParams reads both.
        final MultipartSerializer serializer = new MultipartSerializer();
        serializer.setPostData(this.convertUserToUpdateParams());
        setMultipartSerializer(serializer);

        String filePath = null;

        Asset userImage = DisplayUtils.getAssetFor640Width(FestivalComponentFacade.getAssets(user));
        if(userImage != null) {
            filePath = userImage.getImageUrl();
        }

        // A remote image URL is skipped; only a file URI whose file still exists is uploaded, and
        // its absolute path is the value under profile_image.
        if(!StringUtils.isEmpty(filePath) && StringUtils.isFileUri(filePath)) {
            final URI uri = URI.create(filePath);
            File uploadFile = new File(uri);

            if (uploadFile.exists()) {
                Map<String, String> uploadFiles = new HashMap<String, String>();
                uploadFiles.put("profile_image",uploadFile.getAbsolutePath());
                serializer.setUploadFiles(uploadFiles);
            }
        }
    }

    /**
     * The result depends only on updateAccount and the current state of user, so it can be rebuilt
     * at any time after construction.
     */
    public Map<String, String> convertUserToUpdateParams(){
        return updateAccount ? buildUpdateAccountPostParams() : buildCreateAccountPostParams();
    }

    private Map<String, String> buildUpdateAccountPostParams() {
        //user fields map to param keys in the api for clarity this class is being used to map the user fields
        //to the post params.
        Map<String, String> userParams = new HashMap<String,String>();

        // Update sends only the fields that are set, so a null email, username, location or
        // tagline is left out of the request.
        if (user.getEmail() != null) userParams.put("email", user.getEmail());

        // name is always put; when the user has no name the username stands in for it, and that
        // username may itself be null.
        if (user.getName() != null) {
            userParams.put("name", user.getName());
        } else {
            userParams.put("name", user.getUsername());
        }

        if (user.getUsername() != null) userParams.put("username", user.getUsername());
        if (user.getProfileLocation() != null) userParams.put("profile_location", user.getProfileLocation());
        if (user.getProfileTagline() != null) userParams.put("profile_tagline", user.getProfileTagline());

        // the current_password param is only sent when a password is set
        final String currentPassword = user.getPassword();
        if(!StringUtils.isEmpty(currentPassword)) {
            userParams.put("current_password",currentPassword);
        }

        // new_password is sent independently of current_password; each is left out when null or
        // empty.
        final String newPassword = user.getNewPassword();
        if(!StringUtils.isEmpty(newPassword)) {
            userParams.put("new_password", newPassword);
        }

        return userParams;
    }

    /**
     * Unlike the update path, every key is always put, even when the user's value is null.
     */
    private Map<String, String> buildCreateAccountPostParams() {
        //user fields map to param keys in the api for clarity this class is being used to map the user fields
        //to the post params.
        Map<String, String> userParams = new HashMap<String,String>();

        userParams.put("email", user.getEmail());
        userParams.put("name", user.getName());
        userParams.put("profile_location", user.getProfileLocation());
        userParams.put("profile_tagline", user.getProfileTagline());
        userParams.put("password", user.getPassword());
        return userParams;
    }

    @Override
    protected UserLogin processData(String data) throws ParseError {
        // Parsing, error-code checks and the session reset on authorization errors all happen in
        // the superclass before the login is adjusted.
        UserLogin userLogin = super.processData(data);
        // The login keeps the password that is now valid: the new password when one was given,
        // otherwise the current one. Email and username from the request override the parsed ones
        // only when non-null.
        userLogin.setPassword(StringUtils.isEmpty(user.getNewPassword()) ? user.getPassword() : user.getNewPassword());
        if (user.getEmail() != null) userLogin.setEmail(user.getEmail());
        if (user.getUsername() != null) userLogin.setUsername(user.getUsername());
        return userLogin;
    }
}
