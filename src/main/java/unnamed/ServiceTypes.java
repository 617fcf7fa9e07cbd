/*
 * Supplies one shared clipboard policy whose isEnabled reads the PolicyManager singleton on every
 * call. Its answer therefore follows the agent's current copy-paste restriction, and it is false
 * while no PolicyManager instance exists.
 */
package unnamed;

/**
 * The clipboard policy that the application hands to the wrapped system services.
 */
public class ServiceTypes {

    private static final ClipboardPolicy DEFAULT = new CopyPastePolicy();

    /**
     * Clipboard protection follows the copy-paste restriction of the agent's policy.
     */
    public static ClipboardPolicy getDefault() {
        return DEFAULT;
    }

    private static final class CopyPastePolicy implements ClipboardPolicy {
        @Override
        public boolean isEnabled() {
            return PolicyManager.getInstance() != null && PolicyManager.getInstance().isCopyPasteRestricted();
        }
    }
}
