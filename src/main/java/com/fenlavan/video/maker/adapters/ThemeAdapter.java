/*
 * Shows theme thumbnails in a grid, one drawable resource per ThemeItem, with a background frame
 * marking the theme at ImageToVideoMakerActivity.selectedThemeIndex. The adapter stores the
 * caller's list itself rather than a copy, so changes to that list show once the grid is redrawn.
 */
package com.fenlavan.video.maker.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlavan.video.maker.R;
import com.fenlavan.video.maker.activities.ImageToVideoMakerActivity;
import com.fenlavan.video.maker.helpers.PreferenceManager;
import com.fenlavan.video.maker.helpers.ThemeItem;

import java.util.ArrayList;

public class ThemeAdapter extends BaseAdapter {
    private Context context;
    private PreferenceManager preferenceManager = PreferenceManager.getInstance();
    private ArrayList<ThemeItem> themes;

    public ThemeAdapter(Context context, ArrayList<ThemeItem> themes) {
        this.themes = themes;
        this.context = context;
    }

    private class ThemeViewHolder {
        ImageView thumbnail;

        private ThemeViewHolder() {
        }
    }

    public int getCount() {
        return this.themes.size();
    }

    /**
     * The position itself serves as the item.
     */
    public Object getItem(int i) {
        return Integer.valueOf(i);
    }

    public long getItemId(int i) {
        return (long) i;
    }

    /**
     * A fresh row is inflated on every call and the offered view is not reused; the holder is set
     * as the tag and read straight back.
     */
    public View getView(int i, View view, ViewGroup viewGroup) {

        View itemView = ((LayoutInflater) this.context.getSystemService("layout_inflater")).inflate(R.layout.single_grid_item, null);
        ThemeViewHolder holder = new ThemeViewHolder();
        holder.thumbnail = (ImageView) itemView.findViewById(R.id.grid_image);
        TextView textView = (TextView) itemView.findViewById(R.id.tvThemeName);


        itemView.setTag(holder);
        ThemeViewHolder taggedHolder = (ThemeViewHolder) itemView.getTag();
        ThemeItem themeItem = this.themes.get(i);
        // Glide loads the thumbnail from the theme's drawable resource id.
        com.bumptech.glide.Glide.with(this.preferenceManager).load(Integer.valueOf(themeItem.getThumbnailRes())).into(taggedHolder.thumbnail);

        // The highlight follows the static selectedThemeIndex. A change there appears only when
        // the rows are drawn again.
        if (ImageToVideoMakerActivity.selectedThemeIndex == i) {
            holder.thumbnail.setBackgroundResource(R.drawable.select_thumb);
        } else {
            holder.thumbnail.setBackgroundResource(R.drawable.unselect_thumb);
        }
        return itemView;
    }
}
