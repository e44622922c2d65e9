/*
 * Working replacement for GPUImage's pixelation (see GPUImageFilter), computed on the CPU: each
 * square block takes the average colour of its pixels.
 */
package jp.co.cyberagent.android.gpuimage;

import java.util.Arrays;

public class GPUImagePixelationFilter extends GPUImageFilter {

    private float pixel = 1f;

    /** The side of a block, in pixels. */
    public void setPixel(float pixel) {
        this.pixel = pixel;
    }

    @Override
    int[] apply(int[] pixels, int width, int height) {
        int size = Math.max(1, Math.round(pixel));
        int[] out = new int[pixels.length];
        int[] sum = new int[4];
        for (int top = 0; top < height; top += size) {
            for (int left = 0; left < width; left += size) {
                int bottom = Math.min(top + size, height), right = Math.min(left + size, width);
                Arrays.fill(sum, 0);
                for (int y = top; y < bottom; y++) {
                    for (int x = left; x < right; x++) {
                        add(sum, pixels[y * width + x], 1);
                    }
                }
                // Each block gets the average of its pixels here, while the library's shader
                // copies the colour of one sampled pixel at the block's corner.
                int colour = average(sum, (bottom - top) * (right - left));
                for (int y = top; y < bottom; y++) {
                    Arrays.fill(out, y * width + left, y * width + right, colour);
                }
            }
        }
        return out;
    }
}
