/*
 * Plays one video file passed in by path and offers share and delete actions around it. A
 * VideoView sits under a thumbnail and is driven by a play/pause toggle, a seek bar measured in
 * milliseconds, and a handler loop that refreshes the bar and the elapsed-time label each second.
 * Back (when opened from the list) and delete store a pending action and report an ad event, and
 * that action runs later in onAdDismissed. The fromList flag picks between that ad path and a rate
 * dialog on back, and it also picks the screen reopened after a deletion.
 */
package com.fenlavan.video.maker.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaScannerConnection;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.databinding.DataBindingUtil;

import app.databinding.layout.VideoBaseBinding;

import com.fenlavan.video.maker.R;
import com.fenlavan.video.maker.helpers.AdManager;

import java.io.File;
import java.text.ParseException;
import java.util.concurrent.TimeUnit;

public class VideoViewActivity extends Activity implements OnSeekBarChangeListener, AdManager.AdCallback {

    private VideoBaseBinding binding;
    String videoPath = "";
    /**
     * Holds the user's play/pause choice rather than the player's state. playPauseListener toggles
     * it, and completion, share and delete clear it.
     */
    boolean isPlaying = false;
    boolean fromList = false;
    int duration = 0;
    /**
     * Created during field initialisation, so its callbacks run on the thread that built the
     * activity. progressRunnable and finishRunnable are both queued on it.
     */
    Handler handler = new Handler();
    private AdManager adHelper;

    public VideoViewActivity() {
        new Runnable() {

            @Override
            public void run() {
                int position = binding.vvScreen.getCurrentPosition();
                binding.sbVideo.setProgress(position);
                try {
                    binding.tvStartVideo.setText(formatTime(binding.sbVideo.getProgress() + 1));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Minutes are not wrapped into hours. For example, 125,500 ms gives 2 minutes and 125 − 120 =
     * 5 seconds, so "02:05", and 3,700,000 ms gives "61:40". Callers wrap it in try/catch because
     * of the declared checked exception.
     */
    public static String formatTime(long millis) throws ParseException {
        return String.format("%02d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(millis),
                TimeUnit.MILLISECONDS.toSeconds(millis) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis))
        );

    }

    private void handleBackPress() {
        if (binding.vvScreen != null && binding.vvScreen.isPlaying()) {
            binding.vvScreen.pause();
        }
        // Clearing the flag lets the screen time out again while the back action is pending.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (fromList) {
            // The activity is not finished here. onAdDismissed finishes it once it reads this
            // pending action.
            pendingAction = "BACK";
            adHelper.trackAdEvent(0);
        } else {
            showRateDialog();
        }
    }

    private void showBannerAd() {
        View banner = adHelper.createBannerAd("BANNER");
        // A null banner leaves the banner container empty.
        if (banner != null) {
            binding.llBanner.addView(banner);
        }
    }

    /**
     * Returns the text after the last '/'. A path without a slash is returned whole, and "a/b/"
     * gives "b" because split drops trailing empty strings.
     */
    public String getFileName(String path) {
        String[] splitPath = path.split("/");
        return splitPath[splitPath.length - 1];
    }

    @SuppressLint("SetTextI18n")
    public void showRateDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_delete);
        // Being non-cancelable means back or an outside touch cannot close the dialog; only its
        // two buttons can.
        dialog.setCancelable(false);
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
        TextView textView = dialog.findViewById(R.id.textViewMsg);
        textView.setText("Please rate this app for more cool & exciting features. Want to Rate Now?");
        final ImageView btn_ok = dialog.findViewById(R.id.btn_ok);
        final ImageView btn_cancel = dialog.findViewById(R.id.btn_cancel);
        // Sizes are scaled from a 1080×1920 reference. On a 720×1280 screen the button is
        // 720·225/1080 = 150 px wide and 1280·85/1920 = 56 px high after integer division.
        LayoutParams params = new LayoutParams((getResources().getDisplayMetrics().widthPixels * 225) / 1080, (getResources().getDisplayMetrics().heightPixels * 85) / 1920);
        params.rightMargin = 40;
        btn_ok.setLayoutParams(params);
        // A new params object is needed because btn_ok keeps a reference to the first one.
        // Changing that one's margins or rules would move btn_ok as well.
        params = new LayoutParams((getResources().getDisplayMetrics().widthPixels * 225) / 1080, (getResources().getDisplayMetrics().heightPixels * 85) / 1920);
        params.leftMargin = 40;
        params.addRule(RelativeLayout.RIGHT_OF, R.id.btn_ok);
        btn_cancel.setLayoutParams(params);

