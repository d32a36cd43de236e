/*
 * Lists saved FilterModel searches from a caller-owned list. Each bind writes the query, then
 * turns the stored type, color and size numbers into names by looking each up in one of
 * CommonMethods' three filter lists, joined as "type, color, size". The row and its delete control
 * get separate listeners, each passing the model and the holder's adapter position, read at click
 * time, to the callback.
 */
package com.app.ultra.hd.image.downloader.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.app.ultra.hd.image.downloader.R;
import com.app.ultra.hd.image.downloader.callbacks.AdapterCallBack;
import com.app.ultra.hd.image.downloader.ui.models.FilterModel;
import com.app.ultra.hd.image.downloader.utils.CommonMethods;

import java.util.List;

/**
 * A row per saved search with its query, its filters by name and a delete control. A tap on the row
 * reports onItemClick, the delete control onDeleteItem.
 */
public class SearchHistoriesAdapter extends RecyclerView.Adapter<SearchHistoriesAdapter.HistoryViewHolder> {

    private final Context context;
    private final AdapterCallBack adapterCallBack;
    private final List<FilterModel> histories;

    public SearchHistoriesAdapter(Context context, AdapterCallBack adapterCallBack, List<FilterModel> histories) {
        this.context = context;
        this.adapterCallBack = adapterCallBack;
        this.histories = histories;
    }

    @NonNull
    @Override
    public HistoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new HistoryViewHolder(LayoutInflater.from(context).inflate(R.layout.item_search_history, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final HistoryViewHolder holder, int position) {
        final FilterModel model = histories.get(position);
        holder.query.setText(model.getQuery());
        // The text order is type, color, size, while FilterModel's fields run type, size, color;
        // e.g. type 1, size 2, color 0 shows the type entry at 1, the color entry at 0, then the
        // size entry at 2.
        holder.filters.setText(CommonMethods.typeFilterList.get(model.getType()) + ", "
                + CommonMethods.colorFilterList.get(model.getColor()) + ", "
                + CommonMethods.sizeFilterList.get(model.getSize()));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read when tapped, not at bind time, so it follows later inserts
                // and removals above this row.
                adapterCallBack.onItemClick(model, holder.getAdapterPosition());
            }
        });
        // A listener of its own on the delete view, so a tap there reports onDeleteItem instead of
        // the row's onItemClick.
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adapterCallBack.onDeleteItem(model, holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return histories.size();
    }

    static class HistoryViewHolder extends RecyclerView.ViewHolder {
        final TextView query;
        final TextView filters;
        final View delete;

        HistoryViewHolder(View itemView) {
            super(itemView);
            query = itemView.findViewById(R.id.history_query);
            filters = itemView.findViewById(R.id.history_filters);
            delete = itemView.findViewById(R.id.history_delete);
        }
    }
}
