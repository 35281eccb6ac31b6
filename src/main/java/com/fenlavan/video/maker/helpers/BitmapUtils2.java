package com.fenlavan.video.maker.helpers;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import java.io.File;

/**
 * Building a slide of the output size from a photo: upright decode, centre crop and composition.
 */
public class BitmapUtils2 {

    /** Decodes the file at about the output video size and turns it upright by its EXIF data. */
    public static Bitmap decodeOriented(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = BitmapUtils.calculateInSampleSize(options, PreferenceManager.outputWidth, PreferenceManager.outputHeight);
        options.inJustDecodeBounds = false;
        return BitmapUtils.rotateByExif(new File(path), BitmapFactory.decodeFile(path, options));
    }

    /**
     * The bitmap scaled to cover width x height, keeping its aspect ratio, and cut to that size
     * around its centre. A 1000x500 image to 720x720 is scaled to 1440x720 and cut at x 360.
     */
    public static Bitmap centerCrop(Bitmap bitmap, int width, int height) {
        float scale = Math.max(width / (float) bitmap.getWidth(), height / (float) bitmap.getHeight());
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        matrix.postTranslate((width - bitmap.getWidth() * scale) / 2f, (height - bitmap.getHeight() * scale) / 2f);
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        new Canvas(result).drawBitmap(bitmap, matrix, new Paint(Paint.FILTER_BITMAP_FLAG));
        return result;
    }

    /**
     * A width x height slide: the background (stretched to the size, blurred by blurRadius pixels
     * when above 0) with the photo on top, fitted inside and centred when fit is 1, stretched
     * otherwise.
     */
    public static Bitmap composeFrame(Bitmap photo, Bitmap background, int width, int height, int fit, int blurRadius) {
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(BitmapUtils.resizeBitmap(background, width, height), 0, 0, paint);
        if (blurRadius > 0) {
            StackBlur.blur(result, blurRadius, true);
        }
        Matrix matrix = new Matrix();
        if (fit == 1) {
            float scale = Math.min(width / (float) photo.getWidth(), height / (float) photo.getHeight());
            matrix.setScale(scale, scale);
            matrix.postTranslate((width - photo.getWidth() * scale) / 2f, (height - photo.getHeight() * scale) / 2f);
        } else {
            matrix.setScale(width / (float) photo.getWidth(), height / (float) photo.getHeight());
        }
        canvas.drawBitmap(photo, matrix, paint);
        return result;
    }
}
