/*
 * Application subclass that holds state shared across the app: a static instance returned by
 * getInstance, a static "videomaker" preferences file with one shared editor, a separate "theme"
 * file for the current theme, and public render state that the frame renderer reads and writes.
 * onCreate sets instance, prefs and prefsEditor, so it must run before the static getters and
 * savers are used. onCreate also starts OneSignal push notifications.
 */
package com.fenlavan.video.maker.helpers;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;

import androidx.multidex.MultiDex;

import com.onesignal.OneSignal;
import com.slideshow.video.core.model.DurationHolder;

import java.io.File;
import java.util.ArrayList;

public class PreferenceManager extends Application {

    private ProgressListener progressListener;

    private static PreferenceManager instance;
    static SharedPreferences prefs;
    static SharedPreferences.Editor prefsEditor;
    /**
     * Both sides start from the same default, so output is square until one of them is changed.
     */
    public static int outputWidth = AppState.defaultDimension();
    public static int outputHeight = AppState.defaultDimension();
    public static boolean cancelled = false;
    public ThemeItem theme = ThemeItem.Shine;
    public ArrayList generatedFrames = new ArrayList();
    /**
     * MAX_VALUE means no restart has been requested; the renderer treats any other value as the
     * pair index to restart from.
     */
    public int pendingIndex = Integer.MAX_VALUE;
    /**
     * While this is true, the renderer waits after writing each frame.
     */
    public boolean busy = false;
    private float speed = 2;
    private DurationHolder listener;
    public boolean ready = false;


    public static void saveCounter(int count) {
        prefsEditor.putInt("counter", count);
        // commit writes synchronously, so the caller blocks until the value is stored.
        prefsEditor.commit();
    }

    public static void clearCache(Context context) {
        try {
            File dir = context.getCacheDir();
            if (dir != null && dir.isDirectory()) {
                deleteRecursively(dir);
            }
        } catch (Exception e) {
        }
    }

    public static void saveMusicEnabled(Boolean enabled) {
        prefsEditor.putBoolean("ismusic", enabled);
        prefsEditor.commit();
    }

    /**
     * Deletes depth-first, children before their folder, and returns false at the first failure,
     * leaving whatever remains; a plain file is deleted directly.
     */
    public static boolean deleteRecursively(File file) {
        if (file != null && file.isDirectory()) {
            for (String child : file.list())
                if (!deleteRecursively(new File(file, child)))
                    return false;
        }
        return file.delete();
    }

    public static void saveCropIndex(int cropIndex) {
        prefsEditor.putInt("cropindex", cropIndex);
        prefsEditor.commit();
    }

    public static void saveIndexId(int indexId) {
        prefsEditor.putInt("indexid", indexId);
        prefsEditor.commit();
    }

    public static int getBackgroundColor() {
        return prefs.getInt("backgrondcolor", Color.BLACK);
    }

    /**
     * Returns null until onCreate has run.
     */
    public synchronized static PreferenceManager getInstance() {
        return instance;
    }

    public static Boolean isMusicEnabled() {
        return prefs.getBoolean("ismusic", false);
    }

    public String getCurrentTheme() {
        // Reads the "theme" file, not prefs, and falls back to Shine when nothing has been saved.
        SharedPreferences prefs = getSharedPreferences("theme", Context.MODE_PRIVATE);
        return prefs.getString("current_theme", ThemeItem.Shine.toString());
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }
    public float getSpeed() {
        return speed;
    }

    public void setListener(DurationHolder listener) {
        // Setting a new listener clears ready.
        this.ready = false;
        this.listener = listener;
    }
    public DurationHolder getListener() {
        return this.listener;
    }

    public ProgressListener getProgressListener() {
        return progressListener;
    }

    public void setProgressListener(ProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    public void saveTheme(String value) {
        SharedPreferences.Editor editor = getSharedPreferences("theme", Context.MODE_PRIVATE).edit();
        editor.putString("current_theme", value);
        // apply writes to disk in the background, but getCurrentTheme in the same process sees the
        // new value at once.
        editor.apply();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    public void resetFrames() {
        // Installs a new list rather than clearing the old one, so code still holding the old
        // reference keeps its entries.
        generatedFrames = new ArrayList();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        prefs = getSharedPreferences("videomaker", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        // apply on an editor with no changes stores nothing.
        prefsEditor.apply();
        OneSignal.Builder builder = OneSignal.startInit(this);
        // Notifications that arrive while the app is in the foreground are still shown as system
        // notifications.
        builder.inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification);
        builder.setNotificationOpenedHandler(new NotificationOpenHandler(this));
        builder.unsubscribeWhenNotificationsAreDisabled(true);
        builder.init();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        clearCache(getApplicationContext());
    }
}
