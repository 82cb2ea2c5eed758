/*
 * Supplies a RecyclerView with one flat list of strings that mixes section headers and recording
 * file paths, and renders each as either a header row or a recording row. A background
 * RecordLoader lists the recording directory, sorts the files by the sortOrder preference and
 * inserts a header string before each new group. It then swaps that list into itemPaths on the
 * main thread. Row type is decided purely from the string, and selection state lives in
 * selectedPaths, keyed by path. Clicks on a recording row are forwarded to the registered
 * listeners with that row's path.
 */
package com.melsara.voicerecord.widget;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.text.format.Formatter;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.nvp.util.TimeFormat;
import com.melsara.voicerecord.R;
import com.melsara.voicerecord.util.AppPrefs;
import com.melsara.voicerecord.util.FileUtils;
import com.yarolegovich.a.d;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;

public class RecordingsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    /**
     * Background tints for the letter icon; bindRecordView picks one from a file's last-modified
     * time, so a recording keeps the same tint each time it is bound.
     */
    private static final int[] iconColors = {0xffe57373, 0xfff06292, 0xffba68c8, 0xff9575cd, 0xff7986cb, 0xff64b5f6, 0xff4fc3f7, 0xff4dd0e1, 0xff4db6ac, 0xff81c784, 0xffaed581, 0xffff8a65, 0xffd4e157, 0xffffd54f, 0xffffb74d, 0xffa1887f, 0xff90a4ae};

    private final Context context;
    private ClickListener clickListener;
    private LongClickListener longClickListener;

    /**
     * Headers and record paths in display order; RecordLoader.notifyLoaded replaces the whole
     * list, and it is empty until the first load finishes, so getItemCount is 0 meanwhile.
     */
    private ArrayList<String> itemPaths = new ArrayList<>();
    /**
     * Paths of checked recordings, kept apart from itemPaths so selection is looked up by path
     * rather than by position.
     */
    private ArrayList<String> selectedPaths = new ArrayList<>();

    /**
     * Loading starts right away, so the callback must be ready to receive onLoaded from this first
     * task.
     */
    public RecordingsAdapter(Context context, LoadCallback loadCallback) {
        this.context = context;
        loadRecordings(loadCallback);
    }

    public void loadRecordings(LoadCallback loadCallback) {
        // Each call runs a new task with its own result list, so itemPaths is never changed during
        // a background scan; it is only replaced on the main thread.
        new RecordLoader(loadCallback).execute();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View type 0 (a path) gets the recording layout; any other type gets the header layout.
        return viewType == 0 ?
                new RecordViewHolder(LayoutInflater.from(context).inflate(R.layout.adapter_record_item, parent, false)) :
                new CategoryViewHolder(LayoutInflater.from(context).inflate(R.layout.adapter_record_category, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast matches onCreateViewHolder because both go through getItemViewType for the same
        // position.
        if (isRecord(position)) {
            bindRecordView((RecordViewHolder) holder, position);
        } else {
            bindCategoryView((CategoryViewHolder) holder, position);
        }
    }

    private void bindRecordView(RecordViewHolder holder, int position) {
        File file = new File(getItemPath(position));

        String fileName = file.getName();
        // Strips the extension, so "memo.mp3" becomes "memo"; the loader's filter only admits
        // names ending in .mp3 or .wav, so a dot is present.
        String recordingName = fileName.substring(0, fileName.lastIndexOf("."));
        holder.name.setText(recordingName);

        holder.duration.setText(
                TimeFormat.formatDuration(
                        TimeFormat.getDuration(context, file), 1));

        String timeFormat = "h:mm a";
        // Date order already groups rows under a day header, so only the time is shown; name and
        // type order add day and month because rows from different days mix.
        if (AppPrefs.getInt(AppPrefs.PrefKeys.sortOrder, 0) != 0) {
            timeFormat = "h:mm a, dd MMM";
        }

        // When grouped by type the file type is already shown in the section header
        if (AppPrefs.getInt(AppPrefs.PrefKeys.sortOrder, 0) == 2) {
            holder.date.setText(TimeFormat.formatDate(timeFormat, file.lastModified()));
        } else {
            // Shows the extension and then the time, for example "mp3 | 3:05 PM".
            holder.date.setText(fileName.substring(fileName.lastIndexOf(".") + 1) + " | "
                    + TimeFormat.formatDate(timeFormat, file.lastModified()));
        }

        holder.size.setText(Formatter.formatFileSize(context, file.length()));

        // A selected recording shows the tick instead of the letter icon.
        if (selectedPaths.contains(getItemPath(position))) {
            holder.iconCheck.setVisibility(View.VISIBLE);
            holder.icon.setVisibility(View.GONE);
        } else {
            holder.iconCheck.setVisibility(View.GONE);
            holder.icon.setVisibility(View.VISIBLE);
            holder.icon.setText(TimeFormat.normalize(String.valueOf(fileName.charAt(0))));
            // The tint index is lastModified modulo the 17 colors; a time of 1000 ms gives 1000 %
            // 17 = 14. SRC_ATOP keeps the background's shape and replaces its color.
            holder.icon.getBackground().setColorFilter(
                    iconColors[(int) (file.lastModified() % iconColors.length)],
                    PorterDuff.Mode.SRC_ATOP);
        }
    }

    private void bindCategoryView(CategoryViewHolder holder, int position) {
        holder.category.setText(getItemPath(position));
        // Date headers (sortOrder 0) use 16sp; first-letter and file-type headers use 22sp.
        if (AppPrefs.getInt(AppPrefs.PrefKeys.sortOrder, 0) == 0) {
            holder.category.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        } else {
            holder.category.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Record entries are file paths, which contain '/', while header strings are built from
        // dates, a first letter or an extension; every isRecord and isCategory call rests on this
        // test.
        return getItemPath(position).contains("/") ? 0 : 1;
    }

    @Override
    public int getItemCount() {
        return itemPaths.size();
    }

    /**
     * Returns true for an empty list as well as for one holding only headers; it scans until it
     * meets the first record.
     */
    public boolean hasOnlyCategories() {
        int n = getItemCount();
        if (n != 0) {
            for (int i = 0; i < n; i++) {
                if (isRecord(i)) {
                    return false;
                }
            }
        }
        return true;
    }

    public String getItemPath(int position) {
        return itemPaths.get(position);
    }

    public ArrayList<String> getRecordPaths() {
        // Builds a new list of only the record paths, in display order, with headers skipped.
        ArrayList<String> paths = new ArrayList<>();
        for (int i = 0; i < getItemCount(); i++) {
            if (isRecord(i)) {
                paths.add(getItemPath(i));
            }
        }
        return paths;
    }

    /**
     * Maps a file to its group header: 0 gives the day, adding the year when it differs from the
     * current one; 1 gives the uppercased first character after TimeFormat.normalize; any other
     * value gives the uppercased extension, so "/x/a.wav" gives "WAV".
     */
    public String getSectionTitle(File file, int sortOrder) {
        String sectionTitle;
        switch (sortOrder) {
            case 0:
                long lastModTime = file.lastModified();
                Calendar fileCal = Calendar.getInstance();
                fileCal.setTimeInMillis(lastModTime);
                String format = fileCal.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR) ?
                        "dd MMMM" :
                        "dd MMMM yyyy";
                sectionTitle = TimeFormat.formatDate(format, lastModTime);
                break;
            case 1:
                sectionTitle = TimeFormat.normalize(String.valueOf(file.getName().charAt(0))).toUpperCase();
                break;
            default:
                sectionTitle = file.getPath().substring(file.getPath().lastIndexOf(".") + 1).toUpperCase();
        }
        return sectionTitle;
    }

    public boolean isCategory(int position) {
        return getItemViewType(position) == 1;
    }

    public boolean isRecord(int position) {
        return getItemViewType(position) == 0;
    }

    public void removeItem(String path) {
        // Scans from the end and stops at the first record equal to path; headers are never
        // compared.
        for (int i = getItemCount() - 1; i >= 0; i--) {
            if (isRecord(i)) {
                if (getItemPath(i).equals(path)) {
                    // Drop the section header too when this was its only record
                    if (((i < getItemCount() - 1 && isCategory(i + 1) && isCategory(i - 1)) ||
                            (i == getItemCount() - 1 && isCategory(i - 1)))) {
                        // With [H1, a, H2, b], removing b (last, after H2) drops positions 3 and
                        // 2, and removing a (between H1 and H2) drops 1 and 0. Position i goes
                        // first so that i - 1 still points at the header.
                        itemPaths.remove(i);
                        itemPaths.remove(i - 1);
                        notifyItemRangeRemoved(i - 1, 2);
                    } else {
                        // Otherwise the group still has other records, so only this row is
                        // removed.
                        itemPaths.remove(i);
                        notifyItemRemoved(i);
                    }
                    break;
                }
            }
        }
    }

    public void toggleSelection(String path) {
        int position = indexOfPath(path);

        // The first toggle of a path checks it.
        boolean checked = !selectedPaths.contains(path);

        if (checked) {
            selectedPaths.add(getItemPath(position));
        } else {
            selectedPaths.remove(getItemPath(position));
        }

        // Only this row is rebound, which swaps its letter icon for the tick or back.
        notifyItemChanged(position);
    }

    public int indexOfPath(String path) {
        return itemPaths.indexOf(path);
    }

    public void selectAll(boolean checked) {
        // Only records go into selectedPaths.
        selectedPaths.clear();
        // With checked false the list stays empty, which clears every selection.
        if (checked) {
            for (int i = 0; i < getItemCount(); i++) {
                if (isRecord(i)) {
                    selectedPaths.add(getItemPath(i));
                }
            }
        }
        // Every record row may change its icon, so the whole list is rebound.
        notifyDataSetChanged();
    }

    public ArrayList<String> getSelectedPaths() {
        // Returns the adapter's own list rather than a copy, so changes made by the caller alter
        // the selection state directly.
        return selectedPaths;
    }

    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setLongClickListener(LongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    /**
     * Scans and sorts recordings off the main thread, then publishes them: onPreExecute, then
     * doInBackground on a worker thread, then onPostExecute on the main thread, which calls
     * notifyLoaded.
     */
    class RecordLoader extends AsyncTask<Void, Void, Void> {

        private d progressDialog;
        private LoadCallback listener;
        // Filled off the main thread, and shown only in notifyLoaded.
        private ArrayList<String> loaded = new ArrayList<>();

        RecordLoader(LoadCallback listener) {
            this.listener = listener;
            this.progressDialog = new d(context).c(R.drawable.ic_dialog_sort);
        }

        @Override
        protected void onPreExecute() {
            progressDialog.b();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Load recordings
            File[] files = new File(FileUtils.getRecordDirectory()).listFiles(
                    new FilenameFilter() {
                        @Override
                        public boolean accept(File dir, String name) {
                            // Keeps only files larger than 512 bytes whose names end in .mp3 or
                            // .wav, ignoring case, so "A.MP3" passes.
                            return new File(dir, name).length() > 512 &&
                                    (name.toLowerCase().endsWith(".mp3") ||
                                            name.toLowerCase().endsWith(".wav"));
                        }
                    });

            // listFiles returns null when the directory does not exist or cannot be read; loaded
            // then stays empty.
            if (files != null) {
                // Read once so the sort and the header loop agree on the grouping; the direction
                // preferences below are still read on each comparison.
                final int sortOrder = AppPrefs.getInt(AppPrefs.PrefKeys.sortOrder, 0);

                Arrays.sort(files, new Comparator<File>() {
                    @Override
                    public int compare(File file1, File file2) {
                        int result;

                        if (sortOrder == 0) {
                            long time1 = file1.lastModified();
                            long time2 = file2.lastModified();

                            if (AppPrefs.getInt(AppPrefs.PrefKeys.dateOrder, 0) == 0) {
                                // With dateOrder 0 a newer file compares smaller, so the newest
                                // come first; times 200 and 100 give -1 for the pair (200, 100).
                                result = time1 < time2 ? 1 : (time1 == time2 ? 0 : -1);
                            } else {
                                result = time1 > time2 ? 1 : (time1 == time2 ? 0 : -1);
                            }
                        } else if (sortOrder == 1) {
                            String name1 = TimeFormat.normalize(file1.getName());
                            String name2 = TimeFormat.normalize(file2.getName());

                            // nameOrder 0 reverses the case-insensitive comparison, so names run
                            // from Z to A; any other value runs them from A to Z.
                            result = AppPrefs.getInt(AppPrefs.PrefKeys.nameOrder, 0) == 0 ?
                                    name2.compareToIgnoreCase(name1) :
                                    name1.compareToIgnoreCase(name2);
                        } else {
                            String type1 = file1.getPath().substring(file1.getPath().lastIndexOf(".") + 1);
                            String type2 = file2.getPath().substring(file2.getPath().lastIndexOf(".") + 1);

                            // Same scheme on the extension: typeOrder 0 puts "wav" before "mp3".
                            result = AppPrefs.getInt(AppPrefs.PrefKeys.typeOrder, 0) == 0 ?
                                    type2.compareToIgnoreCase(type1) :
                                    type1.compareToIgnoreCase(type2);
                        }
                        return result;
                    }
                });

                for (File file : files) {
                    // The contains check adds a title only once, before the first file that yields
                    // it, so two same-day files give [day, a, b]; sort orders outside 0 to 2 add
                    // no headers at all.
                    if (sortOrder == 0 || sortOrder == 1 || sortOrder == 2) {
                        String sectionTitle = getSectionTitle(file, sortOrder);
                        if (!loaded.contains(sectionTitle)) {
                            loaded.add(sectionTitle);
                        }
                    }
                    loaded.add(file.getPath());
                }
            }
            if (loaded.isEmpty()) {
                // With nothing found, the "badge_count" preference is reset to 0.
                AppPrefs.setInt("badge_count", 0);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            notifyLoaded(aVoid);
        }

        protected void notifyLoaded(Void aVoid) {
            // Runs on the main thread; assigning the new list, rather than copying into the old
            // one, keeps the background list out of the adapter until this point.
            itemPaths = loaded;
            if (listener != null) {
                // The callback runs before notifyDataSetChanged, yet it already sees the new
                // itemPaths through the adapter's getters.
                listener.onLoaded();
            }
            notifyDataSetChanged();
            progressDialog.c();
        }
    }

    public class RecordViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener,
            View.OnLongClickListener {

        @BindView(R.id.record_icon_container)
        FrameLayout iconContainer;
        @BindView(R.id.record_icon)
        TextView icon;
        @BindView(R.id.record_icon_check)
        ImageView iconCheck;
        @BindView(R.id.record_name)
        TextView name;
        @BindView(R.id.record_duration)
        TextView duration;
        @BindView(R.id.record_size)
        TextView size;
        @BindView(R.id.record_date)
        TextView date;
        @BindView(R.id.record_menu)
        ImageView menuIcon;

        public RecordViewHolder(View v) {
            super(v);
            // Binding must come before the listener setup below, which uses iconContainer and
            // menuIcon.
            ButterKnife.bind(this, v);

            // The row, its icon container and its menu icon all report to this holder; onClick
            // tells them apart by view id.
            v.setOnClickListener(this);
            v.setOnLongClickListener(this);

            iconContainer.setOnClickListener(this);
            iconContainer.setOnLongClickListener(this);

            menuIcon.setOnClickListener(this);
            menuIcon.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (clickListener != null) {
                switch (view.getId()) {
                    case R.id.record_icon_container:
                        clickListener.onIconClick(view, getItemPath(getAdapterPosition()));
                        break;
                    case R.id.record_menu:
                        clickListener.onMenuClick(view, getItemPath(getAdapterPosition()));
                        break;
                    default:
                        // Any other id, including the row's own view, falls through to
                        // onItemClick.
                        clickListener.onItemClick(view, getItemPath(getAdapterPosition()));
                        break;
                }
            }
        }

        @Override
        public boolean onLongClick(View view) {
            // Returns false when no listener is set, so the long press is reported as unhandled.
            return longClickListener != null && longClickListener.onItemLongClick(
                    view, getItemPath(getAdapterPosition()));
        }
    }

    public class CategoryViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.record_category)
        TextView category;

        public CategoryViewHolder(View v) {
            super(v);
            ButterKnife.bind(this, v);
        }
    }

    /**
     * Receives the tapped recording's path for each clickable region of a record row.
     */
    public interface ClickListener {

        void onItemClick(View v, String path);

        void onIconClick(View v, String path);

        void onMenuClick(View v, String path);
    }

    public interface LongClickListener {

        boolean onItemLongClick(View v, String path);
    }

    public interface LoadCallback {
        /**
         * Called on the main thread after a load finishes, before the list is refreshed.
         */
        void onLoaded();
    }
}
