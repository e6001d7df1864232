/*
 * Drives one item of a cinema feed. A presenter is built per holder, fed the bound ViewedContent,
 * and calls back the ContentItemView methods here to fill in the author, votes, avatar, VIP state,
 * caption and toasts. Click listeners for votes, overflow menu, avatar and VIP button hold the
 * holder or feed presenter only weakly and send actions back to the presenter. Focus is kept only
 * as the visibility of a mask view: gone means focused. Concrete subclasses pick whether they show
 * content and supply the media rendering; the base render methods throw.
 */
package com.daltaro.adapters.viewholders;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.creator.wassabiproductions.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.facebook.imagepipeline.request.Postprocessor;
import com.daltaro.DisplayUtils;
import com.daltaro.StringUtils;
import com.daltaro.UIFactory;
import com.daltaro.activities.CinemaActivity;
import com.daltaro.activities.b.CinemaView;
import com.daltaro.adapters.viewholders.presenter.CinemaViewHolderPresenter;
import com.daltaro.model.Background;
import com.daltaro.model.Screen;
import com.daltaro.model.festival.Asset;
import com.daltaro.model.festival.ButtonColor;
import com.daltaro.model.festival.Content;
import com.daltaro.model.festival.FestivalComponentFacade;
import com.daltaro.model.festival.User;
import com.daltaro.model.festival.Video;
import com.daltaro.model.festival.ViewedContent;
import com.daltaro.presenters.CinemaFeedPresenter;
import com.daltaro.mvp.view.ContentItemView;
import com.daltaro.utils.AvatarRenderer;
import com.daltaro.utils.ChatRoomTracker;
import com.daltaro.utils.HashtagMentionLinker;
import com.daltaro.vip.VipGate;

import de.hdodenhof.circleimageview.CircleImageView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Subclasses decide through isContentViewHolder whether the content views exist at all; when it
 * returns false no view field below is bound and all of them stay null.
 */
public abstract class CinemaViewHolder extends RecyclerView.ViewHolder implements CinemaActivity.LifecycleListener, ContentItemView
{
    protected static final int FIFTY_DP = 50;

    /**
     * One listener instance serves both the vote icon and the vote label, so a tap on either
     * toggles the like through the presenter exactly once.
     */
    private View.OnClickListener voteClickListener = new VoteClickListener( this );

    /**
     * Created in a field initializer, so it exists before the constructor body runs and before
     * bindUiElements; it holds this holder as its view and receives each bound item in
     * onBindViewHolder.
     */
    CinemaViewHolderPresenter cinemaViewHolderPresenter = new CinemaViewHolderPresenter( this );

    protected Screen.CinemaScreen cinemaScreen;
    private CinemaFeedPresenter cinemaPresenter;

    private CircleImageView avatarImageView;

    protected ViewGroup mediaContainer;

    protected ImageView focusMask;
    private TextView contentVoteLabel;
    private TextView contentUserName;
    private ImageView contentVoteIcon;
    private ImageView contentOverflowIcon;

    protected View interceptorView;
    protected SimpleDraweeView blurImageView;
    protected TextView captionView;

    private ViewGroup vipContainer;
    protected SimpleDraweeView vipVideoPreviewImageView;

    /**
     * The screen must be stored before bindUiElements, because binding reads fonts, colours and
     * the VIP button from it; the feed presenter is only needed later by listeners and focus
     * tracking.
     */
    public CinemaViewHolder( final View itemView, final Screen.CinemaScreen cinemaScreen, final CinemaFeedPresenter cinemaPresenter )
    {
        super( itemView );
        this.cinemaScreen = cinemaScreen;
        bindUiElements();
        this.cinemaPresenter = cinemaPresenter;
    }

    /**
     * Holders that do not show content ignore the bind, so the presenter never calls view methods
     * whose views were never looked up.
     */
    public void onBindViewHolder( ViewedContent data )
    {
        if ( isContentViewHolder() )
        {
            cinemaViewHolderPresenter.onBindViewHolder( data );
        }
    }

