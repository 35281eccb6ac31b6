// Stand-in for the FFmpeg Android wrapper library (not served): the response handler the app extends.
package com.github.hiteshsondhi88.libffmpeg;

/**
 * Receives the progress and result of one {@link FFmpeg#execute} run, always on the main thread.
 * Every method does nothing by default; callers override the ones they need.
 */
public class ExecuteBinaryResponseHandler {

    /** Called before ffmpeg starts. */
    public void onStart() {
    }

    /** Called for every line ffmpeg writes (stdout and stderr merged). */
    public void onProgress(String message) {
    }

    /** Called when ffmpeg exits with status 0; message is its whole output. */
    public void onSuccess(String message) {
    }

    /** Called when ffmpeg exits with another status or cannot be started; message is its output. */
    public void onFailure(String message) {
    }

    /** Called last, after onSuccess or onFailure. */
    public void onFinish() {
    }
}
