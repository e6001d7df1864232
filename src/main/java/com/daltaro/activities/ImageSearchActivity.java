/*
 * Lets the user search for an image, shows the results in a four-column grid and returns a chosen
 * one as a local file URI. A search action resets the page to 1, stores the query, shows the
 * spinner and hides the keyboard. InitialResultsCallback replaces the grid's adapter with new
 * results, while AppendResultsCallback adds to the current adapter. Tapping a result loads the
 * full bitmap, saves it to a file and finishes with RESULT_OK and the file's URI under "data";
 * going back gives RESULT_CANCELED. The scroll listener clears the canLoadMore flag near the end
 * of the list, and each successful result callback sets it again.
 */
package com.daltaro.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.creator.wassabiproductions.R;
import com.daltaro.StringUtils;
import com.daltaro.UIFactory;
import com.daltaro.adapters.ImageSearchAdapter;
import com.daltaro.model.BackendImage;
import com.daltaro.support.ApiException;
import com.daltaro.support.BitmapLoadingListener;
import com.daltaro.support.callback.RequestCallback;
import com.sileria.android.Resource;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;

@Deprecated
public class ImageSearchActivity extends BaseActivity {

    /**
     * These are written only by the scroll listener, which stores the child count in
     * firstVisibleItem and the first visible position in visibleItemCount. The end-of-list test
     * adds the two, so the swap does not change its result.
     */
    private int firstVisibleItem;
    private int visibleItemCount;
    private int totalItemCount;
    private String searchQuery;
    private int searchPage;

    /**
     * Starts true so the first scroll near the end can clear it. Both result callbacks set it back
     * to true.
     */
    private boolean canLoadMore = true;
    private EditText searchField;
    private ProgressBar progressBar;
    private RecyclerView resultsList;
    private GridLayoutManager layoutManager;
    private ImageSearchAdapter adapter;
    private ImageItemClickListener itemClickListener;
    private AppendResultsCallback appendCallback;
    private InitialResultsCallback initialCallback;

