/*
 * Selects which PendingIntent factory createPendingIntent uses: activity, service or broadcast.
 */
package unnamed;

enum PendingIntentType {
	GET_ACTIVITY,
	GET_SERVICE,
	GET_BROADCAST
}
