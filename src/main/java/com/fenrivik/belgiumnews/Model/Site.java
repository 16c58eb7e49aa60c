/*
 * Holds one newspaper's fields with plain getters and setters and no logic of its own. Position is
 * rewritten with a row index whenever DynamicListView's list is reordered. The icon is kept both
 * as a path and as bytes.
 */
package com.fenrivik.belgiumnews.Model;

import java.util.ArrayList;

/**
 * One newspaper, a row of the Site table. Modify and the item list come from the server's source
 * list only; the check flag is for the newspaper choice, where every site starts checked.
 */
public class Site {
    private int ID;
    private String SiteName;
    private String SiteURL;
    private String SiteIconPath;
    private int IsDefault;
    private int IsFavorite;
    /**
     * When a drag ends, DynamicListView.storePosition writes the site's index in the list here, 0
     * for the top row, and UpdateSite then stores it.
     */
    private int Position;
    private byte[] IconArray;
    private String CountryCode;
    private int Modify;
    /**
     * Null on a new object. The getter hands back the same list object, so changes made through it
     * show up here.
     */
    private ArrayList<SiteItem> SiteItemList;
    private boolean Ischeckedflag = true;

    public int getID() {
        return ID;
    }

    public void setId(int id) {
        ID = id;
    }

    public String GetSiteName() {
        return SiteName;
    }

    public void SetSiteName(String siteName) {
        SiteName = siteName;
    }

    public String GetSiteURL() {
        return SiteURL;
    }

    public void SetSiteURL(String siteURL) {
        SiteURL = siteURL;
    }

    public String GetSiteIconPath() {
        return SiteIconPath;
    }

    public void SetSiteIconPath(String siteIconPath) {
        SiteIconPath = siteIconPath;
    }

    public int GetIsDefault() {
        return IsDefault;
    }

    public void SetIsDefault(int isDefault) {
        IsDefault = isDefault;
    }

    public int GetIsFavorite() {
        return IsFavorite;
    }

    public void SetIsFavorite(int isFavorite) {
        IsFavorite = isFavorite;
    }

    public int GetPosition() {
        return Position;
    }

    /**
     * No range check is made, so any int is kept as given.
     */
    public void SetPosition(int position) {
        Position = position;
    }

    public byte[] GetIconArray() {
        return IconArray;
    }

    public void SetIconArray(byte[] iconArray) {
        IconArray = iconArray;
    }

    public String getCountryCode() {
        return CountryCode;
    }

    public void setCountryCode(String countryCode) {
        CountryCode = countryCode;
    }

    /**
     * 0 new, 1 update, 2 delete, as the server's source list marks the site.
     */
    public int getModify() {
        return Modify;
    }

    public void setModify(int modify) {
        Modify = modify;
    }

    public ArrayList<SiteItem> getSiteItemList() {
        return SiteItemList;
    }

    public void setSiteItemList(ArrayList<SiteItem> siteItemList) {
        SiteItemList = siteItemList;
    }

    public boolean ischeckedflag() {
        return Ischeckedflag;
    }

    public void setIscheckedflag(boolean ischeckedflag) {
        Ischeckedflag = ischeckedflag;
    }
}