    @Override
    protected void createPage(Bundle savedInstanceState) {
        setContentView(R.layout.activity_image_search);
        findViewById(R.id.imagesearch_close).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                onBackPressed();
            }
        });

        searchField = (EditText) findViewById(R.id.search_field);
        searchField.clearFocus();
        progressBar = (ProgressBar) findViewById(R.id.imagesearch_progress);
        resultsList = (RecyclerView) findViewById(R.id.imagesearch_list);
        progressBar.setVisibility(View.GONE);

        appendCallback = new AppendResultsCallback(this);
        initialCallback = new InitialResultsCallback(this);
        layoutManager = new GridLayoutManager(this, 4);
        resultsList.setLayoutManager(layoutManager);
        attachScrollListener();

        searchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override public boolean onEditorAction(TextView v, int action, KeyEvent event) {
                boolean isDone = false;
                // A hardware Enter key reports IME_NULL, so Enter and the keyboard's search key
                // both run a search. Any other action returns false and falls through to default
                // handling.
                if ((action == EditorInfo.IME_ACTION_SEARCH) || (action == EditorInfo.IME_NULL)) {
                    searchPage = 1;
                    searchQuery = searchField.getText().toString();
                    progressBar.setVisibility(View.VISIBLE);
                    isDone = true;
                    StringUtils.hideKeyboard(ImageSearchActivity.this, searchField);
                }
                return isDone;
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        setResult(RESULT_CANCELED, getIntent());
    }

    private static class AppendResultsCallback extends RequestCallback {

        public AppendResultsCallback(ImageSearchActivity activity) {
            super(activity);
        }

        @Override public void onSuccessCalled(Object response, Object activity) {
            appendResults((List<BackendImage>)response, (ImageSearchActivity)activity);
        }

        @Override public void onFailureCalled(ApiException exception, Object activity) {
            handleFailure(exception, (ImageSearchActivity)activity);
        }

        /**
         * Works only once showResults has created an adapter. Before that, the images are dropped
         * and canLoadMore is left unchanged.
         */
        public void appendResults(List<BackendImage> images, ImageSearchActivity activity) {
            ImageSearchAdapter adapter = activity.adapter;
            if (adapter != null) {
                adapter.append(images);
                adapter.notifyDataSetChanged();
                activity.canLoadMore = true;
            }
        }

        public void handleFailure(ApiException exception, ImageSearchActivity activity) {
            StringUtils.reportError(exception);
        }
    }

    private static class InitialResultsCallback extends RequestCallback {

        public InitialResultsCallback(ImageSearchActivity activity) {
            super(activity);
        }

        @Override public void onSuccessCalled(Object response, Object activity) {
            showResults((List<BackendImage>)response, (ImageSearchActivity)activity);
        }

        @Override public void onFailureCalled(ApiException exception, Object activity) {
            handleFailure(exception, (ImageSearchActivity)activity);
        }

        /**
         * Each search installs a fresh adapter and click listener instead of clearing the old
         * ones, so the earlier query's results go away with their adapter.
         */
        public void showResults(List<BackendImage> images, ImageSearchActivity activity) {
            ImageSearchAdapter adapter = new ImageSearchAdapter(images, activity);
            ImageItemClickListener itemClickListener = new ImageItemClickListener(activity);
            activity.adapter = adapter;
            activity.itemClickListener = itemClickListener;
            activity.resultsList.setAdapter(adapter);
            adapter.setOnItemClickListener(itemClickListener);
            adapter.notifyDataSetChanged();
            activity.progressBar.setVisibility(View.GONE);
            activity.canLoadMore = true;
        }

        public void handleFailure(ApiException exception, ImageSearchActivity activity) {
            // A failure is only reported: the spinner shown by the search action stays visible and
            // canLoadMore keeps its value.
            StringUtils.reportError(exception);
        }
    }

    /**
     * Holds the activity weakly, so load results that arrive after the activity is gone do
     * nothing. A cancellation still clears the cell's progress.
     */
    private static class ImageItemClickListener implements ImageSearchAdapter.OnItemClickListener {

        private WeakReference<ImageSearchActivity> activityRef;

        public ImageItemClickListener(ImageSearchActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override public void onItemClicked(final BackendImage image, final ImageSearchAdapter.BackEndImageRenderer renderer) {
            renderer.setProgress(true);
            // The throwaway ImageView only gives the loader a target; the bitmap is used in the
            // completion callback.
            ImageView temp = new ImageView(activityRef.get());
            com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(image.getUrl(), temp, new BitmapLoadingListener() {
                @Override public void loadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    ImageSearchActivity activity = activityRef.get();
                    if (activity != null) {
                        File file = StringUtils.saveBitmap(loadedImage);
                        renderer.setProgress(false);
                        Intent returnIntent = activity.getIntent();
                        // If saving failed, the progress is cleared but the activity stays open
                        // with no result set, so another image can be picked.
                        if (file != null && file.exists()) {
                            returnIntent.putExtra("data", Uri.fromFile(file).toString());
                            activity.setResult(RESULT_OK, returnIntent);
                            activity.finish();
                        }
                    }
                }

                @Override public void onLoadingFailed(String imageUri, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
                    ImageSearchActivity activity = activityRef.get();
                    if (activity != null) {
                        UIFactory.showMessage(activity, Resource.getString(R.string.error_image_download_failed));
                        renderer.setProgress(false);
                    }
                }

                @Override public void onLoadingCancelled(String imageUri, View view) {
                    renderer.setProgress(false);
                }
            });
        }
    }

    private void attachScrollListener() {
        resultsList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                firstVisibleItem = layoutManager.getChildCount();
                totalItemCount = layoutManager.getItemCount();
                visibleItemCount = layoutManager.findFirstVisibleItemPosition();
                // Example: 12 children on screen, first visible position 40 and 52 items gives 52
                // >= 52, so the flag is cleared until a result callback sets it again.
                if (canLoadMore && (firstVisibleItem + visibleItemCount >= totalItemCount)) {
                    canLoadMore = false;
                }
            }
        });
    }
}
