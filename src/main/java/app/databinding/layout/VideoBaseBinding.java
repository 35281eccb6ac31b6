/*
 * Holds the video screen's playback views, controls and labels as public final fields. They are
 * assigned once from the views that the concrete binding casts out of its mapped array, in this
 * constructor's parameter order.
 */
package app.databinding.layout;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.databinding.ViewDataBinding;

public abstract class VideoBaseBinding extends ViewDataBinding {

    /**
     * The delete and share buttons come from slots 16 and 15 and are the first two constructor
     * arguments.
     */
    public final ImageView btnDeleteVideo;
    public final ImageView btnShareVideo;
    public final RelativeLayout flVideoView;
    public final ImageView ivBack;
    public final ImageView ivPlay;
    public final ImageView ivScreen;
    public final LinearLayout llBanner;
    /**
     * The seek bar and the two time labels come from slots 13, 12 and 14. This class sets no
     * listeners or values on them.
     */
    public final SeekBar sbVideo;
    public final TextView tvEndVideo;
    public final TextView tvStartVideo;
    public final TextView videoName;
    public final VideoView vvScreen;

    /**
     * Arguments must arrive in this order. Neighbours that share a type, such as tvEndVideo and
     * tvStartVideo, would still compile if swapped but would bind the wrong labels.
     */
    protected VideoBaseBinding(Object _bindingComponent, View _root, int _localFieldCount,
        ImageView btnDeleteVideo, ImageView btnShareVideo, RelativeLayout flVideoView,
        ImageView ivBack, ImageView ivPlay, ImageView ivScreen, LinearLayout linearLayout,
        LinearLayout linearLayout1, LinearLayout llBanner, RelativeLayout r222,
        RelativeLayout rlToolbar, SeekBar sbVideo, TextView tvEndVideo, TextView tvStartVideo,
        TextView tvTitle, TextView videoName, VideoView vvScreen) {
      // The subclass passes 0 local fields, since the layout observes no data.
      super(_bindingComponent, _root, _localFieldCount);
      this.btnDeleteVideo = btnDeleteVideo;
      this.btnShareVideo = btnShareVideo;
      this.flVideoView = flVideoView;
      this.ivBack = ivBack;
      this.ivPlay = ivPlay;
      this.ivScreen = ivScreen;
      this.llBanner = llBanner;
      this.sbVideo = sbVideo;
      this.tvEndVideo = tvEndVideo;
      this.tvStartVideo = tvStartVideo;
      this.videoName = videoName;
      this.vvScreen = vvScreen;
    }

  }
