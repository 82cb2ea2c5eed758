/*
 * Records on a background thread chosen by the format setting: recordToWav writes plain 16-bit PCM
 * behind a 44-byte placeholder and patches a RIFF header once capture ends, while recordToMp3
 * passes each read through an AndroidLame instance into the file. The caller's thread steers a
 * session only by changing the volatile state through start, pause and setKeepFile, and the
 * capture loop checks state on every pass. Listener callbacks and the once-a-second tick are
 * posted to a Handler, so none runs on the capture thread. Each read becomes a peak level handed
 * to the DbmHandler superclass through onDataReceived, and onDataReceivedImpl turns levels into
 * the first entries of its arrays.
 */
package com.melsara.voicerecord.recorder;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;

import com.ahihi.androidlame.AndroidLame;
import com.nvp.util.TimeFormat;
import com.melsara.voicerecord.util.AppPrefs;
import com.melsara.voicerecord.util.AppPrefs.PrefKeys;
import com.melsara.voicerecord.util.FileUtils;
import com.melsara.voicerecord.util.Stopwatch;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Captures audio on a worker thread into a WAV or MP3 file. state is 0 for idle, 1 for recording
 * and 2 for paused. The capture loop runs until state returns to 0.
 */
public class Recorder extends com.cleveroad.audiovisualization.DbmHandler<Float> {
    private int audioSource;
    private int sampleRate;
    private int bitRate;
    /**
     * Either CHANNEL_IN_MONO or CHANNEL_IN_STEREO. The MP3 path checks it on every encoded read,
     * and the WAV path when the header is built.
     */
    private int channelConfig;
    /**
     * Compared with the WAV value in start() and passed to FileUtils.createRecordFile for each new
     * file.
     */
    private String fileType;

    /**
     * Bound to the looper of the creating thread, so the recorder must be built on a thread with a
     * Looper. All listener calls and ticks run there.
     */
    private Handler handler = new Handler();
    /**
     * Every callback uses it without a null check, so a non-null listener is required.
     */
    private RecordListener listener;

    private Stopwatch stopwatch = new Stopwatch();
    /**
     * Read at the end of each capture by finishRecording's posted callback and by start()'s
     * finally block, which deletes the file when it is false.
     */
    private boolean keepFile = true;

    /**
     * Volatile because the caller's thread writes it and the capture loop polls it. setKeepFile
     * writes keepFile just before it, so once the capture thread sees 0 it also sees the new
     * keepFile.
     */
    private volatile int state = 0;
    /**
     * Reassigned when each capture begins, so a file set through setOutputFile is replaced by the
     * next start.
     */
    private File outputFile;

    public Recorder(RecordListener listener) {
        this.listener = listener;
        loadSettings();
    }

    /**
     * Settings are read at construction. Call this again before the next start to apply changes.
     * Any source but the camera value records from MIC, any channel but stereo records mono, and a
     * non-numeric rate throws NumberFormatException.
     */
    public void loadSettings() {
        String source = AppPrefs.getString(PrefKeys.audioSource, AppPrefs.PrefValues.sourceMic);
        audioSource = source.equals(AppPrefs.PrefValues.sourceCamera) ? MediaRecorder.AudioSource.CAMCORDER : MediaRecorder.AudioSource.MIC;

        String rate = AppPrefs.getString(PrefKeys.audioSampleRate, AppPrefs.PrefValues.sampleRate44100);
        sampleRate = Integer.parseInt(rate);

        String bit = AppPrefs.getString(PrefKeys.audioBitRate, AppPrefs.PrefValues.bitRate128);
        // Used only by the MP3 path; WAV output ignores it.
        bitRate = Integer.parseInt(bit);

        String channel = AppPrefs.getString(PrefKeys.audioChannel, AppPrefs.PrefValues.channelMono);
        channelConfig = channel.equals(AppPrefs.PrefValues.channelStereo) ? AudioFormat.CHANNEL_IN_STEREO : AudioFormat.CHANNEL_IN_MONO;

        fileType = AppPrefs.getString(PrefKeys.audioFormat, AppPrefs.PrefValues.formatMp3);
    }

