/*
 * Gives GPUImage a fragment shader body for FilterShaders.fragment: stronger contrast and
 * saturation, a warmer tint and darker edges.
 */
package app.video.editor.core.filters;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/**
 * "Hefe" filter: high contrast, rich warm colour, dark vignette.
 */
public class HefeFilter extends GPUImageFilter {

    public HefeFilter(Context context) {
        // Contrast 1.3 stretches each channel about 0.5: a channel of 0.7 becomes 0.76.
        super(NO_FILTER_VERTEX_SHADER, FilterShaders.fragment(
                "    col = contrast(col, 1.3);\n"
                + "    col = saturation(col, 1.3) * vec3(1.08, 1.0, 0.85);\n"
                + "    col *= vignette(uv, 0.5);"));
    }
}
