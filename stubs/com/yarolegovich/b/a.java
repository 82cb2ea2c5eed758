/*
 * Stand-in for com.yarolegovich.b.a, the input module of an outside preference library that no
 * registry serves: shows a preference's choice dialog with the icon mapped to its key.
 */
package com.yarolegovich.b;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import java.util.HashMap;
import java.util.Map;

public class a {
    private final Map<String, Integer> icons;

    private a(Map<String, Integer> icons) {
        this.icons = icons;
    }

    public interface ChoiceListener {
        void onChosen(String value);
    }

    public void showSingleChoiceInput(Context context, String key, CharSequence title, CharSequence[] entries,
                                      final CharSequence[] values, int selected, final ChoiceListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title);
        if (icons.containsKey(key)) {
            builder.setIcon(icons.get(key));
        }
        builder.setSingleChoiceItems(entries, selected, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.onChosen(values[which].toString());
                dialog.dismiss();
            }
        }).show();
    }

    public static class a_2 {
        private Map<String, Integer> icons = new HashMap<>();

        public a_2 a(Map<String, Integer> icons) {
            this.icons = icons;
            return this;
        }

        public a a() {
            return new a(icons);
        }
    }
}
