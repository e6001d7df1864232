/*
 * Plays one cinema feed item as a YouTube video inside the row's media container and keeps the
 * row's playback flags in step with the player. renderYoutube builds a YouTubePlayer that starts
 * from the shared PlaybackTimer position, then hands the video to
 * CinemaYoutubeViewHolderPresenter. startVideoPlayer loads the asset and, on its first run, looks
 * up and raises the views of the inflated web layout. Focus and attach events are forwarded to the
 * presenter with the content-locked flag. Player events arrive through a weakly held listener that
 * sets isPlaying and hasStartedPlaying. Binding and detaching both drop the player, so the play
 * and pause calls need renderYoutube to have run since then.
 */
package com.daltaro.adapters.viewholders;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.creator.wassabiproductions.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.daltaro.UIFactory;
import com.daltaro.adapters.viewholders.presenter.CinemaViewHolderPresenter;
import com.daltaro.adapters.viewholders.presenter.CinemaYoutubeViewHolderPresenter;
import com.daltaro.mvp.view.YouTubeStageView;
import com.daltaro.model.Screen;
import com.daltaro.model.festival.Content;
import com.daltaro.model.festival.RemoteAsset;
import com.daltaro.model.festival.Video;
import com.daltaro.model.festival.ViewedContent;
import com.daltaro.presenters.CinemaFeedPresenter;
import com.daltaro.utils.PlaybackTimer;
import com.daltaro.view.YouTubePlayer;

import java.lang.ref.WeakReference;

public class CinemaYoutubeViewHolder extends CinemaViewHolder implements YouTubeStageView
{
	/**
	 * Set once the web layout's views have been looked up and raised; it is never reset, so a
	 * rebound holder keeps using the views found on its first load.
	 */
	private boolean hasSetUpViews = false;
	private YouTubePlayer youTubePlayer;
	CinemaYoutubeViewHolderPresenter videoPresenter;
	/**
	 * Flipped by togglePlaying and also set directly by the listener's paused and playing
	 * callbacks.
	 */
	boolean isPlaying;
	/**
	 * Becomes true on the first playing callback after a bind; it is what canContentBePaused
	 * reports.
	 */
	boolean hasStartedPlaying;

	public CinemaYoutubeViewHolder(final View view, final Screen.CinemaScreen screen,
												 final CinemaFeedPresenter feedPresenter)
	{

		super(view, screen, feedPresenter);

		isPlaying = false;
		hasStartedPlaying = false;
		videoPresenter = new CinemaYoutubeViewHolderPresenter(this);
		cinemaViewHolderPresenter = new CinemaViewHolderPresenter(this);

		// videoPresenter must already be assigned above, because setNotFocused forwards a
		// lost-focus event to it.
		setNotFocused();
	}

	@Override
	public YouTubePlayer getYouTubePlayer()
	{
		return youTubePlayer;
	}

	@Override
	public boolean hasStartedPlaying()
	{
		return hasStartedPlaying;
	}

	@Override
	public boolean isVideoPlayerEmpty()
	{
		return youTubePlayer == null;
	}

	@Override
	public void onPause()
	{
		videoPresenter.onPauseCalled();
	}

	@Override
	public void onResume()
	{
		videoPresenter.onResumeCalled();
	}

	@Override
	public void pauseVideo()
	{
		// Requires a player created by renderYoutube since the last bind or detach;
		// isVideoPlayerEmpty reports when there is none.
		youTubePlayer.pause();
	}

	@Override
	public void playVideo()
	{
		youTubePlayer.resume();
	}

	@Override
	public void setHasFocus(final Content item)
	{
		super.setHasFocus(item);
		videoPresenter.onGainFocus(cinemaViewHolderPresenter.isContentLocked());
	}

	@Override
	public void setNotFocused()
	{
		super.setNotFocused();
		videoPresenter.onLostFocus();
	}

	@Override
	public void onBindViewHolder(final ViewedContent viewedContent)
	{
		// Cleared before the superclass binds, so a recycled holder does not carry the previous
		// item's started flag or player into the new content.
		hasStartedPlaying = false;
		youTubePlayer = null;

		super.onBindViewHolder(viewedContent);
	}

	@Override
	public boolean isContentViewHolder()
	{
		return true;
	}

	@Override
	protected boolean canContentBePaused()
	{
		return hasStartedPlaying;
	}

	@Override
	protected void toggleContentPlayingState()
	{
		videoPresenter.toggleContentPlayingState();
	}

	@Override
	public boolean isPlaying()
	{
		return isPlaying;
	}

  @Override
	public void togglePlaying()
	{
		isPlaying = !isPlaying;
	}

