/*
 * Lists device audio files whose storage path contains the music folder name from the string
 * resources, and shows them in a list. onCreateView inflates the layout, creates the empty list
 * and finds the ListView, then starts a background task. The task queries the media store, turns
 * each row into an AudioItem with a formatted duration and size, and binds a MusicAdapter once
 * loading ends. A progress dialog blocks the screen meanwhile. The shared image loader's caches
 * are cleared whenever the fragment stops or is destroyed.
 */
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
import android.view.WindowManager;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.slideshow.video.core.model.AudioItem;

import com.fenlavan.video.maker.R;
import com.fenlavan.video.maker.adapters.MusicAdapter;
import com.fenlavan.video.maker.helpers.CursorUtils;

import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class ChristmasMusicFragment extends Fragment {

    /**
     * Static, so it holds the context passed to the most recent newInstance call for every
     * instance; initImageLoader and the adapter both read it.
     */
    static Context appContext;
    ArrayList<AudioItem> audioList;
    ListView listView;
    ImageLoader imageLoader = ImageLoader.getInstance();
    View rootView;

    /**
     * Stores the page number under "ARG_PAGE" and records the context in the static field before
     * the fragment exists.
     */
    public static Fragment newInstance(int pageNumber, Context context) {
        Bundle arguments = new Bundle();
        appContext = context;
        arguments.putInt("ARG_PAGE", pageNumber);
        Fragment fragment = new ChristmasMusicFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Picks base 1000 or 1024, then the largest power of it not above size. With isSI true,
     * 1536000 gives exp 2, prefix M and "1.5 MB", while 999 returns "999 B". With isSI false, 1536
     * gives "1.5 KiB". The decimal mark follows the default locale.
     */
    public static String formatFileSize(long size, boolean isSI) {
        int unit = isSI ? 1000 : 1024;
        if (size < unit) return size + " B";
        int exp = (int) (Math.log(size) / Math.log(unit));
        // exp - 1 indexes the prefix string, so exp 1 maps to k or K.
        String pre = (isSI ? "kMGTPE" : "KMGTPE").charAt(exp - 1) + (isSI ? "" : "i");
        return String.format("%.1f %sB", size / Math.pow(unit, exp), pre);
    }

    /**
     * Must run before the load task starts, since the task fills audioList and its last step sets
     * the adapter on listView.
     */
    private void initViews() {
        this.audioList = new ArrayList<>();
        this.listView = (ListView) rootView.findViewById(R.id.listview);
    }

    /**
     * Caches images in memory and on disk, scales them exactly, fades them in over 200 ms and
     * backs the memory cache with weak references.
     */
    private void initImageLoader() {
        DisplayImageOptions.Builder optionsBuilder = new DisplayImageOptions.Builder();
        optionsBuilder.cacheInMemory(true);
        optionsBuilder.cacheOnDisk(true);
        optionsBuilder.imageScaleType(ImageScaleType.EXACTLY);
        optionsBuilder.displayer(new FadeInBitmapDisplayer(200));
        DisplayImageOptions options = optionsBuilder.build();
        ImageLoaderConfiguration.Builder configBuilder = new ImageLoaderConfiguration.Builder(appContext);
        configBuilder.memoryCache(new WeakMemoryCache());
        configBuilder.defaultDisplayImageOptions(options);
        ImageLoaderConfiguration config = configBuilder.build();
        this.imageLoader = ImageLoader.getInstance();
        this.imageLoader.init(config);
    }

    @Override
    public void onDestroy() {
        // Lets the screen turn off again by removing the keep-on flag from the host window.
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onDestroy();
        if (this.imageLoader != null) {
            // ImageLoader.getInstance returns one shared loader, so these calls empty the caches
            // for every screen that uses it.
            this.imageLoader.clearDiskCache();
            this.imageLoader.clearMemoryCache();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Builds the loader configuration only when no loader is held.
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
        // Dropping both caches on each stop means images are loaded again after the fragment
        // returns.
        if (this.imageLoader != null) {
            this.imageLoader.clearDiskCache();
            this.imageLoader.clearMemoryCache();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.tab_cristmasmusic, container, false);
        initViews();

        // Each new view starts a fresh query that appends into the list just created by initViews.
        new ChristmasAudioLoadTask().execute();
        return rootView;
    }

    /**
     * onPreExecute and onPostExecute run on the main thread and doInBackground on a worker thread,
     * so audioList is filled in the background and handed to the adapter only afterwards.
     */
    @SuppressLint("StaticFieldLeak")
    class ChristmasAudioLoadTask extends AsyncTask<Void, Void, Boolean> {
        Cursor cursor = null;
        ProgressDialog progressDialog = null;

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("Loading Audio...");
            // Not cancelable, so the user waits until onPostExecute dismisses it.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Wrapping the name in % makes the LIKE match it anywhere in the file path, not only
            // as the whole path.
            String[] whereArgs = new String[]{"%" + getResources().getString(R.string.Music_folder_name) + "%"};
            String[] projection = {
                    MediaStore.Audio.AudioColumns._ID,
                    MediaStore.Audio.AudioColumns.DATA,
                    MediaStore.Audio.AudioColumns.DISPLAY_NAME,
                    MediaStore.Audio.AudioColumns.SIZE,
                    MediaStore.Audio.AudioColumns.DURATION,
                    MediaStore.Audio.AudioColumns.DATE_ADDED,
                    MediaStore.Audio.AudioColumns.ALBUM,
                    MediaStore.Audio.AudioColumns.ALBUM_ID};
            // No sort order is passed, so rows come in the provider's default order.
            cursor = getActivity().getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, MediaStore.Audio.AudioColumns.DATA + " like ? ", whereArgs, null);

            if (cursor.moveToFirst()) {
                do {
                    Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, CursorUtils.readId(cursor));
                    int column_index = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME);
                    String songName = cursor.getString(column_index);
                    // getColumnIndex returns -1 if a column is absent; DATA is in the projection,
                    // so it is found.
                    int data_path = cursor.getColumnIndex(MediaStore.Audio.AudioColumns.DATA);
                    String path = cursor.getString(data_path);


                    int duration_column = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION);
                    long mdur = cursor.getLong(duration_column);

                    // Whole minutes, then the seconds left over: 185000 ms gives 3 and 185 - 180 =
                    // 5, shown as "03:05". Durations of 100 minutes or more print three minute
                    // digits.
                    String timeLeft = String.format("%02d:%02d",
                            TimeUnit.MILLISECONDS.toMinutes(mdur),
                            TimeUnit.MILLISECONDS.toSeconds(mdur) -
                                    TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(mdur))
                    );

                    int column_size = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE);
                    int size = cursor.getInt(column_size);

                    final Long albumID = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID));
                    // Size is formatted with decimal units, so 2500000 bytes become "2.5 MB".
                    AudioItem audio = new AudioItem(songName, path, timeLeft, formatFileSize(size, true), 0, false, albumID);
                    audioList.add(audio);

                } while (cursor.moveToNext());
            }
            // Closed only after all rows are read; the task reports true in every case that
            // reaches here.
            cursor.close();
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();

            // The adapter is built with the static context, not the activity, and replaces any
            // adapter set before.
            MusicAdapter musicAdapter = new MusicAdapter(appContext, audioList);
            listView.setAdapter(musicAdapter);
        }
    }
}
