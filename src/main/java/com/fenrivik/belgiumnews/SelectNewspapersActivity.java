/*
 * Lets the user choose which newspapers of a country to store locally. On creation a background
 * task downloads an encoded site list for the country code (from the intent or the device locale),
 * decrypts and parses it with Gson into Site objects that each carry SiteItem feeds, and binds
 * them to a checkbox list through CustomAdapter. The select-all and deselect-all boxes and each
 * row checkbox write into the checked flag of the Site objects in siteList, which getSitesSelected
 * later reads. On Next, a second task downloads icons and inserts the checked sites and their
 * items through DatabaseHelper behind a progress dialog, then restarts MainActivity as the root of
 * a fresh task.
 */
package com.fenrivik.belgiumnews;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrivik.belgiumnews.Model.Site;
import com.fenrivik.belgiumnews.Model.SiteItem;
import com.fenrivik.belgiumnews.Model.SitesSource;
import com.fenrivik.belgiumnews.Model.Utitlites;
import com.fenrivik.belgiumnews.database.DatabaseHelper;
import com.google.gson.Gson;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.regex.Pattern;

public class SelectNewspapersActivity extends AppCompatActivity {

    /**
     * Backing list shared by the adapter, the row checkboxes and getSitesSelected; it is filled in
     * MyAsyncTask.onPostExecute, and entries whose modify value is 2 are left out.
     */
    ArrayList<Site> siteList = new ArrayList<>();
    ListView listView;
    CustomAdapter adapter;
    CheckBox cboxAll;
    CheckBox cboxUnAll;

    String countryCodeSelected;
    /**
     * Stamped on every site inserted on Next: 1 when the database held no sites at that moment,
     * otherwise 0.
     */
    private int isSiteDefault = 1;

    /**
     * Same object as this, set in onCreate, so the inner tasks and listeners can use it as a
     * Context.
     */
    SelectNewspapersActivity activity = null;

    DatabaseHelper databaseHelper;
    /**
     * Shared by the loading task and the insert task; each replaces it in its onPreExecute and
     * dismisses it in its onPostExecute.
     */
    ProgressDialog mDialog;

    AsyncTask<Void, Integer, Integer> insertSiteTask;

