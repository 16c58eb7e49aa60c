package com.fenrivik.belgiumnews.Model;

/**
 * String-search parser for one <url> block of a Google news sitemap. It returns null when a tag
 * is absent, and a CDATA section is unwrapped.
 */
public class SitemapParser {
    private static String ParseTag(String item, String tag) {
        String RetVal = null;
        int start = item.indexOf("<" + tag + ">");
        if(start != -1) {
            int end = item.indexOf("</" + tag + ">", start);
            if(end != -1) {
                RetVal = Utitlites.SubString(item, start + tag.length() + 2, end).trim();
                if(RetVal.startsWith("<![CDATA[")) {
                    RetVal = Utitlites.SubString(RetVal, 9, RetVal.length() - 3).trim();
                }
            }
        }
        return RetVal;
    }

    public static String ParseLink(String item) {
        return ParseTag(item, "loc");
    }

    public static String ParseTitle(String item) {
        return ParseTag(item, "news:title");
    }

    public static String ParsePubDate(String item) {
        return ParseTag(item, "news:publication_date");
    }
}
