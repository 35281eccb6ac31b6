/*
 * Drives the real screens end to end under Robolectric: MainActivity's start button opens the
 * HomeTab picker, the test taps its first N photos and presses Next, and ImageArrangeGridActivity
 * is built from the intent that Next starts. Each test then checks the grid's views,
 * AppState.selectedImages and the slide JPEGs that Next writes into the temp folder. The helpers
 * open, click, delete, drag and next press buttons and then pump the main looper through
 * Host.idle. settle waits until AsyncTask's thread pool is empty, and next waits until an activity
 * start appears. Pixel checks decode slide_NNNNN.jpg files and compare colours with a tolerance of
 * 48.
 */
package com.fenlavan.video.maker.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlavan.video.maker.Host;
import com.fenlavan.video.maker.R;
import com.fenlavan.video.maker.helpers.AppState;
import com.fenlavan.video.maker.helpers.dynamicgrid.DynamicGridView;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The arrange screen's jobs, reached as a user does: start screen, photo picker, Next. The photos
 * are made here: a landscape (red), a portrait (green), a square (blue) and a 4000 px wide one
 * (yellow), each with a black band down its left tenth so crop, fit and original tell apart.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ImageArrangeGridActivityTest {

    /**
     * Fill colour of each photo; assertSlides looks for it at a slide's centre, which stays clear
     * of the black band in every scale mode.
     */
    private static final int RED = Color.RED, GREEN = Color.GREEN, BLUE = Color.BLUE, YELLOW = Color.YELLOW;
    /**
     * Kept as fields so the tests can compare their paths with the paths in AppState and in the
     * adapter.
     */
    private File land, port, square, wide;
    /**
     * Folder where Next writes slide_NNNNN.jpg; slideFile resolves names inside it.
     */
    private File temp;

    @Before
    public void setUp() throws Exception {
        Host.setUp();
        // Base modification time; the offsets keep the four photos in a fixed order. The gap
        // between port (t-1,000,000) and square (t-3,000,000) leaves room for bad.jpg, at land
        // minus 2,000,000, to sort third in the undecodable-photo test.
        long t = 1_700_000_000_000L;
        // The picker lists the newest first, so this is also the order on screen.
        land = photo("land.jpg", 1600, 900, RED, t);
        port = photo("port.jpg", 900, 1600, GREEN, t - 1_000_000);
        square = photo("square.jpg", 800, 800, BLUE, t - 3_000_000);
        // Same 16:9 shape as land but 4000 px wide, so a slide made from it must be scaled down to
        // 720 px.
        wide = photo("wide.jpg", 4000, 2250, YELLOW, t - 4_000_000);
        temp = Host.storage("Video Maker/temp");
    }

    @Test
    public void gridShowsPicksAndDragSetsTheSlideOrder() throws Exception {
        // Four picks in newest-first order: land, port, square, wide.
        ImageArrangeGridActivity arrange = open(R.id.iv_create_video, 4);
        GridView grid = arrange.findViewById(R.id.dynamic_grid);
        assertEquals("Arrange Photos (4)", ((TextView) arrange.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(4, grid.getChildCount());
        assertEquals(Arrays.asList(land.getPath(), port.getPath(), square.getPath(), wide.getPath()), AppState.selectedImages);
        // Written under target for a person to look at; it asserts nothing.
        screenshot(arrange, "target/arrange-grid.png");

        // Moving cell 0 onto cell 3 shifts the cells between them left by one rather than swapping
        // two cells, so land ends last.
        drag(grid, 0, 3);

        assertEquals(Arrays.asList(port.getPath(), square.getPath(), wide.getPath(), land.getPath()), AppState.selectedImages);
        assertEquals(land.getPath(), grid.getAdapter().getItem(3));
        Intent maker = next(arrange);
        assertEquals(VideoMakerMain.class.getName(), maker.getComponent().getClassName());
        // Slide 0 repeats the first photo, so the expected run is green, green, blue, yellow, red.
        assertSlides(GREEN, BLUE, YELLOW, RED);
    }

    @Test
    public void scaleModeShowsInGridAndSlides() throws Exception {
        ImageArrangeGridActivity arrange = open(R.id.iv_create_video, 3);

        click(arrange, R.id.ll_crop);
        assertCells(arrange, ImageView.ScaleType.CENTER_CROP);
        assertEquals(Color.BLACK, ((TextView) arrange.findViewById(R.id.tv_crop)).getCurrentTextColor());
        next(arrange);
        // Slide 1 is land (1600x900). Scaled to a height of 720 it is 1280 wide and its band is
        // 128 px wide; the centre crop drops (1280-720)/2 = 280 px from each side, so x=5 is red.
        assertColor(RED, slide(1), 5, 360); // the band is cropped away

        click(arrange, R.id.ll_fit);
        assertCells(arrange, ImageView.ScaleType.FIT_XY);
        next(arrange);
        // Stretched to 720 px wide, the 160 px band becomes 72 px wide and spans every row, so
        // (5,5) is black.
        assertColor(Color.BLACK, slide(1), 5, 5); // stretched: the band runs the full height

        click(arrange, R.id.ll_original);
        assertCells(arrange, ImageView.ScaleType.CENTER_INSIDE);
        next(arrange);
        Bitmap original = slide(1);
        // Fitted whole, 1600x900 becomes 720x405, centred with about 157 px above and below, so
        // y=5 falls in the fill.
        assertColor(RED, original, 5, 5); // the blurred fill above the fitted photo
        // y=360 lies inside the fitted photo, between 157 and 562, and x=5 lies inside its 72 px
        // band.
        assertColor(Color.BLACK, original, 5, 360);
    }

    @Test
    public void deleteAsksThenTakesThePhotoOutOfGridAndSlides() throws Exception {
        ImageArrangeGridActivity arrange = open(R.id.iv_create_video, 4);

        // Cell 1 is port.
        ImageArrangeGridActivity again = delete(arrange, 1);

        assertEquals("Delete Successfully", ShadowToast.getTextOfLatestToast());
        assertTrue(port.exists()); // a gallery photo only leaves the arrangement
        assertTrue(arrange.isFinishing()); // Back must not come to the old grid
        assertEquals("Arrange Photos (3)", ((TextView) again.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(3, ((GridView) again.findViewById(R.id.dynamic_grid)).getChildCount());
        next(again);
        // port is gone, so slide 0 and slide 1 are both red.
        assertSlides(RED, BLUE, YELLOW);
    }

    @Test
    public void editedPhotoReplacesItInGridAndSlides() throws Exception {
        ImageArrangeGridActivity arrange = open(R.id.iv_create_video, 3);
        GridView grid = arrange.findViewById(R.id.dynamic_grid);

        // Edit on cell 1, the port photo.
        grid.getChildAt(1).findViewById(R.id.tv_edit).performClick();
        Host.idle(100);

        // peek reads the intent without using it up; the get call on the next line takes the same
        // start and checks its request code.
        Intent editor = shadowOf(arrange).peekNextStartedActivityForResult().intent;
        assertEquals(99, shadowOf(arrange).getNextStartedActivityForResult().requestCode);
        assertEquals(ImageEditorActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(port.getPath(), editor.getStringExtra("mpath"));
        assertTrue(editor.getStringExtra("imguri").startsWith("content://media/"));
        assertTrue(editor.hasExtra("backcolor"));
        String output = editor.getStringExtra("output");
        assertTrue(output, output.contains("/Video Maker/edittmp/"));
        // Writes the file the editor would have written to the output path, before the result is
        // delivered.
        Host.photo(new File(output), 500, 500, Color.MAGENTA);
        shadowOf(arrange).receiveResult(editor, Activity.RESULT_OK, new Intent());
        // Handling the result may rescale the new thumbnail on the pool.
        settle();

        assertEquals(output, AppState.selectedImages.get(1));
        assertEquals(output, grid.getAdapter().getItem(1));
        next(arrange);
        assertSlides(RED, Color.MAGENTA, BLUE);

        // The edited photo is the app's own copy, so deleting it removes the file too.
        delete(arrange, 1);
        assertFalse(new File(output).exists());
        // Only the app's copy is removed; the gallery original stays.
        assertTrue(port.exists());
    }

    @Test
    public void nextRendersSlidesAtOutputSizeAndOpensAnimatedMaker() throws Exception {
        // The animation button leads to a different maker screen after Next.
        ImageArrangeGridActivity arrange = open(R.id.iv_create_animation_video, 4);

        Intent maker = next(arrange);

        assertEquals(ImageToVideoMakerActivity.class.getName(), maker.getComponent().getClassName());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertSlides(RED, GREEN, BLUE, YELLOW);
        // n runs from 0 to 4: slide 0 plus one slide for each of the four photos, every one of
        // them a 720x720 square.
        for (int n = 0; n <= 4; n++) {
            Bitmap slide = slide(n);
            assertEquals(720, slide.getWidth());
            assertEquals(720, slide.getHeight());
        }
        // 4000x2250 fitted to 720 becomes 720x405 with a 72 px band; y=360 is inside the photo.
        assertColor(Color.BLACK, slide(4), 5, 360); // the 4000 px photo fitted whole
        // (5,5) is above the fitted photo, in its yellow fill.
        assertColor(YELLOW, slide(4), 5, 5);
    }

    @Test
    public void undecodableOrDeletedPhotoIsSkippedAndTheWaitDialogCloses() throws Exception {
        File bad = new File(land.getParentFile(), "bad.jpg");
        // Eight bytes that no image decoder accepts.
        Files.write(bad.toPath(), new byte[] {1, 2, 3, 4, 5, 6, 7, 8});
        // Its time falls between port and square, so the newest-first picks become land, port,
        // bad, square, wide.
        bad.setLastModified(land.lastModified() - 2_000_000);
        ImageArrangeGridActivity arrange = open(R.id.iv_create_video, 5);
        assertEquals(bad.getPath(), AppState.selectedImages.get(2));
        assertTrue(wide.delete()); // gone from the device after it was picked

        Intent maker = next(arrange);

        assertNotNull("no maker screen: the chain stopped at the bad photo", maker);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Both bad.jpg and the deleted wide.jpg are skipped without leaving a gap: slide 4 must
        // not exist.
        assertSlides(RED, GREEN, BLUE);
    }

    @Test
    public void fewerThanThreePhotosOnlyToasts() throws Exception {
        // Deleting one of three picks leaves two, below the minimum that Next accepts.
        ImageArrangeGridActivity arrange = delete(open(R.id.iv_create_video, 3), 0);
        assertEquals("Arrange Photos (2)", ((TextView) arrange.findViewById(R.id.tv_title)).getText().toString());

        click(arrange, R.id.iv_next);

        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Select At Least 3 Images"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Only a toast: no activity was started.
        assertEquals(null, shadowOf(arrange).getNextStartedActivity());
    }

    @Test
    public void backLeavesEditModeFirstThenCloses() throws Exception {
        ImageArrangeGridActivity arrange = open(R.id.iv_create_video, 3);
        DynamicGridView grid = arrange.findViewById(R.id.dynamic_grid);
        // Dragging from cell 0 to cell 0 gives only the long press, with no reorder.
        drag(grid, 0, 0); // a long press released in place stays in edit mode
        assertTrue(grid.isEditing());

        // The first Back only leaves edit mode.
        click(arrange, R.id.iv_back);
        assertFalse(grid.isEditing());
        assertFalse(arrange.isFinishing());

        // With edit mode already off, Back closes the screen.
        arrange.onBackPressed();
        Host.idle(100);
        assertTrue(arrange.isFinishing());
    }

    // ---- the user's way in and around the screen

    /** Start screen → picker's photo tab → the first count photos → Next → the arrange screen. */
    private static ImageArrangeGridActivity open(int startButton, int count) throws Exception {
        // The start screen; its first activity start is a permission request, not the picker.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        shadowOf(main).clearNextStartedActivities(); // its permission request
        click(main, startButton);
        // Robolectric does not start activities on its own, so the picker is built from the intent
        // that MainActivity started.
        HomeTab picker = Robolectric.buildActivity(HomeTab.class, shadowOf(main).getNextStartedActivity()).setup().visible().get();
        Host.idle(300);
        click(picker, R.id.tv_photos);
        Host.idle(300);
        // Picks the visible RecyclerView that uses a GridLayoutManager, which is the photo tab's
        // grid rather than any other list in the window.
        RecyclerView photos = (RecyclerView) Host.find(picker.getWindow().getDecorView(), view -> view instanceof RecyclerView
                && view.isShown() && ((RecyclerView) view).getLayoutManager() instanceof GridLayoutManager);
        // Taps children 0 to count-1, the newest photos first; count cannot go beyond the cells
        // that are laid out.
        for (int i = 0; i < count; i++) {
            photos.getChildAt(i).performClick();
        }
        click(picker, R.id.iv_next);
        // The arrange screen is built from the intent that the picker's Next started.
        ImageArrangeGridActivity arrange = Robolectric.buildActivity(ImageArrangeGridActivity.class,
                shadowOf(picker).getNextStartedActivity()).setup().visible().get();
        // Waits for the thumbnail tasks the arrange screen starts.
        settle();
        return arrange;
    }

    private static void click(Activity activity, int id) throws Exception {
        activity.findViewById(id).performClick();
        Host.idle(100);
        // Any pool task that the click started finishes before the caller asserts.
        settle();
    }

    /** Delete on a cell, OK in the dialog; returns the arrange screen that opens next. */
    private static ImageArrangeGridActivity delete(ImageArrangeGridActivity arrange, int cell) throws Exception {
        ((GridView) arrange.findViewById(R.id.dynamic_grid)).getChildAt(cell).findViewById(R.id.tv_delete).performClick();
        // The confirmation dialog that the Delete click opened.
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you sure to delete this Image?", shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle(100);
        // After a delete the arrange screen starts a new copy of itself; the test builds that copy
        // from the started intent.
        ImageArrangeGridActivity again = Robolectric.buildActivity(ImageArrangeGridActivity.class,
                shadowOf(arrange).getNextStartedActivity()).setup().visible().get();
        settle();
        return again;
    }

    /** Long press on one cell, move the finger to another, release. */
    private static void drag(GridView grid, int from, int to) {
        View a = grid.getChildAt(from);
        View b = grid.getChildAt(to);
        // Every event of the gesture shares this down time, so the grid sees one gesture.
        long down = SystemClock.uptimeMillis();
        // The +50 px offset lands the finger inside the cell instead of on its edge.
        grid.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, a.getLeft() + 50, a.getTop() + 50, 0));
        // Waits beyond the long-press timeout so the grid enters its drag mode before the finger
        // moves.
        Host.idleFor(ViewConfiguration.getLongPressTimeout() + 200);
        // A single move straight onto the target cell.
        grid.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, b.getLeft() + 50, b.getTop() + 50, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, b.getLeft() + 50, b.getTop() + 50, 0));
        // Runs the work that the drop posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Next, then waits for the slides and the screen that opens after them (null if none does). */
    private static Intent next(Activity arrange) throws Exception {
        // Clears earlier starts so that an old one cannot end the wait below.
        shadowOf(arrange).clearNextStartedActivities();
        arrange.findViewById(R.id.iv_next).performClick();
        // At most 3000 rounds of Host.idle(20); the loop stops as soon as an activity start is
        // seen.
        for (int i = 0; i < 3000 && shadowOf(arrange).peekNextStartedActivity() == null; i++) {
            Host.idle(20);
        }
        // Null when the loop ran out without an activity start; callers assert on that.
        return shadowOf(arrange).getNextStartedActivity();
    }

    /** Lets the background tasks (ScaleTask) finish. */
    private static void settle() throws Exception {
        // The cast to ThreadPoolExecutor gives access to the active count and the queue.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // Polls until no task is running or queued, for at most 3000 rounds.
        for (int i = 0; i < 3000 && (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()); i++) {
            Host.idle(20);
        }
        // Extra idle time so the results that the tasks post to the main thread are handled.
        Host.idle(200);
    }

    // ---- checks

    private static void assertCells(Activity arrange, ImageView.ScaleType type) {
        GridView grid = arrange.findViewById(R.id.dynamic_grid);
        // Every visible cell's thumbnail has to use the chosen scale type.
        for (int i = 0; i < grid.getChildCount(); i++) {
            assertEquals(type, ((ImageView) grid.getChildAt(i).findViewById(R.id.ivThumbImg)).getScaleType());
        }
    }

    /** slide_00001... hold the photos in this order, slide_00000 repeats the first, nothing follows. */
    private void assertSlides(int... colors) {
        // Slide 0 must match the first colour.
        assertColor(colors[0], slide(0), 360, 360);
        // Slides 1 to n hold the colours in order, checked at the centre pixel (360, 360).
        for (int n = 1; n <= colors.length; n++) {
            assertColor(colors[n - 1], slide(n), 360, 360);
        }
        // Slide n+1 must be absent, which proves that no extra or stale slide follows.
        assertFalse(slideFile(colors.length + 1).exists());
    }

    private static void assertColor(int expected, Bitmap bitmap, int x, int y) {
        int actual = bitmap.getPixel(x, y);
        String message = String.format(Locale.US, "at %d,%d: %08x, expected %08x", x, y, actual, expected);
        // A tolerance of 48 per channel absorbs JPEG artefacts.
        assertTrue(message, Host.near(actual, expected, 48));
    }

    private File slideFile(int n) {
        // Five digits with zero padding, for example n=3 gives slide_00003.jpg.
        return new File(temp, String.format(Locale.US, "slide_%05d.jpg", n));
    }

    private Bitmap slide(int n) {
        // decodeFile gives null when the file is missing or cannot be decoded, and the assertion
        // reports the path.
        Bitmap bitmap = BitmapFactory.decodeFile(slideFile(n).getPath());
        assertNotNull(slideFile(n) + " missing", bitmap);
        return bitmap;
    }

    // ---- test data

    private static File photo(String name, int w, int h, int color, long time) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(color);
        Paint band = new Paint();
        band.setColor(Color.BLACK);
        // The black band covers the left tenth, for example 160 px on a 1600 px wide photo.
        canvas.drawRect(0, 0, w / 10f, h, band);
        File file = Host.save(bitmap, Host.storage("DCIM/Camera/" + name));
        // The modification time sets the photo's place in the picker's newest-first order.
        file.setLastModified(time);
        return file;
    }

    private static void screenshot(Activity activity, String path) throws Exception {
        // Lets the layout and the thumbnails settle before the capture.
        Host.idle(500);
        Host.screenshot(activity, new File(path));
    }
}
