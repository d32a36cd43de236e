/*
 * Static helpers for the UI: keyboard hiding, grid column count, network check and toasts, plus
 * option labels for image search filters.
 */
package com.app.ultra.hd.image.downloader.utils;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Build;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import java.util.Arrays;
import java.util.List;

public class CommonMethods {
    /**
     * Public, static and not final, so any code can reassign these keys.
     */
    public static String DIALOG_TYPE = "dialog_type";
    public static String TYPE = "TYPE_VALUE";
    public static String COLOR = "TYPE_COLOR";
    public static String SIZE = "TYPE_SIZE";

    /**
     * Arrays.asList lists have a fixed size: elements can be replaced, but add or remove throws.
     * The first entry of each list is the no-filter option.
     */
    public static List<String> typeFilterList = Arrays.asList("Any Type", "Face", "Photo", "Clip art", "Line drawing", "Animated (GIF)");
    public static List<String> colorFilterList = Arrays.asList("Any Color", "Full color", "Black and white", "Transparent");
    public static List<String> sizeFilterList = Arrays.asList("Any Size", "Large", "Medium", "Icon");

    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = activity.getCurrentFocus();
        //If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            view = new View(activity);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }


    /**
     * Two columns at API 18 and below, three above; Tab3Fragment passes this to its staggered
     * grid.
     */
    public static int getGridColumnCount() {
        int columns;
        if (Build.VERSION.SDK_INT <= 18) {
            columns = 2;
        } else {
            columns = 3;
        }
        return columns;
    }

    /**
     * True only when an active network exists and reports itself connected; with no active network
     * the result is false.
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null
                && cm.getActiveNetworkInfo().isConnected();
    }

    /**
     * Shows a short toast; call it from a thread with a Looper, normally the main thread.
     */
    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
