/*
 * Maps one strength value from the effects screen onto whichever GPUImage filter the adjuster
 * wraps. Filters of any other type are left unchanged.
 */
package com.evleria.pipcamera;

import jp.co.cyberagent.android.gpuimage.GPUImageBoxBlurFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageGaussianBlurFilter;
import jp.co.cyberagent.android.gpuimage.GPUImagePixelationFilter;

public class GPUImageFilterTools {

    /**
     * Sets the strength of the filters the effects screen uses: the Gaussian and box blur radii
     * are a half and a quarter of the value in pixels, a pixelation block is three times it.
     */
    public static class FilterAdjuster {
        /**
         * The filter is held by reference, so adjust changes the very filter object that is
         * already set on a GPUImage.
         */
        GPUImageFilter filter;

        public FilterAdjuster(GPUImageFilter filter) {
            this.filter = filter;
        }

        /**
         * For example, 100 gives a Gaussian blur size of 50, 200 gives a box blur size of 50, and
         * 10 gives 30-pixel blocks. The float division keeps odd values, so a Gaussian strength of
         * 5 gives 2.5.
         */
        public void adjust(int percentage) {
            if (filter instanceof GPUImageGaussianBlurFilter) {
                ((GPUImageGaussianBlurFilter) filter).setBlurSize(percentage / 2f);
            } else if (filter instanceof GPUImageBoxBlurFilter) {
                ((GPUImageBoxBlurFilter) filter).setBlurSize(percentage / 4f);
            } else if (filter instanceof GPUImagePixelationFilter) {
                ((GPUImagePixelationFilter) filter).setPixel(percentage * 3f);
            }
        }
    }
}
