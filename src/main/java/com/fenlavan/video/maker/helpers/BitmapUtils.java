package com.fenlavan.video.maker.helpers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ExifInterface;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Decoding, scaling and orienting of the photos, slides and frame overlays, and building a slide
 * of the output size from a photo: upright decode, centre crop and composition.
 */
public class BitmapUtils {

    /**
     * The largest power of two that keeps the decoded image at least reqWidth x reqHeight. For
     * 4000x3000 to 720x720 it is 4 (1000x750).
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int sampleSize = 1;
        if (reqWidth <= 0 || reqHeight <= 0) {
            return sampleSize;
        }
        while (options.outWidth / (sampleSize * 2) >= reqWidth && options.outHeight / (sampleSize * 2) >= reqHeight) {
            sampleSize *= 2;
        }
        return sampleSize;
    }

    /**
     * Decodes an asset (path inside assets/, e.g. "frame/f1.png") scaled to width x height.
     * Throws IOException when there is no such asset or it is not an image.
     */
    public static Bitmap loadAssetBitmap(Context context, String assetPath, int width, int height) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (InputStream in = context.getAssets().open(assetPath)) {
            BitmapFactory.decodeStream(in, null, options);
        }
        options.inSampleSize = calculateInSampleSize(options, width, height);
        options.inJustDecodeBounds = false;
        Bitmap bitmap;
        try (InputStream in = context.getAssets().open(assetPath)) {
            bitmap = BitmapFactory.decodeStream(in, null, options);
        }
        if (bitmap == null) {
            throw new IOException("not an image: " + assetPath);
        }
        return resizeBitmap(bitmap, width, height);
    }

    /**
     * Decodes a file scaled to width x height, or returns null when it cannot be read.
     */
    public static Bitmap loadFileBitmap(Context context, String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = calculateInSampleSize(options, width, height);
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        return bitmap == null ? null : resizeBitmap(bitmap, width, height);
    }

    /** The bitmap stretched to exactly width x height (the same bitmap if it already is). */
    public static Bitmap resizeBitmap(Bitmap bitmap, int width, int height) {
        if (bitmap == null || width <= 0 || height <= 0
                || (bitmap.getWidth() == width && bitmap.getHeight() == height)) {
            return bitmap;
        }
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * The bitmap scaled, keeping its aspect ratio, to fit the displayWidth square of the simple
     * video's slides: a 1000x500 photo on a 1080 screen becomes 1080x540.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap) {
        int side = AppState.displayWidth;
        float scale = Math.min(side / (float) bitmap.getWidth(), side / (float) bitmap.getHeight());
        return resizeBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)));
    }

    /** A rendered transition frame stretched to the output video size, as ffmpeg needs one size. */
    public static Bitmap stretchToTarget(Bitmap bitmap) {
        return resizeBitmap(bitmap, PreferenceManager.outputWidth, PreferenceManager.outputHeight);
    }

    /** The bitmap turned upright as the photo file's EXIF orientation says. */
    public static Bitmap rotateByExif(File file, Bitmap bitmap) {
        int degrees = 0;
        try {
            int orientation = new ExifInterface(file.getAbsolutePath())
                    .getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                degrees = 90;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                degrees = 180;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                degrees = 270;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (degrees == 0 || bitmap == null) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /** Decodes the file at about the output video size and turns it upright by its EXIF data. */
    public static Bitmap decodeOriented(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = calculateInSampleSize(options, PreferenceManager.outputWidth, PreferenceManager.outputHeight);
        options.inJustDecodeBounds = false;
        return rotateByExif(new File(path), BitmapFactory.decodeFile(path, options));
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
        canvas.drawBitmap(resizeBitmap(background, width, height), 0, 0, paint);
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
