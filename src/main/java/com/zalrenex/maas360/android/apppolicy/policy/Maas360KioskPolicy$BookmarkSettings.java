/*
 * Builds the kiosk bookmark list from the "Bookmark Settings" section of parsed MDM policy.
 * loadBookmarkSettings reads five parallel maps that share the same profile-name keys (URL, name,
 * icon CRC, icon URL, show on home page). It walks the URL map's keys, assembles one
 * BookmarkProfile per key and stores the profiles keyed by bookmark name. An exception during
 * parsing is logged, and the profiles built up to that point are kept. When the method returns,
 * the profile map is non-null and may be empty.
 */
package com.zalrenex.maas360.android.apppolicy.policy;

import android.text.TextUtils;

import com.zalrenex.maas360.android.apppolicy.models.KioskMDM;
import com.zalrenex.maas360.android.apppolicy.utils.MaaS360AppPolicyUtils;
import com.zalrenex.maas360.android.apppolicy.utils.PolicyParams;
import com.zalrenex.maas360.android.apppolicy.utils.PolicyParams$MapParam;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import unnamed.FileLogger;

public class Maas360KioskPolicy$BookmarkSettings implements Serializable {

    private static final long serialVersionUID = -2299649028510233456L;

    /**
     * Keyed by bookmark display name, so when two profiles share a name only the last one iterated
     * is kept.
     */
    private Map<String, Maas360KioskPolicy$BookmarkSettings$BookmarkProfile> bookmarkProfiles;

    public Map<String, Maas360KioskPolicy$BookmarkSettings$BookmarkProfile> getBookmarkProfiles() {
        return bookmarkProfiles;
    }

    public void setBookmarkProfiles(Map<String, Maas360KioskPolicy$BookmarkSettings$BookmarkProfile> bookmarkProfiles) {
        this.bookmarkProfiles = bookmarkProfiles;
    }


    /**
     * Returns settings with an empty map when the section is missing or has no bookmarkURL map.
     * kioskMDM and its policyParamsMap must be non-null, because this lookup runs before the try
     * block.
     */
    public static Maas360KioskPolicy$BookmarkSettings loadBookmarkSettings(KioskMDM kioskMDM){

        Maas360KioskPolicy$BookmarkSettings bookmarkSettings = new Maas360KioskPolicy$BookmarkSettings();
        PolicyParams bookmarkParams = kioskMDM.policyParamsMap.get("Bookmark Settings");
        Map<String, Maas360KioskPolicy$BookmarkSettings$BookmarkProfile> bookmarkList = new HashMap<>();

        if(bookmarkParams != null){
            try {
                PolicyParams$MapParam bookmarkURL = bookmarkParams.getMapValues("bookmarkURL");
                // A missing parameter leaves an empty map, so the later get calls return null
                // instead of failing on a null map.
                Map<String,String> bookmarkURLMap = new HashMap<>();
                if(bookmarkURL!=null){
                    bookmarkURLMap = bookmarkURL.paramMap;
                }

                PolicyParams$MapParam bookmarkName = bookmarkParams.getMapValues("bookmarkName");
                Map<String,String> bookmarkNameMap = new HashMap<>();
                if(bookmarkName!=null){
                    bookmarkNameMap =  bookmarkName.paramMap;
                }

                PolicyParams$MapParam iconImageEncCrc = bookmarkParams.getMapValues("iconImageEncCrc");
                Map<String,String> iconImageEncCrcMap = new HashMap<>();
                if(iconImageEncCrc!=null){
                    iconImageEncCrcMap =  iconImageEncCrc.paramMap;
                }


                PolicyParams$MapParam iconImageURL = bookmarkParams.getMapValues("iconImageUrl");
                Map<String,String> iconImageURLMap = new HashMap<>();
                if(iconImageURL!=null){
                    iconImageURLMap =  iconImageURL.paramMap;
                }


                PolicyParams$MapParam homepageStatusMap = bookmarkParams.getMapValues("showOnHomePage");
                Map<String,String> showOnHomepageMap = new HashMap<>();
                if(homepageStatusMap!=null){
                    showOnHomepageMap = homepageStatusMap.paramMap;
                }

                // The URL map's key set drives the loop, so only profiles that have a URL entry
                // are built.
                if(bookmarkURL!=null && bookmarkURLMap!=null){
                    for(String profileName:bookmarkURLMap.keySet()){
                        Maas360KioskPolicy$BookmarkSettings$BookmarkProfile bookmarkProfile = new Maas360KioskPolicy$BookmarkSettings$BookmarkProfile();
                        // Each URL key needs a matching name entry. A missing name makes trim
                        // throw, the catch below logs it, and the keys not yet visited are
                        // skipped.
                        bookmarkProfile.bookmarkName= bookmarkNameMap.get(profileName).trim();
                        bookmarkProfile.bookmarkURL = bookmarkURLMap.get(profileName).trim();
                        // A missing icon URL becomes an empty string rather than null, so the
                        // extension check below can safely call lastIndexOf.
                        bookmarkProfile.bookmarkIcon = iconImageURLMap.get(profileName) == null ? "" : iconImageURLMap.get(profileName);
                        if(showOnHomepageMap != null){
                            bookmarkProfile.showOnHomepage = MaaS360AppPolicyUtils.getBoolValue(showOnHomepageMap.get(profileName), true);
                        }
                        String extension = "";
                        // 46 is the char code for '.', so the extension runs from the last dot to
                        // the end; for example, icons/logo.png gives .png, and an icon with no dot
                        // gives an empty extension.
                        if (!TextUtils.isEmpty(bookmarkProfile.bookmarkIcon) && bookmarkProfile.bookmarkIcon.lastIndexOf(46) != -1)
                            extension = bookmarkProfile.bookmarkIcon.substring(bookmarkProfile.bookmarkIcon.lastIndexOf(46));

                        // The local icon name is the trimmed CRC value, or empty when no CRC entry
                        // exists for this profile.
                        bookmarkProfile.bookmarkIconname = iconImageEncCrcMap != null && iconImageEncCrcMap.get(profileName) != null ? iconImageEncCrcMap.get(profileName).trim() : "";

                        // The extension is appended only to a non-empty CRC; for example, CRC
                        // 12345 with icon logo.png gives 12345.png, while a missing CRC leaves the
                        // name empty even when an icon URL exists.
                        if(!TextUtils.isEmpty(bookmarkProfile.bookmarkIconname)){
                            bookmarkProfile.bookmarkIconname =  bookmarkProfile.bookmarkIconname + extension;
                        }
                        bookmarkList.put(bookmarkProfile.bookmarkName, bookmarkProfile);
                    }
                }

            } catch (Exception e) {
                // The error is logged rather than thrown, so a malformed bookmark entry does not
                // abort the kiosk policy load that calls this.
                FileLogger.error(Maas360KioskPolicy.TAG,e, "Exception while parsing bookmark profile");
            }

        }

        bookmarkSettings.setBookmarkProfiles(bookmarkList);
        return bookmarkSettings;
    }
}
