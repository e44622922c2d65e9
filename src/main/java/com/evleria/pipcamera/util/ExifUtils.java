/*
 * Bitmap helpers for the effects and for saving: loading an asset font, a separable box blur,
 * stamping a logo into a corner, and writing a JPEG to app storage. fastblur runs blurLines once
 * along the rows and then once along the columns of the same array. The second pass reads what the
 * first pass wrote, so together the two passes average a square.
 */
package com.evleria.pipcamera.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ExifUtils {

    /** The font of that name from the app's assets. */
    public static Typeface typeface(Context context, String name) {
        return Typeface.createFromAsset(context.getAssets(), name);
    }

    /**
     * Returns a blurred copy of the bitmap, first scaled by scale (1 keeps its size): every pixel
     * is averaged over a square of side 2 * radius + 1, in time that does not grow with radius.
     */
    public static Bitmap fastblur(Bitmap sentBitmap, int scale, int radius) {
        // scale multiplies each side, so a scale of 2 turns 400x20 into 800x40. An integer scale
        // can never shrink the picture.
        int width = sentBitmap.getWidth() * scale, height = sentBitmap.getHeight() * scale;
        // With filter set to false the scaling copies nearest pixels without smoothing.
        Bitmap bitmap = Bitmap.createScaledBitmap(sentBitmap, width, height, false);
        int[] pix = new int[width * height];
        bitmap.getPixels(pix, 0, width, 0, 0, width, height);
        // This pass covers the rows: height lines of width pixels each, with pixels one apart and
        // lines starting width apart.
        blurLines(pix, width, height, 1, width, radius);
        // This pass covers the columns: width lines of height pixels each, with pixels width apart
        // and lines starting one apart.
        blurLines(pix, height, width, width, 1, radius);
        return Bitmap.createBitmap(pix, width, height, Bitmap.Config.ARGB_8888);
    }

    /**
     * Running-sum mean along count lines of length pixels; a line's pixels are step apart and the
     * lines begin stride apart. Pixels past the ends repeat the end pixel.
     */
    private static void blurLines(int[] pix, int length, int count, int step, int stride, int radius) {
        // The line is copied because this sweep overwrites pix, and reading pix directly would
        // feed already-blurred values back into the running sum.
        int[] line = new int[length];
        // A radius of 0 gives a window of 1, which leaves every pixel unchanged.
        int window = 2 * radius + 1;
        for (int l = 0; l < count; l++) {
            for (int i = 0; i < length; i++) {
                line[i] = pix[l * stride + i * step];
            }
            // Channels are handled one at a time at shifts 0, 8, 16 and 24, which are blue, green,
            // red and alpha.
            for (int shift = 0; shift < 32; shift += 8) {
                int sum = 0;
                // The window for pixel 0 has its indexes clamped, so the first pixel counts radius
                // + 1 times. Clamping also covers a radius longer than the line. For example,
                // radius 1 on the line [10, 20, 30] gives 10 + 10 + 20 = 40, a mean of 13.
                for (int i = -radius; i <= radius; i++) {
                    sum += (line[Math.min(Math.max(i, 0), length - 1)] >>> shift) & 0xFF;
                }
                for (int i = 0; i < length; i++) {
                    int index = l * stride + i * step;
                    // At shift 0 the old pixel is cleared. Each later shift ORs its byte into what
                    // the earlier shifts wrote.
                    pix[index] = (shift == 0 ? 0 : pix[index]) | (sum / window) << shift;
                    // Slides the window by adding the clamped pixel that enters on the right and
                    // removing the one that leaves on the left. In the example the sum becomes 40
                    // + 30 - 10 = 60, so pixel 1 gets a mean of 20.
                    sum += ((line[Math.min(i + radius + 1, length - 1)] >>> shift) & 0xFF)
                            - ((line[Math.max(i - radius, 0)] >>> shift) & 0xFF);
                }
            }
        }
    }

    /**
     * A new bitmap of the picture's size with the logo in its bottom-right corner; the logo is
     * scaled down only when it does not fit.
     */
    public static Bitmap mergelogo(Bitmap picture, Bitmap logo) {
        int width = picture.getWidth(), height = picture.getHeight();
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        // The picture is drawn first so that the logo lands on top of it.
        canvas.drawBitmap(picture, 0, 0, null);
        // scale is at most 1, so a small logo keeps its size, while a large one shrinks by the
        // tighter ratio and keeps its aspect. For example, a 640x100 logo on a 320x240 picture
        // gets min(0.5, 2.4) = 0.5 and is drawn at 320x50.
        float scale = Math.min(1f, Math.min((float) width / logo.getWidth(),
                (float) height / logo.getHeight()));
        int logoWidth = Math.round(logo.getWidth() * scale);
        int logoHeight = Math.round(logo.getHeight() * scale);
        // A null source rect draws the whole logo into this bottom-right rectangle.
        canvas.drawBitmap(logo, null,
                new Rect(width - logoWidth, height - logoHeight, width, height), null);
        return result;
    }

    /**
     * Saves the bitmap as a new JPEG in the app's own pictures folder and returns its path.
     */
    public static String saveBitmap(Context context, Bitmap bitmap) throws IOException {
        File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES),
                "pip_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // compress returns false when it cannot encode. Throwing turns that into the same
            // IOException a write error gives, and try-with-resources still closes the stream.
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out)) {
                throw new IOException("Could not encode " + file);
            }
        }
        // The result is a plain filesystem path, not a Uri.
        return file.getAbsolutePath();
    }
}
