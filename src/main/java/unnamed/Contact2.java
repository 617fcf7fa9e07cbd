/*
 * Moves contact rows between the app's content provider and plain objects: toContentValues builds
 * a row for writing, fromCursor reads one back, and the static methods wrap single lookups,
 * inserts and updates, batch operations and bulk deletes through the application's
 * ContentResolver. saveContact works as an upsert: it looks the contact up with findByChatUserId,
 * then either inserts or hands off to updateContact while carrying over the stored isMyContact
 * flag. Each database call catches exceptions and logs them instead of throwing, so a caller sees
 * failure only as a null result or an unchanged table.
 */
package unnamed;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.zalrenex.maas360.android.securechat.MaaS360SecureChatApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * Row model for the contacts table. Ids are lowercased by ChatPolicyHelper.toLowerCaseSafe on every write
 * and lookup, while name and presence are stored as given.
 */
public class Contact2 {
    private static final String logTag = Contact2.class.getSimpleName();

    private String chatUserId;
    private String emailId;
    private String presence;
    private String name;
    /**
     * Flag column kept as an int; the four-argument and no-argument constructors both leave it at
     * 0.
     */
    private int isMyContact;

    public Contact2(String chatUserId, String emailId, String presence, String name) {
        this.chatUserId = chatUserId;
        this.emailId = emailId;
        this.presence = presence;
        this.name = name;
        isMyContact = 0;
    }

    public Contact2(String chatUserId, String emailId, String presence, String name, int isMyContact) {
        this.chatUserId = chatUserId;
        this.emailId = emailId;
        this.presence = presence;
        this.name = name;
        this.isMyContact = isMyContact;
    }

    /**
     * Used by fromCursor, which fills the fields directly after construction.
     */
    public Contact2() {
    }

    public String getChatUserId() {
        return chatUserId;
    }

    public String getEmailId() {
        return emailId;
    }

    public String getPresence() {
        return presence;
    }

    public String getName() {
        return name;
    }

    public int getIsMyContact() {
        return isMyContact;
    }

    /**
     * Reads the row at the cursor's current position, so the caller must move the cursor first;
     * the column names must match the keys written by toContentValues.
     */
    public static Contact2 fromCursor(Cursor cursor) {
        Contact2 contact = new Contact2();
        contact.chatUserId = cursor.getString(cursor.getColumnIndex("chatUserId"));
        contact.emailId = cursor.getString(cursor.getColumnIndex("emailId"));
        contact.name = cursor.getString(cursor.getColumnIndex("name"));
        contact.presence = cursor.getString(cursor.getColumnIndex("presence"));
        contact.isMyContact = cursor.getInt(cursor.getColumnIndex("isMyContact"));
        return contact;
    }

    /**
     * Keys here are the same columns fromCursor reads, so a new column needs adding in both
     * places; name and presence go in unchanged, nulls included.
     */
    public static ContentValues toContentValues(Contact2 contact) {
        ContentValues values = new ContentValues();
        values.put("chatUserId", ChatPolicyHelper.toLowerCaseSafe(contact.getChatUserId()));
        values.put("emailId", ChatPolicyHelper.toLowerCaseSafe(contact.getEmailId()));
        values.put("name", contact.getName());
        values.put("presence", contact.getPresence());
        values.put("isMyContact", contact.getIsMyContact());
        return values;
    }

