package com.app.ultra.hd.image.downloader.ui.models;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * One saved search: the query and the positions of its type, size and color filters in
 * CommonMethods' filter lists. An id of 0 lets the database assign one on insert.
 */
@Entity
public class FilterModel {

    @PrimaryKey(autoGenerate = true)
    private int id;
    private String query;
    private int type;
    private int size;
    private int color;

    public FilterModel(String query, int type, int size, int color) {
        this.query = query;
        this.type = type;
        this.size = size;
        this.color = color;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getQuery() {
        return query;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }
}
