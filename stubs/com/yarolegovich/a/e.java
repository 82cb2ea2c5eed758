/*
 * Stand-in for com.yarolegovich.a.e, the confirm dialog of an outside dialog library that no
 * registry serves, on the support library's AlertDialog. A button click hands the button's view to
 * its listener, then closes the dialog; a null listener only closes it.
 */
package com.yarolegovich.a;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;

public class e {
    private final AlertDialog.Builder builder;
    private AlertDialog dialog;

    public e(Context context) {
        builder = new AlertDialog.Builder(context);
    }

    public e c(int iconRes) {
        builder.setIcon(iconRes);
        return this;
    }

    public e b(int titleRes) {
        builder.setTitle(titleRes);
        return this;
    }

    public e a(int messageRes) {
        builder.setMessage(messageRes);
        return this;
    }

    public e a(String message) {
        builder.setMessage(message);
        return this;
    }

    public e a(int textRes, View.OnClickListener listener) {
        builder.setPositiveButton(textRes, forward(listener));
        return this;
    }

    public e b(int textRes, View.OnClickListener listener) {
        builder.setNegativeButton(textRes, forward(listener));
        return this;
    }

    public Dialog b() {
        dialog = builder.show();
        return dialog;
    }

    private DialogInterface.OnClickListener forward(final View.OnClickListener listener) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                if (listener != null) {
                    listener.onClick(dialog.getButton(which));
                }
            }
        };
    }
}
