/*
 * Shows a sideways list of GIFs, first the trending ones and then the results of a search typed
 * into the edit field, and fetches more pages as the user scrolls to the end. First pages go
 * through GifImageApiCallback, which builds a new adapter; later pages go through
 * GifPaginatorApiCallback, which appends. The callbacks and listeners share state through the
 * fragment's fields: page, searchTerm, isLoadingAllowed and the current paginator callback.
 * onCreate must run before onCreateView, which sends the first request with the callbacks onCreate
 * builds. Tapping a GIF hands it to the presenter to download, and a broadcast receiver waits for
 * that download to finish.
 */
package com.daltaro.fragments;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.creator.wassabiproductions.R;
import com.daltaro.StringUtils;
import com.daltaro.UIFactory;
import com.daltaro.adapters.GifInlineAdapter;
import com.daltaro.mvp.view.DownloadHostView;
import com.daltaro.model.GifImage;
import com.daltaro.model.MediaUpload;
import com.daltaro.net.Requests;
import com.daltaro.presenters.GifUploadHelper;
import com.daltaro.support.ApiException;
import com.daltaro.support.callback.RequestCallback;
import com.daltaro.video.VideoDownloadCache;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Serves as the DownloadHostView for its own GifUploadHelper, which is built with this fragment as
 * its view.
 */
public class GifSearchFragment extends Fragment implements DownloadHostView {
    /**
     * Constant true, so bindUIElements always makes the search bar container visible.
     */
    private static final boolean SHOW_SEARCH_BAR = true;

    /**
     * Page number of the last page requested for the current list; it starts at 1 and grows by one
     * for each pagination request.
     */
    private int page = 1;
    /**
     * visibleItemCount, totalItemCount and pastVisibleItems are refreshed on each scroll event and
     * compared to decide whether the end of the list is reached.
     */
    private int visibleItemCount;
    private int totalItemCount;
    private int pastVisibleItems;
    /**
     * Null while the list shows trending GIFs; otherwise the query that later pages are requested
     * for.
     */
    private String searchTerm;
    /**
     * Allows at most one pagination request at a time. onScrolled clears it when it sends a
     * request, and a success or failure callback sets it again.
     */
    private boolean isLoadingAllowed = true;

    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private GifInlineAdapter gifAdapter;
    /**
     * Built at field initialisation, so it exists before onCreate passes it the room id.
     */
    private GifUploadHelper gifSearchPresenter = new GifUploadHelper(this);
    private EditText editText;
    private View progressBar;
    /**
     * Rebuilt when a new search starts, so its identity marks which list a page response belongs
     * to.
     */
    private GifImageApiCallback gifImageApiCallback;
    private GifPaginatorApiCallback gifPaginatorApiCallback;
    /**
     * At most one receiver is registered at a time; registerDownloadReceiver replaces any earlier
     * one.
     */
    private BroadcastReceiver downloadCompleteReceiver;

    //---------------------------------------------------------------------------------------------
    // region Presenter
    //---------------------------------------------------------------------------------------------

    public GifUploadHelper getGifSearchPresenter() {
        return gifSearchPresenter;
    }

    //endregion

    //---------------------------------------------------------------------------------------------
    // region GifSearchFragment
    //---------------------------------------------------------------------------------------------

    private GifInlineAdapter.GifItemPreviewViewHolder.GifClickCallback gifClickCallback = new GifClickCallback(this);
    private TextView.OnEditorActionListener textViewListener = new OnEditorAction(this);
    private RecyclerView.OnScrollListener onScrollListener = new OnScrollListener(this);

    //---------------------------------------------------------------------------------------------
    // region Fragment Lifecycle
    //---------------------------------------------------------------------------------------------

