/*
 * Covers the full main screen with its three tabs and newspaper list, the database update check,
 * and the compact screen with its pages, drawer counters, push article, rating dialog and ads.
 * Besides its own tests it hosts the static helpers that LaunchAndSetupTest imports: seed stores a
 * site with feeds, feed stores an article, intent builds a launch intent, and next reads the class
 * of the next started screen. Each test starts a ContentServer over a fresh temporary folder and
 * writes a remote database.txt under the BE path when it needs one. The update tests then compare
 * the stored sites with that file.
 */
package com.fenrivik.belgiumnews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrivik.belgiumnews.Model.Constanst;
import com.fenrivik.belgiumnews.Model.FeedData;
import com.fenrivik.belgiumnews.Model.Site;
import com.fenrivik.belgiumnews.Model.SiteItem;
import com.fenrivik.belgiumnews.database.DatabaseHelper;
import com.google.android.gms.ads.AdView;
import com.thefinestartist.finestwebview.FinestWebViewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import contentserver.ContentServer;

/** Jobs 5-7: the full main screen, its newspaper list with the update check, the compact screen. */
@RunWith(RobolectricTestRunner.class)
public class MainScreensTest {
    /**
     * A fresh root for each test, served by the content server, so remote files never carry over.
     */
    @Rule
    public TemporaryFolder data = new TemporaryFolder();
    private ContentServer server;
    private DatabaseHelper db;
    private Settings settings;

