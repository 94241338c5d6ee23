/*
 * Shows the user's saved photos one at a time in a zoomable full-screen view, with next and
 * previous navigation plus delete, share and set-as-wallpaper actions. refreshImages re-reads the
 * photo list from storage; loadImageAt posts that call to the main-thread handler.
 * currentPosition, totalCount and currentPath together track which photo is on screen. After a
 * delete the list is rebuilt and handleBackNavigation picks the photo to show next. Sharing and
 * wallpaper both pass through shareToPackage, which checks the network, runs a media scan through
 * runAfterAd and finally builds a targeted intent in launchShareIntent on the UI thread.
 */
package com.welralio.tattoodesigns;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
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

import com.android.objects.AppDetails;
import com.norsalix.tattoo.learn.draw.maker.tattoos.designs.girls.boys.men.R;
import com.norsalix.tattoo.learn.draw.maker.tattoos.designs.girls.boys.men.adapters.ShareAppsAdapter;
import com.norsalix.tattoo.learn.draw.maker.tattoos.designs.girls.boys.men.adsettings.AppUtils;
import com.norsalix.tattoo.learn.draw.maker.tattoos.designs.girls.boys.men.adsettings.Keys;
import com.norsalix.tattoo.learn.draw.maker.tattoos.designs.girls.boys.men.adsettings.Logger;
import com.norsalix.tattoo.learn.draw.maker.tattoos.designs.girls.boys.men.adsettings.ShareUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.norsalix.tattoo.learn.draw.maker.tattoos.designs.girls.boys.men.dialogs.DialogHelper;
import com.norsalix.tattoo.learn.draw.maker.tattoos.designs.girls.boys.men.view.ImageViewScaler;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Inherits setActivity, getActivity, isStoragePermitted, requestStoragePermission, onUserAction,
 * the ad loaders and runAfterAd from its base classes.
 */
public class MyGalleryImageViewsActivity extends LocalBaseActivity {
    private String logTag = "MyGalleryImageViewsActivity";
    ImageLoader imageLoader;
    private DialogHelper messageHelper = new DialogHelper();
    /**
     * File paths of the saved photos in list order; cleared and refilled on every refresh, so
     * indexes shift after a delete.
     */
    private ArrayList<String> imagePaths = new ArrayList<>();
    /**
     * Created lazily by showProgress and reused for every later show and hide.
     */
    private ProgressDialog progressDialog;
    /**
     * At most one delete confirmation is kept; showDeleteDialog discards the old one before
     * building a new one.
     */
    private AlertDialog deleteDialog;
    /**
     * Index into imagePaths of the photo on screen; set from the "start" extra and then changed
     * only by navigation and post-delete handling.
     */
    private int currentPosition = 0;
    /**
     * Size of imagePaths after the latest refresh; 0 when storage access is not granted.
     */
    private int totalCount = 0;
    /**
     * Path of the last photo handed to the image loader; stays null until a photo is picked, and
     * while null the action buttons do nothing.
     */
    private String currentPath;
    private ImageViewScaler imageZoomer;
    private FrameLayout nextButton;
    private FrameLayout previousButton;
    private FrameLayout shareButton;
    private FrameLayout deleteButton;
    private FrameLayout wallpaperButton;
    private ImageView fullImageView;

