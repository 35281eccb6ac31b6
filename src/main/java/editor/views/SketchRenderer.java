/*
 * Sketch brush pipeline. On a background thread, SketchTask joins consecutive samples from
 * BrushResources.points into integer line points in the static points list. On the UI thread,
 * renderResult then copies workingBitmap, stamps a round patch at every fourth line point, shows
 * the result in resultView and clears both lists. points is static and only emptied by
 * renderResult, so it collects drawLine output until a render runs.
 */
package editor.views;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.util.ArrayList;

import editor.utils.BrushResources;
import com.fenlavan.video.maker.helpers.FloatPoint;

/**
 * Sketch brush: turns the touch samples into line points, then stamps patches cut from
 * workingBitmap. workingBitmap, sketchPaint and resultView must be set before a task runs.
 */
public class SketchRenderer {

	private static ArrayList<FloatPoint> points = new ArrayList<FloatPoint>();
	static Paint sketchPaint;
    static ImageView resultView;
    public static class SketchTask extends AsyncTask<Void,Void,Bitmap>
    {

        /**
         * Seeded by onPreExecute from the first sample, so the stroke needs at least one sample or
         * get(0) throws.
         */
        int lastX = 0, lastY = 0;
        @Override
        protected Bitmap doInBackground(Void... voids) {
            // Starts at index 1 because sample 0 is the seed; each consecutive pair becomes one
            // line.
            for(int i = 1 ; i < BrushResources.points.size() ;i ++){
                int curX = (int)BrushResources.points.get(i).xCoord;
                int curY = (int)BrushResources.points.get(i).yCoord;
                drawLine(lastX, lastY,curX, curY);

                lastX = curX;
                lastY = curY;
            }
            // The Bitmap result is unused; the image is built on the UI thread in onPostExecute.
            return null;
        }

        @Override
        protected void onPostExecute(Bitmap resultBitmap) {
            renderResult();
            BrushResources.points.clear();
        }

        @Override
        protected void onPreExecute() {
            lastX = (int)BrushResources.points.get(0).xCoord;
            lastY = (int)BrushResources.points.get(0).yCoord;
        }
    }

	/**
	 * Copies a brushSize square of workingBitmap whose top-left corner is at (lastX, lastY).
	 */
	public static Bitmap makeSketchBrush(float lastX, float lastY) {

		// Drawing workingBitmap shifted by (-lastX, -lastY) puts the pixel at (lastX, lastY) at
		// the patch's top-left corner.
		Bitmap collageBitmap = Bitmap.createBitmap(BrushResources.brushSize, BrushResources.brushSize,
				Bitmap.Config.ARGB_8888);

		Canvas comboImage = new Canvas(collageBitmap);
		comboImage.drawBitmap(BrushResources.workingBitmap, -lastX, -lastY, null);
		
		int[] b = new int[collageBitmap.getWidth() * collageBitmap.getHeight()];
		collageBitmap.getPixels(b, 0, collageBitmap.getWidth(), 0, 0,
				collageBitmap.getWidth(), collageBitmap.getHeight());
		
		// Where red is over 1.5 times the mean of green and blue, red is set to that mean and the
		// pixel becomes opaque. Example: r=200, g=100, b=60 gives a mean of 80 and a ratio of 2.5,
		// so red becomes 80. If the mean is 0, float division gives Infinity for any red above 0,
		// and that pixel turns opaque black.
		for (int cnt = 0; cnt < b.length; cnt++) {
			int r = b[cnt] >> 16 & 0xFF;
			int g = b[cnt] >> 8 & 0xFF;
			int bc = b[cnt] >> 0 & 0xFF;
			
			
			int avg = (g + bc) / 2;
			float ratio = (float) r / avg;
			if (ratio > 1.5f)
			b[cnt] = Color.rgb(avg, g, bc);
		}
		
		collageBitmap.setPixels(b, 0, collageBitmap.getWidth(), 0, 0,
				collageBitmap.getWidth(), collageBitmap.getHeight());
		BitmapShader shader;
		shader = new BitmapShader(collageBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		Paint paint = new Paint();
		paint.setShader(shader);
		paint.setAntiAlias(true);

		// The circle goes onto a clear bitmap, so the patch is round.
		Bitmap brushBitmap = Bitmap.createBitmap(collageBitmap.getWidth(), collageBitmap.getHeight(),
				Bitmap.Config.ARGB_8888);
		comboImage = new Canvas(brushBitmap);
		comboImage.drawCircle(collageBitmap.getWidth() / 2,
				collageBitmap.getHeight() / 2, collageBitmap.getWidth() / 2, paint);
				
		return brushBitmap;

	}

	public static void renderResult() {

		// The result starts as a full copy, so only the stamped patches differ from workingBitmap.
		Bitmap result = Bitmap.createBitmap(BrushResources.workingBitmap.getWidth(), BrushResources.workingBitmap.getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(result);
		c.drawBitmap(BrushResources.workingBitmap, 0, 0, null);
		// Uses indices 1, 5, 9 and so on, each patch's top-left at its point, so patches sit half
		// a brushSize down and right of the line.
		for (int i = 1; i < points.size(); i += 4) {
			float lastX = points.get(i).xCoord;
			float lastY = points.get(i).yCoord;
			c.drawBitmap(makeSketchBrush(lastX, lastY), lastX, lastY,
					sketchPaint);

		}
		resultView.setImageBitmap(result);
		points.clear();

	}

	/**
	 * Integer line stepping along the longer axis (y when the lengths tie) that adds iterations+1
	 * points, both ends included. Example: (0,0) to (4,2) adds (0,0), (1,1), (2,1), (3,2), (4,2).
	 * A zero-length line adds one point.
	 */
	public static void drawLine(int x0, int y0, int x1, int y1) {
		int dx = x1 - x0;
		int dy = y1 - y0;

		int dx_abs = Math.abs(dx);
		int dy_abs = Math.abs(dy);

		int dx_sign = dx < 0 ? -1 : dx > 0 ? 1 : 0;
		int dy_sign = dy < 0 ? -1 : dy > 0 ? 1 : 0;

		int x = x0;
		int y = y0;
		int x_inc = dx_sign;
		int y_inc = 0;
		int error = 0;
		int iterations = dx_abs;

		if (dx_abs <= dy_abs) {
			x_inc = 0;
			y_inc = dy_sign;
			iterations = dy_abs;
		}

		error = (iterations / 2);

		while (iterations >= 0) {

			points.add(new FloatPoint(x, y));

			error += x_inc == 0 ? dx_abs : dy_abs;

			if (error >= (x_inc == 0 ? dy_abs : dx_abs)) {
				error -= (x_inc == 0 ? dy_abs : dx_abs);
				x = x + dx_sign;
				y = y + dy_sign;

			} else {
				x = x + x_inc;
				y = y + y_inc;
			}

			iterations--;
		}
	}

}
