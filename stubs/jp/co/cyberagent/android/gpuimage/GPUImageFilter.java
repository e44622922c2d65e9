/*
 * Working replacement for GPUImage's filter base. The served GPUImage moved its filters out of this
 * package and renders them through OpenGL ES, which Robolectric lacks; these filters compute on the
 * CPU from the bitmap's pixels. The base filter leaves the picture as it is.
 */
package jp.co.cyberagent.android.gpuimage;

import java.util.Arrays;

public class GPUImageFilter {

    /** Returns the filtered ARGB pixels of a width x height picture. */
    int[] apply(int[] pixels, int width, int height) {
        return pixels;
    }

    /**
     * Averages every pixel over a square of side 2 * radius + 1 (edges repeated), with running
     * sums, so the time does not grow with the radius.
     */
    static int[] boxBlur(int[] pixels, int width, int height, int radius) {
        return blurRowsTransposed(blurRowsTransposed(pixels, width, height, radius), height, width, radius);
    }

    /** Blurs each row and writes it as a column, so a second call blurs the columns. */
    private static int[] blurRowsTransposed(int[] in, int width, int height, int radius) {
        int[] out = new int[in.length];
        int[] sum = new int[4];
        for (int y = 0; y < height; y++) {
            int row = y * width;
            Arrays.fill(sum, 0);
            for (int i = -radius; i <= radius; i++) {
                add(sum, in[row + Math.min(Math.max(i, 0), width - 1)], 1);
            }
            for (int x = 0; x < width; x++) {
                out[x * height + y] = average(sum, 2 * radius + 1);
                add(sum, in[row + Math.min(x + radius + 1, width - 1)], 1);
                add(sum, in[row + Math.max(x - radius, 0)], -1);
            }
        }
        return out;
    }

    /** Adds (sign 1) or takes away (sign -1) the four channels of an ARGB pixel. */
    static void add(int[] sum, int pixel, int sign) {
        for (int c = 0; c < 4; c++) {
            sum[c] += sign * ((pixel >>> (8 * c)) & 0xFF);
        }
    }

    static int average(int[] sum, int count) {
        int pixel = 0;
        for (int c = 0; c < 4; c++) {
            pixel |= (sum[c] / count) << (8 * c);
        }
        return pixel;
    }
}
