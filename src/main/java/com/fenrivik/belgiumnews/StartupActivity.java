/*
 * Entry screen that applies the night-mode and language choices, counts the launch and may preload
 * an interstitial ad. It then forwards to the next screen and finishes without showing anything
 * itself. With no sites it goes to country selection; with sites and stored splash feeds it goes
 * to SplashScreenActivity. Otherwise the layout setting picks the compact or full site list. The
 * static settings and activity fields are filled in onCreate before showAdmobInterstitial reads
 * them, so that method depends on an earlier onCreate.
 */
package com.fenrivik.belgiumnews;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;

import com.fenrivik.belgiumnews.Model.Site;
import com.fenrivik.belgiumnews.database.DatabaseHelper;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class StartupActivity extends AppCompatActivity {
    static Settings settings;
    static Activity activity;
    /**
     * Public and static so other screens can reach the loaded ad. It stays null unless the
     * conditions in showAdmobInterstitial held at some launch.
     */
    public static InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        settings = new Settings(this);
        // Night mode is set before super.onCreate so this activity is created with it. Value 0
        // means automatic, 1 always dark and 2 always light; other values change nothing.
        switch (settings.getDarkTheme()){
            case 0:
                //if we are in battery saving mode
                Context context = getBaseContext();
                PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
                // Power save mode forces dark. The hour check below cannot undo that, since the
                // daytime branch only breaks out.
                if (pm.isPowerSaveMode()){
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                }
                //night hours also switch to night mode
                int hours = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
                // Hours 6 through 18 inclusive count as day and leave the mode alone. For example,
                // 18:59 is hour 18 and stays as it is, while 19:00 switches to dark.
                if (hours<=18 && hours >= 6){
                    break;
                }
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                break;
            case 1:
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                break;
            case 2:
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                break;
        }
        super.onCreate(savedInstanceState);
        if (settings.getNotification()){
            FirebaseMessaging.getInstance().subscribeToTopic("news");
        }

        DatabaseHelper databaseHelper = new DatabaseHelper(this);
        List<Site> listSite = databaseHelper.getAllSite();
        // Only the size is used, to decide whether the splash has a headline to show.
        int countFeed = databaseHelper.getFeedForSplashScreen().size();
        //count number of time user launch the app
        int count = settings.getLaunchAppCount();
        // Incremented and stored before showAdmobInterstitial runs. A stored count of 5 becomes 6,
        // so the > 5 test first passes on the sixth launch.
        count++;
        settings.setLaunchAppCount(count);

        // Must be assigned before the ad call, which builds the ad from this static reference.
        activity = this;
        showAdmobInterstitial();

        int language = settings.getChooseLanguage();

        Intent intent;
        // With no sites the user picks a country first. With sites but no unread stored feed the
        // splash is skipped, because it shows one.
        if (listSite.size() == 0) {
            intent = new Intent(this, SelectCountryActivity.class);
            settings.setChooseLanguage(language);
        }
        else {
            if (countFeed > 0){
                intent = new Intent(this, SplashScreenActivity.class);
            } else {
                Class<?> cls;
                if (settings.getFullLayout()==0){
                    cls = CompactSiteActivity.class;
                } else {
                    cls = MainActivity.class;
                }
                intent = new Intent(StartupActivity.this, cls);
            }
        }

        String lang = "en";
        // 1 and any unknown value give English, 2 Spanish and 3 French, the same mapping
        // UserSettingActivity uses.
        if (language==1){
            lang = "en";
        } else if (language==2){
            lang = "es";
        } else if (language==3){
            lang = "fr";
        }

        Locale myLocale = new Locale(lang);
        Locale.setDefault(myLocale);
        Configuration config = new Configuration();
        config.locale = myLocale;
        // The default locale and this context's resources are updated before the next screen is
        // started.
        this.getBaseContext().getResources().updateConfiguration(config, this.getBaseContext().getResources().getDisplayMetrics());
        startActivity(intent);
        this.finish();
    }

    public static void showAdmobInterstitial(){
        // All three must hold: ads not blocked, ad type 3 from the downloaded key list, and more
        // than five launches.
        if (!settings.getIsAdsBlocked() && settings.getAdmobType()==3 && settings.getLaunchAppCount()>5){
            MobileAds.initialize(activity, settings.getAdmobInterestialAppIDKey());
            MobileAds.setAppMuted(true);
            MobileAds.setAppVolume(0);
            mInterstitialAd = new InterstitialAd(activity);
            mInterstitialAd.setAdUnitId(settings.getAdmobInterestialKey());
            AdRequest adRequest = new AdRequest.Builder().build();
            mInterstitialAd.loadAd(adRequest);
        }
    }
}
