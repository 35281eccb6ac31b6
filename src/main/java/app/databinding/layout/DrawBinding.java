/*
 * Binds the drawing layout to its views. A static table maps layout ids to slot numbers, and the
 * public constructor has the library fill a slot array from the inflated root. The private
 * constructor casts each slot to its widget type and hands it to the base class. With no variables
 * and no observed fields, the rebind cycle only moves a dirty flag: construction and invalidateAll
 * set it and request a rebind, and executeBindings clears it.
 */
package app.databinding.layout;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.fenlavan.video.maker.R;

public class DrawBinding extends DrawBaseBinding {

	private static final ViewDataBinding.IncludedLayouts sIncludes = null;
	private static final SparseIntArray sViewsWithIds;

	// Layout ids mapped to their index in the bindings array
	static {
		sViewsWithIds = new SparseIntArray();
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
		sViewsWithIds.put(R.id.horizontalScrollView1, 15);
		sViewsWithIds.put(R.id.ll_stroke_color, 16);
	}

	private final RelativeLayout rootLayout;

	// Non-zero while bindings are pending
	private long dirtyFlags = -1L;

	public DrawBinding(androidx.databinding.DataBindingComponent bindingComponent, View root) {
		// The array has 17 slots, one more than the highest index (16) in the id table, with slot
		// 0 for the root. An id entry with a higher index needs this count raised to match.
		this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 17, sIncludes, sViewsWithIds));
	}
	private DrawBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
		// Each cast assumes the layout declares that widget type for that id. A mismatch fails
		// here with a ClassCastException while the binding is being built.
		super(bindingComponent, root, 0,
				(TextView) bindings[13],
				(TextView) bindings[11],
				(SeekBar) bindings[12],
				(ImageView) bindings[6],
				(ImageView) bindings[5],
				(ImageView) bindings[4],
				(ImageView) bindings[3],
				(SeekBar) bindings[14],
				(HorizontalScrollView) bindings[15],
				(ImageView) bindings[10],
				(ImageView) bindings[2],
				(ImageView) bindings[7],
				(LinearLayout) bindings[8],
				(LinearLayout) bindings[16],
				(RelativeLayout) bindings[9],
				(RelativeLayout) bindings[1]);
		this.rootLayout = (RelativeLayout) bindings[0];
		// Clears the tag the mapping step read from the root. setRootTag then records this binding
		// on the root view so it can be looked up from that view.
		this.rootLayout.setTag(null);
		setRootTag(root);
		// Sets the flag to nonzero and requests a rebind, so hasPendingBindings reports true until
		// the first executeBindings runs.
		invalidateAll();
	}

	@Override
	protected void executeBindings() {
		synchronized (this) {
			// No values are copied into views, so running the bindings only marks them done. The
			// lock pairs with the write in invalidateAll.
			dirtyFlags = 0;
		}
	}

	@Override
	public boolean hasPendingBindings() {
		synchronized (this) {
			// Any nonzero value counts as pending. Both the initial -1 and the 1 set by
			// invalidateAll give true, and 0 after executeBindings gives false.
			if (dirtyFlags != 0) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void invalidateAll() {
		synchronized (this) {
			// Setting the flag before requestRebind means a rebind that runs on another thread
			// will see pending work when it checks.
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
