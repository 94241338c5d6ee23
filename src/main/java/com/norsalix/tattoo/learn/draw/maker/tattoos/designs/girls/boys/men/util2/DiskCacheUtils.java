/*
 * Builds memory-cache keys that join an image URI with a target size. It also orders keys by URI
 * alone and removes every key that starts with a given prefix.
 */
package com.norsalix.tattoo.learn.draw.maker.tattoos.designs.girls.boys.men.util2;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import com.nostra13.universalimageloader.cache.memory.MemoryCache;
import com.nostra13.universalimageloader.core.assist.ImageSize;

public final class DiskCacheUtils {

    public static String buildCacheKey(String imageUri, ImageSize targetSize) {
        // For example, "a.png" at 100x50 becomes "a.png_100x50".
        return new StringBuilder(imageUri).append("_").append(targetSize.getWidth()).append("x").append(targetSize.getHeight()).toString();
    }

    public static Comparator<String> keyComparator() {
        return new Comparator<String>() {
            @Override
            public int compare(String lhs, String rhs) {
                return compareKeys(lhs, rhs);
            }

            public int compareKeys(String lhs, String rhs) {
                // Only the text before the last underscore is compared, so keys for one URI at
                // different sizes compare as equal.
                String imageUriLhs = lhs.substring(0, lhs.lastIndexOf("_"));
                String imageUriRhs = rhs.substring(0, rhs.lastIndexOf("_"));
                return imageUriLhs.compareTo(imageUriRhs);
            }
        };
    }

    public static void removeByPrefix(String prefix, MemoryCache cacheKeyStore) {
        // Matching keys are gathered first and removed afterwards, so the cache is not changed
        // while its keys are being iterated.
        List<String> keysToRemove = new ArrayList<>();
        for (String key : cacheKeyStore.keys()) {
            if (key.startsWith(prefix)) {
                keysToRemove.add(key);
            }
        }
        for (String key : keysToRemove) {
            cacheKeyStore.remove(key);
        }
    }

}
