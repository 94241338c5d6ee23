/*
 * Shows directory categories in a RecyclerView, one row per entry, with each category name
 * rendered as HTML in a typeface loaded through AppUtils. The adapter keeps its own list:
 * setCategories replaces the contents and clear empties it, and each then calls
 * notifyDataSetChanged to redraw every row. RecyclerView's create and bind calls are forwarded to
 * createCategoryViewHolder and bindCategoryView. A tap on a row's container reaches the registered
 * listener together with the row's adapter position.
 */
package com.norsalix.tattoo.learn.draw.maker.tattoos.designs.girls.boys.men.adapters;

import android.app.Activity;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.objects.DirectoryCategoryData;
import com.norsalix.tattoo.learn.draw.maker.tattoos.designs.girls.boys.men.R;
import com.norsalix.tattoo.learn.draw.maker.tattoos.designs.girls.boys.men.adsettings.AppUtils;

import java.util.ArrayList;

public class DirectoryCategoryAdapter extends RecyclerView.Adapter {

    /**
     * The adapter's own list. setCategories copies the caller's elements into it, so later edits
     * to the caller's list do not show until setCategories is called again.
     */
    private ArrayList<DirectoryCategoryData> categories = new ArrayList<>();

    /**
     * Needed only to load the title typeface on each bind.
     */
    private Activity activity;

    private OnItemClickListener listener;

    /**
     * Receives the adapter position of the tapped row and the container view that was clicked.
     */
    public interface OnItemClickListener {
        void onItemClick(int position, View view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        // The cast holds because createCategoryViewHolder is the only source of holders for this
        // adapter.
        bindCategoryView((CategoryViewHolder) viewHolder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createCategoryViewHolder(parent, viewType);
    }

    public DirectoryCategoryAdapter(Activity activity) {
        this.activity = activity;
    }

    @NonNull
    public CategoryViewHolder createCategoryViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.item_directory_category, parent, false);
        return new CategoryViewHolder(view);
    }

    public void clear() {
        categories.clear();
        notifyDataSetChanged();
    }

    /**
     * Clearing before addAll makes the list match new_categories exactly instead of appending to
     * the old entries.
     */
    public void setCategories(ArrayList<DirectoryCategoryData> new_categories) {
        categories.clear();
        categories.addAll(new_categories);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    /**
     * Tags the container with the category object so code holding the clicked view can read it
     * back. Any exception, such as an index past the end of the list, is printed, and the row
     * keeps what it showed before.
     */
    public void bindCategoryView(@NonNull CategoryViewHolder holder, int position) {
        try {
            holder.container.setTag(categories.get(position));
            // On API 24 (N) and later the two-argument fromHtml with FROM_HTML_MODE_LEGACY is
            // used, and older releases fall back to the one-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                holder.titleView.setText(Html.fromHtml(categories.get(position).category_name, Html.FROM_HTML_MODE_LEGACY));
            } else {
                holder.titleView.setText(Html.fromHtml(categories.get(position).category_name));
            }
            // The font is loaded again on every bind.
            holder.titleView.setTypeface(AppUtils.loadFont(activity));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    class CategoryViewHolder extends RecyclerView.ViewHolder {

        private FrameLayout container;
        private TextView titleView;

        private CategoryViewHolder(View itemView) {
            super(itemView);

            titleView = itemView.findViewById(R.id.text_directory_category);
            container = itemView.findViewById(R.id.lay_directory_category);
            // clickListener is already set at this point because Java runs field initializers
            // after super() and before the rest of the constructor body.
            container.setOnClickListener(clickListener);
        }

        View.OnClickListener clickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The listener receives whatever getAdapterPosition returns, including NO_POSITION
                // (-1) while a layout is pending.
                int pos = getAdapterPosition();
                // If no listener has been registered, taps are ignored.
                if (listener != null) {
                    listener.onItemClick(pos, v);
                }
            }
        };
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so an item's id changes whenever rows are inserted or
        // removed before it.
        return position;
    }
}
