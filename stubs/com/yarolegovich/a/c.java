/*
 * Stand-in for com.yarolegovich.a.c, the custom view dialog of an outside dialog library that no
 * registry serves, on the support library's AlertDialog: views inside the given layout are bound
 * to listeners, and may close the dialog when clicked.
 */
package com.yarolegovich.a;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.view.View;

public class c {
    private final AlertDialog.Builder builder;
    private View view;
    private AlertDialog dialog;

    public c(Context context) {
        builder = new AlertDialog.Builder(context);
    }

    public c b(int titleRes) {
        builder.setTitle(titleRes);
        return this;
    }

    public c c(int iconRes) {
        builder.setIcon(iconRes);
        return this;
    }

    public c a(View view) {
        this.view = view;
        builder.setView(view);
        return this;
    }

    public c a(int viewId, final boolean closeOnClick, final View.OnClickListener listener) {
        view.findViewById(viewId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                }
                if (closeOnClick) {
                    dialog.dismiss();
                }
            }
        });
        return this;
    }

    public void b() {
        dialog = builder.show();
    }
}
