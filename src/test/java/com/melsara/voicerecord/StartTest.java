/*
 * Checks where a launch leads and what the recorder and settings screens start. Depending on the
 * saved passcode and show_setup_password, the splash asks for a PIN, hands on to the unlock pad,
 * or goes straight to the recorder. Started intents are read from the shadows instead of running
 * their targets, except where next() builds the one that follows.
 */
package com.melsara.voicerecord;

import static com.melsara.voicerecord.App.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melsara.voicerecord.activity.CreatePin;
import com.melsara.voicerecord.activity.PinSelfUnlock;
import com.melsara.voicerecord.activity.RecordGallery;
import com.melsara.voicerecord.activity.Settings;
import com.melsara.voicerecord.activity.SplashActivity;
import com.melsara.voicerecord.activity.VoiceRecorder;
import com.melsara.voicerecord.util.Passcode;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() throws Exception {
        reset();
    }

    @Test
    public void routesToThePromptTheLockOrTheRecorder() throws Exception {
        Activity first = launch();
        assertTrue(first instanceof SplashActivity);
        // With no passcode and the prompt not yet declined, the splash stays open on its question,
        // and OK starts CreatePin for a result.
        assertFalse(first.isFinishing());
        assertNotNull(withText(first, "Set a PIN to lock the app?"));

        click(first, R.id.btn_ok);
        assertEquals(CreatePin.class.getName(), shadowOf(first).getNextStartedActivityForResult().intent.getComponent().getClassName());

        Passcode.savePasscode("1234");
        // Each launch builds a new splash; with a passcode saved, it finishes at once.
        Activity locked = launch();
        assertTrue(locked.isFinishing());
        assertTrue(next(locked) instanceof PinSelfUnlock);

        Passcode.clearPasscode();
        // With no passcode and the prompt declined, the recorder opens directly.
        prefs().edit().putBoolean("show_setup_password", false).commit();
        Activity declined = launch();
        assertTrue(declined.isFinishing());
        assertTrue(next(declined) instanceof VoiceRecorder);
    }

    @Test
    public void cancelOpensTheRecorderAndIsRemembered() throws Exception {
        Activity splash = launch();
        click(splash, R.id.btn_cancel);
        assertTrue(splash.isFinishing());
        assertTrue(next(splash) instanceof VoiceRecorder);
        // The default of true means this passes only if cancel stored false, which the second
        // launch then follows.
        assertFalse(prefs().getBoolean("show_setup_password", true));
        assertTrue(next(launch()) instanceof VoiceRecorder);
    }

    @Test
    public void recorderOpensTheGalleryAndTheSettings() throws Exception {
        prefs().edit().putInt("badge_count", 3).commit();
        VoiceRecorder recorder = start(VoiceRecorder.class);
        View button = recorder.findViewById(R.id.btn_list_stop);
        // The badge is taken to be the second child of the stop button's parent.
        TextView badge = (TextView) ((ViewGroup) button.getParent()).getChildAt(1);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("3", badge.getText().toString());

        click(button);
        assertEquals(RecordGallery.class.getName(), shadowOf(recorder).getNextStartedActivity().getComponent().getClassName());
        // Opening the gallery stores 0; the -1 default makes a missing key fail as well.
        assertEquals(0, prefs().getInt("badge_count", -1));
        assertEquals(View.GONE, badge.getVisibility());

        click(recorder, R.id.btn_settings_restart);
        assertEquals(Settings.class.getName(), shadowOf(recorder).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void firstStartMovesMp3sFromTheOldRecordPath() throws Exception {
        File old = new File(Environment.getExternalStorageDirectory(), "com.melsara.voicerecord");
        assertTrue(new File(old, "folder").mkdirs());
        // The names cover an upper-case extension and a non-mp3 file, with a subfolder beside
        // them; setting is_updated to false makes the recorder run the move when it starts.
        String[] names = {"one.mp3", "two.MP3", "notes.txt"};
        for (String name : names) {
            assertTrue(new File(old, name).createNewFile());
        }
        prefs().edit().putBoolean("is_updated", false).commit();

        start(VoiceRecorder.class);
        // is_updated turning true marks the end of the move, so waitFor watches it.
        waitFor(() -> prefs().getBoolean("is_updated", false));
        File records = RuntimeEnvironment.getApplication().getFilesDir();
        assertTrue(new File(records, "one.mp3").exists());
        assertTrue(new File(records, "two.MP3").exists());
        // Only .mp3 names, in either case, are moved; the text file is not copied and is gone from
        // the old folder, as is the subfolder.
        assertFalse(new File(records, "notes.txt").exists());
        assertFalse(new File(old, "notes.txt").exists());
        assertFalse(new File(old, "folder").exists());
        // The dialog shown during the move must be closed by the time the flag is set.
        assertFalse(dialog().isShowing());
    }

    @Test
    public void settingsRowsShareRateAndShowTheAppPages() throws Exception {
        Settings settings = start(Settings.class);
        click(settings, R.id.pref_share_app);
        // The share intent is wrapped in EXTRA_INTENT, as a chooser does.
        Intent share = shadowOf(settings).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Hey check out my app at: https://play.google.com/store/apps/details?id=com.melsara.voicerecord",
                share.getStringExtra(Intent.EXTRA_TEXT));

        // Only a browser is installed, so store links fall back to the web pages.
        ComponentName browser = new ComponentName("com.example.browser", "com.example.browser.Browser");
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("https");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(browser, web);
        // checkActivities(true) makes startActivity throw when no activity matches, so a
        // store-scheme intent fails and only the https fallback can start.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        click(settings, R.id.pref_rate_app);
        assertEquals("https://play.google.com/store/apps/details?id=com.melsara.voicerecord",
                shadowOf(settings).getNextStartedActivity().getDataString());
        click(settings, R.id.pref_more_apps);
        assertEquals("https://play.google.com/store/apps/developer?id=Example%20Studio",
                shadowOf(settings).getNextStartedActivity().getDataString());
        click(settings, R.id.privacy_policy_pref);
        assertEquals("https://app-policy.example/privacy", shadowOf(settings).getNextStartedActivity().getDataString());

        click(settings, R.id.pref_about_app);
        assertEquals("Version 1.5.6", ((TextView) dialog().findViewById(R.id.app_version)).getText().toString());
        assertEquals("Voice Recorder, all rights reserved",
                ((TextView) dialog().findViewById(R.id.copyright)).getText().toString());
    }
}
