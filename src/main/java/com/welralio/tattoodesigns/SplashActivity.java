/*
 * Runs the app's home screen. It shows buttons for camera, gallery, own work, ideas, rate, share
 * and feedback, plus a horizontal row of other apps, all configured from a server response that is
 * cached in preferences. onCreate either reuses that cached response through parseAppData or posts
 * tokenCheckRunnable, which gets an FCM token, downloads fresh data in fetchAppData, stores it in
 * AppDataCallback and applies it in parseAppData. Images move from the camera (request 222), the
 * system picker (333) or the body gallery (314) into photoFile, then through CropActivity (218)
 * and processImage into the editor (9824), and each step first passes a storage-permission check.
 * The preference key "rateus_count" holds the rate prompt's state across launches, while
 * regIdTried and appDataRequested keep the token retry and the download to one each per activity
 * instance.
 */
package com.welralio.tattoodesigns;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.objects.MetaDataCategory;
import com.android.objects.MoreAppData;
import com.android.objects.ResponseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norsalix.tattoo.learn.draw.maker.tattoos.designs.girls.boys.men.R;
import com.norsalix.tattoo.learn.draw.maker.tattoos.designs.girls.boys.men.adsettings.AdConfig;
import com.norsalix.tattoo.learn.draw.maker.tattoos.designs.girls.boys.men.adsettings.AppUtils;
import com.norsalix.tattoo.learn.draw.maker.tattoos.designs.girls.boys.men.adsettings.ClickThrottle;
import com.norsalix.tattoo.learn.draw.maker.tattoos.designs.girls.boys.men.adsettings.FilePathResolver;
import com.norsalix.tattoo.learn.draw.maker.tattoos.designs.girls.boys.men.adsettings.Keys;
import com.norsalix.tattoo.learn.draw.maker.tattoos.designs.girls.boys.men.adsettings.Logger;
import com.norsalix.tattoo.learn.draw.maker.tattoos.designs.girls.boys.men.adsettings.ShareUtils;
import com.norsalix.tattoo.learn.draw.maker.tattoos.designs.girls.boys.men.adapters.MoreAppsAdapter;
import com.google.android.gms.tasks.Task;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.norsalix.tattoo.learn.draw.maker.tattoos.designs.girls.boys.men.database.WallpaperDatabase;
import com.norsalix.tattoo.learn.draw.maker.tattoos.designs.girls.boys.men.net.TattooRequests;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class SplashActivity extends LocalBaseActivity {

    private String logTag = "SplashActivity";

    /**
     * The image the crop step opens. openCamera sets it before capture, and the camera and picker
     * results overwrite it with a path resolved from the returned Uri when needed.
     */
    File photoFile;
    // The crop result that waits for the storage permission before the editor opens.
    private String pendingImagePath, pendingCropPath;
    /**
     * buttonClickListener tells these apart by reference, so every button needs its own field
     * here.
     */
    private TextView cameraButton, galleryButton, myWorkButton, myIdeasButton, rateButton, shareButton, feedbackButton;
    private ImageLoader imageLoader;
    private MoreAppsAdapter moreAppsAdapter;
    private RecyclerView moreAppsList;

    /**
     * scheduleRateUs posts this with a 1000 ms delay; button clicks, the update dialog and
     * onDestroy remove it so no prompt opens late.
     */
    Runnable rateUsRunnable = () -> showRateUsIfDue();
    private AlertDialog rateUsDialog;
    private ProgressDialog progressDialog;
    private AsyncHttpClient httpClient;

    /**
     * Becomes true after the first token completion, either when a non-empty token is saved or
     * when the single retry is scheduled. A second failed completion therefore does not schedule
     * another retry.
     */
    boolean regIdTried = false;
    Runnable tokenCheckRunnable = new Runnable() {
        @Override
        public void run() {
            // Removing its own pending posts first means a duplicate post queued by onCreate, a
            // result handler or the retry cannot run the flow a second time.
            handler.removeCallbacks(tokenCheckRunnable);
            Logger.logDebug(logTag, "FCM PackageName: " + getPackageName() + "\nToken : " + AppUtils.getString(getActivity(), Keys.fcmTokenKey, ""));
            if (AppUtils.isNetworkAvailable(getActivity())) {
                initFcmTokenFlow();
            } else {
                // Offline with a cached response, the stored copy is applied without a download.
                // This key must match the one AppDataCallback.onSuccess writes.
                if (AppUtils.getString(getActivity(), "last_responce_data", "").length() != 0) {
                    parseAppData(false);
                } else {
                    dialogHelper.showSettingsDialog(getActivity(), getString(R.string.connection_title), getString(R.string.connection_not_available), true);
                }
            }
        }
    };

    /**
     * Guards fetchAppData so it is called once per activity instance from onFcmTokenComplete, even
     * though that method can complete twice because of the retry.
     */
    boolean appDataRequested = false;
    /**
     * One list kept for the activity's lifetime. parseAppData refills it and onDestroy empties it.
     */
    private ArrayList<MoreAppData> moreAppDatas = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        setActivity(SplashActivity.this);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        updateDataIfNeeded();
        initImageLoader();
        cameraButton = findViewById(R.id.img_camera);
        galleryButton = findViewById(R.id.img_gallery);
        myWorkButton = findViewById(R.id.img_my_work);
        myIdeasButton = findViewById(R.id.img_my_ideas);
        rateButton = findViewById(R.id.img_rate);
        shareButton = findViewById(R.id.img_share);
        feedbackButton = findViewById(R.id.img_feedback);
        cameraButton.setOnClickListener(buttonClickListener);
        galleryButton.setOnClickListener(buttonClickListener);
        myWorkButton.setOnClickListener(buttonClickListener);
        myIdeasButton.setOnClickListener(buttonClickListener);
        rateButton.setOnClickListener(buttonClickListener);
        shareButton.setOnClickListener(buttonClickListener);
        feedbackButton.setOnClickListener(buttonClickListener);

        moreAppsList = findViewById(R.id.list_more_apps);
        // Horizontal, not reversed, so the other-apps row scrolls sideways from left to right.
        LinearLayoutManager horizontalLayoutManagaer = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        moreAppsList.setLayoutManager(horizontalLayoutManagaer);
        moreAppsAdapter = new MoreAppsAdapter(imageLoader);
        moreAppsList.setAdapter(moreAppsAdapter);
        // The index is passed through but openMoreApp reads the app from the clicked view's tag
        // instead.
        moreAppsAdapter.setOnItemClickListener((index, view) -> openMoreApp(index, view));

        TextView txtPrivacyPolicy = findViewById(R.id.txt_privacy_policy);
        try {
            String str = getString(R.string.privacy_policy);
            SpannableString ss = new SpannableString(str);
            UnderlineSpan uSpan = new UnderlineSpan();
            // The span runs from 0 to str.length(), so the whole privacy-policy label is
            // underlined.
            ss.setSpan(uSpan, 0, str.length(), 0);
            txtPrivacyPolicy.setText(ss);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        txtPrivacyPolicy.setOnClickListener(view -> openPrivacyPolicy(view));

        // Reuse the cached response while it is younger than the configured interval
        if (AppUtils.getString(getActivity(), "last_responce_data", "").length() != 0 && AppUtils.getString(getActivity(), Keys.fcmTokenKey, "").length() != 0) {
            // A missing stamp reads as "0", which makes the difference large and sends the flow to
            // a refetch.
            String last_update = AppUtils.getString(getActivity(), "last_responce_update_date", "0");
            String current_update = "" + System.currentTimeMillis();
            long hour_different = AppUtils.parseLongDifference(last_update, current_update);
            Logger.logDebug(logTag, "last_update:" + last_update);
            Logger.logDebug(logTag, "current_update:" + current_update);
            Logger.logDebug(logTag, "hour_different:" + hour_different);
            // The default interval is 1*60*60*1000 = 3,600,000, the number of milliseconds in an
            // hour. The cache is reused only when the difference is above 0 and below the
            // interval, so a zero or negative difference also refetches.
            if (hour_different < AppUtils.getLong(getActivity(), "last_update_data_interval", 1 * 60 * 60 * 1000) && hour_different > 0) {
                parseAppData(false);
            } else {
                handler.removeCallbacks(tokenCheckRunnable);
                // The 100 ms delay lets onCreate finish before the token and download flow starts
                // on the handler.
                handler.postDelayed(tokenCheckRunnable, 100);
            }
        } else {
            // Either no response or no token is stored, so the cache cannot be used. Clearing the
            // token on a version change lands here.
            handler.removeCallbacks(tokenCheckRunnable);
            handler.postDelayed(tokenCheckRunnable, 100);
        }
    }

    /**
     * position is unused. Without a tag on the view the tap does nothing, and offline the settings
     * dialog opens instead of the store.
     */
    private void openMoreApp(int position, View view) {
        MoreAppData moreAppData = (MoreAppData) view.getTag();
        if (moreAppData != null) {
            if (!AppUtils.isNetworkAvailable(getActivity())) {
                dialogHelper.showSettingsDialog(getActivity(), getString(R.string.connection_title), getString(R.string.connection_not_available), false);
                return;
            }
            try {
                // An app that is not installed opens its store listing. An installed one is
                // launched directly.
                if (!AppUtils.isAppInstalled(getActivity(), moreAppData.package_name)) {
                    ShareUtils.openStoreListing(getActivity(), moreAppData.package_name);
                } else {
                    ShareUtils.launchPackage(getActivity(), moreAppData.package_name);
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    private void openPrivacyPolicy(View view) {
        try {
            Intent intent = new Intent(getActivity(), WebViewActivity.class);
            intent.putExtra("web_url", getString(R.string.privacy_policy_url));
            // No branch in onActivityResult handles request 108, so returning from the web view
            // has no effect here.
            startActivityForResult(intent, 108);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    private void initImageLoader() {
        try {
            // Universal Image Loader's shared instance. The same instance is handed to the adapter
            // and cleared in updateDataIfNeeded.
            imageLoader = ImageLoader.getInstance();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    public void onCameraClicked() {
        if (!isStoragePermitted()) {
            // Each permission request code maps back to this same action in
            // onRequestPermissionsResult, so a grant reruns the click.
            requestStoragePermission(Keys.cameraPermissionRequestCode);
        } else {
            openCamera();
        }
    }


    public void onGalleryClicked() {
        if (!isStoragePermitted()) {
            requestStoragePermission(Keys.galleryPermissionRequestCode);
        } else {
            // The body-part gallery is offered only when cached meta_data exists and the device is
            // online. Otherwise the system picker opens.
            if (AppUtils.getString(getActivity(), "meta_data", "").length() != 0 && AppUtils.isNetworkAvailable(getActivity())) {
                String metaData = AppUtils.getString(getActivity(), "meta_data", "");
                Logger.logDebug(logTag, "meta_data:" + metaData);
                try {
                    JSONObject jsonObject = new JSONObject(metaData);
                    // The body_parts key must be present and non-null, and the parsed
                    // MetaDataCategory must hold at least one entry, before BodyGalleryActivity is
                    // used.
                    if (!jsonObject.isNull("body_parts")) {
                        Type type = new TypeToken<MetaDataCategory>() {
                        }.getType();
                        Gson jsonParser = new Gson();
                        MetaDataCategory response = jsonParser.fromJson(metaData, type);
                        if (response != null && response.bodyPartsDatas != null && !response.bodyPartsDatas.isEmpty()) {
                            runAfterAd(() -> openBodyGallery());
                        } else {
                            openGallery();
                        }
                    } else {
                        openGallery();
                    }
                } catch (Exception e) {
                    Logger.logException(e);
                }
            } else {
                openGallery();
            }
        }
    }

    private void openBodyGallery() {
        Intent intent = new Intent(getActivity(), BodyGalleryActivity.class);
        // Request 314 comes back either with body_parts_path or with crop_path and image_path.
        // onActivityResult handles both.
        startActivityForResult(intent, 314);
    }


    public void onMyWorkClicked() {
        if (!isStoragePermitted()) {
            requestStoragePermission(Keys.myWorkPermissionRequestCode);
        } else {
            runAfterAd(() -> openMyGallery());
        }
    }

    private void openMyGallery() {
        Intent intent = new Intent(getActivity(), MyGalleryActivity.class);
        // A return with Keys.myGalleryRequestCode counts toward the rate prompt in
        // onActivityResult.
        startActivityForResult(intent, Keys.myGalleryRequestCode);
    }

    public void onMyIdeasClicked() {
        if (!isStoragePermitted()) {
            requestStoragePermission(Keys.myIdeasPermissionRequestCode);
        } else {
            runAfterAd(() -> openDashboard());
        }
    }

    private void openDashboard() {
        Intent intent = new Intent(getActivity(), DashboardActivity.class);
        startActivityForResult(intent, Keys.dashboardRequestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        // grantResults is not read. Each branch checks isStoragePermitted again and, if it passes,
        // replays the action that asked. A denial does nothing.
        if (requestCode == Keys.myWorkPermissionRequestCode) {
            if (isStoragePermitted()) {
                onMyWorkClicked();
            }
        } else if (requestCode == Keys.myIdeasPermissionRequestCode) {
            if (isStoragePermitted()) {
                onMyIdeasClicked();
            }
        } else if (requestCode == Keys.galleryPermissionRequestCode) {
            if (isStoragePermitted()) {
                onGalleryClicked();
            }
        } else if (requestCode == Keys.cameraPermissionRequestCode) {
            if (isStoragePermitted()) {
                onCameraClicked();
            }
        } else if (requestCode == Keys.editorPermissionRequestCode) {
            if (isStoragePermitted()) {
                // Uses the paths processImage saved before it asked for permission.
                processImage(pendingImagePath, pendingCropPath);
            }
        }
    }

    View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Pending rate and token runnables are removed before navigating, so neither can open
            // a dialog over the next screen.
            handler.removeCallbacks(rateUsRunnable);
            handler.removeCallbacks(tokenCheckRunnable);
            try {
                // Any progress, helper or rate dialog still showing is closed first so the chosen
                // action is not hidden behind it.
                showProgress(false);
                dialogHelper.dismissDialog();
                dismissRateUsDialog();
            } catch (Exception e) {
                Logger.logException(e);
            }
            if (v == cameraButton) {
                onCameraClicked();
            } else if (v == galleryButton) {
                onGalleryClicked();
            } else if (v == myWorkButton) {
                onMyWorkClicked();
            } else if (v == myIdeasButton) {
                onMyIdeasClicked();
            } else if (v == rateButton) {
                onRateClicked();
            } else if (v == shareButton) {
                onShareClicked();
            } else if (v == feedbackButton) {
                onFeedbackClicked();
            }
        }
    };

    /**
     * Runs before initImageLoader and before the cache checks in onCreate. Clearing the token here
     * makes the cache test in onCreate fail, so a new version always refetches.
     */
    public void updateDataIfNeeded() {
        // First launch of this version: clear cached data once
        if (AppUtils.getBoolean(getActivity(), Keys.updateVersionPrefix + AppUtils.getVersionCode(getActivity()), true)) {
            // The flag key is the prefix followed by the version code, so each new version code
            // starts with the default true and clears the caches exactly once.
            AppUtils.saveBoolean(getActivity(), Keys.updateVersionPrefix + AppUtils.getVersionCode(getActivity()), false);
            Logger.logDebug(logTag, "checkForUpdate");
            try {
                AppUtils.saveString(getActivity(), Keys.fcmTokenKey, "");
                // Empties the local database along with the image caches so nothing from the old
                // version is reused.
                WallpaperDatabase db = new WallpaperDatabase(getActivity());
                db.clearAll();
                ImageLoader imageLoader = ImageLoader.getInstance();
                if (imageLoader != null) {
                    imageLoader.clearMemoryCache();
                    imageLoader.clearDiskCache();
                    imageLoader.clearDiscCache();
                    // The clear date is stored as dd-MM-yyyy. The else branch compares against it
                    // on later launches.
                    AppUtils.saveString(getActivity(), "last_user_update", AppUtils.formatDate(new Date().getTime(), "dd-MM-yyyy"));
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        } else {
            // A missing stamp falls back to a default past date, so the day difference exceeds the
            // threshold and the caches are cleared.
            String last_update = AppUtils.getString(getActivity(), "last_user_update", "01-01-2016");
            String current_update = AppUtils.formatDate(new Date().getTime(), "dd-MM-yyyy");
            // Both dates are converted to yyyy-MM-dd before daysBetween compares them.
            int day_different = AppUtils.daysBetween(AppUtils.reformatDate(last_update, "dd-MM-yyyy", "yyyy-MM-dd"), AppUtils.reformatDate(current_update, "dd-MM-yyyy", "yyyy-MM-dd"));
            Logger.logDebug(logTag, "last_update:" + last_update);
            Logger.logDebug(logTag, "current_update:" + current_update);
            Logger.logDebug(logTag, "day_different:" + day_different);
            // The default threshold is 2*1 = 2 days, and it must be exceeded. A stamp 3 days old
            // gives 3 > 2 and clears; a stamp 2 days old does not.
            if (day_different > AppUtils.getInt(getActivity(), "clear_data_count", 2 * 1)) {
                try {
                    WallpaperDatabase db = new WallpaperDatabase(getActivity());
                    db.clearAll();
                    ImageLoader imageLoader = ImageLoader.getInstance();
                    if (imageLoader != null) {
                        imageLoader.clearMemoryCache();
                        imageLoader.clearDiskCache();
                        imageLoader.clearDiscCache();
                        // The date is restamped only when the image loader exists. Without it the
                        // threshold stays exceeded and clearing repeats on every launch.
                        AppUtils.saveString(getActivity(), "last_user_update", AppUtils.formatDate(new Date().getTime(), "dd-MM-yyyy"));
                    }
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }
        }
    }

    public void openCamera() {
        try {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // Keeps the camera screen out of the recents list.
            intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            intent.putExtra(MediaStore.EXTRA_FINISH_ON_COMPLETION, true);
            // The target file is created before capture, and handleCapturedImage later checks that
            // it exists.
            photoFile = AppUtils.createImageFile();
            Uri photoURI;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Logger.logDebug(logTag, "SDK >= N " + Build.VERSION_CODES.N);
                photoURI = FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".provider", photoFile);
            } else {
                Logger.logDebug(logTag, "SDK: " + Build.VERSION.SDK_INT);
                photoURI = Uri.fromFile(photoFile);
            }
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
            // Request 222 is handled in onActivityResult and falls back to the returned data Uri
            // if photoFile is missing.
            startActivityForResult(intent, 222);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    public void openGallery() {
        try {
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            startActivityForResult(intent, 333);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    public void handleCapturedImage() {
        // A missing or never-written file shows a toast instead of opening the crop screen.
        if (photoFile != null && photoFile.exists()) {
            String fileName = photoFile.getAbsolutePath();
            Logger.logDebug(logTag, "file_path::" + fileName);
            // The path is copied to a local variable so the lambda sees this value even if
            // photoFile changes before it runs.
            runAfterAd(() -> openCropActivity(fileName));
        } else {
            dialogHelper.showToast(getActivity(), getString(R.string.msg_picture_not_exist_in_memory_card));
        }
    }

    private void openCropActivity(String fileName) {
        Intent intent = new Intent(getActivity(), CropActivity.class);
        intent.putExtra("image_uri", fileName);
        // CropActivity returns crop_path and image_path under request 218. Both are required
        // there.
        startActivityForResult(intent, 218);
    }

    private void processImage(String imagePath, String cropPath) {
        // Without permission the two paths are parked in the pending fields and the request uses
        // editorPermissionRequestCode, so onRequestPermissionsResult can resume with the same
        // paths.
        if (!isStoragePermitted()) {
            pendingImagePath = imagePath;
            pendingCropPath = cropPath;
            requestStoragePermission(Keys.editorPermissionRequestCode);
        } else {
            try {
                runAfterAd(() -> openMainActivity(imagePath, cropPath));
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    private void openMainActivity(String imagePath, String cropPath) {
        Intent intent = new Intent(getActivity(), MainActivity.class);
        intent.putExtra("image_path", imagePath);
        intent.putExtra("crop_path", cropPath);
        // Request 9824 is treated as a return from the editor, which counts toward the rate
        // prompt.
        startActivityForResult(intent, 9824);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == 9824 || requestCode == Keys.myGalleryRequestCode) {
            // Back from the editor or the gallery: count towards the rate-us prompt
            if (AppUtils.isNetworkAvailable(getActivity())) {
                // Offline returns do not count toward the prompt and schedule nothing.
                scheduleRateUs();
            }
        } else if (requestCode == 222) {
            if (resultCode == Activity.RESULT_OK) {
                // If the file written for EXTRA_OUTPUT is absent, the Uri in the result is
                // resolved to a file path. A failed resolution leaves photoFile as it was.
                if (photoFile == null || !photoFile.exists()) {
                    if (intent != null && intent.getData() != null) {
                        File file = null;
                        Uri fileUri = intent.getData();
                        Logger.logDebug(logTag, "fileUri Temp : " + fileUri.getPath());
                        String realImagePath = FilePathResolver.getPath(getActivity(), fileUri);
                        if (realImagePath != null && realImagePath.length() != 0) {
                            file = new File(realImagePath);
                            photoFile = file;
                            Logger.logDebug(logTag, "fileUri : " + photoFile.getAbsolutePath());
                        }
                    }
                }
                // Runs whether or not a file was found. handleCapturedImage shows the toast when
                // it is missing.
                handleCapturedImage();
            }
        } else if (requestCode == 333) {
            if (resultCode == Activity.RESULT_OK) {
                // Clearing first keeps a previous camera file from being cropped when the picked
                // Uri cannot be resolved to a path.
                photoFile = null;
                if (intent != null && intent.getData() != null) {
                    File file = null;
                    Uri tmp_fileUri = intent.getData();
                    Logger.logDebug(logTag, "tmp_fileUri : " + tmp_fileUri.getPath());
                    String selectedImagePath = FilePathResolver.getPath(getActivity(), tmp_fileUri);
                    if (selectedImagePath != null && selectedImagePath.length() != 0) {
                        file = new File(selectedImagePath);
                        Logger.logDebug(logTag, "selectedImagePath : " + selectedImagePath);
                        photoFile = file;
                        Logger.logDebug(logTag, "fileUri : " + photoFile.getAbsolutePath());
                    }
                }
                handleCapturedImage();
            }
        } else if (requestCode == 218) {
            if (resultCode == Activity.RESULT_OK) {
                // All four checks must pass; any missing extra ends the handling silently. Empty
                // strings are rejected just below.
                if (intent == null || intent.getExtras() == null || !intent.getExtras().containsKey("crop_path") || !intent.getExtras().containsKey("image_path")) {
                    return;
                }
                String cropPath = intent.getStringExtra("crop_path");
                String imagePath = intent.getStringExtra("image_path");

                if (cropPath == null || cropPath.length() == 0) {
                    return;
                }
                if (imagePath == null || imagePath.length() == 0) {
                    return;
                }
                Logger.logDebug(logTag, "crop_path::" + cropPath);
                Logger.logDebug(logTag, "image_path::" + imagePath);
                try {
                    processImage(imagePath, cropPath);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (requestCode == 212) {
            // Any return from request 212, whatever its result code, retries the token and data
            // flow after 1000 ms.
            handler.removeCallbacks(tokenCheckRunnable);
            handler.postDelayed(tokenCheckRunnable, 1000);
        } else if (requestCode == 314) {
            if (resultCode == Activity.RESULT_OK) {
                if (intent == null || intent.getExtras() == null) {
                    return;
                }
                // A chosen body-part image is passed as both the image and the crop path, so the
                // crop step is skipped.
                if (intent.getExtras().containsKey("body_parts_path")) {
                    String bodyPartsPath = intent.getStringExtra("body_parts_path");

                    if (bodyPartsPath == null || bodyPartsPath.length() == 0) {
                        return;
                    }
                    Logger.logDebug(logTag, "body_parts_path::" + bodyPartsPath);
                    processImage(bodyPartsPath, bodyPartsPath);
                } else if (intent != null && intent.getExtras() != null && intent.getExtras().containsKey("crop_path") && intent.getExtras().containsKey("image_path")) {
                    String cropPath = intent.getStringExtra("crop_path");
                    String imagePath = intent.getStringExtra("image_path");

                    if (cropPath == null || cropPath.length() == 0) {
                        return;
                    }
                    if (imagePath == null || imagePath.length() == 0) {
                        return;
                    }
                    Logger.logDebug(logTag, "crop_path::" + cropPath);
                    Logger.logDebug(logTag, "image_path::" + imagePath);
                    try {
                        processImage(imagePath, cropPath);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    // -1: already rated, -99: never asked
    private void showRateUsIfDue() {
        if (AppUtils.getInt(getActivity(), "rateus_count", -99) == -1) {
            return;
        }
        // A count of -99 prompts at once. The first scheduled return after install therefore shows
        // the dialog, because scheduleRateUs does not increment -99.
        if (AppUtils.getInt(getActivity(), "rateus_count", -99) == -99) {
            showRateUsDialog();
        } else {
            // After the dialog resets the count to 0, three counted returns reach 3 and prompt
            // again, for example 0 to 1, 2 and 3.
            if (AppUtils.getInt(getActivity(), "rateus_count", -99) >= 3) {
                showRateUsDialog();
            }
        }
    }

    public void scheduleRateUs() {
        if (AppUtils.getInt(getActivity(), "rateus_count", -99) == -1) {
            return;
        }
        // Increments only when the count already exists and is not -99. Rated (-1) returned above,
        // so -99 goes to the runnable unchanged.
        if (AppUtils.getInt(getActivity(), "rateus_count", -99) != -99) {
            AppUtils.saveInt(getActivity(), "rateus_count", AppUtils.getInt(getActivity(), "rateus_count", 0) + 1);
        }
        // Removing before posting debounces rapid returns into a single check 1000 ms after the
        // last one.
        handler.removeCallbacks(rateUsRunnable);
        handler.postDelayed(rateUsRunnable, 1000);
    }

    public void showRateUsDialog() {
        try {
            dismissRateUsDialog();
            // Showing the dialog resets the count to 0, which also leaves the -99 state. The rate
            // button reaches this even when the count is -1, so a rated user goes back to 0 unless
            // they confirm again.
            AppUtils.saveInt(getActivity(), "rateus_count", 0);
            // The app name is substituted into the title and message format strings.
            String str_title = String.format(getString(R.string.rate_us_title), "" + getString(R.string.app_name));
            String str_message = String.format(getString(R.string.rate_us_desc), "" + getString(R.string.app_name));
            AlertDialog.Builder dlgAlertbuilder = new AlertDialog.Builder(AppUtils.createThemedContext(getActivity()));
            dlgAlertbuilder.setTitle(str_title);
            dlgAlertbuilder.setMessage(str_message);
            dlgAlertbuilder.setCancelable(true);
            dlgAlertbuilder.setPositiveButton(R.string.btn_rate_us, (dialog, which) -> onRateUsConfirmed(dialog, which));
            dlgAlertbuilder.setNegativeButton(R.string.btn_remind_later, (dialog, which) -> onRateUsLater(dialog, which));
            dlgAlertbuilder.setOnDismissListener(dialog -> onRateUsDismissed(dialog));
            dlgAlertbuilder.setOnCancelListener(dialog -> onRateUsCancelled(dialog));
            rateUsDialog = dlgAlertbuilder.create();
            rateUsDialog.show();
            // The colors are set after show(), because AlertDialog creates its buttons only then
            // and getButton would return null earlier.
            rateUsDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(getActivity(), R.color.bg_theme_system));
            rateUsDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(getActivity(), R.color.txt_light_gray));
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    private void onRateUsConfirmed(DialogInterface dialog, int id) {
        try {
            if (dialog != null) {
                dialog.dismiss();
            }
            // -1 stops all later prompts. The dismiss and cancel listeners check for -1, so
            // closing the dialog does not overwrite it.
            AppUtils.saveInt(getActivity(), "rateus_count", -1);
            ShareUtils.openOwnStoreListing(getActivity());
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    private void onRateUsLater(DialogInterface dialog, int id) {
        try {
            if (dialog != null) {
                dialog.dismiss();
            }
            // Back to 0, so three more counted returns are needed before the next prompt.
            AppUtils.saveInt(getActivity(), "rateus_count", 0);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    private void onRateUsDismissed(DialogInterface dialog) {
        // Closing the dialog any other way also restarts the count at 0, unless the user has
        // already confirmed the rating.
        if (AppUtils.getInt(getActivity(), "rateus_count", 0) != -1) {
            AppUtils.saveInt(getActivity(), "rateus_count", 0);
        }
    }

    private void onRateUsCancelled(DialogInterface dialog) {
        if (AppUtils.getInt(getActivity(), "rateus_count", 0) != -1) {
            AppUtils.saveInt(getActivity(), "rateus_count", 0);
        }
    }

    private void showProgress(boolean show) {
        // The dialog is created lazily once and reused. It cannot be cancelled by back or by an
        // outside touch, so only showProgress(false) closes it.
        if (show == true) {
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
        } else if (show == false) {
            try {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    private void initFcmTokenFlow() {
        // getInstanceId is asynchronous. The listener runs on the main thread, Tasks' default for
        // addOnCompleteListener, so onFcmTokenComplete can use the handler and the UI.
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(task -> onFcmTokenComplete(task));
    }

    private void onFcmTokenComplete(@NonNull Task<InstanceIdResult> task) {
        if (!task.isSuccessful()) {
            if (task.getException() != null) {
                task.getException().printStackTrace();
            }
            Logger.logDebug(logTag, "getInstanceId failed");
        } else {
            if (task.getResult() != null) {
                String token = task.getResult().getToken();
                // An empty token is not saved and leaves regIdTried false, which schedules the
                // single retry below.
                if (token.length() != 0) {
                    AppUtils.saveString(getActivity(), Keys.fcmTokenKey, token);
                    Logger.logDebug(logTag, "FCM PackageName: " + getPackageName() + "\nToken : " + AppUtils.getString(getActivity(), Keys.fcmTokenKey, ""));
                    regIdTried = true;
                }
            }
        }
        try {
            if (!regIdTried) {
                Log.e(logTag, "RegID not find.");
                regIdTried = true;
                handler.removeCallbacks(tokenCheckRunnable);
                // The single retry runs tokenCheckRunnable again after 2000 ms.
                handler.postDelayed(tokenCheckRunnable, 2000);
            } else {
                Log.e(logTag, "RegID try completed.");
            }
            // The download starts on the first completion even if it failed, using whatever token
            // is stored, possibly "". A token obtained by the retry then does not trigger a second
            // request.
            if (!appDataRequested) {
                appDataRequested = true;
                // When this request goes out with no token, onSuccess stores the data but not
                // last_responce_update_date. The cache test in onCreate also needs a token, so the
                // next launch downloads again.
                fetchAppData(AppUtils.getString(getActivity(), Keys.fcmTokenKey, ""));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void fetchAppData(String fcmToken) {
        if (AppUtils.isNetworkAvailable(getActivity())) {
            try {
                RequestParams requestParams = TattooRequests.buildDeviceParams(getActivity());
                // A previous client gets cancelRequests(activity, true) before being replaced, so only the
                // newest request belongs to this screen.
                if(httpClient!=null){
                    // Passing true cancels the old client's requests even if they are already
                    // running.
                    httpClient.cancelRequests(getActivity(),true);
                }
                // Ports 80 and 443 are the HTTP and HTTPS ports for the loopj client.
                httpClient = new AsyncHttpClient(true, 80, 443);
                AppUtils.setupHttpClient(getActivity(),httpClient, false);
                // A GET with device parameters. The callback keeps the token it was sent with so
                // it can decide whether to stamp the cache date.
                httpClient.get(getActivity(), TattooRequests.getTattooBaseUrl(), requestParams, new AppDataCallback(fcmToken));
            } catch (Exception e) {
                Logger.logException(e);
            }
        } else {
            // Offline with a cached response, nothing happens here. The settings dialog appears
            // only when there is nothing to fall back on.
            if (AppUtils.getString(getActivity(), "last_responce_data", "").length() == 0) {
                dialogHelper.showSettingsDialog(getActivity(), getString(R.string.connection_title), getString(R.string.connection_not_available), true);
            }
        }
    }

    private class AppDataCallback extends AsyncHttpResponseHandler {
        private String fcmToken;

        AppDataCallback(String fcmToken) {
            this.fcmToken = fcmToken;
        }

        @Override
        public void onStart() {
            super.onStart();
            // The blocking spinner appears only on a first download. With a cache the screen stays
            // usable while the request runs.
            if (AppUtils.getString(SplashActivity.this.getActivity(), "last_responce_data", "").length() == 0) {
                showProgress(true);
            }
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                // The body is decoded with the charset name taken from the lbl_utf8 string
                // resource.
                String strResponse = new String(responseBody, SplashActivity.this.getString(R.string.lbl_utf8));
                if (strResponse.length() > 0) {
                    Logger.logDebug(logTag, "UpdateAppData length:" + strResponse.length());
                    Logger.logDebug(logTag, "UpdateAppData response:" + strResponse);
                    Type type = new TypeToken<ResponseApp>() {
                    }.getType();
                    Gson parser = new Gson();
                    ResponseApp appData = parser.fromJson(strResponse, type);
                    // Only statuscode 1 is accepted. Any other status stores nothing and applies
                    // nothing.
                    if (appData != null && appData.statuscode == 1) {
                        if (fcmToken != null && fcmToken.length() != 0) {
                            Log.e(logTag, "UpdateAppData Try Complete With Fcm Token");
                            AppUtils.saveString(SplashActivity.this.getActivity(), "last_responce_update_date", "" + System.currentTimeMillis());
                        } else {
                            Log.e(logTag, "UpdateAppData Try Complete Without Fcm Token");
                        }
                        // The raw text is saved before parseAppData(true), because parseAppData
                        // receives no response text and so works from the stored data.
                        AppUtils.saveString(SplashActivity.this.getActivity(), "last_responce_data", strResponse);
                        parseAppData(true);
                    }
                } else {
                    // An empty body falls back to the cached response when one exists.
                    if (AppUtils.getString(SplashActivity.this.getActivity(), "last_responce_data", "").length() != 0) {
                        parseAppData(false);
                    }
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        }

        @Override
        public void onFinish() {
            super.onFinish();
            // onFinish follows success and failure alike, so the spinner is closed on both paths.
            showProgress(false);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            Logger.logDebug(logTag, "error:" + error.getMessage());
            showProgress(false);
            // A failed request still applies the cached response when one exists.
            if (AppUtils.getString(SplashActivity.this.getActivity(), "last_responce_data", "").length() != 0) {
                parseAppData(false);
            }
        }
    }

    public void parseAppData(boolean isUpdate) {
        try {
            Logger.logDebug(logTag, "parseResponceAppData:" + isUpdate);

            if (isUpdate) {
                // applyMetaData runs only for a freshly downloaded response. A cached replay
                // applies the last response alone.
                AdConfig.applyLastResponse(getActivity());
                AdConfig.applyMetaData(getActivity());
            } else {
                AdConfig.applyLastResponse(getActivity());
            }
            AdConfig.applyAddData(getActivity());
            AdConfig.applyAdIdsData(getActivity());
            // The banner, native-banner and error counters are reset on every apply, cached or
            // fresh.
            AdConfig.resetBannerLoadingCount(getActivity());
            AdConfig.resetNativeBannerLoadingCount(getActivity());
            AdConfig.resetErrorCounts(getActivity());
            // Clear and refill keep the same list object the adapter may hold. An empty result
            // clears the row, since both branches pass the list to the adapter.
            moreAppDatas.clear();
            moreAppDatas.addAll(AdConfig.getMoreAppList(getActivity()));
            if (moreAppDatas.size() > 0) {
                Logger.logDebug(logTag, "moreAppDatas:" + moreAppDatas.size());
                moreAppsAdapter.setApps(moreAppDatas);
            } else {
                moreAppsAdapter.setApps(moreAppDatas);
            }

            if (AdConfig.isUpdateAvailable(getActivity())) {
                // The update dialog takes over, so pending rate and token runnables are removed
                // and cannot open over it.
                handler.removeCallbacks(rateUsRunnable);
                handler.removeCallbacks(tokenCheckRunnable);
                dialogHelper.showUpdateDialog(getActivity());
            }

            loadBannerAd();
            loadInterstitialAd();

        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    private void dismissRateUsDialog() {
        try {
            if (rateUsDialog != null) {
                if (rateUsDialog.isShowing()) {
                    rateUsDialog.dismiss();
                }
                // cancel follows dismiss and the field is nulled, so the next showRateUsDialog
                // always builds a new dialog.
                rateUsDialog.cancel();
                rateUsDialog = null;
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    public void onRateClicked() {
        try {
            // Rating, sharing and feedback all require a connection and open the settings dialog
            // when offline.
            if (!AppUtils.isNetworkAvailable(getActivity())) {
                dialogHelper.showSettingsDialog(getActivity(), getString(R.string.connection_title), getString(R.string.connection_not_available), false);
                return;
            }
            showRateUsDialog();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }


    public void onShareClicked() {
        try {
            if (!AppUtils.isNetworkAvailable(getActivity())) {
                dialogHelper.showSettingsDialog(getActivity(), getString(R.string.connection_title), getString(R.string.connection_not_available), false);
                return;
            }
            ShareUtils.shareApp(getActivity());
        } catch (Exception e) {
            Logger.logException(e);
        }
    }


    public void onFeedbackClicked() {
        try {
            if (!AppUtils.isNetworkAvailable(getActivity())) {
                dialogHelper.showSettingsDialog(getActivity(), getString(R.string.connection_title), getString(R.string.connection_not_available), false);
                return;
            }

            String subject = "Feedback for ";
            // The subject reads "Feedback for ", then the developer name, a space, the app name
            // and " downloaded from Google Play Store".
            subject += ShareUtils.developerName + " " + getString(R.string.app_name) + " downloaded from ";
            subject += "Google Play Store";

            Intent emailIntent = new Intent(Intent.ACTION_SEND);
            emailIntent.setType("text/plain");
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{getString(R.string.support_address)});
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
            // Lists the activities that can send a text/plain email. The support address comes
            // from a string resource.
            List<ResolveInfo> matches = getPackageManager().queryIntentActivities(emailIntent, 0);
            ResolveInfo bestResolve = null;
            // Prefer the Gmail app when it is installed
            for (ResolveInfo info : matches) {
                // The last match wins when several qualify: a package ending in ".gm" or an
                // activity class whose name contains "gmail".
                if (info.activityInfo.packageName.endsWith(".gm")
                        || info.activityInfo.name.toLowerCase().contains("gmail")) {
                    bestResolve = info;
                }
            }
            if (bestResolve != null) {
                // With a match the intent targets that activity directly. Otherwise it stays
                // implicit and Android resolves it.
                emailIntent.setClassName(bestResolve.activityInfo.packageName, bestResolve.activityInfo.name);
            }
            // Request 108 has no branch in onActivityResult, so returning from the mail app does
            // nothing here.
            startActivityForResult(emailIntent, 108);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    @Override
    public void onBackPressed() {
        // The first press shows the exit toast and starts a 3000 ms delay. A second press while
        // ClickThrottle reports the delay as active sets RESULT_OK and leaves.
        if (ClickThrottle.isDelayActive()) {
            setResult(Activity.RESULT_OK);
            super.onBackPressed();
        } else {
            ClickThrottle.startDelay(3000L);
            Toast.makeText(getActivity(), getString(R.string.exit_msg), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onDestroy() {
        try {
            // Pending runnables are removed so none runs against the destroyed activity, and open
            // dialogs are closed so their windows are not leaked.
            handler.removeCallbacks(rateUsRunnable);
            handler.removeCallbacks(tokenCheckRunnable);
            showProgress(false);
            dialogHelper.dismissDialog();
            dismissRateUsDialog();
        } catch (Exception e) {
            Logger.logException(e);
        }
        try {
            // The list, the adapter's data and the RecyclerView's views are cleared and the
            // adapter detached, so the list keeps no adapter after destroy.
            moreAppDatas.clear();
            moreAppsAdapter.clear();
            moreAppsList.removeAllViewsInLayout();
            moreAppsList.setAdapter(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }
}
