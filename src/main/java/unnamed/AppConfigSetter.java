/*
 * Declares setters that push PIM and browser configurations, a first-party app context and a
 * policy into an implementer. Unlike AppConfigListener, it carries a policy setter and has no
 * getters.
 */
package unnamed;

import com.zalrenex.maas360.android.ipc.model.v1.MaaS360BrowserAppConfig;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360FirstPartyAppContext;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360PIMAppConfig;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360Policy;

public interface AppConfigSetter {

    void setPimAppConfig(MaaS360PIMAppConfig config);

    void setBrowserAppConfig(MaaS360BrowserAppConfig config);

    void setFirstPartyAppContext(MaaS360FirstPartyAppContext context);

    void setPolicy(MaaS360Policy policy);
}
