/*
 * Robolectric tests of MusicSelaction, the two-page music picker, where page 0 is "Love" and page
 * 1 is the device's audio. makeTones writes five real tones with set lengths and modification
 * times and registers each one through Host.mediaInfo. openPicker builds the activity and waits
 * until both page lists have adapters, because they fill after setup. rows and rowTitled read only
 * the row views on screen, taken from the pager's children. The last two tests open the picker
 * from VideoMakerMain and ImageToVideoMakerActivity with their own intents and hand its result
 * back with receiveResult.
 */
package com.fenlavan.video.maker.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.fenlavan.video.maker.Host;
import com.fenlavan.video.maker.R;
import com.fenlavan.video.maker.helpers.PreferenceManager;

import host.media.MediaStoreProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/** The music picker, opened from the maker screens as the app does. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MusicSelactionTest {

    /**
     * The external storage directory. Every tone and slide path is relative to it.
     */
    private File root;

    @Before
    public void setUp() throws Exception {
        Host.setUp();
        root = Environment.getExternalStorageDirectory();
    }

    /** Two tones in the Love folder (as MainActivity's copy leaves them), three elsewhere. */
    private void makeTones() throws Exception {
        // One shared "now" fixes the ages: newest 1 s, love_b 20 s, mid 40 s, love_a 50 s, older
        // 90 s. That order is what deviceTabListsAllAudioNewestFirst expects.
        long now = System.currentTimeMillis();
        tone("valentinesong/music/love_a.mp3", 3.2, 440, now - 50_000);
        tone("valentinesong/music/love_b.mp3", 65.5, 550, now - 20_000);
        tone("Music/older.mp3", 2.0, 300, now - 90_000);
        tone("Music/newest.mp3", 4.0, 600, now - 1_000);
        tone("Download/mid.mp3", 1.5, 700, now - 40_000);
    }

    /** A tone in storage, dated modified (ms), with its real length given to the media classes. */
    private void tone(String path, double seconds, int hertz, long modified) throws Exception {
        // Each tone gets a different pitch, so no two files have the same content.
        File file = Host.tone(new File(root, path), seconds, hertz);
        // The date is set after the file is written, because writing would otherwise leave the
        // modification time at the current time.
        file.setLastModified(modified);
        Host.mediaInfo(file);
    }

    private MusicSelaction openPicker(Intent intent) throws Exception {
        MusicSelaction picker = Robolectric.buildActivity(MusicSelaction.class, intent).setup().visible().get();
        // Polls in steps of 100 ms, stopping as soon as both pages have an adapter, or after 100
        // rounds (about 10 s).
        for (int i = 0; i < 100 && (list(picker, 0).getAdapter() == null || list(picker, 1).getAdapter() == null); i++) {
            Host.idle(100);
        }
        return picker;
    }

    private static ListView list(MusicSelaction picker, int page) {
        // The page number is used as the pager's child index. With only two pages, the pager keeps
        // both of them as children.
        return picker.binding.pager.getChildAt(page).findViewById(R.id.listview);
    }

    /** "title | length" of each row on screen. */
    private static List<String> rows(MusicSelaction picker, int page) {
        List<String> rows = new ArrayList<>();
        ListView list = list(picker, page);
        // Counts only the row views laid out on screen, not the adapter's items. Five rows fit on
        // a 640dp screen.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.add(((TextView) row.findViewById(R.id.row_title)).getText() + " | "
                    + ((TextView) row.findViewById(R.id.row_Duration)).getText());
        }
        return rows;
    }

    private static View rowTitled(MusicSelaction picker, int page, String title) {
        ListView list = list(picker, page);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // contentEquals compares against any CharSequence, so a styled label text still
            // matches.
            if (title.contentEquals(((TextView) row.findViewById(R.id.row_title)).getText())) {
                // Returns the llmusic area of the row, which is what takes the tap.
                return row.findViewById(R.id.llmusic);
            }
        }
        throw new AssertionError(title + " not listed");
    }

    private static void slides(File root) throws Exception {
        for (int i = 0; i < 3; i++) {
            // Three 64x64 photos named slide_00000 to slide_00002. Each colour is 0x300000 more
            // than the last, so the images differ. The maker screens below are opened with these
            // slides in temp.
            Host.photo(new File(root, String.format("Video Maker/temp/slide_%05d.jpg", i)), 64, 64, 0xff203040 + i * 0x300000);
        }
    }

    @Test
    public void loveTabListsTheMusicFolderWithRealLengths() throws Exception {
        makeTones();
        MusicSelaction picker = openPicker(new Intent());
        // The screenshot is saved for viewing only. Nothing asserts on it.
        Host.screenshot(picker, new File("target/music-picker-love.png"));

        List<String> love = rows(picker, 0);
        // Sorted because these tests do not fix the Love tab's order.
        love.sort(null);
        // 3.2 s shows as 00:03 and 65.5 s as 01:05: the length is cut to whole seconds, and 65 s
        // is 1 min 5 s.
        assertEquals(Arrays.asList("love_a.mp3 | Length : 00:03", "love_b.mp3 | Length : 01:05"), love);
        assertEquals(0, picker.binding.pager.getCurrentItem());
        assertEquals("Love", picker.binding.freeMusicLabel.getText().toString());
    }

    @Test
    public void deviceTabListsAllAudioNewestFirst() throws Exception {
        makeTones();
        MusicSelaction picker = openPicker(new Intent());

        // Newest modified comes first. The two Love files appear here too, so this page lists all
        // audio on the device.
        assertEquals(Arrays.asList("newest.mp3 | Length : 00:04", "love_b.mp3 | Length : 01:05",
                "mid.mp3 | Length : 00:01", "love_a.mp3 | Length : 00:03", "older.mp3 | Length : 00:02"),
                rows(picker, 1));
    }

    @Test
    public void withNoAudioBothListsAreEmpty() throws Exception {
        MusicSelaction picker = openPicker(new Intent());

        // Even with no audio each page gets an adapter, just an empty one.
        assertEquals(0, list(picker, 0).getAdapter().getCount());
        assertEquals(0, list(picker, 1).getAdapter().getCount());
        assertTrue(!picker.isFinishing());
    }

    /** The media store, keeping each cursor it hands out. */
    public static class KeepingMediaStore extends MediaStoreProvider {
        /**
         * Static so the test can read what the provider instance saw. Synchronized so adds from
         * whatever thread runs the queries do not race the test's reads.
         */
        static final List<Cursor> cursors = Collections.synchronizedList(new ArrayList<>());

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            Cursor cursor = super.query(uri, projection, selection, selectionArgs, sortOrder);
            cursors.add(cursor);
            return cursor;
        }
    }

    @Test
    public void bothListsCloseTheirMediaStoreCursors() throws Exception {
        makeTones();
        // The static list may still hold cursors from an earlier test, so it is cleared first.
        KeepingMediaStore.cursors.clear();
        // Registers this provider under the "media" authority, so the picker's media store queries
        // go through it.
        Robolectric.setupContentProvider(KeepingMediaStore.class, "media");
        MusicSelaction picker = openPicker(new Intent());

        assertEquals(5, rows(picker, 1).size());
        // Exactly two queries are expected, one per page, and each cursor must be closed once its
        // list is built.
        assertEquals(2, KeepingMediaStore.cursors.size());
        for (Cursor cursor : KeepingMediaStore.cursors) {
            assertTrue("closed", cursor.isClosed());
        }
    }

    @Test
    public void tabsSwitchByTapAndSwipeRestylingTheLabels() throws Exception {
        makeTones();
        MusicSelaction picker = openPicker(new Intent());
        TextView love = picker.binding.freeMusicLabel;
        TextView device = picker.binding.myMusicLabel;
        // Each getDrawable call gives a new drawable, but drawables from the same resource share a
        // constant state. That is why assertSame compares the constant states.
        Object selected = picker.getResources().getDrawable(R.drawable.drawable_tab_button_selected, null).getConstantState();
        Object unselected = picker.getResources().getDrawable(R.drawable.drawable_tab_button_unselected, null).getConstantState();

        device.performClick();
        // One second lets the pager's page animation settle before the current item is read.
        Host.idleFor(1000);
        assertEquals(1, picker.binding.pager.getCurrentItem());
        assertSame(selected, device.getBackground().getConstantState());
        assertSame(unselected, love.getBackground().getConstantState());

        // Dragging from 0.2 to 0.9 of the width moves right and brings back page 0. The reverse
        // drag brings in page 1.
        swipe(picker.binding.pager, 0.2f, 0.9f);
        assertEquals(0, picker.binding.pager.getCurrentItem());
        assertSame(selected, love.getBackground().getConstantState());
        assertSame(unselected, device.getBackground().getConstantState());

        swipe(picker.binding.pager, 0.9f, 0.2f);
        assertEquals(1, picker.binding.pager.getCurrentItem());
        assertSame(selected, device.getBackground().getConstantState());
        assertSame(unselected, love.getBackground().getConstantState());

        love.performClick();
        Host.idleFor(1000);
        assertEquals(0, picker.binding.pager.getCurrentItem());
        assertSame(selected, love.getBackground().getConstantState());
    }

    /** A finger drag across the pager from one fraction of its width to another. */
    private static void swipe(ViewPager pager, float from, float to) {
        long down = SystemClock.uptimeMillis();
        // The drag runs along the pager's vertical middle.
        float y = pager.getHeight() / 2f;
        int w = pager.getWidth();
        pager.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, from * w, y, 0));
        // Ten moves, 10 ms apart, in even steps. For example, at 720 px from 0.2 to 0.9, x goes
        // 194.4, 244.8 and so on up to 648.
        for (int i = 1; i <= 10; i++) {
            pager.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10, MotionEvent.ACTION_MOVE,
                    (from + (to - from) * i / 10) * w, y, 0));
        }
        // Lift comes at 110 ms, 10 ms after the last move, followed by a second for the page to
        // settle.
        pager.dispatchTouchEvent(MotionEvent.obtain(down, down + 110, MotionEvent.ACTION_UP, to * w, y, 0));
        Host.idleFor(1000);
    }

    @Test
    public void tappingARowReturnsTheTrackToVideoMaker() throws Exception {
        makeTones();
        slides(root);
        VideoMakerMain maker = Robolectric.buildActivity(VideoMakerMain.class).setup().visible().get();
        Host.idle(300);
        // Both the label and the button are tapped. The next started request must then be the
        // picker with code 99.
        maker.binding.selectMusicLabel.performClick();
        maker.binding.selectMusicButton.performClick();
        Host.idle(100);
        ShadowActivity.IntentForResult request = shadowOf(maker).getNextStartedActivityForResult();
        assertEquals(MusicSelaction.class.getName(), request.intent.getComponent().getClassName());
        assertEquals(99, request.requestCode);

        MusicSelaction picker = openPicker(request.intent);
        // newest.mp3 is found on page 1, where all device audio is listed.
        picker.binding.myMusicLabel.performClick();
        rowTitled(picker, 1, "newest.mp3").performClick();
        Host.idle(100);

        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();
        // The result gives the absolute path under "MusicFile" and the file name under
        // "audioname", and it turns the music preference on.
        assertEquals(new File(root, "Music/newest.mp3").getAbsolutePath(), result.getStringExtra("MusicFile"));
        assertEquals("newest.mp3", result.getStringExtra("audioname"));
        assertTrue(PreferenceManager.isMusicEnabled());

        // The result is handed back by hand so the maker screen can show the chosen track.
        shadowOf(maker).receiveResult(request.intent, Activity.RESULT_OK, result);
        assertEquals("newest.mp3", maker.binding.musicTrackNameText.getText().toString());
        // The end time shows the 4 s length of newest.mp3.
        assertEquals("00:04", maker.binding.endVideoText2.getText().toString());
        assertEquals(View.VISIBLE, maker.binding.selectedMusicLayout.getVisibility());
    }

    @Test
    public void backReturnsCanceledToImageToVideoMaker() throws Exception {
        makeTones();
        slides(root);
        ImageToVideoMakerActivity maker = Robolectric.buildActivity(ImageToVideoMakerActivity.class).setup().visible().get();
        Host.idle(300);
        TextView title = maker.findViewById(R.id.tvMusicTitle);
        CharSequence before = title.getText();
        // Round 0 uses the on-screen back icon and round 1 the system back. Both must cancel with
        // no data and leave the title unchanged.
        for (int way = 0; way < 2; way++) {
            maker.findViewById(R.id.ivBtnAddMusic).performClick();
            Host.idle(100);
            ShadowActivity.IntentForResult request = shadowOf(maker).getNextStartedActivityForResult();
            // This maker asks for music with code 91, not the 99 used by VideoMakerMain.
            assertEquals(91, request.requestCode);
            MusicSelaction picker = openPicker(request.intent);

            if (way == 0) {
                picker.binding.ivBack.performClick();
            } else {
                picker.onBackPressed();
            }
            Host.idle(100);

            assertTrue(picker.isFinishing());
            assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).getResultCode());
            assertNull(shadowOf(picker).getResultIntent());
            shadowOf(maker).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
            assertEquals(before, title.getText());
        }
    }
}
