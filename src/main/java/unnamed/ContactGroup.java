/*
 * Keeps membership links between a group id and a contact chat id in the contact-group table, one
 * row per pair. toContentValues builds a row, saveContactGroup and insertContactGroups add rows,
 * queryContactChatIds and queryGroupIds read a single column back from rows matching a
 * caller-supplied filter, and the delete methods remove rows by filter, by exact pair, or all at
 * once. Only the contact chat id is lowercased on write and in pair deletes; the group id is
 * stored and matched as given. Errors are caught and logged, so failures show as a null list or
 * unchanged rows.
 */
package unnamed;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.zalrenex.maas360.android.securechat.MaaS360SecureChatApplication;

import java.util.ArrayList;
import java.util.List;

public class ContactGroup {
    private static final String logTag = ContactGroup.class.getSimpleName();

    private String groupId;
    private String contactChatId;

    public ContactGroup(String groupId, String contactChatId) {
        this.groupId = groupId;
        this.contactChatId = contactChatId;
    }

    public ContactGroup() {
    }

    public String getGroupId() {
        return groupId;
    }

    public String getContactChatId() {
        return contactChatId;
    }

    /**
     * Lowercases the chat id so rows match Contact2 ids, which are stored lowercased too; groupId
     * is kept as given.
     */
    public static ContentValues toContentValues(ContactGroup contactGroup) {
        ContentValues values = new ContentValues();
        values.put("groupId", contactGroup.getGroupId());
        values.put("contactChatId", ChatPolicyHelper.toLowerCaseSafe(contactGroup.getContactChatId()));

        return values;
    }

    /**
     * Inserts without checking for an existing row, unlike Contact2.saveContact, so saving the
     * same pair twice sends two inserts.
     */
    public static void saveContactGroup(ContentValues values) {
        if (values != null) {
            Context context = MaaS360SecureChatApplication.getInstance();
            try {
                Uri uri = context.getContentResolver().insert(ContactGroupTable.contentUri, values);
                if (uri != null) {
                    FileLogger.debug(logTag, "Inserting contact-group successful");
                } else {
                    FileLogger.debug(logTag, "Inserting contact-group failed");
                }
            } catch (Exception ex) {
                FileLogger.error(logTag, ex, "Inserting contact group in db failed");
            }
        }
    }

    /**
     * The second parameter is passed in the selectionArgs position of query, so it supplies values
     * for the ? placeholders in selection, while the projection stays null. Returns null on a null
     * cursor or exception, an empty list when nothing matches.
     */
    public static List<String> queryContactChatIds(String selection, String[] projection, String sortOrder) {
        FileLogger.debug(logTag, "getting contact chat ids for the group");
        List<String> contactIds = null;
        Cursor cursor = null;
        try {
            cursor = MaaS360SecureChatApplication.getInstance().getContentResolver()
                    .query(ContactGroupTable.contentUri, null, selection, projection, sortOrder);
            // Logs the cursor object's string form, not its rows.
            FileLogger.debug(logTag, "data is " + cursor);
            if (cursor != null) {
                contactIds = new ArrayList<String>();
                while (cursor.moveToNext()) {
                    // Only the contactChatId column is read from each row; other columns are
                    // ignored.
                    contactIds.add(cursor.getString(cursor.getColumnIndex("contactChatId")));
                }
                FileLogger.debug(logTag, "contactchatids" + contactIds.size());
            }
        } catch (Exception ex) {
            FileLogger.error(logTag, ex, "Exception while fetching contact chat ids in a group");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return contactIds;
    }

    /**
     * selection must be a full WHERE fragment; selectionArgs fill its ? placeholders. The groupId
     * of each matching row is returned.
     */
    public static List<String> queryGroupIds(String selection, String[] selectionArgs, String sortOrder) {
        FileLogger.debug(logTag, "getting group names for the contact chat ids");
        List<String> groupIds = null;
        Cursor cursor = null;
        try {
            cursor = MaaS360SecureChatApplication.getInstance().getContentResolver()
                    .query(ContactGroupTable.contentUri, null, selection, selectionArgs, sortOrder);
            FileLogger.debug(logTag, "data is " + cursor);
            if (cursor != null) {
                groupIds = new ArrayList<String>();
                while (cursor.moveToNext()) {
                    // An exception mid-loop leaves the ids read so far in the returned list.
                    groupIds.add(cursor.getString(cursor.getColumnIndex("groupId")));
                }
            }
        } catch (Exception e) {
            FileLogger.error(logTag, e, "Exception while fetching group names for contact id");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return groupIds;
    }

    /**
     * A null where deletes every row, the same effect as deleteAllContactGroups.
     */
    public static void deleteGroups(String where, String[] selectionArgs) {
        try {
            MaaS360SecureChatApplication.getInstance().getContentResolver().delete(ContactGroupTable.contentUri, where, selectionArgs);
        } catch (Exception ex) {
            FileLogger.error(logTag, ex, "Exception while deleting group details");
        }
    }

    /**
     * contactGroups must not be null, because size() is called before the try; all inserts go out
     * in one applyBatch call.
     */
    public static void insertContactGroups(List<ContactGroup> contactGroups) {
        ArrayList<ContentProviderOperation> insertOps = new ArrayList<ContentProviderOperation>();
        FileLogger.debug(logTag, "Inserting : " + contactGroups.size() + " contact groups");
        for (ContactGroup contactGroup : contactGroups) {
            insertOps.add(ContentProviderOperation.newInsert(ContactGroupTable.contentUri)
                    .withValues(ContactGroup.toContentValues(contactGroup)).build());
        }

        try {
            MaaS360SecureChatApplication.getInstance().getContentResolver()
                    .applyBatch("com.example.securechat.provider", insertOps);
        } catch (Exception ex) {
            FileLogger.error(logTag, ex, "Exception while inserting contact-group - batch operation for contactgroup");
        }
    }

    /**
     * Each operation deletes only rows matching the exact pair.
     */
    public static void deleteContactGroups(List<ContactGroup> contactGroups) {
        ArrayList<ContentProviderOperation> deleteOps = new ArrayList<ContentProviderOperation>();
        FileLogger.debug(logTag, "Deleting : " + contactGroups.size() + " contact groups");
        for (ContactGroup contactGroup : contactGroups) {
            // The chat id is lowercased to match how toContentValues stored it, so ("g1", "Bob@X")
            // removes the row stored as ("g1", "bob@x"); the group id must match exactly.
            String[] groupIds = new String[]{contactGroup.getGroupId(), ChatPolicyHelper.toLowerCaseSafe(contactGroup.getContactChatId())};
            String selection = "groupId= ? AND contactChatId= ?";
            deleteOps.add(ContentProviderOperation.newDelete(ContactGroupTable.contentUri)
                    .withSelection(selection, groupIds)
                    .build());
        }

        try {
            MaaS360SecureChatApplication.getInstance().getContentResolver()
                    .applyBatch("com.example.securechat.provider", deleteOps);
        } catch (Exception ex) {
            FileLogger.error(logTag, ex, "Exception while deleting contactgroups - batch operation for contactGroups");
        }
    }

    /**
     * Null selection and arguments clear the whole contact-group table.
     */
    public static void deleteAllContactGroups() {
        FileLogger.debug(logTag, " Deleting all contact group data from db");
        try {
            MaaS360SecureChatApplication.getInstance().getContentResolver().delete(ContactGroupTable.contentUri, null, null);
        } catch (Exception ex) {
            FileLogger.error(logTag, ex, "Exception while deleteing contact group data");
        }
    }
}
