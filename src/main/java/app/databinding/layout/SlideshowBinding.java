/*
 * Binds the slideshow layout to its views. The library fills a 38-slot array from the inflated
 * root, using a static table for views found by id. The private constructor casts each slot and
 * passes it to the base class, then clears mapping tags on the views it read by tag. No variables
 * are declared, so the rebind cycle only sets and clears a dirty flag.
 */
package app.databinding.layout;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlavan.video.maker.R;
import com.github.rahatarmanahmed.cpv.CircularProgressView;

public class SlideshowBinding extends SlideshowBaseBinding {

	private static final ViewDataBinding.IncludedLayouts sIncludes = null;
	private static final SparseIntArray sViewsWithIds;

	// Layout ids mapped to their index in the bindings array
	static {
		sViewsWithIds = new SparseIntArray();
		// The table starts at index 2, so slot 1 has no id entry. Apart from the root in slot 0,
		// the library fills that slot from a view tagged in the layout rather than found by id.
		sViewsWithIds.put(R.id.time_layout, 2);
		sViewsWithIds.put(R.id.music_layout, 3);
		sViewsWithIds.put(R.id.filter_layout, 4);
		sViewsWithIds.put(R.id.theme_layout, 5);
		sViewsWithIds.put(R.id.anim_layout, 6);
		sViewsWithIds.put(R.id.rl_toolbar, 7);
		sViewsWithIds.put(R.id.iv_back, 8);
		sViewsWithIds.put(R.id.tv_title, 9);
		sViewsWithIds.put(R.id.iv_next, 10);
		sViewsWithIds.put(R.id.ll_banner, 11);
		sViewsWithIds.put(R.id.linearLayout, 12);
		sViewsWithIds.put(R.id.flPreview, 13);
		sViewsWithIds.put(R.id.ivPreview, 14);
		sViewsWithIds.put(R.id.slide_1, 15);
		sViewsWithIds.put(R.id.slide_frame, 16);
		sViewsWithIds.put(R.id.ivBtnPreview2, 17);
		sViewsWithIds.put(R.id.tvNoofSlide, 18);
		sViewsWithIds.put(R.id.tvSlideDuration2, 19);
		sViewsWithIds.put(R.id.r222, 20);
		sViewsWithIds.put(R.id.ivBtnPreview, 21);
		sViewsWithIds.put(R.id.tvStartVideo, 22);
		sViewsWithIds.put(R.id.sbVideo, 23);
		sViewsWithIds.put(R.id.tvEndVideo, 24);
		sViewsWithIds.put(R.id.lltheme, 25);
		sViewsWithIds.put(R.id.iv_animation, 26);
		sViewsWithIds.put(R.id.iv_frame, 27);
		sViewsWithIds.put(R.id.iv_music, 28);
		sViewsWithIds.put(R.id.iv_time, 29);
		sViewsWithIds.put(R.id.iv_filter, 30);
		sViewsWithIds.put(R.id.llBottomView, 31);
		sViewsWithIds.put(R.id.recyclerView, 32);
		sViewsWithIds.put(R.id.ivBtnCleraFilter, 33);
		sViewsWithIds.put(R.id.llHSView, 34);
		sViewsWithIds.put(R.id.relativeprogress, 35);
		sViewsWithIds.put(R.id.progress_view, 36);
		sViewsWithIds.put(R.id.progress_view_label, 37);
	}

	private final RelativeLayout rootLayout;

	// Non-zero while bindings are pending
	private long dirtyFlags = -1L;

	public SlideshowBinding(androidx.databinding.DataBindingComponent bindingComponent, View root) {
		// 38 slots cover indices 0 to 37, the highest in the table. A higher index added to the
		// table must raise this count too.
		this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 38, sIncludes, sViewsWithIds));
	}
	private SlideshowBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
		// Slots follow the base constructor's parameter order. For example, slot 5, looked up by
		// R.id.theme_layout, lands in the slideNameLayout parameter, and the base stores it as
		// themeLayout. Slot 33 is cast to ImageButton, so the layout must declare that view as
		// one.
		super(bindingComponent, root, 0,
				(View) bindings[6],
				(View) bindings[4],
				(FrameLayout) bindings[13],
				(ImageView) bindings[26],
				(ImageView) bindings[8],
				(ImageButton) bindings[33],
				(ImageView) bindings[21],
				(ImageView) bindings[17],
				(ImageView) bindings[30],
				(ImageView) bindings[27],
				(ImageView) bindings[28],
				(ImageView) bindings[10],
				(ImageView) bindings[14],
				(ImageView) bindings[29],
				(LinearLayout) bindings[12],
				(LinearLayout) bindings[1],
				(LinearLayout) bindings[11],
				(LinearLayout) bindings[31],
				(LinearLayout) bindings[34],
				(LinearLayout) bindings[25],
				(View) bindings[3],
				(CircularProgressView) bindings[36],
				(TextView) bindings[37],
				(RelativeLayout) bindings[20],
				(RecyclerView) bindings[32],
				(RelativeLayout) bindings[35],
				(RelativeLayout) bindings[7],
				(SeekBar) bindings[23],
				(ImageView) bindings[15],
				(ImageView) bindings[16],
				(View) bindings[5],
				(View) bindings[2],
				(TextView) bindings[24],
				(TextView) bindings[18],
				(TextView) bindings[19],
				(TextView) bindings[22],
				(TextView) bindings[9]);
		// The view in slot 1 was found through its tag. Clearing the tag after mapping leaves it
		// unset on that view; the field still holds the reference.
		this.bannerLayout.setTag(null);
		// Slot 0 is the root, cast to RelativeLayout. A root of any other type fails here.
		this.rootLayout = (RelativeLayout) bindings[0];
		this.rootLayout.setTag(null);
		// Records this binding on the root view so it can be retrieved from that view later.
		setRootTag(root);
		// Marks the binding pending and schedules a rebind. Until that runs, hasPendingBindings
		// returns true.
		invalidateAll();
	}

	@Override
	protected void executeBindings() {
		synchronized (this) {
			// Nothing is copied into views, so execution only resets the flag to 0 under the
			// shared lock.
			dirtyFlags = 0;
		}
	}

	@Override
	public boolean hasPendingBindings() {
		synchronized (this) {
			// The flag is read under the same lock as its writes, so a concurrent executeBindings
			// or invalidateAll is not missed.
			if (dirtyFlags != 0) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void invalidateAll() {
		synchronized (this) {
			// Set before requestRebind so the scheduled pass sees the binding as pending.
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
