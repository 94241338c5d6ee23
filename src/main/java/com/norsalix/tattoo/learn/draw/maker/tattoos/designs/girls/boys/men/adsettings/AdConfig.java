/*
 * Turns a cached server response, stored as JSON under last_responce_data, into separate ad
 * settings in the key-value store reached through AppUtils, and answers the ad-placement questions
 * the rest of the app asks from those settings. applyLastResponse copies the top-level fields,
 * including the raw meta_data JSON. applyMetaData and applyAdIdsData then parse that JSON into
 * percentages, intervals, flags and hour-rotated ad ids, so they need it stored first. The
 * increment*Error methods count failures per network and placement and, past max_ad_error_count,
 * switch that placement's mode. The counter, interval and activity-list checks read the same
 * stored keys that their increment and reset partners write, so no ad state is kept in fields
 * here.
 */
package com.norsalix.tattoo.learn.draw.maker.tattoos.designs.girls.boys.men.adsettings;

import android.content.Context;

import com.android.objects.MetaDataCategory;
import com.android.objects.MoreAppData;
import com.android.objects.ResponseApp;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;

/**
 * Holds only static methods. Each call passes a Context so AppUtils can reach the store, and
 * nothing is cached between calls, so every method re-reads and, where needed, re-parses the JSON
 * it depends on.
 */
public class AdConfig {

    /**
     * Log tag for every Logger.logInfo call here; it is public and not final, so reassigning it
     * changes the tag of all later messages.
     */
    public static String TAG = "LocalBaseActivity";

    /**
     * Parses last_responce_data as a ResponseApp and copies its fields into separate keys only
     * when statuscode is 1; any other status, an empty string or a null parse leaves every key
     * untouched. Integer flags become booleans by testing for exactly 1, so 0, 2 or any other
     * value stores false. Exceptions, including malformed JSON, are logged and swallowed, so
     * callers cannot tell whether anything was written.
     */
    public static void applyLastResponse(Context context) {
        try {
            String responseData = AppUtils.getString(context, "last_responce_data", "");
            // The empty string is the read's fallback when nothing is stored, so this return is
            // the normal path before any response has been cached.
            if (responseData == null || responseData.length() <= 0) {
                return;
            }
            // The anonymous TypeToken subclass yields the Type Gson needs to build a ResponseApp;
            // each parsing method below repeats this pattern.
            Type type = new TypeToken<ResponseApp>() {
            }.getType();
            ResponseApp responseApp = new Gson().fromJson(responseData, type);
            // Gson returns null for input such as the JSON literal null, and this guard turns that
            // into a silent no-op.
            if (responseApp == null) {
                return;
            }
            // Status 1 is the only value that applies the response; every write below sits inside
            // this check.
            if (responseApp.statuscode == 1) {
                if (responseApp.show_progress == 1) {
                    AppUtils.saveBoolean(context, "show_progress", true);
                } else {
                    AppUtils.saveBoolean(context, "show_progress", false);
                }
                if (responseApp.set_cancelable == 1) {
                    AppUtils.saveBoolean(context, "set_cancelable", true);
                } else {
                    AppUtils.saveBoolean(context, "set_cancelable", false);
                }
                // One add_data value seeds all four placement keys. A fresh response therefore
                // undoes any per-placement switch the increment*Error methods made, e.g.
                // banner_add_data set to 4 after Facebook banner failures returns to the server
                // value.
                AppUtils.saveInt(context, "add_data", responseApp.add_data);
                AppUtils.saveInt(context, "banner_add_data", responseApp.add_data);
                AppUtils.saveInt(context, "interstitial_add_data", responseApp.add_data);
                AppUtils.saveInt(context, "native_banner_add_data", responseApp.add_data);

                // Category ids are written only when non-empty, so an empty or missing value keeps
                // the previously stored id instead of clearing it.
                if (responseApp.category_id != null && responseApp.category_id.length() > 0) {
                    AppUtils.saveString(context, "category_id", responseApp.category_id);
                }
                if (responseApp.shayari_category_id != null && responseApp.shayari_category_id.length() > 0) {
                    AppUtils.saveString(context, "shayari_category_id", responseApp.shayari_category_id);
                }
                if (responseApp.rotate_data == 1) {
                    AppUtils.saveBoolean(context, "rotate_data", true);
                } else {
                    AppUtils.saveBoolean(context, "rotate_data", false);
                }
                // The token and ad ids are checked only for null, unlike the category ids, so an
                // empty string from the server does overwrite a stored value here.
                if (responseApp.token != null)
                    AppUtils.saveString(context, "token", responseApp.token);

                if (responseApp.google_app_id != null) {
                    AppUtils.saveString(context, "google_app_id", responseApp.google_app_id);
                }
                if (responseApp.google_banner_id != null) {
                    AppUtils.saveString(context, "google_banner_id", responseApp.google_banner_id);
                }
                if (responseApp.google_interstitial_id != null) {
                    AppUtils.saveString(context, "google_interstitial_id", responseApp.google_interstitial_id);
                }
                if (responseApp.google_native_banner_id != null) {
                    AppUtils.saveString(context, "google_native_banner_id", responseApp.google_native_banner_id);
                }

                if (responseApp.google_native_id != null) {
                    AppUtils.saveString(context, "google_native_id", responseApp.google_native_id);
                }

                if (responseApp.google_reward_video_id != null) {
                    AppUtils.saveString(context, "google_reward_video_id", responseApp.google_reward_video_id);
                }
                if (responseApp.facebook_banner_id != null) {
                    AppUtils.saveString(context, "facebook_banner_id", responseApp.facebook_banner_id);
                }
                if (responseApp.facebook_interstitial_id != null) {
                    AppUtils.saveString(context, "facebook_interstitial_id", responseApp.facebook_interstitial_id);
                }
                if (responseApp.facebook_native_banner_id != null) {
                    AppUtils.saveString(context, "facebook_native_banner_id", responseApp.facebook_native_banner_id);
                }
                if (responseApp.facebook_native_id != null) {
                    AppUtils.saveString(context, "facebook_native_id", responseApp.facebook_native_id);
                }

                // Both positions are written unconditionally. canShowAd and canShowDirectAd
                // compare their counters against these values, so whatever the parsed fields hold
                // becomes the new threshold.
                AppUtils.saveInt(context, "interstitial_position", responseApp.interstitial_position);
                AppUtils.saveInt(context, "direct_position", responseApp.direct_position);

                // meta_data is kept as a raw JSON string here; applyMetaData and applyAdIdsData
                // parse it later.
                if (responseApp.meta_data != null) {
                    AppUtils.saveString(context, "meta_data", responseApp.meta_data);
                }
            }
        } catch (Exception e) {
            // Writes made before the failure stay in place, so a partial update is possible.
            Logger.logException(e);
        }
    }

