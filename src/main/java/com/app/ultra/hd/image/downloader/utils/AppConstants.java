/*
 * Keys for Intent extras; Tab3Fragment uses the first two to pass the image list and tapped
 * position.
 */
package com.app.ultra.hd.image.downloader.utils;

public class AppConstants {

        public static final String PARSE_IMAGES_LIST_OBJECT_KEY = "parse_images_list_object_key";
        public static final String PARSE_IMAGES_POSITION_OBJECT_KEY = "parse_images_position_object_key";
        public static final String PARSE_SEARCH_QUERY = "parse_search_query";
}
