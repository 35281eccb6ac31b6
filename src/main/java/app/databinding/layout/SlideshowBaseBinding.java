/*
 * Holds typed references to the views of a slideshow screen as public final fields. The views
 * include a preview frame, a row of image buttons, a seek bar with start, end and duration texts,
 * a recycler view and a progress view. A subclass resolves each view and passes it to the
 * protected constructor in a fixed order. The constructor keeps twenty-five of them, each assigned
 * once.
 */
package app.databinding.layout;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.github.rahatarmanahmed.cpv.CircularProgressView;

public abstract class SlideshowBaseBinding extends ViewDataBinding {

	public final View animLayout;
	public final View filterLayout;
	public final FrameLayout previewFrame;
	public final ImageView animationIcon;
	public final ImageView backButton;
	public final ImageView previewButtonIcon;
	public final ImageView filterIcon;
	public final ImageView frameIcon;
	public final ImageView musicIcon;
	public final ImageView nextButton;
	public final ImageView timeIcon;
	public final LinearLayout bannerLayout;
	public final LinearLayout slideFrameLayout;
	public final LinearLayout hsLayout;
	public final View musicLayout;
	/**
	 * Typed as the progress view class, so the subclass's cast of its slot must match the layout's
	 * widget.
	 */
	public final CircularProgressView progressView;
	public final RecyclerView recyclerView;
	public final SeekBar seekBar;
	public final ImageView slide1Icon;
	public final ImageView slideFrameIcon;
	public final View themeLayout;
	public final View timeLayout;
	public final TextView endVideoText;
	public final TextView durationText;
	public final TextView startVideoText;

	/**
	 * Arguments are matched by position, so the subclass must follow this order exactly. Five
	 * parameters are typed as plain View (animLayout, filterLayout, musicLayout, slideNameLayout,
	 * timeLayout). Any widget class fits those positions without a cast failure, and callers
	 * needing a specific type must cast it themselves.
	 */
	protected SlideshowBaseBinding(Object _bindingComponent, View _root, int _localFieldCount,
			View animLayout, View filterLayout, FrameLayout previewFrame, ImageView animationIcon, ImageView backButton, ImageButton previewButtonClear,
			ImageView previewButtonIcon, ImageView previewButtonSecondIcon, ImageView filterIcon, ImageView frameIcon, ImageView musicIcon,
			ImageView nextButton, ImageView previewIcon, ImageView timeIcon, LinearLayout linearLayout, LinearLayout bannerLayout,
			LinearLayout slideFrameLayout, LinearLayout bottomView, LinearLayout hsLayout, LinearLayout themeLayout, View musicLayout,
			CircularProgressView progressView, TextView progressViewLabel, RelativeLayout previewButtonIconWrapper, RecyclerView recyclerView,
			RelativeLayout relativeProgress, RelativeLayout rlToolbar, SeekBar seekBar, ImageView slide1Icon, ImageView slideFrameIcon,
			View slideNameLayout, View timeLayout, TextView endVideoText, TextView noOfSlideText, TextView durationText, TextView startVideoText,
			TextView titleText) {
		super(_bindingComponent, _root, _localFieldCount);
		// Each field below takes the argument of the same name, except themeLayout.
		this.animLayout = animLayout;
		this.filterLayout = filterLayout;
		this.previewFrame = previewFrame;
		this.animationIcon = animationIcon;
		this.backButton = backButton;
		this.previewButtonIcon = previewButtonIcon;
		this.filterIcon = filterIcon;
		this.frameIcon = frameIcon;
		this.musicIcon = musicIcon;
		this.nextButton = nextButton;
		this.timeIcon = timeIcon;
		this.bannerLayout = bannerLayout;
		this.slideFrameLayout = slideFrameLayout;
		this.hsLayout = hsLayout;
		this.musicLayout = musicLayout;
		this.progressView = progressView;
		this.recyclerView = recyclerView;
		this.seekBar = seekBar;
		this.slide1Icon = slide1Icon;
		this.slideFrameIcon = slideFrameIcon;
		// The themeLayout field takes the slideNameLayout argument, not the LinearLayout argument
		// named themeLayout. In the subclass that argument is slot 5, the view with id
		// R.id.theme_layout.
		this.themeLayout = slideNameLayout;
		this.timeLayout = timeLayout;
		this.endVideoText = endVideoText;
		this.durationText = durationText;
		this.startVideoText = startVideoText;
	}

}
