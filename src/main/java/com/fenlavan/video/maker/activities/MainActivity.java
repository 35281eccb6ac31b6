/*
 * Runs the start screen and resets the app's working state. onCreate requests permissions and
 * builds the app folder path. It copies bundled music assets to external storage and stores
 * display size and a typeface in AppState. It then zeroes three saved counters, removes the temp
 * folder, recreates the output folders and empties the shared AppState lists. Each of the three
 * buttons stores a pending action and calls the ad helper, and onAdDismissed opens the selection
 * screen or the creations list. When a selection screen started with request code 99 returns, the
 * session lists and counters are cleared again. Leaving the app takes two back presses within two
 * seconds.
 */
package com.fenlavan.video.maker.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.media.MediaScannerConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingUtil;

import app.databinding.layout.ActivityMainBinding;

import com.fenlavan.video.maker.R;
import com.fenlavan.video.maker.helpers.AdManager;
import com.fenlavan.video.maker.helpers.AppState;
import com.fenlavan.video.maker.helpers.MediaDatabase;
import com.fenlavan.video.maker.helpers.PreferenceManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class MainActivity extends Activity implements View.OnClickListener, AdManager.AdCallback {
    /**
     * This is true for two seconds after the first back press. A second press in that time exits.
     */
    boolean backPressedOnce;
    MediaDatabase mediaDatabase = null;
    /**
     * The external storage root, then "/", then the app_name string; it is set in onCreate.
     * clearSession builds its temp path from this, so it must run after onCreate.
     */
    String projectRoot = null;
    private ActivityMainBinding binding;
    private AdManager adHelper;
    private String pendingAction = "";

    /**
     * Copies in 1024-byte chunks until read returns -1. It does not flush or close either stream;
     * copyAssetMusic's try-with-resources closes them.
     */
    private void copyStream(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        while (true) {
            int read = in.read(buffer);
            if (read != -1) {
                out.write(buffer, 0, read);
            } else {
                return;
            }
        }
    }

    /**
     * Returns true below API 23 and for a null context or array. Any check result other than
     * PERMISSION_GRANTED counts as not granted.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (Build.VERSION.SDK_INT < 23 || context == null || permissions == null) {
            return true;
        }
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Only direct children whose names end in ".jpg" or ".png", case-sensitive, are removed;
     * subfolders are not entered. A missing folder does nothing, and failed deletes are ignored.
     */
    private void deleteImagesIn(String directoryPath) {
        File directory = new File(directoryPath);
        if (directory.exists()) {
            File[] listFiles = directory.listFiles();
            if (listFiles != null) {
                for (File file : listFiles) {
                    if (file.getName().endsWith(".jpg") || file.getName().endsWith(".png")) {
                        file.delete();
                    }
                }
            }
        }
    }

    /**
     * Clears the session: it empties temp, recreates the app folder, resets the media database and
     * clears four AppState lists. It also zeroes the same three saved counters that onCreate does.
     * cachedImages is not cleared here, unlike in onCreate.
     */
    private void clearSession() {
        deleteImagesIn(projectRoot + "/temp");
        deleteTempFolder();
        createAppFolder();
        this.mediaDatabase = new MediaDatabase(getApplicationContext());
        this.mediaDatabase.reset();
        if (AppState.sessionImages.size() > 0) {
            AppState.sessionImages.clear();
        }
        if (AppState.sessionImagePaths.size() > 0) {
            AppState.sessionImagePaths.clear();
        }
        if (AppState.sessionFrames.size() > 0) {
            AppState.sessionFrames.clear();
        }
        if (AppState.originalImagePaths.size() > 0) {
            AppState.originalImagePaths.clear();
        }
        PreferenceManager.saveCounter(0);
        PreferenceManager.saveCropIndex(0);
        PreferenceManager.saveIndexId(0);
    }

    /**
     * Runs only when the external storage state is "mounted". Each entry in the "valentinesong"
     * asset folder is written to valentinesong/music under the external storage root, replacing
     * any file of the same name. The copied file is then passed to the media scanner with type
     * "mp3". An IOException on one file skips only that file.
     */
    private void copyAssetMusic() {

        AssetManager assets = getAssets();
        if ("mounted".equals(Environment.getExternalStorageState())) {
            String[] list = null;
            try {
                list = assets.list("valentinesong");
            } catch (IOException e) {
            }
            for (String fileName : list) {
                File file = new File(Environment.getExternalStorageDirectory() + "/valentinesong/music");
                // The target folder is checked for every file and created if needed. If mkdirs
                // fails, that file is not copied.
                if (file.exists() ? true : file.mkdirs()) {
                    try (InputStream open = assets.open("valentinesong/" + fileName);
                         OutputStream fileOutputStream = new FileOutputStream(Environment.getExternalStorageDirectory() + "/valentinesong/music/" + fileName)) {
                        copyStream(open, fileOutputStream);
                        fileOutputStream.flush();
                        MediaScannerConnection.scanFile(this, new String[] {new File(Environment.getExternalStorageDirectory() + "/valentinesong/music/" + fileName).getAbsolutePath()}, new String[] {"mp3"}, null);
                    } catch (IOException e) {
                    }
                }
            }
        }
    }

    /**
     * Deletes every entry in the temp folder, then the folder itself. File.delete does not remove
     * a non-empty folder, so a temp subfolder with contents keeps both in place.
     */
    private void deleteTempFolder() {
        File file = new File(new StringBuilder(String.valueOf(Environment.getExternalStorageDirectory().getPath())).append("/").append(getResources().getString(R.string.app_name)).append("/temp").toString());
        if (file.exists()) {
            File[] listFiles = file.listFiles();
            if (listFiles != null) {
                for (File delete : listFiles) {
                    delete.delete();
                }
            }
            file.delete();
        }
    }

    private void showRectAd() {
        View bannerAd = adHelper.createBannerAd("RECT");
        if (bannerAd != null) {
            binding.llBanner.addView(bannerAd);
        }
    }

    private void startSimpleVideo() {
        pendingAction = "SIMPLE_VIDEO";
        adHelper.trackAdEvent(1);
    }

    /**
     * Uses the same folder and the same .jpg/.png filter as deleteImagesIn(projectRoot + "/temp").
     */
    private void deleteTempImages() {
        File file = new File(new StringBuilder(String.valueOf(Environment.getExternalStorageDirectory().getPath())).append("/").append(getResources().getString(R.string.app_name)).append("/temp").toString());
        if (file.exists()) {
            File[] listFiles = file.listFiles();
            if (listFiles != null) {
                for (File entry : listFiles) {
                    if (entry.getName().endsWith(".jpg") || entry.getName().endsWith(".png")) {
                        entry.delete();
                    }
                }
            }
        }
    }

    private void startAnimatedVideo() {
        pendingAction = "ANIMATED_VIDEO";
        adHelper.trackAdEvent(2);
    }

    private void openGallery() {
        pendingAction = "GALLERY";
        adHelper.trackAdEvent(3);
    }

    /**
     * mkdirs also creates any missing parent folders. A failure is not reported.
     */
    public void createAnimatedVideoFolder() {
        File file = new File(new StringBuilder(String.valueOf(Environment.getExternalStorageDirectory())).append("/").append(getResources().getString(R.string.app_name)).append("/AnimatedVideo").toString());
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    public void createNormalVideoFolder() {
        File file = new File(new StringBuilder(String.valueOf(Environment.getExternalStorageDirectory())).append("/").append(getResources().getString(R.string.app_name)).append("/NormalVideo").toString());
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    public void createAppFolder() {
        File file = new File(new StringBuilder(String.valueOf(Environment.getExternalStorageDirectory().getPath())).append("/").append(getResources().getString(R.string.app_name)).toString());
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 99 is the request code used when onAdDismissed opens HomeTab. Any result code, including
        // a cancel, resets the counters and session lists.
        if (requestCode == 99) {
            PreferenceManager.saveCounter(0);
            PreferenceManager.saveCropIndex(0);
            PreferenceManager.saveIndexId(0);
            if (AppState.sessionImages.size() > 0) {
                AppState.sessionImages.clear();
            }
            if (AppState.sessionImagePaths.size() > 0) {
                AppState.sessionImagePaths.clear();
            }
            if (AppState.sessionFrames.size() > 0) {
                AppState.sessionFrames.clear();
            }
        }
    }

    /**
     * "SIMPLE_VIDEO" sets videoMode 1 and keeps the current session data. "ANIMATED_VIDEO" sets
     * videoMode 2 and calls clearSession first. Both wait for a result under code 99. "GALLERY"
     * clears the session and opens the creations list without asking for a result.
     */
    @Override
    public void onAdDismissed() {
        Intent intent;
        switch (pendingAction) {
            case "SIMPLE_VIDEO":
                AppState.videoMode = 1;
                intent = new Intent(this, HomeTab.class);
                startActivityForResult(intent, 99);
                break;
            case "ANIMATED_VIDEO":
                AppState.videoMode = 2;
                clearSession();
                intent = new Intent(this, HomeTab.class);
                startActivityForResult(intent, 99);
                break;
            case "GALLERY":
                clearSession();
                startActivity(new Intent(MainActivity.this, myCreationtabActivity.class));
                break;
        }
        // Resetting here makes a dismiss with nothing pending match no case.
        pendingAction = "";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_main);
        adHelper = new AdManager(this, this);
        showRectAd();
        String[] permissions = new String[]{"android.permission.INTERNET", "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.ACCESS_NETWORK_STATE", "android.permission.newWakeLock", "com.google.android.c2dm.permission.RECEIVE"};
        // The request is sent only if at least one listed permission is not granted. Its answer
        // arrives later in onRequestPermissionsResult.
        if (!hasPermissions(MainActivity.this, permissions)) {
            ActivityCompat.requestPermissions(MainActivity.this, permissions, 1);
        }
        projectRoot = new StringBuilder(String.valueOf(Environment.getExternalStorageDirectory().getPath())).append("/").append(getResources().getString(R.string.app_name)).toString();
        binding.createAnimationVideoBtn.setOnClickListener(this);
        binding.createVideoBtn.setOnClickListener(this);
        binding.listVideosBtn.setOnClickListener(this);

        copyAssetMusic();
        // These shared AppState values are reset on each start so that no session or display data
        // carries over from before.
        AppState.isSessionActive = false;
        AppState.sessionData = null;
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        AppState.displayWidth = displayMetrics.widthPixels;
        AppState.displayHeight = displayMetrics.heightPixels;
        AppState.appTypeface = Typeface.createFromAsset(getAssets(), "rob.ttf");
        PreferenceManager.saveCounter(0);
        PreferenceManager.saveCropIndex(0);
        PreferenceManager.saveIndexId(0);
        // deleteTempFolder runs first. The two image deletes that follow act on whatever is left
        // in temp, and do nothing if the folder is already gone.
        deleteTempFolder();
        createAppFolder();
        deleteTempImages();
        deleteImagesIn(projectRoot + "/temp");
        createAnimatedVideoFolder();
        createNormalVideoFolder();
        // Unlike clearSession, this also empties cachedImages, but it does not reset the media
        // database.
        if (AppState.sessionImages.size() > 0) {
            AppState.sessionImages.clear();
        }
        if (AppState.sessionImagePaths.size() > 0) {
            AppState.sessionImagePaths.clear();
        }
        if (AppState.cachedImages.size() > 0) {
            AppState.cachedImages.clear();
        }
        if (AppState.originalImagePaths.size() > 0) {
            AppState.originalImagePaths.clear();
        }
        if (AppState.sessionFrames.size() > 0) {
            AppState.sessionFrames.clear();
        }
    }

    /**
     * The request in onCreate is answered after the folder and music work has already run, so that
     * work is repeated here once storage may be writable.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        createAppFolder();
        createAnimatedVideoFolder();
        createNormalVideoFolder();
        copyAssetMusic();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * The first press only shows a toast and sets the flag. A Handler posted to the main thread
     * clears the flag after 2000 ms. A second press before then passes to the default back
     * handling, which exits.
     */
    @Override
    public void onBackPressed() {
        if (backPressedOnce) {
            super.onBackPressed();
            return;
        }
        backPressedOnce = true;
        Toast.makeText(this, "Please click BACK again to exit", Toast.LENGTH_SHORT).show();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                backPressedOnce = false;
            }
        }, 2000);
    }

    /**
     * Each button only starts its action here; the work happens in onAdDismissed once it matches
     * the pending action. Views with other ids do nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_create_video:
                startSimpleVideo();
                break;
            case R.id.iv_create_animation_video:
                startAnimatedVideo();
                break;
            case R.id.iv_list_videos:
                openGallery();
                break;
        }
    }
}
