package app.video.editor.core.filters;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/**
 * "Rise" filter: a soft golden glow: warm, gently brightened, low contrast.
 */
public class RiseFilter extends GPUImageFilter {

    public RiseFilter(Context context) {
        super(NO_FILTER_VERTEX_SHADER, FilterShaders.fragment(
                "    col = mix(col, vec3(1.0, 0.85, 0.6), 0.12);\n"
                + "    col = contrast(pow(col, vec3(0.9)), 0.92);"));
    }
}