    String urlDatasource;
    Settings settings;
    /**
     * Starts at 1 and is replaced by the version read from the downloaded list; it is saved to
     * settings only on the first selection.
     */
    int databaseVersionFromServer = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_newspapers);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        //Point listview to its control on the layout
        listView = (ListView)findViewById(R.id.listViewNewspapers);

        activity = this;
        databaseHelper = new DatabaseHelper(activity);
        settings = new Settings(activity);

        ensureFetcher();

        Intent intent = getIntent();
        // When no country code is passed, the region code of the current locale is used instead.
        countryCodeSelected = intent.getStringExtra("COUNTRY_CODE");

        if (countryCodeSelected == null) {
            countryCodeSelected = getResources().getConfiguration().locale.getCountry();
        }

        urlDatasource = getResources().getString(R.string.country_list_url);
        // The list URL is the configured base string, then the country code, then "/database.txt".
        // The download runs asynchronously, and the adapter exists only once it finishes
        // successfully.
        new MyAsyncTask().execute(urlDatasource + countryCodeSelected + "/database.txt");

        cboxAll=(CheckBox) findViewById(R.id.cbBoxAll);
        cboxAll.setChecked(true);
        cboxAll.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                // Marks every loaded site as checked and forces the two boxes into opposite states
                // so they behave like a radio pair; notifyDataSetChanged re-renders the rows so
                // their checkboxes pick up the new flags.
                for (int i = 0; i < siteList.size();i++){
                    siteList.get(i).setIscheckedflag(true);
                }
                cboxAll.setChecked(true);
                cboxUnAll.setChecked(false);
                adapter.notifyDataSetChanged();

            }
        });
        // CheckBox for deselect all
        cboxUnAll = (CheckBox)findViewById(R.id.cbBoxUn);
        cboxUnAll.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                // Mirror of select-all: clears every flag, keeps this box checked and unchecks the
                // other.
                for (int i = 0; i < siteList.size();i++){
                    siteList.get(i).setIscheckedflag(false);
                }
                cboxUnAll.setChecked(true);
                cboxAll.setChecked(false);
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Saves the checked sites and their feed items, then returns to MainActivity. An empty
     * selection is refused only while the database holds no sites yet.
     */
    public void onClickNext(View v) {
        // The hot trend URL is requested only while the stored value is empty; that task writes
        // its results straight into settings, and nothing here waits for it.
        if ("".equals(settings.getHotTrendURLNew())) {
            new GetHotTrendURLAsyncTask()
                    .execute("http://hottrend.example/api/HotTopic/Hotrend/Param/" +
                            countryCodeSelected);
        }

        //1. Get list of site selected
        final ArrayList<Site> sitesSelected = getSitesSelected();

        //Save update settings on the first selection
        if (sitesSelected.size() > 0 && databaseHelper.getAllSite().size() == 0) {
            // Runs only on first setup, when the database is still empty and something is checked:
            // it records the check date, the list version and the country.
            settings.setUpdateCheckDate(Utitlites.ConvertDateToLong(new Date()));
            settings.setDatabaseVersion(databaseVersionFromServer);
            settings.setCountryCodeSelected(countryCodeSelected);
        }

        // Evaluated before any insert, so the first batch ever saved is flagged as default (1) and
        // any later addition is flagged 0.
        if (databaseHelper.getAllSite().size() == 0) {
            isSiteDefault = 1;
        } else {
            isSiteDefault = 0;
        }

        // With sites already stored, an empty selection is allowed through: the task below then
        // inserts nothing and simply reopens MainActivity.
        if (sitesSelected.size() == 0 && databaseHelper.getAllSite().size() == 0) {
            new AlertDialog.Builder(this)
                    .setTitle(getResources().getString(R.string.no_newspaper))
                    .setMessage(getResources().getString(R.string.no_newspaper_selected))
                    .setPositiveButton(android.R.string.ok, null)
                    .setIcon(android.R.drawable.ic_dialog_alert).show();
            return;
        }

        // Inserts on a background thread. onPreExecute sizes the non-cancelable bar to the number
        // of selected sites, doInBackground reports each finished site, and onPostExecute closes
        // the dialog and navigates away.
        insertSiteTask = new AsyncTask<Void, Integer, Integer>() {

            @Override
            protected Integer doInBackground(Void... params) {
                int i = 0;

                for (Site site : sitesSelected) {
                    // Download the newspaper icon; the icon is left empty if the download fails
                    Bitmap bmp = downloadBitmap(site.GetSiteIconPath());

                    // If BMP is is null then the bitmap fail to load
                    // Otherwise, we can proceed as intended
                    if (bmp != null) {
                        site.SetIconArray(Utitlites.ConvertBitmapToByteArray(bmp));
                    } else {
                        site.SetIconArray(null);
                    }

                    site.SetIsDefault(isSiteDefault);

                    // The site ID on each item was taken from the Site before it was inserted, so
                    // every item is re-pointed to the ID of the inserted row before
                    // InsertSiteItem.
                    Site siteInsert= databaseHelper.InsertSite(site);
                    for (SiteItem item : siteInsert.getSiteItemList()) {
                        item.setSiteID(siteInsert.getID());
                        databaseHelper.InsertSiteItem(item);
                    }

                    // Reports the index just finished, before incrementing it; with three sites
                    // the values sent are 0, 1 and 2 against a max of 3.
                    publishProgress(i);
                    i++;
                }
                return null;
            }


            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                //Show Progress Dialog
                mDialog = new ProgressDialog(activity);
                mDialog.setMessage(getResources().getString(R.string.data_processing));
                mDialog.setCancelable(false);

                mDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                int siteCount = sitesSelected.size();

                mDialog.setMax(siteCount);
                mDialog.show();


            }

            @Override
            protected void onProgressUpdate(Integer... values) {
                mDialog.setProgress(values[0]);
                super.onProgressUpdate(values);
            }

            @Override
            protected void onPostExecute(Integer result) {
                super.onPostExecute(result);
                //Completed, then will now hide the overlay form
                mDialog.dismiss();

                Intent i = new Intent(activity, MainActivity.class);
                // CLEAR_TASK together with NEW_TASK empties the whole task, so MainActivity
                // becomes its only activity; finish() then ends this screen as well.
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
                finish();
            }
        };

        insertSiteTask.execute();
    }

    // Function to download the bitmap of any given URL.  If the download fails, the function will return no bitmap
    static public Bitmap downloadBitmap(String url) {
        HttpURLConnection connection = null;

        try {
            URL imageUrl = new URL(url);
            connection = (HttpURLConnection) imageUrl.openConnection();
            connection.setConnectTimeout(5000);

            connection.connect();

            return BitmapFactory.decodeStream(connection.getInputStream());
        } catch (Exception e) {
        } finally
        {
            if (connection != null)
            {
                connection.disconnect();
            }
        }

        return null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    //Return all sites selected
    private ArrayList<Site> getSitesSelected() {
        ArrayList<Site> sitesResult = new ArrayList<>();
        for (Site site: siteList){
            if (site.ischeckedflag()){
                sitesResult.add(site);
            }
        }
        return sitesResult;
    }

    private void ensureFetcher() {
    }


    /**
     * Renders each Site as a row with its name, its icon and a checkbox bound to the site's
     * checked flag.
     */
    private class CustomAdapter extends ArrayAdapter<Site> {

        private Activity activity;
        /**
         * Same list object as siteList, passed in at construction, so getCount follows later
         * additions to it.
         */
        private ArrayList data;
        Site tempValues=null;
        LayoutInflater inflater;

        public CustomAdapter(SelectNewspapersActivity newspapersActivity, int resource, ArrayList objects) {
            super(newspapersActivity, resource, objects);

            activity = newspapersActivity;
            data = objects;

            inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            return getCustomView(position, convertView, parent);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return getCustomView(position, convertView, parent);
        }

        @Override
        public Site getItem(int position) {
            return super.getItem(position);
        }

        // This function is called for each row ( Called data.size() times )

        public View getCustomView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call and convertView is ignored, so each render
            // builds a fresh view and a fresh listener.
            View row = inflater.inflate(R.layout.select_newspapers_rows, parent, false);

            /************  Set Model values in Model object ***********/
            tempValues = null;
            tempValues = getItem(position);

            TextView label = (TextView) row.findViewById(R.id.txtNewspapers);
            ImageView img = (ImageView) row.findViewById(R.id.imageNewspaper);
            img.setVisibility(View.INVISIBLE);
            CheckBox cBox = (CheckBox)row.findViewById(R.id.cbBox);

            // The listener reads the row position from the checkbox tag. The tag has to be set
            // before setChecked, because setChecked fires this listener: without the tag the
            // unboxing would fail, and with it the listener only writes the same flag back.
            cBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    Integer rowPosition= (Integer)buttonView.getTag();
                    getItem(rowPosition).setIscheckedflag(isChecked);
                }
            });

            cBox.setTag(position);
            cBox.setChecked(tempValues.ischeckedflag());
            label.setText(tempValues.GetSiteName());



            // Cached icon bytes are decoded directly. Without bytes, each render that has an icon
            // path starts another download until one task stores the bytes.
            byte[] bytes = tempValues.GetIconArray();
            if (bytes != null) {
                img.setVisibility(View.VISIBLE);
                img.setImageBitmap(BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
            } else if (bytes == null && tempValues.GetSiteIconPath() != null) {
                new ImageNewspaperDownloaderTask(img, tempValues, position).execute(tempValues.GetSiteIconPath());
            }


            return row;
        }
    }

    private class MyAsyncTask extends AsyncTask<String, Void, String> {
        private ProgressDialog progressDialog = new ProgressDialog(SelectNewspapersActivity.this);
        InputStream inputStream = null;
        String result = "";

        @Override
        protected void onPreExecute() {
            //Show Progress Dialog
            mDialog = new ProgressDialog(activity);
            mDialog.setMessage(getResources().getString(R.string.loading_newspaper));
            mDialog.setCancelable(false);
            mDialog.show();
        }

        @Override
        protected String doInBackground(String... params){
            // Any failure to connect or read yields the empty string, which onPostExecute then
            // tries to decrypt and parse.
            String resultString = "";
            try {
                URL url = new URL(params[0]);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();

                connection.connect();
                resultString = Utitlites.convertStreamToString(connection.getInputStream());
            } catch (Exception ioe) {
                ioe.printStackTrace();
            }
            return resultString;
        }


        @Override
        protected void onPostExecute(String result){
            //make sure to put the data in model
            try {
                // The body is decrypted before Gson parses it into the SitesSource structure.
                result = Utitlites.DecryptionString(result);

                // Use JSON Reponsitory
                Gson gson = new Gson();
                SitesSource sitesSource = gson.fromJson(result, SitesSource.class);

                databaseVersionFromServer = sitesSource.getVersion();

                // New positions continue from the highest stored position; for example, a max of 4
                // and three entries gives 4, 5 and 6. Entries skipped for modify 2 still use up a
                // position, because the increment comes after the check.
                int maxPosition = databaseHelper.GetMaxSitePosition();

                for (SitesSource.SiteSource siteSourceObject: sitesSource.getSites()){
                    // Build a site for each source entry
                    final Site site = new Site();
                    site.SetSiteName(siteSourceObject.getName());
                    site.SetSiteURL(siteSourceObject.getUrl());
                    site.SetIsDefault(siteSourceObject.is_default());
                    site.setModify(siteSourceObject.getModify());

                    // The icon path is a favicon lookup URL built from the site's address, fetched
                    // later by the row task or the insert task.
                    site.SetSiteIconPath("http://www.google.com/s2/favicons?domain_url=" + siteSourceObject.getUrl());
                    site.SetPosition(maxPosition);
                    site.setCountryCode(countryCodeSelected);

                    // Entries with modify 2 are still built, but they never enter siteList, so
                    // they can be neither shown nor inserted.
                    if (site.getModify() != 2) {
                        siteList.add(site);
                    }

                    maxPosition++;

                    // If Not leaf -> Get Feeds -> Process Data
                    if (siteSourceObject.isLeaf() == 0) {
                        int i = 0;

                        SitesSource.SiteItemSource[] feedItemArray = siteSourceObject.getfeeds();
                        ArrayList<SiteItem> siteItemList = new ArrayList<SiteItem>();
                        for (SitesSource.SiteItemSource siteItemSource : feedItemArray) {
                            final SiteItem siteItem = new SiteItem();
                            siteItem.setSiteID(site.getID());
                            siteItem.setSiteItemName(siteItemSource.getName());

                            siteItem.setIsFavorite(siteItemSource.isDirect());
                            siteItem.setSiteItemURL(siteItemSource.getUrl());
                            siteItem.setSiteItemURLBackup(siteItemSource.getUrl());
                            siteItem.setSiteItemNameBackup(siteItemSource.getName());
                            siteItem.setIsSync(0);
                            siteItem.setPosition(i);
                            siteItem.setIsDefault(1);
                            siteItem.setEncoding(siteItemSource.getEncoding());
                            siteItem.setIsHide(0);

                            siteItemList.add(siteItem);
                            i++;
                        }

                        site.setSiteItemList(siteItemList);

                    } else {
                        //Add a default site item
                        ArrayList<SiteItem> siteItemList = new ArrayList<SiteItem>();

                        final SiteItem siteItem = new SiteItem();
                        siteItem.setSiteID(site.getID());
                        siteItem.setSiteItemName(siteSourceObject.getName());
                        siteItem.setSiteItemURL(siteSourceObject.getUrl());
                        siteItem.setSiteItemURLBackup(siteSourceObject.getUrl());
                        siteItem.setIsFavorite(siteSourceObject.isDirect());
                        siteItem.setSiteItemNameBackup(siteSourceObject.getName());
                        siteItem.setIsSync(0);
                        siteItem.setPosition(0);
                        siteItem.setIsDefault(1);
                        siteItem.setIsHide(0);
                        siteItem.setEncoding(siteSourceObject.getEncoding());

                        siteItemList.add(siteItem);
                        site.setSiteItemList(siteItemList);
                    }
                }
                // The adapter is created only when the whole parse succeeds; on failure the dialog
                // is dismissed and no adapter is bound.
                adapter = new CustomAdapter(activity, R.layout.select_newspapers_rows, siteList);
                listView.setAdapter(adapter);
                mDialog.dismiss();
            } catch (Exception e) {
                // Missing or malformed data leaves the list empty
                mDialog.dismiss();
            }
        }
    }

    //To get the url for the hottopic
    private class GetHotTrendURLAsyncTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... strings) {
            String urlResult = "";

            try {
                URL url = new URL(strings[0]);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();

                connection.connect();
                urlResult = Utitlites.convertStreamToString(connection.getInputStream());

                //Clean up the URL
                urlResult = urlResult.replace("\"", "");

                // The '*' is quoted because split takes a regex and a bare '*' is a quantifier. A
                // body with no '*' saves the hot trend, then throws when reading the second part,
                // and that exception is logged below.
                String[] resultString = urlResult.split(Pattern.quote("*"));

                //Saved Hot Trend
                settings.setHotTrendURLNew(resultString[0]);

                //Saved Param URL for Hot Topic
                String paramURL = resultString[1].substring(1);
                settings.setHotTopicParamURL(paramURL);


            } catch (Exception ioe) {
                Log.e("IOException", ioe.toString());
                ioe.printStackTrace();
            }
            return urlResult;
        }

        @Override
        protected void onPostExecute(String s) {

        }
    }

    //Task to download a newspaper icon from the URL

    private class ImageNewspaperDownloaderTask extends AsyncTask<String, Void, Bitmap> {
        /**
         * Held weakly so that a pending download does not keep a row view alive; a view that has
         * been collected simply receives nothing.
         */
        private final WeakReference<ImageView> imageViewReference;
        private Site mSite;
        /**
         * Index into siteList where the downloaded icon is written back.
         */
        private int mPosition;

        public ImageNewspaperDownloaderTask(ImageView imageView, Site site, int position) {
            imageViewReference = new WeakReference<ImageView>(imageView);
            mSite = site;
            mPosition = position;
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            return downloadBitmap(params[0]);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // A cancelled task discards its bitmap, so it neither touches the view nor caches
            // anything.
            if (isCancelled()) {
                bitmap = null;
            }

            if (imageViewReference != null) {
                ImageView imageView = imageViewReference.get();
                if (imageView != null) {
                    if (bitmap != null) {
                        imageView.setVisibility(View.VISIBLE);
                        imageView.setImageBitmap(bitmap);
                        // Caching the bytes on the Site lets later renders of this row decode them
                        // instead of starting another download.
                        mSite.SetIconArray(Utitlites.ConvertBitmapToByteArray(bitmap));
                        siteList.set(mPosition, mSite);
                    }
                }
            }
        }
    }

}
