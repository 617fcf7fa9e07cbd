/*
 * URL helpers; getHost2 extracts the lowercased host of a URL string, returning null on empty
 * input or failure.
 */
package unnamed;

import android.text.TextUtils;

import java.net.URI;
import java.nio.charset.Charset;

public class UrlUtils {
	private static final String TAG = UrlUtils.class.getSimpleName();
	public static final Charset UTF8_CHARSET = Charset.forName("UTF-8");
	public static String getHost2(String hostname) {
		String host = null;
		if (!TextUtils.isEmpty(hostname)) {
            try {
                host = new URI(hostname.trim()).getHost().toLowerCase();
            } catch (Exception e) {
                FileLogger.error(TAG, "Exception in determing host name for url: ",
                        hostname);
            }
        }
		return host;
	}
	
}
