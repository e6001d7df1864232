// Stand-in for the Sileria toolkit (not served by any registry): AbstractListAdapter is a
// BaseAdapter over a list; subclasses make the row views.
package com.sileria.android.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class AbstractListAdapter<T> extends BaseAdapter {

    protected final Context ctx;
    private List<T> items;

    /** A null list counts as empty. */
    public AbstractListAdapter(Context context, List<T> items) {
        this.ctx = context;
        this.items = items;
    }

    /** Replaces the rows and refreshes the views. */
    public void setData(List<T> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public T get(int position) {
        return items.get(position);
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public T getItem(int position) {
        return get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
