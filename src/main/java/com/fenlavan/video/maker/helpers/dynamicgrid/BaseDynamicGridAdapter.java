package com.fenlavan.video.maker.helpers.dynamicgrid;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Base adapter of DynamicGridView. It keeps its own copy of the items, so a drag reorders this
 * copy while the caller's list changes only when the drop is reported to it.
 */
public abstract class BaseDynamicGridAdapter extends BaseAdapter {

    private final Context context;
    private final List<Object> items;

    /**
     * columnCount is the grid's column count; the grid itself takes its columns from the layout.
     */
    protected BaseDynamicGridAdapter(Context context, List<?> items, int columnCount) {
        this.context = context;
        this.items = new ArrayList<Object>(items);
    }

    public Context getContext() {
        return context;
    }

    public List<Object> getItems() {
        return items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Moves the item at from to to, shifting the items between them by one.
     */
    public void reorderItems(int from, int to) {
        items.add(to, items.remove(from));
        notifyDataSetChanged();
    }
}
