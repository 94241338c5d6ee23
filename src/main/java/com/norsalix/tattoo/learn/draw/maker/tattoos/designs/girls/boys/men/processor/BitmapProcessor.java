/*
 * Contract for turning one bitmap into another and returning the result.
 */
package com.norsalix.tattoo.learn.draw.maker.tattoos.designs.girls.boys.men.processor;

import android.graphics.Bitmap;

public interface BitmapProcessor {
    Bitmap process(Bitmap bitmap);
}
