/*
 * Shows a full-screen preview of the image or video attached to a Comment, Message or Answer, and
 * pops itself off the back stack when closed or when the video ends. showMediaPreview stores the
 * item in the arguments under the key "comment". activityCreated reads it back, checks its
 * MediaType value and builds either an image preview or a TextureVideoView player. For video,
 * preparePlayer hands the player a renderer builder from getRendererBuilder, and the inner
 * listener sizes the TextureView to the reported video size and closes the screen once playback
 * ends. createView forces sensor rotation, and onDestroy restores the saved orientation and
 * releases the player.
 */
package com.daltaro.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.creator.wassabiproductions.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.daltaro.model.Answer;
import com.daltaro.model.Comment;
import com.daltaro.model.Media;
import com.daltaro.model.MediaType;
import com.daltaro.model.Message;
import com.daltaro.thirdparty.exoplayer.ExoPlayerWrapper;
import com.daltaro.video.BaseVideoPlayer;
import com.daltaro.video.TextureVideoView;
import com.sileria.android.Tools;

import java.io.IOException;
import java.util.List;

/**
 * Acts as the player's callback, so the player reaches back into preparePlayer, handleVideoError
 * and releasePlayer.
 */
@Deprecated
public class MediaPreviewPageFragment extends AbstractFragment implements BaseVideoPlayer.PlayerCallback {

    private TextureView mTextureView;
    private ImageView mImageView;
    private Activity mContext;
    private FrameLayout mLayoutHolder;
    private BaseVideoPlayer mVideoPlayer;
    /**
     * The item whose media is shown. Only a Comment, Message or Answer yields a preview; any other
     * type leaves the screen empty.
     */
    private Object mMessage;

    /**
     * Loading rectangle for video. It is shown when the player is created and hidden when the
     * first video size arrives.
     */
    private View mRect;

    private ExoPlayerListenerCallback mExoPlayerListenerCallback;
    /**
     * Guards finish() so that the end-of-playback state closes the preview at most once, even if
     * it is reported again.
     */
    private boolean mHasVideoFinished;

    /**
     * Orientation request the activity had before createView forced sensor rotation; onDestroy
     * puts it back.
     */
    private int mOriginalOrientation;

    /**
     * Last size reported by the player, kept so a configuration change can refit the surface. Both
     * stay 0 until the first report.
     */
    private int mVideoWidth;
    private int mVideoHeight;


    public MediaPreviewPageFragment() {
        setAutoHideActionBar(true);
    }

    @Deprecated
    public static void showMediaPreview(FragmentManager fragmentManager, Object originalMessage) {
        Bundle args = new Bundle();
        if (originalMessage instanceof Comment) {
            args.putSerializable("comment", (Comment) originalMessage);
        } else if (originalMessage instanceof Message) {
            args.putSerializable("comment", (Message) originalMessage);
        } else if (originalMessage instanceof Answer) {
            args.putSerializable("comment", (Answer) originalMessage);
        }

        Fragment fragment = new MediaPreviewPageFragment();
        fragment.setArguments(args);
        fragmentManager.beginTransaction()
                .add(R.id.fragment_container, fragment)
                .addToBackStack(null)
                .commit();
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The listener and the views found here are the fields that activityCreated and
        // createVideoPlayer build the preview from.
        mContext = getActivity();
        mExoPlayerListenerCallback = new ExoPlayerListenerCallback();
        View rootView = inflater.inflate(R.layout.fragment_media_preview, container, false);

        mLayoutHolder = (FrameLayout) rootView.findViewById(R.id.holder);
        mImageView = (ImageView) rootView.findViewById(R.id.image_preview);
        mTextureView = (TextureView) rootView.findViewById(R.id.video_preview);
        mRect = rootView.findViewById(R.id.rectangle);

        // Raised above the image and texture views so it stays on top of the media and can still
        // be tapped.
        rootView.findViewById(R.id.close_btn).bringToFront();
        rootView.findViewById(R.id.close_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Save the current request before forcing sensor rotation, so onDestroy can restore it.
        mOriginalOrientation = getActivity().getRequestedOrientation();
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);

        return rootView;
    }

