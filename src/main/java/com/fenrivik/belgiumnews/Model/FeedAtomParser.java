/*
 * Extracts fields from the text of a single Atom entry using string searches, without an XML
 * parser. Each method finds an opening tag, moves past its '>', and takes the text up to the
 * matching closing tag. A value that starts with "<![CDATA[" is cut past that 9-character prefix
 * and before its last 3 characters. ParseLink writes its results into a FeedData, while the other
 * methods return a string or null.
 */
package com.fenrivik.belgiumnews.Model;

import java.text.DateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FeedAtomParser {
    /**
     * Returns null when there is no "<title", no '>' after it, or no "</title>" after that '>'.
     * Example: "<title type=\"text\"><![CDATA[Hi]]></title>" gives "<![CDATA[Hi]]>" and then "Hi".
     */
    public static String ParseTitle(String item) {
        String RetVal = null;
        int start = item.indexOf("<title");
        if(start != -1) {
            int end = item.indexOf(">", start);
            if(end != -1) {
                start = end;
                end = item.indexOf("</title>", start);
                if(end > start) {
                    RetVal = Utitlites.SubString(item, start + 1, end);
                    RetVal = RetVal.trim();
                    if(RetVal.startsWith("<![CDATA[")) {
                        RetVal = Utitlites.SubString(RetVal, 9, RetVal.length() - 3);
                    }
                }
            }
        }

        return RetVal;
    }
    /**
     * Uses content first and falls back to summary only when content yields nothing. Both are
     * trimmed before the CDATA check.
     */
    public static String ParseDescription(String item) {
        String RetVal = null;
        int start = item.indexOf("<content");
        if(start != -1) {
            int end = item.indexOf('>', start);
            if(end != -1) {
                start = end;
                end = item.indexOf("</content>", start);
                if(end != -1) {
                    RetVal = Utitlites.SubString(item, start + 1, end);
                    RetVal = RetVal.trim();
                    if(RetVal.startsWith("<![CDATA[")) {
                        RetVal = Utitlites.SubString(RetVal, 9, RetVal.length() - 3);
                    }
                }
            }
        }

        // An empty content element yields "" rather than null, so in that case the summary is not
        // consulted.
        if(RetVal == null) {
            start = item.indexOf("<summary");
            if(start != -1) {
                int end = item.indexOf(">", start);
                if(end != -1) {
                    start = end;
                    end = item.indexOf("</summary>");
                    if(end != -1) {
                        RetVal = Utitlites.SubString(item, start + 1, end);
                        RetVal = RetVal.trim();
                        if(RetVal.startsWith("<![CDATA[")) {
                            RetVal = Utitlites.SubString(RetVal, 9, RetVal.length() - 3);
                        }
                    }
                }
            }
        }

        return RetVal;
    }

    /**
     * Each "<link" element is handled in turn. An href with a rel containing "alternate", or with
     * no rel, becomes the link after backslashes and double quotes are removed. An enclosure of an
     * image/ type becomes the image link. A later matching element overwrites an earlier one. For
     * example, an alternate link "a" followed by an image/jpeg enclosure "b.jpg" sets link a and
     * image b.jpg.
     */
    public static void ParseLink(String item, FeedData feedData) {
        String RetVal = null;
        boolean linkFound = false;
        item = item.replace("&amp;", "&");
        while(true) {
            int start = item.indexOf("<link");
            if (start == -1) break;
            // The element ends at "</link>" if one follows; otherwise it ends at the next "/>",
            // and with neither the loop stops.
            int end = item.indexOf("</link>", start);
            if (end == -1) {
                end = item.indexOf("/>", start);
                if (end == -1) break;
            }
            String linkSubString = Utitlites.SubString(item, start, end);
            String value = Utitlites.GetPropertyValue(linkSubString, "href");
            if (value != null) {
                String rel = Utitlites.GetPropertyValue(linkSubString, "rel");
                if (rel != null && rel.contains("alternate")) {
                    RetVal = value;
                    linkFound = true;
                    feedData.setLink(RetVal.replace("\\", "").replace("\"", ""));
                } else if (rel != null && rel.equals("enclosure")) {
                    String type = Utitlites.GetPropertyValue(linkSubString, "type");
                    if (type != null && type.startsWith("image/")) {
                        value = value.replace("\"", "");
                        feedData.setLinkImage(value);
                    }
                } else if (rel == null) {
                    RetVal = value;
                    linkFound = true;
                    feedData.setLink(RetVal.replace("\\", "").replace("\"", ""));
                }
            }
            // The fallback scans every href in the remaining text. Values containing .png, .jpg or
            // .gif in any case set the image link, and the first other value sets the link.
            if (!linkFound) {

                // Fall back to the first non-image href in the item.
                Pattern p = Pattern.compile("\\s*(?i)href\\s*=\\s*(\"([^\"]*\")|'[^']*'|([^'\">\\s]+))");
                Matcher hrefMatcher = p.matcher(item);
                while (hrefMatcher.find()) {
                    // group(1) keeps the surrounding quotes of a quoted value. Only setLink strips
                    // double quotes, so an image link found here keeps them.
                    String uri = hrefMatcher.group(1);
                    String lowerUri = uri.toLowerCase();
                    if (lowerUri.contains(".png") || lowerUri.contains(".jpg") || lowerUri.contains(".gif")) {
                        feedData.setLinkImage(uri);
                    } else {
                        feedData.setLink(uri.replace("\"", ""));
                        break;
                    }
                }
            }
            // Cuts the text two characters past end, so the next search starts after this link.
            // The loop ends when no "<link" remains. "&amp;" was decoded in the whole item above.
            item =  item.substring(end + 2);
            if (item != null && item.contains("&amp;")) {
                item = item.replace("&amp;", "&");
            }
        }
    }

    /**
     * Takes the text after the 11-character "<published>" up to "</published>", removes a CDATA
     * wrapper, and drops everything from the first "(", so "text (note)" becomes "text ".
     */
    public static String ParsePubDate(String item) {

        String RetVal = null;
        int start = item.indexOf("<published>");
        if(start != -1) {
            int end = item.indexOf("</published>", start);
            if(end != -1) {
                start += 11;
                RetVal = Utitlites.SubString(item, start, end);
                if(RetVal.startsWith("<![CDATA[")) {
                    RetVal = Utitlites.SubString(RetVal, 9, RetVal.length() - 3);
                }
            }
        }
        // When the tag is missing, RetVal is still null and replaceAll throws. The catch then
        // returns the current date and time in the default locale's format.
        try {
            RetVal = RetVal.replaceAll("\\(.*", "");
        } catch(Exception e) {
            RetVal = DateFormat.getDateTimeInstance().format(new Date());
        }
        return RetVal;
    }
}
