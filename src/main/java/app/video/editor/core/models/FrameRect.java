package app.video.editor.core.models;

/**
 * The window of a frame, in pixels: where the photo is drawn (left, top) and the size it is scaled to.
 */
public class FrameRect {
    public int left;
    public int top;
    public int width;
    public int height;
}
