/*
 * Stand-in for com.yarolegovich.a.d, the progress dialog of an outside dialog library that no
 * registry serves, on the support library's AlertDialog.
 */
package com.yarolegovich.a;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.widget.ProgressBar;

public class d {
    private final AlertDialog dialog;

    public d(Context context) {
        dialog = new AlertDialog.Builder(context).setView(new ProgressBar(context)).setCancelable(false).create();
    }

    public d c(int iconRes) {
        dialog.setIcon(iconRes);
        return this;
    }

    public void b() {
        dialog.show();
    }

    public void c() {
        dialog.dismiss();
    }
}
