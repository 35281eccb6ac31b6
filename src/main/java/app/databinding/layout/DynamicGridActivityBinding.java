/*
 * Binds the dynamic-grid screen layout to typed views, including a ViewStub that is wrapped for
 * later inflation. mapBindings fills a twenty-slot array from the root and the ids in
 * sViewsWithIds. The private constructor casts each slot into DynamicGridBaseBinding, links the
 * stub proxy back to this binding and schedules a first pass. Each executeBindings clears
 * dirtyFlags, and once the stub has been inflated with a binding of its own, it runs that child
 * binding too.
 */
package app.databinding.layout;

import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewStubProxy;

import com.fenlavan.video.maker.R;
import com.fenlavan.video.maker.helpers.dynamicgrid.DynamicGridView;

public class DynamicGridActivityBinding extends DynamicGridBaseBinding {

    private static final IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    private final LinearLayout rootLayout;
    private long dirtyFlags = -1;

    public DynamicGridActivityBinding(DataBindingComponent bindingComponent, View root) {
        // The size 20 covers the root at slot 0 plus ids 1 to 19 from the static block. Any new id
        // needs a slot below this size.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 20, sIncludes, sViewsWithIds));
    }

    private DynamicGridActivityBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot 7 holds a ViewStub, so it is wrapped in a ViewStubProxy instead of being cast to a
        // final view. The other slots are cast directly; for example, R.id.dynamic_grid maps to
        // slot 6 and becomes the DynamicGridView argument.
        super(bindingComponent, root, 0, (LinearLayout)bindings[9], (Button)bindings[8], (DynamicGridView)bindings[6], (ImageView)bindings[2], (ImageView)bindings[15], (ImageView)bindings[12], (ImageView)bindings[4], (ImageView)bindings[18], (LinearLayout)bindings[10], (LinearLayout)bindings[5], (LinearLayout)bindings[14], (LinearLayout)bindings[11], (LinearLayout)bindings[17], (RelativeLayout)bindings[1], new ViewStubProxy((ViewStub)bindings[7]), (TextView)bindings[16], (TextView)bindings[13], (TextView)bindings[19], (TextView)bindings[3]);
        this.rootLayout = (LinearLayout)bindings[0];
        this.rootLayout.setTag(null);
        // Has to run after super has assigned stubImport. setContainingBinding lets the proxy tie
        // the stub's inflated binding to this one once inflation happens.
        this.stubImport.setContainingBinding(this);
        this.setRootTag(root);
        this.invalidateAll();
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // The flag is cleared before the child pass. An invalidateAll arriving during that
            // pass therefore sets it again and is kept for the next pass.
            this.dirtyFlags = 0L;
        }

        // getBinding is null until the stub has been inflated, and it stays null if the inflated
        // layout has no binding. In both cases the child pass is skipped.
        if (this.stubImport.getBinding() != null) {
            executeBindingsOn(this.stubImport.getBinding());
        }

    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            return this.dirtyFlags != 0L;
        }
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            this.dirtyFlags = 1L;
        }

        // Schedules a pass, which clears the flag and also reaches the stub's child binding if one
        // exists.
        this.requestRebind();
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

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.rl_toolbar, 1);
        sViewsWithIds.put(R.id.iv_back, 2);
        sViewsWithIds.put(R.id.tv_title, 3);
        sViewsWithIds.put(R.id.iv_next, 4);
        sViewsWithIds.put(R.id.ll_banner, 5);
        sViewsWithIds.put(R.id.dynamic_grid, 6);
        sViewsWithIds.put(R.id.stub_import, 7);
        sViewsWithIds.put(R.id.btnOK, 8);
        sViewsWithIds.put(R.id.bottom, 9);
        sViewsWithIds.put(R.id.linear1, 10);
        sViewsWithIds.put(R.id.ll_fit, 11);
        sViewsWithIds.put(R.id.iv_fit, 12);
        sViewsWithIds.put(R.id.tv_fit, 13);
        sViewsWithIds.put(R.id.ll_crop, 14);
        sViewsWithIds.put(R.id.iv_crop, 15);
        sViewsWithIds.put(R.id.tv_crop, 16);
        sViewsWithIds.put(R.id.ll_original, 17);
        sViewsWithIds.put(R.id.iv_original, 18);
        sViewsWithIds.put(R.id.tv_original, 19);
    }
}
