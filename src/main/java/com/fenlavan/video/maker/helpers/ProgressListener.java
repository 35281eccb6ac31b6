package com.fenlavan.video.maker.helpers;

/**
 * Hears how far ImageCreatorService has got rendering the transition frames, on the main thread.
 */
public interface ProgressListener {
    void onProgress(int percent);
}
