package com.android.objects;

import android.graphics.drawable.Drawable;

/**
 * An installed app offered as a share target.
 */
public class AppDetails {

    /**
     * Identifies the app; app_name and drawable are for display.
     */
    public String packagename;

    public String app_name;

    public Drawable drawable;
}
