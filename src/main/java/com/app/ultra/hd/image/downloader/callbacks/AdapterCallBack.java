/*
 * Receives item clicks and delete requests, each with the item and its position.
 */
package com.app.ultra.hd.image.downloader.callbacks;

public interface AdapterCallBack {


        void onItemClick(Object model, int position);

        void onDeleteItem(Object model, int position);
}
