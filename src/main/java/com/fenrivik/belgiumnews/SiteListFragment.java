/*
 * Shows the newspaper sites stored in the local database as a list and keeps that list in step
 * with a site catalogue published on a server. On creation the fragment may download the catalogue
 * for the selected country in the background. The text is decrypted and parsed with Gson, and if
 * its version is newer than both the stored version and the ignored version, a dialog lists the
 * new, updated and deleted sites. Confirming runs a second background task that applies those
 * changes through DatabaseHelper and then rebuilds the list adapter. The pending changes are kept
 * in siteListUpdate and siteDeleteLocal, which CheckUpdate fills before UpdateDataTask reads them.
 */
package com.fenrivik.belgiumnews;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.PopupMenu;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrivik.belgiumnews.Model.DynamicListView;
import com.fenrivik.belgiumnews.Model.Site;
import com.fenrivik.belgiumnews.Model.SiteItem;
import com.fenrivik.belgiumnews.Model.SitesSource;
import com.fenrivik.belgiumnews.Model.Utitlites;
import com.fenrivik.belgiumnews.database.DatabaseHelper;
import com.google.gson.Gson;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class SiteListFragment extends Fragment {
    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    private String[] mPlanetTitles;
    /**
     * Created in onCreate and read by both tasks and the dialog buttons, so it must exist before
     * ExecuteCheckUpdateData runs.
     */
    Settings settings;
    /**
     * Applies the pending catalogue changes to the database off the UI thread, then reloads the
     * list on the UI thread. It depends on siteListUpdate and siteDeleteLocal being filled by
     * CheckUpdate, and on databaseHelper and listView being set in onCreateView.
     */
    private class UpdateDataTask extends AsyncTask<String, Void, String> {
        ProgressDialog mDialog;
        private ProgressDialog progressDialog = new ProgressDialog(getActivity());

        @Override
        protected void onPreExecute() {
            mDialog = new ProgressDialog(getActivity());
            mDialog.setMessage(getResources().getString(R.string.updating_newspaper));
            // Not cancelable, so the back key cannot dismiss it; it stays up until onPostExecute
            // dismisses it after the list is rebuilt.
            mDialog.setCancelable(false);
            mDialog.show();
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String result) {
            // A new adapter is built rather than notifying the old one, because the adapter
            // computes its ID map only in its constructor from the list it is given.
            siteArrayList = databaseHelper.getAllSite();
            listView.setSiteList(siteArrayList, databaseHelper);
            customSiteListAdapter = new CustomSiteListAdapter(getActivity(), siteArrayList);
            listView.setAdapter(customSiteListAdapter);
            mDialog.dismiss();
            super.onPostExecute(result);
        }

        /**
         * An item counts as existing only when both URL and name match, so an item with the same
         * URL and a new name is treated as gone and its old row is deleted.
         */
        private boolean checkSiteItemIsExist(SiteItem siteItem, ArrayList<SiteItem> siteItemList) {
            for(SiteItem item: siteItemList){
                if(item.getSiteItemURL().equals(siteItem.getSiteItemURL()) && item.getSiteItemName().equals(siteItem.getSiteItemName()))
                    return true;
            }
            return false;
        }

        @Override
        protected String doInBackground(String... urls) {
            // Default local sites that are absent from the server catalogue are removed first, as
            // collected by CheckUpdate.
            for (Site site : siteDeleteLocal) {
                databaseHelper.DeleteSite(site);
            }
            for (Site site : siteListUpdate) {
                Site localSite = databaseHelper.getSiteByURL(site.GetSiteURL());
                // The modify code chooses the action: 2 deletes the local site, 1 refreshes its
                // items, and any other value inserts the site if it is not already stored. For
                // codes 1 and 2 the local copy is found by URL.
                if (site.getModify() == 2) {
                    //Delete this site
                    databaseHelper.DeleteSite(localSite);
                } else if (site.getModify() == 1) {
                    //Get old site item
                    List<SiteItem> siteOld = databaseHelper.getSiteItemsBySiteID(localSite.getID());
                    ArrayList<SiteItem> siteNew = site.getSiteItemList();
                    //Compare and update to database
                    for (SiteItem itemOld : siteOld) {
                        // Old items with no match in the server list are deleted; afterwards each
                        // item from the server list is handed to InsertSiteItem under the local
                        // site's ID.
                        if(!checkSiteItemIsExist(itemOld, siteNew))
                            databaseHelper.DeleteSiteItem(itemOld);
                    }
                    for (SiteItem itemNew : site.getSiteItemList()) {
                        itemNew.setSiteID(localSite.getID());
                        databaseHelper.InsertSiteItem(itemNew);
                    }
                } else {
                    //INSERT THIS SITE
                    if (!databaseHelper.checkSiteExist(site)) {

                        //Insert Site
                        Bitmap iconBitmap = SelectNewspapersActivity.downloadBitmap("http://www.google.com/s2/favicons?domain_url=" + site.GetSiteURL());
                        // The icon is stored as bytes; null is stored when the download fails, and
                        // getView then shows no image for that site.
                        if (iconBitmap != null) {
                            site.SetIconArray(Utitlites.ConvertBitmapToByteArray(iconBitmap));
                        } else {
                            site.SetIconArray(null);
                        }
                        //Get max position of last position and +1
                        site.SetPosition(databaseHelper.GetMaxSitePosition() + 1);
                        Site siteInserted = databaseHelper.InsertSite(site);
                        //Insert SiteItem
                        for (SiteItem item : siteInserted.getSiteItemList()) {
                            // The items were built before the site had a database ID, so each one
                            // takes the ID of the site returned by InsertSite.
                            item.setSiteID(siteInserted.getID());
                            databaseHelper.InsertSiteItem(item);
                        }
                    }
                }
            }
            //SAVE Database revision
            settings.setDatabaseVersion(databaseServerVersion);
            settings.setCheckUpdate(false);
            return null;
        }
    }
    // Add / Fix database when server having new data
    int databaseServerVersion = 1;
    /**
     * Filled once per fragment instance; both CheckUpdate and the Update button build it only when
     * it is empty.
     */
    ArrayList<Site> siteListUpdate = new ArrayList<Site>();
    List<Site> siteDeleteLocal = new ArrayList<Site>();

    /**
     * Converts the parsed catalogue into Site objects, each with its item list, and appends them
     * to siteListUpdate. Positions start at the current highest stored position, not one above it:
     * if it is 4, the first catalogue site gets 4 and the next gets 5.
     */
    private void getContentToUpdate(SitesSource source) {
        int position = databaseHelper.GetMaxSitePosition();
        for (SitesSource.SiteSource site : source.getSites()) {
            Site siteTemp = new Site();
            siteTemp.SetSiteName(site.getName());
            siteTemp.SetSiteURL(site.getUrl());
            siteTemp.SetIsDefault(site.is_default());
            siteTemp.setModify(site.getModify());
            siteTemp.SetSiteIconPath(site.getIcon());
            siteTemp.SetPosition(position);
            siteTemp.setCountryCode(settings.getCountryCodeSelected());
            //Get icon uri
            if (site.getIcon() != null) {
                // When the catalogue names an icon, the stored icon path becomes a full URL made
                // of the country list URL, the selected country code, "/Icons/" and the icon name.
                siteTemp.SetSiteIconPath(getResources().getString(R.string.country_list_url) + settings.getCountryCodeSelected() + "/Icons/" + site.getIcon());
            }
            siteListUpdate.add(siteTemp);
            position = position + 1;
            // Insert site item
            if (site.isLeaf() == 0) {
                //Have many site item
                SitesSource.SiteItemSource[] siteItemSource = site.getfeeds();
                // Item positions follow the order of the feeds array, starting at 0.
                int pos = 0;
                ArrayList<SiteItem> siteItems = new ArrayList<SiteItem>();
                for (SitesSource.SiteItemSource item : siteItemSource) {
                    SiteItem siteItem = new SiteItem();
                    // The site has not been stored yet, so this ID is overwritten in
                    // UpdateDataTask once the real ID is known.
                    siteItem.setSiteID(siteTemp.getID());
                    siteItem.setSiteItemName(item.getName());
                    siteItem.setSiteItemURL(item.getUrl());
                    siteItem.setSiteItemNameBackup(item.getName());
                    siteItem.setSiteItemURLBackup(item.getUrl());
                    siteItem.setIsFavorite(item.isDirect());
                    siteItem.setIsSync(0);
                    siteItem.setPosition(pos);
                    siteItem.setIsDefault(1);
                    siteItem.setEncoding(item.getEncoding());
                    siteItem.setIsHide(0);
                    siteItems.add(siteItem);
                    pos = pos + 1;
                }
                siteTemp.setSiteItemList(siteItems);
            } else {
                //Have only one site item
                ArrayList<SiteItem> siteItems = new ArrayList<SiteItem>();
                SiteItem siteItem = new SiteItem();
                siteItem.setSiteID(siteTemp.getID());
                siteItem.setSiteItemName(site.getName());
                siteItem.setSiteItemURL(site.getUrl());
                siteItem.setSiteItemNameBackup(site.getName());
                siteItem.setSiteItemURLBackup(site.getUrl());
                siteItem.setIsFavorite(site.isDirect());
                siteItem.setIsSync(0);
                siteItem.setPosition(0);
                siteItem.setIsDefault(1);
                siteItem.setIsHide(0);
                siteItem.setEncoding(site.getEncoding());
                siteItems.add(siteItem);
                siteTemp.setSiteItemList(siteItems);
            }
        }
    }

    /**
     * Downloads the catalogue text and passes it to CheckUpdate on the UI thread. Any exception is
     * logged and an empty string is returned, which CheckUpdate ignores.
     */
    private class CheckUpdateDataTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPostExecute(String result) {
            CheckUpdate(result);
        }

        @Override
        protected String doInBackground(String... urls) {
            // Stays empty when the connection or the read fails.
            String result = "";
            try {
                // Get file from server via URL
                URL urlServer = new URL(urls[0]);
                HttpURLConnection conn = (HttpURLConnection) urlServer.openConnection();
                conn.connect();
                InputStream inputStream = conn.getInputStream();
                // The whole response body is read into one string by Utitlites before it is
                // decrypted.
                result = Utitlites.convertStreamToString(inputStream);
            } catch (Exception e) {
                Log.e("IOException", e.toString());
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    private void CheckUpdate(String dataAfterDecode) {
        // An empty or missing download ends the check with no dialog.
        if (dataAfterDecode == null || dataAfterDecode == "") {
            return;
        }
        // The downloaded text is decrypted by Utitlites first, then parsed as JSON into
        // SitesSource; a null parse result also ends the check.
        dataAfterDecode = Utitlites.DecryptionString(dataAfterDecode);
        Gson gson = new Gson();
        final SitesSource sitesSource = gson.fromJson(dataAfterDecode, SitesSource.class);
        if (sitesSource == null)
            return;
        databaseServerVersion = sitesSource.version;
        int databaseCurrentVersion = settings.getDatabaseVersion();
        int databaseVersionIgnored = settings.getDatabaseVersionIgnoreKey();

        // The dialog appears only when the server version is above both the stored version and the
        // ignored version. For example, with stored 3 and ignored 4, a server version of 4 is
        // skipped and a version of 5 prompts.
        if (databaseServerVersion > databaseCurrentVersion && databaseVersionIgnored < databaseServerVersion) {
            String newStringSiteName = "";
            String updateStringSiteName = "";
            String deleteStringSiteName = "";
            // Building the list only when it is empty keeps a second check in the same fragment
            // from adding duplicate sites.
            if (siteListUpdate.size() == 0) {
                getContentToUpdate(sitesSource);
            }
            // Get string site
            for (Site site : siteListUpdate) {
                // A name is listed only when its action would change something: new sites that are
                // not stored yet, and updated or deleted sites that are stored. Each name is
                // followed by a comma.
                if (site.getModify() == 0 && !databaseHelper.checkSiteExist(site)) {
                    newStringSiteName += site.GetSiteName() + ",";
                } else if (site.getModify() == 1 && databaseHelper.checkSiteExist(site)) {
                    updateStringSiteName += site.GetSiteName() + ",";
                } else if (site.getModify() == 2 && databaseHelper.checkSiteExist(site)) {
                    deleteStringSiteName += site.GetSiteName() + ",";
                }
            }
            //Default local sites missing from the server list are deleted
            for (Site site : siteArrayList) {
                // The match is by URL only, and only default sites are removed, so sites the user
                // added stay.
                if (!Contains(siteListUpdate, site.GetSiteURL()) && site.GetIsDefault() == 1) {
                    siteDeleteLocal.add(site);
                    deleteStringSiteName += site.GetSiteName() + ",";
                }
            }

            // The trailing comma of each group is cut off, so "A,B," becomes "A,B"; an empty group
            // stays empty.
            String updateMessage = String.format("\n - New: %1$s \n - Update: %2$s \n - Delete: %3$s \n",
                    newStringSiteName.length() > 0 ? newStringSiteName.substring(0, newStringSiteName.length() - 1) : newStringSiteName,
                    updateStringSiteName.length() > 0 ? updateStringSiteName.substring(0, updateStringSiteName.length() - 1) : updateStringSiteName,
                    deleteStringSiteName.length() > 0 ? deleteStringSiteName.substring(0, deleteStringSiteName.length() - 1) : deleteStringSiteName);
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            View alertDialogView = inflater.inflate(R.layout.update_database, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setView(alertDialogView);
            builder.setTitle(R.string.update_now);
            // The dialog is created before the button listeners are attached so each listener can
            // dismiss it.
            final AlertDialog alertDialog = builder.create();
            TextView txtTitle = (TextView) alertDialogView.findViewById(R.id.txtTitle);
            txtTitle.setText(R.string.update_message);

            Button btnUpdate = (Button) alertDialogView.findViewById(R.id.btnUpdateNow);
            btnUpdate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The check date is refreshed when the user accepts the update.
                    settings.setUpdateCheckDate(Utitlites.ConvertDateToLong(new Date()));//set new date update
                    if (siteListUpdate.size() == 0) {//One load from json if lost
                        getContentToUpdate(sitesSource);
                    }
                    alertDialog.dismiss();
                    new UpdateDataTask().execute();// Execute update database
                }
            });
            // Remind later only dismisses the dialog, so the same server version prompts again at
            // the next check that passes the date test.
            Button btnCancel = (Button) alertDialogView.findViewById(R.id.btnRemindLate);
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                }
            });

            // A later version above the ignored one still prompts.
            Button btnNoThanks = (Button) alertDialogView.findViewById(R.id.btnNoThanks);
            btnNoThanks.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    settings.setDatabaseVersionIgnoreKey(databaseServerVersion);// ignore only this server version
                    alertDialog.dismiss();
                }
            });

            TextView txtMoreDetail = (TextView) alertDialogView.findViewById(R.id.txtMoreDetail);
            txtMoreDetail.setText(updateMessage);
            alertDialog.show();
        }
    }
    /**
     * Linear scan that returns true at the first site whose URL equals the given one exactly; an
     * empty list gives false.
     */
    boolean Contains(List<Site> siteList, String url) {
        for (Site site : siteList) {
            if (site.GetSiteURL().equals(url)) {
                return true;
            }
        }
        return false;
    }

    DatabaseHelper databaseHelper;
    List<Site> siteArrayList;
    CustomSiteListAdapter customSiteListAdapter;
    DynamicListView listView;

    /**
     * Android recreates fragments through a public no-argument constructor, so this one must stay.
     */
    public SiteListFragment() {
    }

    public static SiteListFragment newInstance() {
        SiteListFragment fragment = new SiteListFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The settings are created before the update check because the check reads the update
        // flag, the last check date and the country code from them.
        settings = new Settings(getActivity());
        //CHECK UPDATE DATA
        ExecuteCheckUpdateData();
    }

    private void ExecuteCheckUpdateData() {
        // The check runs only when the user has enabled it and Utitlites decides that enough time
        // has passed since the stored check date. The date is saved before the download starts, so
        // recreating the fragment soon after does not fetch the catalogue again.
        if (settings.getCheckUpdate() == true //Users choose checkbox of check update
                && Utitlites.CompareTwoDateTime_UpdateData_CheckAdmobKey(new Date(), String.valueOf(settings.getUpdateCheckDate()))) {
            settings.setUpdateCheckDate(Utitlites.ConvertDateToLong(new Date()));
            // The catalogue URL is the country list URL, the selected country code and
            // "/database.txt".
            new CheckUpdateDataTask().execute(getResources().getString(R.string.country_list_url) + settings.getCountryCodeSelected() + "/database.txt");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.content_main, container, false);
        FloatingActionButton fab = (FloatingActionButton) view.findViewById(R.id.fab);
        //add
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intendAddNewspaper = new Intent(getActivity(), SelectCountryActivity.class);
                startActivity(intendAddNewspaper);
            }
        });

        //------LOAD LIST VIEW----------

        listView = (DynamicListView)view.findViewById(R.id.siteList);
        // The helper created here is shared by the adapter, the popup actions and both update
        // tasks.
        databaseHelper = new DatabaseHelper(getActivity());
        siteArrayList = databaseHelper.getAllSite();
        listView.setSiteList(siteArrayList, databaseHelper);
        customSiteListAdapter = new CustomSiteListAdapter(getActivity(),siteArrayList);
        listView.setAdapter(customSiteListAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap opens the detail screen for that site, passing its database ID as SITE_ID.
                Site site = (Site) parent.getItemAtPosition(position);
                Intent intent = new Intent(getActivity(), DetailSiteActivity.class);
                intent.putExtra("SITE_ID", site.getID());
                startActivity(intent);
            }
        });
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        return view;
    }

    /**
     * Adapter over the site list. Each site's ID is its index in the list given to the
     * constructor, so any change to the list needs a new adapter for the IDs to match again.
     */
    public class CustomSiteListAdapter extends BaseAdapter {
        private List<Site> listData;

        private LayoutInflater layoutInflater;
        /**
         * Keyed by the Site instances in the list passed to the constructor; getItemId looks items
         * up in it.
         */
        HashMap<Site, Integer> mIdMap = new HashMap<Site, Integer>();
        final int INVALID_ID = -1;

        public CustomSiteListAdapter(Context aContext, List<Site> listData) {
            this.listData = listData;
            layoutInflater = LayoutInflater.from(aContext);
            for (int i = 0; i < listData.size(); ++i) {
                mIdMap.put(listData.get(i), i);
            }
        }

        @Override
        public int getCount() {
            return listData.size();
        }

        @Override
        public Object getItem(int position) {
            return listData.get(position);
        }

        @Override
        public long getItemId(int position) {

            // Positions outside the map's range return -1 instead of failing the lookup.
            if (position < 0 || position >= mIdMap.size()) {
                return INVALID_ID;
            }
            Site item = (Site) getItem(position);
            return mIdMap.get(item);
        }
        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final Site site = listData.get(position);
            final ViewHolder viewHolder;
            // A recycled row keeps its holder and its popup listener, so the listener must not
            // capture this call's site; it reads the ID from siteIdTemp, which is reset on every
            // bind.
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.site_list_rows, null);
                viewHolder = new ViewHolder();
                viewHolder.siteName = (TextView) convertView.findViewById(R.id.txtSiteName);
                viewHolder.imageView = (ImageView) convertView.findViewById(R.id.imgSiteImage);
                viewHolder.imageViewPopup = (ImageView) convertView.findViewById(R.id.button_popup);
                // An off-screen TextView that holds the bound site's ID as text; the popup parses
                // it back with Integer.parseInt.
                viewHolder.siteIdTemp = new TextView(getActivity());
                viewHolder.imageViewPopup.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The site is reloaded from the database at click time, so the menu acts
                        // on the row's current site and its stored data.
                        final Site sitePopup = databaseHelper.getSiteByID(Integer.parseInt((viewHolder.siteIdTemp.getText().toString())));
                        //create a popup menu
                        PopupMenu popup = new PopupMenu(getActivity(), viewHolder.imageViewPopup);
                        //inflating menu from xml resource
                        popup.getMenuInflater().inflate(R.menu.site_list_popup, popup.getMenu());
                        //adding click listener
                        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                switch (item.getItemId()) {
                                    case R.id.popup_menu_item_delete:
                                        DeleteSite(sitePopup);
                                        return true;
                                    case R.id.popup_menu_item_reodering:
                                        // Reordering only shows a message here.
                                        Toast.makeText(getActivity(),R.string.reordering_newspaper,Toast.LENGTH_SHORT).show();
                                        return true;
                                    case R.id.popup_menu_item_edit:
                                        Intent intent = new Intent(getActivity(), EditSiteActivity.class);
                                        intent.putExtra("SITE_ID", sitePopup.getID());
                                        startActivity(intent);
                                        return true;
                                    default:
                                        return false;
                                }
                            }
                        });
                        // showing popup menu
                        popup.show();
                    }
                });
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.siteName.setText(site.GetSiteName());
            viewHolder.siteIdTemp.setText(String.valueOf(site.getID()));
            // The stored icon bytes are decoded each time the row is bound. With no bytes, the
            // image is cleared so a recycled row does not keep the previous site's icon.
            byte[] image = site.GetIconArray();
            if (image != null) {
                Bitmap bitmap = BitmapFactory.decodeByteArray(image, 0, image.length);
                viewHolder.imageView.setImageBitmap(bitmap);
            } else {
                viewHolder.imageView.setImageDrawable(null);
            }
            return convertView;
        }

        /**
         * Asks for confirmation before deleting. On Delete it removes the site, reloads all sites,
         * gives the list a new adapter so the IDs match the new list, and shows a toast naming the
         * site.
         */
        private void DeleteSite(final Site site) {
            new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.delete)
                    .setMessage(String.format(getResources().getString(R.string.delete_confirm), site.GetSiteName()))
                    .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // Delete sqlite data 1 item
                            databaseHelper.DeleteSite(site);
                            //ReLoad site items
                            siteArrayList = databaseHelper.getAllSite();
                            listView.setSiteList(siteArrayList, databaseHelper);
                            //ReLoad data
                            customSiteListAdapter = new CustomSiteListAdapter(getActivity(), siteArrayList);
                            listView.setAdapter(customSiteListAdapter);
                            dialog.dismiss();
                            Toast.makeText(getActivity(), String.format(getResources().getString(R.string.delete_newspaper_success), site.GetSiteName()), Toast.LENGTH_SHORT).show();
                        }
                    })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .create().show();
        }

        /**
         * Caches the row's views so findViewById runs only when a row is first inflated.
         */
        class ViewHolder {
            ImageView imageViewPopup;
            ImageView imageView;
            TextView siteName;
            TextView siteIdTemp;
        }
    }
}
