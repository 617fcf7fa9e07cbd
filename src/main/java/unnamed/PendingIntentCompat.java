/*
 * Builds PendingIntents through one path: getActivity calls obtainPendingIntent, which calls
 * createPendingIntent and, on API 17 and later, checks that the token belongs to this app's uid. A
 * token created under another uid is cancelled and created once more, and that second result is
 * returned without checking again. createPendingIntent adds FLAG_IMMUTABLE from API 23 and picks
 * the PendingIntent factory from the type.
 */
package unnamed;

import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

public class PendingIntentCompat {
	
	private static final String TAG = PendingIntentCompat.class.getSimpleName();
	
	/**
	 * Creates the pending intent; if the returned one was created under another uid,
	 * it is cancelled and created again.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	private static PendingIntent obtainPendingIntent(PendingIntentType pendingIntentType,
			Context context, int requestCode, Intent intent, int flags, Bundle options) {
		PendingIntent pi =  createPendingIntent(pendingIntentType, context, requestCode, intent, flags, options);
		// getCreatorUid exists only from API 17, hence the version test before it.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && pi != null && context.getApplicationInfo().uid != pi.getCreatorUid()) {
			FileLogger.debug(TAG, "Received a pending intent from older uid, cancel and creating a new one");
			pi.cancel();
			pi = createPendingIntent(pendingIntentType, context, requestCode, intent, flags, options);
		}
		return pi;
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private static PendingIntent createPendingIntent(
			PendingIntentType pendingIntentType, Context context,
			int requestCode, Intent intent, int flags, Bundle options) {
		PendingIntent pendingIntent = null;
		// From Android 12 a pending intent must state its mutability; these are never filled in.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			flags |= PendingIntent.FLAG_IMMUTABLE;
		}
		switch(pendingIntentType) {
			case GET_ACTIVITY:
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					// Options are passed only for activities on API 16 and later; getActivity
					// always passes null.
					pendingIntent = PendingIntent.getActivity(context, requestCode, intent, flags, options);
				} else {
					pendingIntent = PendingIntent.getActivity(context, requestCode, intent, flags);
				}
				break;
			case GET_SERVICE:
				pendingIntent = PendingIntent.getService(context, requestCode, intent, flags);
				break;
			case GET_BROADCAST:
				pendingIntent = PendingIntent.getBroadcast(context, requestCode, intent, flags);
				break;
			default:
				// Reached only if a new enum constant is added without a case here.
				throw new UnsupportedOperationException("Unknown operation requested: " + pendingIntentType);
		}
		return pendingIntent;
	}

	public static PendingIntent getActivity(final Context context, final int requestCode, final Intent intent, final int flags) {
		return obtainPendingIntent(PendingIntentType.GET_ACTIVITY, context, requestCode, intent, flags, null);
		
	}

}
