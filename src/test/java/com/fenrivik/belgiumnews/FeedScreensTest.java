/*
 * Robolectric tests that drive the site detail, edit-site, favourites and search screens against a
 * real DatabaseHelper and a ContentServer serving files from a temporary folder. setUp starts the
 * server over the folder and inserts one site, and every helper keys its feeds, rows and launches
 * on that site's id. Each test seeds SiteItem feeds through feed and FeedData rows through row,
 * writes served content with put, rss and item, and launches a screen through AppHost. It then
 * asserts on views, started intents and the rows the database holds afterwards. Settings is read
 * to check that menu picks persist and written mid-test to change how clicks and rows behave.
 */
package com.fenrivik.belgiumnews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.SearchManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrivik.belgiumnews.Model.FeedData;
import com.fenrivik.belgiumnews.Model.Site;
import com.fenrivik.belgiumnews.Model.SiteItem;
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
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import contentserver.ContentServer;

/** Jobs 8-13: site detail, feed pages, feed rows, editing a site, favourites and search. */
@RunWith(RobolectricTestRunner.class)
public class FeedScreensTest {
    /**
     * Base address of the test site; put stores content under the same host and path, so a feed
     * URL built as ONE + path is the one the app downloads.
     */
    private static final String ONE = "http://paper-one.example/";
    @Rule public TemporaryFolder folder = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();
    private final DatabaseHelper db = new DatabaseHelper(app);
    private final Settings settings = new Settings(app);
    private File data;
    private ContentServer server;
    /**
     * Id of the single site inserted in setUp; feed, row, detail, edit and names all use it.
     */
    private int siteId;

