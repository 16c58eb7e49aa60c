/*
 * Lets the user manage the feed entries of one site: it loads the site and its items from
 * DatabaseHelper, shows them in a SiteItemDynamicListView through the inner adapter, and offers
 * add, edit, hide and reset-to-default actions. Adding and editing share one dialog. Before
 * anything is written, that dialog's URL is checked with Utitlites.checkFeedContent on a
 * background task. Every change is written to the database first. The list is then reloaded,
 * handed to the list view and wrapped in a new adapter, so siteItemArrayList, the list view and
 * the adapter always share the same list object.
 */
package com.fenrivik.belgiumnews;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrivik.belgiumnews.Model.Site;
import com.fenrivik.belgiumnews.Model.SiteItem;
import com.fenrivik.belgiumnews.Model.SiteItemDynamicListView;
import com.fenrivik.belgiumnews.Model.Utitlites;
import com.fenrivik.belgiumnews.database.DatabaseHelper;

import java.util.HashMap;
import java.util.List;

public class EditSiteActivity extends AppCompatActivity {

    /**
     * Custom list view; on every refresh it receives both the current item list and the database
     * helper through setSiteList.
     */
    SiteItemDynamicListView listView;
    int siteID;

    Site siteSelected;
    DatabaseHelper databaseHelper;
    /**
     * Items currently on screen. Row clicks index into it by position, so it must be the very list
     * the current adapter holds.
     */
    List<SiteItem> siteItemArrayList;

    /**
     * Replaced on every refresh, because its constructor builds the stable-ID map from the list it
     * is given.
     */
    CustomSiteItemListAdapter customSiteListAdapter;

