/*
 * Draws one bitmap through a Matrix that holds its whole placement (scale, rotation and position)
 * and edits that matrix from touches. placeIfNeeded sets the matrix once, at the first size change
 * or draw after a bitmap is given, and touches are ignored until then. onTouchEvent picks a mode
 * on ACTION_DOWN or on a second finger. Later moves apply post-transforms to the matrix from the
 * last position, span and angle it kept. Handles, frame and hit test all map through the same
 * matrix, so they follow the layer however it is scaled or turned.
 */
package com.norsalix.tattoo.learn.draw.maker.tattoos.designs.girls.boys.men.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.view.MotionEvent;
import android.view.View;

/**
 * One bitmap layer (a tattoo, sticker or text) over the photo. It fills its container but only
 * touches on the bitmap belong to it, so layers below and the photo still get the rest. A touch
 * selects it and drags it, two fingers scale and rotate it. In edit mode it shows a frame with four
 * handles: remove (top left), edit (top right), move to top (bottom left), and scale and rotate
 * (bottom right).
 */
public class EditableLayerView extends View {

    public interface LayerOperationListener {
        void onLayerRemoved();

        void onLayerSelected(EditableLayerView layerView);

        void onLayerMovedToTop(EditableLayerView layerView);

        void onLayerEditRequested(EditableLayerView layerView);
    }

    /**
     * The touch modes. DRAG moves the layer with one finger, HANDLE scales and rotates it around
     * its centre from the bottom-right handle, and PINCH does both with two fingers. NONE ignores
     * moves.
     */
    private static final int NONE = 0, DRAG = 1, HANDLE = 2, PINCH = 3;
    /**
     * Indexed like corners() and handleAt(): remove, edit, move to top, then scale and rotate.
     */
    private static final int[] HANDLE_COLORS = {0xFFE53935, 0xFF1E88E5, 0xFF43A047, 0xFFFB8C00};

    private Bitmap bitmap;
    private final Matrix matrix = new Matrix();
    /**
     * False until placeIfNeeded has fitted the bitmap. setBitmap clears it, so a new bitmap is
     * fitted again and the old placement is dropped.
     */
    private boolean placed;
    private boolean inEdit;
    private LayerOperationListener listener;
    /**
     * The last tint given to updateLayer, kept only for the getters; all are zero until it is
     * called.
     */
    private int layerRed, layerGreen, layerBlue, layerAlpha;

    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * 14 dp in pixels, for example 28 px at density 2. A touch counts as on a handle within 1.5
     * times this, which is 42 px there.
     */
    private final float handleRadius;

    private int mode = NONE;
    /**
     * lastX and lastY hold the finger for DRAG and the two fingers' midpoint for PINCH. lastSpan
     * and lastAngle hold the distance and angle from the centre for HANDLE, or between the two
     * fingers for PINCH. Each move applies the difference from these and then stores the new
     * values.
     */
    private float lastX, lastY, lastSpan, lastAngle;

