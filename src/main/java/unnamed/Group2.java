/*
 * Maps a group row (string id, integer type, name) between database cursors and ContentValues, and
 * wraps the group content provider with static helpers to look up, list, bulk insert, bulk update,
 * bulk delete and clear groups. fromCursor and toContentValues use the same three column names, so
 * a row read by queryGroups can be written back unchanged through updateGroups or insertGroups.
 * Each helper reaches the provider through the application's ContentResolver and logs, rather than
 * rethrows, any exception from that provider call.
 */
package unnamed;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.database.Cursor;

import com.zalrenex.maas360.android.securechat.MaaS360SecureChatApplication;

import java.util.ArrayList;
import java.util.List;

public class Group2 {

    private static final String LOG_TAG = Group2.class
            .getSimpleName();
    /**
     * Group identifier kept in the id column; it is separate from the provider's _id row key that
     * fetchGroupId looks up by.
     */
    private String id;

    private int type;

    private String name;


    public Group2(String id, int type, String name) {
        this.id = id;
        this.type = type;
        this.name = name;
    }

    /**
     * Leaves every field at its default (null, 0, null); fromCursor fills them in directly.
     */
    public Group2() { }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    /**
     * Reads the three columns from the row the cursor already points at and neither moves nor
     * closes the cursor, so the caller positions it first and closes it afterwards.
     */
    public static Group2 fromCursor(Cursor cursor) {
        Group2 group = new Group2();
        group.id = cursor.getString(cursor.getColumnIndex("id"));
        group.type = cursor.getInt(cursor.getColumnIndex("type"));
        group.name = cursor.getString(cursor.getColumnIndex("name"));
        return group;

    }

    /**
     * Produces exactly the id, type and name columns that fromCursor reads, so a round trip keeps
     * all three values; insertGroups and updateGroups both build their operations from it.
     */
    public static ContentValues toContentValues(Group2 group) {
        ContentValues values = new ContentValues();

        values.put("id", group.getId());
        values.put("type", group.getType());
        values.put("name", group.getName());
        return values;
    }


    /**
     * Used to fetch group id for the given db identifier.
     * Returns an empty string if nothing was found.
     */
    public static String fetchGroupId(int identifier) {
        Cursor cursor = null;
        // Starts empty so that a missing row, a null cursor and a caught exception all return an
        // empty string rather than null.
        String id = "";
        try {
            // Selects by the provider's _id key, e.g. identifier 7 gives selection _id=? with
            // argument "7", and the result is that row's id column, not its _id.
            cursor = MaaS360SecureChatApplication.getInstance().getContentResolver()
                    .query(GroupTable.contentUri,
                            null,
                            "_id=?",
                            new String [] {String.valueOf(identifier)},
                            null);

            // moveToFirst is false on an empty result, which leaves id empty.
            if(cursor != null && cursor.moveToFirst()) {
                id = cursor.getString(cursor.getColumnIndex("id"));
            }

        } catch (Exception ex) {
            FileLogger.error(LOG_TAG, ex, "Exception while fetching group Id");
        } finally {
            // Closing in finally releases the cursor even when the query or the read throws.
            if(cursor != null) {
                cursor.close();
            }
        }
        return id;
    }

