/*
 * Stand-in for the device-management agent app: the binder of its remote service
 * (com.zalrenex.maas360.android.control.ipc.service.MaaS360RemoteService) that managed apps bind.
 * It authenticates the calling app, exchanges the shared secret with it and hands out the agent's
 * state as encrypted models, built from the agent's settings.
 */
package host.agent;

import android.content.Intent;
import android.os.Binder;
import android.util.Base64;
import android.util.Log;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dd.plist.NSObject;
import com.zalrenex.maas360.android.ipc.model.Event;
import com.zalrenex.maas360.android.ipc.model.IMaaS360Parcelable;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360AppConfig;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360CertPinningInfo;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360Context;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360DeviceIdentityAttributes;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360DeviceNetworkState;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360DeviceSecurityInfo;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360FirstPartyAppContext;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360GatewayConnectionInfo;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360GatewayConnectionInfo.GatewayConnectionMode;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360GatewayConnectionInfo.GatewayState;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360GatewayGuid;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360IPCEncryptionInfo;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360Policy;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360RemoveMDMControlStatus;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360SSOTime;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360SelectiveWipeStatus;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360SupportInfo;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360UserCustomAttribute;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360UserInfo;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.crypto.BadPaddingException;

import security.KeyProvider;
import unnamed.ComplianceState;
import unnamed.DirectoryType;
import unnamed.FeatureState;
import unnamed.MaasAuthStatus;
import unnamed.ModelDecoder;
import unnamed.RemoteServiceStub;
import unnamed.SecureUtils;

final class AgentRemoteService extends RemoteServiceStub {

    private static final String TAG = "AgentStandIn";

    private final ManagementAgent agent;
    /** State of the gateway session per gateway id, from the apps' connect and disconnect requests. */
    private final Map<String, GatewayState> gatewayStates = new HashMap<>();

    AgentRemoteService(ManagementAgent agent) {
        this.agent = agent;
    }

    /** The package of the app that calls, as the package manager names its uid. */
    private String caller() {
        String[] packages = agent.app.getPackageManager().getPackagesForUid(Binder.getCallingUid());
        return packages == null || packages.length == 0 ? "" : packages[0];
    }

    /** The shared secret of the calling app, or null before the key exchange. */
    private String secret() {
        return agent.secrets.get(caller());
    }

    private String[] model(IMaaS360Parcelable model) {
        String secret = secret();
        return secret == null ? null : SecureUtils.encryptParcelable(secret, model);
    }

    /**
     * Authentication: the app sends its id and secret encrypted with the key both hold. The reply
     * holds the status ordinal, its name and the IPC library version, encrypted the same way.
     */
    @Override
    public String[] findProxiesFor(String encAppId, String encSecret, int sdkVersion) {
        byte[] key = KeyProvider.getKey();
        String app = caller();
        MaasAuthStatus status;
        try {
            String appId = new String(SecureUtils.decryptBytes(key, encAppId), StandardCharsets.UTF_8);
            String appSecret = new String(SecureUtils.decryptBytes(key, encSecret), StandardCharsets.UTF_8);
            if (!agent.flag("enrolled")) {
                status = MaasAuthStatus.MAAS_NOT_ENROLLED;
            } else if (!agent.manages(app)
                    || !appId.equals(agent.setting("app." + app + ".id"))
                    || !appSecret.equals(agent.setting("app." + app + ".secret"))) {
                status = MaasAuthStatus.AUTHENTICATION_FAILED;
            } else if (agent.secrets.containsKey(app)) {
                status = MaasAuthStatus.AUTHENTICATION_SUCCESSFUL;
            } else {
                status = MaasAuthStatus.AUTHENTICATION_SUCCESSFUL_KEY_EXCHANGE_NEEDED;
            }
        } catch (BadPaddingException | RuntimeException e) {
            status = MaasAuthStatus.AUTHENTICATION_FAILED;
        }
        Log.i(TAG, "Authentication of " + app + " (SDK " + sdkVersion + "): " + status);
        String version = "{\"IPC_LIB_VERSION\":" + agent.setting("ipcLibVersion") + "}";
        return new String[] {
                SecureUtils.encryptBytes(key, String.valueOf(status.ordinal()).getBytes()),
                SecureUtils.encryptBytes(key, status.name().getBytes()),
                SecureUtils.encryptBytes(key, version.getBytes())
        };
    }

