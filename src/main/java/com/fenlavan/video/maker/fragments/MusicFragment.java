/*
 * Lists every audio file in external storage, most recently added first, in a ListView.
 * newInstance records a context in a static field, and onCreateView configures the shared image
 * loader, creates the list and starts a background load. The task reads each media store row into
 * an AudioItem with an mm:ss duration and a decimal size, then binds a MusicAdapter that uses the
 * static context. A non-cancelable progress dialog covers the load.
 */
package com.fenlavan.video.maker.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class MusicFragment extends Fragment {

    ArrayList<AudioItem> audioList;
    ListView listView;
    ImageLoader imageLoader;

    /**
     * Set by newInstance and shared by all instances; the adapter built in onPostExecute uses it,
     * so newInstance must have run first.
     */
    static Context appContext;

    /**
     * Stores the page number under "ARG_PAGE" in the fragment's arguments.
     */
    public static Fragment newInstance(int pageNumber, Context context) {
        Bundle arguments = new Bundle();
        appContext = context;
        arguments.putInt("ARG_PAGE", pageNumber);
        Fragment fragment = new MusicFragment();
        fragment.setArguments(arguments);

        // Width of one column in a three-column grid; the value is not used
        Resources resources = appContext.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // 8 dp converted to pixels for the current display density, e.g. 16 px at density 2.0.
        int spacingInPixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP
                , 8, resources.getDisplayMetrics());
        // Example: 1080 px wide minus 16 px of spacing, divided by 3, gives 354.
        int screenWidth = (metrics.widthPixels - spacingInPixels) / 3;
        return fragment;
    }

    /**
     * Picks base 1000 or 1024 and the largest power not above size: 1536000 with isSI true gives
     * exp 2, prefix M and "1.5 MB"; values under the unit return plain bytes such as "999 B".
     */
    public static String formatFileSize(long size, boolean isSI) {
        int unit = isSI ? 1000 : 1024;
        if (size < unit) return size + " B";
        int exp = (int) (Math.log(size) / Math.log(unit));
        String pre = (isSI ? "kMGTPE" : "KMGTPE").charAt(exp - 1) + (isSI ? "" : "i");
        return String.format("%.1f %sB", size / Math.pow(unit, exp), pre);
    }

    /**
     * Called on every onCreateView, before the list is built.
     */
    private void initImageLoader() {
        DisplayImageOptions.Builder optionsBuilder = new DisplayImageOptions.Builder();
        optionsBuilder.cacheInMemory();
        optionsBuilder.cacheOnDisc();
        // RGB_565 uses two bytes per pixel and drops alpha, half the memory of ARGB_8888.
        optionsBuilder.bitmapConfig(Bitmap.Config.RGB_565);
        // Images fade in over 400 ms.
        optionsBuilder.displayer(new FadeInBitmapDisplayer(400));
        DisplayImageOptions options = optionsBuilder.build();

        // Built from getActivity() here, unlike the adapter, which uses appContext.
        ImageLoaderConfiguration.Builder configBuilder = new ImageLoaderConfiguration.Builder(getActivity());
        configBuilder.memoryCache(new WeakMemoryCache());
        configBuilder.defaultDisplayImageOptions(options);
        ImageLoaderConfiguration cacheLoaderConfiguration = configBuilder.build();

        imageLoader = ImageLoader.getInstance();
        imageLoader.init(cacheLoaderConfiguration);

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.tab_music, container, false);

        // Sets up the shared loader before the list is loaded.
        initImageLoader();
        audioList = new ArrayList<>();

        // listView and audioList must be assigned before the task runs, since onPostExecute uses
        // both.
        listView = rootView.findViewById(R.id.listview);

        new AudioLoadTask().execute();
        return rootView;
    }

    /**
     * onPreExecute and onPostExecute run on the main thread and doInBackground on a worker thread,
     * so the list is only read after it is filled.
     */
    class AudioLoadTask extends AsyncTask<Void, Void, Boolean> {
        Cursor cursor = null;
        ProgressDialog progressDialog = null;

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("Loading Audio...");
            // Not cancelable, so the screen stays blocked until onPostExecute dismisses it.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            String[] projection = {
                    MediaStore.Audio.AudioColumns._ID,
                    MediaStore.Audio.AudioColumns.DATA,
                    MediaStore.Audio.AudioColumns.DISPLAY_NAME,
                    MediaStore.Audio.AudioColumns.SIZE,
                    MediaStore.Audio.AudioColumns.DURATION,
                    MediaStore.Audio.AudioColumns.DATE_ADDED,
                    MediaStore.Audio.AudioColumns.ALBUM,
                    MediaStore.Audio.AudioColumns.ALBUM_ID};
            // No selection, so every external audio row is returned; DATE_ADDED DESC puts the most
            // recently added file first.
            cursor = getActivity().getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, null, null, MediaStore.Audio.AudioColumns.DATE_ADDED + " DESC");

            // moveToFirst is false on an empty result, so the loop is skipped and an empty list
            // reaches the adapter.
            if (cursor.moveToFirst()) {
                do {
                    Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, CursorUtils.readId(cursor));
                    int column_index = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME);
                    String songName = cursor.getString(column_index);
                    int data_path = cursor.getColumnIndex(MediaStore.Audio.AudioColumns.DATA);
                    String path = cursor.getString(data_path);


                    int duration_column = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION);
                    long mdur = cursor.getLong(duration_column);

                    // Whole minutes, then leftover seconds: 61000 ms gives 1 minute and 61 - 60 =
                    // 1 second, shown as "01:01".
                    String timeLeft = String.format("%02d:%02d",
                            TimeUnit.MILLISECONDS.toMinutes(mdur),
                            TimeUnit.MILLISECONDS.toSeconds(mdur) -
                                    TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(mdur))
                    );

                    int column_size = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE);
                    int size = cursor.getInt(column_size);

                    final Long albumID = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID));
                    // The size goes through decimal units, so 2500000 bytes become "2.5 MB".
                    AudioItem audio = new AudioItem(songName, path, timeLeft, formatFileSize(size, true), 0, false, albumID);
                    audioList.add(audio);

                } while (cursor.moveToNext());
            }
            cursor.close();
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();

            // Runs on the main thread after loading; the adapter gets the static context, not
            // getActivity().
            MusicAdapter musicAdapter = new MusicAdapter(appContext, audioList);
            listView.setAdapter(musicAdapter);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }
}
