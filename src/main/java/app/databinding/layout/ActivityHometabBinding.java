/*
 * Exposes the tab screen's back and next buttons, its banner container, its album, photos and
 * title text views and its ViewPager as public final fields, set once by the constructor.
 */
package app.databinding.layout;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager.widget.ViewPager;

public abstract class ActivityHometabBinding extends ViewDataBinding {
    @NonNull
    public final ImageView ivBack;
    @NonNull
    public final ImageView ivNext;
    @NonNull
    public final LinearLayout llBanner;
    @NonNull
    public final TextView tvAlbum;
    @NonNull
    public final TextView tvPhotos;
    @NonNull
    public final TextView tvTitle;
    @NonNull
    public final ViewPager viewPager;

    /**
     * ActivityHometabBindingImpl passes these by position from its bindings array, so this order
     * and its casts must change together.
     */
    protected ActivityHometabBinding(Object _bindingComponent, View _root, int _localFieldCount,
            ImageView ivBack, ImageView ivNext, LinearLayout llBanner, RelativeLayout rlToolbar,
            TextView tvAlbum, TextView tvPhotos, TextView tvTitle, ViewPager viewPager) {
        super(_bindingComponent, _root, _localFieldCount);
        this.ivBack = ivBack;
        this.ivNext = ivNext;
        this.llBanner = llBanner;
        this.tvAlbum = tvAlbum;
        this.tvPhotos = tvPhotos;
        this.tvTitle = tvTitle;
        this.viewPager = viewPager;
    }
}
