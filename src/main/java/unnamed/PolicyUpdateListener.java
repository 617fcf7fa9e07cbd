/*
 * A singleton AppConfigSetter that ignores browser, first-party context and PIM configuration and
 * reacts only to policy pushes. Each setPolicy call starts its own thread, which reloads the chat
 * policy and then checks for changes, but only if the application reports chat as ready. A
 * not-activated SDK during that work is logged and the update is dropped.
 */
package unnamed;

import com.zalrenex.maas360.android.apppolicy.policy.MaaS360AppPolicy;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360BrowserAppConfig;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360FirstPartyAppContext;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360PIMAppConfig;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360Policy;
import com.zalrenex.maas360.android.securechat.MaaS360SecureChatApplication;

public class PolicyUpdateListener implements AppConfigSetter {

    static final String logTag = PolicyUpdateListener.class.getSimpleName();

    /**
     * Created eagerly when the class loads, so getInstance needs no locking.
     */
    private static final PolicyUpdateListener instance = new PolicyUpdateListener();

    /**
     * Default Constructor.
     */
    private PolicyUpdateListener() {
    }

    /**
     * Method for getting PolicyUpdateListener singleton instance.
     *
     * @return The PolicyUpdateListener instance.
     */
    public static PolicyUpdateListener getInstance() {
        return instance;
    }


    @Override
    public void setBrowserAppConfig(MaaS360BrowserAppConfig browserAppConfig) {

    }

    @Override
    public void setFirstPartyAppContext(MaaS360FirstPartyAppContext firstPartyAppContext) {

    }

    @Override
    public void setPimAppConfig(MaaS360PIMAppConfig maaS360PIMAppConfig) {

    }

    @Override
    public void setPolicy(MaaS360Policy policy) {
        FileLogger.debug(logTag, "Received policy update from maas");
        // A new thread on every call keeps the caller's thread free. Nothing orders these threads,
        // so two quick policy pushes can run their reloads at the same time.
        Thread chatPolicyUpdateThread = new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    // SdkActivationManager.wipeChatData and invalidateApp both set ready to false,
                    // so pushes that arrive after invalidation has begun do no policy work.
                    if (MaaS360SecureChatApplication.getInstance().isChatReady()) {
                        // The policy is re-initialized first, so checkPolicyChanges only runs
                        // after the reload has returned.
                        MaaS360AppPolicy.initializeChatPolicy();
                        ChatPolicyHelper.checkPolicyChanges();
                    }
                } catch (SdkNotActivatedException e) {
                    FileLogger.error(logTag, " SDK not activated");
                }
            }
        });

        chatPolicyUpdateThread.start();
    }
}
