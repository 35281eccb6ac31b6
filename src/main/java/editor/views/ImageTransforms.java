/*
 * Builds rotated or flipped copies of BrushResources.workingBitmap through a Matrix passed to
 * Bitmap.createBitmap, and maps a ratio index to crop settings on a CropImageView. Codes outside
 * each switch make rotate and flip return null and leave the crop view unchanged, so callers must
 * check for null.
 */
package editor.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.edmodo.cropper.CropImageView;

import editor.utils.BrushResources;

public class ImageTransforms {

    /**
     * 1 rotates 90° clockwise and 2 rotates 90° counter-clockwise; the result swaps width and
     * height, so 400x300 becomes 300x400. Filtering is on. Any other code returns null before
     * workingBitmap is read.
     */
    public static Bitmap rotateBitmap(int rotateType) {
        Matrix matrix = new Matrix();

        switch (rotateType) {

            case 1:
                matrix.postRotate(90);
                break;
            case 2:
                matrix.postRotate(-90);
                break;

            default:
                return null;
        }


        Bitmap b = BrushResources.workingBitmap;
        return Bitmap.createBitmap(b, 0, 0, b.getWidth(), BrushResources.workingBitmap.getHeight(), matrix, true);
    }


    /**
     * Keeps nothing; flipBitmap reads only static state.
     */
    public ImageTransforms(Context context) {
    }

    /**
     * 1 negates y for an upside-down mirror and 2 negates x for a left-right mirror; the size is
     * unchanged. Any other code returns null.
     */
    public Bitmap flipBitmap(int flipType) {
        Matrix matrix = new Matrix();
        switch (flipType) {
            case 1:
                matrix.preScale(1.0f, -1.0f);
                break;
            case 2:
                matrix.preScale(-1.0f, 1.0f);
                break;
            default:
                return null;
        }
        Bitmap b = BrushResources.workingBitmap;
        return Bitmap.createBitmap(b, 0, 0, b.getWidth(), BrushResources.workingBitmap.getHeight(), matrix, true);
    }

    /**
     * 0 frees the crop box. 1 to 7 fix it to the given width:height, where 10:10 is square. Other
     * values leave the crop view as it was.
     */
    public static void applyAspectRatio(int ratioType, CropImageView cropImage)
    {

        switch (ratioType) {

            case 0:
                cropImage.setFixedAspectRatio(false);
                break;
            case 1:
                cropImage.setFixedAspectRatio(true);
                cropImage.setAspectRatio(10, 10);
                break;
            case 2:
                cropImage.setFixedAspectRatio(true);
                cropImage.setAspectRatio(1, 2);
                break;
            case 3:
                cropImage.setFixedAspectRatio(true);
                cropImage.setAspectRatio(2, 1);
                break;
            case 4:
                cropImage.setFixedAspectRatio(true);
                cropImage.setAspectRatio(3, 2);
                break;
            case 5:
                cropImage.setFixedAspectRatio(true);
                cropImage.setAspectRatio(3, 4);
                break;
            case 6:
                cropImage.setFixedAspectRatio(true);
                cropImage.setAspectRatio(3, 5);
                break;
            case 7:
                cropImage.setFixedAspectRatio(true);
                cropImage.setAspectRatio(4, 5);
                break;

            default:
                break;
        }
    }
}
