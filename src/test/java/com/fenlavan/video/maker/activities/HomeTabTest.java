/*
 * Every test starts from a picker opened over three albums: Pets and Trip with two photos, and
 * Camera with three. The tests drive taps and screen changes through PickerSteps and read back
 * list names, badges, marks, toasts and AppState.selectedImages. openAlbum and returnFrom must be
 * used as a pair. openAlbum leaves the picker and records the album screen in albumScreen.
 * returnFrom closes that screen and hands the result back to the picker. The pages fetched in
 * setup are reused throughout, so tab switches and returns update those same lists.
 */
package com.fenlavan.video.maker.activities;

import static com.fenlavan.video.maker.Host.storage;
import static com.fenlavan.video.maker.activities.PickerSteps.badge;
import static com.fenlavan.video.maker.activities.PickerSteps.cell;
import static com.fenlavan.video.maker.activities.PickerSteps.follow;
import static com.fenlavan.video.maker.activities.PickerSteps.idle;
import static com.fenlavan.video.maker.activities.PickerSteps.leave;
import static com.fenlavan.video.maker.activities.PickerSteps.marked;
import static com.fenlavan.video.maker.activities.PickerSteps.names;
import static com.fenlavan.video.maker.activities.PickerSteps.next;
import static com.fenlavan.video.maker.activities.PickerSteps.page;
import static com.fenlavan.video.maker.activities.PickerSteps.returnTo;
import static com.fenlavan.video.maker.activities.PickerSteps.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.fenlavan.video.maker.R;
import com.fenlavan.video.maker.helpers.AppState;

