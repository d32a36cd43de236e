package com.app.ultra.hd.image.downloader.db;

import com.app.ultra.hd.image.downloader.ui.models.FilterModel;

import java.util.List;

public interface QueryDao {

    void insert(FilterModel items);

    void delete(FilterModel items);

    void update(FilterModel items);

    List<FilterModel> getAll();

    /**
     * Matches on the query column, not on id, so it can return several rows.
     */
    List<FilterModel> getItemById(String query);

}
