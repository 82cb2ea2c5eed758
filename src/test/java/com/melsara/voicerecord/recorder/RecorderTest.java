/*
 * Exercises recording end to end under Robolectric. setUp resets state and feeds a tone. Each test
 * then opens the recorder screen and records until the timer reaches a value. It checks the file
 * written, the status text, badge_count or the share behaviour. Private parts are reached by
 * reflection: the activity's recorder field, Recorder's nested WavHeader and toDecibels, and the
 * visualisation handler's fields. Recordings are the files in the app's files directory whose
 * names start with audio_.
 */
package com.melsara.voicerecord.recorder;

import static com.melsara.voicerecord.App.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.melsara.voicerecord.R;
import com.melsara.voicerecord.activity.VoiceRecorder;
import com.melsara.voicerecord.util.Stopwatch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class RecorderTest {
    private VoiceRecorder screen;

    @Before
    public void setUp() throws Exception {
        reset();
        feedTone(8000);
    }

    private static File[] recordings() {
        return RuntimeEnvironment.getApplication().getFilesDir().listFiles((dir, name) -> name.startsWith("audio_"));
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private Recorder recorder() throws Exception {
        Field field = VoiceRecorder.class.getDeclaredField("recorder");
        field.setAccessible(true);
        return (Recorder) field.get(screen);
    }

    /** Starts the recorder screen and records until the timer shows the given text. */
    private File record(String timer) throws Exception {
        screen = start(VoiceRecorder.class);
        recordUntil(screen, timer);
        // Takes the first audio_ file, so it expects this to be the only recording.
        return recordings()[0];
    }

    @Test
    public void recordsToMp3() throws Exception {
        final File file = record("00:00:01");
        assertTrue(file.getName().matches("audio_\\d{6}_\\d{6}\\.mp3"));
        assertEquals("Recording", text(R.id.status));
        final long size = file.length();
        // The file keeps growing while recording, so data is written as it arrives and not only at
        // stop.
        waitFor(() -> file.length() > size);

        stopRecording(screen);
        byte[] head = new byte[2];
        RandomAccessFile in = new RandomAccessFile(file, "r");
        in.readFully(head);
        in.close();
        // An MP3 frame starts with 11 set sync bits: all of the first byte and the top three bits
        // of the second.
        assertEquals(0xFF, head[0] & 0xFF);
        assertEquals(0xE0, head[1] & 0xE0);
        assertEquals(1, prefs().getInt("badge_count", 0));
        assertEquals("Voice Recorder", text(R.id.status));
    }

    @Test
    public void recordsStereoMp3AtTheRecordedLength() throws Exception {
        prefs().edit().putString("audio_channel", "stereo").commit();
        screen = start(VoiceRecorder.class);
        long started = System.currentTimeMillis();
        recordUntil(screen, "00:00:02");
        stopRecording(screen);
        double recorded = (System.currentTimeMillis() - started) / 1000.0;
        // Walks the MPEG-1 Layer III frames at 44100 Hz, 1152 samples each, up to the ID3v1 tag.
        byte[] mp3 = Files.readAllBytes(recordings()[0].toPath());
        int[] kbps = {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320};
        int frames = 0;
        for (int i = 0; i + 4 <= mp3.length && (mp3[i] & 0xFF) == 0xFF; frames++) {
            // A frame's length in bytes is 144000 times the bit rate over the sample rate, plus
            // one when the padding bit is set; at 128 kbps that is 18432000 / 44100 = 417, or 418
            // with padding.
            i += 144000 * kbps[(mp3[i + 2] & 0xF0) >> 4] / 44100 + ((mp3[i + 2] >> 1) & 1);
        }
        // Each frame holds 1152 samples, so 80 frames make about 2.09 s; the total must exceed 1.5
        // s and stay within 0.2 s of the wall-clock recording time.
        double seconds = frames * 1152 / 44100.0;
        assertTrue(seconds + " s of " + recorded, seconds > 1.5 && seconds < recorded + 0.2);
    }

    @Test
    public void recordsToWavWithItsHeader() throws Exception {
        prefs().edit().putString("audio_format", "wav").commit();
        File file = record("00:00:01");
        stopRecording(screen);
        assertTrue(file.getName().endsWith(".wav"));
        byte[] bytes = new byte[44];
        RandomAccessFile in = new RandomAccessFile(file, "r");
        in.readFully(bytes);
        in.close();
        // WAV header fields are little-endian.
        ByteBuffer header = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals("RIFF", new String(bytes, 0, 4));
        // The RIFF size is the file length minus its own 8-byte preamble, and the data size below
        // is the length minus the 44-byte header, so both must match the final length after stop.
        assertEquals(file.length() - 8, header.getInt(4));
        assertEquals("WAVEfmt ", new String(bytes, 8, 8));
        assertEquals(1, header.getShort(22));
        assertEquals(44100, header.getInt(24));
        // Byte rate = 44100 Hz x 1 channel x 2 bytes = 88200, so the default is mono at 16 bits.
        assertEquals(88200, header.getInt(28));
        assertEquals("data", new String(bytes, 36, 4));
        assertEquals(file.length() - 44, header.getInt(40));
    }

    @Test
    public void pauseAndResumeKeepOneFileAndLeaveOutPausedTime() throws Exception {
        record("00:00:01");
        click(screen, R.id.btn_record_pause);
        assertEquals("Paused", text(R.id.status));
        // Two and a half seconds of pause leave the timer at 00:00:01, so paused time is not
        // counted; resuming then appends to the same file.
        Thread.sleep(2500);
        idle();
        assertEquals("00:00:01", text(R.id.timer));

        recordUntil(screen, "00:00:02");
        assertEquals("Recording", text(R.id.status));
        stopRecording(screen);
        assertEquals(1, recordings().length);
    }

    @Test
    public void restartDeletesTheRecording() throws Exception {
        File file = record("00:00:01");
        click(screen, R.id.btn_settings_restart);
        press(DialogInterface.BUTTON_POSITIVE);
        // Confirming restart deletes the file and sets the badge back to 0.
        waitFor(() -> !file.exists());
        waitFor(() -> text(R.id.status).equals("Voice Recorder"));
        assertEquals(0, prefs().getInt("badge_count", 0));
    }

    @Test
    public void sharesTheRecordingOrTellsItIsGone() throws Exception {
        File file = record("00:00:01");
        stopRecording(screen);
        dialog().dismiss();
        idle();
        click(screen, R.id.btn_share);
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Uri uri = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals("com.melsara.voicerecord", uri.getAuthority());
        assertTrue(uri.getPath().endsWith(file.getName()));

        // A recording that can't start leaves the last one alone.
        prefs().edit().putString("audio_sample_rate", "1000").commit();
        click(screen, R.id.btn_record_pause);
        // A sample rate of 1000 makes the start fail with a toast; the short sleep gives the
        // failed start time to touch the previous file before the test checks that it still
        // exists.
        waitFor(() -> "Can not record".equals(ShadowToast.getTextOfLatestToast()));
        Thread.sleep(100);
        assertTrue(file.exists());
        assertTrue(file.delete());
        click(screen, R.id.btn_share);
        // Sharing a file deleted behind the screen's back shows a toast and hides the share
        // button.
        assertEquals("File not found", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, screen.findViewById(R.id.btn_share).getVisibility());
    }

    @Test
    public void soundLevelReachesTheWaveView() throws Exception {
        record("00:00:01");
        Field levels = com.cleveroad.audiovisualization.DbmHandler.class.getDeclaredField("dBmArray");
        Field view = com.cleveroad.audiovisualization.DbmHandler.class.getDeclaredField("audioVisualization");
        levels.setAccessible(true);
        view.setAccessible(true);
        // The handler's view is the first child of the content layout, and its first level starts
        // at 1.
        assertSame(((android.view.ViewGroup) screen.findViewById(R.id.content)).getChildAt(0), view.get(recorder()));
        assertEquals(1f, ((float[]) levels.get(recorder()))[0], 0f);

        float[] level = new float[1];
        // Expected levels for these inputs are 40 to 0, 55 to 0.2, 65 to 0.6 and 80 to 1, read
        // from the first slot of the output array.
        float[] steps = {0f, 0.2f, 0.6f, 1f};
        float[] inputs = {40f, 55f, 65f, 80f};
        for (int i = 0; i < steps.length; i++) {
            recorder().onDataReceivedImpl(inputs[i], 1, level, new float[1]);
            assertEquals(steps[i], level[0], 0f);
        }
    }

    @Test
    public void wavHeaderDecibelsAndStopwatchRules() throws Exception {
        screen = start(VoiceRecorder.class);
        Class<?> type = Class.forName("com.melsara.voicerecord.recorder.Recorder$WavHeader");
        Constructor<?> create = type.getDeclaredConstructor(Recorder.class, int.class, int.class, int.class, long.class);
        Method toBytes = type.getDeclaredMethod("toBytes");
        create.setAccessible(true);
        toBytes.setAccessible(true);
        // Each case gives the channel mask, then the expected channel count, byte rate and block
        // align; stereo gives 44100 x 2 channels x 2 bytes = 176400 with a block align of 4.
        int[][] cases = {{16 /* CHANNEL_IN_MONO */, 1, 88200, 2}, {12 /* CHANNEL_IN_STEREO */, 2, 176400, 4}};
        for (int[] c : cases) {
            ByteBuffer header = ByteBuffer.wrap((byte[]) toBytes.invoke(create.newInstance(recorder(), 44100, c[0], 2, 1044L)))
                    .order(ByteOrder.LITTLE_ENDIAN);
            // A total length of 1044 gives a RIFF size of 1044 - 8 = 1036 and a data size of 1044
            // - 44 = 1000, with 16 bits per sample in both cases.
            assertEquals(1036, header.getInt(4));
            assertEquals(c[1], header.getShort(22));
            assertEquals(c[2], header.getInt(28));
            assertEquals(c[3], header.getShort(32));
            assertEquals(16, header.getShort(34));
            assertEquals(1000, header.getInt(40));
        }

        Method toDecibels = Recorder.class.getDeclaredMethod("toDecibels", short[].class);
        toDecibels.setAccessible(true);
        assertEquals(80f, (float) toDecibels.invoke(recorder(), new short[]{-9000, 6000, 100}), 0.001f);
        // The second block gives negative infinity, so the result of toDecibels is not always
        // finite.
        assertEquals(Float.NEGATIVE_INFINITY, (float) toDecibels.invoke(recorder(), new short[]{-9000, 0}), 0f);

        Stopwatch stopwatch = new Stopwatch();
        stopwatch.start();
        Thread.sleep(600);
        stopwatch.pause();
        Thread.sleep(1000);
        stopwatch.resume();
        Thread.sleep(600);
        // The paused second is left out.
        long elapsed = stopwatch.getElapsedTime();
        // Running time is 600 + 600 = 1200 ms; had the 1000 ms pause counted, it would be at least
        // 2200 ms, which the upper bound rules out.
        assertTrue(elapsed >= 1200 && elapsed < 2200);
        stopwatch.stop();
        elapsed = stopwatch.getElapsedTime();
        Thread.sleep(100);
        // After stop, the elapsed time no longer changes.
        assertEquals(elapsed, stopwatch.getElapsedTime());
    }
}
