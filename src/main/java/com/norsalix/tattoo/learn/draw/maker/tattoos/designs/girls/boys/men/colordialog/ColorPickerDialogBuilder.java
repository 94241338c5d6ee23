/*
 * Collects the dialog's options through chained setters, then builds the dialog from them in
 * build. build creates a ColorWheelView and a brightness SeekBar, links the bar to the wheel and
 * adds the buttons. The wheel holds the shared state: the brightness value and the selected
 * swatch. A touch picks the nearest swatch, and moving the bar recolours the selected swatch with
 * the new brightness. Both report through the selection listener. initialColor is read when the
 * wheel is constructed inside build, so it must be set before build.
 */
package com.norsalix.tattoo.learn.draw.maker.tattoos.designs.girls.boys.men.colordialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.norsalix.tattoo.learn.draw.maker.tattoos.designs.girls.boys.men.colorpicker.ColorPickerConstants.ColorPickerShape;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds a colour dialog: a wheel of swatches (hue around, saturation outwards, density rings)
 * with a brightness bar. The chosen colour keeps the initial colour's alpha; it is reported to the
 * selection listener as it changes and to the positive button on OK.
 */
public class ColorPickerDialogBuilder {

    /**
     * While a swatch is selected, this fires on every touch-down or move that picks a swatch and
     * on every brightness change, so one drag can call it many times.
     */
    public interface OnColorSelectedListener {
        void onColorSelected(int selectedColor);
    }