    /**
     * Reads the starting position of the photo in the list from the intent extras
     */
    private void readStartPosition() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // With no extras or no "start" key, currentPosition stays 0; the value is a string
            // parsed as a decimal int, e.g. "3" opens the fourth photo, and it is not checked
            // against the list size here.
            if (bundle.containsKey("start")) {
                String position = bundle.getString("start");
                currentPosition = Integer.parseInt(position);
                Logger.logDebug(logTag, "startPos:" + currentPosition);
            }
        }
    }

    /**
     * Sets up the image viewer and its action buttons when the activity is created.
     *
     * @param savedInstanceState: previously saved activity state, may be null
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_details);
        setActivity(this);

        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        // The start index must be read before loadImageAt(0), because the deferred refresh shows
        // the photo at currentPosition.
        readStartPosition();
        initImageLoader();

        nextButton = findViewById(R.id.frm_next);
        nextButton.setOnClickListener(navClickListener);

        previousButton = findViewById(R.id.frm_previous);
        previousButton.setOnClickListener(navClickListener);

        shareButton = findViewById(R.id.frmShare);
        shareButton.setOnClickListener(actionClickListener);

        // The layout's download slot is reused as the delete button by swapping its icon and
        // label.
        TextView imgDownload = findViewById(R.id.imgDownload);
        imgDownload.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_myideas_delete_image, 0, 0);
        imgDownload.setText(R.string.btn_del);
        deleteButton = findViewById(R.id.frmDownload);
        deleteButton.setOnClickListener(actionClickListener);

        wallpaperButton = findViewById(R.id.frmSetAsWallpaper);
        wallpaperButton.setOnClickListener(actionClickListener);

        fullImageView = findViewById(R.id.imgFullPhoto);

        // The scaler wraps the image view to add zoom; its zoom is reset each time a load
        // completes.
        imageZoomer = new ImageViewScaler(fullImageView);
        imageZoomer.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        // 0 selects initial display: the refresh runs after onCreate returns and then shows the
        // start photo.
        loadImageAt(0);

        loadBannerAd();
        loadInterstitialAd();

    }

    private void initImageLoader() {
        try {
            // Uses Universal Image Loader's shared singleton; a failure here is only logged.
            imageLoader = ImageLoader.getInstance();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    private void dismissDeleteDialog() {
        try {
            // Dismisses if visible, then cancels and drops the reference so a second call does
            // nothing.
            if (this.deleteDialog != null) {
                if (this.deleteDialog.isShowing()) {
                    this.deleteDialog.dismiss();
                }

                this.deleteDialog.cancel();
                this.deleteDialog = null;
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    public void showDeleteDialog(final String deleteFilePath) {
        try {
            dismissDeleteDialog();

            AlertDialog.Builder builder = null;
            builder = new AlertDialog.Builder(AppUtils.createThemedContext(getActivity()));

            String title = getString(R.string.image_delete_title);
            builder.setTitle(title);
            String message = getString(R.string.image_delete_msg);
            builder.setMessage(message);

            builder.setCancelable(true);

            // The lambda keeps the path passed in, not currentPath, so the file deleted is the one
            // that was shown when the dialog opened.
            final MyGalleryImageViewsActivity activity = this;
            builder.setPositiveButton(R.string.btn_del,
                    (dialog, whichButton) -> activity.confirmDelete(deleteFilePath, dialog, whichButton));

            builder.setNegativeButton(R.string.btn_cancel, MyGalleryImageViewsActivity::dismissQuietly);

            this.deleteDialog = builder.create();
            this.deleteDialog.show();

            // Button colors are set after show(), because getButton only returns the buttons once
            // the dialog has been shown.
            this.deleteDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(
                    ContextCompat.getColor(getActivity(), R.color.bg_theme_system)
            );

            this.deleteDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(
                    ContextCompat.getColor(getActivity(), R.color.txt_light_gray)
            );
        } catch (Exception e) {
            Logger.logException(e);
        }

    }

    /**
     * Removes the file through AppUtils, sets RESULT_OK for the activity that started this one,
     * then reloads the list in delete mode.
     */
    private void confirmDelete(String filePathToDelete, DialogInterface dialog, int whichButton) {
        try {
            if (dialog != null) {
                dialog.dismiss();
            }

            File fileToDelete = new File(filePathToDelete);
            AppUtils.removeFromDownload(getActivity(), fileToDelete);

            setResult(Activity.RESULT_OK);

            // 1 selects delete mode in refreshImages, which hands off to handleBackNavigation once
            // the shorter list has been read.
            loadImageAt(1);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Negative-button handler; it only closes the dialog, and any exception from dismiss is logged
     * instead of thrown.
     */
    private static void dismissQuietly(DialogInterface dialog, int whichButton) {
        if (dialog != null) {
            try {
                dialog.dismiss();
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    /**
     * Runs after a delete, once totalCount reflects the shorter list while currentPosition still
     * holds the removed photo's index.
     */
    private void handleBackNavigation() {

        // Example: with three photos at index 2, the delete leaves totalCount 2, equal to the
        // position, so the view steps back to index 1; at index 1 of three, totalCount 2 differs
        // and the position is not 0, so it steps to index 0; deleting the only photo makes
        // totalCount 0 and backs out.
        if (this.currentPosition == this.totalCount) {
            // last element was removed
            if (this.totalCount == 0) {
                // no image left
                getActivity().onBackPressed();

            } else {
                // go back to the new last image
                showPreviousImage();
            }

        } else {
            // When the photo at index 0 was removed, the one that moved into index 0 is reloaded in
            // place, whether or not others follow it.
            if (this.currentPosition == 0) {
                // 1st element was removed; the next one is now at index 0
                loadCurrentImage();


                onUserAction();
            } else {
                // middle element removed, so go to previous image
                showPreviousImage();
            }
        }
    }

    private void showNextImage() {
        // Does nothing on the last photo; with an empty list totalCount - 1 is -1, so no move
        // happens.
        if (this.currentPosition < (this.totalCount - 1)) {
            // able to go next
            this.currentPosition++;
            loadCurrentImage();
            onUserAction();
        }
    }

    private void showPreviousImage() {
        // Does nothing at index 0, so the position never goes negative.
        if (this.currentPosition > 0) {
            // able to go previous
            this.currentPosition--;
            loadCurrentImage();
            onUserAction();
        }
    }

    /**
     * Created during activity construction on the main thread, so posted work runs on that
     * thread's queue.
     */
    Handler handler = new Handler();

    /**
     * The argument is a mode rather than an index: 0 shows the photo at currentPosition, 1 runs
     * post-delete navigation, and any other value only refreshes the list. The spinner shows at
     * once and the list is re-read on a later pass of the main looper.
     */
    public void loadImageAt(final int position) {
        showProgress(true);

        final MyGalleryImageViewsActivity activity = this;
        handler.post(() -> activity.refreshImages(position));
    }

    private void refreshImages(int position) {

        this.imagePaths.clear();
        // Without storage permission the list stays empty, totalCount becomes 0 and no photo is
        // shown.
        if (isStoragePermitted()) {
            this.imagePaths.addAll(AppUtils.listSavedPhotos());
        }

        this.totalCount = imagePaths.size();
        Logger.logDebug(logTag, "total:" + this.totalCount);

        // The spinner is hidden before loading starts; displayImage shows it again while the
        // bitmap loads.
        showProgress(false);

        if (position == 1) {
            // just removed a photo
            handleBackNavigation();
        } else if (position == 0) {
            // just created, so show the start image
            loadCurrentImage();

        }
    }


    private void showProgress(boolean show) {
        if (show) {
            try {
                // Built once and reused; the isShowing checks keep repeated show or hide calls
                // from stacking.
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

    private void loadCurrentImage() {
        try {
            Logger.logDebug(logTag, "filelist.size():" + imagePaths.size());
            // An index past the end, such as a start extra beyond the list, leaves currentPath and
            // the view unchanged.
            if (imagePaths.size() > this.currentPosition) {
                currentPath = imagePaths.get(this.currentPosition);

                displayImage();
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    private void displayImage() {

        // Clears the old picture first so the previous photo is not visible while the new one
        // loads.
        this.fullImageView.setImageResource(android.R.color.transparent);
        this.fullImageView.setImageBitmap(null);

        Logger.logDebug(logTag, "required_height:file:///" + currentPath);
        // Action buttons are disabled when loading starts and re-enabled only in
        // onLoadingComplete, so after a failed or cancelled load they stay disabled until another
        // photo loads.
        imageLoader.displayImage("file:///" + currentPath, fullImageView, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                showProgress(true);
                disableActionButtons();
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                try {
                    showProgress(false);
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                try {
                    showProgress(false);
                    messageHelper.showToast(getActivity(), getString(R.string.msg_fail_to_load_image));
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                try {
                    showProgress(false);

                    // Zoom and pan from the previous photo are reset so the new bitmap starts
                    // fitted with CENTER_INSIDE.
                    imageZoomer.resetZoom();
                    imageZoomer.update();
                    enableActionButtons();
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }
        });
    }

    private void enableActionButtons() {
        deleteButton.setEnabled(true);
        wallpaperButton.setEnabled(true);
        shareButton.setEnabled(true);
    }

    private void disableActionButtons() {
        deleteButton.setEnabled(false);
        wallpaperButton.setEnabled(false);
        shareButton.setEnabled(false);
    }

    View.OnClickListener actionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            boolean operationComplete = false;
            // Without storage permission the tap only asks for permission; the user has to tap
            // again after granting it.
            if (!isStoragePermitted()) {
                operationComplete = true;

                requestStoragePermission(Keys.requestCodePermission);
            }

            if (operationComplete) {
                return;
            }

            if (currentPath == null) {
                return;
            }

            // Buttons are matched by identity against the fields set in onCreate.
            if (view == deleteButton) {
                // The confirmation is only offered when the file still exists on disk.
                if (AppUtils.fileExists(currentPath)) {
                    showDeleteDialog(currentPath);
                }
            } else if (view == wallpaperButton) {
                setCurrentAsWallpaper();
            } else if (view == shareButton) {
                shareCurrentImage();
            }
        }
    };

    View.OnClickListener navClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view == nextButton) {
                showNextImage();
            } else if (view == previousButton) {
                showPreviousImage();
            }
        }
    };

    /**
     * Offline, a settings dialog is shown and nothing is shared; otherwise a missing file gives a
     * toast and an existing one opens the in-app picker of target apps.
     */
    public void shareCurrentImage() {
        // if not a valid file path, show a toast
        boolean isOnline = AppUtils.isNetworkAvailable(getActivity());
        if (!isOnline) {
            messageHelper.showSettingsDialog(getActivity(), getString(R.string.connection_title),
                    getString(R.string.connection_not_available), false);
        } else {
            if (!AppUtils.fileExists(currentPath)) {
                String message = getString(R.string.msg_fail_to_load_image);
                messageHelper.showToast(getActivity(), message);
            } else if (currentPath != null && currentPath.length() > 0) {
                showShareDialog(getActivity(), currentPath);
            }
        }
    }


    private void setCurrentAsWallpaper() {
        // if not a valid file path, show a toast
        if (!AppUtils.fileExists(currentPath)) {
            String message = getString(R.string.msg_fail_to_load_image);
            messageHelper.showToast(getActivity(), message);
        } else if (currentPath != null && currentPath.length() > 0) {
            // set_wallpaper is a marker, not a package; launchShareIntent checks for it and builds
            // an attach-data chooser instead of a send intent.
            shareToPackage(getActivity(), currentPath, "set_wallpaper");
        }
    }


    public void showShareDialog(final Activity activity,String path) {


        // The MIME subtype is the text after the last dot, e.g. /x/a.png gives .png, then png,
        // then image/png; the path must contain a dot, since lastIndexOf then returns -1 and
        // substring(-1) throws.
        String picUriExtension = path.substring(path.lastIndexOf("."));
        picUriExtension = picUriExtension.replace(".","");
        Log.e(logTag,"picUri extension : "+ picUriExtension);

        Intent intentShareFile = new Intent(Intent.ACTION_SEND);

        File fileWithinMyDir = new File(path);

        // This intent is only used to ask the package manager which apps accept an image send; the
        // actual share goes through shareToPackage.
        intentShareFile.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(fileWithinMyDir));

        intentShareFile.putExtra(Intent.EXTRA_TEXT,activity.getString(R.string.app_name));
        intentShareFile.putExtra(Intent.EXTRA_SUBJECT,activity.getString(R.string.app_name));



        intentShareFile.setType("image/" + picUriExtension);

        intentShareFile.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        final PackageManager packageManager = activity.getPackageManager();


        final ArrayList<AppDetails> appList = new ArrayList<AppDetails>();
        // Each matching activity becomes one row with its package name, label and icon, so an app
        // with several matching activities appears once per activity.
        List<ResolveInfo> resInfo = packageManager.queryIntentActivities(intentShareFile, 0);





        for (int i = 0; i < resInfo.size(); i++) {


            AppDetails appDetails = new AppDetails();
            ResolveInfo ri = resInfo.get(i);
            appDetails.packagename = ri.activityInfo.packageName;
            appDetails.app_name =  (String) ri.loadLabel(activity.getPackageManager()) ;
            appDetails.drawable =  ri.loadIcon(activity.getPackageManager()) ;
            appList.add(appDetails);
        }

        // All view setup below runs only when the dialog has a window; otherwise the dialog is
        // never shown.
        final Dialog dialog = new Dialog(activity);
        Window window = dialog.getWindow();

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (window != null) {
        window.setBackgroundDrawableResource(android.R.color.transparent);
            dialog.setContentView(R.layout.list_default_share_apps);

        TextView dialogtitle = window.findViewById(R.id.dialogtitle);

        dialogtitle.setText(R.string.lbl_share_image_via);

        RecyclerView slistView= window.findViewById(R.id.list_share_apps);


        LinearLayoutManager layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        slistView.setLayoutManager(layoutManager);
        slistView.setHasFixedSize(true);

        ShareAppsAdapter adapter = new ShareAppsAdapter();
        slistView.setAdapter(adapter);
        adapter.setApps(appList);

        final MyGalleryImageViewsActivity gallery = this;
            // A tap sends the file to that app's package and closes the picker.
            adapter.setOnItemClickListener(appDetails -> gallery.shareWithApp(activity, path, dialog, appDetails));

        // On dismiss the app list, adapter and recycler are emptied, so they no longer hold the
        // loaded icons.
        dialog.setOnDismissListener(dialog1 -> onShareDialogDismissed(appList, adapter, slistView, dialog1));

        dialog.show();

        // The size is set after show() to 90% of the screen in each direction, e.g. 1080x1920
        // pixels gives 972x1728.
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int screenwidth = displaymetrics.widthPixels;
        int screenheight = displaymetrics.heightPixels;
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(window.getAttributes());
        layoutParams.width = (int) (screenwidth * .9f);
        layoutParams.height = (int) (screenheight * .9f);
        window.setAttributes(layoutParams);
        }



    }

    private void shareWithApp(Activity activity,String picPath, Dialog dialog, AppDetails appDetails){
        shareToPackage(activity,picPath, appDetails.packagename);
        dialog.dismiss();

    }
    private static void onShareDialogDismissed(ArrayList appList, ShareAppsAdapter adapter, RecyclerView slistView, DialogInterface dialog1){
        try {
            appList.clear();
            adapter.clear();
            slistView.removeAllViews();
            slistView.setAdapter(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called from the share picker with a real package name and from the wallpaper action with the
     * set_wallpaper marker.
     */
    public void shareToPackage(final Activity activity, final String picPath, String packageName) {
        boolean isOnline = AppUtils.isNetworkAvailable(getActivity());
        if (!isOnline) {
            messageHelper.showSettingsDialog(getActivity(), getString(R.string.connection_title),
                    getString(R.string.connection_not_available), false);
        } else {

            // The scan runs through runAfterAd, which is defined in the base activity. The scanner
            // callback then hops back to the UI thread in onMediaScanned.
            this.runAfterAd(() -> scanAndShare(picPath, activity, packageName));
        }
    }

    private void scanAndShare(String picPath, final Activity activity, final String packageName){
        try {
            File mediaFile = new File(picPath);
            // Only regular files are scanned; a missing path or a directory leads to no share and
            // no message.
            if (mediaFile.isFile()) {
                // The scanner callback supplies the file's media URI, which the share intents
                // carry instead of a file URI.
                final MyGalleryImageViewsActivity gallery = this;
                // Use MediaScannerConnection to scan file first.
                MediaScannerConnection.scanFile(
                        activity,
                        new String[]{mediaFile.toString()},
                        null,
                        (path, uri) -> gallery.onMediaScanned(activity, packageName, path, uri));
            }
        } catch (Exception e) {
            Logger.logException(e);
            messageHelper.showToast(activity, activity.getString(R.string.msg_fail_to_load_image));
        }
    }

    private void onMediaScanned(final Activity activity, final String packageName, final String path, final Uri uri){
        try {
            final MyGalleryImageViewsActivity gallery = this;
            // Activities, the clipboard and toasts are used from the UI thread, so the whole
            // intent step is posted there.
            activity.runOnUiThread(() -> gallery.launchShareIntent(uri, path, packageName, activity));
        } catch (Exception e) {
            Logger.logException(e);
            messageHelper.showToast(activity, activity.getString(R.string.msg_fail_to_load_image));
        }
    }

    private void launchShareIntent(Uri uri, String picPath, String packageName, Activity activity) {
        Logger.logDebug(logTag, "picUri : " + uri);
        Logger.logDebug(logTag, "picPath : " + picPath);

        // The MIME subtype is derived as in showShareDialog, from the text after the last dot;
        // every intent below is started with Keys.requestCodeShare.
        String picUriExtension = picPath.substring(picPath.lastIndexOf("."));
        picUriExtension = picUriExtension.replace(".","");

        Logger.logDebug(logTag, "picUri extension : " + picUriExtension);

        // For the wallpaper marker, ACTION_ATTACH_DATA is wrapped in a chooser; if no activity
        // resolves the chooser, the image is opened with ACTION_VIEW instead.
        if (packageName != null && packageName.length() != 0 && packageName.equalsIgnoreCase("set_wallpaper")) {
            try {
                Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.setDataAndType(uri, "image/" + picUriExtension);
                intent.putExtra("mimeType", "image/" + picUriExtension);
                Intent chooserIntent = Intent.createChooser(intent, "Set as:");
                boolean isChoosserVisible = false;


                PackageManager manager = getPackageManager();
                // MATCH_DEFAULT_ONLY limits the check to activities that accept implicit intents.
                List<ResolveInfo> choices = manager.queryIntentActivities(
                        chooserIntent, PackageManager.MATCH_DEFAULT_ONLY);
                if (choices.size() > 0) {
                    isChoosserVisible = true;
                }

                if (isChoosserVisible) {
                    activity.startActivityForResult(chooserIntent, Keys.requestCodeShare);
                } else {
                    Intent intentS = new Intent();
                    intentS.setAction(Intent.ACTION_VIEW);
                    intentS.setDataAndType(uri, "image/" + picUriExtension);
                    activity.startActivityForResult(intentS, Keys.requestCodeShare);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // copy caption
            try {
                // For every target except com.whatsapp (case ignored), the share message is copied
                // to the clipboard and a toast says so, before any intent is started.
                if (packageName != null && !packageName.equalsIgnoreCase("com.whatsapp")) {
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(Activity.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText(activity.getString(R.string.app_name),
                            ShareUtils.getShareMessage(activity));
                    assert clipboard != null;
                    clipboard.setPrimaryClip(clip);

                    String caption_copied_to_clipboard = activity.getString(R.string.msg_caption_copied);
                    messageHelper.showToast(activity, caption_copied_to_clipboard);
                }
            } catch (Exception e) {
                Logger.logException(e);
            }

            if (packageName != null && packageName.length() != 0) {
                // Packages starting with com.facebook get ACTION_SEND_MULTIPLE with a one-item URI
                // list and no text or subject extras.
                if (packageName.startsWith("com.facebook")) {
                    // facebook
                    try {
                        ArrayList<Uri> imageUris = new ArrayList<Uri>();
                        imageUris.add(uri);

                        final Intent shareIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                        shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);

                        shareIntent.setType("image/" + picUriExtension);

                        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        shareIntent.setPackage(packageName);
                        activity.startActivityForResult(shareIntent, Keys.requestCodeShare);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        // Other apps get a single ACTION_SEND restricted to the chosen package,
                        // with the share message as text and the app name as subject.
                        Intent share = new Intent(Intent.ACTION_SEND);
                        share.putExtra(Intent.EXTRA_STREAM, uri);
                        share.putExtra(Intent.EXTRA_TEXT, ShareUtils.getShareMessage(activity));
                        share.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name));
                        share.setType("image/" + picUriExtension);
                        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        share.setPackage(packageName);
                        activity.startActivityForResult(share, Keys.requestCodeShare);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            } else {
                // A null or empty package falls back to opening the image in a viewer.
                try {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setDataAndType(uri, "image/" + picUriExtension);
                    activity.startActivityForResult(intent, Keys.requestCodeShare);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
