/*
 * Guides the user through choosing a four-digit PIN. Dialpad digits build up in enteredPin, and
 * the first complete entry is moved into firstPin. A matching second entry is saved through
 * Passcode and ends the activity with RESULT_OK. A mismatch shows an error, and 500 ms later
 * resetRunnable clears the entry but keeps firstPin, so the user retries only the confirmation.
 * The reset button discards firstPin and starts over.
 */
package com.melsara.voicerecord.activity;

import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import butterknife.BindView;

import com.melsara.voicerecord.R;
import com.melsara.voicerecord.util.Passcode;
import com.melsara.voicerecord.widget.DialpadView;
import com.melsara.voicerecord.widget.PasscodeView;

public class CreatePin extends BaseActivity implements DialpadView.OnButtonClickListener {
    @BindView(R.id.dialpad_view) DialpadView dialpadView;
    @BindView(R.id.passcode_view) PasscodeView passcodeView;
    @BindView(R.id.tv_lock_intro) TextView tvLockIntro;

    private String firstPin;
    private StringBuilder enteredPin = new StringBuilder();
    private Handler handler = new Handler();
    private boolean confirming;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pin);
        dialpadView.setOnButtonClickListener(this);
    }

    @Override
    public void onNumberClick(int num) {
        // Taps after the fourth digit are ignored, so the entry never holds more than four
        // characters.
        if (enteredPin.length() < 4) {
            enteredPin.append(num);
            passcodeView.setSelectedCount(enteredPin.length());

            if (enteredPin.length() == 4) {
                // A null firstPin means this is the first entry and anything else is the
                // confirmation. For example, 1234 then 1234 saves "1234", while 1234 then 1243
                // takes the mismatch branch.
                if (firstPin == null) {
                    tvLockIntro.setText(R.string.confirm_pin);
                    dialpadView.showResetButton(true);
                    passcodeView.setSelectedCount(0);
                    firstPin = enteredPin.toString();
                    // A new builder lets the confirmation start from zero digits, and from here on
                    // the reset button offers a way back.
                    enteredPin = new StringBuilder();
                } else if (firstPin.equals(enteredPin.toString())) {
                    Passcode.savePasscode(enteredPin.toString());
                    setResult(RESULT_OK);
                    finish();
                } else {
                    confirming = true;
                    tvLockIntro.setText(R.string.pin_does_not_match);
                    // Until the runnable runs, enteredPin still holds four digits, so further
                    // digit taps do nothing.
                    handler.postDelayed(resetRunnable, 500);
                }
            }
        }

        // This also runs after a completed first entry, where enteredPin is now empty, so the
        // delete button is hidden.
        dialpadView.showDeleteButton(enteredPin.length() > 0);

    }

    @Override
    public void onResetClick() {
        // Clearing confirming makes resetRunnable, if it runs later, show the enter-PIN prompt.
        confirming = false;
        enteredPin = new StringBuilder();
        firstPin = null;
        tvLockIntro.setText(R.string.enter_pin);
        dialpadView.showResetButton(false);
        dialpadView.showDeleteButton(false);
        passcodeView.setSelectedCount(0);
    }


    @Override
    public void onDeleteClick() {
        if (enteredPin.length() > 0) {
            enteredPin.deleteCharAt(enteredPin.length() - 1);
            passcodeView.setSelectedCount(enteredPin.length());
        }
        dialpadView.showDeleteButton(enteredPin.length() > 0);
    }

    private Runnable resetRunnable = new Runnable() {
        @Override
        public void run() {
            enteredPin = new StringBuilder();
            passcodeView.setSelectedCount(0);
            dialpadView.showDeleteButton(false);
            // confirming is only set on a mismatch, which can only happen once firstPin exists, so
            // after a mismatch the confirm prompt comes back.
            tvLockIntro.setText(confirming ? R.string.confirm_pin : R.string.enter_pin);
        }
    };
}
