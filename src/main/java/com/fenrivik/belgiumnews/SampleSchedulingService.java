/*
 * Runs in the background when the alarm receiver fires. If the Wi-Fi-only setting allows the
 * current connection, it walks the site items returned by getAllSiteItemByIsSync and downloads
 * each one that was never loaded or is due again. Feed text is split into RSS <item> or Atom
 * <entry> blocks by plain string search, each block goes to the RSS or Atom parser, and only items
 * whose link is not yet stored are inserted. Counts of new items are summed per site ID, joined
 * into one summary, and posted as a notification, with optional vibration and the default
 * notification sound. The wake lock taken by the receiver is released at the end of the run, also
 * when nothing new was found.
 */
package com.fenrivik.belgiumnews;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.fenrivik.belgiumnews.Model.FeedAtomParser;
import com.fenrivik.belgiumnews.Model.FeedData;
import com.fenrivik.belgiumnews.Model.FeedRSSParser;
import com.fenrivik.belgiumnews.Model.SiteItem;
import com.fenrivik.belgiumnews.Model.Utitlites;
import com.fenrivik.belgiumnews.database.DatabaseHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

/**
 * As an IntentService, onHandleIntent runs on a worker thread and handles queued intents one after
 * another, so two alarm runs never overlap inside one service instance.
 */
public class SampleSchedulingService extends IntentService {
    public static final int NOTIFICATION_ID = 1;
    private NotificationManager mNotificationManager;
    NotificationCompat.Builder builder;
    /**
     * Assigned at the start of onHandleIntent; downloadBackgroundFeed and downloadFeeds use it
     * without checking, so they must only be called after that assignment.
     */
    DatabaseHelper databaseHelper;

