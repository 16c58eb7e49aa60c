/*
 * Shows the news feed of one site item in a list, first from rows already stored in the database
 * and then from a fresh download when the stored load time calls for one or the user pulls to
 * refresh. Each download runs on a DownloadXMLTask worker thread, which calls downloadFeeds to
 * fetch the XML, directly or through the proxy API, and cut it into RSS, Atom or sitemap entries.
 * New entries are written to the database, and onPostExecute puts them at the top of the adapter
 * on the UI thread. The connection field is shared between the worker thread and the lifecycle
 * callbacks, which disconnect it.
 */
package com.fenrivik.belgiumnews;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenrivik.belgiumnews.Model.FeedAdapter;
import com.fenrivik.belgiumnews.Model.FeedAtomParser;
import com.fenrivik.belgiumnews.Model.FeedData;
import com.fenrivik.belgiumnews.Model.FeedRSSParser;
import com.fenrivik.belgiumnews.Model.SiteItem;
import com.fenrivik.belgiumnews.Model.SitemapParser;
import com.fenrivik.belgiumnews.Model.Utitlites;
import com.fenrivik.belgiumnews.database.DatabaseHelper;
import com.clockbyte.admobadapter.expressads.AdmobExpressAdapterWrapper;
import com.google.android.gms.ads.MobileAds;

