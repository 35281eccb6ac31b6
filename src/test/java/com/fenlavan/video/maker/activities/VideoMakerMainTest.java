/*
 * Tests of the simple video maker, each driven the way a user reaches it: SimpleVideoHost.open
 * lays photos of the given colours on the device, walks the start screen, picker and arrange
 * screen, and returns the VideoMakerMain they lead to. Screen checks read views, layout params and
 * the static AppState the screen writes. Export checks press Next, let
 * SimpleVideoHost.finishExport wait out the ffmpeg run and catch the app's exit, then read the
 * file with ffprobe and with SimpleVideoHost.pixel. SimpleVideoHost.setUp must run before open,
 * because it prepares the host and the media-player state behaviour the screen relies on.
 */
package com.fenlavan.video.maker.activities;

import static com.fenlavan.video.maker.Host.ffprobe;
import static com.fenlavan.video.maker.Host.run;
import static com.fenlavan.video.maker.Host.storage;
import static com.fenlavan.video.maker.activities.SimpleVideoHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fenlavan.video.maker.Host;
import com.fenlavan.video.maker.R;
import com.fenlavan.video.maker.customs.sticker.StickerTouchSingleFingerView;
import com.fenlavan.video.maker.helpers.AppState;
import com.fenlavan.video.maker.helpers.PreferenceManager;
import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;

import host.frames.FrameServer;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

