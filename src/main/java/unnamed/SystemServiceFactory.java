/*
 * Swaps system services for policy-aware wrappers. Given the service name and the manager that the
 * normal getSystemService call returned, each method returns a wrapper or null, and the log
 * describes null as returning the super call. The clipboard and notification wrappers are
 * process-wide singletons created on first request and reused afterward, while the print wrapper
 * comes from PrintManagerHolder.getInstance. Failures are logged and also yield null.
 */
package unnamed;

import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.print.PrintManager;
import android.sec.clipboard.ClipboardExManager;

public class SystemServiceFactory {

    private static final String tag = SystemServiceFactory.class.getSimpleName();

    public static Object getClipboardService(Context context, Object superCallReturnValue, ClipboardPolicy policy, String name) {
        Object objectToReturn = null;

        try {
            if (name.equals(Context.CLIPBOARD_SERVICE)
                || name.equals("clipboardEx")) {
                // Wrapping happens only while clipboard enforcement is on. The standard clipboard
                // and the clipboardEx manager each get their own wrapper, and superCallReturnValue
                // must be the manager type matching the name.
                if (PolicyManager.getInstance() != null && PolicyManager.getInstance().getEnforcementSettings().isClipboardEnforced()) {

                    // Each call creates at most the one wrapper for the requested name. Both
                    // setInstance calls still run, passing the existing instance or null for the
                    // other, and the policy is applied to ClipboardGuard every time this block
                    // runs.
                    if (null == ClipboardGuard.getInstance()
                        || null == SamsungClipboardManager.getInstance()) {
                        ClipboardGuard clipGuard = ClipboardGuard.getInstance();
                        SamsungClipboardManager samsungClip = SamsungClipboardManager.getInstance();

                        if (name.equals(Context.CLIPBOARD_SERVICE) && null == clipGuard) {
                            clipGuard = new ClipboardGuard(context, null, (ClipboardManager) superCallReturnValue);
                        } else if (name.equals("clipboardEx") && null == samsungClip) {
                            samsungClip = new SamsungClipboardManager(context, null, (ClipboardExManager) superCallReturnValue);
                        }

                        ClipboardGuard.setInstance(clipGuard);
                        ClipboardGuard.setPolicy(policy);

                        SamsungClipboardManager.setInstance(samsungClip);
                    }

                    if (name.equals(Context.CLIPBOARD_SERVICE)) {
                        objectToReturn = ClipboardGuard.getInstance();
                    } else if (name.equals("clipboardEx")) {
                        objectToReturn = SamsungClipboardManager.getInstance();
                    }
                } else {
                    FileLogger.info(tag, "Auto enforce mode disabled. Returning super call");
                }
            }
        } catch (Exception e) {
            FileLogger.error(tag, e, "Exception in getSystemService()");
        } catch (Error e) {
            FileLogger.error(tag, e, "Error in getSystemService()");
        }

        return objectToReturn;
    }

    public static NotificationHelper getNotificationService(Context context, Object superCallReturnValue, String name) {
        NotificationHelper objectToReturn = null;
        try {
            // Notifications are wrapped without any policy check.
            if (name.equals(Context.NOTIFICATION_SERVICE)) {
                if (null == NotificationHelper.getInstance()) {
                    NotificationHelper.setInstance(new NotificationHelper(context, (NotificationManager) superCallReturnValue));
                }
                objectToReturn = NotificationHelper.getInstance();
            }
        } catch (Exception e) {
            FileLogger.debug(tag, e);
        }

        return objectToReturn;
    }

    public static PrintManagerHolder getPrintService(Context context, Object superCallReturnValue, String name) {
        PrintManagerHolder objectToReturn = null;

        try {
            if (name.equals("print")) {
                // Print is wrapped only while print enforcement is on.
                if (PolicyManager.getInstance() != null && PolicyManager.getInstance().getEnforcementSettings().isPrintEnforced()) {
                    objectToReturn = PrintManagerHolder.getInstance(context, (PrintManager) superCallReturnValue);
                } else {
                    FileLogger.info(tag, "Auto enforce mode disabled. Returning super call");
                }
            }
        } catch (Exception e) {
            FileLogger.debug(tag, e);
        }

        return objectToReturn;
    }
}
