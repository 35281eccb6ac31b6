package com.fenlavan.video.maker.helpers;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

/**
 * The image editor's colour filters: a 4x5 colour matrix (android.graphics.ColorMatrix layout)
 * applied to a bitmap.
 */
public class ColorFilter {

    /** A filtered copy of the bitmap; the bitmap itself is left as it was. */
    public Bitmap apply(Bitmap bitmap, float[] matrix) {
        Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(new ColorMatrix(matrix)));
        new Canvas(result).drawBitmap(bitmap, 0, 0, paint);
        return result;
    }
}
