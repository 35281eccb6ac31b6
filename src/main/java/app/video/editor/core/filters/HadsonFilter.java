package app.video.editor.core.filters;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/**
 * "Hudson" filter: cool and bright: blue cast, crisp contrast.
 */
public class HadsonFilter extends GPUImageFilter {

    public HadsonFilter(Context context) {
        super(NO_FILTER_VERTEX_SHADER, FilterShaders.fragment(
                "    col = contrast(col, 1.15) * vec3(0.9, 1.0, 1.15);\n"
                + "    col = col + 0.04;"));
    }
}
