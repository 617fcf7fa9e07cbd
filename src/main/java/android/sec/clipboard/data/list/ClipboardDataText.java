/*
 * Text clipboard item; every constructor and method first logs an error through FileLogger under
 * this class's TAG, stores nothing, and returns false, null or whatever the parent returns.
 */
package android.sec.clipboard.data.list;

import android.content.Context;
import android.sec.clipboard.data.ClipboardData;

import unnamed.FileLogger;

public class ClipboardDataText extends ClipboardData {
	public static final String TAG = ClipboardDataText.class.getSimpleName();

	public ClipboardDataText() {
		FileLogger.error(TAG, "This class is created for compile time only, should not be loaded during runtime");
	}

	public ClipboardDataText(Context context, String text) {
		FileLogger.error(TAG, "This class is created for compile time only, should not be loaded during runtime");
	}

	public ClipboardDataText(String text) {
		FileLogger.error(TAG, "This class is created for compile time only, should not be loaded during runtime");
	}

	public boolean SetText(CharSequence text) {
		FileLogger.error(TAG, "This class is created for compile time only, should not be loaded during runtime");
		return false;
	}

	@Override
	public CharSequence GetText() {
		FileLogger.error(TAG, "This class is created for compile time only, should not be loaded during runtime");
		// Delegating to ClipboardData.GetText logs a second error under the parent's tag, so one
		// call writes two lines and yields null.
		return super.GetText();
	}
	
	/**
	 * Static factory that returns null, never an instance.
	 */
	public static ClipboardDataText getInstance()  {
		FileLogger.error(TAG, "This class is created for compile time only, should not be loaded during runtime");
		return null;
	}
	
}
