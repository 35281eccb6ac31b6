/*
 * Finger-drawing view that smooths touch samples into a quadratic path and draws it into an
 * off-screen, screen-sized bitmap, which onDraw copies to the screen. Each raw sample is also
 * saved in the shared BrushResources.points list. On finger up, brush types 1 to 3 start the
 * matching renderer task and set pendingSave. While pendingSave is set, onDraw draws none of the
 * view's content, and the next stroke starts on a fresh bitmap. setPaintColor and setStroke set up
 * drawPaint from brushType and the BrushResources tables, so brushType should be set before they
 * are called.
 */
package editor.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

import editor.utils.BrushResources;
import com.fenlavan.video.maker.helpers.FloatPoint;

//custom drawing view
public class DrawingView extends View {

    // drawing path
    private Path path;

    // drawing and canvas paint
    private Paint drawPaint, bitmapPaint;

    // current brush color
    int paintColor;

    // canvas
    private Canvas drawCanvas;

    // canvas bitmap
    private Bitmap canvasBitmap;
    /**
     * 0 draws in the chosen color; 1, 2 and 3 pick the glow, sketch and spray paint setup in
     * setPaintColor and the matching task in finishStroke. Any other value acts like 0 in
     * setPaintColor and starts no task.
     */
    int brushType = 0;

    /**
     * True from the moment a brush task starts until the next startStroke has replaced the bitmap.
     */
    boolean pendingSave = false;

