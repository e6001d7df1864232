package com.daltaro.model;

import android.os.AsyncTask;

import com.daltaro.AppConfig;
import com.daltaro.StringUtils;
import com.daltaro.support.ApiException;
import com.daltaro.support.AppException;
import com.daltaro.support.callback.ResponseCallback;
import com.daltaro.net.commands.ApiCommand;
import com.daltaro.net.commands.FeedCommand;
import com.daltaro.net.commands.StreamWithMarqueeCommand;
import com.sileria.util.EventListenerList;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * This is a paged stream for one screen. It fetches pages through an ApiCommand, deduplicates each
 * response on an AsyncTask, and notifies listeners from onPostExecute.
 */
public class Stream<T extends AbstractSequence> {

    private final String mScreenId;         // The ID of the screen that contains this stream
    private final String mStreamUrl;        // Complete url of the stream
    private int mStreamPage = 1;            // The current page number of the stream
    private boolean mHasNext = true;        // There is more data
    private List<T> mMarqueeData;           // List of data contained in the marquee
    private List<T> mStreamData;            // List of data contained in the stream excluding the marquee and duplicates
    private List<T> mCurrentPageData;       // List of data contained in the current page excluding the marquee and duplicates
    private ResponseCallback<? extends Entity> mApiCallbackListener;
    private ApiCommand mApiCommand;

    private EventListenerList mListeners = new EventListenerList();

    /**
     * Construction already starts the first page fetch. A streamType other than
     * "stream-with-marquee" or "feed" leaves mApiCommand null, so getFirstPage and getNextPage
     * then throw NullPointerException.
     */
    Stream(String screenId, String streamUrl, String streamType) {
        // These are capacity hints only; the stream list reserves room for five pages.
        mMarqueeData = new ArrayList<T>(AppConfig.SEQUENCE_PER_PAGE);
        mStreamData = new ArrayList<T>(AppConfig.SEQUENCE_PER_PAGE * 5);
        mCurrentPageData = new ArrayList<T>(AppConfig.SEQUENCE_PER_PAGE);
        mScreenId = screenId;
        mStreamUrl = streamUrl;

        initializeStream(streamType);
    }

    public String getStreamUrl() {
        return mStreamUrl;
    }

    public int getStreamPage(){
        return mStreamPage;
    }

    public void setStreamPage(int page){
        mStreamPage = page;
    }

    public List<T> getStreamData(){
        return mStreamData;
    }

    public List<T> getMarqueeData() {
        return mMarqueeData;
    }

    public List<T> getCurrentPageData() {
        return mCurrentPageData;
    }

    public boolean hasNext() {
        return mHasNext;
    }

    /**
     * The page number is read back from the command rather than counted here, so it always follows
     * the command's own counter.
     */
    public void getFirstPage() {
        mApiCommand.executeFirstPage();
        mStreamPage = mApiCommand.getPage();
    }

    public void getNextPage() {
        mApiCommand.executeNextPage();
        mStreamPage = mApiCommand.getPage();
    }

    public ResponseCallback getApiCallbackListener(){
        return mApiCallbackListener;
    }

    /**
     * An AppException is logged and not rethrown, so the stream can be left without a command.
     */
    private void initializeStream(String apiStreamCommand) {
        try{
            if(apiStreamCommand.equals("stream-with-marquee")) {
                mApiCallbackListener = new StreamWithMarqueeListener(this);
                // This unchecked cast holds because the listener created just above implements
                // ResponseCallback<StreamWithMarquee>.
                mApiCommand = new StreamWithMarqueeCommand.Builder().callback(
                        (ResponseCallback<StreamWithMarquee>) mApiCallbackListener).streamId(mStreamUrl).build();
                mApiCommand.executeFirstPage();
            }else if(apiStreamCommand.equals("feed")) {
                mApiCallbackListener = new StreamWithFeedListener(this);
                mApiCommand = new FeedCommand.Builder().callback(
                        (ResponseCallback<Feed>) mApiCallbackListener).streamId(mStreamUrl).build();
                mApiCommand.executeFirstPage();
            }
        }catch (AppException appException) {
            StringUtils.log(appException);
        }
    }

