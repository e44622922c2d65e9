/*
 * Tests the five effect computations directly, without the screen. A flat colour must come out
 * unchanged at the same size. A black-to-white step shows how far each blur reaches. Pixelation
 * must fill whole blocks, and the radial blur must keep its centre sharp. The GPUImage filters are
 * set up through FilterAdjuster.
 */
package com.evleria.pipcamera;

import static com.evleria.pipcamera.StartTest.photo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.evleria.pipcamera.util.ExifUtils;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageBoxBlurFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageGaussianBlurFilter;
import jp.co.cyberagent.android.gpuimage.GPUImagePixelationFilter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The pixel work behind the five effects, with the strengths the effects screen gives. */
@RunWith(RobolectricTestRunner.class)
public class EffectsMathTest {

    static final int FLAT = 0xFF336699;

    /** Black on the left half, white on the right. */
    static Bitmap step(int width, int height) {
        int[] pixels = new int[width * height];
        for (int i = 0; i < pixels.length; i++) {
            // i % width is the column. For width 400, columns 0 to 199 are black and 200 to 399
            // are white, so the edge lies between 199 and 200.
            pixels[i] = i % width < width / 2 ? 0xFF000000 : 0xFFFFFFFF;
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }

    static Bitmap flat() {
        Bitmap flat = Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888);
        flat.eraseColor(FLAT);
        return flat;
    }

    static Bitmap filtered(GPUImageFilter filter, int strength, Bitmap bitmap) {
        GPUImage image = new GPUImage(RuntimeEnvironment.getApplication());
        image.setFilter(filter);
        // The filter is adjusted after setFilter, which works because FilterAdjuster changes that
        // same filter object.
        new GPUImageFilterTools.FilterAdjuster(filter).adjust(strength);
        return image.getBitmapWithFilterApplied(bitmap);
    }

    static Bitmap[] allEffects(Bitmap bitmap) {
        // The strengths are: a fastblur radius of 60; a radial amount of 0.02 centred at (60, 45),
        // the middle of 120x90; Gaussian 100, giving a size of 50; box 200, also giving 50; and
        // pixelation 10, giving 30-pixel blocks.
        return new Bitmap[] {
                ExifUtils.fastblur(bitmap, 1, 60),
                RadialBlur.doRadialBlur(bitmap, 60, 45, 0.02f),
                filtered(new GPUImageGaussianBlurFilter(), 100, bitmap),
                filtered(new GPUImageBoxBlurFilter(), 200, bitmap),
                filtered(new GPUImagePixelationFilter(), 10, bitmap)};
    }

    @Test
    public void aFlatPictureStaysFlatAndKeepsItsSize() {
        for (Bitmap effect : allEffects(flat())) {
            assertEquals(120, effect.getWidth());
            assertEquals(90, effect.getHeight());
            for (int x = 0; x < 120; x += 7) {
                for (int y = 0; y < 90; y += 7) {
                    // Averaging equal pixels gives the same value back, so an exact match is
                    // required, checked at every seventh pixel.
                    assertEquals(FLAT, effect.getPixel(x, y));
                }
            }
        }
    }

    @Test
    public void theBlursSoftenAnEdgeOnlyWithinTheirReach() {
        Bitmap step = step(400, 20);
        Bitmap[] blurs = {ExifUtils.fastblur(step, 1, 60),
                filtered(new GPUImageGaussianBlurFilter(), 100, step),
                filtered(new GPUImageBoxBlurFilter(), 200, step)};
        for (Bitmap blur : blurs) {
            // For grey pixels the low byte, blue, stands for every channel. Column 200 sits right
            // at the edge, so a blur there mixes black and white.
            int edge = blur.getPixel(200, 10) & 0xFF;
            assertTrue(edge > 60 && edge < 200);
            // Column 170 is 30 pixels into the black side, still within each blur's reach, so it
            // is darker than the edge but not black.
            assertTrue((blur.getPixel(170, 10) & 0xFF) < edge);
            // Column 10 is 190 pixels from the edge, beyond the reach of every blur, so it stays
            // pure black. Row 19 is the bottom row, so the second check also covers edge clamping.
            assertEquals(0xFF000000, blur.getPixel(10, 10));
            assertEquals(0xFFFFFFFF, blur.getPixel(390, 19));
        }
    }

    @Test
    public void pixelationFillsEachBlockWithItsAverage() {
        // step(90, 30) gives black columns 0 to 44 and white columns 45 to 89. With 30-pixel
        // blocks, columns 0 to 29 are black, 30 to 59 are mixed and 60 to 89 are white.
        Bitmap blocks = filtered(new GPUImagePixelationFilter(), 10, step(90, 30));
        assertEquals(0xFF000000, blocks.getPixel(29, 29));
        assertEquals(blocks.getPixel(30, 0), blocks.getPixel(59, 29));
        // The middle block holds 15 black and 15 white columns, so it averages 127.5, which must
        // read back as 0x7F.
        assertEquals(0x7F, blocks.getPixel(45, 15) & 0xFF);
        assertEquals(0xFFFFFFFF, blocks.getPixel(60, 0));
    }

    @Test
    public void theRadialBlurKeepsItsCentreSharpAndStreaksOutwards() {
        Bitmap photo = photo(200, 200);
        Bitmap radial = RadialBlur.doRadialBlur(photo, 50, 150, 0.2f);
        // At the centre every sample is the pixel itself, so it must match exactly.
        assertEquals(photo.getPixel(50, 150), radial.getPixel(50, 150));
        // Pixel (199, 0) is far from the centre, so its samples span about 30 random pixels.
        assertNotEquals(photo.getPixel(199, 0), radial.getPixel(199, 0));
        // A centre off the picture, as a touch sliding off it gives, streaks towards the edge.
        assertNotEquals(photo.getPixel(199, 0), RadialBlur.doRadialBlur(photo, -500, 700, 0.2f).getPixel(199, 0));
    }
}
