/*
 * Drives one stage area, the main stage or the VIP stage as chosen by mainStage, from server
 * alerts and forum refreshes through to a playing media view. Alerts arrive through onAlert, which
 * filters them with shouldUpdateAlert and then applies them with applyAlert. Alerts, refreshes and
 * answers set stageTimer and fetch content through fetchViewedContent, and each ContentCallback's
 * action code sends the result to showStageContent, updateQuestion or showContentCaption.
 * showStageContent reaches playStageMedia, which either builds and shows a view at once or, when a
 * stage is already visible, only marks loading so that updateStageVisibility builds the view
 * later. StageVisibilityCallback then sets stageVisible, seeks to the elapsed stageTimer time and
 * sends a tracking ping; setActivityCallback must be called before alerts are applied, since the
 * loading and reset paths dereference activityCallback.
 */
package com.daltaro.presenters;

import com.creator.wassabiproductions.R;
import com.daltaro.StringUtils;
import com.daltaro.activities.CollapsibleStageController;
import com.daltaro.mvp.callback.ImageLoadCallback;
import com.daltaro.mvp.view.InteractionStageView;
import com.daltaro.model.Component;
import com.daltaro.model.ComponentFacade;
import com.daltaro.model.MainStageAlert;
import com.daltaro.model.Model;
import com.daltaro.model.Scaffold;
import com.daltaro.model.Screen;
import com.daltaro.model.Screen.ForumScreen;
import com.daltaro.model.Screen.StageScreen;
import com.daltaro.model.Tracking;
import com.daltaro.model.festival.CallToActionBar;
import com.daltaro.model.festival.Content;
import com.daltaro.model.festival.FestivalComponentFacade;
import com.daltaro.model.festival.ForumAnswer;
import com.daltaro.model.festival.ForumChat;
import com.daltaro.model.festival.ForumRefresh;
import com.daltaro.model.festival.ForumUser;
import com.daltaro.model.festival.Link;
import com.daltaro.model.festival.Media;
import com.daltaro.model.festival.NetworkResources;
import com.daltaro.model.festival.Preview;
import com.daltaro.model.festival.StageMedia;
import com.daltaro.model.festival.User;
import com.daltaro.model.festival.UserLogin;
import com.daltaro.model.festival.ViewedContent;
import com.daltaro.net.Requests;
import com.daltaro.net.TrackingRequest;
import com.daltaro.support.ViewedContentCallback;
import com.daltaro.support.callback.RequestCallback;
import com.daltaro.support.callback.ResponseCallback;
import com.daltaro.utils.ChatRoomTracker;
import com.daltaro.utils.CountdownTimer;
import com.daltaro.utils.DeepLinkHandler;
import com.daltaro.utils.EventBus;
import com.daltaro.utils.EventBus.EventData;
import com.daltaro.utils.EventBus.EventListener;
import com.daltaro.utils.FeedContext;
import com.daltaro.utils.PlaybackTimer;
import com.daltaro.utils.StageMediaFactory;
import com.daltaro.utils.ViewedContentLoader;
import com.daltaro.view.CountdownView.CountdownConfig;
import com.daltaro.view.CountdownView.OnCountdownFinishListener;
import com.daltaro.view.StageDisplay;
import com.daltaro.vip.VipGate;

import java.lang.ref.WeakReference;

public class StageController implements ViewedContentCallback
{
    /**
     * Composer alert type that marks a poll. isPollAlert compares it case-sensitively, so any
     * other value, or a null type, takes the non-poll path in applyAlert.
     */
    private static final String POLL_ALERT_TYPE = "TWO_BUTTON_ANIMATION_POLL";

    /**
     * Set from an alert, a refresh or an answer. StageVisibilityCallback.onShow seeks the stage
     * view by its elapsed time and then sets it to null, so only the first show after a new timer
     * seeks.
     */
    public CountdownTimer stageTimer;
    /**
     * Handed to the gif, video and YouTube views in createStageView; it holds this controller
     * weakly.
     */
    public StageVisibilityCallback visibilityCallback = new StageVisibilityCallback( this );
    public CollapsibleStageController activityCallback;
    public final boolean mainStage;
    ViewedContent currentContent;

    /**
     * True between onShow and onHide. playStageMedia uses it to choose between building a view now
     * and only marking loading; resetAlert also clears it.
     */
    public boolean stageVisible;
    /**
     * Set by stopStage and cleared by resumeStage; shouldUpdateAlert accepts a new alert only
     * while this is true.
     */
    boolean paused;

    Scaffold scaffold;
    Screen.ForumScreen vipForumScreen;

