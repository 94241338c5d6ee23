/*
 * Implements every callback of this package's ImageLoadingListener as a no-op, so subclasses
 * override only the outcomes they need. This is a separate type from the library interface of the
 * same name that the adapters pass to displayImage.
 */
package com.norsalix.tattoo.learn.draw.maker.tattoos.designs.girls.boys.men.listener;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;

public class SimpleImageLoadingListener implements ImageLoadingListener {

    @Override
    public void onLoadingStarted(String imageUri, View view) {
        // Empty implementation
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        // Empty implementation
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        // Empty implementation
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {
        // Empty implementation
    }

}
