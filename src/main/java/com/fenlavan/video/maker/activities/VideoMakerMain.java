/*
 * Turns the slide images in the app's external temp folder into an MP4 slideshow, after the user
 * picks a frame overlay, a GPU filter, stickers, the seconds per slide and an optional music
 * track, and can preview the result. onCreate lists the slides, wires the tool buttons and loads
 * the frame strip; each tool listener stops the preview and shows its own panel. The create,
 * sticker, music and back actions only record a pendingAction and report an ad event;
 * onAdDismissed then runs that action. Creating a video runs startCreateVideo, then
 * BuildSlidesTask, which renders each slide into a square JPEG, then CreateVideoTask, which builds
 * the ffmpeg arguments, and finally runFfmpeg, whose success callback clears the temp files and
 * opens the player. The preview (showSlide) and the renderer (renderPreview) read the same shared
 * selection in AppState: filterIndex, frameIndex, stickers and currentBitmap.
 */
package com.fenlavan.video.maker.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.media.ThumbnailUtils;
import android.net.ParseException;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.video.editor.core.callbacks.DownloadCallback;
import app.video.editor.core.callbacks.FrameCallback;
import app.databinding.layout.MusicFilterBaseBinding;
import app.video.editor.core.filters.AmaroFilter;
import app.video.editor.core.filters.Filter1977;
import app.video.editor.core.filters.HadsonFilter;
import app.video.editor.core.filters.HefeFilter;
import app.video.editor.core.filters.InkwellFilter;
import app.video.editor.core.filters.LomoFilter;
import app.video.editor.core.filters.LordKelvinFilter;
import app.video.editor.core.filters.NashvilleFilter;
import app.video.editor.core.filters.RiseFilter;
import app.video.editor.core.filters.SierraFilter;
import app.video.editor.core.filters.ToasterFilter;
import app.video.editor.core.filters.ValenciaFilter;
import app.video.editor.core.filters.WaldenFilter;
import app.video.editor.core.filters.XpRollFilter;
import app.video.editor.core.models.FrameItem;
import app.video.editor.core.models.FrameRect;
import app.video.editor.core.models.StickerItem;
import app.download.FrameDownloadTask;
import app.download.FrameLoadTask;

import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import com.fenlavan.video.maker.R;
import com.fenlavan.video.maker.customs.sticker.StickerInfo;
import com.fenlavan.video.maker.customs.sticker.StickerTouchSingleFingerView;
import com.fenlavan.video.maker.helpers.AdManager;
import com.fenlavan.video.maker.helpers.AppState;
import com.fenlavan.video.maker.helpers.BitmapUtils;
import com.fenlavan.video.maker.helpers.PreferenceManager;

import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.concurrent.TimeUnit;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/**
 * Serves as its own callback for four sources: the frame list loader (onFramesLoaded and
 * onFramesLoadFailed), the frame downloader (onFileDownloaded and the other download callbacks),
 * GPUImage's per-filter thumbnail results (response) and the ad manager (onAdDismissed).
 */
