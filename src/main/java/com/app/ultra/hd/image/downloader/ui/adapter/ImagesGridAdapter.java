/*
 * Shows a caller-owned list of search results in a grid, each cell loaded through Glide by the
 * shared ImageViewHolder. A single longPressed flag shared by all cells decides what a tap means:
 * false sends onItemClick, true sends onDeleteItem; a long press sets it, and only the owner's
 * setLongPressed clears it. Selected results are marked by their activated state, which this
 * adapter only reads to tint the cell.
 */
package com.app.ultra.hd.image.downloader.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.app.ultra.hd.image.downloader.R;
import com.app.ultra.hd.image.downloader.callbacks.AdapterCallBack;
import com.app.ultra.hd.image.downloader.ui.models.GoogleSearchResult;
import com.app.ultra.hd.image.downloader.utils.AdjustableImageView;
import com.bumptech.glide.Glide;

import java.util.List;

/**
 * Grid of image thumbnails. A tap reports onItemClick; a long press reports onDeleteItem and starts
 * a selection, during which taps report onDeleteItem too, until setLongPressed(false).
 */
public class ImagesGridAdapter extends RecyclerView.Adapter<ImagesGridAdapter.ImageViewHolder> {

    private final Context context;
    private final AdapterCallBack adapterCallBack;
    private final List<GoogleSearchResult> imagesList;
    /**
     * Shared by all cells, not kept per item; it stays true after a long press until the owner
     * calls setLongPressed(false).
     */
    private boolean longPressed = false;

    public ImagesGridAdapter(Context context, AdapterCallBack adapterCallBack, List<GoogleSearchResult> imagesList) {
        this.context = context;
        this.adapterCallBack = adapterCallBack;
        this.imagesList = imagesList;
    }

    /**
     * Only flips the flag; no cell is rebound here.
     */
    public void setLongPressed(boolean longPressed) {
        this.longPressed = longPressed;
    }

    @NonNull
    @Override
    public ImageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ImageViewHolder(LayoutInflater.from(context).inflate(R.layout.item_image_grid, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final ImageViewHolder holder, int position) {
        final GoogleSearchResult item = imagesList.get(position);
        holder.showImage(context, item);
        // The background is set on every bind, the transparent case included, because a recycled
        // holder would otherwise keep a previous item's selected tint.
        holder.itemView.setBackgroundColor(item.isActivated()
                ? ContextCompat.getColor(context, R.color.selected_image) : Color.TRANSPARENT);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked at click time, so cells bound before a long press also switch to
                // selection mode.
                if (longPressed) {
                    adapterCallBack.onDeleteItem(item, holder.getAdapterPosition());
                } else {
                    adapterCallBack.onItemClick(item, holder.getAdapterPosition());
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Set before the callback so the owner already sees selection mode while handling
                // the first selected item; returning true consumes the press so no ordinary click
                // follows.
                longPressed = true;
                adapterCallBack.onDeleteItem(item, holder.getAdapterPosition());
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        return imagesList.size();
    }

    /**
     * Package-visible and static so Tab2ImagesGridAdapter can reuse the same cell holder and image
     * binding.
     */
    static class ImageViewHolder extends RecyclerView.ViewHolder {
        final AdjustableImageView imageView;

        ImageViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.grid_image);
        }

        /**
         * The result's own width and height give the cell its shape, with a placeholder shown
         * until the thumbnail arrives.
         */
        void showImage(Context context, GoogleSearchResult item) {
            imageView.setTargetSize(item.width, item.height);
            Glide.with(context).load(item.thumbnailUrl)
                    .placeholder(new ColorDrawable(ContextCompat.getColor(context, R.color.image_placeholder)))
                    .into(imageView);
        }
    }
}
