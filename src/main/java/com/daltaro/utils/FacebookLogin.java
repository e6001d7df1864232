/*
 * Wraps the Facebook SDK login flow in static state. One CallbackManager, created when the class
 * loads, receives activity results through onActivityResult and passes them to a
 * LoginResultCallback; registerCallbacks attaches that callback to the SDK's LoginManager only
 * once. A caller may set a one-shot FacebookLoginListener before starting a login. On success or
 * error that listener is notified and cleared, and on cancel it is cleared without being notified.
 * When no listener is set, a successful login instead marks the account type as facebook and logs
 * the app's model in with the token. The hosting activity must forward its onActivityResult, or no
 * outcome is reported.
 */
package com.daltaro.utils;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.daltaro.UserSettings;
import com.daltaro.StringUtils;
import com.daltaro.model.Model;
import com.daltaro.net.Requests;

import java.util.Arrays;
import java.util.List;

public final class FacebookLogin
{
    private static final CallbackManager callbackManager;
    private static FacebookLoginListener loginListener;
    /**
     * Keeps repeated logins from attaching more than one LoginResultCallback to the LoginManager.
     */
    private static boolean callbackRegistered;

    static
    {
        callbackManager = CallbackManager.Factory.create();
        callbackRegistered = false;
    }

    public static boolean registerCallbacks()
    {
        if ( !callbackRegistered )
        {
            LoginResultCallback callback = new LoginResultCallback();
            LoginManager.getInstance().registerCallback( callbackManager, callback );
            callbackRegistered = true;
        }

        // Returns true in every case, so logIn always goes on to the SDK call.
        return ( true );
    }

    public static void setLoginListener( FacebookLoginListener listener )
    {
        loginListener = listener;
    }

    /**
     * publish chooses between the SDK's read-permission and publish-permission requests, and the
     * varargs become the list of requested permissions.
     */
    private static void logIn( Activity fromActivity, boolean publish, String... permissions )
    {
        List<String> publishPermissions = Arrays.asList( permissions );

        if ( registerCallbacks() )
        {
            if ( !publish )
            {
                LoginManager.getInstance().logInWithReadPermissions( fromActivity, publishPermissions );
            }
            else
            {
                LoginManager.getInstance().logInWithPublishPermissions( fromActivity, publishPermissions );
            }
        }
    }

    public static void logInWithBasicPermissions( Activity fromActivity )
    {
        logIn( fromActivity, false, "public_profile", "email" );
    }

    public static void logInWithPublishPermissions( Activity fromActivity )
    {
        logIn( fromActivity, true, "publish_actions" );
    }

    public static boolean isLoggedIn()
    {
        return ( AccessToken.getCurrentAccessToken() != null );
    }

    public static boolean hasPublishPermission()
    {
        // Short-circuits to false when there is no current token, before the permission set is
        // read.
        return ( isLoggedIn() && AccessToken.getCurrentAccessToken().getPermissions().contains( "publish_actions" ) );
    }

    public static void onActivityResult( int requestCode, int resultCode, Intent data )
    {
        callbackManager.onActivityResult( requestCode, resultCode, data );
    }

    // Private Types ----------------------------------------------------------

    private static class LoginResultCallback implements FacebookCallback<LoginResult>
    {
        @Override
        public void onSuccess( LoginResult loginResult )
        {
            handleLoginResult( loginResult );
        }

        @Override
        public void onCancel()
        {
            // Cancel clears the listener without calling it, so a waiting caller gets neither
            // callback.
            loginListener = null;
        }

        @Override
        public void onError( FacebookException exception )
        {
            if ( loginListener != null )
            {
                loginListener.onLoginFailed();
                loginListener = null;
            }

            Model model = Model.getInstance();
            // The model is logged out only when the SDK still holds a token.
            if ( AccessToken.getCurrentAccessToken() != null )
            {
                model.logout();
            }

            StringUtils.logError( exception );
            Requests.sendTrackingPingForAppError( model.getInitData().getTracking().getError(), 1, exception.getMessage() );
        }

        public void handleLoginResult( LoginResult result )
        {
            AccessToken token = result.getAccessToken();
            AccessToken.setCurrentAccessToken( token );

            // A listener takes the result for itself; the model login below runs only when no
            // listener was set.
            if ( loginListener != null )
            {
                loginListener.onLoginSucceeded();
                loginListener = null;
            }
            else
            {
                UserSettings.getInstance().setAccountType( "facebook" );

                // A null token falls back to loginFallback instead of a Facebook login.
                if ( token != null )
                {
                    Model.getInstance().loginFacebook( token.getToken() );
                }
                else
                {
                    Model.getInstance().loginFallback();
                }
            }
        }
    }

    public interface FacebookLoginListener
    {
        void onLoginSucceeded();
        void onLoginFailed();
    }
}
