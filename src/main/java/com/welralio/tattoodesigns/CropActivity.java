/*
 * Lets the user crop one image passed in the "image_uri" extra and returns the saved crop to the
 * caller. onCreate reads the path, then initViews picks a loading route: remote or app-private
 * paths go through the shared ImageLoader and set a bitmap, while other local files are
 * media-scanned and loaded by content Uri. Every button shares one click listener that first
 * requires storage permission, then either switches the crop shape or saves the crop on a
 * background task. showProgress wraps both loading and saving with one reused, non-cancelable
 * spinner.
 */
package com.welralio.tattoodesigns;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;

import com.isseiaoki.simplecropview.CropImageView;
import com.norsalix.tattoo.learn.draw.maker.tattoos.designs.girls.boys.men.R;
import com.norsalix.tattoo.learn.draw.maker.tattoos.designs.girls.boys.men.adsettings.AppUtils;
import com.norsalix.tattoo.learn.draw.maker.tattoos.designs.girls.boys.men.adsettings.Keys;
import com.norsalix.tattoo.learn.draw.maker.tattoos.designs.girls.boys.men.adsettings.Logger;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.norsalix.tattoo.learn.draw.maker.tattoos.designs.girls.boys.men.callback.CropLoadCallback;
import com.norsalix.tattoo.learn.draw.maker.tattoos.designs.girls.boys.men.dialogs.DialogHelper;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class CropActivity extends LocalBaseActivity {


    /**
     * Tag for every debug log line in this class, taken from the runtime class name.
     */
    private String logTag = this.getClass().getSimpleName();
    private DialogHelper toastHelper = new DialogHelper();

    private ImageView applyButton, freeCropButton, fitCropButton, squareCropButton, ratio43Button, ratio34Button, ratio169Button, ratio916Button, ratio32Button, ratio23Button;
    private CropImageView cropImageView;
    /**
     * Raw value of the "image_uri" extra. It may be an http(s) URL or a file path, and it is sent
     * back unchanged as "image_path" in the result.
     */
    private String imagePath;
    private ImageLoader imageLoader;
    /**
     * Assigned on the background thread just before saveCroppedImage runs. That method writes to
     * this file and returns its path, so the call must come after the assignment.
     */
    private File croppedFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_crop_image);


        setActivity(this);


        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }


        // Without the extra there is nothing to crop, so the activity closes at once, and the
        // return keeps initViews from running with a null imagePath.
        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("image_uri")) {
            imagePath = getIntent().getExtras().getString("image_uri");
        } else {
            finish();
            return;
        }

        // The image loader must be fetched before initViews, because initViews may call loadImage
        // on it straight away.
        initImageLoader();
        initViews();
        loadBannerAd();
    }

    /**
     * Fetches the process-wide ImageLoader configured in MyApplication.initImageLoaderConfig. If
     * this throws, the field stays null and the error is only logged.
     */
    private void initImageLoader() {
        try {
            this.imageLoader = ImageLoader.getInstance();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    private void initViews() {

        applyButton = findViewById(R.id.img_applay);
        applyButton.setOnClickListener(onClickListener);


        cropImageView = findViewById(R.id.cropImageView);
        // Starts in free-form mode, with corner handles always visible and guide lines shown only
        // while the user drags.
        cropImageView.setCropMode(CropImageView.CropMode.FREE);
        cropImageView.setHandleShowMode(CropImageView.ShowMode.SHOW_ALWAYS);
        cropImageView.setGuideShowMode(CropImageView.ShowMode.SHOW_ON_TOUCH);

        freeCropButton = findViewById(R.id.img_crp_free);
        fitCropButton = findViewById(R.id.img_crp_fit);
        squareCropButton = findViewById(R.id.img_crp_square);

        ratio43Button = findViewById(R.id.img_crp_43);
        ratio34Button = findViewById(R.id.img_crp_34);
        ratio169Button = findViewById(R.id.img_crp_169);
        ratio916Button = findViewById(R.id.img_crp_916);
        ratio32Button = findViewById(R.id.img_crp_32);
        ratio23Button = findViewById(R.id.img_crp_23);

        // The nine shape buttons and the apply button all share one listener, which tells them
        // apart by comparing the clicked view to these fields.
        freeCropButton.setOnClickListener(onClickListener);
        fitCropButton.setOnClickListener(onClickListener);
        squareCropButton.setOnClickListener(onClickListener);

        ratio43Button.setOnClickListener(onClickListener);
        ratio34Button.setOnClickListener(onClickListener);
        ratio169Button.setOnClickListener(onClickListener);

        ratio916Button.setOnClickListener(onClickListener);
        ratio23Button.setOnClickListener(onClickListener);
        ratio32Button.setOnClickListener(onClickListener);

        try {
            // Routing by path: http(s) URLs and paths containing the package name go through the
            // image loader, while any other local path is first handed to the media scanner so a
            // content Uri is available for cropImageView.loadImage.
            if (imagePath.startsWith("https://") || imagePath.startsWith("http://")) {
                loadImage(imagePath);
            } else if (imagePath.contains(getPackageName())) {
                loadImage("file:///" + imagePath);
            } else {
                scanImageFile();
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }


    /**
     * Single handler for every button in the layout. Whenever storage is not granted, it asks for
     * permission and returns without acting, so the user has to tap again after granting it.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {

        @SuppressLint("StaticFieldLeak")
        @Override
        public void onClick(View v) {

            boolean isCancelled = false;

            if (!isStoragePermitted()) {
                isCancelled = true;
                requestStoragePermission(Keys.permissions);
            }


            if (isCancelled) {
                return;
            }


            if (v == applyButton) {
                try {
                    // Saving runs off the main thread. onPreExecute shows the spinner,
                    // doInBackground writes the PNG and sets the result, and onPostExecute hides
                    // the spinner and finishes, so the caller receives the result only after the
                    // file is written.
                    new AsyncTask<Void, Void, Void>() {
                        @Override
                        protected void onPreExecute() {
                            super.onPreExecute();
                            showProgress(true);
                        }

                        @Override
                        protected Void doInBackground(Void... voids) {
                            try {
                                // The name uses whole seconds, so 5999 ms gives 5 and the file
                                // "cropped_5.png". Two saves within the same second get the same
                                // name, and the later one replaces the earlier file.
                                croppedFile = new File(getFilesDir(), "cropped_" + System.currentTimeMillis() / 1000 + ".png");
                                Intent i = new Intent();
                                i.putExtra("image_path", imagePath);
                                i.putExtra("crop_path", saveCroppedImage());
                                // If anything above throws, setResult is skipped but the activity
                                // still finishes, so the caller sees the default cancelled result.
                                setResult(RESULT_OK, i);
                            } catch (Exception e) {
                                Logger.logException(e);
                            }
                            return null;
                        }

                        @Override
                        protected void onPostExecute(Void aVoid) {
                            onSaveFinished(aVoid);
                        }

                        // Hides the spinner before finish, so the dialog is closed while its
                        // window still exists.
                        protected void onSaveFinished(Void aVoid) {
                            super.onPostExecute(aVoid);
                            showProgress(false);
                            finish();
                        }
                    }.execute();
                } catch (Exception e) {
                    Logger.logException(e);
                }
            } else if (v == freeCropButton) {
                try {
                    cropImageView.setCropMode(CropImageView.CropMode.FREE);
                } catch (Exception e) {
                    Logger.logException(e);
                }
            } else if (v == fitCropButton) {
                try {
                    cropImageView.setCropMode(CropImageView.CropMode.FIT_IMAGE);
                } catch (Exception e) {
                    Logger.logException(e);
                }
            } else if (v == squareCropButton) {
                try {
                    cropImageView.setCropMode(CropImageView.CropMode.SQUARE);
                } catch (Exception e) {
                    Logger.logException(e);
                }
            } else if (v == ratio43Button) {
                try {
                    cropImageView.setCropMode(CropImageView.CropMode.RATIO_4_3);
                } catch (Exception e) {
                    Logger.logException(e);
                }
            } else if (v == ratio34Button) {
                try {
                    cropImageView.setCropMode(CropImageView.CropMode.RATIO_3_4);
                } catch (Exception e) {
                    Logger.logException(e);
                }
            } else if (v == ratio169Button) {
                try {
                    cropImageView.setCropMode(CropImageView.CropMode.RATIO_16_9);
                } catch (Exception e) {
                    Logger.logException(e);
                }
            } else if (v == ratio916Button) {
                try {
                    cropImageView.setCropMode(CropImageView.CropMode.RATIO_9_16);
                } catch (Exception e) {
                    Logger.logException(e);
                }
            } else if (v == ratio32Button) {
                // The 3:2 and 2:3 shapes are set through setCustomRatio, unlike the other ratio
                // buttons, which use built-in CropMode values.
                try {
                    cropImageView.setCustomRatio(3, 2);
                } catch (Exception e) {
                    Logger.logException(e);
                }
            } else if (v == ratio23Button) {
                try {
                    cropImageView.setCustomRatio(2, 3);
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }
        }
    };

    /**
     * Loads through the configured ImageLoader with its default display options and hands the
     * decoded bitmap to the crop view. Failure, cancel and success all hide the spinner that
     * onLoadingStarted showed.
     */
    private void loadImage(String filePath) {
        Logger.logDebug(logTag, "file_path:" + filePath);

        this.imageLoader.loadImage(filePath, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {
                Logger.logDebug(logTag, "onLoadingStarted");
                showProgress(true);
            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {
                Logger.logDebug(logTag, "onLoadingFailed");
                showProgress(false);
            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                Logger.logDebug(logTag, "Image Loaded");
                showProgress(false);
                cropImageView.setImageBitmap(bitmap);
            }

            @Override
            public void onLoadingCancelled(String s, View view) {
                Logger.logDebug(logTag, "onLoadingCancelled");
                showProgress(false);
            }
        });
    }

    /**
     * Crops the current selection, writes it as a lossless PNG into croppedFile under the app's
     * files directory, and then hands the file to AppUtils.removeFromMediaIndex. The absolute path
     * it returns becomes "crop_path". An IOException is only printed, and the path is still
     * returned.
     */
    @NonNull
    private String saveCroppedImage() {
        Bitmap croppedBitmap = cropImageView.getCroppedBitmap();
        try {
            FileOutputStream out = new FileOutputStream(croppedFile);
            croppedBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        AppUtils.removeFromMediaIndex(getActivity(), croppedFile);
        Logger.logDebug(logTag, "crop_path:" + croppedFile.getAbsolutePath());
        return croppedFile.getAbsolutePath();
    }


    /**
     * Only regular files are scanned. If the path is not a file, the progress dialog is hidden and
     * a failure toast is shown.
     */
    private void scanImageFile() {
        Logger.logDebug(logTag, "file_path:" + imagePath);
        try {
            showProgress(true);
            final File f = new File(imagePath);
            if (f.isFile()) {
                // The scan reports back through onScanCompleted with the content Uri that the crop
                // view loads from.
                MediaScannerConnection.scanFile(getActivity(), new String[]{f.toString()}, null, (path, uri) -> onScanCompleted(path, uri));
            } else {
                showProgress(false);
                toastHelper.showToast(getActivity(), getString(R.string.msg_fail_to_load_image));
            }
        } catch (Exception e) {
            Logger.logException(e);
            showProgress(false);
            toastHelper.showToast(getActivity(), getString(R.string.msg_fail_to_load_image));
        }
    }

    /**
     * The scan callback arrives off the main thread, so the view load is posted back to the UI
     * thread. A null uri means the scan failed: the spinner is hidden and a failure toast shown.
     */
    private void onScanCompleted(String path, Uri uri) {
        if (uri != null) {
            try {
                getActivity().runOnUiThread(() -> loadCropImage(uri));
            } catch (Exception e) {
                Logger.logException(e);
                showProgress(false);
                toastHelper.showToast(getActivity(), getString(R.string.msg_fail_to_load_image));
            }
        } else {
            getActivity().runOnUiThread(() -> {
                showProgress(false);
                toastHelper.showToast(getActivity(), getString(R.string.msg_fail_to_load_image));
            });
        }
    }

    /**
     * Reached only from onScanCompleted on the UI thread. The crop view decodes the Uri itself,
     * and both callback outcomes close the spinner shown in scanImageFile.
     */
    private void loadCropImage(Uri picUri) {
        Logger.logDebug(logTag, "picUri : " + picUri);

        try {
            cropImageView.loadImage(picUri, new CropLoadCallback() {


                @Override
                public void onError(Throwable throwable) {
                    showProgress(false);
                    toastHelper.showToast(getActivity(), getString(R.string.msg_fail_to_load_image));
                }

                @Override
                public void onSuccess() {
                    showProgress(false);
                }
            });

        } catch (Exception e) {
            Logger.logException(e);
        }
    }


    /**
     * One dialog per activity, created on the first show and reused after that.
     */
    private ProgressDialog progressDialog;

    /**
     * Repeated calls with the same flag do nothing extra: show opens the dialog only when it is
     * not already showing, and hide dismisses only a showing one. Back presses and outside taps
     * can't cancel it, so it stays until the code hides it.
     */
    private void showProgress(boolean show) {
        if (show) {


            try {
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(getActivity());
                    progressDialog.setCancelable(false);
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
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
     * Any result returned to this activity hides the spinner, whatever the request code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        showProgress(false);
    }

    /**
     * Drops the bitmap and the view reference before the base teardown. An error here is printed
     * and destruction carries on.
     */
    @Override
    public void onDestroy() {
        try {
            cropImageView.setImageBitmap(null);
            cropImageView = null;
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onDestroy();
    }
}
