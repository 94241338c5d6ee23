/*
 * Shows tattoo design images in a RecyclerView, loading each path or URI with Universal Image
 * Loader while a per-row progress bar is visible. setTattoos replaces the list and redraws every
 * row, and clear empties it. Each bind blanks the image, shows the progress bar, and starts an
 * asynchronous load. The load's listener hides the progress bar once the load completes, fails or
 * is cancelled. The caller provides the ImageLoader, and a tap reports the row's adapter position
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

public class TattooAdapter extends RecyclerView.Adapter {

    /**
     * Log tag taken from the runtime simple class name, used in the per-bind debug output.
     */
    private String tag = getClass().getSimpleName();
    /**
     * Each entry is handed unchanged to displayImage as an image URI.
     */
    private ArrayList<String> tattoos = new ArrayList<>();
    /**
     * Supplied by the constructor and used for every tattoo image load.
     */
    private ImageLoader imageLoader;

    /**
     * Called without a null check from the click handler, so it must be registered before rows are
     * tapped.
     */
    private OnItemClickListener listener;

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        bindTattooView((TattooViewHolder) viewHolder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createTattooViewHolder(parent, viewType);
    }

    public TattooAdapter(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    @NonNull
    public TattooViewHolder createTattooViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_tattoos,
                parent, false);
        return new TattooViewHolder(view);
    }

    public void clear() {
        tattoos.clear();
        notifyDataSetChanged();
    }

    /**
     * A throwing addAll, for example on a null argument, is logged. The list was already cleared,
     * so the refresh that still follows shows an empty grid.
     */
    public void setTattoos(ArrayList<String> paths) {
        try {
            tattoos.clear();
            tattoos.addAll(paths);
        } catch (Exception e) {
            Logger.logException(e);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return tattoos.size();
    }

    /**
     * The holder is final so that the anonymous loading listener can capture it and update its
     * progress bar when the load reports back.
     */
    public void bindTattooView(@NonNull final TattooViewHolder holder, final int position) {
        try {
            // The tattoo path is set as the tag so click handling can read it back from the
            // layout.
            holder.layout.setTag(tattoos.get(position));
            // Resource id 0 followed by a null bitmap removes the drawable, so a recycled row is
            // blank instead of showing the previous tattoo while loading.
            holder.imageView.setImageResource(0);
            holder.imageView.setImageBitmap(null);
            Logger.logDebug(tag, "tattoos_path:" + tattoos.get(position));
            // The progress bar is shown before the load starts, and onLoadingStarted shows it
            // again.
            holder.progressBar.setVisibility(View.VISIBLE);
            // Every outcome after the start hides the progress bar, so the spinner is visible only
            // while this row's load is running.
            imageLoader.displayImage(tattoos.get(position), holder.imageView, new ImageLoadingListener() {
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
            // An exception such as an index outside the list is logged, and the row keeps its
            // current content.
            Logger.logException(e);
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    class TattooViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout layout;
        private ImageView imageView;
        private ProgressBar progressBar;

        TattooViewHolder(View itemView) {
            super(itemView);

            layout = itemView.findViewById(R.id.lay_tattoos_style);
            imageView = itemView.findViewById(R.id.imge_tattoos_style);
            progressBar = itemView.findViewById(R.id.progress_bar_tattoos_style);

            // clickListener is already assigned, since field initializers run before this part of
            // the constructor.
            layout.setOnClickListener(clickListener);
        }

        View.OnClickListener clickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The listener gets getAdapterPosition as is, which is NO_POSITION (-1) while a
                // layout is pending.
                int pos = getAdapterPosition();
                listener.onItemClick(pos, v);
            }
        };
    }

    @Override
    public long getItemId(int position) {
        // The id equals the position and changes when earlier rows are inserted or removed.
        return position;
    }

    /**
     * Receives the adapter position of the tapped row and the clicked layout view.
     */
    public interface OnItemClickListener {
        void onItemClick(int position, View view);
    }
}
