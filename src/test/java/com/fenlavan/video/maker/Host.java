package com.fenlavan.video.maker;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenlavan.video.maker.activities.ImageArrangeGridActivity;
import com.fenlavan.video.maker.activities.ImageToVideoMakerActivity;
import com.fenlavan.video.maker.activities.StickerListActivity;
import com.fenlavan.video.maker.adapters.AlbumGalleryAdapter;
import com.fenlavan.video.maker.helpers.AppState;

import host.media.MediaStoreProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Predicate;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The host's part of what a device does and Robolectric does not: a new app process per test, the
 * media store, mounted storage with its permissions, OpenGL ES 2.0 in the device configuration,
 * running the services the app starts, the clock, media info read from the files themselves
 * (ffmpeg, ffprobe), test photos and tones, and the process exit.
 */
public final class Host {

    private Host() {
    }

    public static void setUp() throws Exception {
        newProcess();
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.READ_EXTERNAL_STORAGE");
        ConfigurationInfo gl = new ConfigurationInfo();
        gl.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gl);
        // Native graphics looks up its JNI classes on first buffer use; done from a worker thread
        // (the app decodes off the main thread) that lookup fails and aborts the JVM.
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(ByteBuffer.allocate(4));
    }

    /**
     * Starts the test as a new app process would: the app keeps its state in static fields, which a
     * device clears when the process ends (the makers end it with System.exit after an export),
     * while the test JVM keeps them from test to test, pointing at earlier tests' storage.
     */
    public static void newProcess() throws Exception {
        for (Field field : AppState.class.getFields()) {
            Class<?> type = field.getType();
            if (!Modifier.isStatic(field.getModifiers())) {
                continue;
            } else if (field.get(null) instanceof Collection) {
                ((Collection<?>) field.get(null)).clear();
            } else if (!Modifier.isFinal(field.getModifiers())) {
                field.set(null, type == int.class ? (Object) 0 : type == boolean.class ? (Object) false : null);
            }
        }
        AppState.filterIndex = -1;
        AppState.frameIndex = -1;
        AppState.selectedFrame = -1;
        AlbumGalleryAdapter.selectedUris.clear();
        AlbumGalleryAdapter.bucketSelectedCounts.clear();
        AlbumGalleryAdapter.bucketImageCounts.clear();
        Field appDirectory = ImageArrangeGridActivity.class.getDeclaredField("appDirectory");
        appDirectory.setAccessible(true);
        appDirectory.set(null, null);
        StickerListActivity.selectedSticker = null;
        ImageToVideoMakerActivity.selectedThemeIndex = 0;
    }

    /** The file or folder at path on the external storage. */
    public static File storage(String path) {
        return new File(Environment.getExternalStorageDirectory(), path);
    }

    /** Lets background work finish for about the given time while the main looper runs. */
    public static void idle(int millis) throws InterruptedException {
        for (int i = 0; i < millis / 20; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Moves the main looper's clock on by the given time, running what falls due. */
    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs each service started so far, as Android would. */
    @SuppressWarnings("unchecked")
    public static void runStartedServices() throws ClassNotFoundException {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            Robolectric.buildService(type, intent).create().startCommand(0, 1);
        }
    }

    /** One line per view: indent, class, id name, text, visibility. */
    public static String describe(View view) {
        StringBuilder out = new StringBuilder();
        describe(view, "", out);
        return out.toString();
    }

    private static void describe(View view, String indent, StringBuilder out) {
        out.append(indent).append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            try {
                out.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (RuntimeException e) {
                out.append(" #").append(view.getId());
            }
        }
        if (view instanceof TextView) {
            out.append(" \"").append(((TextView) view).getText()).append('"');
        }
        out.append(view.getVisibility() == View.VISIBLE ? "" : view.getVisibility() == View.GONE ? " (gone)" : " (invisible)");
        out.append('\n');
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                describe(group.getChildAt(i), indent + "  ", out);
            }
        }
    }

    /** The first view (in document order) that passes the test, or null. */
    public static View find(View view, Predicate<View> test) {
        if (test.test(view)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), test);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Draws the activity's window into a PNG at file. */
    public static File screenshot(Activity activity, File file) throws IOException {
        View screen = activity.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
        return save(shot, file);
    }

    /** Writes the bitmap at file (making its folder): PNG if the name ends in .png, else JPEG at quality 90. */
    public static File save(Bitmap bitmap, File file) throws IOException {
        file.getAbsoluteFile().getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            if (file.getName().endsWith(".png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } else {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
        }
        return file;
    }

    /** A photo of one colour, as JPEG. */
    public static File photo(File file, int width, int height, int color) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return save(bitmap, file);
    }

    /** A square frame overlay: an opaque border of the given width and colour round a clear window. */
    public static Bitmap frame(int size, int border, int color) {
        Bitmap frame = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        frame.eraseColor(color);
        int window = size - 2 * border;
        for (int y = border; y < size - border; y++) {
            frame.setPixels(new int[window], 0, window, border, y, window, 1);
        }
        return frame;
    }

    /** True when each channel of the two colours differs by less than the given amount. */
    public static boolean near(int a, int b, int below) {
        return Math.abs(Color.red(a) - Color.red(b)) < below && Math.abs(Color.green(a) - Color.green(b)) < below
                && Math.abs(Color.blue(a) - Color.blue(b)) < below;
    }

    /** Runs a command (ffmpeg, ffprobe) and gives its output, stderr included; fails if it fails. */
    public static String run(String... command) throws IOException, InterruptedException {
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (process.waitFor() != 0) {
            throw new IOException(String.join(" ", command) + ": " + out);
        }
        return out;
    }

    /** ffprobe's values of the entries (for example "format=duration"), one a line, trimmed. */
    public static String ffprobe(File file, String entries) throws IOException, InterruptedException {
        return ffprobe(file, entries, "default=nw=1:nk=1").trim();
    }

    /** ffprobe's output for the entries in the given output format. */
    public static String ffprobe(File file, String entries, String format) throws IOException, InterruptedException {
        return run("ffprobe", "-v", "error", "-show_entries", entries, "-of", format, file.getPath());
    }

    /** The media file's length in ms, as ffprobe reads it. */
    public static int durationMillis(File file) throws IOException, InterruptedException {
        return (int) Math.round(Double.parseDouble(ffprobe(file, "format=duration")) * 1000);
    }

    /** A sine tone of the given length as mp3 (made by ffmpeg). */
    public static File tone(File file, double seconds, int hertz) throws IOException, InterruptedException {
        return tone(file, seconds, hertz, 0);
    }

    /** A sine tone of the given length as mp3, silent for its first silentSeconds. */
    public static File tone(File file, double seconds, int hertz, int silentSeconds) throws IOException, InterruptedException {
        file.getAbsoluteFile().getParentFile().mkdirs();
        List<String> command = new ArrayList<>(List.of("ffmpeg", "-v", "error", "-y", "-f", "lavfi",
                "-i", "sine=frequency=" + hertz + ":duration=" + seconds));
        if (silentSeconds > 0) {
            command.addAll(List.of("-af", "volume='if(lt(t," + silentSeconds + "),0,1)':eval=frame"));
        }
        command.addAll(List.of("-c:a", "libmp3lame", "-b:a", "64k", file.getPath()));
        run(command.toArray(new String[0]));
        return file;
    }

    /**
     * Tells Robolectric's MediaMetadataRetriever and MediaPlayer the file's length (ms, read from
     * the file), as a device's decoders would. Both look it up by the path, which is also what a
     * Uri parsed from the path names; returns the length.
     */
    public static int mediaInfo(File file) throws IOException, InterruptedException {
        int millis = durationMillis(file);
        String path = file.getAbsolutePath();
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(millis));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(millis, 0));
        return millis;
    }

    /** MediaPlayer gets the real length of any file it is given, made by the test or by the app. */
    public static void mediaInfoFromFiles() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            try {
                Field field = DataSource.class.getDeclaredField("dataSource");
                field.setAccessible(true);
                File file = new File((String) field.get(source));
                return file.isFile() ? new ShadowMediaPlayer.MediaInfo(durationMillis(file), 0) : null;
            } catch (Exception e) {
                return null;
            }
        });
    }

    /**
     * Runs the code with System.exit stopped (the app ends its process after an export, as it
     * does on a device): the status it exited with, or null if it did not exit.
     */
    public static Integer exitStatus(Runnable code) {
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new Exit(status);
            }
        });
        try {
            code.run();
            return null;
        } catch (RuntimeException e) {
            for (Throwable cause = e; cause != null; cause = cause.getCause()) {
                if (cause instanceof Exit) {
                    return ((Exit) cause).status;
                }
            }
            throw e;
        } finally {
            System.setSecurityManager(before);
        }
    }

    private static final class Exit extends SecurityException {
        final int status;

        Exit(int status) {
            super("System.exit(" + status + ")");
            this.status = status;
        }
    }
}
