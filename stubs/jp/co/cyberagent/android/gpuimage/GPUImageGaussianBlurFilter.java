/*
 * Working replacement for GPUImage's Gaussian blur (see GPUImageFilter): three box blurs in a row,
 * which come close to a Gaussian, computed on the CPU.
 */
package jp.co.cyberagent.android.gpuimage;

public class GPUImageGaussianBlurFilter extends GPUImageFilter {

    private float blurSize = 1f;

    /** The radius of each of the three box blurs, in pixels. */
    public void setBlurSize(float blurSize) {
        this.blurSize = blurSize;
    }

    @Override
    int[] apply(int[] pixels, int width, int height) {
        int radius = Math.round(blurSize);
        for (int pass = 0; pass < 3; pass++) {
            pixels = boxBlur(pixels, width, height, radius);
        }
        return pixels;
    }
}
