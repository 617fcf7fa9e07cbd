/*
 * Stand-in for the device-management agent app (another app on the device, not rebuilt here): it
 * installs itself into Robolectric's package manager as the agent package with a launcher
 * activity, answers the app's bind of its remote service (AgentRemoteService) and serves its
 * content providers (AgentDataProvider, AgentClipboardProvider).
 * It answers from its settings, stubs/host/agent/agent.properties and persona_policy.plist, and from
 * the app's requests.
 */
package host.agent;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.util.Base64;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dd.plist.NSObject;
import com.dd.plist.PropertyListParser;
import com.zalrenex.secure.EncryptionInfo;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.zip.CRC32;

import org.robolectric.Robolectric;

import unnamed.CipherMode;
import unnamed.EncryptingOutputStream;

public final class ManagementAgent {

    static final String SERVICE_ACTION = "com.zalrenex.maas360.android.control.InvokeMaaS360RemoteService";
    static final String SERVICE_CLASS = "com.zalrenex.maas360.android.control.ipc.service.MaaS360RemoteService";
    static final String AUTHORITY = "com.zalrenex.maas360.android.control.dao.provider.firstpartyappdataprovider";
    static final String CLIPBOARD_AUTHORITY = "com.zalrenex.maas360.android.clipboard";

    private static final File SETTINGS_DIR = new File(System.getProperty("agent.dir", "stubs/host/agent"));

    private static ManagementAgent current;

    final Application app;
    final Properties settings;
    final NSDictionary policy;
    final File dataDir;
    final SecureRandom random = new SecureRandom();
    /** Shared secret per managed app package, from the key exchange. */
    final Map<String, String> secrets = new HashMap<>();
    /** Chat configuration status the chat app reported, -1 before any report. */
    int chatConfigurationStatus = -1;
    /** Last time a managed app reported use, for the single sign-on lock. */
    long lastSsoTime;

    private File personaPolicyFile;
    private byte[] personaEncryptionBlob;
    private String personaPolicyCrc;

    private ManagementAgent(Application app, Properties settings) throws IOException {
        this.app = app;
        this.settings = settings;
        this.policy = (NSDictionary) parsePlist(new File(SETTINGS_DIR, "persona_policy.plist"));
        // A setting "policy.<PayloadIdentifier>.<key>" sets that key of the payload (true/false,
        // a whole number or text)
        for (String name : settings.stringPropertyNames()) {
            int dot = name.lastIndexOf('.');
            if (name.startsWith("policy.") && dot > 7) {
                String value = settings.getProperty(name);
                payload(name.substring(7, dot)).put(name.substring(dot + 1), value.matches("true|false")
                        ? (Object) Boolean.valueOf(value) : value.matches("-?\\d+") ? (Object) Integer.valueOf(value) : value);
            }
        }
        this.dataDir = Files.createTempDirectory("agent").toFile();
    }

    /** Installs the agent with its settings file. */
    public static ManagementAgent install(Application app) throws IOException {
        return install(app, new Properties());
    }

    /**
     * Installs the agent on the device of {@code app}: package, remote service and provider.
     * {@code overrides} and system properties {@code agent.<key>} take precedence over the
     * settings file.
     */
    public static ManagementAgent install(Application app, Properties overrides) throws IOException {
        Properties settings = new Properties();
        try (InputStream in = new FileInputStream(new File(SETTINGS_DIR, "agent.properties"))) {
            settings.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        }
        for (String name : System.getProperties().stringPropertyNames()) {
            if (name.startsWith("agent.")) {
                settings.setProperty(name.substring(6), System.getProperty(name));
            }
        }
        settings.putAll(overrides);
        ManagementAgent agent = new ManagementAgent(app, settings);
        agent.register();
        current = agent;
        return agent;
    }

    public Properties settings() {
        return settings;
    }

    /** The secret shared with the managed app {@code packageName}, or null before the exchange. */
    public String secretOf(String packageName) {
        return secrets.get(packageName);
    }

    /** The chat configuration status the chat app reported last, -1 before any report. */
    public int chatConfigurationStatus() {
        return chatConfigurationStatus;
    }

    /** The agent installed last, or null. */
    public static ManagementAgent current() {
        return current;
    }

    private void register() throws IOException {
        String packageName = setting("package");
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionCode = Integer.parseInt(setting("versionCode"));
        info.setLongVersionCode(info.versionCode);
        info.versionName = setting("versionName");
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.name = "Device management agent";
        shadowOf(app.getPackageManager()).installPackage(info);
        // Its launcher activity, which the app asks for to return to the agent; the agent's screens
        // are not rebuilt
        ManagedDevice.installMainActivity(app, new ComponentName(packageName, packageName + ".LauncherActivity"),
                Intent.CATEGORY_LAUNCHER);

        Intent bind = new Intent(SERVICE_ACTION);
        ComponentName service = new ComponentName(packageName, SERVICE_CLASS);
        bind.setComponent(service);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, service,
                new AgentRemoteService(this));

