/*
 * Callbacks for an animation's start, normal end and cancellation.
 */
package unnamed;

interface AnimationListener {
	void onStart();
	void onEnd();
	void onCancel();
}
