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

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlavan.video.maker.R;
import com.fenlavan.video.maker.activities.VideoViewActivity;
import com.fenlavan.video.maker.adapters.VideoListAdapter;
import com.fenlavan.video.maker.helpers.AppState;

import java.util.ArrayList;

/**
 * Lists the videos whose stored path contains the app's NormalVideo folder, newest first, in a
 * one-column grid; a tap opens VideoViewActivity with the file path.
 */
public class MyCreationFragment2 extends b.j.a.d_2 {

    private c.c.a.b.d_2 imageLoader;
    private RecyclerView recyclerView;
    public static VideoListAdapter videoAdapter;
    public static ArrayList<String> videoUrls = new ArrayList<String>();

    private RecyclerView.LayoutManager layoutManager;

    private Context context;

    public MyCreationFragment2(Context context) {
        this.context = context;
    }

    @Override
    public void a(Activity activity) {
        super.a(activity);

    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_mycreation, container, false);

        for (int i = 0; i < AppState.selectedItems.size(); i++) {
            AppState.selectedItems.remove(i);
        }


        context = b();
        initImageLoader();


        // videoUrls is static and the adapter shares it, so it is emptied before each rebuild;
        // otherwise entries from an earlier view would repeat.
        videoUrls.clear();

        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);

        layoutManager = new GridLayoutManager(context, 1);
        recyclerView.setLayoutManager(layoutManager);
        // The % wildcards make this match any path that contains the segment; with an app name of
        // MyApp, "/x/MyApp/NormalVideo/a.mp4" matches.
        String dirPath = "%" + v().getString(R.string.app_name) + "/NormalVideo%";

        // Rows come sorted by DATE_TAKEN, newest first. A null cursor leaves the list empty.
        Cursor c2 = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA, MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.SIZE, MediaStore.Video.Media.DURATION, MediaStore.Video.Media.DATE_ADDED}, MediaStore.Video.Media.DATA + " like ? ", new String[]{dirPath}, MediaStore.Video.Media.DATE_TAKEN + " DESC");
        if (c2 != null) {
            while (c2.moveToNext()) {
                int id = c2.getInt(c2.getColumnIndex(MediaStore.Video.Media._ID));
                // Only content URIs built from the row _ID are kept; the file path is looked up
                // again when an item is tapped.
                Uri contentUris = Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "" + id);
                videoUrls.add(contentUris.toString());
            }
        }

        videoAdapter = new VideoListAdapter(b(), imageLoader, videoUrls, recyclerView);
        recyclerView.setAdapter(videoAdapter);


        videoAdapter.setOnItemClickListener(new VideoListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                Intent videoIntent = new Intent(b(), VideoViewActivity.class);
                // If no path is found, the concatenation passes the text "null" rather than a null
                // extra.
                videoIntent.putExtra("videourl",""+getRealPathFromUri(Uri.parse(videoUrls.get(position))));
                videoIntent.putExtra("fromList", true);
                a(videoIntent);
            }
        });

        return view;
    }

    private void initImageLoader() {

        c.c.a.b.c_2.b_2 options = new c.c.a.b.c_2.b_2();
        options.a(true);
        options.b(true);
        options.a(c.c.a.b.j.d_2.EXACTLY);
        options.a(new c.c.a.b.l.b_2(200));
        c.c.a.b.c_2 displayOptions = options.a();
        c.c.a.b.e_2.b_2 builder = new c.c.a.b.e_2.b_2(context);
        builder.a(new c.c.a.a.b.c.c_2());
        builder.a(displayOptions);
        c.c.a.b.e_2 configuration = builder.a();
        imageLoader = c.c.a.b.d_2.d();
        imageLoader.a(configuration);
    }

    /**
     * Returns the DATA column of the first row, or null when the query returns no rows.
     */
    public String getRealPathFromUri(Uri contentUri) {
        String[] proj = {MediaStore.Video.Media.DATA};
        Cursor cursor = b().getContentResolver().query(contentUri, proj, null, null, null);
        String result = cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA)) : null;
        cursor.close();
        return result;
    }


    @Override
    public void K() {
        b().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.K();
        // imageLoader stays null if the view was never created, so this guard is needed.
        if (imageLoader != null) {
            imageLoader.a();
            imageLoader.b();
        }
    }

    @Override
    public void P() {
        super.P();
    }

}
