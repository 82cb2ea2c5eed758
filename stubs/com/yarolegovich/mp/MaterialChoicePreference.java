/*
 * Stand-in for the single choice row of an outside preference library that no registry serves.
 * Inflated from a layout with android:key, android:title, android:entries, android:entryValues
 * and android:defaultValue; it shows its title and the chosen entry, opens the input module's
 * choice dialog on a tap, and stores the chosen value in the default SharedPreferences.
 */
package com.yarolegovich.mp;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Arrays;

public class MaterialChoicePreference extends LinearLayout implements View.OnClickListener {
    static final String ANDROID = "http://schemas.android.com/apk/res/android";

    private final String key;
    private final String defaultValue;
    private final CharSequence title;
    private final CharSequence[] entries;
    private final CharSequence[] values;
    private final TextView summary;
    private final SharedPreferences preferences;

    public MaterialChoicePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        setPadding(padding, padding / 2, padding, padding / 2);
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        key = context.getString(attrs.getAttributeResourceValue(ANDROID, "key", 0));
        defaultValue = context.getString(attrs.getAttributeResourceValue(ANDROID, "defaultValue", 0));
        title = context.getText(attrs.getAttributeResourceValue(ANDROID, "title", 0));
        entries = context.getResources().getTextArray(attrs.getAttributeResourceValue(ANDROID, "entries", 0));
        values = context.getResources().getTextArray(attrs.getAttributeResourceValue(ANDROID, "entryValues", 0));

        TextView titleView = new TextView(context);
        titleView.setText(title);
        titleView.setTextSize(16);
        addView(titleView);
        summary = new TextView(context);
        addView(summary);
        showValue();
        setOnClickListener(this);
    }

    private int selectedIndex() {
        return Arrays.asList(values).indexOf(preferences.getString(key, defaultValue));
    }

    private void showValue() {
        int index = selectedIndex();
        summary.setText(index < 0 ? "" : entries[index]);
    }

    @Override
    public void onClick(View v) {
        com.yarolegovich.mp.a.a.a().getUserInputModule().showSingleChoiceInput(getContext(), key, title,
                entries, values, selectedIndex(), new com.yarolegovich.b.a.ChoiceListener() {
                    @Override
                    public void onChosen(String value) {
                        preferences.edit().putString(key, value).apply();
                        showValue();
                    }
                });
    }
}
