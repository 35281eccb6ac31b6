/*
 * Holds typed references to the views of a drawing screen, so callers reach each widget through a
 * final field. A subclass resolves the views and passes them to the protected constructor. That
 * constructor stores twelve of them once, and no field is reassigned afterward.
 */
package app.databinding.layout;

import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

public abstract class DrawBaseBinding extends ViewDataBinding {

	public final SeekBar brushSeekBar;
	public final ImageView btnRedo;
	public final ImageView btnUndo;
	public final ImageView btnDraw;
	public final ImageView btnErase;
	public final SeekBar eraserSeekBar;
	public final ImageView imageView;
	public final ImageView ivBack;
	public final ImageView ivNext;
	public final LinearLayout llBanner;
	public final LinearLayout llStrokeColor;
	public final RelativeLayout rlMain;

	/**
	 * Arguments are matched by position, so a caller must keep this exact order. Swapping two
	 * ImageView or two SeekBar arguments still compiles but binds the wrong widget to a field.
	 */
	protected DrawBaseBinding(Object _bindingComponent, View _root, int _localFieldCount,
			TextView TextView01, TextView TextView02, SeekBar brushSeekBar, ImageView btnRedo, ImageView btnUndo, ImageView btnDraw, ImageView btnErase,
			SeekBar eraserSeekBar, HorizontalScrollView horizontalScrollView1, ImageView imageView1, ImageView ivBack, ImageView ivNext, LinearLayout llBanner,
			LinearLayout llStrokeColor, RelativeLayout rlMain, RelativeLayout rlToolbar) {
		super(_bindingComponent, _root, _localFieldCount);
		this.brushSeekBar = brushSeekBar;
		this.btnRedo = btnRedo;
		this.btnUndo = btnUndo;
		this.btnDraw = btnDraw;
		this.btnErase = btnErase;
		this.eraserSeekBar = eraserSeekBar;
		// The imageView1 argument is stored under the field name imageView.
		this.imageView = imageView1;
		this.ivBack = ivBack;
		this.ivNext = ivNext;
		this.llBanner = llBanner;
		this.llStrokeColor = llStrokeColor;
		this.rlMain = rlMain;
	}

}
