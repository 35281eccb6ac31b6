/*
 * Binds the grid screen's layout to typed views and runs binding passes that carry no data. The
 * static block maps five view ids to slots 1 to 5 before any instance exists. The public
 * constructor has mapBindings fill a six-slot array, and the private one casts the slots into
 * GridBaseBinding and calls invalidateAll. From then on, hasPendingBindings reports true until
 * executeBindings clears dirtyFlags.
 */
package app.databinding.layout;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.fenlavan.video.maker.R;

public class GridActivityBinding extends GridBaseBinding  {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Keys are view ids and values are slot numbers in the bindings array. Each slot must stay
     * below the size of 6 given to mapBindings, with slot 0 kept for the root.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.layoutToolbar, 1);
        sViewsWithIds.put(R.id.iv_back, 2);
        sViewsWithIds.put(R.id.tv_title, 3);
        sViewsWithIds.put(R.id.ll_banner, 4);
        sViewsWithIds.put(R.id.gridView1, 5);
    }
    private final LinearLayout rootLayout;
    private long dirtyFlags = -1;
    public GridActivityBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private GridActivityBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // For example, R.id.gridView1 maps to slot 5, which is cast to GridView and passed first,
        // as the base constructor expects.
        super(bindingComponent, root, 0
            , (android.widget.GridView) bindings[5]
            , (android.widget.ImageView) bindings[2]
            , (android.widget.RelativeLayout) bindings[1]
            , (android.widget.LinearLayout) bindings[4]
            , (android.widget.TextView) bindings[3]
            );
        // Slot 0 is always the layout's root and must be a LinearLayout here. Its tag is cleared,
        // and setRootTag then stores this binding on it.
        this.rootLayout = (android.widget.LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }
    @Override
    protected void executeBindings() {
        synchronized (this) {
                // Nothing is bound, so the pass only acknowledges the request. Without this reset,
                // hasPendingBindings would stay true.
                this.dirtyFlags = 0;
        }
    }
    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // The flag is read under the same lock as the writes, so a value set by invalidateAll
            // on another thread is seen here.
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }
    @Override
    public void invalidateAll() {
        synchronized (this) {
                this.dirtyFlags = 0x1L;
        }
        // Requests a pass, which only resets the flag set just above.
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
