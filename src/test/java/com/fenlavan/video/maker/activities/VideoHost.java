package com.fenlavan.video.maker.activities;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.widget.VideoView;

import com.fenlavan.video.maker.Host;

import java.io.File;
import java.io.IOException;

import org.robolectric.shadows.ShadowMediaMetadataRetriever;

/**
 * The host's part for videos: what a device's decoders tell about a file, taken from the file itself
 * (ffprobe, ffmpeg). Under Robolectric a VideoView is a ShadowVideoView, which plays nothing: the
 * device's preparing, playing on and completing are reported here.
 */
final class VideoHost {

    private VideoHost() {
    }

    /** Makes a 1 s 64x64 video at file, last modified at the given time, and gives its media info. */
    static File video(File file, long modified) throws Exception {
        file.getParentFile().mkdirs();
        Host.run("ffmpeg", "-y", "-loglevel", "error", "-f", "lavfi", "-i", "testsrc=size=64x64:rate=10", "-t", "1",
                "-pix_fmt", "yuv420p", file.getPath());
        file.setLastModified(modified);
        mediaInfo(file);
        return file;
    }

    /**
     * Duration for MediaMetadataRetriever and MediaPlayer ({@link Host#mediaInfo}); size and the middle
     * frame (where ThumbnailUtils takes it) for MediaMetadataRetriever. Both read the path as given, which is the DataSource VideoView's
     * setVideoPath also gives (setDataSource(context, Uri.parse(path), headers) names Uri.toString()).
     */
    static void mediaInfo(File file) throws Exception {
        String path = file.getAbsolutePath();
        int ms = Host.mediaInfo(file);
        String[] size = Host.ffprobe(file, "stream=width,height").split("\n");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, size[0]);
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, size[1]);
        File png = File.createTempFile("frame", ".png");
        Host.run("ffmpeg", "-y", "-loglevel", "error", "-ss", "" + ms / 2000.0, "-i", path, "-frames:v", "1", png.getPath());
        Bitmap frame = BitmapFactory.decodeFile(png.getPath());
        png.delete();
        ShadowMediaMetadataRetriever.addFrame(path, ms * 1000L / 2, frame);
    }

    /** The device prepares the view's video as VideoView does and reports it to the view's listener. */
    static MediaPlayer prepare(VideoView view) throws IOException {
        MediaPlayer player = new MediaPlayer();
        player.setDataSource(view.getContext(), Uri.parse(shadowOf(view).getVideoPath()), null);
        player.prepare();
        shadowOf(view).setDuration(player.getDuration());
        shadowOf(view).getOnPreparedListener().onPrepared(player);
        return player;
    }

    /** Playback has gone on to ms (ShadowVideoView keeps a position only through seekTo). */
    static void playedTo(VideoView view, int ms) {
        view.seekTo(ms);
    }

    /** Playback reached the end. */
    static void complete(VideoView view, MediaPlayer player) {
        shadowOf(view).getOnCompletionListener().onCompletion(player);
    }
}
