/*
 * Guards the voice recorder behind the saved PIN. Dialpad digits build up in enteredPin, and when
 * the fourth one arrives Passcode checks the entry. A match starts VoiceRecorder and finishes this
 * activity. A mismatch shows an error, and resetRunnable clears the entry 500 ms later. Delete
 * removes the last digit.
 */
package com.melsara.voicerecord.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import butterknife.BindView;

import com.melsara.voicerecord.R;
import com.melsara.voicerecord.util.Passcode;
import com.melsara.voicerecord.widget.DialpadView;
import com.melsara.voicerecord.widget.PasscodeView;

public class PinSelfUnlock extends BaseActivity implements DialpadView.OnButtonClickListener {
    @BindView(R.id.dialpad_view) DialpadView dialpadView;
    @BindView(R.id.passcode_view) PasscodeView passcodeView;
    @BindView(R.id.tv_lock_intro) TextView tvLockIntro;

    private StringBuilder enteredPin = new StringBuilder();
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pin);
        dialpadView.setOnButtonClickListener(this);
    }

    @Override
    public void onNumberClick(final int num) {
        // Taps after the fourth digit are ignored, including taps made during the 500 ms error
        // delay.
        if (enteredPin.length() < 4) {
            enteredPin.append(num);
            passcodeView.setSelectedCount(enteredPin.length());

            if (enteredPin.length() == 4) {
                if (Passcode.checkPasscode(enteredPin.toString())) {
                    startRecorder();
                } else {
                    // Error
                    tvLockIntro.setText(R.string.pin_does_not_match);
                    // The delay keeps the four filled positions and the error text on screen
                    // briefly before the entry clears.
                    handler.postDelayed(resetRunnable, 500);
                }
            }
        }

        dialpadView.showDeleteButton(enteredPin.length() > 0);

    }

    private void startRecorder() {
        startActivity(new Intent(this, VoiceRecorder.class));
        finish();
    }

    @Override
    public void onResetClick() {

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
            // There is no confirm state here, so the prompt always goes back to the enter-PIN
            // text.
            tvLockIntro.setText(R.string.enter_pin);
        }
    };
}
