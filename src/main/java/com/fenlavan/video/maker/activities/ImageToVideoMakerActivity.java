/*
 * Builds a slideshow video from the photos in the app's temp folder, with a live preview that
 * carries a theme, music, a frame overlay and a color filter, and exports it with FFmpeg.
 * ReloadThemeTask restarts ImageCreatorService to render preview frames into
 * prefManager.generatedFrames. The service's broadcast reaches ServiceCompleteReceiver, which
 * sizes the seek bar and starts PlaybackController, whose handler ticks call nextFrame 30 times
 * per slide. Frame and filter choices live in AppState and feed both the live preview
 * (slideFrameIcon, BitmapTarget) and SaveVideoTask, which waits for the service, optionally
 * filters every frame and builds an ffmpeg command. Music selection, back and save first raise an
 * AdManager event, and onAdDismissed then carries out whichever action pendingAction holds.
 */
package com.fenlavan.video.maker.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlavan.video.maker.R;
import com.fenlavan.video.maker.adapters.HorizontalListView1;
import com.fenlavan.video.maker.adapters.NoOpListener;
import com.fenlavan.video.maker.adapters.ThemeAdapter;
import com.fenlavan.video.maker.helpers.AdManager;
import com.fenlavan.video.maker.helpers.AppState;
import com.fenlavan.video.maker.helpers.AppStorage;
import com.fenlavan.video.maker.helpers.BitmapUtils;
import com.fenlavan.video.maker.helpers.FrameDownloader;
import com.fenlavan.video.maker.helpers.ImageCreatorService;
import com.fenlavan.video.maker.helpers.NetworkCheckTask;
import com.fenlavan.video.maker.helpers.PreferenceManager;
import com.fenlavan.video.maker.helpers.ThemeItem;
import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.slideshow.video.core.callbacks.FrameCallback;
import com.slideshow.video.core.callbacks.FrameListCallback;
import app.databinding.layout.SlideshowBaseBinding;
import com.slideshow.video.core.model.DurationHolder;
import app.video.editor.core.filters.*;
import app.video.editor.core.models.FrameItem;
import com.slideshow.video.core.model.FrameMargins;
import com.slideshow.video.core.model.MusicState;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class ImageToVideoMakerActivity extends Activity implements View.OnClickListener,
        GPUImage.ResponseListener<Bitmap>, FrameCallback, FrameListCallback, AdManager.AdCallback {
    /**
     * Static, so every instance of this activity shares the same list. showFrame reads entries by
     * index and treats an empty list as nothing to show, which leaves the view's current image in
     * place.
     */
    public static ArrayList<Bitmap> frameBitmaps = new ArrayList<Bitmap>();
    public static int selectedThemeIndex;
    /**
     * While true, onBackPressed only hides the frame recycler view and clears this flag instead of
     * leaving the screen. onCreate resets it to false.
     */
    public static boolean listShowing;
    /**
     * Path of the audio used by both the preview and the export. It is either the user's pick from
     * onActivityResult or the theme track that MusicLoadThread copies out. Because it is static,
     * it outlives a single activity instance.
     */
    private static String musicFile;
    /**
     * Path of the app's folder on external storage; onCreate and onResume fill it when it is still
     * null.
     */
    private static String appDirPath = null;
    TextView seekLeftText;
    TextView seekRightText;
    TextView totalSecondsText;
    LinearLayout frameListLayout;
    HorizontalListView1 anim_horizontalScrollView;
    ThemeAdapter themeAdapter;
    ArrayList<LinearLayout> effectLayouts;
    LoadFramesTask loadFramesTask;
    com.nostra13.universalimageloader.core.DisplayImageOptions fileOptions;
    com.nostra13.universalimageloader.core.DisplayImageOptions assetOptions;
    int musicDuration;
    /**
     * Whole seconds typed in the custom speed dialog; it is set to 0 when the dialog is confirmed
     * with an empty field.
     */
    int slideSeconds;
    ArrayList<LinearLayout> frameLayouts;
    ArrayList<String> tempImagePaths;
    com.nostra13.universalimageloader.core.ImageLoader imageLoader;
    private PreferenceManager prefManager;
    SeekBar seekMusic;
    ArrayList<ThemeItem> themeItems;
    /**
     * Seconds of finished video: seconds per slide times (slide count - 1). With 6 slides at 2 s
     * this is 10.0, which is shown as "10.0 Seconds" and handed to ffmpeg's -t option.
     */
    float totalDuration;
    /**
     * Preview step counter, at 30 steps per slide, so step 45 at 2 s a slide is 3 s into the
     * video. The preview seek bar, nextFrame and seekMusicToFrame all read and move it.
     */
    int frameIndex;
    int outputWidth, outputHeight;
    File tempMusicFile;
    /**
     * Width in pixels that applyFrameLayout scales a frame's percentage insets against.
     */
    int frameSize;
    LinearLayout linearLayoutFilter;
    String[] frameAssets;
    /**
     * Index into frameItems, and equally into frameLayouts, of the frame thumb last tapped or
     * restored.
     */
    int selectedFrameIndex;
    /**
     * Position of the selected effect thumb in effectLayouts; 0 is the "none" thumb.
     */
    int selectedEffectIndex;
    ImageView sec_one;
    ImageView sec_two;
    ImageView sec_three;
    ImageView sec_four;
    ImageView sec_five;
    ImageView ivBtnAddMusic;
    ImageView ivBtnMusicClear;
    ImageView ivBtnMusicPlay;
    GPUImage gpuImage;
    Context context;
    String tempPath;
    FFmpeg ffmpeg;
    HorizontalScrollView title_horizontalScrollView;
    RelativeLayout MusicView;
    TextView tvMusicTitle;
    String musicName;
    /**
     * Seconds each slide stays up, kept as text. showFrame parses it with Float.parseFloat, so it
     * must always hold a number such as "2" or "4.0".
     */
    String frameDuration = "2";
    boolean saveRequested = false;

    /**
     * When true, showFrame's end handler resets currentFrameIndex to -1, so the image shown next
     * is the first one.
     */
    boolean restartFrames = false;
    ArrayList<String> timeOptions = null;

    ArrayList<FrameLayout> effectFrames = new ArrayList<>();
    ArrayList<FrameLayout> frameFrames = new ArrayList<>();

    /**
     * 99 is the resting value. onBackPressed hides the list or leaves the screen only in this
     * state; in any other state it only collapses the open panel and sets 99 again.
     */
    int panelState = 99;

    String storageDir = null;
    /**
     * Output file path. SaveVideoTask sets it, and openVideoRunnable passes it on to
     * VideoViewActivity.
     */
    String videoPath = "";

    /**
     * True while the user drags the preview seek bar. During a drag, progress changes drive
     * nextFrame, and nextFrame leaves the bar where the finger puts it.
     */
    boolean tracking = false;
    /**
     * -1 means no frame sequence is stepping. Calling showFrame with the same -1 then shows image
     * index + 1, which is bitmap 0.
     */
    int currentFrameIndex = -1;
    MediaPlayer musicPlayer = null;
    MusicState musicState = new MusicState();
    String userMusicPath = null;
    int seekProgress = 0;
    /**
     * progressRunnable stops polling once the player's position equals this value.
     */
    int zeroPosition = 0;
    int musicPosition;
    /**
     * Filled in onCreate in the same order as effectNames, so effect thumb n maps to filterList[n
     * - 1].
     */
    List<GPUImageFilter> filterList = new ArrayList<>();
    /**
     * Frame choices in thumb order: bundled assets first, then saved frames under
     * filesDir/VideoFrame, then server frames added by onFramesListed.
     */
    ArrayList<FrameItem> frameItems = new ArrayList<>();
    private boolean effectMode;
    /**
     * Counts effect thumbs as they arrive in response. AddNoneEffectTask sets it back to 0 once it
     * finishes.
     */
    private int effectIndex;
    /**
     * Set once the effect thumbnails have been requested, so the filter icon does not build them
     * twice; the music icon and the add-music button clear it.
     */
    private boolean filtersLoaded;
    private AdManager adManager;
    private SlideshowBaseBinding binding;
    private AlertDialog.Builder waitDialogBuilder;
    private AlertDialog waitDialog;
    private ProgressBar waitProgress;
    /**
     * Seconds per slide for the preview clock. The playback tick waits secondsPerFrame * 1000 / 30
     * ms, which is 67 ms at 2 s, so 30 ticks make one slide.
     */
    private float secondsPerFrame = 2.0F;

    private PlaybackController playback = new PlaybackController();

    Handler handler = new Handler();
    /**
     * Posted 500 ms after a successful export. It opens VideoViewActivity on the new file with the
     * origin tag "vmaker", then ends the whole process with System.exit(0).
     */
    Runnable openVideoRunnable = new Runnable() {

        @Override
        public void run() {
            handler.removeCallbacks(openVideoRunnable);
            Intent intent = new Intent(ImageToVideoMakerActivity.this, VideoViewActivity.class);
            intent.putExtra("videourl", videoPath);
            intent.putExtra("fromactivity", "vmaker");
            startActivity(intent);
            System.exit(0);
        }
    };
    /**
     * Registered in onResume and unregistered in onPause, so the completion broadcast is only
     * handled while the activity is in the foreground.
     */
    private ImageToVideoMakerActivity.ServiceCompleteReceiver serviceReceiver = new ServiceCompleteReceiver();

    private MusicProgressHandler musicProgressHandler = new MusicProgressHandler();
    /**
     * Names the action onAdDismissed performs after an ad event: "SELECT_MUSIC", "BACK" or "SAVE".
     * It has to be set before trackAdEvent is called; any other value makes onAdDismissed do
     * nothing.
     */
    private String pendingAction = "";

    /**
     * Polls the track every 500 ms and mirrors its position on seekMusic and seekLeftText. It
     * stops reposting itself once the position equals zeroPosition, and with no player it just
     * shows zeroPosition.
     */
    Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            if (musicPlayer != null) {
                musicPosition = musicPlayer.getCurrentPosition();
                // seekMusic's change listener seeks the player on every progress change, so this
                // update also seeks the player to the position it has just reported.
                seekMusic.setProgress(musicPosition);
                seekLeftText.setText(formatSeconds(musicPosition));
                if (musicPosition != zeroPosition) {
                    handler.postDelayed(progressRunnable, 500);
                    return;
                }
                seekLeftText.setText("00:00");
            } else {
                seekMusic.setProgress(zeroPosition);
                seekLeftText.setText(formatSeconds(zeroPosition));
            }
            handler.removeCallbacks(progressRunnable);
        }
    };

    /**
     * Labels for the effect thumbs, in the same order as filterList; response takes one per thumb
     * by effectIndex.
     */
    String[] effectNames = {"1977", "Amaro", "Hefe", "Hadson", "Inkwell", "Lomo", "Lord Kelvin", "Nashville", "Rise", "Sierra", "Toaster", "Valencia", "Walden", "Xp roll"};

    /**
     * Applies the tapped frame thumb. Its position in frameLayouts is used as its frameItems
     * index, the selection border moves to it, and the preview resets to the first slide.
     */
    View.OnClickListener frameClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            for (int i = 0; i < frameLayouts.size(); i++) {
                if (view == frameLayouts.get(i)) {
                    selectedFrameIndex = i;
                    for (int j = 0; j < frameFrames.size(); j++) {
                        frameFrames.get(j).setBackgroundResource(j == selectedFrameIndex ? R.drawable.selectframe104 : R.drawable.filter_border);
                    }
                    currentFrameIndex = -1;
                    showFrame(binding.slide1Icon, currentFrameIndex, false);
                    frameSelected = false;
                    // Thumb 0 means no frame. AppState.selectedFrame becomes -1, so SaveVideoTask
                    // builds the command without an overlay input, and the overlay view is
                    // cleared.
                    if (i == 0) {
                        AppState.selectedFrame = -1;
                        FrameLayout.LayoutParams pl = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                        binding.slide1Icon.setLayoutParams(pl);
                        binding.slide1Icon.setScaleType(ImageView.ScaleType.FIT_XY);
                        binding.slideFrameIcon.setImageBitmap(null);
                    } else {
                        AppState.selectedFrame = i;

                        FrameItem frameItem = frameItems.get(i);
                        if (frameItem.isAsset) {
                            FrameLayout.LayoutParams pl = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                            binding.slide1Icon.setLayoutParams(pl);
                            binding.slide1Icon.setScaleType(ImageView.ScaleType.FIT_XY);
                            binding.slideFrameIcon.setLayoutParams(pl);
                            binding.slideFrameIcon.setScaleType(ImageView.ScaleType.FIT_XY);
                            try {
                                Bitmap frame = BitmapUtils.loadAssetBitmap(context, frameItem.path.replace("assets://", ""), AppState.size, AppState.size);
                                binding.slideFrameIcon.setImageBitmap(frame);
                                // The old overlay file is removed before the new one is written
                                // below. If decoding throws, applyFrameLayout handles the item
                                // instead and the listener returns.
                                AppStorage.deleteRecursive(AppStorage.frameFile);
                            } catch (IOException e) {
                                applyFrameLayout();
                                return;
                            }
                            // Decodes the frame a second time and writes it as a full-quality PNG
                            // to AppStorage.frameFile, the file SaveVideoTask gives ffmpeg as its
                            // overlay input. Errors here are ignored, so the preview can show a
                            // frame that was never written to that file.
                            try {
                                Bitmap frame = BitmapUtils.loadAssetBitmap(context, frameItem.path.replace("assets://", ""), AppState.size, AppState.size);

                                FileOutputStream fos = new FileOutputStream(AppStorage.frameFile);
                                frame.compress(Bitmap.CompressFormat.PNG, 100, fos);
                                fos.flush();
                                fos.close();
                                frame.recycle();
                                System.gc();
                            } catch (Exception e) {

                            }
                        } else {

                            // A server frame is fetched on the thread pool from its thumb URL's
                            // folder, with "/thumb.png" removed. onFrameStatus, this activity's
                            // FrameCallback method, swaps in the saved local copy when a download
                            // reports success.
                            new FrameDownloader(ImageToVideoMakerActivity.this, frameItem.path.replace("/thumb.png", "")).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }

                    }
                    break;
                }
            }
        }
    };
    View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ImageToVideoMakerActivity.this.onBackPressed();
        }
    };
    /**
     * Stops the frame preview and the track, and records the track length for SaveVideoTask.
     * "SAVE" is stored before the ad event is raised, because onAdDismissed starts the export only
     * when pendingAction holds that value.
     */
    View.OnClickListener saveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            if (frameSelected) {
                currentFrameIndex = -1;
                showFrame(binding.slide1Icon, currentFrameIndex, false);
                binding.previewButtonIcon.setVisibility(View.VISIBLE);
                binding.previewButtonIcon.setImageResource(R.drawable.play);

            }
            if (musicPlayer != null) {
                // Read before pausing so that SaveVideoTask can compare the track length with the
                // video length.
                musicDuration = musicPlayer.getDuration();
                if (musicPlayer.isPlaying()) {
                    musicPlayer.pause();
                }
            }
            playback.stop();

            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            outputWidth = AppState.getWidth();
            outputHeight = AppState.getHeight();
            saveRequested = true;
            pendingAction = "SAVE";
            adManager.trackAdEvent(17);
        }
    };

    Boolean frameSelected = false;
    View.OnClickListener playPauseListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // Toggles the preview clock; PlaybackController also pauses or resumes the track.
            if (playback.isPaused()) {

                playback.play();
            } else {
                playback.pause();
            }

        }
    };
    /**
     * Thumb 0 is "none" and sets AppState.filterIndex to -1. Thumb i picks filterList[i - 1], so
     * the thumb at index 3 selects HefeFilter. The preview then restarts from the first slide so
     * the change is visible.
     */
    View.OnClickListener effectClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            for (int i = 0; i < effectLayouts.size(); i++) {
                if (view == effectLayouts.get(i)) {
                    selectedEffectIndex = i;
                    for (int j = 0; j < effectFrames.size(); j++) {
                        effectFrames.get(j).setBackgroundResource(j == selectedEffectIndex ? R.drawable.selectframe104 : R.drawable.filter_border);
                    }
                    if (i == 0) {
                        AppState.filterIndex = -1;
                    } else {
                        AppState.filterIndex = i - 1;
                    }
                    currentFrameIndex = -1;
                    showFrame(ImageToVideoMakerActivity.this.binding.slide1Icon, currentFrameIndex, false);
                    binding.previewButtonIcon.setVisibility(View.VISIBLE);
                    frameSelected = false;
                    return;
                }
            }

        }
    };

    /**
     * Releases the current player before moving to the music picker. onAdDismissed opens the
     * picker with request code 91 once the ad event ends, and onActivityResult builds a new player
     * from the result.
     */
    View.OnClickListener addMusicListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            filtersLoaded = false;
            if (ImageToVideoMakerActivity.this.frameSelected) {
                ImageToVideoMakerActivity.this.currentFrameIndex = -1;
                ImageToVideoMakerActivity.this.showFrame(ImageToVideoMakerActivity.this.binding.slide1Icon, ImageToVideoMakerActivity.this.currentFrameIndex, false);
                ImageToVideoMakerActivity.this.binding.previewButtonIcon.setVisibility(View.VISIBLE);
                ImageToVideoMakerActivity.this.binding.previewButtonIcon.setImageResource(R.drawable.play);
                ImageToVideoMakerActivity.this.frameSelected = false;
            }
            if (ImageToVideoMakerActivity.this.musicPlayer != null) {
                if (ImageToVideoMakerActivity.this.musicPlayer.isPlaying()) {
                    ImageToVideoMakerActivity.this.musicPlayer.stop();
                }
                ImageToVideoMakerActivity.this.ivBtnMusicPlay.setImageResource(R.drawable.play);
                ImageToVideoMakerActivity.this.musicPlayer.release();
                ImageToVideoMakerActivity.this.musicPlayer = null;
            }


            ImageToVideoMakerActivity.this.pendingAction = "SELECT_MUSIC";
            ImageToVideoMakerActivity.this.adManager.trackAdEvent(16);

        }
    };

    /**
     * Toggles the music preview. Starting seeks to seekMusic's progress, which is in milliseconds
     * since its max is the track length, and starts the 50 ms musicProgressHandler loop. Pausing
     * seeks back to the same point so that the next start resumes there.
     */
    View.OnClickListener musicPlayListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            if (frameSelected) {
                currentFrameIndex = -1;
                showFrame(ImageToVideoMakerActivity.this.binding.slide1Icon, currentFrameIndex, false);
                binding.previewButtonIcon.setVisibility(View.VISIBLE);
                binding.previewButtonIcon.setImageResource(R.drawable.play);
                frameSelected = false;
                if (musicPlayer != null) {
                    if (musicPlayer.isPlaying()) {
                        musicPlayer.pause();
                        musicPlayer.seekTo(seekMusic.getProgress());
                    }
                }
            }

            if (musicPlayer != null) {
                if (musicPlayer.isPlaying()) {
                    musicPlayer.pause();
                    ivBtnMusicPlay.setImageResource(R.drawable.play);
                    musicPlayer.seekTo(seekMusic.getProgress());
                } else {
                    musicPlayer.seekTo(seekMusic.getProgress());
                    musicPlayer.start();
                    ivBtnMusicPlay.setImageResource(R.drawable.pause);
                    musicProgressHandler.schedule();
                }
            }
        }
    };

    /**
     * Drops the user's track. The player is released, the add button comes back and userMusicPath
     * is cleared, so MusicLoadThread falls back to the theme track. musicFile is pointed at the
     * copied theme file when one exists.
     */
    public View.OnClickListener musicClearListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            if (frameSelected) {
                currentFrameIndex = -1;
                showFrame(binding.slide1Icon, currentFrameIndex, false);
                binding.previewButtonIcon.setVisibility(View.VISIBLE);
                binding.previewButtonIcon.setImageResource(R.drawable.play);
                frameSelected = false;
            }
            if (musicPlayer != null) {
                if (musicPlayer.isPlaying()) {
                    musicPlayer.pause();
                }
                ivBtnMusicPlay.setImageResource(R.drawable.play);
                musicPlayer.release();
                musicPlayer = null;
            }
            MusicView.setVisibility(View.GONE);
            ivBtnAddMusic.setVisibility(View.VISIBLE);
            userMusicPath = null;
            if (tempMusicFile != null) musicFile = tempMusicFile.getAbsolutePath();
            // Records that no user music is chosen; onActivityResult sets it back to true after a
            // successful pick.
            PreferenceManager.saveMusicEnabled(false);
        }
    };

    public ImageToVideoMakerActivity() {
        new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (frameSelected) {
                    currentFrameIndex = -1;
                    showFrame(binding.slide1Icon, currentFrameIndex, false);
                    binding.previewButtonIcon.setVisibility(View.VISIBLE);
                    binding.previewButtonIcon.setImageResource(R.drawable.play);
                }
                if (musicPlayer != null && musicPlayer.isPlaying()) {
                    musicPlayer.pause();
                    ivBtnMusicPlay.setImageResource(R.drawable.play);
                    musicPlayer.seekTo(seekMusic.getProgress());
                }
            }
        };
    }

    /**
     * Turns milliseconds into "mm:ss". For 125 000 ms this is 2 minutes and 125 - 120 = 5 seconds,
     * giving "02:05". Minutes are not wrapped, so 3 720 000 ms shows as "62:00".
     */
    @SuppressLint("NewApi")
    private String formatSeconds(long millis) {
        return String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(millis),
                TimeUnit.MILLISECONDS.toSeconds(millis)
                        - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis))
        );
    }

    /**
     * Shows one bitmap from frameBitmaps on the view for frameDuration seconds, passed through the
     * selected filter when AppState.filterIndex is not -1. It then moves to the next bitmap from
     * the animation's end callback, so a run from index 0 steps through the whole list one slide
     * at a time.
     */
    private void showFrame(final ImageView view, final int index, final boolean repeat) {
        float frameTime = Float.parseFloat(frameDuration);
        int duration = (int) (frameTime * 1000);
        view.setVisibility(View.INVISIBLE);
        // A new index shows frameBitmaps[index]. When index equals currentFrameIndex, the image at
        // index + 1 is shown instead; callers reset by passing -1 with currentFrameIndex at -1,
        // which lands on bitmap 0.
        if (this.currentFrameIndex != index) {
            if (frameBitmaps.size() > 0) {
                if (AppState.filterIndex != -1) {
                    gpuImage.setFilter(filterList.get(AppState.filterIndex));
                    gpuImage.setImage(frameBitmaps.get(index));
                    view.setImageBitmap(gpuImage.getBitmapWithFilterApplied());

                } else {
                    view.setImageBitmap(frameBitmaps.get(index));
                }
            }
        } else {
            if (frameBitmaps.size() > 0) {
                if (AppState.filterIndex != -1) {
                    gpuImage.setFilter(filterList.get(AppState.filterIndex));
                    gpuImage.setImage(frameBitmaps.get(index + 1));
                    view.setImageBitmap(gpuImage.getBitmapWithFilterApplied());
                } else {
                    view.setImageBitmap(frameBitmaps.get(index + 1));
                }
            }
        }
        // The fade-in lasts 0 ms and the 1 ms fade-out starts after the slide duration, so the set
        // ends about when the slide's time is up. With frameDuration "2", the fade-out starts at
        // 2000 ms.
        final Animation in = new AlphaAnimation(0.0f, 1.0f);
        in.setInterpolator(new DecelerateInterpolator());
        in.setDuration(0);
        final Animation out = new AlphaAnimation(1.0f, 0.0f);
        out.setInterpolator(new AccelerateInterpolator());
        out.setStartOffset(duration + 0);
        out.setDuration(1);
        AnimationSet animationSet = new AnimationSet(false);
        animationSet.addAnimation(in);
        animationSet.addAnimation(out);
        animationSet.setRepeatCount(1);
        view.setAnimation(animationSet);
        animationSet.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // For a new index the chain continues: currentFrameIndex takes this index and the
                // next bitmap is shown, until the last one, at index size - 1, has played.
                if (currentFrameIndex != index) {

                    // Step on to the next frame while there are frames left
                    if (frameBitmaps.size() - 1 > index) {
                        currentFrameIndex = index;
                        showFrame(view, index + 1, repeat);
                        return;
                    }

                    // After the last bitmap, a repeating run starts again at 0. In every case the
                    // state is then reset, and slide1Icon is made visible showing bitmap 0,
                    // filtered if a filter is selected.
                    if (repeat) {
                        showFrame(view, 0, repeat);
                    }

                    currentFrameIndex = -1;
                    frameSelected = false;
                    binding.slide1Icon.setVisibility(View.VISIBLE);
                    if (frameBitmaps.size() <= 0)
                        return;
                    if (AppState.filterIndex != -1) {
                        gpuImage.setFilter(filterList.get(AppState.filterIndex));
                        gpuImage.setImage(frameBitmaps.get(0));
                        binding.slide1Icon.setImageBitmap(gpuImage.getBitmapWithFilterApplied());
                    } else {
                        binding.slide1Icon.setImageBitmap(frameBitmaps.get(0));
                    }
                } else {
                    // After a -1 reset the view becomes visible again and shows the bitmap after
                    // currentFrameIndex, which is bitmap 0 while that index stays -1 or
                    // restartFrames forces it back there.
                    binding.slide1Icon.setVisibility(View.VISIBLE);
                    if (restartFrames) {
                        currentFrameIndex = -1;
                    }
                    if (frameBitmaps.size() > 0) {
                        if (AppState.filterIndex != -1) {
                            gpuImage.setFilter(filterList.get(AppState.filterIndex));
                            gpuImage.setImage(frameBitmaps.get(currentFrameIndex + 1));
                            binding.slide1Icon.setImageBitmap(gpuImage.getBitmapWithFilterApplied());


                        } else {
                            binding.slide1Icon.setImageBitmap(frameBitmaps.get(currentFrameIndex + 1));
                        }
                    }
                }


            }
        });
    }

    /**
     * Runs an ffmpeg argument array asynchronously through the library's response handler. A
     * failure callback and an exception thrown by execute both close the wait dialog and show
     * "Video creation failed".
     */
    private void runCommand(String[] command) {
        try {
            ffmpeg.execute(command, new ExecuteBinaryResponseHandler() {
                @Override
                public void onFailure(String message) {
                    if (waitDialog != null && waitDialog.isShowing()) {
                        waitDialog.dismiss();
                    }
                    Toast.makeText(context, "Video creation failed", Toast.LENGTH_LONG).show();
                }

                @Override
                public void onProgress(String message) {
                }

                @Override
                public void onStart() {

                }

                @Override
                public void onFinish() {
                }

                @Override
                public void onSuccess(String message) {
                    // On success the working files are removed: .jpg and .png files in the app
                    // folder, temp and edittmpzoom, the copied theme track, and .mp3 files in
                    // music. The theme's temp frames are deleted on a separate thread, and the
                    // counter preference is reset to 0.
                    deleteFrames(storageDir);
                    deleteFrames(storageDir + "/temp");
                    deleteFrames(storageDir + "/edittmpzoom");
                    AppStorage.deleteRecursive(tempMusicFile);
                    deleteMusicFiles(storageDir + "/music/");
                    deleteAsync(prefManager.theme.toString());
                    PreferenceManager.saveCounter(0);
                    File videoFile = new File(videoPath);
                    // Tells the media scanner about the new file so it enters the media store,
                    // then schedules the viewer to open 500 ms later.
                    MediaScannerConnection.scanFile(context, new String[]{videoFile.getAbsolutePath()}, new String[]{"mp4"}, null);
                    handler.postDelayed(openVideoRunnable, 500);
                    if (waitDialog != null) {
                        if (waitDialog.isShowing()) {
                            waitDialog.dismiss();
                        }
                    }
                }

            });
        } catch (Exception e) {
            // execute can throw before any callback runs. The message goes through runOnUiThread
            // because this method is called from SaveVideoTask's background thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (waitDialog != null && waitDialog.isShowing()) {
                        waitDialog.dismiss();
                    }
                    Toast.makeText(context, "Video creation failed", Toast.LENGTH_LONG).show();
                }
            });
        }

    }

    /**
     * Deletes the temp data stored under the given theme key on a plain background thread, without
     * waiting for it to finish.
     */
    private void deleteAsync(String key) {
        new Thread() {
            public void run() {
                AppStorage.deleteTemp(key);
            }
        }.start();
    }

    /**
     * Collects slide paths in name order, since sorting File objects compares their paths, so
     * slide_00001.jpg comes before slide_00002.jpg. slide_00000.jpg is left out of both lists. A
     * missing or empty folder leaves tempImagePaths empty and AppState.slideImages unchanged.
     */
    private void loadTempImages(String folder) {
        tempImagePaths = new ArrayList<>();
        if (new File(folder).exists()) {
            File[] slideFiles = new File(folder).listFiles();
            if (slideFiles != null) Arrays.sort(slideFiles);
            if (slideFiles != null && slideFiles.length > 0)

                for (File slideFile : slideFiles) {
                    if (slideFile.getName().equals("slide_00000.jpg")) {
                        continue;
                    }
                    tempImagePaths.add(slideFile.getAbsolutePath());
                    AppState.slideImages.add(slideFile.getAbsolutePath());

                }
        }
    }

    /**
     * Deletes only .jpg and .png files directly inside the folder. Subfolders and other files are
     * kept, and a missing folder is ignored.
     */
    private void deleteFrames(String deleteTmp) {
        File tmp = new File(deleteTmp);
        if (tmp.exists()) {
            File[] frames = tmp.listFiles();
            if (frames != null) {
                for (File frame : frames) {
                    if (frame.getName().endsWith(".jpg") || frame.getName().endsWith(".png")) {
                        frame.delete();
                    }
                }
            }
        }
    }

    /**
     * Same as deleteFrames, except that images whose names start with "crop" are kept.
     */
    private void deleteFramesExceptCrop(String folderPath) {
        File folder = new File(folderPath);

        if (folder.exists()) {
            File[] files = folder.listFiles();
            if (files != null) {
                for (File file : files) {
                    if ((file.getName().endsWith(".jpg") || file.getName().endsWith(".png")) && !file.getName().startsWith("crop")) {
                        file.delete();
                    }
                }
            }
        }
    }


    /**
     * Deletes only .mp3 files directly inside the folder; a missing folder is ignored.
     */
    private void deleteMusicFiles(String deleteTmp) {
        File tmp = new File(deleteTmp);
        if (tmp.exists()) {
            File[] frames = tmp.listFiles();
            if (frames != null) {
                for (File frame : frames) {
                    if (frame.getName().endsWith(".mp3")) {
                        frame.delete();
                    }
                }
            }
        }
    }


    /**
     * Back first stops any frame preview. In the resting panel state it pauses the track, then
     * either hides the frame list if it is showing, or clears the tmp folder (keeping "crop"
     * files), resets the filter and pending frame, and leaves through goBack. With another panel
     * open it only pauses the track and collapses that panel.
     */
    @Override
    public void onBackPressed() {
        AppState.backMode = 2;
        if (frameSelected) {

            this.currentFrameIndex = -1;
            this.showFrame(this.binding.slide1Icon, this.currentFrameIndex, false);
            this.binding.previewButtonIcon.setVisibility(View.VISIBLE);
            this.binding.previewButtonIcon.setImageResource(R.drawable.play);
            frameSelected = false;
        }
        if (panelState == 99) {
            if (musicPlayer != null) {
                if (musicPlayer.isPlaying()) {
                    musicPlayer.pause();
                    ivBtnMusicPlay.setImageResource(R.drawable.play);
                    musicPlayer.seekTo(seekMusic.getProgress());
                }
            }

            if (ImageToVideoMakerActivity.listShowing) {
                this.binding.recyclerView.setVisibility(View.GONE);
                ImageToVideoMakerActivity.listShowing = false;
            } else {
                storageDir = Environment.getExternalStorageDirectory().getPath() + "/" + getResources().getString(R.string.app_name) + "/tmp";
                deleteFramesExceptCrop(storageDir);
                AppState.filterIndex = -1;
                AppState.pendingFrame = null;
                goBack();

            }
        } else {

            if (musicPlayer != null) {
                if (musicPlayer.isPlaying()) {
                    musicPlayer.pause();
                    ivBtnMusicPlay.setImageResource(R.drawable.play);
                    musicPlayer.seekTo(seekMusic.getProgress());
                }
            }
            panelState = 99;


            if (binding.hsLayout.getChildCount() > 0)
                binding.hsLayout.removeAllViews();
            this.binding.recyclerView.setVisibility(View.GONE);
        }


    }


    /**
     * Activity-level click handler. A tap on one of the frame thumbs clears hsLayout, stops the
     * frame preview and pauses the track at the seek bar's position; any other view is ignored.
     */
    @Override
    public void onClick(View v) {
        for (int i = 0; i < frameLayouts.size(); i++) {
            if (v == frameLayouts.get(i)) {
                if (binding.hsLayout.getChildCount() > 0)
                    binding.hsLayout.removeAllViews();
                if (frameSelected) {
                    this.currentFrameIndex = -1;
                    this.showFrame(this.binding.slide1Icon, this.currentFrameIndex, false);

                    this.binding.previewButtonIcon.setImageResource(R.drawable.play);
                    frameSelected = false;

                }
                if (musicPlayer != null) {
                    if (musicPlayer.isPlaying()) {
                        musicPlayer.pause();
                        ivBtnMusicPlay.setImageResource(R.drawable.play);
                        musicPlayer.seekTo(seekMusic.getProgress());
                    }
                }
                break;
            }
        }
    }

    @SuppressLint("InvalidWakeLockTag")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets the layout draw beyond the window's normal bounds, under the system bars.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

        this.binding = DataBindingUtil.setContentView(this, R.layout.activity_storymaker);

        // The binding must exist before loadBannerAd adds the banner to bannerLayout, and
        // adManager must exist before that call.
        adManager = new AdManager(this, this);
        loadBannerAd();
        ffmpeg = FFmpeg.getInstance(getApplicationContext());
        initAdsSdk();
        context = this;
        listShowing = false;
        AppState.filterIndex = -1;
        AppState.selectedFrame = -1;
        // Views and their listeners are bound before anything below reads the fields they fill.
        bindViews();
        PreferenceManager.saveMusicEnabled(false);
        this.gpuImage = new GPUImage(this.context);
        // In the order of effectNames: thumbnail n selects filterList[n - 1].
        filterList.addAll(Arrays.asList(new Filter1977(context), new AmaroFilter(context), new HefeFilter(context), new HadsonFilter(context),
                new InkwellFilter(context), new LomoFilter(context), new LordKelvinFilter(context), new NashvilleFilter(context), new RiseFilter(context),
                new SierraFilter(context), new ToasterFilter(context), new ValenciaFilter(context), new WaldenFilter(context), new XpRollFilter(context)));

        RelativeLayout layoutToolbar = (RelativeLayout) findViewById(R.id.layoutToolbar);
        // Every ThemeItem becomes an entry in the horizontal theme list, in the enum's declared
        // order.
        themeItems = new ArrayList<>(Arrays.asList(ThemeItem.values()));
        themeAdapter = new ThemeAdapter(this, themeItems);
        anim_horizontalScrollView.setAdapter(themeAdapter);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        binding.slide1Icon.setLayoutParams(params);
        binding.slide1Icon.setScaleType(ImageView.ScaleType.FIT_XY);
        // Slides are read from the app's temp folder. AppState.slideImages must not be empty after
        // this, because Glide loads entry 0 on the next line.
        tempPath = Environment.getExternalStorageDirectory().getPath() + "/" + getResources().getString(R.string.app_name) + "/temp";
        AppState.slideImages.clear();
        loadTempImages(tempPath);
        com.bumptech.glide.Glide.with(this).load(AppState.slideImages.get(0)).into(binding.slide1Icon);
        // Starts frame generation for the saved theme; the preview begins once the service's
        // broadcast arrives.
        new ReloadThemeTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        binding.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {


            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // nextFrame increments frameIndex after loading, so dragging to step 45 loads
                // frame 45 and leaves frameIndex at 46.
                frameIndex = progress;
                if (tracking) {
                    seekBar.setProgress(frameIndex);
                    nextFrame();
                    seekMusicToFrame();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                tracking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                tracking = false;
            }
        });

        binding.progressView.addListener(new NoOpListener() {
            @Override
            public void onAnimationReset() {
            }

            @Override
            public void onProgressUpdate(float value) {
            }

            @Override
            public void onModeChanged(boolean playing) {
            }

            @Override
            public void onProgressUpdateEnd(float value) {
            }
        });

        binding.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {


            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only changes made while the user is dragging move the preview and the track;
                // changes made from code just update frameIndex.
                frameIndex = progress;
                if (tracking) {
                    seekBar.setProgress(frameIndex);
                    nextFrame();
                    seekMusicToFrame();
                }

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                tracking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                tracking = false;
            }
        });

        this.currentFrameIndex = -1;
        // Resets the frame state to -1 so the first photo is shown.
        showFrame(this.binding.slide1Icon, this.currentFrameIndex, false);
        this.frameSelected = false;
        this.filtersLoaded = false;
        // The frame thumbs are loaded only while the list is still empty.
        if (this.frameListLayout.getChildCount() < 1) {
            this.loadFramesTask = new LoadFramesTask();
            this.loadFramesTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        this.binding.animLayout.setVisibility(View.VISIBLE);

        this.tempImagePaths = new ArrayList<>();
        this.timeOptions = new ArrayList<>();
        timeOptions.add("1s");
        timeOptions.add("2s");
        timeOptions.add("3s");
        timeOptions.add("4s");
        timeOptions.add("5s");
        timeOptions.add("6s");
        timeOptions.add("7s");
        timeOptions.add("8s");
        timeOptions.add("9s");

        storageDir = Environment.getExternalStorageDirectory().getPath() + "/" + getResources().getString(R.string.app_name);


        int w = AppState.displayWidth;

        // Display width minus 15/480 of itself. At 1080 px this is 1080 - 16200 / 480 = 1080 - 33
        // = 1047 px.
        frameSize = w - ((w * 15) / 480);
        AppState.getWidth();
        AppState.getHeight();
        // The output is square: AppState.size takes the height reported by AppState, and frames
        // are decoded at that size.
        AppState.size = AppState.getHeight();
        AppState.slideMode = 1;


        this.initImageLoader();


        appDirPath = Environment.getExternalStorageDirectory().getPath() + "/" + getResources().getString(R.string.app_name);


        setupFrameRecycler();
        // Only a different theme triggers work: the old theme's temp data is deleted, the new
        // choice is saved, playback and caches are reset, and frames are generated again for it.
        anim_horizontalScrollView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (themeItems.get(position) != prefManager.theme) {
                    deleteAsync(prefManager.theme.toString());
                    prefManager.theme = themeItems.get(position);
                    prefManager.saveTheme(prefManager.theme.toString());
                    resetAll();
                    ImageToVideoMakerActivity.selectedThemeIndex = position;
                    themeAdapter.notifyDataSetChanged();

                    new ReloadThemeTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }
        });

        // Toggles the filter panel and hides the other panels when it opens.
        binding.filterIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (binding.filterLayout.getVisibility() == View.VISIBLE) {
                    binding.filterLayout.setVisibility(View.GONE);
                } else {
                    binding.timeLayout.setVisibility(View.GONE);
                    binding.musicLayout.setVisibility(View.GONE);
                    binding.themeLayout.setVisibility(View.GONE);
                    binding.animLayout.setVisibility(View.GONE);
                    binding.filterLayout.setVisibility(View.VISIBLE);
                }

                title_horizontalScrollView.setVisibility(View.VISIBLE);
                linearLayoutFilter.setVisibility(View.VISIBLE);

                currentFrameIndex = -1;
                showFrame(binding.slide1Icon, currentFrameIndex, false);
                frameSelected = false;
                // Effect thumbnails are built once. AddNoneEffectTask runs only when they are not
                // yet loaded and the container is still empty.
                if (!filtersLoaded) {
                    if (linearLayoutFilter.getChildCount() < 1) {
                        new AddNoneEffectTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                }
                filtersLoaded = true;

            }
        });
        // Shows themeLayout and hides the music, time, filter and animation panels; a second tap
        // while themeLayout is showing hides it.
        binding.frameIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                resetIconStates();
                binding.frameIcon.setImageResource(R.drawable.frame_presed);

                View hiddenView;
                if (binding.themeLayout.getVisibility() == View.VISIBLE) {
                    hiddenView = binding.themeLayout;
                } else {
                    binding.themeLayout.setVisibility(View.VISIBLE);
                    binding.musicLayout.setVisibility(View.GONE);
                    binding.timeLayout.setVisibility(View.GONE);
                    binding.filterLayout.setVisibility(View.GONE);
                    hiddenView = binding.animLayout;
                }
                hiddenView.setVisibility(View.GONE);

            }
        });

        // Shows the music panel and hides the others, or hides it on a second tap. A running frame
        // preview is stopped first.
        binding.musicIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetIconStates();
                binding.musicIcon.setImageResource(R.drawable.music_presed);
                filtersLoaded = false;
                if (frameSelected) {
                    currentFrameIndex = -1;
                    showFrame(binding.slide1Icon, currentFrameIndex, false);
                    binding.previewButtonIcon.setVisibility(View.VISIBLE);
                    binding.previewButtonIcon.setImageResource(R.drawable.play);
                    frameSelected = false;
                }

                View hiddenView;
                if (binding.musicLayout.getVisibility() == View.VISIBLE) {
                    hiddenView = binding.musicLayout;
                } else {
                    binding.musicLayout.setVisibility(View.VISIBLE);
                    binding.timeLayout.setVisibility(View.GONE);
                    binding.filterLayout.setVisibility(View.GONE);
                    binding.themeLayout.setVisibility(View.GONE);
                    hiddenView = binding.animLayout;
                }
                hiddenView.setVisibility(View.GONE);
            }
        });
        // 2 s per slide is the starting highlight.
        this.sec_one.setImageResource(R.drawable.two_presed);
        this.sec_two.setImageResource(R.drawable.four);
        this.sec_three.setImageResource(R.drawable.six);
        this.sec_four.setImageResource(R.drawable.eight);
        this.sec_five.setImageResource(R.drawable.blank);

        // Preset of 2 s per slide. The speed is saved and the total recalculated (6 slides give 2
        // * 5 = 10.0 s). The preview rewinds to step 0 and resumes if paused, the track pauses at
        // the seek bar's position, and this button is highlighted.
        this.sec_one.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int photoCount = frameBitmaps != null ? frameBitmaps.size() : 0;
                secondsPerFrame = 2.0F;
                prefManager.setSpeed(secondsPerFrame);
                totalDuration = prefManager.getSpeed() * (AppState.slideImages.size() - 1);
                binding.seekBar.setProgress(0);
                if (playback.paused) {
                    playback.play();
                }
                totalSecondsText.setText(totalDuration + " Seconds");
                if (frameSelected) {
                    currentFrameIndex = -1;
                    showFrame(binding.slide1Icon, currentFrameIndex, false);
                    binding.previewButtonIcon.setImageResource(R.drawable.play);
                    frameSelected = false;
                }
                if (musicPlayer != null) {
                    if (musicPlayer.isPlaying()) {
                        musicPlayer.pause();
                        ivBtnMusicPlay.setImageResource(R.drawable.play);
                        musicPlayer.seekTo(seekMusic.getProgress());
                    }
                }
                ImageToVideoMakerActivity.this.frameDuration = "" + secondsPerFrame;
                if (ImageToVideoMakerActivity.frameBitmaps != null) {
                    photoCount = ImageToVideoMakerActivity.frameBitmaps.size();
                }
                try {
                    binding.endVideoText.setText("" + ImageToVideoMakerActivity.this.formatSeconds((long) (totalDuration * 1000)));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                sec_one.setImageResource(R.drawable.two_presed);
                sec_two.setImageResource(R.drawable.four);
                sec_three.setImageResource(R.drawable.six);
                sec_four.setImageResource(R.drawable.eight);
                sec_five.setImageResource(R.drawable.blank);
            }
        });

        // Preset of 4 s per slide, the same steps as the 2 s button. With 6 slides the total is
        // 20.0 s and the end label reads "00:20".
        this.sec_two.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int photoCount = frameBitmaps != null ? frameBitmaps.size() : 0;
                secondsPerFrame = 4.0F;
                prefManager.setSpeed(secondsPerFrame);
                totalDuration = prefManager.getSpeed() * (AppState.slideImages.size() - 1);
                binding.seekBar.setProgress(0);
                if (playback.paused) {
                    playback.play();
                }
                totalSecondsText.setText(totalDuration + " Seconds");
                if (frameSelected) {
                    currentFrameIndex = -1;
                    showFrame(binding.slide1Icon, currentFrameIndex, false);
                    binding.previewButtonIcon.setImageResource(R.drawable.play);
                    frameSelected = false;
                }
                if (musicPlayer != null) {
                    if (musicPlayer.isPlaying()) {
                        musicPlayer.pause();
                        ivBtnMusicPlay.setImageResource(R.drawable.play);
                        musicPlayer.seekTo(seekMusic.getProgress());
                    }
                }
                frameDuration = secondsPerFrame + "";
                if (frameBitmaps != null) {
                    photoCount = frameBitmaps.size();
                }
                try {
                    binding.endVideoText.setText("" + ImageToVideoMakerActivity.this.formatSeconds((long) (totalDuration * 1000)));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                sec_one.setImageResource(R.drawable.two);
                sec_two.setImageResource(R.drawable.four_presed);
                sec_three.setImageResource(R.drawable.six);
                sec_four.setImageResource(R.drawable.eight);
                sec_five.setImageResource(R.drawable.blank);
            }
        });
        // Preset of 6 s per slide; with 6 slides the total is 30.0 s and the end label reads
        // "00:30".
        this.sec_three.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int photoCount = frameBitmaps != null ? frameBitmaps.size() : 0;
                secondsPerFrame = 6.0F;
                prefManager.setSpeed(secondsPerFrame);
                totalDuration = prefManager.getSpeed() * (AppState.slideImages.size() - 1);
                binding.seekBar.setProgress(0);
                if (playback.paused) {
                    playback.play();
                }
                totalSecondsText.setText(totalDuration + " Seconds");
                if (frameSelected) {
                    currentFrameIndex = -1;
                    showFrame(binding.slide1Icon, currentFrameIndex, false);
                    binding.previewButtonIcon.setImageResource(R.drawable.play);
                    frameSelected = false;
                }
                if (musicPlayer != null) {
                    if (musicPlayer.isPlaying()) {
                        musicPlayer.pause();
                        ivBtnMusicPlay.setImageResource(R.drawable.play);
                        musicPlayer.seekTo(seekMusic.getProgress());
                    }
                }
                frameDuration = secondsPerFrame + "";
                if (frameBitmaps != null) {
                    photoCount = frameBitmaps.size();
                }
                try {
                    binding.endVideoText.setText("" + ImageToVideoMakerActivity.this.formatSeconds((long) (totalDuration * 1000)));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                sec_one.setImageResource(R.drawable.two);
                sec_two.setImageResource(R.drawable.four);
                sec_three.setImageResource(R.drawable.six_presed);
                sec_four.setImageResource(R.drawable.eight);
                sec_five.setImageResource(R.drawable.blank);
            }
        });
        // Preset of 8 s per slide; with 6 slides the total is 40.0 s and the end label reads
        // "00:40".
        this.sec_four.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int photoCount = frameBitmaps != null ? frameBitmaps.size() : 0;
                secondsPerFrame = 8.0F;
                prefManager.setSpeed(secondsPerFrame);
                totalDuration = prefManager.getSpeed() * (AppState.slideImages.size() - 1);
                binding.seekBar.setProgress(0);
                if (playback.paused) {
                    playback.play();
                }
                totalSecondsText.setText(totalDuration + " Seconds");
                if (frameSelected) {
                    currentFrameIndex = -1;
                    showFrame(binding.slide1Icon, currentFrameIndex, false);
                    binding.previewButtonIcon.setImageResource(R.drawable.play);
                    frameSelected = false;
                }
                if (musicPlayer != null) {
                    if (musicPlayer.isPlaying()) {
                        musicPlayer.pause();
                        ivBtnMusicPlay.setImageResource(R.drawable.play);
                        musicPlayer.seekTo(seekMusic.getProgress());
                    }
                }
                frameDuration = secondsPerFrame + "";
                if (frameBitmaps != null) {
                    photoCount = frameBitmaps.size();
                }
                try {
                    binding.endVideoText.setText("" + ImageToVideoMakerActivity.this.formatSeconds((long) (totalDuration * 1000)));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                sec_one.setImageResource(R.drawable.two);
                sec_two.setImageResource(R.drawable.four);
                sec_three.setImageResource(R.drawable.six);
                sec_four.setImageResource(R.drawable.eight_presed);
                sec_five.setImageResource(R.drawable.blank);
            }
        });
        // Custom speed: highlights this button, stops the previews and opens a dialog where the
        // user types whole seconds per slide.
        this.sec_five.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {

                sec_one.setImageResource(R.drawable.two);
                sec_two.setImageResource(R.drawable.four);
                sec_three.setImageResource(R.drawable.six);
                sec_four.setImageResource(R.drawable.eight);
                sec_five.setImageResource(R.drawable.blank_presed);
                if (frameSelected) {
                    currentFrameIndex = -1;
                    showFrame(binding.slide1Icon, currentFrameIndex, false);
                    binding.previewButtonIcon.setImageResource(R.drawable.play);
                    frameSelected = false;
                }
                if (musicPlayer != null) {
                    if (musicPlayer.isPlaying()) {
                        musicPlayer.pause();
                        ivBtnMusicPlay.setImageResource(R.drawable.play);
                        musicPlayer.seekTo(seekMusic.getProgress());
                    }
                }
                final AlertDialog alertDialog = new AlertDialog.Builder(ImageToVideoMakerActivity.this).create();
                LayoutInflater inflater = LayoutInflater.from(ImageToVideoMakerActivity.this);
                View dialogview = inflater.inflate(R.layout.dialog_speed, null);
                alertDialog.setView(dialogview);
                final EditText input = (EditText) dialogview.findViewById(R.id.alert_editslide);
                ImageView btn = (ImageView) dialogview.findViewById(R.id.btn_dialog);
                ImageView cancel = (ImageView) dialogview.findViewById(R.id.btn_cancel);
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int photoCount;
                        // An empty field behaves like the 2 s preset and sets slideSeconds to 0.
                        if (input.getText().toString().length() == 0) {
                            photoCount = ImageToVideoMakerActivity.frameBitmaps != null ? ImageToVideoMakerActivity.frameBitmaps.size() : 0;
                            secondsPerFrame = 2.0F;
                            prefManager.setSpeed(secondsPerFrame);
                            totalDuration = prefManager.getSpeed() * (AppState.slideImages.size() - 1);
                            binding.seekBar.setProgress(0);
                            if (playback.paused) {
                                playback.play();
                            }
                            totalSecondsText.setText(totalDuration + " Seconds");
                            if (frameSelected) {
                                currentFrameIndex = -1;
                                showFrame(binding.slide1Icon, currentFrameIndex, false);
                                binding.previewButtonIcon.setImageResource(R.drawable.play);
                                frameSelected = false;
                            }
                            if (musicPlayer != null) {
                                if (musicPlayer.isPlaying()) {
                                    musicPlayer.pause();
                                    ivBtnMusicPlay.setImageResource(R.drawable.play);
                                    musicPlayer.seekTo(seekMusic.getProgress());
                                }
                            }
                            frameDuration = secondsPerFrame + "";
                            if (ImageToVideoMakerActivity.frameBitmaps != null) {
                                photoCount = ImageToVideoMakerActivity.frameBitmaps.size();
                            }
                            try {
                                binding.endVideoText.setText("" + ImageToVideoMakerActivity.this.formatSeconds((long) (totalDuration * 1000)));
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                            slideSeconds = 0;
                        } else {
                            // Otherwise the text is read as whole seconds per slide. "5" with 6
                            // slides gives 25.0 s, and slideSeconds keeps 5.
                            frameDuration = input.getText().toString();
                            prefManager.setSpeed((float) Integer.parseInt(frameDuration));
                            photoCount = ImageToVideoMakerActivity.frameBitmaps != null ? ImageToVideoMakerActivity.frameBitmaps.size() : 0;
                            int newSeconds = Integer.parseInt(frameDuration);
                            secondsPerFrame = newSeconds;
                            prefManager.setSpeed(secondsPerFrame);
                            totalDuration = prefManager.getSpeed() * (AppState.slideImages.size() - 1);
                            binding.seekBar.setProgress(0);
                            if (playback.paused) {
                                playback.play();
                            }
                            totalSecondsText.setText(totalDuration + " Seconds");
                            if (frameSelected) {
                                currentFrameIndex = -1;
                                showFrame(binding.slide1Icon, currentFrameIndex, false);
                                binding.previewButtonIcon.setImageResource(R.drawable.play);
                                frameSelected = false;
                            }
                            if (musicPlayer != null) {
                                if (musicPlayer.isPlaying()) {
                                    musicPlayer.pause();
                                    ivBtnMusicPlay.setImageResource(R.drawable.play);
                                    musicPlayer.seekTo(seekMusic.getProgress());
                                }
                            }
                            frameDuration = "" + secondsPerFrame;
                            if (ImageToVideoMakerActivity.frameBitmaps != null) {
                                photoCount = ImageToVideoMakerActivity.frameBitmaps.size();
                            }
                            try {
                                binding.endVideoText.setText("" + ImageToVideoMakerActivity.this.formatSeconds((long) (totalDuration * 1000)));
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                            slideSeconds = Integer.parseInt(input.getText().toString());
                        }
                        alertDialog.dismiss();
                    }
                });
                // Cancel also applies 2 s per slide, but it does not rewind the preview seek bar.
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alertDialog.dismiss();
                        int photoCount = ImageToVideoMakerActivity.frameBitmaps != null ? ImageToVideoMakerActivity.frameBitmaps.size() : 0;
                        secondsPerFrame = 2.0F;
                        prefManager.setSpeed(secondsPerFrame);
                        totalDuration = prefManager.getSpeed() * (AppState.slideImages.size() - 1);
                        if (playback.paused) {
                            playback.play();
                        }
                        totalSecondsText.setText(totalDuration + " Seconds");
                        if (frameSelected) {
                            currentFrameIndex = -1;
                            showFrame(binding.slide1Icon, currentFrameIndex, false);
                            binding.previewButtonIcon.setImageResource(R.drawable.play);
                            frameSelected = false;
                        }
                        if (musicPlayer != null) {
                            if (musicPlayer.isPlaying()) {
                                musicPlayer.pause();
                                ivBtnMusicPlay.setImageResource(R.drawable.play);
                                musicPlayer.seekTo(seekMusic.getProgress());
                            }
                        }
                        frameDuration = secondsPerFrame + "";
                        if (ImageToVideoMakerActivity.frameBitmaps != null) {
                            photoCount = ImageToVideoMakerActivity.frameBitmaps.size();
                        }
                        try {
                            binding.endVideoText.setText("" + ImageToVideoMakerActivity.this.formatSeconds((long) (totalDuration * 1000)));
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                });
                alertDialog.show();
                // Only the dialog's own buttons close it.
                alertDialog.setCancelable(false);
            }
        });

        // Shows the time panel and hides the others, or hides it on a second tap.
        this.binding.timeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetIconStates();
                binding.timeIcon.setImageResource(R.drawable.time_presed);
                View hiddenView;
                if (binding.timeLayout.getVisibility() == View.VISIBLE) {
                    hiddenView = binding.timeLayout;
                } else {
                    binding.timeLayout.setVisibility(View.VISIBLE);
                    binding.musicLayout.setVisibility(View.GONE);
                    binding.filterLayout.setVisibility(View.GONE);
                    binding.themeLayout.setVisibility(View.GONE);
                    hiddenView = binding.animLayout;
                }
                hiddenView.setVisibility(View.GONE);
            }
        });
        // Shows the animation panel and hides the others; a second tap while it is showing hides
        // it.
        this.binding.animationIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetIconStates();
                binding.animationIcon.setImageResource(R.drawable.animation_pressed);
                View hiddenView;
                if (binding.animLayout.getVisibility() == View.VISIBLE) {
                    hiddenView = binding.animLayout;
                } else {
                    binding.animLayout.setVisibility(View.VISIBLE);
                    binding.musicLayout.setVisibility(View.GONE);
                    binding.filterLayout.setVisibility(View.GONE);
                    binding.themeLayout.setVisibility(View.GONE);
                    hiddenView = binding.timeLayout;
                }
                hiddenView.setVisibility(View.GONE);
            }
        });


    }


    @Override
    protected void onDestroy() {
        // Clears the keep-screen-on flag, then stops the preview ticks, releases the player and
        // empties the image loader's memory and disk caches.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onDestroy();
        handler.removeCallbacks(playback);
        if (musicPlayer != null) {
            musicPlayer.release();
            musicPlayer = null;
        }
        if (imageLoader != null) {
            imageLoader.clearMemoryCache();
            imageLoader.clearDiskCache();
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Pauses the preview clock and the track while the activity is hidden.
        this.playback.pause();


        // Pairs with the registration in onResume.
        this.unregisterReceiver(this.serviceReceiver);
    }


    @Override
    protected void onResume() {
        super.onResume();


        // Rebuilds the paths if they were lost, since SaveVideoTask and runCommand build file
        // names from storageDir.
        if (storageDir == null || storageDir.equals("")) {
            storageDir = Environment.getExternalStorageDirectory().getPath() + "/" + getResources().getString(R.string.app_name);
        }

        if (appDirPath == null) {
            appDirPath = Environment.getExternalStorageDirectory().getPath() + "/" + getResources().getString(R.string.app_name);
        }


        if (imageLoader == null) {
            this.initImageLoader();
        }

        // Listens for the generation service's "com.servicecomplete" broadcast while the activity
        // is in the foreground.
        this.registerReceiver(this.serviceReceiver, new IntentFilter("com.servicecomplete"));

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {

            switch (requestCode) {

                // Result from the music picker: a file path and display name. The old player is
                // replaced by one built on the new track, and the preview seek bar resets.
                case 91:
                    this.MusicView.setVisibility(View.VISIBLE);
                    int seekTime = data.getIntExtra("SeekTime", 0) / 1000;
                    musicFile = data.getStringExtra("MusicFile");
                    musicName = data.getStringExtra("audioname");
                    this.ivBtnAddMusic.setVisibility(View.GONE);
                    this.userMusicPath = musicFile;
                    // Titles longer than 35 characters are cut to their first 35 characters
                    // followed by "..".
                    this.tvMusicTitle.setText(musicName.length() > 35 ? musicName.substring(0, 35) + ".." : musicName);

                    if (musicPlayer != null) {
                        musicPlayer.release();
                        musicPlayer = null;
                    }

                    this.binding.durationText.setText("00:00");
                    binding.seekBar.setProgress(0);


                    this.musicPlayer = new MediaPlayer();
                    // Errors while opening or preparing the file are only logged; getDuration is
                    // still called on this player below.
                    try {
                        this.musicPlayer.setDataSource(this, Uri.parse(musicFile));
                        this.musicPlayer.prepare();
                        this.musicPlayer.seekTo(0);
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    } catch (SecurityException e) {
                        e.printStackTrace();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    this.seekMusic.setProgress(0);
                    // seekMusic now runs in milliseconds from 0 to the track length, which is why
                    // other code passes its progress straight to seekTo.
                    this.seekMusic.setMax(this.musicPlayer.getDuration());
                    // A retained instance from a configuration change supplies the MusicState;
                    // otherwise the state is loaded from the chosen file.
                    Object object = getLastNonConfigurationInstance();
                    if (object != null) {
                        this.musicState = (MusicState) object;
                    } else {
                        this.musicState.load(musicFile);
                    }
                    this.seekRightText.setText(formatSeconds(this.musicPlayer.getDuration()));
                    // When the track ends it jumps back to the seek bar's position and shows the
                    // play icon.
                    this.musicPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            musicPlayer.seekTo(seekMusic.getProgress());
                            ivBtnMusicPlay.setImageResource(R.drawable.play);
                        }
                    });
                    PreferenceManager.saveMusicEnabled(true);
                    break;
                // Only makes sure storageDir is set.
                case 92:
                    if (this.storageDir == null) {
                        this.storageDir = Environment.getExternalStorageDirectory().getPath() + "/" + getResources().getString(R.string.app_name);
                    }
                    break;
            }

        }
    }

    private String[] listFrameAssets() {
        String[] frames = null;
        try {
            frames = getAssets().list("frame");
        } catch (IOException e) {
            e.printStackTrace();
        }
        for (int i = 0; i < frames.length; i++) {
            frames[i] = "frame/" + frames[i];
        }
        return frames;
    }

    /**
     * Leaving the screen goes through an ad event first; onAdDismissed calls finish when it sees
     * "BACK".
     */
    private void goBack() {
        pendingAction = "BACK";
        adManager.trackAdEvent(0);
    }

    /**
     * Configures the shared image loader used for frame thumbnails. Asset thumbs keep their size
     * in ARGB_8888 with a transparent placeholder, while file and URL thumbs are scaled exactly in
     * ARGB_4444. Both use disk caching and 14 px rounded corners, and memory caching uses weak
     * references.
     */
    private void initImageLoader() {
        com.nostra13.universalimageloader.core.DisplayImageOptions.Builder assetOptionsBuilder = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder();
        assetOptionsBuilder.cacheOnDisk(true);
        assetOptionsBuilder.imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.NONE);
        assetOptionsBuilder.showImageOnLoading(R.drawable.trans);
        assetOptionsBuilder.displayer(new com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer(14));
        assetOptionsBuilder.bitmapConfig(Bitmap.Config.ARGB_8888);
        this.assetOptions = assetOptionsBuilder.build();
        com.nostra13.universalimageloader.core.DisplayImageOptions.Builder fileOptionsBuilder = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder();
        fileOptionsBuilder.cacheOnDisk(true);
        fileOptionsBuilder.imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.EXACTLY);
        fileOptionsBuilder.displayer(new com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer(14));
        fileOptionsBuilder.bitmapConfig(Bitmap.Config.ARGB_4444);
        this.fileOptions = fileOptionsBuilder.build();
        com.nostra13.universalimageloader.core.ImageLoaderConfiguration.Builder configBuilder = new com.nostra13.universalimageloader.core.ImageLoaderConfiguration.Builder(this);
        configBuilder.defaultDisplayImageOptions(this.fileOptions);
        configBuilder.memoryCache(new com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache());
        com.nostra13.universalimageloader.core.ImageLoaderConfiguration config = configBuilder.build();
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().init(config);
        imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
    }

    /**
     * Adds the "BANNER" ad view to the banner area; nothing is added when the ad manager returns
     * null.
     */
    private void loadBannerAd() {
        View bannerView = adManager.createBannerAd("BANNER");
        if (bannerView != null) {
            binding.bannerLayout.addView(bannerView);
        }
    }

    /**
     * Asks the shared FFmpeg instance whether it is supported on this device.
     */
    private void initAdsSdk() {
        FFmpeg.getInstance(this).isSupported();
    }

    /**
     * Rebuilds the player from musicFile, but only once MusicLoadThread has stored a
     * DurationHolder through setListener; before that it does nothing. Errors from prepare are
     * logged and the player is kept.
     */
    private void prepareMusicPlayer() {
        if (prefManager.getListener() != null) {
            if (this.musicPlayer != null)
                this.musicPlayer.release();
            this.musicPlayer = MediaPlayer.create(this, Uri.parse(musicFile));
            try {
                musicPlayer.prepare();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Horizontal layout manager that lays out an extra 300 px beyond the visible area; the list
     * starts hidden.
     */
    private void setupFrameRecycler() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false) {
            @Override
            protected int getExtraLayoutSpace(RecyclerView.State state) {
                return 300;
            }
        };
        binding.recyclerView.setLayoutManager(layoutManager);
        binding.recyclerView.setVisibility(View.GONE);
    }

    /**
     * Looks up the views the binding does not expose and attaches the click listeners declared
     * above. It also sets the default "00:00" duration label.
     */
    private void bindViews() {
        this.sec_one = (ImageView) findViewById(R.id.sec_one);
        this.sec_two = (ImageView) findViewById(R.id.sec_two);
        this.sec_three = (ImageView) findViewById(R.id.sec_three);
        this.sec_four = (ImageView) findViewById(R.id.sec_four);
        this.sec_five = (ImageView) findViewById(R.id.sec_five);
        this.anim_horizontalScrollView = (HorizontalListView1) findViewById(R.id.anim_horizontalScrollView);
        this.title_horizontalScrollView = (HorizontalScrollView) findViewById(R.id.title_horizontalScrollView);
        HorizontalScrollView hsFrameList = (HorizontalScrollView) findViewById(R.id.hsFrameList);
        this.frameListLayout = (LinearLayout) findViewById(R.id.llFrameList);
        this.linearLayoutFilter = (LinearLayout) findViewById(R.id.linearLayoutFilter);
        this.linearLayoutFilter.setOnClickListener(this.effectClickListener);
        this.ivBtnAddMusic = (ImageView) findViewById(R.id.ivBtnAddMusic);
        this.ivBtnAddMusic.setOnClickListener(this.addMusicListener);
        this.binding.previewFrame.setOnClickListener(this.playPauseListener);
        this.binding.durationText.setText("00:00");
        this.binding.backButton.setOnClickListener(this.backClickListener);
        this.binding.nextButton.setOnClickListener(this.saveClickListener);
        this.binding.previewButtonIcon.setOnClickListener(this.playPauseListener);
        this.MusicView = (RelativeLayout) findViewById(R.id.MusicView);
        this.tvMusicTitle = (TextView) findViewById(R.id.tvMusicTitle);
        this.ivBtnMusicClear = (ImageView) findViewById(R.id.ivBtnMusicClear);
        this.ivBtnMusicClear.setOnClickListener(this.musicClearListener);
        this.ivBtnMusicPlay = (ImageView) findViewById(R.id.ivBtnMusicPlay);
        this.ivBtnMusicPlay.setOnClickListener(this.musicPlayListener);
        this.seekMusic = (SeekBar) findViewById(R.id.seekMusic);
        // Every progress change seeks the player, including changes made from code such as those
        // from progressRunnable, and the left label shows the new position as "mm:ss".
        this.seekMusic.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                seekProgress = progress;
                if (musicPlayer != null) {
                    musicPlayer.seekTo(seekProgress);
                }
                seekLeftText.setText("" + formatSeconds(seekProgress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        this.seekLeftText = (TextView) findViewById(R.id.tvSeekLeft);
        this.seekRightText = (TextView) findViewById(R.id.tvSeekRight);
        this.totalSecondsText = (TextView) findViewById(R.id.tvNoofSlide);
    }

    /**
     * Builds a new non-cancelable wait dialog with a "RECT" ad and a 0–100 progress bar, and keeps
     * it in waitDialog so that later code can dismiss it.
     */
    private void showWaitDialog() {
        waitDialogBuilder = new AlertDialog.Builder(this);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_waiting, null);
        LinearLayout lladMob = (LinearLayout) dialogView.findViewById(R.id.ll_banner);
        TextView tv_message = (TextView) dialogView.findViewById(R.id.tv_message);
        tv_message.setText("Please Wait..");
        View bannerView = adManager.createBannerAd("RECT");
        if (bannerView != null) {
            lladMob.addView(bannerView);
        }
        waitProgress = (ProgressBar) dialogView.findViewById(R.id.progress);
        waitProgress.setMax(100);
        waitProgress.setProgress(0);
        // The preference manager receives the bar's setProgress as its progress listener, so
        // progress reported through it moves this bar.
        PreferenceManager.getInstance().setProgressListener(waitProgress::setProgress);
        waitDialogBuilder.setView(dialogView);
        waitDialogBuilder.setCancelable(false);
        waitDialog = waitDialogBuilder.show();
    }

    /**
     * Advances the preview by one step. It loads generated frame frameIndex through Glide into
     * BitmapTarget, increments frameIndex, and updates the seek bar and both time labels. Reaching
     * the end stops playback and rewinds to 0, and any exception is swallowed.
     */
    private synchronized void nextFrame() {
        try {
            // Past the last generated frame, the preview stops, the counter returns to 0 and the
            // elapsed label resets.
            if (frameIndex >= prefManager.generatedFrames.size()) {
                frameIndex = 0;
                playback.stop();
                binding.durationText.setText("00:00");
                return;
            }
            // From step 1 onward the track is started if it is not already playing.
            if (frameIndex > 0) {

                if (musicPlayer != null && !musicPlayer.isPlaying()) {
                    this.musicPlayer.start();
                }
            }
            frameIndex = frameIndex % prefManager.generatedFrames.size();
            com.bumptech.glide.RequestBuilder<Bitmap> requestBuilder = com.bumptech.glide.Glide.with(this).asBitmap();
            requestBuilder.load(prefManager.generatedFrames.get(frameIndex));
            // The signature uses the current time, so each request gets its own cache key and the
            // frame file is read again rather than taken from memory.
            requestBuilder.signature(new com.bumptech.glide.signature.MediaStoreSignature("image/*",
                    System.currentTimeMillis(), 0)).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.DATA).into(new BitmapTarget());
            frameIndex++;
            if (!tracking) {
                binding.seekBar.setProgress(frameIndex);
            }
            // 30 preview steps per slide
            int secs = (int) (frameIndex / 30f * prefManager.getSpeed());
            // At 2 s a slide, step 45 gives (int)(45 / 30 * 2) = 3 s, shown as "00:03".
            int m = secs / 60;
            int s = secs % 60;
            binding.durationText.setText(String.format("%02d:%02d", m, s));
            // End label: 6 slides at 2 s give 5 * 2 = 10 s, shown as "00:10".
            int t = (int) (((AppState.slideImages.size() - 1) * prefManager.getSpeed()));
            m = t / 60;
            s = t % 60;
            binding.endVideoText.setText(String.format("%02d:%02d", m, s));

        } catch (Exception e) {
        }
    }

    @Override
    public void response(final Bitmap bitmap) {
        if (this.effectMode) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LinearLayout linearLayout = new LinearLayout(getApplicationContext());
                    linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
                    linearLayout.setGravity(Gravity.CENTER);
                    int thumbMargin = (int) getResources().getDimension(R.dimen.effect_thumb_padding);
                    int emptyPadding = (int) getResources().getDimension(R.dimen.effect_thumb_paddingleft);
                    linearLayout.setPadding(emptyPadding, thumbMargin, emptyPadding, thumbMargin);
                    View view = getLayoutInflater().inflate(R.layout.lay_thumb, null);
                    LinearLayout llThumb = (LinearLayout) view.findViewById(R.id.llThumb);
                    ImageView imageView = (ImageView) view.findViewById(R.id.ivThumb);
                    imageView.setImageBitmap(bitmap);
                    TextView tvName = (TextView) view.findViewById(R.id.tvEffectName);
                    tvName.setText(effectNames[effectIndex]);
                    // After the increment, effectIndex equals this thumb's position in
                    // effectLayouts, because "none" holds position 0. So the first filter thumb is
                    // tagged 1, and the border goes to the thumb whose position equals
                    // selectedEffectIndex.
                    effectIndex++;
                    llThumb.setTag(Integer.valueOf(effectIndex));
                    llThumb.setOnClickListener(effectClickListener);
                    if (effectMode) {
                        effectLayouts.add(llThumb);
                        linearLayout.addView(view);
                        effectFrames.add((FrameLayout) imageView.getParent());
                        linearLayoutFilter.addView(linearLayout);
                        if (effectIndex == selectedEffectIndex) {
                            FrameLayout parent = (FrameLayout) imageView.getParent();
                            parent.setBackgroundResource(R.drawable.selectframe104);
                        }
                    }
                }
            });
        }

    }

    @Override
    public void onFrameStatus(boolean value) {
        // A server frame is now in filesDir/VideoFrame/<name>: it is applied as a saved frame.
        if (value && !frameItems.get(selectedFrameIndex).isAsset) {
            // The folder name is taken from the thumb URL, and the item becomes an asset-style
            // entry for filesDir/VideoFrame/<name>/frame.png, so a later tap draws it without
            // downloading it again.
            String name = new File(frameItems.get(selectedFrameIndex).path.replace("/thumb.png", "")).getName();
            frameItems.set(selectedFrameIndex, new FrameItem("file://" + getFilesDir() + "/VideoFrame/" + name + "/frame.png", true));
            applyFrameLayout();
        }
    }

    /**
     * Adds a thumb for each server frame name that is not already listed, stopping once
     * LoadFramesTask is cancelled. New items are appended to frameItems in the same order as their
     * thumbs, so frameClickListener's position lookup stays aligned.
     */
    @Override
    public void onFramesListed(String[] frames) {
        int counter = frameItems.size();
        boolean isNew = false;
        for (String frameName : frames) {
            if (!loadFramesTask.isCancelled()) {
                for (FrameItem frameItem : frameItems) {
                    // A name counts as known when any existing item's parent folder has that name;
                    // this holds for saved frames in VideoFrame/<name> and server thumbs in
                    // frames/<name>. If frameItems is empty the inner loop does not run and isNew
                    // keeps its previous value, false at the start.
                    if (new File(frameItem.path).getParentFile().getName().equals(frameName)) {
                        isNew = false;
                        break;
                    }
                    isNew = true;
                }
                if (isNew) {
                    // The thumb URL is the frame_server_url string resource followed by
                    // "frames/<name>/thumb.png".
                    String path = getString(R.string.frame_server_url) + "frames/" + frameName + "/thumb.png";
                    frameItems.add(new FrameItem(path, false));
                    LinearLayout linearLayout = new LinearLayout(getApplicationContext());
                    linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
                    linearLayout.setGravity(Gravity.CENTER);
                    int thumbMargin = (int) getResources().getDimension(R.dimen.effect_thumb_padding);
                    int emptyPadding = (int) getResources().getDimension(R.dimen.effect_thumb_paddingleft);
                    linearLayout.setPadding(emptyPadding, thumbMargin, emptyPadding, thumbMargin);
                    View view = getLayoutInflater().inflate(R.layout.lay_thumb, null);
                    LinearLayout llThumb = (LinearLayout) view.findViewById(R.id.llThumb);
                    ImageView imageView = (ImageView) view.findViewById(R.id.ivThumb);
                    TextView tvName = (TextView) view.findViewById(R.id.tvEffectName);
                    tvName.setText("");
                    tvName.setLayoutParams(new LinearLayout.LayoutParams(1, 1));
                    FrameItem item = frameItems.get(counter);

                    if (item.isAsset) {
                        imageLoader.displayImage(item.path, imageView, assetOptions);
                    } else {
                        imageLoader.displayImage(item.path, imageView, fileOptions);
                    }

                    // The tag records the frameItems index, starting from the list's size before
                    // this call.
                    llThumb.setTag("" + counter);
                    llThumb.setOnClickListener(frameClickListener);
                    frameLayouts.add(llThumb);
                    linearLayout.addView(view);
                    frameListLayout.addView(linearLayout);
                    frameFrames.add((FrameLayout) imageView.getParent());
                    counter++;
                }
            }
        }
    }

    /**
     * Puts all four toolbar icons back to their unpressed images before one of them is shown as
     * pressed.
     */
    private void resetIconStates() {
        binding.animationIcon.setImageResource(R.drawable.animation_unpressed);
        binding.musicIcon.setImageResource(R.drawable.music_unpresed);
        binding.frameIcon.setImageResource(R.drawable.frame_unpresed);
        binding.timeIcon.setImageResource(R.drawable.time_unpresed);
    }

    /**
     * Splits on single whitespace characters and turns each part into an int, with -1 for any part
     * that is not a number. "10 5 x 20" gives [10, 5, -1, 20], and two spaces in a row produce an
     * empty part and therefore -1.
     */
    public int[] parseDimens(String dimens) {
        String[] split = dimens.split("\\s");
        int[] values = new int[split.length];
        for (int i = 0; i < split.length; i++) {
            try {
                values[i] = Integer.parseInt(split[i]);
            } catch (NumberFormatException e) {
                values[i] = -1;
                e.printStackTrace();
            }
        }
        return values;
    }

    /**
     * Seeks the track to the time of the current preview step. The position wraps within the
     * track, so a slideshow longer than the music still maps to a point inside it.
     */
    private void seekMusicToFrame() {
        if (musicPlayer != null) {
            int pos;
            try {
                float percentage = frameIndex / (float) 30;
                // Step 45 at 2 s a slide gives 45 / 30 * 2 * 1000 = 3000 ms; with a 2000 ms track
                // this seeks to 1000 ms.
                int millis = (int) ((percentage * prefManager.getSpeed()) * 1000);
                pos = millis % musicPlayer.getDuration();
                musicPlayer.seekTo(pos);

            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Carries out the action stored in pendingAction once the ad event ends: the picker opens with
     * request 91, back calls finish, and save starts SaveVideoTask. Matching ignores case.
     */
    @Override
    public void onAdDismissed() {
        if (pendingAction.equalsIgnoreCase("SELECT_MUSIC")) {
            Intent intent = new Intent(ImageToVideoMakerActivity.this, MusicSelaction.class);
            startActivityForResult(intent, 91);
        } else if (pendingAction.equalsIgnoreCase("BACK")) {
            finish();
        } else if (pendingAction.equalsIgnoreCase("SAVE")) {
            new SaveVideoTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Adds the first effect thumb, labeled "none", on a 100×100 crop of a bundled image. It gets
     * tag 0 and the selection border, matching AppState.filterIndex -1.
     */
    public void addNoneEffect() {
        LinearLayout linearLayout = new LinearLayout(getApplicationContext());
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        linearLayout.setGravity(Gravity.CENTER);
        int thumbMargin = (int) getResources().getDimension(R.dimen.effect_thumb_padding);
        int emptyPadding = (int) getResources().getDimension(R.dimen.effect_thumb_paddingleft);
        linearLayout.setPadding(emptyPadding, thumbMargin, emptyPadding, thumbMargin);
        View view = getLayoutInflater().inflate(R.layout.lay_thumb, null);
        LinearLayout llThumb = (LinearLayout) view.findViewById(R.id.llThumb);
        ImageView imageView = (ImageView) view.findViewById(R.id.ivThumb);
        imageView.setImageBitmap(ThumbnailUtils.extractThumbnail(BitmapFactory.decodeResource(getResources(), R.drawable.flower_img1), 100, 100));
        ((TextView) view.findViewById(R.id.tvEffectName)).setText("none");
        llThumb.setTag(Integer.valueOf(0));
        llThumb.setOnClickListener(effectClickListener);
        effectLayouts.add(llThumb);
        linearLayout.addView(view);
        effectFrames.add((FrameLayout) imageView.getParent());
        linearLayoutFilter.addView(linearLayout);
        FrameLayout parent = (FrameLayout) imageView.getParent();
        parent.setBackgroundResource(R.drawable.selectframe104);
    }

    /**
     * Clears the service's cancelled flag, stops the preview clock and track, empties Glide's
     * memory cache and prepares app storage before a theme is generated again.
     */
    public void resetAll() {
        PreferenceManager.cancelled = false;
        handler.removeCallbacks(playback);
        playback.stop();
        com.bumptech.glide.Glide.get((Context) this).clearMemory();
        AppStorage.prepare();
    }

    /**
     * Plays straight away when the preference manager reports it is ready; otherwise
     * MusicLoadThread prepares the music first and starts playback when it is done.
     */
    public void startPlayback() {
        if (this.prefManager.ready) {
            this.playback.play();
        } else {
            new MusicLoadThread().start();
        }
    }

    /**
     * Shows the selected file frame as the overlay, writes it to AppStorage.frameFile for the
     * export, and moves the photo view inside the frame's opening using the percentages in
     * dimen.txt next to the frame. It may run off the UI thread, so view changes are posted with
     * runOnUiThread.
     */
    private void applyFrameLayout() {
        FrameItem frameItem = frameItems.get(selectedFrameIndex);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // "file:" is stripped and "thumb" becomes "frame", so a thumb path points at the
                // full frame image.
                Bitmap frame = BitmapUtils.loadFileBitmap(context, frameItem.path.replace("file:", "").replace("thumb", "frame"), AppState.size, AppState.size);
                binding.slideFrameIcon.setImageBitmap(frame);
                try (FileOutputStream fos = new FileOutputStream(AppStorage.frameFile)) {
                    frame.compress(Bitmap.CompressFormat.PNG, 100, fos);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        File framesDir = new File(frameItem.path).getParentFile();
        String dimensFilePath = framesDir.getPath() + "/dimen.txt";
        dimensFilePath = dimensFilePath.replace("file:", "");
        // Without a readable dimen.txt, the margins stay at 0 and the photo fills the view.
        FrameMargins margins = new FrameMargins();
        margins.left = 0;
        margins.top = 0;
        margins.width = AppState.size;
        margins.height = AppState.size;
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(dimensFilePath)));
            String line = reader.readLine();
            // Insets are stored as percentages of the frame size
            int[] insets = parseDimens(line);
            // The first line holds left, top, right and bottom insets as percentages of frameSize.
            // With frameSize 465 and "10 10 10 10", each inset is 465 * 10 / 100 = 46 px and the
            // opening is 465 - 92 = 373 px wide. A -1 from parseDimens becomes -4 px.
            margins.left = frameSize * insets[0] / 100;
            margins.top = frameSize * insets[1] / 100;
            int right = frameSize * insets[2] / 100;
            int bottom = frameSize * insets[3] / 100;
            margins.width = frameSize - (margins.left + right);
            margins.height = frameSize - (margins.top + bottom);
            reader.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        // Only the left and top margins are applied to the photo view.
        params.setMargins(margins.left, margins.top, 0, 0);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                binding.slide1Icon.setLayoutParams(params);
                binding.slide1Icon.setScaleType(ImageView.ScaleType.FIT_XY);
            }
        });


    }

    /**
     * Preview clock that runs on the activity's handler. While not paused, each run shows the next
     * generated frame and schedules the next run secondsPerFrame * 1000 / 30 ms later, 67 ms at 2
     * s a slide. It also pauses, starts and rebuilds the track alongside the frames.
     */
    class PlaybackController implements Runnable {
        boolean paused = false;

        boolean isPaused() {
            return paused;
        }

        /**
         * Stops the clock, because run checks this flag before rescheduling, and pauses the track.
         * A missing player ends up in the catch block.
         */
        void pause() {
            paused = true;
            Animation anim = new AlphaAnimation(0.0f, 1.0f);
            anim.setDuration(500);
            anim.setFillAfter(true);
            binding.previewButtonIcon.setImageResource(R.drawable.play);
            anim.setAnimationListener(new HideIconListener());
            try {
                musicPlayer.pause();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Removing pending callbacks first makes sure only one tick chain runs, even when play is
         * called twice. The track resumes from seekMusic's position.
         */
        public void play() {
            paused = false;
            handler.removeCallbacks(playback);
            handler.postDelayed(playback, Math.round(secondsPerFrame * 1000f / 30));
            Animation anim = new AlphaAnimation(1.0f, 0.0f);
            anim.setDuration(500);
            anim.setFillAfter(true);
            anim.setAnimationListener(new ShowPauseIconListener());
            binding.previewButtonIcon.setImageResource(R.drawable.pause);
            try {
                musicPlayer.seekTo(seekMusic.getProgress());
                musicPlayer.start();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Pauses, stops the track and builds a fresh player through prepareMusicPlayer, since a
         * stopped MediaPlayer must be prepared again before it can play, then moves the seek bar
         * to frameIndex.
         */
        void stop() {
            pause();
            if (musicPlayer != null)
                musicPlayer.stop();
            prepareMusicPlayer();
            binding.seekBar.setProgress(frameIndex);
        }

        @Override
        public void run() {
            if (!paused) {
                nextFrame();
                handler.postDelayed(playback, Math.round(secondsPerFrame * 1000f / 30));
            }
        }

        /**
         * On start it hides the preview button and resets it to the play icon.
         */
        class HideIconListener implements Animation.AnimationListener {

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
                binding.previewButtonIcon.setVisibility(View.GONE);
                binding.previewButtonIcon.setImageResource(R.drawable.play);
            }
        }

        /**
         * On start it hides the button; on end it leaves it invisible with the pause icon.
         */
        class ShowPauseIconListener implements Animation.AnimationListener {

            @Override
            public void onAnimationEnd(Animation animation) {
                binding.previewButtonIcon.setVisibility(View.INVISIBLE);
                binding.previewButtonIcon.setImageResource(R.drawable.pause);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
                binding.previewButtonIcon.setVisibility(View.GONE);
                binding.previewButtonIcon.setImageResource(R.drawable.play);
            }
        }
    }

    /**
     * Fills frameItems and the frame thumb strip. It lists bundled frames, then saved frames under
     * filesDir/VideoFrame, restores a previously chosen saved frame, starts the network frame list
     * check, and posts one thumb per item to the UI thread.
     */
    @SuppressLint("StaticFieldLeak")
    private class LoadFramesTask extends AsyncTask<Void, Void, Boolean> {

        @SuppressLint("WrongThread")
        @Override
        protected Boolean doInBackground(Void... v) {
            frameAssets = listFrameAssets();
            for (String f : frameAssets) {
                frameItems.add(new FrameItem("assets://" + f, true));
            }
            File framesDir = new File(getFilesDir() + "/VideoFrame");
            if (!framesDir.exists()) {
                framesDir.mkdirs();
            }
            int i = 0;
            // Saved frames follow the assets, so the one found at position i in the listing
            // becomes frameItems index assetCount + i when AppState asks for it to be restored.
            for (File frame : framesDir.listFiles()) {
                if (AppState.restoreFrame && frame.getAbsolutePath().equals(AppState.restorePath)) {
                    AppState.selectedFrame = i;
                    selectedFrameIndex = frameAssets.length + i;
                }
                frameItems.add(new FrameItem("file://" + frame.getAbsolutePath() + "/frame.png", true));
                i++;
            }
            // Applies the restored frame's overlay and margins, then clears the request so it
            // happens only once.
            if (AppState.restoreFrame) {
                applyFrameLayout();
                AppState.restoreFrame = false;
            }
            // Checks for server frames; onFramesListed, this activity's FrameListCallback method,
            // adds any that are new.
            new NetworkCheckTask(ImageToVideoMakerActivity.this, "frames").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            int size = frameItems.size();
            for (int index = 0; index < size; index++) {
                if (!loadFramesTask.isCancelled()) {
                    final int imagePosition = index;
                    // Thumbs are created on the UI thread in item order, so a thumb's position in
                    // frameLayouts matches its frameItems index, and its tag records that same
                    // index.
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            LinearLayout linearLayout = new LinearLayout(getApplicationContext());
                            linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                            linearLayout.setGravity(Gravity.CENTER);
                            int thumbMargin = (int) getResources().getDimension(R.dimen.effect_thumb_padding);
                            int emptyPadding = (int) getResources().getDimension(R.dimen.effect_thumb_paddingleft);
                            linearLayout.setPadding(emptyPadding, thumbMargin, emptyPadding, thumbMargin);
                            View view = getLayoutInflater().inflate(R.layout.lay_thumb, null);
                            LinearLayout llThumb = (LinearLayout) view.findViewById(R.id.llThumb);
                            ImageView imageView = (ImageView) view.findViewById(R.id.ivThumb);
                            TextView tvName = (TextView) view.findViewById(R.id.tvEffectName);
                            tvName.setText("");
                            tvName.setLayoutParams(new LinearLayout.LayoutParams(1, 1));
                            FrameItem item = frameItems.get(imagePosition);
                            imageLoader.displayImage(item.path, imageView, ImageToVideoMakerActivity.this.fileOptions);
                            llThumb.setTag("" + imagePosition);
                            llThumb.setOnClickListener(frameClickListener);
                            frameLayouts.add(llThumb);
                            linearLayout.addView(view);
                            frameListLayout.addView(linearLayout);
                            frameFrames.add((FrameLayout) imageView.getParent());
                        }
                    });
                }
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Starts with empty frame lists so that indexes begin at 0, and turns off effect mode
            // so GPUImage responses do not add effect thumbs.
            effectMode = false;
            frameLayouts = new ArrayList<LinearLayout>();
            frameItems.clear();
        }

    }

    /**
     * Builds the effect thumb strip. onPreExecute adds the "none" thumb, and doInBackground runs
     * every filter over a 100×100 crop of a bundled image, with each result arriving in response.
     */
    @SuppressLint("StaticFieldLeak")
    private class AddNoneEffectTask extends AsyncTask<Void, Void, Bitmap> {

        @Override
        protected Bitmap doInBackground(Void... v) {

            Bitmap effect = BitmapFactory.decodeResource(getResources(), R.drawable.flower_img1);
            effect = ThumbnailUtils.extractThumbnail(effect, 100, 100);
            // GPUImage calls response once for each filter in filterList, in list order, which
            // keeps the thumb labels in line with effectNames.
            GPUImage.getBitmapForMultipleFilters(effect, filterList, ImageToVideoMakerActivity.this);
            return null;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            // Resets the counter once the filtering call has returned.
            effectIndex = 0;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            effectLayouts = new ArrayList<LinearLayout>();
            effectMode = true;
            addNoneEffect();
        }

    }

    /**
     * Glide target for preview frames: it applies the selected filter, if any, before showing the
     * bitmap full-size in slide1Icon.
     */
    class BitmapTarget extends com.bumptech.glide.request.target.SimpleTarget<Bitmap> {

        @Override
        public void onResourceReady(Bitmap resource, com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
            binding.slide1Icon.setScaleType(ImageView.ScaleType.FIT_XY);
            if (AppState.filterIndex != -1) {
                gpuImage.setFilter(filterList.get(AppState.filterIndex));
                resource = gpuImage.getBitmapWithFilterApplied(resource);
            }
            binding.slide1Icon.setImageBitmap(resource);
        }
    }

    /**
     * Copies the theme's raw audio to temp.mp3, picks the user's track or that copy as musicFile,
     * and registers a DurationHolder with the preference manager. Whether this succeeds or fails,
     * it then builds the player and starts playback on the UI thread.
     */
    class MusicLoadThread extends Thread {
        @Override
        public void run() {
            ThemeItem theme = prefManager.theme;

            try {
                AppStorage.tempAudioDir.mkdirs();
                tempMusicFile = new File(AppStorage.tempAudioDir, "temp.mp3");
                if (tempMusicFile.exists()) {
                    AppStorage.deleteRecursive(tempMusicFile);
                }
                InputStream in = getResources().openRawResource(theme.getRawResId());
                FileOutputStream out = new FileOutputStream(tempMusicFile);
                byte[] buff = new byte[1024];
                int read = 0;

                // Copies the raw resource in 1 KB chunks until read returns no bytes.
                while ((read = in.read(buff)) > 0) {
                    out.write(buff, 0, read);
                }
                in.close();
                out.close();

                musicFile = userMusicPath != null ? userMusicPath : tempMusicFile.getAbsolutePath();
                final MediaPlayer mp = new MediaPlayer();
                mp.setDataSource(musicFile);
                mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mp.setLooping(true);
                mp.prepare();
                final DurationHolder durationHolder = new DurationHolder();
                musicFile = userMusicPath != null ? userMusicPath : tempMusicFile.getAbsolutePath();
                mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                    @Override
                    public void onPrepared(MediaPlayer mediaPlayer) {
                        durationHolder.durationMs = mediaPlayer.getDuration();
                        mediaPlayer.stop();
                    }
                });
                // Storing the holder is what lets prepareMusicPlayer build a player afterwards.
                prefManager.setListener(durationHolder);
                mp.release();
            } catch (Exception ignored) {
            }
            // Runs even after an exception, so playback always starts.
            runOnUiThread(new LoadDoneRunnable());
        }

        class LoadDoneRunnable implements Runnable {
            @Override
            public void run() {
                prepareMusicPlayer();
                playback.play();
            }
        }
    }

    /**
     * Restarts frame generation for the current theme. The wait dialog opens first, then the old
     * frames are cleared and the service is stopped and started again with the theme extra.
     * Playback is then started on the UI thread, and the service's broadcast later closes the
     * dialog.
     */
    @SuppressLint("StaticFieldLeak")
    public class ReloadThemeTask extends AsyncTask<Void, Integer, Void> {
        @SuppressLint("SdCardPath")
        @Override
        protected Void doInBackground(Void... voids) {
            prefManager = PreferenceManager.getInstance();
            prefManager.generatedFrames.clear();
            PreferenceManager.cancelled = false;
            Intent service = new Intent(ImageToVideoMakerActivity.this, ImageCreatorService.class);
            service.putExtra("selected_theme", prefManager.getCurrentTheme());
            // Stopping before starting gives the theme a fresh service run instead of delivering
            // the new start to a run already in progress.
            stopService(service);
            startService(service);
            runOnUiThread(ImageToVideoMakerActivity.this::startPlayback);
            return null;
        }

        @Override
        protected void onPreExecute() {
            showWaitDialog();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
        }
    }

    /**
     * Exports the video. It waits for frame generation to finish, optionally writes filtered
     * copies of every frame, names the output by date and time, and builds an ffmpeg command that
     * joins the frames, the optional overlay and the music.
     */
    @SuppressLint("StaticFieldLeak")
    public class SaveVideoTask extends AsyncTask<Integer, Integer, List<String>> {
        File imageDir;
        String command;
        Float durationMs = 0f;
        int startSeconds = 0;

        @Override
        protected void onPreExecute() {
            showWaitDialog();
            // Reads the total from the label: "10.0 Seconds" becomes 10.0 * 1000 = 10 000 ms.
            durationMs = Float.parseFloat(totalSecondsText.getText().toString().replace(" Seconds", "")) * 1000;
            // The music seek bar runs in milliseconds, so 7 500 ms starts the audio at second 7.
            startSeconds = seekMusic.getProgress() / 1000;
        }

        @SuppressLint("SdCardPath")
        @Override
        protected List<String> doInBackground(Integer... params) {
            // The service may still be writing frames: the export waits for all of them.
            while (!ImageCreatorService.finished) android.os.SystemClock.sleep(200);

            // Generated frames for the current theme, named in the img%5d.jpg pattern the command
            // expects.
            imageDir = AppStorage.tempDir(prefManager.theme.toString());
            if (AppState.filterIndex != -1) {
                // The chosen filter goes on every frame; the filtered copies are encoded.
                AppStorage.deleteTemp(prefManager.theme + "_filter");
                // The filtered copies keep the same file names in a separate "_filter" folder, so
                // the same input pattern works on them.
                File filteredDir = AppStorage.tempDir(prefManager.theme + "_filter");
                gpuImage.setFilter(filterList.get(AppState.filterIndex));
                for (File frame : imageDir.listFiles()) {
                    try (FileOutputStream out = new FileOutputStream(new File(filteredDir, frame.getName()))) {
                        // Each frame is decoded, filtered and saved as a JPEG at quality 100; a
                        // file that fails to write is logged and skipped.
                        gpuImage.getBitmapWithFilterApplied(BitmapFactory.decodeFile(frame.getPath())).compress(Bitmap.CompressFormat.JPEG, 100, out);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                imageDir = filteredDir;
            }
            Calendar cal = Calendar.getInstance();
            SimpleDateFormat sdf = new SimpleDateFormat("dd_MM_yyyy_HH_mm_ss");
            // The date pattern gives names such as video_05_03_2024_14_30_00.
            String videoFileName = "video_" + sdf.format(cal.getTime());
            videoPath = storageDir + "/AnimatedVideo";
            File direct = new File(videoPath);
            if (!direct.exists()) {
                direct.mkdirs();
            }
            videoPath = Environment.getExternalStorageDirectory().getPath() + "/" + getResources().getString(R.string.app_name) + "/AnimatedVideo/" + videoFileName + ".mp4";
            // The overlay is scaled to this many pixels wide, with ffmpeg's -1 keeping its aspect
            // ratio.
            int width = AppState.getHeight();

            if (musicDuration < durationMs) {
                if (AppState.selectedFrame > -1) {
                    // With a frame chosen, there are three inputs: the image sequence, the frame
                    // PNG and the music, which starts startSeconds in. The frame is scaled and
                    // overlaid on the slides, then encoded with libx264 and AAC at 30 fps for
                    // totalDuration seconds. The input rate is given as the text "22.0/" followed
                    // by the speed.
                    command = "-y&-r&22.0/" + prefManager.getSpeed()
                            + "&-i&" + imageDir.getAbsolutePath() + "/img%5d.jpg"
                            + "&-i&" + AppStorage.frameFile.getAbsolutePath()
                            + "&-ss&" + startSeconds
                            + "&-i&" + musicFile
                            + "&-filter_complex&[1]scale=" + width + ":-1[b];[0:v][b]overlay"
                            + "&-vcodec&libx264&-acodec&aac&-r&30"
                            + "&-t&" + totalDuration
                            + "&-strict&experimental"
                            + "&-preset&ultrafast&" + videoPath;
                } else {

                    // Without a frame there are two inputs. Video comes from input 0 and audio
                    // from input 1, and the input rate is computed here, for example 22.0 / 2.0 =
                    // 11.0.
                    command = "-y&-r&" + (22.0 / prefManager.getSpeed())
                            + "&-i&" + imageDir.getAbsolutePath() + "/img%5d.jpg"
                            + "&-ss&" + startSeconds
                            + "&-i&" + musicFile
                            + "&-map&0:0"
                            + "&-map&1:0"
                            + "&-vcodec&libx264&-acodec&aac&-r&30"
                            + "&-t&" + totalDuration
                            + "&-strict&experimental"
                            + "&-preset&ultrafast&" + videoPath;
                }
            } else {
                if (AppState.selectedFrame > -1) {
                    command = "-y&-r&22.0/" + prefManager.getSpeed()
                            + "&-i&" + imageDir.getAbsolutePath() + "/img%5d.jpg"
                            + "&-i&" + AppStorage.frameFile.getAbsolutePath()
                            + "&-ss&" + startSeconds
                            + "&-i&" + musicFile
                            + "&-filter_complex&[1]scale=" + width + ":-1[b];[0:v][b]overlay"
                            + "&-vcodec&libx264&-acodec&aac&-r&30"
                            + "&-t&" + totalDuration
                            + "&-strict&experimental"
                            + "&-preset&ultrafast&" + videoPath;
                } else {

                    command = "-y&-r&" + (22.0 / prefManager.getSpeed())
                            + "&-i&" + imageDir.getAbsolutePath() + "/img%5d.jpg"
                            + "&-ss&" + startSeconds
                            + "&-i&" + musicFile
                            + "&-map&0:0"
                            + "&-map&1:0"
                            + "&-vcodec&libx264&-acodec&aac&-r&30"
                            + "&-t&" + totalDuration
                            + "&-strict&experimental"
                            + "&-preset&ultrafast&" + videoPath;
                }
            }
            // Arguments are joined with "&" and split here, so no path or value may contain "&".
            String[] cmd = command.split("&");
            if (cmd.length != 0) {
                runCommand(cmd);
            } else {
                Toast.makeText(getApplicationContext(), "Command Empty", Toast.LENGTH_LONG).show();
            }

            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {

        }

        @SuppressLint("NewApi")
        @Override
        protected void onPostExecute(List<String> values) {

        }

    }

    /**
     * Keeps a 50 ms loop going while the track plays. schedule sends a message, handleMessage
     * posts tick while the player is playing, and tick calls schedule again. The scheduled flag
     * keeps a single loop in flight.
     */
    @SuppressLint("HandlerLeak")
    private class MusicProgressHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            scheduled = false;
            if (musicPlayer != null) {
                if (musicPlayer.isPlaying()) {
                    postDelayed(tick, 50);
                } else {
                    if (musicPlayer.isPlaying()) {
                        musicPlayer.pause();
                    }
                }
            }
        }

        private boolean scheduled = false;

        /**
         * Sends a message only when none is pending, so repeated calls do not start parallel
         * loops.
         */
        private void schedule() {
            if (!scheduled) {
                scheduled = true;
                sendEmptyMessage(0);
            }
        }

        private Runnable tick = new Runnable() {
            @Override
            public void run() {
                schedule();
            }
        };
    }

    /**
     * Receives the generation service's completion broadcast. It closes the wait dialog, sizes the
     * preview from the slide count and speed, and starts playback.
     */
    public class ServiceCompleteReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (waitDialog != null) {
                if (waitDialog.isShowing()) {
                    waitDialog.dismiss();
                }
            }
            secondsPerFrame = prefManager.getSpeed();
            // 30 steps per slide over slide count - 1 slides. With 6 slides at 2 s this is 150
            // steps, "10.0 Seconds" and an end label of "00:10".
            binding.seekBar.setMax((AppState.slideImages.size() - 1) * 30);
            int t = (int) (((AppState.slideImages.size() - 1) * secondsPerFrame));
            totalDuration = prefManager.getSpeed() * (AppState.slideImages.size() - 1);
            totalSecondsText.setText(totalDuration + " Seconds");
            binding.endVideoText.setText(String.format("%02d:%02d", t / 60, t % 60));
            playback.play();
        }
    }
}
