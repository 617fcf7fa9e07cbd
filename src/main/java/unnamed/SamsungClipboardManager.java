/*
 * Replaces ClipboardExManager so that copied text goes to ClipboardEncryption storage, while the
 * underlying clipboard, reached through delegate, receives only a policy message. On paste, an
 * empty value or the policy message is swapped back for the stored text. While a set policy
 * reports itself disabled, both directions pass through to delegate unchanged. The policy and
 * instance are static and shared by the whole process, and delegate is set only by the public
 * constructor.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.sec.clipboard.ClipboardExManager;
import android.sec.clipboard.data.ClipboardData;
import android.sec.clipboard.data.list.ClipboardDataHTMLFragment;
import android.sec.clipboard.data.list.ClipboardDataText;
import android.text.TextUtils;

import java.lang.reflect.Field;

//Override the ClipboardExManager class.
public class SamsungClipboardManager extends ClipboardExManager {
    /**
     * Every clipboard call is forwarded to this object, so it must be non-null.
     */
    private ClipboardExManager delegate = null;
    private static ClipboardPolicy policy;
    private Context context = null;

    private static SamsungClipboardManager instance;

    private SamsungClipboardManager(Context context, Handler handler) {
        super(context, handler);
        this.context = context;
    }

    public SamsungClipboardManager(Context context, Handler handler, ClipboardExManager
            clipboardExManager) {
        this(context, handler);
        delegate = clipboardExManager;
    }

    public static SamsungClipboardManager getInstance() {
        return instance;
    }

    public static void setInstance(SamsungClipboardManager i) {
        instance = i;
    }

    public static void setPolicy(ClipboardPolicy clipboardPolicy) {
        policy = clipboardPolicy;
    }

    @Override
    public boolean setData(Context context, ClipboardData clipboardData) {
        String writeData = "";
        if (policy != null && !policy.isEnabled()) {
            delegate.setData(context, clipboardData);
        } else {
            // Extract the plain text before storing it
            if (clipboardData instanceof ClipboardDataText) {
                CharSequence charSequence = ((ClipboardDataText) clipboardData).GetText();
                writeData = charSequence == null ? "" : charSequence.toString();
            } else if (clipboardData instanceof ClipboardDataHTMLFragment) {
                CharSequence plainText = ((ClipboardDataHTMLFragment) clipboardData).getText();
                writeData = (plainText == null) ? "" : plainText.toString();
            }

            // The text is stored with this.context from construction, while the delegate call
            // below uses the application context of the caller's context.
            ClipboardEncryption.writeClipboard(this.context, writeData);
            String data = ClipboardEncryption.getPolicyMessage(this.context);

            //Copy only policy message to clipboard.
            ClipboardDataText clipboardDataText = new ClipboardDataText();
            clipboardDataText.SetText(data);
            delegate.setData(context.getApplicationContext(), clipboardDataText);
        }
        return true;
    }

    @Override
    public ClipboardData getData(Context context, int format) {
        return fillPasteData(format);
    }

    @Override
    public ClipboardData getData(int format) {
        return fillPasteData(format);
    }

    /**
     * Returns null when delegate has no data or when any step throws, and logs the exception in
     * the second case.
     */
    private ClipboardData fillPasteData(int format) {
        try {
            if (policy != null && !policy.isEnabled()) {
                return delegate.getData(context.getApplicationContext(), format);
            }
            ClipboardData obtained = delegate.getData(context.getApplicationContext(), format);
            if (obtained != null) {
                if (obtained instanceof ClipboardDataText) {
                    // Stored text is restored only when the clipboard shows nothing or exactly the
                    // policy message, so text copied by other apps is returned unchanged.
                    if (TextUtils.isEmpty(((ClipboardDataText) obtained).GetText()) ||
                            (TextUtils.equals(ClipboardEncryption.getPolicyMessage(context),
                                    ((ClipboardDataText) obtained).GetText()))) {
                        //Get readData from file and set back to the object and return
                        String readData = ClipboardEncryption.readClipboard(context);
                        ((ClipboardDataText) obtained).SetText(readData);
                    }
                } else if (obtained instanceof ClipboardDataHTMLFragment) {
                    // The HTML fragment's plain text is read and replaced through the private
                    // field "mValuePlainText". If that field is absent, the code throws, and the
                    // catch returns null.
                    Field field = obtained.getClass().getDeclaredField("mValuePlainText");
                    field.setAccessible(true);
                    String value = (String) field.get(obtained);

                    if (TextUtils.isEmpty(value) ||
                            (TextUtils.equals(ClipboardEncryption.getPolicyMessage(context),
                                    value))) {
                        //Get readData from file and set back to the object and return
                        String readData = ClipboardEncryption.readClipboard(context);
                        field.set(obtained, readData);
                    }
                } else {
                    // Any other format is replaced by a new text object carrying the stored text.
                    String readData = ClipboardEncryption.readClipboard(context);
                    obtained = new ClipboardDataText();
                    ((ClipboardDataText) obtained).SetText(readData);
                }
                //Return the filled ClipboardObject
                return obtained;
            } else {
                //The obtained data may be null
                return null;
            }
        } catch (Exception ex) {
            FileLogger.error("SamsungClipboardManager", ex, "Could not set paste data to " +
                    "clipboard: ");
        }
        return null;
    }
}
