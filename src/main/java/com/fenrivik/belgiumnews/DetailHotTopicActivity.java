package com.fenrivik.belgiumnews;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.fenrivik.belgiumnews.Model.SiteItem;

import java.util.List;

/**
 * The hot trends pager over the hot topics: one DetailHotTopicFragment page per stored topic,
 * starting at the topic named by HOT_TOPIC_KEY.
 */
public class DetailHotTopicActivity extends DetailHotTrendActivity {

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        getSupportActionBar().setTitle(R.string.hot_topics);
    }

    @Override
    String itemKey() { return "HOT_TOPIC_KEY"; }

    @Override
    List<SiteItem> loadItems() { return databaseHelper.getAllSiteItemByTopic(); }

    @Override
    Fragment newPage(String name) { return DetailHotTopicFragment.newInstance(name); }
}
