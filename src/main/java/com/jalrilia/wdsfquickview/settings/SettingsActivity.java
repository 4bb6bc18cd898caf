/*
 * Hosts the app's preference screen and lets the user clear cached competitions or couples.
 * onCreate places MyPreferenceFragment in the content view, and the fragment loads the preference
 * XML and stores two of its preferences in static fields. onStart then reads those fields to
 * attach click listeners. Each listener opens a confirmation dialog whose positive button deletes
 * rows through the database providers, and finish always returns RESULT_OK to the caller.
 */
package com.jalrilia.wdsfquickview.settings;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import com.jalrilia.wdsfquickview.R;
import com.jalrilia.wdsfquickview.database.WDSFCompetitionsProvider;
import com.jalrilia.wdsfquickview.database.WDSFCouplesProvider;
import com.jalrilia.wdsfquickview.database.WDSF_Min2MagicProvider;

public class SettingsActivity extends PreferenceActivity implements
        SharedPreferences.OnSharedPreferenceChangeListener {

    public static final String RESULTS_LAST_UPDATE = "lastResultsUpdate";
    /**
     * Static and shared by every instance. The fragment's onCreate sets them and onStart reads
     * them, so onStart throws if they are still null.
     */
    private static Preference mCompetitionsPreference;
    private static Preference mCouplesPreference;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getFragmentManager().beginTransaction()
                .replace(android.R.id.content, new MyPreferenceFragment())
                .commit();
    }

    public static class MyPreferenceFragment extends PreferenceFragment
    {
        @Override
        public void onCreate(final Bundle savedInstanceState)
        {
            super.onCreate(savedInstanceState);
            // The XML must define the keys competitions_disk_usage and couples_disk_usage, or
            // findPreference leaves the fields null.
            addPreferencesFromResource(R.xml.wdfs_qv_preferences);
            mCompetitionsPreference = this.getPreferenceScreen().findPreference("competitions_disk_usage");
            mCouplesPreference = this.getPreferenceScreen().findPreference("couples_disk_usage");

        }
    }

    private static void openClearCompetitionsCacheDialog(final Context context) {
        AlertDialog.Builder confirmDialog = new AlertDialog.Builder(context);
        confirmDialog.setTitle(R.string.button_confirm_clear);
        confirmDialog.setNegativeButton(R.string.menu_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        // Clears the competition cache, logs the deleted count and resets both stored counters to
        // 0. Cancelling changes nothing.
        confirmDialog.setPositiveButton(R.string.menu_clear, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                int nbDeleted = 0;
                WDSFCompetitionsProvider wdsfCompetitionProvider = new WDSFCompetitionsProvider();
                nbDeleted = wdsfCompetitionProvider.clearCompetitionCache();
                Log.d("WDSF", "nbDeleted = " + nbDeleted);

                SharedPreferences.Editor editor_db = PreferenceManager.getDefaultSharedPreferences(context).edit();
                editor_db.putInt("AsUploadedLatest", 0);
                editor_db.putInt("AsUploadedFuture", 0);
                // apply commits to memory at once and to disk in the background, so the click
                // handler does not wait on storage.
                editor_db.apply();
            }
        });
        confirmDialog.setIcon(R.mipmap.ic_launcher);
        confirmDialog.show();
    }

    private static void openClearCouplesCacheDialog(final Context context) {
        AlertDialog.Builder confirmDialog = new AlertDialog.Builder(context);
        confirmDialog.setTitle(R.string.button_confirm_clear_couples);
        confirmDialog.setNegativeButton(R.string.menu_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        // Unlike the competitions dialog, this deletes through two providers and leaves the shared
        // preferences untouched. Each count is logged separately.
        confirmDialog.setPositiveButton(R.string.menu_clear, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                int nbDeleted = 0;
                WDSFCouplesProvider wdsfCouplesProvider = new WDSFCouplesProvider();
                nbDeleted = wdsfCouplesProvider.deleteCouples();
                Log.d("WDSF", "nbDeleted = " + nbDeleted);

                WDSF_Min2MagicProvider wdsfMin2MagicProvider = new WDSF_Min2MagicProvider();
                nbDeleted = wdsfMin2MagicProvider.deleteCouples();
                Log.d("WDSF", "nbDeleted = " + nbDeleted);

            }
        });
        confirmDialog.setIcon(R.mipmap.ic_launcher);
        confirmDialog.show();
    }

    @Override
    public void finish() {
        // Any close that goes through finish returns RESULT_OK with returnKey1 set to Done.
        Intent data = new Intent();

        // Pass relevant data back as a result
        data.putExtra("returnKey1", "Done");

        // Activity finished ok, return the data
        setResult(RESULT_OK, data); // set result code and bundle data for response
        super.finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_settings, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Both the Home/Up button and the close item finish the activity.
        int id = item.getItemId();

        // Home (Up) and the close menu item end the activity the same way. Other items return
        // false, so they are not consumed here.
        if (id == android.R.id.home || id == R.id.menu_close) {
            finish();
            return true;
        }

        return false;
    }

    @Override
    public void onStart(){
        super.onStart();
        // Listeners are set again on each start, and returning true marks the click as handled.
        // The dialog is built with the preference's own context.
        mCompetitionsPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                openClearCompetitionsCacheDialog(preference.getContext());
                return true;
            }
        });
        mCouplesPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                openClearCouplesCacheDialog(preference.getContext());
                return true;
            }
        });

    }


    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

    }
}
