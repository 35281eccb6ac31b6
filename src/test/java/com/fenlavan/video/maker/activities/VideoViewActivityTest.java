/*
 * Robolectric tests of VideoViewActivity. The player is reached in one of two ways: from the
 * creations list, where openFromList taps the first row of the first page and builds the player
 * from the intent the list started, or directly from an intent carrying "videourl" and "fromList".
 * Each test then clicks views and checks the VideoView's state, the seek bar, the time labels, the
 * play icon, started intents and dialogs. Files and list helpers come from Creations, whose setUp
 * and tearDown wrap every test. Playback is advanced through VideoHost calls, and idleFor lets the
 * player's posted work run before state is read.
 */
package com.fenlavan.video.maker.activities;

import static com.fenlavan.video.maker.Host.idleFor;
import static com.fenlavan.video.maker.activities.Creations.animated;
import static com.fenlavan.video.maker.activities.Creations.answerLatestAlert;
import static com.fenlavan.video.maker.activities.Creations.names;
import static com.fenlavan.video.maker.activities.Creations.normal;
import static com.fenlavan.video.maker.activities.Creations.openList;
import static com.fenlavan.video.maker.activities.Creations.page;
import static com.fenlavan.video.maker.activities.Creations.showsPicture;
import static com.fenlavan.video.maker.activities.Creations.twoVideosEach;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.fenlavan.video.maker.R;

