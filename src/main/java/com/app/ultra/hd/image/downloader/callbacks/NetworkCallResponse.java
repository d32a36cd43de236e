/*
 * Receives an image search outcome: a result list on success, or an error message on failure.
 */
package com.app.ultra.hd.image.downloader.callbacks;

import com.app.ultra.hd.image.downloader.ui.models.GoogleSearchResult;

import java.util.List;

public interface NetworkCallResponse {

    void onSuccess(List<GoogleSearchResult> results);
    void onFailure(String error);
}
