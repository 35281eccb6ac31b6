package com.slideshow.video.core.model;

/**
 * One row of the music picker: the track's name ({@link #name}), its file path ({@link #path}),
 * its length as "mm:ss" and its size as text ("1.5 MB").
 */
public class AudioItem {
    public String name;
    public String path;
    private final String duration;
    private final String size;

    /**
     * The int, boolean and album id are accepted as the callers pass them; nothing reads them.
     */
    public AudioItem(String name, String path, String duration, String size, int position, boolean selected, Long albumId) {
        this.name = name;
        this.path = path;
        this.duration = duration;
        this.size = size;
    }

    /** The track's name. */
    public String getName() {
        return name;
    }

    /** The length text, e.g. "03:05". */
    public String getDuration() {
        return duration;
    }
}
