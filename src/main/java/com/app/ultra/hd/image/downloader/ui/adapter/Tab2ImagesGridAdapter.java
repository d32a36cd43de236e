/*
 * Drives a two-type grid from a caller-owned results list: getItemViewType puts the search cell at
 * 0 and images after it, onCreateViewHolder builds a full-span search row or reuses
 * ImagesGridAdapter's image holder, and onBindViewHolder maps adapter position p to list index p -
 * 1. Every cell, the search cell included, gets a click listener that passes its item and adapter
 * position to the callback.
 */
package com.app.ultra.hd.image.downloader.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.app.ultra.hd.image.downloader.R;
import com.app.ultra.hd.image.downloader.callbacks.AdapterCallBack;
import com.app.ultra.hd.image.downloader.ui.models.GoogleSearchResult;

import java.util.List;

/**
 * The home grid: a full-width search cell at position 0, then one cell per result, so the result
 * at list index i sits at adapter position i + 1. Clicks report the adapter position.
 */
public class Tab2ImagesGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int SEARCH_CELL = 0;
    private static final int IMAGE_CELL = 1;

    private final Context context;
    private final AdapterCallBack adapterCallBack;
    private final List<GoogleSearchResult> imagesList;

    public Tab2ImagesGridAdapter(Context context, AdapterCallBack adapterCallBack, List<GoogleSearchResult> imagesList) {
        this.context = context;
        this.adapterCallBack = adapterCallBack;
        this.imagesList = imagesList;
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 is the search cell, so the view type depends on position alone.
        return position == 0 ? SEARCH_CELL : IMAGE_CELL;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == SEARCH_CELL) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_search_cell, parent, false);
            ((StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams()).setFullSpan(true);
            // An empty anonymous holder is enough because the search cell binds no data.
            return new RecyclerView.ViewHolder(view) {
            };
        }
        return new ImagesGridAdapter.ImageViewHolder(LayoutInflater.from(context).inflate(R.layout.item_image_grid, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {
        // Position 0 yields a null item; e.g. position 3 binds imagesList.get(2).
        final GoogleSearchResult item = position == 0 ? null : imagesList.get(position - 1);
        if (item != null) {
            ((ImagesGridAdapter.ImageViewHolder) holder).showImage(context, item);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback gets a null item for the search cell, and otherwise an adapter
                // position one above the item's list index.
                adapterCallBack.onItemClick(item, holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        // One extra slot for the search cell, so an empty list still shows it.
        return imagesList.size() + 1;
    }
}
