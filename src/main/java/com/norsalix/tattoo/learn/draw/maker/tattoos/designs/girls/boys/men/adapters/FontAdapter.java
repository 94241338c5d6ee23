/*
 * Shows font files as sample rows: each row displays the text "Abc" in a typeface loaded from the
 * app assets under the Fonts/ folder. setFontNames replaces the stored names and redraws every
 * row, and clear empties them. RecyclerView's create and bind calls are forwarded to
 * createFontViewHolder and bindFontView. A tap on a row's layout reports its adapter position to
 * the registered listener.
 */
package com.norsalix.tattoo.learn.draw.maker.tattoos.designs.girls.boys.men.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norsalix.tattoo.learn.draw.maker.tattoos.designs.girls.boys.men.R;
import com.norsalix.tattoo.learn.draw.maker.tattoos.designs.girls.boys.men.adsettings.Logger;

import java.util.ArrayList;

public final class FontAdapter extends RecyclerView.Adapter {

    /**
     * Log tag taken from the runtime class, which is "FontAdapter" because the class is final.
     */
    private String tag = getClass().getSimpleName();
    /**
     * Names relative to the Fonts/ asset folder. For example, "a.ttf" is opened as "Fonts/a.ttf".
     */
    private ArrayList<String> fontNames = new ArrayList<>();
    private Activity activity;

    private OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(int position, View view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        bindFontView((FontViewHolder) viewHolder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createFontViewHolder(parent, viewType);
    }

    public FontAdapter(Activity activity) {
        this.activity = activity;
    }

    public FontViewHolder createFontViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_text,
                parent, false);
        return new FontViewHolder(view);
    }

    public void clear() {
        fontNames.clear();
        notifyDataSetChanged();
    }

    /**
     * If addAll throws, for instance on a null paths argument, the error is logged. The list was
     * already cleared at that point, so the refresh that follows shows an empty list.
     */
    public void setFontNames(ArrayList<String> paths) {
        try {
            fontNames.clear();
            fontNames.addAll(paths);
        } catch (Exception e) {
            Logger.logException(e);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return fontNames.size();
    }

    @SuppressLint("SetTextI18n")
    public void bindFontView(@NonNull FontViewHolder holder, int position) {

        try {
            // The font name is set as the tag so it can be read back from the clicked layout.
            holder.layout.setTag(fontNames.get(position));

            // Inner try: if the asset is missing or unreadable, createFromAsset throws and the
            // error is logged. The row still shows "Abc", but in whatever typeface the recycled
            // view had before.
            try {
                Logger.logDebug(tag, "font_path:Fonts/" + fontNames.get(position));
                holder.sampleView.setText("Abc");
                // A new Typeface is created from the assets on every bind, and nothing here caches
                // it.
                holder.sampleView.setTypeface(Typeface.createFromAsset(activity.getAssets(), "Fonts/" + fontNames.get(position)));
            } catch (Exception e) {
                Logger.logException(e);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    class FontViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout layout;
        private TextView sampleView;

        FontViewHolder(View itemView) {
            super(itemView);

            layout = itemView.findViewById(R.id.lay_font_face);
            sampleView = itemView.findViewById(R.id.txt_font_face);
            // clickListener is non-null here because field initializers run before the constructor
            // body that follows super().
            layout.setOnClickListener(clickListener);
        }

        View.OnClickListener clickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The listener is called without a null check, so setOnItemClickListener must be
                // called before rows can be tapped.
                int pos = getAdapterPosition();
                listener.onItemClick(pos, v);
            }
        };
    }

    @Override
    public long getItemId(int position) {
        // The id equals the position, so it shifts when earlier rows are added or removed.
        return position;
    }
}
