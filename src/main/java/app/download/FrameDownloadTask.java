/*
 * Runs the download as an AsyncTask whose three steps share the dialog and the connected flag.
 * onPreExecute shows the dialog, doInBackground fetches the three files one after another while
 * advancing it, and onPostExecute reports the outcome and dismisses it. Connectivity is sampled
 * once, in the constructor. A failed file clears the same flag, so onPostExecute reports either
 * the local folder path or failure.
 */
package app.download;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.StrictMode;

import app.video.editor.core.callbacks.DownloadCallback;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Downloads frame.png, thumb.png and dimen.txt from under folderPath into
 * filesDir/VideoFrame/<last segment of folderPath>, behind a three-step progress dialog. The
 * activity must implement DownloadCallback, unless a subclass sets callback.
 */
@TargetApi(9)
public class FrameDownloadTask extends AsyncTask<Void, Void, String> {

    StrictMode.ThreadPolicy threadPolicy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
    protected DownloadCallback callback;
    Activity activity;
    /**
     * Set from isOnline at construction and cleared by any download error. onPostExecute reads it
     * to choose which callback to call.
     */
    boolean connected;
    String[] frameUrls;
    String folderPath;
    /**
     * Created in onPreExecute, which AsyncTask runs before doInBackground, so the download loop
     * can update it.
     */
    ProgressDialog progressDialog;

    public FrameDownloadTask(Activity activity, String folderPath) {
        // Lift StrictMode restrictions on the calling thread
        StrictMode.setThreadPolicy(threadPolicy);
        this.activity = activity;
        this.connected = isOnline();
        if (activity instanceof DownloadCallback) this.callback = (DownloadCallback) activity;
        this.folderPath = folderPath;
    }

    /**
     * True only when an active network exists and reports itself connected. No active network
     * gives false.
     */
    private boolean isOnline() {
        ConnectivityManager connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
            return true;
        }
        return false;
    }

    @Override
    protected String doInBackground(Void... params) {
        // Looper.prepare throws if called twice on one thread, hence the check before giving the
        // worker thread a Looper.
        if (Looper.myLooper() == null) Looper.prepare();

        // If the device was offline at construction, everything is skipped and null is returned.
        // onPostExecute then calls onDownloadComplete(false).
        if (!connected) {
            return null;
        }
        frameUrls = new String[]{
                folderPath + "/frame.png",
                folderPath + "/thumb.png",
                folderPath + "/dimen.txt"
        };

        // Example: a folderPath ending in "/frames/f12" gives filesDir + "/VideoFrame/f12". The
        // three local paths below mirror frameUrls by index.
        String localpath = activity.getFilesDir() + "/VideoFrame/" + new File(folderPath).getName();

        File local = new File(localpath);
        if (!local.exists()) {
            local.mkdirs();
        }

        String[] localPaths = {
                localpath + "/frame.png",
                localpath + "/thumb.png",
                localpath + "/dimen.txt"
        };

        for (int i = 0, len = frameUrls.length; i < len; i++) {
            InputStream is = null;
            OutputStream os = null;
            try {
                // Progress goes 1, 2, 3 for the three files, matching setMax(3). It is set before
                // each file is fetched.
                progressDialog.setProgress(i + 1);
                URL url = new URL(frameUrls[i]);
                URLConnection connection = url.openConnection();
                connection.connect();
                // input stream to read file - with 8k buffer
                is = new BufferedInputStream(url.openStream(), 8192);
                // Output stream to write file
                os = new FileOutputStream(localPaths[i]);
                byte data[] = new byte[1024];
                int count;
                // Copies in 1 KB chunks until read returns -1 at the end of the stream, writing
                // only the count bytes actually read each time.
                while ((count = is.read(data)) != -1) {
                    os.write(data, 0, count);
                }
                os.flush();
                os.close();
                is.close();
            } catch (final Exception e) {
                // An error on one file does not stop the loop. The remaining files are still
                // tried, each failure calls onDownloadInterrupted again, and connected stays false
                // for onPostExecute.
                callback.onDownloadInterrupted();
                connected = false;
            } finally {
                // Closed here too, so a failed read or write does not leak the streams
                try {
                    if (is != null) is.close();
                    if (os != null) os.close();
                } catch (Exception e) {
                }
            }
        }
        // The path is returned even after a failed file, and onPostExecute uses it only while
        // connected is still true.
        return localpath;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        if (connected) {
            callback.onFileDownloaded(result);
        } else {
            callback.onDownloadComplete(false);
        }
        progressDialog.dismiss();
    }

    @Override
    protected void onPreExecute() {
        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage("Downloading file(s)..");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMax(3);
        progressDialog.setCancelable(false);
        progressDialog.show();
        super.onPreExecute();
    }
}
