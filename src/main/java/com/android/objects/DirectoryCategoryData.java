package com.android.objects;

import com.norsalix.tattoo.learn.draw.maker.tattoos.designs.girls.boys.men.json.JsonField;

import java.io.Serializable;

/**
 * A category entry that is parsed from JSON through JsonField, one per object in the category
 * arrays.
 */
public class DirectoryCategoryData implements Serializable {

    @JsonField(value = "category_id")
    public String category_id;

    @JsonField(value = "category_name")
    public String  category_name;

    @JsonField(value = "dir_path")
    public String dir_path;

}
