/*
 * Launch screen. On a fresh start it asks the system for any image through ACTION_GET_CONTENT. In
 * onActivityResult it decodes the returned content Uri into the static finalBitmap and starts
 * AdjustEffectsActivityCenter only when that decode gave a bitmap. It always finishes itself
 * afterwards. The static field is the hand-off to the next screen, so it is written before that
 * screen starts, and it is set to null when the read fails.
 */
package com.evleria.pipcamera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import java.io.IOException;
import java.io.InputStream;

/**
 * The start: asks the system for a photo, keeps it in finalBitmap and opens the effects screen
 * with it. A cancelled or unreadable pick just closes the app.
 */
public class CropActivity extends Activity {

    static final int PICK_PHOTO = 1;

    /** The chosen photo at full size, read by AdjustEffectsActivityCenter. */
    public static Bitmap finalBitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated activity already has the first pick pending, so asking again would open a
        // second picker.
        if (savedInstanceState == null) {
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
            pick.setType("image/*");
            startActivityForResult(pick, PICK_PHOTO);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == PICK_PHOTO && resultCode == RESULT_OK && data != null
                && data.getData() != null) {
            try (InputStream in = getContentResolver().openInputStream(data.getData())) {
                // decodeStream returns null for data that is not an image, and the check below
                // then skips the next screen.
                finalBitmap = BitmapFactory.decodeStream(in);
            } catch (IOException e) {
                finalBitmap = null;
            }
            if (finalBitmap != null) {
                startActivity(new Intent(this, AdjustEffectsActivityCenter.class));
            }
        }
        // This runs on every result, including a cancel or another request code, so this screen
        // never stays behind.
        finish();
    }
}