    /**
     * This runs inside DeDuplicateMarqueeTask.onPostExecute, on the main thread.
     */
    public void DeDuplicateStreamWithMarquee(StreamWithMarquee streamWithMarqueeSequences){
        List<Sequence> marqueePageData = streamWithMarqueeSequences.getMarquee();
        List<Sequence> currentPageData = streamWithMarqueeSequences.getContent();
        HashSet<Object> hashSet;

        // The marquee is only taken from the first page and ignored for later page fetches
        mCurrentPageData = (List<T>) currentPageData;
        // The current-page list is replaced by reference, so it is the response's own list.
        if(mStreamPage == 1){
            mMarqueeData = (List<T>) marqueePageData;
        }

        // If total page size is greater than zero, we know we can fetch more data
        mHasNext = currentPageData.size() > 0;

        // Earlier items come first, followed by new page items not already present; equality is
        // decided by the items' equals and hashCode. Example: a stream of [A, B] and a page of [B,
        // C] gives [A, B, C]. On page 1 the stream becomes just the deduplicated page. The set is
        // built before the clear below, which is why the old items survive.
        hashSet = new LinkedHashSet<Object>();
        if(mStreamPage > 1) {
            hashSet.addAll(mStreamData);
        }
        hashSet.addAll(currentPageData);

        // Release old stream data
        mStreamData.clear();
        // mStreamData keeps its identity, so a list obtained earlier from getStreamData sees the
        // update.
        mStreamData.addAll((HashSet) hashSet);
    }

    public void DeDuplicateStreamFeed(Feed feedData){
        List<T> sequences = (List<T>) feedData.getItems();
        // On page 1, the stream list is emptied first so that it ends up holding only the
        // deduplicated page, while keeping its identity.
        if(mStreamPage == 1){
            mStreamData.clear();
        }
        HashSet<Object> hashSet;

        // If total page size is greater than zero, we know we can fetch more data
        mHasNext =  sequences.size() > 0 ;

        // The feed keeps the same order as the marquee path: old items come first, then the
        // new page. Example: [A, B] plus [B, C] gives [A, B, C].
        hashSet = new LinkedHashSet<Object>(mStreamData);

        hashSet.addAll(sequences);

        // Release old stream data
        mStreamData.clear();
        mStreamData.addAll((HashSet) hashSet);
    }

    void addListener(StreamListener listener) {
        mListeners.add(StreamListener.class, listener);
    }

    void removeListener(StreamListener listener) {
        mListeners.remove(StreamListener.class, listener);
    }

    /**
     * Each task is kept so that a newer response can cancel one still running. onPostExecute sets
     * it back to null.
     */
    private AsyncTask mDeDuplicateStreamWithMarquee;
    private AsyncTask mDeDuplicateStreamWithFeed;

