/*
 * Decodes the picture file once in onCreate into a Bitmap that is kept for the screen's life and
 * shown at once. Each press of the share button inserts that Bitmap into MediaStore and offers the
 * resulting content Uri to a chooser of ACTION_SEND targets. onCreate must run before onClick,
 * because onClick reads the picture field that onCreate fills.
 */
package com.evleria.pipcamera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

/**
 * Shows the saved picture, whose path comes in the "uri" extra, and shares it with other apps.
 */
public class Ch_ShareImageActivity extends Activity implements OnClickListener {

    Bitmap picture;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_image);
        // decodeFile returns null when the path does not hold a readable image, and the ImageView
        // then shows nothing.
        picture = BitmapFactory.decodeFile(getIntent().getStringExtra("uri"));
        ((ImageView) findViewById(R.id.shared_image)).setImageBitmap(picture);
        findViewById(R.id.share).setOnClickListener(this);
    }

    /**
     * Other apps may not open file:// Uris, so the picture is handed over through MediaStore by
     * its content Uri.
     */
    @Override
    public void onClick(View v) {
        // insertImage stores the bitmap as a new MediaStore entry and returns its content Uri as a
        // string. The title comes from the current time in milliseconds, so every press adds
        // another entry.
        String uri = MediaStore.Images.Media.insertImage(getContentResolver(), picture,
                "pip_" + System.currentTimeMillis(), null);
        Intent send = new Intent(Intent.ACTION_SEND);
        // insertImage stores the picture as a JPEG, so this type matches what the receiving app
        // will read.
        send.setType("image/jpeg");
        send.putExtra(Intent.EXTRA_STREAM, Uri.parse(uri));
        // createChooser makes the user pick a target on every share, using the share string as the
        // chooser's title.
        startActivity(Intent.createChooser(send, getString(R.string.share)));
    }
}
