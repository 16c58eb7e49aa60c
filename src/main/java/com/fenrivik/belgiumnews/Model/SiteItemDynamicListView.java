package com.fenrivik.belgiumnews.Model;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The drag-to-reorder list of DynamicListView for the feeds of a site.
 */
public class SiteItemDynamicListView extends DynamicListView<SiteItem> {
    public SiteItemDynamicListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    void storePosition(SiteItem siteItem, int position) {
        siteItem.setPosition(position);
        databaseHelper.UpdateSiteItem(siteItem);
    }
}
