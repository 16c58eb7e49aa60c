package com.fenrivik.belgiumnews.Model;

/**
 * String-search parser for the text of one RSS 2.0 or RDF (RSS 1.0) item. The first matching tag
 * wins, it returns null when a tag is absent, and a CDATA section is unwrapped.
 */
public class FeedRSSParser {
    /**
     * The text between the first "<tag" and its closing tag, trimmed. Attributes on the opening
     * tag are skipped by searching for its '>'; an empty tag ("<tag/>") gives null.
     */
    static String ParseTag(String item, String tag) {
        String RetVal = null;
        int start = item.indexOf("<" + tag);
        if(start != -1) {
            int end = item.indexOf(">", start);
            if(end != -1 && item.charAt(end - 1) != '/') {
                start = end;
                end = item.indexOf("</" + tag + ">", start);
                if(end > start) {
                    RetVal = Utitlites.SubString(item, start + 1, end).trim();
                    if(RetVal.startsWith("<![CDATA[")) {
                        RetVal = Utitlites.SubString(RetVal, 9, RetVal.length() - 3).trim();
                    }
                }
            }
        }
        return RetVal;
    }

    public static String ParseLink(String item) {
        return ParseTag(item, "link");
    }

    public static String ParserTitle(String item) {
        return ParseTag(item, "title");
    }

    /**
     * RSS 2.0 has pubDate, RDF has dc:date.
     */
    public static String ParsePubDate(String item) {
        String RetVal = ParseTag(item, "pubDate");
        if(RetVal == null) {
            RetVal = ParseTag(item, "dc:date");
        }
        return RetVal;
    }

    /**
     * The description, or content:encoded when the item has no description.
     */
    public static String ParseDescription(String item) {
        String RetVal = ParseTag(item, "description");
        if(RetVal == null) {
            RetVal = ParseTag(item, "content:encoded");
        }
        return RetVal;
    }

    /**
     * The url of the first enclosure, when its type is an image.
     */
    public static String ParseEnclosure(String item) {
        int start = item.indexOf("<enclosure");
        if(start != -1) {
            int end = item.indexOf(">", start);
            if(end != -1) {
                String tag = Utitlites.SubString(item, start, end);
                String type = Utitlites.GetPropertyValue(tag, "type");
                if(type != null && type.startsWith("image/")) {
                    return Utitlites.GetPropertyValue(tag, "url");
                }
            }
        }
        return null;
    }

    /**
     * The url of the first media:thumbnail.
     */
    public static String ParseThumbnail(String item) {
        int start = item.indexOf("<media:thumbnail");
        if(start != -1) {
            int end = item.indexOf(">", start);
            if(end != -1) {
                return Utitlites.GetPropertyValue(Utitlites.SubString(item, start, end), "url");
            }
        }
        return null;
    }
}
