/*
 * Sets up a drawing screen: the static working bitmap is shown in imageView1, and a DrawView of
 * the same pixel size sits on top of it inside rlMain. Color swatches and brush-size cells are
 * built at runtime with their array index as the view tag. Their click listeners read that tag
 * back to index the BrushResources arrays. Mode, size, undo and redo changes go straight to the
 * DrawView. Back and save only record pendingAction and fire an ad event, and onAdDismissed then
 * performs the exit.
 */
package com.fenlavan.video.maker.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;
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

import app.databinding.layout.ActivityDrawBinding;
import editor.utils.BrushResources;

import com.fenlavan.video.maker.R;
import com.fenlavan.video.maker.customs.DrawView;
import com.fenlavan.video.maker.helpers.AdManager;

/**
 * Paints over the bitmap found in BrushResources.workingBitmap. On save, the composed view
 * replaces that same static field and the result is RESULT_OK.
 */
public class DrawActivity
  extends Activity
  implements View.OnClickListener, AdManager.AdCallback
{
  /**
   * Added to rlMain in onCreate, so its strokes are part of the bitmap captured on save.
   */
  DrawView drawingView;
  /**
   * Latest seekbar or icon value; it reaches the DrawView only on seekbar release or an icon
   * click.
   */
  int eraserSize;
  int brushSize;
  /**
   * Passed to DrawView.setMode; the draw and erase buttons switch between these two values.
   */
  int MODE_DRAW = 0;
  int MODE_ERASE = 1;
  int mode = this.MODE_DRAW;
  Bitmap backgroundBitmap;
  private ActivityDrawBinding binding;
  private AdManager adHelper;
  private String pendingAction = "";

  /**
   * Copies rlMain's drawing cache with createBitmap before turning the cache off, because
   * disabling the cache discards the cached bitmap. The copy holds everything rlMain renders,
   * including the DrawView.
   */
  private Bitmap captureBitmap()
  {
    this.binding.rlMain.setDrawingCacheEnabled(true);
    Bitmap bitmap = Bitmap.createBitmap(this.binding.rlMain.getDrawingCache());
    this.binding.rlMain.setDrawingCacheEnabled(false);
    return bitmap;
  }

  /**
   * Shared by system back and the back icon, so both take the same ad path.
   */
  private void goBack() {
    pendingAction = "BACK";
    adHelper.trackAdEvent(0);
  }

  private void loadBanner() {
    View bannerAd = adHelper.createBannerAd("BANNER");
    if (bannerAd != null) {
      binding.llBanner.addView(bannerAd);
    }
  }

  /**
   * Progress is only cached while dragging; the DrawView is updated once, when the finger lifts.
   */
  SeekBar.OnSeekBarChangeListener brushSizeListener = new SeekBar.OnSeekBarChangeListener() {
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
      DrawActivity.this.brushSize = progress;
    }

    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    public void onStopTrackingTouch(SeekBar seekBar) {
      DrawActivity.this.drawingView.setBrushSize(DrawActivity.this.brushSize);
    }
  };
  SeekBar.OnSeekBarChangeListener eraserSizeListener = new SeekBar.OnSeekBarChangeListener() {
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
      DrawActivity.this.eraserSize = progress;
    }

    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    public void onStopTrackingTouch(SeekBar seekBar) {
      DrawActivity.this.drawingView.setEraserSize(DrawActivity.this.eraserSize);
    }
  };
  /**
   * Highlights the tapped cell and resets every other cell by child position. The icon arrays
   * therefore need an entry for each child of llStrokeSize, and each cell's first child must be
   * the ImageView built by BrushIconLoader.
   */
  View.OnClickListener brushIconClickListener = new View.OnClickListener() {
    public void onClick(View view) {
      for (int i = 0; i< binding.llStrokeSize.getChildCount(); i++) {
        if (view ==
                binding.llStrokeSize.getChildAt(i)) {
          ((ImageView)((LinearLayout)binding.llStrokeSize.getChildAt(i)).getChildAt(0)).setImageResource(BrushResources.brushIconsSelected[i]);
        } else {
          ((ImageView)((LinearLayout)binding.llStrokeSize.getChildAt(i)).getChildAt(0)).setImageResource(BrushResources.brushIconsNormal[i]);
        }
      }
      // Tags start at 0, so the size is (tag + 1) * 10: the third cell, tag 2, gives 30 for brush
      // and eraser alike.
      int i = Integer.parseInt("" + view.getTag()) + 1;
      DrawActivity.this.brushSize = (i * 10);
      DrawActivity.this.eraserSize = (i * 10);
      DrawActivity.this.drawingView.setBrushSize(DrawActivity.this.brushSize);
      DrawActivity.this.drawingView.setEraserSize(DrawActivity.this.brushSize);
      // Moving both seekbars keeps them in step with the chosen size; this triggers their
      // onProgressChanged, which stores the same value again.
      DrawActivity.this.binding.brushSeekBar.setProgress(DrawActivity.this.brushSize);
      DrawActivity.this.binding.eraserSeekBar.setProgress(DrawActivity.this.brushSize);
    }
  };
  View.OnClickListener colorClickListener = new View.OnClickListener() {
    public void onClick(View view) {
      // The tag is the swatch's index into BrushResources.colors, set by ColorPaletteLoader.
      int i = Integer.parseInt("" + view.getTag());
      DrawActivity.this.drawingView.setColor(BrushResources.colors[i]);
    }
  };

  @Override
  public void onAdDismissed()
  {
    // BACK cancels without touching the static bitmap, while SAVE replaces it only after the ad
    // has closed.
    if (pendingAction.equalsIgnoreCase("BACK"))
    {
      setResult(RESULT_CANCELED);
      finish();
    }
    else if (pendingAction.equalsIgnoreCase("SAVE"))
    {
      BrushResources.workingBitmap = captureBitmap();
      setResult(RESULT_OK);
      finish();
    }
  }

  public void onBackPressed()
  {
    goBack();
  }

  public void onClick(View view)
  {
    switch (view.getId())
    {
      case R.id.iv_back:
        goBack();
        break;
      case R.id.iv_next:
        pendingAction = "SAVE";
        adHelper.trackAdEvent(12);
        break;
      case R.id.draw_btn:
        // Only the button for the other mode is visible; tapping it switches to that mode and
        // swaps the two buttons.
        binding.drawBtn.setVisibility(View.GONE);
        binding.eraseBtn.setVisibility(View.VISIBLE);
        mode = MODE_DRAW;
        drawingView.setMode(mode);
        break;
      case R.id.erase_btn:
        binding.drawBtn.setVisibility(View.VISIBLE);
        binding.eraseBtn.setVisibility(View.GONE);
        mode = MODE_ERASE;
        drawingView.setMode(mode);
        break;
      case R.id.btn_undo:
        drawingView.undo();
        break;
      case R.id.btn_redo:
        drawingView.redo();
        break;
    }
  }

  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
    this.binding = ((ActivityDrawBinding)DataBindingUtil.setContentView(this, R.layout.activity_draw));
    this.adHelper = new AdManager(this,this);

    loadBanner();
    // Holds the same static bitmap, which stays behind the DrawView as imageView1's image.
    this.backgroundBitmap = BrushResources.workingBitmap;
    this.drawingView = new DrawView(this);
    // BrushResources.workingBitmap must be set before this screen starts, or this line throws.
    // The drawing layer matches the bitmap's pixel size.
    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(this.backgroundBitmap.getWidth(), this.backgroundBitmap.getHeight());
    this.drawingView.setLayoutParams(layoutParams);
    this.binding.imageView1.setImageBitmap(this.backgroundBitmap);
    this.binding.rlMain.addView(this.drawingView);
    this.binding.ivBack.setOnClickListener(this);
    this.binding.ivNext.setOnClickListener(this);
    this.binding.eraseBtn.setOnClickListener(this);
    this.binding.drawBtn.setOnClickListener(this);
    this.binding.llStrokeColor.setGravity(Gravity.CENTER);
    // Each loader posts its view building back to the main thread, so the swatches and cells are
    // added on a later pass of the UI loop.
    new ColorPaletteLoader().execute(new Void[0]);
    this.binding.llStrokeSize.setGravity(Gravity.CENTER);
    new BrushIconLoader().execute(new Void[0]);
    this.binding.brushSeekBar.setOnSeekBarChangeListener(this.brushSizeListener);
    this.binding.eraserSeekBar.setOnSeekBarChangeListener(this.eraserSizeListener);
    // Because the listeners are attached first, a change to 10 goes through onProgressChanged into
    // brushSize and eraserSize; the DrawView itself receives no size here.
    this.binding.brushSeekBar.setProgress(10);
    this.binding.eraserSeekBar.setProgress(10);
    this.binding.btnUndo.setOnClickListener(this);
    this.binding.btnRedo.setOnClickListener(this);
  }
  @SuppressLint({"StaticFieldLeak"})
  private class ColorPaletteLoader extends AsyncTask<Void, Void, Void> {
    int index = 0;

    private ColorPaletteLoader() {
    }

    // All view building is handed to the UI thread, since views may only be changed there; the
    // background thread only prepares a Looper if it has none, then returns.
    protected Void doInBackground(Void[] params) {
      if (Looper.myLooper() == null) {
        Looper.prepare();
      }
      runOnUiThread(new Runnable() {
        public void run() {
          int i = BrushResources.colors.length;
          int swatchSize = getResources().getDimensionPixelOffset(R.dimen._40sdp);
          // The loop counter is the task's index field. Each swatch gets that index as its tag, a
          // square size from the _40sdp dimension, and 5 by 2 px margins.
          for (index = 0; index<i; index++) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(swatchSize, swatchSize);
            layoutParams.setMargins(5, 2, 5, 2);
            ImageView imageView = new ImageView(getApplicationContext());
            imageView.setLayoutParams(layoutParams);
            imageView.setBackgroundColor(BrushResources.colors[index]);
            imageView.setTag(Integer.valueOf(index));
            imageView.setOnClickListener(colorClickListener);
            binding.llStrokeColor.addView(imageView);
          }
        }
      });
      return null;
    }
  }
  @SuppressLint("StaticFieldLeak")
  private class BrushIconLoader extends AsyncTask<Void, Void, Void> {
    int index = 0;

    private BrushIconLoader() {
    }

    protected Void doInBackground(Void[] params) {
      if (Looper.myLooper() == null) {
        Looper.prepare();
      }
      runOnUiThread(new Runnable() {
        public void run() {
          int i = BrushResources.brushIconsNormal.length;
          for (index = 0; index<i; index++) {
            // Each cell is a LinearLayout wrapping one ImageView. The tag and click listener go on
            // the wrapper, which brushIconClickListener compares against llStrokeSize's children.
            LinearLayout layout = new LinearLayout(getDrawActivity().getApplicationContext());
            // Each icon cell is 120 px wide.
            layout.setLayoutParams(new LinearLayout.LayoutParams(120, LinearLayout.LayoutParams.WRAP_CONTENT));
            layout.setGravity(Gravity.CENTER);
            layout.setTag(Integer.valueOf(index));
            layout.setOnClickListener(brushIconClickListener);
            ImageView imageView = new ImageView(getApplicationContext());
            imageView.setAdjustViewBounds(true);
            imageView.setImageResource(BrushResources.brushIconsNormal[index]);
            layout.addView(imageView);
            binding.llStrokeSize.addView(layout);
          }
        }
      });
      return null;
    }

    /**
     * Reaches the outer activity from inside the Runnable.
     */
    DrawActivity getDrawActivity() {
      return DrawActivity.this;
    }
  }
}
