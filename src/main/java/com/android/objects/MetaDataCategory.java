/*
 * Holds remote app settings that Gson fills from a JSON object, with each key named by
 * SerializedName. The settings are ad timing intervals, counters, int-coded switches and
 * percentages, string lists per ad network and format, and category and asset lists. Every field
 * has an initializer, and the class keeps the implicit no-argument constructor, so Gson leaves
 * that initial value in place for any key missing from the JSON.
 */
package com.android.objects;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class MetaDataCategory implements Serializable {

    @SerializedName(value = "impressions_interval")
    public long impressions_interval = 0;

    @SerializedName(value = "rewarded_video_ad_impressions_interval")
    public long rewarded_video_ad_impressions_interval = 0;

    @SerializedName(value = "direct_ad_error_count")
    public int direct_ad_error_count = 0;

    @SerializedName(value = "check_google_rewarded_video_ad")
    public int check_google_rewarded_video_ad = 0;

    @SerializedName(value = "check_previous_load_add_data")
    public int check_previous_load_add_data = 0;

    @SerializedName(value = "check_previous_load_banner_add_data")
    public int check_previous_load_banner_add_data = 0;

    @SerializedName(value = "check_previous_load_native_banner_add_data")
    public int check_previous_load_native_banner_add_data = 0;

    @SerializedName(value = "check_previous_load_native_add_data")
    public int check_previous_load_native_add_data = 0;

    /**
     * clear_data_count is one of the few non-zero defaults; it is 7 whenever the JSON omits it.
     */
    @SerializedName(value = "clear_data_count")
    public int clear_data_count = 7;

    @SerializedName(value = "last_update_data_interval")
    public long last_update_data_interval = 0;

    /**
     * With no JSON values the min and max intervals are 100 and 500. The JSON can set both freely,
     * and nothing here checks that min stays below max.
     */
    @SerializedName(value = "min_check_process_ad_interval")
    public long min_check_process_ad_interval = 100;

    @SerializedName(value = "max_check_process_ad_interval")
    public long max_check_process_ad_interval = 500;

    @SerializedName(value = "facebook_start_activity_ad")
    public int facebook_start_activity_ad = 0;

    @SerializedName(value = "facebook_delay_add_with_display")
    public int facebook_delay_add_with_display = 0;

    /**
     * All three ad percentages default to 2.
     */
    @SerializedName(value = "interstitial_ad_percentage")
    public int interstitial_ad_percentage = 2;

    @SerializedName(value = "banner_ad_percentage")
    public int banner_ad_percentage = 2;

    @SerializedName(value = "native_banner_ad_percentage")
    public int native_banner_ad_percentage = 2;

    /**
     * The two daily notification settings default to 1, unlike the other int switches here, which
     * default to 0.
     */
    @SerializedName(value = "send_daily_notification")
    public int send_daily_notification = 1;

    @SerializedName(value = "daily_notification_interval")
    public int daily_notification_interval = 1;

    @SerializedName(value = "set_google_add_border_padding")
    public int set_google_add_border_padding = 0;

    @SerializedName(value = "show_process_ad")
    public int show_process_ad = 0;

    /**
     * Lists start empty rather than null, so a missing key reads as size 0. An explicit JSON null
     * does replace the list with null.
     */
    @SerializedName(value = "google_banner_id_data")
    public ArrayList<String> google_banner_id_data = new ArrayList<>();

    @SerializedName(value = "google_interstitial_id_data")
    public ArrayList<String> google_interstitial_id_data = new ArrayList<>();

    @SerializedName(value = "google_native_banner_id_data")
    public ArrayList<String> google_native_banner_id_data = new ArrayList<>();

    @SerializedName(value = "google_native_id_data")
    public ArrayList<String> google_native_id_data = new ArrayList<>();

    @SerializedName(value = "facebook_banner_id_data")
    public ArrayList<String> facebook_banner_id_data = new ArrayList<>();

    @SerializedName(value = "facebook_interstitial_id_data")
    public ArrayList<String> facebook_interstitial_id_data = new ArrayList<>();

    @SerializedName(value = "facebook_native_banner_id_data")
    public ArrayList<String> facebook_native_banner_id_data = new ArrayList<>();

    @SerializedName(value = "facebook_native_id_data")
    public ArrayList<String> facebook_native_id_data = new ArrayList<>();

    @SerializedName(value = "ad_display_activity_data")
    public ArrayList<String> ad_display_activity_data = new ArrayList<>();


    /**
     * The four category lists hold DirectoryCategoryData entries. Their Java names append "Datas"
     * to the JSON key, so searching for the key will not find the field name.
     */
    @SerializedName(value = "stickers_category")
    public ArrayList<DirectoryCategoryData> stickers_categoryDatas = new ArrayList<>();

    @SerializedName(value = "tattoos_category")
    public ArrayList<DirectoryCategoryData> tattoos_categoryDatas = new ArrayList<>();

    @SerializedName(value = "background_category")
    public ArrayList<DirectoryCategoryData> background_categoryDatas = new ArrayList<>();

    @SerializedName(value = "border_category")
    public ArrayList<DirectoryCategoryData> border_categoryDatas = new ArrayList<>();


    /**
     * The alternate name lets Gson fill bodyPartsDatas from either "body_parts" or
     * "shayari_gallery"; when both appear, the one later in the JSON wins.
     */
    @SerializedName(value = "body_parts",alternate = "shayari_gallery")
    public ArrayList<String> bodyPartsDatas = new ArrayList<>();

    @SerializedName(value = "texture")
    public ArrayList<String> textureDatas = new ArrayList<>();

}
