/*
 * Measures elapsed milliseconds with the wall clock across start, pause, resume and stop. pause
 * and stop freeze the count in elapsedBeforePause, and getElapsedTime returns that value until
 * resume continues from it.
 */
package com.melsara.voicerecord.util;

import com.nvp.util.TimeFormat;

public class Stopwatch {
    private long startTime = 0;
    private boolean running = false;
    private long elapsedBeforePause = 0;

    public void start() {
        // Restarts from zero. elapsedBeforePause is not cleared, but it is only read while the
        // stopwatch is not running.
        startTime = System.currentTimeMillis();
        running = true;
    }

    public void stop() {
        if (running) {
            elapsedBeforePause = System.currentTimeMillis() - startTime;
        }
        running = false;
    }

    public void pause() {
        running = false;
        elapsedBeforePause = (System.currentTimeMillis() - startTime);
    }

    // Shifts the start time so the paused interval is not counted.
    public void resume() {
        running = true;
        // Example: paused at 5000 ms and resumed at wall time T gives startTime = T - 5000, so one
        // second later getElapsedTime returns 6000.
        startTime = System.currentTimeMillis() - elapsedBeforePause;
    }

    // Paused or stopped, the time stays where it was.
    public long getElapsedTime() {
        return running ? System.currentTimeMillis() - startTime : elapsedBeforePause;
    }

    @Override
    public String toString() {
        // formatDuration gets milliseconds, the same unit as the player's time labels.
        return TimeFormat.formatDuration(getElapsedTime(), 1);
    }
}
