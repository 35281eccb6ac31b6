package com.slideshow.video.core.callbacks;

/**
 * Reports whether a frame download (FrameDownloader) completed; called on the UI thread. On true the
 * frame's files are in filesDir/VideoFrame/<name>.
 */
public interface FrameCallback {
    void onFrameStatus(boolean value);
}
