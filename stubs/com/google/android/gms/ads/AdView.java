package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Stand-in for Google Mobile Ads' AdView (com.google.android.gms:play-services-ads, not served).
 * An empty view: no ad is ever requested or shown.
 */
public class AdView extends LinearLayout {

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
