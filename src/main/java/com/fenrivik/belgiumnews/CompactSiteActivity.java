/*
 * Shows each stored feed as a swipeable tab page and mirrors the same feeds as rows in a
 * navigation drawer, both built from the database's compact site item list so that page index and
 * row index match. onCreate may first open an article from a push notification in a web view, then
 * wires tabs, drawer, rating prompt and banner ad, and starts a background download of the
 * selected country's site catalogue. CheckUpdate decrypts and parses that catalogue and, when its
 * version is newer and not ignored, shows a dialog listing new, updated and deleted sites.
 * Accepting runs UpdateDataTask, which rewrites sites and feed items in the database and rebuilds
 * the pager and drawer. siteListUpdate and siteDeleteLocal carry the planned changes from the
 * dialog step to the task, so they must be filled before the task runs.
 */
package com.fenrivik.belgiumnews;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrivik.belgiumnews.Model.AppRater;
import com.fenrivik.belgiumnews.Model.NavDrawerItem;
import com.fenrivik.belgiumnews.Model.PagerSlidingTabStrip;
import com.fenrivik.belgiumnews.Model.Site;
import com.fenrivik.belgiumnews.Model.SiteItem;
import com.fenrivik.belgiumnews.Model.SitesSource;
import com.fenrivik.belgiumnews.Model.Utitlites;
import com.fenrivik.belgiumnews.database.DatabaseHelper;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.gson.Gson;
import com.thefinestartist.finestwebview.FinestWebView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CompactSiteActivity  extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    private PagerSlidingTabStrip tabs;
    private ViewPager pager;
    private ViewPageAdapter viewPageAdapter;
    private NavDrawerListAdapter adapter;
    Activity activity;
    Settings settings;

    int siteItemID=0;
    DatabaseHelper databaseHelper;
    /**
     * Feeds behind both the pager and the drawer; NavDrawerListAdapter reads it by drawer
     * position, so it must stay in the same order and length as navDrawerItems.
     */
    List<SiteItem> siteItemList=new ArrayList<>();
    // slide menu items
    private ArrayList<NavDrawerItem> navDrawerItems;
    private DrawerLayout mDrawerLayout;
    private android.app.AlertDialog dialog;
    LinearLayout adsLayout ;
    private ListView mDrawerList;
    ImageView imgMenu;
    /**
     * Catalogue version last parsed by CheckUpdate; UpdateDataTask saves it as the local version
     * and "No thanks" saves it as the ignored version. It stays 1 until a catalogue has been
     * parsed.
     */
    int databaseServerVersion = 1;
    /**
     * Sites built from the server catalogue by getContentToUpdate; it is filled only while empty,
     * so the dialog and the update button share one copy.
     */
    ArrayList<Site> siteListUpdate = new ArrayList<>();
    /**
     * Local sites loaded in onCreate, compared against the catalogue to find default sites the
     * server no longer lists.
     */
    List<Site> siteArrayList;
    /**
     * Default local sites missing from the catalogue; UpdateDataTask deletes these before applying
     * any catalogue change.
     */
    List<Site> siteDeleteLocal=new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sitecompact_pager);
        activity = this;
        settings=new Settings(activity);
        databaseHelper = new DatabaseHelper(this);
        Intent i = getIntent();
        // The notification extra is removed from the activity's intent so that later reads of the
        // same intent do not open the article again.
        if (i.hasExtra("pushNotification")) {
            String urlForNotification = i.getStringExtra("FEED_URL");
            String titleForNotification = i.getStringExtra("FEED_TITLE_KEY");
            i.removeExtra("pushNotification");
            new FinestWebView.Builder(activity).titleDefault(titleForNotification).show(urlForNotification);
        }
        // Both lists are read before the adapters are built, because the pager, the drawer and the
        // update comparison all depend on them.
        this.siteItemList=databaseHelper.GetAllSiteCompactItem();
        siteArrayList = databaseHelper.getAllSite();
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        tabs = (PagerSlidingTabStrip)  findViewById(R.id.tabs);
        pager = (ViewPager)  findViewById(R.id.pager);
        viewPageAdapter = new ViewPageAdapter(getSupportFragmentManager(),siteItemList);
        imgMenu= (ImageView) findViewById(R.id.ic_menu);
        pager.setAdapter(viewPageAdapter);

        // Converts 4 dp into pixels for the gap between pages; at a density of 2.0 this gives 8
        // px.
        final int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources()
                .getDisplayMetrics());
        pager.setPageMargin(pageMargin);

        tabs.setViewPager(pager);
        tabs.setIndicatorColor(getResources().getColor(R.color.grid_header));
        tabs.setDividerColor(getResources().getColor(R.color.feed_footer));
        tabs.setIndicatorHeight((int) getResources().getDimension(R.dimen.tabstrip_indicator_height));
        // Any page scroll closes an open drawer, and selecting a page checks the drawer row at the
        // same index, which keeps drawer and pager in step.
        tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if(mDrawerLayout.isDrawerOpen(Gravity.LEFT))
                {
                    mDrawerLayout.closeDrawer(Gravity.LEFT);
                }
            }

            @Override
            public void onPageSelected(int position) {
                mDrawerList.setItemChecked(position,true);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // One drawer row per feed, in pager order, with the counter shown; row position therefore
        // equals page position.
        navDrawerItems=new ArrayList<>();
        for (SiteItem item :siteItemList) {
            navDrawerItems.add(new NavDrawerItem(item.getSiteItemName(),0, true, ""));
        }

        mDrawerLayout=(DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerList=(ListView) findViewById(R.id.list_slidermenu);

        // setting the nav drawer list adapter

        adapter = new NavDrawerListAdapter(getApplicationContext(),navDrawerItems);
        mDrawerList.setAdapter(adapter);
        // Tapping a drawer row jumps the pager to the page at the same index.
        mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                pager.setCurrentItem(position);
            }
        });
        mDrawerList.setDivider(getResources().getDrawable(R.drawable.background_tabs));
        // While the drawer is open the menu icon is turned 90 degrees and the banner is hidden;
        // closing restores both. Each opening refreshes the adapter so every row's counter
        // re-queries its feed status.
        mDrawerLayout.setDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);
            }
            @Override
            public void onDrawerOpened(View drawerView) {
                imgMenu.setRotation((float) 90);
                super.onDrawerOpened(drawerView);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // adsLayout is only assigned when the banner is set up, so it stays null
                        // when ads are blocked or the launch count is low.
                        if(adsLayout!=null)
                            adsLayout.setVisibility(View.GONE);
                        adapter.notifyDataSetChanged();
                    }
                });
            }
            @Override
            public void onDrawerClosed(View drawerView) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(adsLayout!=null)
                            adsLayout.setVisibility(View.VISIBLE);
                        imgMenu.setRotation((float) 0);
                    }
                });
                super.onDrawerClosed(drawerView);
            }
        });

        // Checks the first row to match the pager's initial page 0.
        mDrawerList.setItemChecked(0, true);
        AppRater.WhatsNewChecking(activity);

        // Offers the rating prompt from the third launch on (count greater than 2) unless the user
        // opted out.
        if (!settings.getRatingDontShow() && settings.getLaunchAppCount() > 2) {
            AppRater.app_launched(this);
        }

        ExecuteCheckUpdateData();
        // The banner is added only when ads are not blocked and the launch count is above 3, so
        // launches one to three show no ad.
        if (!settings.getIsAdsBlocked() && settings.getLaunchAppCount() > 3)
        {
            adsLayout = (LinearLayout) findViewById(R.id.adsLayout);
            String adsID = settings.getAdMobKey();
            final AdView adView = new AdView(this);
            adView.setAdSize(AdSize.SMART_BANNER);
            adView.setAdUnitId(adsID);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
            adsLayout.addView(adView);
            // When an ad arrives the blocked flag is read again, so blocking ads after onCreate
            // still hides the banner.
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(settings.getIsAdsBlocked()){
                                adsLayout.setVisibility(View.GONE);
                            }
                            else
                                adsLayout.setVisibility(View.VISIBLE);
                        }
                    });

                }
            });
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
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.site_compact_menu, menu);
        // Get the SearchView and set the searchable configuration
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        // Assumes current activity is the searchable activity
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setSubmitButtonEnabled(true);
        // Submitting a query resets an integer in the activity's private preferences to 0;
        // returning false lets the SearchView carry out its own submit handling.
        searchView.setOnQueryTextListener(new android.support.v7.widget.SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {

                SharedPreferences.Editor editor = activity.getPreferences(Context.MODE_PRIVATE).edit();
                editor.putInt("com.fenrivik.belgiumnews.PREFERENCE_FILE_KEY", 0);
                editor.commit();

                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        switch (id)
        {
            case R.id.action_settings:
            {
                    // Opens the user settings screen and leaves this activity on the back stack.
                    Intent intent = new Intent(activity, UserSettingActivity.class);
                    startActivity(intent);
                return true;
            }

            // Stores the full-layout choice as 1, opens MainActivity and finishes this one, so
            // Back does not return to the compact view.
            case R.id.action_switch: {
                settings.setFullLayout(1);
                Intent intent = new Intent(activity, MainActivity.class);
                startActivity(intent);
                finish();
                return true;
            }

            case R.id.nav_rate: {
                String appPackageName = activity.getPackageName();
                // Opens this package's page in the app store through the market URI scheme.
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                return true;
            }
            case R.id.nav_favorite: {
                Intent intent = new Intent(getBaseContext(), FavoriteArticlesActivity.class);
                startActivity(intent);
                return true;
            }
            case R.id.nav_addmore: {
                Intent intent = new Intent(getBaseContext(), SelectCountryActivity.class);
                startActivity(intent);
                return true;
            }
            // Shows the app name and installed version in a centered text; if the version lookup
            // throws, the dialog appears with only its title and OK button.
            case R.id.nav_about: {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(R.string.about);
                TextView tv = new TextView(activity);
                try {
                    tv.setText(activity.getResources().getString(R.string.app_name)+" " + activity.getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
                    tv.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                    builder.setView(tv);
                } catch (Exception e) {

                }
                builder.setPositiveButton(R.string.ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(
                                    DialogInterface dialog, int which) {


                            }
                        });
                builder.show();
                return true;
            }
            case R.id.nav_share: {
                // Shares plain text made of a fixed lead-in followed by the store page address for
                // this package, letting the user pick the target app.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                String sAux = "\n 2131689647\n\n";
                sAux = sAux + "https://play.google.com/store/apps/details?id=" + activity.getPackageName();
                intent.putExtra(Intent.EXTRA_TEXT, sAux);
                startActivity(Intent.createChooser(intent, "choose one"));
                return true;
            }

            case R.id.nav_contact: {
                // Builds a feedback email whose subject holds the app name, installed version and
                // feedback label; any exception in building or starting it is swallowed, so the
                // item then does nothing.
                try {
                    Intent Email = new Intent(Intent.ACTION_SEND);
                    Email.setType("text/email");
                    Email.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@newsapp.example"});
                    Email.putExtra(Intent.EXTRA_SUBJECT, activity.getResources().getString(R.string.app_name) + " Version: " + activity.getPackageManager().getPackageInfo(getPackageName(), 0).versionName + " - " + activity.getResources().getString(R.string.feed_back));
                    startActivity(Intent.createChooser(Email, activity.getResources().getString(R.string.feed_back)));
                } catch (Exception e) {
                }
                return true;
            }
            default:
                return super.onOptionsItemSelected(item);
        }
    }
    /**
     * Toggles the left drawer; the public View parameter lets it serve as a click handler for the
     * menu icon.
     */
    public void onIcMenuClick(View view) {

        if(!mDrawerLayout.isDrawerOpen(Gravity.LEFT))
        {
            mDrawerLayout.openDrawer(Gravity.LEFT);
        }
        else
        {
            mDrawerLayout.closeDrawer(Gravity.LEFT);
        }
    }

/**
 * Runs the catalogue check only while the update flag is set and Utitlites reports that the stored
 * check date is due. The date is stamped before the download starts, so a failed download is not
 * retried until the next due time. The URL is the country list base, then the selected country
 * code, then "/database.txt".
 */
private void ExecuteCheckUpdateData()
{
    if (settings.getCheckUpdate()) {

        boolean isCheckDue = Utitlites.CompareTwoDateTime_UpdateData_CheckAdmobKey(new Date(), String.valueOf(settings.getUpdateCheckDate()));
        if (isCheckDue) {
            settings.setUpdateCheckDate(Utitlites.ConvertDateToLong(new Date()));
            CheckUpdateDataTask checkUpdateDataTask = new CheckUpdateDataTask();
            checkUpdateDataTask.execute(getResources().getString(R.string.country_list_url)+ settings.getCountryCodeSelected() + "/database.txt");
        }
    }
}
    /**
     * Decrypts the downloaded text with Utitlites.DecryptionString and parses it into SitesSource.
     * The dialog appears only when the server version is above both the local version and the
     * ignored version: server 5, local 3, ignored 4 shows it; ignored 5 does not.
     */
    private void CheckUpdate(String result) {
        if (result != null && result != "")
        {
            String sourceString = Utitlites.DecryptionString(result);
            Gson gson = new Gson();
            final SitesSource sitesSource = gson.fromJson(sourceString, SitesSource.class);
            if (sitesSource != null) {
                this.databaseServerVersion = sitesSource.version;
                int currentLocalVersion = settings.getDatabaseVersion();
                int ignoreVersion = settings.getDatabaseVersionIgnoreKey();
                // server version is newer than the local one and not ignored by the user
                if (this.databaseServerVersion > currentLocalVersion && ignoreVersion < this.databaseServerVersion) {
                    String newSiteNames = "";
                    String updateSiteNames = "";
                    String deleteSiteNames = "";
                    // Filled once here, and the Update button checks again, so the list is never
                    // built twice.
                    if (siteListUpdate.size() == 0) {
                        getContentToUpdate(sitesSource);
                    }

                    // A catalogue site counts as new only when it is not yet stored, and as
                    // updated or deleted only when it is stored. Other combinations are left out
                    // of the summary.
                    for (Site site : siteListUpdate) {
                        if (site.getModify() == 0 && !databaseHelper.checkSiteExist(site)) {
                            newSiteNames += site.GetSiteName() + ",";
                        } else if (site.getModify() == 1 && databaseHelper.checkSiteExist(site)) {
                            updateSiteNames += site.GetSiteName() + ",";
                        } else if (site.getModify() == 2 && databaseHelper.checkSiteExist(site)) {
                            deleteSiteNames += site.GetSiteName() + ",";
                        }
                    }

                    // Default local sites whose URL appears nowhere in the catalogue are queued
                    // for deletion and named under Delete; non-default sites are kept.
                    for (Site site : siteArrayList) {
                        if (!Contains(siteListUpdate, site.GetSiteURL()) && site.GetIsDefault() == 1) {
                            siteDeleteLocal.add(site);
                            deleteSiteNames += site.GetSiteName() + ",";
                        }
                    }
                    String infoDetail;
                    // Drops the trailing comma added by the loops, so "A,B," becomes "A,B"; empty
                    // lists stay empty.
                    if (newSiteNames.length() > 0) {
                        newSiteNames = newSiteNames.substring(0, newSiteNames.length() - 1);
                    }
                    if (updateSiteNames.length() > 0) {
                        updateSiteNames = updateSiteNames.substring(0, updateSiteNames.length() - 1);
                    }
                    if (deleteSiteNames.length() > 0) {
                        deleteSiteNames = deleteSiteNames.substring(0, deleteSiteNames.length() - 1);
                    }
                    infoDetail = String.format("\n - New: %1$s \n - Update: %2$s \n - Delete: %3$s \n", newSiteNames, updateSiteNames, deleteSiteNames);
                    final View customView = LayoutInflater.from(activity).inflate(R.layout.update_database, null);
                    AlertDialog.Builder mDialogBuilder = new AlertDialog.Builder(activity);
                    mDialogBuilder.setView(customView);
                    mDialogBuilder.setTitle(R.string.update_now);
                    final android.app.AlertDialog alertDialog = mDialogBuilder.create();
                    TextView txtMessage = (TextView) customView.findViewById(R.id.txtTitle);
                    txtMessage.setText(R.string.update_message);

                    // Stamps the check date again, makes sure the change list exists, closes the
                    // dialog and applies the changes in the background.
                    Button btnUpdateNow = (Button) customView.findViewById(R.id.btnUpdateNow);
                    btnUpdateNow.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            settings.setUpdateCheckDate(Utitlites.ConvertDateToLong(new Date()));
                            if (siteListUpdate.size() == 0) {
                                getContentToUpdate(sitesSource);
                            }
                            alertDialog.dismiss();
                            UpdateDataTask updateDataTask = new UpdateDataTask();
                            updateDataTask.execute();
                        }
                    });

                    // Only closes the dialog; flag and versions stay unchanged, so the dialog
                    // returns at the next due check.
                    Button btnRemindLate = (Button) customView.findViewById(R.id.btnRemindLate);
                    btnRemindLate.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            alertDialog.dismiss();
                        }
                    });

                    // Stores the server version as ignored, so this version is skipped from now on
                    // and only a higher one shows the dialog again.
                    Button btnNoThanks = (Button) customView.findViewById(R.id.btnNoThanks);
                    btnNoThanks.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            settings.setDatabaseVersionIgnoreKey(databaseServerVersion);
                            alertDialog.dismiss();
                        }
                    });
                    TextView txtMoreDetail = (TextView) customView.findViewById(R.id.txtMoreDetail);
                    txtMoreDetail.setText(infoDetail);
                    alertDialog.show();
                }
            }
            return;
        }
    }
    /**
     * Turns each catalogue entry into a Site with numbered positions starting at the current
     * maximum: with a maximum of 7, the first site gets 7 and the next 8. An icon name becomes a
     * full URL under the country's Icons folder. The site id copied into items comes from the
     * unsaved Site, and UpdateDataTask replaces it with the stored id before inserting.
     */
    private void getContentToUpdate(SitesSource sitesSource) {
        int position = databaseHelper.GetMaxSitePosition();
        for (SitesSource.SiteSource siteSource : sitesSource.getSites()) {
            Site newSite = new Site();
            newSite.SetSiteName(siteSource.getName());
            newSite.SetSiteURL(siteSource.getUrl());
            newSite.SetIsDefault(siteSource.is_default());
            newSite.setModify(siteSource.getModify());
            newSite.SetSiteIconPath(siteSource.getIcon());
            newSite.SetPosition(position);
            newSite.setCountryCode(settings.getCountryCodeSelected());
            if (siteSource.getIcon() != null)
                newSite.SetSiteIconPath(getResources().getString(R.string.country_list_url) + settings.getCountryCodeSelected() + "/Icons/" + siteSource.getIcon());
            siteListUpdate.add(newSite);
            position += 1;
            // A non-leaf entry gets one item per child feed, numbered from 0; a leaf entry gets a
            // single item pointing at the site's own URL.
            if (siteSource.isLeaf() == 0) {
                SitesSource.SiteItemSource[] itemSources = siteSource.getfeeds();
                ArrayList<SiteItem> siteItems = new ArrayList<>();
                int indexitem = 0;

                for (SitesSource.SiteItemSource siteItemSource : itemSources) {
                    SiteItem siteItem = new SiteItem();
                    siteItem.setSiteID(newSite.getID());
                    siteItem.setSiteItemName(siteItemSource.getName());
                    siteItem.setSiteItemURL(siteItemSource.getUrl());
                    siteItem.setSiteItemNameBackup(siteItemSource.getName());
                    siteItem.setSiteItemURLBackup(siteItemSource.getUrl());
                    // The catalogue's direct flag is stored in the item's favorite field.
                    siteItem.setIsFavorite(siteItemSource.isDirect());
                    siteItem.setIsSync(0);
                    siteItem.setPosition(indexitem);
                    siteItem.setIsDefault(1);
                    siteItem.setEncoding(siteItemSource.getEncoding());
                    siteItem.setIsHide(0);
                    siteItems.add(siteItem);
                    indexitem += 1;
                }
                newSite.setSiteItemList(siteItems);
            } else {
                //set site item is source parent
                ArrayList<SiteItem> siteItems = new ArrayList<>();
                SiteItem siteItem = new SiteItem();
                siteItem.setSiteID(newSite.getID());
                siteItem.setSiteItemName(siteSource.getName());
                siteItem.setSiteItemURL(siteSource.getUrl());
                siteItem.setSiteItemNameBackup(siteSource.getName());
                siteItem.setSiteItemURLBackup(siteSource.getUrl());
                siteItem.setIsFavorite(siteSource.isDirect());
                siteItem.setIsSync(0);
                siteItem.setPosition(0);
                siteItem.setIsDefault(1);
                siteItem.setIsHide(0);
                siteItem.setEncoding(siteSource.getEncoding());
                siteItems.add(siteItem);
                newSite.setSiteItemList(siteItems);
            }
        }
    }
    /**
     * Linear search by exact URL match; returns false for an empty list.
     */
    boolean Contains(List<Site> list, String url) {
        for (Site site : list) {
            if (site.GetSiteURL().equals(url)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        return true;
    }

    /**
     * Downloads the catalogue text off the UI thread and passes it to CheckUpdate on the UI
     * thread. Any failure is logged and the initial empty string is returned.
     */
    private class CheckUpdateDataTask extends AsyncTask<String, Void, String>
    {
        @Override
        protected void onPreExecute() {

        }

        @Override
        protected void onPostExecute(String result) {
            CheckUpdate(result);
        }

        @Override
        protected String doInBackground(String... params) {
            String resultString = "";

            try {
                URL url = new URL(params[0]);
                HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
                urlConn.connect();
                resultString = Utitlites.convertStreamToString(urlConn.getInputStream());

            } catch (Exception e) {
                Log.e("IOException", e.toString());
                e.printStackTrace();
            }
            return resultString;
        }
    }
    /**
     * Applies the planned catalogue changes to the database behind a non-cancelable progress
     * dialog, then rebuilds the pager and drawer from the updated data.
     */
    private class UpdateDataTask extends AsyncTask<String, Void, String> {
        ProgressDialog mDialog;
        private ProgressDialog progressDialog = new ProgressDialog(activity);
        @Override
        protected void onPreExecute() {
            mDialog = new ProgressDialog(activity);
            mDialog.setMessage(getResources().getString(R.string.updating_newspaper));
            mDialog.setCancelable(false);
            mDialog.show();
            super.onPreExecute();
        }
        @Override
        protected void onPostExecute(String result) {
            //reload page
            siteItemList = databaseHelper.GetAllSiteCompactItem();
            // New adapters replace the old ones because both captured the previous lists; the tab
            // strip is re-bound so it reads the new pager adapter.
            viewPageAdapter = new ViewPageAdapter(getSupportFragmentManager(), siteItemList);
            pager.setAdapter(viewPageAdapter);
            tabs.setViewPager(pager);

            navDrawerItems= new ArrayList<>();
            for (SiteItem item : siteItemList) {
                navDrawerItems.add(new NavDrawerItem(item.getSiteItemName(), 0, true, ""));
            }
            adapter= new NavDrawerListAdapter(getApplicationContext(), navDrawerItems);
            mDrawerList.setAdapter(adapter);
            mDialog.dismiss();
            super.onPostExecute(result);
        }

        @Override
        protected String doInBackground(String... strings) {

            // Leftover default sites are removed first, before any catalogue site is processed.
            for (Site site : siteDeleteLocal) {
                databaseHelper.DeleteSite(site);
            }

            for (Site newSite : siteListUpdate) {
                Site currentSite = databaseHelper.getSiteByURL(newSite.GetSiteURL());
                // A deleted site is removed by looking up its stored copy by URL.
                if (newSite.getModify() == 2) {
                    databaseHelper.DeleteSite(currentSite);
                } else if (newSite.getModify() == 1) {
                    //delete current site items that are not in the new list
                    List<SiteItem> currentSiteItems = databaseHelper.getSiteItemsBySiteID(currentSite.getID());
                    for (SiteItem siteItem : currentSiteItems) {
                        if (!checkSiteItemIsExist(siteItem, newSite.getSiteItemList())) {
                            databaseHelper.DeleteSiteItem(siteItem);
                        }
                    }

                    //start insert site item
                    for (SiteItem siteItem : newSite.getSiteItemList()) {
                        siteItem.setSiteID(currentSite.getID());
                        databaseHelper.InsertSiteItem(siteItem);
                    }

                } else if (!databaseHelper.checkSiteExist(newSite)) {
                    //start insert site
                    Bitmap bitmap = SelectNewspapersActivity.downloadBitmap("http://www.google.com/s2/favicons?domain_url=" + newSite.GetSiteURL());
                    if (bitmap != null)
                        newSite.SetIconArray(Utitlites.ConvertBitmapToByteArray(bitmap));
                    else
                        newSite.SetIconArray(null);
                    newSite.SetPosition(databaseHelper.GetMaxSitePosition() + 1);
                    Site site = databaseHelper.InsertSite(newSite);

                    for (SiteItem siteItem : site.getSiteItemList()) {
                        siteItem.setSiteID(site.getID());
                        databaseHelper.InsertSiteItem(siteItem);
                    }
                }
            }

            // The new version is saved and the update flag cleared, so ExecuteCheckUpdateData does
            // nothing until the flag is set again.
            settings.setDatabaseVersion(databaseServerVersion);
            settings.setCheckUpdate(false);
            return null;
        }
        /**
         * An item matches only when both its URL and its name are equal.
         */
        private boolean checkSiteItemIsExist(SiteItem siteItem, ArrayList<SiteItem> siteItems) {
            for (SiteItem item : siteItems) {
                if (item.getSiteItemURL().equals(siteItem.getSiteItemURL()) && item.getSiteItemName().equals(siteItem.getSiteItemName()))
                    return true;
            }
            return false;
        }
    }
    /**
     * Drawer rows built from NavDrawerItem titles, each with a feed status counter taken from the
     * outer siteItemList at the same position.
     */
    private class NavDrawerListAdapter extends BaseAdapter {

        private Context context;
        private ArrayList<NavDrawerItem> navDrawerItems;

        public NavDrawerListAdapter(Context context, ArrayList<NavDrawerItem> navDrawerItems) {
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
            // Recycled rows are reused as they are; only inflation is skipped, and the texts are
            // set again below.
            if (convertView == null) {
                LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = mInflater.inflate(R.layout.drawer_list_item, null);
            }

            TextView txtTitle = (TextView) convertView.findViewById(R.id.title);
            TextView txtCount = (TextView)convertView.findViewById(R.id.counter);

            txtTitle.setText(navDrawerItems.get(position).getTitle());

            // Queries the database on each bind, so the counter reflects the current feed status
            // whenever the list is redrawn.
            String status=databaseHelper.getFeedStatusBySiteItem(siteItemList.get(position).getID());
            if (navDrawerItems.get(position).getCounterVisibility()) {
                txtCount.setText(status);
            } else {
                // hide the counter view
                txtCount.setVisibility(View.GONE);
            }

            return convertView;
        }

    }

    /**
     * One pager page per feed, titled with the feed name, each fragment made from the feed id and
     * its page position.
     */
    private class ViewPageAdapter extends FragmentPagerAdapter {
        private List<SiteItem> siteItemList;
        public ViewPageAdapter(FragmentManager fm,List<SiteItem> siteItemList) {
            super(fm);
            this.siteItemList=siteItemList;
        }
        @Override
        public CharSequence getPageTitle(int position) {

            return siteItemList.get(position).getSiteItemName();
        }

        @Override
        public int getCount() {
            return siteItemList.size();
        }

        @Override
        public long getItemId(int position) {
            // FragmentPagerAdapter tags fragments by this id, so a page is reused only for the same feed.
            return siteItemList.get(position).getID();
        }

        @Override
        public Fragment getItem(int position) {
            return DetailSitePageFragment.newInstance(siteItemList.get(position).getID(),position);
        }
    }
}
