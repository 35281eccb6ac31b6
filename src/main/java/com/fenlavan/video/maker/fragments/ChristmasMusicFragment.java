package com.fenlavan.video.maker.fragments;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import c.d.a.a.h.a_2;

import com.fenlavan.video.maker.R;
import com.fenlavan.video.maker.adapters.MusicAdapter;
import com.fenlavan.video.maker.helpers.CursorUtils;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * Lists audio files whose path contains the Music_folder_name string, loaded off the main thread.
 */
public class ChristmasMusicFragment extends b.j.a.d_2 {

    /**
     * Static, so each newInstance call replaces it for every instance. The adapter and the image
     * loader config read it.
     */
    static Context appContext;
    ArrayList<a_2> audioList;
    ListView listView;
    c.c.a.b.d_2 imageLoader = c.c.a.b.d_2.d();
    View rootView;

    public static b.j.a.d_2 newInstance(int pageNumber, Context context) {
        Bundle arguments = new Bundle();
        appContext = context;
        // "ARG_PAGE" is written here but never read in this class.
        arguments.putInt("ARG_PAGE", pageNumber);
        b.j.a.d_2 fragment = new ChristmasMusicFragment();
        fragment.m(arguments);
        return fragment;
    }

    /**
     * Human-readable size with one decimal. In SI mode, 1536000 gives exp 2 and "1.5 MB". In
     * binary mode, 1536 gives exp 1 and "1.5 KiB". Anything below the unit, including negatives,
     * prints as "N B". The decimal separator follows the default locale.
     */
    public static String formatFileSize(long size, boolean isSI) {
        int unit = isSI ? 1000 : 1024;
        if (size < unit) return size + " B";
        int exp = (int) (Math.log(size) / Math.log(unit));
        String pre = (isSI ? "kMGTPE" : "KMGTPE").charAt(exp - 1) + (isSI ? "" : "i");
        return String.format("%.1f %sB", size / Math.pow(unit, exp), pre);
    }

    private void initViews() {
        // A fresh list on each view creation, so a reload never appends to old entries.
        this.audioList = new ArrayList<>();
        this.listView = (ListView) rootView.findViewById(R.id.listview);
    }

    private void initImageLoader() {
        c.c.a.b.c_2.b_2 optionsBuilder = new c.c.a.b.c_2.b_2();
        optionsBuilder.a(true);
        optionsBuilder.b(true);
        optionsBuilder.a(c.c.a.b.j.d_2.EXACTLY);
        optionsBuilder.a(new c.c.a.b.l.b_2(200));
        c.c.a.b.c_2 options = optionsBuilder.a();
        c.c.a.b.e_2.b_2 configBuilder = new c.c.a.b.e_2.b_2(appContext);
        configBuilder.a(new c.c.a.a.b.c.c_2());
        configBuilder.a(options);
        c.c.a.b.e_2 config = configBuilder.a();
        this.imageLoader = c.c.a.b.d_2.d();
        this.imageLoader.a(config);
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
        rootView = inflater.inflate(R.layout.tab_cristmasmusic, container, false);
        initViews();

        new ChristmasAudioLoadTask().execute();
        return rootView;
    }

    @SuppressLint("StaticFieldLeak")
    class ChristmasAudioLoadTask extends AsyncTask<Void, Void, Boolean> {
        Cursor cursor = null;
        ProgressDialog progressDialog = null;

        @Override
        protected void onPreExecute() {
            // Not cancelable, so the dialog blocks input until onPostExecute dismisses it.
            progressDialog = new ProgressDialog(b());
            progressDialog.setMessage("Loading Audio...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            String[] whereArgs = new String[]{"%" + v().getString(R.string.Music_folder_name) + "%"};
            String[] projection = {
                    MediaStore.Audio.AudioColumns._ID,
                    MediaStore.Audio.AudioColumns.DATA,
                    MediaStore.Audio.AudioColumns.DISPLAY_NAME,
                    MediaStore.Audio.AudioColumns.SIZE,
                    MediaStore.Audio.AudioColumns.DURATION,
                    MediaStore.Audio.AudioColumns.DATE_ADDED,
                    MediaStore.Audio.AudioColumns.ALBUM,
                    MediaStore.Audio.AudioColumns.ALBUM_ID};
            // No sort order is given, so rows come in the provider's default order.
            cursor = b().getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, MediaStore.Audio.AudioColumns.DATA + " like ? ", whereArgs, null);

            if (cursor.moveToFirst()) {
                do {
                    Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, CursorUtils.readId(cursor));
                    int column_index = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME);
                    String songName = cursor.getString(column_index);
                    int data_path = cursor.getColumnIndex(MediaStore.Audio.AudioColumns.DATA);
                    String path = cursor.getString(data_path);


                    int duration_column = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION);
                    long mdur = cursor.getLong(duration_column);

                    // Minutes and leftover seconds, e.g. 185000 ms gives "03:05". Minutes are not
                    // wrapped at 60, so 3725000 ms gives "62:05".
                    String timeLeft = String.format("%02d:%02d",
                            TimeUnit.MILLISECONDS.toMinutes(mdur),
                            TimeUnit.MILLISECONDS.toSeconds(mdur) -
                                    TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(mdur))
                    );

                    int column_size = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE);
                    int size = cursor.getInt(column_size);

                    final Long albumID = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID));
                    a_2 audio = new a_2(songName, path, timeLeft, formatFileSize(size, true), 0, false, albumID);
                    audioList.add(audio);

                } while (cursor.moveToNext());
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();

            // Runs on the main thread, after the whole list has been filled.
            MusicAdapter musicAdapter = new MusicAdapter(appContext, audioList);
            listView.setAdapter(musicAdapter);
        }
    }
}
