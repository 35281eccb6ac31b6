/*
 * Toggles the slideshow preview of VideoMakerMain by reading and writing that activity's shared
 * fields (music player, progress timer, playing flag, elapsed time, current slide) directly. When
 * a preview is running, a tap pauses the music, cancels the timer and redraws the current slide.
 * Otherwise it works out the preview length and starts a 100 ms Timer that advances the video seek
 * bar and time text on the UI thread and resets everything at the end. It then shows the next
 * slide and starts the music if a track is chosen.
 */
package com.fenlavan.video.maker.activities;

import android.media.MediaPlayer;
import android.net.ParseException;
import android.view.View;

import com.fenlavan.video.maker.R;
import com.fenlavan.video.maker.helpers.AppState;

import java.util.Timer;
import java.util.TimerTask;

class PlayButtonListener implements View.OnClickListener {
	/**
	 * The activity whose fields this listener drives; the listener keeps no state of its own.
	 */
	final VideoMakerMain videoMaker;

	PlayButtonListener(VideoMakerMain videoMaker){
		this.videoMaker = videoMaker;
	}

	@Override
	public void onClick(View v) {
		// In either state, music that is playing first switches the icon back to play and stops
		// the progress timer.
		if (videoMaker.musicPlayer != null) {
			if (videoMaker.musicPlayer.isPlaying()) {
				videoMaker.binding.btnPlay.setImageResource(R.drawable.play);
				if (videoMaker.progressTimer != null)
					videoMaker.progressTimer.cancel();
			}
		}
		if (videoMaker.slideshowPlaying) {
			videoMaker.slideshowPlaying = false;
			if (videoMaker.musicPlayer != null) {
				if (videoMaker.musicPlayer.isPlaying()) {
					videoMaker.musicPlayer.pause();
				}
			}
			if (videoMaker.progressTimer != null)
				videoMaker.progressTimer.cancel();
			// With slides present, the current slide is redrawn and the icon is reset to play.
			if (videoMaker.slideBitmaps.size() > 0) {
				if (videoMaker.progressTimer != null)
					videoMaker.progressTimer.cancel();
				videoMaker.binding.btnPlay.setImageResource(R.drawable.play);
				videoMaker.showSlide(videoMaker.binding.slide1Icon, videoMaker.currentSlide, false);
			}
		} else {
			/*
			 * Show slideshow...*
			 */
			if (videoMaker.slideBitmaps.size() > 0) {
				// Preview length in milliseconds, advanced by one 100 ms timer tick at a time. For
				// example, 5 slides at 2 seconds give total 10000, steps 100 and tickMillis 100,
				// so each tick adds 100 ms.
				final int total = Math.round((AppState.slideImages.size() * videoMaker.secondsPerSlide) * 1000);
				int steps = total / 100;
				// tickMillis is the amount each tick adds to elapsedTime.
				videoMaker.tickMillis = total / steps;
				videoMaker.binding.videoSeekBar.setMax(total);
				if (videoMaker.slideshowPlaying) {
					videoMaker.elapsedTime = 0;
					videoMaker.binding.videoSeekBar.setProgress(videoMaker.elapsedTime);
				}

				videoMaker.slideshowPlaying = true;
				// A fresh timer is made for each start; the stop path cancels the previous one.
				videoMaker.progressTimer = new Timer();

				// The TimerTask runs on the Timer's own thread, so every view update is posted
				// with runOnUiThread; the first tick comes after 100 ms, then one every 100 ms.
				videoMaker.progressTimer.scheduleAtFixedRate(new TimerTask() {
					@Override
					public void run() {
						videoMaker.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								videoMaker.elapsedTime += videoMaker.tickMillis;
								videoMaker.binding.videoSeekBar.setProgress(videoMaker.elapsedTime);
								try {
									videoMaker.binding.startVideoText.setText(VideoMakerMain.formatDuration(videoMaker.elapsedTime));
								} catch (ParseException e) {
									e.printStackTrace();
								}
								// Playback ends only when elapsedTime lands exactly on total.
								// Progress, time text, the play icon and the playing state are
								// then reset, the first slide is shown and the music rewound to
								// its start, so the next tap plays the preview again.
								if(videoMaker.elapsedTime == total){
									videoMaker.slideshowPlaying = false;
									videoMaker.currentSlide = -1;
									videoMaker.showSlide(videoMaker.binding.slide1Icon, videoMaker.currentSlide, false);

									if (videoMaker.musicPlayer != null) {
										if (videoMaker.musicPlayer.isPlaying()) {
											videoMaker.musicPlayer.pause();
										}
										// The music is placed at the position chosen on the music
										// seek bar.
										videoMaker.musicPlayer.seekTo(videoMaker.binding.musicSeekBar.getProgress());
									}

									videoMaker.binding.videoSeekBar.setProgress(0);
									videoMaker.elapsedTime = 0;
									videoMaker.binding.startVideoText.setText("00:00");
									videoMaker.binding.btnPlay.setImageResource(R.drawable.play);
									if (videoMaker.progressTimer != null)
										videoMaker.progressTimer.cancel();
								}
							}
						});
					}
				}, 100, 100);
				/*
				 * Start slideshow...*
				 */
				videoMaker.slideshowPlaying = true;
				videoMaker.binding.btnPlay.setImageResource(R.drawable.pause);
				if (videoMaker.musicPath != null)
					videoMaker.musicPlayer.start();
				// Passes currentSlide + 1; after a finished run currentSlide is -1, so index 0 is
				// passed and the preview restarts at the first slide.
				videoMaker.showSlide(videoMaker.binding.slide1Icon, videoMaker.currentSlide + 1, false);

				if (videoMaker.musicPlayer != null) {
					if (videoMaker.musicPlayer.isPlaying()) {
						if (videoMaker.musicPath != null)
							videoMaker.musicPlayer.start();
					}
				}
			}
		}
	}
}
