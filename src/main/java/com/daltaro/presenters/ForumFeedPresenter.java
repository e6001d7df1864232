package com.daltaro.presenters;

import android.os.Handler;
import android.util.Pair;

import com.daltaro.BooleanStore;
import com.daltaro.StringUtils;
import com.daltaro.UserSettings;
import com.daltaro.adapters.forumadapter.ForumContentAdapter;
import com.daltaro.adapters.forumadapter.SourceContextHolder;
import com.daltaro.model.ComponentFacade;
import com.daltaro.model.Model;
import com.daltaro.model.festival.FestivalComponentFacade;
import com.daltaro.model.festival.NetworkResources;
import com.daltaro.model.festival.TotalEngagements;
import com.daltaro.model.festival.ViewedContent;
import com.daltaro.model.festival.ViewedContents;
import com.daltaro.model.festival.screens.NewItemButton;
import com.daltaro.mvp.view.ContentListView;
import com.daltaro.net.FestivalFeedConfig;
import com.daltaro.net.Requests;
import com.daltaro.net.VoteContentRequest;
import com.daltaro.support.ApiException;
import com.daltaro.support.ReplyClickListener;
import com.daltaro.support.callback.RequestCallback;
import com.daltaro.utils.Cancelable;
import com.daltaro.utils.EventBus;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Presenter for one forum feed. feedType is 1 for the main feed, 2 for live chat and 4 for liked
 * posts or an active stream; unknown feed names keep 0. The constructor registers with the
 * EventBus and Model singletons, so unregisterListeners must be called when the view goes away.
 */
public class ForumFeedPresenter implements EventBus.EventListener
{
    /**
     * Page size for feed requests. onNewMessagesClicked asks for FEED_SIZE + 1 = 16 items, and
     * resolveFetchDirection treats any reply longer than 15 as direction 3.
     */
    private static final int FEED_SIZE = 15;

    ContentListView view;
    String streamUrl;
    NewItemButton  newItemButton;

    private boolean sourceContextSet;

    /**
     * The no-argument Handler binds to the Looper of the constructing thread, so the presenter
     * must be created on a thread that has one. Polls then run on that thread.
     */
    private Handler handler = new Handler(  );
    private PollRunnable pollTask;

    private EventBus eventBus;
    private Model model;
    /**
     * Holds the presenter only weakly, so the Model singleton does not keep it alive.
     */
    private Model.ModelListener modelListener = new ModelEventListener(this);

    private String upvoteType;
    private int feedType = 0;
    private String feedName;
    private ReplyClickListener chatCallback;

    private long lastReadTime;
    /**
     * Newest content timestamp seen for the current stream. Only updateLatestTimestamp raises it,
     * and it is reset to 0 when a stream is configured. Read and written under lock.
     */
    private long latestTimestamp;
    /** Set by a tap on the new messages pill: the list goes to the rows that it fetches once they arrive. */
    private boolean scrollToFetchedRows;

    /**
     * Guards latestTimestamp only. applyContentUpdate synchronizes on the presenter itself
     * instead.
     */
    private Object lock = new Object();

    /**
     * The first load of the stream last configured: a newer stream cancels it, so that a late
     * answer for the previous stream isn't taken for this one's (nor its rows' times for its read time).
     */
    private Cancelable initialLoad;

    public ForumFeedPresenter(final ContentListView contentListView, String feed)
    {
        view = contentListView;
        feedName = feed;
        // Must run before setupLayout and startPolling, which read feedType and feedName. A null
        // feed throws NullPointerException in the switch.
        setFeedType( feed );

        eventBus = EventBus.getInstance();
        eventBus.register(0, this);

        model = Model.getInstance();
        model.addListener(this.modelListener, Model.Event.VIEWED_CONTENT_CHANGED_VOTE);
        model.addListener(this.modelListener, Model.Event.VIEWED_CONTENT_DELETED);

        initNewMessageButton();
        initPagination();
        setupLayout();
        // Only creates the poll task. Nothing runs until resumePolling or schedulePoll posts it.
        startPolling();
    }

    /**
     * Shows the list that matches the feed type
     */
    public void restoreView()
    {
        showActiveList();
    }

