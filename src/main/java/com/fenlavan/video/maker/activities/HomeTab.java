/*
 * Runs the photo-picking screen. A two-page ViewPager shows an album page and a photo page, each a
 * GalleryFragment, and the tab buttons are kept styled to match the current page. Next and Back do
 * not act straight away: they store a pending action, call the ad helper, and the action runs in
 * onAdDismissed. Next copies the photo page's selected URI paths into the AppState lists and needs
 * at least two of them. Back clears those shared lists and closes the screen. A blocking progress
 * dialog opened in onCreate stays up until the gallery listener calls hideProgress.
 */
package com.fenlavan.video.maker.activities;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.databinding.DataBindingUtil;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.nostra13.universalimageloader.core.ImageLoader;

import app.databinding.layout.ActivityHometabBinding;
import com.slideshow.app.core.home.HomeTabAdapterHolder;

import com.fenlavan.video.maker.R;
import com.fenlavan.video.maker.fragments.GalleryFragment;
import com.fenlavan.video.maker.helpers.AdManager;
import com.fenlavan.video.maker.helpers.AppState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HomeTab extends StoragePermissionActivity implements
        GalleryFragment.GalleryListener,
        View.OnClickListener,
        AdManager.AdCallback {

    /**
     * Keys are prefixed with this class's package name, e.g.
     * "com.fenlavan.video.maker.activities.extra.MAX_SELECTION". Callers must build the same string or
     * the extra is ignored.
     */
    private static final String maxSelectionKey = HomeTab.class.getPackage().getName() + ".extra.MAX_SELECTION";
    /**
     * The value is read with getSerializableExtra and cast to List<Uri>. Each fragment gets its
     * own read of the extra as its initial selection.
     */
    private static final String selectionKey = HomeTab.class.getPackage().getName() + ".extra.SELECTION";
    /**
     * The page count comes from titles.length. A title added here also needs a case in the
     * adapter's getItem(), or that position gets null.
     */
    private CharSequence[] titles = new CharSequence[] {
            "ALBUM",
            "PHOTO"
    };

    /**
     * Page 0. It is created near the end of onCreate, after the adapter is set. getItem returns
     * this field as it is when the pager asks for the page.
     */
    private GalleryFragment albumFragment;
    /**
     * Page 1. It is the same class as the album page but has mode set to 1, and it is the only
     * fragment whose selection Next reads.
     */
    private GalleryFragment photoFragment;

    private ActivityHometabBinding binding;
    private ProgressDialog progressDialog;
    private AdManager adHelper;
    /**
     * An empty string means nothing is pending. The value is set to "NEXT" or "BACK" just before
     * trackAdEvent, then read and reset in onAdDismissed.
     */
    private String pendingAction = "";


    /**
     * Both the on-screen back icon and the system back key come here. Nothing is cleared and the
     * screen does not close until onAdDismissed handles "BACK".
     */
    private void goBack() {
        pendingAction = "BACK";
        adHelper.trackAdEvent(0);
    }



    /**
     * A null banner just leaves llBanner empty.
     */
    private void showBannerAd() {
        View bannerAd = adHelper.createBannerAd("BANNER");
        if (bannerAd != null) {
            binding.llBanner.addView(bannerAd);
        }
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_LAYOUT_NO_LIMITS lets the window lay out beyond the screen's normal bounds.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

        binding = DataBindingUtil.setContentView(this, R.layout.activity_hometab);
        adHelper = new AdManager(this, this);
        showBannerAd();
        ImageLoader.getInstance();
        binding.tvTitle.setText("Moments");
        // The adapter is kept in a static holder, so each new HomeTab replaces the previous one's
        // adapter; onDestroy lets go of it.
        HomeTabAdapterHolder.pagerAdapter = new HomeTabPagerAdapter(getSupportFragmentManager(), this);
        binding.viewPager.setAdapter(HomeTabAdapterHolder.pagerAdapter);
        ViewPager viewPager = binding.viewPager;
        binding.tvPhotos.setOnClickListener(this);
        binding.tvAlbum.setOnClickListener(this);
        binding.ivNext.setOnClickListener(this);
        binding.ivBack.setOnClickListener(this);
        // Tab backgrounds change on every scroll-state change, not on onPageSelected, using
        // whatever page is current at that moment. Any position other than 0 or 1 leaves the
        // backgrounds unchanged.
        binding.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                int currentItem = binding.viewPager.getCurrentItem();
                if (currentItem == 0) {
                    binding.tvAlbum.setBackgroundResource(R.drawable.drawable_tab_button_selected);
                    binding.tvPhotos.setBackgroundResource(R.drawable.drawable_tab_button_unselected);
                } else if (currentItem == 1) {
                    binding.tvPhotos.setBackgroundResource(R.drawable.drawable_tab_button_selected);
                    binding.tvAlbum.setBackgroundResource(R.drawable.drawable_tab_button_unselected);
                }

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int i) {

            }
        });

        // The dialog cannot be cancelled, so it stays on screen until hideProgress is called.
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("Loading...");
        progressDialog.show();
        albumFragment = new GalleryFragment();
        // If the caller passes no max-selection extra, each fragment allows up to 900 picks.
        albumFragment.setMaxSelection(getIntent().getIntExtra(maxSelectionKey, 900));
        if (getIntent().hasExtra(selectionKey)) {
            albumFragment.setInitialSelection((List<Uri>) getIntent().getSerializableExtra(selectionKey));
        }
        photoFragment = new GalleryFragment();
        photoFragment.mode = 1;
        photoFragment.setMaxSelection(getIntent().getIntExtra(maxSelectionKey, 900));
        if (getIntent().hasExtra(selectionKey)) {
            photoFragment.setInitialSelection((List<Uri>) getIntent().getSerializableExtra(selectionKey));
        }
    }

    @Override
    public void onAdAction(int adAction) {

    }

    /**
     * For "NEXT", both AppState lists are rebuilt from uri.getPath() of the photo page's
     * selection, with the same paths in each. For example, one selected image shows the toast and
     * the screen stays open, while three selected images open ImageArrangeGridActivity. The size
     * test of 0 or 1 works the same as "fewer than 2".
     */
    @Override
    public void onAdDismissed() {
        List<Uri> allSelectedUri;
        switch (pendingAction) {
            case "NEXT":
                allSelectedUri = photoFragment.getSelectedUris();
                AppState.selectedImages.clear();
                AppState.originalImagePaths.clear();
                for(Uri uri: allSelectedUri) {
                    AppState.selectedImages.add(uri.getPath());
                    AppState.originalImagePaths.add(uri.getPath());
                }
                if (AppState.selectedImages.size() == 0 || AppState.selectedImages.size() == 1) {
                    Toast.makeText(getApplicationContext(), "Select At Least 2 Images ...", Toast.LENGTH_SHORT).show();
                } else {
                    startActivity(new Intent(HomeTab.this, ImageArrangeGridActivity.class));
                }
                break;
            // For "BACK", five shared AppState collections are cleared and the photo page's
            // selection is emptied before the screen finishes.
            case "BACK":
                AppState.selectedImages.clear();
                AppState.originalImagePaths.clear();
                AppState.albumImages.clear();
                AppState.sessionImagePaths.clear();
                AppState.sessionImages.clear();
                photoFragment.restoreSelection(new ArrayList<Uri>(), new HashMap<String, Integer>());
                finish();
        }
        // Resetting here means a later dismiss with no new request does nothing, since an empty or
        // unknown value matches no case.
        pendingAction = "";
    }

    @Override
    public void onAdShown() {

    }

    /**
     * This is the GalleryListener callback that ends the loading dialog opened in onCreate.
     */
    @Override
    public void hideProgress() {
        progressDialog.dismiss();
    }

    /**
     * Only the bucket id is forwarded, under the key "bucketid"; folderName is not used. The
     * request code is 0.
     */
    @Override
    public void onAlbumSelected(long bucketId, String folderName) {
        Intent intent = new Intent(this, AlbumImagesActivity.class);
        intent.putExtra("bucketid", bucketId);
        startActivityForResult(intent, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The album page is refreshed on every return, whatever the request or result code.
        albumFragment.refresh();
    }

    @Override
    public void onBackPressed() {
       goBack();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        switch (id) {
            case R.id.tv_photos:
                binding.viewPager.setCurrentItem(1);
                binding.tvPhotos.setBackgroundResource(R.drawable.drawable_tab_button_selected);
                binding.tvAlbum.setBackgroundResource(R.drawable.drawable_tab_button_unselected);
                break;
            case R.id.tv_album:
                binding.viewPager.setCurrentItem(0);
                binding.tvAlbum.setBackgroundResource(R.drawable.drawable_tab_button_selected);
                binding.tvPhotos.setBackgroundResource(R.drawable.drawable_tab_button_unselected);
                break;
            case R.id.iv_next:
                pendingAction = "NEXT";
                adHelper.trackAdEvent(4);
                break;
            case R.id.iv_back:
               goBack();
                break;

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The shared holder is cleared only if it still holds this activity's own adapter. This
        // way, a newer HomeTab that has already replaced it keeps its adapter.
        if (HomeTabAdapterHolder.pagerAdapter == binding.viewPager.getAdapter()) {
            HomeTabAdapterHolder.pagerAdapter = null;
        }
        System.gc();
    }

    /**
     * This is an inner class, so it reads titles and the two fragment fields of the HomeTab that
     * created it.
     */
    public class HomeTabPagerAdapter extends FragmentPagerAdapter {
        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager treat every current page as removed on
            // notifyDataSetChanged. Each page is then rebuilt through instantiateItem.
            return PagerAdapter.POSITION_NONE;
        }

        HomeTabPagerAdapter(FragmentManager fm, Context context) {
            super(fm);
        }

        @Override
        public Fragment getItem(final int position) {
            switch (position) {
                case 0:
                    return albumFragment;
                case 1:
                    return photoFragment;
                default:
                    return null;
            }


        }

        @Override
        public void startUpdate(ViewGroup container) {
            super.startUpdate(container);

        }
    }

}
