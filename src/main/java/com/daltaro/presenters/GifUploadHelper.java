/*
 * Turns a chosen gif into a post in two stages that share the gifFilePath field. downloadGif fills
 * a MediaUpload from the gif, asks the video cache for a local path, and on success hands the
 * upload and gif to the host so it can register for the download broadcast. DownloadReceiver then
 * reads the pending path, asks the host to unregister the download receiver, and, if the file
 * exists, calls sendGifPost and clears the path. sendGifPost always sends a forum content request
 * and also sends a live chat event first when the host's tag marks a live chat gif.
 */
package com.daltaro.presenters;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.daltaro.StringUtils;
import com.daltaro.fragments.ForumContentRequestFactory;
import com.daltaro.fragments.LiveChatEventFactory;
import com.daltaro.model.Component;
import com.daltaro.model.ComponentFacade;
import com.daltaro.model.GifImage;
import com.daltaro.model.MediaUpload;
import com.daltaro.model.Model;
import com.daltaro.model.festival.NetworkResources;
import com.daltaro.model.festival.UserLogin;
import com.daltaro.mvp.view.ChatComposerView;
import com.daltaro.mvp.view.DownloadHostView;
import com.daltaro.net.OptimistPostCallback;
import com.daltaro.video.VideoDownloadCache;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;

/**
 * Downloads a gif's MP4 into the video cache, then posts it once a DownloadReceiver reports the
 * download finished. setComposerView must be called before a post is sent. roomId and postCallback
 * stay null until set.
 */
public class GifUploadHelper
{
    private OptimistPostCallback postCallback;
    private String roomId;
    private ChatComposerView composer;

    /**
     * Supplies the tag, the activity and download receiver registration for both the download and
     * the post stage.
     */
    DownloadHostView host;
    /**
     * Local cache path returned by cacheVideo; read by getGifFile and DownloadReceiver, and set
     * back to null after a successful post.
     */
    String gifFilePath;

    public GifUploadHelper( DownloadHostView downloadView )
    {
        host = downloadView;
        Component.fetchAndTrackComponent( host.getClass() );
    }

    public void setComposerView( ChatComposerView composer )
    {
        this.composer = composer;
    }

    public void setOptimistPostCallback( OptimistPostCallback postCallback )
    {
        this.postCallback = postCallback;
    }

    /**
     * Kicks off the download request
     * @param gifImage - the gif object with all the URLs required for successful download
     **/
    public void downloadGif( GifImage gifImage, VideoDownloadCache videoDownloadCache )
    {
        MediaUpload upload = new MediaUpload();
        populateUpload( gifImage, upload );

        try
        {
            // If cacheVideo throws, the assignment never happens, so gifFilePath keeps its earlier
            // value and no receiver is registered.
            this.gifFilePath = videoDownloadCache.cacheVideo( upload.getRemoteUrl(), false );
        }
        catch( IOException e )
        {
            e.printStackTrace();
            return;
        }

        // A null path means nothing was cached, so no receiver is registered and no post follows.
        if( this.gifFilePath != null )
        {
            host.registerDownloadReceiver( upload, gifImage );
        }
    }

    /**
     * The upload's remote url is the gif's MP4 url, which downloadGif then passes to the cache;
     * remote id, width and height are copied unchanged.
     */
    void populateUpload( GifImage gifImage, MediaUpload upload )
    {
        upload.setRemoteUrl( gifImage.getMp4Url() );
        upload.setIsGifStyle( true );
        upload.setShouldUploadFile( false );
        upload.setRemoteId( gifImage.getRemoteId() );
        upload.setRemoteWidth( gifImage.getWidth() );
        upload.setRemoteHeight( gifImage.getHeight() );
    }

    /**
     * @param gifImage - the gif with all the data: urls, mp4 url, type etc
     * @param file - the downloaded file
     * @param remoteUrl - the url to pass to server when creating the message
     * @param remoteId - the remote id of the gif
     **/
    public void sendGifPost( File file, String remoteId, String remoteUrl, GifImage gifImage )
    {
        // Live chat gifs go out twice: as a live chat event here and as the forum content request
        // below, which is sent for every tag.
        String tag = host.getTag();
        if( "livechat_giphy".equals( tag ) )
        {
            UserLogin userLogin = Model.getInstance().getUserLogin();

            new LiveChatEventFactory()
                    .setFile( file )
                    .setUserLogin( userLogin )
                    .setRemoteUrl(remoteUrl)
                    .setMimeType("gif")
                    .sendLiveChatEvent( host.getActivity() );
        }

        NetworkResources networkResources = ComponentFacade.getNetworkResources();

        // Upload type 3 and the gif's own width and height go with the request; roomId and
        // postCallback are whatever was set last, possibly null.
        new ForumContentRequestFactory()
                .setRoomId(roomId)
                .setOptimistPostCallback(postCallback)
                .setHeight(gifImage.getHeight())
                .setWidth(gifImage.getWidth())
                .setFile(file)
                .setRemoteId( remoteId )
                .setRemoteURL( remoteUrl )
                .setUploadType( 3 )
                .setNetworkResources(networkResources)
                .sendForumContentEvent(host.getActivity());

        composer.tryCloseComposerPlugins();
    }

    public void setRoomId( String roomId )
    {
        this.roomId = roomId;
    }

    public void fetchRoom()
    {
        // Only sends the gif cancel tracking ping for the current roomId, which may still be null.
        ComposerPresenter.sendGifCancelTrackingPing( roomId );
    }

    public File getGifFile()
    {
        // new File(null) throws a NullPointerException, so this is only usable while gifFilePath
        // is set; DownloadReceiver checks that before calling it.
        return new File( gifFilePath );
    }
    /**
     * Posts the downloaded gif once the download is reported as finished
     **/
    public static class DownloadReceiver extends BroadcastReceiver
    {
        /**
         * Weak, so a pending receiver doesn't keep the helper alive; once it is collected,
         * onReceive does nothing.
         */
        private WeakReference<GifUploadHelper> ownerRef;
        private String remoteId;
        private String remoteUrl;
        private GifImage gifImage;

        public DownloadReceiver( GifUploadHelper owner, String remoteId, String remoteUrl, GifImage gif )
        {
            ownerRef = new WeakReference<>( owner );
            this.remoteId = remoteId;
            this.remoteUrl = remoteUrl;
            this.gifImage = gif;
        }

        @Override
        public void onReceive( Context context, Intent intent )
        {
            GifUploadHelper upload = ownerRef.get();
            if( upload != null && !StringUtils.isEmpty( upload.gifFilePath ))
            {
                // Unregisters before checking the file, so a broadcast that finds no file still
                // ends the wait without posting.
                upload.host.unregisterDownloadReceiver();

                File file = upload.getGifFile();

                if( file.exists() )
                {
                    upload.sendGifPost( file, remoteId, remoteUrl, gifImage );
                    // With the path cleared, a later broadcast skips at the empty path check
                    // above.
                    upload.gifFilePath = null;
                }
            }
        }
    }
}
