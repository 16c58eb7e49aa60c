/*
 * Shows a list of hot topics, or of hot trends when the fragment is built with hotTrend true, and
 * keeps that list in the local database. onCreateView starts DownloadHotTopicTask and at once
 * fills HotTopicAdapter from rows already stored, so earlier items show while the download runs.
 * The task splits the server reply into name and image URL pairs, inserts or updates one SiteItem
 * per pair, and on completion reloads all rows of the mode from the database into the adapter.
 * Tapping a row opens the matching detail screen with only the item's name, and the search button
 * opens HotTopicSearchActivity.
 */
package com.fenrivik.belgiumnews;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenrivik.belgiumnews.Model.Constanst;
import com.fenrivik.belgiumnews.Model.ImageDownloader;
import com.fenrivik.belgiumnews.Model.SiteItem;
import com.fenrivik.belgiumnews.Model.Utitlites;
import com.fenrivik.belgiumnews.database.DatabaseHelper;

import java.io.BufferedInputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class HotTopicFragment extends Fragment {

    /**
     * Default thumbnail edge in pixels; onCreateView replaces it with the image_thumbnail_size
     * dimension before the list is attached.
     */
    int mImageThumbSize = 100;
    private int mColumnCount = 1;
    HotTopicAdapter hotTopicAdapter;
    /**
     * Kept as the adapter's own list: onCreateView and onPostExecute assign both together, so an
     * index tapped in the list maps to the row that was drawn.
     */
    List<SiteItem> hotTopics = new ArrayList<SiteItem>();
    ListView listView;
    Settings settings;
    ProgressBar progressBar;
    DatabaseHelper databaseHelper;
    List<String> arrayList = new ArrayList<>();
    // Hot trend mode: the same list, fed from the saved hot-trend URL and stored with SiteID 9999999.
    boolean hotTrend;


    /**
     * The flag goes into the arguments Bundle so the platform can hand it back when it recreates
     * the fragment; onCreate reads it from there.
     */
    public static HotTopicFragment newInstance(boolean hotTrend) {
        HotTopicFragment fragment = new HotTopicFragment();
        Bundle args = new Bundle();
        args.putBoolean("HOT_TREND", hotTrend);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        settings = new Settings(getActivity());
        databaseHelper = new DatabaseHelper(getActivity());
        // Missing arguments, as when the fragment is created without newInstance, give the normal
        // hot topic mode.
        hotTrend = getArguments() != null && getArguments().getBoolean("HOT_TREND");
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.hot_topic_list, container, false);

        FloatingActionButton fabSearch = (FloatingActionButton) view.findViewById(R.id.fabSearch);
        fabSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Intent hotTopic = new Intent(getActivity(), HotTopicSearchActivity.class);
                startActivity(hotTopic);
            }
        });

        mImageThumbSize = getResources().getDimensionPixelSize(R.dimen.image_thumbnail_size);
        progressBar = (ProgressBar) view.findViewById(R.id.progessBarHotTopic);
        listView = (ListView) view.findViewById(R.id.listViewHotTopic);
        String countryCode = settings.getCountryCodeSelected();
        // Started before the adapter is set, which still works: onPostExecute runs on the main
        // thread only after this method has returned, and by then hotTopicAdapter, which it
        // dereferences, exists.
        new DownloadHotTopicTask().execute(countryCode);


        // Stored rows are shown at once; they are replaced when the download finishes.
        hotTopics = hotTrend ? databaseHelper.getAllSiteItemByHotTrend() : databaseHelper.getAllSiteItemByTopic();
        hotTopicAdapter = new HotTopicAdapter(getActivity(), hotTopics);
        listView.setAdapter(hotTopicAdapter);


        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                                    int index, long arg3) {

                Intent go = new Intent(getActivity(), hotTrend ? DetailHotTrendActivity.class : DetailHotTopicActivity.class);
                // Only the name is sent to the detail screen, under a key that depends on the
                // mode.
                go.putExtra(hotTrend ? "HOT_TREND_KEY" : "HOT_TOPIC_KEY", hotTopics.get(index).getSiteItemName());
                startActivity(go);
            }
        });


        return view;
    }

    /**
     * Plain list adapter over SiteItem rows; onPostExecute swaps its mDataSource directly and then
     * notifies it.
     */
    private class HotTopicAdapter extends BaseAdapter {

        private Context mContext;

        private List<SiteItem> mDataSource;
        private LayoutInflater mInflater;


        public HotTopicAdapter(Context context, List<SiteItem> items) {
            mContext = context;
            mDataSource = items;
            mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return mDataSource.size();
        }

        @Override
        public Object getItem(int position) {
            return mDataSource.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row view is inflated on every call; convertView is not reused.
            View rowView = mInflater.inflate(R.layout.hot_topic_rows, parent, false);

            TextView tvTopicName = (TextView) rowView.findViewById(R.id.txtTopicName);
            ImageView imageView = (ImageView) rowView.findViewById(R.id.imgHotTopic);

            SiteItem hotTopic = (SiteItem) getItem(position);
            String value = hotTopic.getSiteItemName();
            tvTopicName.setText(hotTopic.getSiteItemName());


            byte[] imageArray = hotTopic.getSiteItemImageArray();

            // check if user wants to show image or not
            if (hotTopic.getSiteItemImageURL() != null && settings.getChooseImage() != 0) {
                // Cached bytes are decoded directly; otherwise ImageDownloader is given the
                // database helper, the item and the thumbnail size to fetch the picture into this
                // ImageView.
                if (imageArray != null) {
                    imageView.setImageBitmap(BitmapFactory.decodeByteArray(imageArray, 0, imageArray.length));
                    imageView.setVisibility(View.VISIBLE);

                } else if (imageArray == null && hotTopic.getSiteItemImageURL() != null) {
                    ImageDownloader imageDownloader = new ImageDownloader();
                    imageDownloader.downloadImageSiteItem(databaseHelper, hotTopic, imageView, mImageThumbSize);
                    imageView.setVisibility(View.VISIBLE);

                }
            } else {
                // Hidden when the item has no image URL or the image setting is 0.
                imageView.setVisibility(View.GONE);
            }
            return rowView;
        }
    }


    /**
     * onPreExecute shows the progress bar, doInBackground writes to the database, and
     * onPostExecute displays what it reads back from the database rather than its siteItems
     * argument.
     */
    private class DownloadHotTopicTask extends AsyncTask<String, Void, List<SiteItem>> {

        @Override
        protected List<SiteItem> doInBackground(String... countryCodes) {
            Date todayDate = new Date();
            long loadTime = Utitlites.ConvertDateToLong(todayDate);
            // countryCodes[0] is the selected country code, sent as the last path segment.
            String url = hotTrend ? settings.getHotTrendURLNew() : "http://topics-feed.example/api/HotTopic/Image/" + countryCodes[0];
            List<SiteItem> hotTopics = new ArrayList<SiteItem>();
            HttpURLConnection con = null;
            try {
                con = (HttpURLConnection) (new URL(url).openConnection());
                BufferedInputStream inStream = new BufferedInputStream(con.getInputStream());
                String response = Utitlites.convertStreamToString(inStream);
                response = response.replace("\"", "");
                response = response.replace("[", "");
                response = response.replace("]", "");

                String[] items = response.split(Pattern.quote(","));

                // One date string stamps every item from this download in its encoding field, new
                // or updated alike.
                String encoding = Utitlites.ConvertDateToString(new Date());
                for (int i = 0; i < items.length; i++) {

                    // each entry is "name*imageUrl"
                    String[] item = items[i].split(Pattern.quote("*"));
                    // An entry without a '*' throws at item[1]; the catch below then ends the
                    // whole loop, while rows written for earlier entries stay in the database.
                    String siteItemName = item[0];
                    String siteItemImageUrl = item[1];

                    // The lookup by name decides between insert and update, so a name seen again
                    // updates its existing row instead of adding a second one.
                    SiteItem siteItem = hotTrend ? databaseHelper.getSiteItemsByNameByHotrend(siteItemName) : databaseHelper.getSiteItemsByNameByTopic(siteItemName);
                    if (siteItem == null) {
                        SiteItem siteItemNew = new SiteItem();
                        siteItemNew.setSiteID(hotTrend ? Constanst.hotTrendSiteID : Constanst.hotTopicSiteID);
                        siteItemNew.setSiteItemName(siteItemName);
                        // The name also fills the URL and backup fields. The detail screen
                        // receives only the name, through HOT_TOPIC_KEY. A trend's URL and backup
                        // carry its country code: InsertSiteItem skips a URL already stored (a topic
                        // of the same name), and the backup is shown in brackets in its pager title.
                        siteItemNew.setSiteItemURL(hotTrend ? "[" + countryCodes[0] + "]" + siteItemName : siteItemName);
                        siteItemNew.setSiteItemURLBackup(hotTrend ? countryCodes[0] : siteItemName);
                        siteItemNew.setSiteItemNameBackup(siteItemName);
                        // Position records the entry's index in the server reply, keeping the
                        // server's order.
                        siteItemNew.setPosition(i);
                        siteItemNew.setSiteItemImageURL(siteItemImageUrl);
                        siteItemNew.setEncoding(encoding);


                        databaseHelper.InsertSiteItem(siteItemNew);
                    } else {
                        // A changed image URL drops the cached bytes, so getView fetches the new
                        // picture; an unchanged URL keeps them.
                        if (!siteItem.getSiteItemImageURL().equals(siteItemImageUrl)) {
                            siteItem.setSiteItemImageURL(siteItemImageUrl);
                            siteItem.setSiteItemImageArray(null);
                        }

                        // Existing items also get the new index and date stamp, even when nothing
                        // else changed.
                        siteItem.setPosition(i);
                        siteItem.setEncoding(encoding);

                        databaseHelper.UpdateSiteItem(siteItem);
                    }
                }

            } catch (Exception e) {
                // Any failure, network or parsing, is only logged; the task still completes and
                // onPostExecute shows whatever the database holds.
                Log.e("Hottopic log:", String.valueOf(e.getMessage()));
            } finally {
                if (con != null) {
                    con.disconnect();
                }

            }
            return hotTopics;
        }


        /**
         * Reverses the array in place and returns the same array: for ["a","b","c"] only indexes 0
         * and 2 swap, giving ["c","b","a"]; the middle element of an odd length stays put.
         */
        public String[] reverseString(String[] items) {
            String temp;
            for (int i = 0; i < items.length / 2; i++) {
                temp = items[i];
                items[i] = items[items.length - i - 1];
                items[items.length - i - 1] = temp;
            }
            return items;
        }


        /**
         * Returns the text of the first child of the first element named tag, or null when that
         * element has no children.
         */
        private String getValue(String tag, Element element) {
            NodeList nodes = element.getElementsByTagName(tag).item(0).getChildNodes();
            Node node = nodes.item(0);
            if (node != null)
                return node.getNodeValue();
            else
                return null;
        }

        @Override
        protected void onPostExecute(List<SiteItem> siteItems) {
            super.onPostExecute(siteItems);
            progressBar.setVisibility(View.GONE);
            hotTopics = hotTrend ? databaseHelper.getAllSiteItemByHotTrend() : databaseHelper.getAllSiteItemByTopic();
            // The adapter reads the new list directly, and hotTopics is reassigned to the same
            // list so the click listener's indexes match.
            hotTopicAdapter.mDataSource = hotTopics;
            hotTopicAdapter.notifyDataSetChanged();
            listView.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }


}
