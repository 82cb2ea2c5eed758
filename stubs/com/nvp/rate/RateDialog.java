/*
 * Stand-in for com.nvp.rate.RateDialog, an outside library that no registry serves: asks the user
 * to rate the app while the default shared preference under its key is true (unset counts as
 * true). Rating opens the store listing; rating and declining both stop the asking; "Exit"
 * finishes the activity that showed it.
 */
package com.nvp.rate;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;

public class RateDialog {
    private final Activity activity;
    private String prefKey = "show_rate";

    public RateDialog(Activity activity) {
        this.activity = activity;
    }

    public RateDialog setPrefKey(String key) {
        prefKey = key;
        return this;
    }

    /**
     * Returns whether the dialog was shown.
     */
    public boolean show() {
        if (!PreferenceManager.getDefaultSharedPreferences(activity).getBoolean(prefKey, true)) {
            return false;
        }
        new AlertDialog.Builder(activity)
                .setTitle("Rate this app")
                .setMessage("Do you like this app? Please take a moment to rate it.")
                .setPositiveButton("Rate", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        stopAsking();
                        String packageName = activity.getPackageName();
                        try {
                            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("market://details?id=" + packageName)));
                        } catch (Exception e) {
                            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
                        }
                    }
                })
                .setNeutralButton("No, thanks", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        stopAsking();
                    }
                })
                .setNegativeButton("Exit", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.finish();
                    }
                })
                .show();
        return true;
    }

    private void stopAsking() {
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean(prefKey, false).apply();
    }
}
