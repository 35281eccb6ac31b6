package com.fenlavan.video.maker.helpers;

import android.app.Activity;

import app.download.FrameDownloadTask;
import app.video.editor.core.callbacks.DownloadCallback;

import com.slideshow.video.core.callbacks.FrameCallback;

/**
 * FrameDownloadTask for a screen that implements FrameCallback: downloads frame.png, thumb.png and
 * dimen.txt from folderUrl into filesDir/VideoFrame/<name> and then reports onFrameStatus(true), or
 * onFrameStatus(false) when the download failed.
 */
public class FrameDownloader extends FrameDownloadTask {

    public FrameDownloader(Activity activity, String folderUrl) {
        super(activity, folderUrl);
        final FrameCallback frameCallback = (FrameCallback) activity;
        callback = new DownloadCallback() {
            @Override
            public void onDownloadInterrupted() {
            }

            @Override
            public void onFileDownloaded(String localFilePath) {
                frameCallback.onFrameStatus(true);
            }

            @Override
            public void onDownloadComplete(boolean isSuccess) {
                frameCallback.onFrameStatus(isSuccess);
            }
        };
    }
}
