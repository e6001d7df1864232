package com.daltaro.adapters;

import android.support.v7.widget.RecyclerView;

import java.util.List;

/**
 * RecyclerView adapter over a list of items kept in mData; a null list shows no rows.
 */
public abstract class AbstractRecyclerAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected List<T> mData;

    public AbstractRecyclerAdapter() {
    }

    public AbstractRecyclerAdapter(List<T> data) {
        mData = data;
    }

    /**
     * Replaces the rows and redraws the list.
     */
    public void setData(List<T> data) {
        mData = data;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }
}