    /**
     * Holds this activity so anonymous listeners and the local task class can use it as a Context.
     */
    EditSiteActivity activity;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_site);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        activity = this;

        databaseHelper = new DatabaseHelper(this);

        //recuperate SitId from Intent
        Intent intent = getIntent();
        // Falls back to ID 1 when the launching intent carries no SITE_ID extra; the site loaded
        // next supplies the toolbar title.
        siteID = intent.getIntExtra("SITE_ID",1);
        siteSelected = databaseHelper.getSiteByID(siteID);

        getSupportActionBar().setTitle(siteSelected.GetSiteName());

        //get list item
        siteItemArrayList = databaseHelper.getSiteItemsBySiteID(siteID);

        listView = (SiteItemDynamicListView) findViewById(R.id.editSiteList);
        // The list view and the adapter get the same list instance, so the position passed to the
        // click listener below maps directly into siteItemArrayList.
        listView.setSiteList(siteItemArrayList,databaseHelper);
        customSiteListAdapter = new CustomSiteItemListAdapter(activity, siteItemArrayList);
        listView.setAdapter(customSiteListAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                SiteItem siteItem = siteItemArrayList.get(position);
                // Opens the dialog in edit mode, prefilled with the tapped item's current name and
                // URL.
                ShowEditDialog(siteItem.getSiteItemName(),siteItem.getSiteItemURL(),false,siteItem);
            }
        });
        // Single choice mode lets at most one row be checked at a time.
        listView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.edit_site_main_menu, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        return super.onPrepareOptionsMenu(menu);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        switch (id)
        {
            // An add starts from empty fields and a null item; isAddNew makes the save path insert
            // rather than update.
            case R.id.action_add:
                ShowEditDialog("","",true,null);
                return true;
            case R.id.action_undo:
                ResetSiteToDefault(siteSelected);
                return true;
            // The toolbar's up arrow is handled exactly like the back button.
            case android.R.id.home:

                onBackPressed();

                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Asks for confirmation, then restores every stored item of the site. Name and URL are copied
     * back from their backup fields, items not marked default are hidden, default ones are shown
     * again, and positions are renumbered in the order the database returns them. Example: three
     * items returned as default, user-added, default get positions 0, 1, 2, with the middle one
     * hidden.
     */
    private void ResetSiteToDefault(Site siteSelected) {
        new AlertDialog.Builder(this)
                .setTitle(R.string.reset_to_default)
                .setMessage(String.format(getResources().getString(R.string.reset_confirm),siteSelected.GetSiteName()))
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialogInterface, int i) {

                        int index = 0;
                        // Reads the items afresh through getAllSiteItemsBySiteID instead of
                        // reusing siteItemArrayList.
                        List<SiteItem> siteItemList = databaseHelper.getAllSiteItemsBySiteID(siteID);

                        for(SiteItem siteItem : siteItemList)
                        {
                            // An IsDefault value other than 0 or 1 leaves the item's IsHide flag
                            // as it was.
                            if(siteItem.getIsDefault() == 0)
                            {
                                siteItem.setIsHide(1);
                            }
                            else if(siteItem.getIsDefault() == 1)
                                siteItem.setIsHide(0);

                            // index counts every item, hidden or not, so the stored positions run
                            // consecutively from 0.
                            siteItem.setPosition(index);
                            siteItem.setSiteItemName(siteItem.getSiteItemNameBackup());
                            siteItem.setSiteItemURL(siteItem.getSiteItemURLBackup());
                            databaseHelper.UpdateSiteItem(siteItem);
                            index +=1;
                        }

                        // Reloaded only after all updates are written, then given to the list view
                        // and a fresh adapter so the screen reflects the reset.
                        siteItemArrayList = databaseHelper.getSiteItemsBySiteID(siteID);

                        listView.setSiteList(siteItemArrayList,databaseHelper);
                        customSiteListAdapter = new CustomSiteItemListAdapter(activity, siteItemArrayList);
                        listView.setAdapter(customSiteListAdapter);
                    }
                })
                .setNegativeButton(android.R.string.no, null).show();
    }

    /**
     * title and URL prefill the fields, isAddNew selects insert versus update, and siteItem is the
     * row to update (null when adding). Saving first requires both fields to be non-empty, then
     * checks the URL as a feed on a background task. A failed check reopens this dialog with the
     * typed text so the user can correct it.
     */
    private void ShowEditDialog(final String title, final String URL, final boolean isAddNew, final SiteItem siteItem) {

        LayoutInflater li = LayoutInflater.from(activity);
        // Inflated without a parent; setView below places it inside the dialog.
        View promptsView = li.inflate(R.layout.custom_dialog_add_item, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);

        // set custom_dialog_add_item layout to alertdialog builder
        alertDialogBuilder.setView(promptsView);

        final EditText txtTitle = (EditText) promptsView.findViewById(R.id.title);
        final EditText txtURL = (EditText) promptsView.findViewById(R.id.url);

        txtTitle.setText(title);
        txtURL.setText(URL);

        // set dialog message
        alertDialogBuilder
                .setCancelable(false)
                .setPositiveButton(R.string.save,
                        new DialogInterface.OnClickListener() {
                            // Clicking a dialog button closes the dialog, so each failing branch
                            // below opens a new dialog instead of keeping this one.
                            public void onClick(DialogInterface dialog,int id) {

                                //validate input before checking the feed
                                if(txtTitle.getText().length() == 0)
                                {
                                    new AlertDialog.Builder(activity)
                                            .setTitle(getResources().getString(R.string.empty))
                                            .setMessage(getResources().getString(R.string.title_not_empty))
                                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int whichButton) {
                                                    // Reopens the form with the values it was first
                                                    // opened with, not the text the user had typed.
                                                    ShowEditDialog(title,URL,isAddNew,siteItem);
                                                }})
                                            .setIcon(android.R.drawable.ic_dialog_alert).show();

                                    txtTitle.setFocusable(true);
                                }
                                else if(txtURL.getText().length() == 0)
                                {
                                    new AlertDialog.Builder(activity)
                                            .setTitle(getResources().getString(R.string.empty))
                                            .setMessage(getResources().getString(R.string.url_not_empty))
                                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int whichButton) {
                                                    // As for the empty title: the form comes back with
                                                    // its original arguments.
                                                    ShowEditDialog(title,URL,isAddNew,siteItem);
                                                }})
                                            .setIcon(android.R.drawable.ic_dialog_alert).show();
                                    txtURL.setFocusable(true);
                                }
                                else
                                {
                                    // A local class, so it can capture txtTitle, txtURL, isAddNew
                                    // and siteItem. The feed check runs off the UI thread while a
                                    // progress dialog shows. onPostExecute applies the outcome
                                    // back on the UI thread.
                                    class MyAsyncTask extends AsyncTask<String, Void, Boolean> {
                                        private ProgressDialog progressDialog = new ProgressDialog(activity);
                                        ProgressDialog mDialog;

                                        @Override
                                        protected void onPreExecute() {

                                            mDialog = new ProgressDialog(activity);
                                            mDialog.setMessage(getResources().getString(R.string.checking_feed_content));

                                            // Back can dismiss the progress dialog, but the task
                                            // keeps running and onPostExecute still saves or
                                            // reopens the form.
                                            mDialog.setCancelable(true);
                                            mDialog.show();
                                        }
                                        @Override
                                        protected Boolean doInBackground(String... params) {

                                            // params[0] is the URL given to execute; the returned
                                            // Boolean decides between saving and reopening the
                                            // form.
                                            return Utitlites.checkFeedContent(params[0]);
                                        }
                                        @Override
                                        protected void onPostExecute(Boolean result) {
                                            super.onPostExecute(result);
                                            mDialog.dismiss();
                                            // Edit mode changes the existing row; add mode builds
                                            // and inserts a new one.
                                            if(!isAddNew) {
                                                //this is edit button dialog
                                                if(result)
                                                {
                                                    //save to database
                                                    siteItem.setSiteItemName(txtTitle.getText().toString());
                                                    // Only the name and URL are changed on the object
                                                    // before it is written back.
                                                    siteItem.setSiteItemURL(txtURL.getText().toString());
                                                    databaseHelper.UpdateSiteItem(siteItem);

                                                    //refresh list
                                                    siteItemArrayList = databaseHelper.getSiteItemsBySiteID(siteID);
                                                    listView.setSiteList(siteItemArrayList,databaseHelper);
                                                    customSiteListAdapter = new CustomSiteItemListAdapter(activity, siteItemArrayList);
                                                    // Same refresh sequence as elsewhere: reload, pass
                                                    // to the list view, wrap in a new adapter.
                                                    listView.setAdapter(customSiteListAdapter);

                                                    Toast.makeText(activity, R.string.saved_success, Toast.LENGTH_LONG).show();

                                                }
                                                else {
                                                    //feed content is not valid, show edit dialog again
                                                    Toast.makeText(activity, String.format(getResources().getString(R.string.url_feed_invalid),txtURL.getText().toString()), Toast.LENGTH_LONG).show();

                                                    //show dialog edit again, fill previous text content
                                                    ShowEditDialog(txtTitle.getText().toString(),txtURL.getText().toString(),false,siteItem);
                                                }
                                            }
                                            else  {

                                                //this is add new button

                                                if(result)
                                                {
                                                    //insert to database
                                                    SiteItem siteItem = new SiteItem();
                                                    siteItem.setSiteItemName(txtTitle.getText().toString());
                                                    siteItem.setSiteItemURL(txtURL.getText().toString());
                                                    // Marked as not default, so a later reset to default
                                                    // hides this item.
                                                    siteItem.setIsDefault(0);

                                                    // Placed one past the highest position
                                                    // GetMaxSitePosition reports; for example, a maximum
                                                    // of 4 gives the new item position 5.
                                                    siteItem.setPosition(databaseHelper.GetMaxSitePosition() + 1);
                                                    // Ties the new row to the site being edited so
                                                    // getSiteItemsBySiteID can return it.
                                                    siteItem.setSiteID(siteID);

                                                    databaseHelper.InsertSiteItem(siteItem);

                                                    //refresh list

                                                    siteItemArrayList = databaseHelper.getSiteItemsBySiteID(siteID);

                                                    listView.setSiteList(siteItemArrayList,databaseHelper);

                                                    customSiteListAdapter = new CustomSiteItemListAdapter(activity, siteItemArrayList);

                                                    listView.setAdapter(customSiteListAdapter);

                                                    Toast.makeText(activity, R.string.saved_success, Toast.LENGTH_LONG).show();
                                                }
                                                else {

                                                    //feed content is not valid, show edit dialog again
                                                    Toast.makeText(activity, String.format(getResources().getString(R.string.url_feed_invalid),txtURL.getText().toString()), Toast.LENGTH_LONG).show();

                                                    //show dialog edit again, fill previous text content
                                                    ShowEditDialog(txtTitle.getText().toString(),txtURL.getText().toString(),true,siteItem);

                                                }
                                            }
                                        }
                                    }
                                    try{
                                        MyAsyncTask myAsyncTask = new MyAsyncTask();
                                        // The URL text is passed as params[0]; execute is called
                                        // from the button's click handler, which runs on the UI
                                        // thread.
                                        myAsyncTask.execute(txtURL.getText().toString());
                                    }
                                    catch (Exception ex)
                                    {}
                                }
                            }

                        })
                .setNegativeButton(R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int id) {
                                // Cancel closes the dialog without writing anything.
                                dialog.cancel();
                            }
                        });

        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();

        // show it
        alertDialog.show();

    }

    /**
     * Adapter for the site item rows. At construction it maps each item to its index, and
     * getItemId returns that index as a stable ID. Each row's popup menu offers edit, hide and a
     * reordering hint.
     */
    public class CustomSiteItemListAdapter extends BaseAdapter {

        private List<SiteItem> listData;
        private LayoutInflater layoutInflater;


        /*******
         * Row has a ImageView & a Name
         */
        class ViewHolder{
            TextView siteName;
            ImageView imageViewPopup;
            /**
             * Never added to the row layout. It only carries the bound item's ID as text, so the
             * popup listener, created once per inflated row, reads whichever item the reused row
             * currently shows.
             */
            TextView siteIdTemp;
        }

        public CustomSiteItemListAdapter(Context aContext, List<SiteItem> listData) {
            this.listData = listData;
            layoutInflater = LayoutInflater.from(aContext);

            //for stable id
            for (int i = 0; i < listData.size(); i++) {
                // mIdMap is set up by its field initializer before this constructor body runs,
                // although it is declared further down. Each item maps to its index in the list;
                // for items that compare equal, the later index overwrites the earlier.
                mIdMap.put(listData.get(i), i);
            }
        }


        @Override
        public int getCount() {
            return listData.size();
        }

        @Override
        public Object getItem(int i) {
            return listData.get(i);
        }

        @Override
        public long getItemId(int position) {

            // Positions outside the map's size return INVALID_ID (-1) instead of looking up an
            // item past the list.
            if (position < 0 || position >= mIdMap.size()) {
                return INVALID_ID;
            }
            Object item = getItem(position);
            // Returns the index the item had when this adapter was built; with hasStableIds true,
            // the list view can track rows by this ID.
            return mIdMap.get(item);
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        HashMap<SiteItem, Integer> mIdMap = new HashMap<SiteItem, Integer>();
        final int INVALID_ID = -1;
        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {

            //rows are reused through the ViewHolder
            final ViewHolder holder;

            final SiteItem siteItem = listData.get(i);

            // A null view means no recycled row is available. A new row is inflated, its holder
            // built and its popup listener attached once. Otherwise the holder stored in the
            // view's tag is reused.
            if (view == null) {

                view = layoutInflater.inflate(R.layout.edit_site_rows, null);

                holder = new ViewHolder();
                holder.siteName = (TextView) view.findViewById(R.id.txtSiteName);
                holder.imageViewPopup = (ImageView) view.findViewById(R.id.button_popup);
                holder.siteIdTemp = new TextView(activity);

                //set onlick listener for button popup
                holder.imageViewPopup.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Parses the ID held in siteIdTemp at click time and loads that item from
                        // the database, so the menu acts on the row's current item with its stored
                        // values.
                        final SiteItem siteItemPopup = databaseHelper.getSiteItemsByID(Integer.parseInt(holder.siteIdTemp.getText().toString()));

                        PopupMenu popupMenu = new PopupMenu(activity,holder.imageViewPopup);
                        popupMenu.getMenuInflater().inflate(R.menu.site_list_popup,popupMenu.getMenu());
                        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem menuItem) {
                                switch (menuItem.getItemId()){

                                    case R.id.popup_menu_item_edit: {

                                        ShowEditDialog(siteItemPopup.getSiteItemName(), siteItemPopup.getSiteItemURL(), false, siteItemPopup);
                                        return true;
                                    }
                                    case R.id.popup_menu_item_delete: {

                                        //delete selected row by setting IsHide = 1 (hide row)
                                        DeleteSiteItem(siteItemPopup);

                                        return true;
                                    }
                                    // No reordering happens from this menu; it only shows the
                                    // reordering_item toast.
                                    case R.id.popup_menu_item_reodering: {

                                        Toast.makeText(activity,R.string.reordering_item,Toast.LENGTH_SHORT).show();
                                        return true;
                                    }
                                    default: {
                                        return false;
                                    }
                                }

                            }
                        });
                        popupMenu.show();
                    }
                });

                // Stores the holder on the row so a recycled view skips inflation and findViewById
                // calls.
                view.setTag(holder);
            }
            else
            {
                holder = (ViewHolder) view.getTag();
            }

            holder.siteName.setText(siteItem.getSiteItemName());
            // Bound on every call, including for recycled rows, so the popup listener always finds
            // the ID of the item now shown.
            holder.siteIdTemp.setText(String.valueOf(siteItem.getID()));

            return view;
        }

        /**
         * Confirms, then hides the item by setting IsHide to 1 instead of removing its row. It
         * writes that change, reloads the list into the view and a new adapter, and shows a toast
         * naming the item.
         */
        private void DeleteSiteItem(final SiteItem siteItem) {
            new AlertDialog.Builder(activity)
                    .setTitle(R.string.delete)
                    .setMessage(String.format(getResources().getString(R.string.delete_confirm), siteItem.getSiteItemName()))
                    .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {

                            siteItem.setIsHide(1);
                            databaseHelper.UpdateSiteItem(siteItem);

                            //refresh site item list
                            siteItemArrayList = databaseHelper.getSiteItemsBySiteID(siteID);

                            listView.setSiteList(siteItemArrayList,databaseHelper);

                            customSiteListAdapter = new CustomSiteItemListAdapter(activity, siteItemArrayList);

                            listView.setAdapter(customSiteListAdapter);

                            dialog.dismiss();
                            Toast.makeText(activity, String.format(getResources().getString(R.string.delete_title_success),siteItem.getSiteItemName()), Toast.LENGTH_SHORT).show();
                        }})
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {

                            dialog.dismiss();
                        }
                    }).create().show();
        }
    }
}
