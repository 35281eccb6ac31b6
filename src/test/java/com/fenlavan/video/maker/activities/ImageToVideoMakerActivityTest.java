/*
 * Robolectric tests that drive the video maker editor end to end on a 360x640dp xhdpi screen. The
 * openEditor helpers click through the start screen and fill AppState.selectedImages with
 * generated photos. They then run the arrange screen and build the editor from the intent it
 * started. Most tests then call render to run the started render service before touching the
 * editor, and export tests call save after that. State is shared through the editor field, the
 * static AppState and PreferenceManager values, and the slide, frame and video files under appDir,
 * so each test starts with setUp and openEditor.
 */
package com.fenlavan.video.maker.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fenlavan.video.maker.Host;
import com.fenlavan.video.maker.R;
import com.fenlavan.video.maker.helpers.AppState;
import com.fenlavan.video.maker.helpers.AppStorage;
import com.fenlavan.video.maker.helpers.PreferenceManager;

import host.frames.FrameServer;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

/** The animated video maker, from the arrange screen's slides to the exported video. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ImageToVideoMakerActivityTest {

    /** Disc colours of the three photos, at the centre of each slide. */
    private static final int[] DISCS = {0xFFFFEE00, 0xFF22CC44, 0xFFFFFFFF};
    /**
     * Background colour of each photo; index i pairs with DISCS[i], so slide i+1 has background
     * BACKGROUNDS[i] and disc DISCS[i].
     */
    private static final int[] BACKGROUNDS = {0xFFCC2222, 0xFF2244CC, 0xFF22AA22};

    /**
     * JUnit gives each test a fresh folder and deletes it afterwards; the frames test serves its
     * folder through FrameServer.
     */
    @Rule
    public TemporaryFolder serverFolder = new TemporaryFolder();

    /**
     * Root for the slides in its temp subfolder and the exported videos in its AnimatedVideo
     * subfolder.
     */
    private File appDir;
    /**
     * Set by openEditor; null in any test before that call.
     */
    private ImageToVideoMakerActivity editor;

    /**
     * Runs before every test, so each test gets its own Host setup and app folder.
     */
    @Before
    public void setUp() throws Exception {
        Host.setUp();
        Host.mediaInfoFromFiles();
        appDir = Host.storage("Video Maker");
    }

    /** A photo: background colour with a disc of another colour. */
    private static File photo(File file, int background, int disc, int width, int height) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(background);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(disc);
        // The radius is a third of the smaller side, so an 800x600 photo gets a 200 px disc round
        // (400, 300), and its centre pixel is the disc colour.
        canvas.drawCircle(width / 2f, height / 2f, Math.min(width, height) / 3f, paint);
        return Host.save(bitmap, file);
    }

    /**
     * Start screen → "animated video" (the picker's Next with three photos, as HomeTab hands them on) →
     * arrange screen's Next → the editor it starts, with the theme rendered by the started service.
     */
    private void openEditor() throws Exception {
        // All three arranged slides stay.
        openEditor(3);
    }

    /** The same, with only the first given number of the arranged slides left for the editor. */
    private void openEditor(int slides) throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.iv_create_animation_video).performClick();
        Host.idle(100);
        // Only the start of the animated-video flow is checked here; HomeTab is not run, and the
        // photos go straight into AppState.selectedImages below.
        assertEquals(HomeTab.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        for (int i = 0; i < 3; i++) {
            // Photo i is saved to DCIM/Camera/photo<i>.jpg at 800x600, and its path is appended to
            // the static selected list, so the order is photo0, photo1, photo2.
            AppState.selectedImages.add(photo(Host.storage("DCIM/Camera/photo" + i + ".jpg"), BACKGROUNDS[i], DISCS[i], 800, 600).getPath());
        }
        ImageArrangeGridActivity arrange = Robolectric.buildActivity(ImageArrangeGridActivity.class).setup().get();
        arrange.findViewById(R.id.iv_next).performClick();
        Intent next = null;
        // Polls for up to 300 rounds of Host.idle(100) until the arrange screen's Next has started
        // an activity; next stays null if none started.
        for (int i = 0; i < 300 && next == null; i++) {
            Host.idle(100);
            next = shadowOf(arrange).getNextStartedActivity();
        }
        // The grid's ScaleTask writes the same slides; it is let finish before any is taken away.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // Waits, for up to 300 rounds, until the AsyncTask pool has no running task and an empty
        // queue.
        for (int i = 0; i < 300 && (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()); i++) {
            Host.idle(100);
        }
        // Deletes slides numbered slides+1 to 3: with slides=2 only slide_00003.jpg, with 3 none.
        // A failed delete fails the test, and its message lists the temp folder.
        for (int i = slides + 1; i <= 3; i++) {
            assertTrue(Arrays.toString(new File(appDir, "temp").list()), new File(appDir, "temp/slide_0000" + i + ".jpg").delete());
        }
        // Started with the arrange screen's intent and made visible, so views are laid out and the
        // seek bar has a width for the touch test.
        editor = Robolectric.buildActivity(ImageToVideoMakerActivity.class, next).setup().visible().get();
    }

    /** Runs the render service the editor started, until its broadcast closes the wait dialog. */
    private Intent render() throws Exception {
        Intent service = null;
        // peekNextStartedService looks without taking the intent; up to 200 rounds of
        // Host.idle(50) are allowed for the editor to start it.
        for (int i = 0; i < 200 && service == null; i++) {
            Host.idle(50);
            service = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService();
        }
        Host.runStartedServices();
        // The latest dialog is taken as the wait dialog, so it must be the one shown while
        // rendering.
        AlertDialog wait = ShadowAlertDialog.getLatestAlertDialog();
        // Up to 1200 rounds of Host.idle(100) before the wait dialog must be closed.
        for (int i = 0; i < 1200 && wait.isShowing(); i++) {
            Host.idle(100);
        }
        assertFalse("wait dialog closed by com.servicecomplete", wait.isShowing());
        // Callers read the service's extras, such as selected_theme.
        return service;
    }

    /** Lets the given time pass on the main thread's clock, a millisecond at a time. */
    private void advance(int millis) {
        // A call of advance(2010) makes 2010 separate Host.idleFor(1) calls.
        for (int i = 0; i < millis; i++) {
            Host.idleFor(1);
        }
    }

    private String text(int id) {
        return ((TextView) editor.findViewById(id)).getText().toString();
    }

    private static boolean near(int a, int b) {
        // Colours match within Host.near's tolerance of 40, since the slides and frames are lossy
        // JPEGs.
        return Host.near(a, b, 40);
    }

    private static int centre(Bitmap bitmap) {
        // For a 720x720 frame this reads pixel (360, 360).
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    private static int centre(File jpg) {
        return centre(BitmapFactory.decodeFile(jpg.getPath()));
    }

    /** The centre of the preview once Glide has delivered it (its result needs the clock to move on). */
    private int shownCentre() throws InterruptedException {
        // Five rounds of Host.idle(60) and 10 ms of clock, so 50 ms in all pass before the
        // drawable is read.
        for (int i = 0; i < 5; i++) {
            Host.idle(60);
            advance(10);
        }
        // Needs slide_1 to hold a BitmapDrawable; any other drawable fails the cast.
        return centre(((BitmapDrawable) ((ImageView) editor.findViewById(R.id.slide_1)).getDrawable()).getBitmap());
    }

    @Test
    public void opensTheArrangedSlidesAndRendersTheThemeIntoFrames() throws Exception {
        openEditor();
        File temp = new File(appDir, "temp");
        // The editor's slide list is the three renamed slides in temp, in the arranged order.
        assertEquals(Arrays.asList(new File(temp, "slide_00001.jpg").getPath(), new File(temp, "slide_00002.jpg").getPath(),
                new File(temp, "slide_00003.jpg").getPath()), AppState.slideImages);
        assertTrue(near(DISCS[0], shownCentre()));

        Intent service = render();
        assertEquals("Shine", service.getStringExtra("selected_theme"));
        // The wait dialog's progress bar ends at 100.
        assertEquals(100, ((ProgressBar) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.progress)).getProgress());
        File frames = AppStorage.tempDir("Shine");
        // Files in the Shine folder and generatedFrames entries are counted apart: 44 files on
        // disk, 60 entries in the list.
        assertEquals(44, frames.list().length);
        assertEquals(60, PreferenceManager.getInstance().generatedFrames.size());
        // Each pair's frames run from one slide to the next.
        assertTrue(near(DISCS[0], centre(new File(frames, "img00000.jpg"))));
        assertTrue(near(DISCS[1], centre(new File(frames, "img00021.jpg"))));
        assertTrue(near(DISCS[2], centre(new File(frames, "img00043.jpg"))));
        int middle = centre(new File(frames, "img00010.jpg"));
        // Frame 10 lies between slides 1 and 2, so its centre is near neither disc.
        assertFalse(near(DISCS[0], middle) || near(DISCS[1], middle));
        // One seek bar step per generated frame: max 60.
        assertEquals(60, ((SeekBar) editor.findViewById(R.id.sbVideo)).getMax());
        // Three slides give two pairs, and at 2 s each the video runs 4.0 s.
        assertEquals("4.0 Seconds", text(R.id.tvNoofSlide));
        assertEquals("00:04", text(R.id.tvEndVideo));
    }

    @Test
    public void previewPlaysTheFramesInTimeAndTheSeekBarSeeks() throws Exception {
        openEditor();
        render();
        // Host: redrawing does not move the clock, so it measures the preview's own timing.
        ShadowChoreographer.setPaused(true);
        SeekBar seekBar = editor.findViewById(R.id.sbVideo);
        View preview = editor.findViewById(R.id.flPreview);
        // At 2 s per slide, the 30 preview steps of a pair take 2 s.
        int start = seekBar.getProgress();
        advance(2010);
        assertEquals(start + 30, seekBar.getProgress());
        assertEquals("00:02", text(R.id.tvSlideDuration2));
        // A click pauses; the bar then stays put for the next 1000 ms.
        preview.performClick();
        advance(1000);
        assertEquals(start + 30, seekBar.getProgress());
        // Quick pause and resume: still one step at a time.
        preview.performClick();
        preview.performClick();
        preview.performClick();
        advance(500);
        assertEquals(start + 37, seekBar.getProgress());
        // Pauses again before the touch, so playback does not move the bar.
        preview.performClick();

        // Touching the bar at three quarters shows that frame and its time.
        long now = SystemClock.uptimeMillis();
        // x lies three quarters of the way along the track between the paddings, so the bar lands
        // on 45 of 60.
        int x = seekBar.getPaddingLeft() + (seekBar.getWidth() - seekBar.getPaddingLeft() - seekBar.getPaddingRight()) * 3 / 4;
        seekBar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 5, 0));
        seekBar.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, x, 5, 0));
        assertEquals(45, seekBar.getProgress());
        // Step 45 of 60 over 4 s is 3 s.
        assertEquals("00:03", text(R.id.tvSlideDuration2));
        // The preview's centre must match the file img00037.jpg from the Shine folder.
        assertTrue(near(centre(new File(AppStorage.tempDir("Shine"), "img00037.jpg")), shownCentre()));
        // Played on, the preview ends and its clock goes back to the start.
        preview.performClick();
        // 15 steps remain, about 1000 ms, so 1500 ms runs past the end and the time label returns
        // to 00:00.
        advance(1500);
        assertEquals("00:00", text(R.id.tvSlideDuration2));
    }

    @Test
    public void choosingAThemeHighlightsItAndRerendersWithItsTransitionAndMusic() throws Exception {
        openEditor();
        render();
        // The scroll view's first child holds one view per theme; child 2 is the theme under test.
        ViewGroup themes = (ViewGroup) ((ViewGroup) editor.findViewById(R.id.anim_horizontalScrollView)).getChildAt(0);
        themes.getChildAt(2).performClick();
        // The chosen thumb gets the select_thumb background and the default first thumb drops back
        // to unselect_thumb.
        assertEquals(R.drawable.select_thumb, shadowOf(themes.getChildAt(2).findViewById(R.id.grid_image).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.unselect_thumb, shadowOf(themes.getChildAt(0).findViewById(R.id.grid_image).getBackground()).getCreatedFromResId());
        Intent service = render();
        assertEquals("FOUR_TRIANGLE", service.getStringExtra("selected_theme"));
        // Switching theme removes the old theme's frame folder.
        assertFalse(new File(AppStorage.tmpDir, "Shine").exists());
        File frames = AppStorage.tempDir("FOUR_TRIANGLE");
        assertEquals(44, frames.list().length);
        // Half way, triangles of the second slide have grown in from the edges round the first.
        Bitmap middle = BitmapFactory.decodeFile(new File(frames, "img00011.jpg").getPath());
        Bitmap second = BitmapFactory.decodeFile(new File(appDir, "temp/slide_00002.jpg").getPath());
        // Half way the centre still shows the first slide's disc, while the top edge at (360, 20)
        // already has the second slide's pixel.
        assertTrue(near(DISCS[0], centre(middle)));
        assertTrue(near(second.getPixel(360, 20), middle.getPixel(360, 20)));
        byte[] music = new byte[4096];
        // Only the first read of up to 4096 bytes is compared; length is what that read returned.
        int length = editor.getResources().openRawResource(R.raw.theme_four_triangle).read(music);
        assertEquals(Arrays.toString(Arrays.copyOf(music, length)),
                Arrays.toString(Arrays.copyOf(Files.readAllBytes(editor.tempMusicFile.toPath()), length)));
    }

    @Test
    public void secondsPerSlideSetTheVideoLength() throws Exception {
        openEditor();
        render();
        editor.findViewById(R.id.iv_time).performClick();
        // With two pairs, 8.0 s of video.
        editor.findViewById(R.id.sec_two).performClick();
        assertEquals("8.0 Seconds", text(R.id.tvNoofSlide));
        assertEquals("00:08", text(R.id.tvEndVideo));
        editor.findViewById(R.id.sec_five).performClick();
        AlertDialog custom = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) custom.findViewById(R.id.alert_editslide)).setText("3");
        custom.findViewById(R.id.btn_dialog).performClick();
        assertEquals("6.0 Seconds", text(R.id.tvNoofSlide));
        assertEquals("00:06", text(R.id.tvEndVideo));
        // Custom with nothing typed falls back to 2 s.
        editor.findViewById(R.id.sec_five).performClick();
        // Nothing is typed into the custom field, and the editor uses 2 s, so the video is back to
        // 4.0 s.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_dialog).performClick();
        assertEquals("4.0 Seconds", text(R.id.tvNoofSlide));
        assertEquals("00:04", text(R.id.tvEndVideo));
    }

    private void clickFrame(int index) throws InterruptedException {
        ViewGroup strip = editor.findViewById(R.id.llFrameList);
        // The click lands on the item's llThumb child, then 500 ms of idle are allowed for the
        // frame to be written.
        strip.getChildAt(index).findViewById(R.id.llThumb).performClick();
        Host.idle(500);
    }

    private int frameFileCorner() {
        // Reads pixel (2, 2), near the corner of the frame file the editor wrote for the chosen
        // frame.
        return BitmapFactory.decodeFile(AppStorage.frameFile.getPath()).getPixel(2, 2);
    }

    @Test
    public void framesFromTheAssetsSavedAndFromTheServerOverlayThePreview() throws Exception {
        // A frame already saved in the app's files, with its thumb and dimen.txt, at
        // VideoFrame/saved.
        File saved = new File(RuntimeEnvironment.getApplication().getFilesDir(), "VideoFrame/saved");
        Host.save(Host.frame(300, 30, 0xFF2244FF), new File(saved, "frame.png"));
        Files.copy(new File(saved, "frame.png").toPath(), new File(saved, "thumb.png").toPath());
        Files.write(new File(saved, "dimen.txt").toPath(), "10 10 10 10".getBytes());
        File served = new File(serverFolder.getRoot(), "frames/server"); // the frame server's one frame
        Host.save(Host.frame(300, 30, 0xFF22FF44), new File(served, "frame.png"));
        Files.copy(new File(served, "frame.png").toPath(), new File(served, "thumb.png").toPath());
        Files.write(new File(served, "dimen.txt").toPath(), "5 5 5 5".getBytes());
        // Serves serverFolder's root at the URL from frame_server_url; the finally block stops it
        // even when an assertion fails.
        FrameServer server = FrameServer.start(RuntimeEnvironment.getApplication().getString(R.string.frame_server_url),
                serverFolder.getRoot());
        try {
            openEditor();
            render();
            editor.findViewById(R.id.iv_frame).performClick();
            ViewGroup strip = editor.findViewById(R.id.llFrameList);
            // The strip fills in as frames load; up to 100 rounds of Host.idle(100) are allowed to
            // reach six items.
            for (int i = 0; i < 100 && strip.getChildCount() < 6; i++) {
                Host.idle(100);
            }
            assertEquals(6, strip.getChildCount());
            ImageView overlay = editor.findViewById(R.id.slide_frame);

            clickFrame(1);
            assertEquals(1, AppState.selectedFrame);
            assertNotNull(overlay.getDrawable());
            // Item 1 is a frame from the assets, with this corner colour.
            assertTrue(near(0xFFBE382A, frameFileCorner()));

            clickFrame(4);
            // Item 4 is the saved frame, in its own blue.
            assertTrue(near(0xFF2244FF, frameFileCorner()));
            int inset = AppState.getFrameSize() / 10;
            // With that frame the slide image is inset: its left margin is a tenth of
            // AppState.getFrameSize().
            assertEquals(inset, ((ViewGroup.MarginLayoutParams) editor.findViewById(R.id.slide_1).getLayoutParams()).leftMargin);

            clickFrame(5);
            // Choosing the server's frame first copies it into the app's files under
            // VideoFrame/server.
            assertTrue(new File(RuntimeEnvironment.getApplication().getFilesDir(), "VideoFrame/server/frame.png").exists());
            assertTrue(near(0xFF22FF44, frameFileCorner()));

            clickFrame(0);
            // Item 0 clears the choice: selectedFrame becomes -1 and the overlay's bitmap is null.
            assertEquals(-1, AppState.selectedFrame);
            assertEquals(null, ((BitmapDrawable) overlay.getDrawable()).getBitmap());
        } finally {
            server.stop();
        }
    }

    @Test
    public void filterButtonShowsTheFilterStrip() throws Exception {
        openEditor();
        render();
        editor.findViewById(R.id.iv_filter).performClick();
        Host.idle(200);
        ViewGroup strip = editor.findViewById(R.id.linearLayoutFilter);
        assertEquals(View.VISIBLE, editor.findViewById(R.id.filter_layout).getVisibility());
        assertEquals(View.VISIBLE, strip.getVisibility());
        assertEquals("none", ((TextView) strip.getChildAt(0).findViewById(R.id.tvEffectName)).getText().toString());
        // Opening the filter strip hides the theme strip that is shown at start; iv_animation
        // reverses both.
        assertEquals(View.GONE, editor.findViewById(R.id.anim_layout).getVisibility()); // the theme strip open at start
        editor.findViewById(R.id.iv_animation).performClick();
        assertEquals(View.VISIBLE, editor.findViewById(R.id.anim_layout).getVisibility());
        assertEquals(View.GONE, editor.findViewById(R.id.filter_layout).getVisibility());
    }

    /** Add music → ad → music list (request 91), answered with the song, as MusicSelaction answers. */
    private void chooseMusic(File song) throws InterruptedException {
        editor.findViewById(R.id.iv_music).performClick();
        editor.findViewById(R.id.ivBtnAddMusic).performClick();
        Host.idle(100);
        // Started for a result, so the reply is sent back with receiveResult as the picker would
        // send it.
        org.robolectric.shadows.ShadowActivity.IntentForResult list = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(MusicSelaction.class.getName(), list.intent.getComponent().getClassName());
        assertEquals(91, list.requestCode);
        // MusicFile carries the song's path and audioname the title shown in tvMusicTitle.
        shadowOf(editor).receiveResult(list.intent, Activity.RESULT_OK,
                new Intent().putExtra("MusicFile", song.getPath()).putExtra("audioname", "song"));
    }

    /** ffprobe's view of a file: one line per stream (type, width and height, duration), then the duration. */
    private static String probe(File file) throws Exception {
        // csv=p=0 prints bare values, such as "video,720,720,4.0…", then "audio,4.…", then the
        // format duration.
        return Host.ffprobe(file, "format=duration:stream=codec_type,width,height,duration", "csv=p=0");
    }

    /** Save, until the video is written and the wait dialog closes; the exported video. */
    private File save() throws Exception {
        editor.findViewById(R.id.iv_next).performClick();
        // The latest dialog after this idle is taken as the export's wait dialog; up to 600 rounds
        // of Host.idle(100) are allowed.
        Host.idle(300);
        AlertDialog wait = ShadowAlertDialog.getLatestAlertDialog();
        for (int i = 0; i < 600 && wait.isShowing(); i++) {
            Host.idle(100);
        }
        assertFalse(wait.isShowing());
        File[] videos = new File(appDir, "AnimatedVideo").listFiles();
        // listFiles returns null when AnimatedVideo is missing or is a plain file, so a failed
        // export gives null instead of throwing.
        return videos == null || videos.length == 0 ? null : videos[0];
    }

    @Test
    public void musicFromTheListPlaysAndClearedGoesBackToTheThemeMusic() throws Exception {
        // An 8 s tone at 440 Hz, longer than the 4 s video.
        File song = Host.tone(Host.storage("Music/song.mp3"), 8, 440);
        openEditor();
        render();
        chooseMusic(song);
        assertEquals(View.VISIBLE, editor.findViewById(R.id.MusicView).getVisibility());
        assertEquals("song", text(R.id.tvMusicTitle));
        // The right label shows the song's 8 s length.
        assertEquals("00:08", text(R.id.tvSeekRight));
        editor.findViewById(R.id.ivBtnMusicPlay).performClick();
        // Each click on the play button toggles musicPlayer.
        assertTrue(editor.musicPlayer.isPlaying());
        editor.findViewById(R.id.ivBtnMusicPlay).performClick();
        assertFalse(editor.musicPlayer.isPlaying());

        editor.findViewById(R.id.ivBtnMusicClear).performClick();
        // Clearing hides the song's view and shows the add button again.
        assertEquals(View.GONE, editor.findViewById(R.id.MusicView).getVisibility());
        assertEquals(View.VISIBLE, editor.findViewById(R.id.ivBtnAddMusic).getVisibility());
        // The 3 s theme music is exported, not the 8 s song.
        String probe = probe(save());
        // The audio stream's duration starts with 3, the theme music's length.
        assertTrue(probe, probe.matches("(?s).*audio,3\\.\\d+.*"));
    }

    @Test
    public void saveExportsTheFramesWithOverlayAndMusicThenOpensTheVideo() throws Exception {
        File song = Host.tone(Host.storage("Music/song.mp3"), 8, 440);
        openEditor();
        render();
        chooseMusic(song);
        editor.findViewById(R.id.iv_frame).performClick();
        clickFrame(1);
        File video = save();
        // The name is video_ followed by six groups of digits, the third of four, then .mp4.
        assertTrue(video.getName(), video.getName().matches("video_\\d\\d_\\d\\d_\\d{4}_\\d\\d_\\d\\d_\\d\\d\\.mp4"));
        // (3 - 1) slides x 2 s, square, with the song's sound.
        String probe = probe(video);
        // A square 720x720 video of 4.0 s, with an audio stream cut to about 4 s.
        assertTrue(probe, probe.matches("video,720,720,4\\.0\\d+\naudio,4\\.\\d+\n4\\.0\\d+\n"));
        File still = new File(video.getParentFile(), "still.png");
        // ffmpeg takes one frame from 1 s into the video and writes it as a PNG.
        Host.run("ffmpeg", "-v", "error", "-ss", "1", "-i", video.getPath(), "-frames:v", "1", still.getPath());
        Bitmap picture = BitmapFactory.decodeFile(still.getPath());
        // The chosen asset frame's colour is on the left edge at (4, 360) but not at the centre.
        assertTrue(near(0xFFBE382A, picture.getPixel(4, 360)));
        assertFalse(near(0xFFBE382A, centre(picture)));
        // The export removes the arranged slides from temp.
        assertFalse(new File(appDir, "temp/slide_00001.jpg").exists());

        // Half a second later the video opens; the app then ends its process (System.exit, caught here).
        assertNotNull(Host.exitStatus(() -> advance(500)));
        Intent opened = shadowOf(editor).getNextStartedActivity();
        assertEquals(VideoViewActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(video.getPath(), opened.getStringExtra("videourl"));
    }

    @Test
    public void aFailedExportClosesTheWaitDialog() throws Exception {
        openEditor();
        render();
        // With a file where the AnimatedVideo folder belongs ffmpeg cannot write the video.
        AppStorage.deleteRecursive(new File(appDir, "AnimatedVideo"));
        assertTrue(new File(appDir, "AnimatedVideo").createNewFile());
        assertEquals(null, save());
        assertEquals("Video creation failed", ShadowToast.getTextOfLatestToast());
        advance(1000);
        // Drains every started activity; none of them may be VideoViewActivity.
        for (Intent started; (started = shadowOf(editor).getNextStartedActivity()) != null; ) {
            assertFalse(started.toString(), started.getComponent() != null && started.getComponent().getClassName().endsWith("VideoViewActivity"));
        }
    }

    @Test
    public void twoSlidesRenderTheirOnePairAndExportOnAFreshInstall() throws Exception {
        openEditor(2); // two photos, as the picker hands them on
        render();
        // Two slides make one pair, so 30 frames, half the 60 of three slides.
        assertEquals(30, PreferenceManager.getInstance().generatedFrames.size());
        // One pair at 2 s.
        assertEquals("2.0 Seconds", text(R.id.tvNoofSlide));
        // No AnimatedVideo folder yet: the export makes it.
        AppStorage.deleteRecursive(new File(appDir, "AnimatedVideo"));
        File video = save();
        assertNotNull(video);
        String probe = probe(video);
        assertTrue(probe, probe.startsWith("video,720,720,"));
    }

    @Test
    public void backCleansUpAndCloses() throws Exception {
        openEditor();
        render();
        // Both files are written under tmp after rendering; back must delete zoom.jpg but leave
        // crop_1.jpg.
        File leftover = new File(appDir, "tmp/zoom.jpg");
        File crop = new File(appDir, "tmp/crop_1.jpg");
        photo(leftover, Color.RED, Color.BLUE, 10, 10);
        photo(crop, Color.RED, Color.BLUE, 10, 10);
        editor.findViewById(R.id.iv_back).performClick();
        Host.idle(100);
        assertTrue(editor.isFinishing());
        assertFalse(leftover.exists());
        assertTrue(crop.exists());
    }
}
