/*
 * Shows two creation lists in a ViewPager under a pair of text tabs, with a banner ad and an ad
 * step before leaving. onCreate builds the pager with TabPagerAdapter, wires tab clicks to switch
 * pages and recolor tabs, and recolors again whenever a swipe's scroll state changes. The back key
 * and the back button both mark pendingAction as "BACK" and notify AdManager; the activity
 * finishes only when AdManager calls onAdDismissed while that mark is set. Page 0 pairs with the
 * "With Animation" tab and page 1 with "Without Animation".
 */
package com.fenlavan.video.maker.activities;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.nostra13.universalimageloader.core.ImageLoader;

import app.databinding.holder.TabAdapterHolder;
import com.fenlavan.video.maker.R;
import com.fenlavan.video.maker.fragments.MyCreationFragment;
import com.fenlavan.video.maker.fragments.MyCreationFragment2;
import com.fenlavan.video.maker.helpers.AdManager;

public class myCreationtabActivity extends FragmentActivity
        implements AdManager.AdCallback {

    ViewPager viewPager;
    ImageView backButton;

    TextView withoutAnimationTab;
    TextView withAnimationTab;

    private AdManager adHelper;
    /**
     * What to do after the ad closes; "" means nothing. It is reset after every dismissal, so a
     * later, unrelated dismissal cannot finish the activity.
     */
    private String pendingAction;

    public myCreationtabActivity()
    {
        CharSequence titles[] = {"Without Animation", "With Animation"};
        // Starting non-null keeps equalsIgnoreCase in onAdDismissed from throwing if an ad closes
        // before any back action.
        pendingAction = "";
    }

    /**
     * Leaving is deferred: nothing finishes here, only in onAdDismissed.
     */
    private void showInterstitialBeforeExit()
    {
        pendingAction = "BACK";
        adHelper.trackAdEvent(0);//Before Exit
    }

    private void addBannerAd()
    {
        View bannerAdView = adHelper.createBannerAd("BANNER");
        LinearLayout layout = (LinearLayout) findViewById(R.id.ll_banner);
        // A null banner from createBannerAd leaves ll_banner empty instead of failing.
        if(bannerAdView != null)
        {
            layout.addView(bannerAdView);
        }
    }


    @Override
    public void onAdDismissed() {

        if(pendingAction.equalsIgnoreCase("BACK")) {
            finish();
        }

        pendingAction = "";
    }

    @Override
    public void onBackPressed() {
        // super is not called, so the default finish on back is replaced by the ad step.
        showInterstitialBeforeExit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_LAYOUT_NO_LIMITS lets the window extend past the screen bounds.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

        setContentView(R.layout.activity_mycreationtab);


        // The activity serves as both context and AdCallback; this must come before addBannerAd,
        // which uses adHelper.
        adHelper = new AdManager(this, this);

        addBannerAd();

        ImageLoader.getInstance();

        withoutAnimationTab = (TextView)findViewById(R.id.tv_WithoutAnimation);
        withAnimationTab = (TextView) findViewById(R.id.tv_withAnimation);


        RelativeLayout relativeLayout = (RelativeLayout)findViewById(R.id.layoutToolbar);

        viewPager = (ViewPager) findViewById(R.id.pager);
        FragmentManager supportFragmentManagerInstance = getSupportFragmentManager();
        // The adapter is also kept in the static TabAdapterHolder.adapter field, which each
        // onCreate replaces.
        TabAdapterHolder.adapter = new TabPagerAdapter(supportFragmentManagerInstance, this);        viewPager.setAdapter(TabAdapterHolder.adapter);

        backButton = (ImageView) findViewById(R.id.iv_back);

        withoutAnimationTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The "Without Animation" tab shows page 1, which the adapter fills with
                // MyCreationFragment2.
                viewPager.setCurrentItem(1);
                withoutAnimationTab.setBackgroundResource(R.drawable.drawable_tab_button_selected);
                withAnimationTab.setBackgroundResource(R.drawable.drawable_tab_button_unselected);
            }
        });

        withAnimationTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The "With Animation" tab shows page 0, which holds MyCreationFragment.
                viewPager.setCurrentItem(0);
                withoutAnimationTab.setBackgroundResource(R.drawable.drawable_tab_button_unselected);
                withAnimationTab.setBackgroundResource(R.drawable.drawable_tab_button_selected);
            }
        });


        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageScrolled(int position, float swipePercentage, int positionOffsetPixels) {
            }

            public void onPageSelected(int position) {
            }

            public void onPageScrollStateChanged(int state) {
                // Highlights follow getCurrentItem rather than the state argument. Any item
                // other than 0 or 1 leaves both tabs unchanged.
                int current = viewPager.getCurrentItem();

                if(current == 0)
                {
                    withoutAnimationTab.setBackgroundResource(R.drawable.drawable_tab_button_unselected);
                    withAnimationTab.setBackgroundResource(R.drawable.drawable_tab_button_selected);

                }
                else if(current == 1)
                {
                    withoutAnimationTab.setBackgroundResource(R.drawable.drawable_tab_button_selected);
                    withAnimationTab.setBackgroundResource(R.drawable.drawable_tab_button_unselected);

                }

            }
        });


        // "Go back" click listener
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showInterstitialBeforeExit();
            }
        });
    }



    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * Two fixed pages; FragmentPagerAdapter asks getItem for a fragment only when a page is first
     * needed, and each fragment gets this activity.
     */
    public class TabPagerAdapter extends FragmentPagerAdapter {

        TabPagerAdapter(FragmentManager fm, Context context) {
            super(fm);
        }

        /**
         * POSITION_NONE marks every current page as stale, so after notifyDataSetChanged the
         * ViewPager removes them and asks for them again.
         */
        public int getItemPosition(Object object) {
            return PagerAdapter.POSITION_NONE;
        }

        public Fragment getItem(int position) {
            switch (position) {

                case 0:
                    return new MyCreationFragment(myCreationtabActivity.this);

                case 1: {
                    return new MyCreationFragment2(myCreationtabActivity.this);
                }

                default:
                    // Not reached while getCount returns 2, since ViewPager only asks for
                    // positions 0 and 1.
                    return null;
            }
        }

        public int getCount() {
            return 2;
        }

        public void startUpdate(ViewGroup container) {
            super.startUpdate(container);
        }

    }
}
