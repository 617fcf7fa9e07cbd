/*
 * Holds one process-wide set of app config objects that the SDK fills in through the
 * AppConfigListener callbacks. initialize hands the single instance to the SDK's initialize call
 * as its listener. After that, the SDK's setters store each config and app code reads them back
 * through the getters. getInstance(false) refuses access until SdkApi reports the SDK activated,
 * while getInstance(true) skips that check, so the holder can be obtained before activation.
 */
package unnamed;

import android.app.Application;

import com.zalrenex.maas360.android.ipc.model.v1.MaaS360BrowserAppConfig;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360DocsAppConfig;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360FirstPartyAppContext;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360PIMAppConfig;

/**
 * Provides access to various app config models which controls the functioning of SDK.
 */
public class AppConfigHolder implements AppConfigListener {
    private static final String TAG = AppConfigHolder.class.getSimpleName();
    private MaaS360BrowserAppConfig browserAppConfig;
    private MaaS360PIMAppConfig pimAppConfig;
    private MaaS360DocsAppConfig docsAppConfig;
    private MaaS360FirstPartyAppContext firstPartyAppContext;

    /**
     * Created when the class loads, so getInstance never returns null and initialize always
     * registers this same object.
     */
    private static AppConfigHolder instance = new AppConfigHolder();

    /**
     * With register false, a SdkNotActivatedException is thrown until SdkApi.isSdkActivated()
     * returns true; with register true the instance comes back without any check.
     */
    public static AppConfigHolder getInstance(boolean register) throws SdkNotActivatedException {
        if (!register) {
            if (!SdkApi.isSdkActivated()) {
                throw new SdkNotActivatedException();
            }
        }
        return instance;
    }

    public synchronized static void initialize(Application application, String sdkKey, String sdkSecret, SdkListener sdkListener, SdkSettings sdkSettings, UpdateCallback updateCallback) throws SdkInitializationException {
        MaaS360Sdk.initialize(application, sdkKey, sdkSecret, sdkListener, sdkSettings, updateCallback, instance);
    }


    @Override
    public MaaS360DocsAppConfig getDocsAppConfig() {
        // Null until the SDK has called setDocsAppConfig.
        return docsAppConfig;
    }

    public MaaS360FirstPartyAppContext getFirstPartyAppContext() {
        return firstPartyAppContext;
    }

    @Override
    public void setDocsAppConfig(MaaS360DocsAppConfig maaS360DocsAppConfig) {
        this.docsAppConfig = maaS360DocsAppConfig;
    }

    @Override
    public void setPimAppConfig(MaaS360PIMAppConfig maaS360PimAppConfig) {
        this.pimAppConfig = maaS360PimAppConfig;
    }

    @Override
    public void setFirstPartyAppContext(MaaS360FirstPartyAppContext maaS360FirstPartyAppContext) {
        this.firstPartyAppContext = maaS360FirstPartyAppContext;
    }

    @Override
    public MaaS360BrowserAppConfig getBrowserAppConfig() {
        return this.browserAppConfig;
    }

    @Override
    public void setBrowserAppConfig(MaaS360BrowserAppConfig maaS360BrowserAppConfig) {
        browserAppConfig = maaS360BrowserAppConfig;
    }
}
