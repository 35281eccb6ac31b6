/*
 * Opens a GalleryFragment for one image bucket and adds a banner ad above it. The fragment is set
 * up from intent extras: the bucket id, a maximum selection that defaults to 900, and an optional
 * initial selection list. Back and next clicks only store a pending action string and report an ad
 * event. The screen actually closes in onAdDismissed, so that callback does nothing unless a click
 * came first. A copy of the fragment's selection is taken at the end of onCreate and handed back
 * to the fragment when leaving through back.
 */
package com.fenlavan.video.maker.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import app.databinding.layout.ToolbarBaseBinding;

import com.fenlavan.video.maker.R;
import com.fenlavan.video.maker.fragments.GalleryFragment;
import com.fenlavan.video.maker.helpers.AdManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AlbumImagesActivity extends FragmentActivity
  implements GalleryFragment.GalleryListener, View.OnClickListener, AdManager.AdCallback
{
  /**
   * The keys are prefixed with HomeTab's package name, so callers must build them the same
   * way.
   */
  private static final String MAX_SELECTION_EXTRA = HomeTab.class.getPackage().getName() + ".extra.MAX_SELECTION";
  private static final String SELECTION_EXTRA = HomeTab.class.getPackage().getName() + ".extra.SELECTION";
  /**
   * Snapshot of the fragment's selected URIs, filled at the end of onCreate; no method here
   * changes it afterwards.
   */
  public ArrayList<Uri> selectedImages;
  /**
   * Snapshot of the fragment's selection positions, kept alongside selectedImages and handed back
   * with it.
   */
  public HashMap<String, Integer> selectedPositions;
  private ToolbarBaseBinding binding;
  private GalleryFragment galleryFragment;
  private AdManager adHelper;
  /**
   * Set by onClick and read by onAdDismissed; empty means no action is waiting for the ad.
   */
  private String pendingAction="";

  public AlbumImagesActivity()
  {
    this.selectedImages = new ArrayList<>();
    this.selectedPositions = new HashMap<>();
  }

  /**
   * The GalleryListener callbacks do nothing, so the selection snapshot is not refreshed as the
   * user picks images.
   */
  @Override
  public void onItemSelected(int position)
  {
  }

  @Override
  public void onAlbumSelected(long id, String title)
  {
  }

  @Override
  public void onSelectionChanged()
  {
  }

  @Override
  public void onSelectionCleared()
  {
  }

  @Override
  public void onAdDismissed() {


    // An empty or unknown action matches neither case, and the reset afterwards stops a later
    // dismissal from repeating the exit.
    switch (pendingAction) {
      case "BACK":
        finishWithSelection();
        break;
      case "NEXT":
        // Unlike BACK, NEXT finishes without handing the snapshot back to the fragment.
        finish();
    }
    pendingAction = "";
  }

  @Override
  public void onBackPressed() {
    // System back skips the ad event and exits at once through the same path as BACK.
    finishWithSelection();
  }

  @Override
  public void onClick(View view) {
    switch (view.getId()) {
      case R.id.iv_back:
        pendingAction = "BACK";
        adHelper.trackAdEvent(0);
        break;
      case R.id.iv_next:
        pendingAction = "NEXT";
        adHelper.trackAdEvent(5);
        break;

    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Lets the window extend past the screen edges.
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
    binding = (ToolbarBaseBinding) DataBindingUtil.setContentView(this, R.layout.lay_grid_album2);
    adHelper = new AdManager(this, this);
    addBannerAd();

    Intent intent = getIntent();
    if (intent == null) {
      finish();
    }
    // A missing bucketid extra gives 0.
    long bucketId = intent.getLongExtra("bucketid", 0L);
    this.binding.nextButton.setOnClickListener(this);
    this.binding.backButton.setOnClickListener(this);
    this.galleryFragment = new GalleryFragment();
    // mode and bucketId are plain fields set before the fragment is added, so they are in place
    // when it attaches.
    this.galleryFragment.mode = 1;
    this.galleryFragment.bucketId = bucketId;
    this.galleryFragment.setMaxSelection(getIntent().getIntExtra(MAX_SELECTION_EXTRA, 900));
    if (getIntent().hasExtra(SELECTION_EXTRA)) {
      this.galleryFragment.setInitialSelection((List) intent.getSerializableExtra(SELECTION_EXTRA));
    }
    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
    transaction.add(R.id.container, this.galleryFragment);
    transaction.commit();
    // The lists are cleared before copying so they hold only the fragment's current selection;
    // this runs right after commit(), which schedules the fragment rather than attaching it at
    // once.
    this.selectedImages.clear();
    this.selectedPositions.clear();
    this.selectedImages.addAll(this.galleryFragment.getSelectedUris());
    this.selectedPositions.putAll(this.galleryFragment.getSelectedPositions());

  }

  private void finishWithSelection()
  {
    this.galleryFragment.restoreSelection(this.selectedImages, this.selectedPositions);
    finish();
  }

  private void addBannerAd() {
    // No view is added when the ad helper returns null.
    View bannerAd = adHelper.createBannerAd("BANNER");
    if (bannerAd != null) {
      this.binding.llBanner.addView(bannerAd);
    }
  }

}