    public EditableLayerView(Context context) {
        super(context);
        handleRadius = 14 * context.getResources().getDisplayMetrics().density;
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
        framePaint.setColor(Color.WHITE);
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        placed = false;
        invalidate();
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setOperationListener(LayerOperationListener listener) {
        this.listener = listener;
    }

    public void setInEdit(boolean inEdit) {
        this.inEdit = inEdit;
        invalidate();
    }

    /**
     * Applies the tint the opacity dialog chose, the same way its preview shows it: the colour with
     * its alpha laid over the layer's own pixels. The dialog's bitmap is that preview, drawn at the
     * preview's size, so the layer keeps its bitmap and only takes the colour.
     */
    public void updateLayer(Bitmap preview, int red, int green, int blue, int alpha) {
        layerRed = red;
        layerGreen = green;
        layerBlue = blue;
        layerAlpha = alpha;
        // SRC_ATOP paints the colour only where the bitmap has pixels and keeps its transparency;
        // an alpha of 0 leaves the layer looking unchanged.
        bitmapPaint.setColorFilter(new PorterDuffColorFilter(Color.argb(alpha, red, green, blue), PorterDuff.Mode.SRC_ATOP));
        invalidate();
    }

    public int getLayerRed() {
        return layerRed;
    }

    public int getLayerGreen() {
        return layerGreen;
    }

    public int getLayerBlue() {
        return layerBlue;
    }

    public int getLayerAlpha() {
        return layerAlpha;
    }

    /**
     * A new layer starts centred, fitted into half of the container's smaller side.
     */
    private void placeIfNeeded() {
        // A width or height of 0 means the view is not laid out yet, and onSizeChanged or onDraw
        // calls this again later.
        if (placed || bitmap == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        // Example: a 1080 by 1920 view and a 400 by 200 bitmap give a scale of 540 / 400 = 1.35,
        // so the image is 540 by 270 and is moved by 270 and 825 to centre it.
        float scale = Math.min(getWidth(), getHeight()) / 2f / Math.max(bitmap.getWidth(), bitmap.getHeight());
        matrix.setScale(scale, scale);
        matrix.postTranslate((getWidth() - bitmap.getWidth() * scale) / 2f, (getHeight() - bitmap.getHeight() * scale) / 2f);
        placed = true;
    }

    /**
     * The bitmap's corners on screen: top left, top right, bottom left, bottom right.
     */
    private float[] corners() {
        // Pairs of x and y in bitmap coordinates; after mapping, indexes 2*i and 2*i+1 hold corner
        // i.
        float[] points = {0, 0, bitmap.getWidth(), 0, 0, bitmap.getHeight(), bitmap.getWidth(), bitmap.getHeight()};
        matrix.mapPoints(points);
        return points;
    }

    private float[] center() {
        float[] point = {bitmap.getWidth() / 2f, bitmap.getHeight() / 2f};
        matrix.mapPoints(point);
        return point;
    }

    private boolean isOnBitmap(float x, float y) {
        // Maps the touch back into bitmap coordinates, so the test follows rotation and scale. A
        // matrix that cannot be inverted, such as one with zero scale, counts as a miss.
        Matrix inverse = new Matrix();
        if (!matrix.invert(inverse)) {
            return false;
        }
        float[] point = {x, y};
        inverse.mapPoints(point);
        return point[0] >= 0 && point[1] >= 0 && point[0] <= bitmap.getWidth() && point[1] <= bitmap.getHeight();
    }

    private int handleAt(float x, float y) {
        float[] points = corners();
        for (int i = 0; i < 4; i++) {
            // Corners are tried in order, so when handles overlap on a small layer the lower index
            // wins and remove comes first.
            if (Math.hypot(points[2 * i] - x, points[2 * i + 1] - y) <= handleRadius * 1.5f) {
                return i;
            }
        }
        return -1;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        placeIfNeeded();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        placeIfNeeded();
        canvas.drawBitmap(bitmap, matrix, bitmapPaint);
        if (inEdit) {
            float[] p = corners();
            // Goes top left, top right, bottom right, bottom left so the outline does not cross
            // itself, which is a different order from the corner array.
            Path frame = new Path();
            frame.moveTo(p[0], p[1]);
            frame.lineTo(p[2], p[3]);
            frame.lineTo(p[6], p[7]);
            frame.lineTo(p[4], p[5]);
            frame.close();
            canvas.drawPath(frame, framePaint);
            for (int i = 0; i < 4; i++) {
                handlePaint.setColor(HANDLE_COLORS[i]);
                canvas.drawCircle(p[2 * i], p[2 * i + 1], handleRadius, handlePaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false on ACTION_DOWN gives the whole gesture to the views below.
        if (bitmap == null || !placed) {
            return false;
        }
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Handles only respond in edit mode.
                int handle = inEdit ? handleAt(x, y) : -1;
                if (handle == 0) {
                    if (listener != null) {
                        listener.onLayerRemoved();
                    }
                    return true;
                } else if (handle == 1) {
                    if (listener != null) {
                        listener.onLayerEditRequested(this);
                    }
                    return true;
                } else if (handle == 2) {
                    // bringToFront moves this view to the end of its parent's children, so it
                    // draws above its siblings and gets touches before them.
                    bringToFront();
                    if (listener != null) {
                        listener.onLayerMovedToTop(this);
                    }
                    return true;
                } else if (handle == 3) {
                    mode = HANDLE;
                    // The centre is the pivot, and the distance and angle from it are the baseline
                    // for the first move.
                    float[] c = center();
                    lastSpan = (float) Math.hypot(x - c[0], y - c[1]);
                    lastAngle = angle(c[0], c[1], x, y);
                    return true;
                }
                if (!isOnBitmap(x, y)) {
                    // A down outside the bitmap is refused, so a layer below or the photo gets the
                    // gesture.
                    return false;
                }
                if (listener != null) {
                    listener.onLayerSelected(this);
                }
                mode = DRAG;
                lastX = x;
                lastY = y;
                return true;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Only the second finger starts a pinch, and a third changes nothing. A pinch also
                // replaces a drag or handle gesture that is already running.
                if (event.getPointerCount() == 2) {
                    mode = PINCH;
                    lastX = (event.getX(0) + event.getX(1)) / 2f;
                    lastY = (event.getY(0) + event.getY(1)) / 2f;
                    lastSpan = (float) Math.hypot(event.getX(1) - event.getX(0), event.getY(1) - event.getY(0));
                    lastAngle = angle(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mode == DRAG) {
                    matrix.postTranslate(x - lastX, y - lastY);
                    lastX = x;
                    lastY = y;
                } else if (mode == HANDLE) {
                    // Scaling and rotating about the centre leave the centre where it is, so
                    // recomputing it on each move gives the same pivot.
                    float[] c = center();
                    float span = (float) Math.hypot(x - c[0], y - c[1]);
                    float angle = angle(c[0], c[1], x, y);
                    scaleAndRotate(span, angle, c[0], c[1]);
                } else if (mode == PINCH && event.getPointerCount() >= 2) {
                    float midX = (event.getX(0) + event.getX(1)) / 2f;
                    float midY = (event.getY(0) + event.getY(1)) / 2f;
                    // The midpoint's movement is applied first, then scale and rotation pivot on
                    // the new midpoint, so the layer follows both fingers.
                    matrix.postTranslate(midX - lastX, midY - lastY);
                    lastX = midX;
                    lastY = midY;
                    float span = (float) Math.hypot(event.getX(1) - event.getX(0), event.getY(1) - event.getY(0));
                    scaleAndRotate(span, angle(event.getX(0), event.getY(0), event.getX(1), event.getY(1)), midX, midY);
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_POINTER_UP:
                // Lifting either finger ends the pinch, and the remaining finger does not drag
                // until a new touch begins.
                mode = NONE;
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mode = NONE;
                return true;
            default:
                return true;
        }
    }

    private void scaleAndRotate(float span, float angle, float pivotX, float pivotY) {
        // Skipped when either span is zero, such as a finger exactly on the centre, which avoids
        // dividing by zero or collapsing the scale. Example: a span of 150 after 100 scales by
        // 1.5.
        if (lastSpan > 0 && span > 0) {
            matrix.postScale(span / lastSpan, span / lastSpan, pivotX, pivotY);
        }
        // atan2 gives -180 to 180 degrees, so crossing that edge gives a step near 360. That is a
        // full extra turn plus the small real step, so the layer looks the same.
        matrix.postRotate(angle - lastAngle, pivotX, pivotY);
        lastSpan = span;
        lastAngle = angle;
    }

    private static float angle(float fromX, float fromY, float toX, float toY) {
        return (float) Math.toDegrees(Math.atan2(toY - fromY, toX - fromX));
    }

}