    /**
     * Polling is not stopped here. Call stopPolling as well to remove a pending poll.
     */
    public void unregisterListeners()
    {
        eventBus.unregister(0, this);
        model.removeListener(modelListener);
    }

    public void setChatCallback( ReplyClickListener chatCallback )
    {
        this.chatCallback = chatCallback;
    }

    public ReplyClickListener getChatCallback()
    {
        return chatCallback;
    }

    public int getFeedType()
    {
        return feedType;
    }

    /**
     * Handles a tap on the new messages button
     */
    public void onNewMessagesClicked()
    {
        // Live chat only scrolls. Other feeds fetch from now back to latestTimestamp with one item
        // more than a page, and the result arrives in onContentFetched as direction 2.
        Requests.sendTrackingPing( newItemButton.getTracking().getButtonTap() );
        if( feedType == 2 )
        {
            view.scrollToBottomLiveChat();
        }
        else
        {
            FestivalFeedConfig feedConfig = new FestivalFeedConfig();
            scrollToFetchedRows = true;
            synchronized( lock )
            {
                feedConfig.setDirection( 2 )
                        .setFromTime( System.currentTimeMillis() )
                        .setToTime( latestTimestamp )
                        .setSize( FEED_SIZE +1 );
            }
            fetchFeed( 2, feedConfig );
        }
        view.hideNewMessagesView();
    }

    /**
     * Updates latest read time. Stores the value in {@link com.daltaro.UserSettings} with stream url as a key.
     * Also stores whether the new time is earlier than the previous one
     * @param latestTime - the value to store
     */
    public void setLastReadTime( long latestTime )
    {
        // The flag is true when the new time is earlier than the previous one, and
        // getTimeRangeForStream then adds an upper bound of now. lastReadTime starts at 0, so the
        // first call stores false for any non-negative time.
        UserSettings.getInstance().setLongPref( streamUrl, latestTime );
        UserSettings.getInstance().setDirection( streamUrl, latestTime < lastReadTime );

        lastReadTime = latestTime;
    }

    void startPolling()
    {
        // Live chat never polls, so pollTask stays null there. stopPolling and schedulePoll apply
        // the same check.
        if( !isLiveChat() )
        {
            createPollTask();
        }
    }

    void createPollTask()
    {
        pollTask = new PollRunnable( this );
    }

    /**
     * Check if a source context has been set
     */
    public boolean isSourceContext()
    {
        return sourceContextSet;
    }

    /**
     * Example: ".../streams/abc/from/123" splits to "abc/from/123", then to "abc". A URL without
     * "streams/" is split on "/from" as a whole. A null URL or an empty split result gives
     * "unknown_stream".
     */
    private String getStreamId()
    {
        if( streamUrl == null )
        {
            return "unknown_stream";
        }

        String[] streamParts = streamUrl.split( "streams/" );

        if( StringUtils.isEmpty( streamParts ) )
        {
            return "unknown_stream";
        }

        String[] idParts = streamParts[ streamParts.length - 1 ].split( "/from" );

        if( StringUtils.isEmpty( idParts ))
        {
            return "unknown_stream";
        }
        return idParts[ 0 ];
    }

    public String getUpvoteType()
    {
        return upvoteType;
    }

    private void setUpvoteType( final String ut )
    {
        upvoteType = ut;
    }

    void removeChatObjects( String id)
    {
        view.getLiveChatCallback().removeObjects( id );
    }

    /**
     * Makes a request to retrieve list items
     * @param requestType - request type handed to the callback
     * @param config - request config object
     **/
    public void fetchFeed( int requestType, FestivalFeedConfig config )
    {
        // Any URL the caller set is replaced with the current stream URL. requestType comes back
        // to onContentFetched as the fetch direction.
        config.setUrl( streamUrl );
        Requests.getFestivalFeed(new FeedRequestCallback(requestType, this, null), config);
    }

    public void stopPolling()
    {
        if( !isLiveChat() )
        {
            handler.removeCallbacks( pollTask );
        }
    }

    public void resumePolling()
    {
        schedulePoll();
    }