    @Before
    public void setUp() throws Exception {
        data = folder.getRoot();
        // TemporaryFolder gives each test a new root, so content put by one test is never served
        // to another.
        server = ContentServer.start(data);
        Site site = new Site();
        site.SetSiteName("Paper One");
        site.SetSiteURL(ONE);
        siteId = db.InsertSite(site).getID();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void siteDetailPagesFeedsWithDrawerCountsAndMenu() throws Exception {
        // Loaded time set to now means the feeds are not due, so the page shows only stored rows
        // and downloads nothing.
        SiteItem news = feed("News", ONE + "news.xml", now());
        SiteItem sport = feed("Sport", ONE + "sport.xml", now());
        // Only the first row is marked read, which gives the drawer counter for News 2 unread of 3
        // rows ("2/3"), while Sport has no rows ("0/0").
        row(news, "First story", ONE + "1", 1, 0);
        row(news, "Second story", ONE + "2", 0, 0);
        row(news, "Third story", ONE + "3", 0, 0);
        Activity a = detail();
        assertEquals("Paper One", ((DetailSiteActivity) a).getSupportActionBar().getTitle().toString());
        ViewPager pager = a.findViewById(R.id.pager);
        assertEquals(2, pager.getAdapter().getCount());

        ListView drawer = a.findViewById(R.id.list_slidermenu);
        assertEquals("2/3", text(drawer.getAdapter().getView(0, null, drawer), R.id.counter));
        assertEquals("0/0", text(drawer.getAdapter().getView(1, null, drawer), R.id.counter));
        // A drawer click at position 1 must move the pager to the matching feed page.
        drawer.performItemClick(null, 1, 1);
        assertEquals(1, pager.getCurrentItem());

        // Each pick opens the menu's choice dialog and taps a row: font size row 2 stores text
        // size 16, collapse/expand row 1 stores 1, image row 0 stores 0.
        pick(a, R.id.action_edit_fontsize, 2);
        assertEquals(16, settings.getTextSize());
        pick(a, R.id.action_edit_collapse_expand, 1);
        assertEquals(1, settings.getCollapseExpand());
        pick(a, R.id.action_edit_downloadimage, 0);
        assertEquals(0, settings.getChooseImage());

        // The editor hides the shown feed: on return the detail starts anew with the feeds left.
        shadowOf(a).clickMenuItem(R.id.action_edit);
        // The editor is started for a result and receives the site id under "SITE_ID".
        Intent edit = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(EditSiteActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(siteId, edit.getIntExtra("SITE_ID", 0));
        // Sport is hidden in the database directly, standing in for the editor's change, before
        // the result comes back.
        sport.setIsHide(1);
        db.UpdateSiteItem(sport);
        // Even a cancelled result makes the detail finish and start again; AppHost.follow picks up
        // the new activity, whose pager now holds only the one feed left visible.
        shadowOf(a).receiveResult(edit, Activity.RESULT_CANCELED, null);
        assertTrue(a.isFinishing());
        assertEquals(1, ((ViewPager) AppHost.follow(a).findViewById(R.id.pager)).getAdapter().getCount());
    }

    @Test
    public void feedPageShowsStoredRowsAndPutsNewOnesOnTopOnlyWhenDue() throws Exception {
        // Story A has the relative link "a" and Old story repeats a stored link, so the result
        // shows both new-item ordering and duplicate skipping.
        put("news.xml", rss(item("New story A", "a") + item("New story B", ONE + "b") + item("Old story", ONE + "old")));
        put("sport.xml", rss(item("Sport new", ONE + "s2")));
        // 3600000 ms is one hour, so News counts as due and is downloaded on launch, while Sport,
        // loaded now, is not.
        SiteItem news = feed("News", ONE + "news.xml", Utitlites.ConvertDateToLong(new Date(System.currentTimeMillis() - 3600000)));
        SiteItem sport = feed("Sport", ONE + "sport.xml", now());
        row(news, "Old story", ONE + "old", 0, 0);
        row(sport, "Sport stored", ONE + "s1", 0, 0);
        // Taken before launch so the check on the stored loaded time shows it was refreshed by
        // this download.
        long before = now();
        Activity a = detail();
        List<String> expected = Arrays.asList("New story A", "New story B", "Old story");
        // New items come first in feed order, then the stored Old story once; the page list and
        // the database hold the same order.
        assertEquals(expected, titles(list(a, 0)));
        assertEquals(expected, titles(db.getFeedDatabySiteItemID(news.getID())));
        assertTrue(db.getSiteItemsByID(news.getID()).getLoadedTime() >= before);
        // Sport was not due, so its page shows only its stored row and not "Sport new" from the
        // server.
        assertEquals(Arrays.asList("Sport stored"), titles(list(a, 1)));

        // A relative link is checked in full, as stored: the next due download adds nothing.
        news = db.getSiteItemsByID(news.getID());
        news.setLoadedTime(Utitlites.ConvertDateToLong(new Date(System.currentTimeMillis() - 3600000)));
        db.UpdateSiteItem(news);
        // Relaunching downloads the same feed again; the unchanged list shows none of the three
        // items is stored twice.
        detail();
        assertEquals(expected, titles(db.getFeedDatabySiteItemID(news.getID())));
    }

    @Test
    public void feedPageReadsRdfAtomSitemapAndProxyAndShowsErrorWhenAllFail() throws Exception {
        // RDF item with a dc:date, read by the same feed page as RSS.
        put("rdf.xml", "<rdf:RDF xmlns:rdf=\"r\"><item rdf:about=\"x\"><title>RDF story</title><link>http://paper-one.example/r1</link>"
                + "<dc:date>2024-01-01</dc:date></item></rdf:RDF>");
        put("atom.xml", "<feed xmlns=\"http://www.w3.org/2005/Atom\">"
                + "<entry><title>Atom story</title><link href=\"http://paper-one.example/t1\"/>"
                + "<published>2024-01-01T10:00:00Z</published><summary>S</summary></entry></feed>");
        put("map.xml", "<urlset><url><loc>http://paper-one.example/m1</loc><news:news>"
                + "<news:title>Sitemap story</news:title></news:news></url></urlset>");
        put("page.html", "<html>no feed</html>");
        // page.html holds no feed, so the app falls back to this proxy path built from the encoded
        // page address; the answer stored here is what it should read.
        AppHost.put(data, "feedproxy.example/api/home/" + Utitlites.EncryptionString2(ONE + "page.html") + "/utf-8",
                rss(item("Proxy story", ONE + "p1")));
        // Loaded time 0 makes every feed due; "Gone" has nothing on the server, so its download
        // fails.
        SiteItem[] feeds = {feed("RDF", ONE + "rdf.xml", 0), feed("Atom", ONE + "atom.xml", 0),
                feed("Map", ONE + "map.xml", 0), feed("Proxy", ONE + "page.html", 0), feed("Gone", ONE + "gone.xml", 0)};
        Activity a = detail();
        ViewPager pager = a.findViewById(R.id.pager);
        // Page 0 loads on launch; each further page is opened in turn and settled so its download
        // finishes before the next.
        for (int i = 1; i < feeds.length; i++) {
            pager.setCurrentItem(i);
            AppHost.settle();
        }
        String[] expected = {"RDF story", "Atom story", "Sitemap story", "Proxy story"};
        for (int i = 0; i < expected.length; i++) {
            assertEquals(Arrays.asList(expected[i]), titles(db.getFeedDatabySiteItemID(feeds[i].getID())));
        }
        // The feed read through the proxy ends with IsFavorite set to 1 on its SiteItem.
        assertEquals(1, db.getSiteItemsByID(feeds[3].getID()).getIsFavorite());
        // Only the page whose feed failed shows the error text; the proxy page succeeded, so its
        // error stays hidden.
        assertEquals(View.VISIBLE, page(a, 4).findViewById(R.id.txtError).getVisibility());
        assertEquals(View.GONE, page(a, 3).findViewById(R.id.txtError).getVisibility());
    }

    @Test
    public void feedRowOpensMarksReadTogglesFavouriteSharesAndExpands() throws Exception {
        SiteItem news = feed("News", ONE + "news.xml", now());
        row(news, "Story one", ONE + "1", 0, 0);
        Activity a = detail();
        ListView list = list(a, 0);
        // A row built with no convertView is bound to the same stored FeedData, so clicks on it
        // change that row.
        View r = list.getAdapter().getView(0, null, list);
        // A title click opens the in-app web view on the row's link and marks the row read.
        r.findViewById(R.id.title).performClick();
        Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals(FinestWebViewActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(ONE + "1", open.getStringExtra("url"));
        assertEquals(1, stored(news).getIsRead());

        // With the external browser setting on, a click starts a plain intent whose data is the
        // link.
        settings.setIsExtralWebBrowser(true);
        r.findViewById(R.id.description).performClick();
        assertEquals(ONE + "1", shadowOf(a).getNextStartedActivity().getDataString());

        // Each click flips the stored favourite flag: 0 to 1, then back to 0.
        r.findViewById(R.id.img_favorite).performClick();
        assertEquals(1, stored(news).getIsFavorite());
        r.findViewById(R.id.img_favorite).performClick();
        assertEquals(0, stored(news).getIsFavorite());

        // Share starts an intent wrapping an ACTION_SEND intent in EXTRA_INTENT, with the link as
        // its text.
        r.findViewById(R.id.img_share).performClick();
        Intent send = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(ONE + "1", send.getStringExtra(Intent.EXTRA_TEXT));

        View description = r.findViewById(R.id.description);
        assertEquals(View.GONE, description.getVisibility());
        r.findViewById(R.id.img_expand).performClick();
        assertEquals(View.VISIBLE, description.getVisibility());
        r.findViewById(R.id.img_expand).performClick();
        assertEquals(View.GONE, description.getVisibility());
        // The collapse/expand setting is read when a row is built, so a new row shows its
        // description at once.
        settings.setCollapseExpand(1);
        assertEquals(View.VISIBLE, list.getAdapter().getView(0, null, list).findViewById(R.id.description).getVisibility());
    }

    @Test
    public void editSiteRefusesEmptyOrInvalidFeedsAndAddsAValidOne() throws Exception {
        // added.xml is a valid RSS feed; page.html is not a feed and must be refused.
        put("added.xml", rss(item("Added story", ONE + "x")));
        put("page.html", "<html>no feed</html>");
        feed("News", ONE + "news.xml", now());
        Activity a = edit();
        ListView list = a.findViewById(R.id.editSiteList);
        // An empty title is refused with an alert before any download.
        add(a, "", ONE + "added.xml");
        assertEquals(a.getString(R.string.title_not_empty), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.settle();
        // The dialog shown after the error is confirmed is kept, to be filled with valid values
        // later.
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        // A URL that gives no feed is refused with a toast naming it, and no feed is stored.
        add(a, "Bad", ONE + "page.html");
        assertEquals(a.getString(R.string.url_feed_invalid, ONE + "page.html"), ShadowToast.getTextOfLatestToast());
        assertEquals(1, db.getAllSiteItemsBySiteID(siteId).size());

        // Refilling the kept dialog saves the feed after the existing one, as user-added
        // (IsDefault 0), and the list shows both.
        fill(again, "Added", ONE + "added.xml");
        assertEquals(a.getString(R.string.saved_success), ShadowToast.getTextOfLatestToast());
        SiteItem added = db.getSiteItemsBySiteID(siteId).get(1);
        assertEquals(Arrays.asList("News", "Added"), names());
        assertEquals(ONE + "added.xml", added.getSiteItemURL());
        assertEquals(0, added.getIsDefault());
        assertEquals(2, list.getAdapter().getCount());
    }

    @Test
    public void editSiteRenamesHidesAndResetsToDefault() throws Exception {
        // A minimal Atom document, enough for the editor to accept the new URL as a feed.
        put("news2.xml", "<feed xmlns=\"a\"><entry><title>t</title></entry></feed>");
        SiteItem news = feed("News", ONE + "news.xml", now());
        feed("Sport", ONE + "sport.xml", now());
        // Mine is turned into a user-added feed (feed() always stores IsDefault 1), so the reset
        // can remove it.
        SiteItem mine = feed("Mine", ONE + "mine.xml", now());
        mine.setIsDefault(0);
        db.UpdateSiteItem(mine);
        Activity a = edit();
        ListView list = a.findViewById(R.id.editSiteList);
        // Clicking a row opens the edit dialog filled with the feed's current name.
        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("News", ((EditText) dialog.findViewById(R.id.title)).getText().toString());
        fill(dialog, "Headlines", ONE + "news2.xml");
        // Saving renames the feed in the database and in the list row.
        assertEquals("Headlines", db.getSiteItemsByID(news.getID()).getSiteItemName());
        assertEquals("Headlines", text(list.getChildAt(0), R.id.txtSiteName));

        // The second popup entry, once confirmed, takes Sport out of the list getSiteItemsBySiteID
        // returns.
        list.getChildAt(1).findViewById(R.id.button_popup).performClick();
        ListView popup = (ListView) shadowOf(app).getLatestPopupWindow().getContentView();
        popup.performItemClick(popup.getChildAt(1), 1, popup.getItemIdAtPosition(1));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.settle();
        assertEquals(Arrays.asList("Headlines", "Mine"), names());
        assertEquals(2, list.getAdapter().getCount());

        // Undo, once confirmed, restores the default set: Mine is gone, Sport is back and News
        // gets its backup name and URL again.
        shadowOf(a).clickMenuItem(R.id.action_undo);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.settle();
        assertEquals(Arrays.asList("News", "Sport"), names());
        assertEquals(ONE + "news.xml", db.getSiteItemsByID(news.getID()).getSiteItemURL());
        assertEquals(2, list.getAdapter().getCount());
    }

    @Test
    public void favouritesListOnlyFavouritesAndOpenInWebViewOrBrowser() throws Exception {
        SiteItem news = feed("News", ONE + "news.xml", now());
        // Two favourites and one plain row; the list holds only favourites, the later-inserted one
        // first.
        row(news, "Fav old", ONE + "1", 0, 1);
        row(news, "Plain", ONE + "2", 0, 0);
        row(news, "Fav new", ONE + "3", 0, 1);
        Activity a = AppHost.launch(new Intent(app, FavoriteArticlesActivity.class));
        ListView list = a.findViewById(R.id.listFeed);
        assertEquals(Arrays.asList("Fav new", "Fav old"), titles(list));

        // Opening the first favourite starts ShowWebViewActivity with its link as FEED_URL and
        // marks it read.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals(ShowWebViewActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(ONE + "3", open.getStringExtra("FEED_URL"));
        assertEquals(1, db.getFeedDatabyIsFavorite(1).get(0).getIsRead());
        settings.setIsExtralWebBrowser(true);
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        assertEquals(ONE + "1", shadowOf(a).getNextStartedActivity().getDataString());

        // A search started from the favourites screen gets the FAVORITE extra added.
        a.startActivity(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "fav"));
        assertTrue(shadowOf(a).getNextStartedActivity().hasExtra("FAVORITE"));
    }

    @Test
    public void searchListsTitleThenDescriptionMatchesOnlyFavouritesWithTheExtra() throws Exception {
        // Rows match "budget" in title or description whatever the case; Sports matches neither.
        SiteItem news = feed("News", ONE + "news.xml", now());
        row(news, "Budget vote tonight", ONE + "1", 0, 0);
        describe(row(news, "Weather", ONE + "2", 0, 1), "budget cuts");
        row(news, "Sports", ONE + "3", 0, 1);
        describe(row(news, "Budget plan", ONE + "4", 0, 1), "the budget");
        Intent search = new Intent(Intent.ACTION_SEARCH).setClass(app, SearchResultActivity.class)
                .putExtra(SearchManager.QUERY, "budget");
        ActivityController<SearchResultActivity> c = Robolectric.buildActivity(SearchResultActivity.class, search).setup();
        ListView list = c.get().findViewById(R.id.listFeed);
        assertEquals("budget", c.get().getSupportActionBar().getTitle().toString());
        // Title matches come first, the later-inserted one before the earlier, then the
        // description-only match Weather.
        assertEquals(Arrays.asList("Budget plan", "Budget vote tonight", "Weather"), titles(list));
        // With the FAVORITE extra only favourites remain, so the unfavoured "Budget vote tonight"
        // drops out.
        c.newIntent(new Intent(search).putExtra("FAVORITE", "FAVORITE"));
        assertEquals(Arrays.asList("Budget plan", "Weather"), titles(list));
        // This copy is built from the original search intent, so it has no FAVORITE extra; no row
        // matches "zzz".
        c.newIntent(new Intent(search).putExtra(SearchManager.QUERY, "zzz"));
        assertEquals(0, list.getAdapter().getCount());
    }

    /**
     * Current time in the form LoadedTime uses; feeds stored with it count as freshly loaded.
     */
    private static long now() {
        return Utitlites.ConvertDateToLong(new Date());
    }

    /**
     * Stores a default feed at the next position; the backup name and URL equal the live ones so a
     * reset restores them.
     */
    private SiteItem feed(String name, String url, long loaded) {
        SiteItem item = new SiteItem();
        item.setSiteItemName(name);
        item.setSiteItemURL(url);
        item.setSiteItemNameBackup(name);
        item.setSiteItemURLBackup(url);
        item.setPosition(db.getAllSiteItemsBySiteID(siteId).size());
        item.setSiteID(siteId);
        item.setIsDefault(1);
        item.setLoadedTime(loaded);
        return db.InsertSiteItem(item);
    }

    /**
     * Returns the inserted row, id included, so describe can update it.
     */
    private FeedData row(SiteItem item, String title, String link, int read, int favourite) {
        FeedData feed = new FeedData();
        feed.setSiteID(siteId);
        feed.setSiteItemID(item.getID());
        feed.setTitle(title);
        feed.setLink(link);
        feed.setIsRead(read);
        feed.setIsFavorite(favourite);
        return db.InsertFeedData(feed);
    }

    private void describe(FeedData feed, String description) {
        feed.setDescription(description);
        db.UpdateFeedData(feed);
    }

    /**
     * First stored row of the feed; the tests that call this store only one.
     */
    private FeedData stored(SiteItem item) {
        return db.getFeedDatabySiteItemID(item.getID()).get(0);
    }

    private void put(String path, String text) throws Exception {
        AppHost.put(data, "paper-one.example/" + path, text);
    }

    private static String rss(String items) {
        return "<rss version=\"2.0\"><channel>" + items + "</channel></rss>";
    }

    private static String item(String title, String link) {
        return "<item><title>" + title + "</title><link>" + link + "</link></item>";
    }

    private Activity detail() throws Exception {
        return AppHost.launch(new Intent(app, DetailSiteActivity.class).putExtra("SITE_ID", siteId));
    }

    private Activity edit() throws Exception {
        return AppHost.launch(new Intent(app, EditSiteActivity.class).putExtra("SITE_ID", siteId));
    }

    /**
     * Finds a pager page by the tag "android:switcher:<pager id>:<position>"; only pages already
     * created can be found, so tests move the pager first when needed.
     */
    private static View page(Activity a, int position) {
        return ((DetailSiteActivity) a).getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager + ":" + position).getView();
    }

    private static ListView list(Activity a, int position) {
        return page(a, position).findViewById(R.id.listFeed);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Reads the adapter's items rather than child views, so rows not on screen count too.
     */
    private static List<String> titles(ListView list) {
        List<FeedData> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) rows.add((FeedData) list.getAdapter().getItem(i));
        return titles(rows);
    }

    private static List<String> titles(List<FeedData> rows) {
        return rows.stream().map(FeedData::getTitle).collect(Collectors.toList());
    }

    private List<String> names() {
        return db.getSiteItemsBySiteID(siteId).stream().map(SiteItem::getSiteItemName).collect(Collectors.toList());
    }

    /** Opens a single-choice menu dialog and picks a row. */
    private static void pick(Activity a, int menuId, int index) {
        shadowOf(a).clickMenuItem(menuId);
        // The dialog list is clicked with no view, passing the index as both position and id.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, index, index);
    }

    private static void add(Activity a, String title, String url) throws Exception {
        shadowOf(a).clickMenuItem(R.id.action_add);
        fill(ShadowAlertDialog.getLatestAlertDialog(), title, url);
    }

    private static void fill(AlertDialog dialog, String title, String url) throws Exception {
        ((EditText) dialog.findViewById(R.id.title)).setText(title);
        ((EditText) dialog.findViewById(R.id.url)).setText(url);
        // Settle lets the check and save started by the button finish before the caller asserts.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.settle();
    }
}