    public SampleSchedulingService() {
        // The name given to IntentService is used for its worker thread.
        super("SchedulingService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Settings setting = new Settings(getApplicationContext());
        databaseHelper = new DatabaseHelper(getApplicationContext());
        // Maps a site ID to the number of new items found for it. Several site items can belong to
        // the same site, so their counts are added together rather than overwritten.
        Map<Integer, Integer> map =  new HashMap<Integer, Integer>();

        // Any exception in this block ends the scan early and is not logged. Counts already in the
        // map are still reported below.
        try {
            ConnectivityManager connectionManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            // The Wi-Fi state is read up front but only decides the outcome when the Wi-Fi-only
            // setting is on; otherwise any connection accepted by checkConnection is enough.
            NetworkInfo info = connectionManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

            // If the app use wifi only => get wifi status from phone
            if (Utitlites.checkConnection(getApplicationContext()) && ((setting.getWifiOnly()
                    && info.isConnected()) || !setting.getWifiOnly())) {
                databaseHelper = new DatabaseHelper(getApplicationContext());
                // Only site items that the helper selects by their sync flag are looked at in this
                // run.
                List<SiteItem> siteItemList = databaseHelper.getAllSiteItemByIsSync();
                for (SiteItem siteItem : siteItemList) {
                    // download if the site item was never loaded or is due again
                    long loadedTime = siteItem.getLoadedTime();
                    if (loadedTime == 0 || Utitlites.CompareTwoDateTime(new Date(), String.valueOf(loadedTime))) {
                        // Example: two site items of site 3 return 4 and 2, so the map ends with 3
                        // -> 6. A return of 0 never creates an entry, so a run that finds nothing
                        // new posts no notification.
                        int itemCount = downloadBackgroundFeed(siteItem);
                        if (itemCount > 0) {
                            if (!map.containsKey(siteItem.getSiteID())) {
                                map.put(siteItem.getSiteID(), itemCount);
                            } else {
                                int count = map.get(siteItem.getSiteID());
                                map.put(siteItem.getSiteID(), count + itemCount);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {

        }

        // The summary starts with a space so it reads on from the resource text, and each site
        // adds "Name: count; ". For example, sites with 6 and 2 new items give " Name: 6; Other:
        // 2; ".
        String downloadNewspaper = " ";
        if (map.size() > 0) {
            // HashMap iteration order is not defined, so the order of sites in the message may
            // vary between runs.
            Iterator iterator = map.keySet().iterator();
            while (iterator.hasNext()
                    ) {
                Integer localId = (Integer) iterator.next();
                // The site name is looked up by site ID through the helper that was used for the
                // downloads.
                downloadNewspaper += (databaseHelper.getSiteByID(localId)).GetSiteName() + ": " + map.get(localId) + "; ";
            }

            map.clear();

            // A failure while posting, vibrating or playing the sound is swallowed, so the wake
            // lock release after this block is still reached.
            try {
                // send notification
                sendNotification(getString(R.string.total_items_downloaded) + downloadNewspaper);
                if (setting.getVibrate()) {
                    Vibrator vib = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
                    // One vibration of 500 milliseconds.
                    vib.vibrate(500);
                }
                if (setting.getRingtone()) {
                    Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                    Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);
                    // Plays the user's default notification sound once.
                    r.play();
                }
            } catch (Exception ex) {

            }
        }
        // Release the wake lock provided by the WakefulBroadcastReceiver.
        SampleAlarmReceiver.completeWakefulIntent(intent);
    }

    // Post a notification with the given message.
    private void sendNotification(String msg) {
        mNotificationManager = (NotificationManager)this
                .getSystemService(Context.NOTIFICATION_SERVICE);

        // Tapping the notification opens MainActivity.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                new Intent(this, MainActivity.class), 0);

        // BigTextStyle shows the whole summary when the notification is expanded; setContentText
        // supplies the single collapsed line.
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setContentTitle(getString(R.string.app_name))
                        .setStyle(new NotificationCompat.BigTextStyle()
                                .bigText(msg))
                        .setContentText(msg);

        mBuilder.setContentIntent(contentIntent);
        // The id comes from the last five digits of the current time in milliseconds. A time
        // ending in ...12345 gives id 12345, so notifications from different runs usually stay
        // separate instead of replacing each other, while ids come round again every 100000 ms.
        String validId = String.valueOf((new Date()).getTime());
        int id = Integer.valueOf(validId.substring(validId.length() - 5));
        mNotificationManager.notify(id, mBuilder.build());
    }

    /**
     * Downloads a URL and returns its body as one string. The finally block closes the stream even
     * when reading throws.
     */
    private String loadFromNetwork(String urlString) throws IOException {
        InputStream stream = null;
        String str = "";

        try {
            stream = downloadUrl(urlString);
            str = readIt(stream);
        } finally {
            if (stream != null) {
                stream.close();
            }
        }
        return str;
    }

    // Given a string representation of a URL, sets up a connection and gets
    // an input stream.
    private InputStream downloadUrl(String urlString) throws IOException {
        URL url = new URL(urlString);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        // Reads give up after 10 seconds without data and connecting gives up after 15 seconds;
        // either case throws to the caller.
        conn.setReadTimeout(10000 /* milliseconds */);
        conn.setConnectTimeout(15000 /* milliseconds */);
        conn.setRequestMethod("GET");
        conn.setDoInput(true);
        // Starts the query
        conn.connect();
        return conn.getInputStream();
    }

    // Reads an InputStream and converts it to a String.
    private String readIt(InputStream stream) throws IOException {
        // readLine drops line terminators and none are added back, so the lines of the body are
        // joined with no separator.
        StringBuilder builder = new StringBuilder();
        BufferedReader breader = new BufferedReader(new InputStreamReader(stream));
        String line;
        while ((line = breader.readLine()) != null) {
            builder.append(line);
        }
        // Closing the reader also closes the wrapped input stream.
        breader.close();

        return builder.toString();
    }

    // Download an RSS or Atom feed and store the new items
    private int downloadBackgroundFeed(SiteItem siteItem) {
        // One timestamp is taken per call and written both to the site item's loaded time and to
        // each new item's load time.
        long currLongDate = Utitlites.ConvertDateToLong(new Date());
        // Items are collected first and only inserted once parsing has finished or failed.
        List<FeedData> feedList = new ArrayList<FeedData>();
        try {
            URL url = new URL(siteItem.getSiteItemURL());
            HttpURLConnection conn = (HttpURLConnection)
                    url.openConnection();
            conn.setReadTimeout(10000 /* milliseconds */);
            conn.setConnectTimeout(15000 /* milliseconds */);
            conn.connect();

            InputStream is = conn.getInputStream();
            String data;
            // With no stored encoding or UTF-8, the default conversion is used; any other stored
            // encoding is passed to the converter.
            if (siteItem.getEncoding() == null || (siteItem.getEncoding() != null && siteItem.getEncoding().equalsIgnoreCase("utf-8"))) {
                data = Utitlites.convertStreamToString(is);
            } else {
                data = Utitlites.convertStreamToString(is, siteItem.getEncoding());
            }
            // The encoding that getEncodingOfXMLFile finds in the text is kept on the site item,
            // so the next download can decode with it. It is only saved by UpdateSiteItem when the
            // text turns out to be RSS or Atom.
            String encoding = Utitlites.getEncodingOfXMLFile(data);
            siteItem.setEncoding(encoding);
            int indexStart = -1, indexEnd, count = 0;
            // Both RSS 2.0 (<rss) and RSS 1.0 (<rdf:RDF) go through the item branch.
            if (data.contains("<rss") || data.contains("<rdf:RDF")) {
                // The loaded time is written before any item is parsed, so the site counts as
                // loaded even when every item is already stored.
                siteItem.setLoadedTime(currLongDate);
                databaseHelper.UpdateSiteItem(siteItem);
                // RSS 1.0 names its items in the channel's <items> first: the search starts after it.
                indexStart = data.indexOf("<item", data.indexOf("</items>") + 1);
                // The count goes up for every block examined, including blocks skipped as
                // duplicates, so at most 100 blocks are read per call.
                while (indexStart != -1 && count < 100) { //max is 100 news for each website
                    indexEnd = data.indexOf("</item>", indexStart);
                    // "<item>" is 6 characters long, so for a plain opening tag the block starts
                    // right after '>'.
                    indexStart += 6;
                    String feed = Utitlites.SubString(data, indexStart, indexEnd);
                    FeedData feedData = new FeedData();
                    feedData.setLink(FeedRSSParser.ParseLink(feed));
                    // A result of 0 means no stored item has this link for this site item. Items
                    // already stored are skipped but still count toward the limit.
                    if (databaseHelper.CheckFeedExists(feedData.getLink(), siteItem.getID()) == 0) {
                        feedData.setTitle(FeedRSSParser.ParserTitle(feed));
                        feedData.setPubDateString(FeedRSSParser.ParsePubDate(feed));
                        feedData.setLoadTime(currLongDate);
                        feedData.setSiteID(siteItem.getSiteID());
                        feedData.setSiteItemID(siteItem.getID());

                        // Image sources are tried in order: enclosure, thumbnail, an image in the
                        // description, and then any image link in the whole block unless it
                        // contains ".gif".
                        String imgUrl = FeedRSSParser.ParseEnclosure(feed);
                        if (imgUrl != null) {
                            feedData.setLinkImage(imgUrl);
                        } else {
                            imgUrl = FeedRSSParser.ParseThumbnail(feed);
                            if (imgUrl != null)
                                feedData.setLinkImage(imgUrl);
                        }

                        String desAndImg = FeedRSSParser.ParseDescription(feed);
                        if (desAndImg != null) {
                            if (feedData.getLinkImage() == null) {
                                feedData.setLinkImage(Utitlites.GetImageUrl(desAndImg));

                                if (feedData.getLinkImage() == null) {
                                    imgUrl = Utitlites.getAllImageLinks(feed);
                                    if (imgUrl != null && !imgUrl.contains(".gif"))
                                        feedData.setLinkImage(imgUrl);
                                }
                            }

                            // The description is stored only when the parser finds one. Otherwise
                            // the item keeps no description, and the last two image sources are
                            // not tried.
                            feedData.setDescription(desAndImg);
                        }
                        Utitlites.FixTitleAndDescription(feedData);
                        feedList.add(feedData);
                    }
                    // The next search starts at this block's closing tag. When no closing tag was
                    // found, indexEnd is -1 and the loop stops after this block.
                    indexStart = indexEnd == -1 ? -1 : data.indexOf("<item", indexEnd);
                    count++;
                }
            } else if (data.contains("<feed>") || data.contains("<feed ")) {
                siteItem.setLoadedTime(currLongDate);
                databaseHelper.UpdateSiteItem(siteItem);
                indexStart = data.indexOf("<entry");
                while (indexStart != -1 && count < 100) { //max is 100 news for each website
                    indexEnd = data.indexOf("</entry>", indexStart);
                    // "<entry>" is 7 characters, so the block starts right after the opening tag.
                    indexStart += 7;
                    String feed = Utitlites.SubString(data, indexStart, indexEnd);
                    FeedData feedData = new FeedData();
                    // The Atom link parser writes into feedData itself instead of returning the
                    // link.
                    FeedAtomParser.ParseLink(feed, feedData);
                    if (databaseHelper.CheckFeedExists(feedData.getLink(), siteItem.getID()) == 0) {
                        feedData.setTitle(FeedAtomParser.ParseTitle(feed));
                        feedData.setPubDateString(FeedAtomParser.ParsePubDate(feed));
                        feedData.setLoadTime(currLongDate);
                        feedData.setSiteID(siteItem.getSiteID());
                        feedData.setSiteItemID(siteItem.getID());

                        String desAndImg = FeedAtomParser.ParseDescription(feed);
                        if (desAndImg != null) {
                            // Atom entries have no enclosure or thumbnail step, so the image can
                            // only come from the description.
                            if (feedData.getLinkImage() == null) {
                                feedData.setLinkImage(Utitlites.GetImageUrl(desAndImg));
                            }
                            feedData.setDescription(desAndImg);
                        }
                        Utitlites.FixTitleAndDescription(feedData);
                        feedList.add(feedData);
                    }
                    indexStart = indexEnd == -1 ? -1 : data.indexOf("<entry", indexEnd);
                    count++;
                }
            }

        } catch (Exception e) {
            // Log Error
            try {
                // String.valueOf turns a null message into "null". After logging, control falls
                // through, and items parsed before the failure are still inserted.
                Log.d("a", String.valueOf(e.getMessage()));
            } catch (Exception err) {
                // This path returns without inserting anything, although the count still includes
                // the collected items.
                return feedList.size();
            }
        }

        try {
            // Reversing means the block that came last in the document is inserted first.
            Collections.reverse(feedList);
            for (FeedData feedData : feedList) {
                databaseHelper.InsertFeedData(feedData);
            }
        } catch (Exception ex) {

        }
        // The list size is what onHandleIntent adds to the site's total.
        return feedList.size();
    }

    // Download an RSS or Atom feed and store the new items
    private List<FeedData> downloadFeeds(SiteItem siteItem) {
        // Parses the same way as downloadBackgroundFeed, with these differences: there is no
        // 100-block limit, it asks for gzip, it follows redirects, and it returns the inserted
        // items instead of a count. Any exception skips the inserts and returns the list built so
        // far.
        Long currLongDate = Utitlites.ConvertDateToLong(new Date());
        List<FeedData> feedList = new ArrayList<FeedData>();

        try {
            URL url = new URL(siteItem.getSiteItemURL());

            HttpURLConnection conn = (HttpURLConnection)
                    url.openConnection();
            // Asks the server to compress the body.
            conn.setRequestProperty( "Accept-Encoding", "gzip" );
            conn.setInstanceFollowRedirects( true );
            conn.connect();
            InputStream is = null;

            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) { //200
                is = conn.getInputStream();
                // The stream is unwrapped through GZIPInputStream only when the server reports
                // gzip content encoding.
                if (conn.getContentEncoding() != null && conn.getContentEncoding().equalsIgnoreCase("gzip")) {
                    is = new GZIPInputStream(is);
                }
            }

            String data;
            // Here only a null encoding uses the default conversion; "utf-8" is passed to the
            // converter by name.
            if (siteItem.getEncoding() == null) {
                data = Utitlites.convertStreamToString(is);
            } else {
                data = Utitlites.convertStreamToString(is, siteItem.getEncoding());
            }
            if (data != null && data != "") {
                int indexStart = -1, indexEnd;
                if (data.contains("<rss") || data.contains("<rdf:RDF")) {
                    siteItem.setLoadedTime(currLongDate);
                    databaseHelper.UpdateSiteItem(siteItem);
                    indexStart = data.indexOf("<item", data.indexOf("</items>") + 1);
                    while (indexStart != -1) {
                        indexEnd = data.indexOf("</item>", indexStart);
                        indexStart += 6;
                        String feed = Utitlites.SubString(data, indexStart, indexEnd);
                        FeedData feedData = new FeedData();
                        feedData.setLink(FeedRSSParser.ParseLink(feed));
                        if (databaseHelper.CheckFeedExists(feedData.getLink(), siteItem.getID()) == 0) {
                            feedData.setTitle(FeedRSSParser.ParserTitle(feed));
                            feedData.setPubDateString(FeedRSSParser.ParsePubDate(feed));
                            feedData.setLoadTime(currLongDate);
                            feedData.setSiteID(siteItem.getSiteID());
                            feedData.setSiteItemID(siteItem.getID());

                            String imgUrl = FeedRSSParser.ParseEnclosure(feed);
                            if (imgUrl != null) {
                                feedData.setLinkImage(imgUrl);
                            } else {
                                imgUrl = FeedRSSParser.ParseThumbnail(feed);
                                if (imgUrl != null)
                                    feedData.setLinkImage(imgUrl);
                            }

                            String desAndImg = FeedRSSParser.ParseDescription(feed);
                            if (desAndImg != null) {
                                if (feedData.getLinkImage() == null) {
                                    feedData.setLinkImage(Utitlites.GetImageUrl(desAndImg));

                                    if (feedData.getLinkImage() == null) {
                                        imgUrl = Utitlites.getAllImageLinks(feed);
                                        if (imgUrl != null && !imgUrl.contains(".gif"))
                                            feedData.setLinkImage(imgUrl);
                                    }
                                }

                                feedData.setDescription(desAndImg);
                            }
                            Utitlites.FixTitleAndDescription(feedData);
                            feedList.add(feedData);
                        }
                        indexStart = indexEnd == -1 ? -1 : data.indexOf("<item", indexEnd);
                    }
                } else if (data.contains("<feed>") || data.contains("<feed ")) {
                    siteItem.setLoadedTime(currLongDate);
                    databaseHelper.UpdateSiteItem(siteItem);
                    indexStart = data.indexOf("<entry");
                    while (indexStart != -1) {
                        indexEnd = data.indexOf("</entry>", indexStart);
                        indexStart += 7;
                        String feed = Utitlites.SubString(data, indexStart, indexEnd);
                        FeedData feedData = new FeedData();
                        FeedAtomParser.ParseLink(feed, feedData);
                        if (databaseHelper.CheckFeedExists(feedData.getLink(), siteItem.getID()) == 0) {
                            feedData.setTitle(FeedAtomParser.ParseTitle(feed));
                            feedData.setPubDateString(FeedAtomParser.ParsePubDate(feed));
                            feedData.setLoadTime(currLongDate);
                            feedData.setSiteID(siteItem.getSiteID());
                            feedData.setSiteItemID(siteItem.getID());

                            String desAndImg = FeedAtomParser.ParseDescription(feed);
                            if (desAndImg != null) {
                                if (feedData.getLinkImage() == null) {
                                    feedData.setLinkImage(Utitlites.GetImageUrl(desAndImg));
                                }
                                feedData.setDescription(desAndImg);
                            }
                            Utitlites.FixTitleAndDescription(feedData);
                            feedList.add(feedData);
                        }
                        indexStart = indexEnd == -1 ? -1 : data.indexOf("<entry", indexEnd);
                    }
                }
            }

            // As in downloadBackgroundFeed, the last block in the document is inserted first.
            Collections.reverse(feedList);
            for (FeedData feedData : feedList) {
                databaseHelper.InsertFeedData(feedData);
            }
        } catch (Exception e) {

        }
        return feedList;
    }
}
