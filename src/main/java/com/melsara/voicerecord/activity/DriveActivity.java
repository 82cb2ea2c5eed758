/*
 * Base activity that keeps a local recordings folder and a "Voice Recorder" folder on Drive in
 * step through Google sign-in, and deletes or renames recordings there. onCreate builds the
 * sign-in client and starts watching connectivity and device accounts. A confirmed sign-in fills
 * driveResourceClient, which the Drive operations read and which signOut clears. synchronizeFiles,
 * deleteDriveFiles and renameDriveFile each show a progress dialog, reach the folder through
 * withVoiceRecorderFolder and connectDrive, then chain task callbacks. A stored "force_sync"
 * preference marks a sync as owed: it is set when offline or on an abort, and a later reconnect
 * runs the sync.
 */
package com.melsara.voicerecord.activity;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.OnAccountsUpdateListener;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.util.Patterns;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.c;
import com.google.android.gms.b.d;
import com.google.android.gms.b.f;
import com.google.android.gms.drive.i;
import com.google.android.gms.drive.k;
import com.google.android.gms.drive.l;
import com.google.android.gms.drive.m;
import com.google.android.gms.drive.query.Query;
import com.google.android.gms.drive.query.a;
import com.google.android.gms.drive.query.b;
import com.nvp.util.TimeFormat;
import com.melsara.voicerecord.R;
import com.melsara.voicerecord.util.AppPrefs;
import com.melsara.voicerecord.util.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Subclasses get sync, delete and rename for the recordings and react through onSignedOut,
 * onDriveStateChanged, onSyncFinished and onSignInFailed. It implements OnAccountsUpdateListener
 * so it can register itself with AccountManager in onCreate.
 */
