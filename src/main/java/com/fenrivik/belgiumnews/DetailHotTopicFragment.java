/*
 * Shows one hot topic's news feed in a list. onCreateView finds the topic's SiteItem among the
 * stored hot topics and fills the list from the database. It starts a DownloadHotTopicTask if the
 * topic was never loaded or Utitlites.CompareTwoDateTime reports true. A swipe-to-refresh starts
 * the same task. The task fetches a Google News RSS search for the topic name on a background
 * thread, parses up to 100 items by string search, inserts the new ones into the database and
 * prepends them to the adapter's list on the UI thread. The topic name must reach the fragment
 * through newInstance's arguments before onCreateView runs.
 */
package com.fenrivik.belgiumnews;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenrivik.belgiumnews.Model.Constanst;
import com.fenrivik.belgiumnews.Model.FeedAdapter;
import com.fenrivik.belgiumnews.Model.FeedData;
import com.fenrivik.belgiumnews.Model.FeedRSSParser;
import com.fenrivik.belgiumnews.Model.SiteItem;
import com.fenrivik.belgiumnews.Model.Utitlites;
import com.fenrivik.belgiumnews.database.DatabaseHelper;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class DetailHotTopicFragment extends Fragment {

    private static final String TOPIC_ARRAY_KEY = "TOPIC_ARRAY_KEY";
    private static final String TOPIC_POSITION_KEY = "TOPIC_POSITION_KEY";

    /**
     * Hot-topic site items read from the database in onCreateView; position indexes the one this
     * fragment shows.
     */
    private List<SiteItem> hotTopics;
    int position = 0;
    /**
     * Load-time stamp of the selected item; 0 means the topic was never downloaded, which forces a
     * download.
     */
    long loadTime=0;
    String topicName;
    AsyncTask<Void, Void, List<FeedData>> fetchAsyncTask;
    /**
     * Rows shown in the list; onCreateView replaces them with the selected topic's stored rows
     * before the adapter is built.
     */
    ArrayList<FeedData> feedDataArrayList = new ArrayList<FeedData>();

    ProgressBar progressBar;
    TextView txtError;

    SwipeRefreshLayout swipeRefreshLayout;
    DatabaseHelper databaseHelper;

    private FeedAdapter listAdapter;
    private ListView infiniteScrollListView;
    private SiteItem siteItemSelected;
    Settings settings;


    int mImageThumbSize;

    /**
     * Stores the topic name under HOT_TOPIC_KEY, the key onCreate reads back, so the name is still
     * there when the system recreates the fragment from its arguments.
     */
    public static DetailHotTopicFragment newInstance(String topicName) {
        DetailHotTopicFragment f = new DetailHotTopicFragment();
        Bundle bundle = new Bundle();
        bundle.putString("HOT_TOPIC_KEY", topicName);
        f.setArguments(bundle);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        settings = new Settings(getActivity());

        databaseHelper = new DatabaseHelper(getActivity());
        if (getArguments() != null) {
            topicName = getArguments().getString("HOT_TOPIC_KEY");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_detail_hot_topic,container, false);
        txtError = (TextView) rootView.findViewById(R.id.txtError);
        /*Refresh*/
        swipeRefreshLayout=(SwipeRefreshLayout)rootView. findViewById(R.id.activity_main_swipe_refresh_layout);
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.blue),
                getResources().getColor(R.color.orange), getResources().getColor(R.color.green));

        infiniteScrollListView = (ListView) rootView.findViewById(R.id.listFeed);
        progressBar = (ProgressBar)rootView.findViewById(R.id.progessBarDetailHotTopic);

        hotTopics = databaseHelper.getAllSiteItemByTopic();

        // Picks the first stored topic whose name occurs in topicName: for topicName "Brussels
        // floods" and names ["Antwerp", "Brussels"], position becomes 1. With no match, position
        // keeps its default 0 and the first topic is shown.
        for(int i = 0; i < hotTopics.size(); i ++){
            String s = hotTopics.get(i).getSiteItemName();
            if(topicName.contains(s))
            {
                position = i;
                break;
            }
        }

        // Requires at least one stored hot topic, since get(position) runs even when nothing
        // matched.
        siteItemSelected = hotTopics.get(position);

        feedDataArrayList = databaseHelper.getFeedDatabySiteItemID(siteItemSelected.getID());
        loadTime = siteItemSelected.getLoadedTime();
        // Downloads only when the topic has no stored load time or the comparison of now against
        // the stored time returns true; otherwise the list shows just the database rows.
        if (loadTime == 0 || Utitlites.CompareTwoDateTime(new Date(), String.valueOf(loadTime)) == true) {
            new DownloadHotTopicTask().execute(siteItemSelected.getSiteItemName());
        }
        mImageThumbSize = getResources().getDimensionPixelSize(R.dimen.image_thumbnail_size);

        listAdapter = new FeedAdapter(getActivity(), R.layout.feed_list_rows, feedDataArrayList,databaseHelper,mImageThumbSize);
        infiniteScrollListView.setAdapter(listAdapter);
        // Init SwipeRefresh
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshContent();
            }
        });

        return rootView;
    }

    /**
     * The Handler is created on the thread calling refreshContent, and posting with a zero delay
     * queues the execute on that thread's looper. onRefresh arrives on the UI thread, where
     * AsyncTask.execute is meant to be called. If execute throws, the error text is made visible
     * instead.
     */
    private void refreshContent(){
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    new DownloadHotTopicTask().execute(siteItemSelected.getSiteItemName());
                }catch(Exception ex)
                {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            txtError.setVisibility(View.VISIBLE);
                        }
                    });
                }
            }
        }, 0);
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Downloads the RSS feed of the selected topic in the background,
     * stores the new items and prepends them to the list.
     */
    private class DownloadHotTopicTask extends
            AsyncTask<String, Void, List<FeedData>> {

        @Override
        protected List<FeedData> doInBackground(String... params) {
            return downloadFeeds(params[0]);
        }

        @Override
        protected void onPostExecute(List<FeedData> result) {
            super.onPostExecute(result);
            progressBar.setVisibility(View.GONE);
            // downloadFeeds already reversed this list in place, so reversing it again restores
            // feed order. The new items then go to the top of the list in that order.
            if (!isCancelled() && result != null && !result.isEmpty()) {
                Collections.reverse(result);
                listAdapter.data.addAll(0,result);
                listAdapter.notifyDataSetChanged();
            }
            // Ends the swipe spinner only for runs started by a refresh; a run started from
            // onCreateView leaves it untouched.
            if (swipeRefreshLayout.isRefreshing()) {
                listAdapter.notifyDataSetChanged();
                swipeRefreshLayout.setRefreshing(false);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shown for every run and hidden again in onPostExecute whatever the result.
            progressBar.setVisibility(View.VISIBLE);
        }

        /**
         * Reads up to 100 items of the topic's RSS feed and saves the ones
         * not yet in the database.
         */
        private List<FeedData> downloadFeeds(String topicName) {
            // The same timestamp marks the site item and every parsed row, so all rows from one
            // download share one load time.
            long time =  Utitlites.ConvertDateToLong(new Date());
            // The load time is saved before the request, so it advances even when the request or
            // parsing then fails.
            siteItemSelected.setLoadedTime(time);

            databaseHelper.UpdateSiteItem(siteItemSelected);

            // The topic name is URL-encoded into the q parameter; the settings supply the rest of
            // the query string.
            String rssUrl = "https://news.google.com/rss/search?q="+Uri.encode(topicName)+"&"+settings.getHotTopicParamURL();
            List<FeedData> data = new ArrayList<>();
            HttpURLConnection conn = null;
            try{
                URL url = new URL(rssUrl);
                conn = (HttpURLConnection) url.openConnection();

                InputStream in = new BufferedInputStream(conn.getInputStream());
                String rssFeed = Utitlites.convertStreamToString(in);

                // Only responses that look like RSS or RDF are parsed; anything else yields an
                // empty list.
                if(rssFeed.contains("<rss") || rssFeed.contains("<rdf:RDF"))
                {
                    int posRSS = rssFeed.indexOf("<item");
                    int countItem=0;
                    // countItem counts every item seen, including ones skipped as already stored,
                    // so at most 100 items are examined per download.
                    while(posRSS!=-1 && countItem<100)
                    {
                        int posStartItem = posRSS;
                        int posEndItem = rssFeed.indexOf("</item>",posStartItem);
                        // Starts six characters past the '<item' match, the length of '<item>',
                        // and ends at the closing tag.
                        String itemString = Utitlites.SubString(rssFeed, posStartItem+6, posEndItem);
                        FeedData feedData = new FeedData();
                        feedData.setLoadTime(time);

                        feedData.setSiteID(Constanst.hotTopicSiteID);
                        feedData.setSiteItemID(siteItemSelected.getID());

                        String link = FeedRSSParser.ParseLink(itemString);
                        feedData.setLink(link);
                        // Rows whose link is already stored for this site item are skipped, so
                        // repeated refreshes add only new links.
                        if (databaseHelper.CheckFeedExists(feedData.getLink(), siteItemSelected.getID()) == 0) {
                            feedData.setTitle(FeedRSSParser.ParserTitle(itemString));
                            feedData.setPubDateString(FeedRSSParser.ParsePubDate(itemString));
                            feedData.setLoadTime(time);
                            String description = FeedRSSParser.ParseDescription(itemString);
                            if(description != null)
                                feedData.setDescription(description);
                            feedData.setLinkImage(Utitlites.getSubString(itemString, "<media:content url=\"", "\""));

                            Utitlites.FixTitleAndDescription(feedData);
                            data.add(feedData);
                        }
                        // A missing '</item>' ends the loop; otherwise the search resumes after
                        // the current item's end.
                        posRSS = posEndItem == -1 ? -1 : rssFeed.indexOf("<item",posEndItem);
                        countItem++;
                    }
                }
            } catch(Exception ex){
                // A failure in the request or parsing is logged, and the items collected so far
                // are still saved and returned.
                Log.e("HotTrends",String.valueOf(ex.getMessage()));
            } finally{
                if(conn != null)
                    conn.disconnect();
            }
            // Reversed in place before inserting, so the last feed item is inserted first. The
            // same reversed list is returned and onPostExecute flips it back.
            Collections.reverse(data);
            for (FeedData d : data) {
                try{
                    // Each insert is caught on its own, so one failing row does not stop the rest
                    // from being saved.
                    databaseHelper.InsertFeedData(d);}catch(Exception ex){
                    Log.e("HotTrends",String.valueOf(ex.getMessage()));
                }
            }

            return data;
        }
    }


}
