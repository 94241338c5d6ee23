package com.norsalix.tattoo.learn.draw.maker.tattoos.designs.girls.boys.men.callback;

/**
 * Reports how loading an image into the crop view ended.
 */
public interface CropLoadCallback {

    void onSuccess();

    /**
     * Receives the cause when loading fails.
     */
    void onError(Throwable throwable);
}