    /**
     * Extracts the timestamp and travelling direction from UserSettings using streamUrl as a key<p>
     * If the timestamp isn't found the current timestamp will be used<p>
     * If the stored direction flag is set, the toTime will be set. Nothing otherwise
     * @param streamUrl - the key to access the values in {@link com.daltaro.UserSettings}
     **/
    Pair<Long, Long> getTimeRangeForStream( String streamUrl )
    {
        // A stored 0 means no read time, and the range becomes (now, 0). With a stored time the
        // range is (stored, now) if the direction flag is set, else (stored, 0).
        long fromTime = UserSettings.getInstance().getLongPref( streamUrl );
        long toTime = 0;

        if( fromTime == 0L )
        {
            fromTime = System.currentTimeMillis();
        }
        else if( UserSettings.getInstance().getDirection( streamUrl ) )
        {
            toTime = System.currentTimeMillis();
        }

        return new Pair<Long, Long>( fromTime, toTime );
    }

    void schedulePoll()
    {
        // Removing first keeps at most one poll pending, and the next one runs 5000 ms later.
        // Every poll result, success or failure, calls this again, so polling continues until
        // stopPolling or feedType 4.
        if( !isLiveChat() )
        {
            handler.removeCallbacks( pollTask );
            handler.postDelayed( pollTask, 5000 );
        }
    }

    /**
     *  Passes the source icon URL to the view if the stream is active and the URL contains '#'.
     *  Clears it otherwise
     * @param sourceIconUrl - the URL of the image
     * @param isActive - indicates if this stream is live
     */
    private void updateSourceContext( String sourceIconUrl, boolean isActive )
    {
        // Requires all three: an active stream, a non-null URL and a '#' in it.
        sourceContextSet = isActive && sourceIconUrl != null && sourceIconUrl.contains( "#" );
        view.setSourceContext( sourceContextSet ? sourceIconUrl : null );
    }

    /**
     * Sets the parent content id from the stream id
     */
    private void updateParentContentId()
    {
        view.setParentContentId( getStreamId() );
    }

    /**
     * Feed type 4 neither requests nor reschedules, so polling stops until schedulePoll is called
     * again. While the pill is visible, only the next poll is scheduled.
     */
    private void pollNewMessages()
    {
        if( feedType != 4 )
        {
            if( view.isNewMessagesVisible() )
            {
                schedulePoll();
            }
            else
            {
                FestivalFeedConfig feedConfig = new FestivalFeedConfig();
                synchronized( lock )
                {
                    // Starting one past latestTimestamp skips the newest item already shown. One
                    // item is enough to either prepend it or show the pill.
                    feedConfig.setDirection( 3 )
                            .setUrl( streamUrl )
                            .setFromTime( latestTimestamp +1 )
                            .setToTime( System.currentTimeMillis() )
                            .setSize( 1);
                }
                Requests.getFestivalFeed( new NewMessagesCallback( this ), feedConfig );
            }
        }
    }

    /**
     * Display this 'vote' value on the 'heart' button
     **/
    public void applyVote(final String contentId, final boolean voteValue )
    {
        // The adapter must be a ForumContentAdapter. An empty id or an empty list returns before
        // the vote is stored in BooleanStore.
        ForumContentAdapter adapter = (ForumContentAdapter) view.getRecyclerView().getAdapter();
        List<ViewedContent> viewedContentList = adapter.getViewedContentList();

        if( StringUtils.isEmpty(contentId) || StringUtils.isEmpty(viewedContentList) )
        {
            return;
        }

        BooleanStore.getInstance().putBoolean(contentId, voteValue);

        for( int i = 0, size = viewedContentList.size(); i < size; i++ )
        {
            ViewedContent viewedContent = viewedContentList.get( i );
            if( contentId.equals( viewedContent.getContent().getId() ) )
            {
                TotalEngagements engagement = viewedContent.getTotalEngagements();
                int newLikesValue = engagement.getLikes() + (voteValue ? 1 : -1);
                // Likes never go below 0: unliking at 0 likes keeps 0.
                newLikesValue = Math.max( newLikesValue, 0 );
                engagement.setLikes( newLikesValue );

                viewedContent.getViewerEngagements().setLiking(voteValue);

                // Optimistic items are listed before viewed content, so item 3 with 2 optimistic
                // items sits at position 5.
                int viewPosition = i + adapter.getOptimisticContentList().size();

                view.updateVoteLabel( viewPosition, newLikesValue );

                if( voteValue )
                {
                    view.setHeartSelected( viewPosition );
                } else
                {
                    view.setHeartDeselected( viewPosition );
                }
                // Only the first item with this id is updated.
                break;
            }
        }
    }