    @Before
    public void setUp() throws Exception {
        server = ContentServer.start(data.getRoot());
        db = new DatabaseHelper(RuntimeEnvironment.getApplication());
        settings = new Settings(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Stores a site and its feeds (named by their URL) as SelectNewspapersActivity does. */
    static Site seed(DatabaseHelper db, String name, int isDefault, String... feedUrls) {
        Site site = new Site();
        site.SetSiteName(name);
        site.SetSiteURL("http://" + name.toLowerCase() + ".example/");
        site.SetIsDefault(isDefault);
        // Appending after the current highest position keeps sites in seeding order, which the
        // list assertions expect.
        site.SetPosition(db.GetMaxSitePosition() + 1);
        // The returned site is used so that its ID is known for the feeds below.
        site = db.InsertSite(site);
        for (int i = 0; i < feedUrls.length; i++) {
            SiteItem item = new SiteItem();
            item.setSiteID(site.getID());
            item.setSiteItemName(feedUrls[i]);
            item.setSiteItemURL(feedUrls[i]);
            // Feeds take positions 0, 1, ... in argument order.
            item.setPosition(i);
            item.setIsDefault(1);
            item.setEncoding("utf-8");
            item.setIsHide(0);
            db.InsertSiteItem(item);
        }
        return site;
    }

    /** Stores an article under the site's first feed. */
    static void feed(DatabaseHelper db, Site site, String title, int isRead) {
        FeedData feed = new FeedData();
        feed.setSiteID(site.getID());
        // Articles go under the first feed returned for the site, so the site must have been
        // seeded with at least one feed URL, or get(0) throws.
        feed.setSiteItemID(db.getSiteItemsBySiteID(site.getID()).get(0).getID());
        feed.setTitle(title);
        // The link comes from the title's hash, so distinct titles normally give distinct links.
        feed.setLink("http://news.example/" + title.hashCode());
        feed.setIsRead(isRead);
        db.InsertFeedData(feed);
    }

    static Intent intent(Class<?> cls) {
        return new Intent(RuntimeEnvironment.getApplication(), cls);
    }

    static String next(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        // Null when the activity started nothing; getNextStartedActivity also removes the intent,
        // so successive calls walk through the starts in order.
        return next == null ? null : next.getComponent().getClassName();
    }

    private List<String> names(List<?> rows) {
        List<String> names = new ArrayList<>();
        for (Object row : rows) {
            // Sites are listed by name and feeds by URL; any other row type fails the cast.
            names.add(row instanceof Site ? ((Site) row).GetSiteName() : ((SiteItem) row).getSiteItemURL());
        }
        return names;
    }

    private String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static String database(int version, String sites) {
        // Wraps site entries in the version envelope: database(2, "{...}") gives
        // {"version":2,"sites":[{...}]} before AppHost.database.
        return AppHost.database(("{'version':" + version + ",'sites':[" + sites + "]}").replace('\'', '"'));
    }

    @Test
    public void fullLayoutHasThreeTabsAndItsMenuOpensFavouritesSettingsAndCompact() throws Exception {
        seed(db, "Daily", 1, "http://daily.example/rss.xml");
        Activity main = AppHost.launch(intent(MainActivity.class));
        PagerAdapter tabs = ((ViewPager) main.findViewById(R.id.pager)).getAdapter();
        // The full layout is a three-page pager, and the site list shows the stored sites.
        assertEquals(3, tabs.getCount());
        assertEquals("Newspapers", tabs.getPageTitle(0));
        assertEquals("Hot topics", tabs.getPageTitle(1));
        assertEquals("Hot trends", tabs.getPageTitle(2));
        ListView list = main.findViewById(R.id.siteList);
        assertEquals("Daily", text(list.getChildAt(0), R.id.txtSiteName));

        shadowOf(main).clickMenuItem(R.id.nav_favorite);
        assertEquals(FavoriteArticlesActivity.class.getName(), next(main));
        shadowOf(main).clickMenuItem(R.id.action_settings);
        assertEquals(UserSettingActivity.class.getName(), next(main));
        // Switching to compact stores full-layout 0 and finishes this screen so it does not stay
        // behind.
        shadowOf(main).clickMenuItem(R.id.action_switch);
        assertEquals(CompactSiteActivity.class.getName(), next(main));
        assertEquals(0, settings.getFullLayout());
        assertTrue(main.isFinishing());
    }

    @Test
    public void siteListOpensTheDetailAndDeletesOnlyAfterConfirm() throws Exception {
        Site daily = seed(db, "Daily", 1, "http://daily.example/rss.xml");
        seed(db, "Weekly", 1, "http://weekly.example/rss.xml");
        Activity main = AppHost.launch(intent(MainActivity.class));
        ListView list = main.findViewById(R.id.siteList);
        // A tap opens the detail screen with the site's ID as SITE_ID.
        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(DetailSiteActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(daily.getID(), detail.getIntExtra("SITE_ID", -1));

        // Cancel comes first, then confirm: the site must survive the negative button and go only
        // on the positive one.
        for (int button : new int[]{AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_POSITIVE}) {
            list.getChildAt(0).findViewById(R.id.button_popup).performClick();
            View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
            // The popup's list sits some levels down its content view, and walking the first child
            // reaches it.
            while (!(popup instanceof ListView)) {
                popup = ((ViewGroup) popup).getChildAt(0);
            }
            ((ListView) popup).performItemClick(null, 1, 1); // edit, delete, reorder
            AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("Delete Daily?", shadowOf(confirm).getMessage().toString());
            confirm.getButton(button).performClick();
            AppHost.settle();
            // Two sites remain after cancel, and one after confirm.
            assertEquals(button == AlertDialog.BUTTON_NEGATIVE ? 2 : 1, db.getAllSite().size());
        }
        assertEquals(Collections.singletonList("Weekly"), names(db.getAllSite()));
        assertEquals(1, list.getAdapter().getCount());
        // Deleting the site also removes its feeds.
        assertTrue(db.getSiteItemsBySiteID(daily.getID()).isEmpty());
    }

    @Test
    public void updateCheckSummarisesAndAppliesNewUpdatedAndDeletedSites() throws Exception {
        // Local state: Alpha with feeds one and two, Beta and Gamma as default sites, and Delta as
        // a non-default site.
        Site alpha = seed(db, "Alpha", 1, "http://alpha.example/one.xml", "http://alpha.example/two.xml");
        seed(db, "Beta", 1, "http://beta.example/rss.xml");
        seed(db, "Gamma", 1, "http://gamma.example/rss.xml");
        seed(db, "Delta", 0, "http://delta.example/rss.xml");
        settings.setCheckUpdate(true);
        // Remote version 2: Alpha modified with feeds one and three, Beta marked modify 2, Epsilon
        // new as a leaf, and Gamma absent.
        AppHost.put(data.getRoot(), "newsdata.example/BE/database.txt", database(2,
                "{'name':'Alpha','url':'http://alpha.example/','is_default':1,'modify':1,'isLeaf':0,'feeds':["
                        + "{'name':'http://alpha.example/one.xml','url':'http://alpha.example/one.xml'},"
                        + "{'name':'http://alpha.example/three.xml','url':'http://alpha.example/three.xml'}]},"
                        + "{'name':'Beta','url':'http://beta.example/','is_default':1,'modify':2,'isLeaf':1},"
                        + "{'name':'Epsilon','url':'http://epsilon.example/rss.xml','is_default':1,'modify':0,'isLeaf':1}"));

        Activity main = AppHost.launch(intent(MainActivity.class));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // Epsilon is new and Alpha updated. Beta is deleted by its mark, and Gamma because it is a
        // default site the file no longer lists. Delta is not a default site and stays out of the
        // summary.
        assertEquals("\n - New: Epsilon \n - Update: Alpha \n - Delete: Beta,Gamma \n",
                text(dialog.getWindow().getDecorView(), R.id.txtMoreDetail));
        dialog.findViewById(R.id.btnUpdateNow).performClick();
        AppHost.settle();

        // Delta is kept while Beta and Gamma go, and Epsilon is appended.
        assertEquals(Arrays.asList("Alpha", "Delta", "Epsilon"), names(db.getAllSite()));
        // Alpha's feeds now follow the file: two.xml dropped and three.xml added.
        assertEquals(Arrays.asList("http://alpha.example/one.xml", "http://alpha.example/three.xml"),
                names(db.getSiteItemsBySiteID(alpha.getID())));
        Site epsilon = db.getSiteByURL("http://epsilon.example/rss.xml");
        // A leaf site gets one feed whose URL is the site's own.
        assertEquals(Collections.singletonList("http://epsilon.example/rss.xml"),
                names(db.getSiteItemsBySiteID(epsilon.getID())));
        // Applying stores the new version and clears the update flag; the list redraws with three
        // rows.
        assertEquals(2, settings.getDatabaseVersion());
        assertFalse(settings.getCheckUpdate());
        assertEquals(3, ((ListView) main.findViewById(R.id.siteList)).getAdapter().getCount());
    }

    @Test
    public void updateCheckOffersOnlyAHigherVersionNotIgnoredOnceADay() throws Exception {
        seed(db, "Alpha", 1, "http://alpha.example/rss.xml");
        settings.setCheckUpdate(true);
        settings.setDatabaseVersion(2);
        String alpha = "{'name':'Alpha','url':'http://alpha.example/','is_default':1,'modify':1,'isLeaf':1}";
        // A remote version equal to the stored 2 offers nothing.
        AppHost.put(data.getRoot(), "newsdata.example/BE/database.txt", database(2, alpha));
        AppHost.launch(intent(MainActivity.class));
        assertNull("same version", ShadowAlertDialog.getLatestAlertDialog());

        AppHost.put(data.getRoot(), "newsdata.example/BE/database.txt", database(3, alpha));
        // Version 3 is higher, but the first launch already recorded today's check, so no second
        // check runs.
        AppHost.launch(intent(MainActivity.class));
        assertNull("checked today already", ShadowAlertDialog.getLatestAlertDialog());
        // Resetting the check date to 0 allows a check, but ignore key 3 matches the remote
        // version, so the offer is still suppressed.
        settings.setUpdateCheckDate(0);
        settings.setDatabaseVersionIgnoreKey(3);
        AppHost.launch(intent(MainActivity.class));
        assertNull("version ignored", ShadowAlertDialog.getLatestAlertDialog());

        settings.setUpdateCheckDate(0);
        // Ignore key 2 no longer matches version 3, so the dialog appears.
        settings.setDatabaseVersionIgnoreKey(2);
        AppHost.launch(intent(MainActivity.class));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // No thanks records 3 as ignored, keeps the stored version at 2 and closes the dialog.
        dialog.findViewById(R.id.btnNoThanks).performClick();
        assertEquals(3, settings.getDatabaseVersionIgnoreKey());
        assertEquals(2, settings.getDatabaseVersion());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void compactShowsAPagePerNewspaperDrawerCountsPushedArticleAndSwitches() throws Exception {
        // Daily has two feeds and Weekly one; all three articles go under Daily's first feed.
        Site daily = seed(db, "Daily", 1, "http://daily.example/rss.xml", "http://daily.example/sport.xml");
        Site weekly = seed(db, "Weekly", 1, "http://weekly.example/rss.xml");
        feed(db, daily, "one", 1);
        feed(db, daily, "two", 0);
        feed(db, daily, "three", 0);
        // Launch count 4 is the setting under which the rating dialog is expected on this launch.
        settings.setLaunchAppCount(4);
        settings.setFullLayout(0);
        Activity compact = AppHost.launch(intent(CompactSiteActivity.class)
                .putExtra(Constanst.PUSH_NOTIFICATION, true)
                .putExtra(Constanst.FEED_URL_KEY, "http://daily.example/pushed.html")
                .putExtra(Constanst.FEED_TITLE_KEY, "Pushed"));
        // A push-notification intent opens its article in the web view with the pushed URL and
        // title.
        Intent web = shadowOf(compact).getNextStartedActivity();
        assertEquals(FinestWebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://daily.example/pushed.html", web.getStringExtra("url"));
        assertEquals("Pushed", web.getStringExtra("title"));
        AlertDialog rate = null;
        // The rating dialog is picked out among all shown dialogs by its No thanks button, and the
        // last match is kept.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.findViewById(R.id.btnNoThanks) != null) rate = (AlertDialog) dialog;
        }
        // Rate now sets don't-show-again and opens the store page for the app's package.
        rate.findViewById(R.id.btnUpdateNow).performClick();
        assertFalse("rate now closes the rating dialog", rate.isShowing());
        assertTrue(settings.getRatingDontShow());
        assertEquals("market://details?id=com.fenrivik.belgiumnews", shadowOf(compact).getNextStartedActivity().getDataString());

        PagerAdapter pages = ((ViewPager) compact.findViewById(R.id.pager)).getAdapter();
        // There is one page per site, titled by the site name.
        assertEquals(2, pages.getCount());
        assertEquals("Daily", pages.getPageTitle(0));
        assertEquals("Weekly", pages.getPageTitle(1));
        ListView drawer = compact.findViewById(R.id.list_slidermenu);
        View row = drawer.getAdapter().getView(0, null, drawer);
        assertEquals("Daily", text(row, R.id.title));
        // Counters read unread/total: Daily has two unread of three, and Weekly has none.
        assertEquals("2/3", text(row, R.id.counter));
        assertEquals("0/0", text(drawer.getAdapter().getView(1, null, drawer), R.id.counter));
        // With ads allowed, the ads layout holds an AdView.
        assertTrue(((ViewGroup) compact.findViewById(R.id.adsLayout)).getChildAt(0) instanceof AdView);

        // Switching back stores full-layout 1 and finishes the compact screen.
        shadowOf(compact).clickMenuItem(R.id.action_switch);
        assertEquals(MainActivity.class.getName(), next(compact));
        assertEquals(1, settings.getFullLayout());
        assertTrue(compact.isFinishing());

        settings.setIsAdsBlocked(true);
        compact = AppHost.launch(intent(CompactSiteActivity.class));
        // Blocking ads leaves the ads layout empty, and a launch without push extras opens no web
        // view.
        assertEquals(0, ((ViewGroup) compact.findViewById(R.id.adsLayout)).getChildCount());
        assertNull("no push, no web view", next(compact));

        settings.setCheckUpdate(true);
        settings.setUpdateCheckDate(0);
        // The remote file lists only Weekly, so Daily, a default site, is deleted on update.
        AppHost.put(data.getRoot(), "newsdata.example/BE/database.txt", database(2,
                "{'name':'Weekly','url':'http://weekly.example/','is_default':1,'modify':0,'isLeaf':1}"));
        compact = AppHost.launch(intent(CompactSiteActivity.class));
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btnUpdateNow).performClick();
        AppHost.settle();
        List<Integer> shown = new ArrayList<>();
        // Pages are fragments carrying the feed ID in siteItemIDSelected, and detached ones are
        // not shown.
        for (Fragment page : ((FragmentActivity) compact).getSupportFragmentManager().getFragments()) {
            if (!page.isDetached()) shown.add(page.getArguments().getInt("siteItemIDSelected"));
        }
        // After the update, only Weekly's first feed has a page shown.
        assertEquals("Daily is gone, Weekly's page is shown",
                Collections.singletonList(db.getSiteItemsBySiteID(weekly.getID()).get(0).getID()), shown);
    }
}
