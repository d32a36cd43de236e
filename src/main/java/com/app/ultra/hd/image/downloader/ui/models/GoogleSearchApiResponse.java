/*
 * Holds eight public string fields and has no logic.
 */
package com.app.ultra.hd.image.downloader.ui.models;

public class GoogleSearchApiResponse {
    public String id;
    public String ity;
    public String oh;
    public String ou;
    public String ow;
    public String pt;
    public String ru;
    public String tu;

}
