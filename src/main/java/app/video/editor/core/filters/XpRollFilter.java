package app.video.editor.core.filters;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/**
 * "Xp roll" filter: cross-processed film: hard contrast, yellow highlights, blue shadows, vignette.
 */
public class XpRollFilter extends GPUImageFilter {

    public XpRollFilter(Context context) {
        super(NO_FILTER_VERTEX_SHADER, FilterShaders.fragment(
                "    col = contrast(col, 1.4);\n"
                + "    col = mix(col * vec3(0.85, 0.9, 1.15), col * vec3(1.1, 1.05, 0.75), luma(col));\n"
                + "    col *= vignette(uv, 0.45);"));
    }
}
