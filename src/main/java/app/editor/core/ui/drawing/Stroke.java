package app.editor.core.ui.drawing;

import android.graphics.Paint;
import android.graphics.Path;

/**
 * One finished stroke of DrawView: its path and the paint it was drawn with.
 */
public class Stroke {
    public Path path;
    public Paint paint;

    public Stroke(Path path, Paint paint) {
        this.path = path;
        this.paint = paint;
    }
}