import java.io.File;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The photo picker: HomeTab's two tabs, GalleryFragment's lists and AlbumImagesActivity. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class HomeTabTest {

    /**
     * Kept so openAlbum can leave the picker and returnFrom can deliver the album screen's result
     * to it.
     */
    private ActivityController<HomeTab> picker;
    private HomeTab home;
    /**
     * Page 0 is the album tab and page 1 the photo tab. Both are fetched once and reused after
     * every tab switch or return.
     */
    private RecyclerView albums;
    private RecyclerView photos;

    @Before
    public void openPicker() throws Exception {
        PickerSteps.setUp();
        PickerSteps.threeAlbums();
        picker = PickerSteps.openPicker();
        home = picker.get();
        albums = page(home, 0);
        photos = page(home, 1);
    }

    private void showTab(int id) throws InterruptedException {
        home.findViewById(id).performClick();
        // Gives the pager time to move before the next assertion reads the page.
        idle(600);
    }

    /**
     * Set by openAlbum and read by returnFrom, so returnFrom needs an earlier openAlbum in the
     * same test.
     */
    private ActivityController<AlbumImagesActivity> albumScreen;

    /** Album row tap, then the album screen that opens from it with its photos loaded. */
    private AlbumImagesActivity openAlbum(String name) throws InterruptedException {
        cell(albums, name).performClick();
        idle(100);
        // The picker is left before follow picks up the activity it started. The 400 ms after that
        // gives the album's photos time to load.
        leave(picker);
        albumScreen = follow(AlbumImagesActivity.class);
        idle(400);
        return albumScreen.get();
    }

    private static RecyclerView grid(AlbumImagesActivity album) {
        // The grid is found by position, as the first child of R.id.container.
        return (RecyclerView) ((ViewGroup) album.findViewById(R.id.container)).getChildAt(0);
    }

    /** The album screen closes and the picker gets its result back (request 0). */
    private void returnFrom(AlbumImagesActivity album) throws InterruptedException {
        // Checked first, so a button that failed to close the screen fails here rather than in
        // later badge checks.
        assertTrue(album.isFinishing());
        returnTo(picker, albumScreen, Activity.RESULT_CANCELED);
    }

    private static String path(String name) {
        return storage(name).getPath();
    }

    @Test
    public void albumTabListsAlbumsWithPhotoCountsAndPhotoTabAllPhotos() throws Exception {
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, ((ViewPager) home.findViewById(R.id.viewpager)).getCurrentItem());
        // Each album shows as name:count, in the order Pets, Trip, Camera.
        assertEquals("Pets:2 Trip:2 Camera:3", names(albums));

        showTab(R.id.tv_photos);
        assertEquals(1, ((ViewPager) home.findViewById(R.id.viewpager)).getCurrentItem());
        // Within each album the higher-numbered photo comes first.
        assertEquals("p2.jpg p1.jpg t2.jpg t1.jpg c3.jpg c2.jpg c1.jpg", names(photos));
    }

    @Test
    public void tappingPhotoSelectsOrUnselectsItAndUpdatesItsAlbumCount() throws Exception {
        showTab(R.id.tv_photos);
        tap(photos, "t2.jpg", "c3.jpg", "c1.jpg");
        assertTrue(marked(photos, "t2.jpg") && marked(photos, "c3.jpg") && marked(photos, "c1.jpg"));
        assertFalse(marked(photos, "p2.jpg"));
        showTab(R.id.tv_album);
        // The taps on t2, c3 and c1 give Trip 1 and Camera 2. Pets, with no pick, shows an empty
        // string rather than "0".
        assertEquals(Arrays.asList("", "1", "2"), Arrays.asList(badge(albums, "Pets"), badge(albums, "Trip"), badge(albums, "Camera")));

        showTab(R.id.tv_photos);
        // A second tap unmarks the photo. Trip's badge goes back to empty while Camera keeps 2.
        tap(photos, "t2.jpg");
        assertFalse(marked(photos, "t2.jpg"));
        showTab(R.id.tv_album);
        assertEquals("", badge(albums, "Trip"));
        assertEquals("2", badge(albums, "Camera"));
    }

    @Test
    public void albumOpensItsPhotosAndItsNextKeepsThePicks() throws Exception {
        AlbumImagesActivity album = openAlbum("Camera");
        assertEquals("c3.jpg c2.jpg c1.jpg", names(grid(album)));
        // Picks on the album grid carry back through Next: the Camera badge reads 2 and both
        // photos are marked on the photo tab.
        tap(grid(album), "c1.jpg", "c2.jpg");
        album.findViewById(R.id.iv_next).performClick();
        idle(100);
        returnFrom(album);

        assertEquals("2", badge(albums, "Camera"));
        showTab(R.id.tv_photos);
        assertTrue(marked(photos, "c1.jpg") && marked(photos, "c2.jpg"));
    }

    @Test
    public void albumBackAndBackKeyRestoreWhatWasPickedBefore() throws Exception {
        showTab(R.id.tv_photos);
        tap(photos, "t1.jpg");
        showTab(R.id.tv_album);

        AlbumImagesActivity album = openAlbum("Camera");
        tap(grid(album), "c1.jpg");
        // Back drops the picks made on this screen, so c1 is gone and Camera's badge stays empty.
        album.findViewById(R.id.iv_back).performClick();
        idle(100);
        returnFrom(album);
        assertEquals("", badge(albums, "Camera"));

        album = openAlbum("Trip");
        tap(grid(album), "t1.jpg", "t2.jpg");
        // t1 was picked before the album opened and t2 was added here. After the back key only t1
        // remains, so Trip shows 1.
        album.onBackPressed();
        returnFrom(album);
        assertEquals("1", badge(albums, "Trip"));
        showTab(R.id.tv_photos);
        assertTrue(marked(photos, "t1.jpg"));
        assertFalse(marked(photos, "t2.jpg") || marked(photos, "c1.jpg"));
    }

    @Test
    public void nextWithOnePhotoShowsToastAndStaysWithTwoOpensArrangeScreen() throws Exception {
        showTab(R.id.tv_photos);
        tap(photos, "p1.jpg");
        // With one pick, Next shows a toast, starts no arrange screen and keeps the picker open.
        // The second pick below lets it through.
        home.findViewById(R.id.iv_next).performClick();
        idle(100);

        assertEquals("Select At Least 2 Images ...", ShadowToast.getTextOfLatestToast());
        assertNull(next(ImageArrangeGridActivity.class));
        assertFalse(home.isFinishing());

        tap(photos, "c2.jpg");
        home.findViewById(R.id.iv_next).performClick();
        idle(100);
        assertNotNull(next(ImageArrangeGridActivity.class));
    }

    @Test
    public void nextWithThreePhotosOpensArrangeScreenWithThemInPickedOrder() throws Exception {
        showTab(R.id.tv_photos);
        // Picks span screens: c1, then p2 on the photo tab, then t1 in Trip. selectedImages keeps
        // this pick order even though p2 is listed before c1.
        tap(photos, "c1.jpg", "p2.jpg");
        showTab(R.id.tv_album);
        AlbumImagesActivity album = openAlbum("Trip");
        tap(grid(album), "t1.jpg");
        album.findViewById(R.id.iv_next).performClick();
        idle(100);
        returnFrom(album);

        home.findViewById(R.id.iv_next).performClick();
        idle(100);
        ImageArrangeGridActivity arrange = follow(ImageArrangeGridActivity.class).get();
        idle(300);
        // The paths are built with storage, so they match where the albums lie on external
        // storage.
        assertEquals(Arrays.asList(path("DCIM/Camera/c1.jpg"), path("Pictures/Pets/p2.jpg"), path("Pictures/Trip/t1.jpg")),
                AppState.selectedImages);
        assertEquals("Arrange Photos (3)", ((TextView) arrange.findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void backClearsThePicksAndReturns() throws Exception {
        showTab(R.id.tv_photos);
        tap(photos, "p1.jpg", "t2.jpg", "c3.jpg");
        // Back empties both AppState lists. The reopened picker then shows Trip with no badge,
        // though t2 was picked.
        home.findViewById(R.id.iv_back).performClick();
        idle(100);

        assertTrue(home.isFinishing());
        assertTrue(AppState.selectedImages.isEmpty() && AppState.originalImagePaths.isEmpty());
        HomeTab again = PickerSteps.openPicker().get();
        assertEquals("", badge(page(again, 0), "Trip"));
        // The back key finishes the picker too.
        again.onBackPressed();
        idle(100);
        assertTrue(again.isFinishing());
    }

    @Test
    public void foldersWithoutPhotosAreNotAlbumsAndAnEmptiedAlbumShowsNothing() throws Exception {
        File empty = storage("Pictures/Empty");
        empty.mkdirs();
        // The folder is made first, since createNewFile does not create missing parent folders.
        new File(storage("Documents"), "notes.txt").getParentFile().mkdirs();
        new File(storage("Documents"), "notes.txt").createNewFile();
        // Trip's photos are deleted after setup, so its row is still there to tap. The grid is
        // then empty, and after the return the album list no longer names Trip.
        storage("Pictures/Trip/t1.jpg").delete();
        storage("Pictures/Trip/t2.jpg").delete();

        AlbumImagesActivity album = openAlbum("Trip");
        assertEquals(0, grid(album).getAdapter().getItemCount());
        album.findViewById(R.id.iv_next).performClick();
        idle(100);
        returnFrom(album);
        // Neither the empty folder nor the one holding only a text file becomes an album.
        assertEquals("Pets:2 Camera:3", names(albums));
    }
}
