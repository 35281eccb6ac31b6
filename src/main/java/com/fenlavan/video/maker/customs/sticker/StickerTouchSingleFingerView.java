package com.fenlavan.video.maker.customs.sticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * One sticker on the preview, edited with one finger: dragging the sticker moves it, dragging the
 * handle at its lower right corner rotates it about its centre and scales it by the distance from
 * the centre. The view is the sticker's box (the image plus a margin for the handle) and is rotated
 * as a view, so getRotation() is the sticker's angle and getImageX/Y/Width/Height give the unrotated
 * image rectangle in the parent's coordinates.
 */
public class StickerTouchSingleFingerView extends View {

    private static final int MODE_NONE = 0;
    private static final int MODE_DRAG = 1;
    private static final int MODE_ROTATE_SCALE = 2;

    private Drawable drawable;
    private float imageWidth;
    private float imageHeight;
    /**
     * Margin around the image, which holds the handle; the handle is a circle of this radius.
     */
    private final float handleRadius;
    private boolean controlsVisible = true;
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private int mode = MODE_NONE;
    private float lastRawX;
    private float lastRawY;
    private float startAngle;
    private float startDistance;
    private float startRotation;
    private float startWidth;
    private float startHeight;

    public StickerTouchSingleFingerView(Context context) {
        this(context, null);
    }

    public StickerTouchSingleFingerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        handleRadius = 12 * getResources().getDisplayMetrics().density;
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        borderPaint.setColor(Color.WHITE);
        handlePaint.setColor(Color.WHITE);
    }

    /**
     * Sets the sticker image; its longer side starts at a third of the parent's width (or its own
     * size when the parent is not laid out yet).
     */
    public void setDrawable(Drawable d) {
        drawable = d;
        float w = d.getIntrinsicWidth();
        float h = d.getIntrinsicHeight();
        if (d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap() != null) {
            w = ((BitmapDrawable) d).getBitmap().getWidth();
            h = ((BitmapDrawable) d).getBitmap().getHeight();
        }
        View parent = (View) getParent();
        if (parent != null && parent.getWidth() > 0 && w > 0 && h > 0) {
            float scale = (parent.getWidth() / 3f) / Math.max(w, h);
            w *= scale;
            h *= scale;
        }
        imageWidth = Math.max(w, 1);
        imageHeight = Math.max(h, 1);
        if (parent != null) {
            // Starts in the middle of the parent; the view sits at the parent's top left and is
            // placed by its translation.
            setTranslationX((parent.getWidth() - imageWidth) / 2 - handleRadius);
            setTranslationY((parent.getHeight() - imageHeight) / 2 - handleRadius);
        }
        requestLayout();
        invalidate();
    }

    public Drawable getBitmapDrawable() {
        return drawable;
    }

    public void showControls() {
        controlsVisible = true;
        invalidate();
    }

    public void hideControls() {
        controlsVisible = false;
        invalidate();
    }

    public int getImageX() {
        return Math.round(getX() + handleRadius);
    }

    public int getImageY() {
        return Math.round(getY() + handleRadius);
    }

    public int getImageWidth() {
        return Math.round(imageWidth);
    }

    public int getImageHeight() {
        return Math.round(imageHeight);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(Math.round(imageWidth + 2 * handleRadius),
                Math.round(imageHeight + 2 * handleRadius));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (drawable == null) {
            return;
        }
        int r = Math.round(handleRadius);
        drawable.setBounds(r, r, r + getImageWidth(), r + getImageHeight());
        drawable.draw(canvas);
        if (controlsVisible) {
            canvas.drawRect(handleRadius, handleRadius, handleRadius + imageWidth,
                    handleRadius + imageHeight, borderPaint);
            canvas.drawCircle(handleRadius + imageWidth, handleRadius + imageHeight,
                    handleRadius, handlePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                selectThis();
                float hx = handleRadius + imageWidth;
                float hy = handleRadius + imageHeight;
                float dx = event.getX() - hx;
                float dy = event.getY() - hy;
                if (dx * dx + dy * dy <= 4 * handleRadius * handleRadius) {
                    mode = MODE_ROTATE_SCALE;
                    float[] c = centreOnScreen();
                    startAngle = angle(c, event.getRawX(), event.getRawY());
                    startDistance = Math.max(1f, distance(c, event.getRawX(), event.getRawY()));
                    startRotation = getRotation();
                    startWidth = imageWidth;
                    startHeight = imageHeight;
                } else {
                    mode = MODE_DRAG;
                    lastRawX = event.getRawX();
                    lastRawY = event.getRawY();
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mode == MODE_DRAG) {
                    setTranslationX(getTranslationX() + event.getRawX() - lastRawX);
                    setTranslationY(getTranslationY() + event.getRawY() - lastRawY);
                    lastRawX = event.getRawX();
                    lastRawY = event.getRawY();
                } else if (mode == MODE_ROTATE_SCALE) {
                    float[] c = centreOnScreen();
                    setRotation(startRotation + angle(c, event.getRawX(), event.getRawY()) - startAngle);
                    float scale = distance(c, event.getRawX(), event.getRawY()) / startDistance;
                    // The box grows about its centre: the view keeps its centre, so the left and
                    // top move by half the change.
                    float newWidth = Math.max(handleRadius, startWidth * scale);
                    float newHeight = Math.max(handleRadius, startHeight * scale);
                    setTranslationX(getTranslationX() - (newWidth - imageWidth) / 2);
                    setTranslationY(getTranslationY() - (newHeight - imageHeight) / 2);
                    imageWidth = newWidth;
                    imageHeight = newHeight;
                    requestLayout();
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mode = MODE_NONE;
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /**
     * Shows this sticker's controls, hides those of its sibling stickers and brings it to the front.
     */
    private void selectThis() {
        if (getParent() instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) getParent();
            for (int i = 0; i < parent.getChildCount(); i++) {
                if (parent.getChildAt(i) instanceof StickerTouchSingleFingerView) {
                    ((StickerTouchSingleFingerView) parent.getChildAt(i)).hideControls();
                }
            }
        }
        showControls();
        bringToFront();
    }

    /**
     * The image's centre on the screen; rotation is about the centre, so it does not move it.
     */
    private float[] centreOnScreen() {
        int[] loc = new int[2];
        ((View) getParent()).getLocationOnScreen(loc);
        return new float[]{loc[0] + getX() + handleRadius + imageWidth / 2,
                loc[1] + getY() + handleRadius + imageHeight / 2};
    }

    private static float angle(float[] c, float x, float y) {
        return (float) Math.toDegrees(Math.atan2(y - c[1], x - c[0]));
    }

    private static float distance(float[] c, float x, float y) {
        return (float) Math.hypot(x - c[0], y - c[1]);
    }
}
