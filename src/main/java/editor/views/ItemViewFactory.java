/*
 * Builds clickable items for a horizontal picker: text labels from BrushResources.cropRatios and
 * images from BrushResources.itemImages, picked by index. Each new view is appended to the
 * caller's list, so a click handler can find an item by its position there. The Context is cast to
 * View.OnClickListener for every item, so it must implement that interface or the cast throws
 * ClassCastException.
 */
package editor.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenlavan.video.maker.R;

import java.util.ArrayList;

import editor.utils.BrushResources;

public class ItemViewFactory {
    Context context;

    public ItemViewFactory(Context context) {
        this.context = context;
    }

    /**
     * Both the list entry and the click target are the wrapping layout, not the TextView.
     */
    public LinearLayout createTextItem(int index, ArrayList<LinearLayout> views) {
        LinearLayout layout = new LinearLayout(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
        layout.setGravity(Gravity.CENTER);
        layout.setLayoutParams(params);
        TextView text = new TextView(context);

        text.setText(BrushResources.cropRatios[index]);
        text.setTextColor(context.getResources().getColor(R.color.white));
        text.setTypeface(Typeface.DEFAULT_BOLD);
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.ed_cropsel_txt_size));
        text.setPadding(15, 15, 15, 15);
        layout.addView(text);
        views.add(layout);
        layout.setOnClickListener( (View.OnClickListener)context);
        return layout;
    }

    /**
     * Here the ImageView itself is both the list entry and the click target; its wrapper is a
     * quarter of screenWidth wide.
     */
    public LinearLayout createImageItem(int index, ArrayList<ImageView> views) {
        LinearLayout layout = new LinearLayout(context);
        layout.setGravity(Gravity.CENTER);

        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(BrushResources.screenWidth / 4, LinearLayout.LayoutParams.FILL_PARENT);
        layout.setLayoutParams(linearParams);

        ImageView image = new ImageView(context);
        image.setImageResource(BrushResources.itemImages[index]);
        // Scales a 270x169 size from a 1080 px-wide screen to this width, multiplying before
        // dividing. On a 720 px screen: 180x112.
        ViewGroup.LayoutParams l = new ViewGroup.LayoutParams(270*context.getResources().getDisplayMetrics().widthPixels/1080,
                169*context.getResources().getDisplayMetrics().widthPixels/1080);
        image.setLayoutParams(l);
        image.setScaleType(ImageView.ScaleType.FIT_XY);
        image.setOnClickListener((View.OnClickListener)context);
        layout.addView(image);
        views.add(image);
        return layout;
    }
}
