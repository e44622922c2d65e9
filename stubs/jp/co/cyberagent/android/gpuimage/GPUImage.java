/*
 * Working replacement for GPUImage (see GPUImageFilter): with nothing on screen to render, the
 * filter runs on the CPU when a filtered bitmap is asked for.
 */
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;

public class GPUImage {

    private GPUImageFilter filter = new GPUImageFilter();

    /**
     * The context is ignored here, while the library's constructor uses it to check for OpenGL ES
     * 2.0 support and throws without it.
     */
    public GPUImage(Context context) {
    }

    public void setFilter(GPUImageFilter filter) {
        this.filter = filter;
    }

    /** Nothing is shown, so there is nothing to render. */
    public void requestRender() {
    }

    /** A new bitmap of the same size with the filter applied. */
    public Bitmap getBitmapWithFilterApplied(Bitmap bitmap) {
        int width = bitmap.getWidth(), height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        return Bitmap.createBitmap(filter.apply(pixels, width, height), width, height,
                Bitmap.Config.ARGB_8888);
    }
}
