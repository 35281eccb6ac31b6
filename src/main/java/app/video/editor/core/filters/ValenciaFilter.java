/*
 * Gives GPUImage a shader that warms the colour with a red-heavy scale and small offset, then
 * lowers contrast and saturation slightly.
 */
package app.video.editor.core.filters;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/**
 * "Valencia" filter: faded amber warmth with slightly lowered saturation.
 */
public class ValenciaFilter extends GPUImageFilter {

    public ValenciaFilter(Context context) {
        // Contrast 0.95 pulls each channel toward 0.5: a channel of 0.9 becomes 0.88.
        super(NO_FILTER_VERTEX_SHADER, FilterShaders.fragment(
                "    col = col * vec3(1.08, 0.98, 0.85) + vec3(0.04, 0.02, 0.0);\n"
                + "    col = saturation(contrast(col, 0.95), 0.9);"));
    }
}