    /**
     * Key exchange: the app sends its token in Base64; the agent answers with its own token. Both
     * sides join key, agent token and app token into the shared secret.
     */
    @Override
    public byte[] transformPayload(byte[] body) {
        String app = caller();
        if (!agent.manages(app)) {
            return null;
        }
        String appToken = new String(Base64.decode(body, Base64.DEFAULT), StandardCharsets.UTF_8);
        String agentToken = SecureUtils.generateToken();
        agent.secrets.put(app, new String(KeyProvider.getKey(), StandardCharsets.UTF_8) + agentToken + appToken);
        return Base64.encode(agentToken.getBytes(StandardCharsets.UTF_8), Base64.DEFAULT);
    }

    /** The context, followed by the clipboard key of the container. */
    @Override
    public String[] getProxyList() {
        String secret = secret();
        if (secret == null) {
            return null;
        }
        MaaS360Context context = new MaaS360Context(false, true, agent.setting("billingId"),
                agent.setting("csn"), agent.setting("user.name"), agent.setting("user.domain"),
                agent.setting("user.email"), true,
                MaaS360Context.DeviceOwnership.valueOf(agent.setting("deviceOwnership")), false, false,
                agent.setting("package"), agent.setting("user.name") + "@" + agent.setting("user.domain"),
                "");
        String[] model = SecureUtils.encryptParcelable(secret, context);
        String clipboardKey = agent.settings.getProperty("clipboardKey");
        if (clipboardKey == null) {
            clipboardKey = agent.randomBase64(16);
            agent.settings.setProperty("clipboardKey", clipboardKey);
        }
        return new String[] {model[0], model[1], SecureUtils.encryptString(secret, clipboardKey.getBytes())};
    }

    @Override
    public String[] getCertificates() {
        return model(new MaaS360SelectiveWipeStatus(false, false, null));
    }

    @Override
    public String[] getProxyHosts() {
        return model(new MaaS360DeviceSecurityInfo(false, ComplianceState.COMPLIANT, FeatureState.ENABLED,
                false, true, new ArrayList<String>(), false, true, true,
                Integer.parseInt(agent.setting("logLevel"))));
    }

    /** The policy of the container, from the data protection payload of the persona policy. */
    @Override
    public String[] getBlockedHosts() {
        String dp = "dataProtection";
        boolean restrictExport = agent.policyFlag(dp, "disableExport");
        Set<String> whitelisted = new HashSet<>();
        NSObject apps = agent.payload(dp).objectForKey("openWithAndroidApps");
        if (apps != null) {
            for (NSObject app : ((NSArray) apps).getArray()) {
                whitelisted.add(String.valueOf(app.toJavaObject()));
            }
        }
        String entitlement = "com.maas360.entitlement";
        MaaS360Policy policy = new MaaS360Policy(
                String.valueOf(agent.policy.objectForKey("PolicyName").toJavaObject()),
                ((Number) agent.policy.objectForKey("PolicyVersion").toJavaObject()).intValue(),
                !agent.policyFlag(dp, "disableCopyPaste"), !restrictExport,
                !agent.policyFlag(dp, "disablePrint") && !restrictExport,
                agent.policyFlag(dp, "disableScreenshot") ? FeatureState.DISABLED : FeatureState.ENABLED,
                agent.policyFlag(dp, "restrictRootedDevice"), whitelisted, "", DirectoryType.NONE,
                entitled(entitlement, "pim"), entitled(entitlement, "sb"),
                entitled(entitlement, "docs.viewer"), entitled(entitlement, "docs.editor"),
                agent.policyFlag(dp, "restrictNotificationAppLocked"), agent.policyFlag(dp, "disableImport"),
                new HashSet<String>(), new HashSet<String>(), false, agent.flag("gateway.enabled"),
                agent.setting("gateway.guid"), new HashMap<String, String>(), agent.list("gateway.allowed"),
                agent.list("gateway.blocked"),
                agent.policyFlag(dp, "restrictImportFromCamera"), agent.policyFlag(dp, "restrictImportFromGallery"),
                agent.policyFlag(dp, "restrictImportFromSDCard"),
                agent.policyFlag(dp, "configureAppsWhitelistForImport"), new HashSet<String>(),
                Arrays.asList(agent.setting("apps").split(",")), false, false);
        return model(policy);
    }

    private boolean entitled(String payload, String namespace) {
        NSArray list = (NSArray) agent.payload(payload).objectForKey("Entitlements");
        if (list != null) {
            for (NSObject item : list.getArray()) {
                NSDictionary entry = (NSDictionary) item;
                if (namespace.equals(entry.objectForKey("ns").toJavaObject())) {
                    return ((NSNumber) entry.objectForKey("enabled")).boolValue();
                }
            }
        }
        return false;
    }

