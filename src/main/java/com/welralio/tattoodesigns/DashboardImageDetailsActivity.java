/*
 * Shows one tattoo image at a time full screen, lets the user step forward and back through a list
 * held by MyApplication, and fetches more pages from the server when the index runs past what is
 * held. currentIndex, totalCount, imageList and currentImage are the shared state: the nav buttons
 * move currentIndex, and loadCurrentImage either shows imageList[currentIndex] or requests a page
 * through ImageListHandler, which rolls the index back on any unusable reply. When the photo is
 * not yet saved, the download, wallpaper and share actions run the same chain: fetchImage
 * downloads the bitmap, ImageSaveTask writes it, and onImageSaved indexes the file and branches on
 * MyQueue.share_type. Wallpaper and per-app sharing then go through scanAndShare, which scans the
 * file into the media store and launches the matching intent on the UI thread.
 */
package com.welralio.tattoodesigns;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.objects.AppDetails;
import com.android.objects.Category;
import com.android.objects.ImageData;
import com.android.objects.MyQueue;
import com.norsalix.tattoo.learn.draw.maker.tattoos.designs.girls.boys.men.R;
import com.norsalix.tattoo.learn.draw.maker.tattoos.designs.girls.boys.men.adapters.ShareAppsAdapter;
import com.norsalix.tattoo.learn.draw.maker.tattoos.designs.girls.boys.men.adsettings.AppUtils;
import com.norsalix.tattoo.learn.draw.maker.tattoos.designs.girls.boys.men.adsettings.Keys;
import com.norsalix.tattoo.learn.draw.maker.tattoos.designs.girls.boys.men.adsettings.Logger;
import com.norsalix.tattoo.learn.draw.maker.tattoos.designs.girls.boys.men.adsettings.ShareUtils;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.norsalix.tattoo.learn.draw.maker.tattoos.designs.girls.boys.men.dialogs.DialogHelper;
import cz.msebera.android.httpclient.Header;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.norsalix.tattoo.learn.draw.maker.tattoos.designs.girls.boys.men.net.TattooRequests;
import com.norsalix.tattoo.learn.draw.maker.tattoos.designs.girls.boys.men.view.ImageViewScaler;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DashboardImageDetailsActivity extends LocalBaseActivity {
    private TextView noMediaText;
    /**
     * Tag used for every debug line this activity logs, including those from the inner handler and
     * task.
     */
    private String logTag = this.getClass().getSimpleName();
    private DialogHelper dialogHelper = new DialogHelper();
    private ImageViewScaler imageScaler;
    private FrameLayout nextButton;
    private FrameLayout previousButton;
    private FrameLayout shareButton;
    private TextView downloadLabel;
    private FrameLayout downloadButton;
    private FrameLayout wallpaperButton;

    private ImageView fullImageView;
    private ProgressDialog progressDialog;

    /**
     * Local copy of the application's image list; loadImagesFromApp clears and refills it, so it
     * is never a separate list from what MyApplication holds.
     */
    private ArrayList<ImageData> imageList = new ArrayList<>();
    /**
     * The image on screen and the target of download, wallpaper and share; readExtras may set it
     * before any list lookup.
     */
    private ImageData currentImage;
    /**
     * Position of currentImage in imageList; request handlers may roll it back after a page fetch
     * gives nothing usable.
     */
    private int currentIndex = 0;
    /**
     * Upper bound for navigation: valid indexes run from 0 to totalCount - 1, and it may exceed
     * imageList.size() when more pages remain on the server.
     */
    private int totalCount = 0;
    /**
     * Only one page request is kept live; loadCurrentImage cancels the previous client's requests
     * before replacing it.
     */
    private AsyncHttpClient httpClient;

    /**
     * Default height passed to TattooRequests.getImageUrl; onCreate replaces it with the value
     * from ShareUtils.getScreenSizeBucket.
     */
    private int requiredHeight = 720;
    ImageLoader imageLoader;

    /**
     * Shared by the download, wallpaper and share buttons, and tells them apart by comparing the
     * clicked view with each field.
     */
    View.OnClickListener actionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Without storage permission, the click only requests the permission and returns, so
            // the user must tap again after granting it.
            boolean hasPermission = isStoragePermitted();
            if (!hasPermission) {
                requestStoragePermission(Keys.requestCodePermission);
            }
            if (!hasPermission) {
                return;
            }

            if (currentImage == null) {
                return;
            }

            // The download button is a toggle: an unsaved photo is downloaded, and a saved one has
            // its file removed, after which the label is reset.
            if (v == downloadButton) {
                if (!AppUtils.isPhotoSaved(getActivity(), currentImage)) {
                    downloadImage();
                } else {
                    String path = AppUtils.findSavedPhoto(currentImage);
                    if (path != null && path.length() > 0) {
                        File file = new File(path);
                        AppUtils.removeFromDownload(getActivity(), file);
                    }
                    updateDownloadButton();
                }
            } else if (v == wallpaperButton) {
                setAsWallpaper();
            } else if (v == shareButton) {
                shareImage();
            }
        }
    };

    /**
     * Next and previous only move currentIndex within bounds; loading is left to loadCurrentImage.
     */
    View.OnClickListener navClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == nextButton) {
                showNextImage();
            } else if (v == previousButton) {
                showPreviousImage();
            }
        }
    };

    @SuppressLint("StaticFieldLeak")
    private class ImageSaveTask extends AsyncTask {
        /**
         * Quality 100 and the "jpg" format are passed unchanged to AppUtils.saveBitmap for every
         * save.
         */
        private int quality = 100;
        private String format = "jpg";
        String fileName = "";

        private MyQueue queue;
        private Bitmap bitmap;

        @Override
        protected Object doInBackground(Object[] params) {
            // The raw AsyncTask passes its parameters as an Object[]; fetchImage runs it with an
            // empty String[], so the cast holds and saveBitmap ignores the values.
            return saveBitmap((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            onSavedPath((String) result);
        }

        ImageSaveTask(MyQueue queue, Bitmap bitmap) {
            this.queue = queue;
            this.bitmap = bitmap;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Builds the file name from a fixed prefix, the photo id and the photo name, joined by
         * underscores; any exception is logged and null is returned, which onSavedPath treats as
         * failure.
         */
        protected String saveBitmap(String... params) {
            String photoPath = null;
            try {
                fileName = "Tattoo Photo Maker" + "_" + queue.photo.id + "_" + queue.photo.name;
                if (bitmap != null) {
                    try {
                        photoPath = AppUtils.saveBitmap(getActivity(), bitmap, fileName, quality, format);
                    } catch (Exception ex) {
                        Logger.logException(ex);
                    }
                }

            } catch (Exception ex) {
                Logger.logException(ex);
            }
            return photoPath;
        }

        /**
         * Runs on the UI thread from onPostExecute. It hides the progress dialog that fetchImage
         * left showing, then handles three cases: no path, a path whose file exists, and a path
         * with no file behind it.
         */
        protected void onSavedPath(String path) {
            super.onPostExecute(path);
            try {
                showProgress(false);
                if (path == null || path.length() == 0) {
                    Toast.makeText(getActivity(), R.string.msg_failed_to_save_image, Toast.LENGTH_SHORT).show();
                } else {
                    Logger.logDebug(logTag, "Wallpaper has been download successfully.");
                    File finalFile = new File(path);
                    // AppUtils may return a path even when no file exists there; in that case the
                    // stale record is dropped through removeFromDownload instead of being reported
                    // as saved.
                    if (finalFile.exists()) {
                        onImageSaved(queue);
                    } else {
                        AppUtils.removeFromDownload(getActivity(), finalFile);
                        dialogHelper.showToast(getActivity(), getString(R.string.msg_fail_to_load_image));
                    }
                }
            } catch (Exception ex) {
                Toast.makeText(getActivity(), R.string.msg_failed_to_save_image, Toast.LENGTH_SHORT).show();
                Logger.logException(ex);
            }
        }
    }

    /**
     * Reads the launch extras. "start" and "total" must be decimal strings, because
     * Integer.parseInt throws NumberFormatException otherwise and nothing here catches it.
     * "Category" holds a Gson JSON form of one ImageData.
     */
    private void readExtras() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey("start")) {
                String i = bundle.getString("start");
                currentIndex = Integer.parseInt(i);
            }

            if (bundle.containsKey("total")) {
                String i = bundle.getString("total");
                totalCount = Integer.parseInt(i);
            }

            if (bundle.containsKey("Category")) {
                String jImage = bundle.getString("Category");
                Logger.logDebug(logTag, "Category Image Deatails::" + jImage);
                currentImage = new ImageData();
                Gson parser = new Gson();
                // Gson's result replaces the ImageData made just above, so a JSON literal null
                // leaves currentImage null and onCreate then loads from the index instead.
                currentImage = parser.fromJson(jImage, ImageData.class);
            }
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_details);
        setActivity(this);

        if (getSupportActionBar() != null) {
            //set non visible toolbar
            getSupportActionBar().hide();
        }
        readExtras();
        initImageLoader();
        loadImagesFromApp(getActivity());

        // The screen bucket is read before the first image URL is built, so the first image is
        // requested at the device-specific height.
        requiredHeight = ShareUtils.getScreenSizeBucket(getActivity());
        noMediaText = findViewById(R.id.imgNoMedia);
        noMediaText.setText(R.string.no_service_available);
        noMediaText.setVisibility(View.GONE);

        nextButton = findViewById(R.id.frm_next);
        nextButton.setOnClickListener(navClickListener);

        previousButton = findViewById(R.id.frm_previous);
        previousButton.setOnClickListener(navClickListener);

        shareButton = findViewById(R.id.frmShare);
        shareButton.setOnClickListener(actionClickListener);

        downloadLabel = findViewById(R.id.imgDownload);
        downloadButton = findViewById(R.id.frmDownload);
        downloadButton.setOnClickListener(actionClickListener);

        wallpaperButton = findViewById(R.id.frmSetAsWallpaper);
        wallpaperButton.setOnClickListener(actionClickListener);

        fullImageView = findViewById(R.id.imgFullPhoto);
        // The scaler wraps the full-size view so that displayCurrentImage can reset and update the
        // zoom once each image arrives.
        imageScaler = new ImageViewScaler(fullImageView);
        imageScaler.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        // A passed-in image is shown directly; otherwise the image at currentIndex is taken from
        // the list or fetched from the server.
        if (currentImage != null) {
            displayCurrentImage();
        } else {
            loadCurrentImage();
        }

        loadBannerAd();
        loadInterstitialAd();
    }

    private void initImageLoader() {
        try {
            imageLoader = ImageLoader.getInstance();
        } catch (Exception ex) {
            Logger.logException(ex);
        }
    }

    private void showNextImage() {
        // With totalCount 10 and currentIndex 9, the test 9 < 9 fails, so the last image stays on
        // screen and nothing is loaded.
        if (currentIndex < totalCount - 1) {
            currentIndex++;
            loadCurrentImage();
        }
    }

    private void showPreviousImage() {
        // At index 0 nothing happens, so the index never goes negative through navigation.
        if (currentIndex > 0) {
            currentIndex--;
            loadCurrentImage();
        }
    }

    private void loadCurrentImage() {
        try {
            // Every index up to the last position (totalCount - 1) is loaded or fetched.
            if (currentIndex < totalCount) {
                // An index already in imageList is shown without a network call; onUserAction is
                // called only on this path and in ImageListHandler.onFinish.
                if (imageList.size() > currentIndex) {
                    currentImage = imageList.get(currentIndex);
                    displayCurrentImage();
                    onUserAction();
                } else {
                    if (AppUtils.isNetworkAvailable(getActivity())) {
                        try {
                            // The current index and 6 are passed as strings to
                            // TattooRequests.buildUserParams.
                            RequestParams requestParams = TattooRequests.buildUserParams(getActivity(),
                                    currentIndex + "", 6 + "");
                            // Cancels any earlier page request for this activity, so a late reply
                            // cannot append a page or roll back the index after a newer request
                            // starts.
                            if (httpClient != null) {
                                httpClient.cancelRequests(getActivity(), true);
                            }
                            httpClient = new AsyncHttpClient(true, 80,443);
                            AppUtils.setupHttpClient(getActivity(), httpClient, true);
                            // This is the only place a handler is made, and always with direction
                            // 1, so every failed or empty page steps currentIndex back by one.
                            httpClient.get(getActivity(), TattooRequests.getSdkBaseUrl(), requestParams, new ImageListHandler(1));
                        } catch (Exception ex) {
                            Logger.logException(ex);
                        }
                    } else {
                        // Offline: only a next step reaches here (earlier indexes are held), so
                        // it is undone and the idea on screen stays current.
                        currentIndex--;
                        dialogHelper.showSettingsDialog(getActivity(), getString(R.string.connection_title),
                                getString(R.string.connection_not_available), false);
                    }
                }
            }
        } catch (Exception ex) {
            Logger.logException(ex);
        }
    }

    /**
     * Stores the list and a number in MyApplication; ImageListHandler passes totalCount as the
     * index, and loadImagesFromApp reads that same slot back as totalCount.
     */
    public void saveImagesToApp(Context context, ArrayList<ImageData> appList, int index) {
        try {
            MyApplication app = ((MyApplication) context.getApplicationContext());
            app.setImages(appList);
            app.setSelectedIndex(index);
        } catch (Exception ex) {
            Logger.logException(ex);
        }
    }

    /**
     * Replaces imageList with the application's list and takes totalCount from the app's
     * selected-index slot. A failure, such as a null list from getImages, is logged and leaves the
     * earlier state in place, possibly with imageList already cleared.
     */
    public void loadImagesFromApp(Context context) {
        try {
            MyApplication app = ((MyApplication) context.getApplicationContext());
            imageList.clear();
            imageList.addAll(app.getImages());
            totalCount = app.getSelectedIndex();
        } catch (Exception ex) {
            Logger.logException(ex);
        }
    }

    /**
     * Shows currentImage at requiredHeight through Universal Image Loader, and the listener links
     * the progress dialog, action buttons and zoom state to the load.
     */
    private void displayCurrentImage() {
        // Clears the old bitmap first, so that the previous image is not left showing while the
        // new one loads.
        fullImageView.setImageBitmap(null);
        Logger.logDebug(logTag, "required_height:" + requiredHeight);
        // onLoadingStarted disables the actions and only onLoadingComplete enables them again, so
        // the buttons work only once an image is on screen.
        imageLoader.displayImage(TattooRequests.getImageUrl(currentImage, requiredHeight), fullImageView, new ImageLoadingListener() {
            @Override
            public void onLoadingCancelled(String arg0, View arg1) {
                try {
                    showProgress(false);
                } catch (Exception ex) {
                    Logger.logException(ex);
                }
            }

            @Override
            public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
                try {
                    showProgress(false);
                    // The zoom is reset for each new image, so a zoom level from the previous
                    // image does not carry over.
                    imageScaler.resetZoom();
                    imageScaler.update();
                    enableActions();
                    updateDownloadButton();
                } catch (Exception ex) {
                    Logger.logException(ex);
                }
            }

            @Override
            public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
                // On failure the progress dialog is hidden and a toast is shown; the buttons keep
                // the disabled state set when loading started.
                showProgress(false);
                dialogHelper.showToast(getActivity(), getString(R.string.msg_fail_to_load_image));
            }

            @Override
            public void onLoadingStarted(String arg0, View arg1) {
                showProgress(true);
                disableActions();
            }
        });


    }

    /**
     * First resets the button to its download state. Then, only when storage permission is
     * granted, switches it to the delete state if currentImage has been saved. Without permission
     * it always reads as download.
     */
    private void updateDownloadButton() {
        downloadLabel.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_myideas_download_image, 0, 0);
        downloadLabel.setText(R.string.btn_download);
        boolean hasPermission = isStoragePermitted();
        if (hasPermission) {
            if (!AppUtils.isPhotoSaved(getActivity(), currentImage)) {
                downloadLabel.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_myideas_download_image, 0, 0);
                downloadLabel.setText(R.string.btn_download);
            } else {
                downloadLabel.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_myideas_delete_image, 0, 0);
                downloadLabel.setText(R.string.btn_del);
            }
        }
    }

    private void enableActions() {
        downloadButton.setEnabled(true);
        wallpaperButton.setEnabled(true);
        shareButton.setEnabled(true);
    }

    private void disableActions() {
        downloadButton.setEnabled(false);
        wallpaperButton.setEnabled(false);
        shareButton.setEnabled(false);
    }

    /**
     * Keeps one lazily built spinner dialog that cannot be cancelled. Show and dismiss both check
     * isShowing, so repeated calls from overlapping listeners neither stack dialogs nor dismiss
     * one twice.
     */
    private void showProgress(boolean setVisible) {
        if (setVisible) {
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
            } catch (Exception ex) {
                Logger.logException(ex);
            }
        } else {
            try {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            } catch (Exception ex) {
                Logger.logException(ex);
            }
        }
    }

    /**
     * This handles one page request for more images. The response is parsed as a Category:
     * statuscode 0 means no media, and statuscode 1 with a non-empty imageData appends a page.
     * Anything else rolls the index back and shows the idea still current again.
     */
    private class ImageListHandler extends AsyncHttpResponseHandler {
        /**
         * The step to undo when a page yields nothing: 1 decrements currentIndex, -1 increments it
         * and 0 resets it to the first image.
         */
        int direction;

        ImageListHandler(int direction) {
            this.direction = direction;
        }

        @Override
        public void onStart() {
            super.onStart();
            try {
                disableActions();
                showProgress(true);
                // Blanks the image view while the page loads, because the target index has no
                // image yet.
                fullImageView.setImageResource(android.R.color.transparent);
            } catch (Exception ex) {
                Logger.logException(ex);
            }
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers,
                              byte[] responseBody) {
            try {
                // Decodes the body using the charset name stored in the lbl_utf8 string resource;
                // an unsupported name throws and is logged by the catch below.
                String response = new String(responseBody, getString(R.string.lbl_utf8));
                if (response.length() > 0) {
                    Logger.logDebug(logTag, "response:" + response);
                    Gson parser = new Gson();
                    Category imgRes = parser.fromJson(response, Category.class);
                    // A null parse result, from an empty body or a JSON null, skips both status
                    // branches and falls into the "no images found" path.
                    if (imgRes != null && imgRes.statuscode == 0) {
                        if (noMediaText.getVisibility() == View.GONE) {
                            noMediaText.setVisibility(View.VISIBLE);
                        }
                        // nothing loaded: undo the index change
                        if (direction == 1) {
                            currentIndex--;
                        } else if (direction == -1) {
                            currentIndex++;
                        } else if (direction == 0) {
                            currentIndex = 0;
                        }
                        displayCurrentImage();
                    } else if (imgRes != null && imgRes.statuscode == 1 &&
                            imgRes.imageData != null && !imgRes.imageData.isEmpty()) {
                        if (noMediaText.getVisibility() == View.VISIBLE) {
                            noMediaText.setVisibility(View.GONE);
                        }
                        // total_count arrives as a string; a non-numeric value throws
                        // NumberFormatException here, before anything is appended, and the catch
                        // only logs it.
                        totalCount = Integer.valueOf(imgRes.total_count);
                        imageList.addAll(imgRes.imageData);
                        saveImagesToApp(getActivity(), imageList, totalCount);
                        // Reloads from the app so imageList and totalCount match what was just
                        // stored.
                        loadImagesFromApp(getActivity());
                        // Called again now that the list is longer. For example, with 6 images
                        // held and currentIndex 6, a page that raises the size above 6 shows image
                        // 6; a page that falls short starts another request.
                        loadCurrentImage();
                    } else {
                        if (direction == 1) {
                            currentIndex--;
                        } else if (direction == -1) {
                            currentIndex++;
                        } else if (direction == 0) {
                            currentIndex = 0;
                        }
                        displayCurrentImage();
                        if (noMediaText.getVisibility() == View.VISIBLE) {
                            noMediaText.setVisibility(View.GONE);
                        }
                        dialogHelper.showToast(getActivity(), getString(R.string.msg_no_images_found));
                    }
                } else {
                    if (direction == 1) {
                        currentIndex--;
                    } else if (direction == -1) {
                        currentIndex++;
                    } else if (direction == 0) {
                        currentIndex = 0;
                    }
                    displayCurrentImage();
                    dialogHelper.showToast(getActivity(), getString(R.string.msg_no_images_found));
                }
            } catch (Exception ex) {
                Logger.logException(ex);
            }
        }

        @Override
        public void onFinish() {
            super.onFinish();
            try {
                showProgress(false);
                enableActions();

                onUserAction();
            } catch (Exception ex) {
                Logger.logException(ex);
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers,
                              byte[] responseBody, Throwable error) {
            try {

                // Undoes the index step and redraws the image still at the restored index, so the
                // screen matches currentIndex after a network error.
                if (direction == 1) {
                    currentIndex--;
                } else if (direction == -1) {
                    currentIndex++;
                } else if (direction == 0) {
                    currentIndex = 0;
                }
                displayCurrentImage();
                Logger.logDebug(logTag, "error:" + error.getMessage());
                showProgress(false);
            } catch (Exception ex) {
                Logger.logException(ex);
            }
        }
    }

    /**
     * Needs network access. An unsaved photo is downloaded first with share_type 2 and shared from
     * onImageSaved, while a saved one is shared straight from its existing file.
     */
    public void shareImage() {
        if (!AppUtils.isNetworkAvailable(getActivity())) {
            dialogHelper.showSettingsDialog(getActivity(), getString(R.string.connection_title),
                    getString(R.string.connection_not_available), false);
            return;
        }
        if (!AppUtils.isPhotoSaved(getActivity(), currentImage)) {
            MyQueue q = new MyQueue();
            q.photo = currentImage;
            // share_type 2 makes onImageSaved open the app picker once the file is written.
            q.share_type = 2;

            try {
                String path = AppUtils.getPicturesDirectory(getActivity(), true);
                if (path != null && path.length() != 0) {
                    fetchImage(q);
                }
            } catch (Exception ex) {
                Logger.logException(ex);
            }
        } else {
            // An already saved file is reused without downloading, and nothing happens if no saved
            // path is found.
            String filePath = AppUtils.findSavedPhoto(currentImage);
            if (filePath != null && filePath.length() > 0) {
                showShareDialog(getActivity(), filePath);
            }
        }
    }


    /**
     * Same flow as shareImage, but share_type 1 and the "set_wallpaper" marker route the file to
     * the system's attach-data chooser.
     */
    private void setAsWallpaper() {
        if (!AppUtils.isNetworkAvailable(getActivity())) {
            dialogHelper.showSettingsDialog(getActivity(), getString(R.string.connection_title),
                    getString(R.string.connection_not_available), false);
            return;
        }

        if (!AppUtils.isPhotoSaved(getActivity(), currentImage)) {
            MyQueue q = new MyQueue();
            q.photo = currentImage;
            // share_type 1 makes onImageSaved call shareWithApp with "set_wallpaper" once the save
            // finishes.
            q.share_type = 1;
            try {
                String path = AppUtils.getPicturesDirectory(getActivity(), true);
                if (path != null && path.length() != 0) {
                    fetchImage(q);
                }
            } catch (Exception ex) {
                Logger.logException(ex);
            }
        } else {
            String filePath = AppUtils.findSavedPhoto(currentImage);
            if (filePath != null && filePath.length() > 0) {
                shareWithApp(getActivity(), filePath, "set_wallpaper");
            }
        }

    }

    /**
     * Always downloads, even if a file is already saved; the click listener reaches this only when
     * AppUtils reports the photo as unsaved.
     */
    private void downloadImage() {
        if (!AppUtils.isNetworkAvailable(getActivity())) {
            dialogHelper.showSettingsDialog(getActivity(), getString(R.string.connection_title),
                    getString(R.string.connection_not_available), false);
            return;
        }
        MyQueue q = new MyQueue();
        q.photo = currentImage;
        // share_type 0 falls into the else branch of onImageSaved, which only shows a "downloaded"
        // toast.
        q.share_type = 0;
        try {
            String path = AppUtils.getPicturesDirectory(getActivity(), true);
            if (path != null && path.length() != 0) {
                fetchImage(q);
            }
        } catch (Exception ex) {
            Logger.logException(ex);
        }
    }

    /**
     * Downloads the full-size image named by getImageUrlForSize, which is a different URL call
     * from the one used for on-screen display. The progress dialog stays up from load start until
     * ImageSaveTask.onSavedPath or a failure callback hides it.
     */
    public void fetchImage(final MyQueue q) {
        String url_path = TattooRequests.getImageUrlForSize(q.photo);
        Logger.logDebug(logTag, "url_path:" + url_path);
        // Evicts this URL from both the memory and disk caches, so loadImage fetches a fresh copy
        // instead of reusing a cached bitmap.
        MemoryCacheUtils.removeFromCache(url_path, imageLoader.getMemoryCache());
        DiskCacheUtils.removeFromCache(url_path, imageLoader.getDiskCache());
        imageLoader.loadImage(url_path, new ImageLoadingListener() {

            @Override
            public void onLoadingStarted(String arg0, View arg1) {
                showProgress(true);
            }

            @Override
            public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
                showProgress(false);
                dialogHelper.showToast(getActivity(), getString(R.string.msg_fail_to_load_image));
            }

            @Override
            public void onLoadingComplete(String arg0, View arg1, Bitmap bitmap) {
                // A null bitmap reported as complete is treated like a failure, so the save task
                // never runs with nothing to write.
                if (bitmap != null) {
                    ImageSaveTask saveTask = new ImageSaveTask(q, bitmap);
                    saveTask.execute(new String[0]);
                } else {
                    showProgress(false);
                    dialogHelper.showToast(getActivity(), getString(R.string.msg_fail_to_load_image));
                }

            }

            @Override
            public void onLoadingCancelled(String arg0, View arg1) {
                showProgress(false);
            }
        });
    }

    /**
     * Called after the file is confirmed to exist. It finds the saved path again through AppUtils,
     * adds it to the media index and flips the download button to delete, then branches on
     * share_type: 1 sets wallpaper, 2 opens the picker, and any other value only shows a toast.
     */
    public void onImageSaved(MyQueue q) {
        String sdcardPath = AppUtils.findSavedPhoto(q.photo);
        if (sdcardPath != null && sdcardPath.length() > 0) {
            Logger.logDebug("sdcardPath", sdcardPath);
            File filePath = new File(sdcardPath);
            AppUtils.addToMediaIndex(getActivity(), filePath);
            updateDownloadButton();
            if (q.share_type == 1) {
                shareWithApp(getActivity(), sdcardPath, "set_wallpaper");
            } else if (q.share_type == 2) {
                showShareDialog(getActivity(), sdcardPath);
            } else {
                dialogHelper.showToast(getActivity(), getString(R.string.msg_downloaded_successfully));
            }
        }
    }

    /**
     * Lists every app that can receive an ACTION_SEND of this image and shows them in a custom
     * dialog sized to 90% of the screen. picUri must contain a dot: lastIndexOf returns -1
     * otherwise, and substring(-1) throws StringIndexOutOfBoundsException.
     */
    public void showShareDialog(Activity activity, String picUri) {
        // Takes the text after the last dot as the MIME subtype, so for example "/x/y.jpg" gives
        // "jpg" and the type "image/jpg".
        String ext = picUri.substring(picUri.lastIndexOf(".")).replace(".", "");
        Log.e(logTag, "picUri extension : " + ext);

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(picUri)));
        intent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.app_name));
        intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name));
        intent.setType("image/" + ext);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        PackageManager pacMgr = activity.getPackageManager();
        ArrayList<AppDetails> appList = new ArrayList<>();
        // The query uses the same intent that a direct send would, so the list holds only apps
        // that accept this image type.
        List<ResolveInfo> appInfoList = pacMgr.queryIntentActivities(intent, 0);
        for (int i = 0; i < appInfoList.size(); i++) {
            AppDetails appDetails = new AppDetails();
            appDetails.packagename = appInfoList.get(i).activityInfo.packageName;
            appDetails.app_name = (String) appInfoList.get(i).loadLabel(activity.getPackageManager());
            appDetails.drawable = appInfoList.get(i).loadIcon(activity.getPackageManager());
            appList.add(appDetails);
        }

        final Dialog dialog = new Dialog(activity);
        Window window = dialog.getWindow();
        // Android needs window features requested before content is set, so this line must stay
        // ahead of setContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // If the dialog has no window, no dialog is shown at all.
        if (!(window == null)) {
            window.setBackgroundDrawableResource(android.R.color.transparent);

            dialog.setContentView(R.layout.list_default_share_apps);

            TextView dialogTitle = window.findViewById(R.id.dialogtitle);
            dialogTitle.setText(R.string.lbl_share_image_via);

            RecyclerView recyclerView = window.findViewById(R.id.list_share_apps);
            recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
            recyclerView.setHasFixedSize(true);
            ShareAppsAdapter shareAppsAdapter = new ShareAppsAdapter();
            recyclerView.setAdapter(shareAppsAdapter);
            shareAppsAdapter.setApps(appList);
            String finalPicUri = picUri;
            shareAppsAdapter.setOnItemClickListener(
                    item -> onShareAppSelected(activity, finalPicUri, dialog, item)
            );
            // On dismiss, whether from a pick or a back press, the app list and adapter are
            // emptied and the adapter is detached from the RecyclerView.
            dialog.setOnDismissListener(
                    dialogInterface -> cleanupShareDialog(appList, shareAppsAdapter, recyclerView, dialogInterface)
            );
            dialog.show();

            // The window is sized after show(). On a 1080x1920 display the dialog becomes
            // 972x1728, since both sides are scaled by 0.90 and truncated to int.
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            int deviceWidth = displayMetrics.widthPixels;
            int deviceHeight = displayMetrics.heightPixels;
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(window.getAttributes());
            lp.width = (int) (deviceWidth * 0.90f);
            lp.height = (int) (deviceHeight * 0.90f);
            window.setAttributes(lp);
        }
    }

    /**
     * Dismissing after the hand-off fires the dismiss listener, which frees the dialog's list.
     */
    private void onShareAppSelected(Activity activity, String finalPicUri, Dialog dialog, AppDetails appDetails) {
        shareWithApp(activity, finalPicUri, appDetails.packagename);
        dialog.dismiss();
    }

    /**
     * Static so that the dismiss lambda holds only the objects passed in. Failures are printed,
     * not rethrown.
     */
    private static void cleanupShareDialog(ArrayList<AppDetails> appList, ShareAppsAdapter shareAppsAdapter, RecyclerView recyclerView, DialogInterface dialogInterface) {
        try {
            appList.clear();
            shareAppsAdapter.clear();
            recyclerView.removeAllViews();
            recyclerView.setAdapter(null);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Needs network access; the scan-and-share step is handed to the inherited runAfterAd as a
     * callback rather than being run here directly.
     */
    public void shareWithApp(Activity activity, String picUri, String packageName) {
        if (!AppUtils.isNetworkAvailable(getActivity())) {
            dialogHelper.showSettingsDialog(getActivity(), getString(R.string.connection_title),
                    getString(R.string.connection_not_available), false);
            return;
        }

        runAfterAd(() -> scanAndShare(picUri, activity, packageName));


    }

    private void scanAndShare(String picUri, Activity activity, String packageName) {
        try {
            File imageFile = new File(picUri);
            // Only an existing regular file is scanned; for a missing path nothing at all happens,
            // not even a toast.
            if (imageFile.isFile()) {
                // The media scanner reports back with the file's path and the Uri it assigned, and
                // that Uri is what the share intents send.
                MediaScannerConnection.scanFile(activity,
                        new String[]{imageFile.toString()}, null,
                        (imagePath, uri) ->
                                onScanCompleted(activity, packageName, imagePath, uri)
                );
            }
        } catch (Exception ex) {
            Logger.logException(ex);
            dialogHelper.showToast(activity, activity.getString(R.string.msg_fail_to_load_image));
        }
    }

    /**
     * The scanner may call back on a thread other than the UI thread, so the intent launch is
     * posted to the UI thread.
     */
    private void onScanCompleted(Activity activity, String packageName, String imagePath, Uri uri) {
        try {
            activity.runOnUiThread(() -> launchShareIntent(uri, imagePath, packageName, activity));
        } catch (Exception ex) {
            Logger.logException(ex);
            dialogHelper.showToast(activity, activity.getString(R.string.msg_fail_to_load_image));
        }
    }

    /**
     * Chooses the intent by packageName: "set_wallpaper" opens the attach-data chooser; a package
     * name sends to that app; null or empty opens a plain viewer. The extension is taken from
     * picPath in the same way as in showShareDialog.
     */
    private void launchShareIntent(Uri picUri, String picPath, String packageName, Activity activity) {
        Logger.logDebug(logTag, "picUri : " + picUri);
        Logger.logDebug(logTag, "picPath : " + picPath);
        String ext = picPath.substring(picPath.lastIndexOf(".")).replace(".", "");
        Logger.logDebug(logTag, "picUri extension : " + ext);
        // "set_wallpaper" is a marker passed from setAsWallpaper and onImageSaved, not a real
        // package; it is compared without regard to case.
        if (packageName != null && packageName.length() != 0 && packageName.equalsIgnoreCase("set_wallpaper")) {
            try {
                Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.setDataAndType(picUri, "image/" + ext);
                intent.putExtra("mimeType", "image/" + ext);

                Intent intent1 = Intent.createChooser(intent, "Set as:");
                // Queries the chooser intent made by createChooser rather than the inner
                // attach-data intent, and falls back to ACTION_VIEW when no activity matches.
                List<ResolveInfo> list = getPackageManager().queryIntentActivities(intent1, PackageManager.MATCH_DEFAULT_ONLY);
                boolean isIntentSafe = list.size() > 0;
                if (isIntentSafe) {
                    activity.startActivityForResult(intent1, Keys.requestCodeShare);
                } else {
                    Intent intent2 = new Intent();
                    intent2.setAction(Intent.ACTION_VIEW);
                    intent2.setDataAndType(picUri, "image/" + ext);
                    activity.startActivityForResult(intent2, Keys.requestCodeShare);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            try {
                // The share caption is copied to the clipboard for every target other than
                // com.whatsapp, including the empty name; it is skipped only when packageName is
                // null.
                if (packageName != null && !packageName.equalsIgnoreCase("com.whatsapp")) {
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText(activity.getString(R.string.app_name), ShareUtils.getShareMessage(activity));
                    assert clipboard != null;
                    clipboard.setPrimaryClip(clip);
                    dialogHelper.showToast(activity, activity.getString(R.string.msg_caption_copied));
                }
            } catch (Exception ex) {
                Logger.logException(ex);
            }

            if (packageName != null && packageName.length() != 0) {
                // Any package whose name starts with com.facebook gets ACTION_SEND_MULTIPLE with a
                // one-item Uri list and no caption text; every other package gets ACTION_SEND with
                // the caption.
                if (packageName.startsWith("com.facebook")) {
                    try {
                        ArrayList<Uri> uriList = new ArrayList<>();
                        uriList.add(picUri);
                        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uriList);
                        intent.setType("image/" + ext);
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.setPackage(packageName);
                        activity.startActivityForResult(intent, Keys.requestCodeShare);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else {
                    try {
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.putExtra(Intent.EXTRA_STREAM, picUri);
                        intent.putExtra(Intent.EXTRA_TEXT, ShareUtils.getShareMessage(activity));
                        intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name));
                        intent.setType("image/" + ext);
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        // setPackage limits the send to the app picked in the share dialog, so no
                        // second chooser appears.
                        intent.setPackage(packageName);
                        activity.startActivityForResult(intent, Keys.requestCodeShare);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            } else {
                // Without a target package, the image just opens in a viewer via ACTION_VIEW,
                // still under the share request code.
                try {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setDataAndType(picUri, "image/" + ext);
                    activity.startActivityForResult(intent, Keys.requestCodeShare);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

}
