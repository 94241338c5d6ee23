package com.android.objects;

import com.norsalix.tattoo.learn.draw.maker.tattoos.designs.girls.boys.men.json.JsonField;

/**
 * One related-app entry from the "related" array in ResponseApp.
 */
public class MoreAppData {

    @JsonField(value = "app_name")
    public String app_name;

    @JsonField(value = "package_name")
    public String package_name;

    @JsonField(value = "app_icon_url")
    public String app_icon_url;

    @JsonField(value = "banner_url")
    public String banner_url;
}
