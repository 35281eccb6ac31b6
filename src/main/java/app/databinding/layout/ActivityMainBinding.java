/*
 * Exposes the main screen's three action buttons and its banner container as public final fields
 * set in the constructor.
 */
package app.databinding.layout;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

public abstract class ActivityMainBinding extends ViewDataBinding {
    @NonNull
    public final ImageView createAnimationVideoBtn;
    @NonNull
    public final ImageView createVideoBtn;
    @NonNull
    public final ImageView listVideosBtn;
    @NonNull
    public final LinearLayout llBanner;

    /**
     * The order must match the casts in ActivityMainBindingImpl, which fill these parameters by
     * position.
     */
    protected ActivityMainBinding(Object _bindingComponent, View _root, int _localFieldCount,
            ImageView background, ImageView createAnimationVideoBtn, ImageView createVideoBtn,
            ImageView listVideosBtn, ImageView ivLogo, LinearLayout llBanner,
            LinearLayout llButtonContainer) {
        super(_bindingComponent, _root, _localFieldCount);
        this.createAnimationVideoBtn = createAnimationVideoBtn;
        this.createVideoBtn = createVideoBtn;
        this.listVideosBtn = listVideosBtn;
        this.llBanner = llBanner;
    }
}
