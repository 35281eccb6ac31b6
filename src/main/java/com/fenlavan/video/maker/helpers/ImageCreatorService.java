/*
 * Renders a slideshow's transition frames as numbered JPEG files on a background task and records
 * their paths in the shared PreferenceManager. onHandleIntent saves the chosen theme and the slide
 * list, resets the frame list and starts a RenderTask. renderFrames then takes each pair of
 * neighbouring images, builds that pair's frames with one of the theme's transitions, writes them
 * to disk, and posts progress to the registered listener on the main thread. Rendering stops early
 * if the saved current theme stops matching the one passed in, or if PreferenceManager.cancelled
 * is set. The static finished flag and the "com.servicecomplete" broadcast tell other components
 * how far rendering has got.
 */
package com.fenlavan.video.maker.helpers;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.fenlavan.video.maker.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class ImageCreatorService extends IntentService {


    private Notification.Builder notificationBuilder;
    /**
     * volatile makes the value written on the background thread visible to readers on other
     * threads.
     */
    public static volatile boolean finished;
    /**
     * isSameTheme compares this key with the saved current theme, so saving a different theme
     * elsewhere aborts this render.
     */
    public static String selectedTheme;
    /**
     * Refers to the same list object as AppState.slideImages, so changes made to that list are
     * seen here.
     */
    public static ArrayList<String> imagePaths;
    /**
     * Assigned in onCreate, which the framework runs before onHandleIntent.
     */
    PreferenceManager preferences;
    /**
     * The image count captured when rendering starts; updateProgress divides by a total derived
     * from it.
     */
    int imageCount;

    public ImageCreatorService() {
        this(ImageCreatorService.class.getName());
    }

    public ImageCreatorService(String name) {
        super(name);
    }


    @Override
    protected void onHandleIntent(Intent intent) {
        NotificationManager notifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationBuilder = new Notification.Builder(this);
        notificationBuilder.setContentTitle("Preparing Video").setContentText("Making in progress").setSmallIcon(R.mipmap.ic_launcher);

        // isSameTheme checks this key at every step of the render.
        selectedTheme = intent.getStringExtra("selected_theme");
        // The rendered slides, in order.
        imagePaths = AppState.slideImages;

        // resetFrames installs a new list instead of clearing the old one, so anything still
        // holding the old list keeps its entries.
        preferences.resetFrames();
        // Rendering runs in an AsyncTask, so onHandleIntent returns before any frames exist;
        // finished is false while a RenderTask renders.
        new ImageCreatorService.RenderTask().execute();
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        preferences = PreferenceManager.getInstance();
    }

    @Override
    @Deprecated
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }


    class RenderTask extends AsyncTask<Void, Void, Boolean> {


        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // finished is set inside the background method, so it is false only while frames are
            // being rendered; the finally block sets it back to true even if renderFrames throws.
            ImageCreatorService.finished = false;
            try {
                renderFrames();
            } finally {
                ImageCreatorService.finished = true;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            stopSelf();
            if (isSameTheme())
                return;
        }
    }


    private void renderFrames() {
        final long startTime = System.currentTimeMillis();

        // updateProgress derives the expected frame total from the image count.
        imageCount = imagePaths.size();
        Bitmap currBitmap = null;
        Bitmap nextBitmap = null;

        int k = 0;
        // With n images there are n-1 pairs, and pair i turns image i into image i+1; with fewer
        // than two images the loop body never runs.
        for (int i = 0; i < imagePaths.size() - 1; i++) {
            if (!isSameTheme() || PreferenceManager.cancelled)
                break;
            // Frames are written to a temporary folder chosen by the current theme's name.
            File destFile = AppStorage.tempDir(preferences.theme.toString());

            // Pair 0 decodes its first image; later pairs reuse the previous pair's next bitmap
            // and decode again only if that bitmap is missing or recycled.
            if (i == 0) {
                Bitmap decoded = BitmapUtils.decodeOriented(imagePaths.get(i).toString());
                Bitmap cropped = BitmapUtils.centerCrop(decoded, PreferenceManager.outputWidth, PreferenceManager.outputHeight);
                currBitmap = BitmapUtils.composeFrame(decoded, cropped, PreferenceManager.outputWidth, PreferenceManager.outputHeight, 1, 0);
                cropped.recycle();
                decoded.recycle();
                System.gc();
            } else if (currBitmap == null || currBitmap.isRecycled()) {
                Bitmap decoded = BitmapUtils.decodeOriented(imagePaths.get(i).toString());
                Bitmap cropped = BitmapUtils.centerCrop(decoded, PreferenceManager.outputWidth, PreferenceManager.outputHeight);
                currBitmap = BitmapUtils.composeFrame(decoded, cropped, PreferenceManager.outputWidth, PreferenceManager.outputHeight, 1, 0);
                cropped.recycle();
                decoded.recycle();
            }

            // The next image goes through the same decode, center-crop and compose steps, at the
            // output size.
            Bitmap decodedNext = BitmapUtils.decodeOriented(imagePaths.get(i + 1).toString());
            Bitmap cropped = BitmapUtils.centerCrop(decodedNext, PreferenceManager.outputWidth, PreferenceManager.outputHeight);
            nextBitmap = BitmapUtils.composeFrame(decodedNext, cropped, PreferenceManager.outputWidth, PreferenceManager.outputHeight, 1, 0);
            cropped.recycle();
            decodedNext.recycle();
            System.gc();

            TransitionEffects.initialize();
            // Transitions repeat in turn by pair index; with 3 transitions, for example, pair 4
            // uses transition 1 (4 % 3).
            TransitionEffects.Transition transition = preferences.theme.getTransitions().get(i % preferences.theme.getTransitions().size());
            transition.setFrames(currBitmap, nextBitmap);
            Bitmap resultBitmap = null;
            Drawable imgDrawable = this.getResources().getDrawable(R.mipmap.ic_launcher);
            Bitmap placeholder = ((BitmapDrawable) imgDrawable).getBitmap();

            // Each pair yields up to TransitionEffects.frameCount frames, fewer if the theme
            // changes or the render is cancelled.
            for (int frameIndex = 0; frameIndex < TransitionEffects.frameCount; frameIndex++) {
                if (!isSameTheme() || PreferenceManager.cancelled)
                    break;
                // The themes named here are built by masking rather than by transition.render.
                if (preferences.theme.toString().equalsIgnoreCase("OPEN_DOOR") ||
                        preferences.theme.toString().equalsIgnoreCase("FOUR_TRIANGLE")
                        || preferences.theme.toString().equalsIgnoreCase("CROSS_OUT")
                        || preferences.theme.toString().equalsIgnoreCase("CROSS_IN")
                        || preferences.theme.toString().equalsIgnoreCase("PIN_WHEEL")
                        || preferences.theme.toString().equalsIgnoreCase("HORIZONTAL_COLUMN_DOWNMASK")
                        || preferences.theme.toString().equalsIgnoreCase("WIND_MILL")
                        || preferences.theme.toString().equalsIgnoreCase("RECT_RANDOM")
                        || preferences.theme.toString().equalsIgnoreCase("FOURCORNERCIRCLE")
                        || preferences.theme.toString().equalsIgnoreCase("SKEW_LEFT_MEARGE")
                        || preferences.theme.toString().equalsIgnoreCase("SKEW_RIGHT_SPLIT")
                        || preferences.theme.toString().equalsIgnoreCase("SKEW_LEFT_SPLIT")
                        || preferences.theme.toString().equalsIgnoreCase("SKEW_RIGHT_MEARGE")) {
                    //mask transition
                    Bitmap maskedBitmap = Bitmap.createBitmap(PreferenceManager.outputWidth, PreferenceManager.outputHeight, Bitmap.Config.ARGB_8888);
                    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                    // DST_OUT erases the destination wherever the mask is opaque, leaving holes in
                    // the copy of the current image.
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
                    Canvas myCanvas = new Canvas(maskedBitmap);
                    myCanvas.drawBitmap(currBitmap, 0F, 0F, null);

                    // renderMask is called twice for each frame, once for this null check and once
                    // to draw. When it returns null, resultBitmap keeps the bitmap it held from
                    // the previous frame.
                    if (transition.renderMask(PreferenceManager.outputWidth, PreferenceManager.outputHeight, frameIndex) != null) {
                        myCanvas.drawBitmap(transition.renderMask(PreferenceManager.outputWidth, PreferenceManager.outputHeight, frameIndex), 0F, 0F, paint);

                        resultBitmap = Bitmap.createBitmap(PreferenceManager.outputWidth,
                                PreferenceManager.outputHeight, Bitmap.Config.ARGB_8888);

                        Canvas resultCanvas = new Canvas(resultBitmap);
                        // The next image is drawn first and the holed current image on top of it,
                        // so the next image shows through the erased areas.
                        resultCanvas.drawBitmap(nextBitmap, 0F, 0F, null);
                        resultCanvas.drawBitmap(maskedBitmap, 0F, 0F, new Paint());
                    }

                } else {
                    resultBitmap = transition.render(currBitmap, nextBitmap, frameIndex);
                }

                resultBitmap = BitmapUtils.stretchToTarget(resultBitmap);
                if (isSameTheme() == false) {
                    break;
                }
                // k is never reset between pairs, so file names run on from pair to pair with
                // five-digit padding; k = 7, for example, gives img00007.jpg.
                File file = new File(destFile, String.format("img%05d.jpg", k++));
                try {
                    // A frame whose file could not be opened (printed) or written (compress
                    // fails on full storage) is left out of generatedFrames.
                    if (file.exists()) file.delete();
                    FileOutputStream out = new FileOutputStream(file);

                    boolean written = resultBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    out.close();
                    if (!written) continue;
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    continue;
                } catch (IOException e) {
                    e.printStackTrace();
                    continue;
                }

                // While another component sets busy, this thread spins here. A pendingIndex other
                // than MAX_VALUE asks for rendering to restart at that pair index, and a cancel
                // ends the service from inside the wait.
                boolean reseted = false;
                while (preferences.busy) {
                    if (preferences.pendingIndex != Integer.MAX_VALUE) {
                        i = preferences.pendingIndex;
                        reseted = true;
                    }
                    if (PreferenceManager.cancelled) {
                        stopSelf();
                        return;
                    }
                }
                if (reseted) {
                    ArrayList<String> oldFrames = new ArrayList<>();
                    oldFrames.addAll(preferences.generatedFrames);
                    // Keeps the frames of the pairs before the restart point, counting 30 per
                    // pair; a restart at i = 3 keeps min(size, 2 * 30) = 60 paths, and Math.max
                    // stops i = 0 from giving a negative count.
                    int newFramesCount = Math.min(oldFrames.size(), Math.max(0, i - 1) * 30);
                    preferences.generatedFrames.clear();
                    for (int j = 0; j < newFramesCount; j++) {
                        preferences.generatedFrames.add(oldFrames.get(j));
                    }
                    // Setting the index back to MAX_VALUE marks the restart request as handled.
                    preferences.pendingIndex = Integer.MAX_VALUE;
                }

                if (isSameTheme() == false || PreferenceManager.cancelled) break;
                preferences.generatedFrames.add(file.getAbsolutePath());
                // The last frame of each pair is added 8 more times, so its path fills 9 slots in
                // generatedFrames.
                if (frameIndex == TransitionEffects.frameCount - 1) {
                    for (int j = 0; j < 8; j++) {
                        if (!isSameTheme() || PreferenceManager.cancelled) break;
                        preferences.generatedFrames.add(file.getAbsolutePath());
                    }
                }
                updateProgress(i, frameIndex);
                // Since k keeps counting across pairs, it can equal frameCount at most once, at
                // the end of the first pair's frames.
                if (k == TransitionEffects.frameCount) {
                    break;
                }
            }
            Intent intent;
            // Sends "com.servicecomplete" once: after the second pair (or the only one) when there
            // are at most 4 images, otherwise after the fourth.
            if (imagePaths.size() <= 4) {
                // With 3 images, min(2, 2) = 2, so the broadcast goes out after i = 1; with 2
                // images, min(2, 1) = 1, so it goes out after i = 0.
                if (i + 1 == Math.min(2, imagePaths.size() - 1)) {
                    intent = new Intent("com.servicecomplete");
                    sendBroadcast(intent);
                }
            } else {
                if (i + 1 == 4) {
                    intent = new Intent("com.servicecomplete");
                    sendBroadcast(intent);
                }
            }
            // The next bitmap becomes the current one for the following pair, so in the usual path
            // each image is decoded only once as a "next" image.
            currBitmap = nextBitmap;
        }
        stopSelf();
        if (isSameTheme() == false)
            return;
    }

    private void updateProgress(int pairIndex, int frameIndex) {
        // Divides the number of recorded paths by 30 frames per pair and truncates: with 5 images
        // and 60 paths, 60 * 100 / (4 * 30) = 50. The repeated end frames count toward this
        // figure.
        final int progress = (int) (preferences.generatedFrames.size() * 100f / ((imageCount - 1) * 30));
        // The value is fixed before posting, and the callback runs on the main looper so the
        // listener can update views.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ProgressListener listener = preferences.getProgressListener();
                if (listener != null)
                    listener.onProgress(progress);
            }
        });
    }

    private boolean isSameTheme() {
        // The saved theme is read on every call, so a saveTheme from elsewhere takes effect at the
        // next check.
        return selectedTheme.equals(preferences.getCurrentTheme());
    }

}
