/*
 * One entry of the "related" JSON array, mapped by Gson. All four fields are Strings and stay null
 * when their key is absent.
 */
package com.android.objects;

import com.google.gson.annotations.SerializedName;

public class MoreAppData {

    @SerializedName(value = "app_name")
    public String app_name;

    @SerializedName(value = "package_name")
    public String package_name;

    @SerializedName(value = "app_icon_url")
    public String app_icon_url;

    @SerializedName(value = "banner_url")
    public String banner_url;
}
