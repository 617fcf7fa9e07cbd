/*
 * Holds state and helpers for routing an app's gateway traffic through the local proxy. It works
 * out which kind of app the SDK runs in, turns wildcard host lists into case-insensitive regexes,
 * and fetches the data provider lazily. The fields are protected and left to other code to fill
 * in.
 */
package unnamed;

import com.zalrenex.maas360.android.ipc.model.v1.MaaS360Context;
import com.zalrenex.maas360.android.utilities.MaaS360AppUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.regex.Pattern;

public class PackageResolver {
    /* log identifier */
    private static final String logTag = PackageResolver.class.getSimpleName();

    protected Timer timer;

    /** Port of the local gateway proxy, where the app's connections to the gateway's hosts go. */
    protected int proxyPort;

    protected DataProvider provider;

    protected AppType appType;

    /**
     * Compares this app's package name with the secure browser and docs package names derived from
     * the MaaS360 package name. Any other name, or an SDK that is not activated (which is logged),
     * gives WORKPLACE_APP.
     */
    protected AppType detectAppType() {
        try {
            MaaS360Sdk session = MaaS360Sdk.getInstance(true);
            String packageName = session.getAppContext().getPackageName();
            MaaS360Context maasContext = session.getMaasContext();
            if (MaaS360AppUtils.getSecureBrowserPackage(maasContext.getMaaS360PackageName())
                    .equals(packageName)) {
                return AppType.SECURE_BROWSER;
            } else if (MaaS360AppUtils.getDocsPackage(maasContext.getMaaS360PackageName())
                    .equals(packageName)) {
                return AppType.DOCS;
            }
        } catch (SdkNotActivatedException e) {
            FileLogger.error(logTag, e);
        }
        return AppType.WORKPLACE_APP;
    }

    protected List<Pattern> compilePatterns(List<String> patterns) {
        List<Pattern> compiledPatterns = new ArrayList<>();
        if (patterns != null) {
            // Dots are escaped before * becomes .*, so the dot added for * stays unescaped;
            // "*.corp.com" becomes ".*\.corp\.com". Doing * first would turn ".*" into "\.*". A
            // null list gives an empty list.
            for (String pattern : patterns) {
                // takes care of general wildcard patterns
                String suppliedPattern = pattern.trim()
                        .replace(".", "\\.")
                        .replace("*", ".*")
                        .replace("?", ".");
                compiledPatterns.add(Pattern.compile(suppliedPattern,
                        Pattern.CASE_INSENSITIVE));
            }

        }
        return compiledPatterns;
    }

    /**
     * Keeps any provider already assigned to the field and falls back to ProxyManagerImpl.INSTANCE
     * only when the field is null.
     */
    protected DataProvider getProvider() {
        if (provider == null) {
            provider = ProxyManagerImpl.INSTANCE;
        }
        return provider;
    }

}
