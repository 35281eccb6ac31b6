/*
 * Gives GPUImage a shader with strong contrast, an orange tint, a warm glow fading out from the
 * centre, and a vignette.
 */
package app.video.editor.core.filters;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/**
 * "Toaster" filter: burnt orange centre, warm dark edges, strong contrast.
 */
public class ToasterFilter extends GPUImageFilter {

    public ToasterFilter(Context context) {
        // The glow factor 1 - 2d is 1 at the centre and 0 at distance 0.5 from it.
        super(NO_FILTER_VERTEX_SHADER, FilterShaders.fragment(
                "    col = contrast(col, 1.25) * vec3(1.15, 0.95, 0.75);\n"
                + "    col += vec3(0.12, 0.05, 0.0) * (1.0 - distance(uv, vec2(0.5)) * 2.0);\n"
                + "    col *= vignette(uv, 0.6);"));
    }
}