    /**
     * Built by setStageLink and played by playPendingMedia, or by updateStageVisibility when the
     * stage is turned off while no loading is in progress.
     */
    StageMedia pendingMedia;
    /**
     * Keeps prepareStageContent from reporting and tracking the same content twice; stopStage
     * clears it.
     */
    boolean contentShown;
    MainStageAlert mainStageAlert;
    public StageDisplay stageView;
    private EventListener timerListener = new StageTimerListener( this );
    /**
     * Records whether showComposer enabled the composer, so that clearInteraction and
     * showCountdownAlert disable it only when it is on.
     */
    private boolean composerShown = false;
    private InteractionStageView stageDisplay;
    private StageMedia stageMedia;
    private String stageLink;
    private CallToActionBar callToActionBar;
    private int stageWidth;
    private int stageHeight;
    private String userId;
    /**
     * True from startLoading until onHide or stopAndClear. In updateStageVisibility it decides
     * whether the waiting view is built, and in setStageAnimating whether the background animation
     * is touched.
     */
    private boolean loadingShown;
    private Screen.StageScreen stageScreen;
    /**
     * Id of the content last passed to showStageContent. clearAlertState treats a non-null value
     * as a stage that needs clearing, and prepareStageContent reports it to ChatRoomTracker.
     */
    private String currentContentId;
    private boolean allowInteraction;
    private final NetworkResources networkResources;
    /**
     * Author of the content on the title card; updateTitleCard sets it and openCreator opens its
     * profile.
     */
    private User alertAuthor;

    /**
     * initFromData runs first so that scaffold, vipForumScreen and the main-stage screen are in
     * place before initStage reads them. The timer listener is registered on EventBus event 0.
     */
    public StageController( InteractionStageView stageDisplay, int stageWidth, int stageHeight, boolean mainStage )
    {
        this.stageDisplay = stageDisplay;
        this.stageWidth = stageWidth;
        this.stageHeight = stageHeight;
        this.mainStage = mainStage;
        this.networkResources = ComponentFacade.getNetworkResources();
        initFromData( mainStage );
        registerTimerListener();
        Component.fetchAndTrackComponent( stageDisplay.getClass() );
    }

    /**
     * The main stage takes its screen data and caption styling from the scaffold's main forum
     * screen. The VIP stage takes them from vipForumScreen, which must be non-null here because
     * its live event is read without a check.
     */
    public void initStage()
    {
        stageDisplay.setStageClickListener();

        if ( mainStage )
        {
            stageScreen = findStageScreen( scaffold );
            stageDisplay.setStageScreenData( stageScreen );
            stageDisplay.setTemplateDataForCaptionStyling( findCallToActionBar( scaffold ) );
            stageDisplay.initTitleCard();
        }
        else
        {
            stageDisplay.setStageScreenData( getStageScreenFromForum( vipForumScreen ) );
            stageDisplay.initializeResponseView( vipForumScreen.getVipLiveEvent() );
            stageDisplay.initializeQuestionView( vipForumScreen.getVipLiveEvent() );
        }
    }

    /**
     * A non-empty link becomes pendingMedia of stage type 3, the type that createStageView sends
     * to createStageImage. An empty or null link leaves any earlier pendingMedia in place.
     */
    public void setStageLink( String stageLink )
    {
        this.stageLink = stageLink;
        if ( !StringUtils.isEmpty( stageLink ) )
        {
            pendingMedia = new StageMedia( 3, stageLink, stageLink, null );
        }
    }

    public void setActivityCallback( CollapsibleStageController callback )
    {
        this.activityCallback = callback;
    }


    public void setAllowInteraction( boolean allowInteraction )
    {
        this.allowInteraction = allowInteraction;
    }


    public boolean isAllowInteraction()
    {
        return allowInteraction;
    }

    /**
     * Reads the logged-in user's id for content requests. With no login, userId stays null and
     * fetchViewedContent passes it on as null.
     */
    private void initFromData( boolean main )
    {
        Model model = Model.getInstance();
        UserLogin user = model.getUserLogin();
        if ( user != null )
        {
            userId = user.getId();
        }
        vipForumScreen = ComponentFacade.getVipForumScreen();
        scaffold = model.getInitData().getScaffold();

        if ( main )
        {
            stageScreen = findStageScreen( scaffold );
            callToActionBar = findCallToActionBar( scaffold );
        }
    }

    private void registerTimerListener()
    {
        EventBus.getInstance().register( 0, timerListener );
    }

