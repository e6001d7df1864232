/*
 * Wraps the app's SharedPreferences as a lazily created singleton. The constructor runs once and
 * settles launch state in a single editor: whether this is a new install, the backend endpoint, a
 * per-install UUID, and whether the version code has risen. Those results stay fixed in fields for
 * the life of the process. Every other getter reads preferences live, and every setter opens and
 * applies its own editor. Older login data, including an AES-encrypted password, is read back into
 * a UserLogin or wiped by clearUserData.
 */
package com.daltaro;

import android.content.SharedPreferences;
import android.util.Base64;

import com.creator.wassabiproductions.R;
import com.daltaro.model.Preview;
import com.daltaro.model.PreviewAsset;
import com.daltaro.model.festival.UserLogin;
import com.daltaro.net.ApiRequest;
import com.daltaro.net.BackendEndpoint;
import com.sileria.android.Kit;
import com.sileria.android.Resource;
import com.sileria.util.Utils;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class UserSettings
{
    private boolean versionChanged;
    private boolean newInstall;

    private BackendEndpoint backend;

    /**
     * Fixed for the process; set once from preferences or generated on first launch.
     */
    private final String uuid;

    private final SharedPreferences prefs = Kit.getPreferences();
    @Deprecated
    private final String decryptKey = VictoriousApp.getAppResources().getString( R.string.decrypt_key );

    private static class InstanceHolder
    {
        /**
         * The holder class is loaded only on the first getInstance call, and class initialization
         * makes that construction happen once.
         */
        private static final UserSettings INSTANCE = new UserSettings();
    }

    public static UserSettings getInstance()
    {
        return InstanceHolder.INSTANCE;
    }

    private UserSettings()
    {
        // One editor gathers every constructor write, applied together at the end.
        SharedPreferences.Editor editor = prefs.edit();

        // Defaults to true when the key is absent, then stores false so only the first launch sees
        // true.
        newInstall = prefs.getBoolean( "new_install", true );
        if ( newInstall )
        {
            editor.putBoolean( "new_install", false );
        }

        try
        {
            // BUILD_TYPE sets the default, and a stored name overrides it. If either name matches
            // no BackendEndpoint constant, valueOf throws and the catch falls back to PROD and
            // stores it.
            backend = BackendEndpoint.valueOf(AppConfig.BUILD_TYPE);
            // This local shadows the field, which is why the field is written as this.backend in
            // this block.
            String backend = prefs.getString( "backend", null );
            if ( backend != null )
            {
                this.backend = BackendEndpoint.valueOf( backend );
            }
            else
            {
                editor.putString( "backend", this.backend.toString() );
            }
        }
        catch ( IllegalArgumentException ex )
        {
            backend = BackendEndpoint.PROD;
            editor.putString( "backend", this.backend.toString() );
        }

        String token = prefs.getString("uuid", null);
        if ( token == null )
        {
            token = UUID.randomUUID().toString();
            editor.putString( "uuid", token );
            // Storing null removes the key, so a freshly generated UUID never keeps an older push
            // registration.
            editor.putString("gcm_registration", null);
        }
        this.uuid = token;

        int version = Resource.getVersionCode();
        // A missing key reads as 0, so a first launch counts as a version change. For example,
        // stored 41 and current 42 set the flag and store 42. A lower current code is neither
        // flagged nor stored.
        int lastVersion = prefs.getInt( "version_code", 0 );
        versionChanged = lastVersion < version;
        if (versionChanged)
        {
            editor.putInt( "version_code", version );
        }

        // Changes are visible through prefs at once, while apply writes them to disk in the
        // background.
        editor.apply();
    }

    /**
     * Each helper opens and applies its own editor, so consecutive setter calls are separate
     * writes.
     */
    private void putString(String key, String value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        editor.apply();
    }

    private void putBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    private void putStringSet(String key, Set<String> strings) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putStringSet(key, strings);
        editor.apply();
    }

    private void putLong(String key, long value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(key, value);
        editor.apply();
    }

    public boolean isNewInstall()
    {
        return newInstall;
    }

    public boolean isPlayWelcome() {
        return prefs.getBoolean("play_welcome", true);
    }

    public void setPlayWelcome(boolean welcome) {
        putBoolean("play_welcome", welcome);
    }

    public boolean isVersionChanged()
    {
        return versionChanged;
    }

    public BackendEndpoint getBackend()
    {
        return backend;
    }

    public void setBackend( BackendEndpoint backend )
    {
        putString("backend", backend.name());
        this.backend = backend;
    }

    public void setDemoApp(boolean demoApp) {
        putBoolean("demo_app", demoApp);
    }

    public boolean isDemoApp() {
        return prefs.getBoolean("demo_app", false);
    }

    public String getUuid()
    {
        return uuid;
    }

    public String getGcmRegistration()
    {
        return prefs.getString( "gcm_registration", null );
    }

    public void setGcmRegistration( String registration )
    {
        putString("gcm_registration", registration);
    }

    public void clearGcmRegistration()
    {
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove( "gcm_registration" );
        editor.apply();
    }

    public String getReferrer()
    {
        return prefs.getString( "referrer", "" );
    }

    public long getTokenInit()
    {
        return prefs.getLong( "token_init", 0L );
    }

    public void clearTokenInit()
    {
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove( "token_init" );
        editor.apply();
    }

    public void setTokenInitNow()
    {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong( "token_init", System.currentTimeMillis() );
        editor.apply();
    }

    public void setTwitterFriendsToken( String token )
    {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString( "twitter_friends_token", token );
        editor.apply();
    }

    public void setFriendsSecretToken( String token )
    {
        putString("friends_secret_token", token);
    }

    public String getTwitterToken()
    {
        String token = prefs.getString( "twitter_token", null );

		// Falls back to the friends token only when the own token is empty by Utils.isEmpty;
		// getOwnTwitterToken skips this fallback.
		return Utils.isEmpty( token ) ? prefs.getString( "twitter_friends_token", null ) : token;
	}

    public String getSecretToken()
    {
        String token = prefs.getString( "secret_token", null );

        return Utils.isEmpty( token ) ? prefs.getString( "friends_secret_token", null ) : token;
    }

    public String getOwnTwitterToken()
    {
        return prefs.getString( "twitter_token", null );
    }

    public void setTwitterToken( String token )
    {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString( "twitter_token", token );
        editor.apply();
    }

    public String getOwnSecretToken()
    {
        return prefs.getString( "secret_token", null );
    }

    public void setSecretToken( String token )
    {
        putString("secret_token", token);
    }

    public String getTwitterUserId()
    {
        return prefs.getString( "twitter_user_id", null );
    }

    public void setTwitterUserId( String userId )
    {
        putString("twitter_user_id", userId);
    }

    public void setDeviceToken( String deviceToken )
    {
        putString("device_token", deviceToken);
    }

    public void setResetEmail( String email )
    {
        putString("reset_email", email);
    }

    public String getAccountType()
    {
        // Lowercased with the default locale; the stored value keeps whatever case setAccountType
        // received.
        return prefs.getString( "account_type", "default" ).toLowerCase();
    }

    public void setAccountType( String type )
    {
        putString("account_type", type);
    }

    public boolean isDefaultAccount() {
        return "default".toLowerCase().equals( getAccountType() );
    }

    public boolean isAutoLogin() {
        return prefs.getBoolean("auto_login", true);
    }

    public void setAutoLogin( boolean val )
    {
        putBoolean("auto_login", val);
    }

    public boolean isLoggedIn()
    {
        // Uses the own tokens only, so friends tokens alone never count as logged in.
        return !Utils.isEmpty( getOwnTwitterToken() ) &&
                !Utils.isEmpty( getOwnSecretToken() ) &&
                !Utils.isEmpty( getTwitterUserId() );
    }

    public Set<String> getNotifications()
    {
        // Returns a copy, since a set returned by getStringSet must not be modified; callers such
        // as addCoachmark can then change it freely.
        return new HashSet<String>(prefs.getStringSet("notifications", new HashSet<String>()));
    }

    public void setNotifications( Set<String> notifications )
    {
        // Null is stored as an empty set, so getNotifications never has to handle a missing value
        // differently.
        if (notifications == null)
        {
            putStringSet("notifications", new HashSet<String>());
        }
        else
        {
            putStringSet("notifications", notifications);
        }
    }

    public void clearNotifications()
    {
        putStringSet("notifications", new HashSet<String>());
    }

    public void setCoachmarks( Set<String> coachmarks )
    {
        putStringSet("coachmarks", coachmarks);
    }

    public Set<String> getCoachmarks()
    {
        return new HashSet<String>(prefs.getStringSet("coachmarks", new HashSet<String>()));
    }

    public Set<String> getEnabledExperiments()
    {
        return new HashSet<String>(prefs.getStringSet("enabled_experiments", new HashSet<String>()));
    }

    public void setEnabledExperiments(Set<String> experiments)
    {
        putStringSet("enabled_experiments", experiments);
    }

    /**
     * Read, modify and write the whole set back, so two concurrent callers could each write a set
     * missing the other's entry.
     */
    public void addCoachmark( String coachmark )
    {
        Set<String> coachmarks = getCoachmarks();
        coachmarks.add( coachmark );
        setCoachmarks( coachmarks );
    }

    public long getLongPref( String name )
    {
        return prefs.getLong( name, 0L );
    }

    public void setLongPref( String name, long value )
    {
        putLong(name, value);
    }

    public boolean getDirection( String name )
    {
        // The key is the name with "direction" appended, e.g. "feed" becomes "feeddirection"; an
        // unset key reads as false.
        return prefs.getBoolean(name + "direction", false);
    }

    public void setDirection( String name, boolean value )
    {
        putBoolean(name + "direction", value);
    }

    @Deprecated
    private String getDecryptedPassword()
    {
        return getDecrypted( "password" );
    }

    @Deprecated
    private String getDecrypted( String key )
    {
        String value = prefs.getString( key, null );

        // Null or empty values are returned as they are without decrypting.
        return Utils.isEmpty( value ) ? value : decrypt( value );
    }

    @Deprecated
    private String decrypt( String value )
    {
        // Decrypt the stored value
        String decryptedValue = null;

        // Decodes the key from a Base64 resource string on each call.
        byte[] orgKey = Base64.decode( decryptKey, Base64.DEFAULT );

        try
        {
            Key key = new SecretKeySpec( orgKey, "AES" );

            Cipher c = Cipher.getInstance( "AES/ECB/PKCS5Padding" );
            c.init( Cipher.DECRYPT_MODE, key );

            // The stored text is Base64 over AES ciphertext in ECB mode with PKCS5 padding; the
            // plaintext bytes are read as UTF-8.
            decryptedValue = new String( c.doFinal( Base64.decode( value.getBytes( "UTF-8" ), Base64.DEFAULT ) ), "UTF-8" );
        }
        catch ( BadPaddingException | IllegalBlockSizeException | InvalidKeyException | NoSuchAlgorithmException | NoSuchPaddingException | UnsupportedEncodingException ex )
        {
            // Any listed failure is reported and the method returns null instead of throwing.
            StringUtils.reportException( ex );
        }

        return decryptedValue;

    }

    @Deprecated
    public void clearUserData()
    {
        SharedPreferences.Editor editor = prefs.edit();

        int index = 0;
        // Walks indexes from 0 upward while the URL key exists and stops at the first gap. With
        // indexes 0 and 1 present and 2 missing, it removes the four keys of each of 0 and 1. The
        // check reads prefs, not the pending editor, and the index increment ends the loop.
        while ( prefs.contains( "avatar_preview_url_" + index ) )
        {
            editor.remove( "avatar_preview_url_" + index );
            editor.remove( "avatar_preview_type_" + index );
            editor.remove( "avatar_preview_width_" + index );
            editor.remove( "avatar_preview_height_" + index++ );
        }

        editor.remove("user_id");
        editor.remove("name");
        editor.remove("email");
        editor.remove("password");
        editor.remove("avatar");
        editor.remove("location");
        editor.remove("tag_line");
        editor.remove("token");

        editor.apply();
    }

    @Deprecated
    public UserLogin getUserLogin()
    {
        String user_id = prefs.getString( "user_id", null );
        // With no stored user id, the method returns null instead of a partly filled login.
        if ( user_id == null )
        {
            return null;
        }

        UserLogin loggedInUser = new UserLogin();
        loggedInUser.setId( user_id );
        loggedInUser.setEmail(prefs.getString("email", null));
        loggedInUser.setName(prefs.getString("name", null));
        // Can be null when decryption fails.
        loggedInUser.setPassword( getDecryptedPassword() );
        loggedInUser.setProfileImage(prefs.getString("avatar", null));
        loggedInUser.setProfileLocation( prefs.getString("location", null) );
        loggedInUser.setProfileTagline( prefs.getString("tag_line", null) );
        loggedInUser.setToken( prefs.getString("token", null) );

        // A preview is attached only when index 0 exists; assets are then read with the same
        // stop-at-first-gap rule as clearUserData, with width and height defaulting to 0.
        if ( prefs.contains( "avatar_preview_url_" + 0 ) )
        {
            Preview avatarPreview = new Preview();
            List<PreviewAsset> previewAssets = new ArrayList<>();

            int index = 0;
            while ( prefs.contains( "avatar_preview_url_" + index ) )
            {
                PreviewAsset preview = new PreviewAsset();
                preview.setImageUrl( prefs.getString( "avatar_preview_url_" + index, null ) );
                preview.setType( prefs.getString( "avatar_preview_type_" + index, null ) );
                preview.setWidth( prefs.getInt( "avatar_preview_width_" + index, 0 ) );
                preview.setHeight( prefs.getInt( "avatar_preview_height_" + index++, 0 ) );
                previewAssets.add( preview );
            }

            avatarPreview.setAssets( previewAssets );
            loggedInUser.setPreview( avatarPreview );
        }

        return loggedInUser;
    }

    public String getAppId()
    {
        // Follows the current backend, so it changes after setBackend.
        return ApiRequest.getAppId( getBackend() );
    }
}
