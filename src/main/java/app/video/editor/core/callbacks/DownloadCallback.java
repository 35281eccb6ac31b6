package app.video.editor.core.callbacks;

/**
 * Reports a frame download (FrameDownloadTask).
 */
public interface DownloadCallback {
    /**
     * One file failed; called on the download's background thread (a Looper is prepared there).
     */
    void onDownloadInterrupted();

    /**
     * All files are in localFilePath (filesDir/VideoFrame/<name>); called on the UI thread.
     */
    void onFileDownloaded(String localFilePath);

    /**
     * Called on the UI thread when the download did not complete (offline or a file failed).
     */
    void onDownloadComplete(boolean isSuccess);
}
