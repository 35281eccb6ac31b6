package com.fenlavan.video.maker.helpers;

import com.fenlavan.video.maker.R;
import com.fenlavan.video.maker.helpers.TransitionEffects.Transition;

import java.util.Arrays;
import java.util.List;

/**
 * The themes of the animated video: each has a thumbnail, its own music and the transitions used in
 * rotation between the slides. The constant's name is the key saved in the preferences and the name
 * of its render folder.
 */
public enum ThemeItem {
    Shine(R.drawable.theme_shine, R.raw.theme_shine, Transition.SHINE),
    OPEN_DOOR(R.drawable.theme_open_door, R.raw.theme_open_door, Transition.OPEN_DOOR),
    FOUR_TRIANGLE(R.drawable.theme_four_triangle, R.raw.theme_four_triangle, Transition.FOUR_TRIANGLE),
    CROSS_OUT(R.drawable.theme_cross_out, R.raw.theme_cross_out, Transition.CROSS_OUT),
    CROSS_IN(R.drawable.theme_cross_in, R.raw.theme_cross_in, Transition.CROSS_IN),
    PIN_WHEEL(R.drawable.theme_pin_wheel, R.raw.theme_pin_wheel, Transition.PIN_WHEEL),
    HORIZONTAL_COLUMN_DOWNMASK(R.drawable.theme_horizontal_column, R.raw.theme_horizontal_column, Transition.HORIZONTAL_COLUMN_DOWNMASK),
    WIND_MILL(R.drawable.theme_wind_mill, R.raw.theme_wind_mill, Transition.WIND_MILL),
    RECT_RANDOM(R.drawable.theme_rect_random, R.raw.theme_rect_random, Transition.RECT_RANDOM),
    FOURCORNERCIRCLE(R.drawable.theme_four_corner_circle, R.raw.theme_four_corner_circle, Transition.FOURCORNERCIRCLE),
    SKEW_LEFT_MEARGE(R.drawable.theme_skew_left_merge, R.raw.theme_skew_left_merge, Transition.SKEW_LEFT_MEARGE),
    SKEW_RIGHT_SPLIT(R.drawable.theme_skew_right_split, R.raw.theme_skew_right_split, Transition.SKEW_RIGHT_SPLIT),
    SKEW_LEFT_SPLIT(R.drawable.theme_skew_left_split, R.raw.theme_skew_left_split, Transition.SKEW_LEFT_SPLIT),
    SKEW_RIGHT_MEARGE(R.drawable.theme_skew_right_merge, R.raw.theme_skew_right_merge, Transition.SKEW_RIGHT_MEARGE);

    private final int thumbnailRes;
    private final int rawResId;
    private final List<Transition> transitions;

    ThemeItem(int thumbnailRes, int rawResId, Transition... transitions) {
        this.thumbnailRes = thumbnailRes;
        this.rawResId = rawResId;
        this.transitions = Arrays.asList(transitions);
    }

    /** The drawable shown in the theme list. */
    public int getThumbnailRes() {
        return thumbnailRes;
    }

    /** The theme's music (a raw resource). */
    public int getRawResId() {
        return rawResId;
    }

    /** The transitions, used in turn for the pairs of slides. */
    public List<Transition> getTransitions() {
        return transitions;
    }
}
