package com.fenrivik.belgiumnews.Model;

/**
 * The newspaper list of a country (database.txt once decoded), read by Gson. The field names are
 * the JSON keys. The flags are ints: is_default, isLeaf and isDirect 0 or 1, modify 0 new, 1
 * update, 2 delete.
 */
public class SitesSource {
    public int version;
    private SiteSource[] sites;

    public int getVersion() {
        return version;
    }

    public SiteSource[] getSites() {
        return sites;
    }

    /**
     * A site whose isLeaf is 0 lists its feeds. Any other value makes the site's own URL its
     * only feed.
     */
    public static class SiteSource {
        private String name;
        private String url;
        private int is_default;
        private int modify;
        private String icon;
        private int isLeaf;
        private int isDirect;
        private String encoding;
        private SiteItemSource[] feeds;

        public String getName() {
            return name;
        }

        public String getUrl() {
            return url;
        }

        public int is_default() {
            return is_default;
        }

        public int getModify() {
            return modify;
        }

        public String getIcon() {
            return icon;
        }

        public int isLeaf() {
            return isLeaf;
        }

        public SiteItemSource[] getfeeds() {
            return feeds;
        }

        public int isDirect() {
            return isDirect;
        }

        public String getEncoding() {
            return encoding;
        }
    }

    public static class SiteItemSource {
        private String name;
        private String url;
        private int isDirect;
        private String encoding;

        public String getName() {
            return name;
        }

        public String getUrl() {
            return url;
        }

        public int isDirect() {
            return isDirect;
        }

        public String getEncoding() {
            return encoding;
        }
    }
}
