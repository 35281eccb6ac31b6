package com.slideshow.app.core.home;

import androidx.viewpager.widget.PagerAdapter;

/**
 * Holds the pager adapter of the last HomeTab created.
 */
public class HomeTabAdapterHolder {
    public static PagerAdapter pagerAdapter;
}
