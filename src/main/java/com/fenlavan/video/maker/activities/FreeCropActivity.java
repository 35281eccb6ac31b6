/*
 * Hosts a PathCropView added to rlMain, passes undo and redo straight to it, and loads a banner ad
 * first. Back and next only record pendingAction and fire an ad event (0 or 10). onAdDismissed
 * then performs the exit and resets the action, so a dismissal with nothing pending does nothing.
 */
package com.fenlavan.video.maker.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import androidx.databinding.DataBindingUtil;

import app.databinding.layout.ActivityFreeCropBinding;
import editor.utils.BrushResources;

import com.fenlavan.video.maker.R;
import com.fenlavan.video.maker.customs.PathCropView;
import com.fenlavan.video.maker.helpers.AdManager;

/**
 * The user traces a crop path here. NEXT stores the cropped bitmap in
 * BrushResources.workingBitmap and returns RESULT_OK once the ad is dismissed.
 */
public class FreeCropActivity
  extends Activity implements AdManager.AdCallback
{
  /**
   * Created in onCreate with the application context and read on NEXT for the cropped bitmap.
   */
  private PathCropView cropView;
  private ActivityFreeCropBinding binding;
  private AdManager adHelper;
  /**
   * Empty until a click, and compared ignoring case in onAdDismissed.
   */
  private String pendingAction="";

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

  @Override
  public void onAdDismissed() {
    if (this.pendingAction.equalsIgnoreCase("BACK")) {
      // Back finishes without setResult, which leaves the Activity default of RESULT_CANCELED.
      finish();
    } else if (this.pendingAction.equalsIgnoreCase("NEXT")) {
      // The crop is read only after the ad closes, so it uses the path as traced at that moment.
      BrushResources.workingBitmap = this.cropView.getCropedBitmap();
      setResult(RESULT_OK);
      finish();
    }
    this.pendingAction = "";  }

  public void onBackPressed()
  {
    goBack();
  }

  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
    this.binding = ((ActivityFreeCropBinding)DataBindingUtil.setContentView(this, R.layout.activity_free_crop));
    this.adHelper = new AdManager(this,this);
    loadBanner();
    this.cropView = new PathCropView(getApplicationContext());
    this.binding.rlMain.addView(this.cropView);
    this.binding.ivNext.setOnClickListener(new View.OnClickListener() {
      public void onClick(View view) {
        pendingAction = "NEXT";
        adHelper.trackAdEvent(10);
      }
    });
    this.binding.btnUndo.setOnClickListener(new View.OnClickListener() {
      public void onClick(View view) {
        cropView.undo();
      }
    });
    this.binding.btnRedo.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View view) {
        cropView.redo();
      }
    });
    this.binding.ivBack.setOnClickListener(new View.OnClickListener() {
      public void onClick(View view) {
        goBack();
      }
    });
  }
}
