package com.fenlavan.video.maker.fragments;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlavan.video.maker.R;
import com.fenlavan.video.maker.adapters.AlbumGalleryAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * One page of the photo picker. Mode 0 lists the device's albums (one row per bucket, its newest
 * photo as cover, with its photo count); mode 1 is a grid of photos, newest first, all of them or
 * only those of {@link #bucketId}. The selection lives in AlbumGalleryAdapter's static lists, so
 * every GalleryFragment shares it and the selection calls work before the view exists.
 */
public class GalleryFragment extends Fragment implements AlbumGalleryAdapter.SelectionListener {

    /**
     * What the hosting activity hears. A host implements only the calls it wants.
     */
    public interface GalleryListener {
        /** The first list has been loaded. */
        default void hideProgress() {
        }

        default void onAlbumSelected(long bucketId, String title) {
        }

        /** A photo was picked or unpicked; count is the new total. */
        default void onItemSelected(int count) {
        }

        default void onSelectionChanged() {
        }

        /** A pick was refused because the maximum is reached. */
        default void onSelectionCleared() {
        }
    }

    /** 0 lists the albums, 1 shows photos. */
    public int mode = 0;
    /** In mode 1, only this bucket's photos are shown; 0 shows all photos. */
    public long bucketId = 0;

    private final AlbumGalleryAdapter adapter = new AlbumGalleryAdapter();
    private GalleryListener listener;
    private Cursor cursor;

    public GalleryFragment() {
        adapter.setListener(this);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        listener = context instanceof GalleryListener ? (GalleryListener) context : null;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView recyclerView = new RecyclerView(inflater.getContext());
        LinearLayoutManager layoutManager = mode == 1
                ? new GridLayoutManager(inflater.getContext(), getResources().getInteger(R.integer.column_count))
                : new LinearLayoutManager(inflater.getContext());
        recyclerView.setLayoutManager(layoutManager);
        adapter.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        refresh();
        return recyclerView;
    }

    /**
     * Picks made on another screen show here too when this one comes back.
     */
    @Override
    public void onResume() {
        super.onResume();
        adapter.notifyDataSetChanged();
    }

    /**
     * The same for picks made on the other tab of the picker, when this tab comes into view.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (cursor != null) {
            cursor.close();
        }
    }

    /** Reloads the list from the media store. */
    public void refresh() {
        if (isAdded()) {
            new LoadTask(getActivity().getContentResolver(), mode, bucketId).execute();
        }
    }

    public void setMaxSelection(int maxSelection) {
        adapter.setMaxSelection(maxSelection);
    }

    public void setInitialSelection(List<Uri> uris) {
        adapter.setSelectedUris(uris);
    }

    /** The picked photos as file Uris, in the order they were picked. */
    public List<Uri> getSelectedUris() {
        return adapter.getSelectedUris();
    }

    /** Picked photos per bucket id (decimal string). */
    public HashMap<String, Integer> getSelectedPositions() {
        return adapter.getBucketSelectedCounts();
    }

    public void restoreSelection(ArrayList<Uri> uris, HashMap<String, Integer> bucketCounts) {
        adapter.restoreSelection(uris, bucketCounts);
    }

    @Override
    public void onCountChanged(int count) {
        if (listener != null) {
            listener.onItemSelected(count);
            listener.onSelectionChanged();
        }
    }

    @Override
    public void onAlbumSelected(long bucketId, String title) {
        if (listener != null) {
            listener.onAlbumSelected(bucketId, title);
        }
    }

    @Override
    public void onSelectionCleared() {
        if (listener != null) {
            listener.onSelectionCleared();
        }
    }

    /**
     * Queries the photos off the main thread; in album mode it folds them into one row per bucket
     * and counts each bucket's photos.
     */
    private class LoadTask extends AsyncTask<Void, Void, Cursor> {
        private final ContentResolver resolver;
        private final int loadMode;
        private final long loadBucket;
        private final HashMap<String, Integer> counts = new HashMap<>();

        LoadTask(ContentResolver resolver, int loadMode, long loadBucket) {
            this.resolver = resolver;
            this.loadMode = loadMode;
            this.loadBucket = loadBucket;
        }

        @Override
        protected Cursor doInBackground(Void... params) {
            String[] projection = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
                    MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                    MediaStore.Images.Media.DISPLAY_NAME};
            boolean oneBucket = loadMode == 1 && loadBucket != 0;
            Cursor images = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
                    oneBucket ? MediaStore.Images.Media.BUCKET_ID + " = ?" : null,
                    oneBucket ? new String[] {String.valueOf(loadBucket)} : null,
                    MediaStore.Images.Media.DATE_MODIFIED + " DESC");
            if (loadMode == 1 || images == null) {
                return images;
            }
            MatrixCursor albums = new MatrixCursor(projection);
            while (images.moveToNext()) {
                String bucket = String.valueOf(images.getLong(2));
                Integer count = counts.get(bucket);
                if (count == null) {
                    albums.addRow(new Object[] {images.getLong(0), images.getString(1), images.getLong(2),
                            images.getString(3), images.getString(4)});
                    count = 0;
                }
                counts.put(bucket, count + 1);
            }
            images.close();
            return albums;
        }

        @Override
        protected void onPostExecute(Cursor result) {
            if (loadMode == 0) {
                AlbumGalleryAdapter.bucketImageCounts.clear();
                AlbumGalleryAdapter.bucketImageCounts.putAll(counts);
            }
            adapter.updateCursor(loadMode, result);
            if (cursor != null && cursor != result) {
                cursor.close();
            }
            cursor = result;
            if (listener != null) {
                listener.hideProgress();
            }
        }
    }
}
