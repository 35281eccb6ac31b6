/*
 * Holds the ad-pager screen's typed view references as public final fields. The concrete binding
 * fills them by passing views in the exact order of this constructor's parameters.
 */
package app.databinding.layout;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdView;

public abstract class AdPagerBaseBinding extends ViewDataBinding {

    public final ImageView ivBack;
    public final TextView freeMusicLabel;
    public final TextView myMusicLabel;
    public final LinearLayout llBanner;
    public final ViewPager pager;

    protected AdPagerBaseBinding(Object _bindingComponent, View _root, int _localFieldCount,
        AdView adView, ImageView ivBack, TextView freeMusicLabel, TextView myMusicLabel,
        RelativeLayout rlToolbar, LinearLayout llBanner, ViewPager pager, TextView tvTitle) {
      // _localFieldCount sizes the base class's table of observed fields. The subclass passes 0,
      // which matches an onFieldChange that observes nothing.
      super(_bindingComponent, _root, _localFieldCount);
      this.ivBack = ivBack;
      this.freeMusicLabel = freeMusicLabel;
      this.myMusicLabel = myMusicLabel;
      this.llBanner = llBanner;
      this.pager = pager;
    }

  }
