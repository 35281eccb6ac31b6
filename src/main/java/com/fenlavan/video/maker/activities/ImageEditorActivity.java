/*
 * Hosts a full-screen photo editor that loads one image, lets the user apply effects, colour
 * filters, text stickers, crops, rotations and flips, and writes the final composition as a JPEG
 * to the path passed in the "output" extra. The working image is shared through static
 * BrushResources fields: workingBitmap holds the in-progress result, and sourceBitmap holds the
 * last committed one. Each tool opens a panel and sets currentTool. Pressing Done or Back asks
 * AdManager for an ad event, and onAdDismissed later either saves and finishes, or calls
 * resetToolState to commit or discard the open tool. Draw and the two freehand crop modes run in
 * other activities, and onActivityResult picks up their output from BrushResources.workingBitmap.
 */
package com.fenlavan.video.maker.activities;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.gesture.Gesture;
import android.gesture.GestureOverlayView;
import android.gesture.GestureOverlayView.OnGesturePerformedListener;
import android.gesture.GestureStroke;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;

import com.jhlabs.image.AndroidUtils;
import com.jhlabs.image.MotionBlurOp;
import com.jhlabs.image.OilFilter;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import editor.utils.BrushResources;
import app.databinding.layout.ImageEditorBinding;
import editor.views.BitmapProvider;
import editor.views.DrawingView;
import editor.views.ImageGestureHandler;
import editor.views.ImageTransforms;
import editor.views.ItemViewFactory;
import photo.editor.lib.core.views.StrokeRenderer;

import com.fenlavan.video.maker.R;
import com.fenlavan.video.maker.adapters.FontListAdapter;
import com.fenlavan.video.maker.adapters.IconListAdapter;
import com.fenlavan.video.maker.customs.EffectImageView;
import com.fenlavan.video.maker.customs.TextStickerView;
import com.fenlavan.video.maker.helpers.AdManager;
import com.fenlavan.video.maker.helpers.BitmapBlur;
import com.fenlavan.video.maker.helpers.ColorFilter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;

import yuku.ambilwarna.AmbilWarnaDialog;

/**
 * A single activity acts as the click, touch, seek bar, gesture and ad callback target, so onClick
 * and onTouch must tell sources apart by identity or view id.
 */
