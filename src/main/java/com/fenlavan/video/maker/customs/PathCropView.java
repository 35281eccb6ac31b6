/*
 * A touch-driven view in which the user traces an outline over the shared working bitmap and then
 * cuts out the enclosed pixels. Touches build a smoothed path, and while the finger moves a
 * circular magnifier of the pixels under it is drawn into an off-screen buffer that onDraw paints.
 * On release the path is closed back to its start, stored in a history list and drawn dashed into
 * the buffer. Undo and redo move paths between two lists and rebuild the buffer. onSizeChanged
 * must run before any touch or draw, because it sets up the source bitmap and buffer canvas.
 */
package com.fenlavan.video.maker.customs;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;

import editor.utils.BrushResources;

import java.util.ArrayList;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class PathCropView extends View
{

	private Path cursorPath;
	private int brushSize, brushRadius;
	private Bitmap displayBitmap;
	Bitmap sourceBitmap, croppedBitmap;
	private Canvas bufferCanvas;
	private Paint bitmapPaint, cursorPaint, dashPaint;
	private Path currentPath;
	private float lastX, lastY;
	/**
	 * completedPaths keeps a copy of each closed outline in order; undonePaths keeps the outlines
	 * taken off by undo, newest last, for redo.
	 */
	private ArrayList<Path> completedPaths, undonePaths;
	/**
	 * Where the current stroke began; finishStroke closes the outline back to this point.
	 */
	float startX, startY;
	/**
	 * Taken from the source bitmap's size on each ACTION_DOWN, not from the view's size; they
	 * bound the magnifier and the crop.
	 */
	int viewWidth, viewHeight;

	public PathCropView(Context context)
	{
		super(context);
		int displayWidth = BrushResources.screenWidth;
		int displayHeight = BrushResources.screenHeight;
		completedPaths = new ArrayList<Path>();
		undonePaths = new ArrayList<Path>();
		currentPath = new Path();
		bitmapPaint = new Paint(Paint.DITHER_FLAG);
		cursorPaint = new Paint();
		cursorPath = new Path();
		cursorPaint.setAntiAlias(true);
		cursorPaint.setColor(0xFF0000FF);
		cursorPaint.setStyle(Paint.Style.STROKE);
		cursorPaint.setStrokeJoin(Paint.Join.MITER);
		cursorPaint.setStrokeWidth(4f);
		dashPaint = new Paint();
		dashPaint.setAntiAlias(true);
		dashPaint.setDither(true);
		dashPaint.setColor(0xFFFFFFFF);
		dashPaint.setPathEffect(new DashPathEffect(new float[]
		{ 10, 20 }, 0));
		dashPaint.setStyle(Paint.Style.STROKE);
		dashPaint.setStrokeJoin(Paint.Join.ROUND);
		dashPaint.setStrokeCap(Paint.Cap.ROUND);
		dashPaint.setStrokeWidth(6f);
		// Example: on a screen 1920 px tall the brush is 150 and the radius 75.
		brushSize = BrushResources.screenHeight > 1000 ? 150 : 100;
		brushRadius = brushSize / 2;

	}

	/**
	 * Crops to a square of the shorter side and keeps only the pixels inside a circle. The centre
	 * and radius come from the input's width, so square inputs, such as the brushSize squares from
	 * onTouchEvent, give an inscribed circle.
	 */
	public static Bitmap toCircle(Bitmap bitmap)
	{

		int w = bitmap.getWidth() > bitmap.getHeight()
				? bitmap.getHeight():bitmap.getWidth();
		int h = bitmap.getWidth() > bitmap.getHeight()
				? bitmap.getHeight(): bitmap.getWidth();

		Bitmap output = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		final int color = 0xFF424242;
		final Paint paint = new Paint();
		final Rect rect = new Rect(0, 0, bitmap.getWidth(),
				bitmap.getHeight());
		final float roundPx = bitmap.getWidth() / 2f;

		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(color);

		canvas.drawCircle(roundPx, roundPx, roundPx, paint);

		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);

		return output;

	}

	/**
	 * Ignores moves under 4 px on both axes. Otherwise it adds a quadratic curve with the previous
	 * point as control and the midpoint as end. Example: last (100,100) and touch (110,104) give
	 * the end (105,102).
	 */
	private void continueStroke(float X, float Y)
	{
		float dx = Math.abs(X - lastX);
		float dy = Math.abs(Y - lastY);
		if (dx >= 4 || dy >= 4) {
			int midX = (int) ((X + lastX) / 2);
			int midY = (int) ((lastY + Y) / 2);

			int lastPositionXMapped = midX < 5 ? (int)(lastX+5):midX;
			int lastPositionYMapped = midY < 5 ? (int)(lastY+5):midY;

			currentPath.quadTo(lastX, lastY, lastPositionXMapped, lastPositionYMapped);

			lastX = X;
			lastY = Y;

			cursorPath.reset();
			cursorPath.addCircle(lastX, lastY, 30, Path.Direction.CW);
		}

	}

	private void startStroke(float touchX, float touchY)
	{
		currentPath.reset();
		currentPath.moveTo(touchX, touchY);

		lastX = touchX;
		lastY = touchY;

		startX = lastX;
		startY = lastY;
	}

	/**
	 * Closes the outline with a line to the last point and then one back to the start.
	 */
	private void finishStroke()
	{
		currentPath.lineTo(lastX, lastY);
		currentPath.lineTo(startX, startY);

		completedPaths.add(new Path(currentPath));

		cursorPath.reset();

		// ACTION_UP has just reset the buffer to the source, so only this outline shows.
		bufferCanvas.drawPath(currentPath, dashPaint);

	}

	/**
	 * Redraws the buffer with only the restored outline, and makes it current so a crop uses it.
	 */
	public void redo()
	{
		if (undonePaths.size() > 0) {
			completedPaths.add(new Path(undonePaths.get(undonePaths.size() - 1)));
			undonePaths.remove(undonePaths.size() - 1);
			bufferCanvas.drawBitmap(sourceBitmap, 0, 0, null);

			currentPath = new Path(completedPaths.get(completedPaths.size() - 1));
			bufferCanvas.drawPath(currentPath, dashPaint);

			invalidate();
		}
	}

	public void undo()
	{
		// Runs only when at least two outlines are stored, so the first one is never undone.
		// Example: with three stored, the third moves to undonePaths and the second becomes
		// current.
		if (completedPaths.size() - 1 > 0) {
			undonePaths.add(new Path(completedPaths.get(completedPaths.size() - 1)));
			completedPaths.remove(completedPaths.size() - 1);
			bufferCanvas.drawBitmap(sourceBitmap, 0, 0, null);

			currentPath = new Path(completedPaths.get(completedPaths.size() - 1));
			bufferCanvas.drawPath(currentPath, dashPaint);

			invalidate();
		}
	}

	/**
	 * Draws the current path as a mask on a bitmap of the buffer's size, keeps source pixels
	 * inside it with SRC_IN, then cuts out the path's bounding box.
	 */
	public Bitmap getCropedBitmap()
	{
		RectF boundingRect = new RectF();

		currentPath.computeBounds(boundingRect, true);
		float x = boundingRect.left;
		float y = boundingRect.top;
		float width = boundingRect.right - boundingRect.left;
		float height = boundingRect.bottom - boundingRect.top;

		croppedBitmap = Bitmap.createBitmap(displayBitmap.getWidth(),
				displayBitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(croppedBitmap);
		Paint bitmapPaint = new Paint();
		bitmapPaint.setAntiAlias(true);
		canvas.drawPath(currentPath, bitmapPaint);
		bitmapPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(sourceBitmap, 0, 0, bitmapPaint);

		// Origins under 2 px snap to 0, and width and height are capped at the source bitmap's
		// size.
		x = x < 2 ? 0 : x;
		y = y < 2 ? 0 : y;
		width = width > viewWidth ? viewWidth : width;
		height = height > viewHeight ? viewHeight : height;

		// If the box falls outside the bitmap, createBitmap throws, and the full-size masked
		// bitmap is returned instead.
		try {
			croppedBitmap = Bitmap.createBitmap(croppedBitmap, (int) x, (int) y, (int) width,
					(int) height);

		} catch (Exception ex) {
			currentPath.reset();
		}

		// The path is cleared either way, so calling again before a new stroke masks with an empty
		// path.
		currentPath.reset();
		return croppedBitmap;
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		canvas.drawBitmap(displayBitmap, 0, 0, bitmapPaint);
		canvas.drawPath(currentPath, dashPaint);
		canvas.drawPath(cursorPath, cursorPaint);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		sourceBitmap = BrushResources.workingBitmap;
		displayBitmap = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(),
				Bitmap.Config.ARGB_8888);
		bufferCanvas = new Canvas(displayBitmap);
		bufferCanvas.drawBitmap(sourceBitmap, 0, 0, null);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{

		float touchX = event.getX();
		float touchY = event.getY();

		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				startStroke(touchX, touchY);

				viewHeight = sourceBitmap.getHeight();
				viewWidth = sourceBitmap.getWidth();
				break;

			case MotionEvent.ACTION_MOVE:

				// The magnifier is drawn only when the finger is more than a radius from every
				// edge, so the sampled square stays inside the source. Example: with radius 75 and
				// width 720, x must lie between 75 and 645.
				if (touchX > brushRadius && touchY > brushRadius
						&& touchX < viewWidth - brushRadius && touchY < viewHeight - brushRadius) {

					float left = touchX - brushSize;
					float top = touchY - brushSize;

					// The buffer is reset on every move, so only one magnifier is visible at a
					// time.
					bufferCanvas.drawBitmap(sourceBitmap, 0, 0, bitmapPaint);

					// circular magnifier of the area under the finger
					bufferCanvas.drawBitmap(
							toCircle(Bitmap.createBitmap(sourceBitmap, (int) touchX - brushRadius,
									(int) touchY - brushRadius, brushSize, brushSize)), left,
							top, null);

					// A short tick at the magnifier's centre marks the pixel under the finger.
					bufferCanvas.drawLine(brushRadius + left - 2, brushRadius + top - 2,
							left + brushRadius, top + brushRadius, cursorPaint);
				}

				// The path is extended even when no magnifier is drawn.
				continueStroke(touchX, touchY);
				break;

			case MotionEvent.ACTION_UP:

				// Clears the magnifier before the finished outline is drawn.
				bufferCanvas.drawBitmap(sourceBitmap, 0, 0, bitmapPaint);

				finishStroke();

				break;

			// Other actions return without a redraw.
			default:
				return true;

		}

		// redraw
		invalidate();

		return true;
	}

}
