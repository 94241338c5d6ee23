/*
 * Callback reporting load progress for imageUri as current out of total.
 */
package com.norsalix.tattoo.learn.draw.maker.tattoos.designs.girls.boys.men.listener;

import android.view.View;

public interface ImageProgressListener {
    void onProgressUpdate(String imageUri, View view, int current, int total);
}
