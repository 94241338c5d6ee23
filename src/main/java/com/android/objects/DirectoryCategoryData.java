package com.android.objects;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A category entry that is parsed from JSON through SerializedName, one per object in the category
 * arrays.
 */
public class DirectoryCategoryData implements Serializable {

    @SerializedName(value = "category_id")
    public String category_id;

    @SerializedName(value = "category_name")
    public String  category_name;

    @SerializedName(value = "dir_path")
    public String dir_path;

}
