package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

/**
 * Routes content-change notifications through BackoffRunner, so bursts of changes reach super.C()
 * at most once per delay.
 */
public class ThrottledCursorLoader extends gh {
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
	public void b(Cursor cursor) {
		// This and the overrides below drop any delayed notification before calling super.
		throttler.cancel();
		super.b(cursor);
	}

	@Override
	protected void i() {
		throttler.cancel();
		super.i();
	}

	@Override
	protected void a() {
		throttler.cancel();
		super.a();
	}

	@Override
	protected void j() {
		throttler.cancel();
		super.j();
	}

	@Override
	protected void k() {
		throttler.cancel();
		super.k();
	}

	// Content changes are delivered through the backoff runner instead of immediately
	@Override
	public void C() {
		throttler.schedule();
	}

	/**
	 * The only path to super.C(). It runs on the handler's thread.
	 */
	final void deliverContentChanged() {
		super.C();
	}
}
