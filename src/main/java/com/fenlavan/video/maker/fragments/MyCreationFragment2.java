/*
 * Lists the app's saved videos one per row and opens the tapped one in a player activity.
 * onCreateView first empties the shared selection list and sets up the global image loader. It
 * then queries the media store for videos whose file path contains the app name followed by
 * "/NormalVideo", newest first, and fills the static videoUrls list with their content URIs. The
 * static adapter displays that list, and a click turns the chosen URI back into a file path before
 * starting the player. onDestroy clears the keep-screen-on flag and empties the loader's caches.
 */
package com.fenlavan.video.maker.fragments;

import android.app.Activity;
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

public class MyCreationFragment2 extends Fragment {

    private ImageLoader imageLoader;
    private RecyclerView recyclerView;
    /**
     * Both fields are static, so other code can reach the current adapter and URL list; each
     * onCreateView replaces the adapter and refills the same list object.
     */
    public static VideoListAdapter videoAdapter;
    public static ArrayList<String> videoUrls = new ArrayList<String>();

    private RecyclerView.LayoutManager layoutManager;

    private Context context;

    /**
     * The stored context is replaced by the host activity in onCreateView before anything uses it.
     */
    public MyCreationFragment2(Context context) {
        this.context = context;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_mycreation, container, false);

        // Removing from the last index down keeps the indices still to visit valid, so the loop
        // empties AppState.selectedItems.
        for (int i = AppState.selectedItems.size() - 1; i >= 0; i--) {
            AppState.selectedItems.remove(i);
        }


        // The context has to be set first, because initImageLoader builds its configuration from
        // it.
        context = getActivity();
        initImageLoader();


        // The list is static and outlives the view, so without this clear a recreated view would
        // list every video twice.
        videoUrls.clear();

        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);

        // A span count of 1 puts each item on its own full-width row.
        layoutManager = new GridLayoutManager(context, 1);
        recyclerView.setLayoutManager(layoutManager);
        // The % wildcards at both ends let LIKE match the pattern anywhere in the path; for an app
        // name X, a path such as .../X/NormalVideo/clip.mp4 matches.
        String dirPath = "%" + getResources().getString(R.string.app_name) + "/NormalVideo%";

        // Several columns are requested, but the loop below reads only _ID; DATE_TAKEN DESC puts
        // the newest videos first.
        Cursor cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA, MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.SIZE, MediaStore.Video.Media.DURATION, MediaStore.Video.Media.DATE_ADDED}, MediaStore.Video.Media.DATA + " like ? ", new String[]{dirPath}, MediaStore.Video.Media.DATE_TAKEN + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media._ID));
                // Appends the row id to the external video URI; id 42, for example, gives that URI
                // followed by "/42".
                Uri contentUris = Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "" + id);
                videoUrls.add(contentUris.toString());
            }
            cursor.close();
        }

        videoAdapter = new VideoListAdapter(getActivity(), imageLoader, videoUrls, recyclerView);
        recyclerView.setAdapter(videoAdapter);


        // The click position indexes videoUrls, the same list the adapter was given, so positions
        // line up with the rows shown.
        videoAdapter.setItemClickListener(new VideoListAdapter.ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                Intent videoIntent = new Intent(getActivity(), VideoViewActivity.class);
                // The player receives the file path from the DATA column, not the content URI;
                // when no row matches, the "" + concatenation passes the text "null".
                videoIntent.putExtra("videourl",""+getRealPathFromUri(Uri.parse(videoUrls.get(position))));
                videoIntent.putExtra("fromList", true);
                startActivity(videoIntent);
            }
        });

        return view;
    }

    /**
     * Configures the ImageLoader singleton: images are cached in memory and on disk, scaled
     * exactly to their target size and faded in over 200 ms, and the memory cache holds weak
     * references.
     */
    private void initImageLoader() {

        DisplayImageOptions.Builder options = new DisplayImageOptions.Builder();
        options.cacheInMemory(true);
        options.cacheOnDisk(true);
        options.imageScaleType(ImageScaleType.EXACTLY);
        options.displayer(new FadeInBitmapDisplayer(200));
        DisplayImageOptions displayOptions = options.build();
        ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(context);
        builder.memoryCache(new WeakMemoryCache());
        builder.defaultDisplayImageOptions(displayOptions);
        ImageLoaderConfiguration configuration = builder.build();
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(configuration);
    }

    /**
     * Reads only the DATA column for the given URI and returns the value from the first row, or
     * null when the query returns no rows.
     */
    public String getRealPathFromUri(Uri contentUri) {
        String[] proj = {MediaStore.Video.Media.DATA};
        Cursor cursor = getActivity().getContentResolver().query(contentUri, proj, null, null, null);
        String result = cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA)) : null;
        cursor.close();
        return result;
    }


    @Override
    public void onDestroy() {
        // The flag is cleared before super.onDestroy, while getActivity() still returns the host
        // activity.
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onDestroy();
        // The loader is the process-wide singleton, so this clears cached thumbnails for every
        // user of it, not only this screen.
        if (imageLoader != null) {
            imageLoader.clearDiskCache();
            imageLoader.clearMemoryCache();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

}
