/*
 * Passes fixed strings to the three feed parsers and the Utitlites helpers and checks each result,
 * missing and malformed input included. No test needs the network or a database; Robolectric
 * supplies the Android classes the helpers call, such as Html and Base64.
 */
package com.fenrivik.belgiumnews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fenrivik.belgiumnews.Model.FeedAtomParser;
import com.fenrivik.belgiumnews.Model.FeedData;
import com.fenrivik.belgiumnews.Model.FeedRSSParser;
import com.fenrivik.belgiumnews.Model.SitemapParser;
import com.fenrivik.belgiumnews.Model.Utitlites;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;
import java.util.GregorianCalendar;

/** The rules the feed jobs rest on: the three feed parsers and the Utitlites helpers. */
@RunWith(RobolectricTestRunner.class)
public class FeedRulesTest {

    @Test
    public void rssParserReadsRssAndRdfItemsUnwrapsCdataAndFindsImages() {
        String rss = "<title><![CDATA[ Big <b>news</b> ]]></title><link>http://a.example/1</link>"
                + "<pubDate>Mon, 01 Jan 2024 10:00:00 GMT</pubDate><description>Text</description>"
                + "<enclosure url=\"http://img.example/e.jpg\" type=\"image/jpeg\"/>"
                + "<media:thumbnail url='http://img.example/t.png'/>";
        // The CDATA wrapper and its inner spaces go, but markup inside the title is kept.
        assertEquals("Big <b>news</b>", FeedRSSParser.ParserTitle(rss));
        assertEquals("http://a.example/1", FeedRSSParser.ParseLink(rss));
        assertEquals("Mon, 01 Jan 2024 10:00:00 GMT", FeedRSSParser.ParsePubDate(rss));
        assertEquals("Text", FeedRSSParser.ParseDescription(rss));
        assertEquals("http://img.example/e.jpg", FeedRSSParser.ParseEnclosure(rss));
        assertEquals("http://img.example/t.png", FeedRSSParser.ParseThumbnail(rss));

        // An RDF item: an empty link gives null, dc:date serves as the date and content:encoded as
        // the description, and an audio enclosure is not taken as an image.
        String rdf = "<link/><dc:date>2024-01-02T08:00:00Z</dc:date>"
                + "<content:encoded><![CDATA[<p>Full</p>]]></content:encoded>"
                + "<enclosure url=\"http://a.example/e.mp3\" type=\"audio/mpeg\"/>";
        assertEquals("2024-01-02T08:00:00Z", FeedRSSParser.ParsePubDate(rdf));
        assertEquals("<p>Full</p>", FeedRSSParser.ParseDescription(rdf));
        assertNull(FeedRSSParser.ParseLink(rdf));
        assertNull(FeedRSSParser.ParseEnclosure(rdf));
        assertNull(FeedRSSParser.ParseThumbnail(rdf));
        assertNull(FeedRSSParser.ParseDescription("<title>x</title>"));
    }

    @Test
    public void atomParserReadsEntryLinksTitleContentOrSummaryAndDate() {
        // The alternate link becomes the article link with &amp; decoded; the enclosure link
        // becomes the image.
        String entry = "<title type=\"html\"><![CDATA[Atom title]]></title>"
                + "<link rel=\"alternate\" type=\"text/html\" href=\"http://b.example/2?id=2&amp;p=1\"/>"
                + "<link rel=\"enclosure\" type=\"image/png\" href=\"http://img.example/e.png\"/>"
                + "<published>2024-01-02T08:00:00Z (UTC)</published><summary>\n  <![CDATA[Sum]]></summary>";
        FeedData data = new FeedData();
        FeedAtomParser.ParseLink(entry, data);
        assertEquals("http://b.example/2?id=2&p=1", data.getLink());
        assertEquals("http://img.example/e.png", data.getLinkImage());
        assertEquals("Atom title", FeedAtomParser.ParseTitle(entry));
        assertEquals("Sum", FeedAtomParser.ParseDescription(entry));
        // The date text is cut before its parenthesis, keeping the space ahead of it.
        assertEquals("2024-01-02T08:00:00Z ", FeedAtomParser.ParsePubDate(entry));

        // A link without rel is the article link, content wins over summary, and a missing title
        // gives null.
        String plain = "<link href='http://c.example/3'/><content type=\"html\">Body</content><summary>S</summary>";
        data = new FeedData();
        FeedAtomParser.ParseLink(plain, data);
        assertEquals("http://c.example/3", data.getLink());
        assertEquals("Body", FeedAtomParser.ParseDescription(plain));
        assertNull(FeedAtomParser.ParseTitle(plain));
        assertNull(FeedAtomParser.ParseDescription("<title>t</title>"));
        assertNotNull(FeedAtomParser.ParsePubDate(plain));

        // A lone rel=self link still serves as the article link.
        data = new FeedData();
        FeedAtomParser.ParseLink("<link rel=\"self\" href=\"http://d.example/News/Item4\"/>", data);
        assertEquals("the fallback keeps the case", "http://d.example/News/Item4", data.getLink());
    }

