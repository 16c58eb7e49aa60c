package com.fenrivik.belgiumnews.Model;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.Html;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Static helpers for dates, downloads and the text of feeds. Times are stored as yyyyMMddHHmmss
 * numbers, so 1 000 000 is one day in the date arithmetic of DatabaseHelper.
 */
public class Utitlites {

    private static final Pattern IMG_SRC = Pattern.compile("<img[^>]*?\\ssrc\\s*=\\s*[\"']([^\"']+)[\"']", Pattern.CASE_INSENSITIVE);
    private static final Pattern IMAGE_LINK = Pattern.compile("https?://[^\\s\"'<>]+?\\.(jpe?g|png|gif)(\\?[^\\s\"'<>]*)?", Pattern.CASE_INSENSITIVE);

    /**
     * For example 2024-03-05 14:07:09 gives 20240305140709.
     */
    public static long ConvertDateToLong(Date date) {
        return Long.parseLong(new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(date));
    }

    /**
     * "yyyy-MM-dd HH:mm:ss", so the strings sort in time order.
     */
    public static String ConvertDateToString(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(date);
    }

    /**
     * True when a feed loaded at loadedTime (a ConvertDateToLong value as text) is due again: 30
     * minutes have passed. Text that is not such a time counts as due.
     */
    public static boolean CompareTwoDateTime(Date now, String loadedTime) {
        try {
            Date loaded = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).parse(loadedTime);
            return now.getTime() - loaded.getTime() >= 30 * 60 * 1000L;
        } catch (ParseException e) {
            return true;
        }
    }

    /**
     * True when the last check (a ConvertDateToLong value as text) was made on an earlier day
     * than now, so the check runs once a day. A stored 0 is always due.
     */
    public static boolean CompareTwoDateTime_UpdateData_CheckAdmobKey(Date now, String lastTime) {
        return Long.parseLong(lastTime) / 1000000 < ConvertDateToLong(now) / 1000000;
    }

    /**
     * Reads the whole stream as UTF-8 and closes it.
     */
    public static String convertStreamToString(InputStream is) throws IOException {
        return convertStreamToString(is, "UTF-8");
    }

    public static String convertStreamToString(InputStream is, String charset) throws IOException {
        Reader reader = new InputStreamReader(is, charset);
        StringBuilder builder = new StringBuilder();
        char[] buffer = new char[8192];
        try {
            int count;
            while ((count = reader.read(buffer)) != -1) {
                builder.append(buffer, 0, count);
            }
        } finally {
            reader.close();
        }
        return builder.toString();
    }

    public static boolean checkConnection(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * A substring that never throws: the bounds are cut to the text, and an end before the begin
     * (a missing closing tag gives -1) or a null text gives "".
     */
    public static String SubString(String text, int begin, int end) {
        if (text == null) {
            return "";
        }
        begin = Math.max(0, Math.min(begin, text.length()));
        end = Math.min(end, text.length());
        if (end < begin) {
            return "";
        }
        return text.substring(begin, end);
    }

    /**
     * The value of the attribute name in the text of a tag, without its quotes, or null. For
     * example rel in <link rel="alternate" href="x"> gives alternate.
     */
    public static String GetPropertyValue(String tag, String name) {
        Matcher matcher = Pattern.compile("(?:^|\\s)" + name + "\\s*=\\s*(?:\"([^\"]*)\"|'([^']*)'|([^\\s>]+))").matcher(tag);
        if (!matcher.find()) {
            return null;
        }
        if (matcher.group(1) != null) {
            return matcher.group(1);
        }
        return matcher.group(2) != null ? matcher.group(2) : matcher.group(3);
    }

    /**
     * The encoding declared by <?xml ... encoding="..."?>, or null.
     */
    public static String getEncodingOfXMLFile(String xml) {
        int start = xml.indexOf("<?xml");
        if (start != -1) {
            int end = xml.indexOf("?>", start);
            if (end != -1) {
                return GetPropertyValue(SubString(xml, start, end), "encoding");
            }
        }
        return null;
    }

    /**
     * The src of the first img in html, which may still be escaped (&lt;img src=&quot;...), or
     * null.
     */
    public static String GetImageUrl(String html) {
        Matcher matcher = IMG_SRC.matcher(html.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\""));
        if (matcher.find()) {
            return matcher.group(1).replace("&amp;", "&");
        }
        return null;
    }

    /**
     * The first http(s) link in the text that ends in .jpg, .jpeg, .png or .gif (a query may
     * follow), or null.
     */
    public static String getAllImageLinks(String text) {
        Matcher matcher = IMAGE_LINK.matcher(text);
        if (matcher.find()) {
            return matcher.group().replace("&amp;", "&");
        }
        return null;
    }

    /**
     * The text between the first begin and the next end after it, or null when either is absent.
     */
    public static String getSubString(String text, String begin, String end) {
        int start = text.indexOf(begin);
        if (start == -1) {
            return null;
        }
        start += begin.length();
        int stop = text.indexOf(end, start);
        if (stop == -1) {
            return null;
        }
        return text.substring(start, stop);
    }

    /**
     * Turns the title and description into plain text: CDATA markers, tags and entities out.
     */
    public static void FixTitleAndDescription(FeedData feedData) {
        feedData.setTitle(ToPlainText(feedData.getTitle()));
        feedData.setDescription(ToPlainText(feedData.getDescription()));
    }

    /**
     * The first pass drops the tags and decodes the entities. Markup that was escaped
     * (&lt;p&gt;) is a tag after it, so a second pass drops that too. Images leave an object
     * character, which is removed.
     */
    private static String ToPlainText(String text) {
        if (text == null) {
            return null;
        }
        text = Html.fromHtml(text.replace("<![CDATA[", "").replace("]]>", "")).toString();
        if (text.contains("<")) {
            text = Html.fromHtml(text).toString();
        }
        return text.replace("\uFFFC", "").trim();
    }

    /**
     * PNG, so icons keep their transparency.
     */
    public static byte[] ConvertBitmapToByteArray(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        return stream.toByteArray();
    }

    /**
     * The server's data files are Base64 of UTF-8 text.
     */
    public static String DecryptionString(String text) {
        return new String(Base64.decode(text, Base64.DEFAULT), StandardCharsets.UTF_8);
    }

    /**
     * URL-safe Base64 of the UTF-8 URL on one line, so it fits in a path segment of the feed
     * proxy.
     */
    public static String EncryptionString2(String url) {
        return Base64.encodeToString(url.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_WRAP);
    }

    /**
     * Resolves a relative link against the site URL. An absolute link stays as it is, and a link
     * that can't be resolved (null included) is returned unchanged.
     */
    public static String GetFullURL(String link, String siteUrl) {
        try {
            return new URL(new URL(siteUrl), link).toString();
        } catch (MalformedURLException e) {
            return link;
        }
    }

    /**
     * Downloads url and tells whether it is an RSS, RDF or Atom feed. Any failure gives false.
     */
    public static boolean checkFeedContent(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            String result = convertStreamToString(conn.getInputStream()).toLowerCase(Locale.US);
            return result.contains("<rss") || result.contains("<rdf") || result.contains("<feed>") || result.contains("<feed ");
        } catch (Exception e) {
            return false;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