    /**
     * Tap on a Heart button to like or remove a like for this content
     * @param viewedContent - the ViewedContent object which holds content info
     **/
    private void voteOnContent( ViewedContent viewedContent )
    {
        String contentId = viewedContent.getContent().getId();
        String sourceContext = SourceContextHolder.get();
        String roomId = viewedContent.getContent().getRoomId();
        // Toggles the current state. The local flag flips right after the request is sent, without
        // waiting for its result.
        boolean voteValue = !viewedContent.getViewerEngagements().isLiking();

        VoteContentRequest.sendVoteContentRequest( contentId, sourceContext, roomId, voteValue );

        viewedContent.getViewerEngagements().setLiking( voteValue );
        view.onContentVoted( viewedContent );
    }

    /**
     * Current stream changed. Refresh the view with new content
     * @param message - if configured successfully, event data contains stream info
     * @param data - event data object
     */
    @Override
    public void onEvent(final int message, final EventBus.EventData data)
    {
        // Only message 0 with a named stream is handled. The name becomes the stream URL, and the
        // tag becomes the tracking ping sent after the first load.
        if( message != 0 || data == null || StringUtils.isEmpty( data.getName() ) )
        {
            return;
        }

        streamUrl = data.getName();
        final String trackingPingUrl = data.getTag();

        final boolean isActive = data.isEnabled();
        updateSourceContext( data.getIconUrl(), isActive );
        updateParentContentId();

        int requestDirection;
        if( isActive )
        {
            // An active stream switches to feedType 4, which ends polling in pollNewMessages and
            // always requests direction 4.
            feedType = 4;
            requestDirection = 4;
            view.hideNewMessagesView();
        }
        else
        {
            feedType = 1;
            // An inactive stream requests direction 4 when the stored direction flag is set, else
            // 3.
            requestDirection = UserSettings.getInstance().getDirection( streamUrl ) ? 4 : 3;
        }
        // Timestamps from the previous stream must not bound requests for the new one.
        latestTimestamp = 0;

        // A non-empty action URL is read as a start time instead of the stored range.
        Pair<Long, Long> timeRange = resolveTimeRange( data.getActionUrl(), streamUrl );
        FestivalFeedConfig feedConfig = new FestivalFeedConfig();
        feedConfig.setDirection( requestDirection )
                .setUrl( streamUrl )
                .setFromTime( timeRange.first )
                .setToTime( timeRange.second )
                .setSize( FEED_SIZE );

        if( initialLoad != null )
        {
            initialLoad.cancel();
        }
        initialLoad = Requests.getFestivalFeed(new ContentRefreshCallback( this, trackingPingUrl ), feedConfig );
    }

    /**
     * Uses the triggered time as the start of the range if it is set,
     * otherwise the time range stored for the stream
     * @param triggeredTime - start time of the range, may be empty
     * @param streamUrl - used to lookup for time range if there is no triggeredTime configured
     **/
    private Pair<Long, Long> resolveTimeRange( String triggeredTime, String streamUrl )
    {
        // A non-empty triggeredTime must be a decimal long, or Long.valueOf throws
        // NumberFormatException. Example: "1500" gives (1500, 0).
        return StringUtils.isEmpty(triggeredTime) ?
                getTimeRangeForStream(streamUrl) : new Pair<Long, Long>( Long.valueOf(triggeredTime), 0L );
    }

    private void setFeedType( String feedName )
    {
        // Unknown names leave feedType 0 and upvoting "off". Such feeds get the chat list and a
        // reversed layout.
        switch( feedName )
        {
            case "main_feed":
                feedType = 1;
                setUpvoteType(ComponentFacade.getMainForumScreen().getChatFeed().getUpvoteType());
                break;
            case "livechat":
                feedType = 2;
                setUpvoteType(ComponentFacade.getVipForumScreen().getChatFeed().getUpvoteType());
                break;
            case "liked_posts":
                feedType = 4;
                setUpvoteType(ComponentFacade.getUpvotedPostsScreen().getChatFeed().getUpvoteType());
                break;
            default:
                setUpvoteType( "off" );
                break;
        }
    }

