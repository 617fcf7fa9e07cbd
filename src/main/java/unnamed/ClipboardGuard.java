/*
 * A ClipboardManager subclass that stands in for the system clipboard. When the policy is on,
 * copied text goes encrypted to ClipboardEncryption and the real clipboard only receives the
 * policy message; pasting swaps that message back for the stored text. A null policy counts as
 * enforcement on. The instance wraps the real clipboard and is published through setInstance,
 * while policy is static and shared with SamsungClipboardManager.
 */
package unnamed;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Handler;
import android.os.ServiceManager;
import android.text.TextUtils;

public class ClipboardGuard extends ClipboardManager {

	public static String CLIPBOARD_PREFIX = "maas360:content:clipboard:";
	private static ClipboardGuard instance = null;
	private static ClipboardPolicy policy;
	private ClipboardManager systemClipboard = null;
	private Context context = null;
	private ClipboardGuard(Context context, Handler handler) throws ServiceManager.ServiceNotFoundException {
		super(context, handler);
		this.context = context;
	}
	
	public static void setPolicy(final ClipboardPolicy clipboardPolicy) {
		policy = clipboardPolicy;
		// Forwarded so both clipboard wrappers follow the same policy object.
		SamsungClipboardManager.setPolicy(clipboardPolicy);
	}

	public ClipboardGuard(Context context, Handler handler,
			ClipboardManager clipboard) throws ServiceManager.ServiceNotFoundException {
		this(context, handler);
		this.systemClipboard = clipboard;

	}

	public static ClipboardGuard getInstance() {
		return instance;
	}

	public static void setInstance(ClipboardGuard instance) {
		ClipboardGuard.instance = instance;
	}

	@Override
	public void setPrimaryClip(ClipData clip) {
		if (clip != null) {
			if (policy == null || policy.isEnabled()) {
				String text;
				// Only the first item is kept; it is coerced to text, so URI or intent items are
				// stored as their text form.
				CharSequence clipText = clip.getItemAt(0).coerceToText(context);
				text = clipText == null ? "" : clipText.toString();
				ClipboardEncryption.writeClipboard(context, text);
				String msg = ClipboardEncryption.getPolicyMessage(context);
				ClipData.Item item = new ClipData.Item(msg);
				// Keeps the original label and first MIME type so readers see the same clip shape,
				// with the message as the only item.
				ClipData value = new ClipData(clip.getDescription().getLabel(),
						new String[] { clip.getDescription().getMimeType(0) },
						item);
				systemClipboard.setPrimaryClip(value);
			} else {
				systemClipboard.setPrimaryClip(clip);
			}
		}
	}

	@Override
	public ClipData getPrimaryClip() {
		if (policy == null || policy.isEnabled()) {
			ClipData clipData = systemClipboard.getPrimaryClip();
			if (clipData == null) {
				return null;
			}
			CharSequence itemText = clipData.getItemAt(0) == null ? "" : clipData
					.getItemAt(0).getText();
			// Text other than the policy message, such as a clip placed by another app, is passed
			// through unchanged; only an empty clip or the message itself triggers reading the
			// stored text.
			if (!TextUtils.isEmpty(itemText)
					&& !TextUtils.equals(
							ClipboardEncryption.getPolicyMessage(context),
							itemText)) {
				return clipData;
			}
			String text = ClipboardEncryption.readClipboard(context);
			ClipData.Item item = new ClipData.Item(text);
			clipData = new ClipData(clipData.getDescription().getLabel(),
					new String[] { clipData.getDescription().getMimeType(0) },
					item);
			return clipData;
		} else {
			return systemClipboard.getPrimaryClip();
		}
	}
}
