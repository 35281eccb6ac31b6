/*
 * Binds a toolbar layout to its views. The library fills a seven-slot array from the inflated root
 * using the static id table. The private constructor casts each slot and passes it to the base
 * class, then tags the root with this binding. With no variables, the rebind cycle only sets a
 * dirty flag in invalidateAll and clears it in executeBindings.
 */
package app.databinding.layout;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.fenlavan.video.maker.R;

public class ToolbarBinding extends ToolbarBaseBinding {

	private static final ViewDataBinding.IncludedLayouts sIncludes = null;
	private static final SparseIntArray sViewsWithIds;

	// Layout ids mapped to their index in the bindings array
	static {
		sViewsWithIds = new SparseIntArray();
		sViewsWithIds.put(R.id.rl_toolbar, 1);
		sViewsWithIds.put(R.id.iv_back, 2);
		sViewsWithIds.put(R.id.tv_title, 3);
		sViewsWithIds.put(R.id.iv_next, 4);
		sViewsWithIds.put(R.id.container, 5);
		sViewsWithIds.put(R.id.ll_banner, 6);
	}

	private final LinearLayout rootLayout;

	// Non-zero while bindings are pending
	private long dirtyFlags = -1L;

	public ToolbarBinding(androidx.databinding.DataBindingComponent bindingComponent, View root) {
		// Seven slots hold indices 0 to 6: the root plus the six ids in the table.
		this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
	}
	private ToolbarBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
		// Slots follow the base parameter order: slot 5 (R.id.container) is the FrameLayout, and
		// slots 2 and 4 are the back and next buttons.
		super(bindingComponent, root, 0,
				(FrameLayout) bindings[5],
				(ImageView) bindings[2],
				(ImageView) bindings[4],
				(LinearLayout) bindings[6],
				(RelativeLayout) bindings[1],
				(TextView) bindings[3]);
		// Here the root in slot 0 must be a LinearLayout, or this cast throws.
		this.rootLayout = (LinearLayout) bindings[0];
		this.rootLayout.setTag(null);
		// Clears the mapping tag just above, then stores this binding on the root view for later
		// lookup.
		setRootTag(root);
		// Leaves the binding pending, so hasPendingBindings returns true until the scheduled
		// executeBindings sets the flag to 0.
		invalidateAll();
	}

	@Override
	protected void executeBindings() {
		synchronized (this) {
			// No expressions to evaluate, so the pass only marks the binding as up to date.
			dirtyFlags = 0;
		}
	}

	@Override
	public boolean hasPendingBindings() {
		synchronized (this) {
			if (dirtyFlags != 0) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void invalidateAll() {
		synchronized (this) {
			// Any nonzero value means pending. Setting it before requestRebind lets the scheduled
			// pass see the change.
			dirtyFlags = 1L;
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
