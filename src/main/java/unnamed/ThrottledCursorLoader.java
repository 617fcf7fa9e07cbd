package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.content.CursorLoader;

/**
 * Routes content-change notifications through BackoffRunner, so bursts of changes reach super.onContentChanged()
 * at most once per delay.
 */
public class ThrottledCursorLoader extends CursorLoader {
	private static final String TAG = ThrottledCursorLoader.class.getSimpleName();

	private final BackoffRunner throttler;

	public ThrottledCursorLoader(Context context, Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		this(context, uri, projection, selection, selectionArgs, sortOrder, 150, 2500);
	}

	public ThrottledCursorLoader(Context context, Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder, int minDelay, int maxDelay) {
		super(context, uri, projection, selection, selectionArgs, sortOrder);
		Runnable callback = new Runnable() {
			@Override
			public void run() {
				deliverContentChanged();
			}
		};
		// new Handler() binds to the constructing thread's Looper, so the loader must be built on
		// a Looper thread.
		throttler = new BackoffRunner(uri.toString(), callback, new Handler(), minDelay, maxDelay);
	}

	@Override
	public void deliverResult(Cursor cursor) {
		// This and the overrides below drop any delayed notification before calling super.
		throttler.cancel();
		super.deliverResult(cursor);
	}

	@Override
	protected void onStartLoading() {
		throttler.cancel();
		super.onStartLoading();
	}

	@Override
	protected void onForceLoad() {
		throttler.cancel();
		super.onForceLoad();
	}

	@Override
	protected void onStopLoading() {
		throttler.cancel();
		super.onStopLoading();
	}

	@Override
	protected void onReset() {
		throttler.cancel();
		super.onReset();
	}

	// Content changes are delivered through the backoff runner instead of immediately
	@Override
	public void onContentChanged() {
		throttler.schedule();
	}

	/**
	 * The only path to super.onContentChanged(). It runs on the handler's thread.
	 */
	final void deliverContentChanged() {
		super.onContentChanged();
	}
}
