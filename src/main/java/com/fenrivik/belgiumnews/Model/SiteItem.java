package com.fenrivik.belgiumnews.Model;

/**
 * One feed of a site, a row of the SiteItem table. Hot topics (SiteID 888888) and hot trends
 * (SiteID 9999999) are stored as site items too. The int flags start at 0, so a new item is
 * visible, not synced and never loaded.
 */
public class SiteItem {
    private int ID;
    private String SiteItemName;
    private String SiteItemURL;
    private String SiteItemNameBackup;
    private String SiteItemURLBackup;
    private int Position;
    private int SiteID;
    private int IsDefault;
    private int IsFavorite;
    private long LoadedTime;
    private int IsSync;
    private String Encoding;
    private int IsHide;
    private String SiteItemImageURL;
    private byte[] SiteItemImageArray;

    public int getID() {
        return ID;
    }

    public void setId(int id) {
        ID = id;
    }

    public String getSiteItemName() {
        return SiteItemName;
    }

    public void setSiteItemName(String siteItemName) {
        SiteItemName = siteItemName;
    }

    public String getSiteItemURL() {
        return SiteItemURL;
    }

    public void setSiteItemURL(String siteItemURL) {
        SiteItemURL = siteItemURL;
    }

    public String getSiteItemNameBackup() {
        return SiteItemNameBackup;
    }

    public void setSiteItemNameBackup(String siteItemNameBackup) {
        SiteItemNameBackup = siteItemNameBackup;
    }

    public String getSiteItemURLBackup() {
        return SiteItemURLBackup;
    }

    public void setSiteItemURLBackup(String siteItemURLBackup) {
        SiteItemURLBackup = siteItemURLBackup;
    }

    public int getPosition() {
        return Position;
    }

    public void setPosition(int position) {
        Position = position;
    }

    public int getSiteID() {
        return SiteID;
    }

    public void setSiteID(int siteID) {
        SiteID = siteID;
    }

    public int getIsDefault() {
        return IsDefault;
    }

    public void setIsDefault(int isDefault) {
        IsDefault = isDefault;
    }

    /**
     * 1 when the feed is read through the feed proxy rather than directly.
     */
    public int getIsFavorite() {
        return IsFavorite;
    }

    public void setIsFavorite(int isFavorite) {
        IsFavorite = isFavorite;
    }

    /**
     * The last download time as yyyyMMddHHmmss (Utitlites.ConvertDateToLong), or 0 when never
     * loaded.
     */
    public long getLoadedTime() {
        return LoadedTime;
    }

    public void setLoadedTime(long loadedTime) {
        LoadedTime = loadedTime;
    }

    public int getIsSync() {
        return IsSync;
    }

    public void setIsSync(int isSync) {
        IsSync = isSync;
    }

    public String getEncoding() {
        return Encoding;
    }

    public void setEncoding(String encoding) {
        Encoding = encoding;
    }

    public int getIsHide() {
        return IsHide;
    }

    public void setIsHide(int isHide) {
        IsHide = isHide;
    }

    public String getSiteItemImageURL() {
        return SiteItemImageURL;
    }

    public void setSiteItemImageURL(String siteItemImageURL) {
        SiteItemImageURL = siteItemImageURL;
    }

    public byte[] getSiteItemImageArray() {
        return SiteItemImageArray;
    }

    public void setSiteItemImageArray(byte[] siteItemImageArray) {
        SiteItemImageArray = siteItemImageArray;
    }
}
