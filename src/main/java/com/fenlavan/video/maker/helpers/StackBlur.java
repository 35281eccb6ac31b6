package com.fenlavan.video.maker.helpers;

import android.graphics.Bitmap;

/**
 * Blur with a triangular ("stack") kernel: two running-sum box passes along the rows, then two
 * along the columns. Each pass costs the same whatever the radius.
 */
public class StackBlur {

    /**
     * Blurs by radius pixels. With inPlace the bitmap itself (which must be mutable) is blurred and
     * returned; otherwise a blurred copy is returned and the bitmap is left as it was.
     */
    public static Bitmap blur(Bitmap bitmap, int radius, boolean inPlace) {
        Bitmap target = inPlace ? bitmap : bitmap.copy(Bitmap.Config.ARGB_8888, true);
        if (radius < 1) {
            return target;
        }
        int w = target.getWidth();
        int h = target.getHeight();
        int[] pixels = new int[w * h];
        int[] buffer = new int[w * h];
        target.getPixels(pixels, 0, w, 0, 0, w, h);
        int half = Math.max(1, radius / 2);
        for (int pass = 0; pass < 2; pass++) {
            for (int y = 0; y < h; y++) {
                boxLine(pixels, buffer, y * w, 1, w, half);
            }
            for (int y = 0; y < h; y++) {
                boxLine(buffer, pixels, y * w, 1, w, half);
            }
        }
        for (int pass = 0; pass < 2; pass++) {
            for (int x = 0; x < w; x++) {
                boxLine(pixels, buffer, x, w, h, half);
            }
            for (int x = 0; x < w; x++) {
                boxLine(buffer, pixels, x, w, h, half);
            }
        }
        target.setPixels(pixels, 0, w, 0, 0, w, h);
        return target;
    }

    /**
     * Averages each of count pixels (from start, step apart) of src over the 2r+1 pixels around
     * it, edges repeated, into dst.
     */
    private static void boxLine(int[] src, int[] dst, int start, int step, int count, int r) {
        int window = 2 * r + 1;
        long a = 0, red = 0, g = 0, b = 0;
        for (int i = -r; i <= r; i++) {
            int p = src[start + clamp(i, count) * step];
            a += p >>> 24;
            red += (p >> 16) & 0xff;
            g += (p >> 8) & 0xff;
            b += p & 0xff;
        }
        for (int i = 0; i < count; i++) {
            dst[start + i * step] = (int) (a / window) << 24 | (int) (red / window) << 16
                    | (int) (g / window) << 8 | (int) (b / window);
            int out = src[start + clamp(i - r, count) * step];
            int in = src[start + clamp(i + r + 1, count) * step];
            a += (in >>> 24) - (out >>> 24);
            red += ((in >> 16) & 0xff) - ((out >> 16) & 0xff);
            g += ((in >> 8) & 0xff) - ((out >> 8) & 0xff);
            b += (in & 0xff) - (out & 0xff);
        }
    }

    private static int clamp(int i, int count) {
        return i < 0 ? 0 : (i >= count ? count - 1 : i);
    }
}