public class VideoMakerMain extends Activity implements FrameCallback,
		DownloadCallback, GPUImage.ResponseListener<Bitmap>, AdManager.AdCallback {
	/**
	 * Set to this in onCreate; the anonymous runnables and listeners use it as their Context.
	 */
	public Activity activity;
	MusicFilterBaseBinding binding;
	/**
	 * Path of the chosen track, set from the "MusicFile" extra of request 99. It is null while no
	 * track is chosen, and it is the second ffmpeg input when music is enabled.
	 */
	String musicPath = null;

	/**
	 * Slide count times secondsPerSlide, in seconds. It becomes ffmpeg's "-t" value, so with music
	 * the video stops where the slides end.
	 */
	float totalDuration;

	/**
	 * Created empty in onCreate, replaced on each music selection and set to null when music is
	 * removed, so most callers check it for null first.
	 */
	MediaPlayer musicPlayer = null;

	/**
	 * Seconds each slide is shown, kept as text because it goes straight into "-framerate 1/N".
	 * showSlide reads it as a float and the duration labels read it as an int.
	 */
	String slideDurationText = "2";
	/**
	 * Side in pixels of the square preview, computed in onCreate; loadFrameOverlay turns dimen.txt
	 * percentages into pixels with it.
	 */
	int previewSize;

	Animation slideOutAnimation;
	int selectedFrame;
	GPUImage gpuImage;

	/**
	 * Index of the slide the preview has just finished, or -1 when the preview is reset. showSlide
	 * compares it with its slideIndex to tell advancing from resetting.
	 */
	int currentSlide = -1;
	/**
	 * Preview bitmaps decoded from temp with slide_00000 left out, so element k is slide_(k+1).
	 * Filled by loadSlideBitmaps in onResume and emptied by startCreateVideo.
	 */
	ArrayList<Bitmap> slideBitmaps = new ArrayList<>();
	Timer progressTimer;
	Handler handler = new Handler();
	/**
	 * True from the start of video creation until ffmpeg reports a result; the back arrow does
	 * nothing while it is set.
	 */
	boolean processing = false;
	/**
	 * While true, response() adds each filtered thumbnail it receives to the filter strip;
	 * LoadFramesTask clears it, so thumbnails still in flight are dropped.
	 */
	private boolean effectsLoading;
	int secondsPerSlide;
	boolean restartOnLoop = false;
	int selectedSpeed2;
	ArrayList<String> slideFiles;
	boolean slideshowPlaying = false;
	int elapsedTime = 0;
	/**
	 * Milliseconds the preview timer adds per 100 ms tick (set by PlayButtonListener).
	 */
	int tickMillis;
	/**
	 * Shared ffmpeg runner from FFmpeg.getInstance; runFfmpeg starts the encode on it.
	 */
	private FFmpeg ffmpegRunner;
	/**
	 * Full argument list joined by '&', which CreateVideoTask then splits back into an array.
	 */
	String ffmpegCommand;
	/**
	 * progressUpdater stops reposting once the player position equals this value; it stays 0.
	 */
	int stopPosition = 0;

	int selectedSpeed;

	/**
	 * Music start offset in milliseconds. It follows every change of the music seek bar and is
	 * used both to rewind the player and as ffmpeg's "-ss".
	 */
	int seekProgress = 0;
	/**
	 * Options for the frame thumbnails, built by initImageLoader and also the loader's default
	 * options.
	 */
	DisplayImageOptions displayOptions;

	/**
	 * Options with a loading placeholder, used for asset thumbnails in onFramesLoaded.
	 */
	DisplayImageOptions loadingOptions;

	/**
	 * Parent FrameLayout of each frame thumbnail, in the same order as frameThumbs, so a tap can
	 * move the highlight to index selectedFrame.
	 */
	ArrayList<FrameLayout> frameContainers = new ArrayList<FrameLayout>();

	/**
	 * Parent FrameLayout of each filter thumbnail; the Default entry is at index 0, so indexes
	 * match effectThumbs.
	 */
	ArrayList<FrameLayout> effectContainers = new ArrayList<FrameLayout>();

	/**
	 * Refreshed from the display metrics just before rendering; screenWidth is the side of each
	 * rendered square slide.
	 */
	int screenHeight;
	int screenWidth;

	private AdManager adProvider;
	/**
	 * Action to run once the ad closes: "CREATE_VIDEO", "OPEN_STICKERS", "SELECT_MUSIC" or "BACK".
	 * An empty string means nothing is pending.
	 */
	private String pendingAction = "";

	View.OnClickListener backClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Ignored while a video is being encoded, so the user cannot leave in the middle.
			if (!processing) {
				handleBack();
			}
		}
	};

	@SuppressLint("StaticFieldLeak")
	public class CreateVideoTask extends AsyncTask<Void, Integer, Void> {

		@SuppressLint("SdCardPath")
		@Override
		protected Void doInBackground(Void... args) {

			Calendar c = Calendar.getInstance();
			// The output name carries day, month, year, hour, minute and second, so two videos
			// made in different seconds never share a file name.
			SimpleDateFormat df = new SimpleDateFormat("dd_MM_yyyy_HH_mm_ss");
			String formattedDate = df.format(c.getTime());
			String tempFolder;

			// The slides are read from the temp folder that BuildSlidesTask has just written.
			if (AppState.filterIndex > -1 || AppState.frameIndex > -1) {
				tempFolder = Environment.getExternalStorageDirectory()
						.getPath()
						+ "/"
						+ getResources().getString(R.string.app_name)
						+ "/temp";
			} else {
				tempFolder = Environment.getExternalStorageDirectory()
						.getPath()
						+ "/"
						+ getResources().getString(R.string.app_name)
						+ "/temp";

			}
			// Kept in a field because onSuccess scans this file and videoCreatedRunnable passes it
			// to the player activity.
			outputPath = Environment.getExternalStorageDirectory().getPath()
					+ "/"
					+ getResources().getString(R.string.app_name)
					+ "/NormalVideo" + "/" + "video_" + formattedDate + "."
					+ "mp4";

			// "-framerate 1/N" reads one image every N seconds, so slideDurationText "4" holds
			// each slide for 4 s, and "-start_number 1" leaves out slide_00000 (a copy of the first
			// slide). The later "-r 2" sets the output rate. With music, "-map 0:0 -map 1:0"
			// takes video from the images and audio from the track, "-ss" skips into the track
			// (seekProgress, the start chosen on the music bar, in ms), and "-t" cuts the result to
			// the slides' length (totalDuration), so a long track does not lengthen the video.
			if (PreferenceManager.isMusicEnabled()) {
				// Slides together with the selected music track
				ffmpegCommand = "-y&" + "-framerate&" + "1/" + slideDurationText + "&"
						+ "-start_number&1&" + "-i&" + tempFolder + "/slide_%05d.jpg" + "&" + "-ss&"
						+ (seekProgress / 1000.0) + "&" + "-i&" + musicPath + "&"
						+ "-map&0:0&-map&1:0&" + "-vcodec&libx264&"
						+ "-acodec&aac&" + "-r&" + 2 + "&" + "-t&"
						+ totalDuration + "&" + "-strict&experimental&"
						+ outputPath + "";
			} else {
				new File(tempFolder).list();
				// Slides only
				ffmpegCommand = "-y&" + "-framerate&" + "1/" + slideDurationText + "&"
						+ "-start_number&1&" + "-i&" + tempFolder + "/slide_%05d.jpg" + "&"
						+ "-vcodec&libx264&" + "-r&" + 2 + "&" + outputPath
						+ "";
			}
			// Each '&' ends one argument, so values such as file paths become single array
			// elements without any shell quoting.
			String[] commandArgs = ffmpegCommand.split("&");
			if (commandArgs.length != 0) {
				// Returns once the encode has started; success or failure is reported later
				// through the handler's callbacks.
				runFfmpeg(commandArgs);
			} else {
				Toast.makeText(getApplicationContext(), "Command Empty", Toast.LENGTH_LONG)
						.show();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
		}

		@Override
		protected void onPreExecute() {
			// Keeps processing set for the whole encode; startCreateVideo has already set it.
			processing = true;
		}
	}

	@SuppressLint("StaticFieldLeak")
	class BuildSlidesTask extends AsyncTask<Void, Void, Boolean> {
		@Override
		protected Boolean doInBackground(Void... params) {
			String tempFolder = Environment.getExternalStorageDirectory()
					.getPath()
					+ "/"
					+ getResources().getString(R.string.app_name)
					+ "/temp";
			// Build slide list
			loadSlideFiles(tempFolder);
			// loadSlideFiles has dropped slide_00000, so with three source files noOfSlides is 3
			// and slideFiles holds slide_00001 to slide_00003.
			int noOfSlides = slideFiles.size();
			// Two-pass decode: the first pass reads only the bounds, which BitmapUtils turns into
			// a sample size for a screenWidth square; the second pass decodes the pixels.
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(slideFiles.get(0), options);
			options.inSampleSize = BitmapUtils.calculateInSampleSize(options, screenWidth,
					screenWidth);
			options.inJustDecodeBounds = false;

			AppState.currentBitmap = BitmapFactory.decodeFile(
					slideFiles.get(0), options);
			// Chooses which of the four render paths applies from whether a frame and a filter are
			// selected (index above -1).
			if (AppState.frameIndex > -1 && AppState.filterIndex > -1) {
				AppState.currentBitmap = renderPreview(true, true);
			} else if (AppState.frameIndex > -1) {
				AppState.currentBitmap = renderPreview(true, false);
			} else if (AppState.filterIndex > -1) {
				AppState.currentBitmap = renderPreview(false, true);
			} else {
				AppState.currentBitmap = renderPreview(false, false);
			}
			int slideNumber = 0;
			// The first slide is written twice: as slide_00000 here and as slide_00001 by the
			// loop. Three source slides give slide_00000 to slide_00003, with the first image
			// repeated. The ffmpeg command starts at slide_00001, and loadSlideFiles and
			// loadSlideBitmaps skip slide_00000 too.
			saveSlide(slideNumber, true);
			int i = 0;
			// i and slideNumber always move together, so pass k decodes slideFiles[k], which is
			// slide_(k+1), and writes its rendered form back to the same name. Each source file is
			// therefore replaced by its rendered version.
			while (i < noOfSlides) {
				BitmapFactory.Options slideOptions = new BitmapFactory.Options();
				slideOptions.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(slideFiles.get(i), slideOptions);
				slideOptions.inSampleSize = BitmapUtils.calculateInSampleSize(slideOptions, screenWidth,
						screenWidth);
				slideOptions.inJustDecodeBounds = false;
				AppState.currentBitmap = BitmapFactory.decodeFile(
						slideFiles.get(i), slideOptions);
				if (AppState.frameIndex > -1 && AppState.filterIndex > -1) {
					AppState.currentBitmap = renderPreview(true, true);
				} else if (AppState.frameIndex > -1) {
					AppState.currentBitmap = renderPreview(true, false);
				} else if (AppState.filterIndex > -1) {
					AppState.currentBitmap = renderPreview(false, true);
				} else {
					AppState.currentBitmap = renderPreview(false, false);
				}

				saveSlide(slideNumber + 1, true);
				i = slideNumber + 1;
				slideNumber = i;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Boolean summary) {
			// Runs on the UI thread only after every slide is on disk, so ffmpeg never sees a
			// half-written set.
			new CreateVideoTask().executeOnExecutor(
					AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
		}
	}

	/**
	 * Returns a new screenWidth by screenWidth bitmap. It is filled with the background colour,
	 * then the photo (filtered when asked) is drawn centred or stretched into the frame's window,
	 * then the frame overlay is stretched over the whole square, and last the stickers are scaled
	 * from preview coordinates. When a filter is applied it also replaces AppState.currentBitmap
	 * with the filtered image.
	 */
	private Bitmap renderPreview(boolean showFrame, boolean showFilter) {
		FrameRect finalFrame;
		FrameItem frameItem;
		Paint paint = new Paint();

		finalFrame = null;
		frameItem = null;
		// Preview view size, used only to map sticker positions into the output square; it must be
		// non-zero whenever stickers exist, because it is a divisor.
		int frameWidth = binding.previewFrame.getWidth();
		int frameHeight = binding.previewFrame.getHeight();
		// Black is kept; any other stored colour falls back to white.
		if (PreferenceManager.getBackgroundColor() == Color.BLACK) {
			paint.setColor(Color.BLACK);
		} else {
			paint.setColor(getResources().getColor(R.color.white));
		}
		// Square output, so every encoded frame has the same size whatever the shape of the source
		// photo.
		Bitmap rendered = Bitmap.createBitmap(screenWidth, screenWidth,
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(rendered);
		canvas.drawRect(0, 0, screenWidth, screenWidth, paint);
		if (showFrame) {
			// frameIndex indexes frameItems directly, so the entry's path decides whether the
			// overlay is an asset or a saved file.
			frameItem = this.frameItems
					.get(AppState.frameIndex);
			// Frames stored under the app's own files dir come with a dimen.txt
			if (frameItem.path.contains(getPackageName())) {
				finalFrame = computeFrameRectFromDimen(frameItem);
			} else {
				// computeFrameRect returns null for frame indexes it has no entry for; the photo
				// is then drawn centred instead of into a window.
				finalFrame = computeFrameRect(screenWidth, screenWidth);
			}
		}

		if (showFilter && showFrame) {
			// Filter and frame: the filtered photo goes into the frame window, the overlay covers
			// it, and the stickers go on top.
			this.gpuImage.setFilter(this.gpuFilters
					.get(AppState.filterIndex));
			this.gpuImage.setImage(AppState.currentBitmap);
			AppState.currentBitmap = this.gpuImage.getBitmapWithFilterApplied();
			if (finalFrame == null) {
				Bitmap b = BitmapUtils.scaleBitmap(AppState.currentBitmap);
				canvas.drawBitmap(b, (canvas.getWidth() / 2)
						- (b.getWidth() / 2), (canvas.getHeight() / 2)
						- (b.getHeight() / 2), null);
			} else {
				canvas.drawBitmap(Bitmap.createScaledBitmap(
						AppState.currentBitmap, finalFrame.width,
						finalFrame.height, false), finalFrame.left,
						finalFrame.top, null);
			}
			try {
				Bitmap temp = BitmapUtils.loadAssetBitmap(this.activity,
						frameItem.path.replace("assets://", ""),
						AppState.displayWidth, AppState.displayWidth);
				canvas.drawBitmap(Bitmap
						.createScaledBitmap(temp, screenWidth, screenWidth,
								false), 0, 0, null);
			} catch (IOException e) {
				Bitmap temp = BitmapUtils.loadFileBitmap(this.activity,
						frameItem.path.replace("thumb", "frame").replace(
								"file://", ""), AppState.displayWidth,
						AppState.displayWidth);
				canvas.drawBitmap(Bitmap.createScaledBitmap(temp, screenWidth,
						screenWidth, false), 0, 0, null);
				e.printStackTrace();
			}
			// Sticker positions are scaled from the preview to the output. With a 600 px preview,
			// a 1080 px output and a sticker at x 100 and 50 px wide, it is drawn at x 180 and 90
			// px wide.
			for (int j = 0; j < AppState.stickers.size(); j++) {
				StickerItem stickerItem = AppState.stickers.get(j);
				StickerTouchSingleFingerView iv = stickerItem.stickerView;
				int x = (iv.getImageX() * screenWidth) / frameWidth;
				int y = (iv.getImageY() * screenWidth) / frameHeight;

				int new_width = (iv.getImageWidth() * screenWidth)
						/ frameWidth;
				int new_height = (iv.getImageHeight() * screenWidth)
						/ frameHeight;
				int rotation = (int) iv.getRotation();
				BitmapDrawable d = (BitmapDrawable) iv
						.getBitmapDrawable();
				if (d.getBitmap() != null) {
					canvas.drawBitmap(rotateBitmap(d.getBitmap(), rotation,
							new_width, new_height), x, y, null);
				}
			}
			return rendered;
		} else if (showFilter) {
			this.gpuImage.setFilter(this.gpuFilters
					.get(AppState.filterIndex));
			this.gpuImage.setImage(AppState.currentBitmap);
			AppState.currentBitmap = this.gpuImage.getBitmapWithFilterApplied();
			Bitmap b = BitmapUtils.scaleBitmap(AppState.currentBitmap);
			canvas.drawBitmap(b, (canvas.getWidth() / 2) - (b.getWidth() / 2),
					(canvas.getHeight() / 2) - (b.getHeight() / 2), null);
			// Draw the user's stickers onto the canvas
			for (int k = 0; k < AppState.stickers.size(); k++) {
				StickerItem stickerItem = AppState.stickers
						.get(k);
				StickerTouchSingleFingerView iv = stickerItem.stickerView;

				int x = (iv.getImageX() * screenWidth) / frameWidth;
				int y = (iv.getImageY() * screenWidth) / frameHeight;

				int new_width = (iv.getImageWidth() * screenWidth)
						/ frameWidth;
				int new_height = (iv.getImageHeight() * screenWidth)
						/ frameHeight;
				int rotation = (int) iv.getRotation();
				BitmapDrawable d = (BitmapDrawable) iv
						.getBitmapDrawable();
				if (d.getBitmap() != null) {
					canvas.drawBitmap(rotateBitmap(d.getBitmap(), rotation,
							new_width, new_height), x, y, null);
				}

			}
			return rendered;
		} else if (showFrame) {
			// Apply the frame without filter
			if (finalFrame == null) {
				Bitmap tempBit = BitmapUtils.scaleBitmap(AppState.currentBitmap);
				canvas.drawBitmap(tempBit,
						(canvas.getWidth() / 2) - (tempBit.getWidth() / 2),
						(canvas.getHeight() / 2) - (tempBit.getHeight() / 2),
						null);
			} else {
				canvas.drawBitmap(Bitmap.createScaledBitmap(
						AppState.currentBitmap, finalFrame.width,
						finalFrame.height, false), finalFrame.left,
						finalFrame.top, null);
			}
			Bitmap temp;
			try {
				temp = BitmapUtils.loadAssetBitmap(this.activity,
						frameItem.path.replace("assets://", ""),
						AppState.displayWidth, AppState.displayWidth);
				canvas.drawBitmap(Bitmap
						.createScaledBitmap(temp, screenWidth, screenWidth,
								false), 0, 0, null);
			} catch (IOException e) {
				temp = BitmapUtils.loadFileBitmap(this.activity,
						frameItem.path.replace("thumb", "frame").replace(
								"file://", ""), AppState.displayWidth,
						AppState.displayWidth);
				canvas.drawBitmap(Bitmap.createScaledBitmap(temp, screenWidth,
						screenWidth, false), 0, 0, null);
				e.printStackTrace();
			}
			// Draw the user's stickers onto the canvas
			for (int k = 0; k < AppState.stickers.size(); k++) {
				StickerItem stickerItem = AppState.stickers
						.get(k);
				StickerTouchSingleFingerView iv = stickerItem.stickerView;
				int x = (iv.getImageX() * screenWidth) / frameWidth;
				int y = (iv.getImageY() * screenWidth) / frameHeight;
				int new_width = (iv.getImageWidth() * screenWidth)
						/ frameWidth;
				int new_height = (iv.getImageHeight() * screenWidth)
						/ frameHeight;
				int rotation = (int) iv.getRotation();
				BitmapDrawable d = (BitmapDrawable) iv
						.getBitmapDrawable();
				if (d.getBitmap() != null) {
					canvas.drawBitmap(rotateBitmap(d.getBitmap(), rotation,
							new_width, new_height), x, y, null);
				}
			}
			return rendered;
		} else {
			// No frame or filter, just draw currentBitmap
			Bitmap tempBit = BitmapUtils.scaleBitmap(AppState.currentBitmap);
			canvas.drawBitmap(tempBit,
					(canvas.getWidth() / 2) - (tempBit.getWidth() / 2),
					(canvas.getHeight() / 2) - (tempBit.getHeight() / 2), null);

			// Draw the user's stickers onto the canvas
			for (int k = 0; k < AppState.stickers.size(); k++) {
				StickerItem stickerItem = AppState.stickers
						.get(k);
				StickerTouchSingleFingerView iv = stickerItem.stickerView;

				int x = (iv.getImageX() * screenWidth) / frameWidth;
				int y = (iv.getImageY() * screenWidth) / frameHeight;
				int new_width = (iv.getImageWidth() * screenWidth)
						/ frameWidth;
				int new_height = (iv.getImageHeight() * screenWidth)
						/ frameHeight;
				int rotation = (int) iv.getRotation();
				BitmapDrawable d = (BitmapDrawable) iv
						.getBitmapDrawable();
				if (d.getBitmap() != null) {
					canvas.drawBitmap(rotateBitmap(d.getBitmap(), rotation,
							new_width, new_height), x, y, null);
				}

			}
			return rendered;
		}
	}

	/**
	 * Fills the filter strip: the Default thumbnail is added at once, then GPUImage renders one
	 * sample image through every filter and hands each result to response().
	 */
	@SuppressLint("StaticFieldLeak")
	private class LoadEffectsTask extends AsyncTask<Void, Void, Bitmap> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			effectThumbs = new ArrayList<LinearLayout>();
			// Must be set before any result arrives, or response() drops the thumbnail.
			effectsLoading = true;
			addDefaultEffectThumb();
		}

		@Override
		protected Bitmap doInBackground(Void... args) {
			Bitmap thumb = ThumbnailUtils.extractThumbnail(BitmapFactory
					.decodeResource(getResources(),
							R.drawable.flower_img1), 100, 100);
			// Passes this activity as the listener, so each filtered copy reaches response() once
			// per entry of gpuFilters.
			GPUImage.getBitmapForMultipleFilters(thumb, gpuFilters, VideoMakerMain.this);
			return null;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			// Resets the caption counter for the next time the strip is built.
			effectNameIndex = 0;
		}
	}

	@SuppressLint("StaticFieldLeak")
	private class LoadFramesTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgressDialog();
			effectsLoading = false;
			frameThumbs = new ArrayList<LinearLayout>();
			// Emptied before it is refilled, so a reload after a download never duplicates
			// entries.
			frameItems.clear();
		}

		@Override
		protected Boolean doInBackground(Void... args) {
			frameAssetNames = listFrameAssets();
			for (String assetName : frameAssetNames) {
				frameItems
						.add(new FrameItem("assets://" + assetName, true));
			}
			// Created when missing, so listFiles below returns an array rather than null.
			File frameDir = new File(getFilesDir() + "/VideoFrame");
			if (!frameDir.exists()) {
				frameDir.mkdirs();
			}
			int i = 0;
			// Each subfolder is one saved frame, whose overlay is the frame.png inside it.
			for (File frameFolder : frameDir.listFiles()) {
				if (AppState.hasCustomFrame
						&& frameFolder.getAbsolutePath().equals(
								AppState.customFramePath)) {
					// Saved frames follow the asset frames in frameItems, so their position is
					// offset by the asset count. With 20 asset frames and a match in the third
					// folder, frameIndex and selectedFrame are 22.
					AppState.frameIndex = frameAssetNames.length + i;
					selectedFrame = frameAssetNames.length + i;
				}
				frameItems
						.add(new FrameItem("file://"
								+ frameFolder.getAbsolutePath()
								+ "/frame.png", true));
				i++;
			}
			// Applies the saved frame that was just selected or downloaded, then clears the flag
			// so a later reload does not apply it again.
			if (AppState.hasCustomFrame) {
				loadFrameOverlay();
				AppState.hasCustomFrame = false;
			}
			// Started from the UI thread; the server's frame names come back through
			// onFramesLoaded.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					new FrameLoadTask(VideoMakerMain.this, "frames")
							.executeOnExecutor(
									AsyncTask.THREAD_POOL_EXECUTOR,
									new Void[0]);
				}
			});
			int total = frameItems.size();
			// One UI-thread post per item; once filterClickListener cancels the task, the
			// remaining thumbnails are no longer posted.
			for (int index = 0; index < total; index++) {
				if (!loadFramesTask.isCancelled()) {
					final int finalIndex = index;
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							LinearLayout ll = new LinearLayout(
									getApplicationContext());
							ll.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
									LinearLayout.LayoutParams.MATCH_PARENT));
							ll.setGravity(Gravity.CENTER);
							int padTopBottom = (int) getResources()
									.getDimension(
											R.dimen.effect_thumb_padding);
							int padLeftRight = (int) getResources()
									.getDimension(
											R.dimen.effect_thumb_paddingleft);
							ll.setPadding(padLeftRight, padTopBottom,
									padLeftRight, padTopBottom);
							View v = getLayoutInflater().inflate(
									R.layout.lay_thumb, null);
							LinearLayout thumb = (LinearLayout) v
									.findViewById(R.id.llThumb);
							ImageView iv = (ImageView) v
									.findViewById(R.id.ivThumb);
							TextView tv = (TextView) v
									.findViewById(R.id.tvEffectName);
							tv.setText("");
							// Frame thumbnails carry no caption, so the label is shrunk to a
							// single pixel.
							tv.setLayoutParams(new LinearLayout.LayoutParams(1, 1));
							FrameItem item = frameItems
									.get(finalIndex);
							imageLoader
									.displayImage(item.path, iv,
											displayOptions);

							thumb.setTag("" + finalIndex);
							thumb.setOnClickListener(frameThumbClickListener);
							frameThumbs.add(thumb);
							ll.addView(v);
							binding.frameListLayout.addView(ll);
							frameContainers
									.add((FrameLayout) iv
											.getParent());
							// Marks the thumbnail of a preselected saved frame, whose index was
							// set above.
							if (finalIndex == selectedFrame) {
								((FrameLayout) iv.getParent())
										.setBackgroundResource(R.drawable.selectframe104);
							}
						}
					});
				}
			}
			return Boolean.valueOf(true);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// The dialog may already be gone, for example if the activity closed, so any error
			// here is ignored.
			try {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Returns a power of two, at least 2, that keeps both halved dimensions above the requested
	 * size. For 4000 by 3000 against 1080 by 1920, 1500 divided by 2 is not above 1920, so the
	 * result stays 2 and each slide decodes at half size or less.
	 */
	private static int calculateSampleSize(BitmapFactory.Options options, int reqWidth,
			int reqHeight) {
		int sampleSize = 2;
		int height = options.outHeight;
		int width = options.outWidth;
		if (height > reqHeight || width > reqWidth) {
			int halfHeight = height / 2;
			int halfWidth = width / 2;
			while (halfHeight / sampleSize > reqHeight
					&& halfWidth / sampleSize > reqWidth) {
				sampleSize *= 2;
			}
		}
		return sampleSize;
	}

	String outputPath = "";

	/**
	 * Plays or pauses the chosen track and starts or stops progressUpdater, which moves the music
	 * seek bar.
	 */
	View.OnClickListener playPauseClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (musicPlayer.isPlaying()) {
				musicPlayer.pause();
				binding.btnPlayAudio
						.setImageResource(R.drawable.play);

				handler.removeCallbacks(progressUpdater);
			} else {
				musicPlayer.start();
				binding.btnPlayAudio
						.setImageResource(R.drawable.pause);

				handler.postDelayed(progressUpdater, 500);
			}
		}
	};
	View.OnClickListener musicButtonListener = new PlayButtonListener(this);

	int musicPosition;

	/**
	 * True while the filter panel is shown; the other panels clear it. The effects load only on
	 * the first opening.
	 */
	private boolean filterPanelOpen;
	/**
	 * Position of the chosen filter thumbnail in effectThumbs; 0 is Default.
	 */
	int selectedEffect;
	/**
	 * Names of the folders under the "stickers" assets; the first one is passed to
	 * StickerListActivity.
	 */
	String[] stickerNames;
	/**
	 * Shows the filter strip and cancels frame-strip loading. It also stops and resets the preview
	 * and rewinds the music to seekProgress. The effects are loaded only when the strip is empty.
	 */
	View.OnClickListener filterClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			binding.selectMusicLayout.setVisibility(View.INVISIBLE);
			binding.btnFrame.setClickable(true);
			loadFramesTask.cancel(true);
			binding.frameListScroll.setVisibility(View.GONE);
			binding.filterListScroll.setVisibility(View.VISIBLE);
			binding.seekbarLayout.setVisibility(View.GONE);
			binding.filterListLayout.setVisibility(View.VISIBLE);
			currentSlide = -1;
			binding.recycleFrame.setVisibility(View.GONE);
			binding.selectedMusicLayout.setVisibility(View.GONE);
			// Calling showSlide with -1 while currentSlide is -1 takes its reset path: the first
			// slide is shown and nothing advances.
			showSlide(binding.slide1Icon, currentSlide, false);
			binding.btnPlay.setVisibility(View.VISIBLE);
			slideshowPlaying = false;
			if (musicPlayer != null) {
				musicPlayer.pause();

				// Rewinds to seekProgress, so the next preview starts from the chosen place.
				musicPlayer.seekTo(seekProgress);
			}
			resetToolIcons();
			binding.btnFilter
					.setImageResource(R.drawable.sticker_presed);

			if (!filterPanelOpen) {
				if (binding.filterListLayout.getChildCount() < 1) {
					LoadEffectsTask effectsTask = new LoadEffectsTask();
					effectsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
							new Void[0]);
				}
			}
			filterPanelOpen = true;
		}
	};
	/**
	 * Reposts itself every 500 ms while the position differs from stopPosition. Setting the seek
	 * bar also fires its change listener, which records the position as seekProgress.
	 */
	Runnable progressUpdater = new Runnable() {
		@Override
		public void run() {

			if (musicPlayer != null) {
				musicPosition = musicPlayer
						.getCurrentPosition();

				binding.musicSeekBar
						.setProgress(musicPosition);

				try {
					binding.startVideoText2
							.setText(formatDuration(musicPosition));
				} catch (ParseException e) {
					e.printStackTrace();
				}
				// Each tick polls the player's position. The loop ends only when that position
				// equals stopPosition, and then the label goes back to "00:00".
				if (musicPosition != stopPosition) {
					handler.postDelayed(progressUpdater, 500);
					return;
				} else {

					binding.startVideoText2.setText("00:00");
				}
			} else {
				binding.musicSeekBar
						.setProgress(stopPosition);
				try {

					binding.startVideoText2
							.setText(formatDuration(stopPosition));
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
			// Clears any copy still queued, so only one updater loop runs at a time.
			handler.removeCallbacks(progressUpdater);
		}
	};
	/**
	 * Opens the music panel: it shows the chosen track or the choose button depending on the saved
	 * music flag, stops the preview, and wires the choose and close buttons again each time it
	 * opens.
	 */
	View.OnClickListener musicToggleClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (PreferenceManager.isMusicEnabled()) {

				binding.selectedMusicLayout.setVisibility(View.VISIBLE);
				binding.selectMusicLayout.setVisibility(View.GONE);
			} else {

				binding.selectedMusicLayout.setVisibility(View.GONE);
				binding.selectMusicLayout.setVisibility(View.VISIBLE);
			}
			resetToolIcons();
			binding.frameListScroll.setVisibility(View.GONE);
			filterPanelOpen = false;
			binding.btnFrame.setClickable(true);
			try {
				if (musicPlayer != null) {
					musicPlayer.pause();
				}
				currentSlide = -1;
				showSlide(binding.slide1Icon, currentSlide,

				false);
				binding.btnPlay
						.setVisibility(View.VISIBLE);
				slideshowPlaying = false;
			} catch (Exception e) {
				e.printStackTrace();
			}

			binding.selectMusicLabel
					.setVisibility(View.VISIBLE);
			binding.selectMusicLabel
					.setImageResource(R.drawable.music_presed);
			binding.btnPlay.setClickable(true);
			hideFrameView();
			// Resets the preview and its timer, then reports ad event 15; MusicSelaction opens in
			// onAdDismissed, and its result comes back as request 99.
			binding.selectMusicButton
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							currentSlide = -1;
							showSlide(binding.slide1Icon,
									currentSlide, false);
							binding.btnPlay
									.setVisibility(View.VISIBLE);

							binding.btnPlay
									.setImageResource(R.drawable.play);
							slideshowPlaying = false;
							binding.videoSeekBar.setProgress(0);
							elapsedTime = 0;

							binding.startVideoText
									.setText("00:00");
							binding.btnPlay
									.setImageResource(R.drawable.play);
							if (progressTimer != null) {
								progressTimer.cancel();
							}
							pendingAction = "SELECT_MUSIC";
							adProvider.trackAdEvent(15);
						}
					});
			// Drops the track as removeMusicClickListener does, so the next video is encoded
			// without audio.
			binding.closeMusicButton
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							currentSlide = -1;
							AppState.musicIndex = -1;
							showSlide(binding.slide1Icon,
									currentSlide, false);
							binding.btnPlay
									.setVisibility(View.VISIBLE);
							slideshowPlaying = false;
							if (musicPlayer != null && musicPlayer.isPlaying()) {
								musicPlayer.stop();
							}
							musicPlayer = null;
							musicPath = null;
							binding.selectedMusicLayout
									.setVisibility(View.GONE);
							binding.selectMusicLayout
									.setVisibility(View.VISIBLE);
							PreferenceManager.saveMusicEnabled(false);
						}
					});
		}
	};
	/**
	 * Shows the seconds-per-slide buttons, stops the preview and rewinds the music to the chosen
	 * start.
	 */
	View.OnClickListener timeClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			binding.selectMusicLayout.setVisibility(View.INVISIBLE);
			filterPanelOpen = false;
			binding.filterListScroll.setVisibility(View.GONE);
			binding.btnFrame.setClickable(true);
			binding.seekbarLayout
					.setVisibility(View.VISIBLE);
			binding.selectedMusicLayout.setVisibility(View.GONE);
			binding.recycleFrame.setVisibility(View.GONE);
			binding.frameListScroll.setVisibility(View.GONE);
			currentSlide = -1;
			showSlide(binding.slide1Icon, currentSlide,

			false);
			binding.btnPlay.setVisibility(View.VISIBLE);
			slideshowPlaying = false;
			if (musicPlayer != null) {
				musicPlayer.pause();

				musicPlayer.seekTo(seekProgress);
			}
			resetToolIcons();
			binding.btnSecond
					.setImageResource(R.drawable.time_presed);
		}
	};
	/**
	 * Hides every panel, lists the sticker asset folders and reports ad event 14. If listing
	 * fails, stickerNames keeps whatever value it had before.
	 */
	View.OnClickListener stickerAssetClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			binding.selectMusicLayout.setVisibility(View.INVISIBLE);
			binding.filterListScroll.setVisibility(View.GONE);
			binding.seekbarLayout.setVisibility(View.GONE);
			binding.selectedMusicLayout.setVisibility(View.GONE);
			binding.recycleFrame.setVisibility(View.GONE);
			binding.frameListScroll.setVisibility(View.GONE);
			slideshowPlaying = false;
			resetToolIcons();
			binding.btnSticker
					.setImageResource(R.drawable.sticker_presed);

			try {
				stickerNames = getAssets().list("stickers");
			} catch (IOException e) {
			}

			pendingAction = "OPEN_STICKERS";
			adProvider.trackAdEvent(14);
		}
	};
	/**
	 * Finds the tapped thumbnail by identity. Position 0 (Default) sets filterIndex to -1, and
	 * position i sets it to i - 1: tapping the third thumbnail (i 2) selects gpuFilters[1]. The
	 * preview then resets so it shows the new filter.
	 */
	View.OnClickListener effectClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			for (int i = 0; i < effectThumbs.size(); i++) {
				if (v == effectThumbs.get(i)) {
					int j;
					selectedEffect = i;
					for (j = 0; j < effectContainers.size(); j++) {
						effectContainers
								.get(j)
								.setBackgroundResource(
										j == selectedEffect ? R.drawable.selectframe104
												: R.drawable.filter_border);
					}
					if (i == 0) {
						AppState.filterIndex = -1;
						if (musicPlayer != null) {
							musicPlayer.pause();
							musicPlayer.seekTo(seekProgress);
						}
					} else {
						if (musicPlayer != null) {
							musicPlayer.pause();
							musicPlayer.seekTo(seekProgress);
						}
						AppState.filterIndex = i - 1;
					}

					currentSlide = -1;
					showSlide(binding.slide1Icon, currentSlide,

					false);
					binding.btnPlay.setVisibility(View.VISIBLE);
					slideshowPlaying = false;
					return;
				}
			}
		}
	};
	String[] frameAssetNames;
	LoadFramesTask loadFramesTask;

	/**
	 * Position 0 clears the frame and lets the slide fill the preview. Any other position i
	 * becomes frameIndex i. An asset frame gets its window from computeFrameRect and its overlay
	 * from assets; a server frame is downloaded first and applied in onFileDownloaded.
	 */
	View.OnClickListener frameThumbClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			for (int i = 0; i < frameThumbs.size(); i++) {
				if (v == frameThumbs.get(i)) {
					int j;
					selectedFrame = i;
					for (j = 0; j < frameContainers.size(); j++) {
						frameContainers
								.get(j)
								.setBackgroundResource(
										j == selectedFrame ? R.drawable.selectframe104
												: R.drawable.filter_border);
					}
					if (musicPlayer != null) {
						musicPlayer.pause();
						musicPlayer.seekTo(seekProgress);
					}
					currentSlide = -1;
					showSlide(binding.slide1Icon,
							currentSlide, false);
					binding.btnPlay
							.setVisibility(View.VISIBLE);
					slideshowPlaying = false;
					if (i == 0) {
						AppState.frameIndex = -1;
						FrameLayout.LayoutParams lparams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
								FrameLayout.LayoutParams.MATCH_PARENT);
						binding.slide1Icon
								.setLayoutParams(lparams);
						binding.slide1Icon
								.setScaleType(ImageView.ScaleType.FIT_CENTER);
						binding.slideFrameIcon
								.setImageBitmap(null);
					} else {

						AppState.frameIndex = i;

						FrameItem fi = frameItems
								.get(AppState.frameIndex);
						if (fi.isAsset) {
							FrameRect finalFrame = computeFrameRect(
									binding.previewFrame.getWidth(),
									binding.previewFrame.getHeight());
							if (finalFrame == null) {
								FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
										FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
								binding.slide1Icon
										.setLayoutParams(params);
								binding.slide1Icon
										.setScaleType(ImageView.ScaleType.FIT_CENTER);
							} else {
								FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
										finalFrame.width, finalFrame.height);
								params.setMargins(finalFrame.left,
										finalFrame.top, 0, 0);
								binding.slide1Icon
										.setLayoutParams(params);
								binding.slide1Icon
										.setScaleType(ImageView.ScaleType.FIT_XY);
							}
							try {
								binding.slideFrameIcon
										.setImageBitmap(BitmapUtils.loadAssetBitmap(
												activity,
												fi.path.replace(
														"assets://", ""),
												AppState.displayWidth,
												AppState.displayWidth));
							} catch (IOException e) {
								// The asset could not be read, so the entry at selectedFrame is
								// loaded as a saved file instead.
								loadFrameOverlay();
							}
						} else {
							FrameDownloadTask task = new FrameDownloadTask(
									VideoMakerMain.this,
									fi.path.replace("/thumb.png", ""));
							task.executeOnExecutor(
									AsyncTask.THREAD_POOL_EXECUTOR,
									new Void[0]);
						}
					}
					return;
				}
			}
		}
	};
	View.OnClickListener frameClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The frame button stays disabled while its strip is shown; the other panels make it
			// clickable again. The strip is loaded only when it is empty.
			v.setClickable(false);
			binding.frameListScroll.setVisibility(View.VISIBLE);
			binding.selectMusicLayout.setVisibility(View.INVISIBLE);
			binding.filterListScroll.setVisibility(View.GONE);
			binding.recycleFrame.setVisibility(View.GONE);
			binding.seekbarLayout.setVisibility(View.GONE);
			binding.selectedMusicLayout.setVisibility(View.GONE);
			currentSlide = -1;

			showSlide(binding.slide1Icon, currentSlide,

			false);
			binding.btnPlay.setVisibility(View.VISIBLE);
			slideshowPlaying = false;
			if (musicPlayer != null) {
				musicPlayer.pause();
				musicPlayer.seekTo(seekProgress);
			}
			resetToolIcons();
			filterPanelOpen = false;
			binding.btnFrame
					.setImageResource(R.drawable.frame_presed);
			binding.filterListScroll.setVisibility(View.GONE);
			binding.frameListScroll.setVisibility(View.VISIBLE);
			if (binding.frameListLayout.getChildCount() < 1) {
				loadFramesTask = new LoadFramesTask();
				loadFramesTask.executeOnExecutor(
						AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
			}
		}
	};
	/**
	 * Counts the filter thumbnails response() has added; it picks each caption and sets each tag.
	 */
	private int effectNameIndex;
	/**
	 * Same order as gpuFilters in initGpuFilters, so caption k names gpuFilters[k].
	 */
	String[] effectNames = { "1977", "Amaro", "Hefe", "Hadson", "Inkwell",
			"Lomo", "Lord Kelvin", "Nashville", "Rise", "Sierra", "Toaster",
			"Valencia", "Walden", "Xp roll" };

	/**
	 * Asset frames, then saved frames, then server frames; thumbnail i, frameIndex and this list
	 * share one index.
	 */
	ArrayList<FrameItem> frameItems = new ArrayList<FrameItem>();

	/**
	 * Frame thumbnails in strip order; frameThumbClickListener finds a tap by its position here.
	 */
	ArrayList<LinearLayout> frameThumbs;

	/**
	 * Filter thumbnails with Default at index 0, then one per filter in the order response()
	 * receives them.
	 */
	ArrayList<LinearLayout> effectThumbs;

	List<GPUImageFilter> gpuFilters = new ArrayList<>();

	private AlertDialog.Builder progressDialogBuilder;

	private AlertDialog progressDialog;

	private ImageLoader imageLoader;

	/**
	 * Runs after a successful encode: closes the wait dialog and opens VideoViewActivity on the
	 * new file. It then calls System.exit(0), which ends this process.
	 */
	Runnable videoCreatedRunnable = new Runnable() {
		@Override
		public void run() {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			Toast.makeText(activity, "Video Created...", Toast.LENGTH_LONG).show();
			handler.removeCallbacks(videoCreatedRunnable);
			Intent intent = new Intent(activity, VideoViewActivity.class);
			intent.putExtra("videourl", outputPath);
			intent.putExtra("fromList", false);
			startActivity(intent);
			System.exit(0);
		}
	};

	/**
	 * Accepts names that start with "slide_00" in any letter case, so "Slide_00012.JPG" passes.
	 * slide_00000 passes too, and callers drop it themselves.
	 */
	public static class SlideFileFilter implements FilenameFilter {

		SlideFileFilter() {
		}

		@Override
		public boolean accept(File dir, String name) {
			return name.toLowerCase().startsWith("slide_00");
		}
	}
	/**
	 * Only reports ad event 13; the video is built in onAdDismissed.
	 */
	View.OnClickListener createVideoClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			pendingAction = "CREATE_VIDEO";
			adProvider.trackAdEvent(13);
		}
	};

	/**
	 * Reads the first line of the dimen.txt beside a saved frame as four percentages of
	 * displayWidth: left, top, right and bottom margins. With displayWidth 1000 and "5 10 5 20"
	 * the window is left 50, top 100, width 900 and height 700. If the file cannot be read, the
	 * whole display is returned.
	 */
	private FrameRect computeFrameRectFromDimen(FrameItem frame) {
		File file = new File(frame.path);
		String dimenPath = file.getParentFile().getPath() + "/dimen.txt";
		FrameRect frameRect = new FrameRect();
		frameRect.left = 0;
		frameRect.top = 0;
		frameRect.width = AppState.displayWidth;
		frameRect.height = AppState.displayHeight;
		try {
			BufferedReader br = new BufferedReader(new InputStreamReader(
					new FileInputStream(dimenPath.replace("file:", ""))));
			String line = br.readLine();
			int[] dimen = parseDimensions(line);
			int left = (AppState.displayWidth * dimen[0]) / 100;
			int top = (AppState.displayWidth * dimen[1]) / 100;
			int w = (AppState.displayWidth * dimen[2]) / 100;
			frameRect.left = left;
			frameRect.top = top;
			frameRect.width = AppState.displayWidth - (frameRect.left + w);
			frameRect.height = AppState.displayWidth
					- (frameRect.top + (AppState.displayWidth * dimen[3]) / 100);
			br.close();
			return frameRect;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return frameRect;
		} catch (IOException e) {
			e.printStackTrace();
			return frameRect;
		}
	}

	/**
	 * Per-index table of margin percentages for the bundled frames, giving the photo window inside
	 * a layout of the given size. Indexes with no entry return null, and the caller then centres
	 * the photo.
	 */
	private FrameRect computeFrameRect(int frameLayoutWidth,
			int frameLayoutHeight) {
		FrameRect finalFrame = new FrameRect();
		int leftMargin = 0;
		int topMargin = 0;
		int rightMargin = 0;
		int bottomMargin = 0;
		switch (AppState.frameIndex) {
		case 1:
			// On a 1000 by 1000 layout, index 1 gives left 40 and top 30, so width 1000 - 80 = 920
			// and height 1000 - 60 = 940.
			leftMargin = (frameLayoutWidth * 4) / 100;
			topMargin = (frameLayoutHeight * 3) / 100;
			rightMargin = leftMargin;
			bottomMargin = topMargin;
			break;
		case 2:
			leftMargin = (frameLayoutWidth * 4) / 100;
			topMargin = (frameLayoutHeight * 4) / 100;
			rightMargin = leftMargin;
			bottomMargin = (frameLayoutHeight * 3) / 100;
			break;
		case 4:
			leftMargin = (frameLayoutWidth * 4) / 100;
			topMargin = (frameLayoutHeight * 4) / 100;
			rightMargin = leftMargin;
			bottomMargin = (frameLayoutHeight * 20) / 100;
			break;
		case 5:
			leftMargin = (frameLayoutWidth * 4) / 100;
			topMargin = (frameLayoutHeight * 4) / 100;
			rightMargin = leftMargin;
			bottomMargin = topMargin;
			break;
		case 6:
			leftMargin = (frameLayoutWidth * 2) / 100;
			topMargin = (frameLayoutHeight * 7) / 100;
			rightMargin = leftMargin;
			bottomMargin = (frameLayoutHeight * 2) / 100;
			break;
		case 9:
			leftMargin = (frameLayoutWidth * 5) / 100;
			topMargin = (frameLayoutHeight * 7) / 100;
			rightMargin = leftMargin;
			bottomMargin = (frameLayoutHeight * 5) / 100;
			break;
		case 10:
			leftMargin = (frameLayoutWidth * 5) / 100;
			topMargin = (frameLayoutHeight * 7) / 100;
			rightMargin = leftMargin;
			bottomMargin = topMargin;
			break;
		case 11:
			leftMargin = (frameLayoutWidth * 6) / 100;
			topMargin = (frameLayoutHeight * 20) / 100;
			rightMargin = leftMargin;
			bottomMargin = (frameLayoutHeight * 30) / 100;
			break;
		case 12:
			leftMargin = (frameLayoutWidth * 10) / 100;
			topMargin = (frameLayoutHeight * 25) / 100;
			rightMargin = leftMargin;
			bottomMargin = topMargin;
			break;
		case 13:
			leftMargin = (frameLayoutWidth * 4) / 100;
			topMargin = (frameLayoutHeight * 16) / 100;
			rightMargin = leftMargin;
			bottomMargin = (frameLayoutHeight * 29) / 100;
			break;
		case 14:
			leftMargin = (frameLayoutWidth * 16) / 100;
			topMargin = (frameLayoutHeight * 16) / 100;
			rightMargin = leftMargin;
			bottomMargin = topMargin;
			break;
		case 15:
			leftMargin = (frameLayoutWidth * 17) / 100;
			topMargin = (frameLayoutHeight * 15) / 100;
			rightMargin = leftMargin;
			bottomMargin = topMargin;
			break;
		case 16:
			leftMargin = (frameLayoutWidth * 8) / 100;
			topMargin = (frameLayoutHeight * 15) / 100;
			rightMargin = leftMargin;
			bottomMargin = (frameLayoutHeight * 38) / 100;
			break;
		case 17:
			leftMargin = (frameLayoutWidth * 17) / 100;
			topMargin = (frameLayoutHeight * 17) / 100;
			rightMargin = leftMargin;
			bottomMargin = topMargin;
			break;
		case 18:
			leftMargin = (frameLayoutWidth * 15) / 100;
			topMargin = (frameLayoutHeight * 25) / 100;
			rightMargin = leftMargin;
			bottomMargin = topMargin;
			break;
		case 19:
			leftMargin = (frameLayoutWidth * 10) / 100;
			topMargin = (frameLayoutHeight * 10) / 100;
			rightMargin = leftMargin;
			bottomMargin = topMargin;
			break;
		case 20:
			leftMargin = (frameLayoutWidth * 13) / 100;
			topMargin = (frameLayoutHeight * 20) / 100;
			rightMargin = leftMargin;
			bottomMargin = (frameLayoutHeight * 17) / 100;
			break;
		case 7:
			// Indexes 7, 8 and 3 span the full width and set only top and bottom margins. For
			// index 7 at height 1000: top 20, height 1000 - (20 + 60) = 920.
			leftMargin = 0;
			topMargin = (frameLayoutHeight * 2) / 100;
			finalFrame.left = leftMargin;
			finalFrame.top = topMargin;
			finalFrame.width = frameLayoutWidth - (finalFrame.left + 0);
			finalFrame.height = frameLayoutHeight
					- (finalFrame.top + (frameLayoutHeight * 6) / 100);
			return finalFrame;
		case 8:
			leftMargin = 0;
			topMargin = (frameLayoutHeight * 4) / 100;
			finalFrame.left = leftMargin;
			finalFrame.top = topMargin;
			finalFrame.width = frameLayoutWidth - (finalFrame.left + 0);
			finalFrame.height = frameLayoutHeight
					- (finalFrame.top + (frameLayoutHeight * 4) / 100);
			return finalFrame;
		case 3:
			leftMargin = 0;
			topMargin = 0;
			finalFrame.left = leftMargin;
			finalFrame.top = topMargin;
			finalFrame.width = frameLayoutWidth - (finalFrame.left + 0);
			finalFrame.height = frameLayoutHeight
					- (finalFrame.top + (frameLayoutHeight * 6) / 100);
			return finalFrame;
		default:
			return null;
		}
		finalFrame.left = leftMargin;
		finalFrame.top = topMargin;
		finalFrame.width = frameLayoutWidth - (finalFrame.left + rightMargin);
		finalFrame.height = frameLayoutHeight
				- (finalFrame.top + bottomMargin);
		return finalFrame;
	}

	/**
	 * Gives minutes and seconds, each at least two digits; minutes do not roll into hours. 125000
	 * ms gives "02:05", and 3723000 ms gives "62:03".
	 */
	public static String formatDuration(long milliseconds) {
		return String.format(
				"%02d:%02d",
				new Object[] {
						Long.valueOf(TimeUnit.MILLISECONDS
								.toMinutes(milliseconds)),
						Long.valueOf(TimeUnit.MILLISECONDS
								.toSeconds(milliseconds)
								- TimeUnit.MINUTES
										.toSeconds(TimeUnit.MILLISECONDS
												.toMinutes(milliseconds))) });
	}

	/**
	 * Writes AppState.currentBitmap as a quality-100 JPEG named slide_NNNNN. It returns silently
	 * when the temp folder is missing. With fromTemp false the file goes to the app folder itself.
	 */
	private void saveSlide(int slideNumber, boolean fromTemp) {
		String appFolder = "";
		String appFolderTemp = "";
		appFolder = Environment.getExternalStorageDirectory().getPath() + "/"
				+ getResources().getString(R.string.app_name) + "/temp";
		File imagesFolder = new File(appFolder);
		if (!imagesFolder.exists()) {
			return;
		}
		if (fromTemp) {
			appFolderTemp = Environment.getExternalStorageDirectory().getPath()
					+ "/" + getResources().getString(R.string.app_name) + "/temp";
		} else {
			appFolderTemp = Environment.getExternalStorageDirectory().getPath()
					+ "/" + getResources().getString(R.string.app_name);
		}
		File fold = new File(appFolderTemp);
		if (!fold.exists()) {
			fold.mkdir();
		}
		File file = new File(appFolderTemp, "slide_"
				+ String.format(Locale.US, "%05d", slideNumber) + ".jpg");
		try {
			FileOutputStream fos = new FileOutputStream(file);
			AppState.currentBitmap.compress(Bitmap.CompressFormat.JPEG, 100,
					fos);
			fos.flush();
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows one preview slide and chains to the next from the animation's end callback. Playback
	 * calls it with slideIndex 0 while currentSlide is -1; each end sets currentSlide and calls it
	 * with the next index, until the last bitmap, where it stops and goes back to slide 0. For 3
	 * slides at 2 s, slides 0, 1 and 2 each show about 2 s. Calling it with -1 only redraws the
	 * first slide.
	 */
	void showSlide(final ImageView iv, final int slideIndex,
			final boolean loop) {
		int slideDuration;
		if (slideDurationText.equals("")) {
			slideDurationText = "2";
		}
		// Read as a float, so "2" gives 2000 ms.
		slideDuration = (int) (Float.parseFloat(slideDurationText) * 1000.0f);
		int slideStartDelay = 0;
		iv.setVisibility(View.INVISIBLE);
		// Advancing shows bitmap slideIndex. When slideIndex equals currentSlide (the reset call
		// with -1), bitmap slideIndex + 1, the first one, is shown.
		if (currentSlide != slideIndex) {
			if (slideBitmaps.size() > 0) {
				if (AppState.filterIndex != -1) {
					gpuImage.setFilter(this.gpuFilters
							.get(AppState.filterIndex));
					gpuImage.setImage(slideBitmaps.get(slideIndex));
					iv.setImageBitmap(gpuImage.getBitmapWithFilterApplied());
				} else {
					iv.setImageBitmap(slideBitmaps.get(slideIndex));
				}
			}
		} else if (slideBitmaps.size() > 0) {

			if (AppState.filterIndex != -1) {
				gpuImage.setFilter(this.gpuFilters
						.get(AppState.filterIndex));
				gpuImage.setImage(slideBitmaps.get(slideIndex + 1));
				iv.setImageBitmap(gpuImage.getBitmapWithFilterApplied());

			} else {
				iv.setImageBitmap(slideBitmaps.get(slideIndex + 1));

			}
		}

		AlphaAnimation fadeIn = new AlphaAnimation(0.0f, 1.0f);
		DecelerateInterpolator sDecelerator = new DecelerateInterpolator();

		fadeIn.setInterpolator(sDecelerator);
		// The fade-in is instant and the fade-out starts after slideDuration and lasts 1 ms, so
		// each slide simply stays for its duration and then disappears.
		fadeIn.setDuration(0);
		AlphaAnimation fadeOut = new AlphaAnimation(1.0f, 0.0f);
		AccelerateInterpolator sAccelerator = new AccelerateInterpolator();

		fadeOut.setStartOffset(slideDuration + slideStartDelay);

		fadeOut.setInterpolator(sAccelerator);
		fadeOut.setDuration(1);
		AnimationSet animation = new AnimationSet(false);
		animation.addAnimation(fadeIn);
		animation.addAnimation(fadeOut);

		animation.setRepeatCount(1);
		iv.setAnimation(animation);
		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				if (currentSlide != slideIndex) {
					// Last slide reached: the music goes back to the seek bar position, and the
					// preview shows the first slide with the play button visible.
					if (slideBitmaps.size() - 1 <= slideIndex) {
						if (loop) {
							showSlide(iv, 0, loop);
						}
						if (musicPlayer != null) {
							musicPlayer.pause();

							musicPlayer
									.seekTo(binding.musicSeekBar
											.getProgress());
						}
						currentSlide = -1;
						slideshowPlaying = false;
						binding.slide1Icon
								.setVisibility(View.VISIBLE);

						if (slideBitmaps.size() > 0) {
							if (AppState.filterIndex == -1) {
								binding.slide1Icon
										.setImageBitmap(slideBitmaps
												.get(0));
							} else {
								gpuImage.setFilter(gpuFilters
										.get(AppState.filterIndex));
								gpuImage.setImage(slideBitmaps.get(0));
								binding.slide1Icon
										.setImageBitmap(gpuImage.getBitmapWithFilterApplied());

							}
						}
						binding.btnPlay
								.setVisibility(View.VISIBLE);
						return;
					}
					currentSlide = slideIndex;
					showSlide(iv, slideIndex + 1, loop);
					return;
				}
				// Reset path: the image view comes back into view, showing the slide after
				// currentSlide, which is the first when it is -1.
				binding.slide1Icon.setVisibility(View.VISIBLE);
				if (restartOnLoop) {
					currentSlide = -1;
				}

				if (slideBitmaps.size() > 0) {
					if (AppState.filterIndex == -1) {
						binding.slide1Icon
								.setImageBitmap(slideBitmaps
										.get(currentSlide + 1));
					} else {
						gpuImage.setFilter(gpuFilters
								.get(AppState.filterIndex));
						gpuImage.setImage(slideBitmaps
								.get(currentSlide + 1));
						binding.slide1Icon
								.setImageBitmap(gpuImage.getBitmapWithFilterApplied());
					}
				}
			}
		});
	}

	@Override
	public void onBackPressed() {
		handleBack();
	}

	/**
	 * The order here fixes two mappings: effectNames[k] captions gpuFilters[k], and filter
	 * thumbnail i selects gpuFilters[i - 1].
	 */
	private void initGpuFilters() {
		this.gpuFilters.add(new Filter1977(getApplicationContext()));
		this.gpuFilters.add(new AmaroFilter(getApplicationContext()));
		this.gpuFilters.add(new HefeFilter(getApplicationContext()));
		this.gpuFilters.add(new HadsonFilter(getApplicationContext()));
		this.gpuFilters.add(new InkwellFilter(getApplicationContext()));
		this.gpuFilters.add(new LomoFilter(getApplicationContext()));
		this.gpuFilters.add(new LordKelvinFilter(getApplicationContext()));
		this.gpuFilters.add(new NashvilleFilter(getApplicationContext()));
		this.gpuFilters.add(new RiseFilter(getApplicationContext()));
		this.gpuFilters.add(new SierraFilter(getApplicationContext()));
		this.gpuFilters.add(new ToasterFilter(getApplicationContext()));
		this.gpuFilters.add(new ValenciaFilter(getApplicationContext()));
		this.gpuFilters.add(new WaldenFilter(getApplicationContext()));
		this.gpuFilters.add(new XpRollFilter(getApplicationContext()));

		this.effectNameIndex = 0;
	}

	/**
	 * Stops the preview and music and shows the wait dialog. It drops the preview bitmaps to free
	 * memory and reads the screen size that sets the rendered slides' side, then renders the
	 * slides in the background.
	 */
	private void startCreateVideo() {
		currentSlide = -1;
		slideshowPlaying = false;
		showProgressDialog();
		try {
			processing = true;
			if (musicPlayer != null) {
				musicPlayer.pause();
			}
		} catch (Exception e) {
		}
		if (slideBitmaps != null && slideBitmaps.size() > 0) {
			slideBitmaps.clear();
		}
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenHeight = dm.heightPixels;
		screenWidth = dm.widthPixels;
		BuildSlidesTask buildSlidesTask = new BuildSlidesTask();
		buildSlidesTask
				.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
	}

	/**
	 * Non-cancelable wait dialog holding a rectangle ad when one is returned; its progress bar is
	 * only set to 0 of 100 here.
	 */
	private void showProgressDialog() {
		progressDialogBuilder = new AlertDialog.Builder(this);
		View waitingView = LayoutInflater.from(this).inflate(
				R.layout.dialog_waiting, null);
		LinearLayout bannerLayout = (LinearLayout) waitingView.findViewById(R.id.ll_banner);
		TextView message = (TextView) waitingView.findViewById(R.id.tv_message);
		message.setText("Please Wait.. Creating Video..");
		View bView = adProvider.createBannerAd("RECT");
		if (bView != null) {
			bannerLayout.addView(bView);
		}
		progressBar = (ProgressBar) waitingView.findViewById(R.id.progress);
		progressBar.setMax(100);
		progressBar.setProgress(0);
		progressDialogBuilder.setView(waitingView);
		progressDialogBuilder.setCancelable(false);
		progressDialog = progressDialogBuilder.show();
	}

	/**
	 * Shows the starting duration, sizes the frame overlay and binds every button. The four preset
	 * buttons choose 2, 4, 6 or 8 seconds per slide, and the fifth opens a custom-seconds dialog.
	 */
	private void initListeners() {
		binding.startVideoText.setText("00:00");

		try {
			secondsPerSlide = Integer.parseInt(slideDurationText);
			// Duration is seconds per slide times the slide count. 4 s times 5 slides is 20000 ms,
			// shown as "00:20"; totalDuration 20 is -t.
			binding.endVideoText.setText(formatDuration(((long) ((secondsPerSlide * AppState.slideImages.size()) * 1000))));
			totalDuration = secondsPerSlide * AppState.slideImages.size();
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		binding.btnPlayAudio.setOnClickListener(playPauseClickListener);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				AppState.getFrameSize(), AppState.getFrameSize());
		params.gravity = Gravity.CENTER;
		binding.slideFrameIcon.setScaleType(ImageView.ScaleType.FIT_XY);
		binding.slideFrameIcon.setLayoutParams(params);
		if (AppState.hasCustomFrame) {
			binding.slideFrameIcon
					.setImageBitmap(BitmapUtils.resizeBitmap(
							BitmapFactory.decodeFile(AppState.customFramePath
									+ "/frame.png"), AppState.displayWidth,
							AppState.displayWidth));
		}

		binding.btnPlay.setOnClickListener(musicButtonListener);
		binding.nextButton.setOnClickListener(createVideoClickListener);
		binding.selectMusicLabel
				.setOnClickListener(musicToggleClickListener);
		binding.btnCloseMusic.setOnClickListener(removeMusicClickListener);
		binding.backButton.setOnClickListener(backClickListener);
		binding.btnFilter.setOnClickListener(filterClickListener);
		binding.btnFrame.setOnClickListener(frameClickListener);
		binding.btnSecond.setOnClickListener(timeClickListener);
		binding.btnSticker
				.setOnClickListener(stickerAssetClickListener);
		// Every change, whether dragged or set by progressUpdater, updates seekProgress and its
		// label. Only drags seek the player, so playback updates do not seek it back again.
		binding.musicSeekBar
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					@Override
					public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
						seekProgress = progress;
						if (musicPlayer != null && fromUser) {
							musicPlayer.seekTo(seekProgress);
						}
						try {
							binding.startVideoText2.setText(formatDuration(((long) seekProgress)));
						} catch (ParseException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {

					}

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {

					}
				});


		// Preset of 2 s per slide: the duration and -t are recomputed, and only this button shows
		// as pressed.
		binding.secOne.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				slideDurationText = "2";
				try {
					secondsPerSlide = Integer.parseInt(slideDurationText);
					binding.endVideoText.setText(formatDuration(((long) ((secondsPerSlide * AppState.slideImages.size()) * 1000))));
					totalDuration = secondsPerSlide * AppState.slideImages.size();
				} catch (NumberFormatException e) {
					e.printStackTrace();
				} catch (ParseException e) {
					e.printStackTrace();
				}
				binding.secOne.setImageResource(R.drawable.two_presed);
				binding.secTwo.setImageResource(R.drawable.four);
				binding.secThree.setImageResource(R.drawable.six);
				binding.secFour.setImageResource(R.drawable.eight);
				binding.secFive.setImageResource(R.drawable.blank);
			}
		});

		binding.secTwo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				slideDurationText = "4";
				try {
					secondsPerSlide = Integer.parseInt(slideDurationText);
					binding.endVideoText.setText(formatDuration(((long) ((secondsPerSlide * AppState.slideImages.size()) * 1000))));
					totalDuration = secondsPerSlide * AppState.slideImages.size();
				} catch (NumberFormatException e) {
					e.printStackTrace();
				} catch (ParseException e) {
					e.printStackTrace();
				}
				binding.secOne.setImageResource(R.drawable.two);
				binding.secTwo.setImageResource(R.drawable.four_presed);
				binding.secThree.setImageResource(R.drawable.six);
				binding.secFour.setImageResource(R.drawable.eight);
				binding.secFive.setImageResource(R.drawable.blank);
			}
		});
		binding.secThree.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				slideDurationText = "6";
				try {
					secondsPerSlide = Integer.parseInt(slideDurationText);
					binding.endVideoText.setText(formatDuration(((long) ((secondsPerSlide * AppState.slideImages.size()) * 1000))));
					totalDuration = secondsPerSlide * AppState.slideImages.size();
				} catch (NumberFormatException e) {
					e.printStackTrace();
				} catch (ParseException e) {
					e.printStackTrace();
				}
				binding.secOne.setImageResource(R.drawable.two);
				binding.secTwo.setImageResource(R.drawable.four);
				binding.secThree.setImageResource(R.drawable.six_presed);
				binding.secFour.setImageResource(R.drawable.eight);
				binding.secFive.setImageResource(R.drawable.blank);
			}
		});
		binding.secFour.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				slideDurationText = "8";
				try {
					secondsPerSlide = Integer.parseInt(slideDurationText);
					binding.endVideoText.setText(formatDuration(((long) ((secondsPerSlide * AppState.slideImages.size()) * 1000))));
					totalDuration = secondsPerSlide * AppState.slideImages.size();
				} catch (NumberFormatException e) {
					e.printStackTrace();
				} catch (ParseException e) {
					e.printStackTrace();
				}
				binding.secOne.setImageResource(R.drawable.two);
				binding.secTwo.setImageResource(R.drawable.four);
				binding.secThree.setImageResource(R.drawable.six);
				binding.secFour.setImageResource(R.drawable.eight_presed);
				binding.secFive.setImageResource(R.drawable.blank);
			}
		});
		binding.secFive.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				binding.secOne.setImageResource(R.drawable.two);
				binding.secTwo.setImageResource(R.drawable.four);
				binding.secThree.setImageResource(R.drawable.six);
				binding.secFour.setImageResource(R.drawable.eight);
				binding.secFive.setImageResource(R.drawable.blank_presed);
				// Stops the preview and any music before opening the seconds dialog.
				if (slideshowPlaying) {
					currentSlide = -1;
					binding.btnPlay.setImageResource(R.drawable.play);
					slideshowPlaying = false;
				}
				if (musicPlayer != null && musicPlayer.isPlaying()) {

					musicPlayer.pause();
					binding.btnPlayAudio
							.setImageResource(R.drawable.play);
				}
				final AlertDialog d = new AlertDialog.Builder(VideoMakerMain.this).create();
				View speedView = LayoutInflater.from(VideoMakerMain.this).inflate(R.layout.dialog_speed, null);
				d.setView(speedView);
				final EditText secondsEt = (EditText) speedView.findViewById(R.id.alert_editslide);
				ImageView btn = (ImageView) speedView.findViewById(R.id.btn_dialog);
				ImageView btnCancel = (ImageView) speedView.findViewById(R.id.btn_cancel);
				btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// An empty entry falls back to 2 s per slide, and selectedSpeed records 0.
						if (secondsEt.getText().toString().length() == 0) {
							slideDurationText = "2";
							try {
								secondsPerSlide = Integer.parseInt(slideDurationText);
								binding.endVideoText.setText(formatDuration((long) ((secondsPerSlide * AppState.slideImages.size()) * 1000)));
								totalDuration = secondsPerSlide * AppState.slideImages.size();
							} catch (NumberFormatException e) {
								e.printStackTrace();
							} catch (ParseException e) {
								e.printStackTrace();
							}
							selectedSpeed = 0;

						} else {
							// A whole number such as "3" gives 3 s per slide, so 5 slides make 15
							// s.
							slideDurationText = secondsEt.getText().toString();
							try {
								secondsPerSlide = Integer.parseInt(slideDurationText);
								binding.endVideoText.setText(formatDuration(((long) ((secondsPerSlide * AppState.slideImages.size()) * 1000))));
								totalDuration = secondsPerSlide * AppState.slideImages.size();
							} catch (NumberFormatException e) {
								// Not whole seconds: the seconds per slide stay as they were
								slideDurationText = String.valueOf(secondsPerSlide);
								e.printStackTrace();
							} catch (ParseException e) {
								e.printStackTrace();
							}
							selectedSpeed = secondsPerSlide;
						}
						d.dismiss();
					}
				});
				// Cancelling also falls back to 2 s per slide.
				btnCancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						d.dismiss();
						slideDurationText = "2";
						try {
							secondsPerSlide = Integer.parseInt(slideDurationText);
							binding.endVideoText.setText(formatDuration(((long) ((secondsPerSlide * AppState.slideImages.size()) * 1000))));
							totalDuration = secondsPerSlide * AppState.slideImages.size();
						} catch (NumberFormatException e) {
							e.printStackTrace();
						} catch (ParseException e) {
							e.printStackTrace();
						}
					}
				});
				d.show();
				// From here on the dialog closes only through its own two buttons.
				d.setCancelable(false);
			}
		});
	}

	/**
	 * Stops and drops the player and clears the path. It also saves music as disabled, so
	 * CreateVideoTask builds the slides-only command.
	 */
	View.OnClickListener removeMusicClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			currentSlide = -1;
			AppState.musicIndex = -1;
			showSlide(binding.slide1Icon, currentSlide,

			false);
			binding.btnPlay.setVisibility(View.VISIBLE);
			slideshowPlaying = false;
			if (musicPlayer != null) {
				musicPlayer.stop();
			}
			musicPlayer = null;
			musicPath = null;
			binding.selectedMusicLayout.setVisibility(View.GONE);
			binding.selectMusicLayout.setVisibility(View.VISIBLE);
			PreferenceManager.saveMusicEnabled(false);
		}
	};
	private ProgressBar progressBar;

	/**
	 * Deletes every file in temp, broadcasting each deleted file so the media index can drop it (a
	 * scan-file intent from API 19, a media-mounted intent before that). It then removes the
	 * folder, which works only once it is empty.
	 */
	private void deleteTempFiles() {
		File tempDir;
		String path = Environment.getExternalStorageDirectory().getPath() + "/"
				+ getResources().getString(R.string.app_name) + "/temp";
		tempDir = new File(path);
		if (tempDir.exists()) {
			File[] files = tempDir.listFiles();
			if (files != null) {
				for (File file : files) {
					file.delete();
					Intent intent;
					if (Build.VERSION.SDK_INT >= 19) {
						intent = new Intent(
								"android.intent.action.MEDIA_SCANNER_SCAN_FILE");
						intent.setData(Uri.fromFile(file));
					} else {
						intent = new Intent(
								"android.intent.action.MEDIA_MOUNTED",
								Uri.parse("file://" + file.getAbsolutePath()));
					}
					sendBroadcast(intent);
				}
			}
			tempDir.delete();
		}
	}

	private String[] listFrameAssets() {
		String[] fileList = null;
		try {
			fileList = getAssets().list("frame");
		} catch (IOException e) {
			e.printStackTrace();
		}
		for (int i = 0; i < fileList.length; i++) {
			fileList[i] = "frame/" + fileList[i];
		}
		return fileList;
	}

	/**
	 * Splits on single whitespace characters and stores -1 for any token that is not an integer.
	 * "5 10 5 20" gives [5, 10, 5, 20], and a double space gives an empty token, so -1 appears
	 * between the values.
	 */
	public int[] parseDimensions(String input) {
		String[] dimensions = input.split("\\s");
		int[] intDimensions = new int[dimensions.length];
		for (int d = 0; d < dimensions.length; d++) {
			try {
				intDimensions[d] = Integer.parseInt(dimensions[d]);
			} catch (NumberFormatException e) {
				intDimensions[d] = -1;
				e.printStackTrace();
			}
		}
		return intDimensions;
	}

	/**
	 * Removes every .jpg and .png in temp, including the rendered slides.
	 */
	private void deleteJpgFiles() {
		String appFolder = Environment.getExternalStorageDirectory().getPath()
				+ "/" + getResources().getString(R.string.app_name) + "/temp";
		File dir = new File(appFolder);
		if (dir.exists()) {
			File[] files = dir.listFiles();
			if (files != null) {
				for (File file : files) {
					String filename = file.getName();
					if (filename.endsWith(".jpg") || filename.endsWith(".png")) {
						file.delete();
					}
				}
			}
		}
	}

	/**
	 * When the music list is showing, back slides it away instead (slideAnimationListener hides it
	 * at the end). Otherwise it reports ad event 0, and the activity finishes in onAdDismissed.
	 */
	private void handleBack() {
		AppState.navigationState = 1;
		if (binding.recycleFrame.getVisibility() == View.VISIBLE) {
			binding.selectMusicLabel
					.setImageResource(R.drawable.music_unpresed);
			binding.recyclerView
					.startAnimation(slideOutAnimation);
		} else {
			pendingAction = "BACK";
			adProvider.trackAdEvent(0);
		}
	}

	/**
	 * Removes .jpg files from the app folder and from temp, then the temp folder itself if it is
	 * empty by then.
	 */
	private void cleanTempFiles() {
		String appFolder = Environment.getExternalStorageDirectory().getPath()
				+ "/" + getResources().getString(R.string.app_name);
		File dir = new File(appFolder);
		if (dir.exists()) {
			File[] toDelete = dir.listFiles();
			if (toDelete != null) {
				for (File f : toDelete) {
					String filename = f.getName();
					if (filename.endsWith(".jpg")) {
						f.delete();
					}
				}
			}
		}
		String tempFolder = Environment.getExternalStorageDirectory().getPath()
				+ "/" + getResources().getString(R.string.app_name) + "/temp";
		File tempDir = new File(tempFolder);
		if (tempDir.exists()) {
			File[] toDeleteTemp = tempDir.listFiles();
			if (toDeleteTemp != null) {
				for (File t : toDeleteTemp) {
					String tempfilename = t.getName();
					if (tempfilename.endsWith(".jpg")) {
						t.delete();
					}
				}
			}
		}
		if (tempDir.exists()) {
			tempDir.delete();
		}
	}

	/**
	 * Removes files in the app folder whose names begin with "tempmusic".
	 */
	private void deleteMusicTemp() {
		String appFolder = Environment.getExternalStorageDirectory().getPath()
				+ "/" + getResources().getString(R.string.app_name);
		File dir = new File(appFolder);
		if (dir.exists()) {
			File[] toDelete = dir.listFiles();
			if (toDelete != null) {
				for (File f : toDelete) {
					String filename = f.getName();
					if (filename.startsWith("tempmusic")) {
						f.delete();
					}
				}
			}
		}
	}

	private void hideFrameView() {
		binding.filterListLayout.setVisibility(View.GONE);
		binding.seekbarLayout.setVisibility(View.GONE);
	}

	/**
	 * Starts the encode on the shared runner. The handler's callbacks report the outcome; if
	 * execute itself throws, the wait dialog closes and a failure toast appears on the UI thread.
	 */
	private void runFfmpeg(String[] commandArgs) {
		try {
			this.ffmpegRunner
					.execute(
							commandArgs,
							new ExecuteBinaryResponseHandler() {

								@Override
								public void onStart() {

								}

								@Override
								public void onProgress(String message) {

								}

								// ffmpeg failed: the wait dialog closes and says so
								@Override
								public void onFailure(String message) {
									processing = false;
									if (progressDialog != null && progressDialog.isShowing()) {
										progressDialog.dismiss();
									}
									Toast.makeText(activity, "Video creation failed", Toast.LENGTH_LONG).show();
								}

								// Called once the video has been written
								@Override
								public void onSuccess(String message) {
									// The slide images are deleted only here, after ffmpeg has
									// finished reading them.
									deleteTempFiles();
									deleteJpgFiles();
									cleanTempFiles();
									deleteMusicTemp();
									PreferenceManager.saveCounter(0);
									processing = false;
									File file = new File(outputPath);
									// Scanning the new MP4 makes it known to the media index
									// before the player opens it.
									MediaScannerConnection.scanFile(activity,
											new String[] { file
													.getAbsolutePath() },
											new String[] { "video/mp4" }, null);
									handler.postDelayed(videoCreatedRunnable, 500);
								}

								@Override
								public void onFinish() {

								}
							});
		} catch (Exception e) {
			// The runner refused the command: the wait dialog closes and says so, as on failure
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					processing = false;
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					Toast.makeText(activity, "Video creation failed", Toast.LENGTH_LONG).show();
				}
			});
		}
	}

	/**
	 * Rebuilds slideFiles from temp in name order without slide_00000; a missing or empty folder
	 * leaves the list empty.
	 */
	private void loadSlideFiles(String tempFolder) {
		this.slideFiles = new ArrayList<>();
		File folder = new File(tempFolder);
		if (folder.exists()) {
			File[] slides = folder.listFiles(new SlideFileFilter());
			if (slides != null && slides.length > 0) {
				// Name order, so slide_00001 comes first whatever order the file system lists.
				Arrays.sort(slides);
				for (File slide : slides) {
					if (!slide.getName().equals("slide_00000.jpg")) {
						this.slideFiles.add(slide.getAbsolutePath());
					}
				}
			}
		}
	}

	/**
	 * Refreshes the screen size and decodes each slide except slide_00000 at a reduced sample size
	 * (calculateSampleSize), so the preview holds smaller bitmaps.
	 */
	private void loadSlideBitmaps() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		this.screenHeight = dm.heightPixels;
		this.screenWidth = dm.widthPixels;
		String tempFolder = Environment.getExternalStorageDirectory().getPath()
				+ "/" + getResources().getString(R.string.app_name) + "/temp";

		if (slideBitmaps != null && slideBitmaps.size() > 0) {
			slideBitmaps.clear();
		}
		File folder = new File(tempFolder);
		if (folder.exists()) {
			File[] slides = folder.listFiles(new SlideFileFilter());
			if (slides != null && slides.length > 0) {
				// Name order, so slide_00001 comes first whatever order the file system lists.
				Arrays.sort(slides);
				for (File slide : slides) {
					if (!slide.getName().equals("slide_00000.jpg")) {
						BitmapFactory.Options options = new BitmapFactory.Options();
						options.inJustDecodeBounds = true;
						BitmapFactory.decodeFile(slide.getAbsolutePath(),
								options);
						options.inSampleSize = calculateSampleSize(options,
								this.screenWidth, this.screenHeight);
						options.inJustDecodeBounds = false;
						this.slideBitmaps.add(BitmapFactory.decodeFile(
								slide.getAbsolutePath(), options));

					}
				}
			}
		}
	}

	/**
	 * Hides the music list once its slide-out animation ends.
	 */
	Animation.AnimationListener slideAnimationListener = new Animation.AnimationListener() {
		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			binding.recycleFrame.setVisibility(View.GONE);
		}
	};

	/**
	 * Builds two option sets. loadingOptions shows a placeholder, keeps the size and uses
	 * ARGB_8888; displayOptions scales exactly and uses ARGB_4444, half the memory per pixel.
	 * displayOptions is the loader's default, and a weak memory cache lets cached thumbnails be
	 * collected.
	 */
	private void initImageLoader() {
		DisplayImageOptions.Builder loadingBuilder = new DisplayImageOptions.Builder();
		loadingBuilder.cacheInMemory(true);
		loadingBuilder.imageScaleType(ImageScaleType.NONE);
		loadingBuilder.showImageOnLoading(R.drawable.loading);
		loadingBuilder.bitmapConfig(Bitmap.Config.ARGB_8888);
		this.loadingOptions = loadingBuilder.build();
		DisplayImageOptions.Builder displayBuilder = new DisplayImageOptions.Builder();
		displayBuilder.cacheInMemory(true);
		displayBuilder.imageScaleType(ImageScaleType.EXACTLY);
		displayBuilder.bitmapConfig(Bitmap.Config.ARGB_4444);
		this.displayOptions = displayBuilder.build();
		ImageLoaderConfiguration.Builder configBuilder = new ImageLoaderConfiguration.Builder(this);
		configBuilder.defaultDisplayImageOptions(this.displayOptions);
		configBuilder.memoryCache(new WeakMemoryCache());
		ImageLoaderConfiguration config = configBuilder.build();
		ImageLoader.getInstance().init(config);
		this.imageLoader = ImageLoader.getInstance();
	}

	private void addBannerAd() {
		// Adds a banner only when the ad manager returns a view for it.
		View bannerView = adProvider.createBannerAd("BANNER");
		if (bannerView != null) {
			binding.bannerLayout.addView(bannerView);
		}
	}

	private void initFfmpeg() {
		FFmpeg.getInstance(this).isSupported();
	}

	/**
	 * The binding comes first, because the banner, the preview and the listeners use it. The
	 * filter and frame indexes reset to -1, so the preview starts plain, and music starts
	 * disabled. The slides are listed before initListeners, which needs their count for the
	 * duration.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Lets the window extend past the screen decorations.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
				WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		this.musicPlayer = new MediaPlayer();
		this.processing = false;
		binding = (MusicFilterBaseBinding) DataBindingUtil.setContentView(this, R.layout.lay_create_movie1);
		adProvider = new AdManager(this, this);
		addBannerAd();
		this.ffmpegRunner = FFmpeg.getInstance(getApplicationContext());
		initFfmpeg();
		activity = this;

		AppState.filterIndex = -1;
		AppState.frameIndex = -1;
		initGpuFilters();
		gpuImage = new GPUImage(activity);

		DisplayMetrics displayMetrics = new DisplayMetrics();
		PreferenceManager.saveMusicEnabled(false);
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		AppState.displayWidth = displayMetrics.widthPixels;
		AppState.displayHeight = displayMetrics.heightPixels;

		initImageLoader();
		// The rendered slides in temp (without slide_00000) give the slide count for the lengths.
		loadSlideFiles(Environment.getExternalStorageDirectory().getPath() + "/"
				+ getResources().getString(R.string.app_name) + "/temp");
		AppState.slideImages.clear();
		AppState.slideImages.addAll(slideFiles);
		initListeners();
		this.slideOutAnimation = AnimationUtils.loadAnimation(activity,
				R.anim.slide_top_out);
		this.slideOutAnimation.setAnimationListener(this.slideAnimationListener);
		String firstFile = Environment.getExternalStorageDirectory().getPath()
				+ "/" + getResources().getString(R.string.app_name)
				+ "/temp/slide_00001.jpg";
		File thumbFile = new File(firstFile);
		if (thumbFile.exists()) {
			binding.slide1Icon.setImageBitmap(BitmapFactory
					.decodeFile(thumbFile.getAbsolutePath()));
		}
		// Square preview just narrower than the display: 1080 - (1080 * 15 / 480) = 1080 - 33 =
		// 1047 px.
		this.previewSize = AppState.displayWidth
				- ((AppState.displayWidth * 15) / 480);
		// flPreview is that square, so the frame overlay and the slide's window share one origin.
		LinearLayout.LayoutParams square = new LinearLayout.LayoutParams(previewSize, previewSize);
		square.gravity = Gravity.CENTER_HORIZONTAL;
		binding.previewFrame.setLayoutParams(square);
		this.binding.btnFrame
				.setImageResource(R.drawable.frame_presed);

		LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		layoutManager.scrollToPosition(0);
		this.binding.recyclerView.setLayoutManager(layoutManager);
		this.binding.recyclerView.setHasFixedSize(false);

		this.resetToolIcons();
		this.binding.btnFrame
				.setImageResource(R.drawable.frame_presed);
		this.binding.filterListScroll.setVisibility(View.GONE);
		this.binding.frameListScroll.setVisibility(View.VISIBLE);
		// The frame strip is the panel shown first, so it starts loading at once.
		if (this.binding.frameListLayout.getChildCount() < 1) {
			this.loadFramesTask = new LoadFramesTask();
			this.loadFramesTask.executeOnExecutor(
					AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
		}
	}

	/**
	 * Stops and releases the player and recycles the shared current bitmap, then drops the preview
	 * bitmaps.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (musicPlayer != null) {
			if (musicPlayer.isPlaying()) {
				musicPlayer.stop();
			}
			musicPlayer.release();
			musicPlayer = null;
		}
		if (AppState.currentBitmap != null) {
			try {
				AppState.currentBitmap.recycle();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (slideBitmaps != null) {
			slideBitmaps.clear();
		}
		System.gc();
	}

	/**
	 * Called once per filter from GPUImage, and the UI work is posted to the main thread. The
	 * caption uses effectNameIndex before it is incremented, so the first filtered thumbnail reads
	 * "1977", gets tag 1 and becomes effectThumbs[1], which selects gpuFilters[0].
	 */
	@Override
	public void response(final Bitmap bmp) {
		if (effectsLoading) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					LinearLayout ll = new LinearLayout(getApplicationContext());
					ll.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
					ll.setGravity(Gravity.CENTER);
					int padTopBottom = (int) getResources().getDimension(R.dimen.effect_thumb_padding);
					int padLeftRight = (int) getResources().getDimension(R.dimen.effect_thumb_paddingleft);
					ll.setPadding(padLeftRight, padTopBottom, padLeftRight,
							padTopBottom);
					View v = getLayoutInflater().inflate(R.layout.lay_thumb, null);
					LinearLayout thumb = (LinearLayout) v.findViewById(R.id.llThumb);
					ImageView iv = (ImageView) v.findViewById(R.id.ivThumb);
					iv.setImageBitmap(bmp);
					TextView tvEffectName = (TextView) v.findViewById(R.id.tvEffectName);
					tvEffectName
							.setText(effectNames[effectNameIndex]);
					effectNameIndex++;
					thumb.setTag(Integer.valueOf(effectNameIndex));
					thumb.setOnClickListener(effectClickListener);
					// Checked again on the UI thread, so a thumbnail arriving after the frame
					// strip has taken over is dropped.
					if (effectsLoading) {
						effectThumbs.add(thumb);
						ll.addView(v);
						effectContainers.add((FrameLayout) iv.getParent());
						binding.filterListLayout.addView(ll);
						if (effectNameIndex == selectedEffect) {
							((FrameLayout) iv.getParent())
									.setBackgroundResource(
											R.drawable.selectframe104);
						}
					}
				}
			});
		}
	}

	/**
	 * Runs the action that was waiting on the ad, then clears it so a later ad closing does
	 * nothing. Request 4 returns a sticker and 99 returns a music track.
	 */
	@Override
	public void onAdDismissed() {

		if (pendingAction.equalsIgnoreCase("CREATE_VIDEO")) {
			startCreateVideo();
		} else if (pendingAction.equalsIgnoreCase("OPEN_STICKERS")) {
			Intent stickerIntent = new Intent(this, StickerListActivity.class);
			stickerIntent.putExtra("folderName", stickerNames[0]);
			startActivityForResult(stickerIntent, 4);
		} else if (pendingAction.equalsIgnoreCase("SELECT_MUSIC")) {
			startActivityForResult(new Intent(this, MusicSelaction.class), 99);
		} else if (pendingAction.equalsIgnoreCase("BACK")) {
			finish();
		}
		pendingAction = "";
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == 4) {
				// Inflating into previewFrame attaches the new row and returns previewFrame
				// itself, so its last child is the new sticker view.
				FrameLayout parentFL = (FrameLayout) LayoutInflater.from(this)
						.inflate(R.layout.row_image_sticker,
								binding.previewFrame);
				StickerTouchSingleFingerView stickerTouchIV = (StickerTouchSingleFingerView) parentFL
						.getChildAt(parentFL.getChildCount() - 1);
				// The sticker's index is the list size before it is added, so indexes run 0, 1, 2
				// in order of adding.
				stickerTouchIV.setTag(new StickerInfo(AppState.stickers.size(),
						""));
				StickerItem stickerItem = new StickerItem(stickerTouchIV,
						AppState.stickers.size());
				AppState.stickers.add(stickerItem);
				AppState.selectedStickerIndex = AppState.stickers.size() - 1;
				stickerTouchIV.setDrawable(new BitmapDrawable(
						StickerListActivity.selectedSticker));
				// Hides the controls on every sticker, then shows them only on the new one.
				for (int m = 0; m < AppState.stickers.size(); m++) {
					AppState.stickers.get(m).stickerView
							.hideControls();
				}
				stickerTouchIV.showControls();
				this.resetToolIcons();
				binding.btnFrame.setClickable(true);
			} else if (requestCode == 99) {
				PreferenceManager.saveMusicEnabled(true);

				binding.btnPlayAudio
						.setImageResource(R.drawable.play);
				String musicFile = data.getStringExtra("MusicFile");
				musicPath = musicFile;
				if (musicPlayer != null) {
					// The old player is released before it is replaced, so only one holds audio at
					// a time.
					musicPlayer.release();
				}
				musicPlayer = new MediaPlayer();
				try {
					musicPlayer.setDataSource(this, Uri.parse(musicFile));
					musicPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
					// Prepared synchronously, so getDuration below is valid when no exception was
					// thrown.
					musicPlayer.prepare();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (SecurityException e) {
					e.printStackTrace();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				binding.musicTrackNameText.setText(data
						.getStringExtra("audioname"));
				binding.endVideoText2.setText(formatDuration(musicPlayer
						.getDuration()));
				binding.musicSeekBar.setProgress(0);
				// Max is the track length in ms, so the bar's progress is the start offset in ms
				// that becomes seekProgress and "-ss".
				binding.musicSeekBar.setMax(musicPlayer.getDuration());
				binding.selectedMusicLayout
						.setVisibility(View.VISIBLE);
				binding.selectMusicLayout.setVisibility(View.GONE);
				musicPlayer
						.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
							@Override
							public void onCompletion(MediaPlayer mp) {
								binding.btnPlayAudio
										.setImageResource(R.drawable.play);
							}
						});
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads the preview bitmaps when the list is empty, as on first start or after
		// startCreateVideo has cleared it.
		if (slideBitmaps.size() <= 0) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					loadSlideBitmaps();
				}
			});
		}
	}

	/**
	 * Puts each tool button back to its unpressed image; the panel listeners then mark their own
	 * button as pressed.
	 */
	private void resetToolIcons() {
		binding.btnSticker
				.setImageResource(R.drawable.sticker_unpresed);
		binding.selectMusicLabel
				.setImageResource(R.drawable.music_unpresed);
		binding.btnFilter
				.setImageResource(R.drawable.sticker_unpresed);
		binding.btnFrame
				.setImageResource(R.drawable.frame_unpresed);
		binding.btnSecond
				.setImageResource(R.drawable.time_unpresed);
	}

	/**
	 * Scales first, then rotates. The result is the rotated image's bounding box, so a 100 by 100
	 * sticker at 45 degrees comes out about 142 px square, drawn from the same top-left corner.
	 */
	public Bitmap rotateBitmap(Bitmap original, int degrees, int width,
			int height) {
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		Bitmap scaledBitmap = Bitmap.createScaledBitmap(original, width,
				height, true);
		return Bitmap.createBitmap(scaledBitmap, 0, 0, scaledBitmap.getWidth(),
				scaledBitmap.getHeight(), matrix, true);
	}

	/**
	 * Applies the saved frame at selectedFrame. The overlay image is set on the UI thread, and the
	 * slide view is moved into the window that dimen.txt gives as percentages of previewSize. With
	 * previewSize 1047 and "5 10 5 20" the window is left 52, top 104, width 943 and height 734.
	 * If dimen.txt cannot be read, the whole display is used.
	 */
	private void loadFrameOverlay() {
		final FrameItem fi = frameItems
				.get(this.selectedFrame);
		// Called from LoadFramesTask's background thread as well as the UI thread, so every view
		// change is posted to the UI thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Bitmap frBit = BitmapUtils.loadFileBitmap(
						VideoMakerMain.this.activity,
						fi.path.replace("file:", "").replace("thumb", "frame"),
						AppState.displayWidth, AppState.displayWidth);
				binding.slideFrameIcon
						.setImageBitmap(frBit);
			}
		});
		FrameRect finalFrame;
		File fil = new File(fi.path);
		String dimenPath = (fil.getParentFile().getPath() + "/dimen.txt").replace("file:", "");
		finalFrame = new FrameRect();
		finalFrame.left = 0;
		finalFrame.top = 0;
		finalFrame.width = AppState.displayWidth;
		finalFrame.height = AppState.displayHeight;
		try {
			BufferedReader br = new BufferedReader(new InputStreamReader(
					new FileInputStream(dimenPath)));
			int[] dims = parseDimensions(br.readLine());
			finalFrame.left = (this.previewSize * dims[0]) / 100;
			finalFrame.top = (this.previewSize * dims[1]) / 100;
			int rightMargin = (this.previewSize * dims[2]) / 100;
			int bottomMargin = (this.previewSize * dims[3]) / 100;
			finalFrame.width = this.previewSize
					- (finalFrame.left + rightMargin);
			finalFrame.height = this.previewSize
					- (finalFrame.top + bottomMargin);
			br.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				finalFrame.width, finalFrame.height);
		params.setMargins(finalFrame.left, finalFrame.top, 0, 0);
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				binding.slide1Icon
						.setLayoutParams(params);
				binding.slide1Icon
						.setScaleType(ImageView.ScaleType.FIT_XY);
			}
		});
	}

	/**
	 * Each url is a folder name. It is added only if no existing item's parent folder has that
	 * name. Remote items have isAsset false, so tapping one downloads it. count starts at the
	 * current size, so it indexes each new item and matches its tag.
	 */
	@Override
	public void onFramesLoaded(String[] urls) {
		int count = this.frameItems.size();
		boolean isNew = false;
		for (String url : urls) {
			if (!loadFramesTask.isCancelled()) {
				for (FrameItem fr : this.frameItems) {
					if (new File(fr.path).getParentFile().getName().equals(url)) {
						isNew = false;
						break;
					}
					isNew = true;
				}
				if (isNew) {
					this.frameItems.add(new FrameItem(
							getString(R.string.frame_server_url) + "frames/" + url
									+ "/thumb.png", false));
					LinearLayout ll = new LinearLayout(getApplicationContext());
					ll.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
					ll.setGravity(Gravity.CENTER);
					int padTopBottom = (int) getResources().getDimension(R.dimen.effect_thumb_padding);
					int padLeftRight = (int) getResources().getDimension(R.dimen.effect_thumb_paddingleft);
					ll.setPadding(padLeftRight, padTopBottom, padLeftRight,
							padTopBottom);
					View v = getLayoutInflater().inflate(R.layout.lay_thumb, null);
					LinearLayout thumb = (LinearLayout) v.findViewById(R.id.llThumb);
					ImageView iv = (ImageView) v.findViewById(R.id.ivThumb);
					TextView tv = (TextView) v.findViewById(R.id.tvEffectName);
					tv.setText("");
					tv.setLayoutParams(new LinearLayout.LayoutParams(1, 1));
					FrameItem item = this.frameItems.get(count);
					// Asset thumbnails use the placeholder options; server thumbnails use the
					// display options.
					if (item.isAsset) {
						this.imageLoader.displayImage(item.path, iv, this.loadingOptions);
					} else {
						this.imageLoader.displayImage(item.path, iv, this.displayOptions);
					}
					thumb.setTag("" + count);
					thumb.setOnClickListener(this.frameThumbClickListener);
					this.frameThumbs.add(thumb);
					ll.addView(v);
					this.binding.frameListLayout.addView(ll);
					this.frameContainers.add((FrameLayout) iv.getParent());
					count++;
				}
			}
		}
	}

	/**
	 * Offline: the strip keeps the asset and saved frames.
	 */
	@Override
	public void onFramesLoadFailed(boolean connected) {
	}

	/**
	 * A server frame is now in files/VideoFrame/<name>: it becomes the custom frame, and the strip
	 * reloads with it selected and applied (LoadFramesTask).
	 */
	@Override
	public void onFileDownloaded(String localFilePath) {
		AppState.hasCustomFrame = true;
		AppState.customFramePath = localFilePath;
		// Clears the strip and its highlight list so the reload rebuilds them with indexes from 0;
		// LoadFramesTask recreates frameThumbs and frameItems itself.
		binding.frameListLayout.removeAllViews();
		frameContainers.clear();
		loadFramesTask = new LoadFramesTask();
		loadFramesTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
	}

	@Override
	public void onDownloadComplete(boolean isSuccess) {
	}

	@Override
	public void onDownloadInterrupted() {
		// Reports the interrupted download; the current frame stays as it was.
		Toast.makeText(this, "Download interrupted..", Toast.LENGTH_LONG).show();
	}

	/**
	 * Adds the Default (no filter) thumbnail with tag 0 as the first strip entry and highlights
	 * it. It must run before any filtered thumbnail, so that index 0 of effectThumbs and
	 * effectContainers means no filter.
	 */
	public void addDefaultEffectThumb() {
		LinearLayout ll = new LinearLayout(getApplicationContext());
		ll.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
		ll.setGravity(Gravity.CENTER);
		int padTopBottom = (int) getResources().getDimension(R.dimen.effect_thumb_padding);
		int padLeftRight = (int) getResources().getDimension(R.dimen.effect_thumb_paddingleft);
		ll.setPadding(padLeftRight, padTopBottom, padLeftRight, padTopBottom);
		View v = getLayoutInflater().inflate(R.layout.lay_thumb, null);
		LinearLayout thumb = (LinearLayout) v.findViewById(R.id.llThumb);
		ImageView iv = (ImageView) v.findViewById(R.id.ivThumb);
		iv.setImageBitmap(ThumbnailUtils.extractThumbnail(
				BitmapFactory.decodeResource(getResources(),
						R.drawable.flower_img1), 100, 100));
		TextView tvEffectName = (TextView) v.findViewById(R.id.tvEffectName);
		tvEffectName.setText("Default");
		thumb.setTag(Integer.valueOf(0));
		thumb.setOnClickListener(this.effectClickListener);
		effectThumbs.add(thumb);
		ll.addView(v);
		effectContainers.add((FrameLayout) iv.getParent());
		binding.filterListLayout.addView(ll);
		((FrameLayout) iv.getParent())
				.setBackgroundResource(R.drawable.selectframe104);
	}

}
