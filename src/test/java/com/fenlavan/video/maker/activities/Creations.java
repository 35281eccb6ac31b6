package com.fenlavan.video.maker.activities;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlavan.video.maker.Host;
import com.fenlavan.video.maker.R;
import com.fenlavan.video.maker.fragments.MyCreationFragment;
import com.fenlavan.video.maker.fragments.MyCreationFragment2;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** Test steps on "My creations" shared by its tests and the player's: folders, videos, pages, rows. */
final class Creations {

    private Creations() {
    }

    static File animated;
    static File normal;

    /** The host, and the app's two empty video folders. */
    static void setUp() throws Exception {
        Host.setUp();
        File root = Host.storage("Video Maker");
        animated = new File(root, "AnimatedVideo");
        normal = new File(root, "NormalVideo");
        animated.mkdirs();
        normal.mkdirs();
    }

    static void tearDown() {
        // The image loader is a process-wide singleton; each test is a new process on a device.
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().destroy();
        }
    }

    /** Two videos in each folder, the second of each newer. */
    static void twoVideosEach() throws Exception {
        VideoHost.video(new File(animated, "a1.mp4"), 1_600_000_000_000L);
        VideoHost.video(new File(animated, "a2.mp4"), 1_700_000_000_000L);
        VideoHost.video(new File(normal, "n1.mp4"), 1_600_000_000_000L);
        VideoHost.video(new File(normal, "n2.mp4"), 1_700_000_000_000L);
    }

    static myCreationtabActivity openList() throws InterruptedException {
        myCreationtabActivity list = Robolectric.buildActivity(myCreationtabActivity.class).setup().visible().get();
        Host.idle(600);
        return list;
    }

    /** Clicks the tab's title and lets the pager scroll there. */
    static void showTab(myCreationtabActivity list, int titleId) {
        list.findViewById(titleId).performClick();
        Host.idleFor(1000);
    }

    /** The rows of the page (0 "With Animation", 1 "Without Animation"), laid out. */
    static RecyclerView page(myCreationtabActivity list, int position) {
        Host.idleFor(100);
        Class<?> type = position == 0 ? MyCreationFragment.class : MyCreationFragment2.class;
        for (Fragment fragment : list.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return (RecyclerView) fragment.getView();
            }
        }
        throw new AssertionError("no page " + position);
    }

    static List<String> names(RecyclerView rows) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            names.add(((TextView) rows.getChildAt(i).findViewById(R.id.video_name)).getText().toString());
        }
        return names;
    }

    /** Whether the view shows a picture: a pixel a quarter in from its corner is not transparent. */
    static boolean showsPicture(ImageView view) {
        Bitmap shot = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shot));
        return Color.alpha(shot.getPixel(view.getWidth() / 4, view.getHeight() / 4)) != 0;
    }

    static void answerLatestAlert(int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
