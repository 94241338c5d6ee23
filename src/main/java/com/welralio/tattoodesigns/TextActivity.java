/*
 * Provides an editor screen where the user styles a single line of text and exports it as a PNG
 * whose path goes back to the calling activity. onCreate wires every button to one shared click
 * listener, fills the font list from the app's "Fonts" asset folder and the texture list from JSON
 * saved under "meta_data", and connects a seek bar to the text size. Font, texture, color, size
 * and style changes all act directly on demoText and its paint, so the last shader applied wins.
 * The edit dialog's text comes back through onActivityResult with request code 215. The apply
 * button draws the text frame into a fixed file and finishes with that path.
 */
package com.welralio.tattoodesigns;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextPaint;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.objects.MetaDataCategory;
import com.norsalix.tattoo.learn.draw.maker.tattoos.designs.girls.boys.men.R;
import com.norsalix.tattoo.learn.draw.maker.tattoos.designs.girls.boys.men.adapters.FontAdapter;
import com.norsalix.tattoo.learn.draw.maker.tattoos.designs.girls.boys.men.adapters.TextureAdapter;
import com.norsalix.tattoo.learn.draw.maker.tattoos.designs.girls.boys.men.adsettings.AppUtils;
import com.norsalix.tattoo.learn.draw.maker.tattoos.designs.girls.boys.men.adsettings.Keys;
import com.norsalix.tattoo.learn.draw.maker.tattoos.designs.girls.boys.men.adsettings.Logger;
import com.norsalix.tattoo.learn.draw.maker.tattoos.designs.girls.boys.men.colorpicker.ColorPickerConstants;
import com.norsalix.tattoo.learn.draw.maker.tattoos.designs.girls.boys.men.colordialog.ColorPickerDialogBuilder;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;

public class TextActivity extends LocalBaseActivity{

    private ImageView applyButton;
    private TextView addEditTextButton, fontFaceButton, fontColorButton, textureButton, fontStyleButton;
    private ImageView closeFontFaceButton;
    private ImageView closeTextureButton;
    private TextView demoText;

    private LinearLayout fontFaceLayout, textureLayout;

