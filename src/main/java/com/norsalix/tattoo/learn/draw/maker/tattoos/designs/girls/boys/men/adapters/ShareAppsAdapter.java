/*
 * Lists apps as icon-and-name rows built from AppDetails entries that already carry their label
 * and drawable, so binding involves no loading. setApps copies any List into the adapter's own
 * list and redraws every row, and clear empties it. A tap maps the row's current adapter position
 * back to its AppDetails. The listener then receives that object rather than a position.
 */
package com.norsalix.tattoo.learn.draw.maker.tattoos.designs.girls.boys.men.adapters;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.objects.AppDetails;
import com.norsalix.tattoo.learn.draw.maker.tattoos.designs.girls.boys.men.R;

import java.util.ArrayList;
import java.util.List;

public class ShareAppsAdapter extends RecyclerView.Adapter {

    /**
     * The adapter's own copy, read both when binding and when resolving taps.
     */
    private ArrayList<AppDetails> apps = new ArrayList<>();

    /**
     * Called from the click handler without a null check, so it must be set before rows are
     * tapped.
     */
    private OnItemClickListener listener;

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        bindAppView((AppViewHolder) viewHolder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createAppViewHolder(parent, viewType);
    }

    @NonNull
    public AppViewHolder createAppViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_default_share_apps,
                parent, false);
        return new AppViewHolder(view);
    }

    public void clear() {
        apps.clear();
        notifyDataSetChanged();
    }

    /**
     * Accepts any List implementation and copies its elements after clearing the old ones.
     */
    public void setApps(List<AppDetails> apps) {
        this.apps.clear();
        this.apps.addAll(apps);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }

    /**
     * The name and drawable come straight from the AppDetails entry. An exception is printed and
     * leaves the row as it was.
     */
    public void bindAppView(@NonNull AppViewHolder holder, int position) {
        try {
            holder.nameView.setText(apps.get(position).app_name);
            holder.iconView.setImageDrawable(apps.get(position).drawable);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    class AppViewHolder extends RecyclerView.ViewHolder {

        private ImageView iconView;
        private TextView nameView;
        private LinearLayout itemLayout;

        AppViewHolder(View itemView) {
            super(itemView);

            iconView = itemView.findViewById(R.id.app_icon);
            nameView = itemView.findViewById(R.id.app_name);
            itemLayout = itemView.findViewById(R.id.app_item);
            // Each holder gets its own anonymous click listener, created once here rather than on
            // every bind.
            itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition can be NO_POSITION (-1) while a layout is pending; such a
                    // tap is dropped.
                    int pos = getAdapterPosition();
                    if (pos == RecyclerView.NO_POSITION) {
                        return;
                    }
                    // The list is read at tap time, so after setApps the element now at that
                    // position is delivered, not the one that was bound.
                    listener.onItemClick(apps.get(pos));
                }
            });
        }
    }

    @Override
    public long getItemId(int position) {
        // The id equals the position and shifts when earlier rows change.
        return position;
    }

    /**
     * Receives the AppDetails of the tapped row.
     */
    public interface OnItemClickListener {
        void onItemClick(AppDetails app);
    }
}
