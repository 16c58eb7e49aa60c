/*
 * Settings screen for automatic downloads, built from the download_settings preference XML. The
 * auto_download switch enables or disables the five dependent preferences and sets or cancels the
 * SampleAlarmReceiver alarm. Changing the interval saves it and reschedules the alarm. The detail
 * entry opens the per-site list, and onPostCreate adds a toolbar whose back button closes the
 * screen.
 */
package com.fenrivik.belgiumnews;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

public class DownloadSettingActivity extends PreferenceActivity
{
    private PendingIntent pendingIntent;
    SampleAlarmReceiver alarm = new SampleAlarmReceiver();
    Activity activity;

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.download_settings);
        activity = this;

        final Settings settings = new Settings(this);
        // The dependent preferences are first enabled or disabled from the stored value, which is
        // false if it was never set, so the screen matches the switch before any change.
        Preference autoDownloadPref = getPreferenceManager().findPreference("auto_download");
        if (!autoDownloadPref.getSharedPreferences().getBoolean("auto_download", false))
        {
            getPreferenceScreen().findPreference("detail_download").setEnabled(false);
            getPreferenceScreen().findPreference("DownloadInterval").setEnabled(false);
            getPreferenceScreen().findPreference("WifiOnly").setEnabled(false);
            getPreferenceScreen().findPreference("Vibration").setEnabled(false);
            getPreferenceScreen().findPreference("PlaySound").setEnabled(false);
        }
        else
        {
            getPreferenceScreen().findPreference("detail_download").setEnabled(true);
            getPreferenceScreen().findPreference("DownloadInterval").setEnabled(true);
            getPreferenceScreen().findPreference("WifiOnly").setEnabled(true);
            getPreferenceScreen().findPreference("Vibration").setEnabled(true);
            getPreferenceScreen().findPreference("PlaySound").setEnabled(true);
        }

        autoDownloadPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
        {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue)
            {
                // The change listener runs before the new value is stored, so it uses newValue and
                // not the shared preference.
                if(((Boolean) newValue))
                {
                    alarm.setAlarm(activity);
                    getPreferenceScreen().findPreference("detail_download").setEnabled(true);
                    getPreferenceScreen().findPreference("DownloadInterval").setEnabled(true);
                    getPreferenceScreen().findPreference("WifiOnly").setEnabled(true);
                    getPreferenceScreen().findPreference("Vibration").setEnabled(true);
                    getPreferenceScreen().findPreference("PlaySound").setEnabled(true);
                }
                else
                {
                    getPreferenceScreen().findPreference("detail_download").setEnabled(false);
                    getPreferenceScreen().findPreference("DownloadInterval").setEnabled(false);
                    getPreferenceScreen().findPreference("WifiOnly").setEnabled(false);
                    getPreferenceScreen().findPreference("Vibration").setEnabled(false);
                    getPreferenceScreen().findPreference("PlaySound").setEnabled(false);
                    // Turning auto-download off cancels the scheduled alarm; turning it on above
                    // sets it.
                    alarm.cancelAlarm(activity);
                }
                return true;
            }
        });


        Preference detailDownPref = getPreferenceManager().findPreference("detail_download");
        // Opens AutoDownloadSiteListActivity, where the user picks which sites are downloaded.
        detailDownPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
        {
            @Override
            public boolean onPreferenceClick(Preference arg0)
            {
                Intent startDetailSiteSetting = new Intent(activity, AutoDownloadSiteListActivity.class);
                startActivity(startDetailSiteSetting);

                return true;
            }
        });

        Preference intervalPref = getPreferenceManager().findPreference("DownloadInterval");
        intervalPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
        {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue)
            {
                // The list value arrives as a string; a value that is not an integer makes
                // parseInt throw.
                int time = Integer.parseInt(newValue.toString());
                settings.setIntervalTimer(time);
                // Cancelling first means setAlarm schedules the new interval.
                alarm.cancelAlarm(activity);
                alarm.setAlarm(activity);
                return true;
            }
        });

        intervalPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
        {

            @Override
            public boolean onPreferenceClick(Preference arg0)
            {

                return true;
            }
        });
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState)
    {
        super.onPostCreate(savedInstanceState);

        // Walks up three parents from the preference list to its outer LinearLayout; this depends
        // on the system preference layout. The toolbar is then added there as the first child.
        LinearLayout root = (LinearLayout) findViewById(android.R.id.list).getParent().getParent().getParent();
        Toolbar bar;
        bar = (Toolbar) LayoutInflater.from(this).inflate(R.layout.settings_download_toolbar, root, false);
        root.addView(bar, 0); // insert at top
        bar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }


}
