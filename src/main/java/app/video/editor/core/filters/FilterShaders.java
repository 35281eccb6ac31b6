package app.video.editor.core.filters;

/**
 * Builds the fragment shaders of the colour filters: each filter gives only the lines that turn
 * {@code col} (the pixel's rgb, 0..1) into its colour treatment. {@code uv} is the texture
 * coordinate, and the helpers luma, saturation, contrast and vignette are at hand.
 */
final class FilterShaders {

    private FilterShaders() {
    }

    static String fragment(String body) {
        return "precision mediump float;\n"
                + "varying highp vec2 textureCoordinate;\n"
                + "uniform sampler2D inputImageTexture;\n"
                + "float luma(vec3 c) { return dot(c, vec3(0.299, 0.587, 0.114)); }\n"
                + "vec3 saturation(vec3 c, float s) { return mix(vec3(luma(c)), c, s); }\n"
                + "vec3 contrast(vec3 c, float k) { return (c - 0.5) * k + 0.5; }\n"
                + "float vignette(highp vec2 uv, float strength) {\n"
                + "    float d = distance(uv, vec2(0.5));\n"
                + "    return 1.0 - strength * smoothstep(0.3, 0.75, d);\n"
                + "}\n"
                + "void main() {\n"
                + "    highp vec2 uv = textureCoordinate;\n"
                + "    vec4 tex = texture2D(inputImageTexture, uv);\n"
                + "    vec3 col = tex.rgb;\n"
                + body + "\n"
                + "    gl_FragColor = vec4(clamp(col, 0.0, 1.0), tex.a);\n"
                + "}";
    }
}
