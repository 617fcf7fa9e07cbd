/*
 * Stand-in for the device-management agent app: its content provider
 * (com.zalrenex.maas360.android.control.dao.provider.firstpartyappdataprovider), which hands the
 * managed apps their start-up data, policy files, policy encryption info and entitlements, and takes
 * the status updates they write.
 */
package host.agent;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Binder;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import java.io.FileNotFoundException;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AgentDataProvider extends ContentProvider {

    private static final String TAG = "AgentStandIn";
    private static final String[] COLUMNS = {"START_UP_DATA_KEY", "START_UP_DATA_VALUE"};

    ManagementAgent agent;

    @Override
    public boolean onCreate() {
        return true;
    }

    /** Whether the calling app is one the agent manages; other callers get nothing. */
    private boolean callerManaged() {
        String[] packages = getContext().getPackageManager().getPackagesForUid(Binder.getCallingUid());
        return packages != null && packages.length > 0 && agent.manages(packages[0]);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(COLUMNS);
        if (!callerManaged()) {
            return cursor;
        }
        switch (uri.getLastPathSegment()) {
            case "CHAT_START_UP_DATA":
                if (!agent.flag("chat.provisioned")) {
                    break;
                }
                for (Map.Entry<String, String> row : chatStartUpData().entrySet()) {
                    cursor.addRow(new Object[] {row.getKey(), row.getValue()});
                }
                break;
            case "USER_PROFILE_DAO_SEGMENT":
                Map<String, String> profile = new LinkedHashMap<>();
                profile.put("persona_policy_CRC", agent.personaPolicyCrc());
                profile.put("authEntitlements", agent.entitlementsJson());
                List<String> keys = selectionArgs == null ? null : Arrays.asList(selectionArgs);
                for (Map.Entry<String, String> row : profile.entrySet()) {
                    if (keys == null || keys.contains(row.getKey())) {
                        cursor.addRow(new Object[] {row.getKey(), row.getValue()});
                    }
                }
                break;
            case "PERSONA_POLICY_ENCRYPTION_INFO_SEGMENT":
                cursor.addRow(new Object[] {"PERSONA_POLICY_ENCRYPTION_INFO", agent.personaEncryptionBlob()});
                break;
            default:
                // No MDM policy: the agent has only the persona policy.
                break;
        }
        return cursor;
    }

    private Map<String, String> chatStartUpData() {
        Map<String, String> data = new LinkedHashMap<>();
        data.put("SECURE_DB_KEY", agent.setting("chat.dbKey").isEmpty() ? "empty_secure_db_key"
                : agent.setting("chat.dbKey"));
        data.put("SECURE_CHAT_USERNAME", agent.setting("user.name"));
        data.put("SECURE_CHAT_DOMAIN", agent.setting("user.domain"));
        if (!agent.setting("user.workplacePassword").isEmpty()) {
            data.put("SECURE_CHAT_STARTUP_DATA_0", agent.setting("user.workplacePassword"));
        }
        data.put("SECURE_CHAT_STARTUP_DATA_1", agent.setting("chat.gcmSenderId"));
        data.put("MAAS_APP_LOG_LEVEL", agent.setting("logLevel"));
        return data;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        if (callerManaged() && "persona_policy".equals(uri.getLastPathSegment())) {
            return ParcelFileDescriptor.open(agent.personaPolicyFile(), ParcelFileDescriptor.MODE_READ_ONLY);
        }
        throw new FileNotFoundException(uri.toString());
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        if (!callerManaged()) {
            return 0;
        }
        switch (uri.getLastPathSegment()) {
            case "chatConfigurationStatusUpdated":
                agent.chatConfigurationStatus = values.getAsInteger("chatConfigurationStatus");
                Log.i(TAG, "Chat configuration status " + agent.chatConfigurationStatus);
                return 1;
            case "workplaceAccountUpdatedInChat":
                Log.i(TAG, "Workplace account updated in chat");
                return 1;
            default:
                return 0;
        }
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }
}