/** The simple video maker (VideoMakerMain), reached from the start screen through picker and arrange. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class VideoMakerMainTest {

    /**
     * A fresh folder for each test; only the frames test fills it and serves it through
     * FrameServer, and JUnit deletes it afterwards.
     */
    @Rule
    public TemporaryFolder serverFolder = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        // Sets up the host and makes the shadow media player fail on calls its state forbids, as a
        // device's does; it has to come before any screen is built.
        SimpleVideoHost.setUp();
    }

    @After
    public void tearDown() {
        // Clears the JVM-wide player property so it does not carry into test classes that run
        // later in the same process.
        SimpleVideoHost.tearDown();
    }

    /**
     * Reads the middle pixel of the bitmap the view shows (for a 640x480 bitmap, pixel (320,
     * 240)); the view must hold a BitmapDrawable or the cast fails.
     */
    private static int centre(ImageView view) {
        Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
        return shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
    }

    private static String text(VideoMakerMain maker, int id) {
        return ((TextView) maker.findViewById(id)).getText().toString();
    }

    /**
     * Each strip child is a wrapper whose first child is the clickable thumbnail, so position
     * picks the wrapper and getChildAt(0) the thumbnail inside it.
     */
    private static View thumb(VideoMakerMain maker, int strip, int position) {
        return ((ViewGroup) ((ViewGroup) maker.findViewById(strip)).getChildAt(position)).getChildAt(0);
    }

    @Test
    public void playStepsThroughTheSlidesWithTheMusic() throws Exception {
        tone("along.mp3", 20, 0);
        VideoMakerMain maker = open(Color.RED, Color.GREEN, Color.BLUE);
        chooseMusic(maker, "along");
        ImageView slide = maker.findViewById(R.id.slide_1);
        SeekBar bar = maker.findViewById(R.id.sbVideo);
        List<Integer> shown = new ArrayList<>();
        int furthest = 0;
        boolean musicAlong = false;
        // With the choreographer paused, frames happen only when play() moves the clock, so the
        // slide animation advances in step with the test.
        ShadowChoreographer.setPaused(true); // a display: one frame each time play() moves the clock on by 50 ms
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(50));
        maker.findViewById(R.id.btnPlay).performClick();
        // At most 100 steps of 100 ms, about 10 s of play; the loop stops early once the screen
        // clears slideshowPlaying.
        for (int step = 0; step < 100 && maker.slideshowPlaying; step++) {
            play(100);
            // A colour is recorded only when it differs by more than 40 in some channel from the
            // last one recorded, so RED, RED, GREEN gives [RED, GREEN].
            if (shown.isEmpty() || !near(shown.get(shown.size() - 1), centre(slide))) {
                shown.add(centre(slide));
            }
            furthest = Math.max(furthest, bar.getProgress());
            musicAlong |= maker.musicPlayer.isPlaying();
        }
        assertEquals(4, shown.size()); // red, green, blue, then back to the first
        int[] colors = {Color.RED, Color.GREEN, Color.BLUE, Color.RED};
        for (int i = 0; i < 4; i++) {
            assertTrue(near(colors[i], shown.get(i)));
        }
        // Three slides at the default 2 s each give 6000 ms.
        assertEquals(6000, bar.getMax());
        assertTrue("seek bar reached " + furthest, furthest >= 3000);
        // True if the music player was playing at any sampled step; after the run ends it must
        // have stopped.
        assertTrue(musicAlong);
        assertFalse(maker.musicPlayer.isPlaying());
    }

    @Test
    public void playAfterThePreviewEndsStartsItAgain() throws Exception {
        VideoMakerMain maker = open(Color.RED, Color.GREEN, Color.BLUE);
        View play = maker.findViewById(R.id.btnPlay);
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(50));
        play.performClick();
        play(1000);
        // The second click resumes, so the remaining run is measured from a clock that has moved
        // on a second.
        play.performClick(); // pause and go on: the slides now run a second behind the clock
        play.performClick();
        // Waits until the screen's own clock has wound back to 0, for at most 100 steps of 100 ms.
        for (int step = 0; step < 100 && maker.elapsedTime > 0; step++) {
            play(100);
        }
        assertEquals(0, maker.elapsedTime); // the preview's clock is at its end
        // A click once the preview has ended must start it again, shown by slideshowPlaying and
        // the first (red) slide.
        play.performClick();
        assertTrue(maker.slideshowPlaying);
        assertTrue(near(Color.RED, centre(maker.findViewById(R.id.slide_1))));
    }

    @Test
    public void secondsPerSlideSetTheLength() throws Exception {
        VideoMakerMain maker = open(Color.RED, Color.GREEN, Color.BLUE);
        // The default 2 s per slide on 3 photos gives 6 s.
        assertEquals("00:06", text(maker, R.id.tvEndVideo));
        maker.findViewById(R.id.btnSecond).performClick();
        assertEquals(View.VISIBLE, maker.findViewById(R.id.llSeekbar).getVisibility());
        // The four preset buttons give 2, 4, 6 and 8 s per slide, so 3 slides take 6, 12, 18 and
        // 24 s.
        int[] buttons = {R.id.sec_one, R.id.sec_two, R.id.sec_three, R.id.sec_four};
        String[] lengths = {"00:06", "00:12", "00:18", "00:24"};
        for (int i = 0; i < buttons.length; i++) {
            maker.findViewById(buttons[i]).performClick();
            assertEquals(lengths[i], text(maker, R.id.tvEndVideo));
        }
        // The fifth button opens a dialog for a custom whole number of seconds; 7 s on 3 slides
        // gives 21 s.
        maker.findViewById(R.id.sec_five).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.alert_editslide)).setText("7");
        dialog.findViewById(R.id.btn_dialog).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("00:21", text(maker, R.id.tvEndVideo));
        assertEquals(7, maker.secondsPerSlide);

        maker.findViewById(R.id.sec_five).performClick(); // not whole seconds: the length stays
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.alert_editslide)).setText("2.5");
        dialog.findViewById(R.id.btn_dialog).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("00:21", text(maker, R.id.tvEndVideo));
        // The rejected "2.5" leaves both the length and the stored text at the last accepted
        // value.
        assertEquals("7", maker.slideDurationText);
    }

    @Test
    public void framesFromAssetsSavedAndServerAreApplied() throws Exception {
        // The server serves a frame as a folder holding frame.png, thumb.png and dimen.txt;
        // dimen.txt's four numbers set the photo's window.
        File heart = new File(serverFolder.getRoot(), "frames/heart"); // a magenta frame, its window 10% in
        Bitmap frame = Host.frame(200, 20, Color.MAGENTA);
        Host.save(frame, new File(heart, "frame.png"));
        Host.save(frame, new File(heart, "thumb.png"));
        Files.write(new File(heart, "dimen.txt").toPath(), "10 10 10 10\n".getBytes());
        // The server listens at the app's own frame URL and is stopped in finally, so a failing
        // check does not leave it running for later tests.
        FrameServer server = FrameServer.start(RuntimeEnvironment.getApplication().getString(R.string.frame_server_url),
                serverFolder.getRoot());
        try {
            VideoMakerMain maker = open(Color.RED, Color.GREEN, Color.BLUE);
            LinearLayout strip = maker.findViewById(R.id.llFrameList);
            // The server's entry arrives after the asset frames, so this waits up to 5 s for the
            // fifth thumbnail.
            for (int i = 0; i < 50 && strip.getChildCount() < 5; i++) {
                Host.idle(100); // the server's list comes in
            }
            assertEquals(5, strip.getChildCount()); // 4 asset frames, then the server's
            ImageView slide = maker.findViewById(R.id.slide_1);
            ImageView overlay = maker.findViewById(R.id.slide_frame);
            int w = maker.findViewById(R.id.flPreview).getWidth();
            int h = maker.findViewById(R.id.flPreview).getHeight();

            thumb(maker, R.id.llFrameList, 1).performClick(); // frame 1: 4% at the sides, 3% above and below
            FrameLayout.LayoutParams in = (FrameLayout.LayoutParams) slide.getLayoutParams();
            assertEquals(1, AppState.frameIndex);
            // Margins are computed as the screen does, rounding down before doubling: with w =
            // 720, left is 28 and width is 720 - 56 = 664.
            assertArrayEquals(new int[] {w * 4 / 100, h * 3 / 100, w - 2 * (w * 4 / 100), h - 2 * (h * 3 / 100)},
                    new int[] {in.leftMargin, in.topMargin, in.width, in.height});
            assertNotNull(((BitmapDrawable) overlay.getDrawable()).getBitmap());

            // Index 0 sets frameIndex to -1, gives the slide its full size back and empties the
            // overlay.
            thumb(maker, R.id.llFrameList, 0).performClick(); // the first clears the frame
            assertEquals(-1, AppState.frameIndex);
            assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, slide.getLayoutParams().width);
            assertNull(((BitmapDrawable) overlay.getDrawable()).getBitmap());

            thumb(maker, R.id.llFrameList, 4).performClick(); // the server's: downloaded, then applied
            // The download and the apply run asynchronously, so this waits up to 5 s for
            // frameIndex to reach the server frame's index.
            for (int i = 0; i < 50 && AppState.frameIndex != 4; i++) {
                Host.idle(100);
            }
            Host.idle(300);
            // Each of the three files must be copied byte for byte under the app's files dir in
            // VideoFrame/heart.
            for (String name : new String[] {"frame.png", "thumb.png", "dimen.txt"}) {
                assertArrayEquals(Files.readAllBytes(new File(heart, name).toPath()),
                        Files.readAllBytes(new File(maker.getFilesDir(), "VideoFrame/heart/" + name).toPath()));
            }
            assertEquals(5, strip.getChildCount()); // the saved frame in place of the server's
            assertEquals(4, AppState.frameIndex);
            in = (FrameLayout.LayoutParams) slide.getLayoutParams();
            // With a side of 720, dimen.txt's 10 gives a margin of 72 and a width of 720 - 144 =
            // 576.
            int side = AppState.getFrameSize(); // dimen.txt: 10% of the preview square on each side
            assertArrayEquals(new int[] {side / 10, side - 2 * (side / 10)}, new int[] {in.leftMargin, in.width});
            // getLeft and getTop come from layout, not from params, so the looper runs the layout
            // pass before they are compared.
            Host.idle(100); // laid out: the slide fills the overlay's window
            assertArrayEquals(new int[] {side / 10, side / 10},
                    new int[] {slide.getLeft() - overlay.getLeft(), slide.getTop() - overlay.getTop()});
            assertNotNull(((BitmapDrawable) overlay.getDrawable()).getBitmap());
        } finally {
            server.stop();
        }
    }

    @Test
    public void filterStripOpensWithDefault() throws Exception {
        VideoMakerMain maker = open(Color.RED, Color.GREEN, Color.BLUE);
        // Opening the filter strip hides the frame strip; the strip still begins with the Default
        // entry.
        maker.findViewById(R.id.btnFilter).performClick(); // GPUImage renders the thumbnails on a device only
        Host.idle(300);
        assertEquals(View.VISIBLE, maker.findViewById(R.id.hsFilterList).getVisibility());
        assertEquals(View.GONE, maker.findViewById(R.id.hsFrameList).getVisibility());
        View first = thumb(maker, R.id.llhsList, 0);
        assertEquals("Default", ((TextView) first.findViewById(R.id.tvEffectName)).getText().toString());
        first.performClick();
        // Default stores -1 as the filter index and leaves the slide's own colour.
        assertEquals(-1, AppState.filterIndex);
        assertTrue(near(Color.RED, centre(maker.findViewById(R.id.slide_1))));
    }

    /** Presses, moves through the given screen points and lets go, as a finger does. */
    private static void drag(View screen, float... points) {
        // All events share one down time, and event times rise by the pair index, so the view sees
        // them in order.
        long down = SystemClock.uptimeMillis();
        for (int i = 0; i < points.length; i += 2) {
            // Points come in x, y pairs: the first pair is DOWN, the last is UP and any between
            // are MOVE; four pairs give DOWN, MOVE, MOVE, UP, while a single pair sends only DOWN.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == points.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent event = MotionEvent.obtain(down, down + i, action, points[i], points[i + 1], 0);
            // Events go to the decor view, so the hierarchy routes them by screen position, as a
            // real touch would be routed.
            screen.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    @Test
    public void frameThreeHoldsThePhotoAboveItsBarAndEachSlideKeepsItsSeconds() throws Exception {
        VideoMakerMain maker = open(Color.RED, Color.GREEN, Color.BLUE);
        thumb(maker, R.id.llFrameList, 3).performClick(); // frame 3: a bar along the bottom, 6% high
        int w = maker.findViewById(R.id.flPreview).getWidth();
        int h = maker.findViewById(R.id.flPreview).getHeight();
        FrameLayout.LayoutParams in = (FrameLayout.LayoutParams) maker.findViewById(R.id.slide_1).getLayoutParams();
        // Frame 3 leaves the photo at the top, full width, and h minus 6% of h high, clear of the
        // bar.
        assertArrayEquals(new int[] {0, 0, w, h - h * 6 / 100}, new int[] {in.leftMargin, in.topMargin, in.width, in.height});

        maker.findViewById(R.id.iv_next).performClick();
        File video = new File(finishExport(maker).getStringExtra("videourl"));
        assertEquals(6.0, Double.parseDouble(ffprobe(video, "format=duration")), 0.05); // 3 slides, 2 s each
        int[] slides = {Color.RED, Color.GREEN, Color.BLUE};
        for (int i = 0; i < slides.length; i++) {
            // Two samples per 2 s slide, at 0.25 s and 1.4 s in (for slide 1, at 2.25 s and 3.4
            // s), show each photo fills its own seconds; (360, 300) lies above the bottom bar.
            assertTrue("slide " + i, near(slides[i], pixel(video, i * 2 + 0.25, 360, 300)));
            assertTrue("slide " + i, near(slides[i], pixel(video, i * 2 + 1.4, 360, 300)));
        }
    }

    @Test
    public void stickerIsPlacedAndDrawnIntoEverySlide() throws Exception {
        VideoMakerMain maker = open(Color.GREEN, Color.BLUE, Color.WHITE);
        maker.findViewById(R.id.btnSticker).performClick();
        StickerListActivity list = next(maker, StickerListActivity.class);
        // The sticker list opens on the folder named "basic".
        assertEquals("basic", list.getIntent().getStringExtra("folderName"));
        GridView grid = list.findViewById(R.id.gridView1);
        grid.performItemClick(grid.getChildAt(0), 0, 0); // the red square
        // Robolectric does not pass a result back by itself, so the list's result code and Intent
        // are handed to the maker's pending request.
        shadowOf(maker).receiveResult(shadowOf(maker).getNextStartedActivityForResult().intent,
                shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        Host.idle(100);
        FrameLayout preview = maker.findViewById(R.id.flPreview);
        // The added sticker view is the last child of the preview.
        StickerTouchSingleFingerView sticker = (StickerTouchSingleFingerView) preview.getChildAt(preview.getChildCount() - 1);
        assertEquals(1, AppState.stickers.size());
        assertTrue(sticker.getImageWidth() > 0);

        View screen = maker.getWindow().getDecorView();
        int[] at = new int[2];
        preview.getLocationOnScreen(at);
        // The sticker's centre on screen is the preview's screen position plus the image offset
        // plus half its size.
        float cx = at[0] + sticker.getImageX() + sticker.getImageWidth() / 2f;
        float cy = at[1] + sticker.getImageY() + sticker.getImageHeight() / 2f;
        // The last point repeats the one before so the UP lands where the last MOVE left the
        // sticker; it moves by (-120, -80).
        drag(screen, cx, cy, cx - 60, cy - 40, cx - 120, cy - 80, cx - 120, cy - 80); // move it up left
        assertEquals(Math.round(cx - 120 - at[0] - sticker.getImageWidth() / 2f), sticker.getImageX(), 1);
        cx -= 120;
        cy -= 80;
        // The bottom-right corner of the image is where the rotate-and-scale handle is dragged
        // from.
        float hx = at[0] + sticker.getImageX() + sticker.getImageWidth(); // the corner handle
        float hy = at[1] + sticker.getImageY() + sticker.getImageHeight();
        int width = sticker.getImageWidth();
        // to 90 degrees further round and 1.2 times as far from the centre
        float tx = cx - (hy - cy) * 1.2f;
        float ty = cy + (hx - cx) * 1.2f;
        drag(screen, hx, hy, (hx + tx) / 2, (hy + ty) / 2, tx, ty, tx, ty);
        // Rotation must come out at 90 degrees within 1, and the width at 1.2 times its old value
        // within 2 px.
        assertEquals(90, sticker.getRotation(), 1);
        assertEquals(width * 1.2, sticker.getImageWidth(), 2);

        maker.findViewById(R.id.iv_next).performClick();
        Intent player = finishExport(maker);
        File video = new File(player.getStringExtra("videourl"));
        int sx = sticker.getImageX() + sticker.getImageWidth() / 2; // the output square is the preview's width
        int sy = sticker.getImageY() + sticker.getImageHeight() / 2;
        int[] slides = {Color.GREEN, Color.BLUE, Color.WHITE};
        for (int i = 0; i < slides.length; i++) {
            // Samples at the middle of each 2 s slide (1, 3 and 5 s): red at the sticker's centre,
            // the slide's colour at (360, 700), away from the sticker.
            assertTrue("slide " + i, near(Color.RED, pixel(video, i * 2 + 1, sx, sy)));
            assertTrue("slide " + i, near(slides[i], pixel(video, i * 2 + 1, 360, 700)));
        }
    }

    @Test
    public void musicIsChosenAuditionedAndExportedFromItsStart() throws Exception {
        // The track's first 3 s are silent, so the loudness check can tell whether the export
        // starts from the chosen point.
        File track = tone("intro.mp3", 20, 3); // 3 s of silence, then the tone
        VideoMakerMain maker = open(Color.RED, Color.GREEN, Color.BLUE);
        chooseMusic(maker, "intro");
        assertEquals("intro.mp3", text(maker, R.id.tvMusicTrackName));
        assertEquals("00:20", text(maker, R.id.tvEndVideo2));
        SeekBar bar = maker.findViewById(R.id.sbMusic);
        // The bar's maximum is the track length in ms, within 100 ms.
        assertEquals(20000, bar.getMax(), 100); // the track's length in ms

        maker.findViewById(R.id.btnPlayAudio).performClick();
        assertTrue(maker.musicPlayer.isPlaying());
        // 1.2 s of audition must move the bar at least 1000 ms.
        play(1200);
        assertTrue(bar.getProgress() >= 1000);
        maker.findViewById(R.id.btnPlayAudio).performClick();
        assertFalse(maker.musicPlayer.isPlaying());
        // Setting the bar while paused chooses where the exported audio starts: 3000 ms, where the
        // tone begins.
        bar.setProgress(3000); // the start point: where the tone begins

        maker.findViewById(R.id.iv_next).performClick();
        File video = new File(finishExport(maker).getStringExtra("videourl"));
        // ffprobe lists one codec type per stream; splitting on whitespace and taking index 1
        // reads the second stream, which must be audio.
        assertEquals("audio", ffprobe(video, "stream=codec_type").split("\\s+")[1]);
        // The video is cut to the slides' 6 s, not the 20 s track.
        assertEquals(6.0, Double.parseDouble(ffprobe(video, "format=duration")), 0.2);
        String loudness = run("ffmpeg", "-t", "1", "-i", video.getPath(), "-vn", "-af", "volumedetect", "-f", "null", "-");
        // Pulls the number after "mean_volume:" out of volumedetect's report; if that line is
        // missing the text stays whole and parseDouble throws.
        String mean = loudness.replaceAll("(?s).*mean_volume: (-?[0-9.]+) dB.*", "$1");
        // Above -30 dB in the first second means the tone, not the 3 s of silence, opens the
        // video.
        assertTrue("first second at " + mean + " dB", Double.parseDouble(mean) > -30);
        assertTrue(track.exists());
    }

    @Test
    public void musicIsRemovedTwiceAndTheVideoIsSilent() throws Exception {
        tone("gone.mp3", 20, 0);
        VideoMakerMain maker = open(Color.RED, Color.GREEN, Color.BLUE);
        chooseMusic(maker, "gone");
        maker.findViewById(R.id.btnCloseMusic).performClick();
        // Each close button is pressed twice: the second press, with no music left, must leave the
        // screen as the first did.
        maker.findViewById(R.id.btnCloseMusic).performClick();
        maker.findViewById(R.id.selectmusic).performClick();
        maker.findViewById(R.id.close_music_btn).performClick();
        maker.findViewById(R.id.close_music_btn).performClick();
        assertNull(maker.musicPlayer);
        assertFalse(PreferenceManager.isMusicEnabled());
        assertEquals(View.VISIBLE, maker.findViewById(R.id.llSelectMusic).getVisibility());

        maker.findViewById(R.id.iv_next).performClick();
        File video = new File(finishExport(maker).getStringExtra("videourl"));
        // The whole ffprobe output is one "video", so the file has no audio stream.
        assertEquals("video", ffprobe(video, "stream=codec_type"));
    }

    @Test
    public void nextExportsTheVideoAndOpensIt() throws Exception {
        VideoMakerMain maker = open(Color.RED, Color.GREEN, Color.BLUE);
        thumb(maker, R.id.llFrameList, 1).performClick();
        maker.findViewById(R.id.btnSecond).performClick();
        // The second preset gives 4 s per slide.
        maker.findViewById(R.id.sec_two).performClick(); // 4 s a slide
        maker.findViewById(R.id.iv_next).performClick();
        // One pass of the main looper shows the wait dialog before the export can end or fail.
        shadowOf(android.os.Looper.getMainLooper()).idle(); // the wait dialog shows before ffmpeg can fail
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        Intent player = finishExport(maker);

        assertEquals(VideoViewActivity.class.getName(), player.getComponent().getClassName());
        File video = new File(player.getStringExtra("videourl"));
        // Name pattern: video_, then six underscore-joined digit groups (two digits, two digits,
        // four digits, then three of two digits), then .mp4.
        assertTrue(video.getName().matches("video_\\d\\d_\\d\\d_\\d{4}_\\d\\d_\\d\\d_\\d\\d\\.mp4"));
        assertEquals(storage(maker.getString(R.string.app_name) + "/NormalVideo"), video.getParentFile());
        // The output is a 720 by 720 square.
        assertEquals("720\n720", ffprobe(video, "stream=width,height"));
        // the 3 slides, 4 s each
        double seconds = Double.parseDouble(ffprobe(video, "format=duration"));
        assertTrue(seconds + " s", seconds >= 11.95 && seconds <= 12.05);
        assertEquals("video", ffprobe(video, "stream=codec_type"));
        // At 10 s the third slide (8 to 12 s) is showing, hence blue at the centre.
        assertTrue(near(Color.BLUE, pixel(video, 10, 360, 360)));
        // A pixel 4 px from the left edge falls on frame 1's border, whose colour the code gives
        // as this literal.
        assertTrue(near(0xffbe382a, pixel(video, 10, 4, 360))); // frame 1's border
        // The finished file is handed to the media scanner, and the temp folder under the app's
        // storage is gone.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(video.getPath()));
        assertFalse(storage(maker.getString(R.string.app_name) + "/temp").exists());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void failedExportClosesTheWaitDialogAndSaysSo() throws Exception {
        File track = tone("lost.mp3", 20, 0);
        VideoMakerMain maker = open(Color.RED, Color.GREEN, Color.BLUE);
        chooseMusic(maker, "lost");
        // Deleting the chosen track before Next makes the ffmpeg run fail on its input.
        assertTrue(track.delete()); // the track is gone by the time ffmpeg reads it
        nextFailsVisibly(maker);
    }

    @Test
    public void exportTheRunnerRefusesClosesTheWaitDialogAndSaysSo() throws Exception {
        VideoMakerMain maker = open(Color.RED, Color.GREEN, Color.BLUE);
        // The private ffmpegRunner field is replaced through reflection, so execute throws before
        // any command runs.
        Field runner = VideoMakerMain.class.getDeclaredField("ffmpegRunner");
        runner.setAccessible(true);
        runner.set(maker, new FFmpeg() { // as the library does while another command runs
            @Override
            public void execute(String[] cmd, ExecuteBinaryResponseHandler handler) {
                throw new IllegalStateException("FFmpeg command is already running");
            }
        });
        nextFailsVisibly(maker);
    }

    /** Next: the wait dialog shows, then closes with the failure toast, and nothing is processing. */
    private static void nextFailsVisibly(VideoMakerMain maker) throws Exception {
        // Shared by both failure tests: Next shows the wait dialog, the wait lasts up to 30 s for
        // it to close, and then the failure toast and a cleared processing flag are expected.
        maker.findViewById(R.id.iv_next).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle(); // the wait dialog shows before ffmpeg can fail
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        for (int i = 0; i < 300 && ShadowDialog.getLatestDialog().isShowing(); i++) {
            Host.idle(100);
        }
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Video creation failed", ShadowToast.getTextOfLatestToast());
        assertFalse(maker.processing);
    }

    @Test
    public void backClosesTheScreen() throws Exception {
        VideoMakerMain maker = open(Color.RED, Color.GREEN, Color.BLUE);
        // The back button must put the screen into finishing after one looper pass.
        maker.findViewById(R.id.iv_back).performClick();
        Host.idle(100);
        assertTrue(maker.isFinishing());
    }
}
