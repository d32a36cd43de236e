package com.app.ultra.hd.image.downloader.db;

import com.app.ultra.hd.image.downloader.ui.models.FilterModel;

import java.util.List;

public interface QueryDao {

    void insert(FilterModel items);

    void delete(FilterModel items);

    void update(FilterModel items);

    List<FilterModel> getAll();

    /**
     * Several rows can hold the same query, so this can return more than one.
     */
    List<FilterModel> getItemsByQuery(String query);

}
