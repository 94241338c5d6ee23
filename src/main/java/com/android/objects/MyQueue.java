package com.android.objects;

/**
 * A photo waiting to be saved, and what to do once it is: 0 nothing more, 1 set it as wallpaper,
 * 2 share it.
 */
public class MyQueue {

    public ImageData photo;

    /**
     * One of 0, 1 or 2, as described for the class.
     */
    public int share_type;
}
