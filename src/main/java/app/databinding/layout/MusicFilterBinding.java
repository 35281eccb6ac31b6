/*
 * Binds the music and filter layout to its views. A static id-to-slot table drives the library's
 * mapping of the inflated root into a 49-slot array. The private constructor casts each slot and
 * passes it to the base class, which keeps the widgets as fields. The layout declares no
 * variables, so the rebind cycle only toggles a dirty flag. Construction and invalidateAll set it
 * and schedule a rebind, and executeBindings clears it.
 */
package app.databinding.layout;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlavan.video.maker.R;

public class MusicFilterBinding extends MusicFilterBaseBinding {

	private static final ViewDataBinding.IncludedLayouts sIncludes = null;
	private static final SparseIntArray sViewsWithIds;

	// Layout ids mapped to their index in the bindings array
	static {
		sViewsWithIds = new SparseIntArray();
		sViewsWithIds.put(R.id.layoutToolbar, 1);
		sViewsWithIds.put(R.id.iv_back, 2);
		sViewsWithIds.put(R.id.tv_title, 3);
		sViewsWithIds.put(R.id.iv_next, 4);
		sViewsWithIds.put(R.id.ll_banner, 5);
		sViewsWithIds.put(R.id.linearLayout, 6);
		sViewsWithIds.put(R.id.flPreview, 7);
		sViewsWithIds.put(R.id.slide_backG, 8);
		sViewsWithIds.put(R.id.slide_1, 9);
		sViewsWithIds.put(R.id.btnPlay2, 10);
		sViewsWithIds.put(R.id.slide_frame, 11);
		sViewsWithIds.put(R.id.llBottom, 12);
		sViewsWithIds.put(R.id.r222, 13);
		sViewsWithIds.put(R.id.btnPlay, 14);
		sViewsWithIds.put(R.id.tvStartVideo, 15);
		sViewsWithIds.put(R.id.sbVideo, 16);
		sViewsWithIds.put(R.id.tvEndVideo, 17);
		sViewsWithIds.put(R.id.llSelctedMusic, 18);
		sViewsWithIds.put(R.id.ll_bottom, 19);
		sViewsWithIds.put(R.id.btnPlayAudio, 20);
		sViewsWithIds.put(R.id.tvStartVideo2, 21);
		sViewsWithIds.put(R.id.sbMusic, 22);
		sViewsWithIds.put(R.id.tvEndVideo2, 23);
		sViewsWithIds.put(R.id.tvMusicTrackName, 24);
		sViewsWithIds.put(R.id.btnAddMusic, 25);
		sViewsWithIds.put(R.id.btnCloseMusic, 26);
		sViewsWithIds.put(R.id.hsFilterList, 27);
		sViewsWithIds.put(R.id.llhsList, 28);
		sViewsWithIds.put(R.id.hsFrameList, 29);
		sViewsWithIds.put(R.id.llFrameList, 30);
		sViewsWithIds.put(R.id.llSeekbar, 31);
		sViewsWithIds.put(R.id.sec_one, 32);
		sViewsWithIds.put(R.id.sec_two, 33);
		sViewsWithIds.put(R.id.sec_three, 34);
		sViewsWithIds.put(R.id.sec_four, 35);
		sViewsWithIds.put(R.id.sec_five, 36);
		sViewsWithIds.put(R.id.llSelectMusic, 37);
		sViewsWithIds.put(R.id.select_music_btn, 38);
		sViewsWithIds.put(R.id.close_music_btn, 39);
		sViewsWithIds.put(R.id.lltheme, 40);
		sViewsWithIds.put(R.id.btnSticker, 41);
		sViewsWithIds.put(R.id.selectmusic, 42);
		sViewsWithIds.put(R.id.btnSecond, 43);
		sViewsWithIds.put(R.id.btnFrame, 44);
		sViewsWithIds.put(R.id.btnFilter, 45);
		sViewsWithIds.put(R.id.fil_bottom2, 46);
		sViewsWithIds.put(R.id.flRecycle, 47);
		sViewsWithIds.put(R.id.recyclerView, 48);
	}

