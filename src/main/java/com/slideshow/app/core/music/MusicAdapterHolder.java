package com.slideshow.app.core.music;

import androidx.viewpager.widget.PagerAdapter;

/**
 * Holds the pager adapter of the last MusicSelaction created, until that screen is destroyed.
 */
public class MusicAdapterHolder {
    public static PagerAdapter pagerAdapter;
}
