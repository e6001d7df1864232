package com.daltaro.utils;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.widget.Toast;

import com.creator.wassabiproductions.R;
import com.daltaro.StringUtils;
import com.daltaro.VictoriousApp;
import com.daltaro.activities.ContentLauncher;
import com.daltaro.activities.ProfileWrapperActivity;
import com.daltaro.activities.VipActivity;
import com.daltaro.activities.WebViewActivity;
import com.daltaro.model.ComponentFacade;
import com.daltaro.model.MediaUpload;
import com.daltaro.model.Model;
import com.daltaro.model.PushNotification;
import com.daltaro.model.PushNotification.DeepLink;
import com.daltaro.model.PushNotification.DeepLinkType;
import com.daltaro.model.Scaffold;
import com.daltaro.model.TextOnlyUpload;
import com.daltaro.model.festival.Content;
import com.daltaro.model.festival.NetworkResources;
import com.daltaro.model.festival.User;
import com.daltaro.model.festival.UserLogin;
import com.daltaro.model.festival.ViewedContent;
import com.daltaro.model.room.WindowNavigationMediator;
import com.daltaro.net.Requests;
import com.daltaro.net.UriParser;
import com.daltaro.support.ViewedContentCallback;
import com.daltaro.support.request.ComposerMediaBuilder;
import com.daltaro.support.request.PublishCallback;
import com.daltaro.support.callback.RequestCallback;
import com.daltaro.vip.VipGate;

import java.io.Serializable;
import java.lang.ref.WeakReference;

/**
 * Helper class to centralize handling of "deep links," i.e. those that
 * cause the app to perform some specific action versus just launching.
 * <p>
 * This includes:
 * <ul>
 * <li>Retrying failed uploads handed back in an intent
 * <li>Intent handling for links carried in the intent data
 * <li>Handling of links given as plain strings
 * </ul>
 */
public class DeepLinkHandler implements ViewedContentCallback
{
    public static DeepLinkHandler create( Context context )
    {
        return new DeepLinkHandler( context );
    }

    private WeakReference<Context> contextRef;
    private Model model;

    public DeepLinkHandler( Context context )
    {
        this.contextRef = new WeakReference<>( context );
        this.model = Model.getInstance();
    }

    public void handleIntent( Intent intent )
    {
        if ( !model.isAnonAccount() )
        {
            if ( intent.hasExtra( "uploadResult" ) )
            {
                // We are coming back from a publish upload. Check the status and retry it if it failed.
                boolean status = intent.getBooleanExtra( "uploadResult", true );

                Serializable uploadMedia = intent.getSerializableExtra( "uploadMedia" );
                String tag = intent.getStringExtra( "uploadTagName" );

                Context context = contextRef.get();
                if ( context != null && ( !status && uploadMedia != null ) )
                {
                    final NotificationManager manager = ( NotificationManager )context.getSystemService( Context.NOTIFICATION_SERVICE );
                    if ( uploadMedia instanceof MediaUpload )
                    {
                        // retrying upload
                        PublishCallback.notifyUploadFailed( context, tag, ( ( MediaUpload )uploadMedia ).getName(), manager );
                        String uploadCreationUrl = model.getInitData().getNetworkResources().getMediaCreationURL();
                        ComposerMediaBuilder builder = new ComposerMediaBuilder().setTagName( tag ).setMedia( uploadMedia ).setUploadType( 0 );
                        Requests.uploadComposerMedia( builder, ( MediaUpload )uploadMedia, uploadCreationUrl, null );
                        Toast.makeText( context, R.string.publish_uploading_retry_toast, Toast.LENGTH_SHORT ).show();
                    }
                    else if ( uploadMedia instanceof TextOnlyUpload )
                    {
                        // retrying upload
                        String textCreationURL = ComponentFacade.getNetworkResources().getTextCreationURL();
                        Requests.uploadComposerTextOnly( new PublishCallback( tag, uploadMedia ), ( TextOnlyUpload )uploadMedia, textCreationURL, null, null );
                        Toast.makeText( context, R.string.publish_uploading_retry_toast, Toast.LENGTH_SHORT ).show();
                    }
                }
            }
            else
            {
                Uri uri = intent.getData();
                if ( uri != null )
                {
                    if ( !model.isLoggedIn() )
                    {
                        // No user is logged in, so report it and ignore the deep link.
                        StringUtils.reportMissingLogin();
                    }
                    else
                    {
                        // User is logged in so we can take this uri and extract the information we need to direct them to the correct place.
                        PushNotification.DeepLink link = new PushNotification.DeepLink( uri );

                        // Handle deep link
                        routeLink( link );
                    }
                }
            }
        }
    }

