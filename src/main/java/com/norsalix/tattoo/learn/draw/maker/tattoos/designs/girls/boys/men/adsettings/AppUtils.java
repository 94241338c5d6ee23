/*
 * Static helpers that the rest of the app calls for preferences, device and network state, picture
 * files, dates and HTTP setup. Every preference helper reads or writes one private
 * SharedPreferences file named after the app's package, so keys such as "device_id", "token" and
 * "USER_AGENT" are shared by all callers. The picture helpers each work out the same folder on
 * their own: a subfolder of the public Pictures directory, or the same subfolder under the
 * external storage root if the first cannot be created. Saved images are then handed to the
 * application object for media scanning. Most methods catch exceptions, log them through
 * Logger.logException and return a fallback value instead of throwing.
 */
package com.norsalix.tattoo.learn.draw.maker.tattoos.designs.girls.boys.men.adsettings;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.view.ContextThemeWrapper;
import android.widget.FrameLayout;

import com.android.objects.ImageData;
import com.norsalix.tattoo.learn.draw.maker.tattoos.designs.girls.boys.men.R;
import com.loopj.android.http.AsyncHttpClient;
import com.norsalix.tattoo.learn.draw.maker.tattoos.designs.girls.boys.men.net.AdConfig;
import com.welralio.tattoodesigns.MyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

public class AppUtils {

    public static String TAG = "Utils";

