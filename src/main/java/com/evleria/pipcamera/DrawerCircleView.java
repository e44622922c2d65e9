/*
 * An overlay view that strokes one white circle, 3dp wide, at a given centre and radius.
 * setValuesOnCanvas stores the values, reschedules the hide runnable and invalidates the view, so
 * onDraw always paints the latest values. Nothing in this class makes the view visible again once
 * hide has run.
 */
package com.evleria.pipcamera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws the outline of the focus circle over the picture.
 */
public class DrawerCircleView extends View {

    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    int radius;
    float centreX, centreY;
    /**
     * The runnable is posted through the view's own handler, so it runs on the UI thread, and
     * removeCallbacks can cancel it because it is always the same object.
     */
    Runnable hide = new Runnable() {
        @Override
        public void run() {
            setVisibility(GONE);
        }
    };

    public DrawerCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        paint.setColor(Color.WHITE);
    }

    /**
     * Moves the outline to (x, y) with the given radius. settled is true once a touch has ended or
     * a new overlay is shown: the outline then hides itself after a moment. It is false while the
     * radius bar is dragged, whose release hides the view.
     */
    public void setValuesOnCanvas(int radius, float x, float y, boolean settled) {
        this.radius = radius;
        centreX = x;
        centreY = y;
        // Cancels any pending hide, so a new position gets a full delay of its own and a drag is
        // never hidden in the middle.
        removeCallbacks(hide);
        if (settled) {
            // The view goes GONE about 1.5 seconds after the last settled update, provided no
            // newer update arrives in between.
            postDelayed(hide, 1500);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawCircle(centreX, centreY, radius, paint);
    }
}