    /**
     * Builds a list of ResponseApp.moreAppDataArrayList entries whose package_name differs from
     * this app's own package, in random order. It never returns null. Empty stored data, a status
     * other than 1, or a missing or empty list all give an empty list, and an exception returns
     * whatever was collected before it.
     */
    public static ArrayList<MoreAppData> getMoreAppList(Context context) {
        ArrayList<MoreAppData> moreAppList = new ArrayList<>();
        try {
            String responseData = AppUtils.getString(context, "last_responce_data", "");
            if (responseData == null || responseData.length() <= 0) {
                return moreAppList;
            }
            Type type = new TypeToken<ResponseApp>() {
            }.getType();
            ResponseApp responseApp = new Gson().fromJson(responseData, type);
            // A status other than 1 yields an empty list even when the cached JSON does contain
            // apps.
            if (responseApp == null || responseApp.statuscode != 1 || responseApp.moreAppDataArrayList == null || responseApp.moreAppDataArrayList.isEmpty()) {
                return moreAppList;
            }
            // Calling equals on packageLocal keeps entries whose package_name is null, since
            // equals(null) is false.
            String packageLocal = context.getPackageName();
            for (int i = 0; i < responseApp.moreAppDataArrayList.size(); i++) {
                if (!packageLocal.equals(responseApp.moreAppDataArrayList.get(i).package_name)) {
                    moreAppList.add(responseApp.moreAppDataArrayList.get(i));
                }
            }
            // The resulting order differs from call to call, so callers should not rely on the
            // list keeping the server's order.
            Collections.shuffle(moreAppList);
            Collections.shuffle(moreAppList);
        } catch (Exception e) {
            Logger.logException(e);
        }
        return moreAppList;
    }

