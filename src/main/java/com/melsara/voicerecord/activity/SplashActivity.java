/*
 * Chooses the route at launch. A stored passcode sends the user to unlock. Otherwise a PIN-setup
 * prompt appears while a preference, true by default, allows it, and if not the recorder opens
 * directly. Declining the prompt turns that preference off. Accepting launches CreatePin with
 * request code 13, and on return an existing passcode continues to the recorder.
 */
package com.melsara.voicerecord.activity;

import android.content.Intent;
import android.os.Bundle;

import butterknife.OnClick;

import com.melsara.voicerecord.R;
import com.melsara.voicerecord.util.AppPrefs;
import com.melsara.voicerecord.util.Passcode;

public class SplashActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The passcode check comes first, so an existing PIN leads to unlock whatever the prompt
        // preference says.
        if (Passcode.hasPasscode()) {
            startActivity(new Intent(this, PinSelfUnlock.class));
            finish();
        } else if (AppPrefs.getBoolean("show_setup_password", true)) {
            // Only this branch sets a layout; the other two leave at once without showing content.
            setContentView(R.layout.activity_splash);
        } else {
            startActivity(new Intent(this, VoiceRecorder.class));
            finish();
        }
    }

    @OnClick(R.id.btn_cancel)
    void onBtnCancelClicked() {
        // Storing false makes later launches skip the prompt and go straight to the recorder.
        AppPrefs.setBoolean("show_setup_password", false);
        startActivity(new Intent(this, VoiceRecorder.class));
        finish();
    }

    @OnClick(R.id.btn_ok)
    void onBtnOkClicked() {
        // 13: request code for creating a PIN
        startActivityForResult(new Intent(this, CreatePin.class), 13);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 13:
                if (Passcode.hasPasscode()) {
                    // Reuses the cancel path, which records that the prompt was handled and opens
                    // the recorder. Without a passcode the prompt stays on screen.
                    onBtnCancelClicked();
                }
                break;
        }
    }

    @Override
    public void finish() {
        super.finish();

        //hide animation
        overridePendingTransition(0, 0);
    }
}
