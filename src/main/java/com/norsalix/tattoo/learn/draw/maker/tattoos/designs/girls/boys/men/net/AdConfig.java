/*
 * Builds the text settings the network code needs: server base URL, path pieces, tab labels,
 * request parameter names and a few fixed values. Each getter turns a byte array from
 * EncodedStrings into a String and passes it through decodeString, so nothing is cached and the
 * strings are rebuilt on every call. The base URL can be replaced at run time through a system
 * property. Ad unit IDs come from AppUtils preferences instead, with an empty default when a key
 * is missing.
 */
package com.norsalix.tattoo.learn.draw.maker.tattoos.designs.girls.boys.men.net;

import android.content.Context;
import android.support.annotation.NonNull;

import com.norsalix.tattoo.learn.draw.maker.tattoos.designs.girls.boys.men.adsettings.AppUtils;
import com.norsalix.tattoo.learn.draw.maker.tattoos.designs.girls.boys.men.adsettings.Logger;
import com.norsalix.tattoo.learn.draw.maker.tattoos.designs.girls.boys.men.adsettings.ShareUtils;

public class AdConfig {


    // Each stored character is shifted up by 4; shift it back.
    @NonNull
    private String decodeString(String encodedString) {
        // Any exception, such as a null argument making length() throw, is logged and turned into
        // an empty string, so callers never get null and never see a throw.
        try {
            // The output has exactly as many chars as the input, because each char maps to one
            // char.
            char[] result = new char[encodedString.length()];
            for (int i = 0; i < encodedString.length(); i++) {
                // The int result is cast back to char, so an input char below 4 wraps around to a
                // value near 0xFFFF instead of going negative.
                result[i] = (char) (encodedString.charAt(i) - 4);
            }
            return String.valueOf(result);
        } catch (Exception e) {
            Logger.logException(e);
            return "";
        }

    }

    /**
     * A set, non-empty "app.server.url" property wins over the stored URL; an empty value counts
     * as unset and falls through to the stored one.
     */
    String getBaseUrl() {
        // Runs and tests point the app at the content stand-in (stubs/server) with this setting.
        String serverUrl = System.getProperty("app.server.url");
        if (serverUrl != null && serverUrl.length() > 0) {
            return serverUrl;
        }
        // TattooRequests adds the path pieces directly after this value, so whatever it returns is
        // the prefix of every request URL.
        return decodeString(new String(EncodedStrings.encodedBaseUrl));
    }

    String getSdkPath() {
        return decodeString(new String(EncodedStrings.encodedSdkPath));
    }

    String getTattooPath() {
        return decodeString(new String(EncodedStrings.encodedTattooPath));
    }

    String getImagePath() {
        return decodeString(new String(EncodedStrings.encodedImagePath));
    }

    String getThumbPath() {
        return decodeString(new String(EncodedStrings.encodedThumbPath));
    }

    /**
     * The label getters are public, unlike the package-private key getters, so code outside this
     * package can call them.
     */
    public String getFirstLabel() {
        return decodeString(new String(EncodedStrings.encodedFirstLabel));
    }

    public String getSecondLabel() {
        return decodeString(new String(EncodedStrings.encodedSecondLabel));
    }

    public String getThirdLabel() {
        return decodeString(new String(EncodedStrings.encodedThirdLabel));
    }

    public String getFourthLabel() {
        return decodeString(new String(EncodedStrings.encodedFourthLabel));
    }

    /**
     * Uses the same shift-by-4 decoding, but on a byte array kept in ShareUtils rather than
     * EncodedStrings.
     */
    public String getStoreCode() {
        return decodeString(new String(ShareUtils.encodedBytes));
    }

    public String getFifthLabel() {
        return decodeString(new String(EncodedStrings.encodedFifthLabel));
    }

    /**
     * Not decoded here: the value comes straight from ShareUtils and becomes the category
     * parameter in TattooRequests.buildUserParams.
     */
    String getAppInfo(Context mContext) {
        return ShareUtils.getCategoryId(mContext);
    }

    /**
     * The getters from here to getDeviceId supply parameter names or fixed values for the
     * RequestParams built in TattooRequests.
     */
    String getCategoryIdKey() {
        return decodeString(new String(EncodedStrings.encodedCategoryIdKey));
    }

    String getModeKey() {
        return decodeString(new String(EncodedStrings.encodedModeKey));
    }

    String getImageIdKey() {
        return decodeString(new String(EncodedStrings.encodedImageIdKey));
    }

    String getUserIdKey() {
        return decodeString(new String(EncodedStrings.encodedUserIdKey));
    }

    String getClientKey() {
        return decodeString(new String(EncodedStrings.encodedClientKey));
    }

    String getImageIdsKey() {
        return decodeString(new String(EncodedStrings.encodedImageIdsKey));
    }

    String getModeValue() {
        return decodeString(new String(EncodedStrings.encodedModeValue));
    }

    String getClientValue() {
        return decodeString(new String(EncodedStrings.encodedClientValue));
    }

    String getQueryKey() {
        return decodeString(new String(EncodedStrings.encodedQueryKey));
    }

    String getSearchFlagKey() {
        return decodeString(new String(EncodedStrings.encodedSearchFlagKey));
    }


    String getServiceCode() {
        return decodeString(new String(EncodedStrings.encodedServiceCodeKey));
    }

    String getAppName() {
        return decodeString(new String(EncodedStrings.encodedAppNameKey));
    }

    String getVersionNameKey() {
        return decodeString(new String(EncodedStrings.encodedVersionNameKey));
    }

    String getStoreName() {
        return decodeString(new String(EncodedStrings.encodedStoreNameKey));
    }

    String getInstallerName() {
        return decodeString(new String(EncodedStrings.encodedInstallerNameKey));
    }

    String getVersionCodeKey() {
        return decodeString(new String(EncodedStrings.encodedVersionCodeKey));
    }

    String getDeviceId() {
        return decodeString(new String(EncodedStrings.encodedDeviceIdKey));
    }


    /**
     * Each ad ID getter reads one preference key through AppUtils.getString and falls back to an
     * empty string when it is absent.
     */
    public String getGoogleAppId(Context mContext) {
        return AppUtils.getString(mContext, "google_app_id", "");
    }

    public String getGoogleBannerId(Context mContext) {
        return AppUtils.getString(mContext, "google_banner_id", "");
    }

    public String getGoogleInterstitialId(Context mContext) {
        return AppUtils.getString(mContext, "google_interstitial_id", "");
    }


    public String getGoogleNativeBannerId(Context mContext) {
        return AppUtils.getString(mContext, "google_native_banner_id", "");
    }

    public String getGoogleNativeId(Context mContext) {
        return AppUtils.getString(mContext, "google_native_id", "");
    }


    public String getFacebookBannerId(Context mContext) {
        return AppUtils.getString(mContext, "facebook_banner_id", "");
    }

    public String getFacebookInterstitialId(Context mContext) {
        return AppUtils.getString(mContext, "facebook_interstitial_id", "");
    }

    public String getFacebookNativeBannerId(Context mContext) {
        return AppUtils.getString(mContext, "facebook_native_banner_id", "");
    }

    public String getFacebookNativeId(Context mContext) {
        return AppUtils.getString(mContext, "facebook_native_id", "");
    }


}