    /**
     * Returns true only when the cached status is 1, update_app is 1 or 2, and
     * current_version_code is strictly greater than AppUtils.getVersionCode. Example: server code
     * 12 against installed 11 gives true, while 11 against 11 gives false. Missing data, a null
     * parse and any exception all give false.
     */
    public static boolean isUpdateAvailable(Context context) {
        boolean updateAvailable = false;
        try {
            String responseData = AppUtils.getString(context, "last_responce_data", "");
            if (responseData == null || responseData.length() <= 0) {
                return updateAvailable;
            }
            Type type = new TypeToken<ResponseApp>() {
            }.getType();
            ResponseApp responseApp = new Gson().fromJson(responseData, type);
            if (responseApp == null)
                return updateAvailable;
            if (responseApp.statuscode == 1) {
                if (responseApp.update_app == 1 || responseApp.update_app == 2) {
                    if (responseApp.current_version_code > AppUtils.getVersionCode(context)) {
                        updateAvailable = true;
                    }
                }
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        return updateAvailable;
    }

    /**
     * Writes a fixed set of defaults first and then overrides them from meta_data, so the
     * defaulted keys hold a value even when meta_data is absent or unparseable. It reads meta_data
     * and add_data, so applyLastResponse should have stored them first. For most numeric fields 0
     * means not given and keeps the default. For the 0/1 flags, anything but 1 stores false.
     */
    public static void applyMetaData(Context context) {
        // Default percentage is 2 for all three placements; the add_data check at the end can
        // still lower them to 1.
        AppUtils.saveInt(context, "banner_ad_percentage", 2);
        AppUtils.saveInt(context, "native_banner_ad_percentage", 2);
        AppUtils.saveInt(context, "interstitial_ad_percentage", 2);
        AppUtils.saveLong(context, "impressions_interval", 0);
        AppUtils.saveLong(context, "rewarded_video_ad_impressions_interval", 0);
        // Zeroing the temp interval clears any pending rewarded-video wait that
        // canShowRewardVideoImpression would otherwise enforce.
        AppUtils.saveLong(context, "rewarded_video_ad_impressions_interval_temp", 0);
        AppUtils.saveBoolean(context, "check_google_rewarded_video_ad", false);
        AppUtils.saveBoolean(context, "check_previous_load_add_data", false);
        AppUtils.saveBoolean(context, "check_previous_load_banner_add_data", false);
        AppUtils.saveBoolean(context, "check_previous_load_native_banner_add_data", false);
        AppUtils.saveBoolean(context, "check_previous_load_native_add_data", false);
        // Min 100 and max 500 are only stored here. Nothing in this class reads them back.
        AppUtils.saveLong(context, "min_check_process_ad_interval", 100);
        AppUtils.saveLong(context, "max_check_process_ad_interval", 500);
        // 3600 * 1000 evaluates to 3,600,000 in int arithmetic, well inside int range, before
        // being stored as a long.
        AppUtils.saveLong(context, "last_update_data_interval", (3600 * 1000));
        AppUtils.saveBoolean(context, "send_daily_notification", true);
        AppUtils.saveInt(context, "daily_notification_interval", 1);

        // When meta_data is empty, the defaults above stand and the add_data override further down
        // is skipped as well, because it sits inside this branch.
        String metaData = AppUtils.getString(context, "meta_data", "");
        if (metaData != null && metaData.length() > 0) {
            try {
                Type mType = new TypeToken<MetaDataCategory>() {
                }.getType();
                MetaDataCategory metaDataCategory = new Gson().fromJson(metaData, mType);
                if (metaDataCategory != null) {

                    // A zero daily_notification_interval leaves the default 1 in place.
                    if (metaDataCategory.daily_notification_interval != 0) {
                        Logger.logInfo(TAG, "setMetaDataResponse daily_notification_interval:" + metaDataCategory.daily_notification_interval);
                        AppUtils.saveInt(context, "daily_notification_interval", metaDataCategory.daily_notification_interval);
                    }

                    // send_daily_notification defaults to true above, but once meta_data parses,
                    // any value other than 1 turns it off.
                    if (metaDataCategory.send_daily_notification == 1) {
                        AppUtils.saveBoolean(context, "send_daily_notification", true);
                    } else {
                        AppUtils.saveBoolean(context, "send_daily_notification", false);
                    }

                    // This flag and facebook_delay_add_with_display below get no default above, so
                    // when meta_data is missing they keep whatever was stored before.
                    if (metaDataCategory.facebook_start_activity_ad == 1) {
                        AppUtils.saveBoolean(context, "facebook_start_activity_ad", true);
                    } else {
                        AppUtils.saveBoolean(context, "facebook_start_activity_ad", false);
                    }

                    if (metaDataCategory.facebook_delay_add_with_display == 1) {
                        AppUtils.saveBoolean(context, "facebook_delay_add_with_display", true);
                    } else {
                        AppUtils.saveBoolean(context, "facebook_delay_add_with_display", false);
                    }

                    // A nonzero value replaces the default 0, which canShowImpression treats as no
                    // limit.
                    if (metaDataCategory.impressions_interval != 0) {
                        Logger.logInfo(TAG, "setMetaDataResponse impressions_interval:" + metaDataCategory.impressions_interval);
                        AppUtils.saveLong(context, "impressions_interval", metaDataCategory.impressions_interval);
                    }

                    // Only the interval itself is set from meta_data; the temp value stays at the
                    // 0 written in the defaults.
                    if (metaDataCategory.rewarded_video_ad_impressions_interval != 0) {
                        Logger.logInfo(TAG, "setMetaDataResponse rewarded_video_ad_impressions_interval:" + metaDataCategory.rewarded_video_ad_impressions_interval);
                        AppUtils.saveLong(context, "rewarded_video_ad_impressions_interval", metaDataCategory.rewarded_video_ad_impressions_interval);
                    }

                    Logger.logInfo(TAG, "setMetaDataResponse check_google_rewarded_video_ad:" + metaDataCategory.check_google_rewarded_video_ad);
                    if (metaDataCategory.check_google_rewarded_video_ad == 1) {
                        AppUtils.saveBoolean(context, "check_google_rewarded_video_ad", true);
                    } else {
                        AppUtils.saveBoolean(context, "check_google_rewarded_video_ad", false);
                    }

                    // When the field is 0, the code stores 5, which matches the fallback the
                    // increment*Error methods use for an unset key. The defaults block has no
                    // entry for this key, so an unparseable meta_data leaves the old value.
                    if (metaDataCategory.direct_ad_error_count != 0) {
                        AppUtils.saveInt(context, "max_ad_error_count", metaDataCategory.direct_ad_error_count);
                    } else {
                        AppUtils.saveInt(context, "max_ad_error_count", 5);
                    }
                    // Each previous-load flag is rewritten whenever meta_data parses, so a
                    // response without the field turns off a flag that was on.
                    if (metaDataCategory.check_previous_load_add_data == 1)
                        AppUtils.saveBoolean(context, "check_previous_load_add_data", true);
                    else
                        AppUtils.saveBoolean(context, "check_previous_load_add_data", false);

                    if (metaDataCategory.check_previous_load_banner_add_data == 1)
                        AppUtils.saveBoolean(context, "check_previous_load_banner_add_data", true);
                    else
                        AppUtils.saveBoolean(context, "check_previous_load_banner_add_data", false);

                    if (metaDataCategory.check_previous_load_native_banner_add_data == 1)
                        AppUtils.saveBoolean(context, "check_previous_load_native_banner_add_data", true);
                    else
                        AppUtils.saveBoolean(context, "check_previous_load_native_banner_add_data", false);

                    if (metaDataCategory.check_previous_load_native_add_data == 1)
                        AppUtils.saveBoolean(context, "check_previous_load_native_add_data", true);
                    else
                        AppUtils.saveBoolean(context, "check_previous_load_native_add_data", false);


                    // clear_data_count is written only when nonzero and has no default, so an
                    // earlier stored count survives a 0 here.
                    if (metaDataCategory.clear_data_count != 0) {
                        Logger.logInfo(TAG, "setMetaDataResponse clear_data_count:" + metaDataCategory.clear_data_count);
                        AppUtils.saveInt(context, "clear_data_count", metaDataCategory.clear_data_count);
                    }

                    if (metaDataCategory.last_update_data_interval != 0) {
                        Logger.logInfo(TAG, "setMetaDataResponse last_update_data_interval:" + metaDataCategory.last_update_data_interval);
                        AppUtils.saveLong(context, "last_update_data_interval", metaDataCategory.last_update_data_interval);
                    }


                    // The min and max process intervals override the 100 and 500 defaults only
                    // when nonzero; no check here keeps min below max.
                    if (metaDataCategory.min_check_process_ad_interval != 0) {
                        Logger.logInfo(TAG, "setMetaDataResponse min_check_process_ad_interval:" + metaDataCategory.min_check_process_ad_interval);
                        AppUtils.saveLong(context, "min_check_process_ad_interval", metaDataCategory.min_check_process_ad_interval);
                    }

                    if (metaDataCategory.max_check_process_ad_interval != 0) {
                        Logger.logInfo(TAG, "setMetaDataResponse max_check_process_ad_interval:" + metaDataCategory.max_check_process_ad_interval);
                        AppUtils.saveLong(context, "max_check_process_ad_interval", metaDataCategory.max_check_process_ad_interval);
                    }

                    // Percentages override the default 2 only when nonzero, e.g.
                    // interstitial_ad_percentage 5 stores 5 while 0 keeps 2.
                    if (metaDataCategory.interstitial_ad_percentage != 0) {
                        Logger.logInfo(TAG, "setMetaDataResponse interstitial_ad_percentage:" + metaDataCategory.interstitial_ad_percentage);
                        AppUtils.saveInt(context, "interstitial_ad_percentage", metaDataCategory.interstitial_ad_percentage);
                    }

                    if (metaDataCategory.banner_ad_percentage != 0) {
                        Logger.logInfo(TAG, "setMetaDataResponse banner_ad_percentage:" + metaDataCategory.banner_ad_percentage);
                        AppUtils.saveInt(context, "banner_ad_percentage", metaDataCategory.banner_ad_percentage);
                    }

                    if (metaDataCategory.native_banner_ad_percentage != 0) {
                        Logger.logInfo(TAG, "setMetaDataResponse native_banner_ad_percentage:" + metaDataCategory.native_banner_ad_percentage);
                        AppUtils.saveInt(context, "native_banner_ad_percentage", metaDataCategory.native_banner_ad_percentage);
                    }

                    // Border padding and show_process_ad follow the same exactly-1 rule and have
                    // no defaults above.
                    if (metaDataCategory.set_google_add_border_padding == 1) {
                        AppUtils.saveBoolean(context, "set_google_add_border_padding", true);
                    } else {
                        AppUtils.saveBoolean(context, "set_google_add_border_padding", false);
                    }

                    if (metaDataCategory.show_process_ad == 1) {
                        AppUtils.saveBoolean(context, "show_process_ad", true);
                    } else {
                        AppUtils.saveBoolean(context, "show_process_ad", false);
                    }
                }

                // This check runs after the overrides, even when the parse returned null. For
                // add_data 0, 3 or 4 (read with fallback 1), every percentage drops to 1 and all
                // previous-load checks turn off, whatever meta_data said. Example: meta_data
                // banner_ad_percentage 5 with add_data 3 ends as 1.
                if (AppUtils.getInt(context, "add_data", 1) == 3 || AppUtils.getInt(context, "add_data", 1) == 4 || AppUtils.getInt(context, "add_data", 1) == 0) {
                    AppUtils.saveInt(context, "banner_ad_percentage", 1);
                    AppUtils.saveInt(context, "native_banner_ad_percentage", 1);
                    AppUtils.saveInt(context, "interstitial_ad_percentage", 1);
                    AppUtils.saveBoolean(context, "check_previous_load_add_data", false);
                    AppUtils.saveBoolean(context, "check_previous_load_banner_add_data", false);
                    AppUtils.saveBoolean(context, "check_previous_load_native_banner_add_data", false);
                    AppUtils.saveBoolean(context, "check_previous_load_native_add_data", false);
                }

            } catch (Exception e) {
                // This handler only prints the stack trace, unlike the Logger.logException calls
                // elsewhere; the defaults and any overrides written before the exception remain.
                e.printStackTrace();
            }
        }
    }

    /**
     * Repeats only the add_data spread from applyLastResponse, writing the server value into all
     * four placement keys. It clears any network switch or 0 stored by the increment*Error methods
     * without touching the other settings.
     */
    public static void applyAddData(Context context) {
        try {
            String responseData = AppUtils.getString(context, "last_responce_data", "");
            if (responseData == null || responseData.length() <= 0) {
                return;
            }
            Type type = new TypeToken<ResponseApp>() {
            }.getType();
            ResponseApp responseApp = new Gson().fromJson(responseData, type);
            if (responseApp == null) {
                return;
            }
            if (responseApp.statuscode == 1) {
                AppUtils.saveInt(context, "add_data", responseApp.add_data);
                AppUtils.saveInt(context, "banner_add_data", responseApp.add_data);
                AppUtils.saveInt(context, "interstitial_add_data", responseApp.add_data);
                AppUtils.saveInt(context, "native_banner_add_data", responseApp.add_data);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * For each network and format, picks one ad id from the meta_data lists by the current hour
     * and stores it over the single id applyLastResponse wrote. It also stores the
     * allowed-activity list for canShowDisplayActivityAd. A list that is null or empty leaves its
     * stored id as it was.
     */
    public static void applyAdIdsData(Context context) {
        // The activity list is cleared before anything else. If meta_data is missing or
        // unparseable, or has no ad_display_activity_data, canShowDisplayActivityAd then sees an
        // empty string and allows ads everywhere.
        AppUtils.saveString(context, "ad_display_activity_data", "");

        String metaData = AppUtils.getString(context, "meta_data", "");
        if (metaData == null || metaData.length() <= 0) {
            return;
        }
        try {
            Type mType = new TypeToken<MetaDataCategory>() {
            }.getType();
            MetaDataCategory metaDataCategory = new Gson().fromJson(metaData, mType);
            if (metaDataCategory == null) {
                return;
            }

            // HOUR_OF_DAY runs from 0 to 23 in the default time zone, and each list is indexed by
            // the hour modulo its size, so repeated calls within one hour pick the same entry.
            int hourOfDay = Calendar.getInstance().get(Calendar.HOUR_OF_DAY); //get Current Hour
            Logger.logInfo(TAG, "setAddIdsDataResponse hourOfDay:" + hourOfDay);

            if (metaDataCategory.google_banner_id_data != null && !metaDataCategory.google_banner_id_data.isEmpty()) {
                // Example: three banner ids at 14:00 give 14 % 3 = 2, the third id, and at 15:00
                // the index wraps to 0. With 24 or more ids, entries past index 23 are never
                // picked.
                String id = metaDataCategory.google_banner_id_data.get(hourOfDay % metaDataCategory.google_banner_id_data.size());
                AppUtils.saveString(context, "google_banner_id", id);
                // The id is read back through the net package's AdConfig, a different class with
                // the same simple name, which is why the name is fully qualified; the value only
                // feeds the log.
                Logger.logInfo(TAG, "setAddIdsDataResponse google_banner_id>>" + new com.norsalix.tattoo.learn.draw.maker.tattoos.designs.girls.boys.men.net.AdConfig().getGoogleBannerId(context));
            }

            if (metaDataCategory.google_interstitial_id_data != null && !metaDataCategory.google_interstitial_id_data.isEmpty()) {
                String id = metaDataCategory.google_interstitial_id_data.get(hourOfDay % metaDataCategory.google_interstitial_id_data.size());
                AppUtils.saveString(context, "google_interstitial_id", id);
                Logger.logInfo(TAG, "setAddIdsDataResponse google_interstitial_id>>" + new com.norsalix.tattoo.learn.draw.maker.tattoos.designs.girls.boys.men.net.AdConfig().getGoogleInterstitialId(context));
            }

            if (metaDataCategory.google_native_banner_id_data != null && !metaDataCategory.google_native_banner_id_data.isEmpty()) {
                String id = metaDataCategory.google_native_banner_id_data.get(hourOfDay % metaDataCategory.google_native_banner_id_data.size());
                AppUtils.saveString(context, "google_native_banner_id", id);
                Logger.logInfo(TAG, "setAddIdsDataResponse google_native_banner_id>>" + new com.norsalix.tattoo.learn.draw.maker.tattoos.designs.girls.boys.men.net.AdConfig().getGoogleNativeBannerId(context));
            }

            if (metaDataCategory.google_native_id_data != null && !metaDataCategory.google_native_id_data.isEmpty()) {
                String id = metaDataCategory.google_native_id_data.get(hourOfDay % metaDataCategory.google_native_id_data.size());
                AppUtils.saveString(context, "google_native_id", id);
                Logger.logInfo(TAG, "setAddIdsDataResponse google_native_id>>" + new com.norsalix.tattoo.learn.draw.maker.tattoos.designs.girls.boys.men.net.AdConfig().getGoogleNativeId(context));
            }

            // Facebook lists follow the same hour-modulo rule, each against its own size, so
            // different lists can land on different positions in the same hour.
            if (metaDataCategory.facebook_banner_id_data != null && !metaDataCategory.facebook_banner_id_data.isEmpty()) {
                String id = metaDataCategory.facebook_banner_id_data.get(hourOfDay % metaDataCategory.facebook_banner_id_data.size());
                AppUtils.saveString(context, "facebook_banner_id", id);
                Logger.logInfo(TAG, "setAddIdsDataResponse facebook_banner_id>>" + new com.norsalix.tattoo.learn.draw.maker.tattoos.designs.girls.boys.men.net.AdConfig().getFacebookBannerId(context));
            }

            if (metaDataCategory.facebook_interstitial_id_data != null && !metaDataCategory.facebook_interstitial_id_data.isEmpty()) {
                String id = metaDataCategory.facebook_interstitial_id_data.get(hourOfDay % metaDataCategory.facebook_interstitial_id_data.size());
                AppUtils.saveString(context, "facebook_interstitial_id", id);
                Logger.logInfo(TAG, "setAddIdsDataResponse facebook_interstitial_id>>" + new com.norsalix.tattoo.learn.draw.maker.tattoos.designs.girls.boys.men.net.AdConfig().getFacebookInterstitialId(context));
            }

            if (metaDataCategory.facebook_native_banner_id_data != null && !metaDataCategory.facebook_native_banner_id_data.isEmpty()) {
                String id = metaDataCategory.facebook_native_banner_id_data.get(hourOfDay % metaDataCategory.facebook_native_banner_id_data.size());
                AppUtils.saveString(context, "facebook_native_banner_id", id);
                Logger.logInfo(TAG, "setAddIdsDataResponse facebook_native_banner_id>>" + new com.norsalix.tattoo.learn.draw.maker.tattoos.designs.girls.boys.men.net.AdConfig().getFacebookNativeBannerId(context));
            }

            if (metaDataCategory.facebook_native_id_data != null && !metaDataCategory.facebook_native_id_data.isEmpty()) {
                String id = metaDataCategory.facebook_native_id_data.get(hourOfDay % metaDataCategory.facebook_native_id_data.size());
                AppUtils.saveString(context, "facebook_native_id", id);
                Logger.logInfo(TAG, "setAddIdsDataResponse facebook_native_id>>" + new com.norsalix.tattoo.learn.draw.maker.tattoos.designs.girls.boys.men.net.AdConfig().getFacebookNativeId(context));
            }

            // AppUtils.joinItems builds the single stored string that canShowDisplayActivityAd
            // later splits at commas to match activity names.
            if (metaDataCategory.ad_display_activity_data != null && !metaDataCategory.ad_display_activity_data.isEmpty()) {
                String activities = AppUtils.joinItems(metaDataCategory.ad_display_activity_data);
                AppUtils.saveString(context, "ad_display_activity_data", activities);
                Logger.logInfo(TAG, "setAddIdsDataResponse ad_display_activity_data>>" + AppUtils.getString(context, "ad_display_activity_data", ""));
            }

        } catch (Exception e) {
            // This handler only prints the stack trace; ids stored before the failure keep their
            // new values.
            e.printStackTrace();
        }
    }

    /**
     * Counts one Facebook interstitial failure and, once the count reaches max_ad_error_count (5
     * when unset), acts on interstitial_add_data. From mode 1 or 2 it moves to 4 if a Google
     * interstitial id is present, also setting the percentage to 1, turning off the previous-load
     * check and zeroing this counter. With no Google id it stores 0. Any other mode, including 3,
     * goes to 0 with the count left as is, so each later failure stores 0 again.
     */
    public static void incrementFacebookDirectError(Context context) {
        int errorCount = AppUtils.getInt(context, "direct_ad_facebook_error_count", 0);

        errorCount++;
        AppUtils.saveInt(context, "direct_ad_facebook_error_count", errorCount);
        Logger.logInfo(TAG, "*********** Interstitial incrementFacebookDirect AdError *********");
        Logger.logInfo(TAG, "Interstitial incrementFacebookDirect AdError interstitial_add_data:" + AppUtils.getInt(context, "interstitial_add_data", 1));
        Logger.logInfo(TAG, "Interstitial incrementFacebookDirect AdError DIRECT_AD_FACEBOOK_ERROR_COUNT:" + AppUtils.getInt(context, "direct_ad_facebook_error_count", 0));

        // Example with max 5: calls one to four only count, and the fifth reaches 5 >= 5 and acts
        // on the mode.
        if (AppUtils.getInt(context, "direct_ad_facebook_error_count", 0) >= AppUtils.getInt(context, "max_ad_error_count", 5)) {
            Logger.logInfo(TAG, "Interstitial incrementFacebookDirect AdError Facebook DirectAd Max Error Occurs");
            if (AppUtils.getInt(context, "interstitial_add_data", 1) == 1 || AppUtils.getInt(context, "interstitial_add_data", 1) == 2) {
                String googleInterstitialId = new com.norsalix.tattoo.learn.draw.maker.tattoos.designs.girls.boys.men.net.AdConfig().getGoogleInterstitialId(context);
                // An empty Google id leaves nothing to switch to, so the placement gets 0 instead
                // of 4.
                if (googleInterstitialId.length() != 0) {
                    //Facebook -> Google
                    AppUtils.saveInt(context, "interstitial_add_data", 4);
                    AppUtils.saveInt(context, "interstitial_ad_percentage", 1);
                    AppUtils.saveBoolean(context, "check_previous_load_add_data", false);
                    // The count is zeroed only on a switch, so the new network starts with a fresh
                    // error budget under the same limit.
                    AppUtils.saveInt(context, "direct_ad_facebook_error_count", 0);
                } else {
                    AppUtils.saveInt(context, "interstitial_add_data", 0);
                }
            } else if (AppUtils.getInt(context, "interstitial_add_data", 1) == 3) {
                AppUtils.saveInt(context, "interstitial_add_data", 0);
            } else {
                AppUtils.saveInt(context, "interstitial_add_data", 0);
            }
        }
        Logger.logInfo(TAG, "Interstitial incrementFacebookDirect AdError interstitial_add_data:" + AppUtils.getInt(context, "interstitial_add_data", 1));
        Logger.logInfo(TAG, "*********** Interstitial incrementFacebookDirect AdError *********");
    }

    /**
     * Applies the same escalation as incrementFacebookDirectError to native_banner_add_data, with
     * its own counter, native_banner_ad_percentage and check_previous_load_native_banner_add_data.
     * The Google native banner id is the fallback.
     */
    public static void incrementFacebookNativeBannerError(Context context) {
        int errorCount = AppUtils.getInt(context, "native_banner_ad_facebook_error_count", 0);
        errorCount++;

        AppUtils.saveInt(context, "native_banner_ad_facebook_error_count", errorCount);
        Logger.logInfo(TAG, "*********** NativeBanner incrementFacebookNativeBanner AdError *********");
        Logger.logInfo(TAG, "NativeBanner incrementFacebookNativeBanner AdError native_banner_add_data:" + AppUtils.getInt(context, "native_banner_add_data", 1));
        Logger.logInfo(TAG, "NativeBanner incrementFacebookNativeBanner AdError NATIVE_BANNER_AD_FACEBOOK_ERROR_COUNT:" + AppUtils.getInt(context, "native_banner_ad_facebook_error_count", 0));

        // All six counters compare against the one shared max_ad_error_count.
        if (AppUtils.getInt(context, "native_banner_ad_facebook_error_count", 0) >= AppUtils.getInt(context, "max_ad_error_count", 5)) {
            Logger.logInfo(TAG, "NativeBanner incrementFacebookNativeBanner AdError Facebook NativeBannerAd Max Error Occurs");
            if (AppUtils.getInt(context, "native_banner_add_data", 1) == 1 || AppUtils.getInt(context, "native_banner_add_data", 1) == 2) {
                String googleNativeBannerId = new com.norsalix.tattoo.learn.draw.maker.tattoos.designs.girls.boys.men.net.AdConfig().getGoogleNativeBannerId(context);
                if (googleNativeBannerId.length() != 0) {
                    //Facebook -> Google
                    AppUtils.saveInt(context, "native_banner_add_data", 4);
                    AppUtils.saveInt(context, "native_banner_ad_percentage", 1);
                    AppUtils.saveBoolean(context, "check_previous_load_native_banner_add_data", false);
                    AppUtils.saveInt(context, "native_banner_ad_facebook_error_count", 0);
                } else {
                    AppUtils.saveInt(context, "native_banner_add_data", 0);
                }
            } else if (AppUtils.getInt(context, "native_banner_add_data", 1) == 3) {
                AppUtils.saveInt(context, "native_banner_add_data", 0);
            } else {
                AppUtils.saveInt(context, "native_banner_add_data", 0);
            }
        }
        Logger.logInfo(TAG, "NativeBanner incrementFacebookNativeBanner AdError native_banner_add_data:" + AppUtils.getInt(context, "native_banner_add_data", 1));
        Logger.logInfo(TAG, "*********** NativeBanner incrementFacebookNativeBanner AdError *********");
    }

    /**
     * Applies the same escalation to banner_add_data, its own counter, banner_ad_percentage and
     * check_previous_load_banner_add_data, with the Google banner id as the fallback.
     */
    public static void incrementFacebookBannerError(Context context) {
        int errorCount = AppUtils.getInt(context, "banner_ad_facebook_error_count", 0);
        errorCount++;

        AppUtils.saveInt(context, "banner_ad_facebook_error_count", errorCount);
        Logger.logInfo(TAG, "*********** Banner incrementFacebookBanner AdError *********");
        Logger.logInfo(TAG, "Banner incrementFacebookBanner AdError banner_add_data:" + AppUtils.getInt(context, "banner_add_data", 1));
        Logger.logInfo(TAG, "Banner incrementFacebookBanner AdError BANNER_AD_FACEBOOK_ERROR_COUNT:" + AppUtils.getInt(context, "banner_ad_facebook_error_count", 0));

        if (AppUtils.getInt(context, "banner_ad_facebook_error_count", 0) >= AppUtils.getInt(context, "max_ad_error_count", 5)) {
            Logger.logInfo(TAG, "Banner incrementFacebookBanner AdError Facebook BannerAd Max Error Occurs");
            if (AppUtils.getInt(context, "banner_add_data", 1) == 1 || AppUtils.getInt(context, "banner_add_data", 1) == 2) {
                String googleBannerId = new com.norsalix.tattoo.learn.draw.maker.tattoos.designs.girls.boys.men.net.AdConfig().getGoogleBannerId(context);
                if (googleBannerId.length() != 0) {
                    //Facebook -> Google
                    AppUtils.saveInt(context, "banner_add_data", 4);
                    AppUtils.saveInt(context, "banner_ad_percentage", 1);
                    AppUtils.saveBoolean(context, "check_previous_load_banner_add_data", false);
                    AppUtils.saveInt(context, "banner_ad_facebook_error_count", 0);
                } else {
                    AppUtils.saveInt(context, "banner_add_data", 0);
                }
            } else if (AppUtils.getInt(context, "banner_add_data", 1) == 3) {
                AppUtils.saveInt(context, "banner_add_data", 0);
            } else {
                AppUtils.saveInt(context, "banner_add_data", 0);
            }
        }
        Logger.logInfo(TAG, "Banner incrementFacebookBanner AdError banner_add_data:" + AppUtils.getInt(context, "banner_add_data", 1));
        Logger.logInfo(TAG, "*********** Banner incrementFacebookBanner AdError *********");
    }

    /**
     * Mirrors incrementFacebookDirectError for Google interstitial failures. From mode 1 or 2 it
     * switches to 3 when a Facebook interstitial id exists, and mode 4 or any other value goes to
     * 0. This counter is separate from the Facebook one, so failures of the two networks never add
     * together.
     */
    public static void incrementGoogleDirectError(Context context) {
        int errorCount = AppUtils.getInt(context, "direct_ad_google_error_count", 0);
        errorCount++;

        AppUtils.saveInt(context, "direct_ad_google_error_count", errorCount);
        Logger.logInfo(TAG, "*********** Interstitial incrementGoogleDirect AdError *********");
        Logger.logInfo(TAG, "Interstitial incrementGoogleDirect AdError interstitial_add_data:" + AppUtils.getInt(context, "interstitial_add_data", 1));
        Logger.logInfo(TAG, "Interstitial incrementGoogleDirect AdError DIRECT_AD_GOOGLE_ERROR_COUNT:" + AppUtils.getInt(context, "direct_ad_google_error_count", 0));

        if (AppUtils.getInt(context, "direct_ad_google_error_count", 0) >= AppUtils.getInt(context, "max_ad_error_count", 5)) {
            Logger.logInfo(TAG, "Interstitial incrementGoogleDirect AdError Google DirectAd Max Error Occurs");
            if (AppUtils.getInt(context, "interstitial_add_data", 1) == 1 || AppUtils.getInt(context, "interstitial_add_data", 1) == 2) {
                String facebookInterstitialId = new com.norsalix.tattoo.learn.draw.maker.tattoos.designs.girls.boys.men.net.AdConfig().getFacebookInterstitialId(context);
                if (facebookInterstitialId.length() != 0) {
                    //Google -> Facebook
                    AppUtils.saveInt(context, "interstitial_add_data", 3);
                    AppUtils.saveInt(context, "interstitial_ad_percentage", 1);
                    AppUtils.saveBoolean(context, "check_previous_load_add_data", false);
                    AppUtils.saveInt(context, "direct_ad_google_error_count", 0);
                } else {
                    AppUtils.saveInt(context, "interstitial_add_data", 0);
                }
            } else if (AppUtils.getInt(context, "interstitial_add_data", 1) == 4) {
                AppUtils.saveInt(context, "interstitial_add_data", 0);
            } else {
                AppUtils.saveInt(context, "interstitial_add_data", 0);
            }
        }
        Logger.logInfo(TAG, "Interstitial incrementGoogleDirect AdError interstitial_add_data:" + AppUtils.getInt(context, "interstitial_add_data", 1));
        Logger.logInfo(TAG, "*********** Interstitial incrementGoogleDirect AdError *********");
    }

    /**
     * Google counterpart for native banners: from mode 1 or 2 it switches native_banner_add_data
     * to 3 when a Facebook native banner id exists; otherwise, or from any other mode, it stores
     * 0.
     */
    public static void incrementGoogleNativeBannerError(Context context) {
        int errorCount = AppUtils.getInt(context, "native_banner_ad_google_error_count", 0);
        errorCount++;

        AppUtils.saveInt(context, "native_banner_ad_google_error_count", errorCount);
        Logger.logInfo(TAG, "*********** NativeBanner incrementGoogleNativeBanner AdError *********");
        Logger.logInfo(TAG, "NativeBanner incrementGoogleNativeBanner AdError native_banner_add_data:" + AppUtils.getInt(context, "native_banner_add_data", 1));
        Logger.logInfo(TAG, "NativeBanner incrementGoogleNativeBanner AdError NATIVE_BANNER_AD_GOOGLE_ERROR_COUNT:" + AppUtils.getInt(context, "native_banner_ad_google_error_count", 0));

        if (AppUtils.getInt(context, "native_banner_ad_google_error_count", 0) >= AppUtils.getInt(context, "max_ad_error_count", 5)) {
            Logger.logInfo(TAG, "NativeBanner incrementGoogleNativeBanner AdError Google NativeBannerAd Max Error Occurs");
            if (AppUtils.getInt(context, "native_banner_add_data", 1) == 1 || AppUtils.getInt(context, "native_banner_add_data", 1) == 2) {
                String facebookNativeBannerId = new com.norsalix.tattoo.learn.draw.maker.tattoos.designs.girls.boys.men.net.AdConfig().getFacebookNativeBannerId(context);
                if (facebookNativeBannerId.length() != 0) {
                    //Google -> Facebook
                    AppUtils.saveInt(context, "native_banner_add_data", 3);
                    AppUtils.saveInt(context, "native_banner_ad_percentage", 1);
                    AppUtils.saveBoolean(context, "check_previous_load_native_banner_add_data", false);
                    AppUtils.saveInt(context, "native_banner_ad_google_error_count", 0);
                } else {
                    AppUtils.saveInt(context, "native_banner_add_data", 0);
                }
            } else if (AppUtils.getInt(context, "native_banner_add_data", 1) == 4) {
                AppUtils.saveInt(context, "native_banner_add_data", 0);
            } else {
                AppUtils.saveInt(context, "native_banner_add_data", 0);
            }
        }
        Logger.logInfo(TAG, "NativeBanner incrementGoogleNativeBanner AdError native_banner_add_data:" + AppUtils.getInt(context, "native_banner_add_data", 1));
        Logger.logInfo(TAG, "*********** NativeBanner incrementGoogleNativeBanner AdError *********");
    }

    /**
     * Google counterpart for banners: from mode 1 or 2 it switches banner_add_data to 3 when a
     * Facebook banner id exists; otherwise, or from any other mode, it stores 0.
     */
    public static void incrementGoogleBannerError(Context context) {
        int errorCount = AppUtils.getInt(context, "banner_ad_google_error_count", 0);

        errorCount++;
        AppUtils.saveInt(context, "banner_ad_google_error_count", errorCount);
        Logger.logInfo(TAG, "*********** Banner incrementGoogleBanner AdError *********");
        Logger.logInfo(TAG, "Banner incrementGoogleBanner AdError banner_add_data:" + AppUtils.getInt(context, "banner_add_data", 1));
        Logger.logInfo(TAG, "Banner incrementGoogleBanner AdError BANNER_AD_GOOGLE_ERROR_COUNT:" + AppUtils.getInt(context, "banner_ad_google_error_count", 0));

        if (AppUtils.getInt(context, "banner_ad_google_error_count", 0) >= AppUtils.getInt(context, "max_ad_error_count", 5)) {
            Logger.logInfo(TAG, "Banner incrementGoogleBanner AdError Google BannerAd Max Error Occurs");
            if (AppUtils.getInt(context, "banner_add_data", 1) == 1 || AppUtils.getInt(context, "banner_add_data", 1) == 2) {
                String facebookBannerId = new com.norsalix.tattoo.learn.draw.maker.tattoos.designs.girls.boys.men.net.AdConfig().getFacebookBannerId(context);
                if (facebookBannerId.length() != 0) {
                    //Google -> Facebook
                    AppUtils.saveInt(context, "banner_add_data", 3);
                    AppUtils.saveInt(context, "banner_ad_percentage", 1);
                    AppUtils.saveBoolean(context, "check_previous_load_banner_add_data", false);
                    AppUtils.saveInt(context, "banner_ad_google_error_count", 0);
                } else {
                    AppUtils.saveInt(context, "banner_add_data", 0);
                }
            } else if (AppUtils.getInt(context, "banner_add_data", 1) == 4) {
                AppUtils.saveInt(context, "banner_add_data", 0);
            } else {
                AppUtils.saveInt(context, "banner_add_data", 0);
            }
        }
        Logger.logInfo(TAG, "Banner incrementGoogleBanner AdError banner_add_data:" + AppUtils.getInt(context, "banner_add_data", 1));
        Logger.logInfo(TAG, "*********** Banner incrementGoogleBanner AdError *********");
    }

    /**
     * Decides whether a rewarded video may show, using the stored time, the configured interval
     * and a temp wait. When a temp wait is set, differs from the interval, and at least one
     * interval has passed, the stored temp shrinks by one interval and the stored time moves
     * forward by one interval. The decision still uses the values read at entry: false while less
     * than the entry temp has elapsed, otherwise the temp is cleared and true is returned.
     */
    public static boolean canShowRewardVideoImpression(Context context) {
        boolean canShowRewardImpression;
        long previous_ad_impressions_interval = AppUtils.getLong(context, "rewarded_video_ad_previous_load_add_timemills", 0);
        long set_ad_impressions_interval_temp = AppUtils.getLong(context, "rewarded_video_ad_impressions_interval_temp", 0);
        long set_ad_impressions_interval = AppUtils.getLong(context, "rewarded_video_ad_impressions_interval", 0);
        Logger.logInfo(TAG, "*********** canAdRewardVideoImpressionsInterval *********");
        Logger.logInfo(TAG, "previous_ad_impressions_interval:" + previous_ad_impressions_interval);
        Logger.logInfo(TAG, "set_ad_impressions_interval:" + set_ad_impressions_interval_temp);
        long difference = (System.currentTimeMillis() - previous_ad_impressions_interval);
        Logger.logInfo(TAG, "difference:" + difference);
        // Example: interval 10,000, temp 30,000, and 15,000 elapsed. The stored temp becomes
        // 20,000 and the time moves 10,000 later, but 15,000 < 30,000, so this call returns false.
        // The next call measures from the moved time against 20,000.
        if (set_ad_impressions_interval_temp != 0 && (set_ad_impressions_interval_temp != set_ad_impressions_interval)) {
            if ((System.currentTimeMillis() - previous_ad_impressions_interval) >= set_ad_impressions_interval) {
                AppUtils.saveLong(context, "rewarded_video_ad_impressions_interval_temp", (set_ad_impressions_interval_temp - set_ad_impressions_interval));
                AppUtils.saveLong(context, "rewarded_video_ad_previous_load_add_timemills", (previous_ad_impressions_interval + set_ad_impressions_interval));
                Logger.logInfo(TAG, "REWARDED_VIDEO_AD_IMPRESSIONS_INTERVAL:" + AppUtils.getLong(context, "rewarded_video_ad_impressions_interval", 0));
                Logger.logInfo(TAG, "REWARDED_VIDEO_AD_IMPRESSIONS_INTERVAL_TEMP:" + AppUtils.getLong(context, "rewarded_video_ad_impressions_interval_temp", 0));
                Logger.logInfo(TAG, "REWARDED_VIDEO_AD_PREVIOUS_LOAD_ADD_TIMEMILLIS:" + AppUtils.getLong(context, "rewarded_video_ad_previous_load_add_timemills", 0));
            }
        }
        // A temp of 0 never blocks, and the else branch rewrites 0, so once cleared the answer
        // stays true. This method only lowers or clears the temp and never starts a new wait.
        if ((set_ad_impressions_interval_temp != 0) && (System.currentTimeMillis() - previous_ad_impressions_interval) < set_ad_impressions_interval_temp) {
            canShowRewardImpression = false;
        } else {
            AppUtils.saveLong(context, "rewarded_video_ad_impressions_interval_temp", 0);
            canShowRewardImpression = true;
        }
        Logger.logInfo(TAG, "can_reward_impression:" + canShowRewardImpression);
        Logger.logInfo(TAG, "*********** canAdRewardVideoImpressionsInterval *********");
        return canShowRewardImpression;
    }

    /**
     * Returns false only while an interval is set and fewer than that many milliseconds have
     * passed since previous_load_add_timemills; an interval of 0 always allows. Example: interval
     * 60,000 with the last ad 30,000 ms ago gives false, and 61,000 ms ago gives true. A stored
     * time of 0 makes the difference the whole epoch time, so any realistic interval passes.
     */
    public static boolean canShowImpression(Context context) {
        long previous_ad_impressions_interval = AppUtils.getLong(context, "previous_load_add_timemills", 0);
        long set_ad_impressions_interval = AppUtils.getLong(context, "impressions_interval", 0);
        Logger.logInfo(TAG, "*********** canAdImpressionsInterval *********");
        Logger.logInfo(TAG, "previous_ad_impressions_interval:" + previous_ad_impressions_interval);
        Logger.logInfo(TAG, "set_ad_impressions_interval:" + set_ad_impressions_interval);
        Logger.logInfo(TAG, "difference:" + (System.currentTimeMillis() - previous_ad_impressions_interval));
        boolean canShowImpression;
        if ((set_ad_impressions_interval != 0) && (System.currentTimeMillis() - previous_ad_impressions_interval) < set_ad_impressions_interval) {
            canShowImpression = false;
        } else {
            canShowImpression = true;
        }
        Logger.logInfo(TAG, "can_ad_impression:" + canShowImpression);
        Logger.logInfo(TAG, "*********** canAdImpressionsInterval *********");
        return canShowImpression;
    }

    /**
     * Stores 0 so canShowAd returns false until incrementAdCounter has raised the count to
     * interstitial_position again; the read-back and the position lookup only feed the log.
     */
    public static void resetAdCounter(Context context) {
        try {
            int PROGRESS_AD_COUNTER = 0;
            AppUtils.saveInt(context, "progress_ad_counter", PROGRESS_AD_COUNTER);
            PROGRESS_AD_COUNTER = AppUtils.getInt(context, "progress_ad_counter", 0);
            int INTERSTITIAL_POSITION = AppUtils.getInt(context, "interstitial_position", 7);
            Logger.logInfo(TAG, "*********** resetAdCounter *********");
            Logger.logInfo(TAG, "resetAdCounter progress_ad_counter:" + PROGRESS_AD_COUNTER);
            Logger.logInfo(TAG, "resetAdCounter interstitial_position:" + INTERSTITIAL_POSITION);
            Logger.logInfo(TAG, "*********** resetAdCounter *********");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True once progress_ad_counter has reached interstitial_position. Example: with the fallback
     * 7, counts 0 to 6 give false and 7 or more give true. The counter is not reset here, so the
     * answer stays true until resetAdCounter runs, and a stored position of 0 or less makes it
     * true even right after a reset.
     */
    public static boolean canShowAd(Context context) {
        int PROGRESS_AD_COUNTER = AppUtils.getInt(context, "progress_ad_counter", 0);
        int INTERSTITIAL_POSITION = AppUtils.getInt(context, "interstitial_position", 7);
        Logger.logInfo(TAG, "*********** canShowAd *********");
        Logger.logInfo(TAG, "canShowAd progress_ad_counter:" + PROGRESS_AD_COUNTER);
        Logger.logInfo(TAG, "canShowAd interstitial_position:" + INTERSTITIAL_POSITION);
        if (PROGRESS_AD_COUNTER >= INTERSTITIAL_POSITION) {
            Logger.logInfo(TAG, "*********** canShowAd *********");
            return true; //Go For Ad
        } else {
            Logger.logInfo(TAG, "*********** canShowAd *********");
            return false;
        }
    }

    /**
     * Adds one with no upper bound; the value read back after saving only feeds the log.
     */
    public static void incrementAdCounter(Context context) {
        int PROGRESS_AD_COUNTER = AppUtils.getInt(context, "progress_ad_counter", 0);
        ++PROGRESS_AD_COUNTER;
        AppUtils.saveInt(context, "progress_ad_counter", PROGRESS_AD_COUNTER);
        PROGRESS_AD_COUNTER = AppUtils.getInt(context, "progress_ad_counter", 0);
        int INTERSTITIAL_POSITION = AppUtils.getInt(context, "interstitial_position", 7);
        Logger.logInfo(TAG, "*********** incrementAdCounter *********");
        Logger.logInfo(TAG, "incrementAdCounter progress_ad_counter:" + PROGRESS_AD_COUNTER);
        Logger.logInfo(TAG, "incrementAdCounter interstitial_position:" + INTERSTITIAL_POSITION);
        Logger.logInfo(TAG, "*********** incrementAdCounter *********");
    }

    /**
     * Same pattern as resetAdCounter for rotate_ad_direct_counter, whose position key falls back
     * to 5 instead of 7.
     */
    public static void resetDirectAdCounter(Context context) {
        try {
            int ROTATE_AD_DIRECT_COUNTER = 0;
            AppUtils.saveInt(context, "rotate_ad_direct_counter", ROTATE_AD_DIRECT_COUNTER);
            ROTATE_AD_DIRECT_COUNTER = AppUtils.getInt(context, "rotate_ad_direct_counter", 0);
            int DIRECT_POSITION = AppUtils.getInt(context, "direct_position", 5);
            Logger.logInfo(TAG, "*********** resetDirectAdCounter *********");
            Logger.logInfo(TAG, "rotate_ad_direct_counter:" + ROTATE_AD_DIRECT_COUNTER);
            Logger.logInfo(TAG, "direct_position:" + DIRECT_POSITION);
            Logger.logInfo(TAG, "*********** resetDirectAdCounter *********");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds one to rotate_ad_direct_counter, which canShowDirectAd compares against
     * direct_position.
     */
    public static void incrementDirectAdCounter(Context context) {
        int ROTATE_AD_DIRECT_COUNTER = AppUtils.getInt(context, "rotate_ad_direct_counter", 0);
        ++ROTATE_AD_DIRECT_COUNTER;
        AppUtils.saveInt(context, "rotate_ad_direct_counter", ROTATE_AD_DIRECT_COUNTER);
        ROTATE_AD_DIRECT_COUNTER = AppUtils.getInt(context, "rotate_ad_direct_counter", 0);
        int DIRECT_POSITION = AppUtils.getInt(context, "direct_position", 5);
        Logger.logInfo(TAG, "*********** incrementDirectAdCounter *********");
        Logger.logInfo(TAG, "rotate_ad_direct_counter:" + ROTATE_AD_DIRECT_COUNTER);
        Logger.logInfo(TAG, "direct_position:" + DIRECT_POSITION);
        Logger.logInfo(TAG, "*********** incrementDirectAdCounter *********");
    }

    /**
     * True once rotate_ad_direct_counter reaches direct_position. With the fallback 5, the fifth
     * increment after resetDirectAdCounter is the first that yields true.
     */
    public static boolean canShowDirectAd(Context context) {
        int ROTATE_AD_DIRECT_COUNTER = AppUtils.getInt(context, "rotate_ad_direct_counter", 0);
        int DIRECT_POSITION = AppUtils.getInt(context, "direct_position", 5);
        Logger.logInfo(TAG, "*********** canShowDirectAd *********");
        Logger.logInfo(TAG, "rotate_ad_direct_counter:" + ROTATE_AD_DIRECT_COUNTER);
        Logger.logInfo(TAG, "direct_position:" + DIRECT_POSITION);
        if (ROTATE_AD_DIRECT_COUNTER >= DIRECT_POSITION) {
            Logger.logInfo(TAG, "*********** canShowDirectAd *********");
            return true;
        } else {
            Logger.logInfo(TAG, "*********** canShowDirectAd *********");
            return false;
        }
    }

    /**
     * Allows the ad when the stored list is empty or contains the name AppUtils.describeContext
     * gives for this context; an exception returns false.
     */
    public static boolean canShowDisplayActivityAd(Context context) {
        try {
            String activity_name = AppUtils.describeContext(context);
            String ad_display_activity_data = AppUtils.getString(context, "ad_display_activity_data", "");
            Logger.logInfo(TAG, "*********** canShowDisplayActivityAd *********");
            Logger.logInfo(TAG, "canShowDisplayActivityAd activity_name:" + activity_name);
            Logger.logInfo(TAG, "canShowDisplayActivityAd ad_display_activity_data:" + ad_display_activity_data);
            // applyAdIdsData clears this key on every run and refills it only from a non-empty
            // meta_data list, so this branch covers both the never-configured case and the cleared
            // case.
            if (ad_display_activity_data.length() == 0) {
                Logger.logInfo(TAG, "*********** canShowDisplayActivityAd *********");
                return true; //if List is Empty then display ad in all activities
            }

            // The joined list is split at its commas, so only a listed name itself passes.
            if (Arrays.asList(ad_display_activity_data.split(",")).contains(activity_name)) {
                Logger.logInfo(TAG, "*********** canShowDisplayActivityAd *********");
                return true;
            } else {
                Logger.logInfo(TAG, "*********** canShowDisplayActivityAd *********");
                return false;
            }
        } catch (Exception e) {
            // A failure blocks the ad, the opposite of the empty-list default.
            Logger.logException(e);
            Logger.logInfo(TAG, "*********** canShowDisplayActivityAd *********");
            return false;
        }
    }

    /**
     * Loading counts start at 1, both as the read fallback and as the reset value, so the first
     * increment stores 2.
     */
    public static void incrementInterstitialLoadingCount(Context context) {
        int count = AppUtils.getInt(context, "interstitial_ad_loading_generate_count", 1);
        AppUtils.saveInt(context, "interstitial_ad_loading_generate_count", (count + 1));
    }

    /**
     * Same start-at-1 counting for banner loads.
     */
    public static void incrementBannerLoadingCount(Context context) {
        int count = AppUtils.getInt(context, "banner_ad_loading_generate_count", 1);
        AppUtils.saveInt(context, "banner_ad_loading_generate_count", (count + 1));
    }

    /**
     * Same start-at-1 counting for native banner loads.
     */
    public static void incrementNativeBannerLoadingCount(Context context) {
        int count = AppUtils.getInt(context, "native_banner_ad_loading_generate_count", 1);
        AppUtils.saveInt(context, "native_banner_ad_loading_generate_count", (count + 1));
    }

    /**
     * Returns the count to its starting value 1, not 0.
     */
    public static void resetInterstitialLoadingCount(Context context) {
        AppUtils.saveInt(context, "interstitial_ad_loading_generate_count", 1);
    }

    public static void resetBannerLoadingCount(Context context) {
        AppUtils.saveInt(context, "banner_ad_loading_generate_count", 1);
    }

    public static void resetNativeBannerLoadingCount(Context context) {
        AppUtils.saveInt(context, "native_banner_ad_loading_generate_count", 1);
    }

    /**
     * Zeroes all six network error counters together, so the escalation in the increment*Error
     * methods starts over for every placement. The *_add_data modes those methods changed are left
     * as they are.
     */
    public static void resetErrorCounts(Context context) {
        AppUtils.saveInt(context, "direct_ad_facebook_error_count", 0);
        AppUtils.saveInt(context, "direct_ad_google_error_count", 0);
        AppUtils.saveInt(context, "native_banner_ad_facebook_error_count", 0);
        AppUtils.saveInt(context, "native_banner_ad_google_error_count", 0);
        AppUtils.saveInt(context, "banner_ad_facebook_error_count", 0);
        AppUtils.saveInt(context, "banner_ad_google_error_count", 0);
    }
}
