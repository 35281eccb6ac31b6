package app.video.editor.core.filters;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/**
 * "Sierra" filter: faded and soft: low contrast, lifted blacks, slight warm vignette.
 */
public class SierraFilter extends GPUImageFilter {

    public SierraFilter(Context context) {
        super(NO_FILTER_VERTEX_SHADER, FilterShaders.fragment(
                "    col = contrast(col, 0.8) + 0.05;\n"
                + "    col = saturation(col, 0.85) * vec3(1.03, 1.0, 0.95);\n"
                + "    col *= vignette(uv, 0.2);"));
    }
}
