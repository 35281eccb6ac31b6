/*
 * Binds the video playback screen's layout, rooted in a RelativeLayout, to typed views. These
 * include the VideoView, its SeekBar and the start and end time labels. sViewsWithIds maps 17 ids
 * to slots 1 to 17, and mapBindings fills an 18-slot array. The private constructor casts that
 * array into VideoBaseBinding's parameter order and then requests a first pass. The layout has no
 * variables, so each pass just clears dirtyFlags, and hasPendingBindings is true only until that
 * happens.
 */
package app.databinding.layout;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.fenlavan.video.maker.R;

public class VideoActivityBinding extends VideoBaseBinding  {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps view ids to slots in the bindings array, with slot 0 reserved for the root. The map is
     * filled once when the class loads, before any constructor can use it.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.rl_toolbar, 1);
        sViewsWithIds.put(R.id.iv_back, 2);
        sViewsWithIds.put(R.id.tv_title, 3);
        sViewsWithIds.put(R.id.linearLayout1, 4);
        sViewsWithIds.put(R.id.linearLayout, 5);
        sViewsWithIds.put(R.id.flVideoView, 6);
        sViewsWithIds.put(R.id.vvScreen, 7);
        sViewsWithIds.put(R.id.ivScreen, 8);
        sViewsWithIds.put(R.id.video_name, 9);
        sViewsWithIds.put(R.id.r222, 10);
        sViewsWithIds.put(R.id.iv_play, 11);
        sViewsWithIds.put(R.id.tvStartVideo, 12);
        sViewsWithIds.put(R.id.sbVideo, 13);
        sViewsWithIds.put(R.id.tvEndVideo, 14);
        sViewsWithIds.put(R.id.btnShareVideo, 15);
        sViewsWithIds.put(R.id.btnDeleteVideo, 16);
        sViewsWithIds.put(R.id.ll_banner, 17);
    }
    private final RelativeLayout rootLayout;
    private long dirtyFlags = -1;
    public VideoActivityBinding(DataBindingComponent bindingComponent, View root) {
        // The size 18 is the root plus the 17 mapped ids. A new id needs a slot below this size.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 18, sIncludes, sViewsWithIds));
    }
    private VideoActivityBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // For example, R.id.sbVideo maps to slot 13, which is cast to SeekBar and passed twelfth,
        // where VideoBaseBinding expects sbVideo. Slot 7 likewise becomes the VideoView passed
        // last. Slots 16 and 15 come first because the base constructor lists the delete and share
        // buttons first. A cast that does not match the layout's view class throws
        // ClassCastException here.
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[16]
            , (android.widget.ImageView) bindings[15]
            , (android.widget.RelativeLayout) bindings[6]
            , (android.widget.ImageView) bindings[2]
            , (android.widget.ImageView) bindings[11]
            , (android.widget.ImageView) bindings[8]
            , (android.widget.LinearLayout) bindings[5]
            , (android.widget.LinearLayout) bindings[4]
            , (android.widget.LinearLayout) bindings[17]
            , (android.widget.RelativeLayout) bindings[10]
            , (android.widget.RelativeLayout) bindings[1]
            , (android.widget.SeekBar) bindings[13]
            , (android.widget.TextView) bindings[14]
            , (android.widget.TextView) bindings[12]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[9]
            , (android.widget.VideoView) bindings[7]
            );
        // The root from slot 0 must be a RelativeLayout. Its tag is cleared, and setRootTag then
        // records this binding on it.
        this.rootLayout = (android.widget.RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        // Leaves one pass pending, so hasPendingBindings returns true until executeBindings runs.
        invalidateAll();
    }
    @Override
    protected void executeBindings() {
        synchronized (this) {
                // The pass has no data to push into views, so it only clears the pending flag.
                this.dirtyFlags = 0;
        }
    }
    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // The flag is read under the same lock as the writes, so a value set by invalidateAll
            // on another thread is seen.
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
        // Called after the lock is released. The flag is already set, so the pass that follows
        // clears it.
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
