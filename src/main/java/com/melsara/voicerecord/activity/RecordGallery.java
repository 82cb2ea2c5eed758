/*
 * Shows the recorded audio files in a RecyclerView filled by RecordingsAdapter and plays them
 * through a RecordPlayer placed in the player container. The user can sort, rename, delete and
 * share recordings, one at a time from a popup menu or several at once in a contextual action
 * mode. The list is attached to the RecyclerView only in onLoaded, not in onCreate. The actionMode
 * field decides whether a tap plays a recording or toggles its selection. Account checks from the
 * parent activity set which sync menu items show, and they decide whether renames and deletes are
 * also sent to Drive.
 */
package com.melsara.voicerecord.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import butterknife.BindColor;
import butterknife.BindView;

import com.nvp.util.TimeFormat;
import com.melsara.voicerecord.R;
import com.melsara.voicerecord.util.AppPrefs;
import com.melsara.voicerecord.util.FileUtils;
import com.melsara.voicerecord.util.RecordPlayer;
import com.melsara.voicerecord.widget.RecordingsAdapter;
import com.melsara.voicerecord.widget.RecordingsAdapter.ClickListener;
import com.melsara.voicerecord.widget.RecordingsAdapter.LoadCallback;
import com.melsara.voicerecord.widget.RecordingsAdapter.LongClickListener;
import com.yarolegovich.a.c;
import com.yarolegovich.a.e;
import com.yarolegovich.a.f;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;

