package com.fenrivik.belgiumnews;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.fenrivik.belgiumnews.Model.Site;
import com.fenrivik.belgiumnews.Model.SiteItem;
import com.fenrivik.belgiumnews.database.DatabaseHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The visible feeds of every newspaper with a check box each. A checked feed gets IsSync 1, which
 * the background download reads through getAllSiteItemByIsSync.
 */
public class AutoDownloadSiteListActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auto_download_site_list);
        // The toolbar shows the activity's label from the manifest.
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        final DatabaseHelper databaseHelper = new DatabaseHelper(this);
        final List<SiteItem> siteItems = new ArrayList<>();
        List<String> names = new ArrayList<>();
        for (Site site : databaseHelper.getAllSite()) {
            for (SiteItem siteItem : databaseHelper.getSiteItemsBySiteID(site.getID())) {
                siteItems.add(siteItem);
                // A feed named like its newspaper is shown once, any other as "Newspaper - Feed".
                names.add(siteItem.getSiteItemName().equals(site.GetSiteName()) ? site.GetSiteName()
                        : site.GetSiteName() + " - " + siteItem.getSiteItemName());
            }
        }

        final ListView listView = (ListView) findViewById(R.id.listSiteItem);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names));
        for (int i = 0; i < siteItems.size(); i++) {
            listView.setItemChecked(i, siteItems.get(i).getIsSync() == 1);
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SiteItem siteItem = siteItems.get(position);
                siteItem.setIsSync(listView.isItemChecked(position) ? 1 : 0);
                databaseHelper.UpdateSiteItem(siteItem);
            }
        });
    }
}
