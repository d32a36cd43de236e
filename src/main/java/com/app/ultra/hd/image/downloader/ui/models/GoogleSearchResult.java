/*
 * One image, from a search or from local storage, made Serializable so a list of them can travel
 * in an Intent bundle; the activated flag records selection in the grid.
 */
package com.app.ultra.hd.image.downloader.ui.models;

import java.io.Serializable;

public class GoogleSearchResult implements Serializable {

    public String thumbnailUrl;
    public String title = "";
    public int width;
    public int height;
    public String originalUrl;
    public String websiteUrl;
    public String format;
    public String absolutePath;
    public String sourceUrl;
    public String imageUrl;


    /**
     * Selection state; Tab3Fragment sets it and reads it to decide which files to delete.
     */
    private boolean activated = false;

    public boolean fromLocal = false;

    public boolean isActivated() {
        return activated;
    }

    public void setActivated(boolean activated) {
        this.activated = activated;
    }

    /**
     * Returns "png" or "gif" only when format equals that exact text, and "jpg" for anything else;
     * format must be non-null.
     */
    public String getImageFormat() {
        String imageFormat = "jpg";
        if (format.equals("png")) {
            imageFormat = "png";
        } else if (format.equals("gif")) {
            imageFormat = "gif";
        }
        return imageFormat;
    }

    @Override
    public String toString() {
        return
                "title: " + title +
                        " thumbnailUrl: " + thumbnailUrl +
                        " originalUrl: " + originalUrl +
                        " websiteUrl: " + websiteUrl +
                        " width: " + width +
                        " height: " + height +
                        " format: " + format + " ";
    }
}
