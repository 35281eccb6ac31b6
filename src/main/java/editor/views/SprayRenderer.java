package editor.views;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.util.Random;

import editor.utils.BrushResources;

/**
 * Spray brush: scatters dots of sprayColor in a disc of diameter strokeSize around each point of
 * the latest stroke (BrushResources.points), over workingBitmap, and shows the result in
 * resultView.
 */
public class SprayRenderer {

    static ImageView resultView;

    /** Dots sprayed around each touch sample. */
    private static final int DOTS_PER_POINT = 30;

    public static class SprayTask extends AsyncTask<Void, Void, Bitmap> {

        @Override
        protected Bitmap doInBackground(Void... voids) {
            Bitmap result = BrushResources.workingBitmap.copy(Bitmap.Config.ARGB_8888, true);
            Canvas canvas = new Canvas(result);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(BrushResources.sprayColor);
            float radius = BrushResources.strokeSize / 2f;
            Random random = new Random();
            for (int i = 0; i < BrushResources.points.size(); i++) {
                float x = BrushResources.points.get(i).xCoord;
                float y = BrushResources.points.get(i).yCoord;
                for (int dot = 0; dot < DOTS_PER_POINT; dot++) {
                    // A uniform point in the disc: the square root spreads the distances evenly
                    // over the area.
                    double angle = random.nextDouble() * 2 * Math.PI;
                    double distance = Math.sqrt(random.nextDouble()) * radius;
                    canvas.drawCircle(x + (float) (Math.cos(angle) * distance),
                            y + (float) (Math.sin(angle) * distance), 1.5f, paint);
                }
            }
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
