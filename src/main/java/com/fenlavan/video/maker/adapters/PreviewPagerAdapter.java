/*
 * Drives a view pager that previews images, one per page, taken from a media cursor the caller
 * swaps in. It lets the user mark the shown image as selected, up to a limit. Each page's URI is
 * built from the file path in the cursor's data column. setPrimaryItem records which page is
 * current and reports whether that page is selected. toggleCurrent adds or removes that page's URI
 * in the caller's list, then tells the listener whether the change happened or was refused. Each
 * page view is wrapped in a holder, and the pager uses the holder as its page key.
 */
package com.fenlavan.video.maker.adapters;

import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ImageView;

import androidx.core.view.ViewCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.fenlavan.video.maker.R;
import com.fenlavan.video.maker.helpers.SelectionTracker;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

public class PreviewPagerAdapter extends PagerAdapter {

    /**
     * The caller's list is kept by reference, so additions and removals here are visible to the
     * caller. getSelectedUris hands out a copy instead.
     */
    private final List<Uri> selectedUris;
    private final LayoutInflater inflater;
    private final CheckedTextView checkedView;
    private final SelectionTracker selectionTracker;
    private final FragmentActivity context;
    private Cursor cursor;
    /**
     * The limit is compared with the list size by equality in toggleSelection. It stays 0 until
     * setMaxSelection is called.
     */
    private int maxSelectionCount;
    private PreviewListener listener;
    /**
     * Stays -1 until the pager first calls setPrimaryItem. toggleCurrent acts on this position.
     */
    private int currentPosition = -1;

    public PreviewPagerAdapter(FragmentActivity context, CheckedTextView checkedView, SelectionTracker selectionTracker, List<Uri> selectedUris) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.checkedView = checkedView;
        this.selectionTracker = selectionTracker;
        this.selectedUris = selectedUris;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The pager passes back the holder returned by instantiateItem, so a view matches only the
        // holder that wraps it.
        return object instanceof PreviewPageHolder &&
                view.equals(((PreviewPageHolder) object).view);
    }

    @Override
    public int getCount() {
        // A missing or closed cursor shows as an empty pager instead of failing.
        return (cursor != null && !cursor.isClosed()) ? cursor.getCount() : 0;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = inflater.inflate(R.layout.page_item_preview, container, false);
        PreviewPageHolder holder = new PreviewPageHolder(view);

        Uri uri = getUri(position);
        bindPreview(holder, position, uri);

        container.addView(holder.view);

        return holder;
    }

    private void bindPreview(PreviewPageHolder holder, int position, Uri uri) {
        // The transition name is derived from the URI string, so each image's name is tied to the
        // URI it shows.
        String transitionName = holder.image.getContext().getString(
                R.string.activity_gallery_image_transition, uri.toString());
        ViewCompat.setTransitionName(holder.image, transitionName);


            // Glide is bound to the activity, so the load follows that activity's lifecycle.
            Glide.with(context)
                    .load(uri)
                    .into(holder.image);

    }

    public void swapCursor(Cursor cursor) {
        // Passing the current cursor again does nothing. Any other cursor, null included, replaces
        // it and refreshes the pages.
        if (cursor == this.cursor) {
            return;
        }

        this.cursor = cursor;
        notifyDataSetChanged();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(((PreviewPageHolder) object).view);
    }

    public void setListener(PreviewListener listener) {
        this.listener = listener;
    }

    public void setSelectionEnabled(boolean enabled) {

    }

    public Uri getUri(int position) {
        if (cursor == null || cursor.isClosed()) {
            return null;
        }
        cursor.moveToPosition(position);
        return Uri.fromFile(new File(cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA))));

    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // For the page now shown, the image and the check view are handed to the selection tracker
        // as its shared-element views. The listener is then told whether this page is selected.
        if (object instanceof PreviewPageHolder) {
            currentPosition = position;
            PreviewPageHolder holder = (PreviewPageHolder) object;
            selectionTracker.setSharedElementViews(holder.image, checkedView);

            if (listener != null) {
                listener.onSelectionChanged(isSelected(position));
            }
        }
    }

    public void onPageSelected(int position) {

    }

    // Returns false when the item could not be selected because the limit is reached.
    private boolean toggleSelection(int position) {
        Uri uri = getUri(position);
        boolean isChanged = true;
        // An add is refused only when the list already holds exactly maxSelectionCount URIs, while
        // removal is always allowed. For example, with a limit of 3 and 3 selected, a fourth is
        // rejected but any of the three can be unselected.
        if (!isSelected(position)) {
            if (selectedUris.size() == maxSelectionCount) {
                isChanged = false;
            } else {
                selectedUris.add(uri);
            }
        } else {
            selectedUris.remove(uri);
        }
        return isChanged;
    }

    private boolean isSelected(int position) {
        Uri uri = getUri(position);
        // Selection is keyed by URI, so the answer follows whichever cursor row is at this
        // position now.
        return selectedUris.contains(uri);
    }

    public List<Uri> getSelectedUris() {
        return new LinkedList<>(selectedUris);
    }

    public void setMaxSelection(int maxSelection) {
        maxSelectionCount = maxSelection;
    }

    /**
     * Pages are refreshed only when the list changed. Afterwards the listener gets either the
     * current page's new state or a rejection.
     */
    public void toggleCurrent() {
        boolean isChanged = toggleSelection(currentPosition);

        if (isChanged) {
            notifyDataSetChanged();
        }

        if (listener != null) {
            if (isChanged) {
                listener.onSelectionChanged(isSelected(currentPosition));
            } else {
                listener.onSelectionRejected();
            }
        }
    }

    public interface PreviewListener {
        void onSelectionChanged(boolean currentSelected);

        void onSelectionRejected();
    }

    private static class PreviewPageHolder {

        final View view;
        final ImageView image;

        PreviewPageHolder(View itemView) {
            view = itemView;
            image = itemView.findViewById(R.id.image);
        }
    }
}