    public DrawingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        path = new Path();
        drawPaint = new Paint();
        drawPaint.setStrokeWidth(BrushResources.strokeWidth);
        drawPaint.setStyle(Paint.Style.STROKE);
        bitmapPaint = new Paint(Paint.DITHER_FLAG);
        // Screen-sized like the bitmap startStroke makes; the display size is known even before
        // the editor stores it in BrushResources.
        canvasBitmap = Bitmap.createBitmap(getResources().getDisplayMetrics().widthPixels,
                getResources().getDisplayMetrics().heightPixels, Bitmap.Config.ARGB_8888);
        drawCanvas = new Canvas(canvasBitmap);
    }

    /**
     * Draws the finished stroke into the bitmap with the current xfermode before switching to
     * SCREEN. It then resets the path so onDraw no longer draws the live path on top of the
     * bitmap.
     */
    private void finishStroke() {
        //draw for complete  drag and drop and pointer up
        path.lineTo(lastX, lastY);
        drawCanvas.drawPath(path, drawPaint);
        drawPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SCREEN));
        path.reset();
        // Each of these tasks works from the samples that onTouchEvent gathered in
        // BrushResources.points during this stroke.
        if (brushType == 1) {
            pendingSave = true;
            GlowRenderer.GlowTask task = new GlowRenderer.GlowTask();
            task.execute();
        }
        if (brushType == 2) {
            pendingSave = true;
            SketchRenderer.SketchTask task = new SketchRenderer.SketchTask();
            task.execute();
        }
        if (brushType == 3) {
            pendingSave = true;
            SprayRenderer.SprayTask task = new SprayRenderer.SprayTask();
            task.execute();
        }
    }

    /**
     * Last accepted point: the control point of the next curve segment and the end point used by
     * finishStroke.
     */
    private float lastX, lastY;

    /**
     * Moves under 4 px on both axes are ignored to damp jitter. Otherwise the previous point
     * becomes the control point and the midpoint becomes the end point. Example: from (0,0), a
     * touch at (10,2) adds quadTo((0,0),(5,1)) and stores (10,2); a touch at (2,3) adds nothing.
     */
    private void addPoint(float tX, float tY) {
        float dX = Math.abs(tX - lastX);
        float dY = Math.abs(tY - lastY);

        if (dX >= 4 || dY >= 4) {
            path.quadTo(lastX, lastY, (tX + lastX) / 2, (tY + lastY) / 2);
            lastX = tX;
            lastY = tY;
        }

        // Redraws the whole path so far into the bitmap on every move, including skipped ones.
        drawCanvas.drawPath(path, drawPaint);
    }

    private void startStroke(float startX, float startY) {
        path.reset();
        path.moveTo(startX, startY);
        lastX = startX;
        lastY = startY;
        // After a brush task, the next stroke starts on a new transparent bitmap sized from
        // BrushResources.screenWidth and screenHeight, so the previous drawing is gone from this
        // view.
        if (pendingSave) {
            canvasBitmap =
                    Bitmap.createBitmap(BrushResources.screenWidth, BrushResources.screenHeight, Bitmap.Config.ARGB_8888);
            drawCanvas = new Canvas(canvasBitmap);
        }
        pendingSave = false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (pendingSave) return;

        // A paintColor of 0 is eraser mode. CLEAR on drawPaint makes later path draws into the
        // bitmap erase pixels, and the live path is not drawn on screen.
        if (paintColor == 0) {
            drawPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            canvas.drawBitmap(canvasBitmap, 0, 0, bitmapPaint);
        } else {

            // Clearing the xfermode here also drops the SCREEN mode that finishStroke set, so the
            // next stroke paints normally.
            drawPaint.setXfermode(null);
            // draw the bitmap with the color
            canvas.drawBitmap(canvasBitmap, 0, 0, bitmapPaint);
            // draw the drawing so far
            canvas.drawPath(path, drawPaint);

        }
    }

    //respond to touch interaction
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float touchX = event.getX();
        float touchY = event.getY();
        //respond to down, move and up events
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:

                // Each down replaces the shared sample list, so a renderer only sees the stroke
                // that started it.
                BrushResources.points = new ArrayList<FloatPoint>();
                BrushResources.points.add(new FloatPoint(touchX, touchY));
                startStroke(touchX, touchY);

                break;
            case MotionEvent.ACTION_MOVE:
                // Every raw sample is kept, even ones that addPoint skips for being closer than 4
                // px.
                BrushResources.points.add(new FloatPoint(touchX, touchY));
                addPoint(touchX, touchY);
                break;
            case MotionEvent.ACTION_UP:
                //draw for complete  drag and drop and pointer up
                finishStroke();


                break;
            // Other actions are consumed without a redraw.
            default:
                return true;
        }

        invalidate();

        return true;
    }

    public void setPaintColor(int paintColor) {
        // paintColor is also the value onDraw tests against 0 to choose eraser mode. The table
        // color only reaches the paint for brush types other than 1 to 3, which use fixed colors
        // from BrushResources.
        this.paintColor = BrushResources.colors[paintColor];
        // any index above 0 draws in white
        if (paintColor > 0) this.paintColor = Color.WHITE;

        if (brushType == 1) {
            drawPaint.setMaskFilter(new BlurMaskFilter(4, BlurMaskFilter.Blur.NORMAL));
            drawPaint.setStrokeWidth(BrushResources.glowStroke);
            drawPaint.setColor(BrushResources.glowColor);
        } else if (brushType == 2) {
            drawPaint.setMaskFilter(new BlurMaskFilter(4, BlurMaskFilter.Blur.NORMAL));
            drawPaint.setColor(BrushResources.sketchColor);
        } else if (brushType == 3) {
            drawPaint.setMaskFilter(new BlurMaskFilter(4, BlurMaskFilter.Blur.NORMAL));
            drawPaint.setColor(BrushResources.sprayColor);
        } else
            drawPaint.setColor(this.paintColor);
    }

    //update the brush size
    public void setStroke(int newSize) {
        // Spray takes newSize as a width in pixels; every other type treats it as an index into
        // strokeSizes.
        if (brushType == 3)
            drawPaint.setStrokeWidth(newSize);
        else
            drawPaint.setStrokeWidth(BrushResources.strokeSizes[newSize]);
    }

}
