/*
 * Lets the user paint a mask over a captured editor frame and returns the painted region as a
 * cropped bitmap. onCreate takes the frame from ImageEditorActivity and shows it under a DrawView
 * overlay of the same pixel size. It wires the draw/erase toggle, undo/redo, a brush-size icon
 * strip and two seek bars to that overlay. Back and Next only record a pending action and hand
 * control to AdManager; the action runs later in onAdDismissed. For Next, the strokes are combined
 * with the source so only covered pixels survive, then the result is cut to the painted bounds and
 * left in BrushResources.workingBitmap before the activity finishes with RESULT_OK.
 */
package com.fenlavan.video.maker.activities;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.databinding.DataBindingUtil;

import app.databinding.layout.DrawBaseBinding;
import editor.utils.BrushResources;

import com.fenlavan.video.maker.R;
import com.fenlavan.video.maker.helpers.AdManager;
import com.fenlavan.video.maker.customs.DrawView;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
@SuppressWarnings("ALL")
public class PaintAndCropActivity extends Activity implements View.OnClickListener, AdManager.AdCallback {

	/**
	 * Frame captured in onCreate; it is shown under the overlay and used as the SRC_IN source when
	 * the result is built.
	 */
	Bitmap sourceBitmap;

	int eraserSize, brushSize;

	/**
	 * Static; set from the source frame in onCreate and used both to size the overlay and to clamp
	 * the crop.
	 */
	public static int imageWidth, imageHeight;
	/**
	 * Static; replaced with the painted bounds each time Next completes.
	 */
	public static RectF cropRect = new RectF();
	DrawView paintView;
	/**
	 * Mode codes passed to DrawView.setMode; painting starts in draw mode.
	 */
	int drawMode = 0, eraseMode = 1, mode = drawMode;

	private DrawBaseBinding binding;
	/**
	 * Empty means nothing is pending; onAdDismissed clears it after handling.
	 */
	private String pendingAction = "";


	private AdManager helper;

	/**
	 * Finishing is deferred: only onAdDismissed sets RESULT_CANCELED and closes the activity.
	 */
	private void goBack() {
		pendingAction = "BACK";
		helper.trackAdEvent(0);
	}

	private void addBanner() {
		View adView = helper.createBannerAd("BANNER");
		if (adView != null) {
			binding.llBanner.addView(adView);
		}
	}

