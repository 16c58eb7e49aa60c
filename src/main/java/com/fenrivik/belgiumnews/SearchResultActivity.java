package com.fenrivik.belgiumnews;

import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;

import com.fenrivik.belgiumnews.Model.Constanst;
import com.fenrivik.belgiumnews.Model.FeedAdapter;
import com.fenrivik.belgiumnews.database.DatabaseHelper;

/**
 * The searchable activity: lists the stored articles matching the query, only the favourites when
 * FavoriteArticlesActivity started the search (its search intents carry the FAVORITE extra).
 * It reuses the detail site layout and its toolbar, like FavoriteArticlesActivity.
 */
public class SearchResultActivity extends AppCompatActivity {

    DatabaseHelper databaseHelper;
    ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_site);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_detail);
        toolbar.setVisibility(View.VISIBLE);
        setSupportActionBar(toolbar);
        // The results are a fixed list: no pull to refresh, no back-to-top button.
        findViewById(R.id.activity_main_swipe_refresh_layout).setEnabled(false);
        findViewById(R.id.fab).setVisibility(View.GONE);

        databaseHelper = new DatabaseHelper(this);
        listView = (ListView) findViewById(R.id.listFeed);
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            String query = intent.getStringExtra(SearchManager.QUERY);
            getSupportActionBar().setTitle(query);
            listView.setAdapter(new FeedAdapter(this, R.layout.feed_list_rows,
                    intent.hasExtra(Constanst.FAVORITE_KEY) ? databaseHelper.getFeedDataFavoriteBySearchKeyword(query)
                            : databaseHelper.getFeedDatabySearchKeyword(query),
                    databaseHelper, getResources().getDimensionPixelSize(R.dimen.image_thumbnail_size)));
        }
    }
}
