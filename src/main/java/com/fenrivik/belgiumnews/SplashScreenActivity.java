/*
 * Shows one randomly chosen stored headline, prefixed with its site name, while a background task
 * refreshes the ad unit keys. When the task finishes, the screen moves on to the compact or full
 * site list, depending on the layout setting. The task either downloads a semicolon-separated key
 * list and writes each key into Settings, or, when no refresh is due, just waits two seconds. Its
 * onPostExecute starts the next screen. Tapping the headline opens it in FinestWebView and cancels
 * the task, so onStart does the routing instead once the user comes back.
 */
package com.fenrivik.belgiumnews;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenrivik.belgiumnews.Model.FeedData;
import com.fenrivik.belgiumnews.Model.Site;
import com.fenrivik.belgiumnews.Model.Utitlites;
import com.fenrivik.belgiumnews.database.DatabaseHelper;
import com.thefinestartist.finestwebview.FinestWebView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;
import java.util.List;
import java.util.Random;

public class SplashScreenActivity extends AppCompatActivity {
    DatabaseHelper databaseHelper;
    String earned;
    String now_playing;
    Settings settings;
    /**
     * Set when the headline is tapped. onStart reads it on return from the web view, because the
     * cancelled task no longer starts the next screen.
     */
    boolean startFromFinestWebView = false;
    /**
     * Last key check time, read from Settings in onCreate. Zero means no check was ever stored,
     * which forces a download in doInBackground.
     */
    long loadTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splashscreen);
        final PrefetchData prefetchData = new PrefetchData();
        databaseHelper = new DatabaseHelper(this);
        settings = new Settings(this);

        List<FeedData> listFeed = databaseHelper.getFeedForSplashScreen();
        // nextInt needs a positive bound, so this relies on at least one stored splash feed.
        // StartupActivity only opens this screen when that count is above zero.
        int index = new Random().nextInt(listFeed.size());
        final FeedData feed = listFeed.get(index);
        int siteID = feed.getSiteID();
        Site site = databaseHelper.getSiteByID(siteID);
        String siteName = site.GetSiteName();
        // Falls back to a fixed label when the site row has no name, giving for example "[Hot
        // Trend] Some title".
        if (siteName==null){
            siteName = "Hot Trend";
        }
        String instructionText = "["+siteName+"] " +feed.getTitle();

        TextView txtInstructionText = (TextView) findViewById(R.id.txtInstructionText);
        txtInstructionText.setText(instructionText);
        // Five points above the user's text size, e.g. a setting of 14 gives 19.
        txtInstructionText.setTextSize(settings.getTextSize()+5);

        // Read before execute because doInBackground compares the current time against it.
        loadTime = settings.getAdMobCheckDate();
        prefetchData.execute();

        LinearLayout viewLayout = (LinearLayout) findViewById(R.id.instructionLayout);
        viewLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new FinestWebView.Builder(getApplicationContext()).titleDefault(feed.getTitle()).show(feed.getLink());
                // cancel(true) keeps onPostExecute from running, so the task cannot open the site
                // list behind the web view. The flag below hands that job to onStart.
                prefetchData.cancel(true);
                startFromFinestWebView = true;
            }
        });
    }

    @Override
    protected void onStart() {
        // Also runs on the first start, when the flag is still false and nothing happens here.
        // Only after the web view closes does it route on and finish.
        if (startFromFinestWebView){
            Class<?> cls;
            // A layout value of 0 selects the compact list; any other value selects MainActivity.
            if (settings.getFullLayout()==0){
                cls = CompactSiteActivity.class;
            } else {
                cls = MainActivity.class;
            }
            Intent intent = new Intent(SplashScreenActivity.this, cls);
            startActivity(intent);
            this.finish();
        }
        super.onStart();
    }

    private class PrefetchData extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        protected Void doInBackground(Void... arg0) {
            String nativeAdmobKey = getResources().getString(R.string.native_admob_unit_id);
            String nativeAdmobAppKey = getResources().getString(R.string.native_admob_app_id);
            String adMobKey = getResources().getString(R.string.banner_ad_unit_id);
            String interestialAdMobKey = getResources().getString(R.string.interestial_admob_unit_id);
            String interestialAdMobAppKey = getResources().getString(R.string.interestial_admob_app_id);

            int adType;

            HttpURLConnection urlConnection = null;
            try {
                Date now = new Date();
                // Downloads keys when no check was ever stored (0) or when the Utitlites
                // comparison of now against the stored time returns true. Otherwise it only waits.
                if (loadTime==0 || Utitlites.CompareTwoDateTime_UpdateData_CheckAdmobKey(now, String.valueOf(loadTime))){
                    // With ads blocked the download is skipped, but the check date below is still
                    // renewed.
                    if (!settings.getIsAdsBlocked()){
                        URL url = new URL(getResources().getString(R.string.country_list_url) + "admobkey_native.txt");
                        urlConnection = (HttpURLConnection) url.openConnection();
                        urlConnection.connect();
                        String response = Utitlites.convertStreamToString(urlConnection.getInputStream());
                        // Fields in order: native unit, native app ID, banner unit, interstitial
                        // unit, interstitial app ID, and the integer ad type. A reply with fewer
                        // than six fields, or a non-numeric sixth one, throws before any Settings
                        // write. In that case the stored keys stay as they were, the check date is
                        // not renewed, and the next launch tries again.
                        String[] keys = response.split(";");
                        nativeAdmobKey = keys[0];
                        nativeAdmobAppKey = keys[1];
                        adMobKey = keys[2];
                        interestialAdMobKey = keys[3];
                        interestialAdMobAppKey = keys[4];
                        adType = Integer.parseInt(keys[5]);
                        settings.setAdmobNativeKey(nativeAdmobKey);
                        settings.setAdmobNativeAppIDKey(nativeAdmobAppKey);
                        settings.setAdMobKey(adMobKey);
                        settings.setAdmobInterestialAppIDKey(interestialAdMobAppKey);
                        settings.setAdmobInterestialKey(interestialAdMobKey);
                        settings.setAdmobType(adType);
                    }
                    // A new local holding the current time as a long. It is persisted, while the
                    // field keeps the value read in onCreate.
                    long loadTime = Utitlites.ConvertDateToLong(new Date());
                    settings.setAdMobCheckDate(loadTime);
                } else {
                    // nothing to load, keep the splash screen visible for a while
                    try {
                        // Two seconds, so the headline stays readable before onPostExecute moves
                        // on.
                        Thread.sleep(2000);
                    } catch (Exception e) {
                        Log.e("DB", String.valueOf(e.getMessage()));
                    }
                }
            } catch (Exception e) {
            } finally {
                // Runs after success and after any caught exception alike, closing the connection
                // whenever one was opened.
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            Class<?> cls;
            // Same routing as onStart. finish afterwards keeps the splash off the back stack.
            if (settings.getFullLayout()==0){
                cls = CompactSiteActivity.class;
            } else {
                cls = MainActivity.class;
            }
            Intent intent = new Intent(SplashScreenActivity.this, cls);
            startActivity(intent);
            SplashScreenActivity.this.finish();
        }
    }
}
