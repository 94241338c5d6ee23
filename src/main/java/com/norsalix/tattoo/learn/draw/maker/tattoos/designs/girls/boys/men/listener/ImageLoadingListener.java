/*
 * Callback contract for loading an image from imageUri into view. It has one method per outcome:
 * start, failure with a reason, completion with the decoded bitmap, or cancellation.
 */
package com.norsalix.tattoo.learn.draw.maker.tattoos.designs.girls.boys.men.listener;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;

public interface ImageLoadingListener {
    void onLoadingStarted(String imageUri, View view);

    void onLoadingFailed(String imageUri, View view, FailReason failReason);

    void onLoadingComplete(String imageUri, View view, Bitmap loadedImage);

    void onLoadingCancelled(String imageUri, View view);
}
