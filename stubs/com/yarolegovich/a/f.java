/*
 * Stand-in for com.yarolegovich.a.f, the text input dialog of an outside dialog library that no
 * registry serves, on the support library's AlertDialog. Confirm checks the filters in the order
 * they were given; the first that refuses the text shows its error and keeps the dialog open.
 */
package com.yarolegovich.a;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

public class f {
    private final Context context;
    private final AlertDialog.Builder builder;
    private final EditText input;
    private final List<Integer> errors = new ArrayList<>();
    private final List<b> filters = new ArrayList<>();
    private a listener;

    public f(Context context) {
        this.context = context;
        builder = new AlertDialog.Builder(context);
        input = new EditText(context);
        input.setSingleLine(true);
        builder.setView(input);
    }

    public f b(int titleRes) {
        builder.setTitle(titleRes);
        return this;
    }

    public f c(int iconRes) {
        builder.setIcon(iconRes);
        return this;
    }

    public f a(int messageRes) {
        builder.setMessage(messageRes);
        return this;
    }

    public f a(String initialInput) {
        input.setText(initialInput);
        input.setSelection(initialInput.length());
        return this;
    }

    public f a(int textRes, a listener) {
        this.listener = listener;
        builder.setPositiveButton(textRes, null);
        return this;
    }

    public f a(int errorRes, b filter) {
        errors.add(errorRes);
        filters.add(filter);
        return this;
    }

    public f a(DialogInterface.OnDismissListener listener) {
        builder.setOnDismissListener(listener);
        return this;
    }

    public void b() {
        final AlertDialog dialog = builder.show();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = input.getText().toString();
                input.setError(null);
                for (int i = 0; i < filters.size(); i++) {
                    if (!filters.get(i).a(text)) {
                        input.setError(context.getString(errors.get(i)));
                        return;
                    }
                }
                if (listener != null) {
                    listener.a(text);
                }
                dialog.dismiss();
            }
        });
    }

    public interface a {
        void a(String text);
    }

    public interface b {
        boolean a(String text);
    }
}
