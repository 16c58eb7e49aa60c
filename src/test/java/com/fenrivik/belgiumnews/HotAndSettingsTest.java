/*
 * Robolectric tests for hot topics, hot trends, the settings screens, the download settings and
 * the alarm-driven background download. Each test starts a ContentServer over a fresh folder and
 * opens DatabaseHelper and Settings with country BE. AppHost.put stores answers under the host and
 * path the app requests. Tests launch activities through AppHost and tap rows and preferences with
 * tapRow and tapPreference, which settle after each click. They then check stored SiteItem and
 * FeedData rows, settings, alarms, notifications, the boot receiver state and started intents.
 * tearDown stops the server and undoes PaidBillingService.install.
 */
package com.fenrivik.belgiumnews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.SystemClock;
import android.os.Vibrator;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.widget.ListView;
import android.widget.TextView;

import com.android.vending.billing.PaidBillingService;
import com.fenrivik.belgiumnews.Model.FeedData;
import com.fenrivik.belgiumnews.Model.Site;
import com.fenrivik.belgiumnews.Model.SiteItem;
import com.fenrivik.belgiumnews.Model.Utitlites;
import com.fenrivik.belgiumnews.database.DatabaseHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import contentserver.ContentServer;

/** Jobs 14-18: hot topics, hot trends, settings, download settings and the background download. */
@RunWith(RobolectricTestRunner.class)
public class HotAndSettingsTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private final Context app = RuntimeEnvironment.getApplication();
    private File data;
    private ContentServer server;
    private DatabaseHelper db;
    /**
     * Created in setUp after the server, on the same application context as the screens.
     */
    private Settings settings;

    @Before
    public void setUp() throws Exception {
        data = tmp.newFolder();
        server = ContentServer.start(data);
        db = new DatabaseHelper(app);
        settings = new Settings(app);
        // BE ends up in the hot-topic request path (".../Image/BE") and prefixes trend page titles
        // ("[BE]Tennis").
        settings.setCountryCodeSelected("BE");
    }

    @After
    public void tearDown() {
        server.stop();
        // Undoes install so a paid answer from one test does not block ads in the next.
        PaidBillingService.reset();
    }

    @Test
    public void hotTopicsAreStoredListedWithImagesAndOpenAPagerOfGoogleNews() throws Exception {
        // Each entry is "name*image URL"; both topics are stored in this order, each with its
        // image.
        AppHost.put(data, "topics-feed.example/api/HotTopic/Image/BE",
                "[\"Energy*http://img.example/e.png\",\"Football*http://img.example/f.png\"]");
        AppHost.put(data, "img.example/e.png", AppHost.png(Color.RED));
        AppHost.put(data, "img.example/f.png", AppHost.png(Color.BLUE));
        // Every topic news search is answered with this one feed.
        AppHost.put(data, "news.google.com/rss/search", rss("Cup final", "New coach"));
        Activity main = AppHost.launch(new Intent(app, MainActivity.class));

        List<SiteItem> topics = db.getAllSiteItemByTopic();
        assertEquals("[Energy, Football]", names(topics));
        assertNotNull(topics.get(0).getSiteItemImageArray());
        // tab(main, false) is the hot topic tab, not the trend tab.
        ListView list = tab(main, false).listView;
        assertEquals("Football", ((TextView) list.getChildAt(1).findViewById(R.id.txtTopicName)).getText());

        // Tapping Football opens the topic pager on page 1 with both topics as pages, and the
        // drawer checks the same position.
        tapRow(list, 1);
        Activity detail = AppHost.follow(main);
        assertTrue(detail instanceof DetailHotTopicActivity);
        ViewPager pager = (ViewPager) detail.findViewById(R.id.pager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        assertEquals("Football", pager.getAdapter().getPageTitle(1));
        int football = topics.get(1).getID();
        // The opened topic's news is downloaded and stored under its SiteItem, with descriptions
        // from the rss helper ("About Cup final").
        assertEquals("[Cup final, New coach]", titles(db.getFeedDatabySiteItemID(football)));
        assertEquals("About Cup final", db.getFeedDatabySiteItemID(football).get(0).getDescription());
        assertEquals("drawer on the shown topic", 1,
                ((ListView) detail.findViewById(R.id.list_slidermenu)).getCheckedItemPosition());
        Fragment page = ((AppCompatActivity) detail).getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager + ":1");
        assertEquals(2, ((ListView) page.getView().findViewById(R.id.listFeed)).getCount());
    }

    @Test
    public void hotTopicSearchButtonOpensTheSearchAndListsTheQueryResults() throws Exception {
        // Topic searches are served at section/q/<topic>/<topic>.
        AppHost.put(data, "news.google.com/news/rss/explore/section/q/Tennis/Tennis", rss("Open won", "Rain delay"));
        settings.setHotTopicParamURL("hl=en&gl=BE"); // as the newspaper choice saves it
        Activity main = AppHost.launch(new Intent(app, MainActivity.class));
        // The search button on the hot topic tab opens HotTopicSearchActivity.
        tab(main, false).getView().findViewById(R.id.fabSearch).performClick();
        Activity search = AppHost.follow(main);
        assertTrue(search instanceof HotTopicSearchActivity);

        Toolbar toolbar = (Toolbar) search.findViewById(R.id.toolbar);
        SearchView searchView = (SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView();
        // Passing true submits the query; settle waits for the download before the list is read.
        searchView.setQuery("Tennis", true);
        AppHost.settle();
        ListView list = (ListView) search.findViewById(R.id.listFeed);
        assertEquals(2, list.getCount());
        assertEquals("Open won", ((FeedData) list.getItemAtPosition(0)).getTitle());

        // Each search shows its own results alone: one found, then none (the server has no such page).
        AppHost.put(data, "news.google.com/news/rss/explore/section/q/Golf/Golf", rss("Masters"));
        searchView.setQuery("Golf", true);
        AppHost.settle();
        assertEquals(1, list.getCount());
        searchView.setQuery("Chess", true);
        AppHost.settle();
        assertEquals(0, list.getCount());
        // A topic with a space and "?" is stored here as plain text; the search for it must still
        // find one result.
        AppHost.put(data, "news.google.com/news/rss/explore/section/q/Who won?/Who won?", rss("Cup final"));
        searchView.setQuery("Who won?", true);
        AppHost.settle();
        assertEquals("the topic is URL-encoded", 1, list.getCount());
    }

    @Test
    public void hotTrendsTabListsTheSavedUrlUpdatesOnRedownloadAndOpensTheTrend() throws Exception {
        // The trend list URL comes from settings and answers in the same "name*image URL" form.
        settings.setHotTrendURLNew("http://trends.example/BE");
        AppHost.put(data, "trends.example/BE", "[\"Elections*http://img.example/a.png\",\"Tennis*http://img.example/b.png\"]");
        AppHost.put(data, "news.google.com/rss/search", rss("Polls open"));
        // A hot topic of the same name is stored beside the trend, not in its place.
        item(888888, "Tennis", "Tennis", 0, 0);
        // The trends are downloaded on the first opening of their tab.
        openTrendsTab();
        List<SiteItem> trends = db.getAllSiteItemByHotTrend();
        assertEquals("[Elections, Tennis]", names(trends));
        // The trend named Tennis did not replace the stored topic of that name.
        assertEquals("[Tennis]", names(db.getAllSiteItemByTopic()));

        // The second answer reverses the order and changes Tennis's image, and the stored trends
        // follow it.
        AppHost.put(data, "trends.example/BE", "[\"Tennis*http://img.example/c.png\",\"Elections*http://img.example/a.png\"]");
        Activity main = openTrendsTab();
        trends = db.getAllSiteItemByHotTrend();
        assertEquals("[Tennis, Elections]", names(trends));
        assertEquals("http://img.example/c.png", trends.get(0).getSiteItemImageURL());

        // Tapping row 1 (Elections) passes its name as HOT_TREND_KEY and opens the trend pager on
        // that page.
        tapRow(tab(main, true).listView, 1);
        Intent next = shadowOf(main).peekNextStartedActivity();
        assertEquals("Elections", next.getStringExtra("HOT_TREND_KEY"));
        Activity detail = AppHost.follow(main);
        assertEquals(DetailHotTrendActivity.class, detail.getClass());
        ViewPager pager = (ViewPager) detail.findViewById(R.id.pager);
        assertEquals(1, pager.getCurrentItem());
        assertEquals("[BE]Tennis", pager.getAdapter().getPageTitle(0));
        assertEquals("[BE]Elections", pager.getAdapter().getPageTitle(1));
        List<FeedData> feeds = db.getFeedDatabySiteItemID(trends.get(1).getID());
        assertEquals("[Polls open]", titles(feeds));
        // The trend's downloaded rows are stored under site id 9999999.
        assertEquals(9999999, feeds.get(0).getSiteID());
    }

    @Test
    public void settingsClearCacheKeepingFavouritesOrAllClearImagesBrowserAndLayout() throws Exception {
        // A nonzero loaded time, so resetting it to 0 by clearing the cache can be seen.
        SiteItem item = item(site("Daily"), "Daily", "http://daily.example/rss", 0, 20250101000000L);
        feed(item, "Kept", 1);
        feed(item, "Dropped", 0);
        PreferenceActivity screen = (PreferenceActivity) AppHost.launch(new Intent(app, UserSettingActivity.class));

        // Clearing images keeps both rows but drops each row's image bytes.
        tapPreference(screen, "clear_image");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.settle();
        assertEquals(2, db.getAllFeedData().size());
        for (FeedData f : db.getAllFeedData()) assertNull(f.getImageArray());

        // The neutral button keeps favourites and resets the feed's loaded time to 0; the positive
        // button, used next, removes every row.
        tapPreference(screen, "clear_cached");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        AppHost.settle();
        assertEquals("[Kept]", titles(db.getAllFeedData()));
        assertEquals(0, db.getAllSiteItem().get(0).getLoadedTime());
        tapPreference(screen, "clear_cached");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.settle();
        assertEquals(0, db.getAllFeedData().size());

        tapPreference(screen, "extra_browser");
        assertTrue(settings.getIsExtralWebBrowser());

        // Layout choice 1 stores full layout 0, starts CompactSiteActivity and finishes the
        // settings screen.
        tapPreference(screen, "FULL_LAYOUT_KEY");
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        AppHost.settle();
        assertEquals(0, settings.getFullLayout());
        assertEquals(CompactSiteActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void removeAdsBuysThroughBillingAndOnlyAPaidAnswerBlocksAds() throws Exception {
        PreferenceActivity screen = (PreferenceActivity) AppHost.launch(new Intent(app, UserSettingActivity.class));
        // With no paid answer the billing screen opens, finishes at once and leaves ads unblocked.
        tapPreference(screen, "remove_ads");
        Activity buy = AppHost.follow(screen);
        assertTrue(buy instanceof InAppBillingActivity);
        assertTrue(buy.isFinishing());
        assertFalse(settings.getIsAdsBlocked());

        // Once a paid answer is installed, the same tap blocks ads, and a new settings screen
        // disables the option.
        PaidBillingService.install();
        tapPreference(screen, "remove_ads");
        AppHost.follow(screen);
        assertTrue(settings.getIsAdsBlocked());
        screen = (PreferenceActivity) AppHost.launch(new Intent(app, UserSettingActivity.class));
        assertFalse(screen.findPreference("remove_ads").isEnabled());
    }

    @Test
    public void autoDownloadSetsAndCancelsTheAlarmAndTheSiteListSetsIsSync() throws Exception {
        // An item named like its site is listed by that name alone ("Beta"), any other as "Site -
        // Item" ("Alpha - Sport").
        int alpha = site("Alpha");
        item(alpha, "Alpha", "http://alpha.example/rss", 0, 0);
        SiteItem sport = item(alpha, "Sport", "http://alpha.example/sport", 0, 0);
        item(site("Beta"), "Beta", "http://beta.example/rss", 0, 0);
        PreferenceActivity screen = (PreferenceActivity) AppHost.launch(new Intent(app, DownloadSettingActivity.class));
        // Vibration stays disabled until auto download is switched on.
        assertFalse(screen.findPreference("Vibration").isEnabled());

        // Taken before the tap so the first trigger can be checked as at least 5 minutes (300,000
        // ms) after it.
        long before = SystemClock.elapsedRealtime();
        tapPreference(screen, "auto_download");
        // Switching on sets one repeating wakeup alarm every 30 minutes (1,800,000 ms) that fires
        // SampleAlarmReceiver, and enables the boot receiver.
        List<ShadowAlarmManager.ScheduledAlarm> alarms = alarms().getScheduledAlarms();
        assertEquals(1, alarms.size());
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarms.get(0).type);
        assertEquals(30 * 60 * 1000L, alarms.get(0).interval);
        assertTrue("first run in five minutes", alarms.get(0).triggerAtTime >= before + 5 * 60 * 1000L);
        assertEquals(SampleAlarmReceiver.class.getName(),
                shadowOf(alarms.get(0).operation).getSavedIntent().getComponent().getClassName());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, bootReceiverState());
        assertTrue(screen.findPreference("Vibration").isEnabled());
        assertTrue(settings.getAutoDownload());

        tapPreference(screen, "detail_download");
        Activity sites = AppHost.follow(screen);
        ListView list = (ListView) sites.findViewById(R.id.listSiteItem);
        assertEquals("Alpha - Sport", list.getItemAtPosition(1));
        assertEquals("Beta", list.getItemAtPosition(2));
        // Each tap on an item flips its IsSync between 1 and 0.
        tapRow(list, 1);
        assertEquals(1, syncOf(sport));
        tapRow(list, 1);
        assertEquals(0, syncOf(sport));
        // Switching off cancels the alarm and disables the boot receiver again.
        tapPreference(screen, "auto_download");
        assertEquals(0, alarms().getScheduledAlarms().size());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, bootReceiverState());
    }

    @Test
    public void alarmDownloadsTheDueSyncedFeedsAndNotifiesWithVibrationAsSet() throws Exception {
        // Three feeds cover the download rule: News is synced and due (loaded 0), Sport is synced
        // but loaded now, Arts is not synced.
        int paper = site("Paper");
        SiteItem due = item(paper, "News", "http://paper.example/news.xml", 1, 0);
        SiteItem fresh = item(paper, "Sport", "http://paper.example/sport.xml", 1, Utitlites.ConvertDateToLong(new Date()));
        SiteItem off = item(paper, "Arts", "http://paper.example/arts.xml", 0, 0);
        AppHost.put(data, "paper.example/news.xml", rss("Budget passed", "Strike ends"));
        AppHost.put(data, "paper.example/sport.xml", rss("Match won"));
        AppHost.put(data, "paper.example/arts.xml", rss("Show opens"));

        // Wifi only (the default) and no wifi: nothing is downloaded.
        runAlarm();
        assertEquals(0, db.getAllFeedData().size());

        // Lifting the wifi requirement lets the download run; vibration off and sound on for this
        // run.
        prefs().putBoolean("WifiOnly", false).putBoolean("Vibration", false).putBoolean("PlaySound", true).commit();
        runAlarm();
        // Only the synced, due feed is downloaded.
        assertEquals("[Budget passed, Strike ends]", titles(db.getFeedDatabySiteItemID(due.getID())));
        assertEquals(0, db.getFeedDatabySiteItemID(fresh.getID()).size() + db.getFeedDatabySiteItemID(off.getID()).size());
        List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
        assertEquals(1, shown.size());
        // The text is the total label followed by each site as "name: count; ", here "Paper: 2; ".
        assertEquals(app.getString(R.string.total_items_downloaded) + " Paper: 2; ",
                shown.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        assertFalse(shadowOf(vibrator).isVibrating());

        // The next due download vibrates when "Vibration" is set; "PlaySound" is the sound's key.
        prefs().putBoolean("Vibration", true).putBoolean("PlaySound", false).commit();
        // The item is read back and its loaded time reset to 0 so it is due again.
        due = db.getAllSiteItemByIsSync().get(0);
        due.setLoadedTime(0);
        db.UpdateSiteItem(due);
        AppHost.put(data, "paper.example/news.xml", rss("Budget passed", "Strike ends", "Snow falls"));
        runAlarm();
        // The feed now lists three items, two already stored, so three rows show that repeats are
        // not added again.
        assertEquals(3, db.getFeedDatabySiteItemID(due.getID()).size());
        assertTrue(shadowOf(vibrator).isVibrating());
        assertFalse(settings.getRingtone());

        // A feed cut off inside its last item is read once: the item before the cut is stored once.
        due.setLoadedTime(0);
        db.UpdateSiteItem(due);
        // Dropping the closing tags cuts the document inside the last item; the item before the
        // cut must be stored only once.
        AppHost.put(data, "paper.example/news.xml", rss("Fog lifts", "Cut off").replace("</item></channel>", ""));
        runAlarm();
        int fog = 0;
        for (FeedData f : db.getFeedDatabySiteItemID(due.getID())) if ("Fog lifts".equals(f.getTitle())) fog++;
        assertEquals(1, fog);

        // A server that takes the request and never answers times out, and the run ends.
        due.setLoadedTime(0);
        db.UpdateSiteItem(due);
        // Port 0 picks a free loopback port, and http.proxyPort points at this socket, which
        // accepts connections and never answers.
        try (ServerSocket stalled = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"))) {
            System.setProperty("http.proxyPort", String.valueOf(stalled.getLocalPort()));
            // A daemon thread closes the socket after 40 s, so the run must end by its own timeout
            // to stay under 30 s.
            Thread release = new Thread(() -> {
                try {
                    Thread.sleep(40000);
                    stalled.close();
                } catch (Exception ignored) {
                }
            });
            release.setDaemon(true);
            release.start();
            long start = System.currentTimeMillis();
            runAlarm();
            assertTrue(System.currentTimeMillis() - start < 30000);
        }
    }

    @Test
    public void bootCompletedSetsTheAlarmAgain() throws Exception {
        Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
        // The boot receiver is registered for BOOT_COMPLETED; MATCH_DISABLED_COMPONENTS also finds
        // it when it is disabled.
        assertEquals(SampleBootReceiver.class.getName(), app.getPackageManager()
                .queryBroadcastReceivers(boot, PackageManager.MATCH_DISABLED_COMPONENTS).get(0).activityInfo.name);
        // Receiving boot schedules one alarm and enables the receiver.
        new SampleBootReceiver().onReceive(app, boot);
        assertEquals(1, alarms().getScheduledAlarms().size());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, bootReceiverState());
    }

    /** As the alarm goes off: the receiver starts the service, which handles the intent handed to it. */
    private void runAlarm() {
        new SampleAlarmReceiver().onReceive(app, new Intent(app, SampleAlarmReceiver.class));
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(SampleSchedulingService.class.getName(), service.getComponent().getClassName());
        // handleIntent runs the service's handling on the test thread, so the download is done
        // when runAlarm returns.
        Robolectric.buildIntentService(SampleSchedulingService.class, service).create().handleIntent();
    }

    private Activity openTrendsTab() throws Exception {
        // Pager page 2 is the trend tab; settle lets its download finish.
        Activity main = AppHost.launch(new Intent(app, MainActivity.class));
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(2);
        AppHost.settle();
        return main;
    }

    /**
     * Picks the hot topic fragment by its hotTrend flag; fails if that tab is not among the
     * created fragments.
     */
    private static HotTopicFragment tab(Activity main, boolean trend) {
        for (Fragment f : ((AppCompatActivity) main).getSupportFragmentManager().getFragments()) {
            if (f instanceof HotTopicFragment && ((HotTopicFragment) f).hotTrend == trend) return (HotTopicFragment) f;
        }
        throw new AssertionError("no hot " + (trend ? "trend" : "topic") + " tab");
    }

    private static void tapRow(ListView list, int position) throws Exception {
        // getChildAt counts from the first visible row, so the position is made relative to it.
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position,
                list.getItemIdAtPosition(position));
        AppHost.settle();
    }

    /**
     * Scans the preference list's items for the key and taps the first match.
     */
    private static void tapPreference(PreferenceActivity screen, String key) throws Exception {
        ListView list = screen.getListView();
        for (int i = 0; i < list.getCount(); i++) {
            Object row = list.getItemAtPosition(i);
            if (row instanceof Preference && key.equals(((Preference) row).getKey())) {
                tapRow(list, i);
                return;
            }
        }
        throw new AssertionError("no preference " + key);
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    private int bootReceiverState() {
        return app.getPackageManager().getComponentEnabledSetting(new ComponentName(app, SampleBootReceiver.class));
    }

    private android.content.SharedPreferences.Editor prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app).edit();
    }

    /**
     * Reads the item again from the database so the stored IsSync is checked, not the copy in the
     * test.
     */
    private int syncOf(SiteItem item) {
        for (SiteItem i : db.getAllSiteItem()) if (i.getID() == item.getID()) return i.getIsSync();
        throw new AssertionError("no item");
    }

    private int site(String name) {
        Site site = new Site();
        site.SetSiteName(name);
        site.SetSiteURL("http://" + name.toLowerCase() + ".example/");
        return db.InsertSite(site).getID();
    }

    private SiteItem item(int siteId, String name, String url, int isSync, long loadedTime) {
        SiteItem item = new SiteItem();
        item.setSiteID(siteId);
        item.setSiteItemName(name);
        item.setSiteItemNameBackup(name);
        item.setSiteItemURL(url);
        item.setSiteItemURLBackup(url);
        item.setIsSync(isSync);
        item.setLoadedTime(loadedTime);
        return db.InsertSiteItem(item);
    }

    private void feed(SiteItem item, String title, int favourite) {
        FeedData feed = new FeedData();
        feed.setSiteID(item.getSiteID());
        feed.setSiteItemID(item.getID());
        feed.setTitle(title);
        feed.setLink("http://daily.example/" + title);
        feed.setIsFavorite(favourite);
        // Each row gets image bytes so clearing images has something to remove.
        feed.setImageArray(new byte[]{1, 2, 3});
        db.InsertFeedData(feed);
    }

    /** An RSS feed whose items have these titles, each with its own link. */
    private static String rss(String... titles) {
        StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><rss version=\"2.0\"><channel>");
        for (String t : titles) {
            b.append("<item><title>").append(t).append("</title><link>http://paper.example/")
                    .append(t.replace(' ', '-')).append(".html</link><description>About ").append(t)
                    .append("</description></item>");
        }
        return b.append("</channel></rss>").toString();
    }

    /**
     * Formats the names as List.toString does, "[Energy, Football]", for one-line equality checks.
     */
    static String names(List<SiteItem> items) {
        List<String> names = new ArrayList<>();
        for (SiteItem i : items) names.add(i.getSiteItemName());
        return names.toString();
    }

    static String titles(List<FeedData> feeds) {
        List<String> titles = new ArrayList<>();
        for (FeedData f : feeds) titles.add(f.getTitle());
        return titles.toString();
    }
}
