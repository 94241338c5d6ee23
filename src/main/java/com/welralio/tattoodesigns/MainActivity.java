/*
 * Runs a single photo-editing screen. A working photo sits in foregroundView over a backdrop in
 * backgroundView, with an overlay drawable on mainFrameLayout, and a stack of EditableLayerView
 * layers in stickerContainer holds tattoos, stickers and text. Toolbar clicks start picker
 * activities under fixed request codes. onActivityResult sends each returned path to a loader,
 * which shows the shared spinner and then sets the foreground, background or overlay, or adds a
 * layer. hasEdits records unsaved changes so a back press can ask to save. SaveImageTask turns the
 * frame into a bitmap, saves it and opens a share screen whose OK result closes this screen.
 */
package com.welralio.tattoodesigns;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.multitouch.ImageMultiTouchCallback;
import com.android.multitouch.ImageViewTouchHandler;
import com.android.objects.MetaDataCategory;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.norsalix.tattoo.learn.draw.maker.tattoos.designs.girls.boys.men.R;
import com.norsalix.tattoo.learn.draw.maker.tattoos.designs.girls.boys.men.adsettings.AppUtils;
import com.norsalix.tattoo.learn.draw.maker.tattoos.designs.girls.boys.men.adsettings.BitmapScaler;
import com.norsalix.tattoo.learn.draw.maker.tattoos.designs.girls.boys.men.adsettings.FilePathResolver;
import com.norsalix.tattoo.learn.draw.maker.tattoos.designs.girls.boys.men.adsettings.Keys;
import com.norsalix.tattoo.learn.draw.maker.tattoos.designs.girls.boys.men.adsettings.Logger;
import com.norsalix.tattoo.learn.draw.maker.tattoos.designs.girls.boys.men.colordialog.ColorPickerDialogBuilder;
import com.norsalix.tattoo.learn.draw.maker.tattoos.designs.girls.boys.men.colorpicker.ColorPickerConstants.ColorPickerShape;
import com.norsalix.tattoo.learn.draw.maker.tattoos.designs.girls.boys.men.dialogs.DialogHelper;
import com.norsalix.tattoo.learn.draw.maker.tattoos.designs.girls.boys.men.dialogs.OpacityListener;
import com.norsalix.tattoo.learn.draw.maker.tattoos.designs.girls.boys.men.dialogs.TattooOpacityDialog;
import com.norsalix.tattoo.learn.draw.maker.tattoos.designs.girls.boys.men.views.EditableLayerView;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Request codes used across this class: 211 tattoos, 214 text, 216 share, 218 crop, 311 sticker,
 * 312 border, 313 background, 314 body gallery and 333 the system image picker. Each launcher's
 * code must match its branch in onActivityResult.
 */
public class MainActivity extends LocalBaseActivity {

    
    
    /**
     * Taken from the runtime class, so a subclass would log under its own name.
     */
    private String logTag = getClass().getSimpleName();
    
    
    /**
     * The zoom lock and save listeners compare the clicked view against these fields by identity,
     * so initView must assign them before any click arrives.
     */
    private ImageView zoomRotateLockView;
    private ImageView saveButton;

    
    /**
     * Used only by openCropForSelectedFile, to show the toast for a missing picked file.
     */
    private DialogHelper messageHelper = new DialogHelper();

    
    /**
     * One spinner is created lazily by showWait and reused by every image load, the picker round
     * trip and the save task.
     */
    private ProgressDialog progressDialog;
    
    /**
     * mainFrameLayout is what SaveImageTask captures and what setOverlayBitmap draws on.
     * foregroundView shows the editable photo and backgroundView the backdrop.
     */
    private FrameLayout mainFrameLayout;
    private ImageView foregroundView;
    private ImageView backgroundView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        
        super.onCreate(savedInstanceState);
        
        
        // The layout must be inflated before initView runs its findViewById calls.
        setContentView(R.layout.activity_main);
        
        showAdView(this);
        
        
        // getSupportActionBar returns null when the theme provides no action bar, hence the check
        // before hide.
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        
        
        // image_path is optional. It is read first so loadCropPath and the crop button can use it.
        if (getIntent() != null && getIntent().getExtras() != null) {
            if (getIntent().getExtras().containsKey("image_path")) {
                imagePath = getIntent().getExtras().getString("image_path");
            }
        }
        
