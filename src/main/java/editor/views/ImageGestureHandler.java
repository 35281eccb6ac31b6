/*
 * Static gesture handling for one image: a one-finger drag and a two-finger pinch both update the
 * shared imageMatrix, and after each move the selection overlay gets a rect that follows the
 * transformed image. imageView and overlay must be set before any callback runs. onDown snapshots
 * the matrix, and each move rebuilds the matrix from that snapshot plus the total change since the
 * gesture began, so changes don't compound. A tap fades the image out and hides the overlay rect
 * two seconds later; the next onDown shows it again and cancels the pending hide.
 */
package editor.views;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

public class ImageGestureHandler {

	/**
	 * Matrix at gesture start; each move starts again from it.
	 */
	private static Matrix savedMatrix = new Matrix();
	public static Matrix imageMatrix = new Matrix();
	/**
	 * 0 idle, 1 one-finger drag, 2 pinch.
	 */
	private static int touchMode = 0;
	private static PointF startPoint = new PointF(), midPoint = new PointF();
	private static float startDistance = 1f, startAngle = 0f, angle = 0f;
	/**
	 * Non-null only between onPointerDown and the next onPointerUp or onDown; it gates the
	 * rotation step.
	 */
	private static float[] lastPoints = null;
	static ImageView imageView;
	static SelectionOverlay overlay;

	public static void onDown(View v, MotionEvent event) {
		savedMatrix.set(imageMatrix);
		startPoint.set(event.getX(), event.getY());
		touchMode = 1;
		lastPoints = null;
		overlay.sethideRect(false);
		if (hideHandler != null) {
			hideHandler.removeCallbacks(hideRunnable);
		}

	}

	// always yields 0 degrees
	private static float rotationAngle(MotionEvent event) {
		return (float) Math.toDegrees(0.0);
	}

	/**
	 * Needs at least two pointers. Example: pointers at (0,0) and (30,40) give 50.
	 */
	private static float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	private static void setMidPoint(PointF point, MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}

	public static void onMove(View v, MotionEvent event) {
		switch (touchMode) {
		case 1:
			// Translates by the full offset from the down point, not by the last step.
			imageMatrix.set(savedMatrix);
			float dx = event.getX() - startPoint.x;
			float dy = event.getY() - startPoint.y;
			imageMatrix.postTranslate(dx, dy);

			break;

		case 2:
			float distance = spacing(event);
			// Scale is the current finger spacing over the spacing at pointer down, about the
			// midpoint: 100 px growing to 150 px gives 1.5. Spacings of 10 px or less leave the
			// matrix as it was.
			if (distance > 10f) {
				imageMatrix.set(savedMatrix);
				float scale = (distance / startDistance);
				imageMatrix.postScale(scale, scale, midPoint.x, midPoint.y);
			}
			// The pivot is the translation plus half the view size times the x scale. With
			// rotationAngle as shown, rotate is 0 here.
			if (lastPoints != null && event.getPointerCount() == 2) {
                angle = rotationAngle(event);
                float rotate = angle-startAngle;
                float[] m = new float[9];
                imageMatrix.getValues(m);
                float tx = m[Matrix.MTRANS_X];
                float ty = m[Matrix.MTRANS_Y];
                float scale = m[Matrix.MSCALE_X];
               
                tx = tx+(imageView.getWidth()/2*scale);
                ty = ty+(imageView.getHeight()/2*scale);
                imageMatrix.postRotate(rotate,tx,ty);
             }
			break;
		}

		// x, y, width, height;
		float[] m = new float[9];
		imageMatrix.getValues(m);
		float tx = m[Matrix.MTRANS_X];
		float ty = m[Matrix.MTRANS_Y];
		float w = imageView.getWidth() * m[Matrix.MSCALE_X];
		float h = imageView.getHeight() * m[Matrix.MSCALE_Y];
		overlay.setRect((int) tx, (int) ty, (int) w, (int) h);
	}

	public static void onPointerDown(View v, MotionEvent event) {
		startDistance = spacing(event);
		if (startDistance > 10f) { // only switch to pinch mode once the fingers are apart
			savedMatrix.set(imageMatrix);
			setMidPoint(midPoint, event);
			touchMode = 2;
		}
		// Recorded even when the fingers were too close to enter pinch mode.
		lastPoints = new float[4];
		lastPoints[0] = event.getX(0);
		lastPoints[1] = event.getX(1);
		lastPoints[2] = event.getY(0);
		lastPoints[3] = event.getY(1);
		startAngle = rotationAngle(event);
	}

	/**
	 * Any pointer going up ends the whole gesture, so a remaining finger does not drag until a new
	 * down.
	 */
	public static void onPointerUp(View v, MotionEvent event) {
		touchMode = 0;
		lastPoints = null;
	}

	/**
	 * Alpha goes from 1 to 0 over 2 s after a 1 s delay, and the view is made invisible at once.
	 * The handler is created lazily and kept, so the same instance can later cancel the hide.
	 */
	public static void fadeOut() {
		Animation a = new AlphaAnimation(1, 0);
		a.setInterpolator(new AccelerateInterpolator());
		a.setStartOffset(1000);
		a.setDuration(2000);
		imageView.startAnimation(a);
		hide();
		if (hideHandler == null)
			hideHandler = new Handler();
		hideHandler.postDelayed(hideRunnable, 2000);
	}

	public static void hide() {
		imageView.setVisibility(View.INVISIBLE);
	}

	/**
	 * Created by the first fadeOut and kept, so onDown cancels every callback posted through it.
	 */
	public static Handler hideHandler;
	/**
	 * Hides the overlay rect when posted two seconds after fadeOut, unless onDown removed it
	 * first.
	 */
	private static Runnable hideRunnable = new Runnable() {
		public void run() {
			overlay.sethideRect(true);
			hideHandler.removeCallbacks(hideRunnable);
		}
	};

	public static void onTapUp(View view, MotionEvent event) {
		fadeOut();
	}
}