    /**
     * A new listener is made on every bind so the popup menu always acts on the item now shown,
     * not on one bound earlier to this recycled holder.
     */
    @Override
    public void setOverflow( ViewedContent data )
    {
        if ( contentOverflowIcon != null )
        {
            OverflowClickListener overflowClickListener = new OverflowClickListener( this, data );
            contentOverflowIcon.setOnClickListener( overflowClickListener );
        }
    }

    @Override
    public void setVotesLabel( String votesText )
    {
        contentVoteLabel.setText( votesText );
    }

    @Override
    public void setVotesIconImageSelected()
    {
        contentVoteIcon.setImageResource( R.drawable.heart_selected );
    }

    @Override
    public void setVotesIconImageUnselected()
    {
        contentVoteIcon.setImageResource( R.drawable.heart_deselected );
    }

    @Override
    public void setContentUserName( String username )
    {
        contentUserName.setText( username );
    }

    @Override
    public void setContentAvatar( String avatar )
    {
        // The avatar string is drawn into a bitmap of the shared avatar size and text size, and
        // that bitmap replaces whatever the image view showed before.
        Bitmap bitmap = AvatarRenderer.createAvatar( itemView.getContext(), avatar, UIFactory.avatarSize, UIFactory.avatarTextSize );
        avatarImageView.setImageBitmap( bitmap );
    }

    @Override
    public void markUserVip()
    {
        // VIP status is shown only as the avatar border colour; markUserNonVip sets the other
        // colour, so a recycled holder never keeps a stale border.
        avatarImageView.setBorderColor( ContextCompat.getColor( avatarImageView.getContext(), R.color.creator_green ) );
    }

    @Override
    public void markUserNonVip()
    {
        avatarImageView.setBorderColor( ContextCompat.getColor( avatarImageView.getContext(), R.color.pto_black ) );
    }

    @Override
    public void setContentAvatarUrl( String avatarUrl )
    {
        // Loads the image from the URL asynchronously into the same avatar view, so it can follow
        // or replace a bitmap set by setContentAvatar.
        ImageLoader.getInstance().displayImage( avatarUrl, avatarImageView );
    }

    @Override
    public void setAvatarClickListener( User user )
    {
        // Each bind replaces the listener so a tap opens the profile of the current item's author.
        avatarImageView.setOnClickListener( new AvatarClickListener( user, cinemaPresenter ) );
    }

    /**
     * The item view's context must implement CinemaView or this cast throws; registering here and
     * unregistering in onDetached keeps only attached holders receiving lifecycle events.
     */
    public void onAttached()
    {
        ( ( CinemaView ) itemView.getContext() ).registerLifecycleListener( this );
    }

    public void onDetached()
    {
        ( ( CinemaView ) itemView.getContext() ).unregisterLifecycleListener( this );
    }

    /**
     * Lifecycle events do nothing by default; subclasses that play media override them.
     */
    @Override
    public void onPause()
    {
    }

    @Override
    public void onResume()
    {
    }

    /**
     * Hiding the mask both marks the item as focused, which hasFocus reads back, and starts view
     * tracking for the given content.
     */
    public void setHasFocus( Content content )
    {
        focusMask.setVisibility( View.GONE );
        cinemaPresenter.trackViewStart( content );
    }

    public void setNotFocused()
    {
        focusMask.setVisibility( View.VISIBLE );
    }

    @Override
    public void showToastDeleteSuccess()
    {
        Toast.makeText( itemView.getContext(), R.string.delete_successful, Toast.LENGTH_LONG ).show();
    }

    @Override
    public void setNotVipLocked()
    {
        vipContainer.setVisibility( View.GONE );
    }

    @Override
    public void setIsVipLocked()
    {
        vipContainer.setVisibility( View.VISIBLE );
    }

    @Override
    public void clearVipVideoPreview()
    {
        vipVideoPreviewImageView.setImageDrawable( null );
    }

