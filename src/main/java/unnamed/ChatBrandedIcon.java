/*
 * Keeps one process-wide cached icon bitmap. refreshFromApp copies a PNG from a content provider
 * into the app's Brandable directory, then loadFromDisk decodes that file into the cache that
 * getIcon returns.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.zalrenex.maas360.android.securechat.MaaS360SecureChatApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class ChatBrandedIcon {

	private static Bitmap cachedIcon;
	private static final String TAG = ChatBrandedIcon.class.getSimpleName();
	private static MaaS360SecureChatApplication app = MaaS360SecureChatApplication.getInstance();

	public static Bitmap getIcon() {
		// When the cache is empty the disk copy is tried. Null is returned if no file exists or
		// decoding fails.
		if (cachedIcon != null)
			return cachedIcon;
		loadFromDisk();
		return cachedIcon;
	}

	public static void refreshFromApp() {
		FileLogger.debug(TAG, "Updating Chat Branded Icon from MaaS app");
		// The cache is cleared first, so a failed copy leaves no stale bitmap in memory.
		cachedIcon = null;
		Uri uri = Uri
				.parse("content://com.zalrenex.maas360.android.control.dao.provider.firstpartyappdataprovider/brandable_bitmap/brandedAndroidChatShortcutIcon");
		final String brandableDir = app.getFilesDir() + "/Brandable/";

		final File dataDirectory = new File(brandableDir);
		dataDirectory.mkdirs();

		try {
			InputStream is = app.getContentResolver().openInputStream(uri);
			FileOutputStream fos = new FileOutputStream(new File(dataDirectory, "brandedAndroidChatShortcutIcon.png"));
			IOUtils.copy(is, fos);
			IOUtils.closeQuietly(is);
			IOUtils.closeQuietly(fos);
		} catch (Exception e) {
			// On a copy failure the method returns early, so the cache stays null and the file is
			// not reloaded.
			FileLogger.error(TAG, e, "Exception when copying brandedIcon ");
			return;
		}
		loadFromDisk();
	}

	public static void loadFromDisk() {
		final File iconFile = new File(app.getFilesDir() + "/Brandable/", "brandedAndroidChatShortcutIcon.png");
		// If there is no file, the cache is left as it was.
		if (iconFile.exists()) {
			cachedIcon = BitmapFactory.decodeFile(iconFile.getAbsolutePath());
		}
	}

}