public class RecordGallery extends DriveActivity implements AudioManager.OnAudioFocusChangeListener, ActionMode.Callback,
        ClickListener, LongClickListener, LoadCallback {

    @BindView(R.id.toolbar) Toolbar mToolbar;
    @BindView(R.id.empty_layout) LinearLayout mEmptyLayout;
    @BindView(R.id.media_player) RelativeLayout mPlayerContainer;
    @BindView(R.id.record_list) RecyclerView mRecyclerView;

    @BindColor(R.color.popup_menu_icon_color) int mPopupMenuIconColor;

    private AudioManager audioManager;
    /**
     * These stay null until onCreateOptionsMenu has run, so any code that can run before the menu
     * exists must check them.
     */
    private MenuItem signInMenuItem, signOutMenuItem, syncNowMenuItem, syncMenuItem;
    /**
     * Non-null only while selection mode is active; onDestroyActionMode sets it back to null.
     */
    private ActionMode actionMode;
    private RecordingsAdapter recordingsAdapter;
    /**
     * Created on the first playback and set back to null by stopPlayer, so every other use checks
     * it for null first.
     */
    private RecordPlayer recordPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_gallery);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Only built here; the adapter, its listeners and the layout manager are attached to
        // mRecyclerView later, in onLoaded.
        recordingsAdapter = new RecordingsAdapter(this, this);
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_gallery, menu);

        syncMenuItem = menu.findItem(R.id.sync_menu);
        syncNowMenuItem = menu.findItem(R.id.action_sync_now);
        signInMenuItem = menu.findItem(R.id.action_sign_in);
        signOutMenuItem = menu.findItem(R.id.action_sign_out);

        // Network state is read once, when the menu is created; after that, onConnectivityChanged
        // keeps this item's visibility up to date.
        syncMenuItem.setVisible(TimeFormat.isNetworkAvailable(this));
        setSyncMenuState(hasDriveAccount());

        return true;
    }

    /**
     * With an account, "sync now" and "sign out" show and "sign in" is hidden; without one, it is
     * the reverse. It needs the items found in onCreateOptionsMenu.
     */
    private void setSyncMenuState(boolean account){
        if(account){
            syncNowMenuItem.setVisible(true);
            signInMenuItem.setVisible(false);
            signOutMenuItem.setVisible(true);
        } else {
            syncNowMenuItem.setVisible(false);
            signInMenuItem.setVisible(true);
            signOutMenuItem.setVisible(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean status = true;
        // Each Drive action checks the account state again, so a stale menu cannot, for example,
        // start a sign-out when no account exists.
        switch (item.getItemId()) {
            case android.R.id.home: onBackPressed();
                break;
            case R.id.action_sort: showSortDialog();
                break;
            case R.id.action_sync_now: if (hasDriveAccount()) synchronizeFiles();
                break;
            case R.id.action_sign_in: if (!hasDriveAccount()) silentSignIn();
            break;
            case R.id.action_sign_out: if (hasDriveAccount()) signOut();
            break;
            default: status = super.onOptionsItemSelected(item);
        }
        return status;
    }

    @Override
    protected void onSyncFinished(){
        super.onSyncFinished();
        recordingsAdapter.loadRecordings(new LoadCallback() {
            @Override
            public void onLoaded() {
                updateEmptyView();
                mRecyclerView.scrollToPosition(0);
            }
        });
    }

    @Override
    protected void onSignedOut() {
        super.onSignedOut();
        setSyncMenuState(false);
    }

    @Override
    protected void clearSyncFlag() {
        super.clearSyncFlag();
        setSyncMenuState(false);
        silentSignIn();
    }

    @Override
    protected void onDriveStateChanged(boolean isSignedIn) {
        super.onDriveStateChanged(isSignedIn);
        setSyncMenuState(true);
        if(isSignedIn){
            new e(this)
                    .c(R.drawable.ic_dialog_info)
                    .b(R.string.confirm)
                    .a(R.string.msg_confirm_sync_now)
                    .a(R.string.yes, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            synchronizeFiles();
                        }
                    })
                    .b(R.string.no, null)
                    .b();
        }
    }

    @Override
    protected void onConnectivityChanged(boolean isOnline) {
        super.onConnectivityChanged(isOnline);
        // Connectivity can change before the options menu has been inflated, when this item is
        // still null.
        if(syncMenuItem != null){
            syncMenuItem.setVisible(isOnline);
        }
    }

    /**
     * Stored codes: sortOrder 0 means date, 1 name, 2 type. Each direction key holds 0 (checkbox
     * checked) or 1 (unchecked). Only the checkbox of the active criterion is clickable.
     */
    private void showSortDialog(){
        View alertLayout = LayoutInflater.from(this).inflate(R.layout.dialog_sort_order, null, false);
        final RadioButton sortByDate = alertLayout.findViewById(R.id.sort_by_date);
        final RadioButton sortByName = alertLayout.findViewById(R.id.sort_by_name);
        final RadioButton sortByType = alertLayout.findViewById(R.id.sort_by_type);
        final CheckBox dateOrder = alertLayout.findViewById(R.id.date_order);
        final CheckBox nameOrder = alertLayout.findViewById(R.id.name_order);
        final CheckBox typeOrder = alertLayout.findViewById(R.id.type_order);

        int sortBy = AppPrefs.getInt(AppPrefs.PrefKeys.sortOrder, 0);
        int storedDateOrder = AppPrefs.getInt(AppPrefs.PrefKeys.dateOrder, 0);
        int storedNameOrder = AppPrefs.getInt(AppPrefs.PrefKeys.nameOrder, 0);
        int storedTypeOrder = AppPrefs.getInt(AppPrefs.PrefKeys.typeOrder, 0);

        // If the stored sortOrder is outside 0 to 2, no radio button starts checked.
        sortByDate.setChecked(sortBy == 0);
        sortByName.setChecked(sortBy == 1);
        sortByType.setChecked(sortBy == 2);
        dateOrder.setChecked(storedDateOrder == 0);
        dateOrder.setClickable(sortBy == 0);
        nameOrder.setChecked(storedNameOrder == 0);
        nameOrder.setClickable(sortBy == 1);
        typeOrder.setChecked(storedTypeOrder == 0);
        typeOrder.setClickable(sortBy == 2);

        // These handlers keep exactly one radio button checked by hand and move clickability to
        // the direction checkbox that belongs to it.
        sortByDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sortByDate.setChecked(true);
                sortByName.setChecked(false);
                sortByType.setChecked(false);
                dateOrder.setClickable(true);
                nameOrder.setClickable(false);
                typeOrder.setClickable(false);
            }
        });
        sortByName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sortByDate.setChecked(false);
                sortByName.setChecked(true);
                sortByType.setChecked(false);
                dateOrder.setClickable(false);
                nameOrder.setClickable(true);
                typeOrder.setClickable(false);
            }
        });
        sortByType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sortByDate.setChecked(false);
                sortByName.setChecked(false);
                sortByType.setChecked(true);
                dateOrder.setClickable(false);
                nameOrder.setClickable(false);
                typeOrder.setClickable(true);
            }
        });

        new c(this)
                .b(R.string.sort_order)
                .c(R.drawable.ic_dialog_sort)
                .a(alertLayout)
                .a(R.id.ld_btn_yes, true, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int sort;
                        String order;
                        int state;
                        if(sortByDate.isChecked()){
                            sort = 0;
                            order = AppPrefs.PrefKeys.dateOrder;
                            state = dateOrder.isChecked() ? 0 : 1;
                        } else if(sortByName.isChecked()){
                            sort = 1;
                            order = AppPrefs.PrefKeys.nameOrder;
                            state = nameOrder.isChecked() ? 0 : 1;
                        } else {
                            sort = 2;
                            order = AppPrefs.PrefKeys.typeOrder;
                            state = typeOrder.isChecked() ? 0 : 1;
                        }
                        AppPrefs.setInt(AppPrefs.PrefKeys.sortOrder, sort);
                        AppPrefs.setInt(order, state);

                        // After reloading, the list scrolls to the top and the player's playlist
                        // is refreshed so that it follows the new order.
                        recordingsAdapter.loadRecordings(new LoadCallback() {
                            @Override
                            public void onLoaded() {
                                mRecyclerView.scrollToPosition(0);
                                refreshPlayer();
                            }
                        });
                    }
                })
                .a(R.id.ld_btn_no, true, null)
                .b();
    }

    @Override
    public void onLoaded() {
        recordingsAdapter.setClickListener(this);
        recordingsAdapter.setLongClickListener(this);
        mRecyclerView.setAdapter(recordingsAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setHasFixedSize(true);
        updateEmptyView();

        if (AppPrefs.getBoolean("force_sync", false) && TimeFormat.isNetworkAvailable(this) && hasDriveAccount()) {
            synchronizeFiles();
        }
    }

    /**
     * The list counts as empty when the adapter holds only category rows, with no recordings.
     */
    public void updateEmptyView(){
        if(recordingsAdapter.hasOnlyCategories()){
            mRecyclerView.setVisibility(View.GONE);
            mEmptyLayout.setVisibility(View.VISIBLE);
        } else {
            mRecyclerView.setVisibility(View.VISIBLE);
            mEmptyLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onItemClick(View view, final String path) {
        if (actionMode == null) {
            playRecording(path);
        } else {
            toggleSelection(path);
        }
    }

    @Override
    public void onIconClick(View view, final String path) {
        if (actionMode == null) {
            actionMode = startSupportActionMode(this);
        }
        toggleSelection(path);
    }

    @Override
    public void onMenuClick(final View view, final String path) {
        if (actionMode == null) {
            final PopupMenu menu = new PopupMenu(RecordGallery.this, view);
            menu.inflate(R.menu.record_popup_menu);

            // Each item icon is tinted with the bound popup icon color using SRC_ATOP.
            for (int i=0; i<menu.getMenu().size(); i++) {
                menu.getMenu().getItem(i).getIcon().setColorFilter(mPopupMenuIconColor, PorterDuff.Mode.SRC_ATOP);
            }

            // Force the popup menu to show item icons
            try {
                // Looks through the declared fields of the popup's runtime class. If there is no
                // "mPopup" field the loop just ends; any reflection error is printed and the menu
                // still opens.
                Field[] fields = menu.getClass().getDeclaredFields();
                for (Field field : fields) {
                    if ("mPopup".equals(field.getName())) {
                        field.setAccessible(true);
                        Object menuPopupHelper = field.get(menu);
                        // Class.forName on its own class name gives the same class as getClass().
                        Class<?> classPopupHelper = Class.forName(menuPopupHelper.getClass().getName());
                        Method setForceIcons = classPopupHelper.getMethod("setForceShowIcon", boolean.class);
                        setForceIcons.invoke(menuPopupHelper, true);
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    boolean status = true;
                    // Unknown ids return false, so the click is not consumed.
                    switch (item.getItemId()) {
                        case R.id.action_play:
                            playRecording(path);
                            break;
                        case R.id.action_rename:
                            renameRecording(path);
                            break;
                        case R.id.action_delete:
                            confirmDeleteRecording(path);
                            break;
                        case R.id.action_share:
                            shareRecording(path);
                            break;
                        default:
                            status = false;
                    }
                    return status;
                }
            });
            menu.show();
        } else {
            toggleSelection(path);
        }
    }

    /**
     * Every call reloads the playlist from the adapter's current paths, makes sure the player is
     * visible and stops any running track before playing the new path.
     */
    private void playRecording(String path) {
        if (recordPlayer == null) {
            recordPlayer = new RecordPlayer(this, mPlayerContainer);
        }
        recordPlayer.setPlaylist(recordingsAdapter.getRecordPaths());
        if (!recordPlayer.isPlayerVisible()) {
            recordPlayer.setPlayerVisible(true);
        }
        if (recordPlayer.isPlaying()) {
            recordPlayer.stopPlayback();
        }
        // Registers this activity as the focus listener, so onAudioFocusChange can pause playback
        // when focus is lost.
        audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        recordPlayer.playTrack(path);
    }

    /**
     * The extension starts at the last dot and includes it. For "memo.m4a", extension is ".m4a"
     * and the dialog is prefilled with "memo".
     */
    private void renameRecording(final String path) {
        final File file = new File(path);
        final String name = file.getName();
        final int extensionStart = name.lastIndexOf(".");
        final String extension = name.substring(extensionStart);
        final f renameDialog = new f(this)
                .b(R.string.rename)
                .c(R.drawable.ic_dialog_edit)
                .a(R.string.ok, new f.a() {
                    @Override
                    public void a(String result) {
                        // Typing "talk" gives "talk.m4a"; typing "talk.m4a" is kept as it is.
                        if (!result.endsWith(extension)) {
                            result += extension;
                        }
                        final File renameFile = new File(file.getParent(), result);
                        // The file object still holds the old path, so file.getName() below passes
                        // the old name to renameDriveFile after the local move.
                        FileUtils.moveFile(file, renameFile);
                        if(hasDriveAccount() && TimeFormat.isNetworkAvailable(RecordGallery.this)) {
                            renameDriveFile(file.getName(), result);
                        }
                        recordingsAdapter.loadRecordings(new LoadCallback() {
                            @Override
                            public void onLoaded() {
                                updateEmptyView();
                            }
                        });
                    }
                })
                .a(name.substring(0, extensionStart))
                .a(R.string.ex_msg_text_input_dialog_empty, new f.b() {
                    @Override
                    public boolean a(String text) {
                        return !TextUtils.isEmpty(text);
                    }
                })
                .a(R.string.file_already_exists, new f.b() {
                    // This check returns true when the text equals the current name, with or
                    // without its extension, ignoring case. Otherwise it returns false if any file
                    // in the same folder matches the text, with the extension added if it is
                    // missing. Example: the folder holds "Call.m4a" and "call" is typed for
                    // "memo.m4a"; "call.m4a" matches, so the result is false.
                    @Override
                    public boolean a(String text) {
                        boolean status = false;
                        if (!name.equalsIgnoreCase(text) && !name.substring(0, extensionStart).equalsIgnoreCase(text)) {
                            File parent = new File(file.getParent());
                            File[] files = parent.listFiles();
                            // If the folder cannot be listed, no clash is found and the name is
                            // accepted.
                            if (files != null) {
                                for (File existing : files) {
                                    if (text.endsWith(extension)) {
                                        if (existing.getName().equalsIgnoreCase(text)) {
                                            return status;
                                        }
                                    } else {
                                        String result = text + extension;
                                        if (existing.getName().equalsIgnoreCase(result)) {
                                            return status;
                                        }
                                    }
                                }
                            }
                            status = true;
                        } else {
                            status = true;
                        }
                        return status;
                    }
                });
        // The Drive note is added under the same condition that makes the OK handler rename on
        // Drive.
        if(hasDriveAccount() && TimeFormat.isNetworkAvailable(this)){
            renameDialog.a(R.string.rename_file_on_drive);
        }
        renameDialog.b();
    }

    private void confirmDeleteRecording(final String path){
        String message = getString(R.string.msg_confirm_delete);
        // The Drive note is added under the same condition that makes the confirm handler delete
        // on Drive.
        if(hasDriveAccount() && TimeFormat.isNetworkAvailable(this)){
            message += "\n" + getString(R.string.delete_file_on_drive);
        }
        new e(this)
                .c(R.drawable.ic_dialog_info)
                .b(R.string.confirm)
                .a(message)
                .b(R.string.no, null)
                .a(R.string.yes, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The player is torn down before the file goes, so it no longer holds a
                        // playlist that includes it.
                        if (recordPlayer != null) {
                            stopPlayer();
                        }
                        if(hasDriveAccount() && TimeFormat.isNetworkAvailable(RecordGallery.this)) {
                            // Drive gets only the file name, so "/rec/a.m4a" becomes "a.m4a"; a
                            // path with no slash gives index 0 and is kept whole.
                            int start = path.lastIndexOf("/") + 1;
                            deleteDriveFiles(new String[]{ path.substring(start) });
                        }
                        deleteRecording(path);
                        updateEmptyView();
                    }
                })
                .b();
    }

    /**
     * A missing file shows a warning but still drops its row. A failed delete shows a warning and
     * keeps the row. Only a successful delete removes the row quietly.
     */
    private void deleteRecording(String record) {
        final File file = new File(record);
        if (!file.exists()) {
            Snackbar.make(mRecyclerView, R.string.msg_file_not_found, Snackbar.LENGTH_LONG).show();
            recordingsAdapter.removeItem(record);
        } else {
            if (!file.delete()) {
                Snackbar.make(mRecyclerView, R.string.msg_delete_failed, Snackbar.LENGTH_LONG).show();
            } else {
                recordingsAdapter.removeItem(record);
            }
        }
    }

    /**
     * Drive names are built the same way as for a single delete. Each path is then deleted on its
     * own, and finishing the action mode clears the selection and updates the empty view through
     * onDestroyActionMode.
     */
    private void confirmDeleteRecordings(final ArrayList<String> list) {
        String message = getString(R.string.msg_confirm_delete_multi);
        if(hasDriveAccount() && TimeFormat.isNetworkAvailable(this)){
            message += "\n" + getString(R.string.delete_file_on_drive);
        }
        new e(this)
                .c(R.drawable.ic_dialog_info)
                .b(R.string.confirm)
                .a(message)
                .b(R.string.no, null)
                .a(R.string.yes, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (recordPlayer != null) {
                            stopPlayer();
                        }
                        if(hasDriveAccount() && TimeFormat.isNetworkAvailable(RecordGallery.this)) {
                            String[] names = new String[list.size()];
                            for(int i=0; i<list.size(); i++){
                                String file = list.get(i);
                                int start = file.lastIndexOf("/") + 1;
                                names[i] = file.substring(start);
                            }
                            deleteDriveFiles(names);
                        }
                        for (String filePath : list) {
                            deleteRecording(filePath);
                        }
                        actionMode.finish();
                    }
                })
                .b();
    }

    private void shareRecording(String path) {
        final Intent shareIntent = new Intent(Intent.ACTION_SEND);
        // FileProvider turns the path into a content URI under this authority, which must match a
        // provider declared by the app.
        shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, "com.melsara.voicerecord", new File(path)));
        shareIntent.setType("audio/*");
        startActivity(Intent.createChooser(shareIntent, getString(R.string.share)));
    }

    private void shareRecordings(ArrayList<String> list) {
        // All selected files are sent in a single ACTION_SEND_MULTIPLE intent as a list of content
        // URIs.
        ArrayList<Uri> uris = new ArrayList<>(list.size());
        for (String path : list) {
            File file = new File(path);
            uris.add(FileProvider.getUriForFile(this, "com.melsara.voicerecord", file));
        }
        final Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
        shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        shareIntent.setType("audio/*");
        startActivity(Intent.createChooser(shareIntent, getString(R.string.share)));
    }

    @Override
    public boolean onItemLongClick(View view, String path) {
        if (actionMode == null) {
            actionMode = startSupportActionMode(this);
        }
        toggleSelection(path);
        return true;
    }

    private void toggleSelection(String path) {
        recordingsAdapter.toggleSelection(path);
        updateSelectionTitle();
    }

    /**
     * The title is just the count of selected items; three selected rows give "3".
     */
    private void updateSelectionTitle(){
        String title = String.valueOf(recordingsAdapter.getSelectedPaths().size());
        actionMode.setTitle(title);
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        mode.getMenuInflater().inflate(R.menu.menu_action_mode, menu);
        applyStatusBarColor(TimeFormat.darkenColor(ContextCompat.getColor(this, R.color.textColorSecondary)));
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // False tells the framework that the menu was not changed here.
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        // Delete keeps the mode open until the user confirms, while share finishes it at once.
        // With an empty selection both do nothing. Every id, known or not, returns true.
        switch (item.getItemId()) {
            case R.id.action_delete:
                if (!recordingsAdapter.getSelectedPaths().isEmpty()) {
                    confirmDeleteRecordings(recordingsAdapter.getSelectedPaths());
                }
                break;
            case R.id.action_share:
                if (!recordingsAdapter.getSelectedPaths().isEmpty()) {
                    shareRecordings(recordingsAdapter.getSelectedPaths());
                    mode.finish();
                }
                break;
            case R.id.select_all:
                recordingsAdapter.selectAll(true);
                updateSelectionTitle();
                break;
        }
        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        recordingsAdapter.selectAll(false);
        actionMode = null;
        applyStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
        updateEmptyView();
    }

    @Override
    protected void onDestroy() {
        if (recordPlayer != null) {
            stopPlayer();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        if (recordPlayer != null && recordPlayer.isPlayerVisible()) {
            stopPlayer();
        } else {
            super.onBackPressed();
        }
    }

    private void refreshPlayer(){
        if(recordPlayer != null) {
            recordPlayer.setPlaylist(recordingsAdapter.getRecordPaths());
        }
    }

    /**
     * The steps run in this order: release focus, stop, hide, release, then clear the field. It
     * dereferences recordPlayer, so callers check it for null first.
     */
    private void stopPlayer() {
        audioManager.abandonAudioFocus(this);
        recordPlayer.stopPlayback();
        recordPlayer.setPlayerVisible(false);
        recordPlayer.release();
        recordPlayer = null;
    }

    private void applyStatusBarColor(int color){
        // setStatusBarColor needs API 21. It takes effect only when the window draws the system
        // bar background and the status bar is not translucent.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().setStatusBarColor(color);
        }
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        // The AudioManager loss codes are negative and the gain codes positive, so any kind of
        // loss pauses playback; getting focus back does not resume it.
        if (focusChange <= 0 && recordPlayer != null) {
            if (recordPlayer.isPlaying()) {
                recordPlayer.pausePlayback();
            }
        }
    }
}
