/*
 * Drives the main recording screen: button clicks go to the Recorder, and its RecordListener
 * callbacks (start, pause, resume, tick, finish, error) redraw the buttons, timer, status text and
 * notification. A counter stored under "badge_count" rises with each saved recording and with the
 * recordings a sync adds. A confirmed delete lowers it, and opening the list zeroes it; the
 * preference listener redraws the badge on every change. onCreate runs a one-time file move while
 * "is_updated" is unset, and checks cloud setup only after that move ends. After a saved
 * recording, closing the rename dialog starts a sync or, if leaving was asked for, finishes the
 * activity.
 */
package com.melsara.voicerecord.activity;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.nvp.rate.RateDialog;
import com.nvp.util.TimeFormat;
import com.nvp.widget.BadgeView;
import com.nvp.widget.MarqueeTextView;
import com.melsara.moreapps.MoreAppsRequest;
import com.melsara.voicerecord.R;
import com.melsara.voicerecord.recorder.RecordListener;
import com.melsara.voicerecord.recorder.Recorder;
import com.melsara.voicerecord.util.AppPrefs;
import com.melsara.voicerecord.util.FileUtils;
import com.yarolegovich.a.e;

import java.io.File;
import java.io.FileFilter;
import java.util.Locale;
import java.util.Random;

/**
 * Screen that records audio and manages the last recording.
 */