    private RecyclerView textureList, fontFaceList;
    private FontAdapter fontFaceAdapter;
    private TextureAdapter textureAdapter;
    private FrameLayout textViewLayout;
    File textImageFile;
    private ProgressDialog progressDialog;
    private ImageLoader imageLoader;
    /**
     * Tag used for every debug log line from this screen.
     */
    private String logTag = this.getClass().getSimpleName();
    private String metaDataJson;
    private Type metaDataType;
    private MetaDataCategory metaData;
    /**
     * Current text size in the seek bar's units; also sets the vertical span of the color
     * gradient.
     */
    private int textSize = 30;
    private ArrayList<String> fontNames = new ArrayList<>();
    private ArrayList<String> textureNames = new ArrayList<>();
    /**
     * Color the picker opens with; replaced by each confirmed pick, so the next picker starts from
     * the last choice.
     */
    private int textColor = 0x80FFA86F;
    /**
     * Held so an old style dialog can be closed before a new one is built.
     */
    private AlertDialog styleDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text);
        this.setActivity(this);
        if (this.getSupportActionBar() != null) {
            this.getSupportActionBar().hide();
        }
        this.initImageLoader();

        applyButton = findViewById(R.id.img_applay);
        applyButton.setOnClickListener(this.clickListener);

        textViewLayout = findViewById(R.id.frm_txt_view_layout);
        demoText = findViewById(R.id.txt_demo_view);
        this.addEditTextButton = findViewById(R.id.lay_main_add_edit_text);
        fontFaceButton = findViewById(R.id.lay_main_font_face);
        fontColorButton = findViewById(R.id.lay_main_font_color);
        textureButton = findViewById(R.id.lay_main_font_texture);
        fontStyleButton = findViewById(R.id.lay_main_font_style);

        this.addEditTextButton.setOnClickListener(this.clickListener);
        fontFaceButton.setOnClickListener(this.clickListener);
        fontColorButton.setOnClickListener(this.clickListener);
        textureButton.setOnClickListener(this.clickListener);
        fontStyleButton.setOnClickListener(this.clickListener);

        // If the asset folder can't be listed, the exception is printed and fontNames stays empty,
        // so the font panel shows no items.
        try {
            this.fontNames.clear();
            String[] fonts = getAssets().list("Fonts");
            Collections.addAll(this.fontNames, fonts);
        } catch (IOException e) {
            e.printStackTrace();
        }

        this.closeFontFaceButton = findViewById(R.id.img_close_fontface);
        this.closeFontFaceButton.setOnClickListener(this.clickListener);
        this.fontFaceLayout = findViewById(R.id.layout_fontface);
        // Both option panels start hidden and are opened only from their toolbar buttons.
        this.fontFaceLayout.setVisibility(View.GONE);

        this.fontFaceList = findViewById(R.id.list_font_face);
        this.fontFaceList.setLayoutManager(new LinearLayoutManager(this.getActivity(), LinearLayoutManager.HORIZONTAL, false));
        this.fontFaceAdapter = new FontAdapter(this.getActivity());
        this.fontFaceList.setAdapter(this.fontFaceAdapter);
        // The clicked item's tag, not its position, decides which font is loaded.
        this.fontFaceAdapter.setOnItemClickListener((i, view) -> onFontItemClick(i, view));
        this.fontFaceAdapter.setFontNames(this.fontNames);

        this.closeTextureButton = findViewById(R.id.img_close_texture);
        this.closeTextureButton.setOnClickListener(this.clickListener);
        this.textureLayout = findViewById(R.id.layout_texture);
        this.textureLayout.setVisibility(View.GONE);

        this.textureList = findViewById(R.id.list_texture);
        this.textureList.setLayoutManager(new LinearLayoutManager(this.getActivity(), LinearLayoutManager.HORIZONTAL, false));
        this.textureAdapter = new TextureAdapter(this.imageLoader);
        this.textureList.setAdapter(this.textureAdapter);
        this.textureAdapter.setOnItemClickListener((i, view) -> onTextureItemClick(i, view));

        // Must run after textureAdapter is created, because loadMetaData always hands its list to
        // that adapter.
        this.loadMetaData();

        SeekBar textSizeSeekBar = findViewById(R.id.seek_bar_text_size);
        textSizeSeekBar.setOnSeekBarChangeListener(this.textSizeListener);

        this.loadBannerAd();
        this.loadInterstitialAd();
    }

    /**
     * Builds a typeface from "Fonts/" plus the item's tag, which is the asset file name. An empty
     * or missing tag is ignored, and a load failure leaves the current typeface in place. The new
     * typeface replaces any bold or italic set earlier from the style dialog.
     */
    private void onFontItemClick(int pos, View view) {
        String name = (String) view.getTag();
        if (name != null && name.length() != 0) {
            try {
                Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(), "Fonts/" + name);
                demoText.setTypeface(typeface);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * The clicked item's tag is the image URI passed to loadTexture; an empty tag does nothing.
     */
    private void onTextureItemClick(int pos, View view) {
        String name = (String) view.getTag();
        if (name != null && name.length() != 0) {
            loadTexture(name);
        }
    }

    /**
     * Any failure is only logged and leaves imageLoader null, which the texture adapter and
     * loadTexture then receive.
     */
    private void initImageLoader() {
        try {
            this.imageLoader = ImageLoader.getInstance();
        } catch (Exception ex) {
            Logger.logException(ex);
        }
    }

    /**
     * Creates the spinner dialog on first use and reuses it after that. It cannot be cancelled by
     * the user, so only showLoading(false) closes it. Show and dismiss each check isShowing first,
     * so repeated calls with the same flag do nothing, and errors are logged instead of thrown.
     */
    private void showLoading(boolean show) {
        if (show) {
            try {
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(this.getActivity());
                    progressDialog.setCancelable(false);
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.setProgressStyle(android.app.ProgressDialog.STYLE_SPINNER);
                    progressDialog.setMessage(getString(R.string.initializing_data));
                }

                if (progressDialog != null && !progressDialog.isShowing()) {
                    progressDialog.show();
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        } else {
            try {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    /**
     * Reads the JSON string stored under "meta_data" (empty by default) and parses it with Gson
     * into a MetaDataCategory. Its textureDatas entries are appended to textureNames. The adapter
     * gets the list even when the string is empty or has no textures, so the panel then shows
     * nothing.
     */
    private void loadMetaData() {
        this.metaDataJson = AppUtils.getString(this.getActivity(), "meta_data", "");
        if (this.metaDataJson != null && this.metaDataJson.length() > 0) {
            Logger.logDebug(this.logTag, "response:" + this.metaDataJson);
            this.metaDataType = new TypeToken<MetaDataCategory>() {}.getType();

            Object object = new Gson().fromJson(this.metaDataJson, this.metaDataType);
            this.metaData = (MetaDataCategory) object;

            if (this.metaData != null) {
                if (this.metaData.textureDatas != null && !this.metaData.textureDatas.isEmpty()) {
                    Logger.logDebug(this.logTag, "textureArrayList:" + this.metaData.textureDatas.size());
                    this.textureNames.addAll(this.metaData.textureDatas);
                }
            }
        }
        this.textureAdapter.setTextureNames(this.textureNames);
    }

    /**
     * Loads the image asynchronously. The spinner shows when loading starts and is hidden on
     * completion, failure or cancellation, so it cannot stay open after a finished request. Only a
     * completed load changes the text.
     */
    private void loadTexture(String filePath) {
        Logger.logDebug(this.logTag, "file_path:" + filePath);

        this.imageLoader.loadImage(filePath, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                Logger.logDebug(logTag, "onLoadingStarted");
                showLoading(true);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                Logger.logDebug(logTag, "onLoadingFailed");
                showLoading(false);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                Logger.logDebug(logTag, "Image Loaded");
                showLoading(false);

                applyTextureBitmap(loadedImage);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                Logger.logDebug(logTag, "onLoadingCancelled");
                showLoading(false);
            }
        });
    }

    /**
     * A shader with REPEAT on both axes tiles the image across the glyphs, so text larger than the
     * image is still filled. Setting it replaces any color gradient already on the paint. A null
     * bitmap leaves the text unchanged.
     */
    private void applyTextureBitmap(Bitmap loadedImage) {
        if(null != loadedImage) {
            try {
                BitmapShader shader = new BitmapShader(loadedImage, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                demoText.getPaint().setShader(shader);
                demoText.invalidate();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    // Colors the text through a single-color gradient shader, replacing any texture shader.
    public void setTextColorGradient(int color) {
         try{
             TextPaint paint = demoText.getPaint();
              // Both stops use the same color and CLAMP extends the end colors outside the band,
              // so every glyph gets one flat color. For textSize 30 the band runs from y=45 to
              // y=60.
              paint.setShader(new LinearGradient(0, (float)(this.textSize*1.5), 0, (this.textSize*2), new int[]{
                      color,
                      color
              }, new float[]{
                      0, 1
              }, Shader.TileMode.CLAMP));
             demoText.getPaint().setStrokeWidth(5);
             demoText.invalidate();
         }
         catch (Exception e)
         {
             e.printStackTrace();
         }
    }
    /**
     * Maps progress directly to the text size, so progress 40 gives TextView.setTextSize(40),
     * which is in scaled pixels. Only the text size seek bar is handled.
     */
    SeekBar.OnSeekBarChangeListener textSizeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            switch (seekBar.getId()) {
                case R.id.seek_bar_text_size:
                    TextActivity.this.textSize = progress;
                    TextActivity.this.demoText.setTextSize(TextActivity.this.textSize);
                    break;
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };
    /**
     * Accepts only request 215 with RESULT_OK, which is the edit dialog started by openEditDialog.
     * The text under "edttext_path" replaces demoText's text only when it is non-empty, so
     * cancelling or returning blank keeps the old text.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 215 && resultCode == Activity.RESULT_OK) {
            String text = null;
            if (data != null && data.getExtras() != null && data.getExtras().containsKey("edttext_path")) {
                text = data.getStringExtra("edttext_path");
                if (text != null && text.length() != 0) {
                    try {
                        this.demoText.setText(text);
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }
            }
        }
    }



    /**
     * One listener serves every button and tells them apart by comparing the view reference. Each
     * click first checks storage permission: if it is missing, the permission is requested and the
     * click is dropped, so the user has to tap again after granting it.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        public void onClick(View v) {
            boolean flag = false;
            if (!TextActivity.this.isStoragePermitted()) {
                flag = true;
                TextActivity.this.requestStoragePermission(Keys.permissionRequestCode);
            }
            if (flag) {
                return;
            }
            if (v == TextActivity.this.applyButton) {
                try {
                    // textImageFile must be set before saveTextImage, which writes to it. The
                    // fixed name means each apply overwrites the previous image.
                    TextActivity.this.textImageFile = new File(TextActivity.this.getFilesDir(), "Text_1.png");
                    Intent intent = new Intent();
                    intent.putExtra("text_path", TextActivity.this.saveTextImage());
                    TextActivity.this.setResult(Activity.RESULT_OK, intent);
                    TextActivity.this.finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            }
            if (v == TextActivity.this.addEditTextButton) {
                TextActivity.this.hideAllViews(null);
                try {

                      // openEditDialog is handed to runAfterAd instead of being called directly.
                      TextActivity.this.runAfterAd(this::openEditDialog);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                return;
            }
            if (v == TextActivity.this.fontFaceButton) {
                // The other panel is closed first; this panel is then toggled, so a second tap
                // closes it.
                TextActivity.this.hideAllViews(TextActivity.this.fontFaceLayout);
                if (TextActivity.this.fontFaceLayout.getVisibility() == View.VISIBLE) {
                    TextActivity.this.fontFaceLayout.setVisibility(View.GONE);
                } else {
                    TextActivity.this.fontFaceLayout.setVisibility(View.VISIBLE);
                }
                return;
            }
            if (v == TextActivity.this.closeFontFaceButton) {
                if (TextActivity.this.fontFaceLayout.getVisibility() == View.VISIBLE) {
                    TextActivity.this.fontFaceLayout.setVisibility(View.GONE);
                }
                return;
            }
            if (v == TextActivity.this.fontColorButton) {
                TextActivity.this.hideAllViews(null);
                TextActivity.this.showColorPicker();
                return;
            }
            if (v == TextActivity.this.textureButton) {
                TextActivity.this.hideAllViews(TextActivity.this.textureLayout);
                if (TextActivity.this.textureLayout.getVisibility() == View.VISIBLE) {
                    TextActivity.this.textureLayout.setVisibility(View.GONE);
                } else {
                    TextActivity.this.textureLayout.setVisibility(View.VISIBLE);
                }
                return;
            }

            if (v == TextActivity.this.closeTextureButton) {
                if (TextActivity.this.textureLayout.getVisibility() == View.VISIBLE) {
                    TextActivity.this.textureLayout.setVisibility(View.GONE);
                }
                return;
            }
            if (v == TextActivity.this.fontStyleButton) {
                TextActivity.this.hideAllViews(null);
                TextActivity.this.showFontStyleDialog();
                return;
            }
        }

        // Passes the current text to the edit screen as its starting value and uses request code
        // 215, which onActivityResult checks for.
        private void openEditDialog() {
            Intent intent = new Intent(TextActivity.this.getActivity(), EditTextDialogActivity.class);
            intent.putExtra("edit_text", TextActivity.this.demoText.getText().toString());
            TextActivity.this.startActivityForResult(intent, 215);
        }
    };



    /**
     * Back first closes an open font panel, then an open texture panel. Only when neither is open
     * does it report RESULT_CANCELED and leave, so no image path is returned.
     */
    @Override
    public void onBackPressed() {
        if (this.fontFaceLayout.getVisibility() == View.VISIBLE) {
            this.fontFaceLayout.setVisibility(View.GONE);
        } else if (this.textureLayout.getVisibility() == View.VISIBLE) {
            this.textureLayout.setVisibility(View.GONE);
        } else {
            setResult(Activity.RESULT_CANCELED);
            super.onBackPressed();
        }
    }

    /**
     * Opens the picker at the last confirmed color. Live changes while dragging are ignored, and
     * only the OK button applies a color; failures to build the dialog are printed.
     */
    private void showColorPicker() {
        try {
            ColorPickerDialogBuilder
                    .with(this.getActivity())
                    .setTitle(R.string.title_choose_color)
                    .initialColor(this.textColor)
                    .shape(ColorPickerConstants.ColorPickerShape.FLOWER)
                    .density(12)
                    .setOnColorSelectedListener(TextActivity::onColorChanged)
                    .setPositiveButton(R.string.btn_ok, TextActivity.this::onColorPicked)
                    .setNegativeButton(R.string.btn_cancel, TextActivity::onColorCancelled)
                    .build()
                    .show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void onColorChanged(int selectedColor) {
    }

    /**
     * Stores the pick in textColor and then paints it through setTextColorGradient, which replaces
     * any texture on the text.
     */
    private void onColorPicked(DialogInterface dialog, int selectedColor, Integer[] allColors) {
        dialog.dismiss();
        this.textColor = selectedColor;
        Logger.logDebug("check", "in textcolor text" + textColor);
        try {

            setTextColorGradient(this.textColor);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void onColorCancelled(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Dismisses the dialog if it is showing, then cancels it and clears the field, so
     * showFontStyleDialog always builds a new one.
     */
    private void dismissStyleDialog() {
        try {
            if (TextActivity.this.styleDialog != null) {
                if (TextActivity.this.styleDialog.isShowing()) {
                    TextActivity.this.styleDialog.dismiss();
                }
                TextActivity.this.styleDialog.cancel();
                TextActivity.this.styleDialog = null;
            }
        } catch (Exception ex) {
            Logger.logException(ex);
        }
    }

    /**
     * Items come from the FontStyle array resource in order, and their indices are handled by
     * onFontStyleSelected.
     */
    private void showFontStyleDialog() {
        try {
            this.dismissStyleDialog();

            AlertDialog.Builder builder = new AlertDialog.Builder(AppUtils.createThemedContext(TextActivity.this.getActivity()));
            builder.setTitle(R.string.title_font_style);
            builder.setCancelable(true);
            builder.setItems(R.array.FontStyle, TextActivity.this::onFontStyleSelected);
            this.styleDialog = builder.create();
            this.styleDialog.show();
        } catch (Exception ex) {
            Logger.logException(ex);
        }
    }

    private void onFontStyleSelected(DialogInterface dialog, int which) {
        // Indices follow the order of the FontStyle array: 0 normal, 1 bold, 2 italic, 3 bold
        // italic; any other index falls back to normal. The style is applied to the current
        // typeface, so a chosen font face is kept; normal drops its bold and italic.
        if (which == 3) {
            this.demoText.setTypeface(this.demoText.getTypeface(), Typeface.BOLD_ITALIC);
            this.demoText.invalidate();
        } else if (which == 2) {
            this.demoText.setTypeface(this.demoText.getTypeface(), Typeface.ITALIC);
            this.demoText.invalidate();
        } else if (which == 1) {
            this.demoText.setTypeface(this.demoText.getTypeface(), Typeface.BOLD);
            this.demoText.invalidate();
        } else {
            this.demoText.setTypeface(Typeface.create(this.demoText.getTypeface(), Typeface.NORMAL));
            this.demoText.invalidate();
        }
    }

    // Renders the text frame into textImageFile as PNG and returns its path.
    private String saveTextImage() {
        // The frame is laid out at its measured size before the cache is read, so the bitmap
        // matches what is on screen.
        this.textViewLayout.setDrawingCacheEnabled(true);
        this.textViewLayout.layout(0, 0, this.textViewLayout.getMeasuredWidth(), this.textViewLayout.getMeasuredHeight());

        Bitmap bitmap = this.textViewLayout.getDrawingCache(true);
        try {
            // An IOException is only logged, and the path is still returned to the caller.
            FileOutputStream out = new FileOutputStream(this.textImageFile);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        } catch (IOException e) {
            Logger.logException(e);
        }
        // The file is passed to AppUtils.removeFromMediaIndex after it is written.
        AppUtils.removeFromMediaIndex(this.getActivity(), this.textImageFile);
        Logger.logDebug(this.logTag, "text_path:" + this.textImageFile.getAbsolutePath());

        return this.textImageFile.getAbsolutePath();
    }

    /**
     * With null, both option panels are hidden. With a panel, every panel except that one is
     * hidden, and the caller decides that panel's visibility.
     */
    public void hideAllViews(View currentEditView) {
        if(currentEditView != null) {
            if (currentEditView != this.fontFaceLayout) {
                if (this.fontFaceLayout.getVisibility() == View.VISIBLE) {
                    this.fontFaceLayout.setVisibility(View.GONE);
                }
            }
            if (currentEditView != this.textureLayout) {
                if (this.textureLayout.getVisibility() == View.VISIBLE) {
                    this.textureLayout.setVisibility(View.GONE);
                }
            }
        } else {
            if (this.fontFaceLayout.getVisibility() == View.VISIBLE) {
                this.fontFaceLayout.setVisibility(View.GONE);
            }
            if (this.textureLayout.getVisibility() == View.VISIBLE) {
                this.textureLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Clears the name lists and adapters and detaches both lists from their adapters before the
     * activity is destroyed. Any error is printed so that super.onDestroy still runs.
     */
    @Override
    public void onDestroy() {
        try {
            this.metaDataJson = null;
            this.metaDataType = null;
            this.metaData = null;

            this.fontNames.clear();
            this.fontFaceAdapter.clear();
            this.fontFaceList.removeAllViewsInLayout();
            this.fontFaceList.setAdapter(null);

            this.textureNames.clear();
            this.textureAdapter.clear();
            this.textureList.removeAllViewsInLayout();
            this.textureList.setAdapter(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

}
