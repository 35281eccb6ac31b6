package app.video.editor.core.filters;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/**
 * "1977" filter: a faded, rosy look: lifted blacks, pink cast, a little brighter.
 */
public class Filter1977 extends GPUImageFilter {

    public Filter1977(Context context) {
        super(NO_FILTER_VERTEX_SHADER, FilterShaders.fragment(
                "    col = mix(col, vec3(1.0, 0.6, 0.7), 0.15);\n"
                + "    col = col * 0.85 + 0.12;\n"
                + "    col = saturation(col, 1.1);"));
    }
}