import java.io.BufferedInputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class DetailSitePageFragment extends Fragment
{
    /**
     * Bundle keys written by newInstance and read back in onCreate; both must match.
     */
    private static final String ARG_POSITION = "position";
    private static final String ARG_SITEITEMID = "siteItemIDSelected";
    boolean _areLecturesLoaded = false;
    /**
     * Replaced in onCreateView by the rows stored for this site item, and that list becomes the
     * adapter's data.
     */
    ArrayList<FeedData> feedDataArrayList = new ArrayList<>();
    private SiteItem siteItemSelected;
    private int position;
    private int siteItemIDSelected;
    private FeedAdapter listAdapter;
    DatabaseHelper databaseHelper;
    Settings settings;
    SwipeRefreshLayout swipeRefreshLayout;
    private ListView infiniteScrollListView;
    ProgressBar progressBar;
    AsyncTask<Void, Void, List<FeedData>> fetchAsyncTask;
    AdmobExpressAdapterWrapper adapterWrapper;
    int mImageThumbSize;
    Activity activity;
    TextView txtError;
    /**
     * Load time in the format of Utitlites.ConvertDateToLong; 0 means this site item has never
     * been loaded.
     */
    long loadTime = 0;
    /**
     * Set by downloadFeeds on the worker thread and disconnected from onStop and onDestroy, so
     * leaving the screen aborts a read that is still running.
     */
    HttpURLConnection conn = null;

    /**
     * Use this rather than the constructor, so the site item ID and position survive when the
     * system recreates the fragment.
     */
    public static DetailSitePageFragment newInstance(int siteItemID, int position) {
        DetailSitePageFragment f = new DetailSitePageFragment();
        Bundle b = new Bundle();
        b.putInt(ARG_POSITION, position);
        b.putInt(ARG_SITEITEMID, siteItemID);
        f.setArguments(b);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        databaseHelper = new DatabaseHelper(activity);
        // getArguments() is only non-null when the fragment was built through newInstance.
        position = getArguments().getInt(ARG_POSITION);
        siteItemIDSelected = getArguments().getInt(ARG_SITEITEMID);
        siteItemSelected = databaseHelper.getSiteItemsByID(siteItemIDSelected);
        settings = new Settings(activity);

        // Ads are shown only when not blocked, the AdMob type is 1 and the app has been launched
        // more than 3 times; onCreateView tests the same three conditions before wrapping the
        // adapter.
        if (!settings.getIsAdsBlocked() && settings.getAdmobType() == 1 && settings.getLaunchAppCount() > 3)
        {
            MobileAds.initialize(activity, settings.getAdmobNativeAppIDKey());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // onCreate normally sets this, but it is read again in case the fragment was not yet
        // attached at that time.
        if(activity == null)
        {
            activity = getActivity();
        }
        View detailContainerView = inflater.inflate(R.layout.activity_detail_site, container, false);
        txtError = (TextView) detailContainerView.findViewById(R.id.txtError);

        FloatingActionButton fab = (FloatingActionButton) detailContainerView.findViewById(R.id.fab);
        // Jumps the list back to its first row.
        fab.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                infiniteScrollListView.setSelection(0);
            }
        });

        swipeRefreshLayout = (SwipeRefreshLayout) detailContainerView.findViewById(R.id.activity_main_swipe_refresh_layout);
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.blue),
                getResources().getColor(R.color.orange),
                getResources().getColor(R.color.green));

        infiniteScrollListView = (ListView) detailContainerView.findViewById(R.id.listFeed);
        progressBar = (ProgressBar) detailContainerView.findViewById(R.id.progessBar);
        // Both values must be read before the check below, because the list shows the stored rows
        // while a download runs.
        loadTime = siteItemSelected.getLoadedTime();
        feedDataArrayList = databaseHelper.getFeedDatabySiteItemID(siteItemSelected.getID());

        // Downloads straight away when the site item was never loaded, or when
        // Utitlites.CompareTwoDateTime returns true for the current time against the stored load
        // time.
        if(loadTime == 0 || (Utitlites.CompareTwoDateTime(new Date(), String.valueOf(loadTime))))
        {
            DownloadXMLTask downloadXMLTask = new DownloadXMLTask();
            downloadXMLTask.execute(siteItemSelected.getSiteItemURL());
        }

        mImageThumbSize = getResources().getDimensionPixelSize(R.dimen.image_thumbnail_size);

        // The adapter holds the same list object as feedDataArrayList, and onPostExecute adds new
        // entries to it through listAdapter.data.
        listAdapter = new FeedAdapter(activity, R.layout.feed_list_rows, feedDataArrayList, databaseHelper, mImageThumbSize);

        if (!settings.getIsAdsBlocked() && settings.getAdmobType() == 1 && settings.getLaunchAppCount() > 3)
        {
            String deviceID = this.getString(R.string.testDeviceID);
            // The resource ID and the fixed ID together are passed as ad test devices.
            String[] testDeviceIds = {deviceID, "B3EEABB8EE11C2BE770B684D95219ECB"};

            adapterWrapper = new AdmobExpressAdapterWrapper(activity, testDeviceIds);
            adapterWrapper.setAdapter(listAdapter);

            // With these values the first ad sits at list index 2, the later ones follow after
            // every 10 feed rows, and no more than 3 ads are shown.
            adapterWrapper.setLimitOfAds(3);
            adapterWrapper.setNoOfDataBetweenAds(10);
            adapterWrapper.setFirstAdIndex(2);

            infiniteScrollListView.setAdapter(adapterWrapper);
        }
        else
        {
            infiniteScrollListView.setAdapter(listAdapter);
        }

        // A pull starts a new download; onPostExecute stops the spinner again.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                refreshContent();
            }
        });

        return detailContainerView;
    }

    /**
     * Posting with a 0 ms delay to a Handler on the calling thread runs the task start after the
     * current refresh callback returns. If starting the task throws, the error text is shown.
     */
    private void refreshContent()
    {
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    DownloadXMLTask downloadXMLTask = new DownloadXMLTask();
                    downloadXMLTask.execute(siteItemSelected.getSiteItemURL());
                }
                catch (Exception e)
                {
                    activity.runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            txtError.setVisibility(View.VISIBLE);
                        }
                    });
                }
            }
        }, 0);
    }

    @Override
    public void onStop()
    {
        super.onStop();
        if(this.conn != null)
            this.conn.disconnect();

    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        if(adapterWrapper != null)
            adapterWrapper.destroyAds();

        if(this.conn != null)
            this.conn.disconnect();

    }

    /**
     * Runs on the worker thread and returns the new entries in feed order. As a side effect it
     * inserts them into the database and updates the site item (load time, encoding and proxy
     * flag). Any failure shows the error text and calls settings.setCheckUpdate(true) on the UI
     * thread.
     */
    private List<FeedData> downloadFeeds(String url)
    {
        // Taken once, so the site item and every entry from this download share the same load
        // time.
        loadTime = Utitlites.ConvertDateToLong(new Date());
        List<FeedData> listData = new ArrayList<FeedData>();
        String result = null;
        try
        {
            String urlAPi = null;

            // When getIsFavorite() is 1, the request goes directly to the proxy URL, built from
            // the encrypted site URL and the encoding (utf-8 if none is stored).
            if(siteItemSelected.getIsFavorite() == 1)
            {
                String encoding = "utf-8";
                if(siteItemSelected.getEncoding() != null && !siteItemSelected.getEncoding().isEmpty())
                    encoding = siteItemSelected.getEncoding();

                String siteUrlEncryption = Utitlites.EncryptionString2(url);
                urlAPi = String.format("%1$s/%2$s/%3$s", "http://feedproxy.example/api/home", siteUrlEncryption, encoding);
            }

            try
            {
                // Uses the proxy URL when it was built above, and the site's own URL otherwise.
                conn = (HttpURLConnection) new URL(urlAPi != null ? urlAPi : url).openConnection();
                conn.setInstanceFollowRedirects(true);
                conn.setRequestProperty("Accept", "application/json, text/html, application/xhtml+xml, */*");
                conn.setRequestProperty("User-Agent", "Mozilla/5.0 (compatible; MSIE 10.0; Windows NT 6.2; Trident/6.0)");
                BufferedInputStream input = new BufferedInputStream(conn.getInputStream());
                // Only a direct download whose stored encoding is set and is not utf-8 is decoded
                // with that encoding; proxy responses and utf-8 sites use the default conversion.
                if(siteItemSelected.getIsFavorite() != 1 && siteItemSelected.getEncoding() != null && !siteItemSelected.getEncoding().equalsIgnoreCase("utf-8"))
                {
                    result = Utitlites.convertStreamToString(input, siteItemSelected.getEncoding()); //Read from server
                }
                else
                    result = Utitlites.convertStreamToString(input); //Read from server
            }
            catch (Exception e)
            {

            }
            finally
            {
                if(conn != null)
                    conn.disconnect();
            }


            // Fall back to the API proxy when the direct download gave no feed
            if(!checkingResultXML(result))
            {
                try
                {
                    String encoding = "utf-8";
                    if(siteItemSelected.getEncoding() != null && !siteItemSelected.getEncoding().isEmpty())
                        encoding = siteItemSelected.getEncoding();

                    String siteUrlEncryption = Utitlites.EncryptionString2(url);
                    urlAPi = String.format("%1$s/%2$s/%3$s", "http://feedproxy.example/api/home", siteUrlEncryption, encoding);
                    conn = (HttpURLConnection) new URL(urlAPi).openConnection();
                    BufferedInputStream input = new BufferedInputStream(conn.getInputStream());
                    result = Utitlites.convertStreamToString(input); //Read from server
                }
                catch (Exception e)
                {

                }
                finally
                {
                    if(conn != null)
                        conn.disconnect();

                    // A feed that arrives only through the proxy sets the proxy flag. The
                    // UpdateSiteItem call in the matching format branch saves it, so later
                    // downloads go to the proxy first.
                    if(checkingResultXML(result))
                    {
                        siteItemSelected.setIsFavorite(1);
                    }
                }
            }

            // A non-utf-8 encoding declared in the XML is stored on the site item, and the next
            // direct download decodes with it.
            String encodingFile = Utitlites.getEncodingOfXMLFile(result);
            if(encodingFile != null && !encodingFile.isEmpty() && !encodingFile.toLowerCase().equals("utf-8"))
            {
                siteItemSelected.setEncoding(encodingFile);
            }

            // The format is chosen in this order: RSS or RDF, then Atom, then sitemap. A response
            // that matches none of them sets the check-update flag. If both downloads failed,
            // result is null, the contains call throws, and the outer catch shows the error text.
            if (result.contains("<rss") || result.contains("<rdf:RDF"))
            {
                int startPosition = 0;
                int endPosition = 0;
                FeedData feedData = null;
                int count = 0;
                // The site item, with its load time, encoding and proxy flag, is saved only when a
                // known format was found.
                siteItemSelected.setLoadedTime(loadTime);
                databaseHelper.UpdateSiteItem(siteItemSelected);

                // RSS 1.0 names its items in the channel's <items> first: the search starts after it.
                startPosition = result.indexOf("<item", result.indexOf("</items>") + 1);
                // At most 50 items are examined per download, counting the ones skipped because
                // they already exist.
                while (startPosition != -1 && count < 50)
                {
                    endPosition = result.indexOf("</item>", startPosition);
                    // The offset of 6 skips "<item" plus the following space or ">". For
                    // "<item>x</item>" at position 0, the text taken runs from 6 up to the
                    // "</item>" at 7, giving "x".
                    String str = Utitlites.SubString(result, startPosition + 6, endPosition);
                    feedData = new FeedData();
                    feedData.setLink(FeedRSSParser.ParseLink(str));
                    // An item is new only if its absolute link is not yet stored for this site
                    // item; CheckFeedExists must return 0.
                    if(databaseHelper.CheckFeedExists(Utitlites.GetFullURL(feedData.getLink(), siteItemSelected.getSiteItemURL()), siteItemIDSelected) == 0)
                    {
                        feedData.setTitle(FeedRSSParser.ParserTitle(str));
                        feedData.setPubDateString(FeedRSSParser.ParsePubDate(str));
                        feedData.setLoadTime(loadTime);
                        feedData.setSiteID(siteItemSelected.getSiteID());
                        feedData.setSiteItemID(siteItemSelected.getID());

                        // Image: enclosure first, then thumbnail, then any non-GIF image in the item
                        String enclosure = FeedRSSParser.ParseEnclosure(str);
                        if(enclosure != null)
                        {
                            feedData.setLinkImage(enclosure);
                        }
                        else
                        {
                            String thumbnail = FeedRSSParser.ParseThumbnail(str);
                            if(thumbnail != null)
                            {
                                feedData.setLinkImage(thumbnail);
                            }
                            else
                            {
                                String imageLink = Utitlites.getAllImageLinks(str);
                                if(imageLink != null && !imageLink.contains(".gif"))
                                    feedData.setLinkImage(imageLink);
                            }
                        }

                        // If the enclosure, thumbnail and image-link steps found nothing, the
                        // description's image is tried next, then again any non-GIF image link in
                        // the item.
                        String description = FeedRSSParser.ParseDescription(str);
                        if(description != null)
                        {
                            if(feedData.getLinkImage() == null)
                            {
                                feedData.setLinkImage(Utitlites.GetImageUrl(description));
                                if(feedData.getLinkImage() == null)
                                {
                                    String imageLink = Utitlites.getAllImageLinks(str);
                                    if(imageLink != null && !imageLink.contains(".gif"))
                                        feedData.setLinkImage(imageLink);
                                }
                            }
                            feedData.setDescription(description);
                        }
                        Utitlites.FixTitleAndDescription(feedData);

                        listData.add(feedData);
                    }
                    count++;

                    // A missing closing tag ends the loop; otherwise the next search starts at the
                    // closing tag just found.
                    startPosition = endPosition == -1 ? -1 : result.indexOf("<item", endPosition);
                }
            }
            else if (result.contains("<feed>") || result.contains("<feed "))
            {
                int startPosition = 0;
                int endPosition = 0;
                FeedData feedData = null;
                int count = 0;
                siteItemSelected.setLoadedTime(loadTime);
                databaseHelper.UpdateSiteItem(siteItemSelected);


                // Atom has no list of items before the entries, so the search starts at the top of
                // the document.
                startPosition = result.indexOf("<entry");
                while (startPosition != -1 && count < 50)
                {
                    endPosition = result.indexOf("</entry>", startPosition);
                    // The offset of 7 skips "<entry" plus one character, the same idea as the RSS
                    // offset of 6.
                    String str = Utitlites.SubString(result, startPosition + 7, endPosition);
                    feedData = new FeedData();
                    // The Atom parser fills the FeedData directly, so the image test below keeps
                    // any image it has already set.
                    FeedAtomParser.ParseLink(str, feedData);
                    if(databaseHelper.CheckFeedExists(Utitlites.GetFullURL(feedData.getLink(), siteItemSelected.getSiteItemURL()), siteItemIDSelected) == 0)
                    {
                        feedData.setTitle(FeedAtomParser.ParseTitle(str));
                        feedData.setPubDateString(FeedAtomParser.ParsePubDate(str));
                        feedData.setLoadTime(loadTime);
                        feedData.setSiteID(siteItemSelected.getSiteID());
                        feedData.setSiteItemID(siteItemSelected.getID());

                        String description = FeedAtomParser.ParseDescription(str);
                        if(description != null)
                        {
                            if(feedData.getLinkImage() == null)
                                feedData.setLinkImage(Utitlites.GetImageUrl(description));
                            feedData.setDescription(description);
                        }
                        Utitlites.FixTitleAndDescription(feedData);

                        listData.add(feedData);
                    }
                    count++;
                    startPosition = endPosition == -1 ? -1 : result.indexOf("<entry", endPosition);
                }
            }
            else if (result.contains("urlset"))
            {
                // Sitemap entries get only a link, a title and a date, with no image or
                // description.
                int startPosition = 0;
                int endPosition = 0;
                FeedData feedData = null;
                int count = 0;
                siteItemSelected.setLoadedTime(loadTime);
                databaseHelper.UpdateSiteItem(siteItemSelected);

                startPosition = result.indexOf("<url>");
                while (startPosition != -1 && count < 50)
                {
                    endPosition = result.indexOf("</url>", startPosition);
                    // "<url>" is exactly 5 characters, so the text taken starts right after the
                    // opening tag.
                    String str = Utitlites.SubString(result, startPosition + 5, endPosition);
                    feedData = new FeedData();
                    String link = SitemapParser.ParseLink(str);
                    if(databaseHelper.CheckFeedExists(Utitlites.GetFullURL(link, siteItemSelected.getSiteItemURL()), siteItemIDSelected) == 0)
                    {
                        feedData.setTitle(SitemapParser.ParseTitle(str));
                        feedData.setPubDateString(SitemapParser.ParsePubDate(str));
                        feedData.setLoadTime(loadTime);
                        feedData.setLink(link);
                        feedData.setSiteID(siteItemSelected.getSiteID());
                        feedData.setSiteItemID(siteItemSelected.getID());

                        listData.add(feedData);
                    }
                    count++;

                    startPosition = endPosition == -1 ? -1 : result.indexOf("<url>", endPosition);
                }
            }
            else
            {
                // The response was not RSS, Atom or a sitemap, so nothing is saved and the flag is
                // raised for a later check.
                settings.setCheckUpdate(true);
            }
        }
        catch (final Exception e)
        {
            // txtError is a view, so it is changed on the UI thread; this runs on the worker
            // thread.
            activity.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    txtError.setVisibility(View.VISIBLE);
                    settings.setCheckUpdate(true);
                }
            });
        }

        try
        {
            // The reverse makes the oldest entry the first insert. The same list object is
            // reversed again in onPostExecute, so the caller sees feed order: feed A,B,C is
            // inserted as C,B,A and shown as A,B,C.
            Collections.reverse(listData);
            for (FeedData item : listData)
            {
                item.setLink(Utitlites.GetFullURL(item.getLink(), siteItemSelected.getSiteItemURL()));

                // Image links of 10 characters or fewer are left as they are.
                if(item.getLinkImage() != null && item.getLinkImage().length() > 10)
                {
                    item.setLinkImage(Utitlites.GetFullURL(item.getLinkImage(), siteItemSelected.getSiteItemURL()));
                }

                // Entries whose link is 10 characters or fewer, or whose title is 5 or fewer, are
                // not stored but are still returned and shown.
                if(item.getLink() != null && item.getLink().length() > 10 && item.getTitle() != null && item.getTitle().length() > 5)
                {
                    databaseHelper.InsertFeedData(item);
                }
            }
        }
        catch (Exception e)
        {
            Log.e("EEE", String.valueOf(e.getMessage()));
            activity.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    txtError.setVisibility(View.VISIBLE);
                    settings.setCheckUpdate(true);
                }
            });
        }

        return listData;
    }

    /**
     * One task per download; both onCreateView and refreshContent start a fresh instance, because
     * an AsyncTask can run only once.
     */
    private class DownloadXMLTask extends AsyncTask<String, Void, List<FeedData>>
    {
        @Override
        protected List<FeedData> doInBackground(String... urls)
        {
            return downloadFeeds(urls[0]);
        }

        @Override
        protected void onPostExecute(List<FeedData> result)
        {
            super.onPostExecute(result);
            progressBar.setVisibility(View.GONE);

            // New entries go in front of the existing rows, so the newest content appears at the
            // top of the list.
            if (!isCancelled() && result != null && !result.isEmpty())
            {
                Collections.reverse(result);
                listAdapter.data.addAll(0, result);
                listAdapter.notifyDataSetChanged();
            }

            // Ends the pull-to-refresh spinner even when the download brought nothing new.
            if (swipeRefreshLayout.isRefreshing())
            {
                listAdapter.notifyDataSetChanged();
                swipeRefreshLayout.setRefreshing(false);
            }
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            // Shows the progress bar and hides any earlier error before the worker thread starts.
            activity.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    progressBar.setVisibility(View.VISIBLE);
                    txtError.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Tells whether a download looks like RSS, RDF or Atom, ignoring case. A sitemap ("urlset")
     * does not pass, so a direct sitemap download always leads to the proxy attempt as well.
     */
    private boolean checkingResultXML(String result)
    {
        try
        {
            if(result != null && result != "")
            {
                if(!result.toLowerCase().contains("<rss") && !result.toLowerCase().contains("<rdf") && !result.toLowerCase().contains("<feed>") && !result.toLowerCase().contains("<feed "))
                {
                    return false;
                }
            }
            else
            {
                return false;
            }
            return true;
        }
        catch (Exception e)
        {

        }

        return false;
    }
}