    /**
     * When idle, this starts a new capture thread, and when paused it resumes. While recording it
     * does nothing.
     */
    public void start() {
        if (isIdle()) {
            new Thread() {
                @Override
                public void run() {
                    // Raised before any file or device work, so reads keep pace with the audio
                    // device for the whole capture.
                    android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
                    try {
                        // Any format other than the WAV value is encoded as MP3.
                        if (fileType.equals(AppPrefs.PrefValues.formatWav)) {
                            recordToWav();
                        } else {
                            recordToMp3();
                        }
                    } catch (Exception ex) {
                        // The error handler clears keepFile, so the finally block deletes the
                        // file.
                        onRecordingError();
                    } finally {
                        // Also runs after a normal finish: when setKeepFile(false) or release
                        // ended the capture, the finished file is removed here, after
                        // finishRecording has queued its callback.
                        if (!keepFile) {
                            outputFile.delete();
                        }
                    }
                }
            }.start();
        } else if (isPaused()) {
            // Set first, so the capture loop, which never stopped spinning, starts reading again
            // on its next pass.
            state = 1;
            onResume();
            stopwatch.resume();
            // Removing before posting keeps a single tick loop running.
            handler.removeCallbacks(tickRunnable);
            handler.post(tickRunnable);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onRecordResumed();
                }
            });
        }
    }

    /**
     * Stops reading samples, but the capture loop keeps spinning and reporting a zero level, so
     * paused time is left out of the file.
     */
    public void pause() {
        state = 2;
        onPause();
        stopwatch.pause();
        // Stopping the tick keeps onTick quiet while the stopwatch is frozen; start() posts it
        // again on resume.
        handler.removeCallbacks(tickRunnable);
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onRecordPaused();
            }
        });
    }

    /**
     * This is also the stop signal: state 0 ends the capture loop, and the file is then finalized,
     * or deleted when useFile is false. keepFile stays as set for later recordings until changed
     * here.
     */
    public void setKeepFile(boolean useFile) {
        keepFile = useFile;
        // Returns at once without waiting: the capture thread finalizes or deletes the file, and
        // onRecordFinished reports when that is done.
        state = 0;
    }

    public File getOutputFile() {
        return outputFile;
    }

    public void setOutputFile(File outputFile) {
        this.outputFile = outputFile;
    }

    @Override
    public void release() {
        // Marks the file for deletion before the superclass call.
        setKeepFile(false);
        super.release();
    }

    public boolean isRecording() {
        return state == 1;
    }

    public boolean isPaused() {
        return state == 2;
    }

    public boolean isIdle() {
        return state == 0;
    }

    @Override
    protected void onDataReceivedImpl(Float refresh, int layers, float[] vol, float[] secondaryVol) {
        // Maps a 0-100 level to four steps, so 65 gives 0.65, which shows as 0.6. Only the first
        // entry of each array is written.
        float volume = refresh / 100f;
        float v = 0f;
        // Each step's upper bound is inclusive, so a level of exactly 50 gives 0 and exactly 70
        // gives 0.6.
        if(volume <= 0.5) {
            v = 0f;
        } else if(volume <= 0.6) {
            v = 0.2f;
        } else if(volume <= 0.7) {
            v = 0.6f;
        } else {
            v = 1f;
        }
        vol[0] = v;
        secondaryVol[0] = v;
    }

    public String getElapsedText() {
        return stopwatch.toString();
    }

    /**
     * Uses only the largest positive sample. A peak of 6000 gives 6000 / 0.6 = 10000, and 20 *
     * log10(10000) = 80.
     */
    private float toDecibels(short[] buffer) {
        short max = 0;
        for (short sample : buffer) {
            if (sample > max) {
                max = sample;
            }
        }
        // A peak of 600 gives 1000 and so 60; each tenfold rise in the peak adds 20.
        double pa = max / 0.6;
        return (float) (20f * Math.log10(pa));
    }

    private void beginRecording() {
        // Set on the capture thread once the device reports recording; until then start() still
        // sees idle, and the loop that follows needs state 1 to read.
        state = 1;
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onRecordStarted();
            }
        });
        stopwatch.start();
        handler.removeCallbacks(tickRunnable);
        handler.post(tickRunnable);
    }

    private void finishRecording() {
        // Called only after the loop ends, so state is already 0; this method leaves state alone.
        handler.removeCallbacks(tickRunnable);
        stopwatch.stop();
        handler.post(new Runnable() {
            @Override
            public void run() {
                // keepFile is read when the posted callback runs, not when it was queued.
                listener.onRecordFinished(keepFile);
            }
        });
    }

    private void onRecordingError() {
        // Returning to idle ends any running capture loop.
        state = 0;
        keepFile = false;
        handler.removeCallbacks(tickRunnable);
        stopwatch.stop();
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onRecordError();
            }
        });
    }

    /**
     * Synchronized with recordToWav, so a capture started while another is still finishing waits
     * for it.
     */
    private synchronized void recordToMp3() throws IOException {
        // Named first, so a failure below leaves the last recording alone.
        outputFile = FileUtils.createRecordFile(fileType);
        int bufferShort = AudioRecord.getMinBufferSize(sampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT);
        // At 44100 Hz this is 441000 shorts, which makes the byte buffer 7200 + 441000 * 2 * 1.25
        // = 1,109,700 bytes.
        short[] bufferShortArray = new short[sampleRate * 10];
        byte[] bufferByte = new byte[(int) (7200 + (bufferShortArray.length * 2 * 1.25))];

        // The record buffer is bufferShort * 2 bytes, exactly the size of each read below of
        // bufferShort 16-bit samples.
        AudioRecord audioRecord = new AudioRecord(audioSource, sampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT, bufferShort * 2);
        AndroidLame androidLame = new com.ahihi.androidlame.a().a(sampleRate)
                .d(channelConfig == AudioFormat.CHANNEL_IN_MONO ? 1 : 2)
                .a(channelConfig == AudioFormat.CHANNEL_IN_MONO ? com.ahihi.androidlame.a.a_2.MONO : com.ahihi.androidlame.a.a_2.STEREO)
                .c(bitRate).b(sampleRate)
                .a(TimeFormat.format("yyyy")).a();

        FileOutputStream fos = new FileOutputStream(outputFile);

        // When the device does not reach the recording state, the else branch reports an error
        // instead of entering the loop.
        audioRecord.startRecording();
        if (audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
            beginRecording();

            try {
                while (!isIdle()) {
                    if (isRecording()) {
                        // Reads at most bufferShort samples into the ten-second array; samplesRead
                        // is how many arrived, or a negative error code.
                        int samplesRead = audioRecord.read(bufferShortArray, 0, bufferShort);
                        onDataReceived(toDecibels(bufferShortArray));
                        if (samplesRead > 0) {
                            // Stereo reads interleave left and right: per channel, half the shorts.
                            int bytesEncoded = channelConfig == AudioFormat.CHANNEL_IN_MONO
                                    ? androidLame.a(bufferShortArray, bufferShortArray, samplesRead, bufferByte)
                                    : androidLame.a(bufferShortArray, samplesRead / 2, bufferByte);
                            if (bytesEncoded > 0) {
                                fos.write(bufferByte, 0, bytesEncoded);
                            }
                        }
                    } else {
                        onDataReceived(0f);
                    }
                }
            } catch (IOException e) {
                // Releases what this method opened, then rethrows, so start()'s catch reports the
                // error and its finally deletes the partial file.
                fos.close();
                audioRecord.release();
                androidLame.a();
                throw e;
            }

            int bytesFlushed = androidLame.a(bufferByte);
            if (bytesFlushed > 0) {
                fos.write(bufferByte, 0, bytesFlushed);
            }
            // The file is closed before the device stops, and finishRecording comes after both, so
            // its callback follows a complete file.
            fos.close();

            audioRecord.stop();
            audioRecord.release();
            androidLame.a();

            // A last zero level once capture ends, the same value sent on every paused pass.
            onDataReceived(0f);
            finishRecording();
        } else {
            // Capture never started: after releasing the device, onRecordingError clears keepFile,
            // so start()'s finally deletes the new file.
            fos.close();
            audioRecord.release();
            androidLame.a();
            onRecordingError();
        }
    }

    private synchronized void recordToWav() throws IOException {
        // Named first, so a failure below leaves the last recording alone.
        outputFile = FileUtils.createRecordFile(fileType);
        int minBuffer = AudioRecord.getMinBufferSize(sampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT);
        // One read's worth of bytes; with 16-bit samples that is minBuffer / 2 samples, which
        // toShortArray recovers for the level.
        byte[] data = new byte[minBuffer];
        int read;

        // Here the record buffer is minBuffer bytes, the same size as each read below.
        AudioRecord audioRecord = new AudioRecord(audioSource, sampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT, minBuffer);

        FileOutputStream fos = new FileOutputStream(outputFile);
        // Room for the header, which writeWavHeader fills in at the end.
        fos.write(new byte[44]);

        audioRecord.startRecording();
        if (audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
            beginRecording();

            try {
                while (!isIdle()) {
                    if (isRecording()) {
                        read = audioRecord.read(data, 0, minBuffer);
                        onDataReceived(toDecibels(toShortArray(data)));
                        // A negative read is an error code, not a length.
                        if (read > 0) {
                            // Samples go into the file unencoded, straight after the 44-byte
                            // placeholder.
                            fos.write(data, 0, read);
                        }
                    } else {
                        onDataReceived(0f);
                    }
                }
            } catch (IOException e) {
                fos.close();
                audioRecord.release();
                throw e;
            }

            fos.flush();
            fos.close();

            audioRecord.stop();
            audioRecord.release();

            // Runs after the stream is closed, so the header takes its sizes from the final file
            // length.
            writeWavHeader();

            // A last zero level once capture ends, as in recordToMp3.
            onDataReceived(0f);
            finishRecording();
        } else {
            // The file now holds only the zeroed placeholder; start()'s finally deletes it once
            // onRecordingError clears keepFile.
            fos.close();
            audioRecord.release();
            onRecordingError();
        }
    }

    private void writeWavHeader() throws IOException {
        // Mode rw opens the existing file without truncating it, so writing at offset 0 replaces
        // only the 44 placeholder bytes and keeps the samples.
        RandomAccessFile rndFile = new RandomAccessFile(outputFile, "rw");
        rndFile.seek(0);

        // dataSize is the file length less the 44-byte header.
        WavHeader wavHeader = new WavHeader(sampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT, outputFile.length());
        rndFile.write(wavHeader.toBytes());
        rndFile.close();
    }

    private short[] toShortArray(byte[] byteArray) {
        short[] dest = new short[byteArray.length / 2];
        // Little-endian, the byte order of 16-bit PCM in WAV data. An odd trailing byte is
        // dropped.
        ByteBuffer.wrap(byteArray).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(dest);
        return dest;
    }

    /**
     * Built once per recording, after capture; it copies the recorder's format settings, and
     * toBytes derives the rest from them and the file size.
     */
    private class WavHeader {
        private final int sampleRate;
        private final int channelConfig;
        private final int audioFormat;
        private final long dataSize;

        WavHeader(int sampleRate, int channelConfig, int audioFormat, long dataSize) {
            this.sampleRate = sampleRate;
            this.channelConfig = channelConfig;
            this.audioFormat = audioFormat;
            // A 88,244-byte file gives 88,200 data bytes, one second of 16-bit mono at 44100 Hz.
            this.dataSize = dataSize - 44;
        }

        byte[] toBytes() {
            // Only mono counts as one channel; stereo or any other setting counts as two.
            int finalChannelCount = channelConfig == AudioFormat.CHANNEL_IN_MONO ? 1 : 2;
            // At 44100 Hz, 16-bit stereo gives 44100 * 16 * 2 / 8 = 176400 bytes per second, and
            // mono gives 88200.
            long byteRate = sampleRate * bitsPerSample() * finalChannelCount / 8;
            // The RIFF size leaves out its own id and size field, so it counts 44 - 8 = 36 header
            // bytes plus the data.
            long chunkSize = 36 + dataSize;
            return buildHeader(dataSize, chunkSize, sampleRate, finalChannelCount, byteRate, bitsPerSample());
        }

        private byte bitsPerSample() {
            // Anything but 8-bit is treated as 16-bit.
            switch (audioFormat) {
                case AudioFormat.ENCODING_PCM_8BIT:
                    return 8;
                default:
                case AudioFormat.ENCODING_PCM_16BIT:
                    return 16;
            }
        }

        /**
         * Each size field is split by shifting 0, 8, 16 and 24 bits, so a byte rate of 176400,
         * which is 0x2B110, is written as 0x10, 0xB1, 0x02, 0x00.
         */
        private byte[] buildHeader(long payloadSize, long chunkSize, long sampleRate, int channelCount, long byteRate, byte bitDepth) {
            // Multi-byte fields are little-endian, as RIFF requires. After "fmt " come chunk size
            // 16, format 1 (PCM), channel count, sample rate, byte rate, block align (bits / 8 *
            // channels, so 4 for 16-bit stereo) and bits per sample.
            return new byte[]{'R', 'I', 'F', 'F',
                    (byte) (chunkSize & 0xff),
                    (byte) ((chunkSize >> 8) & 0xff),
                    (byte) ((chunkSize >> 16) & 0xff),
                    (byte) ((chunkSize >> 24) & 0xff),
                    'W', 'A', 'V', 'E', 'f', 'm', 't', ' ',
                    16, 0, 0, 0,
                    1, 0,
                    (byte) channelCount, 0,
                    (byte) (sampleRate & 0xff),
                    (byte) ((sampleRate >> 8) & 0xff),
                    (byte) ((sampleRate >> 16) & 0xff),
                    (byte) ((sampleRate >> 24) & 0xff),
                    (byte) (byteRate & 0xff),
                    (byte) ((byteRate >> 8) & 0xff),
                    (byte) ((byteRate >> 16) & 0xff),
                    (byte) ((byteRate >> 24) & 0xff),
                    (byte) (bitDepth / 8 * channelCount),
                    0, bitDepth,
                    0, 'd', 'a', 't', 'a',
                    (byte) (payloadSize & 0xff),
                    (byte) ((payloadSize >> 8) & 0xff),
                    (byte) ((payloadSize >> 16) & 0xff),
                    (byte) ((payloadSize >> 24) & 0xff)};
        }
    }

    /**
     * Reports elapsed time about once a second until pause, finish or error removes it.
     */
    private Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {
            listener.onTick(stopwatch.getElapsedTime());
            // The delay counts from the end of each run, so ticks come slightly later than whole
            // seconds and are not exact.
            handler.postDelayed(this, 1000);
        }
    };
}
