package com.melsara.voicerecord.util;

import com.nvp.util.TimeFormat;

public class Stopwatch {
    private long startTime = 0;
    private boolean running = false;
    private long elapsedBeforePause = 0;

    public void start() {
        startTime = System.currentTimeMillis();
        running = true;
    }

    public void stop() {
        running = false;
    }

    public void pause() {
        running = false;
        elapsedBeforePause = (System.currentTimeMillis() - startTime);
    }

    // Shifts the start time so the paused interval is not counted.
    public void resume() {
        running = true;
        startTime = System.currentTimeMillis() - elapsedBeforePause;
    }

    public long getElapsedTime() {
        return System.currentTimeMillis() - startTime;
    }

    @Override
    public String toString() {
        return TimeFormat.formatDuration(getElapsedTime(), 1);
    }
}