    /**
     * Returns null when the scaffold or its main forum screen is missing, so callers must handle a
     * null screen.
     */
    private StageScreen findStageScreen( Scaffold scaffold )
    {
        if ( scaffold != null )
        {
            ForumScreen forumScreen = scaffold.getMainForumScreen();
            if ( forumScreen != null )
            {
                return forumScreen.getStageScreen();
            }
        }
        return null;
    }

    /**
     * Follows the same null checks as findStageScreen, one step deeper into the composer, and
     * returns null at any missing link.
     */
    private CallToActionBar findCallToActionBar( Scaffold scaffold )
    {
        return ( scaffold != null && scaffold.getMainForumScreen() != null &&
                scaffold.getMainForumScreen().getComposer() != null )
                ? scaffold.getMainForumScreen().getComposer().getCallToActionBar() : null;
    }

    public StageScreen getStageScreenFromForum( ForumScreen forumScreen )
    {
        return forumScreen != null ? forumScreen.getStageScreen() : null;
    }

    /**
     * Progress values outside 0..1 are ignored. For example, with a threshold of 0.5, a progress
     * of 0.3 sets the elevation to zero and 0.7 sets it to fifty.
     */
    public void onStageScroll( float resizeProgress, float headerResizeTreshold )
    {
        if ( resizeProgress < 0f || resizeProgress > 1f )
        {
            return;
        }
        if ( resizeProgress < headerResizeTreshold )
        {
            stageDisplay.setMainStageElevationToZero();
        }
        else
        {
            stageDisplay.setMainStageElevationToFifty();
        }
    }


    /**
     * Picks the view factory from stageMedia's type: 0 createStageVideo, 1 createStageGif, 2
     * createStageYoutube, 3 createStageImage, 4 createStageText, 5 createStageLink. An unmatched
     * type leaves stageView as it was, so any earlier view is passed to generateStageView again
     * with the new media. stageMedia must be set before this is called.
     */
    private void createStageView()
    {
        switch ( stageMedia.getStageType() )
        {
            case 1:
                stageView = stageDisplay.createStageGif( visibilityCallback );
                break;
            case 0:
                stageView = stageDisplay.createStageVideo( visibilityCallback );
                break;
            case 3:
                stageView = stageDisplay.createStageImage();
                break;
            case 4:
                stageView = stageDisplay.createStageText();
                break;
            case 2:
                stageView = stageDisplay.createStageYoutube( visibilityCallback );
                break;
            case 5:
                stageView = stageDisplay.createStageLink();
                break;
            default:
        }
        if ( stageView != null )
        {
            stageDisplay.generateStageView( stageView, stageMedia );
        }
    }

    public void destroyStageView( StageDisplay stageView )
    {
        if ( stageView != null )
        {
            stageView.clear();
        }
    }


    /**
     * Plays pendingMedia from position 0 with no content. It checks stageLink because pendingMedia
     * is built only for a non-empty link.
     */
    public void playPendingMedia()
    {
        if ( !StringUtils.isEmpty( stageLink ) )
        {
            playStageMedia( pendingMedia, 0, null );
        }
    }

    public void playMediaOnView( StageDisplay stageView, StageMedia stageMedia )
    {
        if ( stageView != null )
        {
            stageView.load( stageMedia );
        }
    }


    public void pauseStage()
    {
        if ( stageView != null )
        {
            stageView.pause();
        }
    }

    /**
     * Clears the current alert and stageVisible before starting the view, so isNewAlert judges the
     * next alert against no previous alert.
     */
    public void resumeStage()
    {
        paused = false;
        resetAlert();
        if ( stageView != null )
        {
            stageView.start();
        }
    }

    public void stopStage()
    {
        paused = true;
        if ( stageView != null )
        {
            contentShown = false;
            stageView.resume();
        }
    }

    public StageVisibilityCallback getVisibilityCallback()
    {
        return visibilityCallback;
    }

    /**
     * @return false for text content, true for another type
     */
    public boolean prepareStageContent()
    {
        String contentType = FestivalComponentFacade.getContentType( currentContent );

        if ( contentType == null )
        {
            return true;
        }

        // Content already reported returns true without repeating the position report, the link
        // tracking or the ChatRoomTracker update; stopStage clears the flag.
        if ( contentShown )
        {
            return true;
        }

        if ( "text".equalsIgnoreCase( contentType ) )
        {
            return false;
        }


        stageView.reportPosition();
        trackStageLink();
        // The flag is set only after tracking, so text content or a null type never marks the
        // content as shown.
        contentShown = true;

        ChatRoomTracker.getInstance().setTriggerAndContent(
                "stage",
                currentContentId );

        return true;
    }

