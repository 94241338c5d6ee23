/*
 * Puts together server URLs and request parameter sets for the tattoo content server from
 * AdConfig's decoded strings. The URL helpers join the base URL and a path piece. Image URLs then
 * add a size segment, the image name and its hash. The params builders fill loopj RequestParams
 * with decoded key names. Their values come from package info, stored preferences, the app's image
 * list or fixed constants. Each method makes its own AdConfig, so no state is shared between
 * calls.
 */
package com.norsalix.tattoo.learn.draw.maker.tattoos.designs.girls.boys.men.net;

import android.content.Context;

import com.android.objects.ImageData;
import com.norsalix.tattoo.learn.draw.maker.tattoos.designs.girls.boys.men.R;
import com.norsalix.tattoo.learn.draw.maker.tattoos.designs.girls.boys.men.adsettings.AppUtils;
import com.norsalix.tattoo.learn.draw.maker.tattoos.designs.girls.boys.men.adsettings.Keys;
import com.norsalix.tattoo.learn.draw.maker.tattoos.designs.girls.boys.men.adsettings.Logger;
import com.loopj.android.http.RequestParams;
import com.welralio.tattoodesigns.MyApplication;

import java.util.ArrayList;

public class TattooRequests {


    /**
     * The base and path are joined with no separator, so any slash must already be part of the
     * decoded strings.
     */
    public static String getTattooBaseUrl() {
        AdConfig adConfig = new AdConfig();
        return adConfig.getBaseUrl() + adConfig.getTattooPath();
    }

    public static String getSdkBaseUrl() {
        AdConfig adConfig = new AdConfig();
        return adConfig.getBaseUrl() + adConfig.getSdkPath();
    }

    private static String getImageBaseUrl() {
        AdConfig adConfig = new AdConfig();
        return adConfig.getBaseUrl() + adConfig.getImagePath();
    }

    private static String getThumbBaseUrl() {
        AdConfig adConfig = new AdConfig();
        return adConfig.getBaseUrl() + adConfig.getImagePath();
    }

    public static String getStoreBaseUrl() {
        AdConfig adConfig = new AdConfig();
        return adConfig.getBaseUrl() + adConfig.getThumbPath();
    }

    /**
     * If package lookup throws, the fields not yet filled stay empty strings and the request is
     * still built. Because of +=, a null versionName becomes the text "null".
     */
    public static RequestParams buildDeviceParams(Context mContext) {
        AdConfig adConfig = new AdConfig();
        String versionName = "";
        String versionCode = "";
        String packageName = "";
        try {
            versionName += mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
            versionCode += mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
            // Produces "AppName(package.name)", with the app label taken from resources.
            packageName = mContext.getString(R.string.app_name) + "(" + mContext.getPackageName() + ")";

        } catch (Exception e) {
            Logger.logException(e);
        }

        RequestParams params = new RequestParams();
        // The service value is the fixed string "315" on every call.
        params.put(adConfig.getServiceCode(), "315");
        params.put(adConfig.getAppName(), packageName);
        params.put(adConfig.getVersionNameKey(), versionName);
        params.put(adConfig.getVersionCodeKey(), versionCode);
        params.put(adConfig.getStoreName(), "Google Play Store");
        // By the code, the installer-named key carries AppUtils.getDeviceId and the device-named
        // key carries the stored FCM token, or an empty string if none is stored.
        params.put(adConfig.getInstallerName(), AppUtils.getDeviceId(mContext));
        params.put(adConfig.getDeviceId(), "" + AppUtils.getString(mContext, Keys.fcmTokenKey, ""));
        return params;

    }

    /**
     * If the application context is not MyApplication or reading its images throws, the image-ID
     * list is sent as an empty string. The "" + prefixes turn a null userId or imageId into
     * "null".
     */
    public static RequestParams buildUserParams(Context context, String userId, String imageId) {

        AdConfig adConfig = new AdConfig();
        String join_imageIds = "";

        try {

            ArrayList<ImageData> array = new ArrayList<>();
            MyApplication myApplication = ((MyApplication) context.getApplicationContext());
            array.clear();
            array.addAll(myApplication.getImages());
            // AppUtils.joinImageIds builds one string from all images currently held by the
            // application.
            join_imageIds = AppUtils.joinImageIds(array);

        } catch (Exception e) {
            Logger.logException(e);
        }

        RequestParams params = new RequestParams();
        params.put(adConfig.getCategoryIdKey(), adConfig.getAppInfo(context));
        params.put(adConfig.getModeKey(), adConfig.getModeValue());
        params.put(adConfig.getImageIdKey(), "" + imageId);
        params.put(adConfig.getUserIdKey(), "" + userId);
        params.put(adConfig.getClientKey(), adConfig.getClientValue());
        params.put(adConfig.getImageIdsKey(), "" + join_imageIds);

        return params;

    }

    /**
     * For imageSize 300 the URL ends in "/300x300/<name>/<hash>.jpg". Only spaces are replaced
     * with %20; other characters are left as they are.
     */
    public static String getImageUrl(ImageData data, int imageSize) {
        return (getImageBaseUrl() + "/" + imageSize + "x" + imageSize + "/"
                + data.name + "/" + data.hash + ".jpg").replace(" ", "%20");
    }

    /**
     * Uses the image's own width and height for the size segment, e.g. "/640x480/".
     */
    public static String getImageUrlForSize(ImageData data) {
        return (getThumbBaseUrl() + "/" + data.width + "x" + data.height + "/"
                + data.name + "/" + data.hash + ".jpg").replace(" ", "%20");
    }

    /**
     * A search sends the fixed flag "1" and "-1" for both the image and user ID parameters, so no
     * specific image or user is selected.
     */
    public static RequestParams buildSearchParams(String query) {
        AdConfig adConfig = new AdConfig();
        RequestParams params = new RequestParams();
        params.put(adConfig.getQueryKey(), query);
        params.put(adConfig.getSearchFlagKey(), "1");
        params.put(adConfig.getImageIdKey(), "-1");
        params.put(adConfig.getUserIdKey(), "-1");
        params.put(adConfig.getClientKey(), adConfig.getClientValue());
        return params;
    }
}
