package app.databinding.holder;

import androidx.viewpager.widget.PagerAdapter;

/**
 * Holds the pager adapter of the last myCreationtabActivity created.
 */
public class TabAdapterHolder {
    public static PagerAdapter adapter;
}
