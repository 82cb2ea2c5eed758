package com.melsara.voicerecord.recorder;

/**
 * Recorder posts every callback through its Handler, so callbacks run on the thread that
 * created the recorder.
 */
public interface RecordListener {
    void onRecordStarted();
    void onRecordPaused();
    void onRecordResumed();
    /**
     * success is false when the recording was discarded and its file deleted.
     */
    void onRecordFinished(boolean success);
    void onRecordError();
    void onTick(long elapsedMillis);
}
