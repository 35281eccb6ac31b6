/*
 * Each test builds a bare Robolectric Activity, inflates one layout into it through
 * DataBindingUtil.setContentView, and checks two things. First, it checks which concrete binding
 * class comes back. Second, it checks that each binding field is the very view that findViewById
 * returns. activity_main is checked by ids alone. activity_storymaker also has one child reached
 * through a tag.
 */
package app.databinding;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import androidx.databinding.DataBindingUtil;

import app.databinding.layout.ActivityMainBinding;
import app.databinding.layout.ActivityMainBindingImpl;
import app.databinding.layout.SlideshowBaseBinding;
import app.databinding.layout.SlideshowBinding;

import com.fenlavan.video.maker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * DataBindingUtil.setContentView, as the activities call it, reaches LayoutBinderMapper and gives
 * back the layout's binding with the inflated views in its fields.
 */
@RunWith(RobolectricTestRunner.class)
public class LayoutBinderMapperTest {

    @Test
    public void activityMainIsBound() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The base Activity sets no layout of its own, so this call supplies the whole content
        // view.
        ActivityMainBinding binding = DataBindingUtil.setContentView(activity, R.layout.activity_main);

        // The declared type is the abstract binding. The instance check pins the generated
        // implementation the mapper returns for this layout.
        assertTrue(binding instanceof ActivityMainBindingImpl);
        // assertSame compares identity, so a field holding any other instance fails even if it
        // looks alike.
        assertSame(activity.findViewById(R.id.iv_create_video), binding.createVideoBtn);
        assertSame(activity.findViewById(R.id.iv_create_animation_video), binding.createAnimationVideoBtn);
        assertSame(activity.findViewById(R.id.iv_list_videos), binding.listVideosBtn);
        assertSame(activity.findViewById(R.id.ll_banner), binding.llBanner);
        // The root's layout tag gives way to the binding itself.
        assertNull(binding.getRoot().getTag());
        // The same binding object is kept on the root under the R.id.dataBinding key.
        assertSame(binding, binding.getRoot().getTag(R.id.dataBinding));
    }

    @Test
    public void activityStorymakerIsBoundIncludingItsTaggedView() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The layout name and the binding type differ here. The instanceof check below pins
        // SlideshowBinding as the class chosen for activity_storymaker.
        SlideshowBaseBinding binding = DataBindingUtil.setContentView(activity, R.layout.activity_storymaker);

        assertTrue(binding instanceof SlideshowBinding);
        // The field slideFrameLayout holds the view with id ll_banner. The test pins that mapping
        // as it stands.
        assertSame(activity.findViewById(R.id.ll_banner), binding.slideFrameLayout);
        // bannerLayout has no id: it is found by its "binding_1" tag, which is then cleared.
        assertSame(binding.slideFrameLayout.getChildAt(0), binding.bannerLayout);
        assertNull(binding.bannerLayout.getTag());
        // The remaining fields are each checked by identity against their ids.
        assertSame(activity.findViewById(R.id.progress_view), binding.progressView);
        assertSame(activity.findViewById(R.id.slide_1), binding.slide1Icon);
        assertSame(activity.findViewById(R.id.anim_layout), binding.animLayout);
        assertSame(activity.findViewById(R.id.sbVideo), binding.seekBar);
    }
}