    /**
     * Starts two separate fetches. The answer content is handled as a caption and the question
     * content as the stage question.
     */
    public void loadAnswerContent( ForumAnswer answer )
    {
        fetchViewedContent( answer.getAnswerContentId(), new ContentCallback( this, ContentCallback.ACTION_DISPLAY_CAPTION ) );
        fetchViewedContent( answer.getQuestionContentId(), new ContentCallback( this, ContentCallback.ACTION_DISPLAY_QUESTION ) );
    }

    /**
     * The timer is set before the fetch, so when the fetched content is shown, onShow can seek the
     * view by stageTimer.getElapsedMillis().
     */
    public void onRefresh( ForumRefresh refresh, long now )
    {
        setTimerFromRefresh( refresh, now );
        fetchViewedContent( refresh.getContentId(), new ContentCallback( this, ContentCallback.ACTION_SHOW_STAGE ) );
    }

    /**
     * A deep link to content is loaded by its own link value; any other content is loaded by its
     * id. The trigger is "stage" and the source is "main_stage" or "vip_stage". currentContent and
     * its content must be non-null.
     */
    private void trackStageLink()
    {
        ViewedContentLoader loader = new ViewedContentLoader( this );
        Link contentLink = currentContent.getContent().getLink();
        String data;
        if ( contentLink != null && DeepLinkHandler.isAppLink( contentLink.getData() )
                && contentLink.getData().contains( "content" ) )
        {
            data = contentLink.getLink();
        }
        else
        {
            stageView.reportPosition();
            data = currentContent.getContent().getId();
        }
        loader.loadContentById( data, "stage", mainStage ? "main_stage" : "vip_stage" );
    }

    /**
     * Null results are dropped. VIP items go through openVipContent, and all others open directly
     * in a close-up view.
     */
    @Override
    public void onViewed( ViewedContent viewedContent, String trigger, String openFrom )
    {
        if ( viewedContent == null )
        {
            return;
        }
        if ( viewedContent.isVip() )
        {
            openVipContent( viewedContent, openFrom );
        }
        else
        {
            stageDisplay.startCloseUpView( viewedContent, openFrom );
        }
    }

    public void loadImage( String url )
    {
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().loadImage( url, new ImageLoadCallback( this ) );
    }

    public void onStageEvent( int action )
    {
    }

    private void openVipContent( ViewedContent viewedContent, String openFrom )
    {
        if ( VipGate.isVipUser() )
        {
            stageDisplay.launchVipPayGate();
            return;
        }

        FeedContext.setCurrentFeed( "main_stage" );
        stageDisplay.startCloseUpView( viewedContent, openFrom );
    }

    /**
     * isNewAlert compares against mainStageAlert, so the alert is stored only after it has been
     * applied.
     */
    public void onAlert( MainStageAlert alert )
    {
        if ( shouldUpdateAlert( alert, mainStageAlert, paused ) )
        {
            applyAlert( alert );
            mainStageAlert = alert;
        }
    }

    /**
     * Clears the alert and hides the stage through stopAndClear, which pauses the view and runs
     * onHide.
     */
    public void refreshStage()
    {
        resetAlert();
        stopAndClear();
    }

    /**
     * A non-poll alert always clears the interaction and fetches its content for the stage. A poll
     * alert clears the interaction only when its countdown still has time left, and then
     * showCountdownAlert takes over. A poll alert's composer alert is non-null, because
     * isPollAlert requires it.
     */
    void applyAlert( MainStageAlert alert )
    {
        if ( !isPollAlert( alert ) )
        {
            clearInteraction();
            stageTimer = new CountdownTimer( alert.getServerTime(), alert.getStartTime() );
            fetchViewedContent( alert.getContentId(), new ContentCallback( this, ContentCallback.ACTION_SHOW_STAGE ) );
        }
        else
        {
            if ( updateCountdownFromAlert( alert ) )
            {
                clearInteraction();
            }
            showCountdownAlert( alert );
        }
    }

    /**
     * showLoading turns the stage on through activityCallback. The composer is hidden only if
     * showComposer enabled it.
     */
    private void clearInteraction()
    {
        showLoading();

        if ( composerShown )
        {
            stageDisplay.hideInteractionCaptionText();
            stageDisplay.disableInteractionComposer();
            composerShown = false;
        }
    }

