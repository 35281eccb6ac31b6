/*
 * Asks FrameExtractor for the frames in doInBackground and passes them to the activity's callback
 * in onPostExecute. The connected flag, sampled once in the constructor, decides both whether any
 * fetch happens and which callback runs.
 */
package app.download;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Looper;

import app.video.editor.core.callbacks.FrameCallback;

import com.fenlavan.video.maker.R;
import com.fenlavan.video.maker.helpers.FrameExtractor;

/**
 * Loads the frame list for folderPath (under the frame_server_url setting) through FrameExtractor off
 * the main thread and reports it to the activity, which must implement FrameCallback.
 */
public class FrameLoadTask extends AsyncTask<Void, Void, Void> {
    FrameCallback callback;
    boolean connected;
    Activity activity;
    String folderPath;
    String[] frames;

    public FrameLoadTask(Activity activity, String folderPath) {
        this.activity = activity;
        this.connected = isOnline();
        // This is a plain cast, so an activity that does not implement FrameCallback fails here
        // with ClassCastException.
        this.callback = (FrameCallback) activity;
        this.folderPath = folderPath;
    }

    private boolean isOnline() {
        ConnectivityManager connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
            return true;
        }
        return false;
    }

    @Override
    protected Void doInBackground(Void... params) {
        if (Looper.myLooper() == null) Looper.prepare();
        if (!connected) {
            return null;
        }
        FrameExtractor extractor = new FrameExtractor();
        // The folder path is appended directly to the frame_server_url string, so any separator
        // between them must come from one of the two.
        frames = extractor.getFrames(activity.getString(R.string.frame_server_url) + folderPath);
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        if (connected) {
            callback.onFramesLoaded(frames);
        } else {
            // Reached only when connected is false, so the argument passed is always false.
            callback.onFramesLoadFailed(connected);
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }
}
