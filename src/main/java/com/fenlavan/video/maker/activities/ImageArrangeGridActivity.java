/*
 * Shows the photos in AppState.selectedImages in a drag-to-reorder grid, lets the user pick one of
 * three scale modes, and renders each photo into a numbered JPEG slide under external storage.
 * Next, Back and image editing are not run directly: each stores pendingAction and reports an
 * AdManager event, and onAdDismissed later performs the action. Rendering is a callback chain:
 * startProcessing shows a non-cancelable progress dialog and loads index 0, then
 * loadAndRenderSlide and saveCurrentSlide call onSlideSaved, which loads the next index or, after
 * the last photo, runs SaveFirstSlideTask to finish. The chain shares slideIndex, processedCount,
 * selectedCount, currentBitmap and the static scaleMode, so only one run at a time is expected.
 * Editing launches ImageEditorActivity with request code 99, and its result replaces the path at
 * AppState.editPosition.
 */
package com.fenlavan.video.maker.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.databinding.DataBindingUtil;

import app.databinding.layout.DynamicGridBaseBinding;
import app.video.editor.ui.download.ScaleTask;

import com.fenlavan.video.maker.R;
import com.fenlavan.video.maker.adapters.ImageGridAdapter;
import com.fenlavan.video.maker.helpers.AdManager;
import com.fenlavan.video.maker.helpers.AppState;
import com.fenlavan.video.maker.helpers.BitmapUtils;
import com.fenlavan.video.maker.helpers.PreferenceManager;
import com.fenlavan.video.maker.helpers.StackBlur;
import com.fenlavan.video.maker.helpers.dynamicgrid.DynamicGridView;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Objects;

public class ImageArrangeGridActivity extends Activity implements View.OnClickListener, AdManager.AdCallback {

	Context context;
	ImageGridAdapter adapter;
	private AlertDialog.Builder dialogBuilder;
	/**
	 * Chooses the render path in loadAndRenderSlide: setOriginalMode sets 0, setCropMode sets 1
	 * and setFitMode sets 2, and onCreate resets it to 0.
	 */
	public static int scaleMode;
	/**
	 * When null, slides go to appDirectory/temp and SaveFirstSlideTask may open the next screen;
	 * otherwise they go to appDirectory/subFolder.
	 */
	String subFolder = null;
	/**
	 * Root folder for slides and edits, set in onCreate and set again lazily where slides are
	 * written if it is null.
	 */
	private static String appDirectory = null;
	/**
	 * One-element holder for the dragged path while the items between are shifted forward in
	 * onItemMoved.
	 */
	ArrayList<String> dragBackward;
	ArrayList<String> dragForward;
	private AlertDialog dialog;
	private DynamicGridBaseBinding binding;
	private AdManager adHelper;
	/**
	 * Position and path kept for an EDIT_IMAGE request until onAdDismissed runs openEditor.
	 */
	private int pendingPosition;
	private String pendingPath;