	@Override
	public void onAdDismissed() {
		// Runs the action chosen before the ad was shown. NEXT hands the masked crop back through
		// BrushResources.workingBitmap.
		if (pendingAction.equalsIgnoreCase("NEXT")) {
			paintView.tintStrokes();
			// Keep only the source pixels covered by the painted strokes
			Bitmap b = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_8888);
			Canvas c = new Canvas(b);
			paintView.setDrawingCacheEnabled(true);
			Paint paint = new Paint();
			c.drawBitmap(paintView.getDrawingCache(), 0f, 0f, paint);
			// With SRC_IN the source is kept only where the stroke layer already has alpha, so
			// unpainted areas stay transparent.
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
			c.drawBitmap(sourceBitmap, 0, 0, paint);


			cropRect = paintView.getPaintedBounds();
			int x = (int) cropRect.left;
			int y = (int) cropRect.top;
			int width = (int) (cropRect.right - cropRect.left);
			int height = (int) (cropRect.bottom - cropRect.top);

			// Clamp the painted bounds to the image; for example, with imageWidth 400, left 350
			// and right 430 give x 350 and width 80, which is trimmed to 50.
			if (y <= 0)
				y = 0;
			if (x <= 0)
				x = 0;
			if (x + width >= imageWidth)
				width = imageWidth - x;
			if (y + height >= imageHeight)
				height = imageHeight - y;

			BrushResources.workingBitmap = Bitmap.createBitmap(b, x, y, width, height);
			setResult(Activity.RESULT_OK);
			finish();
		} else if (pendingAction.equalsIgnoreCase("BACK")) {
			setResult(RESULT_CANCELED);
			finish();
		}
		// Cleared so that a later dismissal without a new tap does nothing.
		pendingAction = "";
	}

	@Override
	public void onBackPressed() {
		// The back key takes the same ad-first path as the back icon.
		goBack();
	}

	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.iv_back) {
			goBack();
		} else if (id == R.id.iv_next) {
			pendingAction = "NEXT";
			helper.trackAdEvent(11);
		} else if (id == R.id.draw_btn) {
			// Only the button for the other mode stays visible, so the pair acts as a toggle.
			binding.btnDraw.setVisibility(View.GONE);
			binding.btnErase.setVisibility(View.VISIBLE);
			mode = drawMode;
			paintView.setMode(mode);
		} else if (id == R.id.erase_btn) {
			binding.btnDraw.setVisibility(View.VISIBLE);
			binding.btnErase.setVisibility(View.GONE);
			mode = eraseMode;
			paintView.setMode(mode);
		} else if (id == R.id.btn_undo) {
			paintView.undo();
		} else if (id == R.id.btn_redo) {
			paintView.redo();
		}
	}

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		// Lets the window extend past the screen edges.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		binding = DataBindingUtil.setContentView(this, R.layout.activity_paint_and_crop);

		helper = new AdManager(this, this);
		addBanner();

		BitmapFactory.Options op = new BitmapFactory.Options();
		op.inJustDecodeBounds = true;
		sourceBitmap = ImageEditorActivity.captureDrawingFrame();
		imageWidth = sourceBitmap.getWidth();
		imageHeight = sourceBitmap.getHeight();

		paintView = new DrawView(this);
		// The overlay's pixel size equals the bitmap's, so drawing-cache coordinates read in
		// onAdDismissed map one to one onto source pixels.
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(imageWidth, imageHeight);
		paintView.setLayoutParams(param);
		binding.imageView.setImageBitmap(sourceBitmap);
		binding.rlMain.addView(paintView);

		binding.ivBack.setOnClickListener(this);
		binding.ivNext.setOnClickListener(this);
		binding.btnUndo.setOnClickListener(this);
		binding.btnRedo.setOnClickListener(this);
		binding.btnErase.setOnClickListener(this);
		binding.btnDraw.setOnClickListener(this);
		binding.llStrokeColor.setGravity(Gravity.CENTER);
		new BrushIconLoader().execute();
		binding.brushSeekBar.setOnSeekBarChangeListener(brushSeekListener);
		binding.eraserSeekBar.setOnSeekBarChangeListener(eraserSeekListener);
		// These calls only fill brushSize and eraserSize through the listeners; the DrawView gets
		// a size when a bar is released or a strip icon is tapped.
		binding.brushSeekBar.setProgress(10);
		binding.eraserSeekBar.setProgress(10);

	}

	// Fills the brush size strip with its inactive icons on the UI thread
	@SuppressLint("StaticFieldLeak")
	private class BrushIconLoader extends AsyncTask<Void, Void, Void> {
		/**
		 * Reused as the loop counter inside the UI runnable.
		 */
		int index = 0;

		@Override
		protected Void doInBackground(Void... v) {
			// Prepares a looper on the worker thread if it has none; the views themselves are
			// built on the UI thread through runOnUiThread.
			if ( Looper.myLooper() == null )
			{
				Looper.prepare();
			}

			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					int total = BrushResources.brushIconsNormal.length;
					for (index = 0; index < total; index++) {
						LinearLayout linearParent;
						LinearLayout.LayoutParams  layoutParamsParent = new LinearLayout.LayoutParams(120, LinearLayout.LayoutParams.WRAP_CONTENT);
						linearParent = new LinearLayout(getApplicationContext());
						linearParent.setLayoutParams(layoutParamsParent);
						linearParent.setGravity(Gravity.CENTER);
						// The tag is the strip position that brushSizeListener turns into a size.
						linearParent.setTag(index);
						linearParent.setOnClickListener(brushSizeListener);

						ImageView imgStrokeColorIcon = new ImageView(getApplicationContext());
						imgStrokeColorIcon.setAdjustViewBounds(true);
						imgStrokeColorIcon.setImageResource(BrushResources.brushIconsNormal[index]);
						linearParent.addView(imgStrokeColorIcon);

						binding.llStrokeColor.addView(linearParent);
					}
				}
			});
			return null;
		}
	}

	View.OnClickListener brushSizeListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Marks the tapped entry with its selected icon and resets every other entry; both
			// icon arrays are indexed by strip position.
			for (int i = 0; i < binding.llStrokeColor.getChildCount(); i++) {
				ImageView imgActiveInactive;
				if (view == binding.llStrokeColor.getChildAt(i)) {
					imgActiveInactive = (ImageView) ((LinearLayout) binding.llStrokeColor.getChildAt(i)).getChildAt(0);
					imgActiveInactive.setImageResource(BrushResources.brushIconsSelected[i]);
				} else {
					imgActiveInactive = (ImageView) ((LinearLayout) binding.llStrokeColor.getChildAt(i)).getChildAt(0);
					imgActiveInactive.setImageResource(BrushResources.brushIconsNormal[i]);
				}
			}

			// Tags hold strip positions, so tag 2 sets both brush and eraser to size 30 (as the icon
			// shows) and moves both seek bars to match.
			int position = Integer.parseInt(view.getTag() + "");
			brushSize = eraserSize = ((position + 1) * 10);
			paintView.setBrushSize(brushSize);
			// The eraser gets the same size as the brush.
			paintView.setEraserSize(brushSize);

			// setProgress also runs the seek listeners, which keeps brushSize and eraserSize in
			// step.
			binding.brushSeekBar.setProgress(brushSize);
			binding.eraserSeekBar.setProgress(eraserSize);
		}
	};

	SeekBar.OnSeekBarChangeListener brushSeekListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
			// Tracks every move; the DrawView is updated only when the thumb is released.
			brushSize = i;
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			paintView.setBrushSize(brushSize);
		}
	};

	SeekBar.OnSeekBarChangeListener eraserSeekListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
			eraserSize = i;
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// The eraser size reaches the DrawView only on release.
			paintView.setEraserSize(eraserSize);
		}
	};
}
