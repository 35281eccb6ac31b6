/*
 * Robolectric tests of MainActivity, the start menu, on a 360x640dp xhdpi screen. Each test starts
 * from PickerSteps.setUp and may plant a session with sessionUnderway. It then checks four places:
 * files under storage, the three counters in the "videomaker" preferences, the AppState lists, and
 * the rows of the media table. Button taps go through tap, which first proves that no screen has
 * opened yet and then reads the started request after 100 ms. The start-up test plants the session
 * before start. The button tests plant it after start, so what they see cleared is the button's
 * own work.
 */
package com.fenlavan.video.maker.activities;

import static com.fenlavan.video.maker.Host.storage;
import static com.fenlavan.video.maker.activities.PickerSteps.idle;
import static com.fenlavan.video.maker.activities.PickerSteps.next;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenlavan.video.maker.R;
import com.fenlavan.video.maker.helpers.AppState;
import com.fenlavan.video.maker.helpers.MediaDatabase;
import com.fenlavan.video.maker.helpers.PreferenceManager;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** The start menu: start-up housekeeping, its three buttons (each through AdManager), back, and the picker's return. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MainActivityTest {

    /**
     * The session's slide folder "Video Maker/temp" under storage, set in setUp. Tests fill it and
     * check it.
     */
    private File temp;

    @Before
    public void setUp() throws Exception {
        PickerSteps.setUp();
        temp = storage("Video Maker/temp");
    }

    /** What a session underway leaves: a temp slide, list entries, counters, a database row. */
    private void sessionUnderway() throws Exception {
        // The folder is made first because createNewFile needs an existing parent and throws
        // IOException without one.
        temp.mkdirs();
        new File(temp, "slide_00001.jpg").createNewFile();
        // One "x" goes into each of the five shared lists, so every emptiness check below has an
        // entry that must be cleared.
        for (List<String> list : Arrays.asList(AppState.sessionImages, AppState.sessionImagePaths,
                AppState.sessionFrames, AppState.originalImagePaths, AppState.cachedImages)) {
            list.add("x");
        }
        // The three values differ and are non-zero, so counters() can tell which were kept. For
        // example, the create-video test expects [4, 2, 3].
        PreferenceManager.saveCounter(4);
        PreferenceManager.saveCropIndex(2);
        PreferenceManager.saveIndexId(3);
        ContentValues row = new ContentValues();
        row.put("path", "x");
        // Try-with-resources closes this helper after the insert, before the activity under test
        // opens its own.
        try (MediaDatabase database = new MediaDatabase(RuntimeEnvironment.getApplication())) {
            database.getWritableDatabase().insert("media", null, row);
        }
    }

    /**
     * Reads the three counters in the order counter, cropindex, indexid. The -1 default makes a
     * key that was never written show as -1, so a reset to 0 can be told apart from it.
     */
    private static List<Integer> counters() {
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("videomaker", 0);
        return Arrays.asList(prefs.getInt("counter", -1), prefs.getInt("cropindex", -1), prefs.getInt("indexid", -1));
    }

    private static long databaseRows() {
        try (MediaDatabase database = new MediaDatabase(RuntimeEnvironment.getApplication())) {
            return DatabaseUtils.queryNumEntries(database.getReadableDatabase(), "media");
        }
    }

    private static MainActivity start() {
        // setup runs the create, start and resume steps, and visible attaches the window. Without
        // it the views are not laid out and the width checks would see 0.
        return Robolectric.buildActivity(MainActivity.class).setup().visible().get();
    }

    /** Taps a start-menu button; the screen opens only once AdManager reports the ad event over. */
    private static ShadowActivity.IntentForResult tap(MainActivity main, int button) throws Exception {
        main.findViewById(button).performClick();
        // Null here proves that the click alone opens nothing. idle(100) then lets the ad step
        // finish, and getNextStartedActivityForResult takes the request it leaves.
        assertNull(next(HomeTab.class));
        idle(100);
        return shadowOf(main).getNextStartedActivityForResult();
    }

    private static void assertSessionCleared() {
        // Uses storage() instead of the temp field because this helper is static.
        assertFalse(new File(storage("Video Maker/temp"), "slide_00001.jpg").exists());
        assertEquals(Arrays.asList(0, 0, 0), counters());
        assertTrue(AppState.sessionImages.isEmpty() && AppState.sessionImagePaths.isEmpty()
                && AppState.sessionFrames.isEmpty() && AppState.originalImagePaths.isEmpty());
        assertEquals(0, databaseRows());
    }

    @Test
    public void startPreparesFoldersMusicAndStateAndShowsThreeButtonsAndBanner() throws Exception {
        // The session is planted before start, so whatever is found cleared below was cleared by
        // start-up itself.
        sessionUnderway();
        MainActivity main = start();

        for (String folder : new String[] {"Video Maker", "Video Maker/AnimatedVideo", "Video Maker/NormalVideo"}) {
            assertTrue(folder, storage(folder).isDirectory());
        }
        // The temp folder must be removed entirely, not just emptied.
        assertFalse(temp.exists());
        for (String tone : new String[] {"love_tone_a.mp3", "love_tone_e.mp3"}) {
            // Each bundled tone in the valentinesong asset folder must be copied byte for byte
            // into valentinesong/music in storage.
            try (InputStream asset = main.getAssets().open("valentinesong/" + tone)) {
                assertArrayEquals(tone, asset.readAllBytes(), Files.readAllBytes(storage("valentinesong/music/" + tone).toPath()));
            }
        }
        assertEquals(Arrays.asList(0, 0, 0), counters());
        assertTrue(AppState.sessionImages.isEmpty() && AppState.sessionImagePaths.isEmpty() && AppState.cachedImages.isEmpty()
                && AppState.originalImagePaths.isEmpty() && AppState.sessionFrames.isEmpty());
        // 360dp at xhdpi (a factor of 2) is 720 px, so displayWidth holds the screen width in
        // pixels.
        assertEquals(720, AppState.displayWidth);
        for (int button : new int[] {R.id.iv_create_video, R.id.iv_create_animation_video, R.id.iv_list_videos}) {
            View view = main.findViewById(button);
            // isShown and a width above 0 prove each button is laid out and visible, not just
            // inflated.
            assertTrue(view.isShown() && view.getWidth() > 0 && view.hasOnClickListeners());
        }
        assertTrue(((ViewGroup) main.findViewById(R.id.ll_banner)).getChildAt(0) instanceof AdView);
    }

    @Test
    public void createVideoOpensPickerInSimpleModeKeepingTheSession() throws Exception {
        MainActivity main = start();
        // The session is planted after start, so the clearing done at start-up cannot hide whether
        // this button keeps the session.
        sessionUnderway();
        ShadowActivity.IntentForResult started = tap(main, R.id.iv_create_video);

        assertEquals(HomeTab.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(99, started.requestCode);
        // Mode 1 is what this button sets. The animated button sets 2.
        assertEquals(1, AppState.videoMode);
        assertTrue(new File(temp, "slide_00001.jpg").exists());
        assertEquals(Arrays.asList(4, 2, 3), counters());
        // The picker is built from the captured intent, which shows that the intent really opens
        // it.
        HomeTab home = Robolectric.buildActivity(HomeTab.class, started.intent).setup().visible().get();
        assertEquals("Moments", ((TextView) home.findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void createAnimationVideoClearsTheSessionAndOpensPickerInAnimatedMode() throws Exception {
        MainActivity main = start();
        sessionUnderway();
        ShadowActivity.IntentForResult started = tap(main, R.id.iv_create_animation_video);

        assertEquals(HomeTab.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(99, started.requestCode);
        assertEquals(2, AppState.videoMode);
        assertSessionCleared();
        HomeTab home = Robolectric.buildActivity(HomeTab.class, started.intent).setup().visible().get();
        assertTrue(home.findViewById(R.id.viewpager).isShown());
    }

    @Test
    public void myVideosClearsTheSessionAndOpensTheCreationsList() throws Exception {
        MainActivity main = start();
        sessionUnderway();
        ShadowActivity.IntentForResult started = tap(main, R.id.iv_list_videos);

        assertEquals(myCreationtabActivity.class.getName(), started.intent.getComponent().getClassName());
        // A plain startActivity passes request code -1, so the creations list is started without
        // waiting for a result.
        assertEquals(-1, started.requestCode);
        assertSessionCleared();
        Activity creations = Robolectric.buildActivity(myCreationtabActivity.class, started.intent).setup().visible().get();
        assertTrue(creations.findViewById(R.id.pager).isShown());
    }

    @Test
    public void backTwiceWithinTwoSecondsExitsAndOnceShowsToast() throws Exception {
        MainActivity main = start();
        // The first back press only shows the toast.
        main.onBackPressed();
        assertEquals("Please click BACK again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());

        // After 2100 ms the two-second window has passed, so the next press counts as a first
        // press again. The press after 1000 ms falls inside the window and finishes the activity.
        idle(2100);
        main.onBackPressed();
        assertFalse(main.isFinishing());
        idle(1000);
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void returningFromPickerResetsCountersAndLists() throws Exception {
        // The controller is kept, not just the activity, because PickerSteps.leave and returnTo
        // drive its lifecycle.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup().visible();
        main.get().findViewById(R.id.iv_create_video).performClick();
        idle(100);
        // The menu is left and the HomeTab it started is followed, so the return below comes from
        // a real picker.
        PickerSteps.leave(main);
        ActivityController<HomeTab> picker = PickerSteps.follow(HomeTab.class);
        idle(300);
        // The session is planted while the picker is open, so only the return path can reset it.
        sessionUnderway();

        picker.get().findViewById(R.id.iv_back).performClick();
        idle(100);
        assertTrue(picker.get().isFinishing());
        // A cancelled result still has to reset everything, so the reset does not depend on the
        // picker's result code.
        PickerSteps.returnTo(main, picker, Activity.RESULT_CANCELED);
        assertEquals(Arrays.asList(0, 0, 0), counters());
        // An empty ArrayList equals any empty List, so this only checks that sessionFrames is
        // empty.
        assertEquals(new ArrayList<String>(), AppState.sessionFrames);
        assertTrue(AppState.sessionImages.isEmpty() && AppState.sessionImagePaths.isEmpty());
    }
}
