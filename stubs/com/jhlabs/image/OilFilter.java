// Stand-in for the JH Labs image filters (Android port), which no repository serves: only the
// members the app calls, doing the real pixel work.
package com.jhlabs.image;

/**
 * Oil-paint effect: in the square of the given range around each pixel, each colour channel is cut
 * into the given number of levels, and the pixel takes, per channel, the mean of the values in the
 * most common level.
 */
public class OilFilter {

    private int range = 3;
    private int levels = 256;

    /** The half-width of the square looked at around each pixel. */
    public void setRange(int range) {
        this.range = range;
    }

    /** How many levels each channel is cut into (2 to 256). */
    public void setLevels(int levels) {
        this.levels = Math.max(2, Math.min(256, levels));
    }

    /** Filters packed ARGB pixels of a width x height image into a new array. */
    public int[] filter(int[] src, int width, int height) {
        int[] dst = new int[width * height];
        int[][] histogram = new int[3][levels];
        int[][] sum = new int[3][levels];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                for (int c = 0; c < 3; c++) {
                    java.util.Arrays.fill(histogram[c], 0);
                    java.util.Arrays.fill(sum[c], 0);
                }
                for (int ny = Math.max(0, y - range); ny <= Math.min(height - 1, y + range); ny++) {
                    for (int nx = Math.max(0, x - range); nx <= Math.min(width - 1, x + range); nx++) {
                        int p = src[ny * width + nx];
                        for (int c = 0; c < 3; c++) {
                            int value = (p >> (16 - 8 * c)) & 0xFF;
                            int level = value * (levels - 1) / 255;
                            histogram[c][level]++;
                            sum[c][level] += value;
                        }
                    }
                }
                int argb = src[y * width + x] & 0xFF000000;
                for (int c = 0; c < 3; c++) {
                    int best = 0;
                    for (int l = 1; l < levels; l++) {
                        if (histogram[c][l] > histogram[c][best]) {
                            best = l;
                        }
                    }
                    argb |= (sum[c][best] / histogram[c][best]) << (16 - 8 * c);
                }
                dst[y * width + x] = argb;
            }
        }
        return dst;
    }
}
