/*
 * Holds typed references to the views of a screen built from image buttons, frame layouts,
 * horizontal scroll views, linear and relative layouts, a recycler view, two seek bars and several
 * text views. A subclass resolves every view and passes them to the protected constructor in a
 * fixed order. The constructor keeps thirty-seven of them in public final fields. These are
 * assigned once and never changed, so callers may cache them for the life of the binding.
 */
package app.databinding.layout;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

public abstract class MusicFilterBaseBinding extends ViewDataBinding {

	public final ImageView btnCloseMusic;
	public final ImageView btnFilter;
	public final ImageView btnFrame;
	public final ImageView btnPlay;
	public final ImageView btnPlayAudio;
	public final ImageView btnSecond;
	public final ImageView btnSticker;
	public final ImageView closeMusicButton;
	public final FrameLayout previewFrame;
	public final FrameLayout recycleFrame;
	public final HorizontalScrollView filterListScroll;
	public final HorizontalScrollView frameListScroll;
	public final ImageView backButton;
	public final ImageView nextButton;
	public final LinearLayout bannerLayout;
	public final LinearLayout frameListLayout;
	public final LinearLayout seekbarLayout;
	public final RelativeLayout selectedMusicLayout;
	public final LinearLayout selectMusicLayout;
	public final LinearLayout filterListLayout;
	public final RecyclerView recyclerView;
	public final SeekBar musicSeekBar;
	public final SeekBar videoSeekBar;
	public final ImageView secFive;
	public final ImageView secFour;
	public final ImageView secOne;
	public final ImageView secThree;
	public final ImageView secTwo;
	public final ImageView selectMusicButton;
	public final ImageView selectMusicLabel;
	public final ImageView slide1Icon;
	public final ImageView slideFrameIcon;
	public final TextView endVideoText;
	public final TextView endVideoText2;
	public final TextView musicTrackNameText;
	public final TextView startVideoText;
	public final TextView startVideoText2;

	/**
	 * Arguments are matched only by position, and many neighbours share a type: runs of ImageView,
	 * LinearLayout and TextView parameters sit side by side. A swapped pair therefore compiles
	 * without complaint and binds the wrong widget to a field. Any change to this list must be
	 * mirrored in the subclass call.
	 */
	protected MusicFilterBaseBinding(Object _bindingComponent, View _root, int _localFieldCount,
			ImageView btnAddMusic, ImageView btnCloseMusic, ImageView btnFilter, ImageView btnFrame,
			ImageView btnPlay, ImageButton btnPlay2, ImageView btnPlayAudio, ImageView btnSecond, ImageView btnSticker, ImageView closeMusicButton, ImageView filBottom2,
			FrameLayout previewFrame, FrameLayout recycleFrame, HorizontalScrollView filterListScroll, HorizontalScrollView frameListScroll, ImageView backButton, ImageView nextButton,
			RelativeLayout layoutToolbar, LinearLayout linearLayout, LinearLayout bannerLayout, LinearLayout llBottom, LinearLayout llBottomSecond, LinearLayout frameListLayout,
			LinearLayout seekbarLayout, RelativeLayout selectedMusicLayout, LinearLayout selectMusicLayout, LinearLayout filterListLayout, LinearLayout llTheme, RelativeLayout r222Layout,
			RecyclerView recyclerView, SeekBar musicSeekBar, SeekBar videoSeekBar, ImageView secFive, ImageView secFour, ImageView secOne, ImageView secThird, ImageView secTwo,
			ImageView selectMusicButton, ImageView selectMusicLabel, ImageView slide1Icon, ImageView slideBackground, ImageView slideFrameIcon, TextView endVideoText, TextView endVideoText2,
			TextView musicTrackNameText, TextView startVideoText, TextView startVideoText2, TextView titleText) {
		// The local field count tells the base class how many observable fields to track. The
		// subclass passes 0.
		super(_bindingComponent, _root, _localFieldCount);
		this.btnCloseMusic = btnCloseMusic;
		this.btnFilter = btnFilter;
		this.btnFrame = btnFrame;
		this.btnPlay = btnPlay;
		this.btnPlayAudio = btnPlayAudio;
		this.btnSecond = btnSecond;
		this.btnSticker = btnSticker;
		this.closeMusicButton = closeMusicButton;
		this.previewFrame = previewFrame;
		this.recycleFrame = recycleFrame;
		this.filterListScroll = filterListScroll;
		this.frameListScroll = frameListScroll;
		this.backButton = backButton;
		this.nextButton = nextButton;
		this.bannerLayout = bannerLayout;
		this.frameListLayout = frameListLayout;
		this.seekbarLayout = seekbarLayout;
		this.selectedMusicLayout = selectedMusicLayout;
		this.selectMusicLayout = selectMusicLayout;
		this.filterListLayout = filterListLayout;
		this.recyclerView = recyclerView;
		// musicSeekBar and videoSeekBar are both SeekBar, so only their argument order keeps them
		// apart.
		this.musicSeekBar = musicSeekBar;
		this.videoSeekBar = videoSeekBar;
		this.secFive = secFive;
		this.secFour = secFour;
		this.secOne = secOne;
		// The secThird argument is stored in the field named secThree. Renaming either side must
		// keep this pairing.
		this.secThree = secThird;
		this.secTwo = secTwo;
		this.selectMusicButton = selectMusicButton;
		this.selectMusicLabel = selectMusicLabel;
		this.slide1Icon = slide1Icon;
		this.slideFrameIcon = slideFrameIcon;
		// endVideoText and endVideoText2, like the two start texts below, differ only by position
		// in the argument list.
		this.endVideoText = endVideoText;
		this.endVideoText2 = endVideoText2;
		this.musicTrackNameText = musicTrackNameText;
		this.startVideoText = startVideoText;
		this.startVideoText2 = startVideoText2;
	}

}
