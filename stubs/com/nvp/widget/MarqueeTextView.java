/*
 * Stand-in for com.nvp.widget.MarqueeTextView, an outside widget that no registry serves: a
 * one-line TextView that scrolls a text too long to fit.
 */
package com.nvp.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

public class MarqueeTextView extends TextView {

    public MarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
        setMarqueeRepeatLimit(-1);
    }

    // The marquee runs only in a focused or selected view.
    @Override
    public boolean isFocused() {
        return true;
    }
}
