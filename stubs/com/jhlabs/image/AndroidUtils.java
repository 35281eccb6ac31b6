// Stand-in for the JH Labs image filters (Android port), which no repository serves: only the
// members the app calls, doing the real pixel work.
package com.jhlabs.image;

import android.graphics.Bitmap;

/**
 * Moves pixels between Android bitmaps and the packed ARGB arrays the filters work on.
 */
public class AndroidUtils {

    /** The bitmap's pixels as packed ARGB, row by row. */
    public static int[] bitmapToIntArray(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        return pixels;
    }
}