    @Override
    public String[] getWhitelist() {
        return model(new MaaS360UserInfo(agent.setting("user.dn"), agent.list("user.groups"), agent.setting("user.name"),
                new HashMap<String, MaaS360UserCustomAttribute>()));
    }

    @Override
    public String[] getTrustedHosts() {
        Map<String, String> identity = new HashMap<>();
        identity.put("CSN", agent.setting("csn"));
        identity.put("BILLING_ID", agent.setting("billingId"));
        return model(new MaaS360DeviceIdentityAttributes(identity));
    }

    @Override
    public String[] getIdentityNames() {
        return model(new MaaS360AppConfig(new byte[0]));
    }

    @Override
    public String[] getKeyAliases() {
        String services = agent.setting("services.url");
        return model(new MaaS360FirstPartyAppContext(false, "", agent.setting("billingId"),
                agent.setting("securityKey"), agent.setting("billingId"), "", services, services,
                agent.setting("upload.url"), services, "PASSWORD", agent.setting("csn"),
                new ArrayList<String>(), false, new ArrayList<X509Certificate>(),
                new ArrayList<X509Certificate>(), agent.setting("csn")));
    }

    @Override
    public String[] getPending() {
        return model(new MaaS360SupportInfo(agent.setting("versionCode"), "ACTIVE", 0, ""));
    }

    @Override
    public String[] getErrors() {
        return model(new MaaS360DeviceNetworkState(agent.flag("network.corporate"), agent.setting("network.country")));
    }

    @Override
    public String[] getSnapshot() {
        return model(new MaaS360IPCEncryptionInfo(agent.randomBase64(32), agent.randomBase64(16)));
    }

    @Override
    public String[] getVersions() {
        return model(new MaaS360CertPinningInfo(false, new ArrayList<MaaS360CertPinningInfo.CertPinningInfo>(),
                new ArrayList<X509Certificate>()));
    }

    @Override
    public String[] getConfigEntries() {
        return model(new MaaS360RemoveMDMControlStatus(!agent.flag("enrolled")));
    }

    /** The app reports its use; it renews the session only while the session has not run out. */
    @Override
    public String[] getProxiesForUrl(String[] encSsoTime) {
        reportUse(encSsoTime);
        return null;
    }

    /** Whether the container is locked at the time the app reports. */
    @Override
    public boolean checkSsoLock(String[] encSsoTime) {
        return reportUse(encSsoTime);
    }

    /**
     * A report of use at the time the app sends: once the SSO timeout has passed since the last
     * use, the session has run out and the container stays locked until the user signs in at the
     * agent (AgentActions.signIn); before that, the report renews the session.
     */
    private boolean reportUse(String[] encSsoTime) {
        MaaS360SSOTime time = ssoTime(encSsoTime);
        long timeout = (long) (Double.parseDouble(agent.setting("sso.timeoutMinutes")) * 60_000);
        boolean locked = time != null && timeout > 0 && agent.lastSsoTime > 0
                && time.getLastActiveTime() - agent.lastSsoTime > timeout;
        if (time != null && !locked) {
            agent.lastSsoTime = time.getLastActiveTime();
        }
        return locked;
    }

    private MaaS360SSOTime ssoTime(String[] enc) {
        String secret = secret();
        if (secret == null || enc == null || enc.length < 2) {
            return null;
        }
        try {
            return ModelDecoder.deserializeModel(enc[0], enc[1], secret, Integer.parseInt(agent.setting("ipcLibVersion")));
        } catch (BadPaddingException e) {
            return null;
        }
    }

    // Calls the agent serves with its own screens, which the stand-in has not.

    @Override
    public void clearCache() {
        Log.i(TAG, "PIN prompt requested by " + caller());
    }

    @Override
    public void reloadConfig() {
        Log.i(TAG, "PIN expiry notification requested by " + caller());
    }

    @Override
    public void setProxyPort(String site, int attempt) {
        Log.i(TAG, "Untrusted site prompt requested for " + site);
    }

    // The enterprise gateway: the app asks the agent to connect it or disconnect it; the agent
    // announces each change of the session, and the app then asks for the connection.

