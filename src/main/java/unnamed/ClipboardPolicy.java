/*
 * Tells the clipboard wrappers whether copied text must be diverted and replaced.
 */
package unnamed;

public interface ClipboardPolicy {

	boolean isEnabled();
}
