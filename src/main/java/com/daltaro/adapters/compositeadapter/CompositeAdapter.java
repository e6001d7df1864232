package com.daltaro.adapters.compositeadapter;

import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows several section adapters one after another in a single RecyclerView. The sections' view
 * types pass through unchanged, since a section reads them back from its holders; sections share
 * only the types of the holders they build alike (header, footer). Changes a section reports are
 * passed on at that section's offset.
 */
public class CompositeAdapter<A extends RecyclerView.Adapter> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final List<A> adapters = new ArrayList<>();
    /**
     * View type -> the section that last reported it, which builds its holders.
     */
    private final SparseIntArray sectionOfType = new SparseIntArray();

    /**
     * Appends a section after the ones already added; a section already shown is not added again.
     */
    public void addAdapter(A adapter) {
        if (adapters.contains(adapter)) {
            return;
        }
        adapters.add(adapter);
        adapter.registerAdapterDataObserver(new SectionObserver(adapter));
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (A adapter : adapters) {
            count += adapter.getItemCount();
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        int section = sectionAt(position);
        int sectionType = adapters.get(section).getItemViewType(position - offsetOf(section));
        sectionOfType.put(sectionType, section);
        return sectionType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return adapters.get(sectionOfType.get(viewType)).onCreateViewHolder(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int section = sectionAt(position);
        adapters.get(section).onBindViewHolder(holder, position - offsetOf(section));
    }

    private int sectionAt(int position) {
        int start = 0;
        for (int i = 0; i < adapters.size(); i++) {
            start += adapters.get(i).getItemCount();
            if (position < start) {
                return i;
            }
        }
        throw new IndexOutOfBoundsException("position " + position + " of " + start);
    }

    private int offsetOf(int section) {
        int offset = 0;
        for (int i = 0; i < section; i++) {
            offset += adapters.get(i).getItemCount();
        }
        return offset;
    }

    private class SectionObserver extends RecyclerView.AdapterDataObserver {
        private final A adapter;

        SectionObserver(A adapter) {
            this.adapter = adapter;
        }

        private int offset() {
            return offsetOf(adapters.indexOf(adapter));
        }

        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            notifyItemRangeChanged(offset() + positionStart, itemCount);
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            notifyItemRangeInserted(offset() + positionStart, itemCount);
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            notifyItemRangeRemoved(offset() + positionStart, itemCount);
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            notifyDataSetChanged();
        }
    }
}