public abstract class DriveActivity extends BaseActivity
        implements OnAccountsUpdateListener {
    /**
     * Last connectivity state seen, seeded in onCreate; the receiver compares against it so
     * repeated broadcasts with an unchanged state trigger nothing.
     */
    private boolean networkConnected;
    /**
     * Three actions are registered, and one network change can fire several of them; only a real
     * flip of the connected state reaches onConnectivityChanged.
     */
    private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The state is queried again instead of read from the intent, so the result is the
            // same whichever of the three actions fired.
            boolean connected = TimeFormat.isNetworkConnected(context);
            if (connected != networkConnected) {
                // The hook runs before networkConnected is updated, so inside
                // onConnectivityChanged the field still holds the previous state.
                onConnectivityChanged(connected);
                networkConnected = connected;
            }
        }
    };
    /**
     * Set in onDestroy; the sign-in, sign-out and sync-finished callbacks check it so they skip
     * dialog work and hooks once the activity is gone.
     */
    boolean destroyed;
    /**
     * One dialog shared by sync, delete and rename; each cancels a showing dialog before replacing
     * it, and onDestroy dismisses it.
     */
    ProgressDialog progressDialog;
    /**
     * Null until a sign-in is confirmed in onActivityResult or hasDriveAccount, and set back to
     * null by signOut. Each Drive step checks it again, because a sign-out can land between
     * chained callbacks.
     */
    i driveResourceClient;
    /**
     * Built once in onCreate and used for silent sign-in, the interactive sign-in intent and
     * sign-out.
     */
    private c signInClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The options are built with com.google.android.gms.drive.a.b, the same value
        // hasDriveAccount later requires in account.l() before it treats an account as usable.
        signInClient = com.google.android.gms.auth.api.signin.a.a(this,
                new GoogleSignInOptions.a(GoogleSignInOptions.f)
                        .a(com.google.android.gms.drive.a.b)
                        .b()
                        .d());

        // Seeded before the receiver is registered, so a broadcast that only reports the current
        // state does not count as a change.
        networkConnected = TimeFormat.isNetworkConnected(this);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        // Unregistered in onDestroy; the two calls must stay paired or the receiver outlives the
        // activity.
        registerReceiver(connectivityReceiver, intentFilter);

        // With updateImmediately false no callback fires now; onAccountsUpdated runs only on later
        // account changes, on the main thread since the handler is null.
        AccountManager.get(this).addOnAccountsUpdatedListener(this, null, false);
    }

    @Override
    public void onAccountsUpdated(Account[] accounts) {
        if (driveResourceClient != null) {
            GoogleSignInAccount account = com.google.android.gms.auth.api.signin.a.a(this);
            if (account != null) {
                if (accounts.length > 0) {
                    boolean found = false;
                    for (Account acc : accounts) {
                        if (acc.name.equals(account.c())) {
                            found = true;
                            break;
                        }
                    }

                    // Clearing force_sync together with the sign-out leaves no sync pending for an
                    // account that is no longer on the device.
                    if (!found) {
                        signOut();
                        clearSyncFlag();
                    }
                } else {
                    signOut();
                    clearSyncFlag();
                }
            } else clearSyncFlag();
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissed first so the dialog window is not left attached to a destroyed activity.
        if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
        unregisterReceiver(connectivityReceiver);
        AccountManager.get(this).removeOnAccountsUpdatedListener(this);
        // Callbacks that arrive after this point see the flag and skip their UI work.
        destroyed = true;
        super.onDestroy();
    }

    /**
     * Sign-out completes asynchronously; only its success listener, and only while the activity is
     * alive, clears driveResourceClient and calls onSignedOut. Until then the old client is still
     * set and usable by running operations.
     */
    protected void signOut() {
        signInClient.c().a(new d<Void>() {
            @Override
            public void a(Void aVoid) {
                if (!destroyed) {
                    driveResourceClient = null;
                    onSignedOut();
                }
            }
        });
    }

    /**
     * The first listener, given an account, calls onDriveStateChanged(false) without setting
     * driveResourceClient; the second, given an Exception, starts the interactive intent with
     * request code 0, which onActivityResult handles.
     */
    protected void silentSignIn() {
        signInClient.b()
                .a(new d<GoogleSignInAccount>() {
                    @Override
                    public void a(GoogleSignInAccount googleSignInAccount) {
                        if (!destroyed) onDriveStateChanged(false);
                    }
                })
                .a(new com.google.android.gms.b.c() {
                    @Override
                    public void a(Exception e) {
                        if (!destroyed) startActivityForResult(signInClient.a(), 0);
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 is the one silentSignIn uses. The account is read back instead of taken
        // from data; a null account goes to onSignInFailed, which drops any owed sync.
        if (requestCode == 0) {
            GoogleSignInAccount account = com.google.android.gms.auth.api.signin.a.a(this);
            if (account != null) {
                driveResourceClient = com.google.android.gms.drive.a.b(this, account);
                onDriveStateChanged(true);
            } else onSignInFailed();
        }
    }

    protected boolean hasDriveAccount() {
        boolean result = false;
        GoogleSignInAccount account = com.google.android.gms.auth.api.signin.a.a(this);
        if (account != null) {
            Account[] accounts = AccountManager.get(this).getAccounts();
            if (accounts.length > 0) {
                boolean found = false;
                for (Account acc : accounts) {
                    if (acc.name.equals(account.c())) {
                        found = true;
                        break;
                    }
                }

                if (!found) signOut();
                else if (account.c() != null &&
                        Patterns.EMAIL_ADDRESS.matcher(account.c()).matches() && account.l()
                        .contains(com.google.android.gms.drive.a.b)) {
                    driveResourceClient = com.google.android.gms.drive.a.b(this, account);
                    result = true;
                }
            } else signOut();
        }

        return result;
    }

    /**
     * Uploads local recordings that are missing on Drive and downloads Drive recordings
     * that are missing locally.
     */
    protected void synchronizeFiles() {
        // Offline, the sync is only deferred: force_sync is stored and onConnectivityChanged runs
        // it once the network comes back.
        if (!TimeFormat.isNetworkConnected(this)) {
            AppPrefs.setBoolean("force_sync", true);
        } else {
            // The owed sync starts now, so no other reconnect or screen starts it again.
            // abortSync sets the flag again on a failure.
            AppPrefs.setBoolean("force_sync", false);
            // A previous dialog is cancelled so only one is on screen; the OK button only hides
            // the dialog and does not stop the transfers.
            if (progressDialog != null && progressDialog.isShowing()) progressDialog.cancel();
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(R.string.msg_synchronizing_files));
            progressDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            progressDialog.dismiss();
                        }
                    });
            progressDialog.show();

            // The folder lookup is asynchronous and everything below runs in its callback; lookup
            // failures go to onError, which aborts and sets force_sync again.
            withVoiceRecorderFolder(new DriveFileCallback() {
                @Override
                public void onFileReady(final com.google.android.gms.drive.f folder) {
                    // If a sign-out cleared the client while the folder was being looked up, the
                    // sync goes no further.
                    if (driveResourceClient != null) {
                        final Query query = new Query.a().a(a.a(
                                a.a(b.b, (Object) "audio/*"),
                                a.b(
                                        a.a(b.a, ".mp3"),
                                        a.a(b.a, ".wav")
                                ),
                                a.a(b.c, false))
                        ).a();
                        driveResourceClient.a(folder, query)
                                .a(new d<l>() {
                                    @Override
                                    public void a(l mds) {
                                        // The local list is read when the Drive results arrive, so
                                        // both sides are compared as of that moment.
                                        final List<File> localFiles = FileUtils.listRecordings();
                                        // fileList collects uploads and driveFiles collects
                                        // downloads; both are final so the task callbacks below
                                        // can read them.
                                        final List<File> fileList = new ArrayList<>();
                                        final List<k> driveFiles = new ArrayList<>();
                                        // Upload candidates are local files with no entry in mds
                                        // where md.c() is false and md.b() equals the file name.
                                        // Matching is by exact name only, so a same-named file
                                        // with other content counts as synced. E.g. local a.wav
                                        // and b.wav with a listed a.wav queues only b.wav.
                                        for (File file : localFiles) {
                                            boolean add = true;
                                            for (k md : mds) {
                                                if (!md.c() && md.b().equals(file.getName())) {
                                                    add = false;
                                                    break;
                                                }
                                            }

                                            if (add) fileList.add(file);
                                        }

                                        // Download candidates are the reverse: entries with md.c()
                                        // false whose md.b() matches no local file name.
                                        for (k md : mds) {
                                            boolean add = false;
                                            if (!md.c()) {
                                                add = true;
                                                for (File file : localFiles) {
                                                    if (file.getName().equals(md.b())) {
                                                        add = false;
                                                        break;
                                                    }
                                                }
                                            }

                                            // isInRecordDirectory rejects names such as "../x.wav"
                                            // or "sub/x.wav", which would make the download path
                                            // built below land outside the record directory.
                                            if (add && isInRecordDirectory(md.b())) driveFiles.add(md);
                                        }

                                        // With nothing to transfer the sync ends at once and no
                                        // thread pool is created.
                                        if (fileList.isEmpty() && driveFiles.isEmpty()) {
                                            if (!destroyed) {
                                                progressDialog.dismiss();
                                                onSyncFinished();
                                            }
                                        } else {
                                            final List<f> uploadTasks = new ArrayList<>();
                                            // The pool is twice the core count; 4 cores gives 8
                                            // threads. The queue is unbounded, so no transfer is
                                            // rejected. Core threads also time out, so the pool
                                            // ends 60 seconds after the sync's last transfer.
                                            int nThread = Runtime.getRuntime().availableProcessors();
                                            final ThreadPoolExecutor executor = new ThreadPoolExecutor(nThread * 2, nThread * 2, 60L, TimeUnit.SECONDS,
                                                    new LinkedBlockingQueue<Runnable>());
                                            executor.allowCoreThreadTimeOut(true);

                                            // Each upload is a chained task whose callback is
                                            // handed the executor, so the file copy below runs on
                                            // the pool's threads instead of the main thread.
                                            for (final File file : fileList) {
                                                if (driveResourceClient != null)
                                                    uploadTasks.add(driveResourceClient.b().a(executor,
                                                            new com.google.android.gms.b.a<com.google.android.gms.drive.d, f<com.google.android.gms.drive.e>>() {
                                                                @Override
                                                                public f<com.google.android.gms.drive.e> a(f<com.google.android.gms.drive.d> task) throws Exception {
                                                                    com.google.android.gms.drive.d content = task.b();
                                                                    OutputStream outputStream = content.c();
                                                                    InputStream localFile = new FileInputStream(file);
                                                                    // Copies in 1 KB chunks; read returns -1 at end of
                                                                    // stream, which the > 0 test also stops on.
                                                                    byte[] buf = new byte[1024];
                                                                    int len;
                                                                    try {
                                                                        while ((len = localFile.read(buf)) > 0) {
                                                                            outputStream.write(buf, 0, len);
                                                                        }
                                                                    } catch (IOException e) {
                                                                        // On a copy error the content goes to
                                                                        // driveResourceClient.a and the exception is
                                                                        // rethrown, so the create step below is never
                                                                        // reached for this file.
                                                                        if (driveResourceClient != null) driveResourceClient.a(content);
                                                                        throw e;
                                                                    } finally {
                                                                        // The local file is closed on every path, including
                                                                        // the rethrow.
                                                                        localFile.close();
                                                                    }

                                                                    // The new item is named after the local file, so the
                                                                    // next sync finds it by that exact name and does not
                                                                    // upload it again.
                                                                    m changeSet = new m.a()
                                                                            .b(file.getName())
                                                                            .a("audio/*").a();
                                                                    // If a sign-out cleared the client during the copy,
                                                                    // null is returned instead of a task.
                                                                    return driveResourceClient == null ? null : driveResourceClient.a(folder, changeSet, content);
                                                                }
                                                            }));
                                            }

                                            final List<f> downloadTasks = new ArrayList<>();
                                            // Downloads mirror uploads: each entry's md.a().a() is
                                            // passed on, and the copy runs on the same executor,
                                            // writing to the record directory plus "/" plus
                                            // md.b().
                                            for (final k md : driveFiles) {
                                                if (driveResourceClient != null)
                                                    downloadTasks.add(driveResourceClient.a(md.a()
                                                            .a(), 268435456)
                                                            .a(executor, new com.google.android.gms.b.a<com.google.android.gms.drive.d, f<Void>>() {
                                                                @Override
                                                                public f<Void> a(f<com.google.android.gms.drive.d> task) throws Exception {
                                                                    com.google.android.gms.drive.d content = task.b();
                                                                    InputStream driveFile = content.b();
                                                                    // FileOutputStream creates or truncates the target;
                                                                    // md.b() already passed isInRecordDirectory, so the
                                                                    // file stays in that directory.
                                                                    OutputStream fileOutput = new FileOutputStream(FileUtils.getRecordDirectory()
                                                                            + "/" + md.b());
                                                                    byte[] buf = new byte[1024];
                                                                    int len;
                                                                    try {
                                                                        while ((len = driveFile.read(buf)) > 0) {
                                                                            fileOutput.write(buf, 0, len);
                                                                        }
                                                                    } catch (IOException e) {
                                                                        // A part file would pass for the whole one at the next sync.
                                                                        fileOutput.close();
                                                                        new File(FileUtils.getRecordDirectory(), md.b()).delete();
                                                                        throw e;
                                                                    }
                                                                    // Closed before the content is handed back, so the
                                                                    // local file is complete when the task ends.
                                                                    fileOutput.close();
                                                                    return driveResourceClient == null ? null : driveResourceClient.a(content);
                                                                }
                                                            }));
                                            }

                                            // Null entries are removed before the list goes to
                                            // com.google.android.gms.b.i.a below.
                                            Iterator<f> it = uploadTasks.iterator();
                                            while (it.hasNext()) {
                                                if (it.next() == null) it.remove();
                                            }

                                            // The uploads' combined task is chained to the
                                            // downloads' combined task, so the success listener,
                                            // which dismisses the dialog and calls onSyncFinished,
                                            // comes after both lists. The one failure listener
                                            // sends the message to onError, that is abortSync.
                                            com.google.android.gms.b.i.a(uploadTasks).a(new com.google.android.gms.b.a<Void, f<Void>>() {
                                                @Override
                                                public f<Void> a(f<Void> task) {
                                                    // downloadTasks is cleaned here, inside the chain,
                                                    // just before its combined task is returned.
                                                    Iterator<f> it = downloadTasks.iterator();
                                                    while (it.hasNext()) {
                                                        if (it.next() == null) it.remove();
                                                    }
                                                    return com.google.android.gms.b.i.a(downloadTasks);
                                                }
                                            })
                                                    .a(new d<Void>() {
                                                        @Override
                                                        public void a(Void aVoid) {
                                                            if (!destroyed) {
                                                                progressDialog.dismiss();
                                                                onSyncFinished();
                                                            }
                                                        }
                                                    })
                                                    .a(new com.google.android.gms.b.c() {
                                                        @Override
                                                        public void a(Exception e) {
                                                            // This onError is the DriveFileCallback's, so a
                                                            // failure cancels the dialog and sets force_sync
                                                            // again.
                                                            onError(e.getMessage());
                                                        }
                                                    });
                                        }
                                    }
                                })
                                .a(new com.google.android.gms.b.c() {
                                    @Override
                                    public void a(Exception e) {
                                        onError(e.getMessage());
                                    }
                                });
                    }
                }

                @Override
                public void onError(String reason) {
                    abortSync(reason);
                }
            });
        }
    }

    /**
     * The reason is neither shown nor logged here; a subclass can override this to surface it.
     * Delete and rename failures also land here, so they too set force_sync and a full sync runs
     * on the next reconnect.
     */
    protected void abortSync(String reason) {
        if (progressDialog != null && progressDialog.isShowing()) progressDialog.cancel();
        AppPrefs.setBoolean("force_sync", true);
    }

    /**
     * For each name, the folder is searched for entries with that name and b.c false. Once every
     * search succeeds, each matching entry's md.a().a() goes to driveResourceClient.a, and the
     * dialog is dismissed when all of those finish. A name listed several times on Drive yields
     * several entries, and each is passed on.
     */
    protected void deleteDriveFiles(final String... names) {
        if (progressDialog != null && progressDialog.isShowing()) progressDialog.cancel();
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.msg_deleting_file_on_drive));
        progressDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        progressDialog.dismiss();
                    }
                });
        progressDialog.show();

        withVoiceRecorderFolder(new DriveFileCallback() {
            @Override
            public void onFileReady(com.google.android.gms.drive.f folder) {
                final List<f> tasks = new ArrayList<>();
                for (String name : names) {
                    if (driveResourceClient != null) {
                        final Query query = new Query.a().a(
                                a.a(
                                        a.a(b.a, (Object) name),
                                        a.a(b.c, false))
                        ).a();
                        tasks.add(driveResourceClient.a(folder, query));
                    }
                }

                // tasks is empty when names is empty or the client was cleared; then nothing
                // further runs.
                if (!tasks.isEmpty()) {
                    Iterator<f> it = tasks.iterator();
                    while (it.hasNext()) {
                        if (it.next() == null) it.remove();
                    }
                    com.google.android.gms.b.i.a(tasks)
                            .a(new d<Void>() {
                                @Override
                                public void a(Void aVoid) {
                                    List<f> deleteTasks = new ArrayList<>();
                                    for (f task : tasks) {
                                        // The cast to l holds because every task in tasks came
                                        // from driveResourceClient.a(folder, query).
                                        l result = (l) task.b();
                                        for (k md : result) {
                                            if (driveResourceClient != null)
                                                deleteTasks.add(driveResourceClient
                                                        .a(md.a()
                                                                .a()));
                                        }
                                    }

                                    Iterator<f> it = deleteTasks.iterator();
                                    while (it.hasNext()) {
                                        if (it.next() == null) it.remove();
                                    }

                                    // With no matching entries no further task is created, and the
                                    // dialog stays until the user presses OK.
                                    if (!deleteTasks.isEmpty())
                                        com.google.android.gms.b.i.a(deleteTasks)
                                                .a(new d<Void>() {
                                                    @Override
                                                    public void a(Void aVoid) {
                                                        progressDialog.dismiss();
                                                    }
                                                })
                                                .a(new com.google.android.gms.b.c() {
                                                    @Override
                                                    public void a(Exception e) {
                                                        onError(e.getMessage());
                                                    }
                                                });
                                }
                            })
                            .a(new com.google.android.gms.b.c() {
                                @Override
                                public void a(Exception e) {
                                    onError(e.getMessage());
                                }
                            });
                }
            }

            @Override
            public void onError(String reason) {
                abortSync(reason);
            }
        });
    }

    protected void renameDriveFile(final String currentName, final String newName) {
        if (progressDialog != null && progressDialog.isShowing()) progressDialog.cancel();
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.msg_renaming_file_on_drive));
        progressDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        progressDialog.dismiss();
                    }
                });
        progressDialog.show();

        withVoiceRecorderFolder(new DriveFileCallback() {
            @Override
            public void onFileReady(com.google.android.gms.drive.f folder) {
                if (driveResourceClient != null) {
                    final Query query = new Query.a().a(
                            a.a(
                                    a.a(b.a, (Object) currentName),
                                    a.a(b.c, false))
                    ).a();
                    driveResourceClient.a(folder, query)
                            .a(new d<l>() {
                                @Override
                                public void a(l mds) {
                                    m changeSet =
                                            new m.a()
                                                    .b(newName)
                                                    .a("audio/*")
                                                    .a();
                                    List<f> uploadTasks = new ArrayList<>();
                                    for (k md : mds) {
                                        if (driveResourceClient != null)
                                            uploadTasks.add(driveResourceClient
                                                    .a(md.a().c(),
                                                            changeSet));
                                    }

                                    Iterator<f> it = uploadTasks.iterator();
                                    while (it.hasNext()) {
                                        if (it.next() == null) it.remove();
                                    }

                                    if (!uploadTasks.isEmpty())
                                        com.google.android.gms.b.i.a(uploadTasks).a(new d<Void>() {
                                            @Override
                                            public void a(Void aVoid) {
                                                progressDialog.dismiss();
                                            }
                                        }).a(new com.google.android.gms.b.c() {
                                            @Override
                                            public void a(Exception e) {
                                                onError(e.getMessage());
                                            }
                                        });
                                }
                            })
                            .a(new com.google.android.gms.b.c() {
                                @Override
                                public void a(Exception e) {
                                    onError(e.getMessage());
                                }
                            });
                }
            }

            @Override
            public void onError(String message) {
                abortSync(message);
            }
        });
    }

    /**
     * Looks up the "Voice Recorder" folder in the Drive root, creating it when it is missing,
     * and hands it to the callback.
     */
    private void withVoiceRecorderFolder(final DriveFileCallback callback) {
        // All of it runs only after connectDrive's task succeeds; connect, lookup and
        // folder-creation failures each go to callback.onError.
        connectDrive(new d<Void>() {
            @Override
            public void a(Void aVoid) {
                if (driveResourceClient != null) {
                    // The root task is kept in a variable because the not-found branch reads its
                    // result again to create the folder inside the root.
                    final f rootFolderTask = driveResourceClient.a();
                    rootFolderTask.a(new com.google.android.gms.b.a<com.google.android.gms.drive.f, f<l>>() {
                        @Override
                        public f<l> a(f<com.google.android.gms.drive.f> task) throws
                                Exception {
                            return driveResourceClient.a(task.b(),
                                    new Query.a().a(
                                            a.a(
                                                    a.a(b.a, (Object) "Voice Recorder"),
                                                    a.a(b.b, (Object) "application/vnd.google-apps.folder"),
                                                    a.a(b.c, false),
                                                    a.a(b.f, true))
                                    ).a());
                        }
                    }).a(new d<l>() {
                        @Override
                        public void a(l mds) {
                            boolean found = false;
                            // Only the first entry with md.c() false is used and later duplicates
                            // are ignored; if every entry has c() true, it counts as not found and
                            // a new folder is created.
                            if (mds.b() > 0) {
                                for (k md : mds) {
                                    if (!md.c()) {
                                        callback.onFileReady(md.a().b());
                                        found = true;
                                        break;
                                    }
                                }
                            }

                            if (!found) {
                                // The created folder gets the same name and folder MIME type the
                                // lookup searches for, so the next call finds it instead of
                                // creating another.
                                m folderMetadata = new m.a().b("Voice Recorder")
                                        .a("application/vnd.google-apps.folder")
                                        .a(true)
                                        .a();
                                // If the client was cleared in the meantime, neither callback
                                // method is called.
                                if (driveResourceClient != null)
                                    driveResourceClient.a((com.google.android.gms.drive.f) rootFolderTask.b(), folderMetadata)
                                            .a(new com.google.android.gms.b.c() {
                                                @Override
                                                public void a(Exception e) {
                                                    callback.onError(e.getMessage());
                                                }
                                            })
                                            .a(new d<com.google.android.gms.drive.f>() {
                                                @Override
                                                public void a(com.google.android.gms.drive.f folder) {
                                                    callback.onFileReady(folder);
                                                }
                                            });
                            }
                        }
                    }).a(new com.google.android.gms.b.c() {
                        @Override
                        public void a(Exception e) {
                            callback.onError(e.getMessage());
                        }
                    });
                }
            }
        }, new com.google.android.gms.b.c() {
            @Override
            public void a(Exception e) {
                callback.onError(e.getMessage());
            }
        });
    }

    /**
     * hasDriveAccount both checks the account and, on success, sets driveResourceClient, so the
     * callbacks that follow see a client. When it returns false, neither driveTask nor onFailure
     * runs.
     */
    protected void connectDrive(d<Void> driveTask, com.google.android.gms.b.c onFailure) {
        if (hasDriveAccount()) {
            com.google.android.gms.drive.a.a(this, com.google.android.gms.auth.api.signin.a.a(this)).a().a(driveTask).a(onFailure);
        }
    }

    protected void onConnectivityChanged(boolean connected) {
        // Runs a sync only when one is owed through force_sync, only on a change to connected, and
        // only with a usable account; hasDriveAccount also refreshes driveResourceClient first.
        if (AppPrefs.getBoolean("force_sync", false) && connected && hasDriveAccount()) {
            synchronizeFiles();
        }
    }

    /**
     * Hook called after a successful signOut, once driveResourceClient is null; empty by default.
     */
    protected void onSignedOut() {

    }

    /**
     * Called when a Drive sign-in completes. {@code connected} is true after the interactive
     * sign-in and false after a silent one.
     *
     * @param connected whether the interactive sign-in flow produced the account
     */
    protected void onDriveStateChanged(boolean connected) {

    }

    /**
     * Hook called when a sync ends with nothing to transfer or after all transfers; not called on
     * failure or after the activity is destroyed.
     */
    protected void onSyncFinished() {

    }

    /**
     * A failed interactive sign-in drops any owed sync, so later reconnects do not retry without
     * an account.
     */
    protected void onSignInFailed() {
        AppPrefs.setBoolean("force_sync", false);
    }

    /**
     * Called from onAccountsUpdated when the account is gone; it is separate from onSignInFailed,
     * so overriding one leaves the other unchanged.
     */
    protected void clearSyncFlag() {
        AppPrefs.setBoolean("force_sync", false);
    }

    /**
     * Canonical paths resolve ".." segments; the name passes only if its resolved parent is
     * exactly the record directory. E.g. "a.wav" has base as parent and gives true; "../a.wav" has
     * base's parent and gives false; "x/a.wav" gives false. A null name or an IOException gives
     * false.
     */
    private static boolean isInRecordDirectory(String name) {
        if (name == null) return false;
        try {
            File base = new File(String.valueOf(FileUtils.getRecordDirectory())).getCanonicalFile();
            File target = new File(base, name).getCanonicalFile();
            return base.equals(target.getParentFile());
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * onFileReady receives the folder; onError receives the failure message, which every caller
     * here turns into abortSync.
     */
    private interface DriveFileCallback {
        void onFileReady(com.google.android.gms.drive.f folder);

        void onError(String reason);
    }
}
