/*
 * Robolectric tests of the end of the flow: Done on the effects screen, the share screen built
 * from the intent Done starts, the preference that turns ads off, and the two ways back. Each test
 * gets a finished effects screen from EffectsScreenTest.ready. done() has to poll because saving
 * runs on another thread, and its result only shows once the main looper is idled.
 */
package com.evleria.pipcamera;

import static com.evleria.pipcamera.EffectsScreenTest.ready;
import static com.evleria.pipcamera.EffectsScreenTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Done, the share screen, the ad settings and leaving the effects screen. */
@RunWith(RobolectricTestRunner.class)
public class DoneShareTest {

    /** Clicks Done and waits for the saving thread to open the next screen. */
    static Intent done(AdjustEffectsActivityCenter screen) throws InterruptedException {
        screen.done.performClick();
        // Tries up to 500 times with 10 ms sleeps, about five seconds in all. Each try idles the
        // main looper so that work posted back from the saving thread can run and start the next
        // screen.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(screen).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("The share screen did not open");
    }

    @Test
    public void doneSavesTheLogoedPictureAndTheShareScreenSharesIt() throws Exception {
        AdjustEffectsActivityCenter screen = ready();
        Intent share = done(screen);
        assertEquals(Ch_ShareImageActivity.class.getName(), share.getComponent().getClassName());
        assertEquals("AdjustEffect", share.getStringExtra("activity"));
        // With ads on, the saved bitmap must be a new bitmap with the logo merged in, not the
        // unmarked picture object.
        assertNotSame(screen.withoutwatermark, screen.bitmapToSave);
        Bitmap saved = BitmapFactory.decodeFile(share.getStringExtra("uri"));
        // The saved file has the 320x240 shown size, not the size of the 800x600 photo.
        assertEquals(320, saved.getWidth());
        assertEquals(240, saved.getHeight());

        // The share screen is built from the very intent Done started, so it decodes the file that
        // Done saved.
        Ch_ShareImageActivity shareScreen =
                Robolectric.buildActivity(Ch_ShareImageActivity.class, share).setup().get();
        assertEquals(240, shown((ImageView) shareScreen.findViewById(R.id.shared_image)).getHeight());
        shareScreen.findViewById(R.id.share).performClick();
        // Sharing must start a chooser that wraps the ACTION_SEND intent in EXTRA_INTENT.
        Intent chooser = shadowOf(shareScreen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The stream extra must carry the Uri returned by the MediaStore insert.
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void withAdsRemovedTheBannerHidesAndNoLogoIsMerged() throws Exception {
        // commit writes synchronously, unlike apply, so the setting is stored before ready()
        // builds the screen.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("isAdsDisabled", true).commit();
        AdjustEffectsActivityCenter screen = ready();
        assertEquals(View.GONE, screen.mAdView.getVisibility());
        done(screen);
        // Without ads the saved bitmap is the unmarked one itself, so no logo was merged.
        assertSame(screen.withoutwatermark, screen.bitmapToSave);
    }

    @Test
    public void backButtonAndKeyCloseTheScreen() throws IOException {
        AdjustEffectsActivityCenter screen = ready();
        screen.back.performClick();
        assertTrue(screen.isFinishing());

        // A fresh screen is needed because the first one is already finishing.
        screen = ready();
        // Both down and up are sent because a back key acts on its release.
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(screen.isFinishing());
    }
}
