/*
 * Holds shared media helpers; galleryPackages is one public set created when the class loads, so a
 * change made by one caller is seen by all.
 */
package unnamed;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Set;

/**
 * Media Utility methods.
 */
public class MediaUtils {
    private static final String TAG = MediaUtils.class.getSimpleName();
    /**
     * SimpleDateFormat is not thread-safe, so any use of this shared static instance from several
     * threads needs outside synchronization.
     */
    private static final DateFormat timestampFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
    public static final Set<String> galleryPackages = new GalleryPackageSet();
	private static int defaultValue = -1;
    
}
