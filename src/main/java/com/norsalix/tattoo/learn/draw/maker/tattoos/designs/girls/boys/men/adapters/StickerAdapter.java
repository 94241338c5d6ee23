/*
 * Shows sticker images in a RecyclerView, loading each entry's path or URI with Universal Image
 * Loader while a per-row progress bar is visible. setStickers copies the list in and redraws every
 * row, and clear empties it. Binding blanks the row, shows the progress bar, and starts an
 * asynchronous load. The load's listener hides the progress bar when the load completes, fails or
 * is cancelled. The caller supplies the ImageLoader, and a tap reports the row's adapter position
 * to the listener.
 */
package com.norsalix.tattoo.learn.draw.maker.tattoos.designs.girls.boys.men.adapters;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.norsalix.tattoo.learn.draw.maker.tattoos.designs.girls.boys.men.R;
import com.norsalix.tattoo.learn.draw.maker.tattoos.designs.girls.boys.men.adsettings.Logger;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;

public class StickerAdapter extends RecyclerView.Adapter {

    /**
     * Log tag taken from the runtime simple class name, used for the per-bind debug line.
     */
    private String tag = getClass().getSimpleName();
    /**
     * Entries are passed unchanged to displayImage as image URIs.
     */
    private ArrayList<String> stickers = new ArrayList<>();
    /**
     * Supplied by the constructor and used for every sticker load.
     */
    private ImageLoader imageLoader;

    /**
     * Called without a null check in the row click handler, so it must be set before rows are
     * tapped.
     */
    private OnItemClickListener listener;

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        bindStickerView((StickerViewHolder) viewHolder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createStickerViewHolder(parent, viewType);
    }

    public StickerAdapter(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    @NonNull
    public StickerViewHolder createStickerViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sticker,
                parent, false);
        return new StickerViewHolder(view);
    }

    public void clear() {
        stickers.clear();
        notifyDataSetChanged();
    }

    /**
     * If addAll throws, for example on a null argument, the error is logged. The list was already
     * cleared, so the refresh then shows no stickers.
     */
    public void setStickers(ArrayList<String> paths) {
        try {
            stickers.clear();
            stickers.addAll(paths);
        } catch (Exception e) {
            Logger.logException(e);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return stickers.size();
    }

    /**
     * The holder is final so that the anonymous loading listener can capture it and change its
     * progress bar later.
     */
    public void bindStickerView(@NonNull final StickerViewHolder holder, int position) {

        try {
            // The sticker path is set as the tag so a click handler can read it from the view.
            holder.layout.setTag(stickers.get(position));
            // Resource id 0 and a null bitmap leave the ImageView with no drawable, so a recycled
            // row shows nothing from its previous sticker while the new one loads.
            holder.imageView.setImageResource(0);
            holder.imageView.setImageBitmap(null);
            // The progress bar is visible from the bind onward, and onLoadingStarted sets it again
            // when the loader begins.
            holder.progressBar.setVisibility(View.VISIBLE);
            Logger.logDebug(tag, "sticker_path:" + stickers.get(position));
            // The load is asynchronous. Every outcome except the start hides the progress bar, so
            // the spinner is never left showing after a load ends.
            imageLoader.displayImage(stickers.get(position), holder.imageView, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    holder.progressBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    holder.progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    holder.progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    holder.progressBar.setVisibility(View.GONE);
                }
            });
        } catch (Exception e) {
            // Any exception during binding is logged, and the row keeps whatever it already
            // showed.
            Logger.logException(e);
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    class StickerViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout layout;
        private ImageView imageView;
        private ProgressBar progressBar;

        StickerViewHolder(View itemView) {
            super(itemView);

            layout = itemView.findViewById(R.id.lay_sticker);
            imageView = itemView.findViewById(R.id.img_sticker);
            progressBar = itemView.findViewById(R.id.progress_bar_sticker);

            // clickListener is non-null here because field initializers run after super() and
            // before this line.
            layout.setOnClickListener(clickListener);
        }

        View.OnClickListener clickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The raw getAdapterPosition value, including NO_POSITION (-1) during a pending
                // layout, goes to the listener.
                int pos = getAdapterPosition();
                listener.onItemClick(pos, v);
            }
        };
    }

    @Override
    public long getItemId(int position) {
        // The id equals the position, so it is not stable across inserts or removals.
        return position;
    }

    /**
     * Receives the tapped row's adapter position and the clicked layout.
     */
    public interface OnItemClickListener {
        void onItemClick(int position, View view);
    }
}
