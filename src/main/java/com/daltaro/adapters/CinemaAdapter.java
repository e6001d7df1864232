/*
 * Feeds a RecyclerView of festival contents, each wrapped in a ViewedContent, and picks one of
 * several cinema view holders from the content's type string. The list starts as three entries: an
 * empty header, the given content and an empty footer. Binding, attaching and detaching are passed
 * on to the holder itself. removeContent drops entries by id and closes the presenter once the
 * list is empty. The top and bottom flags are only stored for callers, and a spinner entry in the
 * list marks pagination.
 */
package com.daltaro.adapters;

import android.graphics.Color;
import android.support.annotation.IntDef;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.creator.wassabiproductions.R;
import com.daltaro.StringUtils;
import com.daltaro.adapters.viewholders.CinemaImageViewHolder;
import com.daltaro.adapters.viewholders.CinemaInertViewHolder;
import com.daltaro.adapters.viewholders.CinemaVideoViewHolder;
import com.daltaro.adapters.viewholders.CinemaViewHolder;
import com.daltaro.adapters.viewholders.CinemaYoutubeViewHolder;
import com.daltaro.model.Screen;
import com.daltaro.model.festival.Content;
import com.daltaro.model.festival.FestivalComponentFacade;
import com.daltaro.model.festival.RemoteAsset;
import com.daltaro.model.festival.ViewedContent;
import com.daltaro.presenters.CinemaFeedPresenter;
import com.daltaro.net.Requests;
import com.daltaro.net.TrackingRequest;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

public class CinemaAdapter extends RecyclerView.Adapter<CinemaViewHolder> {
    /**
     * Size of the list exactly as the constructor builds it (header, content, footer);
     * onCreateViewHolder compares against it to tell that only the first content is present.
     */
    private static final int INITIAL_SIZE_INCLUDING_HEADER_FOOTER = 3;
    /**
     * Index of the single content that sits between the header and the footer in the initial list.
     */
    private static final int INITIAL_ITEM_POSITION = 1;

    /**
     * Source-only annotation that limits view-type ints to the constants below; it is not kept at
     * runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({ITEM_UNKNOWN, ITEM_VIDEO, ITEM_IMAGE, ITEM_YOUTUBE, ITEM_SPINNER, ITEM_EMPTY})
    public @interface CinemaItemViewType {
    }

    /**
     * Returned for any type string the switch in getItemViewType doesn't know; onCreateViewHolder
     * then sends an error ping and shows the empty layout.
     */
    public static final int ITEM_UNKNOWN = -1;
    public static final int ITEM_VIDEO = 1;
    public static final int ITEM_IMAGE = 0;
    public static final int ITEM_YOUTUBE = 2;
    public static final int ITEM_SPINNER = 3;
    public static final int ITEM_EMPTY = 4;

    private CinemaFeedPresenter mCinemaPresenter;

    /**
     * Set only through setReachedTop and setReachedBottom; the adapter never changes them on its
     * own.
     */
    private boolean mHasReachedTop = false;
    private boolean mHasReachedBottom = false;

    private List<ViewedContent> mViewedContents = new ArrayList<>();

    private Screen.CinemaScreen mCinemaScreen;

    public CinemaAdapter(ViewedContent content, CinemaFeedPresenter parent,
            Screen.CinemaScreen cinemaScreen) {
        // One empty entry object is added twice, so the header and the footer are the same
        // instance.
        ViewedContent emptyContent = ViewedContent
                .getEmptyViewedContent(ViewedContent.EMPTY_ID, "empty");

        // The list starts with the content between an empty header and footer
        mViewedContents.add(emptyContent);
        mViewedContents.add(content);
        mViewedContents.add(emptyContent);

        mCinemaPresenter = parent;
        mCinemaScreen = cinemaScreen;
    }

    @Override public int getItemCount() {
        return mViewedContents.size();
    }

    /**
     * Maps the content type string to a view type. "gif" reuses the video holder, "text" the image
     * holder (its caption alone), and a video with a null remote asset list also gets the plain
     * video holder.
     */
    @Override @CinemaAdapter.CinemaItemViewType public int getItemViewType(int position) {
        ViewedContent viewedContent = getData(position);
        Content content = viewedContent.getContent();

        int viewType;
        switch (content.getType()) {
            case "text":
            case "image":
                viewType = ITEM_IMAGE;
                break;
            case "video":
                // Only the first remote asset's source decides the holder: assets [youtube, other]
                // give ITEM_YOUTUBE, while [other, youtube] give ITEM_VIDEO.
                List<RemoteAsset> remoteAssets = content.getVideo().getRemoteAssets();
                viewType = remoteAssets != null && !remoteAssets.isEmpty()
                        && "youtube".equals(remoteAssets.get(0).getSource())
                        ? ITEM_YOUTUBE : ITEM_VIDEO;
                break;
            case "gif":
                viewType = ITEM_VIDEO;
                break;
            case "spinner":
                viewType = ITEM_SPINNER;
                break;
            case "empty":
                viewType = ITEM_EMPTY;
                break;
            default:
                viewType = ITEM_UNKNOWN;
                break;
        }

        return viewType;
    }