    void showActiveList()
    {
        if( feedType == 1 ||
                feedType == 4 )
        {
            view.setContentList();
        }
        else
        {
            view.setChatList();
        }
    }

    private void initNewMessageButton()
    {
        // The button config always comes from the main forum screen, whatever the feed.
        newItemButton = ComponentFacade.getMainForumScreen().getChatFeed().getNewItemButton();
        view.setupNewMessageButton(newItemButton);
    }

    private void initPagination()
    {
        view.enablePagination();
    }

    // Every feed except live chat uses a reversed layout
    private void setupLayout()
    {
        if( feedType != 2 )
        {
            view.setReverseLayout();
        }
    }

    private boolean isLiveChat()
    {
        // Uses feedName, not feedType, so the polling decision stays fixed even after
        // onEvent changes feedType.
        return "livechat".equals(feedName);
    }

    public void onContentAction(ViewedContent viewedContent, int actionCode)
    {
        // 0 votes, 1 flags, 2 deletes. Other codes do nothing.
        switch (actionCode)
        {
            case 0:
                voteOnContent(viewedContent);
                break;
            case 1:
                flagContent(viewedContent);
                break;
            case 2:
                deleteContent(viewedContent);
                break;
        }
    }

    private void deleteContent(ViewedContent viewedContent)
    {
        Requests.delete(new Requests.IgnoredCallback<>(), viewedContent.getContent().getId());
        // The view drops the item at once, and the request result is ignored.
        view.onContentDeleted(viewedContent.getContent().getId());
    }

    private void flagContent(ViewedContent viewedContent)
    {
        NetworkResources networkResources = ComponentFacade.getNetworkResources();
        // The view marks the item flagged at once, and the request result is ignored.
        Requests.flag(new Requests.IgnoredCallback<>(), viewedContent.getContent().getId(), networkResources.getContentFlagURL());
        view.onContentFlagged(viewedContent);
    }

    /**
     * Store the max timestamp from the contents, we will need to use this value later
     **/
    void updateLatestTimestamp( Iterable<ViewedContent> viewedContentList )
    {
        // Only raises latestTimestamp. An empty list leaves it unchanged.
        long value;
        synchronized( lock )
        {
            for( ViewedContent content : viewedContentList )
            {
                value = content.getTimestamp();

                if( value > latestTimestamp)
                {
                    latestTimestamp = value;
                }
            }
        }
    }

    /**
     * Update the content documents contained in the list.
     * @param viewedContentList - content models to be translated into list items
     */
    public synchronized void applyContentUpdate( List<ViewedContent> viewedContentList, int action )
    {
        // Action 1 appends after the current list and is skipped while there is none, 2 prepends,
        // and 3 and 4 replace the list. Any other value only removes the placeholder.
        switch ( action )
        {
            case 1:
                if( view.getContentList() != null )
                {
                    int contentSize = view.getContentList().size();
                    view.appendContentList( contentSize, viewedContentList );
                }
                break;

            case 2:
                view.prependContentList( viewedContentList );
                // Scroll along when a single item arrives while the list is at the bottom, or to
                // the rows that a tap on the pill fetched
                if ( ( viewedContentList.size() == 1 && view.isScrollAtBottom() ) || scrollToFetchedRows )
                {
                    view.autoScroll(0);
                }
                break;

            case 3:
            case 4:
                view.getLiveChatCallback().replaceContentObjects( viewedContentList, action );
                break;
        }
        scrollToFetchedRows = false;
        // Remove the placeholder entry with id "-100"
        removeChatObjects( "-100" );
    }

    /**
     * Returns modified fetchDirection value if necessary
     **/
    public int resolveFetchDirection( int contentListSize, int fetchDirection )
    {
        // Hide the 'new messages' pill if the request returned fewer than FEED_SIZE items
        if( contentListSize < FEED_SIZE )
        {
            view.hideNewMessagesView();
        }
        // More than FEED_SIZE items switch the direction to 3
        else if( contentListSize > FEED_SIZE )
        {
            // Only a request for FEED_SIZE + 1 items can exceed 15, as in onNewMessagesClicked. 16
            // results then replace the list as action 3 instead of being prepended.
            fetchDirection = 3;
        }
        return fetchDirection;
    }

