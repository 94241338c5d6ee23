package com.android.multitouch;

import android.view.MotionEvent;
import android.view.View;

/**
 * Receives every touch event ImageViewTouchHandler handles, before the gesture is applied.
 */
public interface ImageMultiTouchCallback {

    /**
     * Called for every event before the handler drags, scales or rotates the view.
     */
    void onTouchEvent(View view, MotionEvent event);
}
