/*
 * Shows the articles flagged as favorites in a ListView through FeedAdapter, loading them from
 * DatabaseHelper at start and again on each pull-to-refresh. Tapping an article marks it read,
 * saves that, and opens its link either in an external browser or in ShowWebViewActivity, as
 * Settings decides. The toolbar search view is wired to the system SearchManager. Search intents
 * started from this screen carry an extra FAVORITE marker.
 */
package com.fenrivik.belgiumnews;

import android.app.Activity;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrivik.belgiumnews.Model.FeedAdapter;
import com.fenrivik.belgiumnews.Model.FeedData;
import com.fenrivik.belgiumnews.database.DatabaseHelper;

import java.util.ArrayList;

public class FavoriteArticlesActivity extends AppCompatActivity {

    /**
     * Replaced by each getFeedsFavorite call with a freshly loaded list.
     */
    ArrayList<FeedData> feedDataArrayList = new ArrayList<>();
    private FeedAdapter listAdapter;
    /**
     * Thumbnail size in pixels read from resources and handed to every FeedAdapter built here.
     */
    int mImageThumbSize;
    private ListView infiniteScrollListView;
    Activity activity;
    DatabaseHelper databaseHelper;
    String query = "";

    SwipeRefreshLayout swipeRefreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_site);

        Toolbar toolbar_detail_site = (Toolbar) findViewById(R.id.toolbar_detail);
        toolbar_detail_site.setVisibility(View.VISIBLE);
        setSupportActionBar(toolbar_detail_site);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.favirote_articles));

        //init swipe refresh layout
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.activity_main_swipe_refresh_layout);
        // The reload in getFeedsFavorite runs synchronously, so the spinner can be stopped as soon
        // as it returns.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                //refresh feed post
                getFeedsFavorite();

                // stopping swipe refresh
                swipeRefreshLayout.setRefreshing(false);
            }
        });

        //for fab scroll to top animation
        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Selecting position 0 jumps the list back to the first article.
                infiniteScrollListView.setSelection(0);
            }
        });

        activity = this;
        databaseHelper = new DatabaseHelper(getBaseContext());
        mImageThumbSize = getResources().getDimensionPixelSize(R.dimen.image_thumbnail_size);

        infiniteScrollListView = (ListView) findViewById(R.id.listFeed);
        infiniteScrollListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                //change bold to normal (read article -> normal text)
                TextView txt = (TextView) view.findViewById(R.id.title);
                // Switches the tapped row to normal weight at once to mark it read, without
                // reloading the list.
                txt.setTypeface(null, Typeface.NORMAL);

                FeedData feedData = (FeedData) parent.getItemAtPosition(position);

                //open link in external web browser or in webview

                Intent intent;

                // Settings is read on each tap, so a changed preference applies to the next
                // article opened.
                if(new Settings(activity).getIsExtralWebBrowser()) {
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(feedData.getLink()));
                }
                else {
                    //show in webview
                    intent = new Intent(activity, ShowWebViewActivity.class);
                    intent.putExtra("FEED_URL", feedData.getLink());
                }

                //update feed is read
                feedData.setIsRead(1);
                // The read flag is saved before the intent starts, so it persists whichever viewer
                // opens the link.
                databaseHelper.UpdateFeedData(feedData);
                startActivity(intent);
            }
        });

        // Runs last because it needs activity, databaseHelper, mImageThumbSize and the list view,
        // all assigned above.
        getFeedsFavorite();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater inflater = getMenuInflater();

        menu.removeItem(1);
        inflater.inflate(R.menu.favorite_menu_main, menu);

        // Retrieve the SearchView and plug it into SearchManager
        final SearchManager searchManager =  (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        SearchableInfo infoSearch = searchManager.getSearchableInfo(getComponentName());
        searchView.setSearchableInfo(infoSearch);
        searchView.setQueryHint(query);
        searchView.setIconifiedByDefault(true);

        return true;
    }

    @Override
    public void startActivity(Intent intent) {

        // Only search intents get the FAVORITE extra; every other intent passes through unchanged.
        if(Intent.ACTION_SEARCH.equals(intent.getAction())){

            intent.putExtra("FAVORITE","FAVORITE");
        }

        super.startActivity(intent);

    }

    private void getFeedsFavorite()
    {
        // Loads only articles whose favorite flag is 1 and builds a new adapter each time, so the
        // list matches the current database state.
        feedDataArrayList = databaseHelper.getFeedDatabyIsFavorite(1);
        //creating the custom adapter object
        listAdapter = new FeedAdapter(activity, R.layout.feed_list_rows, feedDataArrayList,databaseHelper,mImageThumbSize);

        //adding adapter to ListView
        infiniteScrollListView.setAdapter(listAdapter);
    }
}
