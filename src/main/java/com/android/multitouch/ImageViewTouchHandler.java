package com.android.multitouch;

import android.view.MotionEvent;
import android.view.View;

/**
 * Drags, pinch-scales and rotates the view it is set on, through the view's translation, scale
 * and rotation. Each gesture can be switched off; every event is handed to the callback first.
 */
public class ImageViewTouchHandler implements View.OnTouchListener {

    private static final float MIN_SCALE = 0.1f;
    private static final float MAX_SCALE = 10f;

    private final ImageMultiTouchCallback callback;
    private boolean scaleEnabled = true;
    private boolean rotateEnabled = true;
    private boolean translateEnabled = true;

    // The gesture as last seen, in the parent's coordinates
    private float lastCenterX, lastCenterY, lastSpan, lastAngle;

    public ImageViewTouchHandler(ImageMultiTouchCallback callback) {
        this.callback = callback;
    }

    public void setScaleEnabled(boolean enabled) {
        scaleEnabled = enabled;
    }

    public void setRotateEnabled(boolean enabled) {
        rotateEnabled = enabled;
    }

    public void setTranslateEnabled(boolean enabled) {
        translateEnabled = enabled;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (callback != null) {
            callback.onTouchEvent(view, event);
        }
        // The view's own transform changes while it is dragged, so positions are taken in the
        // parent's coordinates, which stay still.
        MotionEvent parentEvent = MotionEvent.obtain(event);
        parentEvent.transform(view.getMatrix());
        // The copy comes from the MotionEvent pool and is returned in finally, even if a gesture
        // step throws.
        try {
            switch (parentEvent.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_POINTER_DOWN:
                    // A finger landing re-bases the gesture, so the jump in centre, span and angle
                    // it causes is never applied to the view.
                    startGesture(parentEvent, -1);
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    // The lifting finger is still present in ACTION_POINTER_UP. It is left out so
                    // the remaining fingers form the new baseline and the view does not jump.
                    startGesture(parentEvent, parentEvent.getActionIndex());
                    break;
                case MotionEvent.ACTION_MOVE:
                    moveGesture(view, parentEvent);
                    break;
                default:
                    break;
            }
        } finally {
            parentEvent.recycle();
        }
        // Always consumes the event, so the later events of the gesture keep arriving.
        return true;
    }

    /**
     * Takes the pointers, except the one lifting (liftedIndex, or -1), as the new starting point.
     */
    private void startGesture(MotionEvent event, int liftedIndex) {
        float[] state = measure(event, liftedIndex);
        lastCenterX = state[0];
        lastCenterY = state[1];
        lastSpan = state[2];
        lastAngle = state[3];
    }

    private void moveGesture(View view, MotionEvent event) {
        // -1 skips no pointer.
        float[] state = measure(event, -1);
        if (translateEnabled) {
            view.setTranslationX(view.getTranslationX() + state[0] - lastCenterX);
            view.setTranslationY(view.getTranslationY() + state[1] - lastCenterY);
        }
        // Scale and rotation need two pointers; one finger only drags.
        if (event.getPointerCount() > 1) {
            // lastSpan is 0 when the gesture began with one finger, and dividing by it would blow
            // up. E.g. span 100 to 150 at scale 2 gives 3, which is then clamped to 0.1..10.
            if (scaleEnabled && lastSpan > 0) {
                float scale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, view.getScaleX() * state[2] / lastSpan));
                view.setScaleX(scale);
                view.setScaleY(scale);
            }
            if (rotateEnabled) {
                // atan2 wraps at ±180, so a move from 179 to -179 adds -358 degrees, which looks
                // the same as +2.
                view.setRotation(view.getRotation() + state[3] - lastAngle);
            }
        }
        // The baseline is updated even for disabled gestures, so enabling one later does not apply
        // movement made meanwhile.
        lastCenterX = state[0];
        lastCenterY = state[1];
        lastSpan = state[2];
        lastAngle = state[3];
    }

    /**
     * The pointers' centre, and the distance and angle (degrees) between the first two of them.
     */
    private static float[] measure(MotionEvent event, int skipIndex) {
        // Returns {centreX, centreY, span, angle}. Span and angle stay 0 with fewer than two
        // counted pointers.
        float sumX = 0, sumY = 0;
        int count = 0;
        float[] first = null, second = null;
        for (int i = 0; i < event.getPointerCount(); i++) {
            if (i == skipIndex) {
                continue;
            }
            float x = event.getX(i), y = event.getY(i);
            sumX += x;
            sumY += y;
            count++;
            if (first == null) {
                first = new float[]{x, y};
            } else if (second == null) {
                second = new float[]{x, y};
            }
        }
        // Guards the division below when every pointer was skipped.
        if (count == 0) {
            return new float[]{0, 0, 0, 0};
        }
        float span = 0, angle = 0;
        if (second != null) {
            float dx = second[0] - first[0], dy = second[1] - first[1];
            span = (float) Math.hypot(dx, dy);
            angle = (float) Math.toDegrees(Math.atan2(dy, dx));
        }
        return new float[]{sumX / count, sumY / count, span, angle};
    }
}
