package com.daltaro.adapters.compositeadapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows several section adapters one after another in a single RecyclerView. Each section keeps
 * its own view types: they are mapped to composite types, so equal numbers from two sections don't
 * clash. Changes a section reports are passed on at that section's offset.
 */
public class CompositeAdapter<A extends RecyclerView.Adapter> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final List<A> adapters = new ArrayList<>();
    /**
     * Composite view type n stands for {section index, section view type} at index n.
     */
    private final List<int[]> viewTypes = new ArrayList<>();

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
        for (int i = 0; i < viewTypes.size(); i++) {
            int[] type = viewTypes.get(i);
            if (type[0] == section && type[1] == sectionType) {
                return i;
            }
        }
        viewTypes.add(new int[]{section, sectionType});
        return viewTypes.size() - 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int[] type = viewTypes.get(viewType);
        return adapters.get(type[0]).onCreateViewHolder(parent, type[1]);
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
