/*
 * Runs the music picker. A two-page ViewPager shows the "Love" page and the "Device Music" page,
 * and two tab labels switch between them. The label backgrounds are restyled whenever the pager's
 * scroll state changes. The page fragments get this activity and call selectMusic, which stores
 * the chosen path and name and calls the ad helper. When onAdDismissed runs, a music choice is
 * returned to the caller as an RESULT_OK Intent, and a back request closes the screen without
 * setting any result.
 */
package com.fenlavan.video.maker.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.databinding.layout.AdPagerBaseBinding;
import com.slideshow.app.core.music.MusicAdapterHolder;

import com.fenlavan.video.maker.R;
import com.fenlavan.video.maker.fragments.ChristmasMusicFragment;
import com.fenlavan.video.maker.fragments.MusicFragment;
import com.fenlavan.video.maker.helpers.AdManager;
import com.nostra13.universalimageloader.core.ImageLoader;

public class MusicSelaction extends FragmentActivity implements AdManager.AdCallback {

    /**
     * The page count comes from titles.length, and getItem has a case for positions 0 and 1 only.
     */
    private CharSequence[] titles = new CharSequence[] {
            "Love",
            "Device Music"
    };
    public AdPagerBaseBinding binding;
    private AdManager adHelper;
    /**
     * The value is "", "BACK" or "MUSIC_SELECTED". onAdDismissed reads it but does not reset it.
     */
    private String pendingAction = "";
    private String selectedPath;
    private String selectedName;

    private void goBack() {
        pendingAction = "BACK";
        adHelper.trackAdEvent(0);
    }

    private void showBannerAd() {
        View bannerLayout = this.adHelper.createBannerAd("BANNER");
        if (bannerLayout != null) {
            binding.llBanner.addView(bannerLayout);
        }
    }

    /**
     * The page fragments call this with a file path and a display name. The values are held until
     * onAdDismissed, so a second call before then replaces the first choice.
     */
    public void selectMusic(String selectedPath, String selectedName) {
        pendingAction = "MUSIC_SELECTED";
        this.selectedPath = selectedPath;
        this.selectedName = selectedName;
        adHelper.trackAdEvent(18);
    }

    @Override
    public void onAdDismissed() {

        // The match ignores case. "BACK" skips setting a result and finishes, so the caller gets
        // the default RESULT_CANCELED. "MUSIC_SELECTED" puts the path under "MusicFile" and the
        // name under "audioname", then finishes. Any other value returns and leaves the screen
        // open.
        if (!pendingAction.equalsIgnoreCase("BACK")) {
            if (pendingAction.equalsIgnoreCase("MUSIC_SELECTED")) {
                Intent data = new Intent();
                data.putExtra("MusicFile", selectedPath);
                data.putExtra("audioname",  selectedName);
                setResult(Activity.RESULT_OK,data);
            } else {
                return;
            }
        }
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        binding = DataBindingUtil.setContentView(this, R.layout.music_list2);
        adHelper = new AdManager(this, this);
        showBannerAd();
        ImageLoader.getInstance();
        // The adapter is kept in a static holder and replaced by each new instance of this screen;
        // onDestroy lets go of it.
        MusicAdapterHolder.pagerAdapter = new MusicSelaction.MusicPagerAdapter(getSupportFragmentManager(), this);
        binding.pager.setAdapter(MusicAdapterHolder.pagerAdapter);
        final ViewPager viewPager = binding.pager;
        // myMusicLabel selects page 1 and freeMusicLabel selects page 0. Each label sets both
        // backgrounds at once so the two labels stay opposite.
        binding.myMusicLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                binding.pager.setCurrentItem(1);
                binding.myMusicLabel.setBackgroundResource(R.drawable.drawable_tab_button_selected);
                binding.freeMusicLabel.setBackgroundResource(R.drawable.drawable_tab_button_unselected);
            }
        });

        binding.freeMusicLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                binding.pager.setCurrentItem(0);
                binding.myMusicLabel.setBackgroundResource(R.drawable.drawable_tab_button_unselected);
                binding.freeMusicLabel.setBackgroundResource(R.drawable.drawable_tab_button_selected);
            }
        });

        // This does the same restyling as the label clicks but for swipes, reading the current
        // page on each scroll-state change.
        binding.pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                int currentItem = binding.pager.getCurrentItem();
                if (currentItem == 0) {
                    binding.myMusicLabel.setBackgroundResource(R.drawable.drawable_tab_button_unselected);
                    binding.freeMusicLabel.setBackgroundResource(R.drawable.drawable_tab_button_selected);
                } else if (currentItem == 1) {
                    binding.myMusicLabel.setBackgroundResource(R.drawable.drawable_tab_button_selected);
                    binding.freeMusicLabel.setBackgroundResource(R.drawable.drawable_tab_button_unselected);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int i) {
            }
        });

        binding.ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });



    }


    @Override
    public void onBackPressed() {
        goBack();
    }

    @Override
    protected void onDestroy() {
        // The shared holder is cleared only if it still holds this screen's own adapter. It is
        // cleared before super.onDestroy.
        if (MusicAdapterHolder.pagerAdapter == binding.pager.getAdapter()) {
            MusicAdapterHolder.pagerAdapter = null;
        }
        super.onDestroy();
    }

    public class MusicPagerAdapter extends FragmentPagerAdapter {

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager treat every page as removed on notifyDataSetChanged.
            // Each page is then rebuilt through instantiateItem.
            return PagerAdapter.POSITION_NONE;
        }

        MusicPagerAdapter(FragmentManager fm, Context context) {
            super(fm);
        }

        @Override
        public Fragment getItem(final int position) {
            switch (position) {
                case 0:
                    return ChristmasMusicFragment.newInstance(position, MusicSelaction.this);
                case 1:
                    return MusicFragment.newInstance(position, MusicSelaction.this);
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
