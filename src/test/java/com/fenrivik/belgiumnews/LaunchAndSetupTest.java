/*
 * Drives the app's first four jobs under Robolectric: StartupActivity's routing on stored data,
 * the splash headline and daily ad-key refresh, the country spinner and the newspaper checklist.
 * Each test starts a ContentServer over a fresh temporary folder, writes the files it needs there
 * with AppHost.put at host-and-path names, and seeds the database and Settings directly. The
 * shared helpers seed, feed, intent and next come from MainScreensTest. tearDown puts back the
 * global state the tests change: the spinner property, the default locale, the night mode and the
 * static interstitial.
 */
package com.fenrivik.belgiumnews;

import static com.fenrivik.belgiumnews.MainScreensTest.feed;
import static com.fenrivik.belgiumnews.MainScreensTest.intent;
import static com.fenrivik.belgiumnews.MainScreensTest.next;
import static com.fenrivik.belgiumnews.MainScreensTest.seed;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.app.AppCompatDelegate;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.fenrivik.belgiumnews.Model.Country;
import com.fenrivik.belgiumnews.Model.Site;
import com.fenrivik.belgiumnews.Model.Utitlites;
import com.fenrivik.belgiumnews.database.DatabaseHelper;
import com.thefinestartist.finestwebview.FinestWebViewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.Date;
import java.util.List;
import java.util.Locale;

import contentserver.ContentServer;

/** Jobs 1-4: launch routing, splash, country choice and newspaper choice. */
@RunWith(RobolectricTestRunner.class)
public class LaunchAndSetupTest {
    /**
     * A fresh folder for each test, so files written by one test never reach the next; setUp
     * serves content from its root.
     */
    @Rule
    public TemporaryFolder data = new TemporaryFolder();
    private ContentServer server;
    private DatabaseHelper db;
    private Settings settings;
    /**
     * Captured before any test changes the default locale, so tearDown can restore it after the
     * language setting switches it to French in the launch test.
     */
    private final Locale locale = Locale.getDefault();

    @Before
    public void setUp() throws Exception {
        server = ContentServer.start(data.getRoot());
        db = new DatabaseHelper(RuntimeEnvironment.getApplication());
        settings = new Settings(RuntimeEnvironment.getApplication());
        // Spinner selections as a device makes them (an empty list selects nothing).
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    @After
    public void tearDown() {
        server.stop();
        // Cleared so the real-selection behaviour does not carry into other test classes.
        System.clearProperty("robolectric.useRealSpinnerSelection");
        Locale.setDefault(locale);
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        // The interstitial is static, so a value loaded in one test would otherwise break the next
        // test's null checks.
        StartupActivity.mInterstitialAd = null;
    }

    /**
     * Returns the class name of the screen StartupActivity starts, or null if it starts none; each
     * call also counts as one app launch.
     */
    private String launchStartup() throws Exception {
        return next(AppHost.launch(intent(StartupActivity.class)));
    }

    @Test
    public void launchAppliesThemeAndLanguageCountsAndRoutesByStoredData() throws Exception {
        // Language choice 3 is expected to become the French locale, and dark-theme flag 1 night
        // mode YES, both applied during launch.
        settings.setChooseLanguage(3);
        settings.setDarkTheme(1);
        // With no site stored, the launch routes to country choice.
        assertEquals(SelectCountryActivity.class.getName(), launchStartup());
        assertEquals("fr", Locale.getDefault().getLanguage());
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());

        Site site = seed(db, "Daily", 1, "http://daily.example/rss.xml");
        // One site with a feed but no articles routes to the full main screen while full-layout
        // has not been set to 0.
        assertEquals(MainActivity.class.getName(), launchStartup());
        settings.setFullLayout(0);
        feed(db, site, "Read before", 1); // every stored article read: no splash
        // Compact layout with only read articles skips the splash and opens the compact screen.
        assertEquals(CompactSiteActivity.class.getName(), launchStartup());
        feed(db, site, "Headline", 0);
        // One unread article sends the launch through the splash instead.
        assertEquals(SplashScreenActivity.class.getName(), launchStartup());
        // Four launchStartup calls so far, one per routing check above, give a count of 4.
        assertEquals(4, settings.getLaunchAppCount());

        // The interstitial loads from the sixth launch (ad type 3), never with ads blocked.
        settings.setAdmobType(3);
        // Fifth launch, before the threshold, so no interstitial is created.
        launchStartup();
        assertNull(StartupActivity.mInterstitialAd);
        settings.setIsAdsBlocked(true);
        // Sixth launch reaches the threshold, but ads are blocked.
        launchStartup();
        assertNull(StartupActivity.mInterstitialAd);
        settings.setIsAdsBlocked(false);
        // Seventh launch with ads allowed, so the interstitial is now created.
        launchStartup();
        assertNotNull(StartupActivity.mInterstitialAd);
    }