    /**
     * Returns the content id held by the feed presenter, not the id of the item bound to this
     * holder.
     */
    public String getOriginalClickedContentId()
    {
        return cinemaPresenter.getContentId();
    }

    @Override
    public void showToastDeleteFail()
    {
        Toast.makeText( itemView.getContext(), R.string.delete_failed, Toast.LENGTH_LONG ).show();
    }

    @Override
    public void showToastFlagSuccess()
    {
        Toast.makeText( itemView.getContext(), R.string.flag_successful, Toast.LENGTH_LONG ).show();
    }

    @Override
    public void showToastFlagFail()
    {
        Toast.makeText( itemView.getContext(), R.string.flag_failed, Toast.LENGTH_LONG ).show();
    }

    /**
     * The three render methods and the two video methods below fail by default, so each subclass
     * overrides only the ones that fit its media kind.
     */
    @Override
    public void renderImageContent( Content content )
    {
        throw new UnsupportedOperationException( "render Image should be called from a cinemaImageViewHolder, not " + getClass() );
    }

    @Override
    public void renderYoutube( Video video )
    {
        throw new UnsupportedOperationException( "render Youtube should be called from a cinemaYoutubeViewHolder, not " + getClass() );
    }

    @Override
    public void renderVideo( Content content )
    {
        throw new UnsupportedOperationException( "render video should be called from a cinemaVideoViewHolder, not " + getClass() );
    }

    @Override
    public void startVideo( String onEndAction, String content )
    {
        throw new UnsupportedOperationException( "start video should be called from a cinemaVideoViewHolder" );
    }

    @Override
    public void setVipVideoPreviewImage( String previewImageUrl, String content )
    {
        throw new UnsupportedOperationException( "setVipVideoPreviewImage should be called from a cinemaVideoViewHolder" );
    }

    /**
     * Sets the caption, which is faded in over a blurred copy of the media when the interceptor view is clicked
     * @param content The object that contains the caption
     */
    @Override
    public final void renderCaption( Content content )
    {
        // Every call resets the caption state: the caption and blurred image start hidden under a
        // visible click interceptor, whatever was shown before this holder was recycled.
        final String caption = content.getTitle();
        final Context context = captionView.getContext();

        captionView.setText( caption );
        HashtagMentionLinker.linkify( captionView, content.getUserTags(), cinemaScreen.getColorCaptionLink() );

        // clickable view that fades in the blurred image and the caption
        interceptorView.setVisibility( View.VISIBLE );
        // blur image stays hidden until the user clicks
        blurImageView.setVisibility( View.INVISIBLE );
        // caption stays hidden until the user clicks
        captionView.setVisibility( View.INVISIBLE );

        // With an empty caption the interceptor stays visible but does nothing on tap, so the
        // caption overlay can never be opened.
        if ( StringUtils.isEmpty( caption ) )
        {
            // caption is empty
            // reset listeners
            interceptorView.setOnClickListener( null );
            captionView.setOnClickListener( null );
        }
        else
        {
            // The same two lists are handed to the listeners in swapped roles; each listener
            // copies them into its own weak references, so later changes to the lists would not
            // reach them.
            final List<View> viewsToShowOnClick = new ArrayList<>();
            viewsToShowOnClick.add( blurImageView );
            viewsToShowOnClick.add( captionView );

            final List<View> viewsToHideOnClick = new ArrayList<>();
            viewsToHideOnClick.add( interceptorView );

            // Tapping the interceptor fades in the blurred image and caption and hides the
            // interceptor; tapping the blurred image or caption does the reverse, closing the
            // overlay.
            interceptorView.setOnClickListener( new FadeInFadeOutClickListener( viewsToShowOnClick, viewsToHideOnClick, context, this ) );
            blurImageView.setOnClickListener( new FadeInFadeOutClickListener( viewsToHideOnClick, viewsToShowOnClick, context, this ) );
            captionView.setOnClickListener( new FadeInFadeOutClickListener( viewsToHideOnClick, viewsToShowOnClick, context, this ) );

            // The blurred backdrop is loaded only when the content has a default asset; otherwise
            // the blur view keeps whatever image it had.
            Asset asset = DisplayUtils.getDefaultAsset( FestivalComponentFacade.getAssets( content ) );
            if ( asset != null )
            {
                setFrescoBlurImageView( asset.getImageUrl(), blurImageView );
            }
        }
    }

