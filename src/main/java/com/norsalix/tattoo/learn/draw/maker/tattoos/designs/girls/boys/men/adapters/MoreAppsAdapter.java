/*
 * Shows icons for other apps in a RecyclerView, fetching each icon from its URL with Universal
 * Image Loader while a per-row progress bar is visible. setApps copies a MoreAppData list in and
 * redraws every row, and clear empties it. Binding first resets the row to a default install
 * drawable, then starts an asynchronous load. The load's listener hides the progress bar when the
 * load completes, fails or is cancelled. The caller supplies the ImageLoader and its
 * configuration, and a tap reports the row's adapter position to the listener.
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

import com.android.objects.MoreAppData;
import com.norsalix.tattoo.learn.draw.maker.tattoos.designs.girls.boys.men.R;
import com.norsalix.tattoo.learn.draw.maker.tattoos.designs.girls.boys.men.adsettings.Logger;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;

public class MoreAppsAdapter extends RecyclerView.Adapter {

    /**
     * Log tag taken from the runtime simple class name.
     */
    private String tag = getClass().getSimpleName();
    private ArrayList<MoreAppData> apps = new ArrayList<>();
    /**
     * Supplied by the constructor and used for every icon load.
     */
    private ImageLoader imageLoader;

    /**
     * Called from the row click handler without a null check, so it must be set before rows are
     * tapped.
     */
    private OnItemClickListener listener;

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        bindMoreAppView((MoreAppViewHolder) viewHolder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createMoreAppViewHolder(parent, viewType);
    }

    public MoreAppsAdapter(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    @NonNull
    public MoreAppViewHolder createMoreAppViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_more_apps,
                parent, false);
        return new MoreAppViewHolder(view);
    }

    public void clear() {
        apps.clear();
        notifyDataSetChanged();
    }

    /**
     * The parameter shadows the field: this.apps is the adapter's list and apps is the caller's
     * input, whose elements are copied in after the old ones are cleared.
     */
    public void setApps(ArrayList<MoreAppData> apps) {
        this.apps.clear();
        this.apps.addAll(apps);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }

    /**
     * The holder is final so that the anonymous loading listener can capture it and toggle its
     * progress bar when the asynchronous load reports back.
     */
    public void bindMoreAppView(@NonNull final MoreAppViewHolder viewHolder, int position) {
        try {
            // The row's MoreAppData is set as the tag so it can be read back from the clicked
            // view.
            viewHolder.layout.setTag(apps.get(position));
            // The old bitmap is cleared and the default drawable is set so that a recycled row
            // does not show the previous app's icon while the new one loads.
            viewHolder.imageView.setImageBitmap(null);
            viewHolder.imageView.setImageResource(R.drawable.app_install_default);
            // The progress bar is shown before the load starts, and onLoadingStarted shows it
            // again once the loader begins.
            viewHolder.progressBar.setVisibility(View.VISIBLE);
            Logger.logDebug(tag, "more_apps_path:" + apps.get(position).app_icon_url);
            // Each outcome other than the start hides the progress bar. The spinner is therefore
            // visible only between the bind and the load's end, whichever way the load ends.
            imageLoader.displayImage(apps.get(position).app_icon_url, viewHolder.imageView, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    viewHolder.progressBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    viewHolder.progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    viewHolder.progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    viewHolder.progressBar.setVisibility(View.GONE);
                }
            });
        } catch (Exception e) {
            // Any exception, for example from an index outside the list, is logged and the row
            // keeps its current state.
            Logger.logException(e);
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    class MoreAppViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout layout;
        private ImageView imageView;
        private ProgressBar progressBar;

        MoreAppViewHolder(View itemView) {
            super(itemView);

            layout = itemView.findViewById(R.id.lay_more_apps);
            imageView = itemView.findViewById(R.id.img_more_apps);
            progressBar = itemView.findViewById(R.id.progress_bar_more_apps);

            // clickListener is already initialised because field initializers run before this part
            // of the constructor.
            layout.setOnClickListener(clickListener);
        }

        View.OnClickListener clickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The listener gets the raw getAdapterPosition value, which is NO_POSITION (-1)
                // while a layout is pending.
                int pos = getAdapterPosition();
                listener.onItemClick(pos, v);
            }
        };
    }

    @Override
    public long getItemId(int position) {
        // The id equals the position, so it is not tied to a particular app.
        return position;
    }

    /**
     * Receives the tapped row's adapter position and the layout view that was clicked.
     */
    public interface OnItemClickListener {
        void onItemClick(int position, View view);
    }
}
