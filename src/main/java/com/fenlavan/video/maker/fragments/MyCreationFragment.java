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

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlavan.video.maker.R;
import com.fenlavan.video.maker.activities.VideoViewActivity;
import com.fenlavan.video.maker.adapters.VideoListAdapter;
import com.fenlavan.video.maker.helpers.AppState;

import java.util.ArrayList;

/**
 * Shows the videos whose file path contains the app name followed by "/AnimatedVideo", newest
 * first by DATE_TAKEN, one per row.
 */
public class MyCreationFragment extends b.j.a.d_2 {

    private Context context;
    /**
     * Static and shared. It is cleared and refilled on every view creation, and click positions
     * index into it.
     */
    public static ArrayList<String> videoUris = new ArrayList<>();
    public static VideoListAdapter adapter;
    private c.c.a.b.d_2 imageLoader = c.c.a.b.d_2.d();

    public MyCreationFragment(Context context) {
        this.context = context;
    }

    private void initImageLoader() {
        c.c.a.b.c_2.b_2 optionsBuilder = new c.c.a.b.c_2.b_2();
        optionsBuilder.a(true);
        optionsBuilder.b(true);
        optionsBuilder.a(c.c.a.b.j.d_2.EXACTLY);
        optionsBuilder.a(new c.c.a.b.l.b_2(200));
        c.c.a.b.c_2 options = optionsBuilder.a();
        c.c.a.b.e_2.b_2 configBuilder = new c.c.a.b.e_2.b_2(context);
        configBuilder.a(new c.c.a.a.b.c.c_2());
        configBuilder.a(options);
        c.c.a.b.e_2 config = configBuilder.a();
        imageLoader = c.c.a.b.d_2.d();
        imageLoader.a(config);
    }

    @Override
    public void K() {
        b().getWindow().clearFlags(128);
        super.K();
        if (this.imageLoader != null) {
            this.imageLoader.a();
            this.imageLoader.b();
        }
    }

    @Override
    public void P() {
        super.P();
        if (imageLoader == null) {
            initImageLoader();
        }
    }

    @Override
    public void Q() {
        super.Q();
    }

    @Override
    public void R() {
        super.R();
        if (this.imageLoader != null) {
            this.imageLoader.a();
            this.imageLoader.b();
        }
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.layout_mycreation, container, false);

        // Empty the shared list, last index first so no element is skipped
        for (int i = AppState.itemList.size() - 1; i >= 0; i--) {
            AppState.itemList.remove(i);
        }

        context = b();

        initImageLoader();
        videoUris.clear();

        RecyclerView recyclerView = rootView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new GridLayoutManager(context, 1));

        // The LIKE pattern "%<app_name>/AnimatedVideo%" matches that segment anywhere in the path.
        // Any % or _ in the app name acts as a wildcard.
        String[] whereArgs = new String[]{"%" + v().getString(R.string.app_name) + "/AnimatedVideo%"};
        String[] projection = {
                MediaStore.Video.VideoColumns._ID,
                MediaStore.Video.VideoColumns.DATA,
                MediaStore.Video.VideoColumns.DISPLAY_NAME,
                MediaStore.Video.VideoColumns.SIZE,
                MediaStore.Video.VideoColumns.DURATION,
                MediaStore.Video.VideoColumns.DATE_ADDED};

        Cursor videocursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, MediaStore.Video.VideoColumns.DATA + " like ? ", whereArgs, MediaStore.MediaColumns.DATE_TAKEN + " DESC");

        // A null cursor leaves the list empty, but the adapter is still attached.
        if (videocursor != null) {
            while (videocursor.moveToNext()) {
                int id = videocursor.getInt(videocursor
                        .getColumnIndex(MediaStore.Video.VideoColumns._ID));
                videoUris.add(Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                        "" + id).toString());
            }
        }

        adapter = new VideoListAdapter(b(), imageLoader, videoUris, recyclerView);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new VideoListAdapter.ItemClickListener() {
            @Override
            public void onItemClick(int itemPosition) {
                Intent intent = new Intent(b(), VideoViewActivity.class);
                // String concatenation turns a null path into the text "null".
                intent.putExtra("videourl", "" + getPathFromUri(Uri.parse(videoUris.get(itemPosition))));
                intent.putExtra("fromList", true);
                a(intent);
            }
        });
        return rootView;
    }

    /**
     * Returns the DATA column of the first row, or null when the query gives no cursor or no rows.
     * Images.Media.DATA names the same _data column that the video table uses.
     */
    public String getPathFromUri(Uri contentUri) {
        String filePath = null;
        String[] projection = {MediaStore.Images.Media.DATA};
        b.j.a.e_2 activity = this.b();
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
