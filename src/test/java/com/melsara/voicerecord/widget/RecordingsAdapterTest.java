/*
 * Robolectric tests of RecordingsAdapter as the list of a RecordGallery screen, whose rows mix
 * section header rows with recording rows. Each test starts from reset(), writes recordings with
 * recording(name, size, lastModified), opens a gallery and reads its adapter. For a header row
 * getItemPath gives the section title rather than a path, so the expectations can list headers and
 * files side by side. The kind of sort comes from the int "sort_order" preference (0 date, 1 name,
 * 2 type) and its direction from the matching "date_order", "name_order" or "type_order" key,
 * which load() sets before a reload.
 */
package com.melsara.voicerecord.widget;

import static com.melsara.voicerecord.App.*;
import static org.junit.Assert.*;

import android.text.format.Formatter;
import android.view.View;
import android.widget.TextView;

import com.melsara.voicerecord.R;
import com.melsara.voicerecord.activity.RecordGallery;
import com.nvp.util.TimeFormat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RecordingsAdapterTest {
    /**
     * Long because offsets reach 400 * DAY = 34,560,000,000 ms, far beyond the int range of about
     * 2.1 billion.
     */
    private static final long DAY = 24 * 3600 * 1000L;
    /**
     * Read once per test, so the times given to recording() and the ones in the expected titles
     * come from the same instant.
     */
    private final long now = System.currentTimeMillis();

    @Before
    public void setUp() throws Exception {
        reset();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static RecordingsAdapter adapter(RecordGallery gallery) {
        return (RecordingsAdapter) list(gallery).getAdapter();
    }

    /** Reloads the list in the given order and returns its items. */
    private static List<String> load(RecordingsAdapter adapter, String orderKey, int sort, int order) throws Exception {
        // commit() stores the values at once, unlike apply(), so they are in place before the
        // reload below starts.
        prefs().edit().putInt("sort_order", sort).putInt(orderKey, order).commit();
        // A one-element array because a lambda may only capture effectively final locals; the
        // callback sets it and waitFor is handed a check on it.
        final boolean[] loaded = {false};
        adapter.loadRecordings(() -> loaded[0] = true);
        waitFor(() -> loaded[0]);
        // Header rows yield their title here, and new File(title).getName() returns it unchanged
        // because the titles in these tests hold no path separator.
        String[] items = new String[adapter.getItemCount()];
        for (int i = 0; i < items.length; i++) {
            items[i] = new File(adapter.getItemPath(i)).getName();
        }
        return Arrays.asList(items);
    }

    @Test
    public void listsRecordingsInDateSectionsOrShowsTheEmptyView() throws Exception {
        String meeting = recording("Meeting.mp3", 2048, now);
        String old = recording("old.wav", 1024, now - 400 * DAY);
        // tiny.mp3 is written as well, yet the expected list below holds only Meeting and old
        // under their two headers, 4 rows in all.
        recording("tiny.mp3", 512, now);
        RecordGallery gallery = gallery();
        RecordingsAdapter adapter = adapter(gallery);

        // Today's section gets a "dd MMMM" title, while 400 days back always falls in an earlier
        // year and gets "dd MMMM yyyy".
        assertEquals(Arrays.asList(TimeFormat.formatDate("dd MMMM", now), meeting,
                TimeFormat.formatDate("dd MMMM yyyy", now - 400 * DAY), old),
                Arrays.asList(adapter.getItemPath(0), adapter.getItemPath(1), adapter.getItemPath(2), adapter.getItemPath(3)));
        assertEquals(4, adapter.getItemCount());
        View row = row(gallery, meeting);
        assertEquals("Meeting", text(row, R.id.record_name));
        assertEquals("00:05", text(row, R.id.record_duration));
        assertEquals(Formatter.formatFileSize(gallery, 2048), text(row, R.id.record_size));
        assertEquals("mp3 | " + TimeFormat.formatDate("h:mm a", now), text(row, R.id.record_date));
        // The icon shows the first letter of the name, "M" for "Meeting".
        assertEquals("M", text(row, R.id.record_icon));
        // A header row's itemView is itself the TextView that holds the title.
        assertEquals(TimeFormat.formatDate("dd MMMM", now),
                ((TextView) list(gallery).findViewHolderForAdapterPosition(0).itemView).getText().toString());
        assertEquals(View.GONE, gallery.findViewById(R.id.empty_layout).getVisibility());

        // A reload shows its list only once it is done.
        recording("new.mp3", 2048, now);
        // With a null callback the end of the reload is detected by the item count instead.
        adapter.loadRecordings(null);
        Thread.sleep(500);
        // Half a second after the reload starts the old count is still expected; new.mp3 then
        // joins today's section, which already has a header, so the count becomes 4 + 1 = 5.
        assertEquals(4, adapter.getItemCount());
        waitFor(() -> adapter.getItemCount() == 5);

        // The recordings are files in the app's files directory, so once it is emptied a fresh
        // gallery shows the empty layout and hides the list.
        for (File file : RuntimeEnvironment.getApplication().getFilesDir().listFiles()) {
            file.delete();
        }
        RecordGallery empty = gallery();
        assertEquals(View.VISIBLE, empty.findViewById(R.id.empty_layout).getVisibility());
        assertEquals(View.GONE, list(empty).getVisibility());
    }

    @Test
    public void sectionTitlesAndSortOrders() throws Exception {
        // Three recordings a day apart, so each one falls in its own date section.
        recording("alpha.mp3", 1000, now - 2 * DAY);
        recording("Beta.wav", 1000, now - DAY);
        recording("éclair.mp3", 1000, now);
        RecordingsAdapter adapter = adapter(gallery());

        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "éclair.mp3");
        // Kind 1 titles a file by its first letter, with "é" shown as "E"; kind 2 by its extension
        // in capitals; kind 0 by its date.
        assertEquals("E", adapter.getSectionTitle(file, 1));
        assertEquals("MP3", adapter.getSectionTitle(file, 2));
        assertEquals(TimeFormat.formatDate("dd MMMM", now), adapter.getSectionTitle(file, 0));
        // Moving the file 400 days back makes its date title carry the year; the file is moved
        // back to now afterwards so the loads below see it in today's section.
        assertTrue(file.setLastModified(now - 400 * DAY));
        assertEquals(TimeFormat.formatDate("dd MMMM yyyy", now - 400 * DAY), adapter.getSectionTitle(file, 0));
        assertTrue(file.setLastModified(now));

        String d0 = TimeFormat.formatDate("dd MMMM", now);
        String d1 = TimeFormat.formatDate("dd MMMM", now - DAY);
        String d2 = TimeFormat.formatDate("dd MMMM", now - 2 * DAY);
        // Date order 0 puts the newest section first and order 1 the oldest.
        assertEquals(Arrays.asList(d0, "éclair.mp3", d1, "Beta.wav", d2, "alpha.mp3"), load(adapter, "date_order", 0, 0));
        assertEquals(Arrays.asList(d2, "alpha.mp3", d1, "Beta.wav", d0, "éclair.mp3"), load(adapter, "date_order", 0, 1));
        // Name order 0 runs E, B, A and order 1 the reverse, ignoring case and accent, so "Beta"
        // sits between "alpha" and "éclair".
        assertEquals(Arrays.asList("E", "éclair.mp3", "B", "Beta.wav", "A", "alpha.mp3"), load(adapter, "name_order", 1, 0));
        assertEquals(Arrays.asList("A", "alpha.mp3", "B", "Beta.wav", "E", "éclair.mp3"), load(adapter, "name_order", 1, 1));
        // Type order 0 puts WAV first; only three rows are checked because the order of alpha.mp3
        // and éclair.mp3 inside the MP3 section is not asserted.
        List<String> byType = load(adapter, "type_order", 2, 0);
        assertEquals(Arrays.asList("WAV", "Beta.wav", "MP3"), byType.subList(0, 3));
        // With order 1 the MP3 header and its two files fill rows 0 to 2, so the WAV header is row
        // 3 and Beta.wav row 4.
        byType = load(adapter, "type_order", 2, 1);
        assertEquals(Arrays.asList("MP3", "WAV", "Beta.wav"), Arrays.asList(byType.get(0), byType.get(3), byType.get(4)));
    }

    @Test
    public void removeItemDropsAnEmptiedHeaderAndSelectionSkipsHeaders() throws Exception {
        // a and b fall in today's section and c in one 400 days back: 2 headers plus 3 files make
        // 5 rows.
        String a = recording("a.mp3", 1000, now);
        String b = recording("b.mp3", 1000, now - 1000);
        String c = recording("c.mp3", 1000, now - 400 * DAY);
        RecordingsAdapter adapter = adapter(gallery());
        assertEquals(5, adapter.getItemCount());

        // Toggling a twice leaves it unselected, so c alone stays selected.
        adapter.toggleSelection(a);
        adapter.toggleSelection(c);
        adapter.toggleSelection(a);
        assertEquals(Arrays.asList(c), adapter.getSelectedPaths());
        // Selecting all gives the three paths in list order, with no header titles among them.
        adapter.selectAll(true);
        assertEquals(Arrays.asList(a, b, c), adapter.getSelectedPaths());
        adapter.selectAll(false);
        assertTrue(adapter.getSelectedPaths().isEmpty());

        // c was alone in its section, so its header goes with it: 5 - 2 = 3 rows.
        adapter.removeItem(c);
        assertEquals(3, adapter.getItemCount());
        // a shares today's section with b, so only its own row goes, leaving that header and b.
        adapter.removeItem(a);
        assertEquals(Arrays.asList(TimeFormat.formatDate("dd MMMM", now), b), Arrays.asList(adapter.getItemPath(0), adapter.getItemPath(1)));
        assertEquals(2, adapter.getItemCount());
        // Removing b empties today's section, so its header goes too and 0 rows remain.
        adapter.removeItem(b);
        assertEquals(0, adapter.getItemCount());
        assertTrue(adapter.hasOnlyCategories());
    }
}
