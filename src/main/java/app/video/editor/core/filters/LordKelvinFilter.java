/*
 * Gives GPUImage a shader that scales red up and blue down, adds a small warm offset, then raises
 * saturation.
 */
package app.video.editor.core.filters;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/**
 * "Lord Kelvin" filter: a strong orange, sun-baked cast.
 */
public class LordKelvinFilter extends GPUImageFilter {

    public LordKelvinFilter(Context context) {
        // A blue channel of 0.5 drops to 0.3.
        super(NO_FILTER_VERTEX_SHADER, FilterShaders.fragment(
                "    col = col * vec3(1.2, 0.95, 0.6) + vec3(0.08, 0.03, 0.0);\n"
                + "    col = saturation(col, 1.2);"));
    }
}