	private final RelativeLayout rootLayout;

	// Non-zero while bindings are pending
	private long dirtyFlags = -1L;

	public MusicFilterBinding(androidx.databinding.DataBindingComponent bindingComponent, View root) {
		// The count 49 is the highest table index (48) plus one; slot 0 holds the root. Adding an
		// id with index 49 without raising this count would leave that slot outside the array.
		this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 49, sIncludes, sViewsWithIds));
	}
	private MusicFilterBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
		// The cast order follows the base constructor's parameters. For example, the first
		// argument, btnAddMusic, takes slot 25, filled from R.id.btnAddMusic, and the second takes
		// slot 26 from R.id.btnCloseMusic. Slot 10 is cast to ImageButton rather than ImageView,
		// matching the btnPlay2 parameter, so the layout must declare that view as an ImageButton
		// or construction throws.
		super(bindingComponent, root, 0,
				(ImageView) bindings[25],
				(ImageView) bindings[26],
				(ImageView) bindings[45],
				(ImageView) bindings[44],
				(ImageView) bindings[14],
				(ImageButton) bindings[10],
				(ImageView) bindings[20],
				(ImageView) bindings[43],
				(ImageView) bindings[41],
				(ImageView) bindings[39],
				(ImageView) bindings[46],
				(FrameLayout) bindings[7],
				(FrameLayout) bindings[47],
				(HorizontalScrollView) bindings[27],
				(HorizontalScrollView) bindings[29],
				(ImageView) bindings[2],
				(ImageView) bindings[4],
				(RelativeLayout) bindings[1],
				(LinearLayout) bindings[6],
				(LinearLayout) bindings[5],
				(LinearLayout) bindings[12],
				(LinearLayout) bindings[19],
				(LinearLayout) bindings[30],
				(LinearLayout) bindings[31],
				(RelativeLayout) bindings[18],
				(LinearLayout) bindings[37],
				(LinearLayout) bindings[28],
				(LinearLayout) bindings[40],
				(RelativeLayout) bindings[13],
				(RecyclerView) bindings[48],
				(SeekBar) bindings[22],
				(SeekBar) bindings[16],
				(ImageView) bindings[36],
				(ImageView) bindings[35],
				(ImageView) bindings[32],
				(ImageView) bindings[34],
				(ImageView) bindings[33],
				(ImageView) bindings[38],
				(ImageView) bindings[42],
				(ImageView) bindings[9],
				(ImageView) bindings[8],
				(ImageView) bindings[11],
				(TextView) bindings[17],
				(TextView) bindings[23],
				(TextView) bindings[24],
				(TextView) bindings[15],
				(TextView) bindings[21],
				(TextView) bindings[3]);
		// Slot 0 is the inflated root itself, cast to RelativeLayout. A root of another type fails
		// this cast.
		this.rootLayout = (RelativeLayout) bindings[0];
		// Clears the tag the mapping step read from the root. setRootTag then stores this binding
		// on the root so it can be found from the view.
		this.rootLayout.setTag(null);
		setRootTag(root);
		// Leaves the binding pending: hasPendingBindings returns true until the scheduled
		// executeBindings resets the flag.
		invalidateAll();
	}

	@Override
	protected void executeBindings() {
		synchronized (this) {
			// No binding expressions exist, so executing only records that nothing is pending. For
			// example, the flag goes from 1 after construction to 0 here.
			dirtyFlags = 0;
		}
	}

	@Override
	public boolean hasPendingBindings() {
		synchronized (this) {
			// The read is done under the same lock as the writes in executeBindings and
			// invalidateAll, so a caller on another thread sees the latest value.
			if (dirtyFlags != 0) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void invalidateAll() {
		synchronized (this) {
			// The flag is set before requestRebind, so the rebind it triggers finds the binding
			// marked pending.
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
