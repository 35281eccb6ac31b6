package com.fenlavan.video.maker.activities;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlavan.video.maker.Host;
import com.fenlavan.video.maker.R;

import java.io.File;

import org.robolectric.Robolectric;

/**
 * The host's part for the simple video maker beside {@link Host}: the way from the start screen to
 * VideoMakerMain, a device's media player and display clock, the exit at the end of an export, and
 * ffmpeg to read the video's pixels.
 */
final class SimpleVideoHost {

    private static final String PLAYER_STATES = "robolectric.shadowMediaPlayer.invalidStateBehavior";

    private SimpleVideoHost() {
    }

    static void setUp() throws Exception {
        Host.setUp();
        // A device's player goes to its error state on a call its state does not allow (the screen
        // seeks its first, empty player); Robolectric's default carries on as if it had media.
        System.setProperty(PLAYER_STATES, "EMULATE");
    }

    static void tearDown() {
        System.clearProperty(PLAYER_STATES);
    }

    /**
     * Photos of the given colours in DCIM, picked in that order in the start screen's picker,
     * arranged and made into slides: returns the simple video maker that the arrange screen opens.
     */
    static VideoMakerMain open(int... colors) throws Exception {
        for (int i = 0; i < colors.length; i++) {
            Host.photo(Host.storage("DCIM/Camera/photo" + i + ".jpg"), 640, 480, colors[i])
                    .setLastModified(1_700_000_000_000L - i * 60_000L); // newest first in the picker
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        Host.idle(100);
        main.findViewById(R.id.iv_create_video).performClick();
        HomeTab home = next(main, HomeTab.class);
        home.findViewById(R.id.tv_photos).performClick();
        Host.idle(600);
        RecyclerView grid = (RecyclerView) Host.find(home.getWindow().getDecorView(),
                v -> v instanceof RecyclerView && ((RecyclerView) v).getLayoutManager() instanceof GridLayoutManager);
        for (int i = 0; i < colors.length; i++) {
            grid.getChildAt(i).performClick();
        }
        home.findViewById(R.id.iv_next).performClick();
        ImageArrangeGridActivity arrange = next(home, ImageArrangeGridActivity.class);
        arrange.findViewById(R.id.iv_next).performClick();
        VideoMakerMain maker = next(arrange, VideoMakerMain.class);
        Host.idle(600);
        return maker;
    }

    /** Waits for the screen that activity starts and builds it from that Intent. */
    static <T extends Activity> T next(Activity activity, Class<T> type) throws Exception {
        for (int i = 0; i < 300; i++) {
            Host.idle(100);
            Intent intent;
            while ((intent = shadowOf(activity).getNextStartedActivity()) != null) {
                if (intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName())) {
                    T screen = Robolectric.buildActivity(type, intent).setup().visible().get();
                    Host.idle(300);
                    return screen;
                }
            }
        }
        throw new AssertionError(activity + " started no " + type.getSimpleName());
    }

    /**
     * A tone in Music/ made by ffmpeg: silent for the first silentSeconds, then 440 Hz. The media
     * player learns its length from the file, as a device's would.
     */
    static File tone(String name, int seconds, int silentSeconds) throws Exception {
        File file = Host.tone(Host.storage("Music/" + name), seconds, 440, silentSeconds);
        Host.mediaInfo(file);
        return file;
    }

    /** Chooses the track in the music picker the screen opens and hands its result back. */
    static void chooseMusic(VideoMakerMain maker, String name) throws Exception {
        maker.findViewById(R.id.selectmusic).performClick();
        maker.findViewById(R.id.select_music_btn).performClick();
        MusicSelaction picker = next(maker, MusicSelaction.class);
        picker.findViewById(R.id.iv_mymusiv).performClick();
        Host.idle(1000);
        Host.find(picker.getWindow().getDecorView(), v -> v.getId() == R.id.llmusic
                && ((TextView) v.findViewById(R.id.row_title)).getText().toString().startsWith(name)).performClick();
        Host.idle(200);
        shadowOf(maker).receiveResult(shadowOf(maker).getNextStartedActivityForResult().intent,
                shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        Host.idle(100);
    }

    /** Moves time on by the given milliseconds, on the main looper's clock and the wall clock alike. */
    static void play(long millis) throws InterruptedException {
        for (long t = 0; t < millis; t += 50) {
            Host.idleFor(50);
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Lets the export finish. The screen's last step opens the player and then ends the process
     * (System.exit(0), as the app does on a device); that exit is stopped here, and the Intent the
     * screen started is returned.
     */
    static Intent finishExport(VideoMakerMain maker) throws Exception {
        for (int i = 0; i < 600 && !maker.handler.hasCallbacks(maker.videoCreatedRunnable); i++) {
            Host.idle(100);
        }
        if (!Integer.valueOf(0).equals(Host.exitStatus(() -> Host.idleFor(600)))) {
            throw new AssertionError("the export did not end in the app's exit");
        }
        return shadowOf(maker).getNextStartedActivity();
    }

    /** The colour at (x, y) (rounded down to even) of the video frame at the given second, as ffmpeg decodes it. */
    static int pixel(File video, double second, int x, int y) throws Exception {
        Process process = new ProcessBuilder("ffmpeg", "-v", "error", "-ss", String.valueOf(second), "-i", video.getPath(),
                "-frames:v", "1", "-vf", "crop=2:2:" + (x & ~1) + ":" + (y & ~1), "-f", "rawvideo", "-pix_fmt", "rgb24", "-").start();
        byte[] rgb = process.getInputStream().readAllBytes();
        if (process.waitFor() != 0 || rgb.length < 3) {
            throw new AssertionError(new String(process.getErrorStream().readAllBytes()));
        }
        return 0xff000000 | (rgb[0] & 0xff) << 16 | (rgb[1] & 0xff) << 8 | (rgb[2] & 0xff);
    }

    /** True when the two colours differ by at most 40 in each channel. */
    static boolean near(int a, int b) {
        return Host.near(a, b, 41);
    }
}
