/*
 * Concrete binding for the drawing layout, built by LayoutBinderMapper when the root tag is
 * "layout/activity_draw_0". mapBindings walks the inflated tree and puts each view whose id is in
 * sViewsWithIds into the slot given there, with the root in slot 0. The private constructor then
 * hands those slots to ActivityDrawBinding by position. The layout has no variables, so the
 * dirty-flag methods only record that a rebind was requested.
 */
package app.databinding.layout;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.fenlavan.video.maker.R;

public class ActivityDrawBindingImpl extends ActivityDrawBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        // The 18 ids use slots 1 to 18 and slot 0 holds the root, which is why mapBindings is
        // asked for 19 entries.
        sViewsWithIds.put(R.id.rl_toolbar, 1);
        sViewsWithIds.put(R.id.iv_back, 2);
        sViewsWithIds.put(R.id.erase_btn, 3);
        sViewsWithIds.put(R.id.draw_btn, 4);
        sViewsWithIds.put(R.id.btn_undo, 5);
        sViewsWithIds.put(R.id.btn_redo, 6);
        sViewsWithIds.put(R.id.iv_next, 7);
        sViewsWithIds.put(R.id.ll_banner, 8);
        sViewsWithIds.put(R.id.rl_main, 9);
        sViewsWithIds.put(R.id.imageView1, 10);
        sViewsWithIds.put(R.id.TextView02, 11);
        sViewsWithIds.put(R.id.brush_seekBar, 12);
        sViewsWithIds.put(R.id.TextView01, 13);
        sViewsWithIds.put(R.id.eraser_seekBar, 14);
        sViewsWithIds.put(R.id.horizontalScrollView2, 15);
        sViewsWithIds.put(R.id.ll_stroke_size, 16);
        sViewsWithIds.put(R.id.horizontalScrollView1, 17);
        sViewsWithIds.put(R.id.ll_stroke_color, 18);
    }
    @NonNull
    private final RelativeLayout root;
    /**
     * Starts at -1 (all bits set), so hasPendingBindings reports true until the first
     * executeBindings runs.
     */
    private long mDirtyFlags = -1L;

    public ActivityDrawBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 19, sIncludes, sViewsWithIds));
    }
    private ActivityDrawBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The casts follow the superclass parameter order, not slot order. R.id.TextView01 sits in
        // slot 13, so bindings[13] comes first. A slot holding another view type throws
        // ClassCastException here.
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[13]
            , (android.widget.TextView) bindings[11]
            , (android.widget.SeekBar) bindings[12]
            , (android.widget.ImageView) bindings[6]
            , (android.widget.ImageView) bindings[5]
            , (android.widget.ImageView) bindings[4]
            , (android.widget.ImageView) bindings[3]
            , (android.widget.SeekBar) bindings[14]
            , (android.widget.HorizontalScrollView) bindings[17]
            , (android.widget.HorizontalScrollView) bindings[15]
            , (android.widget.ImageView) bindings[10]
            , (android.widget.ImageView) bindings[2]
            , (android.widget.ImageView) bindings[7]
            , (android.widget.LinearLayout) bindings[8]
            , (android.widget.LinearLayout) bindings[18]
            , (android.widget.LinearLayout) bindings[16]
            , (android.widget.RelativeLayout) bindings[9]
            , (android.widget.RelativeLayout) bindings[1]
            );
        this.root = (android.widget.RelativeLayout) bindings[0];
        // The root's tag was needed only for LayoutBinderMapper's check, so it is cleared.
        // setRootTag then attaches this binding to the root so it can be found from the view.
        this.root.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // There is nothing to write to the views, so clearing the flags is the whole rebind.
            mDirtyFlags = 0L;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            mDirtyFlags = 1L;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // The layout declares no variables, so none can be set.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No field is observed.
        return false;
    }
}
