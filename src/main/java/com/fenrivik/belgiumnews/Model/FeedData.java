/*
 * Holds one article's fields with plain getters and setters and no logic of its own. The flags are
 * kept as ints, as the table stores them, and no setter checks its value.
 */
package com.fenrivik.belgiumnews.Model;

/**
 * One article, a row of the FeedData table. The int flags start at 0: unread, not a favorite,
 * collapsed.
 */
public class FeedData {
    private int ID;
    private int SiteID;
    private int SiteItemID;
    private int IsRead;
    private int IsFavorite;
    private int IsExpand;
    private String Title;
    private String Description;
    private long LoadTime;
    /**
     * Kept as text and not parsed into a time, unlike LoadTime.
     */
    private String PubDateString;
    private String Link;
    /**
     * The URL that ImageDownloader.download fetches the article image from.
     */
    private String LinkImage;
    /**
     * Filled with the downloaded image's bytes by ImageDownloader, which then writes the row
     * through UpdateFeedData; null on a new object.
     */
    private byte[] ImageArray;

    public int getID() {
        return ID;
    }

    public void setId(int id) {
        ID = id;
    }

    public int getSiteID() {
        return SiteID;
    }

    public void setSiteID(int siteID) {
        SiteID = siteID;
    }

    public int getSiteItemID() {
        return SiteItemID;
    }

    public void setSiteItemID(int siteItemID) {
        SiteItemID = siteItemID;
    }

    public int getIsRead() {
        return IsRead;
    }

    public void setIsRead(int isRead) {
        IsRead = isRead;
    }

    public int getIsFavorite() {
        return IsFavorite;
    }

    public void setIsFavorite(int isFavorite) {
        IsFavorite = isFavorite;
    }

    /**
     * Not stored: only the row on screen keeps it.
     */
    public int getIsExpand() {
        return IsExpand;
    }

    public void setIsExpand(int isExpand) {
        IsExpand = isExpand;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public String getDescription() {
        return Description;
    }

    public void setDescription(String description) {
        Description = description;
    }

    /**
     * The download time as yyyyMMddHHmmss (Utitlites.ConvertDateToLong).
     */
    public long getLoadTime() {
        return LoadTime;
    }

    public void setLoadTime(long loadTime) {
        LoadTime = loadTime;
    }

    public String getPubDateString() {
        return PubDateString;
    }

    public void setPubDateString(String pubDateString) {
        PubDateString = pubDateString;
    }

    public String getLink() {
        return Link;
    }

    public void setLink(String link) {
        Link = link;
    }

    public String getLinkImage() {
        return LinkImage;
    }

    public void setLinkImage(String linkImage) {
        LinkImage = linkImage;
    }

    public byte[] getImageArray() {
        return ImageArray;
    }

    public void setImageArray(byte[] imageArray) {
        ImageArray = imageArray;
    }
}
