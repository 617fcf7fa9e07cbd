/*
 * Base clipboard item: both constructors and GetText only write the same error line through
 * FileLogger, tagged with the class's simple name, and GetText then returns null without storing
 * any text.
 */
package android.sec.clipboard.data;

import unnamed.FileLogger;

public class ClipboardData {
	private static final String TAG = ClipboardData.class.getSimpleName();

	public ClipboardData() {
		FileLogger.error(TAG, "This class is created for compile time only, should not be loaded during runtime");
	}

	public ClipboardData(String text) {
		FileLogger.error(TAG, "This class is created for compile time only, should not be loaded during runtime");
	}

	public CharSequence GetText() {
		FileLogger.error(TAG, "This class is created for compile time only, should not be loaded during runtime");
		return null;
	}
}
