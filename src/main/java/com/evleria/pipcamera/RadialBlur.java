/*
 * Makes the line effect in plain Java on the CPU. It copies the source pixels into an int array
 * and averages samples along each pixel's path towards the centre. The result is packed into a new
 * ARGB_8888 bitmap, and the source bitmap is only read.
 */
package com.evleria.pipcamera;

import android.graphics.Bitmap;

/**
 * The "line" effect: streaks pointing at a centre, which itself stays sharp.
 */
public class RadialBlur {

    static final int SAMPLES = 8;

    /**
     * Returns a new bitmap of src's size in which each pixel is the average of SAMPLES points on
     * the line from it towards (cx, cy), over amount times its distance from that point.
     */
    public static Bitmap doRadialBlur(Bitmap src, float cx, float cy, float amount) {
        int width = src.getWidth(), height = src.getHeight();
        int[] in = new int[width * height];
        int[] out = new int[width * height];
        src.getPixels(in, 0, width, 0, 0, width, height);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // The distance to the centre, scaled by amount, is split over the 7 gaps between
                // the 8 samples, and sample 0 is the pixel itself. For example, with pixel (0, 0),
                // centre (100, 0) and amount 0.2, stepX is about 2.86, so the samples fall at x =
                // 0, 3, 6, 9, 11, 14, 17 and 20. At the centre both steps are 0, so the pixel
                // stays sharp.
                float stepX = (cx - x) * amount / (SAMPLES - 1);
                float stepY = (cy - y) * amount / (SAMPLES - 1);
                int a = 0, r = 0, g = 0, b = 0;
                for (int s = 0; s < SAMPLES; s++) {
                    // The centre may lie outside the picture when a touch slides off it.
                    int sx = Math.min(Math.max(Math.round(x + stepX * s), 0), width - 1);
                    int sy = Math.min(Math.max(Math.round(y + stepY * s), 0), height - 1);
                    // The index is row-major: row sy starts at sy * width.
                    int p = in[sy * width + sx];
                    // Using >>> keeps alpha unsigned; with >> an opaque pixel's alpha would come
                    // out negative.
                    a += p >>> 24;
                    r += (p >> 16) & 0xFF;
                    g += (p >> 8) & 0xFF;
                    b += p & 0xFF;
                }
                // Integer division rounds each average down. A channel sum is at most 8 * 255, so
                // it cannot overflow.
                out[y * width + x] = (a / SAMPLES) << 24 | (r / SAMPLES) << 16
                        | (g / SAMPLES) << 8 | b / SAMPLES;
            }
        }
        return Bitmap.createBitmap(out, width, height, Bitmap.Config.ARGB_8888);
    }
}
