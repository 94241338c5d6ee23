package com.android.objects;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One design idea from the server; the image URLs are built from its name, hash and size.
 */
public class ImageData implements Serializable {

    @SerializedName(value = "id")
    public String id;

    @SerializedName(value = "name")
    public String name;

    @SerializedName(value = "hash")
    public String hash;

    /**
     * Width and height arrive as strings; parse them before doing arithmetic.
     */
    @SerializedName(value = "width")
    public String width;

    @SerializedName(value = "height")
    public String height;
}