    @Test
    public void splashShowsAnUnreadHeadlineRefreshesAdKeysOnceADayThenOpensTheMainScreen() throws Exception {
        Site site = seed(db, "Daily", 1, "http://daily.example/rss.xml");
        // Nine read articles plus one unread leave the unread one as the only possible headline.
        for (int i = 0; i < 9; i++) {
            feed(db, site, "Read news " + i, 1); // the only unread one is the headline
        }
        feed(db, site, "Fresh news", 0);
        // The six semicolon-separated fields are expected to land in the native key, native app
        // id, AdMob key, interstitial key, interstitial app id and ad type settings, in that
        // order, as keys() reads them back.
        AppHost.put(data.getRoot(), "newsdata.example/admobkey_native.txt", "n1;na1;b1;i1;ia1;3");
        Activity splash = AppHost.launch(intent(SplashScreenActivity.class));
        // The headline shows the site name in brackets followed by the article title.
        assertEquals("[Daily] Fresh news", ((TextView) splash.findViewById(R.id.txtInstructionText)).getText().toString());
        assertEquals(MainActivity.class.getName(), next(splash));
        // The first splash of the day fetched the remote keys and stored them.
        assertEquals("n1 na1 b1 i1 ia1 3", keys());

        // New remote keys with ad type 1; with compact layout set, the splash now continues to the
        // compact screen.
        AppHost.put(data.getRoot(), "newsdata.example/admobkey_native.txt", "n2;na2;b2;i2;ia2;1");
        settings.setFullLayout(0);
        splash = AppHost.launch(intent(SplashScreenActivity.class));
        assertEquals(CompactSiteActivity.class.getName(), next(splash));
        assertEquals("same day: kept", "n1 na1 b1 i1 ia1 3", keys());
        // Moving the check date back one day (86400000 ms = 24 h) makes the next splash fetch
        // again, so the second set of keys replaces the first.
        settings.setAdMobCheckDate(Utitlites.ConvertDateToLong(new Date(System.currentTimeMillis() - 86400000L)));
        assertEquals(CompactSiteActivity.class.getName(), next(AppHost.launch(intent(SplashScreenActivity.class))));
        assertEquals("n2 na2 b2 i2 ia2 1", keys());

        // A tap opens the headline in the web view, and the main screen follows on return.
        ActivityController<SplashScreenActivity> tapped = Robolectric.buildActivity(SplashScreenActivity.class).setup();
        // Built with setup() so the test keeps the controller and can drive the lifecycle
        // afterwards.
        tapped.get().findViewById(R.id.instructionLayout).performClick();
        AppHost.settle();
        // getNextStartedActivity removes the intent it returns, so the next() call below sees only
        // later starts.
        Intent web = shadowOf(tapped.get()).getNextStartedActivity();
        assertEquals(FinestWebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("Fresh news", web.getStringExtra("title"));
        // While the web view is open, the splash starts nothing else.
        assertNull(next(tapped.get()));
        // Coming back from the web view (stop, restart, start) is what sends the splash on to the
        // compact screen chosen earlier.
        tapped.pause().stop().restart().start();
        assertEquals(CompactSiteActivity.class.getName(), next(tapped.get()));
    }

    /**
     * Joins the six stored ad settings with spaces, in the order the remote file lists them, so
     * one string compare checks all of them.
     */
    private String keys() {
        return settings.getAdmobNativeKey() + " " + settings.getAdmobNativeAppIDKey() + " " + settings.getAdMobKey()
                + " " + settings.getAdmobInterestialKey() + " " + settings.getAdmobInterestialAppIDKey()
                + " " + settings.getAdmobType();
    }

    @Test
    public void countryListShowsFlagsAndNextCarriesTheChosenCode() throws Exception {
        // Three entries in CODE-Name form; the third, whose text holds a second hyphen, is
        // expected to be left out, so the spinner shows two rows.
        AppHost.put(data.getRoot(), "newsdata.example/list.txt", "BE-Belgium;NL-Netherlands;BA-Bosnia-Herzegovina");
        // Only NL gets a flag image, so row 1 should have a drawable and row 0 none.
        AppHost.put(data.getRoot(), "newsdata.example/NL/NL.png", AppHost.png(Color.RED));
        ActivityController<SelectCountryActivity> controller =
                Robolectric.buildActivity(SelectCountryActivity.class, intent(SelectCountryActivity.class)).setup();
        AppHost.settle();
        Activity choose = controller.get();
        Spinner spinner = choose.findViewById(R.id.spinnerCountry);
        assertEquals(2, spinner.getCount());
        assertEquals("BE", ((Country) spinner.getSelectedItem()).getCountryCode());
        spinner.setSelection(1);
        AppHost.settle();
        assertNotNull(((ImageView) spinner.getAdapter().getView(1, null, spinner).findViewById(R.id.imageFlag)).getDrawable());
        assertNull(((ImageView) spinner.getAdapter().getView(0, null, spinner).findViewById(R.id.imageFlag)).getDrawable());

        // recreate() rebuilds the activity as a configuration change does, and the NL selection
        // must survive it.
        choose = controller.recreate().get(); // the phone is turned
        AppHost.settle();
        assertEquals("NL", ((Country) ((Spinner) choose.findViewById(R.id.spinnerCountry)).getSelectedItem()).getCountryCode());
        choose.findViewById(R.id.btNext).performClick();
        // Next passes the selected country code to the newspaper screen as the COUNTRY_CODE extra.
        Intent newspapers = shadowOf(choose).getNextStartedActivity();
        assertEquals(SelectNewspapersActivity.class.getName(), newspapers.getComponent().getClassName());
        assertEquals("NL", newspapers.getStringExtra("COUNTRY_CODE"));

        // Turned again while the list still loads: the loading dialog goes with its screen.
        ShadowPausedAsyncTask.overrideExecutor(task -> { });
        // The no-op executor keeps the list-loading task from ever running, so the recreated
        // screen's dialog stays showing until that screen is recreated again, which must dismiss
        // it.
        ProgressDialog loading = controller.recreate().get().mDialog;
        assertTrue(loading.isShowing());
        controller.recreate();
        assertFalse(loading.isShowing());
    }

    @Test
    public void noCountryListDisablesNext() throws Exception {
        // No list.txt is served in this test, so there is nothing to choose and Next starts
        // disabled.
        Activity choose = AppHost.launch(intent(SelectCountryActivity.class));
        assertFalse(choose.findViewById(R.id.btNext).isEnabled());
    }

    @Test
    public void newspapersAreDecodedChosenAndStoredWithTheirFeeds() throws Exception {
        // With no database.txt for BE the load fails, yet the dialog must still close and Next
        // must say that nothing was chosen.
        Activity missing = AppHost.launch(intent(SelectNewspapersActivity.class).putExtra("COUNTRY_CODE", "BE"));
        assertFalse("no list: the loading dialog closes", ((SelectNewspapersActivity) missing).mDialog.isShowing());
        missing.findViewById(R.id.btNext).performClick();
        assertEquals("No newspaper", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        // The single quotes are swapped for double quotes to form JSON. 'Gone' has modify 2, which
        // the list is expected to leave out, and 'Daily' is a non-leaf site carrying two feeds.
        AppHost.put(data.getRoot(), "newsdata.example/BE/database.txt", AppHost.database((
                "{'version':4,'sites':[{'name':'Daily','url':'http://daily.example/','is_default':1,'modify':0,"
                        + "'isLeaf':0,'feeds':[{'name':'Top','url':'http://daily.example/top.xml'},"
                        + "{'name':'Sport','url':'http://daily.example/sport.xml'}]},"
                        + "{'name':'Weekly','url':'http://weekly.example/atom.xml','is_default':1,'modify':0,'isLeaf':1},"
                        + "{'name':'Gone','url':'http://gone.example/','is_default':1,'modify':2,'isLeaf':1}]}")
                .replace('\'', '"')));
        // A favicon image served at the favicon path, which ends up stored as the chosen site's
        // icon.
        AppHost.put(data.getRoot(), "www.google.com/s2/favicons", AppHost.png(Color.BLUE));
        // The hot-trend reply is a quoted string holding the URL and its query, joined by '*?'.
        AppHost.put(data.getRoot(), "hottrend.example/api/HotTopic/Hotrend/Param/BE",
                "\"http://hottrend.example/api/HotTopic/Hotrend/BE*?hl=en&gl=BE\"");
        Activity choose = AppHost.launch(intent(SelectNewspapersActivity.class).putExtra("COUNTRY_CODE", "BE"));
        ListView list = choose.findViewById(R.id.listViewNewspapers);
        // Three sites in the file minus the modify-2 entry leave two rows.
        assertEquals(2, list.getCount());
        assertEquals("Weekly", ((TextView) list.getChildAt(1).findViewById(R.id.txtNewspapers)).getText().toString());

        // Uncheck-all clears every row, so Next shows the 'No newspaper' alert and starts no
        // screen.
        choose.findViewById(R.id.cbBoxUn).performClick();
        AppHost.settle();
        assertFalse(((CheckBox) list.getChildAt(0).findViewById(R.id.cbBox)).isChecked());
        choose.findViewById(R.id.btNext).performClick();
        AppHost.settle();
        AlertDialog none = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("No newspaper", shadowOf(none).getTitle().toString());
        assertNull(next(choose));

        choose.findViewById(R.id.cbBoxAll).performClick();
        AppHost.settle();
        // After check-all, tapping row 1 unchecks Weekly and leaves only Daily selected.
        list.getChildAt(1).findViewById(R.id.cbBox).performClick();
        choose.findViewById(R.id.btNext).performClick();
        AppHost.settle();
        List<Site> sites = db.getAllSite();
        // Only Daily is stored, with its icon and both of its feeds, Top and Sport.
        assertEquals(1, sites.size());
        assertEquals("Daily", sites.get(0).GetSiteName());
        assertNotNull(sites.get(0).GetIconArray());
        assertEquals(2, db.getSiteItemsBySiteID(sites.get(0).getID()).size());
        assertEquals("BE", settings.getCountryCodeSelected());
        assertEquals(4, settings.getDatabaseVersion());
        // The hot-trend string is split at '*': the part before it becomes the URL, and the part
        // after '?' becomes the parameter string.
        assertEquals("http://hottrend.example/api/HotTopic/Hotrend/BE", settings.getHotTrendURLNew());
        assertEquals("hl=en&gl=BE", settings.getHotTopicParamURL());
        // Saving ends this screen and opens the full main screen.
        assertEquals(MainActivity.class.getName(), next(choose));
        assertTrue(choose.isFinishing());
    }
}
