package com.app.ultra.hd.image.downloader.ui.models;

/**
 * What GoogleImageSearchApi sends: the query text and the service's color, size and type filter
 * values, where an empty value means no filter.
 */
public class SearchQuery {

    private String query;
    private String color;
    private String size;
    private String type;

    public SearchQuery(String query, String color, String size, String type) {
        this.query = query;
        this.color = color;
        this.size = size;
        this.type = type;
    }

    public String getQuery() {
        return query;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
