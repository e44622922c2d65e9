/*
 * Lets the user lay a blurred copy of the cropped photo over the sharp one, with a soft-edged
 * clear circle that follows the finger, then saves and shares the result. onCreate scales
 * CropActivity.finalBitmap to the screen into the static bitmap and starts LongOperation, which
 * builds five filtered full-size versions off the UI thread. Each version is scaled to bitmap's
 * size, a circle is cut out of it, and it is shown in overlay_image. The selected effect is kept
 * as yes/no strings in the MY_PREFS_NAME preferences: onClick writes them, and onCreate, onTouch
 * and doInBackground read them. Two seekbars set the circle radius and the overlay alpha. The done
 * button captures the container, adds a logo unless ads are disabled, saves the picture on a
 * worker thread and opens the share screen.
 */
package com.evleria.pipcamera;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.BlurMaskFilter.Blur;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.evleria.pipcamera.util.ExifUtils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.FileOutputStream;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageBoxBlurFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageGaussianBlurFilter;
import jp.co.cyberagent.android.gpuimage.GPUImagePixelationFilter;

/**
 * One instance handles clicks, seekbar changes and overlay touches, and each callback picks its
 * branch from the view id.
 */
public class AdjustEffectsActivityCenter extends Activity implements
        OnClickListener, OnSeekBarChangeListener, OnTouchListener {

    /**
     * The captured composite before any logo merge, set by the done button whatever the
     * isAdsDisabled setting is.
     */
    public static Bitmap withoutwatermark;
    Button back;
    /**
     * Container holding the base image and the overlay; onCreate sizes it to the display bitmap,
     * and the done button captures it.
     */
    static RelativeLayout completePicture;
    Button done;
    ImageView imageView, img1, img2, img3, img4, img5;
    DrawerCircleView myDrawView;
    static Bitmap overlayBitmap;
    /**
     * Filled by getScreenDimens, which must run before resizeSelectedImage reads these values.
     */
    static float screenWidth, screenHeight;
    RelativeLayout rel_lay;
    Bitmap bitmap1, bitmap2, bitmap3, bitmap4, bitmap5;
    Shader m_bitmapShader;
    ImageView overlay_image;
    static Bitmap ovSrcTemporary;
    static Bitmap originalBitmap;
    Bitmap ovSrcFinal;
    SharedPreferences.Editor editor;
    TextView tap_to_touch;
    AdView mAdView;
    /**
     * The screen-sized copy of the photo made by resizeSelectedImage. Its width and height are the
     * coordinate space for touches, masks and the rescaling of every filtered result.
     */
    static Bitmap bitmap;
    Canvas canvas;
    Bitmap ovSrc;
    static Bitmap completePictureBitmap;
    Paint m_paint;
    Paint m_blurPaint;
    String fotoname;
    Shader shader;
    FileOutputStream out;
    File file;
    String folderPath;
    String root;
    int he, wd;
    static Boolean bool = false;
    static Boolean boolToast = false;
    Boolean alreadyExecuted = false;
    Boolean boolCameFromSavActivityt = false;
    Boolean boolFinishAddOverlayActivity = false;
    /**
     * Blur radius in pixels for the mask edge. getValueOfFocusRadius sets it at start;
     * loadBitmapForFocusEffectForSeek and defaultAppliedFocusEffect overwrite it before drawing.
     */
    float br = 60f;
    int brNew = 50;
    Matrix matrix;
    int defaultC = 1;
    /**
     * Divisor used by getValueOfFocusRadius; onCreate sets it to min + 1, which is 2.
     */
    int cornerBlur = 4;
    RelativeLayout.LayoutParams params;
    InterstitialAd mInterstitialAd;
    int count = 0;
    /**
     * Centre of the clear circle in display-bitmap coordinates, last set by a touch or by the
     * first onPostExecute. Both zero means no touch has set a centre yet, which lineBlur relies
     * on.
     */
    float finalX = 0, finalY = 0;
    /**
     * True until the first LongOperation result has set up the seekbar, the centre and the
     * thumbnails.
     */
    boolean firstResult = true;
    int blurRadius = 50;
    Bitmap bitmapToSave;
    String path;
    File newDir;
    String mypath;
    String outlineFlag;
    /**
     * True until one doInBackground pass has computed all five effect bitmaps.
     */
    boolean firstRun = true;
    /**
     * min is added to the transparency progress, so alpha never drops below 1.
     */
    int savedHeight = 0, min = 1, newAlpha = 0;
    /**
     * Current circle radius in display pixels, shared by the seekbar, touches and every mask
     * redraw.
     */
    int newRadius = 250;
    LinearLayout logo_ll;
    int blurValue = 200;
    RelativeLayout footer;
    /**
     * Index-aligned with effectButtonTexts: setSelected colours the text at the same index as the
     * matched button.
     */
    private View[] effectButtons = new View[5];
    private TextView[] effectButtonTexts = new TextView[5];
    int savedWidth = 0;
    SharedPreferences prefs;
    SharedPreferences remove_ad_pref;

    /**
     * Creates a fresh interstitial, starts loading it, and shows it from onAdLoaded, so the ad
     * appears as soon as loading completes.
     */
    @SuppressWarnings("deprecation")
    private void showfullad() {
        mInterstitialAd = new InterstitialAd(this);
        // Set the ad unit ID for the interstitial ad
        mInterstitialAd.setAdUnitId(getString(R.string.g_inr));
        // Create ad request for the interstitial ad
        AdRequest adRequest = new AdRequest.Builder().build();
        // Begin loading the interstitial ad
        mInterstitialAd.loadAd(adRequest);
        // Set Ad Listener to use the callbacks below
        mInterstitialAd.setAdListener(new AdListener() {
            public void onAdLoaded() {
                // Show the ad as soon as it is loaded
                showInterstitial();
            }
        });
    }

    /**
     * show() is only called once the ad has finished loading; the done button's dismiss handler
     * uses the same guard.
     */
    private void showInterstitial() {
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
    }
    /**
     * Builds the screen, scales the photo, restores or sets the selected effect, and starts the
     * first filter pass. The order matters: getScreenDimens before resizeSelectedImage, and
     * resizeSelectedImage before LongOperation, whose result is scaled to bitmap.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature has to be requested before setContentView, because Android rejects
        // window features requested after the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_add_overlays);

        // Default preferences hold isAdsDisabled, which decides banner visibility, the logo merge
        // and the interstitial after saving.
        remove_ad_pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        showfullad();

        tap_to_touch = findViewById(R.id.tap_to_touch);
        tap_to_touch.setTypeface(ExifUtils.typeface(this,
                "lanenar.ttf"), Typeface.BOLD);

        back = findViewById(R.id.back);
        back.setOnClickListener(this);

        myDrawView = findViewById(R.id.drawView);
        myDrawView.setVisibility(View.GONE);
        imageView = findViewById(R.id.imageView);
        completePicture = findViewById(R.id.complete_image);
        overlay_image = findViewById(R.id.overlay_image);
        seekbar = findViewById(R.id.seekbar);
        // Tints the seekbar thumb black by multiplying its colours.
        seekbar.getThumb().setColorFilter(Color.BLACK, PorterDuff.Mode.MULTIPLY);
        logo_ll = findViewById(R.id.logo_ll);
        footer = findViewById(R.id.footer);
        img1 = findViewById(R.id.img1);
        img2 = findViewById(R.id.img2);
        img3 = findViewById(R.id.img3);
        img4 = findViewById(R.id.img4);
        img5 = findViewById(R.id.img5);

        effectButtons[0] = findViewById(R.id.imag_blur_line);
        effectButtons[1] = findViewById(R.id.imag_blur_simple);
        effectButtons[2] = findViewById(R.id.imag_blur_glassrine);
        effectButtons[3] = findViewById(R.id.imag_blur_box);
        effectButtons[4] = findViewById(R.id.imag_blur_pixl);


        // The text array has to stay index-aligned with effectButtons. txtx2 belongs to the line
        // button, and txtx1 belongs to the simple button.
        effectButtonTexts[0] = findViewById(R.id.txtx2);
        effectButtonTexts[1] = findViewById(R.id.txtx1);
        effectButtonTexts[2] = findViewById(R.id.txtx3);
        effectButtonTexts[3] = findViewById(R.id.txtx4);
        effectButtonTexts[4] = findViewById(R.id.txtx5);


        effectButtons[0].setOnClickListener(this);
        effectButtons[1].setOnClickListener(this);
        effectButtons[2].setOnClickListener(this);
        effectButtons[3].setOnClickListener(this);
        effectButtons[4].setOnClickListener(this);


        // Must come before resizeSelectedImage, which reads screenWidth and screenHeight.
        getScreenDimens();
        overlay_transparency = findViewById(R.id.overlay_transparency);
        overlay_transparency.getThumb().setColorFilter(Color.BLACK, PorterDuff.Mode.MULTIPLY);
        // With max 254 and alpha = min + progress, the overlay alpha spans 1 to 255. The starting
        // progress of 170 gives 171, which matches the setAlpha call below.
        overlay_transparency.setMax(254);
        overlay_transparency.setProgress(170);

        // originalBitmap and fullSizeBitmap both refer to CropActivity.finalBitmap. The filters
        // work on that full-size image, and only the displayed copy is resized.
        originalBitmap = CropActivity.finalBitmap;

        // With min at 1, cornerBlur becomes 2.
        cornerBlur = (min + 1);
        // On a first launch the static bitmap is still null, and savedHeight is 0, so br starts at
        // 0 / 2 = 0.
        br = getValueOfFocusRadius();

        overlay_transparency.setOnSeekBarChangeListener(this);
        done = findViewById(R.id.done);
        done.setOnClickListener(this);
        overlay_image.setAlpha(171);
        // load well sized image.
        Bitmap mainBitmap = resizeSelectedImage(originalBitmap);

        //set layout params of container containing image and over lay images.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) AdjustEffectsActivityCenter.completePicture.getLayoutParams();
        // The container takes exactly the display bitmap's size. A 1080 x 810 bitmap gives a 1080
        // x 810 container, centred in its parent.
        layoutParams.width = mainBitmap.getWidth();
        layoutParams.height = mainBitmap.getHeight();
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        AdjustEffectsActivityCenter.completePicture.setLayoutParams(layoutParams);

        fullSizeBitmap = CropActivity.finalBitmap;

        // editor and prefs point to the same MY_PREFS_NAME file, so a commit through editor is
        // visible to later reads through prefs.
        editor = getSharedPreferences("MY_PREFS_NAME", MODE_PRIVATE).edit();

        prefs = getSharedPreferences("MY_PREFS_NAME", MODE_PRIVATE);
        String line = prefs.getString("line", null);
        String simple = prefs.getString("simple", null);
        String glass = prefs.getString("glass", null);
        String box = prefs.getString("box", null);

        // Without a stored line key this is treated as the first launch: the line effect is
        // selected and recorded as yes. Otherwise the first key equal to yes wins, checked in the
        // order line, simple, glass, box, and pixelation is the fallback.
        if (line == null) {

            setSelected(R.id.imag_blur_line);
            editor.putString("line", "yes");
            editor.commit();
        } else {
            if (line.equals("yes")) {
                setSelected(R.id.imag_blur_line);

            } else if (simple.equals("yes")) {
                setSelected(R.id.imag_blur_simple);

            } else if (glass.equals("yes")) {
                setSelected(R.id.imag_blur_glassrine);
            } else if (box.equals("yes")) {
                setSelected(R.id.imag_blur_box);
            } else {
                setSelected(R.id.imag_blur_pixl);
            }

        }

        // The argument "1" makes onPostExecute also draw the circle outline. canStartOperation
        // stays false until that task's onPostExecute.
        if (canStartOperation) {

            new LongOperation().execute("1");

            canStartOperation = false;
        }

        // Touch handling starts only after the task has started; onTouch uses prefs and the fields
        // set above.
        overlay_image.setOnTouchListener(AdjustEffectsActivityCenter.this);

    }

    /**
     * Guards LongOperation so that only one runs at a time. onCreate and onTouch clear it when
     * starting a task, and onPostExecute sets it again.
     */
    boolean canStartOperation = true;

    /**
     * Walks all five buttons. The one whose id matches gets the crop_buttons background and white
     * text, and every other one is reset to new_crop_btn with black text. An id matching no button
     * leaves all five unselected.
     */
    public void setSelected(int id) {
        for (int index = 0; index < effectButtons.length; index++) {
            if (effectButtons[index].getId() == id) {
                effectButtons[index].setBackgroundResource(R.drawable.crop_buttons);
                effectButtonTexts[index].setTextColor(getResources().getColor(R.color.white));
            } else {
                effectButtons[index].setBackgroundResource(R.drawable.new_crop_btn);
                effectButtonTexts[index].setTextColor(getResources().getColor(R.color.black));
            }
        }
    }

    /**
     * Scales the image to fit the screen width, or the screen height for portrait images, and
     * keeps the aspect ratio. On a 1080 x 1920 screen, a 4000 x 3000 image becomes 1080 x 810. A
     * 3000 x 4000 image first gets height 1920 and width 1440; that is wider than 1080, so it is
     * clamped to 1080 x 1440. A square image becomes screenWidth on each side. The result is also
     * stored in the static bitmap.
     */
    private Bitmap resizeSelectedImage(Bitmap mBitmap) {
        Bitmap resultBitmap = null;
        float initialWidth = mBitmap.getWidth();
        float initialHeight = mBitmap.getHeight();
        float ratio1 = initialWidth / initialHeight;
        float ratio2 = initialHeight / initialWidth;
        float expectedWidth = 0;
        float expectedHeight = 0;

        Log.e("Original Width  " + initialWidth, "Original Height " + initialHeight);
        Log.e("Original Screen Width  " + screenWidth, "Original Screen Height " + screenHeight);
        Log.e(" Original ratio1  " + ratio1, " Originalratio2" + ratio2);
        if (initialWidth > initialHeight) {
            expectedWidth = screenWidth;
            expectedHeight = expectedWidth * ratio2;

            Log.e("ratio1  " + ratio1, "ratio2 " + ratio2);
        } else if (initialHeight > initialWidth) {
            expectedHeight = screenHeight;
            expectedWidth = expectedHeight * ratio1;
            if (expectedWidth > screenWidth) {
                expectedWidth = screenWidth;
                expectedHeight = expectedWidth * ratio2;
            }

            Log.e("ratio1  " + ratio1, "ratio2 " + ratio2);
        } else {
            expectedWidth = screenWidth;
            expectedHeight = expectedWidth * ratio2;

            Log.e("ratio1  " + ratio1, "ratio2 " + ratio2);
        }
        // The float sizes are truncated to whole pixels when the target bitmap is allocated.
        resultBitmap = Bitmap.createBitmap((int) expectedWidth, (int) expectedHeight, Bitmap.Config.ARGB_8888);

        // Get the ratios
        float ratioX = expectedWidth / mBitmap.getWidth();
        float ratioY = expectedHeight / mBitmap.getHeight();

        // Scale the source image into the result bitmap.
        Matrix scaleMatrix = new Matrix();
        // Separate x and y ratios stretch the source to exactly the truncated target size, with
        // the pivot at the top-left corner.
        scaleMatrix.setScale(ratioX, ratioY, 0, 0);
        Canvas scaleCanvas = new Canvas(resultBitmap);
        scaleCanvas.setMatrix(scaleMatrix);
        // FILTER_BITMAP_FLAG turns on bilinear filtering, which smooths the downscaled pixels.
        scaleCanvas.drawBitmap(mBitmap, 0, 0, new Paint(Paint.FILTER_BITMAP_FLAG));
        bitmap = resultBitmap;
        return resultBitmap;
    }

    /**
     * Returns the shorter side of the static bitmap divided by cornerBlur; for an 810 x 1080
     * bitmap and cornerBlur 2 that is 405. When bitmap is null, it uses the last savedHeight
     * instead. The int division truncates before the value is stored in the float br.
     */
    private float getValueOfFocusRadius() {

        if (bitmap != null) {
            savedWidth = bitmap.getWidth();
            savedHeight = bitmap.getHeight();
            if (savedWidth > savedHeight) {
                // savedHeight / cornerBlur is an int division, so 811 / 2 gives 405, not 405.5.
                br = (savedHeight) / cornerBlur;
            } else if (savedHeight > savedWidth) {
                br = (savedWidth) / cornerBlur;
            } else if (savedHeight == savedWidth) {
                br = (savedWidth) / cornerBlur;
            }
        } else {

            br = (savedHeight) / cornerBlur;
        }

        return br;
    }

    /**
     * Reads the default display's pixel size into the static screenWidth and screenHeight.
     */
    public void getScreenDimens() {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        screenWidth = displaymetrics.widthPixels;
        screenHeight = displaymetrics.heightPixels;

    }

    /**
     * Cuts a soft-edged clear circle out of the overlay and shows the result in overlay_image. It
     * fills a blurred circle on an empty bitmap, then draws ovSrc with SRC_OUT, which keeps the
     * source only where the destination is empty. The overlay therefore shows everywhere except
     * inside the circle, fading over the blur width. ovSrc itself is returned unchanged.
     */
    private Bitmap loadBitmapForFocusEffectForSeek(int mRadAppliedFocusEffect,
                                                   float x, float y) {

        newRadius = mRadAppliedFocusEffect;
        // The edge blur depends on screen width, not on the radius: a 1080 px wide screen gives a
        // 108 px soft edge.
        br = screenWidth / 10;
        Paint p = new Paint();

        p.setStyle(Paint.Style.FILL);
        p.setMaskFilter(new BlurMaskFilter(br, Blur.NORMAL));
        p.setAntiAlias(true);

        Bitmap maskedBitmap = Bitmap.createBitmap(ovSrc.getWidth(),
                ovSrc.getHeight(), Bitmap.Config.ARGB_8888);

        Canvas maskedCanvas = new Canvas(maskedBitmap);
        Path path = new Path();
        path.addCircle(x, y, newRadius, Path.Direction.CW);
        maskedCanvas.drawPath(path, p);
        // The circle must already be drawn when SRC_OUT is set, and the blur filter is cleared so
        // the overlay bitmap is drawn without it.
        p.setXfermode(new PorterDuffXfermode(Mode.SRC_OUT));
        p.setMaskFilter(null);
        maskedCanvas.drawBitmap(ovSrc, 0, 0, p);
        overlay_image.setImageBitmap(maskedBitmap);
        return ovSrc;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onClick(View v) {
        // Each effect button writes all five preference keys, so only the chosen one is yes, which
        // onTouch and doInBackground rely on. It then shows the cached bitmap for that effect:
        // line uses bitmap2 and simple uses bitmap1. Before the first LongOperation has finished,
        // these bitmaps are null and showEffect shows a toast instead.
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.imag_blur_line:
                setSelected(R.id.imag_blur_line);

                editor.putString("simple", "no");
                editor.putString("line", "yes");
                editor.putString("glass", "no");
                editor.putString("box", "no");
                editor.putString("pixl", "no");
                editor.commit();
                showEffect(bitmap2);

                break;
            case R.id.imag_blur_simple:
                setSelected(R.id.imag_blur_simple);
                editor.putString("simple", "yes");
                editor.putString("line", "no");
                editor.putString("glass", "no");
                editor.putString("box", "no");
                editor.putString("pixl", "no");
                editor.commit();
                showEffect(bitmap1);

                break;
            case R.id.imag_blur_glassrine:
                setSelected(R.id.imag_blur_glassrine);
                editor.putString("simple", "no");
                editor.putString("line", "no");
                editor.putString("glass", "yes");
                editor.putString("box", "no");
                editor.putString("pixl", "no");
                editor.commit();
                showEffect(bitmap3);

                break;
            case R.id.imag_blur_box:
                setSelected(R.id.imag_blur_box);
                editor.putString("simple", "no");
                editor.putString("line", "no");
                editor.putString("glass", "no");
                editor.putString("box", "yes");
                editor.putString("pixl", "no");
                editor.commit();
                showEffect(bitmap4);
                break;
            case R.id.imag_blur_pixl:
                setSelected(R.id.imag_blur_pixl);
                editor.putString("simple", "no");
                editor.putString("line", "no");
                editor.putString("glass", "no");
                editor.putString("box", "no");
                editor.putString("pixl", "yes");
                editor.commit();
                showEffect(bitmap5);
                break;
            case R.id.done:

                // The drawing cache holds the container as currently rendered: the base image with
                // the masked overlay on top. createBitmap copies it before the cache is turned
                // off.
                completePicture.setDrawingCacheEnabled(true);
                Bitmap captured = Bitmap.createBitmap(completePicture.getDrawingCache());

                completePicture.setDrawingCacheEnabled(false);

                // The logo strip is visible only while its drawing cache is captured, and hidden
                // again straight after.
                logo_ll.setVisibility(View.VISIBLE);
                logo_ll.setDrawingCacheEnabled(true);
                Bitmap logo = Bitmap.createBitmap(logo_ll.getDrawingCache());
                logo_ll.setDrawingCacheEnabled(false);
                logo_ll.setVisibility(View.GONE);

                withoutwatermark = captured;

                // With ads disabled the plain capture is saved. Otherwise captured and logo go
                // through ExifUtils.mergelogo.
                if (remove_ad_pref.getBoolean("isAdsDisabled", false) == true) {
                    bitmapToSave = captured;

                } else if (remove_ad_pref.getBoolean("isAdsDisabled", false) == false) {
                    bitmapToSave = ExifUtils.mergelogo(captured, logo);
                }

                // A non-cancelable dialog keeps the user from acting while the worker thread
                // saves.
                final ProgressDialog progressDialog = ProgressDialog.show(this, "", getString(R.string.plzwait), true);
                progressDialog.setCancelable(false);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        path = null;
                        try {
                            path = ExifUtils.saveBitmap(AdjustEffectsActivityCenter.this,
                                    bitmapToSave);
                            // The dialog stays up for at least one second after saving. The
                            // dialog is always dismissed; path stays null when saving failed.
                            Thread.sleep(1000);
                        } catch (Exception e) {
                        }
                        progressDialog.dismiss();
                    }
                }).start();

                // The share screen opens only after the dialog is dismissed, which happens when
                // the save thread ends, and only when the picture was saved.
                progressDialog
                        .setOnDismissListener(new DialogInterface.OnDismissListener() {

                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                if (path == null) {
                                    Toast.makeText(AdjustEffectsActivityCenter.this,
                                            getResources().getString(R.string.save_failed),
                                            Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                // The saved path goes to Ch_ShareImageActivity with request code
                                // 3, tagged with the AdjustEffect origin.
                                Intent sharingIntent = new Intent(AdjustEffectsActivityCenter.this, Ch_ShareImageActivity.class);
                                sharingIntent.putExtra("uri", path);
                                sharingIntent.putExtra("activity", "AdjustEffect");
                                startActivityForResult(sharingIntent, 3);


                                // After the share screen starts, the interstitial loaded in
                                // onCreate is shown, unless ads are disabled or the ad has not
                                // finished loading.
                                if (!remove_ad_pref.getBoolean("isAdsDisabled", false)) {
                                    if (mInterstitialAd.isLoaded()) {
                                        mInterstitialAd.show();
                                    }
                                }


                            }
                        });

                break;
            default:
                break;
        }
    }
    SeekBar seekbar, overlay_transparency;

    /**
     * Same soft-edged cut-out as loadBitmapForFocusEffectForSeek, but always centred on finalX,
     * finalY, with the edge blur set to a tenth of the overlay width. It returns the radius it was
     * given. For a single circle, the counter-clockwise path fills the same area as a clockwise
     * one.
     */
    public int defaultAppliedFocusEffect(int mRadAppliedFocusEffect2) {

        newRadius = mRadAppliedFocusEffect2;
        br = ovSrc.getWidth() / 10;
        Bitmap maskedBitmap = Bitmap.createBitmap(ovSrc.getWidth(),
                ovSrc.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas maskedCanvas = new Canvas(maskedBitmap);
        Paint p = new Paint();

        p.setMaskFilter(new BlurMaskFilter(br, Blur.NORMAL));

        p.setAntiAlias(true);
        Path mPath = new Path();
        mPath.addCircle(finalX, finalY, newRadius, Path.Direction.CCW);
        maskedCanvas.drawPath(mPath, p);
        p.setMaskFilter(null);
        p.setXfermode(new PorterDuffXfermode(Mode.SRC_OUT));
        maskedCanvas.drawBitmap(ovSrc, 0, 0, p);
        overlay_image.setImageBitmap(maskedBitmap);
        return mRadAppliedFocusEffect2;
    }

    /**
     * When boolFinishAddOverlayActivity is set, the activity finishes and clears the flag. The
     * banner is hidden whenever ads are disabled, including after returning from the share screen.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (boolFinishAddOverlayActivity) {
            finish();
            boolFinishAddOverlayActivity = false;
        }
        if (remove_ad_pref.getBoolean("isAdsDisabled", false) == true) {
            mAdView.setVisibility(View.GONE);
        }


    }

    @Override
    public void onBackPressed() {
        // Clears the shared static flags bool and boolToast before closing.
        bool = false;
        boolToast = bool;
        AdjustEffectsActivityCenter.this.finish();
    }

    @Override
    public void onProgressChanged(SeekBar seekbar, int progress,
                                  boolean fromUser) {
        // The radius seekbar redraws both the outline in myDrawView and the overlay mask around
        // the last centre as the progress changes. The transparency seekbar adds min to its
        // progress, so progress 0 gives alpha 1.
        switch (seekbar.getId()) {
            case R.id.seekbar:
                newRadius = progress;
                myDrawView.setVisibility(View.VISIBLE);
                myDrawView.setValuesOnCanvas(newRadius, finalX, finalY, false);
                loadBitmapForFocusEffectForSeek(newRadius, finalX, finalY);
                break;
            case R.id.overlay_transparency:
                newAlpha = min + progress;
                overlay_image.setAlpha(newAlpha);
                break;
        }


    }

    @Override
    public void onStartTrackingTouch(SeekBar seekbar) {
    }

    /**
     * The outline shown while dragging the radius seekbar is hidden once the drag ends.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekbar) {
        myDrawView.setVisibility(View.GONE);
    }

    /**
     * Moves the circle centre to the touch point in overlay_image coordinates. Missing preference
     * keys default to a non-yes string, so with nothing stored the final else branch runs.
     * Returning true consumes the event, so Android keeps sending the move and up events of the
     * same gesture here.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        finalX = event.getX();
        finalY = event.getY();

        String simple = prefs.getString("simple", "No name defined");
        String line = prefs.getString("line", "No name defined");
        String glass = prefs.getString("glass", "No name defined");
        String box = prefs.getString("box", "No name defined");

        if (simple.equals("yes")) {
            loadBitmapForFocusEffectForSeek(newRadius, finalX, finalY);
        } else if (line.equals("yes")) {
            // canStartOperation lets only one LongOperation run at a time. onPostExecute sets it
            // back to true. Only the line mode recomputes on touch, because the radial blur depends
            // on its centre. The other modes just move the hole in the existing overlay.
            if (canStartOperation) {

                // The empty argument keeps onPostExecute from drawing the outline; the ACTION_UP
                // branch below draws it instead.
                new LongOperation().execute("");

                canStartOperation = false;
            }

        } else if (glass.equals("yes")) {
            loadBitmapForFocusEffectForSeek(newRadius, finalX, finalY);
        } else if (box.equals("yes")) {
            loadBitmapForFocusEffectForSeek(newRadius, finalX, finalY);
        } else {
            loadBitmapForFocusEffectForSeek(newRadius, finalX, finalY);
        }
        alreadyExecuted = true;
        // The hint is hidden after the first touch and is not shown again anywhere in this
        // activity.
        tap_to_touch.setVisibility(View.INVISIBLE);

        // While the finger moves, only the mask follows it. The outline is shown at the final
        // position on ACTION_UP.
        if (event.getAction() == MotionEvent.ACTION_UP) {

            myDrawView.setVisibility(View.VISIBLE);
            myDrawView.setValuesOnCanvas(newRadius, finalX, finalY, true);
        }
        return true;
    }

    /**
     * Stacks bmp2 on top of bmp1 in a LayerDrawable and draws both into a new bitmap of bmp1's
     * size. setBounds stretches each layer to that size, so a bmp2 of a different size is scaled
     * to fit.
     */
    public Bitmap applySelectedOverlay(Bitmap bmp1, Bitmap bmp2, int alpha) {

        Bitmap bOutput = Bitmap.createBitmap(bmp1.getWidth(), bmp1.getHeight(),
                Bitmap.Config.ARGB_8888);

        // Prepare bitmap array for layers
        Drawable[] layers = new Drawable[2];
        layers[0] = new BitmapDrawable(bmp1);
        layers[1] = new BitmapDrawable(bmp2);

        // Prepare Layers
        LayerDrawable layerDrawable = new LayerDrawable(layers);

        // Prepare New Canvas to Draw in it
        Canvas mCanvas = new Canvas(bOutput);
        layerDrawable.setBounds(0, 0, mCanvas.getWidth(), mCanvas.getHeight());
        layerDrawable.draw(mCanvas);

        return bOutput;
    }

    /**
     * Shows a cached effect bitmap as the overlay, using the current centre and radius. A null
     * bitmap means LongOperation has not yet produced it, and a toast is shown instead.
     */
    private void showEffect(Bitmap bmp) {

        if (bmp != null) {

            // ovSrc is set to the full-size bitmap here and is replaced by the scaled copy a few
            // lines below; ovSrcFinal and ovSrcTemporary keep the full-size one.
            ovSrc = bmp;

            ovSrcFinal = bmp;
            ovSrcTemporary = bmp;
            // The stored thumbnail keeps fullSizeBitmap's size. Only the copy in ovSrc is scaled to
            // the displayed bitmap.
            ovSrc = Bitmap.createScaledBitmap(bmp, bitmap.getWidth(), bitmap.getHeight(), false);

            overlay_image.setImageBitmap(ovSrc);
            // The mask is redrawn at once, so switching effects keeps the same hole position and
            // size.
            loadBitmapForFocusEffectForSeek(newRadius, finalX, finalY);
            myDrawView.setVisibility(View.VISIBLE);
            myDrawView.setValuesOnCanvas(newRadius, finalX, finalY, true);

        } else {
            Toast.makeText(AdjustEffectsActivityCenter.this,
                    getResources().getString(R.string.blur_select),
                    Toast.LENGTH_SHORT).show();
        }
    }

    Bitmap fullSizeBitmap;

    /**
     * Runs the filters off the UI thread and installs the selected result as the overlay. It is
     * started from onCreate with "1" and from onTouch with an empty string. onPreExecute and
     * onPostExecute run on the UI thread, so the dialog and the views are touched only there.
     */
    private class LongOperation extends AsyncTask<String, Void, Bitmap> {
        Bitmap selectedBitmap;
        ProgressDialog dialog;

        @SuppressWarnings("deprecation")
        @Override
        protected void onPreExecute() {

            // A non-cancelable dialog covers the filter pass, which on a first run computes all
            // five effects.
            dialog = new ProgressDialog(AdjustEffectsActivityCenter.this);
            dialog.setMessage(getResources()
                    .getString(R.string.plzwait));
            dialog.setCancelable(false);
            dialog.show();

        }

        /**
         * Each branch recomputes only the selected effect. firstRun makes the remaining four get
         * computed once, so later taps on the effect buttons can reuse bitmap1 to bitmap5.
         */
        @Override
        protected Bitmap doInBackground(String... params) {

            // Stored so that onPostExecute can tell whether to draw the outline.
            outlineFlag = params[0];


            String simple = prefs.getString("simple", "No name defined");
            String line = prefs.getString("line", "No name defined");
            String glass = prefs.getString("glass", "No name defined");
            String box = prefs.getString("box", "No name defined");

            // On a first run with line selected, bitmap2 is computed first and is the result;
            // bitmap1, bitmap3, bitmap4 and bitmap5 follow in the same pass. Later touches in line
            // mode recompute only bitmap2.
            if (simple.equals("yes")) {

                bitmap1 = ExifUtils.fastblur(fullSizeBitmap, 1, 60);

                selectedBitmap = bitmap1;
                if (firstRun) {
                    bitmap2 = lineBlur();

                    bitmap3 = gaussianBlur(); //glass

                    bitmap4 = boxBlur();
                    bitmap5 = pixelationBlur();

                    firstRun = false;
                }
            } else if (line.equals("yes")) {
                bitmap2 = lineBlur();

                selectedBitmap = bitmap2;
                if (firstRun) {

                    bitmap1 = ExifUtils.fastblur(fullSizeBitmap, 1, 60);

                    bitmap3 = gaussianBlur(); //glass

                    bitmap4 = boxBlur();
                    bitmap5 = pixelationBlur();


                    firstRun = false;
                }
            } else if (glass.equals("yes")) {
                bitmap3 = gaussianBlur(); //glass

                selectedBitmap = bitmap3;
                if (firstRun) {
                    bitmap1 = ExifUtils.fastblur(fullSizeBitmap, 1, 60);

                    bitmap2 = lineBlur();

                    bitmap4 = boxBlur();
                    bitmap5 = pixelationBlur();


                    firstRun = false;
                }
            } else if (box.equals("yes")) {
                bitmap4 = boxBlur();
                selectedBitmap = bitmap4;
                if (firstRun) {
                    bitmap1 = ExifUtils.fastblur(fullSizeBitmap, 1, 60);

                    bitmap2 = lineBlur();

                    bitmap3 = gaussianBlur();

                    bitmap5 = pixelationBlur();


                    firstRun = false;
                }
            } else {

                bitmap5 = pixelationBlur();

                selectedBitmap = bitmap5;
                if (firstRun) {
                    bitmap1 = ExifUtils.fastblur(fullSizeBitmap, 1, 60);

                    bitmap2 = lineBlur();

                    bitmap3 = gaussianBlur();

                    bitmap4 = boxBlur();
                    firstRun = false;
                }
            }


            return selectedBitmap;

        }

        @Override
        protected void onPostExecute(Bitmap result) {

            // The dialog is dismissed before the result is scaled and the views are updated.
            dialog.dismiss();

            ovSrc = result;

            ovSrcFinal = result;
            ovSrcTemporary = result;
            // The filtered result has the size of fullSizeBitmap. It is scaled to the on-screen
            // bitmap so that touch coordinates and the mask line up with the displayed image.
            ovSrc = Bitmap.createScaledBitmap(result, bitmap.getWidth(), bitmap.getHeight(), false);
            overlay_image.setImageBitmap(ovSrc);
            // Initialize the views only on the first run.
            if (firstResult) {

                // The sharp base image appears only together with the first overlay.
                imageView.setImageBitmap(bitmap);

                // maxRadius is half the overlay height. An 800 px tall overlay gives a seekbar max
                // of 400 and a starting radius of 200.
                float maxRadius = ovSrc.getHeight() / 2;

                seekbar.setMax((int) maxRadius);
                newRadius = (int) (maxRadius / 2);
                seekbar.setProgress(newRadius);

                seekbar.setOnSeekBarChangeListener(AdjustEffectsActivityCenter.this);
                // The first circle is centred on the overlay. For a 1080 x 810 overlay the centre
                // is 540, 405, and the starting radius is 202 after truncation.
                finalX = ovSrc.getWidth() / 2;
                finalY = ovSrc.getHeight() / 2;

                loadBitmapForFocusEffectForSeek(newRadius, finalX, finalY);

                // The full-size effect bitmaps double as thumbnails in the footer, which becomes
                // visible only now.
                img1.setImageBitmap(bitmap1);
                img2.setImageBitmap(bitmap2);
                img3.setImageBitmap(bitmap3);
                img4.setImageBitmap(bitmap4);
                img5.setImageBitmap(bitmap5);

                footer.setVisibility(View.VISIBLE);


                firstResult = false;
            } else {
                loadBitmapForFocusEffectForSeek(newRadius, finalX, finalY);
            }

            // Only the onCreate run passes "1", so only the first result shows the outline without
            // a touch.
            if (outlineFlag.equals("1")) {
                myDrawView.setVisibility(View.VISIBLE);
                myDrawView.setValuesOnCanvas(newRadius, finalX, finalY, true);

            }

            // Setting this flag again lets the next line-mode touch start a new pass.
            canStartOperation = true;

        }

    }

    /**
     * The line effect on fullSizeBitmap. Before any touch, the first run included, both
     * coordinates are 0, so the radial blur is centred on the image instead. A touch is in the
     * displayed bitmap's coordinates, so it is scaled to fullSizeBitmap.
     */
    private Bitmap lineBlur() {
        // Worked case: a touch at x 540 on a 1080 px wide display bitmap, with a 4000 px wide
        // full-size image, maps to x 2000. A touch exactly on the x = 0 or y = 0 edge also uses
        // the image centre.
        if (finalX != 0 && finalY != 0) {
            return RadialBlur.doRadialBlur(fullSizeBitmap,
                    finalX * fullSizeBitmap.getWidth() / bitmap.getWidth(),
                    finalY * fullSizeBitmap.getHeight() / bitmap.getHeight(), 0.02f);
        } else {
            return RadialBlur.doRadialBlur(fullSizeBitmap, fullSizeBitmap.getWidth() / 2,
                    fullSizeBitmap.getHeight() / 2, 0.02f);
        }
    }

    /**
     * Each filter runs on fullSizeBitmap with a fixed adjust value. The box and pixelation methods
     * below follow the same pattern.
     */
    @SuppressWarnings("deprecation")
    private Bitmap gaussianBlur() {

        // A new GPUImage is built for each call, and getBitmapWithFilterApplied renders
        // fullSizeBitmap through the filter into a new bitmap. It is called from doInBackground,
        // not from the UI thread.
        GPUImage mGPUImage = new GPUImage(AdjustEffectsActivityCenter.this);
        GPUImageGaussianBlurFilter filter = new GPUImageGaussianBlurFilter();
        mGPUImage.setFilter(filter);
        new GPUImageFilterTools.FilterAdjuster(filter).adjust(100);
        mGPUImage.requestRender();

        return mGPUImage.getBitmapWithFilterApplied(fullSizeBitmap);
    }

    /**
     * Same steps as gaussianBlur with a box blur filter, adjusted to 200.
     */
    @SuppressWarnings("deprecation")
    private Bitmap boxBlur() {
        GPUImage mGPUImage = new GPUImage(AdjustEffectsActivityCenter.this);
        GPUImageBoxBlurFilter filter = new GPUImageBoxBlurFilter();
        mGPUImage.setFilter(filter);
        new GPUImageFilterTools.FilterAdjuster(filter).adjust(200);
        mGPUImage.requestRender();

        return mGPUImage.getBitmapWithFilterApplied(fullSizeBitmap);
    }

    /**
     * Same steps as gaussianBlur with a pixelation filter, adjusted to 10.
     */
    @SuppressWarnings("deprecation")
    private Bitmap pixelationBlur() {
        GPUImage mGPUImage = new GPUImage(AdjustEffectsActivityCenter.this);
        GPUImagePixelationFilter filter = new GPUImagePixelationFilter();
        mGPUImage.setFilter(filter);
        new GPUImageFilterTools.FilterAdjuster(filter).adjust(10);
        mGPUImage.requestRender();

        return mGPUImage.getBitmapWithFilterApplied(fullSizeBitmap);
    }

    /**
     * Returns true only when an active network exists and reports a connection. With no active
     * network getActiveNetworkInfo returns null, and the method returns false.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnected()) {
            return true;
        }
        return false;
    }

    /**
     * Loads another ad into the interstitial object that showfullad created; it must not run
     * before showfullad, or mInterstitialAd is null.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().build();

        mInterstitialAd.loadAd(adRequest);
    }
}
