/*
 * Runs MoreAppsRequest under Robolectric against a local HttpServer that counts requests and
 * answers with LIST and a status each test can change. The show helper builds a request with
 * animation type 3 and a 10-hour cache, awaitFetch joins the background fetch by its thread name,
 * cache writes both preference keys directly, and appList finds the dialog's list and lays it out.
 * The tests cover a first fetch followed by a show, the back button on the recorder screen, an
 * expired cache, a failed fetch and separate languages.
 */
package com.melsara.moreapps;

import static com.melsara.voicerecord.App.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.melsara.a.prefs.PrefsHelper;
import com.melsara.voicerecord.R;
import com.melsara.voicerecord.activity.VoiceRecorder;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class MoreAppsRequestTest {
    private static final String LIST = "[{\"name\":\"Notes\",\"packageName\":\"com.example.notes\",\"iconUrl\":\"\"},"
            + "{\"name\":\"Clock\",\"packageName\":\"com.example.clock\",\"iconUrl\":\"\"}]";
    private static final long HOUR = 3600 * 1000L;

    private HttpServer server;
    /**
     * Atomic because the server's handler thread increments it while the test thread reads it.
     */
    private final AtomicInteger requests = new AtomicInteger();
    /**
     * Volatile because the server thread reads it when answering.
     */
    private volatile int status = 200;
    private String url;
    private VoiceRecorder activity;

    @Before
    public void setUp() throws Exception {
        reset();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/apps", exchange -> {
            requests.incrementAndGet();
            byte[] body = LIST.getBytes("UTF-8");
            // A 500 still carries LIST, so the test shows that fetch ignores the body of a failed
            // response.
            exchange.sendResponseHeaders(status, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/apps";
        activity = start(VoiceRecorder.class);
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private boolean show(String lang) {
        boolean shown = new MoreAppsRequest(activity, url, 3, 10, lang).show();
        idle();
        return shown;
    }

    private static void awaitFetch() throws InterruptedException {
        // Joins every live thread with the fetch's name, at most 10 seconds each; when none is
        // running the loop does nothing.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals("MoreAppsRequest")) thread.join(10000);
        }
    }

    private void cache(String lang, String list, long fetchedAt) {
        PrefsHelper.putString(activity, "more_apps_" + lang, list);
        PrefsHelper.putLong(activity, "more_apps_time_" + lang, fetchedAt);
    }

    private static RecyclerView appList() {
        RecyclerView list = (RecyclerView) find(dialog().getWindow().getDecorView(), RecyclerView.class);
        // Measuring and laying out at a fixed 480 by 800 makes the RecyclerView create and bind
        // its rows, which withText and findViewHolderForAdapterPosition need.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list;
    }

    /**
     * Depth-first search that returns the first view of the type, or null when there is none.
     */
    private static View find(View view, Class<?> type) {
        if (type.isInstance(view)) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void fetchesCachesShowsAndOpensTheStoreListing() throws Exception {
        // Nothing is cached, so the stored time defaults to 0, a fetch starts, and the empty
        // default list means no dialog.
        assertFalse(show("en"));
        awaitFetch();
        assertEquals(LIST, PrefsHelper.getString(activity, "more_apps_en", null));

        // The timestamp was just written, so this show reads the fresh cache and starts no fetch;
        // requests stays at 1.
        assertTrue(show("en"));
        awaitFetch();
        assertEquals(1, requests.get());
        RecyclerView list = appList();
        assertNotNull(withText(list, "Notes"));
        assertNotNull(withText(list, "Clock"));

        // Position 0 is Notes, the first LIST entry, so its store link is expected.
        View icon = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_app);
        icon.performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=com.example.notes", store.getDataString());
        // The test expects the tapped icon to carry an animation.
        assertNotNull(icon.getAnimation());
    }

    @Test
    public void backOnAnIdleRecorderShowsMoreAppsOrExits() throws Exception {
        prefs().edit().putBoolean("show_rate", false).commit();
        // A fresh timestamp means the back press shows the cached list without fetching.
        cache("en", LIST, System.currentTimeMillis());
        activity.onBackPressed();
        idle();
        assertNotNull(withText(appList(), "Notes"));
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());

        // An empty list makes show return false, so back is expected to finish a new activity
        // directly; a new one is started because the first is already finishing.
        cache("en", "[]", System.currentTimeMillis());
        Activity other = start(VoiceRecorder.class);
        other.onBackPressed();
        assertTrue(other.isFinishing());
    }

    @Test
    public void cacheExpiresFailedFetchKeepsItAndLanguagesStayApart() throws Exception {
        // 11 hours is past the 10-hour limit; the old entry has no iconUrl, which parse accepts.
        cache("en", "[{\"name\":\"Old\",\"packageName\":\"com.example.old\"}]", System.currentTimeMillis() - 11 * HOUR);
        // The stale list is shown at once while the fetch runs in the background.
        assertTrue(show("en"));
        assertNotNull(withText(appList(), "Old"));
        awaitFetch();
        assertEquals(LIST, PrefsHelper.getString(activity, "more_apps_en", null));

        status = 500;
        long stale = System.currentTimeMillis() - 11 * HOUR;
        cache("en", LIST, stale);
        assertTrue(show("en"));
        awaitFetch();
        // The failed request still reaches the server, so the count is 2: the fetch above plus
        // this one.
        assertEquals(2, requests.get());
        assertEquals(LIST, PrefsHelper.getString(activity, "more_apps_en", null));
        // The timestamp also keeps its stale value, so the next show would fetch again.
        assertEquals(stale, PrefsHelper.getLong(activity, "more_apps_time_en", 0));

        // fr has no entries of its own, so the en cache does not leak into it; its fetch is
        // awaited so the thread does not outlive the test.
        assertFalse(show("fr"));
        awaitFetch();
    }
}
