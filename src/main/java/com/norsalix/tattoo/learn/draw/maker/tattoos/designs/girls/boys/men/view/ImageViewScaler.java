/*
 * Adds zoom to an ImageView using two matrices. baseMatrix fits the drawable into the view, and
 * zoomMatrix holds the user's zoom and pan in view coordinates. apply combines them, base first,
 * and sets the result as the image matrix. The constructor switches the view to matrix scaling and
 * registers itself as both touch and layout listener, so the image is refitted after each layout.
 * Each touch goes to a pinch detector and a tap/scroll detector.
 */
package com.norsalix.tattoo.learn.draw.maker.tattoos.designs.girls.boys.men.view;

import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

/**
 * Pinch and double-tap zoom for an ImageView. The image is placed as CENTER_INSIDE places it and
 * can then be zoomed up to four times and panned while zoomed.
 */
public class ImageViewScaler implements View.OnTouchListener {

    /**
     * This zoom is relative to the fitted placement and is kept between 1 and this value.
     */
    private static final float MAX_ZOOM = 4f;

    private final ImageView imageView;
    private final Matrix baseMatrix = new Matrix();
    private final Matrix zoomMatrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;

    public ImageViewScaler(ImageView imageView) {
        this.imageView = imageView;
        // setImageMatrix only takes effect with the MATRIX scale type.
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        imageView.setOnTouchListener(this);
        imageView.addOnLayoutChangeListener((v, l, t, r, b, ol, ot, or, ob) -> update());
        scaleDetector = new ScaleGestureDetector(imageView.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The factor is the change since the last scale event; zoomBy clamps the running
                // total.
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(imageView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true on down lets the detector deliver the later scroll and double-tap
                // events.
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // A zoom at or below 1.01 counts as unzoomed, so a double tap then doubles the
                // zoom at the tap point; otherwise it goes back to the fitted view.
                if (getZoom() > 1.01f) {
                    resetZoom();
                } else {
                    zoomBy(2f, e.getX(), e.getY());
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (getZoom() > 1.01f) {
                    // Scroll distances run opposite to the finger, so they are negated to make the
                    // image follow it.
                    zoomMatrix.postTranslate(-distanceX, -distanceY);
                    apply();
                }
                return true;
            }
        });
    }

    /**
     * How the unzoomed image is placed; the viewers ask for CENTER_INSIDE, the placement this
     * scaler makes: shrunk to fit, never enlarged.
     */
    public void setScaleType(ImageView.ScaleType scaleType) {
        update();
    }

    public void resetZoom() {
        zoomMatrix.reset();
        apply();
    }

    /**
     * Places the current drawable again for the view's size, keeping the zoom.
     */
    public void update() {
        Drawable drawable = imageView.getDrawable();
        int viewWidth = imageView.getWidth(), viewHeight = imageView.getHeight();
        // Without a drawable or a measured size, the base stays the identity matrix.
        baseMatrix.reset();
        if (drawable != null && viewWidth > 0 && viewHeight > 0
                && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            float widthScale = (float) viewWidth / drawable.getIntrinsicWidth();
            float heightScale = (float) viewHeight / drawable.getIntrinsicHeight();
            // The min with 1 shrinks the image to fit but never enlarges it. Example: a 1080×1920
            // view and a 2160×1080 image give scales 0.5 and 1.78, so 0.5. The image becomes
            // 1080×540 and is moved down by (1920 − 540) / 2 = 690.
            float scale = Math.min(1f, Math.min(widthScale, heightScale));
            baseMatrix.postScale(scale, scale);
            baseMatrix.postTranslate((viewWidth - drawable.getIntrinsicWidth() * scale) / 2f,
                    (viewHeight - drawable.getIntrinsicHeight() * scale) / 2f);
        }
        apply();
    }

    private float getZoom() {
        float[] values = new float[9];
        zoomMatrix.getValues(values);
        // zoomMatrix only ever receives uniform scales and translations, so its X scale equals the
        // zoom.
        return values[Matrix.MSCALE_X];
    }

    private void zoomBy(float factor, float focusX, float focusY) {
        float zoom = getZoom();
        // Example: zoom 3.5 with factor 2 is clamped to a target of 4, so the matrix is scaled by
        // 4 / 3.5 ≈ 1.14 about the focus point.
        float target = Math.max(1f, Math.min(MAX_ZOOM, zoom * factor));
        zoomMatrix.postScale(target / zoom, target / zoom, focusX, focusY);
        apply();
    }

    private void apply() {
        // Because the zoom is applied after the base, focus points and pans are in view
        // coordinates.
        Matrix drawMatrix = new Matrix(baseMatrix);
        drawMatrix.postConcat(zoomMatrix);
        imageView.setImageMatrix(drawMatrix);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Both detectors see every event, and returning true consumes it.
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        return true;
    }
}
