/*
 * Callback interface whose single method is handed an AnimationController.
 */
package unnamed;

public interface ResultCallback {
    void onResult (AnimationController result);
}
