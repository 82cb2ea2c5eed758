/*
 * Tests backup from the gallery and the recorder: sign-in and sign-out through the gallery's
 * toolbar menu, syncing recordings both ways, a sync owed while offline, and renames and deletes
 * carried over. setUp empties a static map that outlives each test and registers a device account.
 * Sign-in builds the real sign-in activity from the intent the gallery started and hands its
 * result back. Syncs run off the main thread, so tests wait until the latest dialog closes or an
 * expected file appears.
 */
package com.melsara.voicerecord.activity;

import static com.melsara.voicerecord.App.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.google.android.gms.auth.api.signin.SignInActivity;
import com.google.android.gms.drive.f;
import com.google.android.gms.drive.i;
import com.google.android.gms.drive.k;
import com.google.android.gms.drive.m;
import com.google.android.gms.drive.query.Query;
import com.melsara.voicerecord.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class DriveTest {
    private RecordGallery gallery;
    private i drive;

    @Before
    public void setUp() throws Exception {
        reset();
        // The drive lives as long as the process: each test starts from an empty one.
        Field files = i.class.getDeclaredField("drive");
        files.setAccessible(true);
        ((Map<?, ?>) files.get(null)).keySet().removeIf(id -> !id.equals("root"));
        // The account that sign-in uses; the last test removes it to check sign-out.
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account("user@example.com", "com.google"));
        drive = com.google.android.gms.drive.a.b(null, null);
    }

    private MenuItem menu(int id) {
        // Sign-in state shows as which toolbar menu items are visible.
        return ((Toolbar) gallery.findViewById(R.id.toolbar)).getMenu().findItem(id);
    }

    /** Signs in from the gallery menu, through the sign-in screen, as the system would. */
    private void signIn() throws Exception {
        shadowOf(gallery).clickMenuItem(R.id.action_sign_in);
        idle();
        Intent intent = shadowOf(gallery).getNextStartedActivityForResult().intent;
        Activity signIn = Robolectric.buildActivity(SignInActivity.class, intent).setup().get();
        // Hands the result code that the sign-in activity set during setup back to the gallery,
        // with no data intent.
        shadowOf(gallery).receiveResult(intent, shadowOf(signIn).getResultCode(), null);
        idle();
    }

    private List<k> folderFiles() {
        List<k> found = new ArrayList<>();
        // Only items from the inner query are collected, not those the outer query returns.
        for (k folder : drive.a(drive.a().b(), new Query.a().a()).b()) {
            for (k file : drive.a(folder.a().b(), new Query.a().a()).b()) found.add(file);
        }
        return found;
    }

    private k driveFile(String title) {
        for (k file : folderFiles()) {
            // The first item whose b() equals the title wins; the result is null when none does.
            if (title.equals(file.b())) return file;
        }
        return null;
    }

    private void syncNow() throws Exception {
        shadowOf(gallery).clickMenuItem(R.id.action_sync_now);
        // Waits for the latest dialog to stop showing; if no dialog was ever shown, dialog() is
        // null and the check throws out of waitFor.
        waitFor(() -> !dialog().isShowing());
    }

    private void setOnline(boolean online) {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The connectivity broadcast reaches receivers only when the main looper runs, hence the
        // idle; a null active network reads as offline.
        idle();
    }

    @Test
    public void cloudPromptShowsOnceOnline() throws Exception {
        // Without the key the default applies, so the prompt shows again.
        prefs().edit().remove("show_setup_cloud").commit();
        start(VoiceRecorder.class);
        assertNotNull(withText(dialog().getWindow().getDecorView(), "Back up to Drive"));
        press(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(prefs().getBoolean("show_setup_cloud", true));
        // Dismissed so that, if the second start shows no dialog, the latest dialog is this closed
        // one and the check passes.
        dialog().dismiss();
        start(VoiceRecorder.class);
        assertFalse(dialog() != null && dialog().isShowing());
    }

    @Test
    public void bannerStaysHidden() {
        assertEquals(View.GONE, start(VoiceRecorder.class).findViewById(R.id.adView).getVisibility());
    }

    @Test
    public void galleryMenuSignsInAndOut() throws Exception {
        gallery = gallery();
        // Before sign-in, only the sign-in item is offered.
        assertTrue(menu(R.id.sync_menu).isVisible());
        assertTrue(menu(R.id.action_sign_in).isVisible());
        assertFalse(menu(R.id.action_sync_now).isVisible());

        signIn();
        // Signing in asks at once whether to sync; declining leaves the signed-in menu.
        assertNotNull(withText(dialog().getWindow().getDecorView(), "Synchronize your recordings with Drive now?"));
        press(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(menu(R.id.action_sync_now).isVisible() && menu(R.id.action_sign_out).isVisible());
        assertFalse(menu(R.id.action_sign_in).isVisible());

        shadowOf(gallery).clickMenuItem(R.id.action_sign_out);
        idle();
        assertTrue(menu(R.id.action_sign_in).isVisible());
        assertFalse(menu(R.id.action_sync_now).isVisible() || menu(R.id.action_sign_out).isVisible());
        assertNull(com.google.android.gms.auth.api.signin.a.a(gallery));
    }

    @Test
    public void syncUploadsDownloadsAndWaitsForTheNetwork() throws Exception {
        recording("local.mp3", 1000, System.currentTimeMillis());
        gallery = gallery();
        signIn();
        // Accepting the prompt syncs, so the one local recording is uploaded and is the only file
        // collected.
        press(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> driveFile("local.mp3") != null && !dialog().isShowing());
        assertEquals(1, folderFiles().size());

        f folder = null;
        for (k item : drive.a(drive.a().b(), new Query.a().a()).b()) folder = item.a().b();
        com.google.android.gms.drive.d contents = drive.b().b();
        contents.c().write("remote".getBytes());
        drive.a(folder, new m.a().b("remote.mp3").a("audio/*").a(), contents);
        // A manual sync brings remote.mp3 down into the files folder with its bytes unchanged.
        syncNow();
        File remote = new File(RuntimeEnvironment.getApplication().getFilesDir(), "remote.mp3");
        assertEquals("remote", new String(Files.readAllBytes(remote.toPath())));

        setOnline(false);
        recording("later.mp3", 1000, System.currentTimeMillis());
        shadowOf(gallery).clickMenuItem(R.id.action_sync_now);
        // While offline, the sync item only stores force_sync, and nothing is uploaded yet.
        assertTrue(prefs().getBoolean("force_sync", false));
        assertNull(driveFile("later.mp3"));
        // With the recorder open beside the gallery, the owed sync still runs once.
        start(VoiceRecorder.class);
        // Coming back online fires the broadcast that runs the owed sync.
        setOnline(true);
        waitFor(() -> driveFile("later.mp3") != null && !dialog().isShowing());
        assertEquals(3, folderFiles().size());
        assertEquals(1, drive.a(drive.a().b(), new Query.a().a()).b().b());
        // force_sync is cleared once that sync has run.
        assertFalse(prefs().getBoolean("force_sync", true));
    }

    @Test
    public void renameAndDeleteInTheGalleryFollowOnDrive() throws Exception {
        String local = recording("local.mp3", 1000, System.currentTimeMillis());
        gallery = gallery();
        signIn();
        press(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> driveFile("local.mp3") != null && !dialog().isShowing());

        rowMenu(gallery, local, 1);
        // Item 1 opens the rename dialog; the bare name is accepted with no error and saved as
        // notes.mp3.
        assertNull(typeAndConfirm("notes"));
        waitFor(() -> driveFile("notes.mp3") != null);
        // The old name must be gone remotely, not left beside the new one.
        assertNull(driveFile("local.mp3"));

        String notes = new File(new File(local).getParent(), "notes.mp3").getPath();
        // Waits for the list to reload so that the renamed path has a row.
        waitFor(() -> list(gallery).getAdapter().getItemCount() == 2);
        rowMenu(gallery, notes, 2);
        // Item 2 asks to delete; confirming removes the file remotely too.
        press(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> folderFiles().isEmpty());
    }

    @Test
    public void removedDeviceAccountSignsOutAndNamesOutsideTheFolderStayOnDrive() throws Exception {
        gallery = gallery();
        signIn();
        press(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> !dialog().isShowing());
        f folder = drive.a(drive.a().b(), new Query.a().a()).b().iterator().next().a().b();
        for (String name : new String[]{"../outside.mp3", "sub/inside.mp3"}) {
            drive.a(folder, new m.a().b(name).a("audio/*").a(), drive.b().b());
        }
        syncNow();
        File records = RuntimeEnvironment.getApplication().getFilesDir();
        // Two names that carry path parts are synced down; neither may land above the files folder
        // or create a subfolder in it.
        assertFalse(new File(records.getParentFile(), "outside.mp3").exists());
        assertFalse(new File(records, "sub").exists());

        prefs().edit().putBoolean("force_sync", true).commit();
        // With a sync owed, removing the device account signs the gallery out, clears force_sync
        // and offers sign-in again.
        AccountManager.get(gallery).removeAccountExplicitly(new Account("user@example.com", "com.google"));
        idle();
        assertNull(com.google.android.gms.auth.api.signin.a.a(gallery));
        assertFalse(prefs().getBoolean("force_sync", true));
        assertTrue(menu(R.id.action_sign_in).isVisible());
    }
}
