/*
 * Builds the full layout around a ViewPager of three fragment tabs tied to a tab strip, plus an
 * options menu. onCreate sets the pager's adapter first and then hands the pager to the strip,
 * which shows the adapter's page titles as its tabs. onCreateOptionsMenu wires the search view,
 * and onOptionsItemSelected opens the favorites, settings or compact layout screen.
 */
package com.fenrivik.belgiumnews;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.fenrivik.belgiumnews.Model.PagerSlidingTabStrip;

/**
 * The full layout: tabs for the newspaper list, the hot topics and the hot trends.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The array gives both the tab titles and the tab count, so a new tab needs an entry here
        // and its own branch in getItem, which sends every position other than 0 to
        // HotTopicFragment.
        final String[] titles = {getString(R.string.newspapers), getString(R.string.hot_topics), getString(R.string.hot_trends)};
        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        // FragmentPagerAdapter calls getItem only for a page it has not created yet and keeps that
        // fragment afterwards, so getItem must return a new instance each time.
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }

            @Override
            public int getCount() {
                return titles.length;
            }

            @Override
            public Fragment getItem(int position) {
                // The hot trends tab is the hot topic list in its hot trend mode.
                return position == 0 ? SiteListFragment.newInstance() : HotTopicFragment.newInstance(position == 2);
            }
        });

        PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        // This comes after pager.setAdapter so the strip can read the tab titles from
        // getPageTitle.
        tabs.setViewPager(pager);
        tabs.setIndicatorColor(getResources().getColor(R.color.grid_header));
        tabs.setDividerColor(getResources().getColor(R.color.feed_footer));
        // getDimension returns pixels as a float and the cast drops the fraction, so 3.75 becomes
        // 3.
        tabs.setIndicatorHeight((int) getResources().getDimension(R.dimen.tabstrip_indicator_height));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        // Ties the search view to the searchable configuration found for this activity's
        // component, and that configuration decides where submitted queries go.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setSubmitButtonEnabled(true);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.nav_favorite:
                startActivity(new Intent(this, FavoriteArticlesActivity.class));
                return true;
            case R.id.action_settings:
                startActivity(new Intent(this, UserSettingActivity.class));
                return true;
            case R.id.action_switch:
                // Stores the compact layout choice and finishes, as CompactSiteActivity's switch
                // does the other way round.
                new Settings(this).setFullLayout(0);
                startActivity(new Intent(this, CompactSiteActivity.class));
                finish();
                return true;
        }
        // Any item not matched above falls through to the default handling.
        return super.onOptionsItemSelected(item);
    }
}
