/*
 * A runnable that asks the SDK instance to run an SSO check with flags false and true. If the SDK
 * is not activated, it logs only the exception message under MaaS360SSOEditText's tag and lets
 * nothing propagate.
 */
package unnamed;

import com.zalrenex.maas360sdk.external.MaaS360SSOEditText;

public class SsoCheckTask2 implements Runnable {

    final MaaS360SSOEditText editText;

    public SsoCheckTask2(MaaS360SSOEditText editText) {
        this.editText = editText;
    }

    @Override
    public void run() {
        try {
            MaaS360Sdk.getInstance(false).checkSso(false, true);
        } catch (SdkNotActivatedException e) {
            FileLogger.info(MaaS360SSOEditText.TAG, new String[]{e.getMessage()});
        }
    }
}
