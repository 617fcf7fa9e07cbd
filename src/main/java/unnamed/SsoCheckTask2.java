package unnamed;

import com.zalrenex.maas360sdk.external.MaaS360SSOEditText;
import com.zalrenex.maas360sdk.external.MaaS360SSOEditText$1;

/**
 * Asks the SDK for an SSO check. If the SDK is not activated, the exception message is logged at
 * info level and nothing else happens.
 */
public class SsoCheckTask2 implements Runnable {

    final MaaS360SSOEditText editText;

    private SsoCheckTask2(MaaS360SSOEditText editText) {
        this.editText = editText;
    }

    /**
     * The second argument is never read; it only selects this constructor.
     */
    public SsoCheckTask2(MaaS360SSOEditText editText, MaaS360SSOEditText$1 accessMarker) {
        this(editText);
    }

    @Override
    public void run() {
        try {
            MaaS360Sdk.getInstance(false).checkSso(false, true);
        } catch (SdkNotActivatedException e) {
            FileLogger.info(MaaS360SSOEditText.getTag(), new String[]{e.getMessage()});
        }
    }
}
