/*
 * Movable, resizable text overlay. draw lays out the text with its top-left at (centerX, centerY),
 * wrapping at the right edge of the w-by-h area, and records the text's right and bottom edges and
 * a hit rect. drawHandle uses those edges to outline the text and to place a resize handle,
 * storing the handle's touch bounds. The call order is draw, then drawHandle, then handleTouch:
 * handleTouch reads bounds, which is null until drawHandle has run once. In handleTouch, a down on
 * the handle makes later moves resize the text, and a down on the text makes them drag it.
 */
package editor.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.DynamicLayout;
import android.text.Layout;
import android.text.TextPaint;
import android.view.MotionEvent;

import com.fenlavan.video.maker.R;

import editor.utils.BrushResources;

public class TextSticker {

    final Context context;
    int width, height, color;
    int centerX = 0, centerY = 0;
    /**
     * Offset of the finger from the anchor at down, so a drag keeps the grabbed spot under the
     * finger.
     */
    int dragOffsetX = 0, dragOffsetY = 0;
    final Paint strokePaint;

    /**
     * Text area plus a 5 px margin, recomputed on every draw.
     */
    final Rect hitRect = new Rect();
    /**
     * Touch area of the resize handle, rebuilt by each drawHandle.
     */
    Rect bounds;
    public String text = "Type...";


    float textSize = 80;
    boolean dragging = false;
    TextPaint paint = null;
    /**
     * Pixel offsets from dimension resources for the handle image and handle rect.
     */
    int rotatePosition = 0;
    int rectPlus = 0;
    int rectMinus = 0;
    Bitmap handleBitmap;

    /**
     * The text's top-left corner starts at the center of the w-by-h area, not the text's own
     * center.
     */
    public TextSticker(Context context, int w, int h) {

        color = Color.RED;
        width = w;
        height = h;
        this.context = context;
        paint = new TextPaint();
        paint.setTypeface(Typeface.SANS_SERIF);
        paint.setSubpixelText(true);
        paint.setTextSize(textSize);
        paint.setColor(color);
        strokePaint = new Paint();
        strokePaint.setColor(Color.WHITE);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(5);

        centerX = width / 2;
        centerY = height / 2;
        handleBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.resize_unpresed54);
        rotatePosition = (int) context.getResources().getDimension(R.dimen.text_rotate_position);
        rectPlus = (int) context.getResources().getDimension(R.dimen.text_rotate_rectplus);
        rectMinus = (int) context.getResources().getDimension(R.dimen.text_rotate_rectminus);
    }

    public void setTextSize(float size) {
        textSize = size;
        paint.setTextSize(textSize);
    }

    public void setColor(int c) {
        paint.setColor(c);
    }

    /**
     * Set when a down lands on the handle. It stays set until the next down, since up events are
     * not handled.
     */
    boolean touchInside = false;
    int lastX, lastY;
    int textRight = 0, textBottom = 0;

    public void draw(Canvas c) {
        if (paint == null) return;
        // The layout is rebuilt every frame, so text, size and color changes show up on the next
        // draw. Lines wrap at the sticker's right edge, so they start at centerX and end by width.
        DynamicLayout layout = new DynamicLayout(text, paint, Math.max(width - centerX, 0),
                Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.2F, false);
        c.save();
        c.translate(centerX, centerY);

        layout.draw(c);
        // Measures the text as one unwrapped line, capped at width. Example: centerX 500, width
        // 1080 and a 700 px text give 1080, not 1200.
        textRight = (int) DynamicLayout.getDesiredWidth(text, paint) + centerX;
        if (textRight > width)
            textRight = width;
        textBottom = layout.getHeight() + centerY;
        hitRect.set(centerX - 5, centerY - 5, textRight + 5, textBottom + 5);

        c.restore();
    }

    public void handleTouch(MotionEvent event) {


        int x = (int) event.getX();
        int y = (int) event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Testing the handle first matters: with touchInside set, containsPoint also
                // returns true and dragging is set, but the move branch checks touchInside first,
                // so resizing wins.
                if (bounds.contains(x, y)) {
                    touchInside = true;
                    lastX = x;
                    lastY = y;
                } else touchInside = false;

                if (containsPoint(x, y)) {
                    dragOffsetX = (int) event.getX() - centerX;
                    dragOffsetY = (int) event.getY() - centerY;
                    dragging = true;
                } else dragging = false;


                break;

            case MotionEvent.ACTION_MOVE:
                if (touchInside) {

                    // True for any change in position. A move that raises x or y grows the text by
                    // 1.5; anything else shrinks it. Example: from (100,100) to (90,120), y rose,
                    // so it grows.
                    if ((x > lastX || y > lastY) || (x < lastX || y < lastY)) {
                        float f = textSize;
                        if (x > lastX || y > lastY)
                            f += 1.5f;
                        else
                            f -= 1.5f;

                        setTextSize(f);
                        lastX = x;
                        lastY = y;

                    }
                } else if (dragging) {
                    // Moves the anchor so the grab point follows the finger.
                    centerX = (int) (event.getX() - dragOffsetX);
                    centerY = (int) (event.getY() - dragOffsetY);

                }
                break;
        }
    }

    /**
     * Uses the hit rect from the last draw, and is always true while a resize touch is active.
     */
    public boolean containsPoint(int x, int y) {
        if (touchInside) return true;
        if (hitRect.contains(x, y)) return true;
        return false;
    }

    public void setTypeface(int fontID) {
        paint.setTypeface(BrushResources.getTypeface(context, fontID));
    }

    public void drawHandle(Canvas current) {
        current.drawRoundRect(new RectF(hitRect), 10, 10, strokePaint);
        // The handle area runs from rectMinus before to rectPlus past the text's bottom-right
        // corner.
        bounds = new Rect(textRight - rectMinus, textBottom - rectMinus, textRight + rectPlus, textBottom + rectPlus);
        Paint transparentPaint = new Paint();
        transparentPaint.setColor(Color.TRANSPARENT);
        current.drawRect(bounds, transparentPaint);
        Matrix matrix = new Matrix();
        // The handle image's top-left sits rotatePosition up and left of that corner.
        matrix.postTranslate(textRight - rotatePosition, textBottom - rotatePosition);
        current.drawBitmap(handleBitmap, matrix, null);
    }
}
