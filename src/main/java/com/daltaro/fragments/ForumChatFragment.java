/*
 * Shows one forum feed in a RecyclerView, either as a chat list or as a paged content list, and
 * serves as the ContentListView that ForumFeedPresenter drives. The presenter is created in
 * onCreateView, resumes and stops polling in onResume and onPause, and unregisters its listeners
 * in onDestroy. Most methods share the adapter field, which the view callbacks and ChatCallback
 * replace or mutate. New chat items and content arrive through ChatCallback, which posts its list
 * changes to the UI thread. When pagination is enabled, ScrollListener asks the presenter for
 * older or newer pages once scrolling stops, and it inserts a spinner placeholder row while a
 * fetch is pending.
 */
package com.daltaro.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.creator.wassabiproductions.R;
import com.daltaro.BooleanStore;
import com.daltaro.StringUtils;
import com.daltaro.UIFactory;
import com.daltaro.adapters.forumadapter.ForumAdapter;
import com.daltaro.adapters.forumadapter.ForumChatAdapter;
import com.daltaro.adapters.forumadapter.ForumContentAdapter;
import com.daltaro.adapters.forumadapter.ParentIdHolder;
import com.daltaro.adapters.forumadapter.SourceContextHolder;
import com.daltaro.adapters.viewholders.livechat.ChatViewHolder;
import com.daltaro.layoutmanagers.SmoothScrollLinearLayoutManager;
import com.daltaro.model.ComponentFacade;
import com.daltaro.model.festival.Content;
import com.daltaro.model.festival.FestivalComponentFacade;
import com.daltaro.model.festival.ForumChat;
import com.daltaro.model.festival.ViewedContent;
import com.daltaro.model.festival.screens.NewItemButton;
import com.daltaro.presenters.ContentItemPresenter;
import com.daltaro.presenters.ForumFeedPresenter;
import com.daltaro.mvp.view.ContentListView;
import com.daltaro.mvp.view.ForumItemView;
import com.daltaro.net.FestivalFeedConfig;
import com.daltaro.support.ErrorCode;
import com.daltaro.support.ReplyClickListener;
import com.daltaro.utils.ForumCallbacks;
import com.daltaro.video.VideoPlayerPool;
import com.sileria.android.Resource;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * The fragment's tag is passed to the presenter as the feed type key and is also the fallback
 * source context. The tag used when adding the fragment therefore decides both values.
 */
public class ForumChatFragment extends Fragment implements ContentListView
{
    /**
     * Delay in milliseconds between starting the pill's out-animation and setting the pill to
     * GONE, so the animation can play before the view disappears.
     */
    private static final int ANIMATION_DELAY = 400;
    /**
     * Delay in milliseconds before smooth-scrolling to the top after content changes, and before
     * re-attaching the pagination listener after a jump to the top.
     */
    private static final int SCROLL_DELAY = 100;

    /**
     * Pattern for a hashtag source context, filled by setSourceContext. For example, source
     * "#music" becomes "%23music" and then "hashtag_feed%23music".
     */
    public static final String HASTAG_FEED = "hashtag_feed%s";
    /**
     * Parent id set by ChatCallback.appendChat when the first chat message creates the chat
     * adapter.
     */
    @Deprecated
    private static final String LIVE_CHAT = "livechat";
    /**
     * Compared with the fragment tag to decide whether replaceContentObjects detaches the
     * pagination listener while jumping to the top.
     */
    @Deprecated
    private static final String MAIN_FEED = "main_feed";

    /**
     * Both animations are loaded in onCreateView and played on newMessagesPill when it is shown or
     * hidden.
     */
    private Animation inAnimation;
    private Animation outAnimation;
    /**
     * Created in onCreateView. The lifecycle callbacks and view methods below use it without null
     * checks, so they rely on onCreateView having run first.
     */
    private ForumFeedPresenter presenter;

    /**
     * Pill that tells a scrolled-up user that new chat messages arrived. It starts GONE.
     */
    private ViewGroup newMessagesPill;
    private RecyclerView recyclerView;
    /**
     * Null until enablePagination runs. replaceContentObjects removes this listener and adds it
     * back.
     */
    private RecyclerView.OnScrollListener onScrollListener;

    /**
     * Current adapter: a ForumChatAdapter for chat feeds or a ForumContentAdapter for content
     * feeds. Many methods cast it to ForumContentAdapter, so they expect content mode.
     */
    private ForumAdapter adapter;
    private SmoothScrollLinearLayoutManager linearLayoutManager;
    /**
     * Built with the fragment instance and handed out through getLiveChatCallback. It only holds a
     * weak reference, so it does not keep the fragment alive.
     */
    private ChatCallback liveChatCallback = new ChatCallback(this);
    private ForumCallbacks.ForumErrorListener controllerEventsListener;
    /**
     * Passed to every ForumContentAdapter this class creates, so that long presses on content
     * bubbles open the action dialog.
     */
    private BubbleLongClickListener bubbleLongClickListener = new BubbleLongClickListener(this);

