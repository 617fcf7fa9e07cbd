/*
 * Serializable holder for one kiosk bookmark: its URL, display name, icon URL, local icon file
 * name and whether it shows on the home page. The fields are public and the bookmark loader fills
 * them directly, while the getters and setters read and write those same fields.
 */
package com.zalrenex.maas360.android.apppolicy.policy;

import java.io.Serializable;

public class Maas360KioskPolicy$BookmarkSettings$BookmarkProfile implements Serializable {

    private static final long serialVersionUID = -2299639028510233456L;

    public String bookmarkURL;
    public String bookmarkName;
    public String bookmarkIcon;
    /**
     * The loader builds this from the trimmed icon CRC value plus the icon URL's extension, or
     * leaves it empty when there is no CRC.
     */
    public String bookmarkIconname;
    /**
     * Stays false unless the loader sets it; the loader passes true as the default to getBoolValue
     * when it reads the home-page entry.
     */
    public boolean showOnHomepage ;

    public String getBookmarkURL() {
        return bookmarkURL;
    }

    public void setBookmarkURL(String bookmarkURL) {
        this.bookmarkURL = bookmarkURL;
    }

    public String getBookmarkName() {
        return bookmarkName;
    }

    public void setBookmarkName(String bookmarkName) {
        this.bookmarkName = bookmarkName;
    }

    public String getBookmarkIcon() {
        return bookmarkIcon;
    }

    public void setBookmarkIcon(String bookmarkIcon) {
        this.bookmarkIcon = bookmarkIcon;
    }

    public String getBookmarkIconname() {
        return bookmarkIconname;
    }

    public void setBookmarkIconname(String bookmarkIconname) {
        this.bookmarkIconname = bookmarkIconname;
    }

    public boolean isShowOnHomepage() {
        return showOnHomepage;
    }

    public void setShowOnHomepage(boolean showOnHomepage) {
        this.showOnHomepage = showOnHomepage;
    }
}
