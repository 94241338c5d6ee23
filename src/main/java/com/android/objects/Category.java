package com.android.objects;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One page of design ideas: statuscode 1 with the page's images and the total count of ideas.
 */
public class Category implements Serializable {

    @SerializedName(value = "statuscode")
    public int statuscode;

    /**
     * Sent as a string, not a number; parse before comparing or counting.
     */
    @SerializedName(value = "total_count")
    public String total_count;

    @SerializedName(value = "image_data")
    public ArrayList<ImageData> imageData = new ArrayList<>();
}
