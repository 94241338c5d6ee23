/*
 * Carries one server reply as a flat object filled by Gson. It holds a status code and message, a
 * token, update information with the current version code, a raw meta_data string, category ids,
 * one ad unit id per network and format, a list of related apps, and int-coded placement and
 * display settings. Fields without an initializer keep Java's defaults when a key is absent: null
 * for Strings and 0 for ints.
 */
package com.android.objects;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The server's app response. Keys are mapped by SerializedName, so the Java field names differ from the
 * JSON keys in several places, for example "msg" maps to message and "is_update" maps to
 * update_app.
 */
public class ResponseApp implements Serializable {

    @SerializedName(value = "token")
    public String token;

    @SerializedName(value = "statuscode")
    public int statuscode;

    @SerializedName(value = "msg")
    public String message;

    @SerializedName(value = "is_update")
    public int update_app;

    @SerializedName(value = "update_app_url")
    public String update_url;

    /**
     * meta_data is a plain String, so the JSON must carry it as a string; a nested object under
     * this key makes Gson fail to parse the reply.
     */
    @SerializedName(value = "meta_data")
    public String meta_data;

    @SerializedName(value = "category_id")
    public String category_id;

    @SerializedName(value = "shayari_category_id")
    public String shayari_category_id;

    @SerializedName(value = "google_app_id")
    public String google_app_id;

    @SerializedName(value = "google_native_id")
    public String google_native_id;

    @SerializedName(value = "google_banner_id")
    public String google_banner_id;

    @SerializedName(value = "google_interstitial_id")
    public String google_interstitial_id;

    @SerializedName(value = "google_native_banner_id")
    public String google_native_banner_id;

    @SerializedName(value = "google_reward_video_id")
    public String google_reward_video_id;

    @SerializedName(value = "facebook_native_id")
    public String facebook_native_id;

    @SerializedName(value = "facebook_banner_id")
    public String facebook_banner_id;

    @SerializedName(value = "facebook_interstitial_id")
    public String facebook_interstitial_id;

    @SerializedName(value = "current_app_version")
    public int current_version_code;

    /**
     * Related entries become MoreAppData objects. The list starts empty, so a reply without the
     * key still gives size 0.
     */
    @SerializedName(value = "related")
    public ArrayList<MoreAppData> moreAppDataArrayList = new ArrayList<>();

    @SerializedName(value = "facebook_native_banner_id")
    public String facebook_native_banner_id;

    /**
     * The explicit zero initializers match the Java default that the int fields without an
     * initializer already get.
     */
    @SerializedName(value = "interstitial_position")
    public int interstitial_position = 0;

    @SerializedName(value = "direct_position")
    public int direct_position = 0;

    @SerializedName(value = "rotate_position")
    public int rotate_position = 0;

    @SerializedName(value = "direct_add")
    public int direct_add;

    @SerializedName(value = "show_progress")
    public int show_progress;

    @SerializedName(value = "ad_data")
    public int add_data = 0;

    @SerializedName(value = "set_cancelable")
    public int set_cancelable;

    @SerializedName(value = "rotate_data")
    public int rotate_data;
}