	@Override
	public void renderYoutube(final Video video)
	{
		// Converts the shared timer to whole seconds with truncation, e.g. 12,750 ms becomes 12,
		// which is handed to the new player.
		final int playbackTime = (int) (PlaybackTimer.getInstance().getTimeMillis() / 1000);
		// The cast requires the item view to have been inflated with an Activity context.
		final Activity baseContext = (Activity) itemView.getContext();

		youTubePlayer = new YouTubePlayer(mediaContainer,
																			baseContext,
																			new YouTubeEventsListener(this),
																			playbackTime,
																			0);

		// The player is created first because startVideoPlayer calls load on it.
		videoPresenter.verifyVideoUrlAndStart(video);
	}

	@Override
	public void startVideoPlayer(final RemoteAsset asset)
	{
		// Loading inflates the web layout into the item view, which is why the lookups below must
		// come after it.
		youTubePlayer.load(asset.getExternalId(), R.layout.include_cinema_youtube_web);

		//Once the youtube view has been inflated we can search the new views
		if (!hasSetUpViews)
		{
			hasSetUpViews = true;

			blurImageView = (SimpleDraweeView) itemView.findViewById(R.id.blur_imageview);
			captionView = (TextView) itemView.findViewById(R.id.caption);

			final WebView webView = (WebView) itemView.findViewById(R.id.web_view);
			interceptorView = itemView.findViewById(R.id.interceptor);
			UIFactory.styleTextView(captionView, cinemaScreen.getFontCaption(), cinemaScreen.getColorCaptionText());

			// Make the WebView show over top of the parent view
			webView.bringToFront();
			blurImageView.bringToFront();
			captionView.bringToFront();
			interceptorView.bringToFront();
			// Each bringToFront call puts its view on top of the others, so the focus mask, raised
			// last, ends up above all of them.
			focusMask.bringToFront();
		}
	}

	@Override
	public void setAspectRatio(final int height, final int width, final int cropHeight, final int cropWidth)
	{
		//Do nothing
	}

	@Override
	public void onAttached()
	{
		super.onAttached();
		// On reattach, focus is reported again, with the current lock state passed to the
		// presenter.
		videoPresenter.onGainFocus(cinemaViewHolderPresenter.isContentLocked());
	}

	@Override
	public void onDetached()
	{
		super.onDetached();

		videoPresenter.onLostFocus();
		// A later play or pause needs renderYoutube to build a new player first.
		youTubePlayer = null;
	}

	/**
	 * Holds the row weakly so the player's listener does not keep a detached or recycled row
	 * alive; each callback does nothing once the row has been collected.
	 */
	static class YouTubeEventsListener implements YouTubePlayer.PlaybackListener
	{
		private final WeakReference<CinemaYoutubeViewHolder> ref;

		YouTubeEventsListener(final CinemaYoutubeViewHolder cinemaYoutubeViewHolder)
		{
			ref = new WeakReference<>(cinemaYoutubeViewHolder);
		}

		@Override
		public void onBuffering()
		{}

		@Override
		public void onCurrentPosition(int position)
		{}

		@Override
		public void onVideoDuration(int duration)
		{}

		@Override
		public void onStateCued()
		{
			final CinemaYoutubeViewHolder cinemaYoutubeViewHolder = ref.get();
			if (cinemaYoutubeViewHolder != null)
			{
				// A cued video is resumed straight away instead of waiting for a tap.
				cinemaYoutubeViewHolder.getYouTubePlayer().resume();
			}
		}

		@Override
		public void onStateEnded()
		{
			final CinemaYoutubeViewHolder cinemaYoutubeViewHolder = ref.get();
			if (cinemaYoutubeViewHolder != null)
			{
				// At the end the video is rewound to the start; it is not resumed here.
				cinemaYoutubeViewHolder.getYouTubePlayer().seekTo(0);
			}
		}

		@Override
		public void onStatePaused()
		{
			final CinemaYoutubeViewHolder cinemaYoutubeViewHolder = ref.get();
			if (cinemaYoutubeViewHolder != null)
			{
				cinemaYoutubeViewHolder.isPlaying = false;
			}
		}

		@Override
		public void onStatePlaying()
		{
			final CinemaYoutubeViewHolder cinemaYoutubeViewHolder = ref.get();
			if (cinemaYoutubeViewHolder != null)
			{
				cinemaYoutubeViewHolder.isPlaying = true;
				cinemaYoutubeViewHolder.hasStartedPlaying = true;
				// Tells the presenter that playback began, passing whether the content is locked.
				cinemaYoutubeViewHolder.videoPresenter.onStatePlaying(cinemaYoutubeViewHolder.cinemaViewHolderPresenter.isContentLocked());
			}
		}

		@Override
		public void onStateUnStarted()
		{}
	}
}
