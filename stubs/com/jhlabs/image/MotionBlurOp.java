// Stand-in for the JH Labs image filters (Android port), which no repository serves: only the
// members the app calls, doing the real pixel work.
package com.jhlabs.image;

/**
 * Motion blur: each output pixel is the average of the source along the path the pixel travels
 * while the image moves by distance (in the direction angle, radians), turns by rotation
 * (degrees) and grows by zoom (a fraction of its size), all about the centre.
 */
public class MotionBlurOp {

    private final float distance, angle, rotation, zoom;
    private float centreX = 0.5f, centreY = 0.5f;

    public MotionBlurOp(float distance, float angle, float rotation, float zoom) {
        this.distance = distance;
        this.angle = angle;
        this.rotation = rotation;
        this.zoom = zoom;
    }

    /** The centre of rotation and zoom, as fractions of the width and height. */
    public void setCentre(float centreX, float centreY) {
        this.centreX = centreX;
        this.centreY = centreY;
    }

    /** Blurs packed ARGB pixels of a width x height image into a new array. */
    public int[] filter(int[] src, int width, int height) {
        int[] dst = new int[width * height];
        float cx = width * centreX;
        float cy = height * centreY;
        float moveX = (float) (distance * Math.cos(angle));
        float moveY = (float) (distance * Math.sin(angle));
        double turn = Math.toRadians(rotation);
        // One sample per pixel of the longest path any pixel travels, so the trail has no gaps.
        float reach = (float) Math.hypot(Math.max(cx, width - cx), Math.max(cy, height - cy));
        int steps = (int) Math.ceil(Math.abs(distance) + Math.abs(turn) * reach + Math.abs(zoom) * reach);
        steps = Math.max(1, Math.min(steps, 256));

        float[] cos = new float[steps + 1], sin = new float[steps + 1], scale = new float[steps + 1];
        for (int s = 0; s <= steps; s++) {
            float f = s / (float) steps;
            cos[s] = (float) Math.cos(turn * f);
            sin[s] = (float) Math.sin(turn * f);
            scale[s] = 1 + zoom * f;
        }

        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                float dx = x - cx;
                float dy = y - cy;
                int a = 0, r = 0, g = 0, b = 0, count = 0;
                for (int s = 0; s <= steps; s++) {
                    float f = s / (float) steps;
                    // Where the point that lands on (x, y) came from at this step.
                    float px = cx + (dx * cos[s] - dy * sin[s]) / scale[s] - moveX * f;
                    float py = cy + (dx * sin[s] + dy * cos[s]) / scale[s] - moveY * f;
                    int sx = (int) px;
                    int sy = (int) py;
                    if (px < 0 || py < 0 || sx >= width || sy >= height) {
                        continue;
                    }
                    int argb = src[sy * width + sx];
                    a += argb >>> 24;
                    r += (argb >> 16) & 0xFF;
                    g += (argb >> 8) & 0xFF;
                    b += argb & 0xFF;
                    count++;
                }
                if (count == 0) {
                    dst[y * width + x] = src[y * width + x];
                } else {
                    dst[y * width + x] = (a / count) << 24 | (r / count) << 16 | (g / count) << 8 | (b / count);
                }
            }
        }
        return dst;
    }
}
