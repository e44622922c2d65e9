/*
 * Starts the app the way the launcher does and answers the photo pick as the system would, with a
 * PNG in a temp file. The other test classes share these helpers. openEffects replaces
 * Robolectric's AsyncTask executor with a paused one kept in the static effects field. Whatever
 * the effects screen submits then waits until finishEffects runs it and idles the main looper so
 * the results arrive.
 */
package com.evleria.pipcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The start. Also the app's run here: -Dphoto=FILE feeds it that photo instead of a made one.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * The field is static so that finishEffects reaches the executor openEffects made. Each call
     * to openEffects replaces it.
     */
    static PausedExecutorService effects;

    /** A photo of random pixels, so any blur or shift of it shows. */
    static Bitmap photo(int width, int height) {
        int[] pixels = new int[width * height];
        // The fixed seed gives the same pixels on every call, so two screens see the same photo.
        Random random = new Random(7);
        for (int i = 0; i < pixels.length; i++) {
            // Alpha is forced to 0xFF so the photo is opaque, and a random 24-bit colour supplies
            // the noise.
            pixels[i] = 0xFF000000 | random.nextInt(0x1000000);
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }

    static Uri save(Bitmap photo) throws IOException {
        File file = File.createTempFile("photo", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the decoded photo matches these pixels exactly.
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    /** Launches the app as the launcher does and answers its photo pick as the system would. */
    static CropActivity start(Uri picked) {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // setup runs onCreate without saved state, so the start requests the pick.
        CropActivity start = Robolectric.buildActivity(CropActivity.class, launch).setup().get();
        Intent pick = shadowOf(start).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());
        // A null Uri stands for a cancelled pick: RESULT_CANCELED with no data.
        shadowOf(start).receiveResult(pick, picked == null ? Activity.RESULT_CANCELED
                : Activity.RESULT_OK, picked == null ? null : new Intent().setData(picked));
        return start;
    }

    /**
     * Opens the effects screen through the start; its effects wait in `effects` until
     * finishEffects.
     */
    static AdjustEffectsActivityCenter openEffects(Bitmap photo) throws IOException {
        effects = new PausedExecutorService();
        // The executor must be swapped before the effects screen is built, so its tasks queue here
        // instead of running at once.
        ShadowPausedAsyncTask.overrideExecutor(effects);
        // After the pick the start leaves the effects-screen intent as its next started activity.
        Intent opened = shadowOf(start(save(photo))).getNextStartedActivity();
        return Robolectric.buildActivity(AdjustEffectsActivityCenter.class, opened).setup().get();
    }

    static void finishEffects() {
        effects.runAll();
        // Running the tasks posts their results to the main looper, and idle delivers them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void opensTheEffectsScreenWithThePickedPhoto() throws IOException {
        String given = System.getProperty("photo");
        // -Dphoto must name a readable image file. Without it a made 64x48 photo is used instead.
        Uri picked = given == null ? save(photo(64, 48)) : Uri.fromFile(new File(given));
        CropActivity start = start(picked);
        Intent opened = shadowOf(start).getNextStartedActivity();
        assertEquals(AdjustEffectsActivityCenter.class.getName(), opened.getComponent().getClassName());
        assertTrue(start.isFinishing());
        Bitmap photo = CropActivity.finalBitmap;
        // The size of a given photo is not known, so only the made photo's size is checked.
        if (given == null) {
            assertEquals(64, photo.getWidth());
            assertEquals(48, photo.getHeight());
        }
        System.out.println("Effects screen opened with a " + photo.getWidth() + "x"
                + photo.getHeight() + " photo");
    }

    @Test
    public void aCancelledPickCloses() {
        CropActivity start = start(null);
        assertNull(shadowOf(start).getNextStartedActivity());
        assertTrue(start.isFinishing());
    }
}
