/*
 * Plays a video background through a PlayerControlsView: loadVideoBackground hands the view two
 * fresh callback objects, one for player state and one for the prepare, release and error hooks.
 * Both hold the presenter weakly, so callbacks that arrive after it is collected do nothing, and
 * both act only by calling back into the view. releasePlayer goes through the stored callback
 * object, which pauses the view's video.
 */
package com.daltaro.presenters;

import com.daltaro.StringUtils;
import com.daltaro.model.Background;
import com.daltaro.model.festival.VideoAsset;
import com.daltaro.mvp.view.PlayerControlsView;
import com.daltaro.thirdparty.exoplayer.ExoPlayerWrapper;
import com.daltaro.video.BaseVideoPlayer;

import java.lang.ref.WeakReference;
import java.util.List;

public class VideoBackgroundPresenter
{
	private BaseVideoPlayer.PlayerCallback player;
	private PlayerControlsView playerView;

	public VideoBackgroundPresenter( final PlayerControlsView playerView )
	{
		this.playerView = playerView;
	}

	public void loadVideoBackground( Background.VideoBackground videoBackground )
	{
		startPlayer( videoBackground.getVideoAssetUrl() );
	}

	private void startPlayer( List< VideoAsset > assetUrl )
	{
		PlayerStateListener stateListener = new PlayerStateListener( this );
		// The field is replaced on every load, so a later releasePlayer acts through the latest
		// callback object.
		player = new VideoPlayerCallbacks( this, assetUrl );

		playerView.startVideo( stateListener, player );
	}

	public void releasePlayer()
	{
		// Before any video has been loaded there is no callback object, and this is a no-op.
		if( player != null )
		{
			player.releasePlayer();
		}
	}

	static class PlayerStateListener implements ExoPlayerWrapper.ExoPlayerListener
	{
		private final WeakReference< VideoBackgroundPresenter > presenterRef;

		public PlayerStateListener( VideoBackgroundPresenter presenter )
		{
			presenterRef = new WeakReference< >( presenter );
		}

		@Override
		public void onStateChanged( boolean playWhenReady, int playbackState )
		{
			VideoBackgroundPresenter presenter = presenterRef.get();
			if( presenter != null )
			{
				// playback ended: restart from the beginning
				if( playbackState == 5 )
				{
					presenter.playerView.seekTo( 0L );
				}

				// Separate from the rewind check above: this branch also needs playWhenReady, and
				// it releases through the view directly rather than through the callback's pause.
				if( playWhenReady && playbackState == 4 )
				{
					presenter.playerView.releasePlayer();
				}
			}
		}

		@Override
		public void onError( Exception error )
		{
			VideoBackgroundPresenter presenter = presenterRef.get();
			if( presenter != null )
			{
				presenter.playerView.showLoadingSpinner();
			}
		}

		@Override
		public void onVideoSizeChanged( int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio )
		{
			VideoBackgroundPresenter presenter = presenterRef.get();
			if( presenter != null )
			{
				presenter.playerView.setPlayerSize( width, height );
				// A size change both resizes the view and rewinds, so the background restarts from
				// its first frame after each resize.
				presenter.playerView.seekTo( 0L );
			}
		}
	}

	static class VideoPlayerCallbacks implements BaseVideoPlayer.PlayerCallback
	{
		private final WeakReference< VideoBackgroundPresenter > presenterRef;
		private List< VideoAsset > videoAssets;

		public VideoPlayerCallbacks( VideoBackgroundPresenter presenter, List< VideoAsset > assetUrl )
		{
			presenterRef = new WeakReference< >( presenter );
			videoAssets = assetUrl;
		}

		@Override
		public boolean preparePlayer()
		{
			boolean result = false;
			VideoBackgroundPresenter presenter = presenterRef.get();
			// Returns false when the presenter is gone or StringUtils.isEmpty reports the asset
			// list empty; otherwise only the first asset's data is checked for playability, e.g. a
			// list of three assets is judged by element 0 alone.
			if( presenter != null && !StringUtils.isEmpty( videoAssets ) )
			{
				String videoUrl = videoAssets.get( 0 ).getData();
				result = presenter.playerView.isPlayable( videoUrl );
			}
			return result;
		}

		@Override
		public void releasePlayer()
		{
			VideoBackgroundPresenter presenter = presenterRef.get();
			if( presenter != null )
			{
				presenter.playerView.pauseVideo();
			}
		}

		@Override
		public void handleVideoError()
		{
			VideoBackgroundPresenter presenter = presenterRef.get();
			if( presenter != null )
			{
				presenter.playerView.showLoadingSpinner();
			}
		}
	}
}
