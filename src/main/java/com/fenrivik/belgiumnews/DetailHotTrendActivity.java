/*
 * Pages through the stored hot trends with a ViewPager, a tab strip and a left drawer list that
 * share one list order. onCreate reads a trend name from the intent under itemKey() and loads the
 * items through loadItems(). It opens the pager on the first item whose name the trend name
 * contains and checks the matching drawer row. Paging checks the drawer row for the new page and
 * closes an open drawer on scroll, and tapping a drawer row moves the pager. Each page is a
 * fragment built by newPage from the item name.
 */
package com.fenrivik.belgiumnews;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrivik.belgiumnews.Model.NavDrawerItem;
import com.fenrivik.belgiumnews.Model.PagerSlidingTabStrip;
import com.fenrivik.belgiumnews.Model.SiteItem;
import com.fenrivik.belgiumnews.database.DatabaseHelper;

import java.util.ArrayList;
import java.util.List;

public class DetailHotTrendActivity extends AppCompatActivity {

    Activity activity;
    DatabaseHelper databaseHelper;
    String trendName;
    Settings settings;
    /**
     * Items whose order fixes both pager and drawer positions; onCreate replaces this list with
     * loadItems().
     */
    List<SiteItem> hotTrends = new ArrayList<SiteItem>();
    LinearLayout adsLayout;


    private PagerSlidingTabStrip tabs;
    private ViewPager pager;
    private ViewPageHotTrend viewPageHotTrendViewPage;

    ImageView imgMenu;

    private DrawerLayout mDrawerLayout;

    // slide menu items
    private ArrayList<NavDrawerItem> navDrawerItems;
    private NavDrawerListHotTrendAdapter adapter;
    private ListView mDrawerList;

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        settings = new Settings(this);

        databaseHelper = new DatabaseHelper(getApplicationContext());

        Intent intent = getIntent();
        trendName = intent.getStringExtra(itemKey());