    /**
     * Removes from receivedContentList every item whose id matches a stored one, and removes that
     * stored match from the view by its index k. Each received item drops at most one stored item.
     */
    public void removeDuplicates(List<ViewedContent> storedContentList, List<ViewedContent> receivedContentList )
    {
        ViewedContent receivedValue;
        ViewedContent storedValue;

        String receivedId;
        String storedId;

        for( int i = 0, size = receivedContentList.size(); i < size; i++ )
        {
            receivedValue = receivedContentList.get( i );

            for( int k = 0, sizeK = storedContentList.size(); k < sizeK; k++ )
            {
                storedValue = storedContentList.get(k);
                receivedId = FestivalComponentFacade.getContentId( receivedValue );
                storedId = FestivalComponentFacade.getContentId( storedValue );
                // Content without an id is never removed
                if( receivedId == null ) break;

                if( storedId != null && receivedId.equals( storedId ) )
                {
                    receivedContentList.remove( receivedValue );
                    view.removeContent( k );
                    // The list shrank, so step back to visit the element that moved into slot i.
                    i--;
                    size--;
                    break;
                }
            }
        }
    }

    /**
     * Callback on the initial request for content after the stream was configured
     */
    void onInitialContentLoaded (ViewedContents viewedContents, String tag )
    {
        // The first load always replaces the whole list as action 3, whatever direction was
        // requested.
        showActiveList();

        List<ViewedContent> contentList = viewedContents.getContents();

        view.cleanOptimisticContent( contentList );
        applyContentUpdate( contentList, 3 );
        updateLatestTimestamp( contentList );

        if(!StringUtils.isEmpty(tag))
        {
            Requests.sendTrackingPing( tag );
        }
    }

    /**
     * Callback on a feed request made by fetchFeed
     */
    void onContentFetched(int fetchDirection, ViewedContents viewedContents, String tag )
    {
        final List<ViewedContent> contentList = viewedContents.getContents();

        // Only direction 2 is adjusted. Other directions pass through unchanged.
        fetchDirection = fetchDirection == 2 ? resolveFetchDirection(contentList.size(), fetchDirection) : fetchDirection;

        view.cleanOptimisticContent(contentList);

        applyContentUpdate( contentList, fetchDirection );
        updateLatestTimestamp( contentList );

        if(!StringUtils.isEmpty(tag))
        {
            Requests.sendTrackingPing( tag );
        }
    }

    /**
     * Callback on an attempt to fetch new messages.
     * If content was fetched - apply that content as a new message<p>
     * If the user didn't scroll to the bottom - show the new message pill on the screen.
     * The next poll is always scheduled
     * @param viewedContents - viewedContents.getContent().size() == 1
     */
    void onNewContentReceived( ViewedContents viewedContents )
    {
        final List<ViewedContent> contentList = viewedContents.getContents();

        // latestTimestamp advances even when only the pill is shown, so the next poll asks only
        // for newer items.
        updateLatestTimestamp( contentList );
        view.cleanOptimisticContent(contentList);

        if( !StringUtils.isEmpty( contentList ) )
        {
            if( view.isScrollAtBottom() )
            {
                applyContentUpdate( contentList, 2 );
            }
            else
            {
                view.showNewMessagesView();
            }
        }
        schedulePoll();
    }

    /**
     * The weak reference keeps a pending Handler post from holding the presenter. Once it is
     * collected, run does nothing and no further poll is scheduled.
     */
    private static class PollRunnable implements Runnable
    {
        WeakReference<ForumFeedPresenter> presenterRef;

        private PollRunnable( ForumFeedPresenter presenterRef )
        {
            this.presenterRef = new WeakReference<>(presenterRef);
        }

        @Override
        public void run()
        {
            final ForumFeedPresenter presenter = presenterRef.get();
            if( presenter != null )
            {
                presenter.pollNewMessages();
            }
        }
    }

