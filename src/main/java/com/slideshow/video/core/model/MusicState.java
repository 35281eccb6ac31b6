package com.slideshow.video.core.model;

/**
 * The track chosen for the slideshow; kept across a configuration change.
 */
public class MusicState {
    public String path;

    public void load(String path) {
        this.path = path;
    }
}