    @Override
    protected void activityCreated(Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            mMessage = bundle.getSerializable("comment");

            if (mMessage != null) {
                MediaType mediaType = null;
                if (mMessage instanceof Comment) {
                    mediaType = ((Comment) mMessage).getMediaType();
                } else if (mMessage instanceof Message) {
                    mediaType = ((Message) mMessage).getMediaType();
                } else if (mMessage instanceof Answer) {
                    mediaType = ((Answer) mMessage).getMediaType();
                }

                if(mediaType != null) {
                    switch (mediaType.toValue()) {
                        case "image":
                            createImageView();
                            break;
                        case "video":
                            createVideoPlayer();
                            break;
                        default:
                            finish();
                            break;
                    }
                }
            }
        }
    }

    /**
     * Receives player events. It ends the preview when playback ends, drops the player on error,
     * and fits the surface once the video size is known.
     */
    private class ExoPlayerListenerCallback implements ExoPlayerWrapper.ExoPlayerListener {

        @Override
        public void onStateChanged(boolean playWhenReady, int playbackState) {
            switch (playbackState) {
                case 5:
                    // playback ended
                    if (!mHasVideoFinished) {
                        mHasVideoFinished = true;
                        finish();
                    }
                    break;
                default:
            }
        }

        @Override
        public void onError(Exception e) {
            // Only the player is released; the preview stays open with whatever is already on
            // screen.
            releasePlayer();
        }

        @Override
        public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
            mRect.setVisibility(View.GONE);

            mVideoHeight = height;
            mVideoWidth = width;
            changeSurfaceDimensions(width, height);
            // Applies to the TextureView any rotation that the player reports it did not apply.
            BaseVideoPlayer.setRotation(mTextureView, unappliedRotationDegrees);
        }
    }

    @Override
    public boolean preparePlayer() {

        try {
            if (mVideoPlayer != null) {
                ExoPlayerWrapper.RendererBuilder rendererBuilder = getRendererBuilder(getActivity(), mMessage, mVideoPlayer, false);
                mVideoPlayer.setRendererBuilder(rendererBuilder);
                mVideoPlayer.prepare();

                return true;
            }
        } catch (IOException e) {
            //ignore, the preview is closed below
        }

        finish();
        return false;
    }

    @Override
    public void handleVideoError() {
        // NOOP
    }

    @SuppressLint("WrongConstant")
    @Override
    public void onDestroy() {
        // Restore the orientation saved in createView before the player is released.
        getActivity().setRequestedOrientation(mOriginalOrientation);
        releasePlayer();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Pausing keeps the player. Only onDestroy and the error path release it.
        if(mVideoPlayer != null) {
            mVideoPlayer.pausePlayback();
        }
    }

    @Override
    public void releasePlayer() {
        // Clearing the field makes later touch, pause and resize calls skip the player, and makes
        // a second call do nothing.
        if (mVideoPlayer != null) {
            mVideoPlayer.release();
            mVideoPlayer.onActivityPause();
            mVideoPlayer = null;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Only video previews react. The resize mode follows the new orientation, and the surface
        // is refit to the saved video size while the texture view is shown.
        if (mVideoPlayer != null) {
            mVideoPlayer.setResizeMode(newConfig.orientation);
            if (mTextureView.isShown()) {
                changeSurfaceDimensions(mVideoWidth, mVideoHeight);
            }
        }
    }

    /**
     * Gets rendererBuilder
     *
     * @param loop      - to set loop option
     */
    public static ExoPlayerWrapper.RendererBuilder getRendererBuilder(Activity context, Object origin,
                                                                    BaseVideoPlayer exoPlayer, boolean loop) throws IOException {
        // Takes the media list from whichever of the three item types origin is. For any other
        // type the list stays null and is passed on as null.
        List<Media> media = null;
        if (origin instanceof Comment) {
            media = ((Comment) origin).getMedia();
        } else if (origin instanceof Message) {
            media = ((Message) origin).getMedia();
        } else if (origin instanceof Answer) {
            media = ((Answer) origin).getMedia();
        }

        // The player's own media source and view are passed in. createVideoPlayer calls setView
        // before preparePlayer, so the view is set by the time this runs.
        return BaseVideoPlayer.createPlayerFromMedia(
                context,
                media,
                exoPlayer.getMediaSource(),
                loop,
                exoPlayer.getView());
    }

    private void createVideoPlayer() {
        // Order matters here. The player is initialised, attached to the holder, and given its
        // callback, view and listener before preparePlayer builds the renderer.
        mVideoPlayer = new TextureVideoView(mContext);
        mVideoPlayer.initPlayer(mContext);
        mVideoPlayer.setAutoPlay(true);
        mVideoPlayer.attachTo(mLayoutHolder, getActivity());
        mVideoPlayer.setCallback(this);
        mVideoPlayer.setView(mTextureView);
        mVideoPlayer.setListener(mExoPlayerListenerCallback);

        mImageView.setVisibility(View.GONE);
        preparePlayer();
        // The rectangle stays visible until onVideoSizeChanged hides it.
        mRect.setVisibility(View.VISIBLE);
        mLayoutHolder.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(mVideoPlayer != null) {
                    mVideoPlayer.handleTouch(event);
                }

                // Returning false leaves the touch unconsumed, so the holder's other handling
                // still sees it.
                return false;
            }
        });
    }

    private void createImageView() {
        String imageUrl = "";

        // Comments fall back to the upload URL when no media URL is set. Answers use their label
        // media URL instead.
        if (mMessage instanceof Comment) {
            Comment comment = ((Comment) mMessage);
            imageUrl = comment.getMediaUrl();
            if (imageUrl == null) {
                imageUrl = comment.getMediaUploadUrl();
            }
        }
        else if (mMessage instanceof Message) {
            imageUrl = ((Message) mMessage).getMediaUrl();
        } else if (mMessage instanceof Answer) {
            imageUrl = ((Answer) mMessage).getLabelMediaUrl();
        }

        if (imageUrl != null) {
            // A leading slash is taken as a local path and set directly. Anything else is passed
            // to ImageLoader.displayImage.
            if (imageUrl.startsWith("/")) {
                mImageView.setImageURI(Uri.parse(imageUrl));
            } else {
                ImageLoader.getInstance().displayImage(imageUrl, mImageView);
            }

            // The texture view is hidden only when a URL was found. With a null URL, both views
            // stay as they were inflated.
            mTextureView.setVisibility(View.GONE);
        }
    }

    /**
     * Fits the player view to the screen by the video's aspect ratio. Landscape fills the width,
     * portrait fills the height, and square uses the screen width for both sides. For example, a
     * 1920x1080 video on a 1080-wide screen gives a proportion of 0.5625 and a height of 607. The
     * size is written into the view's existing layout params. The parameters shadow the fields of
     * the same names.
     */
    private void changeSurfaceDimensions(int mVideoWidth, int mVideoHeight) {
        View mVideoView = mVideoPlayer.getView();
        if (mVideoView != null) {
            // Float division, so a zero width gives infinity or NaN instead of throwing. A 0x0
            // size takes the square branch and never uses the proportion.
            float videoProportion = (float) mVideoHeight / (float) mVideoWidth;
            Tools screenSize = new Tools(getActivity());
            int surfaceHeight, surfaceWidth;
            if (mVideoWidth > mVideoHeight) {
                // For landscape
                surfaceWidth = screenSize.width();
                surfaceHeight = (int) ((float) screenSize.width() * videoProportion);
            } else if (mVideoWidth < mVideoHeight) {
                // For portrait
                surfaceHeight = screenSize.height();
                surfaceWidth = (int) ((float) screenSize.height() / videoProportion);
            } else {
                // For square
                surfaceWidth = screenSize.width();
                surfaceHeight = screenSize.width();
            }
            mVideoView.getLayoutParams().height = surfaceHeight;
            mVideoView.getLayoutParams().width = surfaceWidth;
        }
    }

    private void finish() {
        // Pops right away, so the fragment is gone before the caller goes on. This depends on
        // showMediaPreview having added it to the back stack.
        getFragmentManager().popBackStackImmediate();
    }
}