    /**
     * Returns true only while paused and only when the new alert passes isNewAlert. A null new
     * alert while paused clears the current alert and stage, if either exists. When not paused,
     * nothing changes and the result is false. For example, when paused with a current start of
     * 10000, a new start of 10300 gives false; a new start of 10600 with a positive server time
     * gives true.
     */
    public boolean shouldUpdateAlert( MainStageAlert newAlert, MainStageAlert currentAlert, boolean paused )
    {
        boolean showAlert = false;

        if ( paused && ( currentAlert != null || newAlert != null ) )
        {
            if ( newAlert == null )
            {
                clearAlertState();
            }
            else if ( isNewAlert( newAlert ) )
            {
                showAlert = true;
            }
        }

        return showAlert;
    }

    public void setStageEnabled( boolean enabled )
    {
        updateStageVisibility( enabled, loadingShown );
    }

    /**
     * There are three cases. Turning the stage off while loading builds the waiting view from
     * stageMedia. Turning it off while not loading hides it and, when a stage link exists, plays
     * pendingMedia with the caption hidden. Turning it on hides the loading view. For example,
     * playStageMedia on a visible stage sets loadingShown, and a later call with enabled false
     * then builds the view.
     */
    public void updateStageVisibility( boolean enabled, boolean loadingShown )
    {
        if ( !enabled && loadingShown )
        {
            createStageView();
        }
        if ( !enabled && !loadingShown )
        {
            stageDisplay.setStageVisible( false );
            if ( !StringUtils.isEmpty( stageLink ) )
            {
                playStageMedia( pendingMedia, 0, null );
                stageDisplay.hideStageCaption();
            }
        }
        if ( enabled )
        {
            stageDisplay.toggleLoadingViewVisibility( false );
        }
    }

    private void setTimerFromRefresh( ForumRefresh refresh, long server )
    {
        stageTimer = new CountdownTimer( server, refresh.getStartTime() );
    }

    public void setTimerFromAnswer( ForumAnswer answer, long server )
    {
        stageTimer = new CountdownTimer( server, answer.getStartTime() );
    }

    /**
     * Dismisses the keyboard before opening the profile. It does nothing until updateTitleCard has
     * recorded an author.
     */
    public void openCreator()
    {
        if ( alertAuthor != null )
        {
            StringUtils.dismissKeyboard();
            openCreatorProfile( alertAuthor );
        }
    }

    public void showCaption()
    {
        if ( mainStageAlert != null && mainStageAlert.getComposerAlert() != null )
        {
            stageDisplay.showInteractionCaptionText( mainStageAlert.getComposerAlert().getCallToAction() );
        }
    }

    /**
     * The composer needs exactly two buttons. Anything else, or a missing alert or composer alert,
     * is logged as a client error and leaves composerShown unchanged.
     */
    public void showComposer()
    {
        if ( mainStageAlert == null
                || mainStageAlert.getComposerAlert() == null
                || mainStageAlert.getComposerAlert().getButtons().size() != 2 )
        {
            StringUtils.logError( TrackingRequest.CLIENT_ERROR_BAD_INTERACTION_COMPOSER, "composer null or does not have expected two buttons" );
            return;
        }

        stageDisplay.enableInteractionComposer( mainStageAlert.getComposerAlert().getButtons() );
        composerShown = true;
    }

    /**
     * Sets collapse progress to 1 and turns the stage off. showCountdownAlert uses this when a
     * poll's countdown has already run out.
     */
    public void resetStageView()
    {
        activityCallback.onCollapseProgress( 1 );
        activityCallback.setStageEnabled( false );
    }

    private void showLoading()
    {
        activityCallback.setStageEnabled( true );
    }

    /**
     * Replaces the timer built by updateCountdownFromAlert with one built from the same three
     * alert values. If time remains, the countdown view is shown and an enabled composer is
     * disabled. If none is left, the stage is reset and the poll buttons and call to action are
     * shown at once. In both cases the alert's content is fetched for the stage.
     */
    private void showCountdownAlert( MainStageAlert alert )
    {
        stageDisplay.removeCountdownTimer();
        stageTimer = new CountdownTimer( alert.getServerTime(), alert.getStartTime(), alert.getComposerAlert()
                .getCountdownTimer() );
        if ( stageTimer.hasRemaining() )
        {
            stageDisplay.showCountdownTimer( createCountdownView() );
            if ( composerShown )
            {
                stageDisplay.disableInteractionComposer();
            }
        }
        else
        {
            resetStageView();
            stageDisplay.enableInteractionComposer( alert.getComposerAlert().getButtons() );
            stageDisplay.showInteractionCaptionText( alert.getComposerAlert().getCallToAction() );
        }
        fetchViewedContent( alert.getContentId(), new ContentCallback( this, ContentCallback.ACTION_SHOW_STAGE ) );
    }

