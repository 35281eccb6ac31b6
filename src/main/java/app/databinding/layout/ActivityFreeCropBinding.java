/*
 * Exposes the free-crop screen's undo, redo, back and next buttons, its banner container and its
 * main layout as public final fields, which ActivityFreeCropBindingImpl fills through the
 * constructor.
 */
package app.databinding.layout;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

public abstract class ActivityFreeCropBinding extends ViewDataBinding {
    @NonNull
    public final ImageView btnRedo;
    @NonNull
    public final ImageView btnUndo;
    @NonNull
    public final ImageView ivBack;
    @NonNull
    public final ImageView ivNext;
    @NonNull
    public final LinearLayout llBanner;
    @NonNull
    public final RelativeLayout rlMain;

    /**
     * Arguments arrive by position from the subclass's bindings array, so their order must match
     * the casts there.
     */
    protected ActivityFreeCropBinding(Object _bindingComponent, View _root, int _localFieldCount,
            ImageView btnRedo, ImageView btnUndo, ImageView ivBack, ImageView ivNext,
            LinearLayout llBanner, RelativeLayout rlMain, RelativeLayout rlToolbar) {
        super(_bindingComponent, _root, _localFieldCount);
        this.btnRedo = btnRedo;
        this.btnUndo = btnUndo;
        this.ivBack = ivBack;
        this.ivNext = ivNext;
        this.llBanner = llBanner;
        this.rlMain = rlMain;
    }
}