    /**
     * Gates the caption overlay: when it returns false, taps on the interceptor, blur and caption
     * views do nothing at all.
     */
    protected abstract boolean canContentBePaused();

    /**
     * Switch between paused and playing states.
     */
    protected void toggleContentPlayingState()
    {
    }

    /**
     * Derived only from the mask, so it is true after setHasFocus and false after setNotFocused or
     * before either has run.
     */
    public boolean hasFocus()
    {
        return focusMask.getVisibility() == View.GONE;
    }

    protected void setFrescoBlurImageView( String imageUrl, SimpleDraweeView imageView )
    {
        // apply a blur postprocessor to Fresco
        Postprocessor postprocessor = new d.a.a.a.a_2( itemView.getContext() );
        // The request may go as far as a network fetch, and the postprocessor is applied to the
        // decoded image before it is shown.
        ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource( Uri.parse( imageUrl ) )
                .setLowestPermittedRequestLevel( ImageRequest.RequestLevel.FULL_FETCH )
                .setPostprocessor( postprocessor )
                .build();

        // Passing the old controller lets Fresco reuse it when a recycled holder loads a new URL
        // into the same view.
        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setImageRequest( imageRequest )
                .setOldController( imageView.getController() )
                .build();
        imageView.setController( controller );
    }

    protected void setFrescoImageView( String imageUrl, SimpleDraweeView imageView )
    {
        // Same request as the blurred one but without a postprocessor, and animated images start
        // playing as soon as they load.
        ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource( Uri.parse( imageUrl ) )
                .setLowestPermittedRequestLevel( ImageRequest.RequestLevel.FULL_FETCH )
                .build();

        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setOldController( imageView.getController() )
                .setImageRequest( imageRequest )
                .setAutoPlayAnimations( true )
                .build();
        imageView.setController( controller );
    }

    /**
     * Returns true only for the three known menu ids, which tells the popup the click was handled;
     * any other id returns false.
     */
    private boolean onMenuItemClicked( MenuItem item, ViewedContent data )
    {
        switch ( item.getItemId() )
        {
            case R.id.toolbar_closeupview_share:
                // The context is cast to Activity because sharing starts from an activity; the
                // content's share URL, tracking data and id are passed on.
                Activity context = ( Activity ) itemView.getContext();
                Content content = data.getContent();
                StringUtils.share( context, content.getShareUrl(), data.getTracking(), content.getId() );
                return true;
            case R.id.toolbar_closeupview_report_flag:
                cinemaViewHolderPresenter.flag( data.getContent() );
                return true;
            case R.id.toolbar_closeupview_delete:
                cinemaViewHolderPresenter.delete( data );
                return true;
            default:
                return false;
        }
    }

