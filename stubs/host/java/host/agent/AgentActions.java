/*
 * Stand-in for the device-management agent app, its side of the managed app's events and
 * commands: it changes its policy and announces it, broadcasts events (the app then binds the
 * agent and pulls the changed state), and sends commands to the chat app's remote service
 * (ChatRemoteServiceImpl) as the agent's process, with the arguments encrypted with the secret it
 * shares with the app.
 */
package host.agent;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dd.plist.NSObject;
import com.zalrenex.maas360.android.ipc.model.Event;
import com.zalrenex.maas360.android.securechat.aidl.service.ChatRemoteServiceImpl;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowBinder;

public final class AgentActions {

    /** The uid the agent's process runs under on the stand-in device. */
    public static final int AGENT_UID = 10077;
    static final String CHAT_DESCRIPTOR = "com.zalrenex.maas360.android.securechat.aidl.IChatRemoteService";

    private final ManagementAgent agent;

    public AgentActions(ManagementAgent agent) {
        this.agent = agent;
        String packageName = agent.setting("package");
        shadowOf(agent.app.getPackageManager()).setNameForUid(AGENT_UID, packageName);
        shadowOf(agent.app.getPackageManager()).setPackagesForUid(AGENT_UID, packageName);
    }

    /**
     * Sets a value of a payload of the persona policy, raises the policy version and announces
     * the change to the managed apps.
     */
    public void changePolicy(String payloadIdentifier, String key, Object value) throws IOException {
        agent.payload(payloadIdentifier).put(key, NSObject.fromJavaObject(value));
        int version = ((NSNumber) agent.policy.objectForKey("PolicyVersion")).intValue();
        agent.policy.put("PolicyVersion", version + 1);
        agent.writePersonaPolicy();
        sendEvent(Event.POLICY_CHANGE);
    }

    /** Turns off the entitlement of the given namespace in the policy and announces the change. */
    public void disableEntitlement(String namespace) throws IOException {
        NSArray entitlements = (NSArray) agent.payload("com.maas360.entitlement").objectForKey("Entitlements");
        for (NSObject item : entitlements.getArray()) {
            if (namespace.equals(((NSDictionary) item).objectForKey("ns").toJavaObject())) {
                ((NSDictionary) item).put("enabled", false);
            }
        }
        changePolicy("com.maas360.entitlement", "Entitlements", entitlements);
    }

    /** Broadcasts an event to the managed apps, as the agent does when its state changes. */
    public void sendEvent(Event event) {
        for (String app : agent.setting("apps").split(",")) {
            Intent intent = new Intent("MAAS360_BROADCAST_ACTION").setPackage(app.trim());
            intent.putExtra("MAAS360_BROADCAST_EVENT", event.ordinal());
            agent.app.sendBroadcast(intent);
        }
    }

    /**
     * The user signs in at the agent: the single sign-on session starts anew and the managed apps
     * are told to check the container's lock.
     */
    public void signIn() {
        agent.lastSsoTime = System.currentTimeMillis();
        sendEvent(Event.CONTAINER_SSO_LOCK_UPDATE);
    }

    /**
     * Binds the chat app's remote service from the agent's process and sends one command. String
     * and byte[] arguments are encrypted with the shared secret (hex text for strings), as the app
     * decrypts them. Returns the reply, or null when the app gave no command binder.
     */
    public Map<String, String> command(String action, Bundle arguments) throws GeneralSecurityException, RemoteException {
        String secret = agent.secretOf(agent.app.getPackageName());
        Bundle encrypted = new Bundle();
        for (String key : arguments.keySet()) {
            Object value = arguments.get(key);
            if (value instanceof String) {
                encrypted.putString(key, hex(aes(secret, ((String) value).getBytes(StandardCharsets.UTF_8))));
            } else if (value instanceof byte[]) {
                encrypted.putByteArray(key, aes(secret, (byte[]) value));
            } else if (value instanceof Boolean) {
                encrypted.putBoolean(key, (Boolean) value);
            }
        }
        Bundle bindArgs = new Bundle();
        bindArgs.putInt("requires_activation", 0);
        Intent bind = new Intent().setClassName(agent.app, ChatRemoteServiceImpl.class.getName())
                .putExtra("chat_command_bundle", bindArgs);
        int caller = Binder.getCallingUid();
        ShadowBinder.setCallingUid(AGENT_UID);
        try {
            IBinder binder = Robolectric.buildService(ChatRemoteServiceImpl.class, bind).create().get().onBind(bind);
            if (binder.queryLocalInterface(CHAT_DESCRIPTOR) == null) {
                return null;
            }
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken(CHAT_DESCRIPTOR);
                data.writeString(action);
                data.writeInt(1);
                encrypted.writeToParcel(data, 0);
                binder.transact(1, data, reply, 0);
                reply.readException();
                Map<String, String> result = new HashMap<>();
                reply.readMap(result, getClass().getClassLoader());
                return result;
            } finally {
                data.recycle();
                reply.recycle();
            }
        } finally {
            ShadowBinder.setCallingUid(caller);
        }
    }

    private static byte[] aes(String secret, byte[] plain) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "AES"));
        return cipher.doFinal(plain);
    }

    private static String hex(byte[] bytes) {
        StringBuilder out = new StringBuilder();
        for (byte b : bytes) {
            out.append(String.format("%02x", b));
        }
        return out.toString();
    }
}
