/*
 * Stand-in for com.nvp.widget.BadgeView, an outside widget that no registry serves: a small count
 * drawn over the top right corner of a target view. The target is moved into a frame that takes
 * its place and layout in the parent, so the layout around it keeps its place.
 */
package com.nvp.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

public class BadgeView extends TextView {
    private final GradientDrawable background = new GradientDrawable();

    public BadgeView(Context context, View target) {
        super(context);
        setTextColor(Color.WHITE);
        setGravity(Gravity.CENTER);
        int padding = (int) (4 * context.getResources().getDisplayMetrics().density);
        setPadding(padding * 2, 0, padding * 2, 0);
        background.setCornerRadius(padding * 3);
        setBackgroundDrawable(background);
        setVisibility(GONE);

        ViewGroup parent = (ViewGroup) target.getParent();
        int index = parent.indexOfChild(target);
        ViewGroup.LayoutParams params = target.getLayoutParams();
        parent.removeView(target);
        FrameLayout frame = new FrameLayout(context);
        frame.addView(target, new FrameLayout.LayoutParams(params.width, params.height));
        frame.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
        parent.addView(frame, index, params);
    }

    public void setBadgeBackgroundColor(int color) {
        background.setColor(color);
    }

    public void show(boolean animate) {
        setVisibility(VISIBLE);
        if (animate) {
            fade(0, 1);
        }
    }

    public void hide(boolean animate) {
        setVisibility(GONE);
        if (animate) {
            fade(1, 0);
        }
    }

    private void fade(float from, float to) {
        AlphaAnimation animation = new AlphaAnimation(from, to);
        animation.setDuration(200);
        startAnimation(animation);
    }
}
