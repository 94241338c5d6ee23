/*
 * Sets up process-wide services when the app starts and holds state that screens share. onCreate
 * initializes Audience Network and Firebase, stores a user-agent string, and configures the
 * ImageLoader singleton that the activities fetch. In the ads process it stops there; otherwise it
 * also runs AppInitializer and, under the debug flag, StrictMode. The media helpers start a
 * MediaScanner scan and handle its result in callbacks, while selectedIndex and images are plain
 * fields shared by everyone holding this application object.
 */
package com.welralio.tattoodesigns;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.StrictMode;

import com.android.objects.ImageData;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.BuildConfig;
import com.norsalix.tattoo.learn.draw.maker.tattoos.designs.girls.boys.men.adsettings.AppUtils;
import com.norsalix.tattoo.learn.draw.maker.tattoos.designs.girls.boys.men.adsettings.Logger;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.norsalix.tattoo.learn.draw.maker.tattoos.designs.girls.boys.men.memory.UnlimitedMemoryCache;
import android.support.multidex.MultiDexApplication;
import android.support.multidex.MultiDex;
import com.google.firebase.FirebaseApp;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.util.ArrayList;

public class MyApplication extends MultiDexApplication {


    /**
     * Position chosen within images. It is stored as given, with no check against the list size.
     */
    private int selectedIndex = 0;
    /**
     * One list instance for the app's lifetime: setImages refills it and getImages hands it out
     * directly.
     */
    private ArrayList<ImageData> images = new ArrayList<>();


    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installs multidex support when the base context is attached, before onCreate runs.
        MultiDex.install(this);
    }

    private String logTag = this.getClass().getSimpleName();

    @Override
    public void onCreate() {
        super.onCreate();

        AudienceNetworkAds.initialize(this);
        AdSettings.clearTestDevices();
        AdSettings.setIsChildDirected(false);


        FirebaseApp.initializeApp(getApplicationContext());

        try {

            // Built as "(versionCode;versionName)": for example, code 12 and name "1.2" give
            // "(12;1.2)". This is appended to the system http.agent value and saved under
            // "USER_AGENT". If the package lookup fails, nothing is saved.
            String version = "(" + getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0).versionCode + ";" + getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0).versionName + ")";

            String user_agent = System.getProperty("http.agent") + version;

            AppUtils.saveString(getApplicationContext(), "USER_AGENT", user_agent);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.logException(e);
        }

        // Runs before the process check, so the image loader is configured in the ads process as
        // well.
        initImageLoaderConfig();

        // The Audience Network ads process returns here, so AppInitializer and StrictMode run only
        // in the main process.
        if (AudienceNetworkAds.isInAdsProcess(this)) {
            Logger.logDebug(logTag, "isInAdsProcess:true");
            return;
        } else {
            Logger.logDebug(logTag, "isInAdsProcess:false");
            Logger.logDebug(logTag, "onCreate:Complete");
        }
        AppInitializer.initialize(this);
        // The flag comes from com.facebook.ads.BuildConfig, as imported, so StrictMode logging
        // follows that class's DEBUG value.
        if (BuildConfig.DEBUG) {
            StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectAll().penaltyLog().build());
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectAll().penaltyLog().build());
        }
    }


    //init universal image loader config
    public void initImageLoaderConfig() {
        try {
            // Passing true lets StorageUtils pick external storage for the cache when it is
            // available.
            File imageCacheDir = StorageUtils.getCacheDirectory(getApplicationContext(), true);
            Logger.logDebug(logTag, "cacheDir:" + imageCacheDir.getAbsolutePath());
            // Defaults for every load that passes no options of its own, CropActivity.loadImage
            // included. Images are cached in memory and on disk, EXIF orientation is applied,
            // colour is full ARGB_8888, and images are scaled exactly to the target size.
            DisplayImageOptions config_options = new DisplayImageOptions.Builder().cacheInMemory(true).considerExifParams(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.ARGB_8888).imageScaleType(ImageScaleType.EXACTLY).build();
            // Three loader threads, one cached size per image in memory, and no size limit on
            // either cache.
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext()).threadPoolSize(3).denyCacheImageMultipleSizesInMemory().memoryCache(new UnlimitedMemoryCache()).diskCache(new UnlimitedDiskCache(imageCacheDir)).defaultDisplayImageOptions(config_options).build();
            //init image loader
            ImageLoader.getInstance().init(config);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Scans the file, then broadcastGalleryRefresh acts on the resulting Uri. A failed scan
     * reaches that callback with a null Uri.
     */
    public void refreshGallery(final File file) {
        try {
            MediaScannerConnection.scanFile(getApplicationContext(), new String[]{file.getAbsolutePath()}, null, (path, uri) -> broadcastGalleryRefresh(path, uri));
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Logs the path, then deletes the media entry the scan returned and broadcasts for that Uri:
     * the scan-file action on API 19 and up, the media-mounted action below that. A null Uri or a
     * failed delete stops before any broadcast.
     */
    private void broadcastGalleryRefresh(String path, Uri uri) {
        Logger.logDebug(logTag, "Gallery Refreshed Successfully");
        try {
            if (path != null) {
                Logger.logDebug(logTag, "Gallery Refreshed path:" + path);
            }

            if (uri == null) {
                return;
            }

            Logger.logDebug(logTag, "Gallery Refreshed uri:" + uri);

            try {
                getApplicationContext().getContentResolver().delete(uri, null, null);
            } catch (Exception e) {
                Logger.logException(e);
                return;
            }

            if (Build.VERSION.SDK_INT >= 19) {
                try {
                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    intent.setData(uri);
                    getApplicationContext().sendBroadcast(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    getApplicationContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, uri));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Scans like refreshGallery, but its callback only logs the path and Uri.
     */
    public void scanMediaFile(final File file) {

        try {

            MediaScannerConnection.scanFile(getApplicationContext(), new String[]{file.getAbsolutePath()}, null, (path, uri) -> logScanResult(path, uri));
        } catch (Exception e) {
            Logger.logException(e);
        }

    }

    //scan success or fail result for image
    private void logScanResult(String path, Uri uri) {

        Logger.logDebug(logTag, "Gallery Refreshed Successfully");
        try {
            if (uri != null) {
                Logger.logDebug(logTag, "Gallery Refreshed uri:" + uri);
            }

            if (path != null) {
                Logger.logDebug(logTag, "Gallery Refreshed path:" + path);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }


    public void setSelectedIndex(int o) {
        selectedIndex = o;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * Copies into the existing list rather than replacing it, so references already returned by
     * getImages see the new contents. A null argument is caught and leaves the list cleared; the
     * list from getImages itself is kept as it is.
     */
    public void setImages(ArrayList<ImageData> images) {
        try {
            // Passing back the same list returns at once. Otherwise clear would empty the source
            // before addAll copies from it.
            if (images == this.images) {
                return;
            }
            this.images.clear();
            this.images.addAll(images);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }


    /**
     * Returns the live list, not a copy, so changes made by the caller change the shared state.
     */
    public ArrayList<ImageData> getImages() {
        return images;
    }
}
