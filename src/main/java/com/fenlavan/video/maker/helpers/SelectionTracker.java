package com.fenlavan.video.maker.helpers;

import android.widget.CheckedTextView;
import android.widget.ImageView;

/**
 * Told by PreviewPagerAdapter which image and check views belong to the page now shown, so a
 * shared-element transition can use them.
 */
public interface SelectionTracker {
    void setSharedElementViews(ImageView image, CheckedTextView check);
}
