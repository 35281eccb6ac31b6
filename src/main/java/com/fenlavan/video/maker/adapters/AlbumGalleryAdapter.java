/*
 * Backs a RecyclerView over a MediaStore-style cursor that shows either albums or the images of
 * one album. Albums get one row per bucket with image and selected counts; images get a
 * tap-to-select mark. The caller sets the cursor and mode through updateCursor, and the layout
 * manager, cap and listener through setters. A tap on an album row reports the bucket id and name.
 * A tap on an image row runs toggleSelection, then redraws that row with the "selection" payload.
 * Selected URIs and per-bucket counts live in static collections, so every instance shares one
 * selection until setSelectedUris or restoreSelection replaces it.
 */
package com.fenlavan.video.maker.adapters;

import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.core.view.ViewCompat;

import com.bumptech.glide.Glide;

import com.fenlavan.video.maker.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class AlbumGalleryAdapter extends RecyclerView.Adapter<AlbumGalleryAdapter.GalleryHolder> {
    /**
     * Total images per bucket, keyed by the bucket id as a decimal string (bucket 42 is stored
     * under "42"). This class only reads it, and album rows show 0 for a bucket with no entry.
     */
    public static final HashMap<String, Integer> bucketImageCounts = new HashMap<>();
    /**
     * Static, so the picks outlive the adapter and are shared by every instance. The order is the
     * order of selection, and contains and remove match entries with Uri.equals.
     */
    public static final List<Uri> selectedUris = new LinkedList<>();
    /**
     * Selected images per bucket, under the same string keys as bucketImageCounts. toggleSelection
     * keeps it in step with selectedUris, and restoreSelection replaces it as a whole.
     */
    public static final HashMap<String, Integer> bucketSelectedCounts = new HashMap<>();

    private SelectionListener listener;
    /**
     * When set, notifySelectionChanged redraws only the visible rows instead of the whole list.
     */
    private LinearLayoutManager layoutManager;
    /**
     * Every read moves the cursor, so each read helper positions it first. A null or closed cursor
     * counts as an empty list.
     */
    private Cursor cursor;
    // 1 lists the images of an album, any other value lists the albums
    private int mode = 0;
    // Selecting more images than this is refused (onSelectionCleared instead of onCountChanged)
    private int maxSelection = Integer.MAX_VALUE;

    /**
     * Each callback is optional, since every call site skips a null listener.
     */
    public interface SelectionListener {
        void onCountChanged(int count);
        void onAlbumSelected(long bucketId, String title);
        void onSelectionCleared();
    }

    /**
     * Common base for both row kinds, so onBindViewHolder can load the thumbnail without knowing
     * which kind it has.
     */
    abstract class GalleryHolder extends RecyclerView.ViewHolder {
        final ImageView thumbnail;

        private GalleryHolder(View view) {
            super(view);
            this.thumbnail = view.findViewById(R.id.ivThumbImg);
        }
    }

    /**
     * Image-mode row, view type 1. A tap toggles the image under it and reports the new total, or
     * calls onSelectionCleared when the cap refused the toggle.
     */
    class SelectableImageHolder extends GalleryHolder implements View.OnClickListener {
        ImageView checkImage;

        private SelectableImageHolder(View view) {
            super(view);
            view.setOnClickListener(this);
            this.checkImage = (ImageView) view.findViewById(R.id.ivImgSelection);
            RelativeLayout relative_container = (RelativeLayout) view.findViewById(R.id.relative);

            Resources.getSystem().getDisplayMetrics();

        }

        public void onClick(View view) {
            int position = getAdapterPosition();
            // NO_POSITION occurs while the adapter is being updated; there is no row to read then,
            // so the tap is ignored.
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            // Only a real change redraws the check mark; a refused toggle leaves the row as it
            // was.
            boolean toggled = toggleSelection(position);
            if (toggled) {
                AlbumGalleryAdapter.this.notifyItemChanged(position, "selection");
            }
            if (listener != null) {
                SelectionListener callback = AlbumGalleryAdapter.this.listener;
                if (toggled) {
                    callback.onCountChanged(selectedUris.size());
                } else {
                    callback.onSelectionCleared();
                }
            }
        }
    }

    /**
     * Album-mode row. A tap passes the row's stable id and the bucket name to onAlbumSelected; in
     * album mode that id is the bucket_id.
     */
    private class AlbumHolder extends GalleryHolder implements View.OnClickListener {
        TextView countText;
        RelativeLayout selectedContainer;
        TextView selectedText;
        TextView titleText;

        private AlbumHolder(View view) {
            super(view);
            this.titleText = view.findViewById(R.id.tvAlbumTitle);
            this.countText = view.findViewById(R.id.tvCount);
            this.selectedText = view.findViewById(R.id.tvSelected);
            LinearLayout ll = (LinearLayout) view.findViewById(R.id.layList2);
            this.selectedContainer = view.findViewById(R.id.relative_textselected);
            view.setOnClickListener(this);
        }

        public void onClick(View view) {
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            if (listener != null) {
                AlbumGalleryAdapter.this.listener.onAlbumSelected(getItemId(), AlbumGalleryAdapter.this.getDisplayName(position));
            }
        }
    }

    /**
     * Returns the selected count stored under the string form of j, or 0 when there is none. For
     * example, j = 42 reads the key "42".
     */
    private int getSelectedCount(long j) {
        if (bucketSelectedCounts.containsKey("" + j)) {
            return AlbumGalleryAdapter.bucketSelectedCounts.get("" + j);
        }
        return 0;
    }

    private int getBucketImageCount(long j) {
        if (bucketImageCounts.containsKey("" + j)) {
            return AlbumGalleryAdapter.bucketImageCounts.get("" + j);
        }
        return 0;
    }

    /**
     * Reads bucket_id of row i, so image cursors also need this column, because toggleSelection
     * counts picks per bucket.
     */
    private long getBucketId(int i) {
        this.cursor.moveToPosition(i);
        return this.cursor.getLong(this.cursor.getColumnIndex("bucket_id"));
    }

    /**
     * Builds a file Uri from the _data path of row i. onBindViewHolder calls it in both modes, so
     * album cursors need _data too, and that image becomes the album's cover.
     */
    private Uri getImageUri(int i) {
        this.cursor.moveToPosition(i);
        return Uri.fromFile(new File(this.cursor.getString(this.cursor.getColumnIndex("_data"))));
    }

    /**
     * Mode 1 names the image file; any other mode names the bucket.
     */
    private String getDisplayName(int i) {
        this.cursor.moveToPosition(i);
        if (1 == this.mode) {
            return this.cursor.getString(this.cursor.getColumnIndex("_display_name"));
        }
        return this.cursor.getString(this.cursor.getColumnIndex("bucket_display_name"));
    }

    /**
     * The listener hears the new total first. Then only the rows between the first and last
     * visible ones are given the "selection" payload, e.g. 3..8 gives count 6. With no layout
     * manager, all getItemCount() rows from 0 are covered.
     */
    private void notifySelectionChanged() {
        if (this.listener != null) {
            this.listener.onCountChanged(selectedUris.size());
        }
        int i = 0;
        int itemCount = getItemCount();
        if (this.layoutManager != null) {
            i = this.layoutManager.findFirstVisibleItemPosition();
            itemCount = (this.layoutManager.findLastVisibleItemPosition() - i) + 1;
        }
        notifyItemRangeChanged(i, itemCount, "selection");
    }

    /**
     * Stable ids let RecyclerView keep rows matched across notifyDataSetChanged; the ids come from
     * getItemId.
     */
    public AlbumGalleryAdapter() {
        setHasStableIds(true);
    }

    @Override
    public int getItemCount() {
        if (this.cursor == null || this.cursor.isClosed()) {
            return 0;
        }
        return this.cursor.getCount();
    }

    @Override
    public long getItemId(int i) {
        if (this.cursor == null || this.cursor.isClosed()) {
            return super.getItemId(i);
        }
        this.cursor.moveToPosition(i);
        if (1 == this.mode) {
            return this.cursor.getLong(this.cursor.getColumnIndex("_id"));
        }
        return this.cursor.getLong(this.cursor.getColumnIndex("bucket_id"));
    }

    @Override
    public int getItemViewType(int i) {
        return this.mode;
    }

    @Override
    public GalleryHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        View itemView;
        if (1 == type) {
            itemView = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.row_gvalbum_listsc, viewGroup, false);
            return new SelectableImageHolder(itemView);
        }
        itemView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.row_gallary_listsc, viewGroup, false);
        return new AlbumHolder(itemView);
    }

    @Override
    public void onBindViewHolder(GalleryHolder holder, int position) {
        // Both modes start from the row's image: a transition name built from its Uri, then a
        // centre-cropped Glide load with a transparent placeholder.
        Uri uri = getImageUri(position);

        String imageTransition = holder.itemView.getContext()
                .getString(R.string.activity_gallery_image_transition, uri.toString());
        holder.itemView.getContext()
                .getString(R.string.activity_gallery_checkbox_transition, uri.toString());


        // Naming the thumbnail after its Uri gives each row a distinct shared-element name.
        ViewCompat.setTransitionName(holder.thumbnail, imageTransition);
        Glide.with(holder.thumbnail.getContext())
                .load(uri)
                .centerCrop()
                .placeholder(android.R.color.transparent)
                .into(holder.thumbnail);

        // Selection is looked up by Uri in the static list, so a mark survives scrolling and a
        // fresh cursor.
        boolean selected = isSelected(position);
        if (1 == getItemViewType(position)) {
            SelectableImageHolder selectableHolder = (SelectableImageHolder) holder;


            if (selected) {
                selectableHolder.checkImage.setImageResource(R.drawable.select_image);
            } else {
                selectableHolder.checkImage.setImageResource(R.drawable.album_gridimage_frame);
            }
            holder.thumbnail.setContentDescription(getDisplayName(position));
            return;
        }
        AlbumHolder albumHolder = (AlbumHolder) holder;
        albumHolder.titleText.setText(getDisplayName(position));
        long bucketId = getBucketId(position);
        // The total comes from bucketImageCounts and shows 0 for a bucket that was never counted.
        albumHolder.countText.setText("" + getBucketImageCount(bucketId));
        int selectedCount = getSelectedCount(bucketId);
        // The badge and its container are hidden when the bucket has no picks, so a recycled row
        // never keeps another album's number.
        if (selectedCount > 0) {
            albumHolder.selectedText.setVisibility(View.VISIBLE);
            albumHolder.selectedContainer.setVisibility(View.VISIBLE);
            albumHolder.selectedText.setText("" + selectedCount);
            return;
        }
        albumHolder.selectedContainer.setVisibility(View.GONE);
        albumHolder.selectedText.setVisibility(View.GONE);
    }

    @Override
    public void onBindViewHolder(GalleryHolder holder, int position, List<Object> payloads) {
        // With no payloads, the base class sends the call on to the full two-argument bind.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);
            return;
        }
        // a "selection" payload only refreshes the selection mark
        for (Object payload : payloads) {
            boolean selected = isSelected(position);
            // Album rows ignore the payload, so their selected badges change only on a full bind.
            if ("selection".equals(payload) && 1 == getItemViewType(position)) {
                ((SelectableImageHolder) holder).checkImage.setImageResource(
                        selected ? R.drawable.select_image : R.drawable.album_gridimage_frame);
            }
        }
    }

    /**
     * This should be the manager the RecyclerView uses, or the refreshed range will not match what
     * is on screen.
     */
    public void setLayoutManager(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    public void updateCursor(int mode, Cursor cursor) {
        // Only a new cursor triggers notifyDataSetChanged(). A mode change with the same cursor is
        // stored without it. The previous cursor is not closed here.
        if (mode != this.mode) {
            this.mode = mode;
        }
        if (cursor != this.cursor) {
            this.cursor = cursor;
            notifyDataSetChanged();
        }
    }

    /**
     * The cap is checked only when adding. Lowering it below the current count keeps the existing
     * picks but refuses new ones.
     */
    public void setMaxSelection(int maxSelection) {
        this.maxSelection = maxSelection;
    }


    public void setListener(SelectionListener selectionListener) {
        this.listener = selectionListener;
    }

    /**
     * Returns a copy, so callers can change it without touching the shared selection.
     */
    public List<Uri> getSelectedUris() {
        return new LinkedList<>(selectedUris);
    }

    /**
     * Nothing happens when both lists hold equal Uris in the same order. Otherwise the shared list
     * is replaced, and the listener and visible rows are refreshed; bucketSelectedCounts is left
     * unchanged.
     */
    public void setSelectedUris(List<Uri> uriList) {
        if (!selectedUris.equals(uriList)) {
            selectedUris.clear();
            selectedUris.addAll(uriList);
            notifySelectionChanged();
        }
    }

    /**
     * Returns the live static map itself, so changes made by the caller show up in album badges.
     */
    public HashMap<String, Integer> getBucketSelectedCounts() {
        return bucketSelectedCounts;
    }

    /**
     * Neither rows nor the listener are notified; rows show the restored state on their next bind.
     */
    public void restoreSelection(ArrayList<Uri> uris, HashMap<String, Integer> bucketCounts) {
        if (!selectedUris.isEmpty()) {
            selectedUris.clear();
        }
        selectedUris.addAll(uris);
        if (!bucketSelectedCounts.isEmpty()) {
            bucketSelectedCounts.clear();
        }
        bucketSelectedCounts.putAll(bucketCounts);
    }

    /**
     * The bucket count moves together with the URI list. If the key is missing when deselecting,
     * the count is stored as 0 rather than -1. Returns false when the selection is full.
     */
    private boolean toggleSelection(int i) {
        Uri imageUri = getImageUri(i);
        long bucketId = getBucketId(i);
        if (!isSelected(i)) {
            // For example, with maxSelection = 5 and 5 already picked, the method returns false
            // here, so at most maxSelection images can be selected.
            if (selectedUris.size() >= maxSelection) {
                return false;
            }
            // Adding: a bucket at 2 goes to 3, and a bucket with no entry starts at 1.
            if (AlbumGalleryAdapter.bucketSelectedCounts.containsKey("" + bucketId)) {
                AlbumGalleryAdapter.bucketSelectedCounts.put("" + bucketId, AlbumGalleryAdapter.bucketSelectedCounts.get("" + bucketId) + 1);
            } else {
                AlbumGalleryAdapter.bucketSelectedCounts.put("" + bucketId, 1);
            }
            selectedUris.add(imageUri);
        } else {
            if (AlbumGalleryAdapter.bucketSelectedCounts.containsKey("" + bucketId)) {
                AlbumGalleryAdapter.bucketSelectedCounts.put("" + bucketId, AlbumGalleryAdapter.bucketSelectedCounts.get("" + bucketId) - 1);
            } else {
                AlbumGalleryAdapter.bucketSelectedCounts.put("" + bucketId, 0);
            }
            // Removes the first equal Uri; adding happens only when isSelected was false, so each
            // Uri is stored once.
            selectedUris.remove(imageUri);
        }
        return true;
    }

    public void ignorePosition(int position) {    }

    /**
     * Linear search of the shared list by Uri equality, so the cost grows with the number of
     * picks.
     */
    private boolean isSelected(int i) {
        return selectedUris.contains(getImageUri(i));
    }
}
