package com.fenlavan.video.maker.customs;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;

import editor.utils.BrushResources;
import app.editor.core.ui.drawing.Stroke;

import java.util.ArrayList;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class DrawView extends View implements View.OnTouchListener {

	
	// The following variables store info about what the user has drawn. The strokes are the segments that the
	// user has drawn between the time the user puts the pen down on the screen until he lifts the pen up.
	// Each stroke is stored as a Path and also as a paint.  The currentPath and strokePaint
	// variables represent the stroke that is currently being drawn.  When the stroke is finished, it is
	// added to the finishedStrokes array list, and currentPath is replaced by a new Path.
	// The undoneStrokes array list holds strokes that have been taken off the picture, so they can be
	// put back.
	
	private ArrayList<Stroke> finishedStrokes = new ArrayList<Stroke>();  // Completed strokes.
	private ArrayList<Stroke> undoneStrokes = new ArrayList<Stroke>(); 


	private float lastX, lastY;  // Coords of the previous point on the current curve.
	int mode;
	
	private Paint strokePaint;  // Paint used for drawing the current curve.
	int brushSize;
	int eraserSize;
	boolean hidden = false;
	
	private Paint layerPaint;
	private Canvas drawCanvas;
	private Path currentPath;
    
	int color;
	int savedColor;
	

	public DrawView(Context context) {
		super(context);
		// the shared defaults are read, but this view starts with fixed sizes
		int defaultBrushSize = BrushResources.brushSize;
		int defaultEraserSize = BrushResources.eraserSize;
		brushSize = 20;
		eraserSize = 20;
		hidden = false;
		color = 0xFF11EE00;
		savedColor = color;
		setFocusable(true);
		setFocusableInTouchMode(true);
		setOnTouchListener(this);
		
		layerPaint = new Paint();
		layerPaint.setColor(Color.RED);

		strokePaint = new Paint(); // paint for the most recent stroke
		strokePaint.setAntiAlias(true);
		strokePaint.setDither(true);
		strokePaint.setXfermode(null);
		strokePaint.setAlpha(0xFF);
		strokePaint.setColor(color);
		
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeJoin(Paint.Join.ROUND);
		strokePaint.setStrokeCap(Paint.Cap.ROUND);
		strokePaint.setStrokeWidth(brushSize);
		// A hardware layer makes CLEAR strokes drawn in onDraw clear this view's own layer to
		// transparent pixels.
		setLayerType(View.LAYER_TYPE_HARDWARE, layerPaint);

		drawCanvas = new Canvas();
		currentPath = new Path();

		Xfermode eraseXferModel = new PorterDuffXfermode(
				android.graphics.PorterDuff.Mode.CLEAR);
	}

	private void continueStroke(float x, float y) {
		

		// Extend the path with a curve from the most recent point towards (x,y)
		float dx = Math.abs(x - lastX);
		float dy = Math.abs(y - lastY);
		// Small moves are ignored without updating lastX and lastY, so jitter builds up until it
		// reaches 4 px. From (10,10) to (12,13), dx=2 and dy=3, so nothing is added.
		if (dx >= 4 || dy >= 4) {  // Only extend if pen has moved at least 4 pixels.
			// The previous point is the control point and the curve ends at the midpoint, which
			// smooths corners. From (0,0) to (8,4), the curve ends at (4,2).
			currentPath.quadTo(lastX, lastY, (x + lastX)/2, (y + lastY)/2);
			lastX = x;
			lastY = y;
		}
		drawCanvas.drawPath(currentPath, strokePaint);
	}

	/**
	 * Width is fixed at stroke start, so size setters take effect only on the next stroke.
	 */
	private void startStroke(float x, float y) {
		if (mode == 0) {
			strokePaint.setStrokeWidth(brushSize);
		}else {
			strokePaint.setStrokeWidth(eraserSize);
		}
		currentPath.reset();
		currentPath.moveTo(x, y);
		lastX = x;
		lastY = y;
	}

	private void endStroke() {
		// The quadratic segments stop at midpoints, so this line carries the path to the last
		// accepted point.
		currentPath.lineTo(lastX, lastY);
		drawCanvas.drawPath(currentPath, strokePaint);
		
		
		
		// Each finished stroke gets its own Paint, so later changes to strokePaint by setColor or
		// setMode never alter it.
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setDither(true);
		// A TRANSPARENT color means the stroke was made in eraser mode, so it is stored with
		// CLEAR.
		paint.setXfermode(color == Color.TRANSPARENT ? new PorterDuffXfermode(
				android.graphics.PorterDuff.Mode.CLEAR) : null);
		paint.setAlpha(0xFF);
		paint.setColor(color);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeWidth(strokePaint.getStrokeWidth());
		
		finishedStrokes.add(new Stroke(currentPath,paint));
		// A new Path is needed because startStroke resets currentPath, which would otherwise erase
		// the stroke just stored.
		currentPath = new Path();
	}

	public void redo() {
		if (undoneStrokes.size() > 0) {
			finishedStrokes.add(undoneStrokes.remove(undoneStrokes.size() - 1));
			invalidate();
		}
	}

	public void undo() {
		if (finishedStrokes.size() > 0) {
			undoneStrokes.add(finishedStrokes.remove(finishedStrokes.size() - 1));
			invalidate();
		}
	}

	@Override
	protected void onDraw(Canvas g) {
		if (hidden == true) {
			return;
		}
		
		for (Stroke stroke : finishedStrokes) {
			g.drawPath(stroke.path, stroke.paint);
		}
		
		// The stroke in progress is drawn last, over the finished strokes, with the live paint.
		g.drawPath(currentPath, strokePaint);

	}

	@Override
	public boolean onTouch(View v, MotionEvent evt) {
		float x = evt.getX();
		float y = evt.getY();
		switch (evt.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startStroke(x, y);
			break;
		case MotionEvent.ACTION_MOVE:
			continueStroke(x, y);
			break;
		case MotionEvent.ACTION_UP:
			endStroke();
			break;
		default:
			return true;
		}
		invalidate();
		return true;
	}
	
	
	public void setBrushSize(int size) {
		brushSize = size;

	}

	
	public void setColor(int color) {
		// In eraser mode the chosen color is only saved. setMode(0) brings it back.
		if (mode == 1) {
			savedColor = color;
			this.color = Color.TRANSPARENT;
			
			
		} else {
			this.color = color;
			strokePaint.setColor(color);
			
			
		}
		
	}

	/**
	 * Makes every painted (non-eraser) stroke fully opaque, so that a SRC_IN pass over this
	 * view's drawing keeps the covered pixels whole.
	 */
	public void tintStrokes() {
		for (Stroke stroke : finishedStrokes) {
			if (stroke.paint.getXfermode() == null) {
				stroke.paint.setAlpha(0xFF);
			}
		}
		invalidate();
	}

	/**
	 * The area the painted (non-eraser) strokes cover: their path bounds widened by half their
	 * width. With nothing painted it is the whole view.
	 */
	public RectF getPaintedBounds() {
		RectF painted = new RectF();
		RectF strokeBounds = new RectF();
		for (Stroke stroke : finishedStrokes) {
			if (stroke.paint.getXfermode() == null) {
				stroke.path.computeBounds(strokeBounds, true);
				float halfWidth = stroke.paint.getStrokeWidth() / 2;
				strokeBounds.inset(-halfWidth, -halfWidth);
				painted.union(strokeBounds);
			}
		}
		if (painted.isEmpty()) {
			painted.set(0, 0, getWidth(), getHeight());
		}
		return painted;
	}

	public void setEraserSize(int size) {
		eraserSize = size;
	}

	public void setMode(int mode) {
		
		this.mode = mode;
		if (mode == 0) {
			
			if (color==Color.TRANSPARENT) {
				color = savedColor;
			}
			strokePaint.setColor(color);
			strokePaint.setXfermode(null);
			strokePaint.setStrokeWidth(brushSize);
		} else {
			savedColor = color;
			color = Color.TRANSPARENT;
			
			Xfermode eraseXferModel = new PorterDuffXfermode(
					android.graphics.PorterDuff.Mode.CLEAR);
			
			strokePaint.setXfermode(eraseXferModel);
			strokePaint.setColor(color);
			strokePaint.setStrokeWidth(eraserSize);
		}
	
	}
}