    public static void createFragment(FragmentManager fragmentManager) {
        GifSearchFragment gifGridFragment = new GifSearchFragment();
        // No room to hand on: onCreate reads the room id from these arguments, and finds none.
        gifGridFragment.setArguments(new Bundle());

        fragmentManager.beginTransaction()
                .replace(R.id.fragment_container, gifGridFragment)
                .addToBackStack((String) null)
                .commit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments() must not be null here; createFragment always supplies a Bundle.
        String roomId = getArguments().getString("ROOM_ID");
        gifImageApiCallback = new GifImageApiCallback(this);
        gifPaginatorApiCallback = new GifPaginatorApiCallback(this);
        gifSearchPresenter.setRoomId(roomId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup fragmentGifSearchLayout = (ViewGroup) inflater.inflate(R.layout.fragment_gif_linear_search, container, false);

        bindUIElements(fragmentGifSearchLayout);

        layoutManager = new LinearLayoutManager(getActivity());
        // 0 is LinearLayoutManager.HORIZONTAL, so the list scrolls sideways.
        layoutManager.setOrientation(0);

        recyclerView.setLayoutManager(layoutManager);

        setPagination();

        editText.setTypeface(UIFactory.getTypeface(UIFactory.DEFAULT_FONT_KEY));
        editText.setOnEditorActionListener(textViewListener);

        // Resets to trending mode: with searchTerm null, the scroll listener keeps asking for
        // trending pages. The first page goes to gifImageApiCallback, which replaces the adapter.
        page = 1;
        searchTerm = null;
        Requests.trendingGifs(gifImageApiCallback, page);

        progressBar.setVisibility(View.VISIBLE);

        return fragmentGifSearchLayout;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The receiver is registered on the activity, so it is removed when the fragment's view
        // goes, even though the activity lives on.
        if (downloadCompleteReceiver != null) {
            getActivity().unregisterReceiver(downloadCompleteReceiver);
            downloadCompleteReceiver = null;
        }
    }

    //endregion

    //---------------------------------------------------------------------------------------------
    // region DownloadHostView
    //---------------------------------------------------------------------------------------------

    @Override
    public void registerDownloadReceiver(MediaUpload mediaUpload, final GifImage gifImage) {
        // Unregisters the earlier receiver before the field is overwritten, so it is not left
        // registered with no reference to remove it by.
        if (downloadCompleteReceiver != null) {
            getActivity().unregisterReceiver(downloadCompleteReceiver);
        }
        // The receiver carries the upload's remote id and URL and the GIF, so the presenter can
        // finish the upload once DownloadManager reports the download complete.
        downloadCompleteReceiver = new GifUploadHelper.DownloadReceiver(
                gifSearchPresenter, mediaUpload.getRemoteId(), mediaUpload.getRemoteUrl(), gifImage);
        getActivity().registerReceiver(downloadCompleteReceiver,
                new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    @Override
    public void unregisterDownloadReceiver() {
        // Expects a receiver to be registered; the field is cleared afterwards so onDestroyView
        // does not unregister it a second time.
        getActivity().unregisterReceiver(downloadCompleteReceiver);
        downloadCompleteReceiver = null;
    }

    //endregion

    //---------------------------------------------------------------------------------------------
    // region GifSearchFragment Helper Methods
    //---------------------------------------------------------------------------------------------

    private void bindUIElements(ViewGroup fragmentGifSearchLayout) {
        recyclerView = (RecyclerView) fragmentGifSearchLayout.findViewById(R.id.fragment_gifsearch_list);
        editText = (EditText) fragmentGifSearchLayout.findViewById(R.id.search_field);
        progressBar = fragmentGifSearchLayout.findViewById(R.id.fragment_gifsearch_progress);

        if (SHOW_SEARCH_BAR) {
            View searchContainer = fragmentGifSearchLayout.findViewById(R.id.search_bar_container);
            searchContainer.setVisibility(View.VISIBLE);
        }
    }

    private void setPagination() {
        recyclerView.addOnScrollListener(onScrollListener);
    }

    private void onVideoSelected(GifImage gifImage) {
        // A new VideoDownloadCache is made for each selection, bound to the current activity.
        VideoDownloadCache localDownloader = new VideoDownloadCache(getActivity());
        gifSearchPresenter.downloadGif(gifImage, localDownloader);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Guarded because onDestroy may run without onCreateView having built the layout manager.
        if (layoutManager != null) {
            layoutManager.removeAllViews();
            layoutManager = null;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Asks the presenter to fetch the room once the fragment leaves its activity.
        gifSearchPresenter.fetchRoom();
    }

    //endregion

    //---------------------------------------------------------------------------------------------
    // region Callbacks
    //---------------------------------------------------------------------------------------------

    private static class GifImageApiCallback extends RequestCallback<List<GifImage>, GifSearchFragment> {
        private GifImageApiCallback(GifSearchFragment fragment) {
            super(fragment);
        }

        @Override
        public void onSuccessCalled(List<GifImage> gifImageList, GifSearchFragment fragment) {
            if (fragment != null && fragment.getActivity() != null) {
                // Each first page, trending or a new search, gets a fresh adapter, so the old list
                // is thrown away and not merged.
                fragment.gifAdapter = new GifInlineAdapter(gifImageList, fragment.gifClickCallback, UIFactory.GIF_GRID_ROW_HEIGHT);
                fragment.recyclerView.setAdapter(fragment.gifAdapter);
                fragment.progressBar.setVisibility(View.GONE);

                StringUtils.hideKeyboard(fragment.getActivity(), fragment.editText);

                // Re-opens pagination; this also ends a block left by a page request whose
                // response a new search has made stale.
                fragment.isLoadingAllowed = true;
            }
        }

        @Override
        public void onFailureCalled(ApiException apiException, GifSearchFragment fragment) {
            // Shows the error only; the progress bar and isLoadingAllowed stay as they were.
            StringUtils.showError(apiException);
        }
    }

    private static class GifPaginatorApiCallback extends RequestCallback<List<GifImage>, GifSearchFragment> {
        private GifPaginatorApiCallback(GifSearchFragment fragment) {
            super(fragment);
        }

        @Override
        public void onSuccessCalled(List<GifImage> gifImageList, GifSearchFragment fragment) {
            // Appends to the adapter built by the first-page callback. A response meant for a list
            // that a new search has since replaced is dropped.
            if (fragment == null || fragment.getActivity() == null || fragment.gifPaginatorApiCallback != this) {
                return;
            }
            fragment.gifAdapter.append(gifImageList);
            fragment.gifAdapter.notifyDataSetChanged();

            fragment.isLoadingAllowed = true;
        }

        @Override
        public void onFailureCalled(ApiException apiException, GifSearchFragment fragment) {
            StringUtils.showError(apiException);
            if (fragment != null && fragment.gifPaginatorApiCallback == this) {
                // Rolls the page back so the next scroll asks for the same page again: if page 3
                // fails, page returns to 2 and the next request is again for 3.
                fragment.page--;
                fragment.isLoadingAllowed = true;
            }
        }
    }

    private static class OnScrollListener extends RecyclerView.OnScrollListener {

        private WeakReference<GifSearchFragment> gifSearchFragmentRef;

        public OnScrollListener(GifSearchFragment fragment) {
            gifSearchFragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            GifSearchFragment fragment = gifSearchFragmentRef.get();
            if (fragment != null) {
                // Reached the end when the visible count plus the first visible position covers
                // the total: with 4 children, first visible position 16 and 20 items, 4 + 16 >= 20
                // and the next page is requested.
                LinearLayoutManager layoutManager = fragment.layoutManager;

                fragment.visibleItemCount = layoutManager.getChildCount();
                fragment.totalItemCount = layoutManager.getItemCount();
                fragment.pastVisibleItems = layoutManager.findFirstVisibleItemPosition();

                if (fragment.isLoadingAllowed) {
                    if (fragment.visibleItemCount + fragment.pastVisibleItems >= fragment.totalItemCount) {

                        // Cleared before the request so further scroll events don't send duplicate
                        // requests while this one is pending.
                        fragment.isLoadingAllowed = false;

                        if (fragment.searchTerm == null) {
                            // Pre-increment, so from page 1 this requests page 2 and leaves page
                            // at 2.
                            Requests.trendingGifs(fragment.gifPaginatorApiCallback, ++fragment.page);

                        } else {
                            String queryUrl = fragment.searchTerm;
                            Requests.searchGif(fragment.gifPaginatorApiCallback, queryUrl, ++fragment.page);
                        }
                    }
                }
            }
        }
    }

    private static class OnEditorAction implements TextView.OnEditorActionListener {

        private WeakReference<GifSearchFragment> gifSearchFragmentRef;

        private OnEditorAction(GifSearchFragment fragment) {
            gifSearchFragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
            boolean handled = false;

            GifSearchFragment fragment = gifSearchFragmentRef.get();
            // IME_NULL is what the framework passes for the Enter key, so a hardware Enter starts
            // a search as well as the keyboard's search action.
            if (fragment != null && (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_NULL)) {
                fragment.page = 1;
                fragment.searchTerm = fragment.editText.getText().toString();
                // A new paginator callback makes any page response still in flight for the old
                // list fail its identity check and be ignored.
                fragment.gifPaginatorApiCallback = new GifPaginatorApiCallback(fragment);

                // The first page of a search uses gifImageApiCallback, so it replaces the adapter
                // and not appends to it.
                Requests.searchGif(fragment.gifImageApiCallback, fragment.searchTerm, fragment.page);
                StringUtils.hideKeyboard(fragment.getActivity(), fragment.editText );
                handled = true;
            }

            return handled;
        }
    }

    /**
     * Forwards a tap on a GIF preview to the fragment, while it still exists, which starts the
     * download.
     */
    private static class GifClickCallback implements GifInlineAdapter.GifItemPreviewViewHolder.GifClickCallback {

        private WeakReference<GifSearchFragment> gifSearchFragmentRef;

        private GifClickCallback(GifSearchFragment fragment) {
            gifSearchFragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void onGifSelected(GifImage gifImage) {
            GifSearchFragment fragment = gifSearchFragmentRef.get();
            if (fragment != null) {
                fragment.onVideoSelected(gifImage);
            }
        }
    }

    //endregion

}
