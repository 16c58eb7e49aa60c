/*
 * Preference screen whose listeners copy each choice into Settings and apply it at once. A layout
 * change restarts into the matching site list, and a theme or language change sets night mode or
 * the locale. Other entries open system notification settings, download settings or billing, or
 * run cache-clearing tasks. The change listeners for layout, theme and language return false, so
 * the preference framework does not save those values itself; Settings holds them. The clearing
 * entries ask for confirmation first, and each confirming button runs a small task with a progress
 * dialog before and a toast after. onPostCreate adds a toolbar above the preference list.
 */
package com.fenrivik.belgiumnews;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.fenrivik.belgiumnews.Model.SiteItem;
import com.fenrivik.belgiumnews.database.DatabaseHelper;
import com.fenrivik.belgiumnews.util.AsyncTask;

import java.util.List;
import java.util.Locale;

public class UserSettingActivity extends PreferenceActivity {

    /**
     * Captured in onCreate and used as the Context by the nested listeners, dialogs and tasks.
     */
    Activity activity;
    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.user_settings);
        activity = this;
        // Final so the anonymous listeners below can capture it.
        final Settings settings = new Settings(this);

        getPreferenceManager().findPreference("FULL_LAYOUT_KEY").setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // The list entry's value arrives as a string. "1" opens MainActivity, "0" opens
                // CompactSiteActivity, and any other value only closes settings.
                if (newValue.equals("1")){
                    settings.setFullLayout(1);
                    Intent intent = new Intent(activity, MainActivity.class);
                    startActivity(intent);
                    UserSettingActivity.this.finish();
                } else if (newValue.equals("0")){
                    settings.setFullLayout(0);
                    Intent intent = new Intent(activity, CompactSiteActivity.class);
                    startActivity(intent);
                    UserSettingActivity.this.finish();
                }
                finish();
                // False stops the framework from saving the value; Settings already holds it.
                return false;
            }
        });
        getPreferenceManager().findPreference("DARK_THEME_KEY").setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // For 0 this applies MODE_NIGHT_AUTO directly. StartupActivity handles 0 with its
                // own power-save and hour rule at the next launch.
                if (newValue.equals("0")){
                    settings.setDarkTheme(0);
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_AUTO);
                } else if (newValue.equals("1")){
                    settings.setDarkTheme(1);
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                } else if (newValue.equals("2")){
                    settings.setDarkTheme(2);
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                }
                finish();
                return false;
            }
        });
        getPreferenceManager().findPreference("ChooseLanguage").setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // Starts as English, so a value outside 1 to 3 sets an English locale without
                // writing anything to Settings.
                String lang = "en";
                if (newValue.equals("1")){
                    settings.setChooseLanguage(1);
                    lang = "en";
                } else if (newValue.equals("2")){
                    settings.setChooseLanguage(2);
                    lang = "es";
                } else if (newValue.equals("3")){
                    settings.setChooseLanguage(3);
                    lang = "fr";
                }
                Locale myLocale = new Locale(lang);
                Locale.setDefault(myLocale);
                Configuration config = new Configuration();
                config.locale = myLocale;
                // Same locale steps StartupActivity runs at launch with the stored value, done
                // here so the choice applies without a restart.
                UserSettingActivity.this.getBaseContext().getResources().updateConfiguration(config, UserSettingActivity.this.getBaseContext().getResources().getDisplayMetrics());
                finish();
                return false;
            }
        });

        getPreferenceManager().findPreference("notification_setting_key").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = new Intent();
                // Opens the system page for this app's notifications. Both the app_package/app_uid
                // pair and the android.provider.extra.APP_PACKAGE extra are set, since platform
                // releases differ in which ones they read.
                intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
                intent.putExtra("app_package", UserSettingActivity.this.getPackageName());
                intent.putExtra("app_uid", getApplicationInfo().uid);
                intent.putExtra("android.provider.extra.APP_PACKAGE", UserSettingActivity.this.getPackageName());
                startActivity(intent);
                return false;
            }
        });
        getPreferenceManager().findPreference("clear_cached").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Three buttons: neutral clears feeds but keeps favorites, positive clears every
                // feed, and negative only closes the dialog.
                new AlertDialog.Builder(activity)
                        .setTitle(R.string.clear_cache)
                        .setMessage(R.string.clear_data_confirm)
                        .setNeutralButton(R.string.clear_cache_exclude_favorite, new DialogInterface.OnClickListener(){
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // The confirmation dialog closes right away, and the task's own
                                // progress dialog takes its place.
                                new MyClearCacheTask().execute();
                                dialog.dismiss();
                            }

                            // Declared inside this button's listener, so each button has its own
                            // task class; this one keeps favorites. It extends the project's
                            // util.AsyncTask, not android.os.AsyncTask.
                            class MyClearCacheTask extends AsyncTask<String, Void, Boolean> {
                                private ProgressDialog progressDialog;

                                @Override
                                protected void onPreExecute() {
                                    progressDialog = new ProgressDialog(activity);
                                    progressDialog.setMessage(getResources().getString(R.string.clearing_cache));
                                    // Back can dismiss the progress dialog. No cancel listener is
                                    // set, so dismissing it does not stop the task, and the toast
                                    // still appears.
                                    progressDialog.setCancelable(true);
                                    progressDialog.show();
                                }

                                @Override
                                protected Boolean doInBackground(String... params) {
                                    DatabaseHelper databaseHelper = new DatabaseHelper(activity);
                                    List<SiteItem> listSiteItem = databaseHelper.getAllSiteItem();
                                    // Every site item's loaded time is reset to 0 before feeds are
                                    // deleted, so no site keeps a load time for feeds that are
                                    // gone.
                                    for (SiteItem siteItem : listSiteItem){
                                        siteItem.setLoadedTime(0);
                                        databaseHelper.UpdateSiteItem(siteItem);
                                    }
                                    // Favorite feeds survive here; the positive button's task
                                    // calls DeleteAllFeeds instead.
                                    databaseHelper.DeleteAllExcludeFavoriteFeeds();
                                    return true;
                                }

                                @Override
                                protected void onPostExecute(Boolean aBoolean) {
                                    super.onPostExecute(aBoolean);
                                    Toast.makeText(activity, R.string.clear_data_success, Toast.LENGTH_SHORT).show();
                                    progressDialog.dismiss();
                                }
                            }
                        })
                        .setPositiveButton(R.string.clear_all, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                new MyClearCacheTask().execute();
                                dialog.dismiss();
                            }

                            // Same steps as the neutral button's task, except that every feed is
                            // deleted, favorites included.
                            class MyClearCacheTask extends AsyncTask<String, Void, Boolean> {
                                private ProgressDialog progressDialog;

                                @Override
                                protected void onPreExecute() {
                                    progressDialog = new ProgressDialog(activity);
                                    progressDialog.setMessage(getResources().getString(R.string.clearing_cache));
                                    progressDialog.setCancelable(true);
                                    progressDialog.show();
                                }

                                @Override
                                protected Boolean doInBackground(String... params) {
                                    DatabaseHelper databaseHelper = new DatabaseHelper(activity);
                                    List<SiteItem> listSiteItem = databaseHelper.getAllSiteItem();
                                    for (SiteItem siteItem : listSiteItem){
                                        siteItem.setLoadedTime(0);
                                        databaseHelper.UpdateSiteItem(siteItem);
                                    }
                                    databaseHelper.DeleteAllFeeds();
                                    return true;
                                }

                                @Override
                                protected void onPostExecute(Boolean aBoolean) {
                                    super.onPostExecute(aBoolean);
                                    Toast.makeText(activity, R.string.clear_data_success, Toast.LENGTH_SHORT).show();
                                    progressDialog.dismiss();
                                }
                            }
                        })
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                            }
                        })
                        .create().show();
                // True marks the click as handled.
                return true;
            }
        });
        getPreferenceManager().findPreference("clear_image").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                new AlertDialog.Builder(activity)
                        .setTitle(R.string.clear_image)
                        .setMessage(R.string.clear_image_confirm)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                new MyClearCacheTask().execute();
                                dialog.dismiss();
                            }

                            // Runs only DeleteAllImageFeeds; unlike the cache tasks, it leaves
                            // site load times untouched.
                            class MyClearCacheTask extends AsyncTask<String, Void, Boolean> {
                                private ProgressDialog progressDialog;

                                @Override
                                protected void onPreExecute() {
                                    progressDialog = new ProgressDialog(activity);
                                    progressDialog.setMessage(getResources().getString(R.string.clearing_image));
                                    progressDialog.setCancelable(true);
                                    progressDialog.show();
                                }

                                @Override
                                protected Boolean doInBackground(String... params) {
                                    DatabaseHelper databaseHelper = new DatabaseHelper(activity);
                                    databaseHelper.DeleteAllImageFeeds();
                                    return true;
                                }

                                @Override
                                protected void onPostExecute(Boolean aBoolean) {
                                    super.onPostExecute(aBoolean);
                                    Toast.makeText(activity, R.string.clear_image_success, Toast.LENGTH_SHORT).show();
                                    progressDialog.dismiss();
                                }
                            }
                        })
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                            }
                        })
                        .create().show();
                return true;
            }
        });
        getPreferenceManager().findPreference("download_background").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Opens a separate screen instead of a dialog; no value is read back here.
                Intent intent = new Intent(activity, DownloadSettingActivity.class);
                startActivity(intent);
                return true;
            }
        });

        Preference remove_ads = getPreferenceManager().findPreference("remove_ads");
        Preference adsPref = getPreferenceManager().findPreference("ads");

        // With ads already blocked, both entries are disabled and remove_ads gets no listener.
        // Otherwise a tap opens InAppBillingActivity.
        if (settings.getIsAdsBlocked()){
            adsPref.setEnabled(false);
            remove_ads.setEnabled(false);
        } else {
            remove_ads.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    Intent intent = new Intent(activity, InAppBillingActivity.class);
                    startActivity(intent);
                    return true;
                }
            });
        }

        getPreferenceManager().findPreference("extra_browser").setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                CheckBoxPreference checkboxPref = (CheckBoxPreference) findPreference("extra_browser");
                // A CheckBoxPreference delivers a Boolean, so this unboxing cast holds for this
                // key.
                boolean isChecked = (boolean) newValue;
                checkboxPref.setChecked(isChecked);
                settings.setIsExtralWebBrowser(isChecked);
                // setChecked and the Settings write already apply the value in both cases. The
                // return value only decides the framework's own follow-up, which runs when
                // checking and is skipped when unchecking.
                return isChecked;
            }
        });
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Climbs three parents from the preference list to the activity's root. The cast throws
        // ClassCastException if that ancestor is not a LinearLayout.
        LinearLayout root = (LinearLayout) findViewById(android.R.id.list).getParent().getParent().getParent();
        Toolbar bar = (Toolbar) LayoutInflater.from(this).inflate(R.layout.settings_toolbar, root, false);
        // Index 0 places the toolbar above the list.
        root.addView(bar, 0);
        bar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The navigation icon closes settings, as the back button does.
                finish();
            }
        });
    }
}
