/*
 * Holds the dynamic-grid screen's views as public final fields, assigned once from the views that
 * the concrete binding casts out of the mapped array.
 */
package app.databinding.layout;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;
import androidx.databinding.ViewStubProxy;

import com.fenlavan.video.maker.helpers.dynamicgrid.DynamicGridView;

public abstract class DynamicGridBaseBinding extends ViewDataBinding {

    public final DynamicGridView dynamicGrid;
    public final ImageView ivBack;
    public final ImageView ivCrop;
    public final ImageView ivFit;
    public final ImageView ivNext;
    public final ImageView ivOriginal;
    public final LinearLayout llBanner;
    public final LinearLayout llCrop;
    public final LinearLayout llFit;
    public final LinearLayout llOriginal;
    /**
     * A proxy rather than a view. It holds the ViewStub until inflation, and after that gives
     * access to the inflated layout and its binding through getBinding.
     */
    public final ViewStubProxy stubImport;
    public final TextView tvCrop;
    public final TextView tvFit;
    public final TextView tvOriginal;
    public final TextView tvTitle;

    /**
     * Parameters must arrive in this order. Neighbours that share a type, such as ivCrop and
     * ivFit, would still compile if swapped but would bind the wrong views, because nothing checks
     * the pairing.
     */
    protected DynamicGridBaseBinding(Object _bindingComponent, View _root, int _localFieldCount, LinearLayout bottom, Button btnOK, DynamicGridView dynamicGrid, ImageView ivBack, ImageView ivCrop, ImageView ivFit, ImageView ivNext, ImageView ivOriginal, LinearLayout linear1, LinearLayout llBanner, LinearLayout llCrop, LinearLayout llFit, LinearLayout llOriginal, RelativeLayout rlToolbar, ViewStubProxy stubImport, TextView tvCrop, TextView tvFit, TextView tvOriginal, TextView tvTitle) {
        // The subclass passes 0 local fields, since it observes no data.
        super(_bindingComponent, _root, _localFieldCount);
        this.dynamicGrid = dynamicGrid;
        this.ivBack = ivBack;
        this.ivCrop = ivCrop;
        this.ivFit = ivFit;
        this.ivNext = ivNext;
        this.ivOriginal = ivOriginal;
        this.llBanner = llBanner;
        this.llCrop = llCrop;
        this.llFit = llFit;
        this.llOriginal = llOriginal;
        this.stubImport = stubImport;
        this.tvCrop = tvCrop;
        this.tvFit = tvFit;
        this.tvOriginal = tvOriginal;
        this.tvTitle = tvTitle;
    }

}
