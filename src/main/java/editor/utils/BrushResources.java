package editor.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Path;
import android.graphics.Typeface;

import com.fenlavan.video.maker.R;
import com.fenlavan.video.maker.adapters.FontListAdapter;
import com.fenlavan.video.maker.helpers.FloatPoint;

import java.util.ArrayList;

/**
 * Shared state of the photo editor and its sub-screens (draw, free crop, paint crop), all static.
 * workingBitmap is the image being edited: the editor sets it before it opens a sub-screen, the
 * sub-screen draws on it and writes its result back into it, and the editor adopts it on RESULT_OK.
 * Rotate and flip read it as their input, and the sketch brush cuts its patches from it.
 */
public class BrushResources {

    /** The image being edited, handed between the editor and its sub-screens. */
    public static Bitmap workingBitmap;
    public static Bitmap overlayBitmap;

    /** Screen size in pixels, set by the editor's onCreate. */
    public static int screenWidth, screenHeight;

    /**
     * Labels of the crop ratios, in the order ImageTransforms.applyAspectRatio numbers them.
     */
    public static String[] cropRatios = {"Free", "1:1", "1:2", "2:1", "3:2", "3:4", "3:5", "4:5"};

    /** The editor's tool icons, in the order its onClick numbers them: text, draw, crop, orientation. */
    public static int[] itemImages = {R.drawable.tool_text, R.drawable.tool_draw, R.drawable.tool_crop,
            R.drawable.tool_orientation};

    /** Brush-size icons; icon i stands for size (i + 1) * 10. */
    public static int[] brushIconsNormal = {R.drawable.brush_size1, R.drawable.brush_size2,
            R.drawable.brush_size3, R.drawable.brush_size4, R.drawable.brush_size5};
    public static int[] brushIconsSelected = {R.drawable.brush_size1_selected,
            R.drawable.brush_size2_selected, R.drawable.brush_size3_selected,
            R.drawable.brush_size4_selected, R.drawable.brush_size5_selected};

    /** Brush colours. None is 0, which DrawingView and DrawView would take for the eraser. */
    public static int[] colors = {0xFFFF0000, 0xFFFF9800, 0xFFFFEB3B, 0xFF4CAF50, 0xFF00BCD4,
            0xFF2196F3, 0xFF9C27B0, 0xFFE91E63, 0xFFFFFFFF, 0xFF000000};

    /** Default brush and eraser widths; the sketch brush uses brushSize as its stamp size. */
    public static int brushSize = 20;
    public static int eraserSize = 20;

    /** Stroke widths by brush index, and the width and size last chosen. */
    public static float[] strokeSizes = {5f, 10f, 20f, 30f, 40f};
    public static float strokeWidth = 10f;
    public static int strokeSize = 20;

    public static int glowColor = 0xFF00E5FF;
    public static float glowStroke = 12f;
    public static int sketchColor = 0xFF795548;
    public static int sprayColor = 0xFFFF4081;

    /** Touch samples of the latest stroke, read by the glow, sketch and spray renderers. */
    public static ArrayList<FloatPoint> points = new ArrayList<FloatPoint>();
    public static ArrayList<Path> undoPaths = new ArrayList<Path>();
    public static ArrayList<Path> redoPaths = new ArrayList<Path>();

    /** 4x5 colour matrices (android.graphics.ColorMatrix layout): none, grey, sepia, negative. */
    public static float[][] filterParams = {
            {1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 1, 0},
            {0.299f, 0.587f, 0.114f, 0, 0, 0.299f, 0.587f, 0.114f, 0, 0, 0.299f, 0.587f, 0.114f, 0, 0,
                    0, 0, 0, 1, 0},
            {0.393f, 0.769f, 0.189f, 0, 0, 0.349f, 0.686f, 0.168f, 0, 0, 0.272f, 0.534f, 0.131f, 0, 0,
                    0, 0, 0, 1, 0},
            {-1, 0, 0, 0, 255, 0, -1, 0, 0, 255, 0, 0, -1, 0, 255, 0, 0, 0, 1, 0}};

    /** The typeface of row fontIndex of the font list (FontListAdapter.fontPaths, in assets). */
    public static Typeface getTypeface(Context context, int fontIndex) {
        return Typeface.createFromAsset(context.getAssets(), FontListAdapter.fontPaths[fontIndex]);
    }
}