    /**
     * Returns the first matching row, or null both when no row exists and when the query throws.
     * Because the id is lowercased, "Bob@X" and "bob@x" reach the same row.
     */
    public static Contact2 findByChatUserId(String chatUserId) {
        Cursor cursor = null;
        Contact2 contacts = null;

        try {
            String selection = null;
            String[] selectionArgs = null;
            String sortOrder = null;


            // The id travels in the item URI path, so selection, arguments and sort order stay
            // null.
            cursor = MaaS360SecureChatApplication.getInstance().getContentResolver()
                    .query(ContactTable.getContactUri(ChatPolicyHelper.toLowerCaseSafe(chatUserId)), null, selection, selectionArgs, sortOrder);
            if (cursor != null && cursor.moveToFirst()) {
                contacts = fromCursor(cursor);
            }
        } catch (Exception ex) {
            FileLogger.error(logTag, ex, "Exception while fetching contact details");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return contacts;
    }

    /**
     * The values must hold chatUserId as a String, since it is cast for the lookup.
     */
    public static void saveContact(ContentValues values) {
        if (values != null) {
            // A failed lookup also returns null, so an error here leads to the insert branch.
            Contact2 contact = findByChatUserId((String) values.get("chatUserId"));
            Context context = MaaS360SecureChatApplication.getInstance();
            try {
                //Contact is not present, insert a new record
                if (contact == null) {
                    Uri uri = context.getContentResolver().insert(ContactTable.contentUri, values);
                    if (uri != null) {
                        FileLogger.debug(logTag, "Inserting contact successful");
                    } else {
                        FileLogger.debug(logTag, "Inserting contact failed");
                    }
                } else {
                    // Overwrites any incoming flag with the stored one, so saving an existing
                    // contact never changes isMyContact; only a new row takes the flag from
                    // values.
                    values.put("isMyContact", contact.getIsMyContact());
                    updateContact(contact.getChatUserId(), values);
                }
            } catch (Exception ex) {
                FileLogger.error(logTag, ex, "Inserting/updating contact in db failed");
            }
        }
    }

    /**
     * Mutates the caller's values: an empty or null name key is removed, so for example name ""
     * leaves the stored name as it was while presence and the other keys are still written.
     */
    public static void updateContact(String contactId, ContentValues values) {
        if (values != null) {
            try {
                //An empty name does not overwrite the stored one
                if (TextUtils.isEmpty(values.getAsString("name"))) {
                    values.remove("name");
                }
                Uri uri = ContactTable.getContactUri(ChatPolicyHelper.toLowerCaseSafe(contactId));
                // update returns a row count; only -1 is logged as failure.
                int updateId = MaaS360SecureChatApplication.getInstance().getContentResolver().update(uri, values, null, null);
                if (updateId != -1) {
                    FileLogger.debug(logTag, "Updating contact successful");
                } else {
                    FileLogger.debug(logTag, "Updating contact failed");
                }
            } catch (Exception ex) {
                FileLogger.error(logTag, ex, "updating contact in db failed");
            }
        }
    }

    /**
     * A null where clause makes the provider delete every row of the contacts table.
     */
    public static void deleteAll() {
        FileLogger.debug(logTag, " Deleting all contacts from db");
        try {
            MaaS360SecureChatApplication.getInstance().getContentResolver().delete(ContactTable.contentUri, null, null);
        } catch (Exception ex) {
            FileLogger.error(logTag, ex, "Exception while deleting contacts");
        }
    }

    /**
     * The selection skips rows already "Offline", so only rows whose presence actually changes are
     * updated; the write goes through the presence URI rather than contentUri.
     */
    public static void markAllOffline() {
        ContentValues values = new ContentValues();
        values.put("presence", "Offline");
        String selection = "presence != ?";
        String[] selectionArgs = {"Offline"};
        FileLogger.debug(logTag, "Updating all contacts presence to offline");
        try {
            MaaS360SecureChatApplication.getInstance().getContentResolver().update(ContactTable.getPresenceUri(),
                    values, selection, selectionArgs);
        } catch (Exception ex) {
            FileLogger.error(logTag, ex, "Exception while marking contacts offline ");
        }
    }

    /**
     * Returns null when the cursor is null or the query throws, and an empty list when nothing
     * matches. If an exception happens partway through the loop, the rows read so far are
     * returned.
     */
    public static List<Contact2> queryContacts(String selection, String[] selectionArgs, String sortOrder) {
        List<Contact2> contacts = null;
        Cursor cursor = null;
        try {
            cursor = MaaS360SecureChatApplication.getInstance().getContentResolver()
                    .query(ContactTable.contentUri, null, selection, selectionArgs, sortOrder);

            if (cursor != null) {
                contacts = new ArrayList<Contact2>();
                while (cursor.moveToNext()) {
                    contacts.add(fromCursor(cursor));
                }
            }
        } catch (Exception ex) {
            FileLogger.error(logTag, ex, "Exception while fetching contact details");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return contacts;
    }

    /**
     * contacts must not be null, because size() is called outside the try. Unlike saveContact, the
     * isMyContact value from each object is written as-is, while empty names are dropped as in
     * updateContact.
     */
    public static void updateContacts(List<Contact2> contacts) {
        ArrayList<ContentProviderOperation> updateOps = new ArrayList<ContentProviderOperation>();
        FileLogger.debug(logTag, "Updating : " + contacts.size() + " contacts");
        for (Contact2 contact : contacts) {
            ContentValues values = Contact2.toContentValues(contact);
            if (TextUtils.isEmpty(contact.getName())) {
                values.remove("name");
            }
            updateOps.add(ContentProviderOperation
                    .newUpdate(ContactTable.getContactUri(ChatPolicyHelper.toLowerCaseSafe(contact.getChatUserId())))
                    .withValues(values).build());
        }

        // All operations go to the provider in one applyBatch call; any exception is logged and
        // the method returns without retrying.
        try {
            MaaS360SecureChatApplication.getInstance().getContentResolver()
                    .applyBatch("com.example.securechat.provider", updateOps);
        } catch (Exception ex) {
            FileLogger.error(logTag, ex, "Exception while updating contacts - batch operation for contacts");
        }
    }

    /**
     * No lookup is done first, unlike saveContact, so each contact is sent as a plain insert.
     */
    public static void insertContacts(List<Contact2> contacts) {
        ArrayList<ContentProviderOperation> updateOps = new ArrayList<ContentProviderOperation>();
        FileLogger.debug(logTag, "Inserting : " + contacts.size() + " contacts");
        for (Contact2 contact : contacts) {
            updateOps.add(ContentProviderOperation.newInsert(ContactTable.contentUri)
                    .withValues(Contact2.toContentValues(contact)).build());
        }

        try {
            MaaS360SecureChatApplication.getInstance().getContentResolver()
                    .applyBatch("com.example.securechat.provider", updateOps);
        } catch (Exception ex) {
            FileLogger.error(logTag, ex, "Exception while inserting contacts - batch operation for contacts");
        }
    }

    /**
     * Only id, email and name are compared, case-sensitively on the raw fields, so two objects
     * differing only in presence or isMyContact are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Contact2 contact = (Contact2) o;

        if (chatUserId != null ? !chatUserId.equals(contact.chatUserId) : contact.chatUserId != null)
            return false;
        if (emailId != null ? !emailId.equals(contact.emailId) : contact.emailId != null)
            return false;
        if (name != null ? !name.equals(contact.name) : contact.name != null) return false;

        return true;
    }

    /**
     * Uses the same three fields as equals with the usual multiplier 31; a null field adds 0, so
     * an object with all three null hashes to 0.
     */
    @Override
    public int hashCode() {
        int result = chatUserId != null ? chatUserId.hashCode() : 0;
        result = 31 * result + (emailId != null ? emailId.hashCode() : 0);
        result = 31 * result + (name != null ? name.hashCode() : 0);
        return result;
    }


}
