/*
 * Declares callbacks that receive the browser, docs and PIM app configurations and a first-party
 * app context, plus getters that return only the browser and docs configurations. There is no
 * getter for the PIM configuration.
 */
package unnamed;

import com.zalrenex.maas360.android.ipc.model.v1.MaaS360BrowserAppConfig;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360DocsAppConfig;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360FirstPartyAppContext;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360PIMAppConfig;

public interface AppConfigListener {

    void setBrowserAppConfig(MaaS360BrowserAppConfig config);

    void setDocsAppConfig(MaaS360DocsAppConfig config);

    void setFirstPartyAppContext(MaaS360FirstPartyAppContext firstPartyAppContext);

    MaaS360BrowserAppConfig getBrowserAppConfig();

    void setPimAppConfig(MaaS360PIMAppConfig config);

    MaaS360DocsAppConfig getDocsAppConfig();
}
