/*
 * Callback contract through which the tint dialog returns its rendered bitmap and levels, or
 * requests a color picker.
 */
package com.norsalix.tattoo.learn.draw.maker.tattoos.designs.girls.boys.men.dialogs;

import android.graphics.Bitmap;

public interface OpacityListener {

    void onOpacityApplied(Bitmap bmp, boolean colorEnabled, int index, int redLevel,
                          int greenLevel, int blueLevel, int alphaLevel);

    void onColorPickerClicked();
}
