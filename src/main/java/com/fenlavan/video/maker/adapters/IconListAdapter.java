/*
 * Uses the platform's one-line list row, a TextView, and puts the icon with the same index as a
 * left compound drawable.
 */
package com.fenlavan.video.maker.adapters;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

/**
 * One row per menu entry: the entry's icon at the left of its label.
 */
public class IconListAdapter extends ArrayAdapter<String> {

    private final int[] iconResIds;

    public IconListAdapter(Context context, String[] labels, int[] iconResIds) {
        super(context, android.R.layout.simple_list_item_1, labels);
        this.iconResIds = iconResIds;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView row = (TextView) super.getView(position, convertView, parent);
        // Labels beyond the icon array get resource 0, which clears any icon left on a recycled
        // row.
        row.setCompoundDrawablesWithIntrinsicBounds(position < iconResIds.length ? iconResIds[position] : 0, 0, 0, 0);
        row.setCompoundDrawablePadding(12);
        // Centres the label vertically against the icon.
        row.setGravity(Gravity.CENTER_VERTICAL);
        return row;
    }
}
