/*
 * Lets the user search news for a topic typed into the toolbar search field and lists the matching
 * articles. Submitting a query stores it in topicQuery and starts DownloadHotTopicTask, which
 * builds an RSS URL from the topic and saved parameters, downloads it, and parses up to 100 items
 * into FeedData objects. onPostExecute replaces the FeedAdapter's contents with those items. A
 * swipe to refresh reruns the task with the last submitted query, which is the empty string until
 * the first search.
 */
package com.fenrivik.belgiumnews;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenrivik.belgiumnews.Model.Constanst;
import com.fenrivik.belgiumnews.Model.FeedAdapter;
import com.fenrivik.belgiumnews.Model.FeedData;
import com.fenrivik.belgiumnews.Model.FeedRSSParser;
import com.fenrivik.belgiumnews.Model.Utitlites;
import com.fenrivik.belgiumnews.database.DatabaseHelper;

import java.io.BufferedInputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class HotTopicSearchActivity extends AppCompatActivity {

    AsyncTask<Void, Void, List<FeedData>> fetchAsyncTask;
    ListView lstView;
    private FeedAdapter listAdapter;
    DatabaseHelper databaseHelper;
    Settings settings;
    ProgressBar progressBar;
    Activity activity;
    /**
     * Copied into every parsed item's load time; nothing in this class changes it from 0.
     */
    long loadTime = 0;
    SwipeRefreshLayout swipeRefreshLayout;
    int mImageThumbSize;
    /**
     * Last submitted query, reused by refreshContent; empty until a search is submitted.
     */
    String topicQuery = "";
    ArrayList<FeedData> feedDataArrayList = new ArrayList<>();
    SearchView searchView;

    TextView txtError;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hot_topic_search);

        activity = this;

        settings = new Settings(activity);
        databaseHelper = new DatabaseHelper(activity);


        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);           // add a back button in the toolbar.
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.favirote_articles));


        mImageThumbSize = getResources().getDimensionPixelSize(R.dimen.image_thumbnail_size);


        // ADAPTER
        progressBar = (ProgressBar) findViewById(R.id.progessBar);

        // The adapter starts on an empty list; nothing loads until a query is submitted or the
        // list is pulled to refresh.
        listAdapter = new FeedAdapter(activity, R.layout.feed_list_rows, feedDataArrayList, databaseHelper, mImageThumbSize);
        lstView = (ListView) findViewById(R.id.listFeed);
        lstView.setAdapter(listAdapter);

        //refresh
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.activity_main_swipe_refresh_layout);
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.blue), getResources().getColor(R.color.orange), getResources().getColor(R.color.green));

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshContent();
            }
        });




    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.hot_topic_search_menu, menu);


        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);

        MenuItem searchItem = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) searchItem.getActionView();
        // Links the field to this activity's searchable configuration.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setQueryHint(getResources().getString(R.string.search_topic));
        // expand the search field right away
        searchView.setFocusable(true);
        searchView.setIconified(false);
        searchView.requestFocusFromTouch();

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                topicQuery = query;
                new DownloadHotTopicTask().execute(query);
                // Returning false lets the SearchView also perform its default action after the
                // task has been started.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                // Typing alone starts no search; only a submit does.
                return false;
            }
        });


        return true;
    }

    /**
     * Called by the swipe gesture; reruns the search for whatever topicQuery holds.
     */
    private void refreshContent() {
        // initiate refresh
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Posted with zero delay, so the task starts on a later pass of the main thread's
                // message queue and reads topicQuery at that moment.
                try {
                    new DownloadHotTopicTask().execute(topicQuery);
                } catch (Exception ex) {
                    runOnUiThread(new Runnable() {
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

    /**
     * Downloads and parses one topic's feed off the main thread; the progress bar is shown in
     * onPreExecute and hidden in onPostExecute.
     */
    private class DownloadHotTopicTask extends AsyncTask<String, Void, List<FeedData>> {


        @Override
        protected List<FeedData> doInBackground(String... urls) {
            // Only the first argument is used, and it holds a topic, not a URL.
            String link = urls[0];
            return downloadFeeds(link);
        }

        @Override
        protected void onPostExecute(List<FeedData> result) {
            super.onPostExecute(result);

            progressBar.setVisibility(View.GONE);
            // Each search or refresh shows its own download alone, an empty list when it found none.
            if (!isCancelled() && result != null) {
                listAdapter.data.clear();
                listAdapter.data.addAll(result);
                listAdapter.notifyDataSetChanged();


            }
            // Ends the refresh spinner when this run came from a swipe; a run from the search
            // field leaves it alone.
            if (swipeRefreshLayout.isRefreshing()) {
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

            // The topic is placed twice into the path, URL-encoded. The rest of the query comes from
            // settings.
            String url = "https://news.google.com/news/rss/explore/section/q/" + Uri.encode(topic) + "/" + Uri.encode(topic) + "?" + settings.getHotTopicParamURL();
            List<FeedData> entries = new ArrayList<FeedData>();
            HttpURLConnection con = null;
            try {
                con = (HttpURLConnection) (new URL(url).openConnection());
                BufferedInputStream inStream = new BufferedInputStream(con.getInputStream());
                String response = Utitlites.convertStreamToString(inStream);

                // A reply without an RSS or RDF root marker yields an empty list.
                if (response.contains("<rss") || response.contains("<rdf:RDF")) {
                    int startItemIndex = response.indexOf("<item");
                    int endItemIndex = -1;
                    int index = 0;

                    // Walks the raw text item by item without an XML parser, stopping after 100
                    // items or when no further <item is found.
                    while (startItemIndex != -1 && index < 100) {
                        endItemIndex = response.indexOf("</item>", startItemIndex);
                        // The offset 6 skips the five characters of <item and the one after it,
                        // usually the closing >, so for <item>abc</item> the content is abc.
                        String itemContent = Utitlites.SubString(response, startItemIndex + 6, endItemIndex);

                        FeedData feedData = new FeedData();
                        feedData.setLoadTime(loadTime);
                        feedData.setSiteID(Constanst.hotTopicSiteID);

                        String link = FeedRSSParser.ParseLink(itemContent);
                        feedData.setLink(link);

                        String title = FeedRSSParser.ParserTitle(itemContent);
                        feedData.setTitle(title);


                        String pubdate = FeedRSSParser.ParsePubDate(itemContent);
                        feedData.setPubDateString(pubdate);

                        feedData.setLoadTime(loadTime);

                        // The image is chosen in order: enclosure, then thumbnail, then any image
                        // link in the item that is not a .gif.
                        String image = FeedRSSParser.ParseEnclosure(itemContent);
                        if (image != null) {
                            feedData.setLinkImage(image);
                        } else {
                            image = FeedRSSParser.ParseThumbnail(itemContent);
                            if (image != null) {
                                feedData.setLinkImage(image);
                            } else {
                                image = Utitlites.getAllImageLinks(itemContent);

                                if (image != null && !image.contains(".gif")) {
                                    feedData.setLinkImage(image);
                                }
                            }
                        }


                        String desciption = FeedRSSParser.ParseDescription(itemContent);
                        if (desciption != null) {

                            // Only when nothing was found above: try an image in the description,
                            // then the general image link search again.
                            if (feedData.getLinkImage() == null) {
                                image = Utitlites.GetImageUrl(desciption);
                                feedData.setLinkImage(image);

                                if (feedData.getLinkImage() == null) {
                                    image = Utitlites.getAllImageLinks(itemContent);
                                    if (image != null && !image.contains(".gif")) {
                                        feedData.setLinkImage(image);
                                    }
                                }
                            }

                            feedData.setDescription(desciption);
                        }


                        Utitlites.FixTitleAndDescription(feedData);


                        entries.add(feedData);

                        // A missing </item> ends the loop; otherwise the next search starts after
                        // the current item's end.
                        startItemIndex = endItemIndex == -1 ? -1 : response.indexOf("<item", endItemIndex);

                        index++;


                    }//end while
                }

            } catch (Exception e) {
                // Errors are only logged; items parsed before the failure are still returned.
                Log.e("HotTrends", String.valueOf(e.getMessage()));
            } finally {
                if (con != null) {
                    con.disconnect();
                }


            }

            // Never null: an empty list when nothing was parsed, which onPostExecute still shows
            // by clearing the adapter.
            return entries;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }


}
