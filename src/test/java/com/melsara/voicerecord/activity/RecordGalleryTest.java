/*
 * Drives the recordings gallery under Robolectric. Each test seeds files with the shared recording
 * helper and opens the gallery. It then acts on the gallery's menus, row menus or selection mode,
 * and checks the adapter's rows, the stored preferences and the files on disk. The helpers read
 * the adapter rows as bare names, headers included, and reach the private action mode by
 * reflection. setUp calls reset before every test.
 */
package com.melsara.voicerecord.activity;

import static com.melsara.voicerecord.App.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.view.ActionMode;
import android.view.View;
import android.widget.EditText;

import com.melsara.voicerecord.R;
import com.melsara.voicerecord.widget.RecordingsAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class RecordGalleryTest {
    /**
     * One timestamp per test, so the ages given to seeded recordings stay fixed relative to each
     * other.
     */
    private final long now = System.currentTimeMillis();
    private RecordGallery gallery;

    @Before
    public void setUp() throws Exception {
        reset();
    }

    private RecordingsAdapter adapter() {
        return (RecordingsAdapter) list(gallery).getAdapter();
    }

    /**
     * Header rows come back as their label, because getName of a path with no separator is the
     * whole string; that is why "A" and "WAV" appear among the file names.
     */
    private ArrayList<String> items() {
        ArrayList<String> items = new ArrayList<>();
        for (int i = 0; i < adapter().getItemCount(); i++) {
            items.add(new File(adapter().getItemPath(i)).getName());
        }
        return items;
    }

    /**
     * Reads the private actionMode field, which is null when no selection mode is active; the
     * tests use that null to see that share and delete closed the mode.
     */
    private ActionMode actionMode() throws Exception {
        Field field = RecordGallery.class.getDeclaredField("actionMode");
        field.setAccessible(true);
        return (ActionMode) field.get(gallery);
    }

    @Test
    public void sortDialogStoresTheOrderAndRegroups() throws Exception {
        recording("alpha.mp3", 1000, now - 1000);
        recording("beta.wav", 1000, now);
        gallery = gallery();

        shadowOf(gallery).clickMenuItem(R.id.action_sort);
        click(dialog().findViewById(R.id.sort_by_name));
        dialog().findViewById(R.id.name_order).performClick();
        click(dialog().findViewById(R.id.ld_btn_yes));
        // Regrouping is not immediate, so the test waits for a header to become the first row
        // before it compares the whole list; sorted by name, each file sits under its initial
        // letter.
        waitFor(() -> items().get(0).equals("A"));
        assertEquals(Arrays.asList("A", "alpha.mp3", "B", "beta.wav"), items());
        assertEquals(1, prefs().getInt("sort_order", -1));
        assertEquals(1, prefs().getInt("name_order", -1));

        shadowOf(gallery).clickMenuItem(R.id.action_sort);
        click(dialog().findViewById(R.id.sort_by_type));
        click(dialog().findViewById(R.id.ld_btn_yes));
        waitFor(() -> items().get(0).equals("WAV"));
        // Sorted by type, the WAV group comes before MP3 here, and type_order is stored as 0.
        assertEquals(Arrays.asList("WAV", "beta.wav", "MP3", "alpha.mp3"), items());
        assertEquals(0, prefs().getInt("type_order", -1));
    }

    @Test
    public void rowMenuPlaysRenamesDeletesAndShares() throws Exception {
        String memo = recording("memo.mp3", 1000, now);
        String other = recording("Other.mp3", 1000, now - 1000);
        gallery = gallery();

        // Row menu positions used in this test: 0 plays, 1 renames, 2 deletes and 3 shares.
        rowMenu(gallery, memo, 0);
        assertEquals(View.VISIBLE, gallery.findViewById(R.id.media_player).getVisibility());

        rowMenu(gallery, memo, 1);
        assertEquals("memo", find(dialog().getWindow().getDecorView(), EditText.class).getText().toString());
        // typeAndConfirm returns the error shown, or null on success; OTHER clashes with
        // Other.mp3, so names are compared without regard to case.
        assertEquals("A file with this name already exists", typeAndConfirm("OTHER").toString());
        assertNull(typeAndConfirm("notes"));
        String notes = new File(new File(memo).getParent(), "notes.mp3").getPath();
        waitFor(() -> adapter().indexOfPath(notes) >= 0);
        assertFalse(new File(memo).exists());

        rowMenu(gallery, notes, 3);
        // The share goes through a chooser whose inner intent carries a content URI under the
        // app's authority, not the file path.
        Intent share = shadowOf(gallery).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://com.melsara.voicerecord/recordings/notes.mp3", uri.toString());

        rowMenu(gallery, notes, 2);
        press(DialogInterface.BUTTON_POSITIVE);
        assertFalse(new File(notes).exists());
        assertEquals(-1, adapter().indexOfPath(notes));
        // Deleting one recording leaves the other on disk.
        assertTrue(new File(other).exists());
    }

    @Test
    public void selectionCountsSharesAndDeletes() throws Exception {
        String a = recording("a.mp3", 1000, now);
        String b = recording("b.mp3", 1000, now - 1000);
        // The L on the last factor makes the multiplication long: 400 days is about 3.46e10 ms,
        // which is beyond int range.
        String c = recording("c.wav", 1000, now - 400 * 24 * 3600 * 1000L);
        gallery = gallery();

        assertTrue(row(gallery, a).performLongClick());
        assertEquals("1", actionMode().getTitle().toString());
        // While selection mode is active, tapping the icon or the row toggles that row and does
        // not play it; the title counts the selected rows.
        click(row(gallery, b).findViewById(R.id.record_icon_container));
        assertEquals("2", actionMode().getTitle().toString());
        click(row(gallery, c));
        assertEquals("3", actionMode().getTitle().toString());
        // Tapping c again drops the count to two, so select all has to bring it back to three.
        click(row(gallery, c));
        actionMode().getMenu().performIdentifierAction(R.id.select_all, 0);
        assertEquals("3", actionMode().getTitle().toString());

        actionMode().getMenu().performIdentifierAction(R.id.action_share, 0);
        Intent share = shadowOf(gallery).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        assertEquals(3, share.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
        // Sharing closes the selection mode.
        assertNull(actionMode());

        assertTrue(row(gallery, a).performLongClick());
        actionMode().getMenu().performIdentifierAction(R.id.select_all, 0);
        actionMode().getMenu().performIdentifierAction(R.id.action_delete, 0);
        press(DialogInterface.BUTTON_POSITIVE);
        assertFalse(new File(a).exists() || new File(b).exists() || new File(c).exists());
        assertNull(actionMode());
        // Once all three files are gone, the gallery shows its empty layout.
        assertEquals(View.VISIBLE, gallery.findViewById(R.id.empty_layout).getVisibility());
    }
}
