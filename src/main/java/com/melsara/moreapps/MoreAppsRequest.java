/*
 * Reads a JSON list of apps from preferences under keys ending in the language, turns it into
 * AppItems with parse, and shows them in a RecyclerView inside an AlertDialog, where tapping an
 * app opens its store page. show judges staleness from a stored timestamp and, when needed, calls
 * fetch, which downloads url on its own thread, checks that the body parses, and then writes both
 * keys. show reads the cache right after starting fetch, without waiting for it, so a first call
 * with nothing cached returns false and a later call shows the fetched list.
 */
package com.melsara.moreapps;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.melsara.a.adapter.MoreAppAdapter;
import com.melsara.a.listener.AppClickListener;
import com.melsara.a.prefs.PrefsHelper;
import com.melsara.moreapp.AppResources;
import com.melsara.moreapp.model.AppItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Shows the maker's other apps from a list cached per language. A list missing from the cache,
 * or older than the given hours, is fetched again in the background for a later show; a failed
 * fetch leaves the cache as it was.
 */
public class MoreAppsRequest {
    private final Activity activity;
    private final String url;
    /**
     * Passed through unchanged to MoreAppAdapter.
     */
    private final int animationType;
    private final int cacheHours;
    /**
     * Suffix of both preference keys, so each language keeps its own list and timestamp.
     */
    private final String lang;

    public MoreAppsRequest(Activity activity, String url, int animationType, int cacheHours, String lang) {
        this.activity = activity;
        this.url = url;
        this.animationType = animationType;
        this.cacheHours = cacheHours;
        this.lang = lang;
    }

    /**
     * Returns at once whether a dialog was shown, which needs a cached list that holds apps.
     */
    public boolean show() {
        // The default 0 makes the elapsed time since the epoch far larger than any limit, so a
        // language that was never fetched always triggers a fetch.
        long fetchedAt = PrefsHelper.getLong(activity, "more_apps_time_" + lang, 0);
        // With cacheHours 10 the limit is 36,000,000 ms; a list fetched 11 hours ago is 39,600,000
        // ms old, so it is fetched again, while the old list is still shown below.
        if (System.currentTimeMillis() - fetchedAt > cacheHours * 3600000L) {
            fetch();
        }

        List<AppItem> apps;
        try {
            // With nothing cached the default "[]" parses to an empty list, so show returns false.
            apps = parse(PrefsHelper.getString(activity, "more_apps_" + lang, "[]"));
        } catch (JSONException e) {
            // Malformed JSON, or an entry without name or packageName, means no dialog rather than
            // a crash.
            return false;
        }
        if (apps.isEmpty()) {
            return false;
        }

        MoreAppAdapter adapter = new MoreAppAdapter(activity, apps, animationType);
        adapter.setListener(new AppClickListener() {
            @Override
            public void onAppSelected(String packageName) {
                // Each tap goes straight to the store, whatever row it came from.
                openStoreListing(packageName);
            }
        });
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);

        // The positive button finishes the whole activity; the negative one has no listener, so it
        // only closes the dialog.
        new AlertDialog.Builder(activity)
                .setTitle(AppResources.string.more_apps)
                .setView(list)
                .setPositiveButton(AppResources.string.exit, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.finish();
                    }
                })
                .setNegativeButton(AppResources.string.cancel, null)
                .show();
        return true;
    }

    /**
     * Keeps the array order. getString throws when name or packageName is missing, while optString
     * lets iconUrl be absent.
     */
    private static List<AppItem> parse(String body) throws JSONException {
        JSONArray array = new JSONArray(body);
        List<AppItem> apps = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject app = array.getJSONObject(i);
            apps.add(new AppItem(app.getString("name"), app.getString("packageName"), app.optString("iconUrl")));
        }
        return apps;
    }

    private void fetch() {
        final Activity context = activity;
        // MoreAppsRequestTest finds and joins this thread by its name.
        new Thread("MoreAppsRequest") {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    // Each timeout is 10 seconds, one for connecting and one for each read.
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(10000);
                    // Any status but 200, such as 500, ends the fetch before the body is read, so
                    // neither preference changes.
                    if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        connection.disconnect();
                        return;
                    }
                    InputStream in = connection.getInputStream();
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    int read;
                    // read returns -1 at the end of the stream, which ends the loop.
                    while ((read = in.read(buffer)) > 0) {
                        body.write(buffer, 0, read);
                    }
                    in.close();
                    connection.disconnect();

                    String text = body.toString("UTF-8");
                    // Only a body that parses as a list replaces the cache.
                    parse(text);
                    // The list is written before its timestamp; if the timestamp write were lost,
                    // the next show would simply fetch again.
                    PrefsHelper.putString(context, "more_apps_" + lang, text);
                    PrefsHelper.putLong(context, "more_apps_time_" + lang, System.currentTimeMillis());
                } catch (Exception e) {
                    // Any failure here, network or parse, is only logged; the cache and its
                    // timestamp stay as they were, so the next show retries.
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Tries the market scheme first; when no activity handles it, ActivityNotFoundException falls
     * back to the web listing for the same package.
     */
    private void openStoreListing(String packageName) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }
}
