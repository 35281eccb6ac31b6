/*
 * Binds the inflated ad-pager screen layout to typed view references. The public constructor has
 * mapBindings walk the root view and fill a nine-slot array: index 0 holds the root, and indices 1
 * to 8 come from the ids in sViewsWithIds. The private constructor casts those slots, hands them
 * to AdPagerBaseBinding and then schedules a first pass. The layout has no variables or observed
 * fields, so a pass only clears dirtyFlags, and hasPendingBindings is true only between
 * invalidateAll and the next executeBindings.
 */
package app.databinding.layout;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdView;
import com.fenlavan.video.maker.R;

public class AdPagerActivityBinding extends AdPagerBaseBinding  {

    private static final IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    private final LinearLayout rootLayout;
    /**
     * Bitmask of pending work. After construction it only ever holds 0 or 1, because the starting
     * -1 is replaced by 1 when the constructor calls invalidateAll.
     */
    private long dirtyFlags = -1;

    public AdPagerActivityBinding(DataBindingComponent bindingComponent, View root) {
        // The size 9 is the root slot plus the eight ids registered in the static block. An id
        // mapped to slot 9 or higher would not fit the array.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }

    private AdPagerActivityBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the base constructor's parameter order, not slot order. For example,
        // R.id.pager maps to slot 7, which is cast to ViewPager and passed as the seventh view
        // argument. If the layout gives a view a different class from its cast, construction fails
        // here with ClassCastException.
        super(bindingComponent, root, 0, (AdView)bindings[8], (ImageView)bindings[2], (TextView)bindings[5], (TextView)bindings[6], (RelativeLayout)bindings[1], (LinearLayout)bindings[4], (ViewPager)bindings[7], (TextView)bindings[3]);
        this.rootLayout = (LinearLayout)bindings[0];
        // Clears the tag that let mapBindings recognise the root. setRootTag then stores this
        // binding on the root view, so the binding can be found from the view.
        this.rootLayout.setTag(null);
        this.setRootTag(root);
        this.invalidateAll();
    }

    @Override
    protected void executeBindings() {
        // The lock guards dirtyFlags, because invalidateAll may set it from another thread while a
        // pass runs.
        synchronized(this) {
            this.dirtyFlags = 0L;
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

        // Asks the base class to schedule executeBindings instead of running it inline. The flag
        // set above is what hasPendingBindings reports until then.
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
        sViewsWithIds.put(R.id.layoutToolbar, 1);
        sViewsWithIds.put(R.id.iv_back, 2);
        sViewsWithIds.put(R.id.tv_title, 3);
        sViewsWithIds.put(R.id.ll_banner, 4);
        sViewsWithIds.put(R.id.iv_freemusic, 5);
        sViewsWithIds.put(R.id.iv_mymusiv, 6);
        sViewsWithIds.put(R.id.pager, 7);
        sViewsWithIds.put(R.id.adView, 8);
    }
}