    @Test
    public void sitemapParserReadsNewsUrlBlocks() {
        String url = "<loc> http://s.example/a </loc><news:news><news:publication_date>2024-01-03"
                + "</news:publication_date><news:title><![CDATA[Site map]]></news:title></news:news>";
        assertEquals("http://s.example/a", SitemapParser.ParseLink(url));
        assertEquals("Site map", SitemapParser.ParseTitle(url));
        assertEquals("2024-01-03", SitemapParser.ParsePubDate(url));
        assertNull(SitemapParser.ParseTitle("<loc>http://s.example/b</loc>"));
    }

    @Test
    public void datesGiveStoredFormatDownloadDueAfterHalfAnHourAndDailyChecks() {
        // Calendar months count from 0, so 2 is the third month. Both the calendar and
        // ConvertDateToLong use the default time zone, so the digits match in any zone.
        Date now = new GregorianCalendar(2024, 2, 5, 14, 7, 9).getTime();
        assertEquals(20240305140709L, Utitlites.ConvertDateToLong(now));
        // 133800 is 29 min 9 s before 140709, so not due; 133709 is exactly 30 min, and the >=
        // makes it due.
        assertFalse(Utitlites.CompareTwoDateTime(now, "20240305133800"));
        assertTrue(Utitlites.CompareTwoDateTime(now, "20240305133709"));
        assertTrue(Utitlites.CompareTwoDateTime(now, "not a time"));

        // Dividing by 1 000 000 keeps only yyyyMMdd: one second after midnight is the same day, so
        // no check; one second before midnight is the day before, so due; 0 gives day 0, below any
        // real day.
        assertFalse(Utitlites.CompareTwoDateTime_UpdateData_CheckAdmobKey(now, "20240305000001"));
        assertTrue(Utitlites.CompareTwoDateTime_UpdateData_CheckAdmobKey(now, "20240304235959"));
        assertTrue(Utitlites.CompareTwoDateTime_UpdateData_CheckAdmobKey(now, "0"));
    }

    @Test
    public void textHelpersCutResolveCleanAndNeverThrow() {
        assertEquals("", Utitlites.SubString(null, 0, 3));
        assertEquals("", Utitlites.SubString("abc", 1, -1));
        // Begin 5 and end 9 are both cut to the length 3, giving the empty substring instead of an
        // exception.
        assertEquals("", Utitlites.SubString("abc", 5, 9));
        assertEquals("ab", Utitlites.SubString("abc", -2, 2));
        assertEquals("bc", Utitlites.SubString("abc", 1, 99));

        String site = "http://x.example/feed/rss.xml";
        assertEquals("http://x.example/a/b.html", Utitlites.GetFullURL("/a/b.html", site));
        assertEquals("http://x.example/feed/c.html", Utitlites.GetFullURL("c.html", site));
        assertEquals("https://y.example/d", Utitlites.GetFullURL("https://y.example/d", site));
        // A null link makes the URL constructor fail, so null comes back unchanged.
        assertNull(Utitlites.GetFullURL(null, site));

        FeedData data = new FeedData();
        data.setTitle(" <![CDATA[A &amp; B]]> ");
        // Escaped markup: the first pass makes real tags, the second drops them, and the img's
        // object character is removed.
        data.setDescription("&lt;p&gt;Hello &lt;b&gt;world&lt;/b&gt;&lt;img src=\"x.png\"&gt;&lt;/p&gt;");
        Utitlites.FixTitleAndDescription(data);
        assertEquals("A & B", data.getTitle());
        assertEquals("Hello world", data.getDescription());
        data = new FeedData();
        Utitlites.FixTitleAndDescription(data);
        assertNull(data.getDescription());
    }

    @Test
    public void base64AndImageLinkHelpers() {
        String json = "{\"version\":2,\"sites\":[{\"name\":\"Le Soir é\",\"url\":\"http://paper-one.example/\"}]}";
        assertEquals(json, Utitlites.DecryptionString(AppHost.database(json)));
        // URL_SAFE puts - and _ where standard Base64 has + and /; the = padding stays, and
        // NO_WRAP leaves no line break.
        assertEquals("aHR0cDovL3BhcGVyLmV4YW1wbGUvZmVlZC54bWw_aWQ9Pj4-Pw==",
                Utitlites.EncryptionString2("http://paper.example/feed.xml?id=>>>?"));

        assertEquals("http://img.example/a.jpg?w=1&h=2", Utitlites.GetImageUrl(
                "&lt;p&gt;&lt;img alt=&quot;x&quot; src=&quot;http://img.example/a.jpg?w=1&amp;h=2&quot;&gt;"));
        assertEquals("http://img.example/b.png", Utitlites.GetImageUrl("<IMG class='c' src='http://img.example/b.png'/>"));
        assertNull(Utitlites.GetImageUrl("<p>no image</p>"));
        // The page link fails the extension test, the uppercase PNG passes, its query keeps &amp;
        // decoded, and only this first image link is returned.
        assertEquals("http://img.example/b.PNG?x=1&y=2",
                Utitlites.getAllImageLinks("see http://img.example/page.html http://img.example/b.PNG?x=1&amp;y=2 and http://img.example/c.jpg"));
        assertNull(Utitlites.getAllImageLinks("http://img.example/page.html"));
    }
}