    /**
     * Runs from the constructor, so subclass overrides of isContentViewHolder run before the
     * subclass's own field initializers.
     */
    private void bindUiElements()
    {
        if ( isContentViewHolder() )
        {
            focusMask = ( ImageView ) itemView.findViewById( R.id.focus_mask );
            avatarImageView = ( CircleImageView ) itemView.findViewById( R.id.cinema_avatar );
            contentUserName = ( TextView ) itemView.findViewById( R.id.cinema_authorname );
            contentVoteIcon = ( ImageView ) itemView.findViewById( R.id.cinema_vote_icon );
            contentVoteLabel = ( TextView ) itemView.findViewById( R.id.cinema_vote_number );
            contentOverflowIcon = ( ImageView ) itemView.findViewById( R.id.cinema_overflow );
            mediaContainer = ( ViewGroup ) itemView.findViewById( R.id.media_container );
            vipContainer = ( ViewGroup ) itemView.findViewById( R.id.vip_container );
            vipVideoPreviewImageView = ( SimpleDraweeView ) itemView.findViewById( R.id.vip_video_preview );
            Button vipButtonView = ( Button ) itemView.findViewById( R.id.vip_button );
            View vipShader = itemView.findViewById( R.id.vip_shader );

            contentVoteIcon.setOnClickListener( voteClickListener );
            contentVoteLabel.setOnClickListener( voteClickListener );

            // When the screen has no unfocused background the mask keeps the style from its
            // layout.
            Background unfocusedContentBackground = cinemaScreen.getUnfocusedContentBackground();
            if ( unfocusedContentBackground != null )
            {
                unfocusedContentBackground.stylizeViewBackground( focusMask );
            }

            // Both the username and the vote count use the username font, but each has its own
            // colour from the screen.
            UIFactory.stylizeText( contentUserName, cinemaScreen.getFontUsernameText(), cinemaScreen.getColorUsernameText() );
            UIFactory.stylizeText( contentVoteLabel, cinemaScreen.getFontUsernameText(), cinemaScreen.getColorUpvoteCount() );

            ButtonColor vipButton = cinemaScreen.getVipButton();
            vipButtonView.setText( vipButton.getText() );
            UIFactory.stylizeText( vipButtonView, vipButton.getTextFont(), vipButton.getForegroundColor() );
            // The VIP button's border width, border colour and fill come from the screen's button
            // settings, with the shared corner radius.
            vipButtonView.setBackground( UIFactory.createButtonBackground( vipButton.getWidthBorder(), UIFactory.buttonCornerRadius,
                    vipButton.getColorBorder(), vipButton.getBackgroundColor() ) );
            vipShader.setBackground( DisplayUtils.createVerticalGradient( itemView.getContext(), R.color.vip_gradient_start, R.color.vip_gradient_end ) );

            // consume clicks on the VIP overlay
            vipContainer.setOnClickListener( new IgnoreClickListener() );
            vipButtonView.setOnClickListener( new VipPayGateClickListener( this ) );
        }
    }

    /**
     * Holds the holder weakly so a popup or a listener that outlives a recycled or released holder
     * does nothing instead of keeping it in memory.
     */
    private static class OverflowClickListener implements PopupMenu.OnMenuItemClickListener, View.OnClickListener
    {
        private WeakReference<CinemaViewHolder> cinemaViewHolderRef;
        private ViewedContent data;

        private OverflowClickListener( CinemaViewHolder cinemaViewHolder, ViewedContent data )
        {
            this.cinemaViewHolderRef = new WeakReference( cinemaViewHolder );
            this.data = data;
        }

        @Override
        public void onClick( View v )
        {
            CinemaViewHolder cinemaViewHolder = cinemaViewHolderRef.get();
            if ( cinemaViewHolder != null )
            {
                // The menu is anchored to the overflow icon of the holder, not to the clicked
                // view, though in practice both are the same icon.
                PopupMenu popupMenu = new PopupMenu( v.getContext(), cinemaViewHolder.contentOverflowIcon );
                popupMenu.getMenuInflater().inflate( R.menu.menu_cinema, popupMenu.getMenu() );
                popupMenu.setOnMenuItemClickListener( this );
                setCustomMenuItemToolbarIcons( popupMenu );
                popupMenu.show();
            }
        }

        @Override
        public boolean onMenuItemClick( MenuItem item )
        {
            CinemaViewHolder cinemaViewHolder = cinemaViewHolderRef.get();
            // Returns false when the holder is gone, so the popup treats the click as unhandled.
            return cinemaViewHolder != null && cinemaViewHolder.onMenuItemClicked( item, data );
        }

