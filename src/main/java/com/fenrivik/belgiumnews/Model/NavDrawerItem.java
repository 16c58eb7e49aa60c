package com.fenrivik.belgiumnews.Model;

/**
 * One row of a drawer list. The icon and count arguments are not kept: the drawer rows show no
 * icon and read their count from the database when they are bound.
 */
public class NavDrawerItem {
    private String title;
    private boolean isCounterVisible;

    public NavDrawerItem(String title, int icon, boolean isCounterVisible, String count) {
        this.title = title;
        this.isCounterVisible = isCounterVisible;
    }

    public String getTitle() {
        return title;
    }

    public boolean getCounterVisibility() {
        return isCounterVisible;
    }
}
