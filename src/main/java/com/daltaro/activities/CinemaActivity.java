/*
 * Shows a vertically snapping feed of festival content around one chosen item and acts as the view
 * that CinemaFeedPresenter is given. onCreate reads the ViewedContent extra and hands it to the
 * presenter. The presenter then calls initForViewedContent, which sets the layout and binds the
 * screen config, or initForNoViewedContent, which shows an error page instead. The adapter's
 * backing list is shared state. The presenter changes it through the add and remove methods, and
 * each change is followed by the matching notify call. Idle scroll positions go back to the
 * presenter for pagination, snapping moves focus between visible rows, and registered listeners
 * get onResume and onPause.
 */
package com.daltaro.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.creator.wassabiproductions.R;
import com.daltaro.StringUtils;
import com.daltaro.UIFactory;
import com.daltaro.activities.b.CinemaView;
import com.daltaro.adapters.CinemaAdapter;
import com.daltaro.adapters.viewholders.CinemaViewHolder;
import com.daltaro.model.Background;
import com.daltaro.model.Component;
import com.daltaro.model.ComponentAwareHandler;
import com.daltaro.model.Model;
import com.daltaro.model.Screen;
import com.daltaro.model.festival.FestivalComponentFacade;
import com.daltaro.model.festival.User;
import com.daltaro.model.festival.ViewedContent;
import com.daltaro.presenters.CinemaFeedPresenter;
import com.daltaro.thirdparty.snap.SnapHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;

/**
 * Closeup activity responsible for the UI of the initially selected content, the feed content
 * above and below it, and closing the activity.
 */
public class CinemaActivity extends Activity implements CinemaView, ComponentAwareHandler
{

	/**
	 * Source tag passed to ProfileWrapperActivity when a profile is opened from this feed.
	 */
	private static final String CINEMA = "cinema";

	/**
	 * Intent extra key written by startCinemaActivity and read back in initForViewedContent.
	 */
	public static final String PARENT_ID = "PARENT_ID";

    public static final String SOURCE_CONTEXT = "SOURCE_CONTEXT";

	/**
	 * Row index that initRecyclerView smooth-scrolls to as soon as the adapter is attached.
	 */
	private static final int INITIAL_POSITION = 1;

    public static final int ABOVE = 1;

    public static final int BELOW = 2;

	/**
	 * Created only in initRecyclerView, so every adapter-backed method here needs that call to
	 * have run first.
	 */
	private CinemaAdapter cinemaAdapter;
	// In case view content was deleted
	private TextView errorTextView;
	/**
	 * Initial content taken from the launching intent; the adapter is built around it.
	 */
	private ViewedContent viewedContent;
	private String parentId;
    private String sourceContext;

	// MVP
	private CinemaFeedPresenter presenter;

	private LinearLayoutManager linearLayoutManager;
	private RecyclerView recyclerView;
	private View rootView;
	/**
	 * Holds the activity only weakly, so the snap helper does not keep a finished activity alive.
	 */
	private SnapHelper.Callback linearSnapHelperCallback = new SnapFocusCallback(this);
    /**
     * Filled by registerLifecycleListener; an ArrayList keeps duplicates, so a listener added
     * twice is called twice, and one remove drops only one copy.
     */
    private Collection<LifecycleListener> lifecycleListeners = new ArrayList<>();

    /**
     * Lets other objects follow this activity's resume and pause without subclassing it.
     */
    public interface LifecycleListener {

        void onResume();

        void onPause();

    }

	/**
	 * Builds the intent and starts the CinemaActivity.
	 *
     * @param context     context
     * @param viewedContent viewedContent
	 * @param parentIdent parentId
	 * @param sc          source context
	 */
    public static void startCinemaActivity(Context context, ViewedContent viewedContent,
            String parentIdent, String sc)
	{
		// The "viewed_content" key must match the literal that onCreate reads, or the content is
		// not found.
		Intent intent = new Intent(context, CinemaActivity.class);
		intent.putExtra("viewed_content", viewedContent);
		intent.putExtra(PARENT_ID, parentIdent);
        intent.putExtra(SOURCE_CONTEXT, sc);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The extra is cast straight to ViewedContent; the key is the one startCinemaActivity
		// writes.
		viewedContent = (ViewedContent) getIntent().getExtras().get("viewed_content");
        // The presenter gets the content and chooses which init method of this view runs next.
        presenter = new CinemaFeedPresenter(this);
        presenter.initView(viewedContent);
        Component.fetchAndTrackComponent(this.getClass());
	}