    /**
     * Writes one string into the package-named preferences file; apply() updates the in-memory
     * copy at once and writes to disk in the background, so a getString right after this call
     * already sees the new value, and failures are logged rather than thrown.
     */
    public static void saveString(Context context, String key, String value) {
        try {
            SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(key, value);
            editor.apply();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Unlike the save methods this has no try, so a value stored under the same key with another
     * type makes SharedPreferences throw ClassCastException to the caller.
     */
    public static String getString(Context context, String key, String def) {
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        return prefs.getString(key, def);
    }


    public static void saveInt(Context context, String key, int value) {
        try {
            SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt(key, value);
            editor.apply();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    public static int getInt(Context context, String key, int def) {
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        return prefs.getInt(key, def);
    }

    public static void saveLong(Context context, String key, long value) {
        try {
            SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putLong(key, value);
            editor.apply();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    public static long getLong(Context context, String key, long def) {
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        return prefs.getLong(key, def);
    }

    public static void saveBoolean(Context context, String key, Boolean value) {
        try {
            SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(key, value);
            editor.apply();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * def is unboxed when it is passed to getBoolean, so callers must not pass null.
     */
    public static boolean getBoolean(Context context, String key, Boolean def) {
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        return prefs.getBoolean(key, def);
    }

    /**
     * Only the mobile and Wi-Fi networks are checked: true if either one is connected or still
     * connecting, and false when there is no ConnectivityManager or a call throws.
     */
    public static boolean isNetworkAvailable(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                // test for connection
                NetworkInfo mobileInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

                if (mobileInfo != null && mobileInfo.isConnectedOrConnecting()) {
                    return true;
                }

                if (wifiInfo == null) {
                    return false;
                } else {
                    return wifiInfo.isConnectedOrConnecting();
                }
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        return  false;
    }

    /**
     * Returns null when the font asset cannot be loaded, so callers must handle a missing
     * typeface.
     */
    public static Typeface loadFont(Context context) {

        Typeface typeface = null;
        try {
            typeface = Typeface.createFromAsset(context.getAssets(), "shruti.ttf");
        } catch (Exception e) {
            Logger.logException(e);
        }

        return typeface;
    }


    /**
     * Creates a random UUID the first time and saves it under "device_id", so later calls return
     * the same value until app data is cleared; "No DeviceId" is returned only when reading or
     * writing preferences fails.
     */
    public static String getDeviceId(Context context) {
        String uniqueID = "";
        try{
            uniqueID = getString(context, "device_id", "");
            if(uniqueID.length() == 0){
                uniqueID = UUID.randomUUID().toString();
                saveString(context, "device_id", uniqueID);
            }

            if(uniqueID.length() <= 0){
                uniqueID = "No DeviceId";
            }
        }catch (Exception e){
            Logger.logException(e);
            uniqueID = "No DeviceId";
        }

        Logger.logDebug(TAG, "getUserId:" + uniqueID);

        return uniqueID;
    }
	
	
	/**
	 * Returns 0 if the package info cannot be read.
	 */
	public static int getVersionCode(Context context){
		try{
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		}catch (Exception e){
            Logger.logException(e);
		}
		
		return 0;
	}

	/**
	 * Width in physical pixels of the current display, or 480 if the resources cannot be read.
	 */
	public static int getScreenWidth(Context context) {
        try {
            return context.getResources().getDisplayMetrics().widthPixels;
        } catch (Exception e) {
            Logger.logException(e);
        }
        return 480;
    }

    /**
     * The application is asked to refresh the gallery for this path even when the file was already
     * gone or could not be deleted.
     */
    public static void removeFromDownload(Context context, File file) {
        try {
            if (file.exists()) {
                Logger.logDebug("removeFromDownload", "exists");
                if (file.delete()) {
                    Logger.logDebug("removeFromDownload", " deleted from download folder");
                }
            } else {
                Logger.logDebug("removeFromDownload", " file not exist to delete from download folder");
            }
            removeFromMediaIndex(context, file);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * The cast requires the application context to be MyApplication; any other application class
     * ends up in the catch and is only logged.
     */
    public static void removeFromMediaIndex(Context context, File file) {
        try {
            ((MyApplication)context.getApplicationContext()).refreshGallery(file);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    public static void addToMediaIndex(Context context, File file) {
        try {
            ((MyApplication)context.getApplicationContext()).scanMediaFile(file);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Wrapping the activity in a light, no-title theme gives the dialog built in
     * getPicturesDirectory that look.
     */
    public static ContextThemeWrapper createThemedContext(Activity activity) {
        return new ContextThemeWrapper(activity, android.R.style.Theme_Light_NoTitleBar);
    }

 	/**
 	 * Returns the absolute path of the picture folder, or "" when neither location can be created;
 	 * with showMessage set, a failure also shows a dialog that offers to open the app's settings
 	 * screen.
 	 */
 	public static String getPicturesDirectory(Activity activity, boolean showMessage) {
 	    String dirPath = "";
        Logger.logDebug(TAG, "canReadWritePermission");

        String extDir = Environment.getExternalStorageDirectory().getAbsolutePath();
        boolean saved = true;
        // This same folder lookup also appears in findSavedPhoto, listSavedPhotos, createImageFile
        // and saveBitmap, so a change to the folder name or the fallback must be made in all five
        // places. If the folder already exists, saved stays true and no directory is created.
        File mainDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Pixel Apps");
        if (!mainDir.exists()){
            saved = mainDir.mkdirs();
            if (!saved){
                Logger.logDebug("savePicture", mainDir + " not success");
                mainDir = new File(extDir, "Pixel Apps");
                if (!mainDir.exists()){
                    saved = mainDir.mkdirs();
                } else {
                    saved = true;
                }
            }
        }

        if (saved) {
            Logger.logDebug("savePicture", mainDir + " is success");
            dirPath = mainDir.getAbsolutePath();

            Logger.logDebug(TAG, "External Storage dirPath: " + dirPath);

        } else {
            if (showMessage) {
                try {
                    AlertDialog.Builder builder = new AlertDialog.Builder(AppUtils.createThemedContext(activity));
                    builder.setMessage(R.string.sdcard_scan_message);
                    builder.setCancelable(true);
                    // The positive button closes the dialog and opens this app's details screen;
                    // the result comes back to the activity's onActivityResult with
                    // Keys.requestCodeAppSettings.
                    builder.setPositiveButton(R.string.btn_sdcard_scan, (dialog, i) -> openAppSettings(activity, dialog, i));
                    builder.setNegativeButton(R.string.btn_cancel, (dialog, i) -> dismissDialog(dialog, i));
                    AlertDialog alert = builder.create();
                    alert.show();
                    // The button colours are set after show() because AlertDialog.getButton
                    // returns null until the dialog has been shown.
                    alert.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(activity.getResources().getColor(R.color.bg_theme_system));
                    alert.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(activity.getResources().getColor(R.color.txt_light_gray));
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }
        }

 	    return dirPath;
    }

    private static void dismissDialog(DialogInterface dialog, int i) {
        try {
            if (dialog != null) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Uri.fromParts("package", name, null) builds the package URI that
     * ACTION_APPLICATION_DETAILS_SETTINGS needs to open the details screen of this app.
     */
    private static void openAppSettings(Activity activity, DialogInterface dialog, int i) {
        try {
            if (dialog != null) {
                dialog.dismiss();
            }

            Intent intent = new Intent(
                    Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package",
                    activity.getPackageName(), null);
            intent.setData(uri);
            activity.startActivityForResult(intent, Keys.requestCodeAppSettings);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Looks for a file whose path contains "Tattoo Photo Maker_<id>_<name>.jpg"; for id "12" and
     * name "rose" that is "Tattoo Photo Maker_12_rose.jpg". It returns the first match in listing
     * order, or null when nothing matches or an exception is thrown.
     */
    public static String findSavedPhoto(ImageData data) {
        try {

            String photoName = "Tattoo Photo Maker_" + data.id + "_" + data.name + ".jpg";

            String extDir = Environment.getExternalStorageDirectory().getAbsolutePath();
            boolean saved = true;
            File mainDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Pixel Apps");
            if (!mainDir.exists()){
                saved = mainDir.mkdirs();
                if (!saved){
                    Logger.logDebug("savePicture", mainDir + " not success");
                    mainDir = new File(extDir, "Pixel Apps");
                    if (!mainDir.exists()){
                        saved = mainDir.mkdirs();
                    } else {
                        saved = true;
                    }
                }
            }

            if (saved) {
                if (mainDir.isDirectory()) {
                    for (File file : mainDir.listFiles()) {
                        String filePath = file.getAbsolutePath();
                        if(filePath.contains(photoName)) {
                            return filePath;
                        }
                    }
                }
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        return  null;
    }

    /**
     * Collects the full paths of the files in the picture folder whose names start with "Tattoo
     * Photo Maker"; when the folder is missing, not a directory or unreadable, the list comes back
     * empty.
     */
    public static ArrayList<String> listSavedPhotos() {
        ArrayList<String> returnedFiles = new ArrayList<String>();
        String extDir = Environment.getExternalStorageDirectory().getAbsolutePath();
        boolean saved = true;
        File mainDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Pixel Apps");
        if (!mainDir.exists()){
            saved = mainDir.mkdirs();
            if (!saved){
                Logger.logDebug("savePicture", mainDir + " not success");
                mainDir = new File(extDir, "Pixel Apps");
                if (!mainDir.exists()){
                    saved = mainDir.mkdirs();
                } else {
                    saved = true;
                }
            }
        }

        if (saved) {
            // listFiles() is null for a folder that can't be read; the list then stays empty.
            File[] files = mainDir.listFiles();
            if (mainDir.isDirectory() && files != null) {
                for (File file : files) {
                    String filePath = file.getAbsolutePath();
                    if(filePath.contains("Tattoo Photo Maker") && file.getName().startsWith("Tattoo Photo Maker")) {
                        returnedFiles.add(filePath);
                    }
                }
            }
        }

        // This reverses the order that listFiles returned, and File does not promise that order is
        // sorted.
        Collections.reverse(returnedFiles);

        return  returnedFiles;
    }

    /**
     * Checks for the exact file name in the folder chosen by getPicturesDirectory and shows no
     * dialog; findSavedPhoto, by contrast, matches on a substring of the path.
     */
    public static boolean isPhotoSaved(Activity activity, ImageData data){
        try {
            String photoName = "Tattoo Photo Maker_" + data.id + "_" + data.name + ".jpg";
            String path = getPicturesDirectory(activity, false);

            File file = new File(path, photoName);

            Logger.logDebug("isPhotoExistInSDCard", "photoname:" + photoName);
            Logger.logDebug("isPhotoExistInSDCard", "file:" + file.getAbsolutePath());

            // check photo already exists in sdcard
            if (file.exists()) {
                Logger.logDebug("isPhotoExistInSDCard", "file exists:" + file.getAbsolutePath());
                return true;
            }
        }catch (Exception e){
            Logger.logException(e);
        }

        return false;
    }

    public static boolean fileExists(String imageFilePath) {
        File file = new File(imageFilePath);
        return file.exists();
    }

    /**
     * The result always lies in min..max. For example, with min 1 and max 3, min + rand * 3 falls
     * in [1,4), rounding gives 1 to 4, and 4 is clamped to 3.
     */
    public static int randomInt(int min, int max) {
		double range = (max - min) + 1;
		double rand = Math.random();
		int result = Math.round((float)(min + (rand * range)));
		if (result >= max){
			result = max;
		}
		return result;
	}

    /**
     * Joins trimmed ids with commas and then removes every space left inside them, so ids "a 1"
     * and " b" give "a1,b". An empty list gives "", and a null id throws to the caller because
     * there is no try.
     */
    public static String joinImageIds(ArrayList<ImageData> items) {
        StringBuilder result = new StringBuilder();
        for (ImageData item: items) {
            if (result.length() > 0) {
                result.append(",");
            }
            result.append(item.id.trim());
        }

        String returnedItems = result.toString();
        returnedItems = returnedItems.replace(" ", "");

        Logger.logDebug("", returnedItems + "");

        return returnedItems;
    }

    /**
     * Same joining rule as joinImageIds, but for plain strings.
     */
    public static String joinItems(ArrayList<String> items) {
        StringBuilder result = new StringBuilder();
        for (String item: items) {
            if (result.length() > 0) {
                result.append(",");
            }
            result.append(item.trim());
        }

        String returnedItems = result.toString();
        returnedItems = returnedItems.replace(" ", "");

        Logger.logDebug(TAG, "returnedItems:" + returnedItems);

        return returnedItems;
    }

    /**
     * Returns "null" for a missing context, "unknown" when the context is the application context
     * itself, and otherwise the simple class name, such as an activity's.
     */
    public static String describeContext(Context context){
		if(context == null){
			return "null";
		}

		if(context == context.getApplicationContext()){
			return "unknown";
		}

		return context.getClass().getSimpleName();
	}

	/**
	 * Parses both values as yyyy-MM-dd and returns date2 minus date1 in whole days, truncated by
	 * integer division, so the result is negative when date2 is earlier. If either value cannot be
	 * parsed the result is 0.
	 */
	public static int daysBetween(String date1, String date2) {
		int days = 0;

		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

		try {
			Date parsedDate1 = format.parse(date1);
			Date parsedDate2 = format.parse(date2);

			if (parsedDate1 != null) {
				if (parsedDate2 != null) {
					long diff = parsedDate2.getTime() - parsedDate1.getTime();
					days = (int) (diff / (24 * 60 * 60 * 1000));
				}
			}
		} catch (Exception e) {
			Logger.logException(e);
		}
		return days;
	}

    /**
     * Returns currentTime minus inProgressTime as parsed longs: "1000" and "4000" give 3000. The
     * result is 0 if either value is null, empty or not a number.
     */
    public static long parseLongDifference(String inProgressTime, String currentTime) {
        long differenceTimeLong = 0;
        if (inProgressTime != null && inProgressTime.length() != 0 && currentTime != null && currentTime.length() != 0) {
            long currentTimeLong = 0;
            long inProgressTimeLong = 0;
            try {
                inProgressTimeLong = Long.parseLong(inProgressTime);
                currentTimeLong = Long.parseLong(currentTime);
                differenceTimeLong = currentTimeLong - inProgressTimeLong;
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
        return differenceTimeLong;
    }

    /**
     * Parses with oldFormat and prints with newFormat, returning "" if the text does not match
     * oldFormat. The first SimpleDateFormat is built outside the try, so an invalid oldFormat
     * pattern throws to the caller.
     */
    public static String reformatDate(String dateString, String oldFormat, String newFormat) {
        String newDateString = "";
        SimpleDateFormat sdf = new SimpleDateFormat(oldFormat, Locale.getDefault());
        try {
            Date d = sdf.parse(dateString);
            sdf = new SimpleDateFormat(newFormat, Locale.getDefault());
            newDateString = sdf.format(d);
        } catch (Exception e) {
            Logger.logException(e);
        }

        return newDateString;
    }

    /**
     * date is milliseconds since the epoch, shown in the device's default locale and time zone.
     */
    public static String formatDate(long date, String newFormat) {
        String newDateString = "";
        SimpleDateFormat sdf = new SimpleDateFormat(newFormat, Locale.getDefault());
        try {
            Date d = new Date(date);
            newDateString = sdf.format(d);
        } catch (Exception e) {
            Logger.logException(e);
        }

        return newDateString;
    }

    /**
     * An app counts as installed only if it has a launch intent and at least one activity resolves
     * it, so installed packages without a launcher activity report false.
     */
    public static boolean isAppInstalled(@NonNull Context context, @NonNull String pkgName) {
        try {
            final PackageManager pm = context.getPackageManager();
            final Intent intent = pm.getLaunchIntentForPackage(pkgName);
            return intent != null && !pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * createTempFile adds random digits after the prefix, so two calls in the same second still
     * get different names. It also creates the empty file on disk. Locale.US keeps the timestamp
     * digits in ASCII. The method returns null if the folder or the file cannot be created.
     */
    public static File createImageFile() {
        File image = null;
        try {
            // Create an image file name
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
            String imageFileName = "JPEG_" + timeStamp + "_";

            String extDir = Environment.getExternalStorageDirectory().getAbsolutePath();
            boolean saved = true;
            File mainDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Pixel Apps");
            if (!mainDir.exists()){
                saved = mainDir.mkdirs();
                if (!saved){
                    Logger.logDebug("savePicture", mainDir + " not success");
                    mainDir = new File(extDir, "Pixel Apps");
                    if (!mainDir.exists()){
                        saved = mainDir.mkdirs();
                    } else {
                        saved = true;
                    }
                }
            }

            if (saved) {
                image = File.createTempFile(
                        imageFileName,  /* prefix */
                        ".jpg",         /* suffix */
                        mainDir         /* directory */
                );
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        return image;
    }

    /**
     * The drawing cache is copied before it is destroyed so the returned bitmap stays valid. If
     * the view has not been laid out, getDrawingCache gives nothing usable, the exception is
     * logged and null is returned.
     */
    public static Bitmap captureLayout(FrameLayout llBlock){
        Bitmap bitmap = null;
        try {
            llBlock.buildDrawingCache();
            bitmap = Bitmap.createBitmap(llBlock.getDrawingCache());
            llBlock.destroyDrawingCache();
        } catch (Exception e) {
            Logger.logException(e);
        }

        return bitmap;
    }

    /**
     * Writes the bitmap to "<filename>.<imageType>" in the picture folder, replacing any file of
     * that name, then hands it to the application for media scanning. It returns the absolute
     * path, or null if the folder or the write fails.
     */
    public static String saveBitmap(Context context, Bitmap bitmapImage, String filename, int quality, String imageType){
        String path = null;

        String extDir = Environment.getExternalStorageDirectory().getAbsolutePath();
        boolean saved = true;
        File mainDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Pixel Apps");
        if (!mainDir.exists()){
            saved = mainDir.mkdirs();
            if (!saved){
                Logger.logDebug("savePicture", mainDir + " not success");
                mainDir = new File(extDir, "Pixel Apps");
                if (!mainDir.exists()){
                    saved = mainDir.mkdirs();
                } else {
                    saved = true;
                }
            }
        }

        if (saved) {
            Logger.logDebug("savePicture", mainDir + " is success");
            File file = new File(mainDir, filename + "." + imageType);

            boolean is_created = false;
            try {
                is_created = file.createNewFile();
                Logger.logDebug("savePicture", is_created + " is success");

                FileOutputStream out = new FileOutputStream(file);
                try {
                    // "png" and "jpg" pick their formats, ignoring case. Any other type is written
                    // as PNG, but the file still gets the given extension. PNG ignores quality.
                    if (imageType.equalsIgnoreCase("png")) {
                        bitmapImage.compress(Bitmap.CompressFormat.PNG, quality, out);
                    }else if (imageType.equalsIgnoreCase("jpg")) {
                        bitmapImage.compress(Bitmap.CompressFormat.JPEG, quality, out);
                    }else{
                        bitmapImage.compress(Bitmap.CompressFormat.PNG, quality, out);
                    }
                    // The stream is closed before the media scan so that the scanner sees the
                    // finished file.
                    out.close();

                    addToMediaIndex(context, file);

                    path = file.getAbsolutePath();

                    Logger.logDebug("savePicture", "file:" + path);
                } catch (Exception e) {
                    Logger.logDebug("savePicture", "cannot save picture");
                    Logger.logException(e);
                }
            } catch (IOException e) {
                Logger.logDebug("savePicture", "cannot save picture");
                Logger.logException(e);
            }
        } else {
            Logger.logDebug("savePicture", mainDir + " not success");
        }

        return path;
    }

    /**
     * Returns a 320 by 320 ARGB_8888 bitmap filled with the given colour.
     */
    public static Bitmap createSolidBitmap(int color) {
        int width = 320;
        int height = 320;

        //Create a new image bitmap and attach a brand new canvas to it
        Bitmap tempBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas tempCanvas = new Canvas(tempBitmap);

        Paint paint = new Paint();

        paint.setColor(color);
        tempCanvas.drawRect(0, 0, width, height, paint);

        return tempBitmap;
    }

    /**
     * Sets the user agent from the stored "USER_AGENT" value, a 60-second timeout and redirect
     * following. It adds the token header only when useToken is set and a token is stored, then
     * adds four fixed headers named by AdConfig. The device-id header can create and save a new id
     * on first use.
     */
    public static void setupHttpClient(Activity activity, AsyncHttpClient client, boolean useToken){
	    try {
            AdConfig config = new AdConfig();

            String userAgent = getString(activity, "USER_AGENT", "");
            client.setUserAgent(userAgent);
            client.setTimeout(60000);
            client.setEnableRedirects(true);

            if (useToken && getString(activity, "token", "").length() > 0) {

                client.addHeader(config.getFirstLabel(), getString(activity, "token", ""));
            }

            client.addHeader(config.getThirdLabel(), config.getStoreCode());
            client.addHeader(config.getFourthLabel(), activity.getPackageName());
            client.addHeader(config.getFifthLabel(), getDeviceId(activity));
            client.addHeader(config.getSecondLabel(), "1");
        }catch (Exception e){
	        Logger.logException(e);
        }
    }
}