    // Handles a deep link given as a plain string.
    public void handleLink( String link )
    {
        PushNotification.DeepLink deepLink = new PushNotification.DeepLink( link );

        // Handle deep link
        routeLink( deepLink );
    }

    /**
     * Convenience method that reports whether a given String is prefixed
     * with one of the app's link schemes.
     * <p><b>Note:</b> Failing this test does not mean that the string is
     * necessarily invalid.
     */
    public static boolean isAppLink( String link )
    {
        Resources resources = VictoriousApp.getAppResources();
        return link.startsWith( resources.getString( R.string.vthisapp ) ) || link.startsWith( resources.getString( R.string.prod_scheme ) );
    }

    // Private Implementation ---------------------------------------------------------------------

    void routeLink( DeepLink link )
    {
        NetworkResources networkResources = this.model.getInitData().getNetworkResources();
        switch ( link.getDeepLinkType() )
        {
            case PROFILE:
                openProfileLink( link );
                break;
            case CONTENT:
                openContentLink( link, networkResources );
                break;
            case VIP:
                if ( isSideNavActive() )
                {
                    openVipLink();
                }
                else
                {
                    openRoomLink( link );
                }
                break;
            case WEBCONTENT:
                openWebContentLink( link );
                break;
            case WEBURL:
            case HIDDENWEBURL:
            case HIDDENWEBCONTENT:
                openWebUrlLink( link );
                break;
            case ROOM:
                openRoomLink( link );
                break;
            case HASHTAG:
                openHashtagLink( link );
        }
    }

    boolean isSideNavActive()
    {
        return ( ComponentFacade.getHomeComponent() instanceof Scaffold.SideNavScaffold );
    }

    // Private Implementation ---------------------------------------------------------------------

    void openProfileLink( DeepLink link )
    {
        String userId = link.getSegments().get( 0 );
        User user = new User();
        user.setId( userId );

        Context context = contextRef.get();
        if ( context != null )
        {
            ProfileWrapperActivity.startProfileWrapperActivity( user, "deeplink", context );
        }
    }

    void openContentLink( DeepLink link, NetworkResources networkResources )
    {
        String contentId = link.getSegments().get( 0 );
        String url = networkResources.getContentFetchURL();
        UserLogin userLogin = this.model.getUserLogin();
        if ( userLogin != null)
        {
            Requests.getViewedContent( new DeepLinkContentCallback( this ), url, contentId, userLogin.getId() );
        }
    }

    void openVipLink()
    {
        // Make sure have a user.
        UserLogin userLogin = this.model.getUserLogin();
        if ( userLogin != null )
        {
            // We will show the vip page depending on if the current user is vip or not.
            openVipOrPurchase( userLogin );
        }
    }

    void openWebContentLink( DeepLink link )
    {
        String url = link.getSegments().get( 0 );
        Context context = contextRef.get();
        if (context != null)
        {
            StringUtils.openWebLink( url, context );
        }
    }

    void openRoomLink( DeepLink link )
    {
        String buttonText = getLinkTarget( link );
        if ( isSideNavActive() && !StringUtils.isEmpty( buttonText ) && ( "vipforum".equalsIgnoreCase(buttonText) ) )
        {
            openVipLink();
        }
        else
        {
            String actionUrl = link.getUri().getQueryParameter( "paginationTimeStamp" );
            if ( !StringUtils.isEmpty( buttonText ) )
            {
                openHome();

                publishRoomLink( buttonText );
                openFeed( buttonText, actionUrl );
            }
        }
    }

    private String getLinkTarget( DeepLink link )
    {
        // VIP links carry the target in the authority, all other
        // room links in the first segment.
        String buttonText;
        if ( link.getDeepLinkType() == DeepLinkType.VIP )
        {
            buttonText = link.getUri().getAuthority();
        }
        else
        {
            buttonText = link.getSegments().get( 0 );
        }
        return buttonText;
    }

    void openHashtagLink( DeepLink link )
    {
        String hashtag = link.getSegments().get( 0 );
        if ( !StringUtils.isEmpty( hashtag ) )
        {
            openHome();
            openHashtagStream( hashtag );
        }
    }