public class VoiceRecorder extends DriveActivity implements
    SharedPreferences.OnSharedPreferenceChangeListener, RecordListener {

  @BindView(R.id.record_name)
  MarqueeTextView mRecordNameTextView;
  @BindView(R.id.content)
  RelativeLayout mContentLayout;
  @BindView(R.id.status)
  TextView mStatusView;
  @BindView(R.id.timer)
  TextView mTimerView;
  @BindView(R.id.btn_settings_restart)
  ImageButton mBtnSettingsRestart;
  @BindView(R.id.btn_record_pause)
  ImageButton mBtnRecordPause;
  @BindView(R.id.btn_list_stop)
  ImageButton mBtnListStop;
  @BindView(R.id.btn_share)
  ImageButton mBtnShare;
  @BindView(R.id.btn_delete)
  ImageButton mBtnDelete;


  /**
   * Created during field initialisation, so it already exists when onCreate links the wave view to
   * it.
   */
  private Recorder recorder = new Recorder(this);

  private Handler handler = new Handler();
  /**
   * Posted with a 500 ms delay each time a rename is confirmed in showRenameDialog.
   */
  private Runnable adRunnable = new Runnable() {
    @Override
    public void run() {
      if (interstitialAd.a()) {
        interstitialAd.b();
      }
    }
  };

  private com.cleveroad.audiovisualization.GLAudioVisualizationView waveView;
  private InterstitialAd interstitialAd;
  private BadgeView badge;
  /**
   * Recording count taken when a sync starts, so onSyncFinished can add only the difference to the
   * badge.
   */
  private int initialRecordCount;
  /**
   * Set when the user confirms leaving during a session. The activity then finishes once the rename
   * dialog closes, or in onSyncFinished when a sync follows it.
   */
  private boolean exitRequested;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_voice_recorder);

    // The badge sits on the list/stop button; updateBadge shows or hides it from the stored count.
    badge = new BadgeView(this, mBtnListStop);
    badge.setBadgeBackgroundColor(mColorAccent);
    applyTypeface();

    waveView = new com.cleveroad.audiovisualization.GLAudioVisualizationView.Builder(this).setLayersCount(1).setWavesCount(
        6).setWavesHeight(R.dimen.wave_height).setWavesFooterHeight(R.dimen.footer_height).setBubblesPerLayer(20)
        .setBubblesSize(R.dimen.bubble_size).setBubblesRandomizeSize(true).setBackgroundColor(mColorPrimaryDark)
        .setLayerColors(new int[] { mColorPrimary }).build();

    mContentLayout.setBackgroundColor(mColorPrimaryDark);
    // Added at index 0 so it is drawn beneath the content layout's other children.
    mContentLayout.addView(waveView, 0);

    waveView.linkTo(recorder);
    updateBadge();
    // Unregistered in onDestroy; while registered, onSharedPreferenceChanged reacts to audio
    // setting changes, badge_count changes and the notification toggle.
    AppPrefs.registerListener(this);

    interstitialAd = new InterstitialAd(this);
    interstitialAd.setAdUnitId(getString(R.string.admob_full_id));
    interstitialAd.loadAd(new AdRequest.Builder().build());

    // The dialog cannot be cancelled, so only MigrationTask's onPostExecute dismisses it, and only
    // then does its dismiss listener call checkCloudSetup. The cloud check therefore waits for the
    // move to end.
    if (!AppPrefs.getBoolean("is_updated", false)) {
      ProgressDialog progressDialog = new ProgressDialog(this);
      progressDialog.setTitle(getString(R.string.updating_app));
      progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
      progressDialog.setCancelable(false);
      progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface d) {
          checkCloudSetup();
        }
      });
      new MigrationTask(progressDialog).execute();
    } else {
      checkCloudSetup();
    }
  }

  /**
   * Runs at startup and on each connectivity change. The sign-in prompt needs the prompt
   * preference still on, a network and no account. Closing the prompt with either button clears
   * show_setup_cloud, so it appears only once. Otherwise, a leftover force_sync with an account
   * and a network starts another sync.
   */
  private void checkCloudSetup() {
    if (AppPrefs.getBoolean("show_setup_cloud", true)
        && TimeFormat.isNetworkAvailable(this)
        && !hasDriveAccount()) {
      new AlertDialog.Builder(this)
          .setView(R.layout.dialog_setup_cloud)
          .setPositiveButton(R.string.sign_in,
              new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                  silentSignIn();
                }
              }).setNegativeButton(R.string.later, null)
          .setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
              AppPrefs.setBoolean(
                  "show_setup_cloud",
                  false);
            }
          }).setCancelable(false).show().getWindow()
          .setBackgroundDrawableResource(
              R.drawable.setup_cloud_dialog_bg);
    } else if (AppPrefs.getBoolean("force_sync", false)
        && TimeFormat.isNetworkAvailable(this) && hasDriveAccount()) {
      synchronizeFiles();
    }
  }

  private void applyTypeface() {
    Typeface typeface = Typeface.createFromAsset(getAssets(),
        "Roboto-Thin.ttf");

    mRecordNameTextView.setTypeface(typeface);
    mStatusView.setTypeface(typeface);
    mTimerView.setTypeface(typeface);
  }

  @Override
  protected void onConnectivityChanged(boolean connected) {
    super.onConnectivityChanged(connected);

    checkCloudSetup();
  }

  @Override
  protected void synchronizeFiles() {
    // Counted before the base sync runs so the difference can be taken when it finishes.
    initialRecordCount = FileUtils.listRecordings().size();
    super.synchronizeFiles();
  }

  @Override
  protected void clearSyncFlag() {
    super.clearSyncFlag();

    silentSignIn();
  }

  @Override
  protected void onDriveStateChanged(boolean connected) {
    super.onDriveStateChanged(connected);

    // Only a new connection leads to the sync offer; a disconnect just passes to the base class.
    if (connected) {
      new e(this)
          .c(R.drawable.ic_dialog_info)
          .b(R.string.confirm)
          .a(R.string.msg_confirm_sync_now)
          .a(R.string.yes, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              synchronizeFiles();
            }
          }).b(R.string.no, null).b();
    }
  }

  @Override
  protected void onSyncFinished() {
    super.onSyncFinished();

    // Adds the recordings the sync brought to the count. Example: 5 recordings before and 8 after
    // adds 3.
    AppPrefs.setInt("badge_count", AppPrefs.getInt("badge_count", 0)
        + FileUtils.listRecordings().size()
            - initialRecordCount);
    // Already cleared when the sync started; a failed sync sets it again in abortSync, so it is
    // retried on the next reconnect.
    AppPrefs.setBoolean("force_sync", false);

    if (exitRequested) {
      finish();
    }
  }

  @Override
  protected void onResume() {
    super.onResume();

    waveView.onResume();
  }

  @Override
  protected void onPause() {
    waveView.onPause();

    super.onPause();
  }

  @Override
  protected void onDestroy() {
    // Releases the recorder and wave view and cancels the notification (when notifications are
    // on), then stops listening to preferences before the base teardown.
    recorder.release();
    waveView.release();

    updateNotification(false);
    AppPrefs.unregisterListener(this);

    super.onDestroy();
  }

  /**
   * When the last output file is gone, the share, delete and name controls are hidden instead.
   * Otherwise the file is sent as a content URI from FileProvider with a generic audio type. The
   * authority string must match the provider the app declares.
   */
  @OnClick(R.id.btn_share)
  void shareRecording() {
    File file = recorder.getOutputFile();
    if (file == null || !file.exists()) {
      Toast.makeText(this, R.string.msg_file_not_found,
          Toast.LENGTH_LONG).show();
      updateFileControls(false);
    } else {
      Intent intent = new Intent();
      intent.setAction(Intent.ACTION_SEND);
      intent.putExtra(Intent.EXTRA_STREAM, FileProvider
          .getUriForFile(this, "com.melsara.voicerecord", file));
      intent.setType("audio/*");
      startActivity(Intent.createChooser(intent,
          getString(R.string.share)));
    }
  }

  @OnClick(R.id.btn_delete)
  void deleteRecording() {
    final File recording = recorder.getOutputFile();
    if (recording == null || !recording.exists()) {
      Toast.makeText(this, R.string.msg_file_not_found,
          Toast.LENGTH_LONG).show();
      updateFileControls(false);
    } else {
      new e(this)
          .c(R.drawable.ic_dialog_info)
          .b(R.string.confirm)
          .a(R.string.msg_confirm_delete)
          .a(R.string.ok, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
              // The file is checked again here, since it can vanish while the confirmation is
              // open.
              if (!recording.exists()) {
                Toast.makeText(
                    VoiceRecorder.this,
                    R.string.msg_file_not_found,
                    Toast.LENGTH_LONG).show();
                updateFileControls(false);
              } else if (!recording.delete()) {
                Toast.makeText(
                    VoiceRecorder.this,
                    R.string.msg_delete_failed,
                    Toast.LENGTH_LONG).show();
              } else {
                updateFileControls(false);
              }
              // The count drops by one only when above zero, e.g. 1 becomes 0 and 0 stays 0.
              // onSharedPreferenceChanged then redraws the badge for the badge_count key.
              int badgeCount = AppPrefs.getInt(
                  "badge_count", 0);
              if (badgeCount > 0) {
                AppPrefs.setInt("badge_count",
                    --badgeCount);
              }
            }
          }).b(R.string.no, null).b();
    }
  }

  @OnClick(R.id.btn_record_pause)
  protected void toggleRecordPause() {
    // Pauses while recording; from any other state it calls start.
    if (recorder.isRecording()) {
      recorder.pause();
    } else {
      recorder.start();
    }
  }

  @OnClick(R.id.btn_list_stop)
  protected void toggleListStop() {
    // During a session it only calls setKeepFile(true), the same call back-press makes before
    // leaving. When idle it opens the gallery, drops the notification and file controls and zeroes
    // the badge.
    if (!recorder.isIdle()) {
      recorder.setKeepFile(true);
    } else {
      startActivity(new Intent(this, RecordGallery.class));
      updateNotification(false);
      updateFileControls(false);
      AppPrefs.setInt("badge_count", 0);
    }
  }

  @OnClick(R.id.btn_settings_restart)
  protected void toggleSettingsRestart() {
    // When idle it opens settings; during a session, the confirmation's handler calls
    // setKeepFile(false) instead.
    if (recorder.isIdle()) {
      startActivity(new Intent(this, Settings.class));
    } else {
      new e(this)
          .c(R.drawable.ic_dialog_info)
          .b(R.string.confirm)
          .a(R.string.msg_confirm_reset_recorder)
          .a(R.string.ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              recorder.setKeepFile(false);
            }
          }).b(R.string.no, null).b();
    }
  }

  @Override
  public void onBackPressed() {
    // During a session back never exits here. Confirming sets exitRequested and calls
    // setKeepFile(true), and the finish comes later from the rename dialog or onSyncFinished.
    if (!recorder.isIdle()) {
      new e(this)
          .c(R.drawable.ic_dialog_info)
          .b(R.string.confirm)
          .a(R.string.msg_confirm_exit_recorder)
          .a(R.string.yes, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              exitRequested = true;
              recorder.setKeepFile(true);
            }
          }).b(R.string.no, null).b();
    } else {
      // Once show_rate is off, only the more-apps prompt can hold back the exit.
      if (AppPrefs.getBoolean("show_rate", true)) {
        // nextInt(2) == 0 is a coin flip. On heads the rate dialog is tried first and more
        // apps is never requested. Back exits only when no dialog was shown.
        if (new Random().nextInt(2) == 0 || !hasMoreApps()) {
          if (!shouldShowRate()) {
            super.onBackPressed();
          }
        }
      } else if (!hasMoreApps()) {
        super.onBackPressed();
      }
    }
  }

  private boolean shouldShowRate() {
    // onBackPressed exits only when this returns false.
    return new RateDialog(this).setPrefKey("show_rate").show();
  }

  private boolean hasMoreApps() {
    // Asks for this package's list in the device language; like shouldShowRate, a true result
    // keeps back from exiting.
    String lang = Locale.getDefault().getLanguage();
    String url = "https://more-apps.example/_ah/api/more_app/v1/get_more_app?app_id="
        + getPackageName() + "&hl=" + lang;

    return new MoreAppsRequest(this, url, 3, 10, lang).show();
  }

  @Override
  public void onSharedPreferenceChanged(SharedPreferences preferences,
                                        String key) {
    // Any of the five audio settings reloads the recorder's settings. A badge_count change redraws
    // the badge, and turning notifications off removes the current one.
    if (AppPrefs.PrefKeys.audioSource.equals(key)
        || AppPrefs.PrefKeys.audioChannel.equals(key)
        || AppPrefs.PrefKeys.audioSampleRate.equals(key)
        || AppPrefs.PrefKeys.audioBitRate.equals(key)
        || AppPrefs.PrefKeys.audioFormat.equals(key)) {
      recorder.loadSettings();
    } else if ("badge_count".equals(key)) {
      updateBadge();
    } else if (AppPrefs.PrefKeys.showNotification.equals(key)
        && !AppPrefs.getBoolean(key, true)) {
      // updateNotification posts and cancels nothing with the pref off, so this cancels directly.
      ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(13);
    }
  }

  @Override
  public void onRecordStarted() {
    // A new recording hides the badge and the previous file's share, delete and name controls.
    if (badge.isShown()) {
      badge.hide(true);
    }

    updateControls();
    updateFileControls(false);
  }

  @Override
  public void onRecordPaused() {
    // While paused, buildNotification gives a notification that can be dismissed and reads
    // "paused".
    updateNotification(true);
    updateControls();
  }

  @Override
  public void onRecordResumed() {
    updateControls();
  }

  @Override
  public void onRecordFinished(boolean saved) {
    updateControls();
    // A saved recording leaves a "stopped" notification up; an unsaved one removes it.
    updateNotification(saved);

    // The count rises before the rename prompt, e.g. 2 becomes 3, and the preference listener
    // shows 3. Without a save the stored count is unchanged and the badge is only redrawn.
    if (saved) {
      AppPrefs.setInt("badge_count", AppPrefs.getInt("badge_count", 0) + 1);
      showRenameDialog();
    } else {
      updateBadge();
    }
  }

  /**
   * Splits the output name at its last dot: for "rec_01.mp3" the prompt is prefilled with "rec_01"
   * and extension is ".mp3". The name must contain a dot, or lastIndexOf gives -1 and substring
   * throws.
   */
  private void showRenameDialog() {
    final File recording = recorder.getOutputFile();
    final String name = recording.getName();
    final int extensionStart = name.lastIndexOf(".");
    final String extension = name.substring(extensionStart);

    new com.yarolegovich.a.f(this)
        .b(R.string.rename)
        .c(R.drawable.ic_dialog_edit)
        .a(R.string.ok, new com.yarolegovich.a.f.a() {
          @Override
          public void a(String text) {
            // The extension is added unless typed: "talk" becomes "talk.mp3", while "talk.mp3"
            // stays as is. Only a successful rename repoints the recorder; the delayed runnable is
            // posted either way.
            File newFile = new File(recording
                .getParent(),
                text.endsWith(extension) ? text
                    : text + extension);
            if (recording.renameTo(newFile)) {
              recorder.setOutputFile(newFile);
            }
            handler.postDelayed(adRunnable, 500);
          }
        })
        .a(name.substring(0, extensionStart))
        .a(R.string.ex_msg_text_input_dialog_empty,
            new com.yarolegovich.a.f.b() {
              @Override
              public boolean a(String text) {
                return !TextUtils.isEmpty(text);
              }
            })
        .a(R.string.file_already_exists, new com.yarolegovich.a.f.b() {
          @Override
          public boolean a(String text) {
            // Keeping the current name, with or without its extension, always passes. Otherwise
            // any entry in the directory whose name matches the candidate ignoring case rejects
            // it, e.g. "Talk" clashes with "talk.mp3". A null listing passes.
            if (name.equals(text)
                || name.substring(0, extensionStart).equals(text)) {
              return true;
            }
            File[] files = new File(recording
                .getParent()).listFiles();
            if (files != null) {
              for (File file : files) {
                if (text.endsWith(extension) ? file
                    .getName().equalsIgnoreCase(text)
                    : file
                    .getName()
                    .equalsIgnoreCase(
                        text
                            + extension)) {
                  return false;
                }
              }
            }
            return true;
          }
        })
        .a(new DialogInterface.OnDismissListener() {
          @Override
          public void onDismiss(DialogInterface dialog) {
            // Closing the prompt shows share, delete and the current, possibly renamed, file name.
            // It then syncs, which leaves any requested exit to onSyncFinished, or finishes at
            // once if an exit was requested.
            updateFileControls(true);

            if (hasDriveAccount() && TimeFormat.isNetworkAvailable(VoiceRecorder.this)) {
              synchronizeFiles();
            } else if (exitRequested) {
              finish();
            }
          }
        }).b();
  }

  @Override
  public void onTick(long elapsed) {
    // Each tick refreshes both the on-screen timer and the notification, whose text is
    // getElapsedText while recording.
    mTimerView.setText(TimeFormat.formatDuration(elapsed, 2));
    updateNotification(true);
  }

  @Override
  public void onRecordError() {
    updateControls();
    updateNotification(false);
    updateFileControls(false);

    Toast.makeText(this, R.string.msg_can_not_record, Toast.LENGTH_SHORT)
        .show();
  }

  /**
   * Recording and paused both show the stop and restart icons and differ only in the record/pause
   * icon and the status text. Idle shows the list and settings icons and also resets the timer
   * text.
   */
  private void updateControls() {
    if (recorder.isRecording()) {
      mBtnRecordPause.setImageResource(R.drawable.ic_control_pause);
      mBtnListStop.setImageResource(R.drawable.ic_control_stop);
      mBtnSettingsRestart.setImageResource(R.drawable.ic_control_restart);
      mStatusView.setText(R.string.recording);
    } else if (recorder.isPaused()) {
      mBtnRecordPause.setImageResource(R.drawable.ic_control_rec);
      mBtnListStop.setImageResource(R.drawable.ic_control_stop);
      mBtnSettingsRestart.setImageResource(R.drawable.ic_control_restart);
      mStatusView.setText(R.string.paused);
    } else {
      mBtnRecordPause.setImageResource(R.drawable.ic_control_rec);
      mBtnListStop.setImageResource(R.drawable.ic_control_list);
      mBtnSettingsRestart.setImageResource(R.drawable.ic_control_settings);
      mTimerView.setText(R.string.default_timer);
      mStatusView.setText(R.string.app_name);
    }
  }

  private void updateBadge() {
    int count = AppPrefs.getInt("badge_count", 0);

    // A count of zero hides the badge; any other count is shown as its number.
    if (count != 0) {
      badge.setText(String.valueOf(count));
      badge.show(true);
    } else {
      badge.hide(true);
    }
  }

  private void updateNotification(boolean show) {
    // notify and cancel share one id, so each post replaces the last and cancel removes it.
    if (AppPrefs.getBoolean(AppPrefs.PrefKeys.showNotification, true)) {
      if (show) {
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE))
            .notify(13, buildNotification());
      } else {
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE))
            .cancel(13);
      }
    }
  }

  private Notification buildNotification() {
    NotificationCompat.Builder builder = new NotificationCompat.Builder(this);

    // Tick reposts then update silently instead of alerting again. Tapping the notification
    // relaunches with this activity's starting intent, FLAG_UPDATE_CURRENT refreshing an existing
    // PendingIntent's extras.
    builder.setOnlyAlertOnce(true);
    builder.setContentIntent(
        PendingIntent.getActivity(this, 13, getIntent(),
            PendingIntent.FLAG_UPDATE_CURRENT));
    builder.setContentTitle(getString(R.string.app_name));
    builder.setPriority(NotificationCompat.PRIORITY_MAX);
    builder.setSmallIcon(R.drawable.ic_noti_recorder);

    // Only while recording is the notification ongoing, so the user cannot swipe it away, and
    // showing elapsed time.
    if (recorder.isRecording()) {
      builder.setOngoing(true);
      builder.setContentText(recorder.getElapsedText());
    } else if (recorder.isPaused()) {
      builder.setOngoing(false);
      builder.setContentText(getString(R.string.paused));
    } else if (recorder.isIdle()) {
      builder.setOngoing(false);
      builder.setContentText(getString(R.string.stopped));
    }

    return builder.build();
  }

  private void updateFileControls(boolean show) {
    File file = recorder.getOutputFile();
    // Shown only when asked and the output file exists; the name drops its extension, e.g.
    // "talk.mp3" shows "talk".
    show = show && file != null && file.exists();

    mBtnShare.setVisibility(show ? View.VISIBLE : View.GONE);
    mBtnDelete.setVisibility(show ? View.VISIBLE : View.GONE);
    mRecordNameTextView.setText(show ? file.getName().substring(0,
        file.getName().lastIndexOf(".")) : "");
  }

  /**
   * Moves the mp3 recordings from the old record path into the record
   * directory, deleting every other entry there.
   */
  private static class MigrationTask extends
      AsyncTask<Void, Integer, Void> {
    private ProgressDialog progressDialog;

    /**
     * Keeps the caller's dialog; onPreExecute shows it and onProgressUpdate and onPostExecute
     * drive it, all on the UI thread.
     */
    MigrationTask(ProgressDialog progressDialog) {
      this.progressDialog = progressDialog;
    }

    @Override
    protected void onPreExecute() {
      progressDialog.show();
    }

    @Override
    protected Void doInBackground(Void... params) {
      // The old location is read from recordPath, with recordDirectory as the default.
      File sourceDir = new File(AppPrefs.getString(
          AppPrefs.PrefKeys.recordPath,
          AppPrefs.PrefValues.recordDirectory));
      // The filter deletes each entry it rejects while listing. File.delete removes a directory
      // only when it is empty, so non-empty subdirectories remain.
      File[] files = sourceDir.listFiles(new FileFilter() {
        @Override
        public boolean accept(File pathname) {
          boolean accept = pathname.isFile()
              && pathname.getName()
              .toLowerCase()
              .endsWith(".mp3");
          if (!accept) {
            pathname.delete();
          }
          return accept;
        }
      });

      // Listing counts as the first 4 percent, and each move adds its share of the other 96. With
      // 3 files, progress goes 4, 36, 68, 100, since the multiply comes before the integer divide.
      publishProgress(4);

      if (files != null && files.length > 0) {
        int size = files.length;
        for (int i = 0; i < size; i++) {
          FileUtils.moveFile(files[i],
              new File(FileUtils
                  .getRecordDirectory(),
                  files[i].getName()));
          publishProgress(4 + (96 * (i + 1) / size));
        }
      }

      // Succeeds only if the directory ended up empty.
      sourceDir.delete();

      publishProgress(100);
      return null;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
      progressDialog.setProgress(values[0]);
    }

    @Override
    protected void onPostExecute(Void result) {
      // Set before dismissing, so the dismiss listener's cloud check runs with migration marked
      // done and later launches skip the task.
      AppPrefs.setBoolean("is_updated", true);
      progressDialog.dismiss();
    }
  }
}