    /**
     * API To Fetch the list of groups from the database
     * @return List<Group2> returns list of groups. Null otherwise
     */
    public static List<Group2> queryGroups(String selection, String[] selectionArgs,
                                           String sortOrder) {
        Cursor cursor = null;
        // Stays null when the resolver returns no cursor or the query throws; an empty list
        // instead means the query ran and matched no rows.
        List<Group2> groups = null;

        try {
            cursor = MaaS360SecureChatApplication.getInstance().getContentResolver()
                    .query(GroupTable.contentUri,
                            null,
                            selection,
                            selectionArgs,
                            sortOrder
                            );

            if (cursor != null) {
                groups = new ArrayList<Group2>();
                // The cursor starts before the first row, so moveToNext visits every matching row
                // in the requested sort order.
                while (cursor.moveToNext()) {
                    groups.add(Group2.fromCursor(cursor));
                }
            }
        } catch (Exception ex) {
            FileLogger.error(LOG_TAG, ex, "Exception while fetching groups details");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return groups;

    }

    /**
     * API to update group details
     */
    public static void updateGroups(List<Group2> groups) {
        // Operations are collected first and applied as one batch, so the whole list goes to the
        // provider in a single call; an empty list applies an empty batch.
        ArrayList<ContentProviderOperation> contentProviderOperations = new ArrayList<ContentProviderOperation>();
        // groups is dereferenced here, outside the try, so it must be non-null.
        FileLogger.info(LOG_TAG, "Updating : " + groups.size() + " groups");

        for (Group2 group : groups) {
            // Each update targets the row addressed by the group's id and rewrites its id, type
            // and name.
            ContentProviderOperation op = ContentProviderOperation
                    .newUpdate(GroupTable.getGroupUri(group.getId()))
                    .withValues(Group2.toContentValues(group))
                    .build();

            contentProviderOperations.add(op);
        }

        try {
            // Any exception from applyBatch is logged and swallowed, so the method returns
            // normally whether or not the rows changed.
            MaaS360SecureChatApplication
                    .getInstance()
                    .getContentResolver()
                    .applyBatch("com.example.securechat.provider",
                            contentProviderOperations);
        } catch (Exception ex) {
            FileLogger.error(LOG_TAG, ex, "Exception while updating groups - batch operation for Groups");
        }
    }

    /**
     * API To insert group details to database
     */
    public static void insertGroups(List<Group2> groups) {
        ArrayList<ContentProviderOperation> contentProviderOperations = new ArrayList<ContentProviderOperation>();
        FileLogger.info(LOG_TAG, "Inserting : " + groups.size() + " groups");

        for (Group2 group : groups) {
            // Inserts go to the table URI rather than a per-id URI, since the row is being
            // created.
            ContentProviderOperation op = ContentProviderOperation
                    .newInsert(GroupTable.contentUri)
                    .withValues(Group2.toContentValues(group))
                    .build();

            contentProviderOperations.add(op);
        }

        try {
            MaaS360SecureChatApplication
                    .getInstance()
                    .getContentResolver()
                    .applyBatch("com.example.securechat.provider",
                            contentProviderOperations);
        } catch (Exception ex) {
            FileLogger.error(LOG_TAG, ex, "Exception while inserting groups - batch operation for Groups");
        }
    }

    /**
     * API to delete group details
     */
    public static void deleteGroups(List<Group2> groups) {
        ArrayList<ContentProviderOperation> contentProviderOperations = new ArrayList<ContentProviderOperation>();
        FileLogger.info(LOG_TAG, "Deleting : " + groups.size() + " groups");

        for (Group2 group : groups) {
            // A delete needs only the id-based URI; each group's type and name are not used.
            ContentProviderOperation op = ContentProviderOperation
                    .newDelete(GroupTable.getGroupUri(group.getId()))
                    .build();

            contentProviderOperations.add(op);
        }

        try {
            MaaS360SecureChatApplication
                    .getInstance()
                    .getContentResolver()
                    .applyBatch("com.example.securechat.provider",
                            contentProviderOperations);
        } catch (Exception ex) {
            FileLogger.error(LOG_TAG, ex, "Exception while deleting groups - batch operation for Groups");
        }
    }


    public static void deleteAllGroups() {
        FileLogger.info(LOG_TAG, " Deleting all group data from db");

        try {
            // Null selection and arguments apply no filter, so every row at the group table URI is
            // removed.
            MaaS360SecureChatApplication
                    .getInstance()
                    .getContentResolver()
                    .delete(GroupTable.contentUri,
                            null,
                            null);
        } catch (Exception ex) {
            FileLogger.error(LOG_TAG, ex, "Exception while deleteing group data");
        }
    }

}