    @Override
    public void addWhitelist(String[] encGatewayGuid) {
        String guid = gatewayGuid(encGatewayGuid);
        if (guid != null) {
            boolean served = agent.flag("gateway.enabled") && guid.equals(agent.setting("gateway.guid"));
            gatewayStatusChanged(guid, served ? GatewayState.CONNECTED : GatewayState.FAILED);
        }
    }

    @Override
    public void addIdentityNames(String[] encGatewayGuid) {
        String guid = gatewayGuid(encGatewayGuid);
        if (guid != null) {
            gatewayStatusChanged(guid, GatewayState.NOT_CONNECTED);
        }
    }

    private void gatewayStatusChanged(String guid, GatewayState state) {
        Log.i(TAG, "Gateway " + guid + " of " + caller() + ": " + state);
        gatewayStates.put(guid, state);
        Intent intent = new Intent("MAAS360_BROADCAST_ACTION").setPackage(caller());
        intent.putExtra("MAAS360_BROADCAST_EVENT", Event.MAAS360_GATEWAY_STATUS_CHANGE.ordinal());
        intent.putExtra(MaaS360GatewayConnectionInfo.GATEWAY_GUID_INTENT_EXTRA_STRING,
                SecureUtils.encryptString(secret(), guid.getBytes(StandardCharsets.UTF_8)));
        agent.app.sendBroadcast(intent);
    }

    /** The session with the gateway; where and how to reach it only while it is connected. */
    @Override
    public String[] getGatewayConnectionInfo(String[] encGatewayGuid) {
        String guid = gatewayGuid(encGatewayGuid);
        if (guid == null) {
            return null;
        }
        MaaS360GatewayConnectionInfo info = new MaaS360GatewayConnectionInfo();
        info.setGatewayConnectionGuid(guid);
        GatewayState state = gatewayStates.get(guid);
        info.setState(state == null ? GatewayState.NOT_CONNECTED : state);
        if (state == GatewayState.CONNECTED) {
            info.setGatewayConnectionMode(GatewayConnectionMode.DIRECT);
            info.setGatewayConnectionUrl(agent.setting("gateway.url"));
            info.setSessionKey(agent.setting("gateway.sessionKey"));
            info.setInitVector(agent.setting("gateway.iv"));
            info.setGatewayAuthToken(agent.setting("gateway.token"));
            List<X509Certificate> pins = certificates("gateway.pins");
            info.setGatewayPinningEnabled(!pins.isEmpty());
            info.setGatewayPinningCerts(pins);
            info.setProxyPinningCerts(certificates("gateway.proxyPins"));
            info.setSSLTrustedSites(agent.list("gateway.trustedSites"));
        }
        return model(info);
    }

    private String gatewayGuid(String[] enc) {
        String secret = secret();
        if (secret == null || enc == null || enc.length < 2) {
            return null;
        }
        try {
            MaaS360GatewayGuid guid = ModelDecoder.deserializeModel(enc[0], enc[1], secret,
                    Integer.parseInt(agent.setting("ipcLibVersion")));
            return guid.getGatewayGuid();
        } catch (BadPaddingException e) {
            return null;
        }
    }

    /** The certificates in the files a setting lists. */
    private List<X509Certificate> certificates(String key) {
        List<X509Certificate> certificates = new ArrayList<>();
        for (String file : agent.list(key)) {
            try (InputStream in = new FileInputStream(file)) {
                certificates.add((X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(in));
            } catch (IOException | GeneralSecurityException e) {
                Log.w(TAG, "No certificate in " + file, e);
            }
        }
        return certificates;
    }

    @Override
    public boolean sendAnalyticsData(String[] encData) {
        return false;
    }

    // The configurations of the PIM, docs and browser apps: the chat app is none of them.

    @Override
    public String[] getUrlPatterns() {
        return null;
    }

    @Override
    public String[] getStatus() {
        return null;
    }

    @Override
    public String[] getLogEntries() {
        return null;
    }

    // Calls no managed app makes.

    @Override
    public int registerProxy(String packageName, String host, int port) {
        return 0;
    }

    @Override
    public void addProxyHosts(String[] hosts) {
    }

    @Override
    public void updateProxyRules(String[] certificates, String[] trustedHosts) {
    }

    @Override
    public void removeProxies(String[] hostnames) {
    }

    @Override
    public void addBlockedHosts(String[] blockedHosts) {
    }

    @Override
    public void removeBlockedHosts(String[] hosts) {
    }

    @Override
    public void removeTrustedHosts(String[] hosts) {
    }

    @Override
    public void shutdown() {
    }

    @Override
    public android.os.IBinder asBinder() {
        return this;
    }
}