    private static class ModelEventListener
            implements Model.ModelListener
    {
        WeakReference<ForumFeedPresenter> presenterRef;

        private ModelEventListener( ForumFeedPresenter presenterRef)
        {
            this.presenterRef = new WeakReference<>(presenterRef);
        }

        /**
         * Both events expect data to be a ViewedContent. Other events are ignored.
         */
        @Override
        public void onModelChanged(Model model, Model.Event event, Object data)
        {
            final ForumFeedPresenter presenter = presenterRef.get();
            if( presenter != null )
            {
                if (event == Model.Event.VIEWED_CONTENT_CHANGED_VOTE )
                {
                    final ViewedContent changedViewedContent = (ViewedContent) data;
                    presenter.view.onContentVoted( changedViewedContent );
                }

                if (event == Model.Event.VIEWED_CONTENT_DELETED )
                {
                    final ViewedContent changedViewedContent = (ViewedContent) data;
                    presenter.view.onContentDeleted( changedViewedContent.getContent().getId() );
                }
            }
        }

        @Override
        public void onModelFailure(Model model, Model.Event event, Throwable e)
        {
        }
    }

    /**
     * Callback for the initial request made when the stream is configured
     */
    static class ContentRefreshCallback extends RequestCallback
    {
        /**
         * Holds the tag from onEvent, sent as a tracking ping after the first load.
         */
        private String sourceContext;

        ContentRefreshCallback( ForumFeedPresenter presenter, String sourceContext)
        {
            super( presenter );
            this.sourceContext = sourceContext;
        }

        @Override
        protected void onSuccessCalled( Object data, Object target )
        {
            // The second argument is cast to the presenter given to super.
            handleContentSuccess( (ViewedContents) data, ((ForumFeedPresenter) target) );
        }

        protected void handleContentSuccess( ViewedContents viewedContents, ForumFeedPresenter presenter )
        {
            presenter.onInitialContentLoaded( viewedContents, sourceContext );
        }
    }

    /**
     * Callback for the background check for new messages
     */
    static class NewMessagesCallback extends RequestCallback
    {
        NewMessagesCallback( ForumFeedPresenter presenter )
        {
            super( presenter );
        }

        @Override
        public void onSuccessCalled(Object data, Object target)
        {
            handleSuccess((ViewedContents) data, (ForumFeedPresenter) target);
        }

        @Override
        public void onFailureCalled(ApiException apiException, Object target)
        {
            handleFailure( apiException, (ForumFeedPresenter) target);
        }

        public void handleSuccess( ViewedContents viewedContents, ForumFeedPresenter presenter )
        {
            presenter.onNewContentReceived(viewedContents);
        }

        public void handleFailure( ApiException apiException, ForumFeedPresenter presenter )
        {
            super.onFailureCalled(apiException, presenter);
            // Rescheduling on failure keeps polling alive after a failed request.
            presenter.schedulePoll();
        }
    }

    /**
     * Callback for feed requests made by fetchFeed
     */
    static class FeedRequestCallback extends RequestCallback
    {
        /**
         * Fetch direction requested, passed back to onContentFetched.
         */
        private int position;
        /**
         * fetchFeed passes null, so feed fetches send no ping.
         */
        String trackingPingUrl;

        FeedRequestCallback( int positionId, ForumFeedPresenter presenter, String trackingPingUrl )
        {
            super( presenter );
            this.position = positionId;
            this.trackingPingUrl = trackingPingUrl;
        }

        @Override
        public void onSuccessCalled( Object data, Object target )
        {
            handleFeedSuccess( (ViewedContents) data, (ForumFeedPresenter) target );
        }

        @Override
        public void onFailureCalled(ApiException apiException, Object objectPresenter )
        {
            handleFeedFailure(apiException, (ForumFeedPresenter) objectPresenter);
        }

        public void handleFeedSuccess( ViewedContents viewedContents, ForumFeedPresenter presenter )
        {
            presenter.onContentFetched( position, viewedContents, trackingPingUrl );
        }

        public void handleFeedFailure( ApiException apiException, ForumFeedPresenter presenter )
        {
            super.onFailureCalled(apiException, presenter);
            // Remove the placeholder entry with id "-100"
            presenter.removeChatObjects( "-100" );
        }
    }
}
