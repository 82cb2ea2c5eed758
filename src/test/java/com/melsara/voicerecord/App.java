/*
 * Robolectric helpers shared by the tests. reset() must run first in each test to re-point state
 * that outlives a test. Activities are built, set up and then followed by an idle of the main
 * looper, so their posted work runs before any assertion. Views are found by walking the view
 * tree, taps assert that a listener fired, and dialog actions go through the latest dialog the
 * shadow recorded. Background work is awaited with waitFor, and the microphone and media files are
 * simulated through Robolectric shadows.
 */
package com.melsara.voicerecord;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioRecord;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melsara.voicerecord.activity.RecordGallery;
import com.melsara.voicerecord.util.Passcode;
import com.melsara.voicerecord.widget.RecordingsAdapter;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * The tests' shared steps: start a screen, tap, answer dialogs, feed the microphone, idle the
 * main looper.
 */
public final class App {

    /**
     * Points the state that outlives one Robolectric test at this test's app, and skips the
     * first-start migration and cloud prompt, which have tests of their own.
     */
    public static void reset() throws Exception {
        // Passcode keeps its key file in a static field that outlives the test's application, so
        // it is pointed again at this test's files folder.
        Field file = Passcode.class.getDeclaredField("passcodeFile");
        file.setAccessible(true);
        file.set(null, new File(RuntimeEnvironment.getApplication().getFilesDir(), "passcode.key"));
        // commit() writes before returning, so activities started right after this read these
        // flags.
        prefs().edit().putBoolean("is_updated", true).putBoolean("show_setup_cloud", false).commit();
        ShadowAudioRecord.clearSource();
        // FileProvider keeps its roots for the whole run, and each test has its own files folder.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    public static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** Starts the app from its launcher intent, as a phone's launcher would. */
    public static Activity launch() throws Exception {
        return open(RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName()));
    }

