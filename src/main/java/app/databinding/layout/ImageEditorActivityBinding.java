/*
 * Binds the image editor screen, a layout with 52 identified views under a RelativeLayout root, to
 * typed references. The static block registers each view id with a slot from 1 to 52. The public
 * constructor asks mapBindings for a 53-slot array, and the private one casts every slot and
 * passes it to ImageEditorBinding in that class's parameter order. Binding passes carry no data:
 * invalidateAll marks bit 0 dirty and requests a rebind, and executeBindings only clears the mark.
 */
package app.databinding.layout;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.fenlavan.video.maker.R;

public class ImageEditorActivityBinding extends ImageEditorBinding  {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Slots run from 1 for the toolbar to 52 for the shape list, in the order the ids are put.
     * Each slot must be unique, since two ids sharing a slot would write to the same array cell.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.rl_toolbar, 1);
        sViewsWithIds.put(R.id.iv_back, 2);
        sViewsWithIds.put(R.id.tv_title, 3);
        sViewsWithIds.put(R.id.iv_next, 4);
        sViewsWithIds.put(R.id.ll_banner, 5);
        sViewsWithIds.put(R.id.fl_main, 6);
        sViewsWithIds.put(R.id.fl_sub_main, 7);
        sViewsWithIds.put(R.id.flIImgEditor, 8);
        sViewsWithIds.put(R.id.iv_preview, 9);
        sViewsWithIds.put(R.id.gestureOverlayView1, 10);
        sViewsWithIds.put(R.id.flExtraSupport, 11);
        sViewsWithIds.put(R.id.ivExtraSupport, 12);
        sViewsWithIds.put(R.id.flExtraSupport1, 13);
        sViewsWithIds.put(R.id.ivExtraSupport1, 14);
        sViewsWithIds.put(R.id.flCropView, 15);
        sViewsWithIds.put(R.id.CropImageView, 16);
        sViewsWithIds.put(R.id.llDrawView, 17);
        sViewsWithIds.put(R.id.flmatContenor, 18);
        sViewsWithIds.put(R.id.imageView, 19);
        sViewsWithIds.put(R.id.flmatrixContenor, 20);
        sViewsWithIds.put(R.id.ivMatrix, 21);
        sViewsWithIds.put(R.id.flPaperContainer, 22);
        sViewsWithIds.put(R.id.ivpaper, 23);
        sViewsWithIds.put(R.id.framebottom, 24);
        sViewsWithIds.put(R.id.hsThumbImage, 25);
        sViewsWithIds.put(R.id.ll_menu_container, 26);
        sViewsWithIds.put(R.id.hsThumbResult, 27);
        sViewsWithIds.put(R.id.llhorizonresut, 28);
        sViewsWithIds.put(R.id.llRotate, 29);
        sViewsWithIds.put(R.id.btnRotateLeft, 30);
        sViewsWithIds.put(R.id.btnRotateRight, 31);
        sViewsWithIds.put(R.id.btnFlipHorizantal, 32);
        sViewsWithIds.put(R.id.btnFlipVertical, 33);
        sViewsWithIds.put(R.id.llCrop, 34);
        sViewsWithIds.put(R.id.llCropAspectRatio, 35);
        sViewsWithIds.put(R.id.llDraw, 36);
        sViewsWithIds.put(R.id.llDrawStroke, 37);
        sViewsWithIds.put(R.id.llDrawColor, 38);
        sViewsWithIds.put(R.id.flTextWork, 39);
        sViewsWithIds.put(R.id.rlForText, 40);
        sViewsWithIds.put(R.id.edText, 41);
        sViewsWithIds.put(R.id.btnTextDone, 42);
        sViewsWithIds.put(R.id.llForFont, 43);
        sViewsWithIds.put(R.id.lvTextFont, 44);
        sViewsWithIds.put(R.id.llText, 45);
        sViewsWithIds.put(R.id.btnAddText, 46);
        sViewsWithIds.put(R.id.btnFontText, 47);
        sViewsWithIds.put(R.id.btnColoText, 48);
        sViewsWithIds.put(R.id.btnEditText, 49);
        sViewsWithIds.put(R.id.btnDeleteText, 50);
        sViewsWithIds.put(R.id.llShapeCrop, 51);
        sViewsWithIds.put(R.id.llShapeList, 52);
    }
    private final RelativeLayout rootLayout;
    private long dirtyFlags = -1;
    public ImageEditorActivityBinding(DataBindingComponent bindingComponent, View root) {
        // The size 53 is the root at slot 0 plus the 52 mapped ids. An id given slot 53 would need
        // this size raised.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 53, sIncludes, sViewsWithIds));
    }
    private ImageEditorActivityBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Casts run in base-constructor order, not slot order. Slot 16 goes first as the
        // CropImageView, slot 46 second as btnAddText, and slot 30 ninth as btnRotateLeft. Every
        // slot from 1 to 52 appears exactly once. If the layout changes a view's class, the
        // matching cast throws ClassCastException while the binding is being built.
        super(bindingComponent, root, 0
            , (com.edmodo.cropper.CropImageView) bindings[16]
            , (android.widget.ImageView) bindings[46]
            , (android.widget.ImageView) bindings[48]
            , (android.widget.ImageView) bindings[50]
            , (android.widget.ImageView) bindings[49]
            , (android.widget.ImageView) bindings[32]
            , (android.widget.ImageView) bindings[33]
            , (android.widget.ImageView) bindings[47]
            , (android.widget.ImageView) bindings[30]
            , (android.widget.ImageView) bindings[31]
            , (android.widget.ImageView) bindings[42]
            , (android.widget.EditText) bindings[41]
            , (android.widget.FrameLayout) bindings[15]
            , (android.widget.FrameLayout) bindings[11]
            , (android.widget.FrameLayout) bindings[13]
            , (android.widget.FrameLayout) bindings[8]
            , (android.widget.FrameLayout) bindings[6]
            , (android.widget.FrameLayout) bindings[22]
            , (android.widget.FrameLayout) bindings[7]
            , (android.widget.FrameLayout) bindings[39]
            , (android.widget.FrameLayout) bindings[18]
            , (android.widget.FrameLayout) bindings[20]
            , (android.widget.FrameLayout) bindings[24]
            , (android.gesture.GestureOverlayView) bindings[10]
            , (android.widget.LinearLayout) bindings[25]
            , (android.widget.LinearLayout) bindings[27]
            , (android.widget.ImageView) bindings[19]
            , (android.widget.ImageView) bindings[2]
            , (android.widget.ImageView) bindings[12]
            , (android.widget.ImageView) bindings[14]
            , (android.widget.ImageView) bindings[21]
            , (android.widget.ImageView) bindings[4]
            , (android.widget.ImageView) bindings[9]
            , (android.widget.ImageView) bindings[23]
            , (android.widget.LinearLayout) bindings[5]
            , (android.widget.LinearLayout) bindings[34]
            , (android.widget.LinearLayout) bindings[35]
            , (android.widget.LinearLayout) bindings[36]
            , (android.widget.LinearLayout) bindings[38]
            , (android.widget.LinearLayout) bindings[37]
            , (android.widget.LinearLayout) bindings[17]
            , (android.widget.LinearLayout) bindings[43]
            , (android.widget.LinearLayout) bindings[26]
            , (android.widget.LinearLayout) bindings[29]
            , (android.widget.LinearLayout) bindings[51]
            , (android.widget.LinearLayout) bindings[52]
            , (android.widget.LinearLayout) bindings[45]
            , (android.widget.LinearLayout) bindings[28]
            , (android.widget.ListView) bindings[44]
            , (android.widget.LinearLayout) bindings[40]
            , (android.widget.RelativeLayout) bindings[1]
            , (android.widget.TextView) bindings[3]
            );
        // The root sits in slot 0 and must be a RelativeLayout. The tag mapBindings used to find
        // it is cleared, and setRootTag then stores this binding on the root view.
        this.rootLayout = (android.widget.RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        // Leaves one pass pending, so hasPendingBindings returns true right after construction
        // until that pass runs.
        invalidateAll();
    }
    @Override
    protected void executeBindings() {
        synchronized (this) {
                // With nothing to bind, the pass only acknowledges the request. Without this
                // reset, hasPendingBindings would stay true.
                this.dirtyFlags = 0;
        }
    }
    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // The flag is read under the lock that guards its writes, so a value set by
            // invalidateAll on another thread is seen here.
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
        // Called outside the lock. The flag is already set, so a pass that starts meanwhile clears
        // it as expected.
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // The layout declares no variables, so none can be set.
        return false;
    }

    /**
     * The super call registers zero local fields, so no field is ever reported here. Returning
     * false requests no rebind.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No field is observed.
        return false;
    }
}
