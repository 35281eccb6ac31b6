package com.fenlavan.video.maker.helpers;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import com.fenlavan.video.maker.R;
import com.slideshow.video.core.callbacks.FrameCallback;
import com.slideshow.video.core.callbacks.FrameListCallback;

/**
 * Lists the frame folders under folder on the frame server (frame_server_url) off the main thread,
 * for a screen that implements FrameListCallback and FrameCallback: onFramesListed(names) when
 * online, onFrameStatus(false) when the device is offline.
 */
public class NetworkCheckTask extends AsyncTask<Void, Void, String[]> {

    private final Activity activity;
    private final String folder;
    private final boolean connected;

    public NetworkCheckTask(Activity activity, String folder) {
        this.activity = activity;
        this.folder = folder;
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        this.connected = info != null && info.isConnected();
    }

    @Override
    protected String[] doInBackground(Void... params) {
        if (!connected) {
            return null;
        }
        return new FrameExtractor().getFrames(activity.getString(R.string.frame_server_url) + folder);
    }

    @Override
    protected void onPostExecute(String[] frames) {
        if (frames == null) {
            ((FrameCallback) activity).onFrameStatus(false);
        } else {
            ((FrameListCallback) activity).onFramesListed(frames);
        }
    }
}
