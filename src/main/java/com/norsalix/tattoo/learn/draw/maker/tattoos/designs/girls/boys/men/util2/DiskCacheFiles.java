/*
 * Deletes the cached file for a URI and returns true only when the file existed and was deleted.
 */
package com.norsalix.tattoo.learn.draw.maker.tattoos.designs.girls.boys.men.util2;

import java.io.File;

public final class DiskCacheFiles {

    public static boolean deleteCachedFile(String uri, com.nostra13.universalimageloader.cache.disc.DiskCache diskCache) {
        File f = diskCache.get(uri);
        return f != null && f.exists() && f.delete();
    }

}
