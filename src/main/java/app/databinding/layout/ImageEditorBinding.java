/*
 * Holds the image editor screen's views as public final fields for activity code. These include
 * the cropping view, the text-editing controls, the rotate and flip buttons, the frame containers
 * and the menus. The concrete binding calls the constructor with views cast from its mapped array,
 * and the constructor assigns each field from the matching argument. The fields are final, so they
 * keep referring to the same views for the life of the binding.
 */
package app.databinding.layout;

import android.gesture.GestureOverlayView;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.edmodo.cropper.CropImageView;

public abstract class ImageEditorBinding extends ViewDataBinding {

    /**
     * Comes from slot 16 of the mapped array, the first argument the subclass passes.
     */
    public final CropImageView cropImage;
    public final ImageView btnAddText;
    public final ImageView btnColorText;
    public final ImageView btnDeleteText;
    public final ImageView btnEditText;
    /**
     * The flip buttons come from slots 32 and 33 and sit next to the rotate buttons in the
     * parameter list.
     */
    public final ImageView btnFlipHorizontal;
    public final ImageView btnFlipVertical;
    public final ImageView btnFontText;
    /**
     * The rotate buttons come from slots 30 and 31, passed ninth and tenth.
     */
    public final ImageView btnRotateLeft;
    public final ImageView btnRotateRight;
    public final ImageView btnTextDone;
    /**
     * The text input from slot 41. It is declared as EditText, so its text can be read and set
     * without a further cast.
     */
    public final EditText edText;
    public final FrameLayout flCropView;
    public final FrameLayout flExtraSupport;
    public final FrameLayout flExtraSupport1;
    public final FrameLayout flImgEditor;
    public final FrameLayout flMain;
    public final FrameLayout flSubMain;
    public final FrameLayout flTextWork;
    /**
     * Filled from slot 18 of the mapped array.
     */
    public final FrameLayout flMatContainer;
    public final GestureOverlayView gestureOverlay;
    /**
     * Declared as LinearLayout, so only LinearLayout members are reachable through this field
     * without a cast.
     */
    public final LinearLayout hsThumbImage;
    public final LinearLayout hsThumbResult;
    public final ImageView imageView;
    public final ImageView ivBack;
    public final ImageView ivExtraSupport;
    public final ImageView ivExtraSupport1;
    public final ImageView ivMatrix;
    public final ImageView ivNext;
    public final ImageView ivPreview;
    public final LinearLayout llBanner;
    public final LinearLayout llCrop;
    public final LinearLayout llCropAspectRatio;
    public final LinearLayout llDrawView;
    public final LinearLayout llForFont;
    public final LinearLayout llMenuContainer;
    public final LinearLayout llRotate;
    public final LinearLayout llText;
    public final LinearLayout llHorizonResult;
    /**
     * The font list from slot 44. As a ListView, it needs an adapter from the caller before it
     * shows anything.
     */
    public final ListView lvTextFont;
    public final LinearLayout rlForText;
    public final TextView tvTitle;

    /**
     * The 52 view parameters must be given in this order. Several neighbours share a type, with
     * ten ImageView buttons in a row and eleven FrameLayouts in a row, so a swapped argument still
     * compiles but silently binds the wrong view.
     */
    protected ImageEditorBinding(Object _bindingComponent, View _root, int _localFieldCount,
        CropImageView cropImage, ImageView btnAddText, ImageView btnColorText,
        ImageView btnDeleteText, ImageView btnEditText, ImageView btnFlipHorizontal,
        ImageView btnFlipVertical, ImageView btnFontText, ImageView btnRotateLeft,
        ImageView btnRotateRight, ImageView btnTextDone, EditText edText, FrameLayout flCropView,
        FrameLayout flExtraSupport, FrameLayout flExtraSupport1, FrameLayout flImgEditor,
        FrameLayout flMain, FrameLayout flPaperContainer, FrameLayout flSubMain,
        FrameLayout flTextWork, FrameLayout flMatContainer, FrameLayout flMatrixContainer,
        FrameLayout framebottom, GestureOverlayView gestureOverlay, LinearLayout hsThumbImage,
        LinearLayout hsThumbResult, ImageView imageView, ImageView ivBack, ImageView ivExtraSupport,
        ImageView ivExtraSupport1, ImageView ivMatrix, ImageView ivNext, ImageView ivPreview,
        ImageView ivPaper, LinearLayout llBanner, LinearLayout llCrop,
        LinearLayout llCropAspectRatio, LinearLayout llDraw, LinearLayout llDrawColor,
        LinearLayout llDrawStroke, LinearLayout llDrawView, LinearLayout llForFont,
        LinearLayout llMenuContainer, LinearLayout llRotate, LinearLayout llShapeCrop,
        LinearLayout llShapeList, LinearLayout llText, LinearLayout llHorizonResult,
        ListView lvTextFont, LinearLayout rlForText, RelativeLayout rlToolbar, TextView tvTitle) {
      // The subclass passes 0 local fields, because nothing in the layout is observed.
      super(_bindingComponent, _root, _localFieldCount);
      this.cropImage = cropImage;
      this.btnAddText = btnAddText;
      this.btnColorText = btnColorText;
      this.btnDeleteText = btnDeleteText;
      this.btnEditText = btnEditText;
      this.btnFlipHorizontal = btnFlipHorizontal;
      this.btnFlipVertical = btnFlipVertical;
      this.btnFontText = btnFontText;
      this.btnRotateLeft = btnRotateLeft;
      this.btnRotateRight = btnRotateRight;
      this.btnTextDone = btnTextDone;
      this.edText = edText;
      this.flCropView = flCropView;
      this.flExtraSupport = flExtraSupport;
      this.flExtraSupport1 = flExtraSupport1;
      this.flImgEditor = flImgEditor;
      this.flMain = flMain;
      this.flSubMain = flSubMain;
      this.flTextWork = flTextWork;
      this.flMatContainer = flMatContainer;
      this.gestureOverlay = gestureOverlay;
      this.hsThumbImage = hsThumbImage;
      this.hsThumbResult = hsThumbResult;
      this.imageView = imageView;
      this.ivBack = ivBack;
      this.ivExtraSupport = ivExtraSupport;
      this.ivExtraSupport1 = ivExtraSupport1;
      this.ivMatrix = ivMatrix;
      this.ivNext = ivNext;
      this.ivPreview = ivPreview;
      this.llBanner = llBanner;
      this.llCrop = llCrop;
      this.llCropAspectRatio = llCropAspectRatio;
      this.llDrawView = llDrawView;
      this.llForFont = llForFont;
      this.llMenuContainer = llMenuContainer;
      this.llRotate = llRotate;
      this.llText = llText;
      this.llHorizonResult = llHorizonResult;
      this.lvTextFont = lvTextFont;
      this.rlForText = rlForText;
      this.tvTitle = tvTitle;
    }

  }
