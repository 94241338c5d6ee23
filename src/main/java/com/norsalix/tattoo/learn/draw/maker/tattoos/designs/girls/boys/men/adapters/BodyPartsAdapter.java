/*
 * Lists body-part image paths in a RecyclerView and loads each row's picture asynchronously
 * through Universal Image Loader. A progress bar stays visible until the load completes, fails or
 * is cancelled. setItems and clearItems replace the whole list and refresh every row with
 * notifyDataSetChanged. RecyclerView's onCreateViewHolder and onBindViewHolder delegate to
 * createItemViewHolder and bindItem. Tapping a row sends its adapter position and the tapped
 * layout to the listener from setOnItemClickListener. That listener is called without a null
 * check, so it has to be set before rows can be tapped.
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

public class BodyPartsAdapter extends RecyclerView.Adapter {
    private String TAG = getClass().getSimpleName();
    /**
     * The adapter owns this list. setItems copies the given paths in, so edits to the caller's
     * list show only after another setItems call.
     */
    private ArrayList<String> items;
    private ImageLoader imageLoader;
    private BodyPartsAdapter.OnItemClickListener itemClickListener;

    public BodyPartsAdapter(ImageLoader imageLoader) {
        items = new ArrayList<>();
        this.imageLoader = imageLoader;
    }

    @NonNull
    public BodyPartsViewHolder createItemViewHolder(@NonNull ViewGroup parent, int position) {
        // attachToRoot is false because RecyclerView adds the row to the list itself. The parent
        // is still passed so the row's layout parameters resolve against it.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_body_parts, parent, false);
        return new BodyPartsViewHolder(view);
    }

    public void clearItems() {
        items.clear();
        notifyDataSetChanged();
    }

    public void setItems(ArrayList<String> arrayPath) {
        try {
            // A null arrayPath makes addAll throw after the clear. The exception is logged, the
            // list stays empty, and the refresh below still runs.
            items.clear();
            items.addAll(arrayPath);
        } catch (Exception e) {
            Logger.logException(e);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void bindItem(@NonNull final BodyPartsViewHolder holder, final int i) {
        try {
            // The row layout carries the path as its tag. That layout is the view given to
            // onItemClick, so the listener can recover the path from it.
            holder.layout.setTag(items.get(i));
            // Recycled holders still show their previous picture, so it is cleared before the new
            // load starts.
            holder.image.setImageResource(0);
            holder.image.setImageBitmap(null);
            holder.progressBar.setVisibility(View.VISIBLE);
            Logger.logDebug(TAG, "body_parts_path:" + items.get(i));
            imageLoader.displayImage(items.get(i), holder.image, new ImageLoadingListener() {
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
            Logger.logException(e);
        }
    }

    public void setOnItemClickListener(BodyPartsAdapter.OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    @Override
    public long getItemId(int position) {
        // IDs are positions, so they change whenever the list is replaced.
        return position;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        // The cast is valid because onCreateViewHolder creates only BodyPartsViewHolder instances.
        bindItem((BodyPartsAdapter.BodyPartsViewHolder) viewHolder, i);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return createItemViewHolder(viewGroup, i);
    }

    class BodyPartsViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout layout;
        private ImageView image;
        private ProgressBar progressBar;

        BodyPartsViewHolder(View itemView) {
            super(itemView);
            layout = itemView.findViewById(R.id.lay_body_parts);
            image = itemView.findViewById(R.id.img_body_parts);
            progressBar = itemView.findViewById(R.id.progress_bar_body_parts);
            // clickListener is initialised by a field initializer, which runs after super() and
            // before the remaining constructor statements, so it is non-null here.
            layout.setOnClickListener(clickListener);
        }

        View.OnClickListener clickListener = new View.OnClickListener() {
            public void onClick(View v) {
                // The position is looked up at tap time, not fixed when the row was bound.
                int adapterPosition = getAdapterPosition();
                itemClickListener.onItemClick(adapterPosition, v);
            }
        };
    }

    public interface OnItemClickListener {
        void onItemClick(int position, View view);
    }
}
