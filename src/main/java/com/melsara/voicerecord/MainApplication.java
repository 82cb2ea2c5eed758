/*
 * Runs at process start. It stores the application context and a main-thread Handler in static
 * fields, initialises AppPrefs, and passes an object built from a map of preference keys to dialog
 * icons into a.a().a.
 */
package com.melsara.voicerecord;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.melsara.voicerecord.util.AppPrefs;
import com.melsara.voicerecord.util.AppPrefs.PrefKeys;
import com.yarolegovich.mp.a.a;

import java.util.HashMap;
import java.util.Map;

public class MainApplication extends Application {

    public static Context appContext;

    public static Handler mainHandler;

    @Override
    public void onCreate() {
        super.onCreate();
        // The application context lives as long as the process, so holding it statically does not
        // keep any activity alive.
        appContext = getApplicationContext();
        // Runnables posted to this Handler from any thread run on the UI thread.
        mainHandler = new Handler(Looper.getMainLooper());
        AppPrefs.init(this);
        a.a().a(createMenuConfig());
    }


    private com.yarolegovich.b.a createMenuConfig(){
        // Maps five audio preference keys to their icon drawables. The map is then given to the
        // builder, whose result is returned.
        Map<String, Integer> map = new HashMap<>();

        map.put(PrefKeys.audioSource, R.drawable.ic_dialog_mic);
        map.put(PrefKeys.audioChannel, R.drawable.ic_dialog_play);
        map.put(PrefKeys.audioSampleRate, R.drawable.ic_dialog_frequency);
        map.put(PrefKeys.audioBitRate, R.drawable.ic_dialog_equalizer);
        map.put(PrefKeys.audioFormat, R.drawable.ic_dialog_audiotrack);

        return new com.yarolegovich.b.a.a_2().a(map).a();
    }
}
