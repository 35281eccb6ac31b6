package com.slideshow.video.core.model;

/**
 * The window of a frame, in pixels: where the photo is drawn (left, top) and its size.
 */
public class FrameMargins {
    public int left;
    public int top;
    public int width;
    public int height;
}
