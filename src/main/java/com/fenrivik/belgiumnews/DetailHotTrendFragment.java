/*
 * Shows the news list for one hot trend. The trend name from the fragment arguments is matched
 * against the hot-trend site items in the database, and that item's cached feeds fill the list at
 * once. When the item has never been loaded, or the time check on its stored load time returns
 * true, a background task fetches a Google News RSS search for it, stores the new entries and puts
 * them at the top of the list. Swipe-to-refresh runs the same task again. The task and the UI
 * share siteItemSelected, databaseHelper and listAdapter.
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
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class DetailHotTrendFragment extends Fragment {
    private static final String TOPIC_ARRAY_KEY = "TOPIC_ARRAY_KEY";
    private static final String TOPIC_POSITION_KEY = "TOPIC_POSITION_KEY";
    DatabaseHelper databaseHelper;
    String trendName;
    private SiteItem siteItemSelected;

    ArrayList<FeedData> feedDataArrayList = new ArrayList<FeedData>();
    private ListView infiniteScrollListView;
    private FeedAdapter listAdapter;
    TextView txtError;
    private List<SiteItem> hotTrends;
    int position = 0;
    long    loadTime = 0;
    SwipeRefreshLayout swipeRefreshLayout;
    AsyncTask<Void, Void, List<FeedData>> fetchAsyncTask;
    ProgressBar progressBar;
    int mImageThumbSize;
    Settings settings;

    public DetailHotTrendFragment() {
        // Required empty public constructor
    }
    /**
     * Stores the trend name under "HOT_TREND_KEY", which onCreate reads back. onCreateView calls
     * contains on that name, so it must not be null.
     */
    public static DetailHotTrendFragment newInstance(String trendName) {

        DetailHotTrendFragment fragment = new DetailHotTrendFragment();

        Bundle args = new Bundle();
        args.putString("HOT_TREND_KEY", trendName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Settings supplies the extra query parameters added to the download URL.
        settings = new Settings(getActivity());
        databaseHelper = new DatabaseHelper(getActivity());
        if (getArguments() != null) {
            trendName = getArguments().getString("HOT_TREND_KEY");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View root =inflater.inflate(R.layout.fragment_detail_hot_topic, container, false);
        txtError = (TextView) root.findViewById(R.id.txtError);

        swipeRefreshLayout = (SwipeRefreshLayout) root.findViewById(R.id.activity_main_swipe_refresh_layout);
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.blue), getResources().getColor(R.color.orange), getResources().getColor(R.color.green));
        infiniteScrollListView =  (ListView) root.findViewById(R.id.listFeed);
        progressBar = (ProgressBar) root.findViewById(R.id.progessBarDetailHotTopic);
        // Pick the hot trend whose name is contained in the requested trend name
        hotTrends = databaseHelper.getAllSiteItemByHotTrend();
       // Picks the first hot trend whose name appears inside the requested name. For example, a
       // request for "Brussels airport strike" matches an item named "Brussels". If nothing
       // matches, position stays 0 and the first trend is used, so the list needs at least one
       // entry for get(position) to succeed.
       for (int i=0; i< hotTrends.size(); i++){
           String trendItemName = hotTrends.get(i).getSiteItemName();
            if(trendName.contains(trendItemName)){
                position = i;
                break;
            }
        }
        siteItemSelected = hotTrends.get(position);
        feedDataArrayList =  databaseHelper.getFeedDatabySiteItemID(siteItemSelected.getID());
        loadTime = siteItemSelected.getLoadedTime();
        // A load time of 0 means this item has never been downloaded. Otherwise the download runs
        // only when Utitlites.CompareTwoDateTime returns true for the current date and the stored
        // time.
        if(loadTime==0 || Utitlites.CompareTwoDateTime(new Date(), String.valueOf(loadTime))) {
            new DownloadHotTopicTask().execute(siteItemSelected.getSiteItemName());
        }

        mImageThumbSize = getResources().getDimensionPixelSize(R.dimen.image_thumbnail_size);


        listAdapter = new FeedAdapter(getActivity(), R.layout.feed_list_rows,feedDataArrayList, databaseHelper, mImageThumbSize);
        infiniteScrollListView.setAdapter(listAdapter);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshContent();
            }
        });
        return root;
    }
    private class DownloadHotTopicTask extends AsyncTask<String, Void, List<FeedData>> {
        @Override
        protected List<FeedData> doInBackground(String... params) {
            return downloadFeeds(params[0]);
        }

        @Override
        protected void onPostExecute(List<FeedData> value) {
            super.onPostExecute(value);
            progressBar.setVisibility(View.GONE);
            // downloadFeeds returns the items reversed, and reversing them again here restores the
            // feed's order. For example, feed A,B,C comes back as C,B,A, is turned back into
            // A,B,C, and addAll at index 0 puts A at the top above the cached rows.
            if (!isCancelled() && value != null && !value.isEmpty()) {
                Collections.reverse(value);
                listAdapter.data.addAll(0,value);
                listAdapter.notifyDataSetChanged();
            }
            // Clears the swipe spinner whether or not new items arrived, including on failure or
            // an empty result.
            if(swipeRefreshLayout.isRefreshing()){
                listAdapter.notifyDataSetChanged();
                swipeRefreshLayout.setRefreshing(false);
            }

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }

        private List<FeedData> downloadFeeds(String topic) {
            // The load time is saved before the request is made, so a failed download still counts
            // as a load at this time for the next check in onCreateView.
            long loadTime = Utitlites.ConvertDateToLong(new java.util.Date());
            siteItemSelected.setLoadedTime(loadTime);
            databaseHelper.UpdateSiteItem(siteItemSelected);

            // Uri.encode escapes spaces and symbols in the trend name so they are safe in the
            // query string.
            String urlToLoad = "https://news.google.com/rss/search?q="+Uri.encode(topic)+"&"+settings.getHotTopicParamURL();
            URL url;
            HttpURLConnection urlConnection = null;
            List<FeedData> feedDataList = new ArrayList<FeedData>();

            try {
                url = new URL(urlToLoad);
                urlConnection = (HttpURLConnection) url.openConnection();
                BufferedInputStream in = new BufferedInputStream(urlConnection.getInputStream());
                String rssFeed = Utitlites.convertStreamToString(in);
                // Parsing runs only when the body looks like RSS or RDF. Any other response
                // returns an empty list.
                if (rssFeed.contains("<rss") || rssFeed.contains("<rdf:RDF")) {
                    String tagItem = "<item";
                    int itemEndPos = 0;
                    int startPos = rssFeed.indexOf(tagItem);
                    int count = 0;
                    // At most 100 items are examined. Items skipped as duplicates still count
                    // toward this limit.
                    int maxCount = 100;
                    while (startPos != -1 && count < maxCount) {
                        itemEndPos = rssFeed.indexOf("</item>", startPos);
                        // Skip past "<item>" including the closing bracket
                        String itemString = Utitlites.SubString(rssFeed, startPos + tagItem.length() + 1, itemEndPos);
                        FeedData item = new FeedData();
                        item.setLoadTime(loadTime);
                        item.setSiteID(Constanst.hotTrendSiteID);
                        item.setSiteItemID(siteItemSelected.getID());

                        String  link = FeedRSSParser.ParseLink(itemString);
                        item.setLink(link);
                        // A result of 0 means this link is not yet stored for the site item. Only
                        // those items are parsed in full and kept. Known links are dropped, so a
                        // refresh adds only new entries.
                        long feedID = databaseHelper.CheckFeedExists(item.getLink(),siteItemSelected.getID());
                        if(feedID ==0){
                            item.setTitle(FeedRSSParser.ParserTitle(itemString));
                            item.setPubDateString(FeedRSSParser.ParsePubDate(itemString));
                            item.setLoadTime(loadTime);
                            String desc = FeedRSSParser.ParseDescription(itemString);
                            if (desc != null) {
                                item.setDescription(desc);
                            }
                            // The image URL is the text between the media:content url attribute's
                            // opening quote and the next quote.
                            String linkImage = Utitlites.getSubString(itemString,"<media:content url=\"","\"");
                            item.setLinkImage(linkImage);
                            Utitlites.FixTitleAndDescription(item);
                            feedDataList.add(item);
                        }

                        // If an item has no closing tag, the loop stops. Otherwise the search for
                        // the next item starts after this item's end.
                        startPos = itemEndPos == -1 ? -1 : rssFeed.indexOf(tagItem, itemEndPos);
                        count++;
                    }
                }

            } catch (Exception e) {
                // Any failure while fetching or parsing is logged, and the items collected so far
                // are still stored and returned.
                Log.e("HotTrends",String.valueOf(e.getMessage()));
            } finally {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
            // The list is reversed before insertion so the feed's last item is written first. Each
            // insert that fails is logged and skipped, but that item stays in the returned list.
            Collections.reverse(feedDataList);
            for (FeedData f : feedDataList){
                try{
                    databaseHelper.InsertFeedData(f);
                }catch (Exception ex){
                    Log.e("HotTrends",String.valueOf(ex.getMessage()));
                }
            }
            return feedDataList;
        }
    }
    private void refreshContent() {
        // onRefresh is called on the main thread, so this Handler posts there with no delay. That
        // lets AsyncTask.execute run on the UI thread.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                try {


                    new DownloadHotTopicTask().execute(siteItemSelected.getSiteItemName());
                } catch (Exception e) {
                    // If the task cannot be started, the error text is shown instead. The visible
                    // list is left unchanged.
                    getActivity().runOnUiThread(new Runnable() {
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
}