    /**
     * getDuration reads the timer each time it is called, not once. stageDisplay must implement
     * OnCountdownFinishListener, or the cast in getFinishListener throws ClassCastException.
     */
    private CountdownConfig createCountdownView()
    {
        return new CountdownConfig()
        {
            @Override
            public String getText()
            {
                return "Voting will start in";
            }

            @Override
            public int getDuration()
            {
                return stageTimer.getRemainingSeconds();
            }

            @Override
            public int getInterval()
            {
                return 1;
            }

            @Override
            public int getWidth()
            {
                return stageWidth;
            }

            @Override
            public int getHeight()
            {
                return stageHeight;
            }

            @Override
            public int getTextColor()
            {
                return R.color.white;
            }

            @Override
            public int getBackgroundColor()
            {
                return R.color.black;
            }

            @Override
            public OnCountdownFinishListener getFinishListener()
            {
                return (OnCountdownFinishListener) stageDisplay;
            }
        };
    }


    /**
     * A null item stops and hides the stage instead of playing anything.
     */
    void loadContentAt( ViewedContent viewedContent, long position )
    {
        if ( viewedContent == null )
        {
            stopAndClear();
        }
        else
        {
            StageMedia media = StageMediaFactory.createStageMedia( viewedContent.getContent() );
            playStageMedia( media, position, viewedContent );
        }
    }

    /**
     * The playback position is stored on PlaybackTimer before any view is built, even when media
     * is null. With the stage hidden, the view is built and shown now. With it visible, only
     * loading starts, and the new view waits for updateStageVisibility. stageMedia and
     * currentContent are replaced in both branches.
     */
    private void playStageMedia( StageMedia media, long position, ViewedContent content )
    {
        PlaybackTimer.getInstance().setPosition( position );
        if ( media != null )
        {
            stageMedia = media;
            if ( !stageVisible )
            {
                currentContent = content;
                createStageView();
                showStageView();
            }
            else
            {
                startLoading();
                currentContent = content;
            }
        }
    }

    /**
     * Acts only when an alert or a shown content id exists.
     */
    private void clearAlertState()
    {
        if ( mainStageAlert != null || currentContentId != null )
        {
            resetAlert();
            stopAndClear();
        }
    }

    private void resetAlert()
    {
        mainStageAlert = null;
        stageVisible = false;
    }

    /**
     * Clears loading and runs onHide, which sets stageVisible to false and stops the animations.
     * The view itself is paused, not cleared.
     */
    private void stopAndClear()
    {
        if ( stageDisplay != null )
        {
            if ( stageView != null )
            {
                stageView.pause();
            }
            loadingShown = false;
            visibilityCallback.onHide();
        }
    }

    private void showStageView()
    {
        stageDisplay.setStageVisible( true );
    }

    void updateTitleCard( ViewedContent viewedContent )
    {
        // Only looping or scheduled shows with content on stage get a title card (the stay-tuned
        // image has none). The content's author and the author's VIP state must be non-null.
        if ( mainStageAlert == null || !isLoopingShow( mainStageAlert ) || viewedContent == null )
        {
            return;
        }
        alertAuthor = viewedContent.getAuthor();

        stageDisplay.updateTitleCard( viewedContent, mainStageAlert.getMetaDataStageAlert().getName() );

        if ( alertAuthor.getVip().isActive() )
        {
            stageDisplay.markUserVip();
        }

        stageDisplay.scheduleStartAnimation( currentContent );
        stageDisplay.scheduleStopAnimation( currentContent );
    }


    /**
     * Matches the rule text by prefix, and a null or empty rule is not a looping show. It requires
     * a non-null metaDataStageAlert, which shouldShowTitle checks through hasStageName before
     * onShow reaches updateTitleCard.
     */
    private boolean isLoopingShow( MainStageAlert mainStageAlert )
    {
        String ruleEvaluated = mainStageAlert.getMetaDataStageAlert().getRuleEvaluated();
        return !StringUtils.isEmpty( ruleEvaluated ) && ( ruleEvaluated.startsWith( "Looping Show" )
                || ruleEvaluated.startsWith( "Scheduled Content" ) );
    }


    /**
     * loadingShown is set before setStageAnimating(false), so the background animation is left as
     * it is while the loading view is up.
     */
    private void startLoading()
    {
        loadingShown = true;
        setStageAnimating( false );

        stageDisplay.toggleLoadingViewVisibility( true );

    }

    private void openCreatorProfile( User creator )
    {
        stageDisplay.openCreatorProfile( creator );
    }