    private void notifyChange() {
        Object[] listeners = mListeners.getListenerList();
        // The array holds (type, listener) pairs, so i steps by two and the listener sits at i +
        // 1. Listeners are called in reverse list order.
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            StreamListener listener = (StreamListener) listeners[i + 1];
            listener.onStreamChanged(Stream.this);
        }
    }

    /**
     * Inform observers of a failure
     *
     * @param apiException The exception that occurred
     */
    private void notifyFailure(ApiException apiException) {
        Object[] listeners = mListeners.getListenerList();
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            StreamListener listener = (StreamListener) listeners[i + 1];
            listener.onStreamFailure(apiException);
        }
    }

    @Override
    public String toString() {
        return "Stream{" +
                "mScreenId=" + mScreenId +
                ", mStreamUrl=" + mStreamUrl +
                ", mStreamPage=" + mStreamPage +
                ", mStreamData=" + mStreamData +
                ", mMarqueeData=" + mMarqueeData +
                '}';
    }

    /**
     * Checks if this Stream is equal to another by screen ID
     *
     * @param other The other Stream to compare to
     * @return true if both Streams have the same screen ID, false otherwise
     */
    @Override
    public boolean equals(Object other) {
        // Equality and hashCode use only mScreenId, so two streams on one screen with different
        // URLs compare equal.
        if (this == other) {
            return true;
        }

        if (other == null || !(other instanceof Stream)) {
            return false;
        }

        Stream that = (Stream) other;
        return mScreenId != null ? mScreenId.equals(that.mScreenId) : that.mScreenId == null;
    }

    /**
     * Generates a hash code for this Stream
     *
     * @return The integer hash code of the screen ID, or 0 if the screen ID is null
     */
    @Override
    public int hashCode() {
        return mScreenId != null ? mScreenId.hashCode() : 0;
    }

    interface StreamListener {
        void onStreamChanged(Stream stream);
        void onStreamFailure(ApiException apiException);
    }

    /**
     * onPostExecute runs on the main thread, so listeners are notified there. A cancelled task
     * gets onCancelled instead, so it neither notifies nor clears its field.
     */
    public static class DeDuplicateFeedTask extends AsyncTask<Feed, Void, Void> {
        Stream mStream;
        Feed mFeed;
        public DeDuplicateFeedTask(Stream stream) {
            mStream = stream;
        }

        @Override
        protected Void doInBackground(Feed... sequences) {
            // Only the first argument is used.
            mFeed = sequences[0];
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            mStream.DeDuplicateStreamFeed(mFeed);
            mStream.notifyChange();
            mStream.mDeDuplicateStreamWithFeed = null;
        }
    }

    public static class DeDuplicateMarqueeTask extends AsyncTask<StreamWithMarquee, Void, Void> {
        Stream mStream;
        StreamWithMarquee mResponse;
        public DeDuplicateMarqueeTask(Stream stream) {
            mStream = stream;
        }

        @Override
        protected Void doInBackground(StreamWithMarquee... sequences) {
            mResponse = sequences[0];
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            mStream.DeDuplicateStreamWithMarquee(mResponse);
            mStream.notifyChange();
            mStream.mDeDuplicateStreamWithMarquee = null;
        }
    }

    private static class StreamWithMarqueeListener implements ResponseCallback<StreamWithMarquee> {
        private Stream mStreamReference;

        public StreamWithMarqueeListener(Stream streamReference) {
            mStreamReference = streamReference;
        }

        @Override
        public void onSuccess(StreamWithMarquee response) {
            // Only a RUNNING task is cancelled. cancel(true) interrupts the thread and skips
            // onPostExecute, where the dedupe method runs.
            if(mStreamReference.mDeDuplicateStreamWithMarquee != null
                    && mStreamReference.mDeDuplicateStreamWithMarquee.getStatus()
                    == AsyncTask.Status.RUNNING) {
                mStreamReference.mDeDuplicateStreamWithMarquee.cancel(true);
            }
            mStreamReference.mDeDuplicateStreamWithMarquee =
                    new DeDuplicateMarqueeTask(mStreamReference).execute(response);
        }

        @Override
        public void onFailure(ApiException exception) {
            // Listeners are told of the failure before it is logged.
            mStreamReference.notifyFailure(exception);
            StringUtils.log(exception);
        }
    }

    private static class StreamWithFeedListener implements ResponseCallback<Feed> {
        private Stream mStreamReference;

        public StreamWithFeedListener(Stream
                                              streamReference) {
            mStreamReference = streamReference;
        }

        @Override
        public void onSuccess(Feed response) {
            if(mStreamReference.mDeDuplicateStreamWithFeed != null
                    && mStreamReference.mDeDuplicateStreamWithFeed.getStatus()
                        == AsyncTask.Status.RUNNING) {
                mStreamReference.mDeDuplicateStreamWithFeed.cancel(true);
            }
            mStreamReference.mDeDuplicateStreamWithFeed =
                    new DeDuplicateFeedTask(mStreamReference).execute(response);
        }

        @Override
        public void onFailure(ApiException exception) {
            mStreamReference.notifyFailure(exception);
            StringUtils.log(exception);
        }
    }
}
