package com.fenlavan.video.maker.helpers;

import android.database.Cursor;
import android.provider.BaseColumns;

/**
 * Reading columns of the media store's rows.
 */
public class CursorUtils {

    /** The _ID of the cursor's current row, as text (for Uri.withAppendedPath). */
    public static String readId(Cursor cursor) {
        return cursor.getString(cursor.getColumnIndexOrThrow(BaseColumns._ID));
    }
}
