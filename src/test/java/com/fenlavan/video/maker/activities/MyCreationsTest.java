/*
 * Robolectric tests of myCreationtabActivity, the list of made videos. Page 0 lists the animated
 * folder and page 1 the normal folder. The Creations helpers set up and tear down state around
 * each test, write a1/a2 and n1/n2 through twoVideosEach, open the screen and switch its tabs.
 * Each test reads row names from a tab's RecyclerView, then taps a row or its share or delete
 * button. A delete is confirmed or refused through answerLatestAlert. Assertions check both the
 * files on disk and the rows of both tabs, so a change in one tab must not leak into the other.
 */
package com.fenlavan.video.maker.activities;

import static com.fenlavan.video.maker.activities.Creations.animated;
import static com.fenlavan.video.maker.activities.Creations.answerLatestAlert;
import static com.fenlavan.video.maker.activities.Creations.names;
import static com.fenlavan.video.maker.activities.Creations.normal;
import static com.fenlavan.video.maker.activities.Creations.openList;
import static com.fenlavan.video.maker.activities.Creations.page;
import static com.fenlavan.video.maker.activities.Creations.showTab;
import static com.fenlavan.video.maker.activities.Creations.showsPicture;
import static com.fenlavan.video.maker.activities.Creations.twoVideosEach;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.fenlavan.video.maker.R;
import com.fenlavan.video.maker.adapters.VideoListHandlerAdapter;
import com.fenlavan.video.maker.fragments.MyCreationFragment;
import com.fenlavan.video.maker.helpers.AppState;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** "My creations": the two tabs of made videos and each row's tap, share and delete. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MyCreationsTest {

    @Before
    public void setUp() throws Exception {
        Creations.setUp();
    }

    @After
    public void tearDown() {
        Creations.tearDown();
    }

    @Test
    public void tabsListTheirFolderNewestFirstWithThumbnailAndName() throws Exception {
        twoVideosEach();
        myCreationtabActivity list = openList();
        // Newest first: a2 was written after a1, so it heads the list.
        assertEquals(Arrays.asList("a2.mp4", "a1.mp4"), names(page(list, 0)));
        ImageView thumbnail = page(list, 0).getChildAt(0).findViewById(R.id.ivVideolistImage);
        assertTrue("thumbnail shown", showsPicture(thumbnail));

        showTab(list, R.id.tv_WithoutAnimation);
        // The "without animation" tab selects page 1.
        assertEquals(1, ((ViewPager) list.findViewById(R.id.pager)).getCurrentItem());
        assertEquals(Arrays.asList("n2.mp4", "n1.mp4"), names(page(list, 1)));

        showTab(list, R.id.tv_withAnimation);
        assertEquals(0, ((ViewPager) list.findViewById(R.id.pager)).getCurrentItem());
    }

    @Test
    public void emptyFoldersGiveEmptyLists() throws Exception {
        myCreationtabActivity list = openList();
        assertEquals(0, page(list, 0).getAdapter().getItemCount());
        assertEquals(0, page(list, 1).getAdapter().getItemCount());
        // No row views are laid out either, not just a zero count.
        assertEquals(0, page(list, 1).getChildCount());
    }

    @Test
    public void tappingRowOpensPlayerOnThatVideo() throws Exception {
        twoVideosEach();
        myCreationtabActivity list = openList();
        showTab(list, R.id.tv_WithoutAnimation);
        // The list is newest first, so row 1 on the normal tab is n1. The player's "videourl" must
        // therefore name n1.mp4.
        page(list, 1).getChildAt(1).performClick();

        Intent player = shadowOf(list).getNextStartedActivity();
        assertEquals(VideoViewActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(new File(normal, "n1.mp4").getAbsolutePath(), player.getStringExtra("videourl"));
        assertTrue(player.getBooleanExtra("fromList", false));
    }

    @Test
    public void rowShareSendsTheVideoWithShareText() throws Exception {
        twoVideosEach();
        myCreationtabActivity list = openList();
        // Row 1 on the animated tab is a1.mp4.
        page(list, 0).getChildAt(1).findViewById(R.id.share_btn).performClick();

        Intent chooser = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real send intent under EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("video/*", send.getType());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("Made with Video Maker using this link"));
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream is a media content URI whose byte length equals a1.mp4's, which ties the
        // shared URI to that file.
        assertEquals(new File(animated, "a1.mp4").length(),
                list.getContentResolver().openAssetFileDescriptor(stream, "r").getLength());
        assertTrue(stream.toString().startsWith("content://media/external/video/media/"));
    }

    @Test
    public void rowDeleteRemovesFileAndRowInItsOwnTab() throws Exception {
        twoVideosEach();
        myCreationtabActivity list = openList();
        showTab(list, R.id.tv_WithoutAnimation);
        // Row 0 on the normal tab is the newest video, n2.mp4.
        page(list, 1).getChildAt(0).findViewById(R.id.delete_btn).performClick();
        answerLatestAlert(DialogInterface.BUTTON_POSITIVE);

        assertFalse(new File(normal, "n2.mp4").exists());
        assertEquals(Arrays.asList("n1.mp4"), names(page(list, 1)));
        // The other tab's rows are unchanged.
        assertEquals(Arrays.asList("a2.mp4", "a1.mp4"), names(page(list, 0)));

        showTab(list, R.id.tv_withAnimation);
        page(list, 0).getChildAt(1).findViewById(R.id.delete_btn).performClick();
        answerLatestAlert(DialogInterface.BUTTON_POSITIVE);
        assertFalse(new File(animated, "a1.mp4").exists());
        assertEquals(Arrays.asList("a2.mp4"), names(page(list, 0)));
        assertEquals(Arrays.asList("n1.mp4"), names(page(list, 1)));
    }

    @Test
    public void cancelledRowDeleteKeepsFileAndRow() throws Exception {
        twoVideosEach();
        myCreationtabActivity list = openList();
        page(list, 0).getChildAt(0).findViewById(R.id.delete_btn).performClick();
        answerLatestAlert(DialogInterface.BUTTON_NEGATIVE);

        assertTrue(new File(animated, "a2.mp4").exists());
        assertEquals(Arrays.asList("a2.mp4", "a1.mp4"), names(page(list, 0)));
    }

    @Test
    public void openingTheListEmptiesTheSharedSelection() throws Exception {
        AppState.selectedItems.addAll(Arrays.asList("1", "2", "3", "4"));
        openList();
        assertEquals(Arrays.asList(), AppState.selectedItems);
    }

    @Test
    public void rowOfAVideoGoneFromStorageStillShowsAndItsDeleteJustClosesTheDialog() throws Exception {
        twoVideosEach();
        myCreationtabActivity list = openList();
        // Another app removes a2.mp4; deleting a1.mp4 here then binds the rows again.
        assertTrue(new File(animated, "a2.mp4").delete());
        // Row 1 is a1.mp4. Deleting it rebinds the rows, and a2's row, whose file is already gone,
        // then shows an empty name.
        page(list, 0).getChildAt(1).findViewById(R.id.delete_btn).performClick();
        answerLatestAlert(DialogInterface.BUTTON_POSITIVE);
        assertFalse(new File(animated, "a1.mp4").exists());
        assertEquals(Arrays.asList(""), names(page(list, 0)));

        // Deleting the row of a missing file only closes the dialog, and the row stays.
        page(list, 0).getChildAt(0).findViewById(R.id.delete_btn).performClick();
        answerLatestAlert(DialogInterface.BUTTON_POSITIVE);
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals(Arrays.asList(""), names(page(list, 0)));

        // The handler adapter's rows, on the same gone video.
        RecyclerView rows = new RecyclerView(list);
        rows.setLayoutManager(new LinearLayoutManager(list));
        // The adapter gets a copy of MyCreationFragment.videoUris, which still holds the gone
        // video's entry.
        rows.setAdapter(new VideoListHandlerAdapter(list, ImageLoader.getInstance(),
                new ArrayList<>(MyCreationFragment.videoUris), rows));
        // The view is not attached to a window, so it is measured and laid out by hand at 720x1280
        // px. Without this step it would have no child rows.
        rows.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 720, 1280);
        assertEquals(Arrays.asList(""), names(rows));
        rows.getChildAt(0).findViewById(R.id.delete_btn).performClick();
        answerLatestAlert(DialogInterface.BUTTON_POSITIVE);
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // The row of the missing file is still counted after the confirmed delete.
        assertEquals(1, rows.getAdapter().getItemCount());
    }

    @Test
    public void backButtonAndBackKeyCloseTheList() throws Exception {
        myCreationtabActivity list = openList();
        list.findViewById(R.id.iv_back).performClick();
        // Idling the main looper lets the finish triggered by the click take effect before
        // isFinishing is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(list.isFinishing());

        myCreationtabActivity again = openList();
        again.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(again.isFinishing());
    }
}
