package com.fenrivik.belgiumnews.Model;

/**
 * String-search parser for one <url> block of a Google news sitemap, through FeedRSSParser's tag
 * search: null when a tag is absent, and a CDATA section is unwrapped.
 */
public class SitemapParser {
    public static String ParseLink(String item) {
        return FeedRSSParser.ParseTag(item, "loc");
    }

    public static String ParseTitle(String item) {
        return FeedRSSParser.ParseTag(item, "news:title");
    }

    public static String ParsePubDate(String item) {
        return FeedRSSParser.ParseTag(item, "news:publication_date");
    }
}