	/**
	 * Looks up the MediaStore image row whose DATA column equals the file's absolute path and
	 * returns its content URI. If there is no row but the file exists, a new row is inserted and
	 * its URI is returned. A missing file gives null. The cursor is closed on all three branches.
	 */
	public static Uri imageUriForFile(Context ctx, File file) {
		final String filePath = file.getAbsolutePath();

		final Cursor cursor = ctx.getContentResolver()
				.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=? ",
						new String[]{filePath}, null);
		if (cursor != null && cursor.moveToFirst()) {
			final int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
			cursor.close();
			// The numeric _ID becomes the last path segment: an id of 42 gives the images URI
			// followed by "/42".
			return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "" + id);
		} else if (file.exists()) {
			if (cursor != null) cursor.close();
			final ContentValues values = new ContentValues();
			values.put(MediaStore.Images.Media.DATA, filePath);
			return ctx.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		} else {
			if (cursor != null) cursor.close();
			return null;
		}
	}

	/**
	 * Number used in the next slide file name, starting at 1 for each run. It moves up only when
	 * saveCurrentSlide writes a file, and SaveFirstSlideTask reads its final value.
	 */
	int slideIndex = 1;
	/**
	 * Bitmap passed from rendering to saveCurrentSlide and SaveFirstSlideTask, and recycled when
	 * the run ends.
	 */
	Bitmap currentBitmap = null;

	/**
	 * Renders the photo at idx into currentBitmap according to scaleMode and saves it. In modes 0,
	 * 1 and 2 a completed load ends in saveCurrentSlide, and a missing file, failed load or
	 * cancelled load calls onSlideSaved directly, so the chain moves to the next index.
	 */
	private void loadAndRenderSlide(int idx) {
		Uri uri = ImageArrangeGridActivity.imageUriForFileAndClose(ImageArrangeGridActivity.this, new File(AppState.selectedImages.get(idx)));
		// A null URI means the file is missing: the photo is skipped as a failed load is.
		if (uri == null) {
			onSlideSaved();
			return;
		}

		// Returns at once; the listener carries the chain forward when the load ends.
		imageLoader.loadImage(uri.toString(), new ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String s, View view) {
			}

			@Override
			public void onLoadingComplete(String s, View view, Bitmap loadedImage) {

				// Side length of the square target used for sampling and for modes 1 and 2.
				int tileSize = AppState.getWidth();

				// loadedImage is not used: the file behind the content URI is decoded again from
				// its path, so sampling can be applied.
				final String filePath = getRealPathFromUri(Uri.parse(s));
				BitmapFactory.Options options = new BitmapFactory.Options();
				// Two-pass decode: the first pass fills only outWidth/outHeight, inSampleSize is
				// computed from them against the tile size, and the second pass decodes the
				// reduced pixels.
				options.inJustDecodeBounds = true;
				currentBitmap = BitmapFactory.decodeFile(filePath, options);
				options.inSampleSize = BitmapUtils.calculateInSampleSize(options, tileSize, tileSize);
				options.inJustDecodeBounds = false;
				currentBitmap = BitmapFactory.decodeFile(filePath, options);

				// The result replaces currentBitmap before any mode step, so each mode starts from
				// this bitmap.
				currentBitmap = BitmapUtils.rotateByExif(new File(filePath), currentBitmap);
				if (scaleMode == 1) {
					currentBitmap = BitmapUtils.centerCrop(currentBitmap, tileSize, tileSize);
				}

				if (scaleMode == 2) {

					Bitmap b = currentBitmap;

					Canvas canvas = new Canvas();
					Paint paint = new Paint();

					canvas.drawBitmap(centerCropBitmap(b, AppState.getWidth(), AppState.getWidth()), 0, 0, paint);

					paint.setColor(-1996488705);
					paint.setStrokeWidth(120);
					paint.setTextSize(120);
					paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));


					// Stretches to a square of AppState.getWidth() per side without keeping the
					// aspect ratio, for example 1200x800 to 720x720, which matches the FIT_XY
					// preview. A filter of false means nearest-pixel scaling.
					currentBitmap = Bitmap.createScaledBitmap(b, AppState.getWidth(), AppState.getWidth(), false);
				}


				// Mode 0 draws the whole photo over a blurred, centre-cropped copy of itself at
				// the output size from PreferenceManager.
				if (scaleMode == 0) {
					int outW = PreferenceManager.outputWidth;
					int outH = PreferenceManager.outputHeight;

					Bitmap blur_image = BitmapUtils.centerCrop(currentBitmap, outW, outH);

					Bitmap b = currentBitmap;
					Canvas canvas;
					Paint paint = new Paint();

					int radius = 25;

					// A mutable copy is needed because the blur and the Canvas both draw into it.
					Bitmap copy = blur_image.copy(blur_image.getConfig(), true);

					blur_image = StackBlur.blur(copy, radius, true);

					// Fails at once with a NullPointerException if the blur returns null, before a
					// Canvas is built on it.
					Objects.requireNonNull(blur_image);

					canvas = new Canvas(blur_image);

					// The fitted bitmap has the full output size with transparent borders, so
					// drawing it at (0, 0) leaves the blur showing around the photo.
					Bitmap fitImage = fitBitmapInside(b, outW, outH);
					canvas.drawBitmap(fitImage, 0, 0, paint);

					paint.setColor(-1996488705);
					paint.setStrokeWidth(120);
					paint.setTextSize(120);
					paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));


					currentBitmap = copy;

					saveCurrentSlide();
				} else if (scaleMode == 1 || scaleMode == 2) {
					saveCurrentSlide();
				}

			}

			@Override
			public void onLoadingFailed(String s, View view, FailReason failReason) {
				// The photo is skipped and the chain goes on, so the dialog still closes.
				onSlideSaved();
			}

			@Override
			public void onLoadingCancelled(String s, View view) {
				// A cancelled load is skipped the same way as a failed one.
				onSlideSaved();
			}
		});
	}

	/**
	 * Same lookup as imageUriForFile, closing the cursor as it does.
	 */
	public static Uri imageUriForFileAndClose(Context ctx, File file) {
		final String filePath = file.getAbsolutePath();

		final Cursor cursor = ctx.getContentResolver()
				.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=? ",
						new String[]{filePath}, null);
		if (cursor != null && cursor.moveToFirst()) {
			final int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
			cursor.close();
			return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "" + id);
		} else if (file.exists()) {
			if (cursor != null) cursor.close();
			final ContentValues values = new ContentValues();
			values.put(MediaStore.Images.Media.DATA, filePath);
			return ctx.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		} else {
			if (cursor != null) cursor.close();
			return null;
		}
	}

	/**
	 * Despite the name, draws the whole bitmap scaled to fit inside a transparent widthf x heightf
	 * ARGB bitmap and centres it. It tries the width scale first and switches to the height scale
	 * when the scaled height would overflow. For 1000x500 into 720x720: scale 0.72, giving 720x360
	 * at y 180. For 500x1000: the width scale gives height 1440, so scale 0.72 gives 360x720 at x
	 * 180.
	 */
	private static Bitmap centerCropBitmap(Bitmap bitmap, int widthf, int heightf) {
		Bitmap result = Bitmap.createBitmap(widthf, heightf, Bitmap.Config.ARGB_8888);
		float width = bitmap.getWidth(), height = bitmap.getHeight();

    	/* wIf and hIf stands for width in float and height in float
		width*sIf -> will give the required resultant width
		sIf scaling factor internally based on image aspect ratio
		Also translation is done if required
		*/
		Canvas canvas = new Canvas(result);

		float scaleX = widthf / width;
		float scaleY = heightf / height;

		float sIf = (scaleX);
		float wIf = width * sIf;
		float hIf = height * sIf;
		float tWf = 0;
		float tHf = 0;

		tHf = ((float) heightf - hIf) / 2.0f;

		if (tHf < 0) {
			sIf = (scaleY);
			wIf = width * sIf;
			hIf = height * sIf;
			tHf = 0;
			tWf = ((float) widthf - wIf) / 2.0f;
		}

		Matrix matrix = new Matrix();
		matrix.postTranslate(1.0f * tWf, 1.0f * tHf);
		// preScale after postTranslate means pixels are scaled first and then moved, so the
		// offsets are in output pixels.
		matrix.preScale(sIf, sIf);

		Paint paint = new Paint();
		paint.setFilterBitmap(true);
		canvas.drawBitmap(bitmap, matrix, paint);

		return result;
	}

	/**
	 * Fits a non-square bitmap inside a transparent width x height ARGB bitmap with the same
	 * width-first rule as centerCropBitmap. For 1000x500 into 1280x720: scale 1.28, giving
	 * 1280x640 drawn at y 40.
	 */
	public static Bitmap fitBitmapInside(Bitmap bitmap, int width, int height) {
		Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		float srcWidth = bitmap.getWidth(), srcHeight = bitmap.getHeight();

		Canvas canvas = new Canvas(result);

		float widthF = width;
		float scaleX = widthF / srcWidth;
		float heightF = height;
		float scaleY = heightF / srcHeight;

		float tHf = (heightF - srcHeight * scaleX) / 2.0f;
		float tWf;
		float scale;
		if (tHf < 0) {
			tWf = (widthF - srcWidth * scaleY) / 2.0f;
			tHf = 0;
			scale = scaleY;
		} else {
			scale = scaleX;
			tWf = 0;
		}

		// square images are scaled to 100 px less than the output's shorter side and centred, so
		// the blurred background shows around them
		if (srcWidth == srcHeight) {
			int size = Math.min(width, height) - 100;
			// This resize also enlarges small squares: a 500x500 source in a 720x720 output
			// becomes 620x620.
			if (srcWidth != size) {
				// With a 720x720 output and a 1000x1000 source, this gives 620x620, drawn at
				// offset (50, 50).
				bitmap = Bitmap.createScaledBitmap(bitmap, size, size, true);
				srcWidth = size;
			}
			int offset = (int) (widthF - srcWidth) / 2;
			Matrix matrix = new Matrix();
			matrix.postTranslate(2.0f, 2.0f);
			matrix.preScale(scale, scale);
			// The square is drawn unscaled at integer offsets that centre it on both axes.
			canvas.drawBitmap(bitmap, offset, (int) (heightF - srcWidth) / 2, null);
			return result;
		}

		Matrix matrix = new Matrix();
		matrix.postTranslate(1.0f * tWf, tHf);
		matrix.preScale(scale, scale);

		Paint paint = new Paint();
		paint.setFilterBitmap(true);
		canvas.drawBitmap(bitmap, matrix, paint);

		return result;
	}

	/**
	 * Asks the media scanner to index the file; the completion callback does nothing.
	 */
	private void scanMediaFile(String filePath) {
		String[] path = new String[1];
		path[0] = filePath;
		MediaScannerConnection.scanFile(this, path, null,
				new MediaScannerConnection.OnScanCompletedListener() {
					@Override
					public void onScanCompleted(String path, Uri uri) {
					}
				});
	}

	/**
	 * Created in startProcessing, and onSlideSaved writes to it, so the chain must start from
	 * startProcessing.
	 */
	private ProgressBar progressBar;

	/**
	 * selectedCount divides in onSlideSaved; startProcessing stops below 3 images, so it is never
	 * zero there.
	 */
	int selectedCount = 0;
	int processedCount = 0;

	/**
	 * Each mode setter updates the three buttons, the static and AppState mode, and the adapter
	 * scale type, then runs a ScaleTask. Its onDone invalidates the grid so the thumbnails redraw.
	 * Crop pairs mode 1 with CENTER_CROP and a ScaleTask flag of true.
	 */
	private void setCropMode() {

		AppState.selectedScaleMode = 1;
		binding.ivOriginal.setImageResource(R.drawable.ic_icon_original_unselect);
		binding.tvOriginal.setTextColor(Color.WHITE);

		binding.ivFit.setImageResource(R.drawable.ic_icon_fit_unselect);
		binding.tvFit.setTextColor(Color.WHITE);

		binding.ivCrop.setImageResource(R.drawable.ic_icon_crop_selected);
		binding.tvCrop.setTextColor(Color.BLACK);

		scaleMode = 1;
		adapter.setScaleType(ScaleType.CENTER_CROP);

		ScaleTask task = new ScaleTask(ImageArrangeGridActivity.this, true);
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		task.setCallback(new ScaleTask.Callback() {
			@Override
			public void onDone() {
				adapter.notifyDataSetInvalidated();
			}
		});
	}

	/**
	 * Fit pairs mode 2 with FIT_XY and a ScaleTask flag of true.
	 */
	private void setFitMode() {
		AppState.selectedScaleMode = 2;
		scaleMode = 2;
		binding.ivOriginal.setImageResource(R.drawable.ic_icon_original_unselect);
		binding.tvOriginal.setTextColor(Color.WHITE);

		binding.ivFit.setImageResource(R.drawable.ic_icon_fit_selected);
		binding.tvFit.setTextColor(Color.BLACK);

		binding.ivCrop.setImageResource(R.drawable.ic_icon_crop_unselect);
		binding.tvCrop.setTextColor(Color.WHITE);

		adapter.setScaleType(ScaleType.FIT_XY);

		ScaleTask task = new ScaleTask(ImageArrangeGridActivity.this, true);
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		task.setCallback(new ScaleTask.Callback() {
			@Override
			public void onDone() {
				adapter.notifyDataSetInvalidated();
			}
		});
	}

	/**
	 * Original pairs mode 0 with CENTER_INSIDE and a ScaleTask flag of false.
	 */
	private void setOriginalMode() {

		AppState.selectedScaleMode = 0;
		binding.ivOriginal.setImageResource(R.drawable.ic_icon_original_select);
		binding.tvOriginal.setTextColor(Color.BLACK);

		binding.ivFit.setImageResource(R.drawable.ic_icon_fit_unselect);
		binding.tvFit.setTextColor(Color.WHITE);

		binding.ivCrop.setImageResource(R.drawable.ic_icon_crop_unselect);
		binding.tvCrop.setTextColor(Color.WHITE);

		scaleMode = 0;
		adapter.setScaleType(ScaleType.CENTER_INSIDE);

		ScaleTask task = new ScaleTask(ImageArrangeGridActivity.this, false);
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		task.setCallback(new ScaleTask.Callback() {
			@Override
			public void onDone() {
				adapter.notifyDataSetInvalidated();
			}
		});
	}

	/**
	 * Back is deferred: onAdDismissed later stops drag editing or finishes the activity.
	 */
	private void handleBack() {
		pendingAction = "BACK";
		adHelper.trackAdEvent(0);
	}

	/**
	 * Shared loader set up in onCreate; loadAndRenderSlide needs it, and SaveFirstSlideTask clears
	 * its caches.
	 */
	public static ImageLoader imageLoader;

	private void initImageLoader() {

		DisplayImageOptions.Builder optionsBuilder = new DisplayImageOptions.Builder();
		optionsBuilder.cacheInMemory(true);
		optionsBuilder.cacheOnDisk(true);
		// RGB_565 stores 2 bytes per pixel against 4 for ARGB_8888, which halves cached bitmap
		// memory.
		optionsBuilder.bitmapConfig(Bitmap.Config.RGB_565);
		optionsBuilder.displayer(new FadeInBitmapDisplayer(400));
		DisplayImageOptions options = optionsBuilder.build();

		ImageLoaderConfiguration.Builder configBuilder = new ImageLoaderConfiguration.Builder(getApplicationContext());
		// Weak references let the garbage collector reclaim cached bitmaps under memory pressure.
		configBuilder.memoryCache(new WeakMemoryCache());
		configBuilder.defaultDisplayImageOptions(options);
		ImageLoaderConfiguration config = configBuilder.build();
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(config);
	}

	private void addBannerAd() {
		// The ad helper may return null, and then no banner is added.
		View adView = adHelper.createBannerAd("BANNER");
		if (adView != null) {
			binding.llBanner.addView(adView);
		}
	}

	/**
	 * Holds "", "NEXT", "BACK" or "EDIT_IMAGE"; onAdDismissed compares it ignoring case and resets
	 * it.
	 */
	private String pendingAction = "";

	/**
	 * Starts a render run for all selected photos; 0, 1 or 2 photos only show a toast.
	 */
	private void startProcessing() {
		selectedCount = AppState.selectedImages.size();
		if (selectedCount == 0) {
			Toast.makeText(context, "Select At Least 3 Images ..", Toast.LENGTH_SHORT).show();
			return;
		}

		if (selectedCount == 1 || selectedCount == 2) {
			Toast.makeText(context, "Select At Least 3 Images..", Toast.LENGTH_SHORT).show();
			return;
		}

		processedCount = 0;

		dialogBuilder = new AlertDialog.Builder(ImageArrangeGridActivity.this);
		LayoutInflater inflater = LayoutInflater.from(ImageArrangeGridActivity.this);
		View dialogView = inflater.inflate(R.layout.dialog_waiting, null);

		LinearLayout linearLayout = dialogView.findViewById(R.id.ll_banner);
		View bannerView = adHelper.createBannerAd("RECT");
		if (bannerView != null) {
			linearLayout.addView(bannerView);
		}

		progressBar = dialogView.findViewById(R.id.progress);
		progressBar.setMax(100);
		progressBar.setProgress(0);
		dialogBuilder.setView(dialogView);

		// Not cancelable, so the user cannot leave the dialog mid-run;
		// SaveFirstSlideTask.onPostExecute dismisses it.
		dialogBuilder.setCancelable(false);
		dialog = dialogBuilder.show();

		// Numbering restarts at slide_00001 and the chain starts at list index 0.
		slideIndex = 1;
		loadAndRenderSlide(processedCount);
	}

	/**
	 * Writes currentBitmap as slide_NNNNN.jpg at JPEG quality 70. A slideIndex of 1 gives
	 * slide_00001.jpg. onSlideSaved runs even if the write fails, so the chain never stalls on one
	 * image; a slide that could not be written is skipped as a failed load is (the index does not
	 * advance).
	 */
	private void saveCurrentSlide() {
		if (appDirectory == null)
			appDirectory = Environment.getExternalStorageDirectory().getPath() + "/" + getResources().getString(R.string.app_name);
		File imagesFolder = subFolder == null ? new File(appDirectory + "/temp") : new File(appDirectory + '/' + subFolder);
		if (!imagesFolder.exists())
			imagesFolder.mkdirs();

		// Locale.US keeps the digits ASCII whatever the device language is.
		File f = new File(imagesFolder, "slide_" + String.format(Locale.US, "%05d", slideIndex) + ".jpg");

		slideIndex++;

		try (FileOutputStream fo = new FileOutputStream(f)) {
			// A false return from compress is turned into an exception so that it takes the same
			// rollback path as an I/O error.
			if (!currentBitmap.compress(Bitmap.CompressFormat.JPEG, 70, fo))
				throw new IOException("slide not written: " + f);
			fo.flush();
		} catch (Exception e) {
			e.printStackTrace();
			slideIndex--;
		}

		onSlideSaved();
	}

	/**
	 * Reads the DATA column for a content URI and returns the file path, or null when the query
	 * finds no row.
	 */
	public String getRealPathFromUri(Uri contentUri) {
		String[] projection = {MediaStore.Images.Media.DATA};

		Cursor cursor = getContentResolver().query(contentUri, projection, null, null, null);

		String filePath = null;
		if (cursor.moveToFirst()) {
			int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			filePath = cursor.getString(column_index);
		}

		cursor.close();
		return filePath;
	}

	/**
	 * Launches the image editor for the photo at imgToCrop. The output path crop_<millis>.jpg
	 * under appDirectory/edittmp and the position are stored in AppState so onActivityResult knows
	 * which entry to replace.
	 */
	public void openEditor(int imgToCrop, String path) {
		int backColor = PreferenceManager.getBackgroundColor();
		Intent intent = new Intent(context, ImageEditorActivity.class);

		File file = new File(AppState.selectedImages.get(imgToCrop));

		Uri imgUri = ImageArrangeGridActivity.imageUriForFile(ImageArrangeGridActivity.this, file);

		// A photo whose file no longer exists gets a null URI, and this throws before the editor
		// is started.
		Objects.requireNonNull(imgUri);
		intent.putExtra("imguri", imgUri.toString());

		File dir = new File(appDirectory, "/edittmp");

		if (!dir.exists()) {
			dir.mkdirs();
		}

		AppState.croppedImagePath = dir.getAbsolutePath() + "/crop_" + System.currentTimeMillis() + ".jpg";

		AppState.editPosition = imgToCrop;

		intent.putExtra("mpath", "" + path);
		intent.putExtra("output", AppState.croppedImagePath);
		intent.putExtra("backcolor", backColor);

		// Request code 99 is the one onActivityResult checks.
		startActivityForResult(intent, 99);
	}

	/**
	 * Defers the edit until the ad flow reports dismissal, keeping the arguments in
	 * pendingPosition and pendingPath.
	 */
	public void requestEditImage(int imgToCrop, String path) {
		pendingAction = "EDIT_IMAGE";
		pendingPosition = imgToCrop;
		pendingPath = path;
		adHelper.trackAdEvent(8);
	}

	/**
	 * Runs the action stored before the ad event, then clears it so that a later dismissal with no
	 * new request does nothing.
	 */
	@Override
	public void onAdDismissed() {
		if (pendingAction.equalsIgnoreCase("NEXT")) {
			startProcessing();
		} else if (pendingAction.equalsIgnoreCase("BACK")) {
			// Back first leaves drag editing and finishes the activity only when the grid is not
			// editing.
			if (binding.dynamicGrid.isEditing()) {
				binding.dynamicGrid.stopEditing();
			} else {
				finish();
			}
		} else if (pendingAction.equalsIgnoreCase("EDIT_IMAGE")) {
			openEditor(pendingPosition, pendingPath);
		}
		pendingAction = "";
		pendingPosition = -1;
		pendingPath = "";
	}

	/**
	 * Final step of a render run, working off the main thread, then closing the dialog and opening
	 * the next screen on the main thread.
	 */
	@SuppressLint("StaticFieldLeak")
	class SaveFirstSlideTask extends AsyncTask<Void, Void, Boolean> {
		@Override
		protected Boolean doInBackground(Void... voids) {
			try {
				if (appDirectory == null)
					appDirectory = Environment.getExternalStorageDirectory().getPath() + "/" + getResources().getString(R.string.app_name);
				File imagesFolder = subFolder == null ? new File(appDirectory + "/temp") : new File(appDirectory + '/' + subFolder);
				if (!imagesFolder.exists())
					imagesFolder.mkdirs();

				// Slides past the last one written (left by ScaleTask before a photo was skipped)
				// would get into the video.
				for (int n = slideIndex; new File(imagesFolder, "slide_" + String.format(Locale.US, "%05d", n) + ".jpg").delete(); n++) {
				}

				// Index 0 gives slide_00000.jpg, a copy of slide_00001.jpg from the temp folder at
				// the same JPEG quality.
				File f = new File(imagesFolder, "slide_" + String.format(Locale.US, "%05d", 00) + ".jpg");

				try (FileOutputStream fo = new FileOutputStream(f)) {
					// If slide_00001.jpg is missing, decodeFile returns null, compress throws, and
					// the catch returns false.
					currentBitmap = BitmapFactory.decodeFile(appDirectory + "/temp/slide_00001.jpg");
					if (!currentBitmap.compress(Bitmap.CompressFormat.JPEG, 70, fo))
						return false;
					fo.flush();
				} catch (Exception e) {
					e.printStackTrace();
					return false;
				}

			} catch (Exception e) {
				return false;
			}

			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);

			// Resets the counter so that a later run starts from zero.
			processedCount = 0;

			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}

			// Recycling frees the last slide's pixels; any exception from it is ignored so the
			// cleanup goes on.
			try {
				if (currentBitmap != null) {
					currentBitmap.recycle();
				}
			} catch (Exception e) {
			}
			if (imageLoader != null) {
				imageLoader.clearMemoryCache();
				imageLoader.clearDiskCache();
			}

			if (!result) {
				Toast.makeText(context, "Slides could not be saved", Toast.LENGTH_LONG).show();
				return;
			}

			// The next screen opens only when the slides were saved, rendering went to the temp
			// folder, and only for videoMode 1 or 2.
			if (subFolder == null) {
				if (AppState.videoMode == 1) {
					Intent ia = new Intent(
							ImageArrangeGridActivity.this,
							VideoMakerMain.class);

					startActivity(ia);
				}
				if (AppState.videoMode == 2) {
					Intent ia = new Intent(
							ImageArrangeGridActivity.this,
							ImageToVideoMakerActivity.class);

					startActivity(ia);
				}
			}
		}
	}

	/**
	 * Builds a new adapter over the same list after an edit and reapplies the scale type and
	 * ScaleTask for the current scaleMode.
	 */
	public void refreshGrid() {
		adapter = new ImageGridAdapter(ImageArrangeGridActivity.this, AppState.selectedImages, getResources().getInteger(R.integer.column_count));
		binding.dynamicGrid.setAdapter(adapter);
		if (scaleMode == 0) {
			AppState.selectedScaleMode = 0;
			adapter.setScaleType(ScaleType.CENTER_INSIDE);
			ScaleTask task = new ScaleTask(this, false);
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			task.setCallback(new ScaleTask.Callback() {
				@Override
				public void onDone() {
					adapter.notifyDataSetInvalidated();
				}
			});
		} else if (scaleMode == 1) {
			AppState.selectedScaleMode = 1;
			adapter.setScaleType(ScaleType.CENTER_CROP);
			ScaleTask task = new ScaleTask(this, true);
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			task.setCallback(new ScaleTask.Callback() {
				@Override
				public void onDone() {
					adapter.notifyDataSetInvalidated();
				}
			});
		} else if (scaleMode == 2) {
			AppState.selectedScaleMode = 2;
			adapter.setScaleType(ScaleType.FIT_XY);
			ScaleTask task = new ScaleTask(this, true);
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			task.setCallback(new ScaleTask.Callback() {
				@Override
				public void onDone() {
					adapter.notifyDataSetInvalidated();
				}
			});
		}
	}

	/**
	 * Progress is taken before the count moves, so with 4 photos the successive calls show 0, 25,
	 * 50 and 75. The next photo is loaded, or SaveFirstSlideTask starts after the last one.
	 */
	void onSlideSaved() {

		int progress = (processedCount * 100) / selectedCount;
		progressBar.setProgress(progress);

		processedCount = processedCount + 1;

		if (processedCount < selectedCount) {
			loadAndRenderSlide(processedCount);
		} else {

			new SaveFirstSlideTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	/**
	 * Makes a fixed VideoMaker/temp folder, separate from appDirectory.
	 */
	void createTempFolder() {

		String path = Environment.getExternalStorageDirectory().getPath() + "/VideoMaker/temp";

		File dir = new File(path);
		if (!dir.exists()) dir.mkdirs();

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

		// The binding must exist before addBannerAd, which adds into binding.llBanner.
		binding = DataBindingUtil.setContentView(this, R.layout.select_imagelist_layout);

		adHelper = new AdManager(this, this);
		addBannerAd();

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		context = this;

		// The loader is set up before any slide rendering can begin.
		initImageLoader();
		AppState.tileSize = AppState.getWidth();

		createTempFolder();

		appDirectory = Environment.getExternalStorageDirectory().getPath() + "/" + getResources().getString(R.string.app_name);

		scaleMode = 0;

		binding.tvTitle.setText(String.format("Arrange Photos (%d)", AppState.selectedImages.size()));

		binding.dynamicGrid.setOnDragListener(new DynamicGridView.OnDragListener() {
			@Override
			public void onDragStarted(int position) {
			}

			// Moves one path from originalPosition to newPosition by shifting the items between by
			// one place. In [A,B,C,D,E], moving 3 to 1 gives [A,D,B,C,E], and moving 1 to 3 gives
			// [A,C,D,B,E].
			@Override
			public void onItemMoved(int originalPosition, int newPosition) {
				if (originalPosition == newPosition) return;

				if (originalPosition > newPosition) {
					dragBackward = new ArrayList<String>();
					dragBackward.clear();

					dragBackward.add(AppState.selectedImages.get(originalPosition));

					int pos = originalPosition;
					while (pos > newPosition) {
						AppState.selectedImages.set(pos, AppState.selectedImages.get(pos - 1));
						pos--;
					}

					AppState.selectedImages.set(newPosition, dragBackward.get(0));

				} else {

					dragForward = new ArrayList<String>();
					dragForward.clear();

					dragForward.add(AppState.selectedImages.get(originalPosition));
					int pos = originalPosition;
					while (pos < newPosition) {
						AppState.selectedImages.set(pos, AppState.selectedImages.get(pos + 1));
						pos++;
					}
					AppState.selectedImages.set(newPosition, dragForward.get(0));
				}
				adapter.notifyDataSetChanged();
				// Each drag ends after one move.
				binding.dynamicGrid.stopEditing();
			}
		});

		binding.dynamicGrid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// A long press starts drag mode at the pressed item.
				binding.dynamicGrid.startEditing(position);
				return true;
			}
		});

		binding.dynamicGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A tap shows the item's path as a toast.
				Toast.makeText(ImageArrangeGridActivity.this, parent.getAdapter().getItem(position).toString(),
						Toast.LENGTH_SHORT).show();
			}
		});

		binding.llCrop.setOnClickListener(this);
		binding.llFit.setOnClickListener(this);
		binding.llOriginal.setOnClickListener(this);
		binding.ivBack.setOnClickListener(this);
		binding.ivNext.setOnClickListener(this);

		setupGrid();

	}

	/**
	 * super is not called; handleBack decides whether to finish.
	 */
	@Override
	public void onBackPressed() {
		handleBack();
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {

			case R.id.iv_back:
				handleBack();
				break;
			// Rendering starts only after the ad flow reports dismissal; the mode buttons act at
			// once.
			case R.id.iv_next:
				pendingAction = "NEXT";
				adHelper.trackAdEvent(7);
				break;

			case R.id.ll_original:
				setOriginalMode();
				break;

			case R.id.ll_crop:
				setCropMode();
				break;
			case R.id.ll_fit:
				setFitMode();
				break;
			default:
				break;
		}
	}

	/**
	 * Builds the grid adapter and applies the current mode; from onCreate, scaleMode is 0, so the
	 * CENTER_INSIDE branch runs.
	 */
	void setupGrid() {
		adapter = new ImageGridAdapter(ImageArrangeGridActivity.this, AppState.selectedImages, getResources().getInteger(R.integer.column_count));
		adapter.setScaleType(ScaleType.CENTER_INSIDE);
		binding.dynamicGrid.setAdapter(adapter);
		if (scaleMode == 0) {
			AppState.selectedScaleMode = 0;
			adapter.setScaleType(ScaleType.CENTER_INSIDE);
			ScaleTask task = new ScaleTask(this, false);
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			task.setCallback(new ScaleTask.Callback() {
				@Override
				public void onDone() {
					adapter.notifyDataSetInvalidated();
				}
			});
		} else if (scaleMode == 1) {
			adapter.setScaleType(ScaleType.CENTER_CROP);
			AppState.selectedScaleMode = 1;
			ScaleTask task = new ScaleTask(this, true);
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			task.setCallback(new ScaleTask.Callback() {
				@Override
				public void onDone() {
					adapter.notifyDataSetInvalidated();
				}
			});
		} else if (scaleMode == 2) {
			adapter.setScaleType(ScaleType.FIT_XY);
			AppState.selectedScaleMode = 2;
			ScaleTask task = new ScaleTask(this, true);
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			task.setCallback(new ScaleTask.Callback() {
				@Override
				public void onDone() {
					adapter.notifyDataSetInvalidated();
				}
			});
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Only a RESULT_OK reply to request 99 changes anything: the edited file replaces the path at
	 * AppState.editPosition, is scanned, and the grid is rebuilt. A cancelled edit leaves the list
	 * as it was.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			if (requestCode == 99) {

				AppState.selectedImages.set(AppState.editPosition, new File(AppState.croppedImagePath).toString());
				AppState.selectedImages.set(AppState.editPosition, new File(AppState.croppedImagePath).toString());
				scanMediaFile(new File(AppState.croppedImagePath).toString());

				refreshGrid();
			}
		}
	}
}
