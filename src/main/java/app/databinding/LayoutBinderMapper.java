/*
 * Turns a layout resource id plus an inflated root view into the matching binding object, and
 * turns a root tag back into a layout id. The static table sLayoutIds gives each of the thirteen
 * known layouts a small index. getDataBinder looks the id up, checks that the root view's tag is
 * the string expected for that layout, and constructs the binding class chosen by that index.
 * getLayoutId runs the same pairing in reverse, starting from the tag string.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import app.databinding.layout.ActivityDrawBindingImpl;
import app.databinding.layout.ActivityFreeCropBindingImpl;
import app.databinding.layout.ActivityHometabBindingImpl;
import app.databinding.layout.ActivityMainBindingImpl;
import app.databinding.layout.DrawBinding;
import app.databinding.layout.GridActivityBinding;
import app.databinding.layout.ImageEditorActivityBinding;
import app.databinding.layout.AdPagerActivityBinding;
import app.databinding.layout.DynamicGridActivityBinding;
import app.databinding.layout.MusicFilterBinding;
import app.databinding.layout.SlideshowBinding;
import app.databinding.layout.ToolbarBinding;
import app.databinding.layout.VideoActivityBinding;

import com.fenlavan.video.maker.R;

import java.util.ArrayList;
import java.util.List;

public class LayoutBinderMapper extends DataBinderMapper {
  // Maps each layout resource to its index in the switch below
  private static final SparseIntArray sLayoutIds = new SparseIntArray(13);

  static {
    // Indexes start at 1 because SparseIntArray.get returns 0 for an absent key, so 0 means "not
    // one of these layouts". Each index must match a case in the getDataBinder switch.
    sLayoutIds.put(R.layout.activity_draw, 1);
    sLayoutIds.put(R.layout.activity_free_crop, 2);
    sLayoutIds.put(R.layout.activity_hometab, 3);
    sLayoutIds.put(R.layout.activity_main, 4);
    sLayoutIds.put(R.layout.activity_paint_and_crop, 5);
    sLayoutIds.put(R.layout.activity_storymaker, 6);
    sLayoutIds.put(R.layout.lay_create_movie1, 7);
    sLayoutIds.put(R.layout.lay_grid_album2, 8);
    sLayoutIds.put(R.layout.lay_image_editor, 9);
    sLayoutIds.put(R.layout.lay_sticker_grid, 10);
    sLayoutIds.put(R.layout.lay_video_view, 11);
    sLayoutIds.put(R.layout.music_list2, 12);
    sLayoutIds.put(R.layout.select_imagelist_layout, 13);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
    // Example: a layout id missing from the table gives 0, the test below fails and the method
    // returns null. R.layout.lay_video_view gives 11.
    int localizedLayoutId = sLayoutIds.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      // A known layout whose root has no tag is treated as an error rather than a null result,
      // because without a tag the view cannot be matched to the layout.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // Each case accepts exactly one tag string and otherwise throws, with the received tag in
      // the message. For example, index 11 with tag "layout/lay_video_view_0" builds a
      // VideoActivityBinding, and any other tag throws IllegalArgumentException.
      switch(localizedLayoutId) {
        case  1: {
          if("layout/activity_draw_0".equals(tag)) {
            return new ActivityDrawBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_draw is invalid. Received: " + tag);
        }
        case  2: {
          if("layout/activity_free_crop_0".equals(tag)) {
            return new ActivityFreeCropBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_free_crop is invalid. Received: " + tag);
        }
        case  3: {
          if("layout/activity_hometab_0".equals(tag)) {
            return new ActivityHometabBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_hometab is invalid. Received: " + tag);
        }
        case  4: {
          if("layout/activity_main_0".equals(tag)) {
            return new ActivityMainBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_main is invalid. Received: " + tag);
        }
        case  5: {
          if("layout/activity_paint_and_crop_0".equals(tag)) {
            // From this case on, the binding class names do not follow the layout names, so this
            // switch is the only place that pairs them. When adding a layout, keep this switch in
            // step with getLayoutId and sLayoutIds.
            return new DrawBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_paint_and_crop is invalid. Received: " + tag);
        }
        case  6: {
          if("layout/activity_storymaker_0".equals(tag)) {
            return new SlideshowBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_storymaker is invalid. Received: " + tag);
        }
        case  7: {
          if("layout/lay_create_movie1_0".equals(tag)) {
            return new MusicFilterBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for lay_create_movie1 is invalid. Received: " + tag);
        }
        case  8: {
          if("layout/lay_grid_album2_0".equals(tag)) {
            return new ToolbarBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for lay_grid_album2 is invalid. Received: " + tag);
        }
        case  9: {
          if("layout/lay_image_editor_0".equals(tag)) {
            return new ImageEditorActivityBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for lay_image_editor is invalid. Received: " + tag);
        }
        case  10: {
          if("layout/lay_sticker_grid_0".equals(tag)) {
            return new GridActivityBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for lay_sticker_grid is invalid. Received: " + tag);
        }
        case  11: {
          if("layout/lay_video_view_0".equals(tag)) {
            return new VideoActivityBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for lay_video_view is invalid. Received: " + tag);
        }
        case  12: {
          if("layout/music_list2_0".equals(tag)) {
            return new AdPagerActivityBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for music_list2 is invalid. Received: " + tag);
        }
        case  13: {
          if("layout/select_imagelist_layout_0".equals(tag)) {
            return new DynamicGridActivityBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for select_imagelist_layout is invalid. Received: " + tag);
        }
      }
    }
    // Reached only for layouts absent from sLayoutIds, because every index in the table has a case
    // that either returns or throws.
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
    // This overload takes several root views. A null or empty array returns null before any
    // lookup.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = sLayoutIds.get(layoutId);
    if(localizedLayoutId > 0) {
      // Only the first view's tag is checked, and only for null.
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    // For any non-empty array the result is null unless the null-tag check throws, so none of
    // these layouts is bound through this overload.
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // The reverse of the tag check above: "layout/<name>_0" gives R.layout.<name>, anything else 0.
    if(tag == null) {
      return 0;
    }
    // A string switch matches by exact equality. For example, "layout/lay_video_view_1" matches no
    // case and falls through to 0.
    switch(tag) {
      case "layout/activity_draw_0": return R.layout.activity_draw;
      case "layout/activity_free_crop_0": return R.layout.activity_free_crop;
      case "layout/activity_hometab_0": return R.layout.activity_hometab;
      case "layout/activity_main_0": return R.layout.activity_main;
      case "layout/activity_paint_and_crop_0": return R.layout.activity_paint_and_crop;
      case "layout/activity_storymaker_0": return R.layout.activity_storymaker;
      case "layout/lay_create_movie1_0": return R.layout.lay_create_movie1;
      case "layout/lay_grid_album2_0": return R.layout.lay_grid_album2;
      case "layout/lay_image_editor_0": return R.layout.lay_image_editor;
      case "layout/lay_sticker_grid_0": return R.layout.lay_sticker_grid;
      case "layout/lay_video_view_0": return R.layout.lay_video_view;
      case "layout/music_list2_0": return R.layout.music_list2;
      case "layout/select_imagelist_layout_0": return R.layout.select_imagelist_layout;
    }
    return 0;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // The layouts declare no variables; id 0 is the "_all" id every module has.
    return localId == 0 ? "_all" : null;
  }

  /**
   * Returns a one-element list holding the base-adapters mapper from the androidx data binding
   * library, so that module's binders are consulted alongside the ones here.
   */
  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }
}
