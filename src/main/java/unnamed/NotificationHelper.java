/*
 * Keeps a Context and a NotificationManager in an object held by one shared static slot;
 * getInstance returns null until setInstance stores one, and setInstance replaces any earlier
 * instance.
 */
package unnamed;

import android.app.NotificationManager;
import android.content.Context;

/**
 * Holds a context and a notification manager in a shared static instance.
 */
public class NotificationHelper {
	private Context context;
	private NotificationManager notificationManager;
	private static NotificationHelper instance;
	
	public NotificationHelper(Context context,NotificationManager notificationManager) {
		super();
		this.context = context;
		this.notificationManager = notificationManager;
	}
	
	public static NotificationHelper getInstance() {
		return instance;
	}
	
	public static void setInstance(NotificationHelper notificationHelper) {
		instance = notificationHelper;
	}
}
