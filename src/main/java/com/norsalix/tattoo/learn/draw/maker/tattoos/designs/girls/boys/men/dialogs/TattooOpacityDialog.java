/*
 * Lets the user tint a source bitmap with red, green, blue and alpha seek bars, previews the
 * result and hands it back. `applyColorFilter` is the single render path: it reads the bars, draws
 * the filtered image view into a new bitmap kept in `result`, and shows that bitmap. It runs after
 * the first layout, at the end of each drag, on reset, and when `setColorFromRgb` pushes in a
 * color. Apply sends `result` with the current levels, `index` and `colorEnabled` to the
 * `OpacityListener`. The picker button only notifies that listener, which can answer through
 * `setColorFromRgb`.
 */
package com.norsalix.tattoo.learn.draw.maker.tattoos.designs.girls.boys.men.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.norsalix.tattoo.learn.draw.maker.tattoos.designs.girls.boys.men.R;
import com.norsalix.tattoo.learn.draw.maker.tattoos.designs.girls.boys.men.adsettings.Logger;

public class TattooOpacityDialog extends Dialog implements View.OnClickListener {

    /**
     * `source` stays the untouched input; `result` is replaced on each render and stays null until
     * a render succeeds.
     */
    private Bitmap source, result;
    /**
     * `index` and `colorEnabled` are only passed through to the callback; the initial levels are
     * both the starting bar positions and what the clear-effect button restores.
     */
    private int index, initialRed, initialGreen, initialBlue, initialAlpha;
    private ImageView preview;
    private SeekBar redBar, greenBar, blueBar, alphaBar;
    private OpacityListener callback;

    private String tag = getClass().getSimpleName();
    private boolean colorEnabled = false;

    public TattooOpacityDialog(Activity activity, Bitmap source, boolean colorEnabled, int index,
            int initialRed, int initialGreen, int initialBlue, int initialAlpha,
            OpacityListener callback) {
        super(activity);

        this.source = source;
        this.colorEnabled = colorEnabled;
        this.index = index;
        this.callback = callback;

        this.initialRed = initialRed;
        this.initialGreen = initialGreen;
        this.initialBlue = initialBlue;
        this.initialAlpha = initialAlpha;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_tattoo_opacity);

        try {
            preview = findViewById(R.id.iv_show);
            redBar = findViewById(R.id.sb_red);
            greenBar = findViewById(R.id.sb_green);
            blueBar = findViewById(R.id.sb_blue);
            alphaBar = findViewById(R.id.sb_alpha);

            redBar.setOnSeekBarChangeListener(seekBarListener);
            greenBar.setOnSeekBarChangeListener(seekBarListener);
            blueBar.setOnSeekBarChangeListener(seekBarListener);
            alphaBar.setOnSeekBarChangeListener(seekBarListener);

            final ImageView imgClearEffect = findViewById(R.id.img_clear_effect);
            final ImageView imgColorPicker = findViewById(R.id.img_color_picker);
            final TextView btnApply = findViewById(R.id.btn_applay);
            final TextView btnCancel = findViewById(R.id.btn_cancel);

            btnApply.setOnClickListener(this);
            btnCancel.setOnClickListener(this);
            imgClearEffect.setOnClickListener(this);
            imgColorPicker.setOnClickListener(this);

            // Setting progress does not render, because the listener renders only in
            // `onStopTrackingTouch`; the posted call below does the first render.
            redBar.setProgress(initialRed);
            greenBar.setProgress(initialGreen);
            blueBar.setProgress(initialBlue);
            alphaBar.setProgress(initialAlpha);

            // Posting waits until the view is laid out, since before that `getWidth` and
            // `getHeight` are 0 and `createBitmap` rejects a zero size.
            preview.post(new Runnable() {
                public void run() {
                    applyColorFilter();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Splits an ARGB int into its four 0–255 channels, e.g. 0x80FF0000 gives alpha 128, red 255,
     * green 0, blue 0. Calls made before `onCreate` find the bars null, and that exception is
     * caught and printed.
     */
    public void setColorFromRgb(int colorValue) {
        try {
            redBar.setProgress(Color.red(colorValue));
            greenBar.setProgress(Color.green(colorValue));
            blueBar.setProgress(Color.blue(colorValue));
            alphaBar.setProgress(Color.alpha(colorValue));
            // Programmatic `setProgress` fires no touch-stop event, so the render is triggered
            // explicitly.
            applyColorFilter();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void applyColorFilter() {
        int red = redBar.getProgress();
        int green = greenBar.getProgress();
        int blue = blueBar.getProgress();
        int alpha = alphaBar.getProgress();

        // Packs the four levels into one color, 8 bits each, e.g. alpha 255, red 255, green 0,
        // blue 0 gives opaque red.
        int filter = Color.argb(alpha, red, green, blue);
        Logger.logDebug(tag, "R: G: B: A=" + red + ": " + green + ": " + blue + ": " + alpha);

        try {
            preview.setImageBitmap(null);
            // Each render restarts from `source`, so a new tint replaces the previous one instead
            // of stacking on it.
            preview.setImageBitmap(source);
            // `setColorFilter(int)` uses SRC_ATOP mode, so the color covers the image's opaque
            // pixels while transparent areas stay clear.
            preview.setColorFilter(filter);
            // The snapshot has the view's size, not the source's size, so it includes whatever
            // scaling and padding the view applies.
            result = Bitmap.createBitmap(preview.getWidth(), preview.getHeight(), Bitmap.Config.ARGB_8888);
            canvas = new Canvas(result);
            preview.draw(canvas);
            // The result already holds the tint, so the view shows it without the filter.
            preview.clearColorFilter();
            preview.setImageBitmap(result);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_applay:
                try {
                    // The callback receives the latest rendered `result` with the current bar
                    // positions; the dialog is dismissed even if the callback throws.
                    callback.onOpacityApplied(result, colorEnabled, index, redBar.getProgress(),
                            greenBar.getProgress(), blueBar.getProgress(), alphaBar.getProgress());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                dismiss();
                break;

            case R.id.btn_cancel:
                dismiss();
                break;

            case R.id.img_clear_effect:
                // Reset returns the bars to the levels the dialog opened with, not to zero, then
                // renders, because `setProgress` alone does not.
                redBar.setProgress(initialRed);
                greenBar.setProgress(initialGreen);
                blueBar.setProgress(initialBlue);
                alphaBar.setProgress(initialAlpha);
                applyColorFilter();
                break;

            case R.id.img_color_picker:
                callback.onColorPickerClicked();
                break;

            default:
                break;
        }
    }

    /**
     * Canvas over the latest `result`, replaced on each `applyColorFilter` call.
     */
    public Canvas canvas;
    /**
     * Only the end of a drag re-renders; progress changes during the drag only log, so the preview
     * updates once per gesture rather than once per step.
     */
    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            Logger.logDebug(tag, "onStopTrackingTouch");
            applyColorFilter();
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            Logger.logDebug(tag, "onStartTrackingTouch");
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            Logger.logDebug(tag, "onProgressChanged");
        }
    };
}