        // crop_path is required. Without it the UI is never built and the activity finishes at
        // once.
        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("crop_path")) {
            cropPath = getIntent().getExtras().getString("crop_path");

            Logger.logDebug(logTag, "image_path::" + imagePath);
        
        
        
            // initUIL must come before initView, because initView ends in loadCropPath, which may
            // call loadForeground and so needs imageLoader.
            initUIL();
            initView();
            loadBannerAd();
            loadInterstitialAd();
            // Returning here keeps the finish call below for the case with no crop_path.
            return;
        }

        finish();
    }

    
    
    /**
     * Fetches the image loader singleton. Any exception is only logged, and imageLoader then stays
     * null.
     */
    private void initUIL() {

        try {
            imageLoader = ImageLoader.getInstance();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    
    
    /**
     * Holds the current save prompt. dismissSaveDialog clears it before a new one is built, so at
     * most one is kept.
     */
    private AlertDialog saveDialog;
    
    /**
     * Binds each toolbar view to its listener field. Those fields are set by instance
     * initializers, which run before onCreate, so none is null here.
     */
    private void initView() {


        zoomRotateLockView = findViewById(R.id.img_zoom_rotate_lock);
        zoomRotateLockView.setOnClickListener(zoomLockClickListener);

        saveButton = findViewById(R.id.imagesave);
        saveButton.setOnClickListener(saveClickListener);
        

        TextView outlineTextView = findViewById(R.id.lay_main_outline);
        outlineTextView.setOnClickListener(outlineClickListener);
        
        TextView backgroundTextView = findViewById(R.id.lay_main_bg_background);
        backgroundTextView.setOnClickListener(backgroundClickListener);
        
        TextView bgColorTextView = findViewById(R.id.lay_main_bg_color);
        bgColorTextView.setOnClickListener(bgColorClickListener);
        
        TextView textTextView = findViewById(R.id.lay_main_add_text);
        textTextView.setOnClickListener(addTextClickListener);
        
        TextView tattosTextView = findViewById(R.id.lay_main_tatoos);
        tattosTextView.setOnClickListener(tattoosClickListener);

        

        TextView stickerTextView = findViewById(R.id.lay_main_sticker);
        stickerTextView.setOnClickListener(stickerClickListener);
        
        TextView changeImageTextView = findViewById(R.id.lay_main_change_image);
        changeImageTextView.setOnClickListener(changeImageClickListener);
        
        TextView cropTextView = findViewById(R.id.lay_main_crop);
        cropTextView.setOnClickListener(cropClickListener);
        
        TextView flipTextView = findViewById(R.id.lay_main_flip);
        flipTextView.setOnClickListener(flipClickListener);
        
        TextView rotateImageTextView = findViewById(R.id.lay_main_rotate_image);
        rotateImageTextView.setOnClickListener(rotateClickListener);
        




        

        // The container and layerViews are cleared together, so both start empty and their indices
        // stay aligned.
        stickerContainer = findViewById(R.id.mContentStickerView);
        stickerContainer.removeAllViews();
        layerViews.clear();
        
        mainFrameLayout = findViewById(R.id.frameMainLayout);
        foregroundView = findViewById(R.id.img_main_fg);
        backgroundView = findViewById(R.id.img_main_bg);
        
        // Runs last because it needs foregroundView, which is found just above.
        loadCropPath();

        
    }



    /**
     * Parent of every layer view. Its child order is the order in which the layers are drawn.
     */
    private RelativeLayout stickerContainer;
    private ImageLoader imageLoader;

    
    private void loadCropPath() {

        // Both paths are checked because the crop button later needs imagePath, even though only
        // cropPath is shown.
        if (cropPath == null || cropPath.length() == 0 || imagePath == null || imagePath.length() == 0) {
            loadBackground();
            return;
        }

        Logger.logDebug(logTag, "crop_path::" + cropPath);
        Logger.logDebug(logTag, "image_path::" + imagePath);


        try {

            // Remote URLs skip the local decode, since BitmapScaler is given a file path.
            if (cropPath.startsWith("https://") || cropPath.startsWith("http://")) {
                loadForeground(cropPath);
            } else {

                BitmapScaler bitmapScaler = BitmapScaler.getInstance();

                Bitmap sourceBitmap = bitmapScaler.loadBitmapFitScreen(getActivity(), cropPath, "png");

                if (sourceBitmap != null) {
                    setForegroundImage(sourceBitmap);

                } else {
                    // This fallback is asynchronous, unlike the direct decode above, so the
                    // foreground updates only when the loader completes.
                    loadForeground("file:///" + cropPath);
                }
            }

        } catch (Exception ex) {
            // A failure is only printed, and whatever foregroundView already shows stays in place.
            ex.printStackTrace();
        }
    }

    private void loadBackground() {
        
        loadForeground("drawable://2131230818");
    }

    /**
     * Kept in the same order as the children of stickerContainer. A layer's index here is the
     * position handed to the layer edit dialog and used by layerUpdateListener to find that layer
     * again.
     */
    private ArrayList<View> layerViews = new ArrayList<>();
    
    /**
     * Shows or hides the shared spinner. It is built once, and show is skipped if it is already
     * up, so back-to-back loads do not call show twice. Hiding happens only when it is showing.
     * Exceptions, for example from a window that is already gone, are logged and not thrown.
     */
    private void showWait(boolean show) {
        
        if (show) {
            try {
                
                if (progressDialog == null) {

                    progressDialog = new ProgressDialog(getActivity());
                    // Neither the back key nor an outside touch can dismiss it. Only
                    // showWait(false) closes it.
                    progressDialog.setCancelable(false);
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    progressDialog.setMessage(getString(R.string.initializing_data));
                    
                }
                
                //noinspection ConstantConditions
                if (progressDialog != null && !progressDialog.isShowing()) {
                    progressDialog.show();
                }
                
            } catch (Exception e) {
                Logger.logException(e);
            }
        } else {
            
            try {
                //noinspection ConstantConditions
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
            
        }
    }
    
    
    

    /**
     * imagePath is the uncropped source handed to the crop screen, and cropPath is the cropped
     * image shown as the foreground. Both are replaced by crop (218) and body gallery (314)
     * results.
     */
    private String imagePath;
    private String cropPath;

    /**
     * Loads the path asynchronously. The spinner goes up on start and down on every outcome, but
     * only a successful load reaches setForegroundImage. A failed or cancelled load leaves the
     * previous photo in place.
     */
    private void loadForeground(String path) {

        Logger.logDebug(logTag, "image_path:" + path);

        imageLoader.loadImage(path, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

                Logger.logDebug(logTag, "onLoadingStarted");
                showWait(true);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                Logger.logDebug(logTag, "onLoadingFailed");
                showWait(false);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                Logger.logDebug(logTag, "Image Loaded");


                showWait(false);
                setForegroundImage(loadedImage);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                Logger.logDebug(logTag, "onLoadingCancelled");
                showWait(false);
            }
        });
    }

    /**
     * Sets the bitmap as the frame layout's foreground drawable, which the frame draws over its
     * children. A null bitmap is ignored and does not set hasEdits.
     */
    private void setOverlayBitmap(Bitmap loadedImage) {

        if(loadedImage!=null)
        {
            try{
                hasEdits = true;

                BitmapDrawable drawable = new BitmapDrawable(getResources(), loadedImage);
                mainFrameLayout.setForeground(drawable);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }
    
    
    
    /**
     * Both color pickers open at this value, and either picker's OK updates it, so the next picker
     * starts from the last chosen color.
     */
    private int selectedColor = 0x80FFA86F;

    View.OnClickListener outlineClickListener = this::onOutlineClick;

    /**
     * Takes the active layer out of edit mode before leaving the screen, then passes the launch to
     * runAfterAd from the base class.
     */
    private void onOutlineClick(View view) {
                
        deselectActiveLayer();
        runAfterAd(this::openBorderPicker);
    }

    /**
     * The border screen returns under 312 with border_path, which loadBorderImage turns into the
     * frame overlay.
     */
    private void openBorderPicker() {
        Intent intentBorder = new Intent(getActivity(), BorderActivity.class);
        startActivityForResult(intentBorder, 312);
    }


    View.OnClickListener backgroundClickListener = this::onBackgroundClick;

    private void onBackgroundClick(View view) {


        deselectActiveLayer();
        runAfterAd(this::openBackgroundPicker);

    }

    /**
     * The background screen returns under 313 with background_path, which loadBackgroundImage puts
     * into backgroundView.
     */
    private void openBackgroundPicker() {

    Intent intentBackground = new Intent(getActivity(), BackgroundActivity.class);
        startActivityForResult(intentBackground, 313);
    }

    /**
     * Same load pattern as loadForeground, but success goes to setOverlayBitmap. A failure keeps
     * the current overlay.
     */
    private void loadBorderImage(String path) {
        
        Logger.logDebug(logTag, "image_path:" + path);

        imageLoader.loadImage(path, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

                Logger.logDebug(logTag, "onLoadingStarted");
                showWait(true);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                Logger.logDebug(logTag, "onLoadingFailed");
                showWait(false);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                Logger.logDebug(logTag, "Image Loaded");


                showWait(false);
                setOverlayBitmap(loadedImage);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                Logger.logDebug(logTag, "onLoadingCancelled");
                showWait(false);
            }
        });
    }


    View.OnClickListener bgColorClickListener = this::onBgColorClick;

    /**
     * Unlike the other tools, this opens its dialog directly without going through runAfterAd.
     */
    private void onBgColorClick(View view) {


        deselectActiveLayer();
        showBgColorPicker();
    }

    /**
     * Builds a circular color wheel at density 8 that starts at selectedColor. The preview
     * listener does nothing, so only OK changes anything.
     */
    private void showBgColorPicker() {

        try {

            ColorPickerDialogBuilder colorPicker = ColorPickerDialogBuilder

                    .with(getActivity())

                    .setTitle(R.string.title_choose_color)

                    .initialColor(selectedColor)

                    .shape(ColorPickerShape.CIRCLE)

                    .density(8)

                    .setOnColorSelectedListener(MainActivity::onBgColorPreview)

                    .setPositiveButton(R.string.btn_ok, this::onBgColorSelected)

                    .setNegativeButton(R.string.btn_cancel, MainActivity::onBgColorCancel);

            colorPicker.build().show();

        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    private static void onBgColorPreview(int color) {}

    /**
     * Stores the color and turns it into a solid bitmap through AppUtils. That bitmap replaces the
     * whole backdrop image.
     */
    private void onBgColorSelected(final DialogInterface dialog, int color, Integer[] allColors) {

        dialog.dismiss();

        selectedColor = color;

        Logger.logDebug("check", "in textcolor text" + selectedColor);

        try {

            Bitmap tempBitmap = AppUtils.createSolidBitmap(selectedColor);
            setBackgroundImage(tempBitmap);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Cancel only closes the dialog, so selectedColor and the backdrop stay as they were.
     */
    private static void onBgColorCancel(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Same load pattern, with success going to setBackgroundImage.
     */
    private void loadBackgroundImage(String path) {
        
        Logger.logDebug(logTag, "image_path:" + path);

        imageLoader.loadImage(path, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

                Logger.logDebug(logTag, "onLoadingStarted");
                showWait(true);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                Logger.logDebug(logTag, "onLoadingFailed");
                showWait(false);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                Logger.logDebug(logTag, "Image Loaded");


                showWait(false);
                setBackgroundImage(loadedImage);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                Logger.logDebug(logTag, "onLoadingCancelled");
                showWait(false);
            }
        });
    }

    /**
     * A null bitmap is ignored. If setting the bitmap throws, the user gets a toast instead of a
     * crash.
     */
    private void setBackgroundImage(Bitmap loadedImage) {

        if (loadedImage != null) {

            try {
                hasEdits = true;

                backgroundView.setImageBitmap(loadedImage);

            } catch (Exception ex) {

                ex.printStackTrace();
                Toast.makeText(getActivity(), R.string.msg_fail_to_load_image, Toast.LENGTH_SHORT).show();
            }
        }
    }

    View.OnClickListener changeImageClickListener = this::onChangeImageClick;

    /**
     * changeImage may request permission or start other screens. Any exception it throws is logged
     * here.
     */
    private void onChangeImageClick(View view) {

        try {
            deselectActiveLayer();
            changeImage();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * An anonymous class, so this::openCropActivity refers to the private method below. Cropping
     * needs imagePath, and a click without it does nothing.
     */
    View.OnClickListener cropClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            try {
                deselectActiveLayer();
                if (imagePath == null || imagePath.length() == 0) {
                    return;
                }

                runAfterAd(this::openCropActivity);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The crop screen gets the uncropped source under image_uri and answers under 218 with
        // both crop_path and image_path.
        private void openCropActivity() {
            Intent intent = new Intent(getActivity(), CropActivity.class);

            intent.putExtra("image_uri", imagePath);

            startActivityForResult(intent, 218);
        }
    };

    /**
     * Mirrors the current foreground bitmap left to right (flipBitmap type 2) and shows the copy.
     * With no BitmapDrawable in the view, the cast or getBitmap throws and only a stack trace is
     * printed, yet hasEdits has already been set.
     */
    View.OnClickListener flipClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            try {

                deselectActiveLayer();
                hasEdits = true;
                Bitmap sourceBitmap = ((BitmapDrawable) foregroundView.getDrawable()).getBitmap();
                Bitmap flippedBitmap = flipBitmap(sourceBitmap, 2);

                foregroundView.setImageBitmap(flippedBitmap);



            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Rotates the view, not the bitmap, so the saved capture shows it the way it is drawn.
     * getRotation is never reduced, so four taps give 360 and not 0.
     */
    View.OnClickListener rotateClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try {
                deselectActiveLayer();
                hasEdits = true;

                float rotation = foregroundView.getRotation();

                foregroundView.setRotation(rotation + 90);
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    // type 1 flips vertically, type 2 horizontally; any other type returns null
    public Bitmap flipBitmap(Bitmap src, int type) {

        // preScale by -1 on one axis mirrors about that axis. createBitmap then builds a filtered
        // copy of the same size, and src must not be null.
        Matrix matrix = new Matrix();

        if (type == 1) {
            matrix.preScale(1.0f, -1.0f);
        } else if (type == 2) {
            matrix.preScale(-1.0f, 1.0f);
        } else {
            return null;
        }

        return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
    }


    
    /**
     * Dismisses the prompt if it is visible, cancels it and drops the reference, so showSaveDialog
     * always starts from a fresh dialog.
     */
    private void dismissSaveDialog() {

        try {

            if (saveDialog != null) {
                
                if (saveDialog.isShowing()) {
                    saveDialog.dismiss();
                }

                saveDialog.cancel();
                saveDialog = null;
            }

        } catch (Exception e) {
            Logger.logException(e);
        }
    }


    View.OnClickListener tattoosClickListener = this::onTattoosClick;

    /**
     * The tattoo screen returns under 211 with tattoos_path, which loadLayerImage adds as a new
     * layer.
     */
    private void onTattoosClick(View view) {


        deselectActiveLayer();
        runAfterAd(this::openTattoosPicker);
    }

    private void openTattoosPicker() {
        Intent intentTatoos = new Intent(getActivity(), TattoosActivity.class);
        startActivityForResult(intentTatoos, 211);
    }


    View.OnClickListener stickerClickListener = this::onStickerClick;

    private void onStickerClick(View view) {


        deselectActiveLayer();
        runAfterAd(this::openStickerPicker);
    }

    /**
     * The sticker screen returns under 311 with sticker_path, handled the same way as tattoos.
     */
    private void openStickerPicker() {
        Intent intentSticker = new Intent(getActivity(), StickerActivity.class);
        startActivityForResult(intentSticker, 311);
    }

    // Opens the body gallery when body part metadata is available, otherwise the system image picker
    private void changeImage() {

        // Without storage permission it asks and stops here. onRequestPermissionsResult calls
        // changeImage again once permission is granted.
        if (!isStoragePermitted()) {
            requestStoragePermission(Keys.requestCodePermission);
            return;
        }

        // The body gallery is considered only when the stored meta_data preference is non-empty
        // and the network is reachable. Otherwise the system picker is used.
        if (AppUtils.getString(getActivity(), "meta_data", "").length() != 0 && AppUtils.isNetworkAvailable(getActivity())) {

            String metaDataJson = AppUtils.getString(getActivity(), "meta_data", "");
            Logger.logDebug(logTag, "meta_data:" + metaDataJson);

            try {
                JSONObject jsonObject = new JSONObject(metaDataJson);

                // Checks the key before the Gson parse, so a missing or null body_parts goes
                // straight to the picker.
                if (!jsonObject.isNull("body_parts")) {

                    Type listType = new TypeToken<MetaDataCategory>() {
                    }.getType();

                    MetaDataCategory metaData = new Gson().fromJson(metaDataJson, listType);

                    // Only a non-empty body parts list opens the gallery. An empty or missing list
                    // falls back to the picker.
                    if (metaData != null && metaData.bodyPartsDatas!= null && !metaData.bodyPartsDatas.isEmpty()) {
                        runAfterAd(this::openBodyGallery);
                    } else {
                        openImagePicker();
                    }

                } else {
                    openImagePicker();
                }

            } catch (Exception e) {
                // Bad JSON or a Gson failure also falls back to the picker, so the user always
                // gets some way to choose an image.
                Logger.logException(e);
                openImagePicker();
            }

        } else {
            openImagePicker();
        }
    }

    /**
     * The gallery answers under 314 with either body_parts_path or a crop_path and image_path
     * pair.
     */
    private void openBodyGallery() {

        Intent intentBody = new Intent(getActivity(), BodyGalleryActivity.class);
        startActivityForResult(intentBody, 314);
    }


    /**
     * Handles only this screen's request code. It checks the permission again instead of reading
     * grantResult, and a denial does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int reqCodeResult, @NonNull String permissions[], @NonNull int[] grantResult) {

        if (reqCodeResult == Keys.requestCodePermission) {
            
            if (isStoragePermitted()) {

                changeImage();

            }
        }
    }

    /**
     * Starts a new SaveImageTask on each click, because an AsyncTask instance can be executed only
     * once.
     */
    View.OnClickListener saveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view == saveButton) {
                try {
                    deselectActiveLayer();
                    new SaveImageTask().execute(mainFrameLayout);
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }
        }
    };

    /**
     * Set by almost every edit, including touches on the photo, and cleared only after a
     * successful save. setForegroundImage also sets it, so it is already true once the first photo
     * loads.
     */
    boolean hasEdits = false;
    
    /**
     * Replaces any earlier prompt. The button colors are set after show, because getButton returns
     * the buttons only once the dialog has been created.
     */
    public void showSaveDialog() {
        
        try {

            dismissSaveDialog();

            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(AppUtils.createThemedContext(getActivity()));
            dialogBuilder.setTitle(R.string.save_changes);
            dialogBuilder.setMessage(R.string.save_changes_msg);
            dialogBuilder.setCancelable(true);

            dialogBuilder.setPositiveButton(R.string.save, (DialogInterface dialogInterface, int i) -> MainActivity.this.onSaveConfirmed(dialogInterface,i));
            dialogBuilder.setNegativeButton(R.string.discard, (DialogInterface dialogInterface, int i) -> MainActivity.this.onDiscardConfirmed(dialogInterface,i));

            saveDialog = dialogBuilder.create();
            saveDialog.show();
            saveDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(getActivity(), R.color.bg_theme_system));
            saveDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(getActivity(), R.color.txt_light_gray));

        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Closes the prompt and starts a save. onSaveComplete clears hasEdits and opens sharing only
     * when the save succeeds.
     */
    private void onSaveConfirmed(DialogInterface dialogInterface, int i) {

        try {
            //noinspection ConstantConditions
            if (dialogInterface != null) {
                dialogInterface.dismiss();
            }

            new SaveImageTask().execute(mainFrameLayout);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Closes the screen without saving or setting a result code.
     */
    private void onDiscardConfirmed(DialogInterface dialogInterface, int i) {

        try {
            //noinspection ConstantConditions
            if (dialogInterface != null) {
                dialogInterface.dismiss();
            }

            getActivity().finish();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }
    

    /**
     * With unsaved changes, back shows the save prompt instead of leaving. Otherwise it reports
     * RESULT_CANCELED and closes.
     */
    @Override
    public void onBackPressed() {


        if (hasEdits) {
            deselectActiveLayer();
            showSaveDialog();
        } else {
            setResult(RESULT_CANCELED);
            super.onBackPressed();
        }


    }

    /**
     * Toggles photo gestures. When isZoomLock is true, a click turns scale, rotate and translate
     * off and sets it to false. The next click turns them back on. With no touch handler yet (no
     * photo loaded), nothing toggles, but hasEdits is still set.
     */
    View.OnClickListener zoomLockClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view == zoomRotateLockView) {

                try {

                    hasEdits = true;
                    deselectActiveLayer();
                    if (imageTouchHandler != null) {

                        if (isZoomLock) {

                            imageTouchHandler.setScaleEnabled(false);
                            imageTouchHandler.setRotateEnabled(false);
                            imageTouchHandler.setTranslateEnabled(false);
                            isZoomLock = false;
                            zoomRotateLockView.setImageResource(R.drawable.ic_header_zoom_unlock_selector);

                        } else {

                            imageTouchHandler.setScaleEnabled(true);
                            imageTouchHandler.setRotateEnabled(true);
                            imageTouchHandler.setTranslateEnabled(true);
                            isZoomLock = true;
                            zoomRotateLockView.setImageResource(R.drawable.ic_header_zoom_lock_selector);
                        }
                    }
                    Logger.logDebug(logTag, "isZoomLock:" + isZoomLock);
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }
        }
    };

    boolean isZoomLock = true;

    /**
     * hasEdits is set before the text screen even returns. That screen answers under 214 with
     * text_path, which is decoded into a new layer.
     */
    View.OnClickListener addTextClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try {
                hasEdits = true;
                deselectActiveLayer();

                runAfterAd(this::openTextActivity);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        private void openTextActivity() {
            Intent intentText = new Intent(getActivity(), TextActivity.class);
            startActivityForResult(intentText, 214);
        }
    };

    /**
     * Wraps the bitmap in an EditableLayerView, wires its callbacks, adds it on top in both the
     * container and layerViews, and makes it the active layer. A null bitmap adds nothing.
     */
    public void addLayer(Bitmap bitmap) {

        if (bitmap != null) {

            try {
                hasEdits = true;

                final EditableLayerView layerView = new EditableLayerView(this);
                layerView.setBitmap(bitmap);

                layerView.setOperationListener(new EditableLayerView.LayerOperationListener() {
                    @Override
                    public void onLayerRemoved() {

                        // Removing the layer from both lists keeps their indices aligned for later
                        // edit requests.
                        layerViews.remove(layerView);
                        stickerContainer.removeView(layerView);
                    }

                    @Override
                    public void onLayerSelected(EditableLayerView currentLayerView) {

                        //noinspection ConstantConditions
                        activeLayer.setInEdit(false);
                        // Exactly one layer is in edit mode: the previous one is switched off
                        // before the new one is switched on.
                        activeLayer = currentLayerView;
                        hasEdits = true;
                        activeLayer.setInEdit(true);
                    }

                    @Override
                    public void onLayerMovedToTop(EditableLayerView movedLayer) {

                        // The layer has already brought itself to the front of stickerContainer,
                        // so it is drawn on top; here layerViews follows that order. Nothing changes
                        // if the layer is already last.
                        int position = layerViews.indexOf(movedLayer);
                        if (position == layerViews.size() - 1) {
                            return;
                        }
                        // Moves the entry to the end, so its index matches its new place as the
                        // last child. For example, with [A, B, C], moving A gives [B, C, A].
                        View attachedView = layerViews.remove(position);
                        layerViews.add(layerViews.size(), attachedView);
                    }

                    @Override
                    public void onLayerEditRequested(EditableLayerView editedLayer) {

                        // This index is the position the edit dialog later hands back to
                        // layerUpdateListener, which updates layerViews at that index.
                        int position = layerViews.indexOf(editedLayer);
                        Logger.logDebug(logTag, "position:" + position);

                        if (editedLayer.getBitmap() != null) {


                            Logger.logDebug(logTag, "position:" + position);
                            // isUpdate is true here, so applying the dialog changes this layer
                            // instead of adding a new one.
                            showLayerEditDialog(editedLayer.getBitmap(),true,position,editedLayer.getLayerRed(),editedLayer.getLayerGreen(),editedLayer.getLayerBlue(),editedLayer.getLayerAlpha());
                        }
                    }
                });

                // Each layer fills the container and is centered in it.
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                lp.addRule(RelativeLayout.CENTER_IN_PARENT);

                stickerContainer.addView(layerView, lp);
                layerViews.add(layerView);
                setActiveLayer(layerView);

            } catch (Exception e) {

                Logger.logException(e);
            }
        }
    }

    /**
     * The layer last put in edit mode. It is null until the first layer is added.
     */
    private EditableLayerView activeLayer;

    /**
     * Turns the old layer's edit mode off first, so two layers are never in edit at once.
     */
    private void setActiveLayer(EditableLayerView layerView) {

        try {

            if (activeLayer != null) {
                activeLayer.setInEdit(false);
            }

            this.activeLayer = layerView;
            this.activeLayer.setInEdit(true);

        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Clears edit mode but keeps the reference, so a later selection can still switch this layer
     * off.
     */
    public void deselectActiveLayer() {

        if (activeLayer != null) {
            activeLayer.setInEdit(false);
        }
    }

    /**
     * Same load pattern as the other loaders. Only a non-null loaded bitmap becomes a new layer,
     * and a failure adds nothing.
     */
    public void loadLayerImage(String path) {
        
        Logger.logDebug(logTag, "sticker_path:" + path);

        imageLoader.loadImage(path, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

                showWait(true);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                showWait(false);

            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                showWait(false);


                if (loadedImage != null) {

                    Logger.logDebug(logTag, " photoImg.getHeight():" + loadedImage.getHeight());
                    Logger.logDebug(logTag, "photoImg.getWidth():" + loadedImage.getWidth());

                    addLayer(loadedImage);

                }
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

                showWait(false);
            }
        });
    }

    /**
     * The last bitmap given to setForegroundImage, recycled in onDestroy. Flip results are not
     * stored here.
     */
    private Bitmap selectedBitmap;
    
    



    /**
     * Receives the edit dialog's result. With isUpdate, the layer at position gets the new bitmap
     * and its red, green, blue and alpha values. Otherwise the bitmap becomes a new layer.
     */
    OpacityListener layerUpdateListener = new OpacityListener() {
        @Override
        public void onOpacityApplied(Bitmap bitmap,boolean isUpdate,int position,int layerRed,int layerGreen,int layerBlue,int layerAlpha) {

            Logger.logDebug(logTag, "isUpdate:" + isUpdate);
            Logger.logDebug(logTag, "position:" + position);

            if(isUpdate)
            {
                ((EditableLayerView)layerViews.get(position)).updateLayer(bitmap,layerRed,layerGreen,layerBlue,layerAlpha);
            }
            else
            {
                addLayer(bitmap);
            }
        }

        // The dialog's color button opens the layer color picker. The chosen color comes back to
        // the dialog through layerDialog.
        @Override
        public void onColorPickerClicked() {

            showLayerColorPicker();

        }
    };

     /**
      * Same wheel as the backdrop picker, but OK passes the color to the open layer dialog instead
      * of the backdrop.
      */
     private void showLayerColorPicker() {

        try {

            ColorPickerDialogBuilder colorPicker = ColorPickerDialogBuilder

                    .with(getActivity())

                    .setTitle(R.string.title_choose_color)

                    .initialColor(selectedColor)

                    .shape(ColorPickerShape.CIRCLE)

                    .density(8)

                    .setOnColorSelectedListener(MainActivity::onLayerColorPreview)

                    .setPositiveButton(R.string.btn_ok, this::onLayerColorSelected)

                    .setNegativeButton(R.string.btn_cancel, MainActivity::onLayerColorCancel);

            colorPicker.build().show();

        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    private static void onLayerColorPreview(int color) {}

    /**
     * Also stores the color in selectedColor, so the backdrop picker next opens at this color.
     */
    private void onLayerColorSelected(final DialogInterface dialog, int color, Integer[] allColors) {

        dialog.dismiss();

        selectedColor = color;

        if(layerDialog!=null)
        {
            layerDialog.setColorFromRgb(color);
        }


    }

    private static void onLayerColorCancel(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * The most recent layer edit dialog. It is kept so onLayerColorSelected can push a picked
     * color into it.
     */
    TattooOpacityDialog layerDialog;

    /**
     * The dialog cannot be cancelled, so it closes through its own buttons, which report back
     * through layerUpdateListener.
     */
    public void showLayerEditDialog(Bitmap bitmap,boolean isUpdate,int position,int layerRed,int layerGreen,int layerBlue,int layerAlpha) {

        try {


            layerDialog = new TattooOpacityDialog(MainActivity.this,
                    bitmap,isUpdate,position,layerRed,layerGreen,layerBlue,layerAlpha,
                    layerUpdateListener);

            layerDialog.setCancelable(false);


            layerDialog.show();



        } catch (Exception e) {

            e.printStackTrace();
        }
    }



    /**
     * Shows the bitmap and attaches the touch handler. The handler is created once and reused, so
     * the gesture switches set by the zoom lock carry over when the photo changes.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void setForegroundImage(Bitmap bitmap) {


        if (bitmap != null) {

            hasEdits = true;

            selectedBitmap = bitmap;

            foregroundView.setImageBitmap(selectedBitmap);

            if (imageTouchHandler == null) {
                imageTouchHandler = new ImageViewTouchHandler(imageTouchCallback);
            }
            foregroundView.setOnTouchListener(imageTouchHandler);
        }

    }

    private ImageViewTouchHandler imageTouchHandler;

    /**
     * Called from the touch handler. On ACTION_DOWN it marks an edit and takes the active layer
     * out of edit mode, so the photo and a layer are not edited at the same time.
     */
    ImageMultiTouchCallback imageTouchCallback = this::onImageTouch;

    private void onImageTouch(View v, MotionEvent event) {

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            hasEdits = true;
            deselectActiveLayer();
        }
    }



    /**
     * Sends each result to its handler by request code. Every branch except 333 and 216 acts only
     * on RESULT_OK with the expected extras.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // OK from the share screen passes OK to this screen's caller and closes it. Any other
        // result passes the saved file from image_uri to AppUtils.removeFromDownload.
        if (requestCode == 216) {

            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
                finish();
            } else {
                try {
                    if (data != null && data.getExtras() != null && data.getExtras().containsKey("image_uri")) {

                        String image_path = data.getStringExtra("image_uri");

                        if (image_path != null && image_path.length() != 0) {

                            File tempFile = new File(image_path);

                            AppUtils.removeFromDownload(getActivity(), tempFile);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        else if (requestCode == 214) {

            if (resultCode == RESULT_OK) {
                if (data != null && data.getExtras() != null) {

                    if (data.getExtras().containsKey("text_path")) {

                        String path = data.getStringExtra("text_path");

                        if (path != null && path.length() != 0) {

                            try {

                                // Decodes the text image at full size, with no scaling, before
                                // adding it as a layer.
                                Bitmap decodeFile =  BitmapFactory.decodeFile(path);


                                if (decodeFile != null) {



                                    Logger.logDebug(logTag, "decodeFile getHeight is "+decodeFile.getHeight());
                                    Logger.logDebug(logTag, "decodeFile getHeight is "+decodeFile.getWidth());

                                    hasEdits = true;
                                    addLayer(decodeFile);
                                }
                            } catch (Exception e) {
                                Logger.logException(e);
                            }

                        }
                    }

                }
            }
        }
        else if (requestCode == 333) {
            // Dismissed for every result, to pair with the showWait(true) in openImagePicker.
            showWait(false);
            if (resultCode == RESULT_OK) {
                selectedImageFile = null;
                if (data != null && data.getData() != null) {

                    Uri fileUri = data.getData();
                    Logger.logDebug(logTag,"tmp_fileUri : "+fileUri.getPath());



                    // Turns the content URI into a file path. A null or empty result leaves
                    // selectedImageFile null.
                    String selectedImagePath = FilePathResolver.getPath(getActivity(),fileUri);

                    if (selectedImagePath != null && selectedImagePath.length() != 0) {
                        Logger.logDebug(logTag,"selectedImagePath : "+selectedImagePath);


                        selectedImageFile =  new File(selectedImagePath);

                        Logger.logDebug(logTag,"fileUri : "+selectedImageFile.getAbsolutePath());
                    }
                }

                // This runs whenever the picker returns OK, even if the path could not be
                // resolved. In that case selectedImageFile stays null and a toast is shown.
                openCropForSelectedFile();
            }
        } else if (requestCode == 218) {

            // Both keys are required, and the new pair reloads the foreground through
            // loadCropPath.
            if (resultCode == RESULT_OK) {
                if (data != null && data.getExtras() != null) {

                    if (data.getExtras().containsKey("crop_path") && data.getExtras().containsKey("image_path")) {

                        cropPath = data.getStringExtra("crop_path");
                        imagePath = data.getStringExtra("image_path");

                        loadCropPath();
                    }
                }
            }
        } else if (requestCode == 314) {

            if (resultCode == RESULT_OK) {
                if (data != null && data.getExtras() != null) {

                    if (data.getExtras().containsKey("body_parts_path")) {

                        String path = data.getStringExtra("body_parts_path");

                        if (path != null && path.length() != 0) {

                            // A body part image is used as both source and crop, so a later crop
                            // click crops the body image itself.
                            cropPath = path;
                            imagePath = path;
                            loadCropPath();
                        }
                    } else if (data.getExtras().containsKey("crop_path") && data.getExtras().containsKey("image_path")) {

                        cropPath = data.getStringExtra("crop_path");
                        imagePath = data.getStringExtra("image_path");

                        loadCropPath();
                    }
                }
            }
        } else if (requestCode == 211) {

            // Tattoos, stickers (311), borders (312) and backgrounds (313) all follow this
            // pattern: a non-empty path under the expected key goes to the matching loader.
            if (resultCode == RESULT_OK) {
                if (data != null && data.getExtras() != null) {

                    if (data.getExtras().containsKey("tattoos_path")) {

                        String path = data.getStringExtra("tattoos_path");

                        if (path != null && path.length() != 0) {

                            Logger.logDebug(logTag, "tattoos_path::" + path);
                            loadLayerImage(path);
                        }
                    }
                }
            }
        } else if (requestCode == 311) {

            if (resultCode == RESULT_OK) {
                if (data != null && data.getExtras() != null) {

                    if (data.getExtras().containsKey("sticker_path")) {

                        String path = data.getStringExtra("sticker_path");

                        if (path != null && path.length() != 0) {

                            loadLayerImage(path);
                        }
                    }
                }
            }
        } else if (requestCode == 312) {

            if (resultCode == RESULT_OK) {
                if (data != null && data.getExtras() != null) {

                    if (data.getExtras().containsKey("border_path")) {

                        String path = data.getStringExtra("border_path");

                        if (path != null && path.length() != 0) {

                            Logger.logDebug(logTag, "border_path::" + path);
                            loadBorderImage(path);
                        }
                    }
                }
            }
        } else if (requestCode == 313) {

            if (resultCode == RESULT_OK) {
                if (data != null && data.getExtras() != null) {

                    if (data.getExtras().containsKey("background_path")) {

                        String path = data.getStringExtra("background_path");

                        if (path != null && path.length() != 0) {

                            Logger.logDebug(logTag, "background_path::" + path);
                            loadBackgroundImage(path);
                        }
                    }
                }
            }
        }
    }



    /**
     * Cleared at the start of each picker result and set only when it resolves to a non-empty
     * path.
     */
    File selectedImageFile;

    /**
     * Asks for any app that returns image content. The result comes back under 333.
     */
    public void openImagePicker() {
        try{
            // The spinner stays up while the system picker is open; onActivityResult dismisses it
            // when the picker returns.
            showWait(true);
            Intent intent = new Intent();
            intent.setType("image/*");

            intent.setAction(Intent.ACTION_GET_CONTENT);
            intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            startActivityForResult(intent, 333);

        }
        catch (Exception e)
        {
            Logger.logException(e );
        }
    }

    /**
     * Cropping goes ahead only if the resolved file still exists. A null file gets the same toast
     * as a missing one.
     */
    public void openCropForSelectedFile() {

        if (selectedImageFile != null && selectedImageFile.exists()) {


            String file_path = selectedImageFile.getAbsolutePath();
            Logger.logDebug(logTag, "file_path::" + file_path);

            try {

                runAfterAd(() -> MainActivity.this.openCropForFile(file_path));

            } catch (Exception ex) {
                ex.printStackTrace();
            }

        } else {
            messageHelper.showToast(getActivity(), getString(R.string.msg_picture_not_exist_in_memory_card));
        }
    }

    /**
     * Uses the same crop screen and request code as the crop button, so the result reloads the
     * foreground in the 218 branch.
     */
    private void openCropForFile(String file_path) {
        Intent intent = new Intent(getActivity(), CropActivity.class);

        intent.putExtra("image_uri", file_path);
        startActivityForResult(intent, 218);
    }


    /**
     * Recycling selectedBitmap here frees the photo's pixels. It must not run before the screen
     * stops showing the photo.
     */
    @Override
    public void onDestroy() {

        try {

            // The spinner of a load or save still running must not outlive the screen.
            showWait(false);
            if (selectedBitmap != null) {

                selectedBitmap.recycle();
            }
        } catch (Exception ex) {

            ex.printStackTrace();
        }

        super.onDestroy();
    }

    /**
     * An inner class that holds the activity, which is why the lint warning is suppressed.
     * onPreExecute and onPostExecute run on the main thread, and doInBackground runs on a worker
     * thread.
     */
    @SuppressLint("StaticFieldLeak")
    private class SaveImageTask extends AsyncTask<FrameLayout, Void, String> {

        
        /**
         * Quality 100 and the png format are passed to AppUtils.saveBitmap on every save.
         */
        private int imageQuality = 100;
        private String imageFormat = "png";
        
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showWait(true);
        }

        protected String saveLayoutAsImage(FrameLayout... views) {

            String path = null;
            try {

                // Only the first frame passed to execute is captured, and the callers here always
                // pass mainFrameLayout.
                Bitmap tempBitmap = AppUtils.captureLayout(views[0]);

                if (tempBitmap != null) {

                    // A null capture skips the save, so the path stays null and onSaveComplete
                    // reports a failure.
                    path = AppUtils.saveBitmap(getActivity(), tempBitmap, defaultFileName, imageQuality, imageFormat);
                }

            } catch (Exception e) {

                Logger.logException(e);
            }
            return path;
        }

        @Override
        protected String doInBackground(FrameLayout... views) {

            return saveLayoutAsImage(views);
        }

        @Override
        protected void onPostExecute(String path) {
            onSaveComplete(path);
        }

        /**
         * hasEdits is cleared only when the image was saved; a failed save (null path) says so and
         * keeps the edits, so a later back press still asks to save.
         */
        protected void onSaveComplete(String path) {

            super.onPostExecute(path);
            try {
                showWait(false);

                if (path != null && path.length() != 0) {

                    hasEdits = false;
                    // The share screen is reached through runAfterAd only after a save that
                    // returned a path.
                    runAfterAd(() -> openShareActivity(path));
                } else {
                    Toast.makeText(getActivity(), R.string.msg_failed_to_save_image, Toast.LENGTH_SHORT).show();
                }

            } catch (Exception e) {
                Toast.makeText(getActivity(), R.string.msg_failed_to_save_image, Toast.LENGTH_SHORT).show();
                Logger.logException(e);
            }
        }

        /**
         * The share screen gets the saved path and the from_main flag, and answers under 216.
         */
        private void openShareActivity(String path) {
            Intent i = new Intent(getActivity(), ShareActivity.class);
            i.putExtra("image_uri", path);
            i.putExtra("from_main", true);
            startActivityForResult(i, 216);
        }
    }

    /**
     * Computed once when the activity object is created, as whole seconds from currentTimeMillis,
     * so each save from this instance passes the same name. For example, 1234567 ms gives the
     * suffix 1234.
     */
    private String defaultFileName = "Tattoo Photo Maker_" + (System.currentTimeMillis() / 1000L);

    
}
