/*
 * Holds the back and next image views and a banner LinearLayout of a toolbar screen as final
 * fields. The protected constructor sets them once from views a subclass has resolved.
 */
package app.databinding.layout;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

public abstract class ToolbarBaseBinding extends ViewDataBinding {

	public final ImageView backButton;
	public final ImageView nextButton;
	public final LinearLayout llBanner;

	/**
	 * Order matters: backButton and nextButton share a type, so a swap still compiles but wires
	 * the wrong button.
	 */
	protected ToolbarBaseBinding(Object _bindingComponent, View _root, int _localFieldCount,
			FrameLayout container, ImageView backButton, ImageView nextButton, LinearLayout llBanner, RelativeLayout rlToolbar,
			TextView titleText) {
		super(_bindingComponent, _root, _localFieldCount);
		this.backButton = backButton;
		this.nextButton = nextButton;
		this.llBanner = llBanner;
	}

}