        /**
         * Items are only ever switched to visible here: share when a share URL exists, flag for
         * someone else's content, delete for one's own. Example: own content with a share URL
         * shows share and delete.
         */
        private void setCustomMenuItemToolbarIcons( PopupMenu popupMenu )
        {
            Menu menu = popupMenu.getMenu();
            for ( int i = 0; i < menu.size(); i++ )
            {
                MenuItem item = menu.getItem( i );
                switch( item.getItemId() )
                {
                    case R.id.toolbar_closeupview_share:
                        if ( isShareableLink() )
                        {
                            item.setVisible( true );
                        }
                        break;
                    case R.id.toolbar_closeupview_report_flag:
                        if ( !data.isOwnContent() )
                        {
                            item.setVisible( true );
                        }
                        break;
                    case R.id.toolbar_closeupview_delete:
                        if ( data.isOwnContent() )
                        {
                            item.setVisible( true );
                        }
                        break;
                }
            }
        }

        private boolean isShareableLink()
        {
            return !StringUtils.isEmpty( data.getContent().getShareUrl() );
        }
    }

    /**
     * Opens the VIP pay gate for the content bound now, passing the feed presenter's content id
     * and tracking context as the origin.
     */
    private static class VipPayGateClickListener implements View.OnClickListener
    {
        private WeakReference<CinemaViewHolder> cinemaViewHolderRef;

        private VipPayGateClickListener( CinemaViewHolder cinemaViewHolder )
        {
            this.cinemaViewHolderRef = new WeakReference( cinemaViewHolder );
        }

        @Override
        public void onClick( View v )
        {
            CinemaViewHolder cinemaViewHolder = cinemaViewHolderRef.get();
            if ( cinemaViewHolder != null )
            {
                CinemaFeedPresenter cinemaPresenter = cinemaViewHolder.cinemaPresenter;
                Context context = cinemaViewHolder.itemView.getContext();
                // The content comes from the presenter, so it is whatever item was last bound to
                // this holder.
                ViewedContent viewedContent =  cinemaViewHolder.cinemaViewHolderPresenter.getViewedContent();
                Content content = viewedContent.getContent();
                String tracking = cinemaPresenter.getContext();
                String fromContentId = cinemaPresenter.getContentId();
                // The tracker is told the gate was triggered from a tile before the gate is
                // launched.
                ChatRoomTracker.getInstance().setTriggerAndContent( "tile", content.getId() );
                VipGate.launchVipPayGate( context, 1, content, fromContentId, tracking );
            }
        }
    }

    /**
     * Holds the holder weakly; a tap after the holder is gone is ignored.
     */
    private static class VoteClickListener implements View.OnClickListener
    {
        private WeakReference<CinemaViewHolder> cinemaViewHolderRef;

        private VoteClickListener( CinemaViewHolder cinemaViewHolder )
        {
            this.cinemaViewHolderRef = new WeakReference( cinemaViewHolder );
        }

        @Override
        public void onClick( View view )
        {
            CinemaViewHolder cinemaViewHolder = cinemaViewHolderRef.get();
            if ( cinemaViewHolder != null )
            {
                cinemaViewHolder.cinemaViewHolderPresenter.toggleLiking();
            }
        }
    }

    /**
     * Called during construction as well as on each bind, so its answer must not depend on state
     * set later.
     */
    public abstract boolean isContentViewHolder();

    /**
     * Holds the feed presenter weakly and the user strongly; the user was captured at bind time.
     */
    private static class AvatarClickListener implements View.OnClickListener
    {
        private WeakReference<CinemaFeedPresenter> cinemaPresenterRef;
        private User user;

        private AvatarClickListener( User user , CinemaFeedPresenter cinemaPresenter )
        {
            this.user = user;
            this.cinemaPresenterRef = new WeakReference( cinemaPresenter );
        }

        @Override
        public void onClick( View view )
        {
            CinemaFeedPresenter cinemaPresenter = cinemaPresenterRef.get();
            if ( cinemaPresenter != null )
            {
                cinemaPresenter.openUserProfile( this.user );
            }
        }
    }

    /**
     * A listener that does nothing still makes the view clickable, so it takes the tap and keeps
     * it from views underneath.
     */
    private static class IgnoreClickListener implements View.OnClickListener
    {

        @Override
        public void onClick( View view )
        {

        }
    }

