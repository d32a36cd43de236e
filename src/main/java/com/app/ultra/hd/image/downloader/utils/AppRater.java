/*
 * Shows a rating dialog at launch once a day has passed since a stored timestamp, kept in
 * SharedPreferences named after the package. Each dialog button stores the current time, which
 * restarts the one-day wait.
 */
package com.app.ultra.hd.image.downloader.utils;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.app.ultra.hd.image.downloader.R;

public class AppRater {

    private static final String APP_PNAME = "com.app.ultra.hd.image.downloader";
    /**
     * Turned into milliseconds in app_launched: 1 × 24 × 60 × 60 × 1000 = 86,400,000, well within
     * int range.
     */
    private static final int DAYS_UNTIL_PROMPT = 1;

    public static void app_launched(Context mContext) {

        final SharedPreferences prefs = mContext.getSharedPreferences(APP_PNAME, 0);

        // When this flag is true the prompt is skipped entirely.
        if (prefs.getBoolean("dontshowagain", false)) {

            return;

        }

        SharedPreferences.Editor editor = prefs.edit();

        // With no stored time the default 0 makes the check below pass, so the dialog shows on the
        // first call.
        long launch_date = prefs.getLong("date_firstlaunch", 0);

        // Wait atleast n days before opening

        if (System.currentTimeMillis() >= launch_date + (DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000)) {
            showRateDialog(mContext, editor);
        }

        editor.apply();

    }

    public static void showRateDialog(final Context mContext,final SharedPreferences.Editor editor) {

        final Dialog dialog = new Dialog(mContext);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setContentView(R.layout.dialog_rating);

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));


        TextView positiveButton = dialog.findViewById(R.id.dialog_rating_button_positive);

        positiveButton.setOnClickListener(new View.OnClickListener() {

            @Override

            public void onClick(View v) {

                // Resets the wait before leaving for the store page, so the next prompt comes a
                // day later.
                editor.putLong("date_firstlaunch",System.currentTimeMillis()).commit();

                // Opens the app's page through the market scheme, or its web page without a market app.
                try {
                    mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + APP_PNAME)));
                } catch (ActivityNotFoundException anfe) {
                    mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + APP_PNAME)));
                }

                dialog.dismiss();

            }

        });

        TextView negativeButton = dialog.findViewById(R.id.dialog_rating_button_negative);

        negativeButton.setOnClickListener(new View.OnClickListener() {

            @Override

            public void onClick(View v) {

                editor.putLong("date_firstlaunch",System.currentTimeMillis()).commit();

                dialog.dismiss();
                // After dismissing, this button ends the app's process.
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(1);

            }

        });

        dialog.show();

    }
}
