/*
 * Lists audio tracks, each with a title, a "Length : " line and an icon sized to the screen. The
 * adapter keeps its own copy of the given list, so later changes to the caller's list do not
 * appear. Tapping a row turns music on in the saved preferences and passes the track's path and
 * name to the hosting MusicSelaction activity, which the context must be.
 */
package com.fenlavan.video.maker.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenlavan.video.maker.R;
import com.fenlavan.video.maker.activities.MusicSelaction;
import com.fenlavan.video.maker.helpers.PreferenceManager;

import com.slideshow.video.core.model.AudioItem;

import java.util.ArrayList;

public final class MusicAdapter extends BaseAdapter {
    Context context;
    LayoutInflater inflater;
    ArrayList<AudioItem> items;

    public class MusicViewHolder {
        LinearLayout container;
        ImageView icon;
        TextView duration;
        TextView title;
    }

    public MusicAdapter(Context context, ArrayList<AudioItem> items) {
        this.context = context;
        this.items = new ArrayList();
        this.items.addAll(items);
        this.inflater = LayoutInflater.from(this.context);
        Typeface createFromAsset = Typeface.createFromAsset(this.context.getAssets(), "rob.ttf");
    }

    public int getCount() {
        return this.items.size();
    }

    public AudioItem getItem(int i) {
        this.items.get(i);
        return null;
    }

    public long getItemId(int i) {
        return i;
    }

    /**
     * Rows are reused through the tagged holder, so the view lookups run only when a row is first
     * inflated.
     */
    public View getView(final int i, View view, ViewGroup viewGroup) {
        MusicViewHolder musicViewHolder;
        if (view == null) {
            musicViewHolder = new MusicViewHolder();
            view = this.inflater.inflate(R.layout.row_music_select, null);
            musicViewHolder.title = (TextView) view.findViewById(R.id.row_title);
            musicViewHolder.duration = (TextView) view.findViewById(R.id.row_Duration);
            musicViewHolder.container = (LinearLayout) view.findViewById(R.id.llmusic);
            musicViewHolder.icon = (ImageView) view.findViewById(R.id.music_icon);
            view.setTag(musicViewHolder);
        } else {
            musicViewHolder = (MusicViewHolder) view.getTag();
        }
        // The icon is 123/1080 of the screen width by 123/1920 of its height, with integer
        // division. That gives 123x123 px on a 1080x1920 screen and 164x164 px on a 1440x2560
        // screen.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((this.context.getResources().getDisplayMetrics().widthPixels * 123) / 1080, (this.context.getResources().getDisplayMetrics().heightPixels * 123) / 1920);
        // The 20 margin is in raw pixels, not dp.
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        layoutParams.leftMargin = 20;
        musicViewHolder.icon.setLayoutParams(layoutParams);

        musicViewHolder.title.setText(this.items.get(i).getName());
        musicViewHolder.duration.setText("Length : " + this.items.get(i).getDuration());

        // The listener is set again on every bind, so a reused row always acts on its current
        // position i.
        musicViewHolder.container.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Music is marked as enabled before the chosen track is handed over.
                PreferenceManager.saveMusicEnabled(Boolean.valueOf(true));
                ((MusicSelaction) MusicAdapter.this.context).selectMusic(MusicAdapter.this.items.get(i).path, MusicAdapter.this.items.get(i).name);
            }
        });
        return view;
    }
}
