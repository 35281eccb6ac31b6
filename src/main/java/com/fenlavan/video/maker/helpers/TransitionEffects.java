package com.fenlavan.video.maker.helpers;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Shader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The transitions between two slides. A transition makes {@link #frameCount} frames: frame 0 is the
 * first slide, the last frame is the second slide. Mask transitions draw, for each frame, an opaque
 * shape where the second slide shows through ({@link Transition#renderMask}); Shine fades over a
 * passing glint ({@link Transition#render}).
 */
public class TransitionEffects {

    /** Frames per transition; the export plays them at 22/speed fps, so one pair lasts speed seconds. */
    public static int frameCount = 22;

    /** Cells of RECT_RANDOM per side. */
    private static final int GRID = 6;
    /** Order in which the RECT_RANDOM cells appear, shuffled for every pair. */
    private static final List<Integer> cellOrder = new ArrayList<>();

    /** Called before each pair: draws a new order for the random rectangles. */
    public static void initialize() {
        synchronized (cellOrder) {
            cellOrder.clear();
            for (int i = 0; i < GRID * GRID; i++) {
                cellOrder.add(i);
            }
            Collections.shuffle(cellOrder);
        }
    }

    /** 0 at the first frame, 1 at the last. */
    static float progress(int step) {
        return Math.max(0f, Math.min(1f, step / (float) (frameCount - 1)));
    }

    public enum Transition {
        SHINE, OPEN_DOOR, FOUR_TRIANGLE, CROSS_OUT, CROSS_IN, PIN_WHEEL, HORIZONTAL_COLUMN_DOWNMASK, WIND_MILL,
        RECT_RANDOM, FOURCORNERCIRCLE, SKEW_LEFT_MEARGE, SKEW_RIGHT_SPLIT, SKEW_LEFT_SPLIT, SKEW_RIGHT_MEARGE;

        private Bitmap current;
        private Bitmap next;

        /** The pair the following frames go between; used by {@link #render} when it is given null. */
        public void setFrames(Bitmap current, Bitmap next) {
            this.current = current;
            this.next = next;
        }

        /**
         * A w x h mask for frame {@code step}: opaque where the second slide shows, transparent where
         * the first one still does (empty at the first frame, full at the last).
         */
        public Bitmap renderMask(int w, int h, int step) {
            Bitmap mask = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(mask);
            float t = progress(step);
            if (t <= 0f) {
                return mask;
            }
            if (t >= 1f || this == SHINE) {
                canvas.drawColor(t >= 1f ? Color.BLACK : Color.argb(Math.round(255 * t), 0, 0, 0));
                return mask;
            }
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.BLACK);
            float cx = w / 2f, cy = h / 2f;
            switch (this) {
                case OPEN_DOOR: {
                    // Two doors swing apart from the middle.
                    float half = t * cx;
                    canvas.drawRect(cx - half, 0, cx + half, h, paint);
                    break;
                }
                case FOUR_TRIANGLE: {
                    // A triangle grows from each edge; their tips meet in the centre.
                    Path path = new Path();
                    float dy = t * cy, dx = t * cx;
                    path.moveTo(0, 0); path.lineTo(w, 0); path.lineTo(cx, dy); path.close();
                    path.moveTo(0, h); path.lineTo(w, h); path.lineTo(cx, h - dy); path.close();
                    path.moveTo(0, 0); path.lineTo(0, h); path.lineTo(dx, cy); path.close();
                    path.moveTo(w, 0); path.lineTo(w, h); path.lineTo(w - dx, cy); path.close();
                    canvas.drawPath(path, paint);
                    break;
                }
                case CROSS_OUT: {
                    // A cross in the centre widens outwards.
                    canvas.drawRect(0, cy - t * cy, w, cy + t * cy, paint);
                    canvas.drawRect(cx - t * cx, 0, cx + t * cx, h, paint);
                    break;
                }
                case CROSS_IN: {
                    // The corners close in until the first slide is a thinning cross.
                    float dx = t * cx, dy = t * cy;
                    canvas.drawRect(0, 0, dx, dy, paint);
                    canvas.drawRect(w - dx, 0, w, dy, paint);
                    canvas.drawRect(0, h - dy, dx, h, paint);
                    canvas.drawRect(w - dx, h - dy, w, h, paint);
                    break;
                }
                case PIN_WHEEL:
                case WIND_MILL: {
                    // Blades sweep round the centre: four for the pin wheel, eight for the wind mill.
                    int blades = this == PIN_WHEEL ? 4 : 8;
                    float r = (float) Math.hypot(cx, cy);
                    RectF oval = new RectF(cx - r, cy - r, cx + r, cy + r);
                    float sweep = 360f / blades;
                    for (int i = 0; i < blades; i++) {
                        canvas.drawArc(oval, i * sweep, t * sweep, true, paint);
                    }
                    break;
                }
                case HORIZONTAL_COLUMN_DOWNMASK: {
                    // Columns fill from the top down, each starting a little after the one on its left.
                    int columns = 8;
                    float colW = w / (float) columns;
                    for (int i = 0; i < columns; i++) {
                        float p = Math.max(0f, Math.min(1f, 2f * t - i / (float) (columns - 1)));
                        canvas.drawRect(i * colW, 0, (i + 1) * colW, p * h, paint);
                    }
                    break;
                }
                case RECT_RANDOM: {
                    // Grid cells appear one by one in a random order.
                    float cellW = w / (float) GRID, cellH = h / (float) GRID;
                    int shown = Math.round(t * GRID * GRID);
                    synchronized (cellOrder) {
                        if (cellOrder.isEmpty()) {
                            initialize();
                        }
                        for (int i = 0; i < shown; i++) {
                            int cell = cellOrder.get(i);
                            float left = (cell % GRID) * cellW, top = (cell / GRID) * cellH;
                            canvas.drawRect(left, top, left + cellW + 1, top + cellH + 1, paint);
                        }
                    }
                    break;
                }
                case FOURCORNERCIRCLE: {
                    // A circle grows from each corner until the four meet over the centre.
                    float r = t * (float) Math.hypot(cx, cy);
                    canvas.drawCircle(0, 0, r, paint);
                    canvas.drawCircle(w, 0, r, paint);
                    canvas.drawCircle(0, h, r, paint);
                    canvas.drawCircle(w, h, r, paint);
                    break;
                }
                default: {
                    // Skewed bands: a split opens a slanted band from the middle, a merge closes two
                    // slanted halves from the sides. Left leans the band's top to the left.
                    boolean split = this == SKEW_LEFT_SPLIT || this == SKEW_RIGHT_SPLIT;
                    float skew = (this == SKEW_LEFT_SPLIT || this == SKEW_LEFT_MEARGE ? -1 : 1) * w / 4f;
                    float half = (split ? t : 1f - t) * (cx + Math.abs(skew));
                    Path path = new Path();
                    path.moveTo(cx + skew - half, 0);
                    path.lineTo(cx + skew + half, 0);
                    path.lineTo(cx - skew + half, h);
                    path.lineTo(cx - skew - half, h);
                    path.close();
                    if (!split) {
                        path.setFillType(Path.FillType.INVERSE_WINDING);
                    }
                    canvas.drawPath(path, paint);
                    break;
                }
            }
            return mask;
        }

        /**
         * Frame {@code step} between {@code current} and {@code next} (the pair from {@link #setFrames}
         * when null): Shine fades across under a bright glint; the others lay the first slide, cut by
         * {@link #renderMask}, over the second.
         */
        public Bitmap render(Bitmap current, Bitmap next, int step) {
            if (current == null) current = this.current;
            if (next == null) next = this.next;
            int w = next.getWidth(), h = next.getHeight();
            Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(result);
            float t = progress(step);
            if (this == SHINE) {
                canvas.drawBitmap(current, 0f, 0f, null);
                Paint fade = new Paint(Paint.FILTER_BITMAP_FLAG);
                fade.setAlpha(Math.round(255 * t));
                canvas.drawBitmap(next, 0f, 0f, fade);
                // A white diagonal glint crosses the picture, brightest half way.
                int glow = Math.round(200 * (float) Math.sin(Math.PI * t));
                if (glow > 0) {
                    float x = -w + t * 2 * w;
                    Paint shine = new Paint();
                    shine.setShader(new LinearGradient(x, 0, x + w, h,
                            new int[]{Color.TRANSPARENT, Color.argb(glow, 255, 255, 255), Color.TRANSPARENT},
                            null, Shader.TileMode.CLAMP));
                    canvas.drawRect(0, 0, w, h, shine);
                }
                return result;
            }
            Bitmap cut = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas cutCanvas = new Canvas(cut);
            cutCanvas.drawBitmap(current, 0f, 0f, null);
            Paint out = new Paint(Paint.ANTI_ALIAS_FLAG);
            out.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
            cutCanvas.drawBitmap(renderMask(w, h, step), 0f, 0f, out);
            canvas.drawBitmap(next, 0f, 0f, null);
            canvas.drawBitmap(cut, 0f, 0f, null);
            cut.recycle();
            return result;
        }
    }
}
