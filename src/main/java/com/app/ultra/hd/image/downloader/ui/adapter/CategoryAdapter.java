/*
 * Binds a caller-owned list of categories, kept by reference, to rows inflated from item_category,
 * so the caller notifies the adapter after changing that list. Each bind sets the drawable and
 * title and attaches a fresh click listener that passes the category and its current adapter
 * position to the callback.
 */
package com.app.ultra.hd.image.downloader.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.app.ultra.hd.image.downloader.R;
import com.app.ultra.hd.image.downloader.callbacks.AdapterCallBack;
import com.app.ultra.hd.image.downloader.ui.models.Category;

import java.util.List;

/**
 * A row per category: its background image with its title on top. A tap reports onItemClick.
 */
public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder> {

    private final Context context;
    private final List<Category> categories;
    private final AdapterCallBack adapterCallBack;

    public CategoryAdapter(Context context, List<Category> categories, AdapterCallBack adapterCallBack) {
        this.context = context;
        this.categories = categories;
        this.adapterCallBack = adapterCallBack;
    }

    @NonNull
    @Override
    public CategoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating against parent without attaching gives the row the RecyclerView's layout
        // params while leaving attachment to the RecyclerView.
        return new CategoryViewHolder(LayoutInflater.from(context).inflate(R.layout.item_category, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final CategoryViewHolder holder, int position) {
        final Category category = categories.get(position);
        // getImage is a drawable resource id, loaded directly rather than from a URL.
        holder.image.setImageResource(category.getImage());
        holder.title.setText(category.getTitle());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time, so it reflects moves since binding; it is
                // NO_POSITION (-1) if the row has been removed.
                adapterCallBack.onItemClick(category, holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    static class CategoryViewHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView title;

        /**
         * Views are looked up once per holder and reused on every bind.
         */
        CategoryViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.category_image);
            title = itemView.findViewById(R.id.category_title);
        }
    }
}