	/**
	 * {@inheritDoc}
	 */
	@Override
	public void initForViewedContent()
	{
		setContentView(R.layout.activity_cinema_closeupview);
		parentId = getIntent().getStringExtra(PARENT_ID);
        sourceContext = getIntent().getStringExtra(SOURCE_CONTEXT);
        setContentView(R.layout.activity_cinema_closeupview);
		parentId = getIntent().getStringExtra(PARENT_ID);
        sourceContext = getIntent().getStringExtra(SOURCE_CONTEXT);
		presenter = new CinemaFeedPresenter(this);
        // The content frame is kept so that setTemplate can paint the screen background on it.
        rootView = findViewById(android.R.id.content);
        // The close icon goes through onBackPressed, so closing by icon is tracked just like the
        // back key.
        findViewById(R.id.icon_close).setOnClickListener(new CloseClickListener(this));

		// The screen config is looked up in the Model singleton by this class and cast to the
		// cinema screen type.
		Screen.CinemaScreen cinemaScreen = (Screen.CinemaScreen)
                Model.getInstance().getComponent(
				CinemaActivity.class);

        // The source context is given to the presenter before bindScreen, which receives the
        // screen and the initial content.
        presenter.setSourceContext(sourceContext);

        presenter.bindScreen(cinemaScreen, viewedContent);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void initForNoViewedContent()
	{
		setContentView(R.layout.activity_cinema_error);
		// errorTextView is assigned only here, so applyThemeToErrorText needs this layout to be
		// shown first.
		errorTextView = (TextView) findViewById(R.id.error_text);
		errorTextView.setText("Sorry, this content appears to have been deleted!");
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void applyThemeToErrorText(final Screen.CinemaScreen exploreScreen)
	{

		UIFactory.styleTextView(errorTextView,
					exploreScreen.getFontCaption(),
					exploreScreen.getColorCaptionText());
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getParentId()
	{
		return parentId;
	}

	@Override
	public void setParentId(String pId)
	{
		parentId = pId;
	}

    /**
     * {@inheritDoc}
     */
    @Override
    public String getSourceContext() {
        return sourceContext;
    }

    /**
	 * {@inheritDoc}
	 */
	@Override
	public void startUserProfileActivity(User user) {
		// The closeup finishes after the profile starts, so back from the profile does not return
		// to this feed.
		startProfileActivity(this, user);
		finish();
	}

	public void showVipPayGate()
	{

		Intent intent = new Intent(this, VipPayGateActivity.class);
		// CLEAR_TOP removes any activities above an existing pay gate in the task instead of
		// stacking a new copy on them.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void deleteContent(final String id)
	{

		cinemaAdapter.removeContent(id);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void closeActivity()
	{

		// Closing goes through onBackPressed so that the close is tracked.
		onBackPressed();
	}

	/**
	 * Shows the error and closes the activity.
	 *
	 * @param error error
	 */
	public void finishActivityWithError(String error)
	{
		Toast.makeText(this, error, Toast.LENGTH_LONG).show();
		onBackPressed();
	}

	@Override
	public void onBackPressed()
	{
		// The close is tracked after the default back handling, which finishes the activity; the
		// method still runs to the end.
		super.onBackPressed();
		presenter.trackClose(BaseActivity.timeSinceFirstBoot());
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void finishActivityWithError()
	{
		Toast.makeText(
				this,
				getString(R.string.msg_problem_loading_content),
				Toast.LENGTH_LONG).show();
		// This variant calls finish directly, so it skips the trackClose call made in
		// onBackPressed.
		finish();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean hasConnectivity()
	{
		return StringUtils.isNetworkAvailable(this);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean hasAdapterReachedTop()
	{

		return cinemaAdapter.hasReachedTop();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean hasAdapterReachedBottom()
	{

		return cinemaAdapter.hasReachedBottom();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setAdapterReachedTop()
	{

		cinemaAdapter.setReachedTop(true);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setAdapterReachedBottom()
	{

		cinemaAdapter.setReachedBottom(true);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int getAdapterSize()
	{
		return cinemaAdapter.getItemCount();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isAdapterPaginating()
	{

		return cinemaAdapter.isPaginating();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public ViewedContent getAdapterFirstItem()
	{

		// Reads index 0 of the backing list, so the adapter must hold at least one item.
		return cinemaAdapter.getViewedContents().get(0);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public ViewedContent getAdapterLastItem()
	{

		// The last index is item count minus one; for example, 6 items give index 5.
		return cinemaAdapter.getViewedContents().get(cinemaAdapter.getItemCount() - 1);
	}

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The presenter is stopped when the activity is destroyed.
        presenter.stop();
    }

	public LinearLayoutManager getLinearLayoutManager() {
		return linearLayoutManager;
	}

	public RecyclerView getRecyclerView() {
		return recyclerView;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void showToastContentFail()
	{
		Toast.makeText(this, R.string.cinemaview_content_fail, Toast.LENGTH_LONG).show();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void showToastInternetNotConnected()
	{
		Toast.makeText(this, R.string.internet_not_connected, Toast.LENGTH_LONG).show();
	}

    /**
	 * {@inheritDoc}
	 */
	@Override
	public void addSpinner(final int position, final int newPosition)
	{
        // A placeholder content with id "-100" and type "spinner" is inserted as a normal list
        // row, for example at newPosition 5 of a 5-item list, which appends it. The list first
        // jumps to it and then smooth-scrolls.
        ViewedContent spinner = ViewedContent.getEmptyViewedContent("-100", "spinner");
        cinemaAdapter.getViewedContents().add(newPosition, spinner);
		cinemaAdapter.notifyItemInserted(newPosition);
        recyclerView.scrollToPosition(newPosition);
		recyclerView.smoothScrollToPosition(newPosition);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void scrollToPosition(final int position)
	{
		// The list's first scroll may not have run yet: it is stopped, and a scroll to the entry
		// follows once the list is laid out with its new entries.
		recyclerView.stopScroll();
		recyclerView.post(new Runnable()
		{
			@Override
			public void run()
			{
				recyclerView.smoothScrollToPosition(position);
			}
		});
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void addAllToAdapter(int position, final Collection<ViewedContent> viewedContents)
	{
        // Inserting 3 items at position 0 notifies rows 0 to 2 as new; the old rows move to 3 and
        // later.
        cinemaAdapter.getViewedContents().addAll(position, viewedContents);
		cinemaAdapter.notifyItemRangeInserted(position, viewedContents.size());
	}

    @Override
    public void addAllToAdapter(final Collection<ViewedContent> viewedContents) {
        // The size is read before the add; reading it after would give a start past the new rows,
        // for example 7 instead of 4 when 3 items are added to 4.
        int insertPosition = getAdapterSize();
        cinemaAdapter.getViewedContents().addAll(viewedContents);
        cinemaAdapter.notifyItemRangeInserted(insertPosition, viewedContents.size());
    }

    /**
	 * {@inheritDoc}
	 */
	@Override
	public void addToAdapter(int index, final ViewedContent viewedContent)
	{
		cinemaAdapter.getViewedContents().add(index, viewedContent);
		cinemaAdapter.notifyItemInserted(index);
	}

    @Override
    public void addToAdapter(final ViewedContent viewedContent) {
        cinemaAdapter.getViewedContents().add(viewedContent);
        // After an append the new row is the last one, at size minus one.
        cinemaAdapter.notifyItemInserted(getAdapterSize() - 1);
    }


    /**
	 * {@inheritDoc}
	 */
	@Override
	public void removeFromAdapter(final int index)
	{
		// The list is changed first and notifyItemRemoved follows with the same index, so adapter
		// and list stay in step.
		cinemaAdapter.getViewedContents().remove(index);
		cinemaAdapter.notifyItemRemoved(index);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getContentIdAtIndex(final int index)
	{
		// The id comes from the ViewedContent at that index through the facade; an index outside
		// the list throws.
		return FestivalComponentFacade.getContentId(
				cinemaAdapter.getViewedContents().get(index));
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getContentTypeAtIndex(final int index)
	{
		return FestivalComponentFacade.getContentType(
				cinemaAdapter.getViewedContents().get(index));
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setTemplate(Screen.CinemaScreen exploreScreen)
	{
        // A screen with no background leaves the root view as the layout drew it.
        Background background = exploreScreen.getBackground();
        if (background != null) {
            background.stylizeViewBackground(rootView);
        }
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void initRecyclerView(final Screen.CinemaScreen cinemaScreen)
	{
		// The adapter gets the initial content, the presenter and the screen config, so rows can
		// call back into the presenter.
		cinemaAdapter = new CinemaAdapter(viewedContent, presenter, cinemaScreen);
		recyclerView = (RecyclerView) findViewById(R.id.close_up_recyclerview);
        linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
		recyclerView.setAdapter(cinemaAdapter);
        // Pagination is driven by the scroll listener below, which reports the fully visible range
        // once scrolling stops.
        recyclerView.addOnScrollListener(new PresenterScrollListener(presenter, this));
		// Snapping rests on one row, and the callback moves focus to that row.
		SnapHelper snapHelper = new SnapHelper();
        snapHelper.attachToRecyclerView(recyclerView);
		snapHelper.setCallback(linearSnapHelperCallback);
        // The first scroll, to the index given by INITIAL_POSITION, may still be running when
        // scrollToPosition later stops it.
        recyclerView.smoothScrollToPosition(INITIAL_POSITION);

	}

    @Override
    protected void onPause() {
        super.onPause();
        // Listeners are told about the pause after the framework pause.
        for (LifecycleListener listener : lifecycleListeners) {
            listener.onPause();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the first one after onCreate, so each return to the
        // screen is tracked as a closeup view.
        presenter.trackCloseupView();
        for (LifecycleListener listener : lifecycleListeners) {
            listener.onResume();
        }
    }

    @Override
    public void registerLifecycleListener(LifecycleListener lifecycleListener) {
        // Callers must remove their listener with unregisterLifecycleListener, or it stays in this
        // list for the life of the activity.
        lifecycleListeners.add(lifecycleListener);

    }

    @Override
    public void unregisterLifecycleListener(LifecycleListener lifecycleListener) {
        lifecycleListeners.remove(lifecycleListener);
    }

	public void startProfileActivity(final Activity activity, final User user) {
		// Opens the profile with the cinema source tag and the boolean flag set to true.
		ProfileWrapperActivity.startProfileWrapperActivity(user, CINEMA, activity, true);
	}

	public CinemaFeedPresenter getPresenter() {
		return presenter;
	}

	// Gives focus to the snapped item and removes it from the other visible items
	private static class SnapFocusCallback implements SnapHelper.Callback
	{
		/**
		 * Focuses the snapped row and unfocuses the others, going through a weak reference to the
		 * activity.
		 */
		private WeakReference<CinemaActivity> activityRef;

		private SnapFocusCallback(CinemaActivity cinemaActivity) {
			super();
			activityRef = new WeakReference<>(cinemaActivity);
		}

		/**
		 * Only the snapped view matters here, so position snaps are ignored.
		 */
		@Override
		public void onPositionSnapped(int position)
		{
		}

		@Override
		public void onViewSnapped(View snapView)
		{
			// If the activity has been collected, the snap is ignored.
			CinemaActivity activity = activityRef.get();
			if (activity != null) {
				LinearLayoutManager layoutManager = activity.getLinearLayoutManager();
				int firstPosition = layoutManager.findFirstVisibleItemPosition();
				int lastPosition = layoutManager.findLastVisibleItemPosition();
                CinemaAdapter adapter = (CinemaAdapter) activity.recyclerView.getAdapter();
				// Each visible row, from first to last, is compared by identity with the snapped
				// view. The match gets focus with its content from the backing list, and every
				// other row is set unfocused.
				for (int index = firstPosition; index <= lastPosition; index++) {
					View childView = layoutManager.findViewByPosition(index);
					CinemaViewHolder cinemaViewHolder =
							(CinemaViewHolder) activity.recyclerView.getChildViewHolder(childView);
					if (childView == snapView) {
						cinemaViewHolder.setHasFocus(
								adapter.getViewedContents().get(index).getContent());
					}
					else {
						cinemaViewHolder.setNotFocused();
					}
				}
			}
		}
	}

	/**
	 * Reports the fully visible range to the presenter, but only when scrolling comes to rest, so
	 * pagination is not checked on every scroll step.
	 */
	static class PresenterScrollListener extends RecyclerView.OnScrollListener {

		private WeakReference<CinemaFeedPresenter> presenterRef;
		private WeakReference<CinemaActivity> activityRef;

		PresenterScrollListener(CinemaFeedPresenter cinemaFeedPresenter,
                CinemaActivity cinemaActivity) {
			super();
			presenterRef = new WeakReference<>(cinemaFeedPresenter);
			activityRef = new WeakReference<>(cinemaActivity);
		}

		@Override
		public void onScrollStateChanged(RecyclerView rv, int newState) {
			// Dragging and settling states return early; only SCROLL_STATE_IDLE reaches the
			// presenter.
			boolean isIdle = (newState == RecyclerView.SCROLL_STATE_IDLE);
			if (!isIdle) {
                return;
            }
			CinemaFeedPresenter presenter = presenterRef.get();
			CinemaActivity activity = activityRef.get();
			// Either weak reference may have been cleared, and then nothing is reported.
			if (presenter == null || activity == null) {
                return;
            }
			LinearLayoutManager layoutManager = activity.getLinearLayoutManager();
			// Both positions are RecyclerView.NO_POSITION (-1) when no row is fully visible, and
			// they are passed on unchanged. One fully visible row 3 gives paginate(3, 3).
			int firstPosition = layoutManager.findFirstCompletelyVisibleItemPosition();
			int lastPosition = layoutManager.findLastCompletelyVisibleItemPosition();
            presenter.paginate(firstPosition, lastPosition);
		}
	}

    /**
     * Closes through onBackPressed, holding the activity only weakly.
     */
    private static class CloseClickListener implements View.OnClickListener {

        private WeakReference<CinemaActivity> activityRef;

        private CloseClickListener(CinemaActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onClick(View view) {
            CinemaActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            activity.onBackPressed();
        }
    }

}