    /**
     * Setup order matters. The layout manager must exist before it is given to the recycler view,
     * and the recycler view must exist before the detach listener is added. Views are set up
     * before the presenter is built, so any view callback the presenter makes during restoreView
     * finds them ready.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The tag is read once here and used as the presenter's feed type key.
        final String feedType = getTag();

        final View view = inflater.inflate(R.layout.fragment_livechat, container, false);

        inAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.push_up_in);
        outAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.push_down_out);

        newMessagesPill = (ViewGroup)view.findViewById(R.id.new_messages_pill);
        // The pill stays hidden until showNewMessagesView makes it visible.
        newMessagesPill.setVisibility(View.GONE);

        // Must run before setLayoutManager below; otherwise linearLayoutManager would still be
        // null.
        initializeLayoutManager();

        recyclerView = (RecyclerView)view.findViewById(R.id.live_events_list);
        recyclerView.setLayoutManager(linearLayoutManager);
        initializeViewDetachedListener();

        // The layout's progress bar is hidden and not used again in this class.
        initializeProgressBar(view);

        // Set up and recover the presenter
        presenter = new ForumFeedPresenter(this, feedType);
        presenter.restoreView();

        return view;
    }

    /**
     * Polling resumes here and stops in onPause, so the feed only polls while the fragment is in
     * the foreground.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        presenter.resumePolling();
    }

    /**
     * Replaces any current adapter with an empty content adapter. Earlier items are dropped from
     * the list.
     */
    @Override
    public void setContentList()
    {
        adapter = new ForumContentAdapter(new ArrayList<>(), bubbleLongClickListener, presenter);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void setChatList()
    {
        // Same as setContentList, but with an empty chat adapter. The presenter receives the chat
        // adapter's events.
        adapter = new ForumChatAdapter(new ArrayList<>(), presenter);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void setReverseLayout()
    {
        // Undoes the non-reversed default that initializeLayoutManager sets. It takes effect on
        // the next layout pass.
        linearLayoutManager.setReverseLayout(true);
    }
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        presenter.unregisterListeners();
    }

    @Override
    public void onPause()
    {
        super.onPause();
        presenter.stopPolling();
    }

    /**
     * Keeps the listener in a field so that replaceContentObjects can detach it and re-attach it
     * later.
     */
    @Override
    public void enablePagination()
    {
        onScrollListener = new ScrollListener(this);
        recyclerView.addOnScrollListener(onScrollListener);
    }

    @Override
    public void setReplyListener(ReplyClickListener replyClickListener)
    {
        // The reply listener goes to the presenter, not to an adapter.
        presenter.setChatCallback(replyClickListener);
    }

    @Override
    public boolean isScrollAtBottom()
    {
        // True only when the last visible adapter position equals the number of visible child
        // views minus one. For example, five visible children with last visible position 4 gives
        // true.
        return linearLayoutManager.findLastVisibleItemPosition() == getNumberOfVisibleItems() - 1;
    }

    /**
     * The parent id update is posted to the UI thread. It is dropped without notice if the
     * fragment has no activity or is detached. Null is passed through as is.
     */
    @Override
    public void setParentContentId(final String contentId)
    {
        executeTaskOnUIThread(new Runnable()
        {
            @Override
            public void run()
            {
                ParentIdHolder.setParentId(contentId);
            }
        });
    }

    @Override
    public void setSourceContext(String source)
    {
        // Encodes each '#' as "%23" before formatting. A null or empty source skips this step.
        if (!StringUtils.isEmpty(source))
        {
            source = source.replace("#", "%23");
        }

        // A non-empty source becomes a hashtag context; otherwise the fragment tag is used. For
        // example, null gives getTag() and "tag" gives "hashtag_feedtag".
        final String mySource = (!StringUtils.isEmpty(source)) ? String.format(HASTAG_FEED, source) : getTag();
        executeTaskOnUIThread(new Runnable()
        {
            @Override
            public void run()
            {
                SourceContextHolder.setSourceContext(mySource);
            }
        });
    }

    /**
     * Only changes the icon of an item that is currently laid out. Off-screen positions are left
     * unchanged here.
     */
    @Override
    public void setHeartSelected(int position)
    {
        ImageView img = getLikeImageView(position);
        if (img != null)
        {
            img.setImageResource(R.drawable.heart_selected);
        }
    }

    @Override
    public void setHeartDeselected(int position)
    {
        ImageView img = getLikeImageView(position);
        if (img != null)
        {
            img.setImageResource(R.drawable.heart_deselected);
        }
    }

    /**
     * Returns null when the position has no laid-out view or the view has no like_icon child.
     */
    private ImageView getLikeImageView(int position)
    {
        View view = getItemViewForPosition(position);
        View likeIcon = view != null ? view.findViewById(R.id.like_icon) : null;
        return likeIcon != null ? (ImageView) likeIcon : null;
    }

    /**
     * LinearLayoutManager.findViewByPosition returns null for positions that are not currently
     * laid out.
     */
    private View getItemViewForPosition(int position)
    {
        return linearLayoutManager.findViewByPosition(position);
    }

    /**
     * Like the heart methods, this only touches the row if it is currently laid out.
     */
    @Override
    public void updateVoteLabel(int position, int voteCount)
    {
        // Update the label with given count.
        View view = getItemViewForPosition(position);
        if (view != null)
        {
            TextView voteCountView = (TextView) view.findViewById(R.id.number_likes);
            if (voteCountView != null)
            {
                // A count of zero or below clears the label instead of showing "0".
                String newText = voteCount > 0 ? StringUtils.formatCount(voteCount) : "";
                voteCountView.setText(newText);
            }
        }
    }

    /**
     * Counts only attached children whose visibility is VISIBLE. INVISIBLE and GONE rows are left
     * out, and so are rows that are not laid out.
     */
    private int getNumberOfVisibleItems()
    {
        int visibleCount = 0;
        int totalCount = recyclerView.getChildCount();
        for (int i = 0; i < totalCount; i++)
        {
            if (recyclerView.getChildAt(i).getVisibility() == View.VISIBLE)
            {
                visibleCount++;
            }
        }

        return visibleCount;
    }

    /**
     * Only successful results are handled. For request code 9003, the extras give the long-pressed
     * content and the chosen action type, and both go to the presenter.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK)
        {
            // Result of the chat action dialog
            if (requestCode == 9003)
            {
                Bundle bundle = data.getExtras();
                ViewedContent viewedContent = (ViewedContent) bundle.getSerializable("long_click_action_viewed_content");
                int actionType = bundle.getInt("long_click_action_type");
                presenter.onContentAction(viewedContent, actionType);
            }
        }
    }

    /**
     * Styles the pill's label colour, background and font from the button config. A null config or
     * a missing pill leaves it unstyled. The pill gets a click handler only when the button is
     * clickable.
     */
    @Override
    public void setupNewMessageButton(NewItemButton newItemButton)
    {
        if (newItemButton != null && newMessagesPill != null)
        {
            TextView label = (TextView) newMessagesPill.findViewById(R.id.new_messages);
            label.setTextColor(newItemButton.getForegroundColor());
            newMessagesPill.setBackground(NewItemButton.getNewMessagesBackgroundDrawable(newItemButton));
            UIFactory.applyFont(label, newItemButton.getFontTextButton());
            if (newItemButton.isClickable())
            {
                newMessagesPill.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        presenter.onNewMessagesClicked();
                    }
                });
            }
        }
    }

    @Override
    public ForumFeedPresenter getPresenter()
    {
        return presenter;
    }

    @Override
    public RecyclerView getRecyclerView()
    {
        return recyclerView;
    }

    /**
     * Checks only for VISIBLE. A pill that is INVISIBLE also counts as not shown.
     */
    @Override
    public boolean isNewMessagesVisible()
    {
        return newMessagesPill.getVisibility() == View.VISIBLE;
    }

    /**
     * Each call restarts the in-animation, even if the pill is already visible.
     */
    @Override
    public void showNewMessagesView()
    {
        newMessagesPill.setVisibility(View.VISIBLE);
        newMessagesPill.startAnimation(inAnimation);
    }

    @Override
    public void hideNewMessagesView()
    {
        // Only animate out if the new messages pill is currently shown.
        if (newMessagesPill.getVisibility() != View.GONE)
        {
            // Give animation time to finish before the view is gone.
            newMessagesPill.startAnimation(outAnimation);
            // The Handler is bound to the calling thread's looper. The delayed task goes through
            // executeTaskOnUIThread, so the hide is skipped if the fragment was detached in the
            // meantime.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    executeTaskOnUIThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            newMessagesPill.setVisibility(View.GONE);
                        }
                    });
                }
            }, ANIMATION_DELAY);
        }
    }

    /**
     * Targets the last adapter index, so the adapter must already be set.
     */
    @Override
    public void scrollToBottomLiveChat()
    {
        linearLayoutManager.smoothScrollToPosition(recyclerView, null, adapter.getItemCount() - 1);
    }

    @Override
    public void setControllerEventsListener(ForumCallbacks.ForumErrorListener controllerEventsListener)
    {
        this.controllerEventsListener = controllerEventsListener;
    }

    @Override
    public ChatCallback getLiveChatCallback()
    {
        return liveChatCallback;
    }

    /**
     * Releases every pooled video player when the fragment leaves its activity, not only players
     * this fragment started.
     */
    @Override
    public void onDetach()
    {
        super.onDetach();
        VideoPlayerPool.releaseAll();
    }

    /**
     * removeObjects only removes items for feed types 1 and 4. The success toast is shown for
     * every feed type.
     */
    @Override
    public void onContentDeleted(String contentId)
    {
        /* Remove the deleted content from the list. */
        liveChatCallback.removeObjects(contentId);

        Toast.makeText(getActivity(), Resource.getString(R.string.delete_successful), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onContentVoted(ViewedContent viewedContent)
    {
        // Re-reads the like state, including any stored override, and pushes it to the adapter's
        // vote callback.
        liveChatCallback.updateViewedContent(viewedContent);
    }

    @Override
    public void onContentFlagged(ViewedContent viewedContent)
    {
        Toast.makeText(getActivity(), Resource.getString(R.string.flag_successful), Toast.LENGTH_LONG).show();
    }

    /**
     * Vertical list with stackFromEnd set, so a short list sits at the bottom like a chat.
     * setReverseLayout can flip the order later, and replaceContentObjects clears stackFromEnd for
     * feed type 4.
     */
    private void initializeLayoutManager()
    {
        linearLayoutManager = new SmoothScrollLinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        linearLayoutManager.setStackFromEnd(true);
        linearLayoutManager.setReverseLayout(false);
    }

    private void initializeProgressBar(View view)
    {
        ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Only view holders that implement ForumItemView are told when their row leaves the window.
     * Other holders are ignored.
     */
    private void initializeViewDetachedListener()
    {
        recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener()
        {
            @Override
            public void onChildViewAttachedToWindow(View view)
            {

            }

            @Override
            public void onChildViewDetachedFromWindow(View view)
            {
                RecyclerView.ViewHolder viewHolder = recyclerView.getChildViewHolder(view);
                if (viewHolder instanceof ForumItemView)
                {
                    ForumItemView forumItemView = (ForumItemView) viewHolder;
                    forumItemView.onViewDetached(getActivity());
                }
            }
        });
    }

    /**
     * Drops the runnable without notice when the fragment has no activity or is detached.
     * Activity.runOnUiThread runs it at once if called on the UI thread; otherwise it is posted.
     */
    private void executeTaskOnUIThread(Runnable runnable)
    {
        if (getActivity() != null && !isDetached())
        {
            getActivity().runOnUiThread(runnable);
        }
    }

    /**
     * Expects a content adapter. The presenter compares the incoming list with the adapter's
     * optimistic list and removes duplicates.
     */
    @Override
    public void cleanOptimisticContent(List<ViewedContent> contentList)
    {
        ForumContentAdapter contentAdapter = (ForumContentAdapter)getRecyclerView().getAdapter();
        List<ViewedContent> optimisticContentList = contentAdapter.getOptimisticContentList();
        presenter.removeDuplicates(contentList, optimisticContentList);
    }

    /**
     * Only notifies the adapter. The item at that position must already have been removed from the
     * adapter's list.
     */
    @Override
    public void removeContent(int position)
    {
        ForumContentAdapter forumContentAdapter = (ForumContentAdapter)getRecyclerView().getAdapter();
        forumContentAdapter.notifyItemRemoved(position);
    }

    /**
     * Returns null when no adapter is set yet. A chat adapter cannot be cast here.
     */
    @Override
    public List<ViewedContent> getContentList()
    {
        ForumContentAdapter forumContentAdapter = (ForumContentAdapter)getRecyclerView().getAdapter();
        return (forumContentAdapter != null) ? forumContentAdapter.getViewedContentList() : null;
    }

    @Override
    public void prependContentList(List<ViewedContent> contentList)
    {
        ForumContentAdapter forumContentAdapter = (ForumContentAdapter)getRecyclerView().getAdapter();
        if (forumContentAdapter != null)
        {
            // New items go in front of the existing list, and the inserted range starts at index 0
            // and spans the new items' count.
            forumContentAdapter.getViewedContentList().addAll(0, contentList);
            forumContentAdapter.notifyItemRangeInserted(0, contentList.size());
        }
    }

    /**
     * lastIndex is used as the start of the inserted range, so it should equal the list size
     * before the append. For example, with 10 items, lastIndex 10 and 5 new items, positions 10 to
     * 14 are notified.
     */
    @Override
    public void appendContentList(int lastIndex, List<ViewedContent> contentList)
    {
        ForumContentAdapter forumContentAdapter = (ForumContentAdapter)getRecyclerView().getAdapter();
        if (forumContentAdapter != null)
        {
            forumContentAdapter.getViewedContentList().addAll(contentList);
            forumContentAdapter.notifyItemRangeInserted(lastIndex, contentList.size());
        }
    }

    /**
     * Jumps without animation, unlike scrollToBottomLiveChat.
     */
    @Override
    public void autoScroll(int position)
    {
        linearLayoutManager.scrollToPosition(position);
    }

    /**
     * Holds the fragment weakly, so adapters that keep this listener do not keep the fragment
     * alive.
     */
    private static class BubbleLongClickListener implements ChatViewHolder.LongClickViewHolderListener
    {
        private final WeakReference<ForumChatFragment> ref;

        private BubbleLongClickListener(ForumChatFragment forumChatFragment)
        {
            ref = new WeakReference<>(forumChatFragment);
        }

        /**
         * Ignores the press if the fragment has been collected or the content is marked
         * optimistic. Otherwise it shows the action dialog with the main forum screen's chat feed
         * actions and the pressed content.
         */
        @SuppressLint("CommitTransaction")
        @Override
        public void onBubbleLongClicked(ViewedContent viewedContent)
        {
            ForumChatFragment forumChatFragment = ref.get();
            if (forumChatFragment != null && !viewedContent.getContent().isOptimistic())
            {
                ChatActionFragmentDialog fragment = ChatActionFragmentDialog.setupChatActionDialogFragment(forumChatFragment);
                fragment.setDialogData(ComponentFacade.getMainForumScreen().getChatFeed().getActions(), viewedContent);
                fragment.show(forumChatFragment.getFragmentManager().beginTransaction(), "ChatActionFragmentDialog");
            }
        }
    }

    /**
     * Pagination trigger added by enablePagination. It holds the fragment weakly and reads the
     * fragment's adapter, layout manager and presenter fields directly.
     */
    private static class ScrollListener extends RecyclerView.OnScrollListener
    {
        private WeakReference<ForumChatFragment> forumChatFragmentRef;

        private ScrollListener(ForumChatFragment forumChatFragment)
        {
            forumChatFragmentRef = new WeakReference<>(forumChatFragment);
        }

        @Override
        public void onScrollStateChanged(final RecyclerView recyclerView, int newState)
        {
            super.onScrollStateChanged(recyclerView, newState);
            // Only react once scrolling has come to rest
            if (newState == 0)
            {
                final ForumChatFragment forumChatFragment = forumChatFragmentRef.get();
                if (forumChatFragment != null)
                {
                    RecyclerView.Adapter adapter = forumChatFragment.adapter;
                    // An empty or missing adapter gives nothing to page from.
                    if (adapter != null && adapter.getItemCount() != 0)
                    {
                        LinearLayoutManager linearLayoutManager = forumChatFragment.linearLayoutManager;
                        int lastVisibleItem = linearLayoutManager.findLastCompletelyVisibleItemPosition();
                        // NO_POSITION means no row is fully visible, so neither end of the list
                        // can be detected.
                        if (lastVisibleItem != RecyclerView.NO_POSITION)
                        {
                            int feedType = forumChatFragment.presenter.getFeedType();

                            final FragmentActivity activity = forumChatFragment.getActivity();
                            if (activity != null)
                            {
                                // When offline, the user only gets a toast and nothing is fetched
                                // or inserted.
                                if (!StringUtils.isNetworkAvailable(activity))
                                {
                                    Toast.makeText(activity, ErrorCode.INTERNET_NOT_CONNECTED.getMessage(), Toast.LENGTH_SHORT).show();
                                }
                                else
                                {
                                    int firstVisibleItem = linearLayoutManager.findFirstCompletelyVisibleItemPosition();
                                    // Feed type 2 shows chat, types 1 and 4 show paged content
                                    if (feedType == 2
                                            && lastVisibleItem == recyclerView.getAdapter().getItemCount() - 1)
                                    {
                                        // Hide the new messages pill once the user reaches the bottom
                                        forumChatFragment.hideNewMessagesView();
                                    }
                                    else if (feedType == 1 || feedType == 4)
                                    {
                                        // The cast assumes a content adapter, which holds for feed
                                        // types 1 and 4.
                                        ForumContentAdapter contentAdapter = (ForumContentAdapter)forumChatFragment.adapter;
                                        List<ViewedContent> viewedContentList = contentAdapter.getViewedContentList();
                                        // A spinner row means a fetch is already pending, so no
                                        // second request is made until that row is gone.
                                        boolean isSpinnerVisible = false;
                                        for (ViewedContent viewedContent : viewedContentList)
                                        {
                                            String contentId = FestivalComponentFacade.getContentId(viewedContent);
                                            if (ViewedContent.SPINNER_ID.equalsIgnoreCase(contentId))
                                            {
                                                isSpinnerVisible = true;
                                                break;
                                            }
                                        }

                                        if (!isSpinnerVisible)
                                        {
                                            FestivalFeedConfig feedConfig = new FestivalFeedConfig();
                                            // At the bottom, older items are requested in
                                            // direction 1.
                                            if (lastVisibleItem == recyclerView.getAdapter().getItemCount() - 1)
                                            {
                                                // Starts just before the oldest loaded item. For
                                                // example, a last timestamp of 1000 gives fromTime
                                                // 999, and an empty list starts from the current
                                                // time.
                                                long fromTime = viewedContentList.size() > 0 ? viewedContentList.get(viewedContentList.size() - 1).getTimestamp() - 1 : System.currentTimeMillis();
                                                feedConfig.setDirection(1).setFromTime(fromTime).setToTime(0L).setSize(15);
                                                forumChatFragment.presenter.fetchFeed(1, feedConfig);
                                                // The spinner is added after the request, at the end
                                                // of the list for direction 1.
                                                addSpinner(1);
                                            }
                                            else if (firstVisibleItem == 0)
                                            {
                                                // Optimistic items are skipped, so only
                                                // server-confirmed timestamps set the start of the
                                                // window for newer items.
                                                ViewedContent recentContent = contentAdapter.getRecentNonOptimisticContent();
                                                // Starts just after the newest confirmed item, for
                                                // example timestamp 5000 gives 5001. With no
                                                // confirmed item it starts at 1, and the window runs
                                                // up to now.
                                                long fromTime = recentContent != null ? recentContent.getTimestamp() + 1 : 1;
                                                feedConfig.setDirection(2).setFromTime(fromTime).setToTime(System.currentTimeMillis()).setSize(15);
                                                forumChatFragment.presenter.fetchFeed(2, feedConfig);
                                                addSpinner(2);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        /**
         * Inserts a placeholder row with SPINNER_ID, which the scroll handler uses to detect a
         * pending fetch. Direction 1 puts it at the end; any other value puts it at the front. The
         * list then scrolls so the placeholder is in view.
         */
        private void addSpinner(int direction)
        {
            final ForumChatFragment forumChatFragment = forumChatFragmentRef.get();
            if (forumChatFragment != null)
            {
                RecyclerView.Adapter forumAdapter = forumChatFragment.adapter;
                RecyclerView recyclerView = forumChatFragment.recyclerView;
                ForumContentAdapter contentAdapter = (ForumContentAdapter) forumChatFragment.adapter;
                List<ViewedContent> viewedContentList = contentAdapter.getViewedContentList();


                // Built with ViewedContent.SPINNER_ID, the same id the scroll handler checks for.
                ViewedContent spinnerContent = ViewedContent.getEmptyViewedContent(ViewedContent.SPINNER_ID, "spinner");
                if (direction == 1)
                {
                    viewedContentList.add(spinnerContent);
                    int position = viewedContentList.size() - 1;
                    forumAdapter.notifyItemInserted(position);
                    // An immediate jump followed by a smooth scroll to the same row, so the
                    // placeholder is in view even before the animation finishes.
                    recyclerView.scrollToPosition(position);
                    recyclerView.smoothScrollToPosition(position);
                }
                else
                {
                    viewedContentList.add(0, spinnerContent);
                    forumAdapter.notifyItemInserted(0);
                    recyclerView.scrollToPosition(0);
                    recyclerView.smoothScrollToPosition(0);
                }
            }
        }
    }

    /**
     * Entry point for feed updates from outside the fragment. Each method resolves the weak
     * fragment reference first and does nothing once the fragment is gone.
     */
    public static class ChatCallback implements ForumCallbacks.ForumChatAppendListener
    {
        private WeakReference<ForumChatFragment> forumChatFragmentRef;

        private ChatCallback(ForumChatFragment livechatFragment)
        {
            forumChatFragmentRef = new WeakReference<>(livechatFragment);
        }

        /**
         * Null messages are ignored. The list change runs on the UI thread. The first message
         * creates a chat adapter holding only that message; later messages are appended to the
         * existing adapter, which is cast to ForumChatAdapter.
         */
        @Override
        public void appendChat(final ForumChat newObject)
        {
            if (newObject != null)
            {
                final ForumChatFragment forumChatFragment = validateAndReturnRef();
                if (forumChatFragment != null)
                {
                    forumChatFragment.executeTaskOnUIThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            ForumAdapter forumAdapter = forumChatFragment.adapter;
                            if (forumAdapter == null)
                            {
                                List<ForumChat> forumChatObjects = new ArrayList<>();
                                forumChatObjects.add(newObject);
                                // The parent id is set to the live chat constant before the first
                                // chat adapter is built.
                                ParentIdHolder.setParentId(LIVE_CHAT);
                                forumChatFragment.adapter = new ForumChatAdapter(forumChatObjects, forumChatFragment.presenter);
                                forumChatFragment.recyclerView.setAdapter(forumChatFragment.adapter);
                            }
                            else
                            {
                                ForumChatAdapter forumChatAdapter = (ForumChatAdapter)forumAdapter;

                                // Check if the user was already at the bottom of the list.
                                boolean wasAtBottom = isAtBottom(forumChatFragment);

                                List<ForumChat> forumChatObjects = forumChatAdapter.getForumChatEvents();
                                forumChatObjects.add(newObject);
                                // The new message always goes at the end of the list.
                                int position = forumChatObjects.size() - 1;
                                forumChatAdapter.notifyItemInserted(position);

                                if (wasAtBottom)
                                {
                                    // Scroll user to the new chat item.
                                    forumChatFragment.scrollToBottomLiveChat();
                                }
                                else
                                {
                                    // Else the user was scrolled up, so we set the new messages view as visible.
                                    forumChatFragment.showNewMessagesView();
                                }
                            }
                        }
                    });
                }
            }
        }

        /**
         * True when the last fully visible row is the adapter's last index, or when no row is
         * fully visible. For example, with 20 items, a last fully visible position of 19 is true
         * and 17 is false.
         */
        private static boolean isAtBottom(ForumChatFragment forumChatFragment)
        {
            int lastVisibleItem = forumChatFragment.linearLayoutManager.findLastCompletelyVisibleItemPosition();
            boolean atBottom = (lastVisibleItem == forumChatFragment.recyclerView.getAdapter().getItemCount() - 1);
            return lastVisibleItem == RecyclerView.NO_POSITION || atBottom;
        }

        /**
         * Null content is ignored. The insert itself runs on the UI thread through appendContent.
         */
        @Override
        public void appendViewedContent(final ViewedContent newObject, final boolean isOptimisticContent)
        {
            if (newObject != null)
            {
                final ForumChatFragment forumChatFragment = validateAndReturnRef();
                if (forumChatFragment != null)
                {
                    forumChatFragment.executeTaskOnUIThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            appendContent(newObject, isOptimisticContent, forumChatFragment);
                        }
                    });
                }
            }
        }

        /**
         * Swaps in a new content adapter over the given list, with an empty optimistic list. The
         * parent id is cleared. Feed type 4 turns off stackFromEnd so content fills from the top.
         */
        public void replaceContentObjects(List<ViewedContent> viewedContentList, int feedType)
        {
            final ForumChatFragment forumChatFragment = validateAndReturnRef();
            if (forumChatFragment != null)
            {
                forumChatFragment.setParentContentId(null);

                ForumContentAdapter contentAdapter = new ForumContentAdapter(viewedContentList, forumChatFragment.bubbleLongClickListener, forumChatFragment.presenter);
                // Sets the same list again after the constructor received it.
                contentAdapter.setViewedContentList(viewedContentList);
                contentAdapter.setOptimisticContentList(new ArrayList<ViewedContent>());
                forumChatFragment.adapter = contentAdapter;

                forumChatFragment.recyclerView.setAdapter(forumChatFragment.adapter);
                if (feedType == 4)
                {
                    forumChatFragment.executeTaskOnUIThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // Clear the layout flag that initializeLayoutManager sets
                            forumChatFragment.linearLayoutManager.setStackFromEnd(false);
                        }
                    });
                }

                // Applies when the incoming feed type is 3 and the presenter's own feed type is
                // not 4. The list scrolls to the top once SCROLL_DELAY has passed.
                if (forumChatFragment.presenter.getFeedType() != 4 && feedType == 3)
                {
                    // Detach the scroll listener on the main feed while jumping to the top
                    if (MAIN_FEED.equals(forumChatFragment.getTag()))
                    {
                        // Without this, the list settling at the top would leave firstVisibleItem
                        // at 0 and make the scroll listener fetch newer items and insert a
                        // spinner.
                        forumChatFragment.recyclerView.removeOnScrollListener(forumChatFragment.onScrollListener);
                    }

                    // Scrolls to the top of the recyclerview and waits to add the scroll listener back
                    forumChatFragment.executeTaskOnUIThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // Timing: the smooth scroll starts SCROLL_DELAY after the task runs,
                            // and the listener is re-added SCROLL_DELAY after that.
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    forumChatFragment.linearLayoutManager.smoothScrollToPosition(forumChatFragment.recyclerView, null, 0);

                                    // Re-attach the scroll listener shortly after
                                    if (MAIN_FEED.equals(forumChatFragment.getTag()))
                                    {
                                        Handler h = new Handler();
                                        h.postDelayed(new Runnable()
                                        {
                                            @Override
                                            public void run()
                                            {
                                                forumChatFragment.recyclerView.addOnScrollListener(forumChatFragment.onScrollListener);
                                            }
                                        }, SCROLL_DELAY);
                                    }
                                }
                            }, SCROLL_DELAY);
                        }
                    });
                }
            }
        }

        /**
         * Acts only for feed types 1 and 4 and removes every item whose id equals contentId. It
         * reads the weak reference directly, without the activity check that validateAndReturnRef
         * adds.
         */
        public void removeObjects(String contentId)
        {
            final ForumChatFragment forumChatFragment = forumChatFragmentRef.get();

            if (forumChatFragment != null)
            {
                ForumAdapter forumAdapter = forumChatFragment.adapter;

                if (forumAdapter != null)
                {
                    switch (forumChatFragment.presenter.getFeedType())
                    {
                        case 1:
                        case 4:

                            ForumContentAdapter forumContentAdapter = (ForumContentAdapter)forumAdapter;
                            List<ViewedContent> viewedContentList = forumContentAdapter.getViewedContentList();
                            if (viewedContentList != null)
                            {
                                int size = viewedContentList.size();
                                for (int index = 0; index < size; index++)
                                {
                                    ViewedContent viewedContent = viewedContentList.get(index);
                                    String id = FestivalComponentFacade.getContentId(viewedContent);
                                    if (id != null && id.equals(contentId))
                                    {
                                        viewedContentList.remove(index);
                                        // Decrementing both size and index keeps the loop on the
                                        // element that shifted into the freed slot. For ids [a, b,
                                        // b, c] and contentId b, index 1 is removed, index goes
                                        // back to 0 and then to 1, and the second b is removed
                                        // there too.
                                        size--;
                                        forumContentAdapter.notifyItemRemoved(index);
                                        index--;
                                    }
                                }
                            }

                            break;
                    }
                }
            }
        }

        /**
         * Clears the chat list for feed type 2, or both the viewed and optimistic lists for feed
         * types 1 and 4, and then redraws everything.
         */
        public void removeAllObjects()
        {
            final ForumChatFragment forumChatFragment = forumChatFragmentRef.get();

            if (forumChatFragment != null)
            {
                ForumAdapter forumAdapter = forumChatFragment.adapter;
                if (forumAdapter != null)
                {
                    switch(forumChatFragment.presenter.getFeedType())
                    {
                        case 2:

                            ForumChatAdapter forumChatAdapter = (ForumChatAdapter)forumAdapter;
                            List<ForumChat> forumChatList = forumChatAdapter.getForumChatEvents();
                            forumChatList.clear();
                            break;

                        case 1:
                        case 4:

                            ForumContentAdapter forumContentAdapter = (ForumContentAdapter)forumAdapter;
                            List<ViewedContent> viewedContentList = forumContentAdapter.getViewedContentList();
                            List<ViewedContent> optimisticContentList = forumContentAdapter.getOptimisticContentList();

                            viewedContentList.clear();
                            optimisticContentList.clear();

                            break;
                    }

                    // Runs for any feed type once an adapter exists, even when the switch cleared
                    // nothing.
                    forumChatFragment.adapter.notifyDataSetChanged();
                }
            }
        }

        /**
         * Returns null when the fragment has been collected or is not attached to an activity.
         */
        private ForumChatFragment validateAndReturnRef()
        {
            ForumChatFragment forumChatFragment = forumChatFragmentRef.get();
            forumChatFragment = forumChatFragment == null ? null : forumChatFragment.getActivity() == null ? null : forumChatFragment;
            return forumChatFragment;
        }

        /**
         * Called on the UI thread from appendViewedContent. With no adapter yet, it builds a
         * content adapter that already holds the item, so setting the adapter shows it without a
         * notify call. Otherwise optimistic items go to the top and regular items go to the end.
         */
        private void appendContent(ViewedContent viewedContent, boolean isOptimisticContent, final ForumChatFragment forumChatFragment)
        {
            ForumAdapter forumAdapter = forumChatFragment.adapter;
            Content content = viewedContent.getContent();
            if (forumAdapter == null)
            {
                // Both contexts are reset for a new content feed. setSourceContext(null) falls
                // back to the fragment tag.
                forumChatFragment.setParentContentId(null);

                ForumContentAdapter forumContentAdapter = new ForumContentAdapter(
                        new ArrayList<ViewedContent>(), forumChatFragment.bubbleLongClickListener, forumChatFragment.presenter);
                forumChatFragment.setSourceContext(null);
                if (isOptimisticContent)
                {
                    // Optimistic content goes to the optimistic list.
                    if (content != null)
                    {
                        // The content is linked to the adapter's post-failed listener before it is
                        // stored.
                        content.setPostFailedListener(forumContentAdapter.getPostFailedListener());
                    }

                    List<ViewedContent> optimisticViewedContent = forumContentAdapter.getOptimisticContentList();
                    optimisticViewedContent.add(viewedContent);
                }
                else
                {
                    // Otherwise it is regular viewed content.
                    List<ViewedContent> viewedContentList = forumContentAdapter.getViewedContentList();
                    viewedContentList.add(viewedContent);
                }

                forumChatFragment.adapter = forumContentAdapter;
                forumChatFragment.recyclerView.setAdapter(forumContentAdapter);
            }
            else
            {
                ForumContentAdapter contentAdapter = (ForumContentAdapter)forumAdapter;
                if (isOptimisticContent)
                {
                    if (content != null)
                    {
                        content.setPostFailedListener(contentAdapter.getPostFailedListener());
                    }

                    List<ViewedContent> optimisticViewedContent = contentAdapter.getOptimisticContentList();
                    // Optimistic items are placed at the front of the optimistic list and the
                    // insert is notified at position 0. The smooth scroll to the top is delayed by
                    // SCROLL_DELAY so the new row can be laid out first.
                    optimisticViewedContent.add(0, viewedContent);
                    contentAdapter.notifyItemInserted(0);
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            forumChatFragment.linearLayoutManager.smoothScrollToPosition(forumChatFragment.recyclerView, null, 0);
                        }
                    }, SCROLL_DELAY);
                }
                else
                {
                    List<ViewedContent> viewedContentList = contentAdapter.getViewedContentList();
                    int size = viewedContentList.size();
                    // Appends at the old size and notifies that index. For example, a list of 7
                    // items gets the new item at position 7.
                    viewedContentList.add(size, viewedContent);
                    contentAdapter.notifyItemInserted(size);
                }
            }
        }

        /**
         * The like state comes from the content's engagements, and a value stored in BooleanStore
         * under the content id can replace it. The result goes to the adapter's vote callback if
         * one is set.
         */
        public void updateViewedContent(ViewedContent viewedContent)
        {
            final ForumChatFragment forumChatFragment = validateAndReturnRef();
            if (forumChatFragment != null)
            {
                boolean isLiking = viewedContent.getViewerEngagements().isLiking();
                isLiking = BooleanStore.getInstance().getBoolean(viewedContent.getContent().getId(), isLiking);
                ContentItemPresenter.ToggleListener toggleListener = forumChatFragment.adapter.getVoteCallback();
                if (toggleListener != null)
                {
                    toggleListener.notifyLike(viewedContent.getContent().getId(), isLiking);
                }
            }
        }
    }
}
