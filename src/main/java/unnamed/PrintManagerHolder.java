/*
 * Holds a Context, a PrintManager and a main-looper Handler in one lazily created shared instance.
 */
package unnamed;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.print.PrintManager;

@TargetApi(Build.VERSION_CODES.KITKAT)
public class PrintManagerHolder {
	private static final String TAG = PrintManagerHolder.class.getSimpleName();
	private static volatile PrintManagerHolder instance;
	private Context context;
	private PrintManager printManager;
	/**
	 * Bound to the main looper, so work posted through it runs on the UI thread whichever thread
	 * built the holder.
	 */
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	
	/**
	 * Double-checked locking on the volatile field creates the instance once, and arguments passed
	 * on later calls are ignored.
	 */
	public static PrintManagerHolder getInstance(Context context, PrintManager printManager) {
		if (instance == null) {
			synchronized (PrintManagerHolder.class) {
				if (instance == null) {
					instance = new PrintManagerHolder(context, printManager);
				}
			}
		}
		return instance;
	}
	
	public PrintManagerHolder(Context context, PrintManager printManager) {
		super();
		this.context = context;
		this.printManager = printManager;
	}
}
