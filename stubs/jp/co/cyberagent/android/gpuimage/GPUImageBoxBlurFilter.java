/*
 * Working replacement for GPUImage's box blur (see GPUImageFilter), computed on the CPU.
 */
package jp.co.cyberagent.android.gpuimage;

public class GPUImageBoxBlurFilter extends GPUImageFilter {

    private float blurSize = 1f;

    /** The radius of the box, in pixels. */
    public void setBlurSize(float blurSize) {
        this.blurSize = blurSize;
    }

    @Override
    int[] apply(int[] pixels, int width, int height) {
        return boxBlur(pixels, width, height, Math.round(blurSize));
    }
}
