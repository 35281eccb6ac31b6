package photo.editor.lib.core.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * Makes the stamp that the editor draws at each point of a gesture stroke.
 */
public class StrokeRenderer {

    private final Paint paint = new Paint();

    public StrokeRenderer(Context context) {
        paint.setAntiAlias(true);
        paint.setColor(Color.WHITE);
    }

    /**
     * A stamp the size of bounds (at least 1x1 px): shape 2 is a round dot, any other a filled
     * square. The caller draws it with its top-left corner at bounds.left, bounds.top.
     */
    public Bitmap render(RectF bounds, int shape) {
        int width = Math.max(1, Math.round(bounds.width()));
        int height = Math.max(1, Math.round(bounds.height()));
        Bitmap stamp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(stamp);
        if (shape == 2) {
            canvas.drawOval(new RectF(0, 0, width, height), paint);
        } else {
            canvas.drawRect(0, 0, width, height, paint);
        }
        return stamp;
    }
}