    /**
     * Click listener that fades out the views to hide and fades in the views to show,
     * if the content can be paused.
     */
    private static class FadeInFadeOutClickListener implements View.OnClickListener
    {
        /**
         * Time in milliseconds before the final visibility is applied, counted from the tap,
         * whatever the fade animations' own lengths are.
         */
        private static long DELAY = 500;
        /**
         * Views are held weakly so a pending delayed run or an old listener does not keep views of
         * a released holder alive.
         */
        private Collection<WeakReference<View>> viewsToShowRefs = new ArrayList<>();
        private Collection<WeakReference<View>> viewsToHideRefs = new ArrayList<>();
        private WeakReference<CinemaViewHolder> cinemaViewHolderRef;
        private Animation fadeOutAnimation;
        private Animation fadeInAnimation;

        /**
         * Animations are loaded once per listener; one fade out and one fade in instance is shared
         * by every view this listener animates.
         */
        private FadeInFadeOutClickListener( Iterable<View> viewsToShow, Iterable<View> viewsToHide, Context context, CinemaViewHolder cinemaViewHolder )
        {
            for ( View viewToHide : viewsToHide )
            {
                viewsToHideRefs.add( new WeakReference( viewToHide ) );
            }

            for ( View viewToShow : viewsToShow )
            {
                viewsToShowRefs.add( new WeakReference( viewToShow ) );
            }

            this.cinemaViewHolderRef = new WeakReference( cinemaViewHolder );

            this.fadeOutAnimation = AnimationUtils.loadAnimation( context, R.anim.fade_out );
            this.fadeInAnimation = AnimationUtils.loadAnimation( context, R.anim.fade_in );
        }

        @Override
        public void onClick( View v )
        {
            CinemaViewHolder cinemaViewHolder = cinemaViewHolderRef.get();
            // Nothing happens when the holder is gone or its content cannot be paused, so views
            // keep their current visibility.
            if ( cinemaViewHolder != null && cinemaViewHolder.canContentBePaused() )
            {
                cinemaViewHolder.toggleContentPlayingState();

                for ( WeakReference<View> viewWeakReference : viewsToHideRefs )
                {
                    View view = viewWeakReference.get();
                    if ( view != null )
                    {
                        // Views being hidden stop taking clicks at once, so a second tap during
                        // the fade cannot trigger the reverse listener.
                        view.setClickable( false );
                        view.startAnimation( fadeOutAnimation );
                    }
                }

                for ( WeakReference<View> viewWeakReference : viewsToShowRefs )
                {
                    View view = viewWeakReference.get();
                    if ( view != null )
                    {
                        view.setClickable( true );
                        // Views start out invisible, so they must be made visible before the fade
                        // in can be seen.
                        view.setVisibility( View.VISIBLE );
                        view.startAnimation( fadeInAnimation );
                    }
                }

                // set the final visibility once the fade animations are done
                Handler handler = new Handler();
                Runnable setVisibility = new AfterAnimVisibilityRunnable();
                handler.postDelayed( setVisibility, DELAY );
            }
        }

        /**
         * An inner class so it reads the enclosing listener's weak view lists when it runs, not
         * copies taken at the tap.
         */
        private class AfterAnimVisibilityRunnable implements Runnable
        {
            @Override
            public void run()
            {
                for ( WeakReference<View> viewWeakReference : viewsToHideRefs )
                {
                    View view = viewWeakReference.get();
                    if ( view != null )
                    {
                        // Hidden views end invisible, not gone, so they keep their place in the
                        // layout and can be faded in again later.
                        view.setVisibility( View.INVISIBLE );
                        view.setClickable( false );
                    }
                }

                for ( WeakReference<View> viewWeakReference : viewsToShowRefs )
                {
                    View view = viewWeakReference.get();
                    if ( view != null )
                    {
                        // Shown views are set visible and clickable again in case something
                        // changed them during the fade.
                        view.setVisibility( View.VISIBLE );
                        view.setClickable( true );
                    }
                }
            }
        }
    }
}
