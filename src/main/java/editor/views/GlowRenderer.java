/*
 * Draws a glow stroke off the main thread. GlowTask reads the static workingBitmap and points and
 * draws on a mutable copy. Back on the main thread, it shows the copy in resultView and empties
 * points so the next stroke starts fresh. resultView is static and shared, so it must be set
 * before the task finishes or the result is not shown.
 */
package editor.views;

import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.AsyncTask;
import android.widget.ImageView;

import editor.utils.BrushResources;

/**
 * Glow brush: draws the latest stroke (BrushResources.points) over workingBitmap as a blurred
 * halo in glowColor, glowStroke wide, with a thin white core, and shows the result in resultView.
 */
public class GlowRenderer {

    static ImageView resultView;

    public static class GlowTask extends AsyncTask<Void, Void, Bitmap> {

        @Override
        protected Bitmap doInBackground(Void... voids) {
            Bitmap source = BrushResources.workingBitmap;
            // Drawing on a copy leaves workingBitmap unchanged, so the caller decides whether to
            // adopt the result.
            Bitmap result = source.copy(Bitmap.Config.ARGB_8888, true);
            if (BrushResources.points.isEmpty()) {
                return result;
            }
            Path path = new Path();
            path.moveTo(BrushResources.points.get(0).xCoord, BrushResources.points.get(0).yCoord);
            for (int i = 1; i < BrushResources.points.size(); i++) {
                path.lineTo(BrushResources.points.get(i).xCoord, BrushResources.points.get(i).yCoord);
            }
            Paint halo = new Paint(Paint.ANTI_ALIAS_FLAG);
            halo.setStyle(Paint.Style.STROKE);
            halo.setStrokeJoin(Paint.Join.ROUND);
            halo.setStrokeCap(Paint.Cap.ROUND);
            halo.setColor(BrushResources.glowColor);
            halo.setStrokeWidth(BrushResources.glowStroke);
            // The blur radius equals the stroke width: glowStroke 12 gives a 12-pixel line blurred
            // by 12, so the glow spreads past the line.
            halo.setMaskFilter(new BlurMaskFilter(BrushResources.glowStroke, BlurMaskFilter.Blur.NORMAL));
            // The core copies the halo's style, join and cap, then drops the blur and narrows to a
            // third (4 pixels for 12). It is drawn second so it sits on top of the halo.
            Paint core = new Paint(halo);
            core.setMaskFilter(null);
            core.setColor(0xFFFFFFFF);
            core.setStrokeWidth(BrushResources.glowStroke / 3);
            Canvas canvas = new Canvas(result);
            canvas.drawPath(path, halo);
            canvas.drawPath(path, core);
            return result;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            if (resultView != null) {
                resultView.setImageBitmap(result);
            }
            BrushResources.points.clear();
        }
    }
}
