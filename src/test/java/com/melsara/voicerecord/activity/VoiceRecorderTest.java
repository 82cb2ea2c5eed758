/*
 * Tests the recorder screen's notification, rename dialog, delete button and back key under
 * Robolectric. setUp resets state, feeds a tone and opens the screen. recordAndStop records until
 * the timer reads one second and stops. It then rebuilds the file path from the rename dialog's
 * text plus .mp3, so it relies on the default MP3 format. Most checks go through typeAndConfirm,
 * which returns the dialog's error text or null once a name is accepted.
 */
package com.melsara.voicerecord.activity;

import static com.melsara.voicerecord.App.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.melsara.voicerecord.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class VoiceRecorderTest {
    private VoiceRecorder screen;

    @Before
    public void setUp() throws Exception {
        reset();
        feedTone(8000);
        screen = start(VoiceRecorder.class);
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private File recordAndStop() throws Exception {
        recordUntil(screen, "00:00:01");
        stopRecording(screen);
        return new File(RuntimeEnvironment.getApplication().getFilesDir(), find(dialog().getWindow().getDecorView(), EditText.class).getText() + ".mp3");
    }

    private Notification notification() {
        // The recorder's notification is looked up by id 13; null means it was never posted or was
        // removed.
        return shadowOf((NotificationManager) screen.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(13);
    }

    @Test
    public void notificationFollowsTheRecordingAndItsSetting() throws Exception {
        click(screen, R.id.btn_record_pause);
        waitFor(() -> notification() != null
                && "00:01".equals(notification().extras.getCharSequence(Notification.EXTRA_TEXT).toString()));
        // A second tap pauses, and the notification reads Paused at once, with no wait.
        click(screen, R.id.btn_record_pause);
        assertEquals("Paused", notification().extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        click(screen, R.id.btn_list_stop);
        waitFor(() -> "Stopped".equals(notification().extras.getCharSequence(Notification.EXTRA_TEXT).toString()));

        // With the setting off, a new recording posts no notification at all.
        prefs().edit().putBoolean("show_notification", false).commit();
        dialog().dismiss();
        recordUntil(screen, "00:00:01");
        assertNull(notification());
    }

    @Test
    public void renameAfterStopRefusesEmptyAndExistingNames() throws Exception {
        // Memo.mp3 exists before recording, so the clash checks below have a file to hit.
        assertTrue(new File(RuntimeEnvironment.getApplication().getFilesDir(), "Memo.mp3").createNewFile());
        File file = recordAndStop();
        // The dialog offers the recording's name without its extension.
        assertTrue(file.exists());
        Dialog dialog = dialog();

        assertEquals("The name can not be empty", typeAndConfirm("").toString());
        // Both "memo" and "MEMO.mp3" clash with Memo.mp3, so the check ignores case and a trailing
        // .mp3.
        assertEquals("A file with this name already exists", typeAndConfirm("memo").toString());
        assertEquals("A file with this name already exists", typeAndConfirm("MEMO.mp3").toString());
        // A refused name keeps the dialog open for another try.
        assertTrue(dialog.isShowing());

        assertNull(typeAndConfirm("Interview"));
        assertFalse(dialog.isShowing());
        assertFalse(file.exists());
        assertTrue(new File(file.getParent(), "Interview.mp3").exists());
        // Accepting a name renames the file on disk, and the screen shows the new name without its
        // extension.
        assertEquals("Interview", text(R.id.record_name));
    }

    @Test
    public void renameFilterRules() throws Exception {
        File first = recordAndStop();
        // Typing the current name, with or without .mp3, is accepted and leaves the file where it
        // is.
        assertNull(typeAndConfirm(first.getName()));
        assertTrue(first.exists());

        // Waits a second between recordings so they are not given the same name.
        Thread.sleep(1000);
        File second = recordAndStop();
        assertNull(typeAndConfirm(second.getName().replace(".mp3", "")));
        assertTrue(second.exists());

        Thread.sleep(1000);
        recordAndStop();
        // An unreadable record folder lists no files, so no name clashes.
        for (File file : first.getParentFile().listFiles()) {
            assertTrue(file.delete());
        }
        assertTrue(first.getParentFile().delete());
        // With the folder gone, the name is accepted and the dialog closes.
        assertNull(typeAndConfirm(first.getName()));
        assertFalse(dialog().isShowing());
    }

    @Test
    public void deleteAsksThenRemovesTheRecording() throws Exception {
        File file = recordAndStop();
        dialog().dismiss();
        idle();
        // A finished recording raises badge_count to 1; deleting it brings the count back to 0 and
        // hides the delete button.
        assertEquals(1, prefs().getInt("badge_count", 0));

        click(screen, R.id.btn_delete);
        press(DialogInterface.BUTTON_POSITIVE);
        assertFalse(file.exists());
        assertEquals(0, prefs().getInt("badge_count", -1));
        assertEquals(View.GONE, screen.findViewById(R.id.btn_delete).getVisibility());
    }

    @Test
    public void backWhileRecordingAsksAndKeepsTheRecording() throws Exception {
        recordUntil(screen, "00:00:01");
        screen.onBackPressed();
        idle();
        // Back during a recording asks first; confirming stops it, keeps the single audio_ file
        // and counts it in the badge.
        assertEquals("Stop recording and exit? The recording is kept.",
                ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());
        press(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> text(R.id.status).equals("Voice Recorder"));
        assertEquals(1, RuntimeEnvironment.getApplication().getFilesDir().listFiles((dir, name) -> name.startsWith("audio_")).length);
        assertEquals(1, prefs().getInt("badge_count", 0));
        // The screen finishes only after the dialog left by the stop is dismissed.
        dialog().dismiss();
        idle();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void backWhenIdleAsksForARatingUntilDeclined() throws Exception {
        // Each new screen asks for a rating again after it was declined, four times over, and each
        // decline lets the screen finish.
        for (int i = 0; i < 4; i++) {
            screen = start(VoiceRecorder.class);
            screen.onBackPressed();
            idle();
            assertEquals("Rate this app", ((TextView) dialog().findViewById(R.id.alertTitle)).getText().toString());
            press(DialogInterface.BUTTON_NEGATIVE);
            assertTrue(screen.isFinishing());
        }

        screen = start(VoiceRecorder.class);
        screen.onBackPressed();
        idle();
        // The neutral button stores show_rate as false and keeps the screen open, so the next back
        // press finishes without asking.
        press(DialogInterface.BUTTON_NEUTRAL);
        assertFalse(screen.isFinishing());
        assertFalse(prefs().getBoolean("show_rate", true));
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
    }
}
