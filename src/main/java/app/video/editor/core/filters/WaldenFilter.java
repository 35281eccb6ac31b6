package app.video.editor.core.filters;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/**
 * "Walden" filter: bright and washed out with a yellow tint.
 */
public class WaldenFilter extends GPUImageFilter {

    public WaldenFilter(Context context) {
        super(NO_FILTER_VERTEX_SHADER, FilterShaders.fragment(
                "    col = mix(col, vec3(1.0, 0.95, 0.6), 0.15);\n"
                + "    col = col * 0.9 + 0.1;\n"
                + "    col = saturation(col, 0.85);"));
    }
}
