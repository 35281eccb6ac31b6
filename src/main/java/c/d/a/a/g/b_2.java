package c.d.a.a.g;

import android.widget.CheckedTextView;
import android.widget.ImageView;

/**
 * Told by PreviewPagerAdapter which image and check views belong to the page now shown, so a
 * shared-element transition can use them.
 */
public interface b_2 {
    void a(ImageView image, CheckedTextView check);
}
