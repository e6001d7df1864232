/*
 * Lists hashtags for the composer, inflating one item layout per row and giving each holder the
 * composer screen when it is created and the selection listener when it is bound.
 */
package com.daltaro.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.creator.wassabiproductions.R;
import com.daltaro.adapters.viewholders.ComposerHashTagViewHolder;
import com.daltaro.model.Hashtag;
import com.daltaro.model.Screen;

import java.util.List;

public class ComposerHashTagAdapter extends AbstractRecyclerAdapter<Hashtag> {

    private Screen.ComposerScreen mComposerScreen;
    private ComposerHashTagSelectedListener mHashTagSelectedListener;

    public ComposerHashTagAdapter(List<Hashtag> data) {
        super(data);
    }

    /**
     * Read in onCreateViewHolder, so it must be set before holders are made; holders created
     * earlier keep the screen they were given.
     */
    public void setComposerScreen(Screen.ComposerScreen composerScreen) {
        mComposerScreen = composerScreen;
    }

    @Override
    public ComposerHashTagViewHolder onCreateViewHolder(ViewGroup group, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(group.getContext());
        ViewGroup view = (ViewGroup) layoutInflater
                .inflate(R.layout.composer_hashtag_recycler_item, group, false);
        return new ComposerHashTagViewHolder(view, mComposerScreen);
    }

    @Override public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        ComposerHashTagViewHolder hashTagViewHolder = (ComposerHashTagViewHolder) viewHolder;
        // The listener is passed at bind time, so one set later applies to every row bound after
        // that.
        hashTagViewHolder.populate(mData.get(position), mHashTagSelectedListener);
    }

    public void setHashTagSelectedListener(
            ComposerHashTagSelectedListener hashTagSelectedListener) {
        mHashTagSelectedListener = hashTagSelectedListener;
    }

    /**
     * Receives the hashtag that a row reports as selected.
     */
    public interface ComposerHashTagSelectedListener {
        void onHashTagSelected(Hashtag hashtag);
    }
}
