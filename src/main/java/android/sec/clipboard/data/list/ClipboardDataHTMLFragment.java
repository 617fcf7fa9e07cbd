/*
 * Clipboard item subclass whose constructors and SetText log an error through FileLogger and keep
 * nothing; SetText reports false.
 */
package android.sec.clipboard.data.list;

import android.content.Context;
import android.sec.clipboard.data.ClipboardData;

import unnamed.FileLogger;

public class ClipboardDataHTMLFragment extends ClipboardData {
	public static final String TAG = ClipboardDataHTMLFragment.class.getSimpleName();
	
	public ClipboardDataHTMLFragment() {
		FileLogger.error(TAG, "This class is created for compile time only, should not be loaded during runtime");
	}
	
	public ClipboardDataHTMLFragment(Context context,
									 String text) {
		FileLogger.error(TAG, "This class is created for compile time only, should not be loaded during runtime");
	}

	public ClipboardDataHTMLFragment(String text) {
		FileLogger.error(TAG, "This class is created for compile time only, should not be loaded during runtime");
	}
	
	public boolean SetText(CharSequence text) {
		FileLogger.error(TAG, "This class is created for compile time only, should not be loaded during runtime");
		return false;
	}
	
	/**
	 * Unlike SetText, this neither logs nor stores, and always reports true.
	 */
	public boolean SetHTMLFragment(CharSequence HTMLFragment) {
		return true;
	}
	
	/**
	 * Lowercase getText is a separate method from the inherited GetText, which still logs and
	 * returns null; this one returns an empty string without logging.
	 */
	public String getText() {
		return "";
	}

}
