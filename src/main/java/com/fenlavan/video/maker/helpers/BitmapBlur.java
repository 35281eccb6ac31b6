package com.fenlavan.video.maker.helpers;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * The image editor's blur effect: a blurred copy of a bitmap.
 */
public class BitmapBlur {

    public BitmapBlur(Context context) {
    }

    /** A copy of the bitmap blurred by radius pixels; the bitmap itself is left as it was. */
    public Bitmap blur(Bitmap bitmap, int radius) {
        return StackBlur.blur(bitmap, radius, false);
    }
}
