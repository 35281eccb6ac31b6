package com.fenlavan.video.maker.helpers;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's SQLite store of the media of a session (one row per image path). A new animated video
 * starts with {@link #reset()}.
 */
public class MediaDatabase extends SQLiteOpenHelper {

    private static final String TABLE = "media";

    public MediaDatabase(Context context) {
        super(context, "videomaker.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, path TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    /** Deletes every stored row. */
    public void reset() {
        getWritableDatabase().delete(TABLE, null, null);
    }
}
