/*
 * Plain holder for one feed item's title, publication date, description, image link and link. The
 * values are exposed both as public fields and through getters and setters.
 */
package com.fenrivik.belgiumnews.Model;

public class FeedDataJson {
    /**
     * The accessors read and write these same fields, so a write through either route is visible
     * through the other; all start as null.
     */
    public String Title;
    public String PubDate;
    public String Description;
    public String ImgLink;
    public String Link;

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public String getPubDate() {
        return PubDate;
    }

    public void setPubDate(String pubDate) {
        PubDate = pubDate;
    }

    public String getDescription() {
        return Description;
    }

    public void setDescription(String description) {
        Description = description;
    }

    public String getImgLink() {
        return ImgLink;
    }

    public void setImgLink(String imgLink) {
        ImgLink = imgLink;
    }

    public String getLink() {
        return Link;
    }

    public void setLink(String link) {
        Link = link;
    }
}
