/*
 * Shows the settings screen and runs each action it offers. The PIN switch mirrors the stored
 * passcode. It is set from Passcode.hasPasscode in onCreate, unchecked after clearing, and
 * rechecked in onActivityResult once CreatePin, launched with request code 13, has stored a
 * passcode. Preference rows share one click handler, which dispatches on the view id to sharing,
 * store listings, the about dialog or the privacy page. The options menu adds a restore-defaults
 * action and Up navigation. The two dialog fields are built on first use and reused afterwards.
 */
package com.melsara.voicerecord.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.melsara.voicerecord.R;
import com.melsara.voicerecord.util.AppPrefs;
import com.melsara.voicerecord.util.AppPrefs.PrefKeys;
import com.melsara.voicerecord.util.Passcode;
import com.yarolegovich.a.e;

/**
 * Activity to manage recording settings and
 * app global settings.
 */
public class Settings extends BaseActivity {

    /**
     * Reflects whether a passcode is stored; the code here sets it after each change instead of
     * reading the user's toggle.
     */
    @BindView(R.id.sc_pin_protection)
    SwitchCompat mScPinProtection;

    @BindView(R.id.toolbar)
    Toolbar mToolbar;

    /**
     * Built on first use and kept for the activity's lifetime, so later requests reuse the same
     * dialog.
     */
    private Dialog restoreDialog;
    private Dialog aboutDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        setupToolbar();

        // The initial state comes from the stored passcode, so reopening the screen shows the
        // current protection state.
        mScPinProtection.setChecked(Passcode.hasPasscode());
    }

    private void setupToolbar() {
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @OnClick({R.id.pref_more_apps, R.id.pref_rate_app, R.id.pref_share_app, R.id.pref_about_app,
            R.id.privacy_policy_pref, R.id.pref_pin_protection})
    void onClick(View view) {

        // One handler serves every row listed in the annotation, and each of those ids has its own
        // case.
        switch (view.getId()) {

            case R.id.pref_pin_protection:
                // With a passcode present, a tap asks before clearing it, and choosing no leaves
                // both the passcode and the switch unchanged. Without one, the PIN is created in
                // another activity and the switch is updated on return.
                if (Passcode.hasPasscode()) {
                    new AlertDialog.Builder(this)
                            .setTitle(R.string.confirm)
                            .setMessage(R.string.msg_stop_password)
                            .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The passcode is cleared before unchecking, so the switch
                                    // agrees with what hasPasscode now reports.
                                    Passcode.clearPasscode();
                                    mScPinProtection.setChecked(false);
                                }
                            }).setNegativeButton(R.string.no, null)
                            .show();
                } else {
                    // 13: request code for creating a PIN
                    startActivityForResult(new Intent(this, CreatePin.class), 13);
                }
                break;

            case R.id.pref_share_app:

                String appName = getString(R.string.app_name);
                // The link is built from this app's own package name, so it matches whatever
                // package the app is installed under.
                String shareText = "Hey check out my app at: https://play.google.com/store/apps/details?id=" + getPackageName();
                Intent shareIntent = new Intent(Intent.ACTION_SEND)
                        .putExtra(Intent.EXTRA_SUBJECT, appName)
                        .putExtra(Intent.EXTRA_TEXT, shareText)
                        .setType("text/plain");
                // A chooser lets the user pick the receiving app each time instead of a remembered
                // default.
                startActivity(Intent.createChooser(shareIntent, getString(R.string.share_to)));
                break;

            case R.id.pref_rate_app:
                // Passing this app's package opens its own listing, where it can be rated.
                openStoreListing(getPackageName());
                break;

            case R.id.pref_more_apps:
                // Null selects the developer page instead of a single app's listing.
                openStoreListing(null);
                break;

            case R.id.pref_about_app:
                showAboutDialog();
                break;

            case R.id.privacy_policy_pref:
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://app-policy.example/privacy")));
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 13:
                // Success is judged by whether a passcode now exists, not by resultCode, so
                // backing out of CreatePin leaves the switch off.
                if (Passcode.hasPasscode()) {
                    mScPinProtection.setChecked(true);
                }
                break;
        }
    }

    /**
     * Opens the store page of the given package, or the developer page when
     * the package name is null; falls back to the web store if no market app handles it.
     */
    private void openStoreListing(String packageName) {
        try {
            // A market URI needs an installed store app. If nothing handles it, startActivity
            // throws and the catch opens the same listing as a web page. Rating, for example,
            // gives details?id= followed by this app's package in both forms.
            Uri packageUri = Uri.parse(packageName == null ? "market://developer?id=Example%20Studio"
                    : "market://details?id=" + packageName);
            startActivity(new Intent(Intent.ACTION_VIEW, packageUri));

        } catch (Exception notFoundEx) {
            Uri webUri = Uri.parse(packageName == null ? "https://play.google.com/store/apps/developer?id=Example%20Studio"
                    : "https://play.google.com/store/apps/details?id=" + packageName);
            startActivity(new Intent(Intent.ACTION_VIEW, webUri));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_settings, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Recognised items report true; anything else takes the superclass's answer.
        boolean isOptionSelected = true;
        switch (item.getItemId()) {
            case R.id.action_restore_settings:
                showRestoreDefaultsDialog();
                break;

            case android.R.id.home:
                // Up finishes this activity, returning to whichever screen started it.
                finish();
                break;
            default:
                isOptionSelected = super.onOptionsItemSelected(item);
        }
        return isOptionSelected;
    }

    private void showRestoreDefaultsDialog() {
        if (restoreDialog == null) {
            restoreDialog = new e(this)
                    .c(R.drawable.ic_dialog_info)
                    .b(R.string.confirm)
                    .a(R.string.msg_confirm_restore_default_settings)
                    .a(R.string.ok, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Only these six keys are removed, and all other preferences are left
                            // as they are.
                            AppPrefs.removeKeys(PrefKeys.audioSource, PrefKeys.audioChannel, PrefKeys.audioSampleRate,
                                    PrefKeys.audioFormat, PrefKeys.audioBitRate, PrefKeys.showNotification);

                            // Finishing and restarting with the same intent rebuilds the screen,
                            // so its controls show the restored defaults.
                            finish();
                            startActivity(getIntent());
                        }
                    })
                    .b(R.string.no, null)
                    .b();

        } else {
            restoreDialog.show();
        }
    }

    private void showAboutDialog() {
        if (aboutDialog == null) {
            // Builder.show() returns a dialog that is already showing, so its layout is in place
            // and the lookups below can find the inner views.
            aboutDialog = new AlertDialog.Builder(this)
                    .setView(R.layout.dialog_about_app)
                    .setPositiveButton(R.string.ok, null)
                    .show();

            TextView version = aboutDialog.findViewById(R.id.app_version);
            TextView moreApps = aboutDialog.findViewById(R.id.new_apps);
            TextView copyright = aboutDialog.findViewById(R.id.copyright);

            version.setText(getString(R.string.version) + " 1.5.6");
            copyright.setText(getString(R.string.app_name) + ", " + getString(R.string.copyright));

            // OR-ing in the underline flag keeps the existing paint flags and makes the text look
            // like a link.
            moreApps.setPaintFlags(moreApps.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            moreApps.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openStoreListing(null);
                }
            });
        } else {
            // Later calls reshow the cached dialog, so the texts and listener set above are
            // applied only once.
            aboutDialog.show();
        }
    }
}
