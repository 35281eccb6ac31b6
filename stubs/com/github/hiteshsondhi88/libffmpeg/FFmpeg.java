// Stand-in for the FFmpeg Android wrapper library (not served): runs the host's ffmpeg binary.
package com.github.hiteshsondhi88.libffmpeg;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs the system's {@code ffmpeg} with the caller's argument array off the main thread and reports
 * start, each output line, success or failure, and finish to the handler on the main thread.
 */
public class FFmpeg {

    private static FFmpeg instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** The context is not needed to run the host's binary. */
    public static synchronized FFmpeg getInstance(Context context) {
        if (instance == null) {
            instance = new FFmpeg();
        }
        return instance;
    }

    /** True when an ffmpeg executable is found on the PATH. */
    public boolean isSupported() {
        String path = System.getenv("PATH");
        if (path == null) {
            return false;
        }
        for (String dir : path.split(File.pathSeparator)) {
            if (new File(dir, "ffmpeg").canExecute()) {
                return true;
            }
        }
        return false;
    }

    /** Runs {@code ffmpeg cmd...} on a worker thread; the handler hears about it on the main thread. */
    public void execute(final String[] cmd, final ExecuteBinaryResponseHandler handler) {
        mainHandler.post(handler::onStart);
        new Thread(() -> {
            StringBuilder output = new StringBuilder();
            int status;
            try {
                List<String> args = new ArrayList<>();
                args.add("ffmpeg");
                for (String arg : cmd) {
                    args.add(arg);
                }
                Process process = new ProcessBuilder(args).redirectErrorStream(true).start();
                process.getOutputStream().close();
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                    String line;
                    while ((line = reader.readLine()) != null) {
                        output.append(line).append('\n');
                        final String progress = line;
                        mainHandler.post(() -> handler.onProgress(progress));
                    }
                }
                status = process.waitFor();
            } catch (Exception e) {
                output.append(e).append('\n');
                status = -1;
            }
            final String message = output.toString();
            final boolean success = status == 0;
            mainHandler.post(() -> {
                if (success) {
                    handler.onSuccess(message);
                } else {
                    handler.onFailure(message);
                }
                handler.onFinish();
            });
        }, "ffmpeg").start();
    }
}
