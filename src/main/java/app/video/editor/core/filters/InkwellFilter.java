package app.video.editor.core.filters;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/**
 * "Inkwell" filter: black and white with a little extra contrast.
 */
public class InkwellFilter extends GPUImageFilter {

    public InkwellFilter(Context context) {
        super(NO_FILTER_VERTEX_SHADER, FilterShaders.fragment(
                "    col = vec3(luma(col));\n"
                + "    col = contrast(col, 1.2);"));
    }
}