    /**
     * The intent needs an explicit component that names an Activity subclass; a null intent, or
     * one without a component, fails with a NullPointerException. setup() takes the activity
     * through create, start and resume.
     */
    private static Activity open(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    public static <T extends Activity> T start(Class<T> type) {
        T activity = Robolectric.buildActivity(type).setup().get();
        idle();
        return activity;
    }

    /** Starts the activity that the given one started, with its intent. */
    public static Activity next(Activity from) throws Exception {
        // Opens the intent Robolectric recorded as started from that activity; if none was
        // recorded, the null intent fails in open.
        return open(shadowOf(from).getNextStartedActivity());
    }

    public static void idle() {
        // Runs every main-looper task that is due now without moving the clock; delayed posts need
        // idleFor.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void click(View view) {
        // performClick returns false when no click listener ran, so tapping a view that does
        // nothing fails the test; the idle afterwards lets the click's posted work finish.
        assertTrue(view.performClick());
        idle();
    }

    public static void click(Activity activity, int id) {
        click(activity.findViewById(id));
    }

    public static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Presses a button (DialogInterface.BUTTON_*) of the latest dialog. */
    public static void press(int which) {
        click(((AlertDialog) dialog()).getButton(which));
    }

    /** The visible view under root that shows exactly this text, or null. */
    public static View withText(View root, String text) {
        // A hidden or gone view hides its whole subtree, so text counts only if it is shown; tests
        // use a null result to check that a text is absent.
        if (root.getVisibility() != View.VISIBLE) return null;
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The first view under root of the given type, or null. */
    public static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    /** Taps the gallery row's menu icon, then the popup menu's item at the position. */
    public static void rowMenu(Activity gallery, String path, int position) {
        click(row(gallery, path).findViewById(R.id.record_menu));
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView items = find(popup.getContentView(), ListView.class);
        // performItemClick calls the list's item-click listener with the position and that row's
        // id; no row view is needed, so null is passed.
        items.performItemClick(null, position, items.getItemIdAtPosition(position));
        idle();
    }

    /** Types the text into the latest dialog's input and confirms; returns the error shown, if any. */
    public static CharSequence typeAndConfirm(String text) {
        // Uses the first EditText in the dialog's window, so the input must come before any other
        // EditText.
        EditText input = find(dialog().getWindow().getDecorView(), EditText.class);
        input.setText(text);
        press(DialogInterface.BUTTON_POSITIVE);
        // Read after the press: an error that the confirm handler set on the input shows up here,
        // and null means none was set.
        return input.getError();
    }

    public static View withText(Activity activity, String text) {
        return withText(activity.getWindow().getDecorView(), text);
    }

    /**
     * Runs the main looper, its clock keeping pace with real time, until the condition holds, for
     * work on other threads.
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // The condition is checked before each wait, so one that already holds returns at once;
        // otherwise the loop runs up to 2000 rounds of 10 ms, about 20 seconds, before failing.
        // The sleep gives other threads real time, and idleFor moves the looper clock by the same
        // 10 ms, so delayed posts such as timer ticks come due in step.
        for (int i = 0; !condition.call(); i++) {
            if (i == 2000) throw new AssertionError("Timed out");
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    /** Taps record on the recorder screen and waits until its timer shows the text. */
    public static void recordUntil(final Activity recorder, final String timer) throws Exception {
        click(recorder, R.id.btn_record_pause);
        waitFor(() -> timer.contentEquals(((TextView) recorder.findViewById(R.id.timer)).getText()));
    }

    /** Taps stop on the recorder screen and waits for the rename dialog. */
    public static void stopRecording(Activity recorder) throws Exception {
        click(recorder, R.id.btn_list_stop);
        // dialog() is null until a dialog has been shown, so it is checked before isShowing.
        waitFor(() -> dialog() != null && dialog().isShowing());
    }

    /**
     * Feeds the microphone a 440 Hz tone of the given amplitude in real time, at the rate the
     * recorder asks for.
     */
    public static void feedTone(final int amplitude) {
        // Robolectric passes the provider the AudioRecord being read, so the tone follows that
        // record's sample rate and channel count.
        ShadowAudioRecord.setSourceProvider(new ShadowAudioRecord.AudioRecordSourceProvider() {
            @Override
            public ShadowAudioRecord.AudioRecordSource get(final AudioRecord record) {
                return new ShadowAudioRecord.AudioRecordSource() {
                    long sample;

                    @Override
                    public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                        for (int i = 0; i < size; i++, sample++) {
                            // Value n is amplitude·sin(2π·440·n/rate), counted across reads so the
                            // wave has no jump between buffers; at 44100 Hz one cycle spans about
                            // 100 values. The cast keeps the low 16 bits, so amplitudes above
                            // 32767 wrap around.
                            data[offset + i] = (short) (amplitude * Math.sin(2 * Math.PI * 440 * sample / record.getSampleRate()));
                        }
                        // Sleeps as long as capture would take, size·1000/rate/channels ms: for
                        // example, 4410 values at 44100 Hz is 100 ms in mono and 50 ms in stereo,
                        // since size counts interleaved values. The blocking flag is ignored and
                        // the full size is always returned.
                        pause(size * 1000L / record.getSampleRate() / record.getChannelCount());
                        return size;
                    }

                    @Override
                    public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                        // Bytes are filled from size/2 shorts, low byte first as in 16-bit
                        // little-endian PCM; an odd size leaves the last byte untouched and
                        // returns one less, so a size of 7 gives 6.
                        short[] samples = new short[size / 2];
                        readInShortArray(samples, 0, samples.length, blocking);
                        for (int i = 0; i < samples.length; i++) {
                            data[offset + 2 * i] = (byte) samples[i];
                            data[offset + 2 * i + 1] = (byte) (samples[i] >> 8);
                        }
                        return samples.length * 2;
                    }
                };
            }
        });
    }

    private static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * A recording of the given size in the record directory, last modified at the time, whose
     * audio lasts five seconds for the media shadows.
     */
    public static String recording(String name, int size, long modified) throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[size]);
        out.close();
        file.setLastModified(modified);
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "5000");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(),
                Uri.parse("file://" + file.getPath())), new ShadowMediaPlayer.MediaInfo(5000, 0));
        return file.getPath();
    }

    /** Starts the gallery and waits for its list. */
    public static RecordGallery gallery() throws Exception {
        final RecordGallery gallery = start(RecordGallery.class);
        waitFor(() -> list(gallery).getAdapter() != null);
        return gallery;
    }

    public static RecyclerView list(Activity gallery) {
        return gallery.findViewById(R.id.record_list);
    }

    /** The list row that shows the recording, laid out. */
    public static View row(Activity gallery, String path) {
        RecyclerView list = list(gallery);
        // Measuring and laying out by hand at 480×4000 px makes the RecyclerView bind its rows
        // now, so findViewHolderForAdapterPosition finds a holder; a row below 4000 px gets none,
        // and a null holder fails on itemView.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list.findViewHolderForAdapterPosition(((RecordingsAdapter) list.getAdapter()).indexOfPath(path)).itemView;
    }
}