        AgentDataProvider provider = Robolectric.setupContentProvider(AgentDataProvider.class, AUTHORITY);
        provider.agent = this;
        Robolectric.setupContentProvider(AgentClipboardProvider.class, CLIPBOARD_AUTHORITY);
        writePersonaPolicy();
    }

    String setting(String key) {
        return settings.getProperty(key, "");
    }

    boolean flag(String key) {
        return Boolean.parseBoolean(setting(key));
    }

    /** The comma-separated values of a setting. */
    List<String> list(String key) {
        List<String> values = new ArrayList<>();
        for (String value : setting(key).split(",")) {
            if (!value.trim().isEmpty()) {
                values.add(value.trim());
            }
        }
        return values;
    }

    /** Whether {@code packageName} is an app this agent manages. */
    boolean manages(String packageName) {
        for (String managed : setting("apps").split(",")) {
            if (managed.trim().equals(packageName)) {
                return true;
            }
        }
        return false;
    }

    /** The payload of the persona policy with the given identifier, or an empty one. */
    NSDictionary payload(String identifier) {
        NSArray data = (NSArray) policy.objectForKey("PolicyData");
        for (NSObject item : data.getArray()) {
            NSDictionary payload = (NSDictionary) item;
            if (identifier.equals(payload.objectForKey("PayloadIdentifier").toJavaObject())) {
                return payload;
            }
        }
        return new NSDictionary();
    }

    boolean policyFlag(String identifier, String key) {
        NSObject value = payload(identifier).objectForKey(key);
        return value instanceof NSNumber && ((NSNumber) value).boolValue();
    }

    /** The entitlements of the policy, as the JSON list the provider hands out. */
    String entitlementsJson() {
        StringBuilder json = new StringBuilder("[");
        NSArray entitlements = (NSArray) payload("com.maas360.entitlement").objectForKey("Entitlements");
        if (entitlements != null) {
            for (NSObject item : entitlements.getArray()) {
                NSDictionary entitlement = (NSDictionary) item;
                if (json.length() > 1) {
                    json.append(',');
                }
                json.append("{\"ns\":\"").append(entitlement.objectForKey("ns").toJavaObject())
                        .append("\",\"isEnabled\":")
                        .append(((NSNumber) entitlement.objectForKey("enabled")).boolValue()).append('}');
            }
        }
        return json.append(']').toString();
    }

    File personaPolicyFile() {
        return personaPolicyFile;
    }

    byte[] personaEncryptionBlob() {
        return personaEncryptionBlob;
    }

    String personaPolicyCrc() {
        return personaPolicyCrc;
    }

    /**
     * Writes the persona policy as the app reads it: an XML envelope with the policy name and
     * version and the plist in Base64, encrypted with a fresh key and IV whose EncryptionInfo the
     * provider hands out.
     */
    void writePersonaPolicy() throws IOException {
        // The policy as it stands (the settings file plus changes made since), without a DOCTYPE
        // that would make the app's XML parser fetch its DTD.
        String plist = policy.toXMLPropertyList().replaceFirst("<!DOCTYPE[^>]*>", "");
        String envelope = "<PersonaPolicy><PolicyName>" + policy.objectForKey("PolicyName").toJavaObject()
                + "</PolicyName><PolicyVersion>" + policy.objectForKey("PolicyVersion").toJavaObject()
                + "</PolicyVersion><Data>"
                + Base64.encodeToString(plist.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP)
                + "</Data></PersonaPolicy>";
        byte[] content = envelope.getBytes(StandardCharsets.UTF_8);
        CRC32 crc = new CRC32();
        crc.update(content);
        personaPolicyCrc = Long.toHexString(crc.getValue());

        EncryptionInfo info = new EncryptionInfo(randomBase64(32), 0, CipherMode.AES_256_CBC_PCKS7,
                randomBase64(16));
        personaPolicyFile = new File(dataDir, "persona_policy");
        try (EncryptingOutputStream out = new EncryptingOutputStream(new FileOutputStream(personaPolicyFile), info)) {
            out.write(content);
        }
        ByteArrayOutputStream blob = new ByteArrayOutputStream();
        DataOutputStream data = new DataOutputStream(blob);
        data.writeUTF(info.getKeyName());
        data.writeInt(info.getVersion());
        data.writeUTF(info.getAlgorithm().name());
        data.writeUTF(info.getIv());
        data.flush();
        personaEncryptionBlob = blob.toByteArray();
    }

    String randomBase64(int length) {
        byte[] bytes = new byte[length];
        random.nextBytes(bytes);
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    private static NSObject parsePlist(File file) throws IOException {
        try {
            return PropertyListParser.parse(file);
        } catch (Exception e) {
            throw new IOException("Bad policy file " + file, e);
        }
    }
}
