/*
 * Robolectric tests of AdjustEffectsActivityCenter, driven through its fields and views: the wait
 * dialog, the five effects, choosing and remembering an effect, touches and the two seek bars.
 * StartTest.openEffects pauses the AsyncTask executor, so a test can act before the effects exist
 * and then release them with finishEffects. ready() does both steps. The 800x600 photo fitted to
 * the 320-wide screen gives the 320x240 size and the factor of 2.5 used throughout.
 */
package com.evleria.pipcamera;

import static com.evleria.pipcamera.StartTest.finishEffects;
import static com.evleria.pipcamera.StartTest.openEffects;
import static com.evleria.pipcamera.StartTest.photo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The effects screen, opened from the start with an 800x600 photo on a 320x470 screen. */
@RunWith(RobolectricTestRunner.class)
public class EffectsScreenTest {

    static Bitmap shown(ImageView view) {
        // This only works while the ImageView holds a BitmapDrawable; any other drawable makes the
        // cast throw.
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    static AdjustEffectsActivityCenter ready() throws IOException {
        AdjustEffectsActivityCenter screen = openEffects(photo(800, 600));
        finishEffects();
        return screen;
    }

    @Test
    public void buildsTheFiveEffectsBehindAWaitDialog() throws IOException {
        AdjustEffectsActivityCenter screen = openEffects(photo(800, 600));
        Dialog wait = ShadowDialog.getLatestDialog();
        wait.onBackPressed(); // a touch before the effects exist would find no overlay
        // While the effects are being built, back does not close the dialog.
        assertTrue(wait.isShowing());
        assertEquals(View.GONE, screen.footer.getVisibility());
        finishEffects();

        assertFalse(wait.isShowing());
        assertEquals(View.VISIBLE, screen.footer.getVisibility());
        // 320x240 is the 800x600 photo fitted to the 320-pixel width, keeping its 4:3 shape.
        assertEquals(320, screen.completePicture.getLayoutParams().width);
        assertEquals(240, screen.completePicture.getLayoutParams().height);
        assertSame(screen.bitmap, shown(screen.imageView));
        ImageView[] thumbs = {screen.img1, screen.img2, screen.img3, screen.img4, screen.img5};
        Bitmap[] effects = {screen.bitmap1, screen.bitmap2, screen.bitmap3, screen.bitmap4, screen.bitmap5};
        for (int i = 0; i < 5; i++) {
            assertSame(effects[i], shown(thumbs[i]));
            // Each effect is made from the full-size photo, so it is 800 wide, not 320.
            assertEquals(800, effects[i].getWidth());
            // Each effect must differ from the photo, which shows that none was skipped.
            assertFalse(effects[i].sameAs(screen.fullSizeBitmap));
        }
        // Line is the first choice; its overlay is scaled to the shown picture, hole at the centre.
        assertSame(screen.bitmap2, screen.ovSrcFinal);
        assertEquals(240, shown(screen.overlay_image).getHeight());
        // 160 is half of the 320 shown width.
        assertEquals(160f, screen.finalX, 0f);
        // The default radius of 60 sits at the middle of a bar whose maximum is 120.
        assertEquals(60, screen.newRadius);
        assertEquals(120, screen.seekbar.getMax());
        assertEquals("lanenar.ttf", shadowOf(screen.tap_to_touch.getTypeface())
                .getFontDescription().getFamilyName());
    }

    @Test
    public void choosingAnEffectIsShownStoredAndRemembered() throws IOException {
        AdjustEffectsActivityCenter screen = ready();
        // imag_blur_pixl picks the pixel effect. Its label turns white while the other labels turn
        // black.
        screen.findViewById(R.id.imag_blur_pixl).performClick();

        TextView pixel = (TextView) screen.findViewById(R.id.txtx5);
        TextView line = (TextView) screen.findViewById(R.id.txtx2);
        assertEquals(Color.WHITE, pixel.getCurrentTextColor());
        assertEquals(Color.BLACK, line.getCurrentTextColor());
        // The choice is stored in MY_PREFS_NAME as a "yes" or "no" string for each effect, so a
        // new screen can restore it.
        SharedPreferences prefs = screen.getSharedPreferences("MY_PREFS_NAME", 0);
        assertEquals("yes", prefs.getString("pixl", null));
        assertEquals("no", prefs.getString("line", null));
        assertSame(screen.bitmap5, screen.ovSrcFinal);

        // The test finishes this screen and opens a new one, to check that the choice survives
        // through the stored preferences.
        screen.finish();
        AdjustEffectsActivityCenter again = ready();
        assertEquals(Color.WHITE, ((TextView) again.findViewById(R.id.txtx5)).getCurrentTextColor());
        assertSame(again.bitmap5, again.ovSrcFinal);
        // The line effect made along with it is centred on the photo, as the focus is.
        assertEquals(again.fullSizeBitmap.getPixel(400, 300), again.bitmap2.getPixel(400, 300));
    }

    @Test
    public void anEffectTappedBeforeItExistsShowsAToast() throws IOException {
        AdjustEffectsActivityCenter screen = openEffects(photo(800, 600));
        // The click comes while the executor is still paused, so the effect's bitmap does not
        // exist yet.
        screen.findViewById(R.id.imag_blur_simple).performClick();
        assertEquals(screen.getString(R.string.blur_select), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aTouchMovesTheFocusAndRecentresTheLineBlur() throws IOException {
        AdjustEffectsActivityCenter screen = ready();
        Bitmap before = screen.bitmap2;
        // The touch at (100, 60) on the 320x240 view, multiplied by 2.5, lands at (250, 150) in
        // the 800x600 photo.
        screen.overlay_image.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 60, 0));
        // The hint hides as soon as a touch lands.
        assertEquals(View.INVISIBLE, screen.tap_to_touch.getVisibility());
        // The recentred line blur only appears once the paused tasks run here.
        finishEffects();

        assertEquals(100f, screen.finalX, 0f);
        assertNotSame(before, screen.bitmap2);
        // The touch is at (250, 150) in the full-size photo: the blur's sharp centre is there.
        assertEquals(screen.fullSizeBitmap.getPixel(250, 150), screen.bitmap2.getPixel(250, 150));
        // Pixel (100, 60) of the full photo is now away from the centre, so it must be blurred.
        assertNotEquals(screen.fullSizeBitmap.getPixel(100, 60), screen.bitmap2.getPixel(100, 60));

        screen.overlay_image.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 100, 60, 0));
        // The outline must be visible right after the release.
        assertEquals(View.VISIBLE, screen.myDrawView.getVisibility());
    }

    @Test
    public void theRadiusBarResizesTheHoleWithTheOutlineWhileDragging() throws IOException {
        AdjustEffectsActivityCenter screen = ready();
        // The outline is hidden first, so the test sees the bar itself show it again.
        screen.myDrawView.setVisibility(View.GONE);
        // setProgress from code still calls the change listener, so the radius follows the bar.
        screen.seekbar.setProgress(40);
        assertEquals(40, screen.newRadius);
        assertEquals(View.VISIBLE, screen.myDrawView.getVisibility());
        // This is called directly because setProgress never sends tracking events.
        screen.onStopTrackingTouch(screen.seekbar);
        assertEquals(View.GONE, screen.myDrawView.getVisibility());
    }

    @Test
    public void theTransparencyBarSetsTheOverlayAlpha() throws IOException {
        AdjustEffectsActivityCenter screen = ready();
        SeekBar bar = screen.overlay_transparency;
        // Progress p gives alpha p + 1, so 0 gives 1 and 254 gives 255.
        bar.setProgress(0);
        assertEquals(1, screen.overlay_image.getImageAlpha());
        bar.setProgress(254);
        assertEquals(255, screen.overlay_image.getImageAlpha());
    }
}
