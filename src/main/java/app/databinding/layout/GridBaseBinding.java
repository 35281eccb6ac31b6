/*
 * Keeps the grid screen's grid, back button and banner container as public final fields, set once
 * by the concrete binding's constructor.
 */
package app.databinding.layout;

import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

public abstract class GridBaseBinding extends ViewDataBinding {

    public final GridView gridView;
    public final ImageView ivBack;
    public final LinearLayout llBanner;

    /**
     * Arguments have to arrive in this order, and the subclass lists its casts to match it.
     */
    protected GridBaseBinding(Object _bindingComponent, View _root, int _localFieldCount,
        GridView gridView, ImageView ivBack, RelativeLayout layoutToolbar, LinearLayout llBanner,
        TextView tvTitle) {
      // The local field count the subclass passes is 0, because no observable data is used.
      super(_bindingComponent, _root, _localFieldCount);
      this.gridView = gridView;
      this.ivBack = ivBack;
      this.llBanner = llBanner;
    }

  }
