/*
 * Extends the platform text ClipboardManager with index-based data accessors, but keeps no state:
 * the constructor ignores its arguments and every method returns a fixed false, null or 0.
 */
package android.sec.clipboard;

import android.content.Context;
import android.os.Handler;
import android.sec.clipboard.data.ClipboardData;
import android.text.ClipboardManager;

public class ClipboardExManager extends ClipboardManager {

	public ClipboardExManager(Context context,
			Handler handler) {
		
	}
	
	public boolean setData(Context context,
			ClipboardData data) {
		return false;
	}
	
	@Override
	public CharSequence getText() {
		return null;
	}

	@Override
	public void setText(CharSequence text) {
		
	}

	@Override
	public boolean hasText() {
		return false;
	}
	
	/**
	 * Always 0, so a loop bounded by this size never calls getData.
	 */
	public int getDataListSize() {
		return 0;
	}

	public ClipboardData getData(Context context, int index) {
		return null;
	}
	
	public ClipboardData getData(int index) {
		return null;
	}
	
	public boolean hasData(Context context, int index) {
		return false;
	}
}
