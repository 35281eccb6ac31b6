package c.d.a.a.h;

/**
 * One row of the music picker: the track's name ({@link #a}), its file path ({@link #b}), its length
 * as "mm:ss" and its size as text ("1.5 MB").
 */
public class a_2 {
    public String a;
    public String b;
    private final String duration;
    private final String size;

    /**
     * The int, boolean and album id are accepted as the callers pass them; nothing reads them.
     */
    public a_2(String name, String path, String duration, String size, int position, boolean selected, Long albumId) {
        this.a = name;
        this.b = path;
        this.duration = duration;
        this.size = size;
    }

    /** The track's name. */
    public String a() {
        return a;
    }

    /** The length text, e.g. "03:05". */
    public String b() {
        return duration;
    }
}