    public interface ColorPickerClickListener {
        /**
         * In this builder, allColors holds only the selected colour.
         */
        void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors);
    }

    private final AlertDialog.Builder builder;
    private final Context context;
    /**
     * White has HSV value 1, so by default the brightness bar starts at 100.
     */
    private int initialColor = Color.WHITE;
    private ColorPickerShape shape = ColorPickerShape.CIRCLE;
    /**
     * With 8 rings the wheel holds 1 + 6 × (1 + 2 + … + 7) = 169 swatches.
     */
    private int density = 8;
    private OnColorSelectedListener selectedListener;
    /**
     * These are string resource ids. Each button is added only when its listener is non-null.
     */
    private int positiveText;
    private ColorPickerClickListener positiveListener;
    private int negativeText;
    private DialogInterface.OnClickListener negativeListener;

    private ColorPickerDialogBuilder(Context context) {
        this.context = context;
        builder = new AlertDialog.Builder(context);
    }

    public static ColorPickerDialogBuilder with(Context context) {
        return new ColorPickerDialogBuilder(context);
    }

    public ColorPickerDialogBuilder setTitle(int titleId) {
        builder.setTitle(titleId);
        return this;
    }

    public ColorPickerDialogBuilder initialColor(int color) {
        initialColor = color;
        return this;
    }

    public ColorPickerDialogBuilder shape(ColorPickerShape shape) {
        this.shape = shape;
        return this;
    }

    /**
     * The number of rings, from the white centre to the fully saturated edge.
     */
    public ColorPickerDialogBuilder density(int density) {
        // For example, density 3 gives ring saturations 0, 0.5 and 1, and 1 + 6 + 12 = 19
        // swatches.
        this.density = density;
        return this;
    }

    public ColorPickerDialogBuilder setOnColorSelectedListener(OnColorSelectedListener listener) {
        selectedListener = listener;
        return this;
    }

    public ColorPickerDialogBuilder setPositiveButton(int textId, ColorPickerClickListener listener) {
        positiveText = textId;
        positiveListener = listener;
        return this;
    }

    public ColorPickerDialogBuilder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
        negativeText = textId;
        negativeListener = listener;
        return this;
    }

    public AlertDialog build() {
        final ColorWheelView wheel = new ColorWheelView(context);
        SeekBar brightness = new SeekBar(context);
        brightness.setMax(100);
        // The bar starts at the initial colour's HSV value, e.g. 0.5 becomes progress 50. The
        // listener is attached only after this call, so the starting progress does not trigger
        // setValue.
        brightness.setProgress(Math.round(wheel.value * 100));
        brightness.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress 0 to 100 maps to value 0 to 1.
                wheel.setValue(progress / 100f);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        // The wheel is 260 dp tall, converted to pixels; at a display density of 2 that is 520 px.
        int size = Math.round(260 * context.getResources().getDisplayMetrics().density);
        layout.addView(wheel, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
        layout.addView(brightness, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        builder.setView(layout);
        if (positiveListener != null) {
            // If no swatch was ever touched, selectedColor is still the initial colour, so OK
            // reports that colour unchanged.
            builder.setPositiveButton(positiveText, (dialog, which) ->
                    positiveListener.onClick(dialog, wheel.selectedColor, new Integer[]{wheel.selectedColor}));
        }
        if (negativeListener != null) {
            builder.setNegativeButton(negativeText, negativeListener);
        }
        return builder.create();
    }

    /**
     * The swatch wheel. Ring 0 is a single white swatch; ring i holds 6 * i hues at saturation
     * i / (density - 1).
     */
    private class ColorWheelView extends View {

        /**
         * The list is filled in onSizeChanged, so it stays empty until the view has a size, and a
         * touch before that selects nothing.
         */
        private final List<float[]> swatches = new ArrayList<>();
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint outline = new Paint(Paint.ANTI_ALIAS_FLAG);
        /**
         * The HSV brightness applied to every swatch, set by the bar.
         */
        private float value;
        private int selectedColor = initialColor;
        /**
         * This stays null until the first touch. Until then no outline is drawn and brightness
         * changes fire no listener.
         */
        private float[] selectedSwatch;

        ColorWheelView(Context context) {
            super(context);
            float[] hsv = new float[3];
            Color.colorToHSV(initialColor, hsv);
            value = hsv[2];
            outline.setStyle(Paint.Style.STROKE);
            outline.setStrokeWidth(3 * context.getResources().getDisplayMetrics().density);
        }

        void setValue(float value) {
            this.value = value;
            // Selecting the swatch again recomputes its colour with the new brightness and
            // notifies the listener.
            if (selectedSwatch != null) {
                select(selectedSwatch);
            }
            invalidate();
        }

        private int colorOf(float[] swatch) {
            int color = Color.HSVToColor(new float[]{swatch[2], swatch[3], value});
            // The initial colour's alpha is kept. For example, initial colour 0x80FFFFFF with a
            // fully saturated red swatch at value 1 gives 0x80FF0000.
            return (color & 0x00FFFFFF) | (initialColor & 0xFF000000);
        }

        /**
         * The outermost ring's centre sits (density − 1) gaps out, and half a gap more reaches the
         * edge. So (density − 0.5) × gap equals half the shorter side; e.g. 260 px and density 8
         * give 130 / 7.5 ≈ 17.3 px.
         */
        private float ringGap() {
            return Math.min(getWidth(), getHeight()) / 2f / (density - 0.5f);
        }

        // Each swatch is {x, y, hue, saturation}.
        private void layoutSwatches() {
            swatches.clear();
            float cx = getWidth() / 2f, cy = getHeight() / 2f, gap = ringGap();
            for (int ring = 0; ring < density; ring++) {
                // Ring i holds 6i swatches, e.g. ring 2 holds 12, spaced 30° apart.
                int count = ring == 0 ? 1 : 6 * ring;
                for (int i = 0; i < count; i++) {
                    double angle = 2 * Math.PI * i / count;
                    swatches.add(new float[]{(float) (cx + ring * gap * Math.cos(angle)),
                            (float) (cy + ring * gap * Math.sin(angle)),
                            360f * i / count, (float) ring / (density - 1)});
                }
            }
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            // Swatch positions depend on the view's size, so they are rebuilt on every size
            // change.
            layoutSwatches();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // Circles sit apart; flower petals overlap their neighbours.
            float radius = ringGap() * (shape == ColorPickerShape.FLOWER ? 0.75f : 0.4f);
            for (float[] swatch : swatches) {
                // Swatches are always drawn opaque, even when the colour they report carries a
                // lower alpha.
                paint.setColor(colorOf(swatch) | 0xFF000000);
                canvas.drawCircle(swatch[0], swatch[1], radius, paint);
            }
            if (selectedSwatch != null) {
                // The outline is black on bright colours and white on dark ones, so it stays
                // visible.
                outline.setColor(value > 0.5f ? Color.BLACK : Color.WHITE);
                canvas.drawCircle(selectedSwatch[0], selectedSwatch[1], radius, outline);
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // The nearest swatch by straight-line distance wins, so a touch anywhere in the view,
            // even outside the wheel, selects a swatch.
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN || event.getActionMasked() == MotionEvent.ACTION_MOVE) {
                float[] nearest = null;
                double best = Double.MAX_VALUE;
                for (float[] swatch : swatches) {
                    double distance = Math.hypot(swatch[0] - event.getX(), swatch[1] - event.getY());
                    if (distance < best) {
                        best = distance;
                        nearest = swatch;
                    }
                }
                if (nearest != null) {
                    select(nearest);
                    invalidate();
                }
            }
            // Returning true keeps the move events of this gesture coming.
            return true;
        }

        private void select(float[] swatch) {
            selectedSwatch = swatch;
            selectedColor = colorOf(swatch);
            if (selectedListener != null) {
                selectedListener.onColorSelected(selectedColor);
            }
        }
    }
}
