package com.norsalix.tattoo.learn.draw.maker.tattoos.designs.girls.boys.men.adapters;

import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.norsalix.tattoo.learn.draw.maker.tattoos.designs.girls.boys.men.R;

import java.util.ArrayList;

/**
 * Texture image URLs in a horizontal strip. Rows behave as StickerAdapter's: loaded through the
 * image loader, the tapped row's tag is its URL.
 */
public class TextureAdapter extends StickerAdapter {

    public TextureAdapter(ImageLoader imageLoader) {
        super(imageLoader);
    }

    @NonNull
    @Override
    public StickerViewHolder createStickerViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Only the inflated row layout differs from StickerAdapter, so binding and tap handling
        // stay shared.
        return new StickerViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_texture, parent, false));
    }

    /**
     * The entries are image URLs, handed to setStickers unchanged.
     */
    public void setTextureNames(ArrayList<String> textureUrls) {
        setStickers(textureUrls);
    }
}
