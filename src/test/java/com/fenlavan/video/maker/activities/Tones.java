package com.fenlavan.video.maker.activities;

import android.media.MediaMetadataRetriever;
import android.net.Uri;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Test support, the host's part for audio: makes a tone file with ffmpeg and tells Robolectric's
 * MediaMetadataRetriever and MediaPlayer the file's real length, read from the file with ffprobe.
 */
final class Tones {

    private Tones() {
    }

    /** A sine tone of the given length at path, dated modified (ms), with its media info registered. */
    static File make(File file, double seconds, int hertz, long modified) throws Exception {
        file.getParentFile().mkdirs();
        run("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "sine=frequency=" + hertz + ":duration=" + seconds,
                "-c:a", "libmp3lame", "-b:a", "64k", file.getAbsolutePath());
        file.setLastModified(modified);
        register(file);
        return file;
    }

    /** Registers the file's length (ffprobe, in ms) with the shadowed retriever and player. */
    static long register(File file) throws Exception {
        String out = run("ffprobe", "-v", "error", "-show_entries", "format=duration", "-of", "csv=p=0",
                file.getAbsolutePath());
        long millis = Math.round(Double.parseDouble(out.trim()) * 1000);
        String path = file.getAbsolutePath();
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(path),
                MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(millis));
        ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo((int) millis, 0);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), info);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(path)), info);
        return millis;
    }

    private static String run(String... command) throws IOException, InterruptedException {
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String out;
        try (InputStream in = process.getInputStream()) {
            out = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        if (process.waitFor() != 0) {
            throw new IOException(String.join(" ", command) + ": " + out);
        }
        return out;
    }
}