    @Override public CinemaViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        CinemaViewHolder cinemaViewHolder;
        // Video, image and YouTube rows share the row_cinema layout and differ only in holder
        // class; spinner and empty rows get inert holders on a transparent background.
        switch (viewType) {
            case ITEM_VIDEO:
                View videoView = layoutInflater.inflate(R.layout.row_cinema, parent, false);
                cinemaViewHolder =
                        new CinemaVideoViewHolder(videoView, mCinemaScreen, mCinemaPresenter);
                break;
            case ITEM_IMAGE:
                View imageView = layoutInflater.inflate(R.layout.row_cinema, parent, false);
                cinemaViewHolder =
                        new CinemaImageViewHolder(imageView, mCinemaScreen, mCinemaPresenter);
                break;
            case ITEM_YOUTUBE:
                View youTubeView = layoutInflater.inflate(R.layout.row_cinema, parent, false);
                cinemaViewHolder =
                        new CinemaYoutubeViewHolder(youTubeView, mCinemaScreen, mCinemaPresenter);
                break;
            case ITEM_SPINNER:
                View loadingView =
                        layoutInflater.inflate(R.layout.row_cinema_loading, parent, false);
                loadingView.setBackgroundColor(Color.TRANSPARENT);
                cinemaViewHolder = new CinemaInertViewHolder(loadingView);
                break;
            case ITEM_EMPTY:
                View emptyView = layoutInflater.inflate(R.layout.row_cinema_empty, parent, false);
                emptyView.setBackgroundColor(Color.TRANSPARENT);
                cinemaViewHolder = new CinemaInertViewHolder(emptyView);
                break;
            default:
                // An unknown view type sends a tracking ping with the type number appended, then
                // falls back to the empty layout so the list still renders.
                Requests.sendTrackingPingForAppError(TrackingRequest.CLIENT_ERROR_CINEMA_ADAPTER_ILLEGAL_VIEWTYPE,
                        "Error encountered while rendering this content! We have notified our team._viewType_"
                                + viewType);
                View unknownView = layoutInflater.inflate(R.layout.row_cinema_empty, parent, false);
                cinemaViewHolder = new CinemaInertViewHolder(unknownView);
                break;
        }
        // While the list still has its initial three entries, every holder created here, whatever
        // its type, gets focus set to that sole content.
        if (mViewedContents.size() == INITIAL_SIZE_INCLUDING_HEADER_FOOTER) {
            ViewedContent firstContent = mViewedContents.get(INITIAL_ITEM_POSITION);
            cinemaViewHolder.setHasFocus(firstContent.getContent());
        }
        return cinemaViewHolder;
    }

    @Override public void onBindViewHolder(CinemaViewHolder holder, int position) {
        // The holder does its own population from the ViewedContent at this position.
        holder.onBindViewHolder(getData(position));
    }

    @Override public void onViewAttachedToWindow(CinemaViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // Attach and detach reach the holder only after RecyclerView's default handling has run.
        holder.onAttached();
    }

    @Override public void onViewDetachedFromWindow(CinemaViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        holder.onDetached();
    }

    private ViewedContent getData(int position) {
        return mViewedContents.get(position);
    }

    /**
     * Removes every entry whose content id equals id, notifying each removal at its own index so
     * the animations match the data. Synchronized, so two removals can't run through the list at
     * once. It returns early when the id or the list is empty.
     */
    public synchronized void removeContent(final String id) {
        if (StringUtils.isEmpty(id) || StringUtils.isEmpty(mViewedContents)) {
            // There's nothing for us to do here
            return;
        }

        for (int i = 0; i < mViewedContents.size(); i++) {
            if (id.equals(mViewedContents.get(i).getContent().getId())) {
                mViewedContents.remove(i);
                notifyItemRemoved(i); // Notify adapter of the removal, with data in correct position
                i--; // The next entry has shifted into this index; check it on the next pass

                // When the last entry is gone the presenter is closed and the scan stops, since no
                // index is left to check.
                if (mViewedContents.size() == 0) {
                    mCinemaPresenter.close();
                    break;
                }

            }
        }

    }

    public boolean hasReachedTop() {
        return mHasReachedTop;
    }

    public boolean hasReachedBottom() {
        return mHasReachedBottom;
    }

    /**
     * True when any entry's content id equals SPINNER_ID, ignoring case; it scans the whole list
     * and stops at the first match.
     */
    public boolean isPaginating() {
        boolean isPaginating = false;
        for (ViewedContent viewedContent : mViewedContents) {
            String contentId = FestivalComponentFacade.getContentId(viewedContent);
            if (ViewedContent.SPINNER_ID.equalsIgnoreCase(contentId)) {
                isPaginating = true;
                break;
            }
        }
        return isPaginating;
    }

    /**
     * Hands out the adapter's own list, not a copy, so a caller's changes alter the data with no
     * notify call.
     */
    public List<ViewedContent> getViewedContents() {
        return mViewedContents;
    }

    public void setReachedTop(boolean reachedTop) {
        mHasReachedTop = reachedTop;
    }

    public void setReachedBottom(boolean reachedBottom) {
        mHasReachedBottom = reachedBottom;
    }
}
