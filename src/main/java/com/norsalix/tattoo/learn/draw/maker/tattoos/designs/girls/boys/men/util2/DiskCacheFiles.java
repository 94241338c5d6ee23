package com.norsalix.tattoo.learn.draw.maker.tattoos.designs.girls.boys.men.util2;

import java.io.File;

public final class DiskCacheFiles {

    /**
     * Returns true only if the cache has a file for uri and that file was deleted.
     */
    public static boolean deleteCachedFile(String uri, com.norsalix.tattoo.learn.draw.maker.tattoos.designs.girls.boys.men.diskcache.DiskCache diskCache) {
        File f = diskCache.getFile(uri);
        return f != null && f.exists() && f.delete();
    }

}
