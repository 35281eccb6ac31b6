package com.fenlavan.video.maker.customs;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

import editor.views.TextSticker;

import java.util.ArrayList;

/**
 * Holds text stickers in draw order: the last one in the list is drawn on top and is the first
 * tested for touches. selectedIndex is -1 whenever selectedSticker is null.
 */
public class TextStickerView extends View {

	Context context;

	int selectedIndex;

	public TextSticker selectedSticker;
	public ArrayList<TextSticker> stickers;

	public String text;

	/**
	 * The Constructor
	 * 
	 * @param context
	 */
	public TextStickerView(Context context) {

		super(context);
		this.context = context;
		stickers = new ArrayList<TextSticker>();
		selectedSticker = null;
		selectedIndex = -1;
		text = "";
	}

	public void addSticker() {

		// The sticker is sized from the view's current width and height, which are 0 if the view
		// has not been laid out yet.
		TextSticker sticker = new TextSticker(context, getWidth(), getHeight());
		stickers.add(sticker);
		selectedIndex = stickers.size() - 1;
		selectedSticker = stickers.get(selectedIndex);
		postInvalidate();
	}

	public void clearSelection() {
		selectedSticker = null;
		selectedIndex = -1;
		postInvalidate();
	}

	public void removeSelected() {
		// With nothing selected, nothing is removed, but the selection is still reset.
		if (selectedIndex != -1) {
			stickers.remove(selectedIndex);
		}
		selectedSticker = null;
		selectedIndex = -1;
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {

		super.onDraw(canvas);

		// draw all stickers on the canvas
		for (TextSticker ts : stickers) {
			ts.draw(canvas);
			if (ts == selectedSticker) {
				ts.drawHandle(canvas);
				invalidate();
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// get current touch coordinates
		final int X = (int) event.getX();
		final int Y = (int) event.getY();

		// check which sticker is touched, topmost first
		for (int i = stickers.size() - 1; i >= 0; i--) {
			TextSticker ts = stickers.get(i);
			// if touched sticker is found
			if (ts.containsPoint(X, Y)) {
				selectedSticker = ts;
				selectedIndex = i;
				text = selectedSticker.text;

				// send the touch event to the selected sticker
				selectedSticker.handleTouch(event);
				break;
			} else {

				// the point X,Y does not belong to this sticker: pass the event
				// on and reset the selected sticker and index
				ts.handleTouch(event);
				selectedSticker = null;
				selectedIndex = -1;
			}
		}

		// Returning false when no sticker was hit leaves the touch unconsumed.
		if (selectedSticker == null)
			return false;
		// refresh the canvas
		invalidate();
		return true;
	}

	public void setTextColor(int color) {
		if (selectedSticker != null) {
			selectedSticker.setColor(color);
		}

		invalidate();
	}

	public void setTextTypeface(int fontCode) {

		if (selectedSticker != null) {
			selectedSticker.setTypeface(fontCode);
		}
		invalidate();
	}

	public void setTypeText(String text) {
		if (selectedSticker != null) {
			selectedSticker.text = text;
		}

		postInvalidate();
	}
}
