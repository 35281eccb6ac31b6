package com.fenlavan.video.maker.helpers;

import android.os.Environment;

import com.fenlavan.video.maker.R;

import java.io.File;

/**
 * The animated video's working files under {@code <external storage>/<app_name>/tmp}: one folder of
 * rendered frames per theme, the frame overlay and the theme music. (Screens build the other
 * {@code <app_name>/...} paths themselves.)
 */
public class AppStorage {

    /** {@code <external storage>/<app_name>}. Read after the Application has started. */
    public static final File appDir = new File(Environment.getExternalStorageDirectory(),
            PreferenceManager.getInstance().getString(R.string.app_name));
    public static final File tmpDir = new File(appDir, "tmp");
    /** The chosen frame overlay, as a PNG, for the ffmpeg export. */
    public static final File frameFile = new File(tmpDir, "frame.png");
    /** Where the theme's music is copied to. */
    public static final File tempAudioDir = new File(tmpDir, "audio");

    static {
        prepare();
    }

    /** The folder of the theme's rendered frames (img00000.jpg, ...), made if missing. */
    public static File tempDir(String theme) {
        File dir = new File(tmpDir, theme);
        dir.mkdirs();
        return dir;
    }

    /** Deletes the theme's rendered frames and their folder. */
    public static void deleteTemp(String theme) {
        deleteRecursive(new File(tmpDir, theme));
    }

    /** Makes the working folders ready before a theme is rendered again. */
    public static void prepare() {
        tmpDir.mkdirs();
        tempAudioDir.mkdirs();
    }

    /** Deletes a file, or a folder with everything in it. */
    public static void deleteRecursive(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursive(child);
            }
        }
        file.delete();
    }
}