@SuppressLint("NewApi")
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class ImageEditorActivity extends Activity implements OnClickListener,
		OnGesturePerformedListener, OnSeekBarChangeListener, OnTouchListener,
		AdManager.AdCallback {

	/**
	 * Finger spacing recorded when the second pointer goes down; a pinch divides the current
	 * spacing by it to get the zoom factor.
	 */
	private float startDistance = 1.0f;
	/**
	 * Request codes for startActivityForResult. All of them, together with cropActivityRequest,
	 * are handled the same way in onActivityResult.
	 */
	private static int drawRequestCode = 147;

	private static int cropRequestCode = 143;
	private static int textRequestCode = 2015;
	/**
	 * Background colour taken from the "backcolor" extra and painted behind the image frame.
	 */
	int backColor;
	ImageLoader imageLoader;
	private PopupWindow cropPopup;
	private ImageEditorBinding binding;

	/**
	 * The last committed image. Effects and filters always start from it, so applying a second
	 * effect replaces the first rather than stacking on it.
	 */
	Bitmap sourceBitmap;
	/**
	 * Written on every scaleToCanvas call, which makes a new scaled copy each time.
	 */
	Bitmap scaledBitmap;
	/**
	 * Overlay image view that effect and colour filter previews are drawn into; it is hidden again
	 * whenever a tool is committed or discarded.
	 */
	EffectImageView effectView;
	Bitmap effectBitmap;
	StrokeRenderer strokeRenderer;
	DrawingView paintView;
	TextStickerView textOverlay;

	Uri imageUri;

	/**
	 * Static slot shared by captureView and captureDrawingFrame; each capture overwrites it.
	 */
	static Bitmap capturedBitmap;
	/**
	 * Source image file. loadInputImage replaces the default temp file with the "mpath" extra when
	 * that extra is present.
	 */
	public static File photoFile;

	int screenWidth;
	int screenHeight;

	/**
	 * The pair used for rotation animations. After every rotate click, rotationTarget equals
	 * rotation plus 90, so each animation starts at the angle where the previous one ended.
	 */
	float rotation;
	float rotationTarget;

	float tempY;
	float tempScaleX;

	/**
	 * Current x-axis and y-axis signs for the flip frame. The horizontal flip swaps flipScaleX and
	 * flipScaleY, and the vertical flip swaps scaleX and scaleY, so mixed flips keep the other
	 * axis where it was.
	 */
	float flipScaleX;
	float flipScaleY;

	/**
	 * Set by onAdDismissed just before resetToolState, so that the tool's result is committed
	 * rather than discarded.
	 */
	boolean pendingSave = false;
	float scaleX = 1.0f;
	float scaleY = -1.0f;

	/**
	 * True while the flip frame (flExtraSupport1) is showing, and false while the rotate frame
	 * (flExtraSupport) is showing.
	 */
	boolean flipped = false;
	boolean rotateMode = false;
	/**
	 * True right after the orientation tool opens, until the first rotate or flip. It makes the
	 * first flip reset the flip frame even when flipped is already true.
	 */
	boolean orientationMode = false;
	boolean paintTouchMode = false;
	boolean zoomMode = false;
	/**
	 * Index of the active tool: 0 is text, 3 is orientation and 4 is the inline crop. The value 99
	 * means no tool is open, which is the only state in which Done saves the file.
	 */
	int currentTool = 99;
	/**
	 * Tool buttons in menu order. The index of the clicked view is taken as the tool number in
	 * onClick.
	 */
	ArrayList<ImageView> toolViews = new ArrayList<>();

	/**
	 * Static copy of the editor frame, set in bindListeners, so captureDrawingFrame can be called
	 * without an instance. It must not be called before bindListeners has run.
	 */
	private static FrameLayout drawingFrame;
	ImageTransforms transformHelper;
	BitmapProvider stickerManager;

	/**
	 * Selectable option rows, matched by identity in onClick. The position of each row in its list
	 * is passed on as the aspect ratio, stroke or colour index.
	 */
	ArrayList<LinearLayout> cropRatioItems = new ArrayList<>();
	ArrayList<LinearLayout> strokeItems = new ArrayList<>();
	ArrayList<LinearLayout> colorItems = new ArrayList<>();
	ArrayList<ImageView> stickerItems = new ArrayList<>();
	ArrayList<LinearLayout> strokeSizeItems = new ArrayList<>();
	ArrayList<LinearLayout> brushItems = new ArrayList<>();
	/**
	 * Destination path for the saved JPEG, read from the "output" extra.
	 */
	String outputPath = "";

	private AdManager adManager;
	/**
	 * Holds "SAVE", "BACK" or the empty string, and tells onAdDismissed what to do once the ad
	 * callback arrives.
	 */
	private String pendingAction = "";

	@Override
	public void onClick(View caller) {

		// Every click resets the Done button's background before the click source is worked out.
		binding.ivNext
				.setBackgroundResource(R.drawable.done_change);

		// Tool buttons are checked first. A match returns at once, so tool clicks never reach the
		// option or orientation handling below.
		for (int itemIndex = 0; itemIndex < toolViews.size(); itemIndex++) {
			if (caller == toolViews.get(itemIndex)) {
				currentTool = itemIndex;

				switch (itemIndex) {
				case 0:
					binding.tvTitle.setText("Edit Text");
					binding.hsThumbImage
							.setVisibility(View.GONE);
					binding.llText.setVisibility(View.VISIBLE);
					binding.llDrawView
							.setVisibility(View.VISIBLE);
					// Text placement starts from the committed image.
					BrushResources.workingBitmap = sourceBitmap;
					if (textOverlay != null) {

						// Removes any earlier text overlay so that only one TextStickerView lives
						// in llDrawView at a time.
						binding.llDrawView
								.removeAllViews();
						textOverlay.destroyDrawingCache();
					}
					textOverlay = new TextStickerView(this);
					textOverlay.setDrawingCacheEnabled(true);

					// Sizes the text layer to the image as fitted into the editor frame, so
					// stickers line up with the picture. Each scaleToCanvas call builds a new
					// scaled bitmap.
					FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
							scaleToCanvas().getWidth(), scaleToCanvas().getHeight());
					params.gravity = Gravity.CENTER;

					binding.llDrawView.setLayoutParams(params);

					binding.llDrawView
							.addView(textOverlay);
					return;
				case 1:

					// The Draw and Crop buttons do not keep a tool open here, because the work
					// happens in another activity or in the popup menu, so currentTool goes back
					// to 99.
					currentTool = 99;
					binding.ivNext
							.setBackgroundResource(R.drawable.done_change);
					Intent drawIntent = new Intent(getApplicationContext(),
							DrawActivity.class);
					startActivityForResult(drawIntent, drawRequestCode);
					ImageEditorActivity.this.overridePendingTransition(0, 0);
					return;
				case 2:
					currentTool = 99;
					binding.ivNext
							.setBackgroundResource(R.drawable.done_change);
					showCropMenu(caller);
					return;
				case 3:
					binding.tvTitle
							.setText("Orientation");
					binding.hsThumbImage
							.setVisibility(View.GONE);

					binding.llRotate
							.setVisibility(View.VISIBLE);
					rotateMode = true;
					// Builds a fresh transform helper each time the orientation tool opens. The
					// flip buttons call into this instance, so a flip needs the tool to have been
					// opened first.
					transformHelper = new ImageTransforms(
							this);
					binding.ivPreview.setVisibility(View.GONE);
					binding.flExtraSupport
							.setVisibility(View.VISIBLE);
					orientationMode = true;
					BrushResources.workingBitmap = sourceBitmap;
					AnimationUtils.loadAnimation(this, R.anim.r_left);
					// Resets the rotation angles and both flip sign pairs, so that the first
					// animation starts from an unrotated, unflipped view.
					rotation = 0;
					rotationTarget = 90;

					scaleX = 1.0f;
					scaleY = -1.0f;
					flipScaleX = 1.0f;
					flipScaleY = -1.0f;
					binding.ivExtraSupport
							.setImageBitmap(sourceBitmap);
					BrushResources.workingBitmap = sourceBitmap;
					return;
				}
				return;
			}
		}

		for (int itemIndex = 0; itemIndex < stickerItems.size(); itemIndex++) {
			if (caller == stickerItems.get(itemIndex)) {
				binding.ivPreview.setImageBitmap(null);

				Bitmap stickerBitmap = stickerManager.getBitmap(itemIndex);
			}
		}

		// Stroke sizes grow in steps of 20. Row 0 gives 20, row 1 gives 40 and row 2 gives 60. The
		// clicked row is highlighted and all others are cleared.
		for (int storkeButtonIndex = 0; storkeButtonIndex < strokeSizeItems
				.size(); storkeButtonIndex++) {
			if (caller == strokeSizeItems.get(storkeButtonIndex)) {

				strokeSizeItems.get(storkeButtonIndex).setBackgroundResource(
						R.drawable.crop_selection);
				BrushResources.strokeSize = 20 * (storkeButtonIndex + 1);
				paintView
						.setStroke(BrushResources.strokeSize);
			} else {
				strokeSizeItems.get(storkeButtonIndex).setBackgroundResource(
						R.drawable.crop_deselection);
			}
		}

		// Aspect ratio rows pass their list position to applyAspectRatio on the crop view.
		for (int cropItemIndex = 0; cropItemIndex < cropRatioItems.size(); cropItemIndex++) {
			if (caller == cropRatioItems.get(cropItemIndex)) {
				ImageTransforms.applyAspectRatio(cropItemIndex,
						binding.cropImage);
				continue;
			}
		}

		for (int strokeWidthIndex = 0; strokeWidthIndex < strokeItems.size(); strokeWidthIndex++) {
			if (caller == strokeItems.get(strokeWidthIndex)) {

				paintView.setStroke(strokeWidthIndex);
				strokeItems.get(strokeWidthIndex).setBackgroundResource(
						R.drawable.crop_selection);
			} else {
				strokeItems.get(strokeWidthIndex).setBackgroundResource(
						R.drawable.crop_deselection);
			}
		}

		for (int colorIndex = 0; colorIndex < colorItems.size(); colorIndex++) {
			if (caller == colorItems.get(colorIndex)) {
				paintView
						.setPaintColor(colorIndex);
				colorItems.get(colorIndex).setBackgroundResource(
						R.drawable.crop_selection);
			} else {
				colorItems.get(colorIndex).setBackgroundResource(
						R.drawable.crop_deselection);
			}
		}

		// Brush rows set both the shared strokeWidth, taken from BrushResources.strokeSizes at the
		// same index, and the paint view's stroke.
		for (int brushIndex = 0; brushIndex < brushItems.size(); brushIndex++) {
			if (caller == brushItems.get(brushIndex)) {

				brushItems.get(brushIndex).setBackgroundResource(
						R.drawable.crop_selection);
				BrushResources.strokeWidth = BrushResources.strokeSizes[brushIndex];
				paintView.setStroke(brushIndex);
			} else {
				brushItems.get(brushIndex).setBackgroundResource(
						R.drawable.crop_deselection);
			}
		}

		// Only the four orientation buttons produce a new image. Any other view returns before
		// workingBitmap is touched.
		Bitmap resultBitmap = null;

		if (caller.getId() == R.id.btnRotateLeft) {
			orientationMode = false;
			// Switches back from the flip frame to the rotate frame, carrying the flipped working
			// image across and restarting the angles from 0.
			if (flipped) {
				binding.flExtraSupport
						.setVisibility(View.VISIBLE);
				binding.flExtraSupport1
						.setVisibility(View.GONE);
				binding.ivExtraSupport
						.setImageBitmap(BrushResources.workingBitmap);
				binding.ivExtraSupport1
						.setImageBitmap(null);
				flipped = false;
				rotation = 0;
				rotationTarget = 90;
			}

			// Rotate left animates from the old angle down by 90. Starting at 0, the first press
			// animates 0 to -90 and leaves rotation at -90 and rotationTarget at 0.
			rotation -= 90;
			rotationTarget -= 90;
			RotateAnimation rotateAnimLeft = new RotateAnimation(rotationTarget,
					rotation, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			rotateAnimLeft.setDuration(300);
			rotateAnimLeft.setFillAfter(true);
			rotateAnimLeft.setFillEnabled(true);
			binding.ivExtraSupport
					.startAnimation(rotateAnimLeft);
			resultBitmap = ImageTransforms.rotateBitmap(2);

		} else if (caller.getId() == R.id.btnRotateRight) {
			orientationMode = false;
			if (flipped) {
				binding.flExtraSupport
						.setVisibility(View.VISIBLE);
				binding.flExtraSupport1
						.setVisibility(View.GONE);
				binding.ivExtraSupport
						.setImageBitmap(BrushResources.workingBitmap);
				binding.ivExtraSupport1
						.setImageBitmap(null);
				flipped = false;
				rotation = 0;
				rotationTarget = 90;
			}

			// Rotate right animates from the old angle up by 90, then moves both angles on.
			// Starting at 0, the first press animates 0 to 90 and leaves rotation at 90 and
			// rotationTarget at 180.
			RotateAnimation rotateAnimRight = new RotateAnimation(rotation,
					rotationTarget, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			rotateAnimRight.setDuration(300);
			rotateAnimRight.setFillAfter(true);
			rotation += 90;
			rotationTarget = rotation + 90;
			rotateAnimRight.setFillEnabled(true);
			binding.ivExtraSupport
					.startAnimation(rotateAnimRight);
			resultBitmap = ImageTransforms.rotateBitmap(1);

		} else if (caller.getId() == R.id.btnFlipHorizantal) {

			// The first flip after opening the tool or after a rotation moves the working image
			// into the flip frame and resets both sign pairs to 1 and -1.
			if (!flipped || orientationMode) {

				binding.flExtraSupport1
						.setVisibility(View.VISIBLE);
				binding.flExtraSupport
						.setVisibility(View.GONE);
				binding.ivExtraSupport1
						.setImageBitmap(BrushResources.workingBitmap);
				binding.ivExtraSupport
						.setImageBitmap(null);
				orientationMode = false;
				flipped = true;

				flipScaleX = 1.0f;
				flipScaleY = -1.0f;

				scaleX = 1.0f;
				scaleY = -1.0f;
			}

			// The x-axis animates from flipScaleX to flipScaleY. The y-axis term runs from scaleX
			// to -scaleY, so with no vertical flip it stays at 1, and after a vertical flip
			// (scaleX -1, scaleY 1) it stays at -1.
			ScaleAnimation horizontalAnim = new ScaleAnimation(flipScaleX,
					flipScaleY, scaleX, -scaleY, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			horizontalAnim.setDuration(500);
			horizontalAnim.setFillAfter(true);
			horizontalAnim.setFillEnabled(true);
			binding.flExtraSupport1
					.startAnimation(horizontalAnim);
			binding.flExtraSupport1
					.setSaveEnabled(true);

			// Swaps the x signs so the next horizontal flip animates back. For example, 1 to -1
			// now becomes -1 to 1 next time.
			tempScaleX = flipScaleY;
			flipScaleY = flipScaleX;
			flipScaleX = tempScaleX;
			resultBitmap = transformHelper.flipBitmap(2);

		} else if (caller.getId() == R.id.btnFlipVertical) {

			if (!flipped || orientationMode) {

				binding.flExtraSupport1
						.setVisibility(View.VISIBLE);
				binding.flExtraSupport
						.setVisibility(View.GONE);
				binding.ivExtraSupport1
						.setImageBitmap(BrushResources.workingBitmap);
				binding.ivExtraSupport
						.setImageBitmap(null);
				orientationMode = false;
				flipped = true;

				flipScaleX = 1.0f;
				flipScaleY = -1.0f;

				scaleX = 1.0f;
				scaleY = -1.0f;
			}

			// Mirrors the horizontal case. The x-axis stays at its current sign, and the y-axis
			// animates from scaleX to scaleY, after which the two are swapped.
			ScaleAnimation verticalAnim = new ScaleAnimation(flipScaleX, -flipScaleY,
					scaleX, scaleY, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			verticalAnim.setDuration(500);
			verticalAnim.setFillAfter(true);
			verticalAnim.setFillEnabled(true);
			binding.flExtraSupport1
					.startAnimation(verticalAnim);
			binding.flExtraSupport1
					.setSaveEnabled(true);

			tempY = scaleY;
			scaleY = scaleX;
			scaleX = tempY;
			resultBitmap = transformHelper.flipBitmap(1);
		} else {
			return;
		}
		// The result of the transform call becomes the shared working image that a later commit
		// will adopt.
		BrushResources.workingBitmap = resultBitmap;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progressValue,
								  boolean fromTouch) {
	}

	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	/**
	 * Opens a colour picker seeded with blue. Confirming applies the colour to textOverlay, which
	 * exists only after the text tool has been opened.
	 */
	View.OnClickListener colorPickClickListener = new View.OnClickListener() {
		public void onClick(View view) {

			binding.flTextWork.setVisibility(View.GONE);
			int col = Color.BLUE; // default

			AmbilWarnaDialog colorPicker = new AmbilWarnaDialog(ImageEditorActivity.this, col,
				new AmbilWarnaDialog.OnAmbilWarnaListener() {
					public void onCancel(AmbilWarnaDialog dialog) {
					}

					public void onOk(AmbilWarnaDialog dialog, int col) {
						textOverlay.setTextColor(col);
					}
				});
			colorPicker.show();
		}
	};

	/**
	 * Shows the text entry panel at the height given by middle_fortext_height. It marks the next
	 * confirm as adding a new sticker.
	 */
	View.OnClickListener showTextClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			binding.flTextWork.setVisibility(View.VISIBLE);
			int heightPixel = (int) getResources().getDimension(
					R.dimen.middle_fortext_height);
			LinearLayout.LayoutParams flTextWorkParam = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					heightPixel);
			flTextWorkParam.gravity = Gravity.BOTTOM;

			binding.flTextWork
					.setLayoutParams(flTextWorkParam);
			binding.rlForText.setVisibility(View.VISIBLE);
			binding.llForFont.setVisibility(View.GONE);
			isTextAddMode = true;
		}
	};

	Boolean isTextAddMode = false;

	/**
	 * Opens the same panel in edit mode, pre-fills it with the overlay's current text and puts the
	 * cursor at the end.
	 */
	View.OnClickListener editTextClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			isTextAddMode = false;
			binding.flTextWork.setVisibility(View.VISIBLE);
			int heightPixel = (int) getResources().getDimension(
					R.dimen.middle_fortext_height);

			LinearLayout.LayoutParams flTextWorkParam = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					heightPixel);
			flTextWorkParam.gravity = Gravity.BOTTOM;

			binding.flTextWork.setLayoutParams(flTextWorkParam);
			binding.llForFont.setVisibility(View.GONE);
			binding.rlForText.setVisibility(View.VISIBLE);
			binding.edText.setText(textOverlay.text);
			binding.edText.setSelection(binding.edText.getText().length());
		}
	};

	/**
	 * On confirm, add mode creates a sticker and then sets its text, while edit mode only replaces
	 * the text. Both modes clear the field and hide the soft keyboard.
	 */
	View.OnClickListener confirmTextClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			binding.flTextWork.setVisibility(View.GONE);
			binding.llForFont.setVisibility(View.GONE);
			binding.rlForText.setVisibility(View.GONE);
			if (textOverlay != null) {
				if(isTextAddMode){
					textOverlay.addSticker();
					textOverlay.setTypeText("" + binding.edText.getText());
				}else{
					textOverlay.setTypeText("" + binding.edText.getText());
				}
			}
			binding.edText.setText("");
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(binding.edText.getWindowToken(), 0);
		}
	};

	View.OnClickListener clearTextClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			textOverlay.removeSelected();
		}
	};

	/**
	 * Shows the font list in the taller font panel. A new FontListAdapter is built on every open,
	 * and its row position is later passed to setTextTypeface.
	 */
	View.OnClickListener fontClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			binding.flTextWork.setVisibility(View.VISIBLE);
			int heightPixel = (int) getResources().getDimension(
					R.dimen.middle_fortextfont_height);
			LinearLayout.LayoutParams flTextWorkParam = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					heightPixel);
			flTextWorkParam.gravity = Gravity.BOTTOM;

			binding.flTextWork.setLayoutParams(flTextWorkParam);
			binding.llForFont.setVisibility(View.VISIBLE);
			binding.rlForText.setVisibility(View.GONE);
			FontListAdapter fontListAdapter = new FontListAdapter(ImageEditorActivity.this);
			binding.lvTextFont.setAdapter(fontListAdapter);
		}
	};

	// Trims fully transparent borders from the bitmap
	public static Bitmap cropTransparent(Bitmap sourceBitmap) {

		Bitmap resultBitmap = null;
		int bottom = -1;
		int left = -1;
		int right = -1;
		int top = -1;
		int imageHeight, imageWidth;

		imageHeight = sourceBitmap.getHeight();
		imageWidth = sourceBitmap.getWidth();

		for (int x = 0; x < imageWidth; x++) {
			// Once a column has produced the left edge, the outer loop stops, because the inner
			// break only leaves the row scan.
			if (left != -1)
				break;
			for (int y = 0; y < imageHeight; y++) {

				if (sourceBitmap.getPixel(x, y) != Color.TRANSPARENT) {

					left = x;
					break;
				}
			}
		}

		for (int x = imageWidth - 1; x >= 0; x--) {
			if (right != -1)
				break;
			for (int y = 0; y < imageHeight; y++) {
				if (sourceBitmap.getPixel(x, y) != Color.TRANSPARENT) {
					right = x;
					break;
				}
			}
		}
		for (int y = 0; y < imageHeight; y++) {
			if (top != -1)
				break;
			for (int x = 0; x < imageWidth; x++) {
				if (sourceBitmap.getPixel(x, y) != Color.TRANSPARENT) {

					top = y;
					break;

				}
			}
		}
		for (int y = imageHeight - 1; y >= 0; y--) {
			if (bottom != -1)
				break;
			for (int x = 0; x < imageWidth; x++) {
				if (sourceBitmap.getPixel(x, y) != Color.TRANSPARENT) {
					bottom = y;
					break;
				}
			}
		}

		// Adds 1 to the widths because right and bottom are inclusive pixel indices.
		resultBitmap = Bitmap.createBitmap(sourceBitmap, left, top, right - left + 1,
				bottom - top + 1);

		return resultBitmap;
	}

	/**
	 * Snapshots the editor frame with all its layers, then trims transparent margins so the result
	 * matches the visible picture. The drawing cache is copied before it is destroyed, so the
	 * returned bitmap stays valid.
	 */
	public static Bitmap captureView(ImageEditorBinding binding) {

		binding.flImgEditor.postInvalidate();
		binding.flImgEditor.setDrawingCacheEnabled(true);
		binding.flImgEditor.buildDrawingCache();
		capturedBitmap = Bitmap
				.createBitmap(binding.flImgEditor.getDrawingCache());

		capturedBitmap = cropTransparent(capturedBitmap);

		binding.flImgEditor.destroyDrawingCache();
		return capturedBitmap;
	}

	/**
	 * Fits sourceBitmap inside the editor frame while keeping its aspect ratio, using integer
	 * arithmetic. With a 1080 by 1200 frame, a 2000 by 1000 image gives a height of 1000*1080/2000
	 * = 540, so the result is 1080 by 540. A 1000 by 3000 image gives a width of 1000*1200/3000 =
	 * 400, so the result is 400 by 1200. The frame must already be laid out, or its width and
	 * height are zero.
	 */
	public Bitmap scaleToCanvas() {

		int width = binding.flImgEditor.getWidth();
		int height = binding.flImgEditor.getHeight();
		int bitmapWidth = sourceBitmap.getWidth();
		int bitmapHeight = sourceBitmap.getHeight();
		if (bitmapWidth >= bitmapHeight) {
			int newHeight = bitmapHeight * width / bitmapWidth;
			if (newHeight > height) {

				width = width * height / newHeight;
			} else {
				height = newHeight;
			}
		} else {
			int newWidth = bitmapWidth * height / bitmapHeight;
			if (newWidth > width) {

				height = height * width / newWidth;
			} else {
				width = newWidth;
			}
		}

		scaledBitmap = Bitmap.createScaledBitmap(sourceBitmap, width, height,
				true);
		return scaledBitmap;
	}

	/**
	 * Applies the effect whose index is stored in the clicked view's tag, working from
	 * sourceBitmap on a background task behind a non-cancelable progress dialog. Tag 0 returns the
	 * source unchanged, tags 1 to 5 return a new ARGB_4444 bitmap, and any other tag yields null.
	 */
	OnClickListener effectClickListener = new OnClickListener() {
		@SuppressLint("StaticFieldLeak")
		public void onClick(View effectButton) {
			final int effectIndex = Integer.parseInt("" + effectButton.getTag());

			new AsyncTask<Void, Void, Bitmap>() {
				ProgressDialog progressDialog;

				@Override
				protected Bitmap doInBackground(Void... params) {
					// Looper.prepare throws if the thread already has a Looper, so it is called
					// only when the worker thread has none.
					if (Looper.myLooper() == null) {
						Looper.prepare();
					}
					Bitmap resultBitmap = null;
					Bitmap inputBitmap = sourceBitmap;
					int imgWidth = inputBitmap.getWidth();
					int imgHeight = inputBitmap.getHeight();
					OilFilter oilFilter = null;
					MotionBlurOp motionBlur = null;

					if (effectIndex != 0) {
						switch (effectIndex) {
							case 1:
								return new BitmapBlur(ImageEditorActivity.this).blur(sourceBitmap, 10);
							case 2:

								motionBlur = new MotionBlurOp(20, 0, 0, 0);
								// Each pixel-filter case copies the bitmap into an int array, runs
								// the filter over the stated width and height, and rebuilds a
								// bitmap from the array.
								int[] lightPixels = AndroidUtils.bitmapToIntArray(sourceBitmap);
								lightPixels = motionBlur.filter(lightPixels, imgWidth, imgHeight);

								return Bitmap.createBitmap(lightPixels, imgWidth, imgHeight, Bitmap.Config.ARGB_4444);
							case 3:

								motionBlur = new MotionBlurOp(-30, 0, 20, 0);
								motionBlur.setCentre(0, 0.5f);
								int[] warmPixels = AndroidUtils.bitmapToIntArray(sourceBitmap);
								warmPixels = motionBlur.filter(warmPixels, imgWidth, imgHeight);

								return Bitmap.createBitmap(warmPixels, imgWidth, imgHeight, Bitmap.Config.ARGB_4444);
							case 4:

								motionBlur = new MotionBlurOp(0, 0, 0, 0.2f);
								int[] pixelData = AndroidUtils.bitmapToIntArray(sourceBitmap);
								pixelData = motionBlur.filter(pixelData, imgWidth, imgHeight);

								return Bitmap.createBitmap(pixelData, imgWidth, imgHeight, Bitmap.Config.ARGB_4444);
							case 5:
								oilFilter = new OilFilter();
								oilFilter.setRange(10);
								oilFilter.setLevels(25);
								int[] embossPixels = AndroidUtils.bitmapToIntArray(sourceBitmap);
								oilFilter.filter(embossPixels, imgWidth, imgHeight);

								return Bitmap.createBitmap(embossPixels, imgWidth, imgHeight, Bitmap.Config.ARGB_4444);
						}
					} else {
						resultBitmap = inputBitmap;
					}
					return resultBitmap;
				}

				@Override
				protected void onPostExecute(Bitmap result) {
					progressDialog.dismiss();
					effectView.setImageBitmap(result);
					effectBitmap = result;
				}

				@Override
				protected void onPreExecute() {
					progressDialog = new ProgressDialog(ImageEditorActivity.this);
					progressDialog.setCancelable(false);
					progressDialog.show();
				}
			}.execute();
		}
	};

	/**
	 * Done does not save directly. It records "SAVE" and raises an ad event, and onAdDismissed
	 * carries out the save or commit.
	 */
	OnClickListener saveClickListener = new OnClickListener() {
		public void onClick(View v) {
			pendingAction = "SAVE";
			adManager.trackAdEvent(9);

		}
	};

	/**
	 * Applies a colour filter chosen by the view's tag, indexing BrushResources.filterParams. It
	 * runs synchronously on the main thread and shows the result in the effect overlay.
	 */
	OnClickListener colorFilterClickListener = new OnClickListener() {
		public void onClick(View v) {
			int filterIndex = Integer.parseInt("" + v.getTag());
			Bitmap filteredBitmap = new ColorFilter().apply(sourceBitmap, BrushResources.filterParams[filterIndex]);
			effectView.setImageBitmap(filteredBitmap);
			effectBitmap = filteredBitmap;
		}
	};

	/**
	 * Euclidean distance between the first two pointers. The event must carry at least two
	 * pointers.
	 */
	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	/**
	 * Stores in the given point the centre between the first two pointers, which serves as the
	 * pinch zoom pivot.
	 */
	private void midPoint(PointF point, MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}

	float[] pointerCoords = null;

	/**
	 * Shows the crop options menu as a popup list. The entries are in order Crop, Free Hand and
	 * Draw, and their positions map to the cases in toolItemClickListener.
	 */
	private void showCropMenu(View view) {
		String[] menuItems;
		ArrayList<String> items = new ArrayList<>();
		items.add("Crop ");
		items.add("Free Hand");
		items.add("Draw ");
		menuItems = new String[items.size()];
		items.toArray(menuItems);

		cropPopup = new PopupWindow(this);
		cropPopup.setBackgroundDrawable(new BitmapDrawable(BitmapFactory
				.decodeResource(getResources(), R.drawable.popup_bg)));

		LinearLayout popupLayout = new LinearLayout(getApplicationContext());
		popupLayout.setPadding(5, 5, 5, 30);

		ListView listView = new ListView(getApplicationContext());
		listView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
		listView.setOnItemClickListener(this.toolItemClickListener);
		IconListAdapter adapter = new IconListAdapter(this, menuItems,
				new int[] { R.drawable.crop_normal_icon, R.drawable.crop_free_hand_icon, R.drawable.crop_paint_icon });
		listView.setAdapter(adapter);
		popupLayout.addView(listView);
		cropPopup.setFocusable(true);
		// The popup width is 220 by default, 270 on screens taller than 1000 pixels and 150 on
		// screens shorter than 490 pixels.
		cropPopup.setWidth(220);
		if (screenHeight > 1000)
			cropPopup.setWidth(270);
		else if (screenHeight < 490)
			cropPopup.setWidth(150);
		cropPopup.setHeight(LayoutParams.WRAP_CONTENT);
		cropPopup.setContentView(popupLayout);
		// Anchors the popup near the right edge. On a 1080 wide screen with a 270 wide popup, the
		// x offset is 1080 - (270 - 50) = 860, and the y offset is 130 from the bottom.
		cropPopup
				.showAtLocation(view, Gravity.BOTTOM | Gravity.LEFT, screenWidth
						- (cropPopup.getWidth() - 50), 130);
	}

	/**
	 * One request code is shared by both external crop screens, so their results cannot be told
	 * apart, and both are handled alike.
	 */
	private int cropActivityRequest = 777;

	/**
	 * Position 0 opens the inline crop panel as tool 4, while positions 1 and 2 hand off to the
	 * freehand crop and paint crop activities.
	 */
	private AdapterView.OnItemClickListener toolItemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			cropPopup.dismiss();
			Intent cropIntent;
			switch (position) {
				case 0:
					currentTool = 4;
					binding.tvTitle
							.setText("Crop");
					binding.hsThumbImage
							.setVisibility(View.GONE);
					binding.llCrop
							.setVisibility(View.VISIBLE);

					DisplayMetrics screenMetrics = new DisplayMetrics();
					getWindowManager().getDefaultDisplay().getMetrics(screenMetrics);
					binding.cropImage
							.setImageBitmap(BrushResources.workingBitmap);
					binding.cropImage
							.setVisibility(View.VISIBLE);
					binding.flCropView
							.setVisibility(View.VISIBLE);

					// Clears aspect ratio rows left from an earlier visit before rebuilding them,
					// so the list and its views do not hold duplicates.
					if (cropRatioItems.size() > 0) {
						cropRatioItems.clear();
						binding.llCropAspectRatio.removeAllViews();
					}
					populateCropItems();
					binding.ivNext
							.setBackgroundResource(R.drawable.done_change);
					return;
				case 1:
					cropIntent = new Intent(getApplicationContext(),
							FreeCropActivity.class);
					startActivityForResult(cropIntent, cropActivityRequest);
					ImageEditorActivity.this.overridePendingTransition(0, 0);
					return;
				case 2:
					cropIntent = new Intent(getApplicationContext(),
							PaintAndCropActivity.class);
					startActivityForResult(cropIntent, cropActivityRequest);
					ImageEditorActivity.this.overridePendingTransition(0, 0);
					return;
			}
		}
	};

	/**
	 * Adds one text row per entry in BrushResources.cropRatios, passing cropRatioItems to the
	 * factory with each row.
	 */
	private void populateCropItems() {
		ItemViewFactory factory = new ItemViewFactory(this);
		for (int i = 0; i < BrushResources.cropRatios.length; i++) {
			binding.llCropAspectRatio
					.addView(factory.createTextItem(i, cropRatioItems));
		}
	}

	/**
	 * Adds one image button per entry in BrushResources.itemImages to the menu bar, passing
	 * toolViews to the factory with each button.
	 */
	private void populateEffectItems() {
		ItemViewFactory factory = new ItemViewFactory(this);
		for (int i = 0; i < BrushResources.itemImages.length; i++) {
			binding.llMenuContainer
					.addView(factory.createImageItem(i, toolViews));
		}
	}

	/**
	 * Decodes the file in two passes. The first pass reads only its size; the second decodes it
	 * downsampled by the larger of width and height divided by the screen width. For a 4000 by
	 * 3000 file on a 1080 wide screen, that is max(3, 2) = 3. A centre-fit matrix then gives the
	 * scale factors, entries 0 and 4 of the matrix, that fit the image into a square with sides
	 * the width of the screen. Any exception is swallowed and null is returned.
	 */
	private Bitmap decodeSampledBitmap(String filePath) {
		Bitmap resultBitmap = null;
		try {
			InputStream inputStream = new FileInputStream(filePath);
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(inputStream, null, options);
			inputStream.close();
			int sampleWidth = options.outWidth;
			int sampleHeight = options.outHeight;
			inputStream = new FileInputStream(filePath);

			options = new BitmapFactory.Options();
			options.inSampleSize = Math.max(sampleWidth
					/ BrushResources.screenWidth, sampleHeight
					/ BrushResources.screenWidth);
			Bitmap sampledBitmap = BitmapFactory.decodeStream(inputStream, null,
					options);
			inputStream.close();

			Matrix scaleMatrix = new Matrix();
			scaleMatrix.setRectToRect(new RectF(0, 0, sampledBitmap
					.getWidth(), sampledBitmap.getHeight()), new RectF(0, 0,
					BrushResources.screenWidth, BrushResources.screenWidth),
					Matrix.ScaleToFit.CENTER);

			float[] matrixValues = new float[9];
			scaleMatrix.getValues(matrixValues);
			resultBitmap = Bitmap
					.createScaledBitmap(
							sampledBitmap,
							(int) (sampledBitmap.getWidth() * matrixValues[0]),
							(int) (sampledBitmap.getHeight() * matrixValues[4]),
							true);
		} catch (Exception e) {
		}
		return resultBitmap;
	}

	/**
	 * Wires the views and sizes the image frames. screenWidth must already be set, because the
	 * main and both orientation frames are made square with sides of that width.
	 */
	private void bindListeners() {
		binding.ivNext.setOnClickListener(saveClickListener); // Done

		drawingFrame = binding.flImgEditor;
		FrameLayout.LayoutParams flSubMainParam = new FrameLayout.LayoutParams(
				screenWidth, screenWidth, Gravity.CENTER);
		binding.flSubMain.setLayoutParams(flSubMainParam);

		// Creates the effect overlay in code and keeps it invisible until an effect is applied.
		effectView = new EffectImageView(this);
		effectView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		binding.flMain.addView(effectView);
		effectView.setVisibility(View.INVISIBLE);

		FrameLayout.LayoutParams flExtraSupportParam = new FrameLayout.LayoutParams(
				screenWidth, screenWidth, Gravity.CENTER);
		binding.flExtraSupport
				.setLayoutParams(flExtraSupportParam);

		FrameLayout.LayoutParams flExtraSupport1Param = new FrameLayout.LayoutParams(
				screenWidth, screenWidth, Gravity.CENTER);
		binding.flExtraSupport1
				.setLayoutParams(flExtraSupport1Param);

		// The gesture overlay sends finished strokes to onGesturePerformed, which draws them with
		// this renderer.
		strokeRenderer = new StrokeRenderer(getApplicationContext());
		binding.gestureOverlay
				.addOnGesturePerformedListener(this);

		binding.btnRotateRight
				.setOnClickListener(this);
		binding.btnRotateLeft
				.setOnClickListener(this);
		binding.btnFlipHorizontal
				.setOnClickListener(this);
		binding.btnFlipVertical
				.setOnClickListener(this);

		binding.btnAddText
				.setOnClickListener(showTextClickListener);
		binding.btnEditText
				.setOnClickListener(editTextClickListener);
		binding.btnDeleteText
				.setOnClickListener(clearTextClickListener);
		binding.btnTextDone
				.setOnClickListener(confirmTextClickListener);
		binding.btnFontText
				.setOnClickListener(fontClickListener);
		binding.btnColorText
				.setOnClickListener(colorPickClickListener);
		binding.lvTextFont
				.setOnItemClickListener(new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View itemView,
											int position, long id) {
						textOverlay.setTextTypeface(position);

						binding.flTextWork
								.setVisibility(View.GONE);
						binding.llForFont
								.setVisibility(View.GONE);
						binding.rlForText
								.setVisibility(View.GONE);
					}
				});

		binding.flMatContainer
				.setOnTouchListener(this);
		binding.ivMatrix.setOnTouchListener(this);
	}

	/**
	 * Same capture as captureView, but made on the static frame reference, so it works from
	 * outside an instance once bindListeners has run.
	 */
	public static Bitmap captureDrawingFrame() {

		drawingFrame.postInvalidate();
		drawingFrame.setDrawingCacheEnabled(true);
		drawingFrame.buildDrawingCache();
		capturedBitmap = Bitmap
				.createBitmap(drawingFrame.getDrawingCache());

		capturedBitmap = cropTransparent(capturedBitmap);

		drawingFrame.destroyDrawingCache();
		return capturedBitmap;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Lets the window extend past the screen decor.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

		binding = DataBindingUtil.setContentView(this, R.layout.lay_image_editor);

		// The ad manager must exist before any Done or Back press, because both go through
		// trackAdEvent.
		adManager = new AdManager(this, this);
		addBannerAd();

		DisplayMetrics screenMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(screenMetrics);
		// The screen size is stored both locally and in BrushResources before bindListeners and
		// loadInputImage, both of which use the width.
		screenWidth = BrushResources.screenWidth = screenMetrics.widthPixels;
		screenHeight = BrushResources.screenHeight = screenMetrics.heightPixels;

		Intent intent = getIntent();
		intent.getStringExtra("imguri");
		// The "output" extra is required for saving, because saveResultImage opens a stream on
		// this path.
		outputPath = intent.getStringExtra("output");

		bindListeners();

		binding.tvTitle.setText("Photo Editor");

		initImageLoader();
		// Sets the default source file before loadInputImage, whose fallback branch reads it.
		photoFile = new File(getFilesDir(), "temp_photo.jpg");
		loadInputImage();
		populateEffectItems();
		binding.ivBack.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				onBackPressed();
			}
		});

	}

	/**
	 * Configures the image loader once per activity instance, with memory and disk caching,
	 * RGB_565 bitmaps, a 400 ms fade-in and a weak-reference memory cache.
	 */
	private void initImageLoader() {
		if (imageLoader == null) {
			DisplayImageOptions.Builder imgOptionsBuilder = new DisplayImageOptions.Builder();
			imgOptionsBuilder.cacheInMemory(true);
			imgOptionsBuilder.cacheOnDisk(true);
			imgOptionsBuilder.bitmapConfig(Bitmap.Config.RGB_565);
			imgOptionsBuilder
					.displayer(new FadeInBitmapDisplayer(400));
			DisplayImageOptions displayOptions = imgOptionsBuilder.build();

			ImageLoaderConfiguration.Builder configBuilder =
					new ImageLoaderConfiguration.Builder(
							getApplicationContext());
			configBuilder
					.memoryCache(new WeakMemoryCache());
			configBuilder.defaultDisplayImageOptions(displayOptions);
			ImageLoaderConfiguration imgConfig = configBuilder.build();

			imageLoader = ImageLoader.getInstance();
			imageLoader.init(imgConfig);
		}
	}

	private void addBannerAd() {
		View bannerAd = adManager.createBannerAd("BANNER");
		if (bannerAd != null) {
			binding.llBanner.addView(bannerAd);
		}
	}

	/**
	 * The "mpath" extra, when present, is parsed both as the uri and as the file to decode.
	 * Without it, the default temp file is used.
	 */
	private void loadInputImage() {
		if (getIntent().getStringExtra("mpath") != null) {
			imageUri = Uri.parse(getIntent().getStringExtra("mpath"));
			String filePath = getIntent().getStringExtra("mpath");
			photoFile = new File(filePath);
		} else
			imageUri = Uri.parse(photoFile.getAbsolutePath());

		// Without "backcolor" the background is opaque white.
		backColor = getIntent().getIntExtra("backcolor", Color.WHITE);
		binding.flSubMain.setBackgroundColor(this.backColor);
		// The decoded image becomes both the committed source and the shared working image, and is
		// shown in the preview.
		sourceBitmap = decodeSampledBitmap(photoFile.getAbsolutePath());

		BrushResources.workingBitmap = sourceBitmap;
		binding.ivPreview.setImageBitmap(BrushResources.workingBitmap);
	}

	private boolean saveResultImage() {
		// The saved picture is the live frame composition, trimmed to its non-transparent bounds,
		// not sourceBitmap itself.
		capturedBitmap = captureView(binding);
		File outputImageFile = new File(outputPath);
		FileOutputStream outputStream = null;
		try {
			// imageUri is set before writing, so onAdDismissed returns the output path. The JPEG
			// is written at quality 100. Returns whether the file was written.
			imageUri = Uri.parse("file://" + outputImageFile.getPath());
			outputStream = new FileOutputStream(new File(outputPath));
			binding.flSubMain.setDrawingCacheEnabled(true);
			boolean written = capturedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
			outputStream.flush();
			// If compress or close throws, the catch below closes the stream if it was opened and
			// reports failure.
			outputStream.close();
			return written;
		} catch (Exception e) {
			try {
				if (outputStream != null)
					outputStream.close();
			} catch (Exception closeError) {
			}
			return false;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.gc();
	}

	/**
	 * Back never finishes the activity directly. It closes an open tool, and with no tool open it
	 * goes through the ad callback as "BACK".
	 */
	@Override
	public void onBackPressed() {
		resetToolState();
	}

	/**
	 * Closes the current tool. If pendingSave is set, the tool's output is committed to
	 * sourceBitmap; otherwise its changes are discarded and the working image goes back to
	 * sourceBitmap. In both cases currentTool ends at 99.
	 */
	public void resetToolState() {
		binding.tvTitle.setText("Photo Editor");

		switch (currentTool) {
			case 0:
				binding.hsThumbImage.setVisibility(View.VISIBLE);
				binding.llText.setVisibility(View.GONE);
				binding.flTextWork.setVisibility(View.GONE);
				break;

			case 1:
				binding.hsThumbImage.setVisibility(View.VISIBLE);
				binding.hsThumbResult
						.setVisibility(View.GONE);

				// Drops the sticker rows so they are rebuilt the next time the panel opens.
				stickerItems.clear();
				binding.llHorizonResult
						.removeAllViews();
				break;

			case 2:
				break;

			case 3:
				binding.hsThumbImage.setVisibility(View.VISIBLE);
				binding.llRotate.setVisibility(View.GONE);
				binding.ivPreview.setVisibility(View.VISIBLE);
				break;

			case 4:
				binding.hsThumbImage.setVisibility(View.VISIBLE);
				binding.llCrop.setVisibility(View.GONE);
				binding.cropImage.setVisibility(View.GONE);
				binding.flCropView.setVisibility(View.GONE);
				cropRatioItems.clear();
				binding.llCropAspectRatio
						.removeAllViews();
				break;


			// With no tool open, Back is passed on to the ad flow. pendingSave is false on this
			// path, so the discard branch below also runs before the ad callback finishes the
			// activity.
			case 99:
				pendingAction = "BACK";
				adManager.trackAdEvent(0);
				break;
		}

		if (pendingSave) {

			if (rotateMode) {
				binding.ivPreview.setImageBitmap(null);

				binding.ivExtraSupport.setImageBitmap(null);
				binding.ivExtraSupport1.setImageBitmap(null);
				binding.flExtraSupport.setVisibility(View.GONE);
				binding.flExtraSupport1
						.setVisibility(View.GONE);
				rotateMode = false;

				// Zero-length animations with fill-after replace the rotate and flip transforms
				// left on the frames, returning the views to an untransformed state.
				RotateAnimation rotateAnim = new RotateAnimation(0, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
				rotateAnim.setDuration(300);
				rotateAnim.setFillAfter(true);
				rotateAnim.setFillEnabled(true);

				binding.ivExtraSupport.startAnimation(rotateAnim);

				ScaleAnimation scaleAnim = new ScaleAnimation(1, 1, 1, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
				scaleAnim.setDuration(500);
				scaleAnim.setFillAfter(true);
				scaleAnim.setFillEnabled(true);

				binding.flExtraSupport1.startAnimation(scaleAnim);
			}

			if (currentTool == 2) {

				capturedBitmap = captureView(binding);
				BrushResources.workingBitmap = capturedBitmap;
				binding.llDrawView.setVisibility(View.GONE);
				if (paintView != null) {
					paintView.destroyDrawingCache();
					binding.llDrawView.removeAllViews();
				}
			} else if (currentTool == 0) {
				// Clears the text selection before capturing so the selection is not part of the
				// committed image.
				if (textOverlay != null) {
					textOverlay.clearSelection();
				}
				capturedBitmap = captureView(binding);
				BrushResources.workingBitmap = capturedBitmap;

				if (textOverlay != null) {
					textOverlay.destroyDrawingCache();
					binding.llDrawView.removeAllViews();
				}
				binding.llDrawView.setVisibility(View.GONE);
			}

			// Takes the crop view's cropped bitmap. If that throws, the earlier working image is
			// kept.
			if (currentTool == 4) {
				try {
					BrushResources.workingBitmap = binding.cropImage
							.getCroppedImage();
				} catch (Exception e) {
				}
			}

			// Commits whatever the tool left in the shared working image as the new source.
			sourceBitmap = null;
			sourceBitmap = BrushResources.workingBitmap;
			pendingSave = false;

			binding.ivPreview.setImageBitmap(sourceBitmap);
			effectView.setVisibility(View.INVISIBLE);

			if (currentTool == 2 || currentTool == 3 || currentTool == 16
					|| currentTool == 13 || currentTool == 14) {
				binding.ivPreview.setImageBitmap(BrushResources.workingBitmap);
				sourceBitmap = BrushResources.workingBitmap;
			}
		} else {
			if (rotateMode) {

				binding.ivExtraSupport.setImageBitmap(null);
				binding.ivExtraSupport1.setImageBitmap(null);
				binding.flExtraSupport.setVisibility(View.GONE);
				binding.flExtraSupport1
						.setVisibility(View.GONE);
				rotateMode = false;

				RotateAnimation rotateAnim = new RotateAnimation(0, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
				rotateAnim.setDuration(300);
				rotateAnim.setFillAfter(true);
				rotateAnim.setFillEnabled(true);

				binding.ivExtraSupport.startAnimation(rotateAnim);

				ScaleAnimation scaleAnim = new ScaleAnimation(1, 1, 1, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
				scaleAnim.setDuration(500);
				scaleAnim.setFillAfter(true);
				scaleAnim.setFillEnabled(true);

				binding.flExtraSupport1.startAnimation(scaleAnim);
				binding.flExtraSupport
						.setVisibility(View.GONE);
			}

			// On discard, the working image returns to the last committed source, and the shared
			// overlay and undo and redo paths are cleared.
			effectView.setVisibility(View.INVISIBLE);
			binding.ivPreview.setImageBitmap(sourceBitmap);
			BrushResources.workingBitmap = sourceBitmap;
			BrushResources.overlayBitmap = null;
			BrushResources.undoPaths.clear();
			BrushResources.redoPaths.clear();
			if (currentTool == 13) {
				binding.llDrawView.setVisibility(View.GONE);
				if (paintView != null) {
					paintView.destroyDrawingCache();
					binding.llDrawView.removeAllViews();
				}
			} else if (currentTool == 0) {
				binding.llDrawView.setVisibility(View.GONE);
				if (textOverlay != null) {
					textOverlay.destroyDrawingCache();
					binding.llDrawView.removeAllViews();
				}
			}
		}
		currentTool = 99;

	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		if (paintTouchMode) {
			binding.imageView.setVisibility(View.VISIBLE);
			// ACTION_MASK strips the pointer index bits so that secondary pointer down and up
			// events match their cases.
			switch ((event.getAction() & MotionEvent.ACTION_MASK)) {
				case MotionEvent.ACTION_DOWN:
					ImageGestureHandler.onDown(view, event);
					break;
				case MotionEvent.ACTION_UP:
					ImageGestureHandler.onTapUp(view, event);
					break;
				case MotionEvent.ACTION_POINTER_DOWN:
					ImageGestureHandler.onPointerDown(view, event);
					break;
				case MotionEvent.ACTION_POINTER_UP:
					ImageGestureHandler.onPointerUp(view, event);
					break;
				case MotionEvent.ACTION_MOVE:
					ImageGestureHandler.onMove(view, event);
					break;
			}
			binding.imageView.setImageMatrix(ImageGestureHandler.imageMatrix);
			return true;
		} else if (zoomMode) {
			binding.imageView.setVisibility(View.VISIBLE);
			switch ((event.getAction() & MotionEvent.ACTION_MASK)) {
				case MotionEvent.ACTION_DOWN:
					this.savedMatrix.set(this.imageMatrix);
					this.touchStart.set(event.getX(), event.getY());
					// In the touch state, 6 marks a one-finger drag, 7 a two-finger pinch and 5
					// idle. Each gesture starts from savedMatrix so movement is measured against
					// the state at touch down.
					this.touchMode = 6;
					pointerCoords = null;
					break;
				case MotionEvent.ACTION_UP:
					this.touchMode = 5;
					pointerCoords = null;
					break;
				case MotionEvent.ACTION_POINTER_DOWN:
					this.startDistance = spacing(event);
					this.savedMatrix.set(this.imageMatrix);
					midPoint(this.midPoint, event);
					this.touchMode = 7;
					pointerCoords = new float[4];
					pointerCoords[0] = event.getX(0);
					pointerCoords[1] = event.getX(1);
					pointerCoords[2] = event.getY(0);
					pointerCoords[3] = event.getY(1);
					break;
				case MotionEvent.ACTION_POINTER_UP:
					this.touchMode = 5;
					pointerCoords = null;
					break;
				case MotionEvent.ACTION_MOVE:
					if (this.touchMode == 6) {
						this.imageMatrix.set(this.savedMatrix);
						// A drag translates by the total offset since touch down, not by the step
						// since the last move.
						this.imageMatrix
								.postTranslate(event.getX() - this.touchStart.x,
										event.getY() - this.touchStart.y);
					} else if (this.touchMode == 7 && event.getPointerCount() == 2) {
						// A pinch scales around the midpoint by the ratio of the current spacing
						// to the starting one. For example, 200 pixels growing to 300 gives a
						// factor of 1.5. Spacings of 10 pixels or less leave the saved matrix
						// unchanged.
						float newDist = spacing(event);
						this.imageMatrix.set(this.savedMatrix);
						if (newDist > 10f) {
							float scale = newDist / this.startDistance;
							this.imageMatrix.postScale(scale, scale, this.midPoint.x,
									this.midPoint.y);
						}
					}
					break;
			}

			binding.imageView.setImageMatrix(this.imageMatrix);
			return true;

		} else
			return false;
	}

	/**
	 * Local zoom state: the live matrix, its copy at gesture start, the drag start point, the
	 * pinch midpoint and the touch state code.
	 */
	Matrix imageMatrix = new Matrix();
	Matrix savedMatrix = new Matrix();
	PointF touchStart = new PointF();
	PointF midPoint = new PointF();
	int touchMode = 6;

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The other screens return their image through BrushResources.workingBitmap, not through
		// the result Intent. On RESULT_OK it is adopted as the committed source. Any other result
		// leaves the current state as it is.
		if (resultCode == RESULT_OK)
			if (requestCode == cropActivityRequest
					|| requestCode == drawRequestCode
					|| requestCode == textRequestCode || requestCode == cropRequestCode) {
				sourceBitmap = BrushResources.workingBitmap;
				binding.ivPreview.setImageBitmap(sourceBitmap);
				currentTool = 99;
			}
	}

	/**
	 * Done and Back both wait for the ad callback. SAVE at the top level writes the file and
	 * returns its uri as "muri", with RESULT_CANCELED if the file could not be written. SAVE inside
	 * a tool only commits that tool through resetToolState.
	 * BACK returns RESULT_CANCELED. pendingAction is cleared so a later dismissal does nothing.
	 */
	@Override
	public void onAdDismissed() {
		if (pendingAction.equalsIgnoreCase("SAVE")) {
			if (currentTool == 99) {
				boolean saved = saveResultImage();
				Intent returnIntent = new Intent();
				returnIntent.putExtra("muri", imageUri.toString());
				setResult(saved ? RESULT_OK : RESULT_CANCELED, returnIntent);
				finish();
				return;
			}
			pendingSave = true;
			resetToolState();
		} else if (pendingAction.equalsIgnoreCase("BACK")) {
			setResult(RESULT_CANCELED);
			finish();
		}
		pendingAction = "";

	}

	@Override
	public void onGesturePerformed(GestureOverlayView overlay, Gesture gesture) {
		RectF rectF = new RectF();
		Bitmap tempBitmap;
		for (GestureStroke stroke : gesture.getStrokes()) {
			BrushResources.workingBitmap = captureView(binding);

			tempBitmap = Bitmap.createBitmap(
					BrushResources.workingBitmap.getWidth(),
					BrushResources.workingBitmap.getHeight(),
					Bitmap.Config.ARGB_4444);
			Canvas bitmapCanvas = new Canvas(tempBitmap);
			bitmapCanvas.drawBitmap(BrushResources.workingBitmap, 0, 0, null);
			float[] strokePoints = stroke.points;
			for (int i = 0; i < strokePoints.length; i += 2) {
				float pointX = strokePoints[i];
				float pointY = strokePoints[i + 1];
				rectF.set(pointX, pointY, pointX + 2,
						pointY + 2);

				TextView textView = new TextView(
						getApplicationContext());

				FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.WRAP_CONTENT,
						FrameLayout.LayoutParams.WRAP_CONTENT,
						Gravity.TOP);
				layoutParams.setMargins((int) rectF.left,
						(int) rectF.top, 0, 0);
				textView.setText("  ");
				binding.flImgEditor.addView(textView,
						layoutParams);

				bitmapCanvas.drawBitmap(strokeRenderer.render(rectF, 2),
						rectF.left, rectF.top, null);
			}
			binding.ivPreview.setImageBitmap(tempBitmap);

			strokeRenderer = new StrokeRenderer(getApplicationContext());
		}
	}

}
