/*
 * Wraps the app's default SharedPreferences in static helpers, and holds the preference key
 * strings and allowed option values, read from string resources, in two nested classes. init must
 * run once before anything else: it sets the shared preferences field and fills every PrefKeys and
 * PrefValues field, and all of them are null until then. Other code passes PrefKeys fields as keys
 * to the getters and setters, and compares stored strings with PrefValues fields, as
 * createRecordFile does for the audio format. Listeners registered here hear every change to the
 * default preferences, including those made through setInt, setBoolean and removeKeys.
 */
package com.melsara.voicerecord.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;

import com.melsara.voicerecord.R;

public class AppPrefs {
    /**
     * Null until init runs, so every static helper throws NullPointerException if it is called
     * first.
     */
    private static SharedPreferences preferences;

    public static void registerListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        preferences.registerOnSharedPreferenceChangeListener(listener);
    }

    public static void unregisterListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        preferences.unregisterOnSharedPreferenceChangeListener(listener);
    }

    /**
     * apply updates the in-memory value at once and writes to disk in the background, so a
     * following getInt sees the new value before the write finishes.
     */
    public static void setInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public static int getInt(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    /**
     * Like the other getters, this returns defaultValue only when the key is absent. If the key
     * holds a value of another type, SharedPreferences throws ClassCastException.
     */
    public static String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public static void setBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    /**
     * All removals go through one editor and one apply, so they are committed as a single edit.
     * With no arguments the edit is empty.
     */
    public static void removeKeys(String... keys) {
        SharedPreferences.Editor editor = preferences.edit();
        for (String key : keys) {
            editor.remove(key);
        }
        editor.apply();
    }

    // Must run before any other method; loads preference keys and values from resources.
    public static void init(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        PrefKeys.showNotification = context.getString(R.string.key_show_notification);
        PrefKeys.recordPath = context.getString(R.string.key_record_path);
        PrefKeys.audioSource = context.getString(R.string.key_audio_source);
        PrefKeys.audioChannel = context.getString(R.string.key_audio_channel);
        PrefKeys.audioSampleRate = context.getString(R.string.key_audio_sample_rate);
        PrefKeys.sortOrder = context.getString(R.string.key_sort_order);
        PrefKeys.dateOrder = context.getString(R.string.key_date_order);
        PrefKeys.nameOrder = context.getString(R.string.key_name_order);
        PrefKeys.audioFormat = context.getString(R.string.key_audio_format);
        PrefKeys.audioBitRate = context.getString(R.string.key_audio_bit_rate);
        PrefKeys.typeOrder = context.getString(R.string.key_type_order);

        // The default record directory is the external storage root plus "/" and the package name.
        // FileUtils.getRecordDirectory instead uses the internal files directory.
        PrefValues.recordDirectory = Environment.getExternalStorageDirectory() + "/" + context.getPackageName();
        PrefValues.sourceMic = context.getString(R.string.value_source_mic);
        PrefValues.sourceCamera = context.getString(R.string.value_source_cam);
        PrefValues.channelStereo = context.getString(R.string.value_channel_stereo);
        PrefValues.channelMono = context.getString(R.string.value_channel_mono);
        PrefValues.sampleRate48000 = context.getString(R.string.value_sample_rate_48000);
        PrefValues.sampleRate44100 = context.getString(R.string.value_sample_rate_44100);
        PrefValues.sampleRate32000 = context.getString(R.string.value_sample_rate_32000);
        PrefValues.sampleRate22050 = context.getString(R.string.value_sample_rate_22050);
        PrefValues.sampleRate16000 = context.getString(R.string.value_sample_rate_16000);
        PrefValues.sampleRate11025 = context.getString(R.string.value_sample_rate_11025);
        PrefValues.sampleRate8000 = context.getString(R.string.value_sample_rate_8000);
        PrefValues.formatMp3 = context.getString(R.string.value_format_mp3);
        PrefValues.formatWav = context.getString(R.string.value_format_wav);
        PrefValues.bitRate128 = context.getString(R.string.value_bit_rate_128);
        PrefValues.bitRate192 = context.getString(R.string.value_bit_rate_192);
        PrefValues.bitRate256 = context.getString(R.string.value_bit_rate_256);
        PrefValues.bitRate320 = context.getString(R.string.value_bit_rate_320);
    }

    /**
     * Key names come from resources, so each key is spelled in one place. Read them only after
     * init.
     */
    public static class PrefKeys {
        public static String showNotification;
        public static String recordPath;
        public static String audioSource;
        public static String audioChannel;
        public static String audioSampleRate;
        public static String audioFormat;
        public static String sortOrder;
        public static String dateOrder;
        public static String nameOrder;
        public static String audioBitRate;
        public static String typeOrder;
    }

    /**
     * Option strings stored as preference values. Compare them in the form
     * PrefValues.formatWav.equals(stored), which also handles a null stored value.
     */
    public static class PrefValues {
        public static String recordDirectory;
        public static String sourceMic;
        public static String sourceCamera;
        public static String channelStereo;
        public static String channelMono;
        public static String sampleRate48000;
        public static String sampleRate44100;
        public static String sampleRate32000;
        public static String sampleRate22050;
        public static String sampleRate16000;
        public static String sampleRate11025;
        public static String sampleRate8000;
        public static String formatMp3;
        public static String formatWav;
        public static String bitRate128;
        public static String bitRate192;
        public static String bitRate256;
        public static String bitRate320;
    }
}
