/*
 * Drives the PIN pad by tapping keys found by their visible text, and checks each step through the
 * intro label and the number of places shown as filled. A new PIN is entered and then confirmed, a
 * mismatch shows an error that clears after a delay, and a correct PIN finishes the pad with
 * RESULT_OK. Passcode state is seeded and read directly through the static Passcode methods.
 */
package com.melsara.voicerecord;

import static com.melsara.voicerecord.App.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.support.v7.widget.SwitchCompat;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melsara.voicerecord.activity.CreatePin;
import com.melsara.voicerecord.activity.PinSelfUnlock;
import com.melsara.voicerecord.activity.Settings;
import com.melsara.voicerecord.activity.VoiceRecorder;
import com.melsara.voicerecord.util.Passcode;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PinTest {

    @Before
    public void setUp() throws Exception {
        reset();
    }

    /**
     * Keys are space-separated labels; a label that is not shown on screen gives null, and click
     * fails on it.
     */
    private static void type(Activity pad, String keys) {
        for (String key : keys.split(" ")) {
            click(withText(pad, key));
        }
    }

    private static String intro(Activity pad) {
        return ((TextView) pad.findViewById(R.id.tv_lock_intro)).getText().toString();
    }

    /** How many places of the PIN show as filled. */
    private static int filled(Activity pad) {
        ViewGroup places = pad.findViewById(R.id.passcode_view);
        int count = 0;
        for (int i = 0; i < places.getChildCount(); i++) {
            // A place counts as filled when its GradientDrawable background's solid color is
            // white; any other kind of background fails the cast.
            if (((GradientDrawable) places.getChildAt(i).getBackground()).getColor().getDefaultColor() == Color.WHITE) count++;
        }
        return count;
    }

    private static void afterDelay() {
        // idle() alone runs only tasks that are due now, so the clock is moved 500 ms to let the
        // pad's delayed reset after a mismatch run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    @Test
    public void createsAPinAfterConfirmingIt() throws Exception {
        Activity splash = launch();
        click(splash, R.id.btn_ok);
        Activity pad = next(splash);

        type(pad, "1 2 3");
        assertEquals(3, filled(pad));
        assertNull(withText(pad, "Reset"));
        // Delete drops the 3, then 3 4 make four digits, which moves straight to confirming with
        // the places emptied.
        type(pad, "Delete 3 4");
        assertEquals("Confirm your PIN", intro(pad));
        assertEquals(0, filled(pad));
        type(pad, "Reset");
        assertEquals("Enter your PIN", intro(pad));

        // 1 2 3 4 completes the entry and moves to confirming, so 5 6 7 8 becomes the
        // confirmation, which differs.
        type(pad, "1 2 3 4 5 6 7 8");
        assertEquals("PIN does not match", intro(pad));
        afterDelay();
        assertEquals("Confirm your PIN", intro(pad));
        assertEquals(0, filled(pad));
        type(pad, "1 2 3 4");
        assertTrue(pad.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(pad).getResultCode());
        assertTrue(Passcode.checkPasscode("1234"));
        assertFalse(Passcode.checkPasscode("5678"));

        // Delivers the pad's result to the splash as the system would on return.
        shadowOf(splash).receiveResult(shadowOf(splash).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        assertTrue(next(splash) instanceof VoiceRecorder);
    }

    @Test
    public void unlocksWithTheRightPinOnly() throws Exception {
        Passcode.savePasscode("25802580");
        Passcode.savePasscode("2580");
        Activity pad = next(launch());
        assertTrue(pad instanceof PinSelfUnlock);

        type(pad, "2 5 8 1");
        assertEquals("PIN does not match", intro(pad));
        afterDelay();
        assertEquals("Enter your PIN", intro(pad));
        assertEquals(0, filled(pad));
        // Delete stays hidden while no digit is typed.
        assertNull(withText(pad, "Delete"));

        type(pad, "2 5 8 0");
        assertTrue(pad.isFinishing());
        assertTrue(next(pad) instanceof VoiceRecorder);
    }

    @Test
    public void settingsSwitchCreatesAndClearsThePin() throws Exception {
        Settings settings = start(Settings.class);
        SwitchCompat protection = settings.findViewById(R.id.sc_pin_protection);
        assertFalse(protection.isChecked());

        click(settings, R.id.pref_pin_protection);
        Activity pad = next(settings);
        assertTrue(pad instanceof CreatePin);
        // The first four fours set the PIN and the next four confirm it.
        type(pad, "4 4 4 4 4 4 4 4");
        shadowOf(settings).receiveResult(shadowOf(settings).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        assertTrue(protection.isChecked());

        click(settings, R.id.pref_pin_protection);
        // With a PIN set, the row asks first, and confirming clears the passcode and unchecks the
        // switch.
        press(DialogInterface.BUTTON_POSITIVE);
        assertFalse(Passcode.hasPasscode());
        assertFalse(protection.isChecked());
    }
}
