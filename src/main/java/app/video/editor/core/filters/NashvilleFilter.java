/*
 * Gives GPUImage a shader that dims green and blue, lifts the shadows with a pink-blue offset,
 * then flattens contrast a little.
 */
package app.video.editor.core.filters;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/**
 * "Nashville" filter: washed-out peach and pink highlights with bluish shadows.
 */
public class NashvilleFilter extends GPUImageFilter {

    public NashvilleFilter(Context context) {
        // The lift is weighted by 1 - luma, so black gets the full offset and white none.
        super(NO_FILTER_VERTEX_SHADER, FilterShaders.fragment(
                "    col = col * vec3(1.0, 0.92, 0.85) + vec3(0.08, 0.04, 0.1) * (1.0 - luma(col));\n"
                + "    col = contrast(col, 0.9) + 0.04;"));
    }
}
