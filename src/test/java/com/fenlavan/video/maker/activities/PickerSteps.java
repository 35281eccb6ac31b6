package com.fenlavan.video.maker.activities;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.fenlavan.video.maker.Host;
import com.fenlavan.video.maker.R;


import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Steps the start-menu and picker tests share: photos on the device, waiting, following screens. */
final class PickerSteps {

    private static long modified = 1_600_000_000_000L;

    private PickerSteps() {
    }

    /**
     * The host's part. Media-store loads (AsyncTask) run at once on the caller's thread, their
     * results still posted to the main looper, so a slow machine cannot outrun the waits.
     */
    static void setUp() throws Exception {
        Host.setUp();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** Seven photos, newest first: Pets p2 p1, Trip t2 t1, Camera c3 c2 c1. */
    static void threeAlbums() throws Exception {
        int[] colors = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW, Color.CYAN, Color.MAGENTA, Color.GRAY};
        String[] names = {"DCIM/Camera/c1", "DCIM/Camera/c2", "DCIM/Camera/c3", "Pictures/Trip/t1",
                "Pictures/Trip/t2", "Pictures/Pets/p1", "Pictures/Pets/p2"};
        for (int i = 0; i < names.length; i++) {
            Host.photo(Host.storage(names[i] + ".jpg"), 64, 48, colors[i]).setLastModified(modified += 60_000);
        }
    }

    /** Lets background loads finish while the main looper's clock moves on (animations, delays). */
    static void idle(int millis) throws InterruptedException {
        for (int i = 0; i < millis / 20; i++) {
            Thread.sleep(10);
            Host.idleFor(20);
        }
    }

    /** The next started screen of that type, built from its Intent and shown; null if none. */
    static <T extends Activity> ActivityController<T> follow(Class<T> type) {
        Intent intent = next(type);
        return intent == null ? null : Robolectric.buildActivity(type, intent).setup().visible();
    }

    /** The screen that started another goes to the background, as Android takes it there. */
    static void leave(ActivityController<?> screen) {
        screen.pause().stop();
    }

    /** A finished screen goes away and the one below comes back with its result. */
    static void returnTo(ActivityController<?> below, ActivityController<?> finished, int resultCode)
            throws InterruptedException {
        finished.pause().stop().destroy();
        below.restart();
        shadowOf(below.get()).receiveResult(finished.getIntent(), resultCode, null);
        below.resume();
        idle(400);
    }

    /** The next started Intent for that screen, skipping others (the start screen's permission request). */
    static Intent next(Class<? extends Activity> type) {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName())) {
                return intent;
            }
        }
        return null;
    }

    /** Start screen, a tap on "Create video", and the picker it opens with its lists loaded. */
    static ActivityController<HomeTab> openPicker() throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup().visible();
        main.get().findViewById(R.id.iv_create_video).performClick();
        idle(100);
        leave(main);
        ActivityController<HomeTab> home = follow(HomeTab.class);
        idle(600);
        return home;
    }

    /** The list on page 0 (albums) or 1 (photos) of the picker. */
    static RecyclerView page(HomeTab home, int index) {
        return (RecyclerView) ((ViewPager) home.findViewById(R.id.viewpager)).getChildAt(index);
    }

    /** The photo cell of that file name, or the album row of that name; null if not shown. */
    static View cell(RecyclerView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            View title = child.findViewById(R.id.tvAlbumTitle);
            CharSequence text = title != null ? ((TextView) title).getText()
                    : child.findViewById(R.id.ivThumbImg).getContentDescription();
            if (name.contentEquals(text)) {
                return child;
            }
        }
        return null;
    }

    /** Taps the photo cells of these names in this order. */
    static void tap(RecyclerView list, String... names) throws InterruptedException {
        for (String name : names) {
            cell(list, name).performClick();
            idle(60);
        }
    }

    static boolean marked(RecyclerView list, String name) {
        ImageView mark = cell(list, name).findViewById(R.id.ivImgSelection);
        return shadowOf(mark.getDrawable()).getCreatedFromResId() == R.drawable.select_image;
    }

    /** The album row's picked-count badge, or "" when it is hidden. */
    static String badge(RecyclerView albums, String album) {
        TextView selected = cell(albums, album).findViewById(R.id.tvSelected);
        return selected.getVisibility() == View.VISIBLE ? selected.getText().toString() : "";
    }

    /** The names shown in a list, top to bottom. */
    static String names(RecyclerView list) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            View title = child.findViewById(R.id.tvAlbumTitle);
            out.append(out.length() == 0 ? "" : " ").append(title != null
                    ? ((TextView) title).getText() + ":" + ((TextView) child.findViewById(R.id.tvCount)).getText()
                    : child.findViewById(R.id.ivThumbImg).getContentDescription());
        }
        return out.toString();
    }
}
