/*
 * Opens the photo editor the way the arrange screen does: the single photo in AppState gives an
 * arrange grid with one cell, its Edit click starts ImageEditorActivity, and the test builds the
 * editor from that intent and records the "output" path. Tools are reached by their index in the
 * menu. The sub-screens DrawActivity, FreeCropActivity and PaintAndCropActivity are built from the
 * intents the editor starts, and returnTo feeds their results back. done presses Next at the top
 * level and decodes the JPEG it writes. Touch helpers draw the view before each event, and pixel
 * checks use near with a tolerance of 60. Several tests read or replace the static
 * BrushResources.workingBitmap.
 */
package com.fenlavan.video.maker.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.text.DynamicLayout;
import android.text.Layout;
import android.text.TextPaint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fenlavan.video.maker.Host;
import com.fenlavan.video.maker.R;
import com.fenlavan.video.maker.helpers.AppState;

import java.io.File;

import editor.utils.BrushResources;
import editor.views.DrawingView;
import editor.views.SketchRenderer;
import editor.views.TextSticker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The photo editor and its sub-screens, driven from the arrange screen's Edit button: each tool's
 * result has to reach the JPEG that Done writes to the "output" path. The photo is 800x600 in four
 * quadrants (red, blue / green, yellow); on the 720 px wide screen the editor fits it to 720x540.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ImageEditorActivityTest {

    /**
     * Kept so that the first test can hand the editor's result back to the screen that started it.
     */
    private ImageArrangeGridActivity arrange;
    private Intent editIntent;
    /**
     * Path from the intent's "output" extra; done and the cancel tests check the file at this
     * path.
     */
    private File output;

    @Before
    public void setUp() throws Exception {
        Host.setUp();
        // 800x600 in four quadrants: the red fill stays top-left, blue goes top-right, green
        // bottom-left and yellow bottom-right.
        Bitmap photo = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(photo);
        canvas.drawColor(Color.RED);
        Paint paint = new Paint();
        paint.setColor(Color.BLUE);
        canvas.drawRect(400, 0, 800, 300, paint);
        paint.setColor(Color.GREEN);
        canvas.drawRect(0, 300, 400, 600, paint);
        paint.setColor(Color.YELLOW);
        canvas.drawRect(400, 300, 800, 600, paint);
        File file = Host.save(photo, Host.storage("DCIM/quadrants.jpg"));
        // The arrange grid shows this as its only cell.
        AppState.selectedImages.add(file.getPath());
        // Matches the 720x1280 pixel screen that the xhdpi 360x640 dp qualifiers give.
        AppState.displayWidth = 720;
        AppState.displayHeight = 1280;
    }

    /** The arrange screen, its first Edit button, and the editor built from the Intent it starts. */
    private ImageEditorActivity openEditor() throws Exception {
        // Built without an intent; the grid takes its photo from AppState.
        arrange = Robolectric.buildActivity(ImageArrangeGridActivity.class).setup().visible().get();
        Host.idle(200);
        // The first tv_edit found, which is the Edit button of the only cell.
        arrange.findViewById(R.id.tv_edit).performClick();
        Host.idle(60);
        // Uses up the editor's start, so later reads of started activities see only newer ones.
        editIntent = shadowOf(arrange).getNextStartedActivity();
        assertEquals(ImageEditorActivity.class.getName(), editIntent.getComponent().getClassName());
        output = new File(editIntent.getStringExtra("output"));
        ImageEditorActivity editor = Robolectric.buildActivity(ImageEditorActivity.class, editIntent)
                .setup().visible().get();
        Host.idle(100);
        return editor;
    }

    private static void click(Activity activity, int id) throws InterruptedException {
        activity.findViewById(id).performClick();
        Host.idle(60);
    }

    /** Tool icon i of the editor's menu: 0 text, 1 draw, 2 crop, 3 orientation. */
    private static void tool(ImageEditorActivity editor, int i) throws InterruptedException {
        // Each menu child is a group whose first child is the clickable icon.
        ViewGroup menu = editor.findViewById(R.id.ll_menu_container);
        ((ViewGroup) menu.getChildAt(i)).getChildAt(0).performClick();
        Host.idle(60);
    }

    /** Row of the crop popup: 0 ratio crop, 1 free hand, 2 draw. */
    private static void cropMenu(ImageEditorActivity editor, int row) throws InterruptedException {
        tool(editor, 2);
        // The crop tool's choices appear in a popup; this is the newest popup the application has
        // shown.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        // The popup's list is the first child of its content view.
        ListView list = (ListView) ((ViewGroup) popup.getContentView()).getChildAt(0);
        shadowOf(list).performItemClick(row);
        Host.idle(100);
    }

    /**
     * A shared 720x1280 target that touch draws onto before each event; its pixels are never
     * checked.
     */
    private static final Canvas screen = new Canvas(Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888));

    /** The host's part: a device draws a frame before each touch event; Robolectric draws none. */
    private static void touch(View view, int action, float x, float y) {
        view.draw(screen);
        // Down time and event time are both 0; the event is recycled after dispatch because obtain
        // takes it from a pool.
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** A finger stroke through the points (x0, y0, x1, y1, ...), with a move every few pixels. */
    private static void stroke(View view, float... points) {
        touch(view, MotionEvent.ACTION_DOWN, points[0], points[1]);
        // Each pair after the first ends a segment that starts at the previous point.
        for (int i = 2; i < points.length; i += 2) {
            float fromX = points[i - 2], fromY = points[i - 1];
            // Twenty equal steps per segment; from (40,400) to (680,400) each move is 32 px.
            for (int step = 1; step <= 20; step++) {
                touch(view, MotionEvent.ACTION_MOVE, fromX + (points[i] - fromX) * step / 20,
                        fromY + (points[i + 1] - fromY) * step / 20);
            }
        }
        // The finger lifts at the last point.
        touch(view, MotionEvent.ACTION_UP, points[points.length - 2], points[points.length - 1]);
    }

    /** Follows the sub-screen the editor started, builds it from that Intent. */
    private static <T extends Activity> T subScreen(ImageEditorActivity editor, Class<T> type) throws Exception {
        Intent intent = shadowOf(editor).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Built from the editor's intent so that it receives the same extras.
        T screen = Robolectric.buildActivity(type, intent).setup().visible().get();
        Host.idle(100);
        return screen;
    }

    /** Hands the finished sub-screen's result back to the editor, as Android would. */
    private static void returnTo(ImageEditorActivity editor, Activity screen) throws InterruptedException {
        // The sub-screen must have finished itself before its result is handed back.
        assertTrue(screen.isFinishing());
        // receiveResult looks up the pending request by this intent, which names only the
        // sub-screen's class.
        Intent started = new Intent(editor, screen.getClass());
        shadowOf(editor).receiveResult(started, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        Host.idle(60);
    }

    /** Done at the top level: the saved JPEG, after checking the editor returned RESULT_OK. */
    private Bitmap done(ImageEditorActivity editor) throws InterruptedException {
        // Next at the top level saves the image and closes the editor.
        click(editor, R.id.iv_next);
        assertTrue(editor.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        // The result carries the output as a file URI.
        assertEquals("file://" + output.getPath(), shadowOf(editor).getResultIntent().getStringExtra("muri"));
        Bitmap saved = BitmapFactory.decodeFile(output.getPath());
        assertNotNull("no JPEG at " + output, saved);
        return saved;
    }

    private static Bitmap shown(ImageEditorActivity editor) {
        // The preview has to hold a BitmapDrawable; its bitmap is the image as it is shown.
        return ((BitmapDrawable) ((ImageView) editor.findViewById(R.id.iv_preview)).getDrawable()).getBitmap();
    }

    private static boolean near(int pixel, int color) {
        return Host.near(pixel, color, 60);
    }

    private static void assertColor(Bitmap b, float fx, float fy, int color) {
        // Fractions are scaled to width-1 and height-1, so 1.0 stays inside the image; 0.9 of a
        // 720 px width gives x=647.
        int pixel = b.getPixel((int) (fx * (b.getWidth() - 1)), (int) (fy * (b.getHeight() - 1)));
        assertTrue(String.format("pixel at %.2f,%.2f of %dx%d is %08x, not %08x", fx, fy, b.getWidth(),
                b.getHeight(), pixel, color), near(pixel, color));
    }

    /** Corners (inset 10%) in the order top-left, top-right, bottom-left, bottom-right. */
    private static void assertCorners(Bitmap b, int tl, int tr, int bl, int br) {
        // With the quadrant photo, 10% and 90% land well inside each quadrant, away from the
        // borders between colours.
        assertColor(b, 0.1f, 0.1f, tl);
        assertColor(b, 0.9f, 0.1f, tr);
        assertColor(b, 0.1f, 0.9f, bl);
        assertColor(b, 0.9f, 0.9f, br);
    }

    /** Bounds of the pixels near color within area, or an empty rect. */
    private static Rect find(Bitmap b, int color, Rect area) {
        // Starts inverted, with left at the width and right at -1, so the first union sets every
        // edge.
        Rect r = new Rect(b.getWidth(), b.getHeight(), -1, -1);
        for (int y = area.top; y < area.bottom; y++) {
            for (int x = area.left; x < area.right; x++) {
                if (near(b.getPixel(x, y), color)) {
                    r.union(x, y);
                }
            }
        }
        // A right edge still below 0 means no pixel matched.
        return r.right < 0 ? new Rect() : r;
    }

    @Test
    public void opensThePhotoFittedAndDoneWritesItBackToTheArrangeScreen() throws Exception {
        ImageEditorActivity editor = openEditor();
        // 800x600 scaled by 720/800 = 0.9 gives 720x540.
        Bitmap fitted = shown(editor);
        assertEquals(720, fitted.getWidth());
        assertEquals(540, fitted.getHeight());

        Bitmap saved = done(editor);
        assertEquals(720, saved.getWidth());
        assertEquals(540, saved.getHeight());
        assertCorners(saved, Color.RED, Color.BLUE, Color.GREEN, Color.YELLOW);

        // Delivers the editor's result to the arrange screen as Android would.
        shadowOf(arrange).receiveResult(editIntent, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
        Host.idle(100);
        // The edited file takes the original photo's place in the selection.
        assertEquals(output.getPath(), AppState.selectedImages.get(0));
    }

    @Test
    public void textToolBurnsTheEditedMovedResizedFontAndColouredTextIntoTheImage() throws Exception {
        ImageEditorActivity editor = openEditor();
        // Tool 0 opens the text tool.
        tool(editor, 0);
        click(editor, R.id.btnAddText);
        EditText input = editor.findViewById(R.id.edText);
        input.setText("ii");
        click(editor, R.id.btnTextDone);

        // Font: row 11 of the 25 asset fonts is a monospaced one: its "i" is twice as wide as the default's.
        click(editor, R.id.btnFontText);
        ListView fonts = editor.findViewById(R.id.lvTextFont);
        assertEquals(25, fonts.getAdapter().getCount());
        // Row 11, chosen for the monospaced font.
        shadowOf(fonts).performItemClick(11);
        Host.idle(60);

        // Colour: pick green on the dialog's hue bar and press OK.
        click(editor, R.id.btnColoText);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        View hue = dialog.findViewById(yuku.ambilwarna.R.id.ambilwarna_viewHue);
        // Touches at two thirds of the hue bar's height, then OK applies the colour.
        touch(hue, MotionEvent.ACTION_DOWN, 1, hue.getHeight() * 2f / 3);
        touch(hue, MotionEvent.ACTION_UP, 1, hue.getHeight() * 2f / 3);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle(60);

        // The sticker starts at the middle of the 720x540 overlay; its resize handle sits on the
        // text's bottom-right corner.
        View overlay = ((ViewGroup) editor.findViewById(R.id.llDrawView)).getChildAt(0);
        assertEquals(720, overlay.getWidth());
        // A paint set like the sticker at its start, with font row 11 and size 80, used to find
        // where the handle sits.
        TextPaint paint = new TextPaint();
        paint.setTypeface(BrushResources.getTypeface(editor, 11));
        paint.setTextSize(80);
        // The text begins at the overlay's centre x of 360, so its right edge is 360 plus the
        // width of "ii".
        float right = 360 + DynamicLayout.getDesiredWidth("ii", paint);
        // The bottom is the centre y of 270 plus the height of the laid-out text, using the same
        // spacing values.
        float bottom = 270 + new DynamicLayout("ii", paint, 720, Layout.Alignment.ALIGN_NORMAL, 1f, 0.2f, false).getHeight();
        stroke(overlay, right - 4, bottom - 4, right + 60, bottom + 60); // 20 moves: size 80 -> 110
        Host.idle(60);
        stroke(overlay, 380, 290, 80, 90); // drag the text up-left by 300, 200

        // Change it: Edit shows the current text, Done replaces it.
        click(editor, R.id.btnEditText);
        assertEquals("ii", input.getText().toString());
        input.setText("iiii");
        click(editor, R.id.btnTextDone);

        click(editor, R.id.iv_next); // commits the text tool
        assertEquals(View.GONE, editor.findViewById(R.id.llDrawView).getVisibility());
        Bitmap saved = done(editor);
        assertEquals(720, saved.getWidth());
        assertEquals(540, saved.getHeight());

        // Searched only inside the red quadrant, where green text stands out.
        Rect text = find(saved, Color.GREEN, new Rect(0, 0, 355, 265)); // green on the red quadrant
        // The drag moved the text by 300 and 200, so it starts near (60, 70).
        assertTrue("text at " + text, text.left >= 55 && text.left < 90 && text.top >= 65 && text.bottom < 270);
        // At size 110, the edited "iiii" should be about this wide, within 15%.
        paint.setTextSize(110);
        float width = paint.measureText("iiii");
        assertTrue("text " + text.width() + " px wide, expected about " + width,
                Math.abs(text.width() - width) < width * 0.15f);
        assertTrue(find(saved, Color.GREEN, new Rect(365, 275, 720, 540)).isEmpty()); // none left at the start
    }

    @Test
    public void drawScreenStrokesColoursSizesEraserUndoAndRedoReachTheSavedImage() throws Exception {
        ImageEditorActivity editor = openEditor();
        // Tool 1 opens the separate draw screen.
        tool(editor, 1);
        DrawActivity draw = subScreen(editor, DrawActivity.class);
        ViewGroup main = draw.findViewById(R.id.rl_main);
        // Child 1 of rl_main is the drawing canvas, sized like the fitted photo.
        View canvas = main.getChildAt(1);
        assertEquals(720, canvas.getWidth());
        assertEquals(540, canvas.getHeight());

        ((ViewGroup) draw.findViewById(R.id.ll_stroke_color)).getChildAt(8).performClick(); // white
        ((ViewGroup) draw.findViewById(R.id.ll_stroke_size)).getChildAt(4).performClick(); // 50
        stroke(canvas, 40, 400, 680, 400); // A: across green and yellow
        stroke(canvas, 40, 130, 680, 130); // B: across red and blue
        click(draw, R.id.btn_undo); // B goes
        click(draw, R.id.btn_undo); // A goes
        click(draw, R.id.btn_redo); // A comes back

        assertEquals(View.GONE, draw.findViewById(R.id.draw_btn).getVisibility()); // opens drawing: only Erase shows
        click(draw, R.id.erase_btn);
        View eraser = draw.findViewById(R.id.eraser_seekBar);
        // A touch at 80% of the eraser bar sets the eraser size before the erasing stroke.
        touch(eraser, MotionEvent.ACTION_DOWN, eraser.getWidth() * 0.8f, eraser.getHeight() / 2f);
        touch(eraser, MotionEvent.ACTION_UP, eraser.getWidth() * 0.8f, eraser.getHeight() / 2f);
        stroke(canvas, 200, 300, 200, 500); // erases A where x is 160..240 or so
        // Back to drawing before Next.
        click(draw, R.id.draw_btn);

        click(draw, R.id.iv_next);
        assertEquals(Activity.RESULT_OK, shadowOf(draw).getResultCode());
        returnTo(editor, draw);

        Bitmap saved = done(editor);
        assertEquals(720, saved.getWidth());
        assertEquals(540, saved.getHeight());
        assertTrue(near(saved.getPixel(100, 400), Color.WHITE)); // A, painted
        assertTrue(near(saved.getPixel(600, 400), Color.WHITE));
        // Twenty px below a 50 px wide line is still inside it.
        assertTrue(near(saved.getPixel(100, 420), Color.WHITE)); // 50 px wide
        assertTrue(near(saved.getPixel(200, 400), Color.GREEN)); // erased back to the photo
        assertTrue(near(saved.getPixel(100, 130), Color.RED)); // B, undone
        assertTrue(near(saved.getPixel(600, 130), Color.BLUE));
    }

    @Test
    public void ratioCropCropsInPlace() throws Exception {
        ImageEditorActivity editor = openEditor();
        cropMenu(editor, 0);
        ViewGroup ratios = editor.findViewById(R.id.llCropAspectRatio);
        // Eight aspect-ratio choices.
        assertEquals(8, ratios.getChildCount());
        TextView label = (TextView) ((ViewGroup) ratios.getChildAt(0)).getChildAt(0); // 14sp: 28 px on xhdpi
        // The label's size has to equal the dimension resource, within half a pixel.
        assertEquals(editor.getResources().getDimension(R.dimen.ed_cropsel_txt_size), label.getTextSize(), 0.5f);
        ratios.getChildAt(2).performClick(); // 1:2
        Host.idle(60);
        click(editor, R.id.iv_next); // commits the crop
        // Committing the crop replaces the shared working bitmap.
        Bitmap cropped = BrushResources.workingBitmap;
        assertEquals(2.0, cropped.getHeight() / (double) cropped.getWidth(), 0.02);
        // The crop fits the 540 px height, for example 270x540.
        assertTrue(cropped.getHeight() <= 540);
        // The preview shows that same bitmap object.
        assertSame(cropped, shown(editor));

        Bitmap saved = done(editor);
        assertEquals(2.0, saved.getHeight() / (double) saved.getWidth(), 0.02);
        // A 270 px wide window centred at x=360 spans 225 to 495, so its left corners fall on red
        // and green and its right corners on blue and yellow.
        assertCorners(saved, Color.RED, Color.BLUE, Color.GREEN, Color.YELLOW); // centred window
    }

    @Test
    public void freeHandLassoCropReachesTheSavedImage() throws Exception {
        ImageEditorActivity editor = openEditor();
        cropMenu(editor, 1);
        FreeCropActivity crop = subScreen(editor, FreeCropActivity.class);
        // Child 0 of rl_main is the lasso view.
        View lasso = ((ViewGroup) crop.findViewById(R.id.rl_main)).getChildAt(0);
        // A triangle over the four quadrants: (200,150) (520,150) (520,390).
        stroke(lasso, 200, 150, 520, 150, 520, 390, 205, 155);
        click(crop, R.id.iv_next);
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        returnTo(editor, crop);
        Bitmap cropped = shown(editor);
        // Bounding box of the triangle: 520-200 = 320 wide and 390-150 = 240 high.
        assertEquals(320, cropped.getWidth(), 8);
        assertEquals(240, cropped.getHeight(), 8);

        Bitmap saved = done(editor);
        assertEquals(720, saved.getWidth()); // 320x240 shown fitted: 720x540
        // 0.3 and 0.1 map to (296, 174) in the fitted photo, in the red quadrant; 0.9 maps to
        // (488, 174), blue; (0.95, 0.8) maps to (504, 342), yellow.
        assertColor(saved, 0.3f, 0.1f, Color.RED);
        assertColor(saved, 0.9f, 0.1f, Color.BLUE);
        assertColor(saved, 0.95f, 0.8f, Color.YELLOW);
        // (0.1, 0.9) maps to (232, 366), below the triangle's diagonal.
        assertColor(saved, 0.1f, 0.9f, Color.BLACK); // outside the lasso
    }

    @Test
    public void paintCropKeepsOnlyThePaintedArea() throws Exception {
        ImageEditorActivity editor = openEditor();
        cropMenu(editor, 2);
        PaintAndCropActivity paint = subScreen(editor, PaintAndCropActivity.class);
        // Child 1 of rl_main is the paint canvas.
        View canvas = ((ViewGroup) paint.findViewById(R.id.rl_main)).getChildAt(1);
        View photo = paint.findViewById(R.id.imageView1); // the paint lies 1:1 over the photo
        assertEquals(View.GONE, paint.findViewById(R.id.draw_btn).getVisibility()); // opens painting: only Erase shows
        // One colour button per entry of brushIconsNormal.
        assertEquals(BrushResources.brushIconsNormal.length, ((ViewGroup) paint.findViewById(R.id.ll_stroke_color)).getChildCount());
        // The photo and the canvas share bounds, so canvas coordinates are photo coordinates.
        assertEquals(new Rect(0, 0, 720, 540), new Rect(photo.getLeft(), photo.getTop(), photo.getRight(), photo.getBottom()));
        assertEquals(new Rect(0, 0, 720, 540), new Rect(canvas.getLeft(), canvas.getTop(), canvas.getRight(), canvas.getBottom()));
        ((ViewGroup) paint.findViewById(R.id.ll_stroke_color)).getChildAt(3).performClick(); // 40
        // A 40 px brush widens the L by 20 px on each side, giving the bounds checked below.
        stroke(canvas, 100, 130, 600, 130, 600, 400); // an L over red, blue and yellow
        click(paint, R.id.iv_next);
        assertEquals(Activity.RESULT_OK, shadowOf(paint).getResultCode());
        returnTo(editor, paint);
        Bitmap cropped = shown(editor);
        assertEquals(540, cropped.getWidth(), 8); // 80..620
        assertEquals(310, cropped.getHeight(), 8); // 110..420

        Bitmap saved = done(editor);
        // The saved image is the crop scaled up, and sx and sy map crop coordinates onto it.
        float sx = saved.getWidth() / (float) cropped.getWidth();
        float sy = saved.getHeight() / (float) cropped.getHeight();
        // Crop point (100,20) is photo point (180,130), red; (400,20) is (480,130), blue.
        assertTrue(near(saved.getPixel((int) (100 * sx), (int) (20 * sy)), Color.RED));
        assertTrue(near(saved.getPixel((int) (400 * sx), (int) (20 * sy)), Color.BLUE));
        // (520,260) is photo point (600,370), yellow.
        assertTrue(near(saved.getPixel((int) (520 * sx), (int) (260 * sy)), Color.YELLOW));
        // (200,200) is photo point (280,310), green in the photo but unpainted.
        assertTrue(near(saved.getPixel((int) (200 * sx), (int) (200 * sy)), Color.BLACK)); // unpainted
    }

    @Test
    public void lassoUndoneToAnEarlierPathKeepsItThroughTheNextStroke() throws Exception {
        ImageEditorActivity editor = openEditor();
        cropMenu(editor, 1);
        FreeCropActivity crop = subScreen(editor, FreeCropActivity.class);
        View lasso = ((ViewGroup) crop.findViewById(R.id.rl_main)).getChildAt(0);
        stroke(lasso, 200, 150, 520, 150, 520, 390, 205, 155); // A: 320x240
        stroke(lasso, 100, 100, 300, 100, 300, 200, 105, 105); // B: 200x100
        click(crop, R.id.btn_undo); // back to A
        stroke(lasso, 100, 100, 300, 100, 300, 200, 105, 105); // C
        click(crop, R.id.btn_undo); // back to A again
        click(crop, R.id.iv_next);
        returnTo(editor, crop);
        // A's 320x240 box survives both undos.
        assertEquals(320, shown(editor).getWidth(), 8);
        assertEquals(240, shown(editor).getHeight(), 8);
    }

    @Test
    public void doneWhoseFileCannotBeWrittenReturnsCanceled() throws Exception {
        ImageEditorActivity editor = openEditor();
        // delete succeeds only on an empty folder; the assertion confirms the folder is gone.
        assertTrue(output.getParentFile().delete()); // the edit folder is gone
        click(editor, R.id.iv_next);
        assertTrue(editor.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(editor).getResultCode());
    }

    @Test
    public void brushViewDrawsTextWrapsAtTheEdgeAndSketchPatchesAreRound() {
        Context context = RuntimeEnvironment.getApplication();
        // Built directly with no activity, and given a 720x540 layout by hand.
        DrawingView brush = new DrawingView(context, null);
        brush.layout(0, 0, 720, 540);
        brush.setPaintColor(1); // white
        stroke(brush, 100, 200, 600, 200);
        Bitmap drawn = Bitmap.createBitmap(720, 540, Bitmap.Config.ARGB_8888);
        // Draws the view into a bitmap to read the stroke's pixels.
        brush.draw(new Canvas(drawn));
        assertTrue(near(drawn.getPixel(350, 200), Color.WHITE));

        // Red text starting at the middle (200, 150) of a 400x300 overlay stays left of x 400.
        TextSticker sticker = new TextSticker(context, 400, 300);
        sticker.text = "a long line of text to wrap";
        Bitmap text = Bitmap.createBitmap(800, 300, Bitmap.Config.ARGB_8888);
        sticker.draw(new Canvas(text));
        // Some red appears in the box below and right of the start.
        assertFalse(find(text, Color.RED, new Rect(200, 150, 400, 300)).isEmpty());
        // No red lies right of x 400, so the line wrapped at the overlay's edge.
        assertTrue(find(text, Color.RED, new Rect(400, 0, 800, 300)).isEmpty());

        Bitmap grey = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        grey.eraseColor(Color.GRAY);
        // makeSketchBrush samples the shared working bitmap, so it is replaced with plain grey.
        BrushResources.workingBitmap = grey;
        Bitmap patch = SketchRenderer.makeSketchBrush(10, 10);
        assertEquals(0, Color.alpha(patch.getPixel(0, 0))); // outside the circle
        // The patch's centre takes the grey of the working bitmap.
        assertTrue(near(patch.getPixel(patch.getWidth() / 2, patch.getHeight() / 2), Color.GRAY));
    }

    @Test
    public void orientationRotatesAndFlipsTheSavedImage() throws Exception {
        ImageEditorActivity editor = openEditor();
        // Tool 3 opens the rotate and flip tool.
        tool(editor, 3);
        click(editor, R.id.btnRotateRight);
        click(editor, R.id.iv_next);
        // Rotating right moves green to top-left, red to top-right, yellow to bottom-left and blue
        // to bottom-right.
        assertCorners(shown(editor), Color.GREEN, Color.RED, Color.YELLOW, Color.BLUE);
        // 720x540 turned becomes 540 wide.
        assertEquals(540, shown(editor).getWidth());

        tool(editor, 3);
        click(editor, R.id.btnRotateLeft);
        click(editor, R.id.btnFlipHorizantal);
        click(editor, R.id.iv_next);
        // Rotating left undoes the turn, and the horizontal flip then swaps left and right.
        assertCorners(shown(editor), Color.BLUE, Color.RED, Color.YELLOW, Color.GREEN);

        tool(editor, 3);
        click(editor, R.id.btnFlipVertical);
        // The vertical flip swaps top and bottom: yellow, green, blue, red.
        click(editor, R.id.iv_next);

        Bitmap saved = done(editor);
        // Back to 720x540 after one turn each way.
        assertEquals(720, saved.getWidth());
        assertEquals(540, saved.getHeight());
        assertCorners(saved, Color.YELLOW, Color.GREEN, Color.BLUE, Color.RED);
    }

    @Test
    public void backClosesAnOpenToolWithoutItsEditsThenCancels() throws Exception {
        ImageEditorActivity editor = openEditor();
        Bitmap original = shown(editor);

        tool(editor, 0);
        click(editor, R.id.btnAddText);
        ((EditText) editor.findViewById(R.id.edText)).setText("gone");
        click(editor, R.id.btnTextDone);
        // Back closes the text tool and drops its sticker without drawing it.
        click(editor, R.id.iv_back);
        assertEquals(View.GONE, editor.findViewById(R.id.llDrawView).getVisibility());
        assertEquals(0, ((ViewGroup) editor.findViewById(R.id.llDrawView)).getChildCount());

        tool(editor, 3);
        click(editor, R.id.btnRotateRight);
        // Back closes the rotate tool without applying the turn.
        editor.onBackPressed();
        Host.idle(60);
        assertEquals(View.GONE, editor.findViewById(R.id.llRotate).getVisibility());

        cropMenu(editor, 0);
        ((ViewGroup) editor.findViewById(R.id.llCropAspectRatio)).getChildAt(3).performClick();
        // Back closes the ratio crop without committing it.
        click(editor, R.id.iv_back);
        assertEquals(View.GONE, editor.findViewById(R.id.flCropView).getVisibility());

        // None of the three tools replaced the bitmap.
        assertSame(original, shown(editor));
        assertSame(original, BrushResources.workingBitmap);
        assertFalse(editor.isFinishing());

        // Back at the top level cancels and writes nothing.
        click(editor, R.id.iv_back);
        assertTrue(editor.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(editor).getResultCode());
        assertFalse(output.exists());
    }

    @Test
    public void backOnEachSubScreenReturnsCanceledAndLeavesTheImage() throws Exception {
        ImageEditorActivity editor = openEditor();
        Bitmap original = shown(editor);

        tool(editor, 1);
        DrawActivity draw = subScreen(editor, DrawActivity.class);
        stroke(((ViewGroup) draw.findViewById(R.id.rl_main)).getChildAt(1), 40, 400, 680, 400);
        click(draw, R.id.iv_back);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(draw).getResultCode());
        returnTo(editor, draw);

        cropMenu(editor, 1);
        FreeCropActivity lasso = subScreen(editor, FreeCropActivity.class);
        stroke(((ViewGroup) lasso.findViewById(R.id.rl_main)).getChildAt(0), 200, 150, 520, 150, 520, 390, 205, 155);
        // The lasso screen is left with the system Back rather than a button.
        lasso.onBackPressed();
        Host.idle(60);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(lasso).getResultCode());
        returnTo(editor, lasso);

        cropMenu(editor, 2);
        PaintAndCropActivity paint = subScreen(editor, PaintAndCropActivity.class);
        stroke(((ViewGroup) paint.findViewById(R.id.rl_main)).getChildAt(1), 100, 130, 600, 130);
        click(paint, R.id.iv_back);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(paint).getResultCode());
        returnTo(editor, paint);

        // No cancelled sub-screen changed the shown bitmap.
        assertSame(original, shown(editor));
        Bitmap saved = done(editor);
        assertEquals(720, saved.getWidth());
        assertEquals(540, saved.getHeight());
        assertCorners(saved, Color.RED, Color.BLUE, Color.GREEN, Color.YELLOW);
        // Green where the cancelled draw stroke ran.
        assertTrue(near(saved.getPixel(100, 400), Color.GREEN));
    }
}
