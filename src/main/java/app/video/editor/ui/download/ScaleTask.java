package app.video.editor.ui.download;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Environment;

import com.fenlavan.video.maker.R;
import com.fenlavan.video.maker.activities.ImageArrangeGridActivity;
import com.fenlavan.video.maker.helpers.AppState;
import com.fenlavan.video.maker.helpers.BitmapUtils;
import com.fenlavan.video.maker.helpers.PreferenceManager;
import com.fenlavan.video.maker.helpers.StackBlur;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Renders AppState.selectedImages, in their arranged order, into <app_name>/temp/slide_00001.jpg,
 * slide_00002.jpg, ... with the same rules as the arrange screen's Next, removes higher-numbered
 * slides left from before, copies the first to slide_00000.jpg, then calls Callback.onDone on the
 * UI thread. With fillFrame each photo fills a tile square (AppState.selectedScaleMode 1 crops it,
 * 2 stretches it); without it (original) the photo is fitted inside the output size over a
 * blurred copy of itself. A photo that cannot be decoded is skipped, so the slide numbers stay
 * consecutive.
 */
public class ScaleTask extends AsyncTask<Void, Void, Void> {

    public interface Callback {
        void onDone();
    }

    private final Context context;
    private final boolean fillFrame;
    private Callback callback;

    public ScaleTask(Context context, boolean fillFrame) {
        this.context = context.getApplicationContext();
        this.fillFrame = fillFrame;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        List<String> paths = new ArrayList<String>(AppState.selectedImages);
        int mode = AppState.selectedScaleMode;
        File folder = new File(Environment.getExternalStorageDirectory().getPath() + "/" + context.getString(R.string.app_name) + "/temp");
        folder.mkdirs();
        // Quick taps on the mode buttons start several tasks; one at a time writes the files.
        synchronized (ScaleTask.class) {
            int slide = 0;
            for (String path : paths) {
                Bitmap bitmap = render(path, mode);
                if (bitmap != null) {
                    save(bitmap, new File(folder, String.format(Locale.US, "slide_%05d.jpg", ++slide)));
                }
            }
            // Slides left over from a longer arrangement (before a delete) would get into the video.
            for (int n = slide + 1; new File(folder, String.format(Locale.US, "slide_%05d.jpg", n)).delete(); n++) {
            }
            Bitmap first = BitmapFactory.decodeFile(new File(folder, "slide_00001.jpg").getPath());
            if (slide > 0 && first != null) {
                save(first, new File(folder, "slide_00000.jpg"));
            }
        }
        return null;
    }

    private Bitmap render(String path, int mode) {
        int tileSize = AppState.getWidth();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = BitmapUtils.calculateInSampleSize(options, tileSize, tileSize);
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        bitmap = BitmapUtils.rotateByExif(new File(path), bitmap);
        if (fillFrame) {
            return mode == 1 ? BitmapUtils.centerCrop(bitmap, tileSize, tileSize)
                    : Bitmap.createScaledBitmap(bitmap, tileSize, tileSize, false);
        }
        int outW = PreferenceManager.outputWidth;
        int outH = PreferenceManager.outputHeight;
        Bitmap background = BitmapUtils.centerCrop(bitmap, outW, outH);
        Bitmap blurred = StackBlur.blur(background.copy(background.getConfig(), true), 25, true);
        new Canvas(blurred).drawBitmap(ImageArrangeGridActivity.fitBitmapInside(bitmap, outW, outH), 0, 0, null);
        return blurred;
    }

    /** JPEG at quality 70, like the slides Next writes. */
    private static void save(Bitmap bitmap, File file) {
        try {
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 70, out);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPostExecute(Void result) {
        if (callback != null) {
            callback.onDone();
        }
    }
}
