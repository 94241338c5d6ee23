package com.norsalix.tattoo.learn.draw.maker.tattoos.designs.girls.boys.men.memory;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.cache.memory.MemoryCache;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Memory cache for the image loader that keeps every bitmap until it is removed or cleared; it
 * never evicts on its own.
 */
public class UnlimitedMemoryCache implements MemoryCache {

    /**
     * Holds strong references under this object's lock, so memory grows until remove or clear.
     */
    private final Map<String, Bitmap> bitmaps = new HashMap<>();

    @Override
    public synchronized boolean put(String key, Bitmap value) {
        // A repeated key replaces the earlier bitmap; put always reports success.
        bitmaps.put(key, value);
        return true;
    }

    @Override
    public synchronized Bitmap get(String key) {
        return bitmaps.get(key);
    }

    @Override
    public synchronized Bitmap remove(String key) {
        return bitmaps.remove(key);
    }

    @Override
    public synchronized Collection<String> keys() {
        // Returns a copy, so callers can iterate while others put or remove.
        return new ArrayList<>(bitmaps.keySet());
    }

    @Override
    public synchronized void clear() {
        bitmaps.clear();
    }
}
