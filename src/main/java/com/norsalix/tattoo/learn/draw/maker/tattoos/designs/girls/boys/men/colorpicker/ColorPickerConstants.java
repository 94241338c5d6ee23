package com.norsalix.tattoo.learn.draw.maker.tattoos.designs.girls.boys.men.colorpicker;

public class ColorPickerConstants {

    /**
     * How the colour swatches are drawn: small separate circles, or large overlapping petals.
     */
    public enum ColorPickerShape {
        /**
         * FLOWER draws swatches at 0.75 of the ring gap, CIRCLE at 0.4.
         */
        CIRCLE, FLOWER
    }
}