import java.io.File;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** The video player, opened from "My creations" or after making a video. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class VideoViewActivityTest {

    @Before
    public void setUp() throws Exception {
        Creations.setUp();
    }

    @After
    public void tearDown() {
        Creations.tearDown();
    }

    /** Opens "With Animation" and taps the row of a2.mp4 (the newest). */
    private VideoViewActivity openFromList() throws Exception {
        // The assertions later in this class expect this to leave a1.mp4 and a2.mp4 on the first
        // page and n1.mp4 and n2.mp4 on the second, newest first.
        twoVideosEach();
        myCreationtabActivity list = openList();
        page(list, 0).getChildAt(0).performClick();
        // The row click only records the intent under Robolectric, so the player is built from it
        // here; visible() attaches the views so they are laid out and can take touches.
        return Robolectric.buildActivity(VideoViewActivity.class, shadowOf(list).getNextStartedActivity())
                .setup().visible().get();
    }

    private static int iconOf(Activity player) {
        // Reads the drawable resource the play button's image was created from, so tests can tell
        // the play and pause icons apart.
        return shadowOf(((ImageView) player.findViewById(R.id.iv_play)).getDrawable()).getCreatedFromResId();
    }

    private static String text(Activity player, int id) {
        return ((TextView) player.findViewById(id)).getText().toString();
    }

    /** The user puts a finger on the seek bar at the fraction of its track and lifts it there. */
    private static void dragAndRelease(SeekBar bar, float fraction) {
        // x maps the fraction onto the track between the paddings. For a 600 px bar with 30 px
        // padding on each side, 0.5 lands at 30 + 0.5 × 540 = 300 px and 1 lands at the track's
        // right end. The fixed screen size in @Config gives the bar a laid-out width to map onto.
        float x = bar.getPaddingLeft() + fraction * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
        long now = SystemClock.uptimeMillis();
        // Down and up at the same point with no move between them, centred vertically so the touch
        // lands inside the bar.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f, 0));
    }

    @Test
    public void playPauseSeekAndCompletion() throws Exception {
        VideoViewActivity player = openFromList();
        VideoView video = player.findViewById(R.id.vvScreen);
        SeekBar bar = player.findViewById(R.id.sbVideo);
        ImageView still = player.findViewById(R.id.ivScreen);
        assertTrue("thumbnail", showsPicture(still));
        assertEquals("a2.mp4", text(player, R.id.video_name));
        MediaPlayer media = VideoHost.prepare(video);
        int length = media.getDuration();
        // A tolerance of under 100 ms either way accepts a reported duration near one second, and
        // the bar's max and the end label must then match that exact value.
        assertTrue("the file's 1 s", Math.abs(length - 1000) < 100);
        assertEquals(length, bar.getMax());
        assertEquals("00:01", text(player, R.id.tvEndVideo));

        player.findViewById(R.id.iv_play).performClick();
        assertTrue(video.isPlaying());
        assertEquals(View.GONE, still.getVisibility());
        assertEquals(R.drawable.pause, iconOf(player));
        // After the player reaches 600 ms, idling for a second lets the activity's progress
        // updates copy the position into the bar.
        VideoHost.playedTo(video, 600);
        idleFor(1000);
        assertEquals(600, bar.getProgress());
        // 600 ms shows as 00:00, so the label counts whole seconds by truncating, not rounding.
        assertEquals("00:00", text(player, R.id.tvStartVideo));

        // A tap on the video frame pauses playback while it is playing.
        player.findViewById(R.id.flVideoView).performClick();
        assertFalse(video.isPlaying());
        assertEquals(R.drawable.play, iconOf(player));
        // Seeking while paused moves the position to the end but must not resume playback.
        dragAndRelease(bar, 1f);
        assertEquals(length, video.getCurrentPosition());
        assertEquals("00:01", text(player, R.id.tvStartVideo));
        assertFalse("stays paused", video.isPlaying());

        player.findViewById(R.id.iv_play).performClick();
        assertTrue(video.isPlaying());
        // Resuming at the end keeps the position there until completion is delivered.
        assertEquals(length, video.getCurrentPosition());
        // Completion restores the starting state: the still image is back, the video is hidden,
        // the position, bar and label are at zero, and the icon is play.
        VideoHost.complete(video, media);
        assertEquals(View.VISIBLE, still.getVisibility());
        assertEquals(View.GONE, video.getVisibility());
        assertEquals(0, video.getCurrentPosition());
        assertEquals(0, bar.getProgress());
        assertEquals("00:00", text(player, R.id.tvStartVideo));
        assertEquals(R.drawable.play, iconOf(player));
        player.findViewById(R.id.iv_play).performClick();
        assertTrue("plays again from the start", video.isPlaying());
    }

    @Test
    public void shareSendsTheFileThroughTheFileProvider() throws Exception {
        VideoViewActivity player = openFromList();
        VideoHost.prepare(player.findViewById(R.id.vvScreen));
        // Playback is started first so the check below shows that sharing pauses it.
        player.findViewById(R.id.iv_play).performClick();
        player.findViewById(R.id.btnShareVideo).performClick();

        assertFalse(((VideoView) player.findViewById(R.id.vvScreen)).isPlaying());
        // The started activity carries the send intent inside EXTRA_INTENT, the way a chooser
        // wraps it.
        Intent send = shadowOf(player).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("video/*", send.getType());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("details?id=com.fenlavan.video.maker"));
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.fenlavan.video.maker.provider", stream.getAuthority());
        // Comparing byte lengths through the content resolver shows that the provider URI resolves
        // to the shared file.
        assertEquals(new File(animated, "a2.mp4").length(),
                player.getContentResolver().openAssetFileDescriptor(stream, "r").getLength());
    }

    @Test
    public void deleteFromListPlayerShowsTheCurrentList() throws Exception {
        VideoViewActivity player = openFromList();
        player.findViewById(R.id.btnDeleteVideo).performClick();
        answerLatestAlert(DialogInterface.BUTTON_POSITIVE);
        // The file is already gone right after the positive answer, before any idling.
        assertFalse(new File(animated, "a2.mp4").exists());
        // Two seconds of idling let the player's later steps, finishing and starting the list,
        // run.
        idleFor(2000);

        assertTrue(player.isFinishing());
        Intent back = shadowOf(player).getNextStartedActivity();
        assertEquals(myCreationtabActivity.class.getName(), back.getComponent().getClassName());
        assertTrue("the list under the player is replaced", (back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        myCreationtabActivity list = Robolectric.buildActivity(myCreationtabActivity.class, back).setup().visible().get();
        // A list built from that intent no longer has a2.mp4, and the other page is unchanged.
        assertEquals(Arrays.asList("a1.mp4"), names(page(list, 0)));
        assertEquals(Arrays.asList("n2.mp4", "n1.mp4"), names(page(list, 1)));
    }

    @Test
    public void cancelledDeleteKeepsTheVideo() throws Exception {
        VideoViewActivity player = openFromList();
        player.findViewById(R.id.btnDeleteVideo).performClick();
        answerLatestAlert(DialogInterface.BUTTON_NEGATIVE);
        idleFor(2000);

        assertTrue(new File(animated, "a2.mp4").exists());
        assertFalse(player.isFinishing());
        // Cancelling starts no activity at all.
        assertEquals(null, shadowOf(player).getNextStartedActivity());
    }

    @Test
    public void backFromListPlayerClosesIt() throws Exception {
        VideoViewActivity player = openFromList();
        player.findViewById(R.id.iv_back).performClick();
        idleFor(100);
        assertTrue(player.isFinishing());
    }

    @Test
    public void backFromFreshVideoAsksForRatingOrCloses() throws Exception {
        File made = VideoHost.video(new File(normal, "made.mp4"), 1_700_000_000_000L);
        // As VideoMakerMain opens it when a video is made.
        Intent intent = new Intent().putExtra("videourl", made.getAbsolutePath()).putExtra("fromList", false);
        VideoViewActivity player = Robolectric.buildActivity(VideoViewActivity.class, intent).setup().visible().get();

        // With fromList false, leaving asks for a rating before anything closes.
        player.onBackPressed();
        Dialog rate = ShadowDialog.getLatestDialog();
        assertTrue(rate.isShowing());
        rate.findViewById(R.id.btn_ok).performClick();
        // OK opens the store page for a result with request code 99, not as a plain start.
        ShadowActivity.IntentForResult store = shadowOf(player).getNextStartedActivityForResult();
        assertEquals(99, store.requestCode);
        assertEquals(Intent.ACTION_VIEW, store.intent.getAction());
        assertEquals("http://play.google.com/store/apps/details?id=com.fenlavan.video.maker",
                store.intent.getDataString());
        // When the store returns, here with a cancel, the player then starts MainActivity.
        shadowOf(player).receiveResult(store.intent, Activity.RESULT_CANCELED, null);
        assertEquals(MainActivity.class.getName(), shadowOf(player).getNextStartedActivity().getComponent().getClassName());

        // A second leave, this time through the back button and answered with cancel, finishes the
        // player.
        player.findViewById(R.id.iv_back).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick();
        assertTrue(player.isFinishing());
    }
}
