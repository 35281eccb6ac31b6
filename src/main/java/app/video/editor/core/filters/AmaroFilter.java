package app.video.editor.core.filters;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/**
 * "Amaro" filter: brighter and airy, slightly warm midtones, soft contrast and a light vignette.
 */
public class AmaroFilter extends GPUImageFilter {

    public AmaroFilter(Context context) {
        super(NO_FILTER_VERTEX_SHADER, FilterShaders.fragment(
                "    col = pow(col, vec3(0.8));\n"
                + "    col = contrast(col, 1.1) * vec3(1.05, 1.0, 0.95);\n"
                + "    col *= vignette(uv, 0.25);"));
    }
}