    private boolean hasStageName( MainStageAlert alert )
    {
        return alert.getMetaDataStageAlert() != null
                && !StringUtils.isEmpty( alert.getMetaDataStageAlert().getName() );
    }


    /**
     * Requires a non-null alert. Returns true only for a composer alert whose type equals
     * POLL_ALERT_TYPE exactly.
     */
    public boolean isPollAlert( MainStageAlert alert )
    {
        if ( alert.getComposerAlert() != null )
        {
            String type = alert.getComposerAlert().getType();
            return type != null && type.equals( POLL_ALERT_TYPE );
        }
        return false;
    }

    /**
     * Builds the poll countdown timer and reports whether time remains. For a non-poll alert it
     * returns false and leaves stageTimer unchanged.
     */
    private boolean updateCountdownFromAlert( MainStageAlert alert )
    {
        if ( isPollAlert( alert ) )
        {
            stageTimer = new CountdownTimer( alert.getServerTime(), alert.getStartTime(), alert.getComposerAlert()
                    .getCountdownTimer() );
            return stageTimer.hasRemaining();
        }
        return false;
    }

    /**
     * The background animation is switched only when no loading is in progress.
     */
    private void setStageAnimating( boolean animate )
    {
        stageDisplay.setStageDisplayEnabled( animate );
        stageDisplay.startAnimationLayout( animate );
        if ( !loadingShown )
        {
            stageDisplay.startAnimationBackground( animate );
        }
    }

    private void updateQuestion( ViewedContent viewedContent )
    {
        if ( viewedContent != null && viewedContent.getContent() != null )
        {
            stageDisplay.updateStageQuestion( viewedContent.getAuthor(), viewedContent.getContent().getTitle() );
        }
    }

    /**
     * Text content becomes a stage caption built from its title and author. Any other type is
     * played on the stage through showStageContent.
     */
    private void showContentCaption( ViewedContent viewedContent )
    {
        if ( viewedContent == null || viewedContent.getContent() == null )
        {
            return;
        }

        Content content = viewedContent.getContent();
        if ( content != null )
        {
            if ( "text".equals( content.getType() ) )
            {
                ForumChat chat = buildCaption( viewedContent );
                stageDisplay.updateStageCaption( chat );
            }
            else
            {
                showStageContent( viewedContent );
            }
        }
    }

    /**
     * Plays from position 0 and records the content id. Only the VIP stage shows the title as a
     * caption, or hides the caption when the title is empty; the main stage leaves the caption
     * alone.
     */
    private void showStageContent( ViewedContent viewedContent )
    {
        loadContentAt( viewedContent, 0 );

        Content content = viewedContent.getContent();
        currentContentId = content.getId();

        if ( !mainStage )
        {
            if ( !StringUtils.isEmpty( content.getTitle() ) )
            {
                ForumChat chat = buildCaption( viewedContent );

                stageDisplay.updateStageCaption( chat );
            }
            else
            {
                stageDisplay.hideStageCaption();
            }
        }

    }

    /**
     * Wraps the title and author in a chat message. Its user has a preview of type "media" that
     * holds the author's assets. The author must be non-null.
     */
    private ForumChat buildCaption( ViewedContent viewedContent )
    {
        ForumChat chat = new ForumChat();
        chat.setText( viewedContent.getContent().getTitle() );
        User author = viewedContent.getAuthor();
        Preview preview = new Preview();
        Media media = new Media();

        media.setAssets( FestivalComponentFacade.getAssets( author ) );
        preview.setType( "media" );
        preview.setMedia( media );

        chat.setUser( new ForumUser.Builder()
                .preview( preview )
                .name( author.getName() )
                .build() );
        return chat;
    }

    public void fetchViewedContent( String contentId, ResponseCallback<ViewedContent> callback )
    {
        Requests.getViewedContent( callback, networkResources.getContentFetchURL(), contentId, userId );
    }


    /**
     * Only the main stage, with an alert whose stage name is non-empty, gets a title card.
     */
    private boolean shouldShowTitle( MainStageAlert mainStageAlert )
    {
        return mainStage && mainStageAlert != null && hasStageName( mainStageAlert );
    }


    /**
     * An alert counts as new when there is no current alert, or when the start times differ by at
     * least 500. It also needs a positive server time. For example, starts of 10000 and 10499
     * differ by 499, so the second alert is not new.
     */
    private boolean isNewAlert( MainStageAlert alert )
    {
        return ( mainStageAlert == null
                || Math.abs( alert.getStartTime() - mainStageAlert.getStartTime() ) >= 500 ) && alert.getServerTime() > 0;
    }

