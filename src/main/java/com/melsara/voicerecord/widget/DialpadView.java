/*
 * Builds a vertical keypad in code: three rows of digits numbered row * 3 + column, then a row of
 * reset, 0 and delete, each an equal-width Button with this view as its click handler. onClick
 * tells reset and delete apart by identity and digits by their label, then forwards each press to
 * the one OnButtonClickListener.
 */
package com.melsara.voicerecord.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.melsara.voicerecord.R;

/**
 * The PIN keypad: the digits 1 to 9 in three rows, then reset, 0 and delete. Reset and delete stay
 * hidden, keeping their place, until shown.
 */
public class DialpadView extends LinearLayout implements View.OnClickListener {
    private OnButtonClickListener listener;
    private Button resetButton;
    private Button deleteButton;

    public DialpadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        for (int row = 0; row < 3; row++) {
            LinearLayout line = addRow();
            for (int column = 1; column <= 3; column++) {
                // Row 0 gives 1, 2 and 3; row 2 gives 7, 8 and 9.
                addKey(line, String.valueOf(row * 3 + column));
            }
        }
        LinearLayout line = addRow();
        resetButton = addKey(line, context.getString(R.string.reset));
        addKey(line, "0");
        deleteButton = addKey(line, context.getString(R.string.delete));
        showResetButton(false);
        showDeleteButton(false);
    }

    private LinearLayout addRow() {
        LinearLayout line = new LinearLayout(getContext());
        addView(line);
        return line;
    }

    private Button addKey(LinearLayout line, String text) {
        Button key = new Button(getContext());
        key.setText(text);
        key.setOnClickListener(this);
        // Width 0 with weight 1 splits each row into three equal columns, whatever the label
        // lengths.
        line.addView(key, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return key;
    }

    public void setOnButtonClickListener(OnButtonClickListener listener) {
        this.listener = listener;
    }

    public void showResetButton(boolean show) {
        resetButton.setVisibility(show ? VISIBLE : INVISIBLE);
    }

    public void showDeleteButton(boolean show) {
        deleteButton.setVisibility(show ? VISIBLE : INVISIBLE);
    }

    @Override
    public void onClick(View view) {
        // Presses made before a listener is set are dropped.
        if (listener == null) {
            return;
        }
        if (view == resetButton) {
            listener.onResetClick();
        } else if (view == deleteButton) {
            listener.onDeleteClick();
        } else {
            // Only digit keys get here, since reset and delete are matched first, so their labels
            // are never parsed.
            listener.onNumberClick(Integer.parseInt(((Button) view).getText().toString()));
        }
    }

    public interface OnButtonClickListener {
        void onNumberClick(int num);

        void onResetClick();

        void onDeleteClick();
    }
}
