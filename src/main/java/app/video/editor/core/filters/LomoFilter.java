package app.video.editor.core.filters;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/**
 * "Lomo" filter: toy-camera look: punchy saturation and contrast, heavy vignette.
 */
public class LomoFilter extends GPUImageFilter {

    public LomoFilter(Context context) {
        super(NO_FILTER_VERTEX_SHADER, FilterShaders.fragment(
                "    col = saturation(col, 1.5);\n"
                + "    col = contrast(col, 1.35);\n"
                + "    col *= vignette(uv, 0.8);"));
    }
}
