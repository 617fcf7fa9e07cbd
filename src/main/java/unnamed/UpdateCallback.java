package unnamed;

/**
 * Optional environment handed to the SDK at initialization and on to PolicyManager.
 */
public interface UpdateCallback {
}
