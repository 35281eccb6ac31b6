package com.slideshow.video.core.callbacks;

/**
 * Reports the names of the frame folders the frame server lists.
 */
public interface FrameListCallback {
    void onFramesListed(String[] frames);
}
