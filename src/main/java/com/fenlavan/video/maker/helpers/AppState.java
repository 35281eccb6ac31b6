package com.fenlavan.video.maker.helpers;

import android.graphics.Bitmap;
import android.graphics.Typeface;

import java.util.ArrayList;

import app.video.editor.core.models.StickerItem;

/**
 * State shared between the screens, as static fields. Where the screens once used several names
 * for one value, they now all use the one name given here:
 * <ul>
 * <li>video mode: {@link #videoMode} (1 = simple video in VideoMakerMain, 2 = animated video in
 * ImageToVideoMakerActivity); set by MainActivity, read by the arrange screen.</li>
 * <li>picked photos: {@link #selectedImages}; filled by HomeTab, shown, reordered, edited and
 * deleted by the arrange screen and its grid adapters. {@link #originalImagePaths} is the parallel
 * list of the same picks as first chosen.</li>
 * <li>rendered slides (paths of {@code <app_name>/temp/slide_NNNNN.jpg}, without slide_00000):
 * {@link #slideImages}; counted by VideoMakerMain and PlayButtonListener, shown and refilled by
 * ImageToVideoMakerActivity, turned into transition frames by ImageCreatorService.</li>
 * <li>screen size in pixels: {@link #displayWidth} and {@link #displayHeight}.</li>
 * <li>edge of the output video frame (and of a rendered slide): {@link #getWidth()} and
 * {@link #getHeight()}, which are PreferenceManager.outputWidth/outputHeight, themselves starting
 * at {@link #defaultDimension()}.</li>
 * </ul>
 */
public class AppState {

    /** 1 = simple video, 2 = animated video. */
    public static int videoMode;

    /** Paths of the picked photos, in slide order. */
    public static ArrayList<String> selectedImages = new ArrayList<>();
    /** The same picks as first chosen in HomeTab, kept index-aligned on delete. */
    public static ArrayList<String> originalImagePaths = new ArrayList<>();
    /** Paths of the rendered slides, in order. */
    public static ArrayList<String> slideImages = new ArrayList<>();

    /** Lists the start and picker screens empty when a session begins or ends. */
    public static ArrayList<String> albumImages = new ArrayList<>();
    public static ArrayList<String> sessionImages = new ArrayList<>();
    public static ArrayList<String> sessionImagePaths = new ArrayList<>();
    public static ArrayList<String> sessionFrames = new ArrayList<>();
    public static ArrayList<String> cachedImages = new ArrayList<>();
    public static ArrayList<String> itemList = new ArrayList<>();
    public static ArrayList<String> selectedItems = new ArrayList<>();
    public static boolean isSessionActive;
    public static Object sessionData;
    public static Typeface appTypeface;

    /** Screen width and height in pixels, set by MainActivity and VideoMakerMain. */
    public static int displayWidth;
    public static int displayHeight;
    /** Last tile (slide) edge the arrange screen used. */
    public static int tileSize;
    /** ImageToVideoMakerActivity: edge at which a frame overlay bitmap is decoded (the video height). */
    public static int size;

    /** Arrange screen: scale mode (0 original, 1 crop, 2 fit), the image being edited and its output. */
    public static int selectedScaleMode;
    public static int editPosition;
    public static String croppedImagePath;

    /** Both maker screens: chosen filter, -1 for none. */
    public static int filterIndex = -1;
    /** VideoMakerMain: chosen frame (-1 none), a custom frame folder, the slide being composed, stickers. */
    public static int frameIndex = -1;
    public static boolean hasCustomFrame;
    public static String customFramePath;
    public static Bitmap currentBitmap;
    public static ArrayList<StickerItem> stickers = new ArrayList<>();
    public static int selectedStickerIndex;
    public static int musicIndex;
    public static int navigationState;
    /** ImageToVideoMakerActivity: chosen frame (-1 none) and a frame to select again on reload. */
    public static int selectedFrame = -1;
    public static boolean restoreFrame;
    public static String restorePath;
    public static Object pendingFrame;
    public static int backMode;
    public static int slideMode;

    /** Default edge, in pixels, of the square output video. */
    public static int defaultDimension() {
        return 720;
    }

    /** Output video width in pixels (also the edge of a square slide). */
    public static int getWidth() {
        return PreferenceManager.outputWidth;
    }

    /** Output video height in pixels. */
    public static int getHeight() {
        return PreferenceManager.outputHeight;
    }

    /** The square slide preview (and its frame overlay) on screen: a little narrower than the display. */
    public static int getFrameSize() {
        return displayWidth - ((displayWidth * 15) / 480);
    }
}
