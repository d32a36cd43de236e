package com.app.ultra.hd.image.downloader.ui.models;

/**
 * A fixed image category: its title, the search query (tag) it runs and its background drawable.
 */
public class Category {

    private final int id;
    private final String title;
    private final String tag;
    private final int image;

    public Category(int id, String title, String tag, int image) {
        this.id = id;
        this.title = title;
        this.tag = tag;
        this.image = image;
    }

    public String getTitle() {
        return title;
    }

    public String getTag() {
        return tag;
    }

    public int getImage() {
        return image;
    }
}
