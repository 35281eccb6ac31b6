/*
 * Declares a position-indexed bitmap getter, annotated for Honeycomb and later APIs.
 */
package editor.views;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.os.Build;

public class BitmapProvider {
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public Bitmap getBitmap(int position) {
		throw null;
	}

}
