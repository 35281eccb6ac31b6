/*
 * Exposes the drawing screen's brush and eraser seek bars, its undo, redo, draw, erase, back and
 * next buttons, an image view, the banner and stroke containers, and the main layout. Each is a
 * public final field set once in the constructor, and ActivityDrawBindingImpl finds the views and
 * passes them in.
 */
package app.databinding.layout;

import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

public abstract class ActivityDrawBinding extends ViewDataBinding {
    @NonNull
    public final SeekBar brushSeekBar;
    @NonNull
    public final ImageView btnRedo;
    @NonNull
    public final ImageView btnUndo;
    @NonNull
    public final ImageView drawBtn;
    @NonNull
    public final ImageView eraseBtn;
    @NonNull
    public final SeekBar eraserSeekBar;
    @NonNull
    public final ImageView imageView1;
    @NonNull
    public final ImageView ivBack;
    @NonNull
    public final ImageView ivNext;
    @NonNull
    public final LinearLayout llBanner;
    @NonNull
    public final LinearLayout llStrokeColor;
    @NonNull
    public final LinearLayout llStrokeSize;
    @NonNull
    public final RelativeLayout rlMain;

    /**
     * Parameters follow a fixed order that ActivityDrawBindingImpl fills by position from its
     * bindings array. Reordering them here means reordering the casts there too.
     */
    protected ActivityDrawBinding(Object _bindingComponent, View _root, int _localFieldCount,
            TextView TextView01, TextView TextView02, SeekBar brushSeekBar, ImageView btnRedo,
            ImageView btnUndo, ImageView drawBtn, ImageView eraseBtn, SeekBar eraserSeekBar,
            HorizontalScrollView horizontalScrollView1, HorizontalScrollView horizontalScrollView2,
            ImageView imageView1, ImageView ivBack, ImageView ivNext, LinearLayout llBanner,
            LinearLayout llStrokeColor, LinearLayout llStrokeSize, RelativeLayout rlMain,
            RelativeLayout rlToolbar) {
        // The base class receives the component, the root view and the count of observed local
        // fields, which the subclass passes as 0.
        super(_bindingComponent, _root, _localFieldCount);
        this.brushSeekBar = brushSeekBar;
        this.btnRedo = btnRedo;
        this.btnUndo = btnUndo;
        this.drawBtn = drawBtn;
        this.eraseBtn = eraseBtn;
        this.eraserSeekBar = eraserSeekBar;
        this.imageView1 = imageView1;
        this.ivBack = ivBack;
        this.ivNext = ivNext;
        this.llBanner = llBanner;
        this.llStrokeColor = llStrokeColor;
        this.llStrokeSize = llStrokeSize;
        this.rlMain = rlMain;
    }
}
