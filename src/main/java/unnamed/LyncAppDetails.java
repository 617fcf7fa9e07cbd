/*
 * Holds the set of server resource links for one registered application session, built either from
 * a parsed application resource or from a stored row, and persists them through the
 * application-table content provider. The parsing constructor gathers the self, batch, policies
 * and events links plus the embedded communication, me and people links; toContentValues turns an
 * instance into column values that saveAppDetails inserts, or updates by appId when exactly one
 * row with that appId already exists. getLatest picks the newest row by createdTime, and
 * updateEventsHref rewrites only the events link of that row. Provider exceptions in the static
 * database helpers are logged, not rethrown.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.zalrenex.maas360.android.apppolicy.policy.MaaS360AppPolicy;
import com.zalrenex.maas360.android.securechat.MaaS360SecureChatApplication;
import com.zalrenex.maas360.android.securechat.lync.ucwa.resources.Communication;
import com.zalrenex.maas360.android.securechat.lync.ucwa.resources.Links;
import com.zalrenex.maas360.android.securechat.lync.ucwa.resources.LyncApplication;
import com.zalrenex.maas360.android.securechat.lync.ucwa.resources.Me;
import com.zalrenex.maas360.android.securechat.lync.ucwa.resources.People;

public class LyncAppDetails {
    private static final String LOG_TAG = LyncAppDetails.class
            .getSimpleName();

    /**
     * Filled only by fromCursor from the stored row; toContentValues does not write it.
     */
    private String lastFetchedConversationLogHref;

    /**
     * Taken from appHref through LyncUtils.lastPathSegment; it is the key passed to getAppUri by
     * getByAppId, updateAppDetails and updateEventsHref.
     */
    private String appId;

    /**
     * Ordering key for getLatest; it stays 0 when the parsing constructor gets a null resource,
     * and is -1 from the empty constructor until fromCursor overwrites it.
     */
    private long createdTime;

    /**
     * Holds the constructor argument named autoDiscoverUrl, while the autoDiscoverUrl field itself
     * comes from the chat policy.
     */
    private String appBaseUrl;

    private String appHref;

    private String autoDiscoverUrl;

    private String batchHref;

    private String policiesHref;

    private String eventsHref;

    private String conversationsHref;

    private String joinOnlineMeetingHref;

    private String startMessagingHref;

    private String missedItemsHref;

    private String meHref;

    private String makeMeAvailableHref;

    private String reportMyActivity;

    private String photoHref;

    private String peopleHref;

    private String myContactsHref;

    private String presenceSubsHref;

    private String searchHref;

    private String presenceHref;

    private String communicationHref;

    private String conversationLogs;

    /**
     * Stored as text: the server's conversation-history value, or "Disabled" when that value is
     * null or empty.
     */
    private String conversationHistoryEnabled;

    private String myGroupsHref;

    private String myGroupMembershipsHref;

    /**
     * Filled only by fromCursor; like lastFetchedConversationLogHref it is not part of
     * toContentValues.
     */
    private int conversationLogUrlOffset;

    /**
     * Every field keeps its default when lyncApplication is null; otherwise each link group is
     * read only when its parent resource exists, but inside communication, me and people most
     * sub-links are dereferenced without a null check, so those sub-links must be present.
     */
    public LyncAppDetails(LyncApplication lyncApplication, String autoDiscoverUrl, long createdTime) {
        if (lyncApplication != null) {
            this.createdTime = createdTime;
            // The argument becomes appBaseUrl; the autoDiscoverUrl field is filled from the chat
            // policy's server URL instead.
            this.appBaseUrl = autoDiscoverUrl;
            this.autoDiscoverUrl=  MaaS360AppPolicy.getChatPolicy().getChatServerUrl();
            Links links = lyncApplication.getLinks();

            if (links != null) {
                // The self link is read without a null check, so a links object must carry it.
                appHref = links.getSelf().getHref();
                appId = LyncUtils.lastPathSegment(appHref);

                // Batch, policies and events are optional; when absent their fields stay null.
                if (links.getBatch() != null)
                    batchHref = links.getBatch().getHref();

                if (links.getPolicies() != null)
                    policiesHref = links.getPolicies().getHref();

                if (links.getEvents() != null)
                    eventsHref = links.getEvents().getHref();

                // Built by appending to the self href, e.g. "/apps/a1" becomes
                // "/apps/a1/communication/missedItems".
                missedItemsHref = links.getSelf().getHref()+"/communication/missedItems";
            }

            People people = null;
            Communication communication = null;
            Me me = null;

            // Communication, me and people are read only when the embedded block exists; otherwise
            // all three stay null and their links are skipped.
            if (lyncApplication.getEmbeddedResource() != null) {
                communication = lyncApplication.getEmbeddedResource().getCommunication();
                me = lyncApplication.getEmbeddedResource().getMe();
                people = lyncApplication.getEmbeddedResource().getPeople();
            }

            if (communication != null) {
                conversationsHref = communication.getLinks().getConversations().getHref();
                startMessagingHref = communication.getLinks().getStartMessaging().getHref();
                joinOnlineMeetingHref = communication.getLinks().getJoinOnlineMeeting().getHref();
                communicationHref = communication.getLinks().getSelf().getHref();
                // An empty or missing history value is stored as "Disabled", so this field is
                // non-null whenever communication is present.
                if (!TextUtils.isEmpty(communication.getConversationHistory())){
                    conversationHistoryEnabled = communication.getConversationHistory();
                } else{
                    conversationHistoryEnabled = "Disabled";
                }
                // The conversation-logs link is optional and conversationLogs stays null without
                // it.
                if (communication.getLinks().getConversationLogs() != null)
                    conversationLogs = communication.getLinks().getConversationLogs().getHref();
            }

            if (me != null) {

                // These locals start as empty strings, so absent makeMeAvailable, presence or
                // reportMyActivity links are saved as "" rather than null, unlike the optional
                // links above.
                String makeMeAvailableHref = "";
                String presenceHref = "";
                String reportMyActivity = "";

                if (me.getLinks().getMakeMeAvailable() != null)
                    makeMeAvailableHref = lyncApplication.getEmbeddedResource().
                            getMe().getLinks().getMakeMeAvailable().
                            getHref();

                if (me.getLinks().getPresence() != null) {
                    presenceHref = lyncApplication.getEmbeddedResource().
                            getMe().getLinks().getPresence().
                            getHref();

                }

                if (me.getLinks().getReportMyActivity() != null)
                    reportMyActivity = lyncApplication.getEmbeddedResource().
                            getMe().getLinks().getReportMyActivity().
                            getHref();

                this.makeMeAvailableHref = makeMeAvailableHref;
                this.presenceHref = presenceHref;
                this.reportMyActivity = reportMyActivity;

                // Self and photo links are read unconditionally once me is present.
                meHref = me.getLinks().getSelf().getHref();
                photoHref = me.getLinks().getPhoto().getHref();
            }

            // Every people sub-link used here is dereferenced directly, including the
            // group-memberships link whose revision is read below.
            if (people != null) {
                presenceSubsHref = people.getLinks().getPresenceSubscriptions().getHref();
                myContactsHref = people.getLinks().getMyContacts().getHref();
                searchHref = people.getLinks().getSearch().getHref();
                peopleHref = people.getLinks().getSelf().getHref();
                myGroupsHref = people.getLinks().getMyGroups().getHref();

                // The revision is compared case-insensitively against "2"; any other, empty or
                // null revision leaves myGroupMembershipsHref null.
                String myGroupsReversion = people.getLinks().getMyGroupMemberships().getRevision();

                // Group memberships are only used for revision 2
                if (!TextUtils.isEmpty(myGroupsReversion) && myGroupsReversion.equalsIgnoreCase("2")){
                    myGroupMembershipsHref = people.getLinks().getMyGroupMemberships().getHref();
                }
            }

        }
    }

    /**
     * Used by fromCursor; createdTime is -1 until a row's value replaces it.
     */
    public LyncAppDetails() {
        createdTime = -1L;
    }


    /**
     * Reads every stored column, including lastFetchedConversationLogHref and
     * conversationLogUrlOffset, from the current row; the history value lives in the
     * isConversationHistoryEnabled column. The cursor is neither moved nor closed.
     */
    public static LyncAppDetails fromCursor(Cursor cursor) {
        LyncAppDetails details = new LyncAppDetails();
        details.appId = cursor.getString(cursor.getColumnIndex("appId"));
        details.createdTime = cursor.getLong(cursor.getColumnIndex("createdTime"));
        details.appBaseUrl = cursor.getString(cursor.getColumnIndex("appBaseUrl"));
        details.appHref = cursor.getString(cursor.getColumnIndex("appHref"));
        details.autoDiscoverUrl = cursor.getString(cursor.getColumnIndex("autoDiscoverUrl"));
        details.batchHref = cursor.getString(cursor.getColumnIndex("batchHref"));
        details.policiesHref = cursor.getString(cursor.getColumnIndex("policiesHref"));
        details.conversationsHref = cursor.getString(cursor.getColumnIndex("conversationsHref"));
        details.eventsHref = cursor.getString(cursor.getColumnIndex("eventsHref"));
        details.startMessagingHref = cursor.getString(cursor.getColumnIndex("startMessagingHref"));
        details.joinOnlineMeetingHref = cursor.getString(cursor.getColumnIndex("joinOnlineMeetingHref"));

        details.missedItemsHref = cursor.getString(cursor.getColumnIndex("missedItemsHref"));
        details.meHref = cursor.getString(cursor.getColumnIndex("meHref"));
        details.makeMeAvailableHref = cursor.getString(cursor.getColumnIndex("makeMeAvailableHref"));
        details.photoHref = cursor.getString(cursor.getColumnIndex("photoHref"));
        details.presenceSubsHref = cursor.getString(cursor.getColumnIndex("presenceSubsHref"));
        details.myContactsHref = cursor.getString(cursor.getColumnIndex("myContactsHref"));
        details.searchHref = cursor.getString(cursor.getColumnIndex("searchHref"));
        details.presenceHref = cursor.getString(cursor.getColumnIndex("presenceHref"));
        details.reportMyActivity = cursor.getString(cursor.getColumnIndex("reportMyActivity"));
        details.peopleHref = cursor.getString(cursor.getColumnIndex("peopleHref"));
        details.communicationHref = cursor.getString(cursor.getColumnIndex("communicationHref"));
        details.conversationLogs = cursor.getString(cursor.getColumnIndex("conversationLogs"));
        details.conversationHistoryEnabled = cursor.getString(cursor.getColumnIndex("isConversationHistoryEnabled"));
        details.lastFetchedConversationLogHref = cursor.getString(cursor.getColumnIndex("lastFetchedConversationLogHref"));
        details.myGroupsHref = cursor.getString(cursor.getColumnIndex("myGroupsHref"));
        details.conversationLogUrlOffset = cursor.getInt(cursor.getColumnIndex("conversationLogUrlOffset"));
        details.myGroupMembershipsHref = cursor.getString(cursor.getColumnIndex("myGroupMembershipsHref"));
        return details;

    }

    /**
     * Writes every column that fromCursor reads except lastFetchedConversationLogHref and
     * conversationLogUrlOffset, so these values carry nothing for those two columns; the
     * reportMyActivity column comes from getReportMyActivity2.
     */
    public static ContentValues toContentValues(LyncAppDetails lyncAppDetails) {
        ContentValues values = new ContentValues();
        values.put("appId", lyncAppDetails.getAppId());
        values.put("appBaseUrl", lyncAppDetails.getAppBaseUrl());
        values.put("appHref", lyncAppDetails.getAppHref());
        values.put("batchHref", lyncAppDetails.getBatchHref());
        values.put("policiesHref", lyncAppDetails.getPoliciesHref());
        values.put("eventsHref", lyncAppDetails.getEventsHref());
        values.put("autoDiscoverUrl", lyncAppDetails.getAutoDiscoverUrl());
        values.put("makeMeAvailableHref", lyncAppDetails.getMakeMeAvailableHref());
        values.put("presenceSubsHref", lyncAppDetails.getPresenceSubsHref());
        values.put("createdTime", lyncAppDetails.getCreatedTime());
        values.put("startMessagingHref", lyncAppDetails.getStartMessagingHref());
        values.put("joinOnlineMeetingHref", lyncAppDetails.getJoinOnlineMeetingHref());
        values.put("missedItemsHref", lyncAppDetails.getMissedItemsHref());
        values.put("meHref", lyncAppDetails.getMeHref());
        values.put("photoHref", lyncAppDetails.getPhotoHref());
        values.put("myContactsHref", lyncAppDetails.getMyContactsHref());
        values.put("searchHref", lyncAppDetails.getSearchHref());
        values.put("conversationsHref", lyncAppDetails.getConversationsHref());
        values.put("presenceHref", lyncAppDetails.getPresenceHref());
        values.put("reportMyActivity", lyncAppDetails.getReportMyActivity2());
        values.put("peopleHref", lyncAppDetails.getPeopleHref());
        values.put("communicationHref", lyncAppDetails.getCommunicationHref());
        values.put("conversationLogs", lyncAppDetails.getConversationLogs());
        values.put("isConversationHistoryEnabled", lyncAppDetails.getConversationHistoryEnabled());
        values.put("myGroupsHref", lyncAppDetails.getMyGroupsHref());
        values.put("myGroupMembershipsHref", lyncAppDetails.getMyGroupMembershipsHref());

        return values;
    }

    public String getAppId() {
        return appId;
    }

    public long getCreatedTime() {
        return createdTime;
    }

    public String getAppBaseUrl() {
        return appBaseUrl;
    }

    public String getAppHref() {
        return appHref;
    }

    public String getBatchHref() {
        return batchHref;
    }

    public String getPoliciesHref() {
        return policiesHref;
    }

    public String getEventsHref() {
        return eventsHref;
    }

    public String getConversationsHref() {
        return conversationsHref;
    }

    public String getStartMessagingHref() {
        return startMessagingHref;
    }

    public String getJoinOnlineMeetingHref() {
        return joinOnlineMeetingHref;
    }

    public String getMissedItemsHref() {
        return missedItemsHref;
    }

    public String getMeHref() {
        return meHref;
    }

    public String getMakeMeAvailableHref() {
        return makeMeAvailableHref;
    }

    public String getPhotoHref() {
        return photoHref;
    }

    public String getPresenceSubsHref() {
        return presenceSubsHref;
    }

    public String getMyContactsHref() {
        return myContactsHref;
    }

    public String getSearchHref() {
        return searchHref;
    }

    public String getPresenceHref() {
        return presenceHref;
    }

    public String getReportMyActivity2() {
        return reportMyActivity;
    }

    public String getPeopleHref() {
        return peopleHref;
    }

    public String getAutoDiscoverUrl() {
        return autoDiscoverUrl;
    }

    public String getCommunicationHref() {
        return communicationHref;
    }

    public String getConversationLogs() {
        return conversationLogs;
    }

    public String getConversationHistoryEnabled() {
        return conversationHistoryEnabled;
    }

    public String getLastFetchedConversationLogHref() {
        return lastFetchedConversationLogHref;
    }

    /**
     * Only this link can be replaced after construction; the change reaches the database only when
     * the instance goes through toContentValues and is saved.
     */
    public void setMakeMeAvailableHref(String makeMeAvailableHref) {
        this.makeMeAvailableHref = makeMeAvailableHref;
    }

    public String getMyGroupsHref() {
        return myGroupsHref;
    }

    public int getConversationLogUrlOffset() {
        return conversationLogUrlOffset;
    }

    public String getMyGroupMembershipsHref() {
        return myGroupMembershipsHref;
    }

    /**
     * Save lync  app details to db
     */
    public static void saveAppDetails(ContentValues contentValues) {
        if (contentValues == null) {
            FileLogger.info(LOG_TAG, "Empty lync app details while attempting to save in db");
            return;
        }

        // A null result covers no matching row, several rows, a null cursor or a failed query, and
        // in each of those cases the values are inserted as a new row.
        LyncAppDetails appDetails = getByAppId((String)contentValues.get("appId"));

        Context context = MaaS360SecureChatApplication.getInstance();
        try {
            if (appDetails == null) { // Insert for the first time
                // insert returns the new row's URI, or null when the provider did not add one;
                // either outcome is only logged.
                Uri uri = context.getContentResolver().insert(LyncApplicationTable.contentUri, contentValues);
                if (uri != null) {
                    FileLogger.info(LOG_TAG, "Inserting app details successful");
                } else {
                    FileLogger.info(LOG_TAG, "Inserting app details failed");
                }
            } else {
                // An existing row is overwritten by its appId through updateAppDetails, which does
                // its own logging and exception handling.
                updateAppDetails(contentValues, appDetails.getAppId());
            }
        } catch (Exception ex) {
            FileLogger.error(LOG_TAG, ex, "Exception while saving lync app details in db");
        }

    }


    /**
     * Get the latest appDetails
     */
    public static LyncAppDetails getLatest() {

        LyncAppDetails appDetails = null;
        Cursor cursor = null;

        try {
            // Sorting by createdTime descending puts the newest row first, e.g. rows with
            // createdTime 100 and 200 yield the 200 row.
            cursor = MaaS360SecureChatApplication.getInstance().getContentResolver().query(LyncApplicationTable.contentUri,
                    null,
                    null,
                    null,
                    "createdTime DESC " );
            // An empty table or a null cursor leaves the result null.
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                appDetails = LyncAppDetails.fromCursor(cursor);
            }
        } catch (Exception ex) {
            FileLogger.error(LOG_TAG, ex, "Exception while fetching app details");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return appDetails;
    }

    /**
     * Get app details by appId
     */
    public static LyncAppDetails getByAppId(String appId) {

        LyncAppDetails appDetails = null;
        Cursor cursor = null;

        try {
            cursor = MaaS360SecureChatApplication.getInstance().getContentResolver().query(LyncApplicationTable.getAppUri(appId),
                    null,
                    null,
                    null,
                    null);
            // Exactly one row is required; zero or several rows, like a null cursor, return null.
            if (cursor != null && cursor.getCount() == 1) {
                cursor.moveToFirst();
                appDetails = LyncAppDetails.fromCursor(cursor);
            } else {
                FileLogger.info(LOG_TAG, "Either cursor null , or more than one records found for given app Id while querying data");
            }
        } catch (Exception ex) {
            FileLogger.error(LOG_TAG, ex, "Exception while fetching app details");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return appDetails;
    }


    /**
     * Update events href
     */
    public static int updateEventsHref(String eventsUrl) {
        // Stays -1 when there is no latest row or when the update throws before a count is
        // assigned.
        int updatedRows = -1;

        // Get the latest app details entries
        LyncAppDetails appDetails = LyncAppDetails.getLatest();

        if(appDetails != null) {

            try {
                ContentValues contentValues = new ContentValues();
                // Only the events column is in the values, so the rest of that row is left out of
                // the update.
                contentValues.put("eventsHref", eventsUrl);


                Context context = MaaS360SecureChatApplication.getInstance();
                // Targets the newest row through its appId; the count the resolver returns is
                // passed back to the caller.
                updatedRows = context.getContentResolver().update(LyncApplicationTable.getAppUri(appDetails.getAppId()),
                        contentValues,
                        null,
                        null);

                if (updatedRows != -1) {
                    FileLogger.info(LOG_TAG, "Updating event url href in db successful to : ", eventsUrl);
                } else {
                    FileLogger.info(LOG_TAG, "Updating event url href in db failed to : ", eventsUrl);
                }
            } catch (Exception ex) {
                FileLogger.error(LOG_TAG, ex, "Exception while updating event url");
            }
        }
        return updatedRows;
    }


    /**
     * Null selection removes every row at the application table URI, so getLatest returns null
     * until saveAppDetails inserts again.
     */
    public static void deleteAll() {
        FileLogger.info(LOG_TAG, " Deleting all lync app entries from db");

        try {
            MaaS360SecureChatApplication
                    .getInstance()
                    .getContentResolver()
                    .delete(LyncApplicationTable.contentUri,
                            null,
                            null);
        } catch (Exception ex) {
            FileLogger.error(LOG_TAG, ex, "Exception while deleteing app entries");
        }
    }


    /**
     * API used to update app details in db based on appId
     */
    public static void updateAppDetails(ContentValues contentValues, String appId) {
        // Null values return early without touching the provider.
        if (contentValues == null) {
            FileLogger.info(LOG_TAG, "Empty lync app details while attempting to update in db");
            return;
        }

        Context context = MaaS360SecureChatApplication.getInstance();
        try {
            // The row is addressed by the appId in the URI, so no selection or arguments are
            // passed.
            Uri uri = LyncApplicationTable.getAppUri(appId);
            int result = context.getContentResolver().update(uri, contentValues, null, null);
            if (result != -1) {
                FileLogger.info(LOG_TAG, "Updating app details successful");
            } else {
                FileLogger.info(LOG_TAG, "Updating app details failed");
            }
        } catch (Exception ex) {
            FileLogger.error(LOG_TAG, ex, "Exception while saving lync app details in db");
        }
    }
}