        btn_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Uri uri = Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName());
                Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
                // Request code 99 is matched in onActivityResult when the user returns from the
                // store page.
                startActivityForResult(myAppLinkToMarket, 99);
            }
        });
    }

    /**
     * Holds "BACK", "DELETE_VIDEO" or "". It is set just before trackAdEvent, and onAdDismissed
     * reads it (ignoring case) and then clears it.
     */
    private String pendingAction = "";

    @Override
    public void onAdDismissed() {
        if (pendingAction.equalsIgnoreCase("BACK")) {
            setResult(RESULT_CANCELED);
            finish();
        } else if (pendingAction.equalsIgnoreCase("DELETE_VIDEO")) {
            File videoFile = new File(videoPath);
            if (videoFile.exists()) {
                if (videoFile.exists()) {
                    videoFile.delete();

                }
                // Lets the media store update its record for the path now that the file is gone.
                MediaScannerConnection.scanFile(this, new String[]{videoPath}, null, null);
                progressDialog = new ProgressDialog(this);
                progressDialog.setMessage("Deleting Video...");
                progressDialog.show();
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setCancelable(false);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.getVolumeControlStream();
                // The spinner stays up for 2000 ms. finishRunnable then dismisses it and leaves
                // the screen.
                handler.postDelayed(finishRunnable, 2000);

            }
           
        }
        // Clearing the action means a later dismissal does not repeat a back or a delete.
        pendingAction = "";
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result code counts, so coming back from the store always opens MainActivity on top
        // of this screen.
        if (requestCode == 99) {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public void onBackPressed() {
        handleBackPress();
    }

    @SuppressLint("StaticFieldLeak")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets the window lay out beyond the usual screen decorations.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        binding = DataBindingUtil.setContentView(this, R.layout.lay_video_view);
        adHelper = new AdManager(this, this);
        showBannerAd();
        Intent intent = getIntent();
        if (intent.getStringExtra("Btn") != null) {
            switch (intent.getStringExtra("Btn")) {
                case "Share":
                    binding.btnShareVideo.setOnClickListener(shareListener);
                    break;
                case "Delete":
                    binding.btnDeleteVideo.setOnClickListener(deleteListener);
                    break;
            }
        }
        // This path drives playback, the thumbnail, the title, sharing and deletion.
        videoPath = intent.getStringExtra("videourl");
        // Decides what back does and which screen finishRunnable opens.
        fromList = intent.getBooleanExtra("fromList", false);
        if (fromList) {
            // Empties the sub-folders of the app's external files directory in the background
            new AsyncTask<Void, Void, Void>() {


                @Override
                protected Void doInBackground(Void... params) {
                    // Only the direct children of each sub-folder are deleted before the
                    // sub-folder itself. File.delete fails on a non-empty directory, so a
                    // sub-folder that holds nested folders remains. A plain file is just deleted.
                    File folder = new File(Environment.getExternalStorageDirectory() + "/Android/data/" + getPackageName() + "/files");
                    if (folder.exists()) {
                        File[] files = folder.listFiles();
                        for (File file : files) {
                            File[] fileList = file.listFiles();
                            if (fileList != null) for (final File f : fileList) {
                                f.delete();
                            }
                            file.delete();
                        }

                    }
                    return null;
                }

            }.execute(new Void[0]);
        }
        // Of the seek bar callbacks, only onStopTrackingTouch acts.
        binding.sbVideo.setOnSeekBarChangeListener(this);
        binding.vvScreen.setVideoPath(videoPath);
        binding.vvScreen.setOnErrorListener(new OnErrorListener() {

            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Toast.makeText(getApplicationContext(), "File Not Supported this Media Player ", Toast.LENGTH_SHORT).show();
                // Returning true marks the error as handled. VideoView then shows no error dialog
                // of its own, and the completion listener is not called for it.
                return true;
            }
        });
        binding.vvScreen.setOnPreparedListener(new OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mp) {
                duration = mp.getDuration();
                // The bar's maximum is the duration in milliseconds, so progress values can go
                // straight to seekTo and getCurrentPosition.
                binding.sbVideo.setMax(duration);
                try {
                    binding.tvEndVideo.setText(formatTime(duration));
                } catch (ParseException e) {
                    e.printStackTrace();
                }

            }
        });
        binding.vvScreen.setOnCompletionListener(new OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                // Swaps back to the thumbnail and rewinds, so the next
                // play starts at the beginning.
                binding.vvScreen.setVisibility(View.GONE);
                binding.ivScreen.setVisibility(View.VISIBLE);
                binding.vvScreen.seekTo(0);
                binding.sbVideo.setProgress(0);
                try {
                    binding.tvStartVideo.setText(formatTime(binding.sbVideo.getProgress()));
                    binding.ivPlay.setImageResource(R.drawable.play);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // Removing the queued tick ends the progress loop.
                handler.removeCallbacks(progressRunnable);
                isPlaying = false;
            }
        });
        // The mini thumbnail covers the video until playback starts.
        binding.ivScreen.setImageBitmap(ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Images.Thumbnails.MINI_KIND));
        // Tapping either the play icon or the video frame toggles playback.
        binding.ivPlay.setOnClickListener(playPauseListener);
        binding.flVideoView.setOnClickListener(playPauseListener);
        binding.btnDeleteVideo.setOnClickListener(deleteListener);
        binding.btnShareVideo.setOnClickListener(shareListener);
        binding.videoName.setText(getFileName(videoPath));
        binding.ivBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                handleBackPress();
            }
        });

    }

    View.OnClickListener playPauseListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // Playback resumes from the bar's progress. After completion that is 0, so the video
            // restarts; after a drag it is the position the user dropped.
            if (!isPlaying) {
                binding.vvScreen.seekTo(binding.sbVideo.getProgress());
                binding.vvScreen.start();
                binding.vvScreen.setVisibility(View.VISIBLE);
                // The first progress tick runs one second after start.
                handler.postDelayed(progressRunnable, 1000);
                binding.ivScreen.setVisibility(View.GONE);
                binding.ivPlay.setImageResource(R.drawable.pause);
            } else {
                binding.vvScreen.pause();
                handler.removeCallbacks(progressRunnable);
                binding.ivPlay.setImageResource(R.drawable.play);
            }
            // The flag flips once, after either branch.
            isPlaying = !isPlaying;
        }
    };

    OnClickListener shareListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent;
            Uri uri;

            // Playback is paused first so the video does not keep running behind the share
            // chooser.
            if (binding.vvScreen != null && binding.vvScreen.isPlaying()) {
                binding.vvScreen.pause();
                binding.ivPlay.setImageResource(R.drawable.play);
                isPlaying = false;
                handler.removeCallbacks(progressRunnable);
            }
            File file = new File(videoPath);
            // On API 23 and above the file is shared as a content URI from the provider with the
            // given authority. Older versions send a plain file URI.
            if (Build.VERSION.SDK_INT >= 23) {
                intent = new Intent(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_msg) + " " + getString(R.string.app_name) + " use this link and make beautiful video: https://play.google.com/store/apps/details?id=" + getPackageName());
                uri = FileProvider.getUriForFile(VideoViewActivity.this, "com.fenlavan.video.maker.provider", file);

            } else {
                intent = new Intent(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_msg) + " " + getString(R.string.app_name) + " using this link and make beautiful video: https://play.google.com/store/apps/details?id=" + getPackageName());
                uri = Uri.fromFile(file);
            }
            intent.setType("video/*");
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            startActivity(Intent.createChooser(intent, "Share video using"));
        }
    };
    /**
     * Created in onAdDismissed for a deletion and dismissed by finishRunnable.
     */
    ProgressDialog progressDialog = null;

    /**
     * Runs once, 2000 ms after a deletion, and closes this screen after starting the next one.
     */
    Runnable finishRunnable = new Runnable() {

        @Override
        public void run() {
            progressDialog.dismiss();
            handler.removeCallbacks(finishRunnable);
            Intent intent = null;
            if (fromList) {
                // CLEAR_TOP closes the list this player was opened from, so the list shown is a
                // fresh one without the deleted video.
                intent = new Intent(VideoViewActivity.this, myCreationtabActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            } else {
                intent = new Intent(VideoViewActivity.this, MainActivity.class);
            }
            startActivity(intent);
            finish();
        }
    };
    OnClickListener deleteListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // The player is paused and the icon reset whether or not it was playing, so the dialog
            // always appears over a still video.
            if (binding.vvScreen != null) {
                binding.vvScreen.pause();
                binding.ivPlay.setImageResource(R.drawable.play);
                isPlaying = false;
                handler.removeCallbacks(progressRunnable);
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(VideoViewActivity.this);
            builder.setMessage("Are you sure to delete this video?");
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The file is not removed here. onAdDismissed deletes it once it reads this
                    // action.
                    pendingAction = "DELETE_VIDEO";
                    adHelper.trackAdEvent(20);
                    dialog.dismiss();
                }
            });
            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();

                }
            });
            AlertDialog alert = builder.create();
            alert.show();
        }
    };

    @Override
    protected void onDestroy() {
        // Makes sure the keep-screen-on flag does not outlive the activity.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onDestroy();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStop() {

        super.onStop();


    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Progress is in milliseconds. Releasing at 65,000 seeks there and shows
        // formatTime(65,001) = "01:05".
        int currentPosition = seekBar.getProgress();
        binding.vvScreen.seekTo(currentPosition);
        try {
            binding.tvStartVideo.setText(formatTime(currentPosition + 1));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Playback starts after the seek and is paused again when the user was paused, so the
        // chosen position applies and only a playing video keeps running.
        binding.vvScreen.start();
        if (!isPlaying) {
            binding.vvScreen.pause();
            binding.ivPlay.setImageResource(R.drawable.play);
            isPlaying = false;
        }
    }

    /**
     * Updates the seek bar and elapsed time about once a second. Later runs are queued on handler,
     * so pausing removes them too, and the loop ends once the video is no longer playing.
     */
    private Runnable progressRunnable = new Runnable() {

        @Override
        public void run() {
            if (binding.sbVideo != null) {
                int position = binding.vvScreen.getCurrentPosition();
                binding.sbVideo.setProgress(position);
                try {
                    // The extra millisecond moves the label forward at a boundary. A position of
                    // 59,999 ms shows "01:00" instead of "00:59".
                    binding.tvStartVideo.setText(formatTime(binding.sbVideo.getProgress() + 1));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            // This check runs after the update, so the final position is still shown before the
            // loop stops on pause or completion.
            if (!binding.vvScreen.isPlaying()) {
                return;
            }

            handler.postDelayed(progressRunnable, 1000);

        }
    };

}
