package app.video.editor.core.callbacks;

/**
 * Reports the names of the frame folders the frame server lists (FrameLoadTask, on the UI thread).
 */
public interface FrameCallback {
    void onFramesLoaded(String[] frames);

    /**
     * Called instead of onFramesLoaded when the device was offline.
     */
    void onFramesLoadFailed(boolean connected);
}