    /**
     * Sends the tracking ping of the current stage content.
     */
    private void sendTrackingPing()
    {
        if ( currentContent != null )
        {
            // Lowercasing gives "main_stage" or "vip_stage". Nothing is sent without current
            // content or tracking data.
            String stageType = mainStage ? "MAIN_STAGE" : "VIP_STAGE";
            Tracking tracking = currentContent.getTracking();
            if ( tracking != null )
            {
                Requests.sendTrackingPingWithParentId( tracking.getCellView(), stageType.toLowerCase() );
            }
        }
    }

    /**
     * Registered on EventBus event 0. Dismissible event data stops the stage, and any other data
     * resumes it. The controller is held weakly, and events that arrive after it is collected, or
     * that carry no data, are ignored.
     */
    private static class StageTimerListener implements com.daltaro.utils.EventBus.EventListener
    {
        private final WeakReference<StageController> owner;

        private StageTimerListener( StageController controller )
        {
            this.owner = new WeakReference<>( controller );
        }

        @Override
        public void onEvent( int event, EventData eventData )
        {

            StageController stageController = owner.get();
            if ( stageController == null || eventData == null )
            {
                return;
            }
            if ( eventData.isDismissible() )
            {
                stageController.stopStage();
            }
            else
            {
                stageController.resumeStage();
            }
        }
    }

    /**
     * Each fetch gets its own callback, whose action code picks the handler. The request context
     * is cast to StageController, so it must be one. Null results, or items without content, are
     * ignored.
     */
    public static class ContentCallback extends RequestCallback
    {
        private static final int ACTION_SHOW_STAGE = 0;
        private static final int ACTION_DISPLAY_QUESTION = 1;
        private static final int ACTION_DISPLAY_CAPTION = 2;

        private int parameter;

        @Override
        public void onSuccessCalled( Object resultObject, Object context )
        {
            ViewedContent viewedContent = ( ViewedContent ) resultObject;
            StageController controller = ( StageController ) context;

            handleContent( viewedContent, controller );
        }

        public ContentCallback( StageController controller, int actionParam )
        {
            super( controller );
            parameter = actionParam;
        }

        /**
         * synchronized locks this callback instance, and each fetch creates its own instance, so
         * calls from different fetches are not serialized against each other.
         */
        public synchronized void handleContent( ViewedContent viewedContent, StageController controller )
        {
            if ( viewedContent == null || viewedContent.getContent() == null )
            {
                return;
            }

            switch ( parameter )
            {
                case ContentCallback.ACTION_DISPLAY_QUESTION:
                    controller.updateQuestion( viewedContent );
                    break;
                case ( ContentCallback.ACTION_DISPLAY_CAPTION ):
                    controller.showContentCaption( viewedContent );
                    break;
                // Showing content on the stage also hides the question view.
                case ( ContentCallback.ACTION_SHOW_STAGE ):
                    controller.showStageContent( viewedContent );
                    controller.stageDisplay.hideStageQuestion();
                    break;
            }
        }
    }

    /**
     * Holds the controller weakly; both methods return at once if it is gone.
     */
    public static class StageVisibilityCallback
    {
        final WeakReference<StageController> owner;

        public StageVisibilityCallback( StageController stageController )
        {
            this.owner = new WeakReference<>( stageController );
        }

        /**
         * stageVisible is set before the title card and the seek, and the timer is set to null
         * after the seek so it is used only once. stageView must be non-null whenever a timer is
         * pending, because it is dereferenced. For example, a timer with 4000 elapsed seeks the
         * view to 4000.
         */
        public void onShow()
        {
            StageController controller = owner.get();
            if ( controller == null )
            {
                return;
            }
            controller.stageVisible = true;
            controller.setStageAnimating( true );
            if ( controller.shouldShowTitle( controller.mainStageAlert ) )
            {
                controller.updateTitleCard( controller.currentContent );
            }
            if ( controller.stageTimer != null )
            {
                long seekPosition = controller.stageTimer.getElapsedMillis();
                controller.stageView.seekTo( seekPosition );
            }
            controller.stageTimer = null;

            controller.sendTrackingPing();
        }

        /**
         * Clears loading before setStageAnimating(false), so the background animation is stopped
         * as well.
         */
        public void onHide()
        {
            StageController controller = owner.get();
            if ( controller == null )
            {
                return;
            }
            controller.loadingShown = false;
            controller.stageVisible = false;
            controller.setStageAnimating( false );
        }
    }

}
