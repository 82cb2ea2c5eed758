/*
 * Lays out four plain Views side by side, each a square of 16 dp with half that as its left and
 * right margin, and paints them through setSelectedCount, which the constructor calls with 0.
 */
package com.melsara.voicerecord.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * The four places of a PIN, drawn as circles: the first selectedCount are filled, the rest are
 * empty rings.
 */
public class PasscodeView extends LinearLayout {
    private static final int LENGTH = 4;

    public PasscodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // At density 2 this gives 32 px squares with 16 px margins.
        int size = (int) (16 * context.getResources().getDisplayMetrics().density);
        for (int i = 0; i < LENGTH; i++) {
            View place = new View(context);
            LayoutParams params = new LayoutParams(size, size);
            params.setMargins(size / 2, 0, size / 2, 0);
            addView(place, params);
        }
        setSelectedCount(0);
    }

    public void setSelectedCount(int count) {
        // Every call builds new drawables for all four places; a count of 4 or more fills them
        // all, and 0 or less fills none.
        for (int i = 0; i < LENGTH; i++) {
            GradientDrawable circle = new GradientDrawable();
            circle.setShape(GradientDrawable.OVAL);
            // Stroke width 4 is in pixels and does not scale with density.
            circle.setStroke(4, Color.WHITE);
            circle.setColor(i < count ? Color.WHITE : Color.TRANSPARENT);
            getChildAt(i).setBackgroundDrawable(circle);
        }
    }
}