        // databaseHelper must be set before this call, since loadItems reads through it.
        hotTrends = loadItems();
        setContentView(R.layout.activity_detail_hottopic_page);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Search Trends");
        tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);

        int position = 0;
        // The first item whose name occurs in trendName wins: for trendName "Tour de France stage"
        // and names ["Giro", "Tour de France"], position becomes 1. No match leaves 0.
        for(int i = 0; i < hotTrends.size(); i ++){
            String s = hotTrends.get(i).getSiteItemName();
            if(trendName.contains(s))
            {
                position = i;
                break;
            }
        }

        pager = (ViewPager) findViewById(R.id.pager);
        viewPageHotTrendViewPage = new ViewPageHotTrend(getSupportFragmentManager(), hotTrends);
        imgMenu = (ImageView)findViewById(R.id.ic_menu);
        pager.setAdapter(viewPageHotTrendViewPage);
        pager.setCurrentItem(position, true);

        // A 4 dp gap between pages, converted to pixels for the current display density.
        final int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources()
                .getDisplayMetrics());
        pager.setPageMargin(pageMargin);

        tabs.setViewPager(pager);

        int color = this.getResources().getColor(R.color.grid_header);
        tabs.setIndicatorColor(color);
        tabs.setDividerColor(color);

        // set the tab selected line height base on dimen value
        tabs.setIndicatorHeight((int) getResources().getDimension(R.dimen.tabstrip_indicator_height));

        // These callbacks use mDrawerLayout and mDrawerList, which are assigned further down in
        // onCreate.
        tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
                    mDrawerLayout.closeDrawer(Gravity.LEFT);
                }
            }

            @Override
            public void onPageSelected(int position) {

                // Keeps the drawer's checked row in step with the visible page; this works because
                // drawer rows and pages share index order.
                mDrawerList.setItemChecked(position, true);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // One drawer row per item, in the pager's order, so a row position is a page position.
        navDrawerItems = new ArrayList<>();
        for (SiteItem item : hotTrends)
            navDrawerItems.add(new NavDrawerItem(item.getSiteItemName(), 0, true, ""));
        // setting the nav drawer list adapter


        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerList = (ListView) findViewById(R.id.list_slidermenu);
        adapter = new NavDrawerListHotTrendAdapter(getApplicationContext(), navDrawerItems);
        mDrawerList.setAdapter(adapter);

        // Click on Menu
        mDrawerList.setOnItemClickListener(new ListView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {


                // The drawer row index is used directly as the page index.
                pager.setCurrentItem(position);
            }
        });
        mDrawerList.setDivider(getResources().getDrawable(R.drawable.background_tabs));
        mDrawerLayout.setDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);
            }
            public void onDrawerOpened(View drawerView) {

                // The menu icon turns 90 degrees while the drawer is open and returns to 0 when it
                // closes.
                imgMenu.setRotation(90);

                super.onDrawerOpened(drawerView);
            }
            public void onDrawerClosed(View drawerView)
            {
                imgMenu.setRotation(0);
                super.onDrawerClosed(drawerView);
            }
        });


        // The initial checked row matches the page opened above.
        mDrawerList.setItemChecked(position,true);
    }

    /**
     * The intent key, the pages' list and a page: DetailHotTopicActivity pages the hot topics.
     */
    String itemKey() { return "HOT_TREND_KEY"; }
    /**
     * Called once in onCreate; the returned order sets tab, page and drawer positions.
     */
    List<SiteItem> loadItems() { return databaseHelper.getAllSiteItemByHotTrend(); }
    /**
     * Called from ViewPageHotTrend.getItem, which FragmentPagerAdapter invokes only when the
     * fragment manager holds no fragment for that page yet.
     */
    Fragment newPage(String name) { return DetailHotTrendFragment.newInstance(name); }

    /**
     * Opens the left drawer when it is closed and closes it when it is open.
     */
    public void onIcMenuClick(View v)
    {
        if (!mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
            mDrawerLayout.openDrawer(Gravity.LEFT);
        }else{
            mDrawerLayout.closeDrawer(Gravity.LEFT);
        }
    }

    /**
     * Holds the same list object as the activity's hotTrends, so page count, titles and pages all
     * follow that list.
     */
    private class ViewPageHotTrend extends FragmentPagerAdapter {
        private List<SiteItem> _listData;

        public ViewPageHotTrend(FragmentManager fm, List<SiteItem> list) {
            super(fm);
            this._listData = list;
        }

        /**
         * Prefixes the backup URL field in brackets unless the name already contains "[" or the
         * backup is the name itself (hot topics). For example, name "Topic" with backup "X" gives
         * "[X]Topic".
         */
        @Override
        public CharSequence getPageTitle(int position) {
            SiteItem data = _listData.get(position);

            String title = data.getSiteItemName();
            String siteName = data.getSiteItemURLBackup();

            if(!title.contains("[") && !title.equals(siteName)) {
                title = "[" + siteName + "]" + title;
            }

            return title;
        }

        @Override
        public int getCount() {
            return _listData.size();
        }

        @Override
        public Fragment getItem(int position) {
            // Only the item's name is passed to newPage to build the page.
            String trendName = _listData.get(position).getSiteItemName();
            return newPage(trendName);
        }
    }

    /**
     * Drawer rows show only each item's title; every getView call hides the counter view.
     */
    public class NavDrawerListHotTrendAdapter extends BaseAdapter {

        private Context context;
        private ArrayList<NavDrawerItem> navDrawerItems;

        public NavDrawerListHotTrendAdapter(Context context, ArrayList<NavDrawerItem> navDrawerItems){
            this.context = context;
            this.navDrawerItems = navDrawerItems;
        }

        @Override
        public int getCount() {
            return navDrawerItems.size();
        }

        @Override
        public Object getItem(int position) {
            return navDrawerItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses the recycled row when one is given and inflates drawer_list_item only for new
            // rows. A reused row keeps its old text, so the title is set on every call.
            if (convertView == null) {
                LayoutInflater mInflater = (LayoutInflater)
                        context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = mInflater.inflate(R.layout.drawer_list_item, null);
            }

            TextView txtTitle = (TextView) convertView.findViewById(R.id.title);
            TextView txtCount = (TextView) convertView.findViewById(R.id.counter);

            txtCount.setVisibility(View.GONE);

            txtTitle.setText(navDrawerItems.get(position).getTitle());

            return convertView;
        }

    }

    @Override
    protected void onDestroy() {

        super.onDestroy();



    }

    @Override
    protected void onPause() {

        super.onPause();
    }
}
