/*
 * Shows the app's own rendered videos, those whose path contains the app name followed by
 * /AnimatedVideo, newest first, in a single-column RecyclerView. onCreateView empties the shared
 * AppState item list and configures the image loader. It then queries the media store and fills
 * the static videoUris list with content URIs built from row IDs, and hands the list and loader to
 * a VideoListAdapter. Tapping an item resolves its URI back to a file path and opens
 * VideoViewActivity. Loader caches are cleared on stop and destroy.
 */
package com.fenlavan.video.maker.fragments;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlavan.video.maker.R;
import com.fenlavan.video.maker.activities.VideoViewActivity;
import com.fenlavan.video.maker.adapters.VideoListAdapter;
import com.fenlavan.video.maker.helpers.AppState;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;

public class MyCreationFragment extends Fragment {

    /**
     * Starts as the constructor argument; onCreateView replaces it with the host activity before
     * any query.
     */
    private Context context;
    /**
     * Static and public, so every instance and other classes share one list; onCreateView clears
     * it before refilling.
     */
    public static ArrayList<String> videoUris = new ArrayList<>();
    public static VideoListAdapter adapter;
    private ImageLoader imageLoader = ImageLoader.getInstance();

    public MyCreationFragment(Context context) {
        this.context = context;
    }

    /**
     * Caches images in memory and on disk, scales them exactly, fades them in over 200 ms and uses
     * a weak-reference memory cache.
     */
    private void initImageLoader() {
        DisplayImageOptions.Builder optionsBuilder = new DisplayImageOptions.Builder();
        optionsBuilder.cacheInMemory(true);
        optionsBuilder.cacheOnDisk(true);
        optionsBuilder.imageScaleType(ImageScaleType.EXACTLY);
        optionsBuilder.displayer(new FadeInBitmapDisplayer(200));
        DisplayImageOptions options = optionsBuilder.build();
        ImageLoaderConfiguration.Builder configBuilder = new ImageLoaderConfiguration.Builder(context);
        configBuilder.memoryCache(new WeakMemoryCache());
        configBuilder.defaultDisplayImageOptions(options);
        ImageLoaderConfiguration config = configBuilder.build();
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(config);
    }

    @Override
    public void onDestroy() {
        // Removes keep-screen-on from the host window so the display can turn off again.
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onDestroy();
        if (this.imageLoader != null) {
            // The loader is the shared singleton, so other screens lose cached images too.
            this.imageLoader.clearDiskCache();
            this.imageLoader.clearMemoryCache();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (imageLoader == null) {
            initImageLoader();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (this.imageLoader != null) {
            // Cached images are dropped on each stop and loaded again on return.
            this.imageLoader.clearDiskCache();
            this.imageLoader.clearMemoryCache();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.layout_mycreation, container, false);

        // Empty the shared list, last index first so no element is skipped
        for (int i = AppState.itemList.size() - 1; i >= 0; i--) {
            AppState.itemList.remove(i);
        }

        // Replaces the constructor's context with the activity before it is used to configure the
        // loader and run the query.
        context = getActivity();

        initImageLoader();
        videoUris.clear();

        RecyclerView recyclerView = rootView.findViewById(R.id.recycler_view);
        // A span count of 1 makes the grid a single column.
        recyclerView.setLayoutManager(new GridLayoutManager(context, 1));

        // The % on both sides lets LIKE match the folder anywhere in the path, including files
        // inside it.
        String[] whereArgs = new String[]{"%" + getResources().getString(R.string.app_name) + "/AnimatedVideo%"};
        String[] projection = {
                MediaStore.Video.VideoColumns._ID,
                MediaStore.Video.VideoColumns.DATA,
                MediaStore.Video.VideoColumns.DISPLAY_NAME,
                MediaStore.Video.VideoColumns.SIZE,
                MediaStore.Video.VideoColumns.DURATION,
                MediaStore.Video.VideoColumns.DATE_ADDED};

        // Sorted by DATE_TAKEN descending, so the newest video comes first.
        Cursor videocursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, MediaStore.Video.VideoColumns.DATA + " like ? ", whereArgs, MediaStore.MediaColumns.DATE_TAKEN + " DESC");

        if (videocursor != null) {
            // moveToNext from the start position visits each row in turn; a null cursor leaves the
            // list empty.
            while (videocursor.moveToNext()) {
                int id = videocursor.getInt(videocursor
                        .getColumnIndex(MediaStore.Video.VideoColumns._ID));
                // Example: ID 42 gives the external video content URI with /42 appended.
                videoUris.add(Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                        "" + id).toString());
            }
            videocursor.close();
        }

        adapter = new VideoListAdapter(getActivity(), imageLoader, videoUris, recyclerView);
        recyclerView.setAdapter(adapter);
        adapter.setItemClickListener(new VideoListAdapter.ItemClickListener() {
            @Override
            public void onItemClick(int itemPosition) {
                Intent intent = new Intent(getActivity(), VideoViewActivity.class);
                // Concatenating with an empty string turns a null path into the text "null".
                intent.putExtra("videourl", "" + getPathFromUri(Uri.parse(videoUris.get(itemPosition))));
                intent.putExtra("fromList", true);
                startActivity(intent);
            }
        });
        return rootView;
    }

    /**
     * Queries the given content URI for its DATA column; that column name is shared by the media
     * types, so it works for video URIs. Returns null when the query yields no cursor or no row.
     */
    public String getPathFromUri(Uri contentUri) {
        String filePath = null;
        String[] projection = {MediaStore.Images.Media.DATA};
        FragmentActivity activity = this.getActivity();
        Cursor cursor = activity.getContentResolver().query(contentUri, projection, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int idx = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                filePath = cursor.getString(idx);
            }
            cursor.close();
        }
        return filePath;
    }
}
