/*
 * Checks the settings screen under Robolectric. The five choice rows and the notification switch
 * write preferences, and a recorder screen started earlier picks up the new values on its next
 * recording. Restoring defaults clears the recording preferences but keeps the passcode. The
 * helpers find the choice rows as the MaterialChoicePreference siblings of the PIN row and read
 * each row's shown value from its second child.
 */
package com.melsara.voicerecord.activity;

import static com.melsara.voicerecord.App.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.melsara.voicerecord.R;
import com.melsara.voicerecord.util.Passcode;
import com.yarolegovich.mp.MaterialChoicePreference;
import com.yarolegovich.mp.MaterialSwitchPreference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Before
    public void setUp() throws Exception {
        reset();
    }

    /**
     * Rows come back in layout order, so index 4 is the format row; the test expects exactly five.
     */
    private static List<MaterialChoicePreference> choiceRows(Settings settings) {
        ViewGroup rows = (ViewGroup) settings.findViewById(R.id.pref_pin_protection).getParent();
        List<MaterialChoicePreference> found = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (rows.getChildAt(i) instanceof MaterialChoicePreference) found.add((MaterialChoicePreference) rows.getChildAt(i));
        }
        return found;
    }

    private static String shown(MaterialChoicePreference row) {
        return ((TextView) row.getChildAt(1)).getText().toString();
    }

    /** Taps the row and the entry at the position in its choice dialog. */
    private static void choose(MaterialChoicePreference row, int position) {
        click(row);
        ListView entries = ((AlertDialog) dialog()).getListView();
        // Only the position picks the entry; idle then lets the click's effects finish before the
        // caller reads the row.
        entries.performItemClick(null, position, position);
        idle();
    }

    @Test
    public void recordingRowsStoreTheChoiceAndTheRecorderReloadsIt() throws Exception {
        feedTone(8000);
        VoiceRecorder recorder = start(VoiceRecorder.class);
        Settings settings = start(Settings.class);
        List<MaterialChoicePreference> rows = choiceRows(settings);
        assertEquals(5, rows.size());
        String[] shownAtFirst = {"Microphone", "Mono", "44100 Hz", "128 kbps", "MP3"};
        String[] shownAfter = {"Camcorder", "Stereo", "22050 Hz", "192 kbps", "WAV"};
        // Entry positions per row, in layout order; for example, position 3 on the sample rate row
        // shows 22050 Hz.
        int[] chosen = {1, 1, 3, 1, 1};
        for (int i = 0; i < rows.size(); i++) {
            assertEquals(shownAtFirst[i], shown(rows.get(i)));
            choose(rows.get(i), chosen[i]);
            assertEquals(shownAfter[i], shown(rows.get(i)));
        }
        assertEquals("wav", prefs().getString("audio_format", null));
        assertEquals("22050", prefs().getString("audio_sample_rate", null));
        assertEquals(android.view.View.VISIBLE, dialog().findViewById(android.R.id.icon).getVisibility());

        // The switch is taken as child 6 of the rows' parent, so this depends on the layout order.
        MaterialSwitchPreference notification = (MaterialSwitchPreference) ((ViewGroup) rows.get(4).getParent()).getChildAt(6);
        assertTrue(notification.isChecked());
        notification.performClick();
        assertFalse(prefs().getBoolean("show_notification", true));

        // The recorder screen was started before the change, so a single .wav file shows that it
        // reads the format again when a recording starts.
        click(recorder, R.id.btn_record_pause);
        waitFor(() -> RuntimeEnvironment.getApplication().getFilesDir().list((dir, name) -> name.endsWith(".wav")).length == 1);
        click(recorder, R.id.btn_list_stop);
        // The recording ends within this test, not in the next one.
        waitFor(() -> prefs().getInt("badge_count", 0) == 1);
    }

    @Test
    public void restoreDefaultsKeepsThePin() throws Exception {
        Passcode.savePasscode("1234");
        prefs().edit().putString("audio_format", "wav").putString("audio_bit_rate", "320")
                .putBoolean("show_notification", false).commit();
        Settings settings = start(Settings.class);
        shadowOf(settings).clickMenuItem(R.id.action_restore_settings);
        press(DialogInterface.BUTTON_POSITIVE);
        // All three stored values are removed rather than rewritten, so the defaults apply again.
        assertFalse(prefs().contains("audio_format") || prefs().contains("audio_bit_rate") || prefs().contains("show_notification"));
        assertTrue(Passcode.hasPasscode());
        assertTrue(settings.isFinishing());
        // The screen finishes, and next returns the activity it started, which shows MP3 again.
        assertEquals("MP3", shown(choiceRows((Settings) next(settings)).get(4)));
    }
}
