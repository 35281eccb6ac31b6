package com.slideshow.video.core.model;

/**
 * The length in milliseconds of the prepared theme track; set once the player is prepared.
 */
public class DurationHolder {
    public int durationMs;
}
