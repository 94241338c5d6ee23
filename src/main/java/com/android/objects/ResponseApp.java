package com.android.objects;

import com.norsalix.tattoo.learn.draw.maker.tattoos.designs.girls.boys.men.json.JsonField;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The server's app response. Keys are mapped by JsonField, so the Java field names differ from the
 * JSON keys in several places, for example "msg" maps to message and "is_update" maps to
 * update_app.
 */
public class ResponseApp implements Serializable {

    @JsonField(value = "token")
    public String token;

    @JsonField(value = "statuscode")
    public int statuscode;

    @JsonField(value = "msg")
    public String message;

    @JsonField(value = "is_update")
    public int update_app;

    @JsonField(value = "update_app_url")
    public String update_url;

    /**
     * meta_data arrives as a String, not as a parsed object.
     */
    @JsonField(value = "meta_data")
    public String meta_data;

    @JsonField(value = "category_id")
    public String category_id;

    @JsonField(value = "shayari_category_id")
    public String shayari_category_id;

    @JsonField(value = "google_app_id")
    public String google_app_id;

    @JsonField(value = "google_native_id")
    public String google_native_id;

    @JsonField(value = "google_banner_id")
    public String google_banner_id;

    @JsonField(value = "google_interstitial_id")
    public String google_interstitial_id;

    @JsonField(value = "google_native_banner_id")
    public String google_native_banner_id;

    @JsonField(value = "google_reward_video_id")
    public String google_reward_video_id;

    @JsonField(value = "facebook_native_id")
    public String facebook_native_id;

    @JsonField(value = "facebook_banner_id")
    public String facebook_banner_id;

    @JsonField(value = "facebook_interstitial_id")
    public String facebook_interstitial_id;

    /**
     * This is an int version code taken from "current_app_version". When the key is absent it
     * stays 0.
     */
    @JsonField(value = "current_app_version")
    public int current_version_code;

    /**
     * The list starts empty, so a response without "related" gives an empty list, not null.
     */
    @JsonField(value = "related")
    public ArrayList<MoreAppData> moreAppDataArrayList = new ArrayList<>();

    @JsonField(value = "facebook_native_banner_id")
    public String facebook_native_banner_id;

    @JsonField(value = "interstitial_position")
    public int interstitial_position = 0;

    @JsonField(value = "direct_position")
    public int direct_position = 0;

    @JsonField(value = "rotate_position")
    public int rotate_position = 0;

    @JsonField(value = "direct_add")
    public int direct_add;

    @JsonField(value = "show_progress")
    public int show_progress;

    /**
     * The JSON key "ad_data" maps to add_data.
     */
    @JsonField(value = "ad_data")
    public int add_data = 0;

    @JsonField(value = "set_cancelable")
    public int set_cancelable;

    @JsonField(value = "rotate_data")
    public int rotate_data;
}
