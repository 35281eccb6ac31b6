/*
 * Keeps one rectangle and a hidden flag in fields. Each setter stores its values and calls
 * invalidate so the view repaints, and onDraw strokes the rectangle only while the flag is false.
 */
package editor.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws a frame around the image that ImageGestureHandler moves and scales, or nothing while
 * hidden.
 */
public class SelectionOverlay extends View {

    private final Paint framePaint = new Paint();
    private int rectX, rectY, rectWidth, rectHeight;
    /**
     * Starts true, so a new overlay draws nothing until sethideRect(false) is called.
     */
    private boolean hideRect = true;

    public SelectionOverlay(Context context) {
        this(context, null);
    }

    public SelectionOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
        framePaint.setColor(Color.WHITE);
        framePaint.setStyle(Paint.Style.STROKE);
        // The stroke straddles the rectangle's edge, so about half of the 3 px lies outside the
        // given bounds.
        framePaint.setStrokeWidth(3);
    }

    public void sethideRect(boolean hide) {
        hideRect = hide;
        invalidate();
    }

    /** The frame's top-left corner and size, in this view's pixels. */
    public void setRect(int x, int y, int width, int height) {
        rectX = x;
        rectY = y;
        rectWidth = width;
        rectHeight = height;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!hideRect) {
            // Right and bottom come from corner plus size. For example, setRect(10, 20, 100, 50)
            // frames x 10..110 and y 20..70.
            canvas.drawRect(rectX, rectY, rectX + rectWidth, rectY + rectHeight, framePaint);
        }
    }
}
