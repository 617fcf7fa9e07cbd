/*
 * Serializable record of one extra kiosk wallpaper: its URL, key and URL CRC. The fields are
 * package-private, so the policy loader fills them directly, and code outside the package can only
 * read them through the getters. Any of them may be null when its map has no entry for the
 * profile.
 */
package com.zalrenex.maas360.android.apppolicy.policy;

import java.io.Serializable;

public class Maas360KioskPolicy$WallPaperInfo implements Serializable {
    private static final long serialVersionUID = -2299649128510233456L;
    String kioskAdditionalWallpaperUrl;
    String kioskAdditionalWallpaperKey;
    String kioskAdditionalWallpaperUrlCrc;

    public String getKioskAdditionalWallpaperUrl() {
        return kioskAdditionalWallpaperUrl;
    }

    public String getKioskAdditionalWallpaperKey() {
        return kioskAdditionalWallpaperKey;
    }

    public String getKioskAdditionalWallpaperUrlCrc() {
        return kioskAdditionalWallpaperUrlCrc;
    }
}