    void openWebUrlLink( DeepLink link )
    {
        if ( link.getSegments().size() >= 2 )
        {
            StringBuilder builder = new StringBuilder();
            String host = link.getSegments().get( 0 );

            builder.append( host );
            if ( !host.endsWith( "//" ) )
            {
                builder.append( "//" );
            }

            // Start at index 1 to skip the host (the first segment).
            for ( int i = 1; i < link.getSegments().size(); i++ )
            {
                String path = link.getSegments().get( i );
                builder.append( path ).append( "/" );
            }

            String url = builder.toString();

            // Open the URL in an WebView
            Context context = contextRef.get();
            if ( context != null )
            {
                WebViewActivity.openUrl( context, "url", url );
            }
        }
    }

    // Private Implementation ---------------------------------------------------------------------

    private void showLinkedContent( ViewedContent viewedContent )
    {
        Context context = contextRef.get();
        if ( context != null )
        {
            Content content = viewedContent == null ? null : viewedContent.getContent();
            ViewedContentLoader loader = new ViewedContentLoader( this );
            loader.loadContentFromReference( content, "deeplink", null );
        }
    }

    private void showEmptyContent()
    {
        this.showLinkedContent( null );
    }

    private void openVipOrPurchase( User user )
    {
        Context context = contextRef.get();
        if ( context != null )
        {
            // Decides what to show the user depending on if the current is vip
            if ( user.getVip().isActive() )
            {
                // If they are VIP then they see the VIP page.
                Intent intent = new Intent();
                intent.setClass( context, VipActivity.class );
                context.startActivity( intent );
            }
            else
            {
                // Otherwise they need to purchase VIP
                VipGate.launchVipPayGateForType( context, 0 );
            }
        }
    }

    @Deprecated
    private void openFeed( String feedName, String actionUrl )
    {
        // Post an event naming the target feed.
        EventBus eventBus = EventBus.getInstance();
        EventBus.EventData eventData = new EventBus.EventData();
        eventData.setButtonText( feedName );
        if ( !StringUtils.isEmpty( actionUrl ) )
        {
            eventData.setActionUrl( actionUrl );
        }

        eventBus.dispatch( 2, eventData );
    }

    private void publishRoomLink( String roomName )
    {
        WindowNavigationMediator.getInstance().publishRoomDeepLink( roomName );
    }

    private void openHashtagStream( String hashtag )
    {
        String streamURL = ComponentFacade.getNetworkResources().getHashtagStreamURL();
        UriParser uriParser = new UriParser( streamURL );
        streamURL = uriParser.hashtag( hashtag ).parseDeclaredMacros();
        String feedName = String.format( "#%s", hashtag );

        // Post an event describing the hashtag stream.
        EventBus eventBus = EventBus.getInstance();
        EventBus.EventData eventData = new EventBus.EventData();
        eventData.setDescription( hashtag );
        eventData.setDismissible( false );
        eventData.setFeatured( false );
        eventData.setName( streamURL );
        eventData.setIconUrl( feedName );
        eventData.setEnabled( true );

        eventBus.dispatch( 2, eventData );
    }

    /**
     * Launches the home screen, clearing the activities above it if it is
     * already running.
     */
    private void openHome()
    {
        Context context = contextRef.get();
        if ( context != null )
        {
            Class<?> mainClass = ComponentFacade.getHomeComponent().getHandler();
            Intent intent = new Intent( context, mainClass );
            intent.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP );
            context.startActivity( intent );
        }
    }

    @Override
    public void onViewed( ViewedContent viewedContent, String fromScreen, String feed )
    {
        Context context = contextRef.get();
        if ( context != null )
        {
            // Launch the activity that knows how to handle this type deep linked content.
            ContentLauncher.launch( context, viewedContent, fromScreen, feed );
        }
    }

    // Private Types ------------------------------------------------------------------------------

    private static class DeepLinkContentCallback extends RequestCallback
    {
        @Override
        public void onSuccessCalled( Object result, Object target )
        {
            handleContent( ( ViewedContent ) result, ( DeepLinkHandler ) target );
        }

        private DeepLinkContentCallback( DeepLinkHandler target )
        {
            super( target );
        }

        public void handleContent( ViewedContent viewedContent, DeepLinkHandler target )
        {
            // The network request has completed.  Show the content or an empty result.
            if ( viewedContent == null || viewedContent.getContent() == null )
            {
                target.showEmptyContent();
            }
            else
            {
                target.showLinkedContent( viewedContent );
            }
        }

    }

}
