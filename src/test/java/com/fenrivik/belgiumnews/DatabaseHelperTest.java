/*
 * Inserts rows through DatabaseHelper and checks what its queries return. The private helpers
 * site, item, itemAt and feed build the rows and hand back the generated IDs, so later rows can
 * point to them; the site and item IDs used need not belong to an inserted parent row.
 */
package com.fenrivik.belgiumnews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static com.fenrivik.belgiumnews.HotAndSettingsTest.names;
import static com.fenrivik.belgiumnews.HotAndSettingsTest.titles;

import com.fenrivik.belgiumnews.Model.FeedData;
import com.fenrivik.belgiumnews.Model.Site;
import com.fenrivik.belgiumnews.Model.SiteItem;
import com.fenrivik.belgiumnews.Model.Utitlites;
import com.fenrivik.belgiumnews.database.DatabaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** The DatabaseHelper queries that the screens read. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {
    private final DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());

    @Test
    public void statusCountsFavouritesAndExistsAreKeptPerSiteItem() {
        int a = item(1, "A"), b = item(1, "B");
        feed(1, a, "One", "", "http://x/1", 1, 0, 0);
        feed(1, a, "Two", "", "http://x/2", 0, 1, 0);
        feed(1, a, "Three", "", "http://x/3", 0, 0, 0);
        feed(1, b, "Again", "", "http://x/1", 0, 1, 0);

        // Status reads unread/total: item A has three feeds and only One is read, giving 2/3; an
        // item with no feeds gives 0/0.
        assertEquals("2/3", db.getFeedStatusBySiteItem(a));
        assertEquals("1/1", db.getFeedStatusBySiteItem(b));
        assertEquals("0/0", db.getFeedStatusBySiteItem(99));
        assertEquals("[Again, Two]", titles(db.getFeedDatabyIsFavorite(1)));
        // Existence is kept per site item: the second link is stored under A only, so asking for
        // it under B gives 0.
        assertEquals(1, db.CheckFeedExists("http://x/1", a));
        assertEquals(0, db.CheckFeedExists("http://x/2", b));
        assertEquals(0, db.CheckFeedExists("http://x/9", a));
    }

    @Test
    public void keywordSearchListsTitleMatchesNewestFirstThenDescriptionOnlyMatchesOnce() {
        feed(1, 1, "Rain in town", "wet", "http://x/1", 0, 0, 0);
        feed(1, 1, "Sun", "no rain today", "http://x/2", 0, 1, 0);
        feed(1, 1, "Rain again", "rain and rain", "http://x/3", 0, 1, 0);
        feed(1, 1, "Snow", "cold", "http://x/4", 0, 1, 0);

        // Matching ignores case. Rain again was inserted after Rain in town and comes first; Sun
        // matches only in its description and comes last; Rain again matches in both places yet
        // appears once. The favourite search keeps this order over favourites only.
        assertEquals("[Rain again, Rain in town, Sun]", titles(db.getFeedDatabySearchKeyword("rain")));
        assertEquals("[Rain again, Sun]", titles(db.getFeedDataFavoriteBySearchKeyword("rain")));
    }

    @Test
    public void compactListGivesTheFirstFeedOfEachSiteNamedAfterIt() {
        int alpha = site("Alpha", 1), beta = site("Beta", 0);
        site("Empty", 2);
        // The hidden item has the lowest position yet is skipped, so Front stands for Alpha; each
        // row takes the site's name and the item's URL, and Beta leads with position 0. Empty has
        // no items and 888888 has no site row, so neither gives a row.
        itemAt(alpha, "Deleted", 0, 1, null);
        item(alpha, "Front");
        item(alpha, "Sport");
        item(beta, "Main");
        item(888888, "Energy");

        List<String> rows = new ArrayList<>();
        for (SiteItem i : db.GetAllSiteCompactItem()) rows.add(i.getSiteItemName() + "=" + i.getSiteItemURL());
        assertEquals("visible feeds, newspaper order", "[Beta=http://Main, Alpha=http://Front]", rows.toString());
    }

    @Test
    public void ageDeletesCutOnTheYyyyMMddHHmmssLoadTimes() {
        long now = Utitlites.ConvertDateToLong(new Date());
        // One day is 1 000 000 in yyyyMMddHHmmss, so ten days back lies at least 10 000 000 below
        // now (more across a month or year boundary), past a 3-day cut.
        long old = Utitlites.ConvertDateToLong(new Date(System.currentTimeMillis() - 10 * 24 * 3600 * 1000L));
        for (int site : new int[]{5, 888888, 9999999}) {
            feed(site, 1, site + "-new", "", "http://n/" + site, 0, 0, now);
            feed(site, 1, site + "-old", "", "http://o/" + site, 0, 1, old);
        }

        // All six rows stay; only the old ones lose their image, though they are favourites.
        db.DeleteImageFeedsAfterDay(3);
        assertEquals(6, db.getAllFeedData().size());
        for (FeedData f : db.getAllFeedData()) {
            if (f.getLoadTime() == old) assertNull(f.getImageArray()); else assertNotNull(f.getImageArray());
        }
        // These two drop the old rows of 888888 and 9999999; 5-old, a favourite, goes only in the
        // general cut.
        db.DeleteHotTopicsFeedsAfterDay(3);
        db.DeleteHotTrendsFeedsAfterDay(3);
        assertEquals("[5-new, 5-old, 888888-new, 9999999-new]", titles(db.getAllFeedData()));
        db.DeleteFeedsAfterDay(3);
        assertEquals("[5-new, 888888-new, 9999999-new]", titles(db.getAllFeedData()));

        feed(5, 1, "Kept", "", "http://k", 0, 1, old);
        // Here the favourite flag alone keeps a row, whatever its age.
        db.DeleteAllExcludeFavoriteFeeds();
        assertEquals("[Kept]", titles(db.getAllFeedData()));
    }

    @Test
    public void positionsOrderSitesFeedsAndTopics() {
        int second = site("Second", 2);
        site("First", 0);
        site("Middle", 1);
        List<String> names = new ArrayList<>();
        for (Site s : db.getAllSite()) names.add(s.GetSiteName());
        assertEquals("[First, Middle, Second]", names.toString());
        assertEquals(2, db.GetMaxSitePosition());

        itemAt(second, "Late", 1, 0, null);
        itemAt(second, "Early", 0, 0, null);
        itemAt(second, "Hidden", -1, 1, null);
        assertEquals("[Early, Late]", names(db.getSiteItemsBySiteID(second)));

        // Topic items carry a time in their encoding field. The later time comes first, and
        // between equal times the lower position: NewA at 0 before NewB at 1.
        itemAt(888888, "Old", 0, 0, "2025-01-01 10:00:00");
        itemAt(888888, "NewB", 1, 0, "2025-01-02 10:00:00");
        itemAt(888888, "NewA", 0, 0, "2025-01-02 10:00:00");
        assertEquals("[NewA, NewB, Old]", names(db.getAllSiteItemByTopic()));
    }

    private int site(String name, int position) {
        Site site = new Site();
        site.SetSiteName(name);
        site.SetSiteURL("http://" + name);
        site.SetPosition(position);
        return db.InsertSite(site).getID();
    }

    private int item(int siteId, String name) {
        return itemAt(siteId, name, 0, 0, null);
    }

    private int itemAt(int siteId, String name, int position, int hide, String encoding) {
        SiteItem item = new SiteItem();
        item.setSiteID(siteId);
        item.setSiteItemName(name);
        item.setSiteItemURL("http://" + name);
        item.setPosition(position);
        item.setIsHide(hide);
        item.setEncoding(encoding);
        return db.InsertSiteItem(item).getID();
    }

    private void feed(int siteId, int itemId, String title, String description, String link, int read, int favourite,
                      long loadTime) {
        FeedData feed = new FeedData();
        feed.setSiteID(siteId);
        feed.setSiteItemID(itemId);
        feed.setTitle(title);
        feed.setDescription(description);
        feed.setLink(link);
        feed.setIsRead(read);
        feed.setIsFavorite(favourite);
        feed.setLoadTime(loadTime);
        // Each feed gets a one-byte image, so the not-null checks can tell kept images from
        // cleared ones.
        feed.setImageArray(new byte[]{1});
        db.InsertFeedData(feed);
    }
}
