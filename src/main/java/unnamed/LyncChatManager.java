package unnamed;

import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Process;
import android.os.SystemClock;
import android.text.TextUtils;

import com.zalrenex.maas360.android.apppolicy.policy.MaaS360AppPolicy;
import com.zalrenex.maas360.android.securechat.MaaS360SecureChatApplication;
import com.zalrenex.maas360.android.securechat.gcm.ChatGCMNotificationsService;
import com.zalrenex.maas360.android.securechat.lync.ucwa.apis.CustomRetrofitHttpUrlConnectionClient;
import com.zalrenex.maas360.android.securechat.lync.ucwa.apis.IMaaS360SecureChatUCWAAPIInterface;
import com.zalrenex.maas360.android.securechat.lync.ucwa.apis.UCWAErrorHandler;
import com.zalrenex.maas360.android.securechat.lync.ucwa.apis.UCWARequestInterceptor;
import com.zalrenex.maas360.android.securechat.lync.ucwa.resources.ApplicationCreationBody;
import com.zalrenex.maas360.android.securechat.lync.ucwa.resources.AvailabilityResource;
import com.zalrenex.maas360.android.securechat.lync.ucwa.resources.BatchRequestBody;
import com.zalrenex.maas360.android.securechat.lync.ucwa.resources.Communication;
import com.zalrenex.maas360.android.securechat.lync.ucwa.resources.Contact;
import com.zalrenex.maas360.android.securechat.lync.ucwa.resources.ContactEmbeddedResource;
import com.zalrenex.maas360.android.securechat.lync.ucwa.resources.ContactList;
import com.zalrenex.maas360.android.securechat.lync.ucwa.resources.ContactPresence;
import com.zalrenex.maas360.android.securechat.lync.ucwa.resources.Conversation;
import com.zalrenex.maas360.android.securechat.lync.ucwa.resources.ConversationAttendees;
import com.zalrenex.maas360.android.securechat.lync.ucwa.resources.ConversationInvitation;
import com.zalrenex.maas360.android.securechat.lync.ucwa.resources.ConversationLogDetails;
import com.zalrenex.maas360.android.securechat.lync.ucwa.resources.ConversationLogTranscript;
import com.zalrenex.maas360.android.securechat.lync.ucwa.resources.ConversationLogs;
import com.zalrenex.maas360.android.securechat.lync.ucwa.resources.DefaultGroup;
import com.zalrenex.maas360.android.securechat.lync.ucwa.resources.DistributionGroup;
import com.zalrenex.maas360.android.securechat.lync.ucwa.resources.GetUserResource;
import com.zalrenex.maas360.android.securechat.lync.ucwa.resources.Group;
import com.zalrenex.maas360.android.securechat.lync.ucwa.resources.Groups;
import com.zalrenex.maas360.android.securechat.lync.ucwa.resources.GroupsEmbeddedResource;
import com.zalrenex.maas360.android.securechat.lync.ucwa.resources.GroupsType;
import com.zalrenex.maas360.android.securechat.lync.ucwa.resources.LyncApplication;
import com.zalrenex.maas360.android.securechat.lync.ucwa.resources.LyncAuthToken;
import com.zalrenex.maas360.android.securechat.lync.ucwa.resources.Me;
import com.zalrenex.maas360.android.securechat.lync.ucwa.resources.Message;
import com.zalrenex.maas360.android.securechat.lync.ucwa.resources.Messaging;
import com.zalrenex.maas360.android.securechat.lync.ucwa.resources.MessagingInvitationBody;
import com.zalrenex.maas360.android.securechat.lync.ucwa.resources.MissedConversations;
import com.zalrenex.maas360.android.securechat.lync.ucwa.resources.MissedItems;
import com.zalrenex.maas360.android.securechat.lync.ucwa.resources.MyGroupMemberships;
import com.zalrenex.maas360.android.securechat.lync.ucwa.resources.OnlineMeeting;
import com.zalrenex.maas360.android.securechat.lync.ucwa.resources.Participant;
import com.zalrenex.maas360.android.securechat.lync.ucwa.resources.PinnedGroup;
import com.zalrenex.maas360.android.securechat.lync.ucwa.resources.PresenceSubscription;
import com.zalrenex.maas360.android.securechat.lync.ucwa.resources.PresenceSubscriptionBody;
import com.zalrenex.maas360.android.securechat.lync.ucwa.resources.SearchResource;
import com.zalrenex.maas360.android.securechat.lync.ucwa.resources.SupportedModalitiesResource;
import com.zalrenex.maas360.android.securechat.services.EventHandlerService;
import com.zalrenex.maas360.android.securechat.services.LyncEventHandler;
import com.zalrenex.maas360.android.securechat.services.NetworkHelperService;
import com.zalrenex.maas360.android.securechat.services.outgoingmsgservice.OutgoingMessageService;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.google.gson.Gson;

import retrofit.RestAdapter;
import retrofit.client.Response;
import retrofit.mime.MimeUtil;
import retrofit.mime.TypedInput;
import retrofit.mime.TypedString;

public class LyncChatManager implements ChatDataProvider {

    private static final String TAG = LyncChatManager.class.getSimpleName();
    RestAdapter restAdapter;

    /**
     * Replaced on every buildApi call, so each request goes to the endpoint and carries the token
     * of the most recent buildApi or setupApi call, including one made inside shouldRetry while a
     * caller's request was failing.
     */
    IMaaS360SecureChatUCWAAPIInterface ucwaApi;
    /**
     * Handed to every adapter buildApi creates, so its values outlive each adapter. buildApi only
     * resets authorization and, when given a non-empty type, content type; accept and minimum
     * resource version stay at whatever the last caller set, e.g. multipart/batching after
     * setBatchHeaders until another method calls setAccept.
     */
    UCWARequestInterceptor requestInterceptor = new UCWARequestInterceptor();
    UCWAErrorHandler errorHandler = new UCWAErrorHandler();
    /**
     * Local store that fetchMyGroups and fetchGroupContacts sync server groups and group members
     * into.
     */
    ChatDataManager contactStore;

    /**
     * Set to SystemClock.elapsedRealtime(), milliseconds since boot, after a successful groups or
     * contacts fetch; being static, it is shared by all instances, including the temporary one
     * updateConversationHistory creates.
     */
    public static long lastFetchTime = 0;
    public static boolean initialized = false;

    /**
     * Each instance gets its own ChatDataManager, interceptor, error handler and api, so separate
     * instances never share header values.
     */
    public LyncChatManager() {
        contactStore = new ChatDataManager();
    }

    /**
     * Makes sure a usable auth token and application endpoint exist, reusing the stored endpoint
     * when a GET on it still succeeds and otherwise authenticating, creating a new endpoint, or
     * both. The bundle fails only when re-authentication fails or createAppEndpoint reports
     * failure; in every other case it ends successful.
     */
    @Override
    public Bundle setupAppSession() {
        Bundle resultbundle = new Bundle();
        resultbundle.putString("INTENT_ACTION_APP_EVENT_NAME", "EVENT_SETUP_APP_SESSION");
        resultbundle.putString("EVENT_STATUS", "EVENT_SUCCESSFUL");
        // setUpNewApp means authenticate again for a new token; didNewAppCreate means create a new
        // endpoint. Outcomes: an empty stored token sets both; a live stored endpoint sets
        // neither; no stored endpoint, ChatLimitException or any other exception set only
        // didNewAppCreate; ChatHeaderException sets both.
        boolean setUpNewApp = false;

        boolean didNewAppCreate = false;
        AccountDetails accountDetails = null;
        try {
            accountDetails = AccountDetails.loadAccount();
            if (TextUtils.isEmpty(accountDetails.getAuthToken())) {
                setUpNewApp = true;
                didNewAppCreate = true;
            }

            if (!setUpNewApp) {
                // An auth token exists, check whether the stored app endpoint is still alive
                LyncAppDetails lyncAppDetails = LyncAppDetails.getLatest();

                if (lyncAppDetails != null) {
                    buildApi(lyncAppDetails.getAppBaseUrl(), accountDetails.getAuthToken(), "application/json");

                    FileLogger.debug(TAG, " Checking if current app end point is alive");
                    // This GET doubles as the liveness check: any failure jumps to the catch
                    // blocks below and leads to a new endpoint.
                    LyncApplication lyncApp = ucwaApi.getApplication(lyncAppDetails.getAppHref());
                    // The fresh resource is stored with the original base url and creation time,
                    // so only its links and embedded data change.
                    lyncAppDetails = new LyncAppDetails(lyncApp,
                            lyncAppDetails.getAppBaseUrl(), lyncAppDetails.getCreatedTime());
                    LyncAppDetails.saveAppDetails(LyncAppDetails.toContentValues(lyncAppDetails));
                    // Runs after the save because updateConversationHistory's requests go through
                    // setupApi, which reads the saved app details.
                    updateConversationHistory(lyncApp, lyncAppDetails.getAppId());
                    FileLogger.debug(TAG, "App end point was alive, updated the new data");
                } else {
                    // No app endpoint stored, a new one has to be created
                    didNewAppCreate = true;
                }

            }
        } catch (ChatLimitException e) {
            // The stored token is kept; only a new endpoint is requested with it.
            didNewAppCreate = true;
        } catch (ChatHeaderException e) {
            // The app token is missing or expired, so a new auth token is fetched as well
            FileLogger.debug(TAG,
                    "Auth failure while getting existing app end point, app token "
                            + "probably not present or expired. will mark for auth token re fetch");
            setUpNewApp = true;
            didNewAppCreate = true;
        } catch (Exception e) {
            didNewAppCreate = true;
        }

        // Stays empty unless authenticate runs; createAppEndpoint then autodiscovers the user url
        // itself.
        String userUrl = "";
        if (setUpNewApp) {
            // Authenticate again to get the token and the user url
            Bundle bundle = authenticate(accountDetails);
            // A bundle with no EVENT_STATUS counts as failed through the default value passed to
            // getString.
            if ("EVENT_FAILED".equals(bundle.getString("EVENT_STATUS", "EVENT_FAILED"))) {
                FileLogger.debug(TAG, "App cannot be setup due to failure of auth request");
                resultbundle.putString("EVENT_STATUS", "EVENT_FAILED");
                return resultbundle;
            } else {
                userUrl = bundle.getString("USER_URL");
            }
        }
        if (didNewAppCreate) {
            // The endpoint status becomes the bundle status, so a valid token with a failed
            // endpoint creation still reports EVENT_FAILED.
            String status = createAppEndpoint(userUrl, 0);
            resultbundle.putString("EVENT_STATUS", status);
        }

        // Kick start fetching of groups and contacts
        if (!"1".equals(ProfileKeyStore.findValue("KEY_FIRST_LOGIN_DONE"))) {
            FileLogger.debug(TAG, "As its not first login, fetching contacts");
            fetchGroupsOnFirstLogin();
        }
        return resultbundle;
    }

    private void fetchGroupsOnFirstLogin() {
        // The key is written right after the service is started, whatever the fetch later returns,
        // so setupAppSession does not start the group fetch again.
        BroadcastSender.startService("EVENT_FETCH_MY_GROUPS", null, NetworkHelperService.class);
        ProfileKeyStore.put("KEY_FIRST_LOGIN_DONE", "1");
    }

    /**
     * Reads the conversation history setting from the application's communication resource and
     * stores the value and the conversation logs link on the app details row. When the server
     * reports Disabled it re-reads the resource, sends a version with history enabled and reads
     * once more; if any of those steps fails, Disabled and an empty link are stored.
     */
    private void updateConversationHistory(LyncApplication app, String appUrl) {

        if (app != null) {
            // Defaults stored when the embedded resource or its communication part is missing.
            String convHistory = "Disabled";
            String convHistoryLink = "";
            FileLogger.debug(TAG, "Checking for conversation history value");
            // Conversation history checks
            if (app.getEmbeddedResource() != null &&
                    app.getEmbeddedResource().getCommunication() != null) {
                Communication communication = app.getEmbeddedResource().getCommunication();

                if (TextUtils.isEmpty(communication.getConversationHistory())) {
                    FileLogger.debug(TAG,
                            "Lync server does not have exchange setup for conversation history");
                    convHistory = "Disabled";
                    convHistoryLink = "";

                } else {
                    FileLogger.debug(TAG, "Lync server supports conversation history");

                    // Only the exact strings Enabled and Disabled are acted on; any other
                    // non-empty value leaves the defaults Disabled and empty link.
                    if ("Enabled".equals(communication.getConversationHistory())) {
                        FileLogger.debug(TAG, "Conversation history already enabled");
                        convHistory = communication.getConversationHistory();

                        if (communication.getLinks().getConversationLogs() != null) {
                            convHistoryLink = communication.getLinks().
                                    getConversationLogs().getHref();
                        }
                    } else if ("Disabled".equals(communication.getConversationHistory())) {
                        FileLogger.debug(TAG,
                                "Conversation history value is disabled, enabling it");

                        // A separate instance with its own interceptor and ucwaApi, so these
                        // requests rebuild that instance's api and leave this instance's adapter
                        // and headers as they were.
                        LyncChatManager lyncChatManager = new LyncChatManager();
                        if (communication.getLinks() != null && communication.getLinks().getSelf() != null) {
                            String communicationUrl = communication.getLinks().getSelf().getHref();
                            // The raw JSON body is kept because
                            // LyncUtils.enableConversationHistory derives the update body from it,
                            // while the parsed copy supplies the etag and self link.
                            String response = lyncChatManager.getCommunication(communicationUrl, 0);
                            if (!TextUtils.isEmpty(response)) {
                                Gson mapper = new Gson();
                                Communication newCommunication = mapper.fromJson(response, Communication.class);
                                // Re-checked on the fresh copy, so no update is sent when the
                                // server no longer reports Disabled.
                                if (newCommunication != null && !TextUtils.isEmpty(newCommunication.getConversationHistory()) &&
                                        "Disabled".equals(newCommunication.getConversationHistory())) {
                                    FileLogger.debug(TAG,
                                            "Making Put request on communication resource to enable conversation history");
                                    // make a put request for setting the conversation history value as enabled
                                    if (lyncChatManager.updateCommunication(newCommunication,
                                            LyncUtils.enableConversationHistory(response), 0)) {
                                        // The stored value comes from this second read rather than
                                        // from what was sent, so it reflects what the server
                                        // accepted.
                                        response = lyncChatManager.getCommunication(communicationUrl, 0);
                                        if (!TextUtils.isEmpty(response)) {
                                            newCommunication = mapper.fromJson(response, Communication.class);

                                            if (newCommunication != null && !TextUtils.
                                                    isEmpty(newCommunication.getConversationHistory())) {
                                                convHistory = newCommunication.getConversationHistory();
                                                if (newCommunication.getLinks().
                                                        getConversationLogs() != null) {
                                                    convHistoryLink = newCommunication.getLinks().
                                                            getConversationLogs().getHref();
                                                }
                                            }

                                        }

                                    }
                                }
                            }

                        }

                    }
                }
            }

            // Written for every non-null app, so a failure anywhere above stores Disabled with an
            // empty link, replacing any earlier value on that row.
            ContentValues values = new ContentValues();
            values.put("isConversationHistoryEnabled", convHistory);
            values.put("conversationLogs", convHistoryLink);
            // Both callers pass getAppId() as appUrl, and that value selects the row to update.
            LyncAppDetails.updateAppDetails(values, appUrl);

        }

    }

    /**
     * Brings the stored endpoint into use: makeMeAvailable when the app details still carry its
     * href, otherwise a reportMyActivity keep-alive, then EventHandlerService and
     * OutgoingMessageService are started. With no stored app details it runs setupAppSession
     * instead and returns the bundle it began with, EVENT_SUCCESSFUL, without starting the
     * services; with no account it does nothing.
     */
    @Override
    public Bundle setupCurrentSession(int retryCount) {

        Bundle resultbundle = new Bundle();
        resultbundle.putString("INTENT_ACTION_APP_EVENT_NAME", "EVENT_SETUP_CURRENT_SESSION");
        resultbundle.putString("EVENT_STATUS", "EVENT_SUCCESSFUL");
        LyncAppDetails lyncAppDetails = LyncAppDetails.getLatest();

        AccountDetails accountDetails = AccountDetails.loadAccount();

        if (lyncAppDetails == null) {
            FileLogger.debug(TAG,
                    "App details null when setting up current session, "
                            + "will try to setup app session first");
            setupAppSession();
        } else if (accountDetails != null) {
            try {
                String accTypeStr = "application/json";
                buildApi(lyncAppDetails.getAppBaseUrl(), accountDetails.getAuthToken(), accTypeStr);

                // A non-empty href means makeMeAvailable has not yet succeeded for this endpoint;
                // clearing and saving it after success sends later calls down the keep-alive
                // branch.
                if (!TextUtils.isEmpty(lyncAppDetails.getMakeMeAvailableHref())) {

                    FileLogger.debug(TAG, "doing make me available call so that we can start getting events");
                    SupportedModalitiesResource requestBody = new SupportedModalitiesResource(new String[]{
                            "Messaging"});
                    ucwaApi.makeMeAvailable(lyncAppDetails.getMakeMeAvailableHref(), requestBody);
                    // on success make it empty
                    lyncAppDetails.setMakeMeAvailableHref("");
                    LyncAppDetails.saveAppDetails(LyncAppDetails.toContentValues(lyncAppDetails));
                    FileLogger.debug(TAG, "makeMeAvailable succeeded");
                    // A null presence makes setPresence use the stored account presence, and it
                    // sends nothing when that value is Offline.
                    setPresence((String) null, 0);
                } else {

                    String reportHref = lyncAppDetails.getReportMyActivity2();
                    if (TextUtils.isEmpty(reportHref)) {
                        // Fallback when no reportMyActivity link was stored, e.g. app href "/a/1"
                        // gives "/a/1/me/reportMyActivity".
                        reportHref = lyncAppDetails.getAppHref() + "/me/reportMyActivity";
                    }

                    FileLogger.debug(TAG,
                            "Doing report my activity call, to keep app endpoint alive");

                    ucwaApi.reportMyActivity(reportHref);
                    FileLogger.debug(TAG, "reportMyActivity succeeded");

                }

                // Start the event handler and outgoing message services
                MaaS360SecureChatApplication appContext = MaaS360SecureChatApplication.getInstance();

                // Reached only after the server call succeeded; an exception skips both service
                // starts.
                Intent eventHandlerService = new Intent(
                        appContext,
                        EventHandlerService.class);
                appContext.startService(eventHandlerService);

                Intent outgoingMessageService = new Intent(
                        appContext,
                        OutgoingMessageService.class
                );
                appContext.startService(outgoingMessageService);
            } catch (Exception e) {
                if (shouldRetry(e, retryCount)) {
                    FileLogger.debug(TAG, "Retrying setting current session ");
                    // The recursion re-reads app details and account, so an endpoint recreated or
                    // a token refreshed inside shouldRetry is used by the retry.
                    return setupCurrentSession(++retryCount);
                } else {
                    FileLogger.error(TAG, e,
                            " Exception while setting up current session for user");
                    resultbundle.putString("EVENT_STATUS", "EVENT_FAILED");
                }
            }
        }
        return resultbundle;
    }

    /**
     * Gets a new access token: autodiscovers the user url, does an unauthenticated GET on it and,
     * when that fails with ChatHeaderException, posts credentials to the login url named in the
     * challenge headers and saves the token with the account. USER_URL is put in the bundle as
     * soon as autodiscovery succeeds, so a failed bundle can still carry it.
     */
    @Override
    public Bundle authenticate(AccountDetails accountDetails) {
        Bundle resultBundle = new Bundle();
        resultBundle.putString("INTENT_ACTION_APP_EVENT_NAME", "EVENT_DO_AUTH");
        resultBundle.putString("EVENT_STATUS", "EVENT_SUCCESSFUL");

        // Nothing is sent without a stored password; makeUserOffline with signOut empties the
        // password, so after sign-out this returns EVENT_FAILED until a non-empty password is
        // stored again.
        if (accountDetails == null || TextUtils.isEmpty(accountDetails.getPassword())) {
            FileLogger.warn(TAG,
                    "Account object does not have credentials present, sending back failure for this auth request");
            resultBundle.putString("EVENT_STATUS", "EVENT_FAILED");
            return resultBundle;
        }

        try {
            String userUrl = autoDiscoverUserUrl();
            if (TextUtils.isEmpty(userUrl)) {
                FileLogger.warn(TAG,
                        "User web service URL null, returning failure for auth");
                resultBundle.putString("EVENT_STATUS", "EVENT_FAILED");
            } else {
                resultBundle.putString("USER_URL", userUrl);
                buildApi(userUrl, null, "application/json");
                FileLogger.debug(TAG, "Doing get on user resource");
                // If this GET succeeds without authorization, no token is requested, the stored
                // account is left unchanged and the result is still successful.
                final GetUserResource getUserResource = ucwaApi.getUser("");

                FileLogger.debug(TAG, "Get user resource successful with url ",
                        getUserResource
                                .getLinks()
                                .getApplications()
                                .getHref());
            }
        } catch (ChatHeaderException e) {
            // The server asks for authentication, fetch an auth token from the url it names
            try {
                String loginUrlUsedForGettingAuthToken = LyncUtils.extractHrefFromAuthHeader(e.getHeaders());
                StringBuffer urlBuffer = new StringBuffer();
                String loginPath = "";
                if (!TextUtils.isEmpty(loginUrlUsedForGettingAuthToken)) {
                    URL url = new URL(loginUrlUsedForGettingAuthToken);
                    urlBuffer.append(url.getProtocol())
                            .append("://").append(url.getHost());
                    loginPath = url.getPath();
                }
                // Form-urlencoded content type and no authorization for the token request.
                buildApi(urlBuffer.toString(), null,
                        "application/x-www-form-urlencoded");
                // Set only after a token request succeeds, so the saved account holds the
                // credentials that actually worked, the account's own or those from the startup
                // data.
                String username = null;
                String domain = null;
                String password = null;
                LyncAuthToken authTokenDetails = null;
                try {
                    FileLogger.debug(TAG, "fetching auth token");
                    // Grant type "password" with the domain-qualified username from
                    // getQualifiedUsername.
                    authTokenDetails = ucwaApi.requestAuthToken(
                            loginPath, "password",
                            accountDetails.getQualifiedUsername(),
                            accountDetails.getPassword());

                    username = accountDetails.getUsername();
                    domain = accountDetails.getDomain();
                    password = accountDetails.getPassword();

                } catch (Exception authTokenfetchException) {
                    FileLogger.error(TAG, authTokenfetchException,
                            "Auth token fetch failed, due to invalid credentials");
                    // See if workplace credentials were used for setting up the account
                    if (MaaS360AppPolicy.getChatPolicy()
                            .shouldAuthenticateUsingWorkplaceAccount()) {
                        FileLogger.debug(TAG,
                                "Chat is configured to user workplace account, hence " +
                                        "reading the workplace credentials once again and trying" +
                                        " authentication with them");
                        MaaS360SecureChatApplication appContext = MaaS360SecureChatApplication.getInstance();
                        Map<String, String> configKeys = ChatProviderHelper.getStartUpData(appContext);
                        if (configKeys != null && configKeys.size() > 0) {
                            username = configKeys.get("SECURE_CHAT_USERNAME");
                            domain = configKeys.get("SECURE_CHAT_DOMAIN");
                            password = configKeys.get("SECURE_CHAT_STARTUP_DATA_0");

                            // A failure of this second request is not caught here and reaches the
                            // catch below, which clears credentials and prompts the user.
                            authTokenDetails = ucwaApi.requestAuthToken(
                                    loginPath, "password",
                                    AccountDetails.qualifyUsername(username, domain), password);
                        } else {
                            FileLogger.debug(TAG,
                                    "got empty startup data , throwing the exception so that we prompt user");
                            // Rethrowing hands the original failure to the catch below, with the
                            // same clearing and prompting as a failed second attempt.
                            throw authTokenfetchException;
                        }
                    } else {
                        FileLogger.debug(TAG,
                                "Workplace account not enabled , throwing the exception so that we prompt user");
                        throw authTokenfetchException;
                    }
                }

                // A response without an access token fails here without clearing credentials or
                // prompting.
                if (authTokenDetails == null
                        || TextUtils.isEmpty(authTokenDetails.getAccessToken())) {
                    FileLogger.error(TAG, "Auth token cannot be fetched");
                    resultBundle.putString("EVENT_STATUS", "EVENT_FAILED");
                    return resultBundle;
                }
                FileLogger.debug(TAG,
                        "Auth token fetch successful, saving account info in db");
                // The stored token is the type and access token joined by one space, e.g. type
                // "Bearer" and token "abc" give "Bearer abc", the value buildApi later sets as
                // authorization.
                StringBuffer tokenBuffer = new StringBuffer();
                tokenBuffer.append(authTokenDetails.getTokenType()).append(" ")
                        .append(authTokenDetails.getAccessToken());
                // Expiry and fetch time are new; presence, settings, display name and chat id are
                // carried over from the previous account object.
                accountDetails = new AccountDetails(username, domain, password,
                        tokenBuffer.toString(), authTokenDetails.getExpiresIn(),
                        System.currentTimeMillis(),
                        accountDetails.getPresence(),
                        accountDetails.getSettings(),
                        accountDetails.getDisplayName(),
                        accountDetails.getChatUserId());
                AccountDetails.saveAccount(AccountDetails.toContentValues(accountDetails));

            } catch (Exception e1) {
                FileLogger.error(TAG, e1,
                        "Exception occurred while fetching auth token, prompting user");
                resultBundle.putString("EVENT_STATUS", "EVENT_FAILED");

                // An interrupted request keeps the stored credentials and is reported as
                // REQUEST_INTERRUPTED; any other failure here clears them and prompts with the
                // invalid credentials message.
                if (e1 instanceof ChatAbortException) {
                    resultBundle.putString("FAILURE_REASON", "REQUEST_INTERRUPTED");
                } else {
                    AccountDetails.clearCredentials();
                    UiUtils.promptCredentials(
                            accountDetails,
                            MaaS360SecureChatApplication.getInstance()
                                    .getString(StringIds.auth_failed_invalid_creds),
                            true);
                }

                return resultBundle;
            }
        } catch (Exception e) {
            FileLogger.error(TAG, e, "Exception occurred while fetching auth token");
            resultBundle.putString("EVENT_STATUS", "EVENT_FAILED");
            // Failures outside the token exchange, such as autodiscovery or a first GET failing
            // with anything but ChatHeaderException, only mark the bundle failed;
            // ChatWrapperException, which autoDiscoverUserUrl rethrows, also goes to
            // handleUntrustedCertificate and is reported as SSL_ERROR.
            if (e instanceof ChatAbortException) {
                resultBundle.putString("FAILURE_REASON", "REQUEST_INTERRUPTED");
            } else if (e instanceof ChatWrapperException) {
                resultBundle.putString("FAILURE_REASON", "SSL_ERROR");
                ChatWrapperException sslException = (ChatWrapperException) e;
                ChatPolicyHelper.handleUntrustedCertificate(sslException);
            }
        }
        return resultBundle;
    }

    /**
     * Offline deletes the endpoint and marks the account Offline; leaving Offline rebuilds the
     * whole session through makeUserOnline; any other change is a single setPresence call. In that
     * last case the stored presence is written only after the server call succeeds.
     */
    @Override
    public Bundle updatePresence(String p0) {
        Bundle resultbundle = new Bundle();
        resultbundle.putString("INTENT_ACTION_APP_EVENT_NAME", "EVENT_UPDATE_PRESENCE");
        resultbundle.putString("EVENT_STATUS", "EVENT_FAILED");
        FileLogger.debug(TAG, "Attempting update of presence to : ", p0);

        boolean result = false;
        if ("Offline".equals(p0)) {
            // we are supposed to make user offline
            result = makeUserOffline(0, false);
            if (result) {
                resultbundle.putString("EVENT_STATUS", "EVENT_SUCCESSFUL");
            }

        } else {
            // The stored value that makeUserOffline with signOut false sets to Offline.
            if ("Offline".equals(AccountDetails.loadAccount().getPresence())) {
                // Coming back online from offline
                result = makeUserOnline(p0);
            } else {
                result = setPresence(p0, 0);
                if (result) {
                    AccountDetails.updatePresence(p0);
                }
            }
            if (result) {
                resultbundle.putString("EVENT_STATUS", "EVENT_SUCCESSFUL");
            }
        }
        return resultbundle;
    }

    /**
     * makeUserOffline returns true on every path that returns, so sign-out goes on to the
     * credentials prompt with no message and reports success even when deleting the endpoint on
     * the server failed.
     */
    @Override
    public Bundle signOut() {
        Bundle resultBundle = new Bundle();
        resultBundle.putString("INTENT_ACTION_APP_EVENT_NAME", "EVENT_SIGN_OUT");
        resultBundle.putString("EVENT_STATUS", "EVENT_FAILED");

        if (makeUserOffline(0, true)) {
            UiUtils.promptCredentials(AccountDetails.loadAccount(), null, false);

            resultBundle.putString("EVENT_STATUS", "EVENT_SUCCESSFUL");
        }
        return resultBundle;
    }

    /**
     * Calls ServerConversation.markMissedAsFailed first, then tries to accept a pending incoming
     * invitation; the bundle reports only the acceptInvite result.
     */
    @Override
    public Bundle sanitizeLocalConversation(long conversationId) {
        Bundle resultBundle = new Bundle();
        ServerConversation.markMissedAsFailed(conversationId);

        resultBundle.putString("INTENT_ACTION_APP_EVENT_NAME", "EVENT_SANITIZE_LOCAL_CONVERSATION");
        resultBundle.putString("EVENT_STATUS", "EVENT_FAILED");

        if (acceptInvite(conversationId, 0)) {
            resultBundle.putString("EVENT_STATUS", "EVENT_SUCCESSFUL");
        }
        return resultBundle;
    }

    @Override
    public Bundle startNewConversation(String userId, String realName) {

        // Lowercased so it matches Contact2 and search result rows, which other paths also store
        // through ChatPolicyHelper.toLowerCaseSafe.
        String remotePartyChatId = ChatPolicyHelper.toLowerCaseSafe(userId);

        Bundle resultbundle = new Bundle();
        resultbundle.putString("INTENT_ACTION_APP_EVENT_NAME", "EVENT_START_NEW_CONVERSATION");
        resultbundle.putString("EVENT_STATUS", "EVENT_FAILED");
        resultbundle.putString("CHAT_USER_ID", remotePartyChatId);
        if (realName != null) {
            resultbundle.putString("CHAT_USER_NAME", realName);
        }

        Long lastInsertedRowId = createLocalConversation(remotePartyChatId, realName);
        // createLocalConversation returns -1 only when LocalConversation.insert does; an existing
        // conversation returns its id and counts as success.
        if (lastInsertedRowId != -1) {
            resultbundle.putString("EVENT_STATUS", "EVENT_SUCCESSFUL");
            resultbundle.putLong("LOCAL_CONVERSATION_ID", lastInsertedRowId);
        }
        return resultbundle;
    }

    /**
     * Replaces the stored search results with at most 10 filtered matches from one server search,
     * then fills in their presence on a background thread, so the call returns before presence
     * arrives. A failed search leaves the previous results in place; a successful one clears them
     * even if no contact passes the filter.
     */
    @Override
    public Bundle searchContacts(String namePhrase) {
        Bundle resultbundle = new Bundle();
        resultbundle.putString("INTENT_ACTION_APP_EVENT_NAME", "EVENT_SEARCH_CONTACTS_ON_SERVER");
        resultbundle.putString("EVENT_STATUS", "EVENT_FAILED");

        final SearchResource contactsResource = searchContactsWithRetry(namePhrase, 0);

        if (contactsResource != null) {

            String myId = AccountDetails.loadAccount().getChatUserId();

            resultbundle.putString("EVENT_STATUS", "EVENT_SUCCESSFUL");

            // delete all the old search results before proceeding
            ContentResolver resolver = MaaS360SecureChatApplication.getInstance()
                    .getContentResolver();
            // The selection "1=1" matches every row, so all earlier results are removed.
            resolver.delete(SearchResultsContract.CONTENT_URI, "1=1", null);

            boolean onePassDone = false;
            // check if the embedded resource exists
            if (contactsResource.getEmbeddedResource().getContact() != null
                    && contactsResource.getEmbeddedResource().getContact().length > 0) {
                Contact[] contacts = contactsResource.getEmbeddedResource().getContact();
                int limitCount = 0;
                int limit = 10;
                for (Contact eachContact : contacts) {
                    String remotePartyChatId = ChatPolicyHelper.toLowerCaseSafe(eachContact.getUri());
                    // skip ourselves and non sip uris
                    if (!myId.equals(remotePartyChatId)
                            && (!remotePartyChatId.contains(":") || remotePartyChatId.startsWith("sip"))) {
                        // Set once any contact is stored, so the presence thread is started only
                        // when there is a row to update.
                        onePassDone = true;
                        ContentValues csr = new ContentValues();
                        csr.put("chatUserId", remotePartyChatId);
                        String name = eachContact.getName();
                        if (TextUtils.isEmpty(name)) {
                            name = LyncUtils.getSipUsername(remotePartyChatId);
                        }
                        csr.put("name", name);

                        if (eachContact.getEmailAddresses() != null
                                && eachContact.getEmailAddresses().length > 0) {
                            // Only the first listed email address is kept, lowercased.
                            String remotePartySmtpId = ChatPolicyHelper
                                    .toLowerCaseSafe(eachContact.getEmailAddresses()[0]);
                            csr.put("emailId", remotePartySmtpId);
                        }

                        ContactSearchResult.saveResult(csr);
                        ++limitCount;

                        // keep at most 10 search results
                        if (limitCount >= limit) {
                            break;
                        }
                    }
                }
                if (onePassDone) {
                    // Fetch the presence of the results in the background
                    final LyncChatManager manager = this;
                    final SearchResource fSearchResource = contactsResource;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Priority is lowered before the batch request so the presence lookup
                            // runs at background priority.
                            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                            manager.updateSearchResultPresence(fSearchResource);
                        }

                    }).start();
                }
            }

            return resultbundle;
        } else {
            return resultbundle;
        }
    }

    /**
     * Fetches presence for the ids in arg0 and writes it to Contact2, only for contacts that are
     * new or whose presence changed; a stored contact keeps its name. An id finds a value only
     * when it matches the path segment the server echoes in the presence link.
     */
    @Override
    public Bundle fetchContactsPresence(List<String> arg0) {
        FileLogger.verbose(TAG, new String[]{"updating the presence of participants"});
        Bundle resultbundle = new Bundle();
        resultbundle.putString("EVENT_STATUS", "EVENT_FAILED");

        Map<String, String> userPresenceMap = fetchPresence(arg0, 0);

        if (userPresenceMap != null) {
            resultbundle.putString("EVENT_STATUS", "EVENT_SUCCESSFUL");

            for (int i = 0; i < arg0.size(); i++) {
                if (userPresenceMap != null && userPresenceMap.get(arg0.get(i)) != null) {
                    Contact2 tempcontact = Contact2.findByChatUserId(LyncUtils.addSipPrefix(arg0.get(i)));
                    // Rows are keyed by the id after addSipPrefix, with the stripSipPrefix form as
                    // the second value; a new contact gets its name from getSipUsername, an
                    // existing one keeps its stored name.
                    Contact2 contact = new Contact2(
                            LyncUtils.addSipPrefix(arg0.get(i)),
                            LyncUtils.stripSipPrefix(arg0.get(i)),
                            userPresenceMap.get(arg0.get(i)),
                            tempcontact == null ? LyncUtils.getSipUsername(arg0.get(i)) : tempcontact.getName());

                    if (tempcontact == null) {
                        Contact2.saveContact(Contact2.toContentValues(contact));
                    } else if (!tempcontact.getPresence().equals(userPresenceMap.get(arg0.get(i)))) {
                        Contact2.saveContact(Contact2.toContentValues(contact));
                    }
                }
            }
        }

        return resultbundle;
    }


    /**
     * Builds one batch GET per id on peopleHref/<id>/presence with the ids used exactly as given,
     * sends them in one request and returns the map from parseBatchPresence, or null when every
     * attempt fails.
     */
    private Map<String, String> fetchPresence(List<String> arg0, int retryCount) {
        FileLogger.verbose(TAG, new String[]{"getting presence info from server"});
        Map<String, String> userPresenceMap = null;
        try {
            setBatchHeaders();
            LyncAppDetails lyncAppDetails = LyncAppDetails.getLatest();
            StringBuffer buffer = new StringBuffer();
            for (String userId : arg0) {
                buffer.append(buildBatchPart(lyncAppDetails.getPeopleHref() + "/"
                                + userId + "/presence",
                        lyncAppDetails.getAppBaseUrl().substring(8)));
            }
            buffer.append(buildBatchEnd());

            BatchRequestBody batchBody = new BatchRequestBody(buffer.toString());

            Response response = ucwaApi.sendBatch(lyncAppDetails.getBatchHref(), batchBody);
            userPresenceMap = parseBatchPresence(response);

        } catch (Exception e) {
            if (shouldRetry(e, retryCount)) {
                FileLogger.verbose(TAG,
                        new String[]{"Retrying batch request to get presence for search results"});
                userPresenceMap = fetchPresence(arg0, ++retryCount);
            } else {
                FileLogger.error(TAG, e,
                        " Exception from batch request for GetPresence for search results ");
            }
        }
        return userPresenceMap;
    }


    /**
     * Walks the same contacts with the same filter and the same 10-row limit as searchContacts, so
     * it updates the rows that searchContacts stored; a row with no presence in the map still gets
     * an update with empty values.
     */
    private void updateSearchResultPresence(SearchResource searchResource) {
        Map<String, String> userPresenceMap = fetchSearchResultPresence(searchResource, 0);
        if (userPresenceMap != null) {
            String myId = AccountDetails.loadAccount().getChatUserId();
            Contact[] contacts = searchResource.getEmbeddedResource().getContact();
            final int limit = 10;
            int limitCount = 0;
            for (Contact eachContact : contacts) {

                ContentValues csr = new ContentValues();
                String remotePartyChatId = ChatPolicyHelper.toLowerCaseSafe(eachContact.getUri());
                if (!myId.equals(remotePartyChatId)
                        && (!remotePartyChatId.contains(":") || remotePartyChatId.startsWith("sip"))) {
                    String remotePartyId = LyncUtils.stripSipPrefix(remotePartyChatId);
                    // Map keys come from the server's presence link, so the id is looked up after
                    // stripSipPrefix, the same form fetchSearchResultPresence put in the request
                    // path.
                    if (userPresenceMap != null && userPresenceMap.get(remotePartyId) != null) {
                        csr.put("presence", userPresenceMap.get(remotePartyId));
                    }
                    ContactSearchResult.updateResult(remotePartyChatId, csr);
                    ++limitCount;
                }

                // only the first 10 search results are stored
                if (limitCount >= limit) {
                    break;
                }

            }
        }
    }

    private SearchResource searchContactsWithRetry(String namePhrase, int retryCount) {
        // Null after all attempts fail; searchContacts then reports EVENT_FAILED and keeps the old
        // rows.
        SearchResource searchResource = null;
        try {
            LyncAppDetails lyncAppDetails = LyncAppDetails.getLatest();

            // Requesting more than the 10 stored leaves room for entries that the filter in
            // searchContacts drops.
            setupApi("application/json");
            // at most 30 results are requested
            searchResource = ucwaApi.searchContacts(lyncAppDetails.getSearchHref(), namePhrase, 30);

        } catch (Exception e) {
            if (shouldRetry(e, retryCount)) {
                FileLogger.debug(TAG, "Retrying search contacts");
                searchResource = searchContactsWithRetry(namePhrase, ++retryCount);
            } else {
                FileLogger.error(TAG, e, " Exception from search contacts");
            }
        }
        return searchResource;
    }

    private Map<String, String> fetchSearchResultPresence(SearchResource searchResource, int retryCount) {
        Map<String, String> userPresenceMap = null;
        try {
            // first check/set the headers correctly
            setBatchHeaders();
            LyncAppDetails lyncAppDetails = LyncAppDetails.getLatest();

            // one presence request per contact in the batch body
            StringBuffer buffer = new StringBuffer();
            // Presence is requested for every returned contact, including ones searchContacts skipped
            // or cut off.
            for (Contact eachContact : searchResource.getEmbeddedResource().getContact()) {

                String remoteUri = eachContact.getUri();
                // The request path uses the uri as returned by the server, not lowercased, after
                // stripSipPrefix.
                String remoteParty = LyncUtils.stripSipPrefix(eachContact.getUri());
                buffer.append(buildBatchPart(lyncAppDetails.getPeopleHref()
                                + "/" + remoteParty + "/presence",
                        lyncAppDetails.getAppBaseUrl().substring(8)));
            }
            buffer.append(buildBatchEnd());

            BatchRequestBody batchBody = new BatchRequestBody(buffer.toString());

            Response response = ucwaApi.sendBatch(lyncAppDetails.getBatchHref(), batchBody);

            userPresenceMap = parseBatchPresence(response);

        } catch (Exception e) {
            if (shouldRetry(e, retryCount)) {
                FileLogger.debug(TAG,
                        "Retrying batch request to get presence for search results");
                userPresenceMap = fetchSearchResultPresence(searchResource, ++retryCount);
            } else {
                FileLogger.error(TAG, e,
                        " Exception from batch request for GetPresence for search results");
            }
        }
        return userPresenceMap;
    }


    // Parses a multipart batch response into a map of remote party id to availability
    private Map<String, String> parseBatchPresence(Response response) {
        // Entries collected before a read or parse error are still returned, since the catch only
        // logs.
        Map<String, String> userPresenceMap = new HashMap<String, String>();

        try {
            TypedInput responseBody = response.getBody();

            String mimeCharset = "UTF-8";

            // Charset from the response's content type, UTF-8 when the type is missing or names
            // none.
            if (responseBody.mimeType() != null) {
                mimeCharset = MimeUtil.parseCharset(responseBody.mimeType(), "UTF-8");
            }
            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(responseBody.in(), mimeCharset));
            int statusCode = 0;
            boolean boundaryFound = false;
            String currentLine = null;
            Gson mapper = new Gson();
            // Line by line: a line starting with "--" opens a part, the HTTP status line sets
            // statusCode, and the first line starting with "{" after a 200 status is parsed as the
            // whole JSON body, so each presence body must sit on a single line.
            while ((currentLine = reader.readLine()) != null) {
                if (currentLine.startsWith("--")) {
                    // start of a part
                    boundaryFound = true;
                } else if (boundaryFound) {
                    if (currentLine.startsWith("HTTP")) {
                        // Characters 9 to 11 of the status line hold the code, e.g. "HTTP/1.1 200
                        // OK" gives 200.
                        statusCode = Integer.parseInt(currentLine.substring(9, 12));
                    }
                    if (statusCode != 0 && statusCode == 200 && currentLine.startsWith("{")) {
                        ContactPresence presence = mapper.fromJson(currentLine, ContactPresence.class);
                        String availability = LyncUtils.normalizePresence(presence.getAvailability());

                        // the remote party id is taken from the self link of the presence
                        if (presence.getLinks() != null && presence.getLinks().getSelf() != null
                                && presence.getLinks().getSelf().getHref() != null) {
                            String href = presence.getLinks().getSelf().getHref();
                            // For an href that begins with "/", split yields an empty first
                            // element, so index 7 is the seventh path segment, e.g.
                            // "/a/b/c/d/e/people/x/presence" gives "x"; hrefs with fewer than
                            // eight elements are skipped.
                            String[] parts = href.split("/");

                            if (parts.length >= 8) {
                                String remotePartyId = parts[7];
                                userPresenceMap.put(remotePartyId, availability);
                            }
                        }

                        // Reset so the next body is accepted only after its own boundary and 200
                        // status line; a non-200 part's body is ignored.
                        statusCode = 0;
                        boundaryFound = false;
                    }
                }
            }

        } catch (Exception e) {
            FileLogger.error(TAG, e, "Exception while processing batch response");
        }

        return userPresenceMap;
    }

    /**
     * Refreshes stored presence for contacts named by server hrefs: the text after "people" minus
     * its first character becomes the id in a batch presence request, e.g. ".../people/abc" gives
     * "abc". An id without "people" throws at parts[1], which shouldRetry logs without retrying.
     */
    public void updateContactPresence(List<String> arg0, int retryCount) {
        FileLogger.debug(TAG, "Updating contact presence in DB on contact updated event");
        try {
            setBatchHeaders();
            LyncAppDetails lyncAppDetails = LyncAppDetails.getLatest();

            StringBuffer buffer = new StringBuffer();
            for (String id : arg0) {
                String[] parts = id.split("people");
                String requiredId = parts[1].substring(1);
                buffer.append(buildBatchPart(lyncAppDetails.getPeopleHref() + "/" + requiredId +
                                "/presence",
                        lyncAppDetails.getAppBaseUrl().substring(8)));
            }
            buffer.append(buildBatchEnd());

            BatchRequestBody batchBody = new BatchRequestBody(buffer.toString());

            Response response = ucwaApi.sendBatch(lyncAppDetails.getBatchHref(), batchBody);
            Map<String, String> userPresenceMap = parseBatchPresence(response);
            Set keys = userPresenceMap.keySet();

            // update contact presence in db
            Iterator i = keys.iterator();
            String key;
            String emailId;
            while (i.hasNext()) {
                ContentValues csr = new ContentValues();
                key = (String) i.next();
                // Contact2 rows are addressed by the id with addSipPrefix applied, the same form
                // fetchContactsPresence uses when it finds and inserts them.
                emailId = LyncUtils.addSipPrefix(key);
                if (userPresenceMap.get(key) != null) {
                    csr.put("presence", userPresenceMap.get(key));
                    Contact2.updateContact(emailId, csr);
                }
            }
        } catch (Exception e) {
            if (shouldRetry(e, retryCount)) {
                FileLogger.debug(TAG,
                        "Retrying batch request to get contact info for updated contacts");
                updateContactPresence(arg0, ++retryCount);
            } else {
                FileLogger.error(TAG, e,
                        " Exception from batch request to get contact info for updated contacts");
            }
        }
    }

    /**
     * Extends a presence subscription. The 11 is the same value sent when subscriptions are
     * created. A thrown failure reaches subscribeConversationsPresence, which then creates a new subscription.
     */
    public String extendPresenceSubscription(String subHref) {
        FileLogger.debug(TAG, "Extending contact presence subscription: ", subHref);
        setupApi("application/x-www-form-urlencoded");
        requestInterceptor.setAccept("application/json");
        PresenceSubscription response = ucwaApi.renewPresenceSubscription(subHref, 11);
        if (response == null) {
            return "EVENT_FAILED";
        } else {
            return "EVENT_SUCCESSFUL";
        }
    }

    /**
     * The boundary in this content type is the same string buildBatchPart and buildBatchEnd write,
     * so the three have to change together; accept stays multipart/batching on the shared
     * interceptor until another method changes it.
     */
    private void setBatchHeaders() {
        setupApi("multipart/batching;boundary=\"6380dbc8-d766-420f-b7d6-5f58595cd0ad\"");
        requestInterceptor.setAccept("multipart/batching");
    }

    /**
     * Wraps one GET as a batch part: boundary line, part headers, then the embedded request, whose
     * Content-Length is its character count. For partUrl "/p" and host "h" the request is 17 + 8 +
     * 28 = 53 characters; the count equals the byte length only while url and host are ASCII.
     */
    private StringBuffer buildBatchPart(String partUrl, String batchServerUrl) {
        StringBuffer body = new StringBuffer();
        body.append("GET " + partUrl + " HTTP/1.1\r\n");
        body.append("Host:" + batchServerUrl + "\r\n");
        body.append("Accept: application/json\r\n\r\n");

        int partLength = body.length();

        // Part header
        StringBuffer bodyPart = new StringBuffer();
        bodyPart.append("\r\n--6380dbc8-d766-420f-b7d6-5f58595cd0ad\r\n");
        bodyPart.append("Content-Type:application/http;msgtype=request\r\n");
        bodyPart.append("Content-Length:" + partLength + "\r\n\r\n");
        bodyPart.append(body);
        return bodyPart;
    }

    /**
     * The closing boundary is the part boundary with a trailing "--" and is appended once, after
     * the last part.
     */
    private StringBuffer buildBatchEnd() {
        StringBuffer bodyPart = new StringBuffer();
        bodyPart.append("\r\n--6380dbc8-d766-420f-b7d6-5f58595cd0ad--\r\n");
        return bodyPart;
    }


    /**
     * Asks the server url from the chat policy for its discovery resource and returns the user
     * link, or null when no url is configured or the request fails. ChatWrapperException is
     * rethrown, where authenticate reports SSL_ERROR and shouldRetry passes it to
     * handleUntrustedCertificate.
     */
    private String autoDiscoverUserUrl() {
        try {
            String serverDetails = MaaS360AppPolicy.getChatPolicy().getChatServerUrl();

            if (!TextUtils.isEmpty(serverDetails)) {
                buildApi(serverDetails, null, "application/json");
                FileLogger.debug(TAG, "Doing auto discover");
                String userUrl = ucwaApi.getAutoDiscover().getLinks().getUser().getHref();
                FileLogger.debug(TAG, "Autodiscover succeeded with user url : " + userUrl);
                return userUrl;
            }

        } catch (Exception e) {
            FileLogger.error(TAG, e, "Exception while doing autodiscover");
            if (e instanceof ChatWrapperException) {
                throw e;
            }
        }
        return null;
    }

    // builds the api interface
    private void buildApi(String endPoint, String authToken, String acceptType) {
        try {
            // A new adapter per call, sharing the interceptor and error handler; the previous
            // ucwaApi is dropped when create succeeds.
            RestAdapter.Builder builder = new RestAdapter.Builder()
                    .setRequestInterceptor(requestInterceptor)
                    .setEndpoint(endPoint)
                    .setErrorHandler(errorHandler)
                    .setClient(new CustomRetrofitHttpUrlConnectionClient());

            restAdapter = builder.build();

            ucwaApi = restAdapter.create(IMaaS360SecureChatUCWAAPIInterface.class);

            // Authorization is replaced on every call: authenticate passes null for its discovery
            // and token requests, and later requests restore the stored token through setupApi.
            requestInterceptor.setAuthorization(authToken);
            // A null or empty acceptType leaves the interceptor's previous content type in place;
            // the value is set as content type, not accept.
            if (acceptType != null && !acceptType.isEmpty()) {
                requestInterceptor.setContentType(acceptType);
            }
        } catch (Exception ex) {
            // A failure is only logged, and ucwaApi may still be the adapter from the previous
            // call.
            FileLogger.error(TAG, ex, " Error while setting up request params");
        }
    }

    /**
     * Sends an availability value to meHref + "/presence"; an empty argument falls back to the
     * stored presence, and Offline returns false without a request. Retries keep the same
     * argument, and nothing is saved locally here.
     */
    public boolean setPresence(String presence, int retryCount) {
        try {

            FileLogger.debug(TAG, "Setting presence of user");
            LyncAppDetails appDetails = LyncAppDetails.getLatest();

            AccountDetails accountDetails = AccountDetails.loadAccount();

            if (TextUtils.isEmpty(presence)) {
                presence = accountDetails.getPresence();
            }
            if ("Offline".equals(presence)) {
                return false;
            } else {
                buildApi(appDetails.getAppBaseUrl(), accountDetails.getAuthToken(), "application/json");

                ucwaApi.setPresence(appDetails.getMeHref() + "/presence",
                        new AvailabilityResource(presence));

                FileLogger.debug(TAG, " Presence successfully set to : ", presence);

                return true;
            }

        } catch (Exception e) {
            if (!shouldRetry(e, retryCount)) {
                FileLogger.error(TAG, e, " Exception while setting presence to : ", presence);
                return false;
            } else {
                FileLogger.debug(TAG, "Retrying presence setup ");
                return setPresence(presence, ++retryCount);
            }

        }
    }

    /**
     * Returns the communication resource's raw body as text, or null when there is no body or
     * every attempt fails; updateConversationHistory both parses this text and derives the update
     * body from it.
     */
    public String getCommunication(String u, int retryCount) {
        String response = null;
        Response getResponse = null;
        try {
            InputStream stream = null;
            setupApi("application/json");

            getResponse = ucwaApi.getCommunication(u);
            if (getResponse != null) {
                if (getResponse.getBody() != null) {
                    stream = getResponse.getBody().in();

                    if (stream != null) {
                        response = StreamUtils.readString(stream);
                        FileLogger.debug(TAG, "response:  " + response);
                    }
                }
            }
            FileLogger.debug(TAG, "Get on communication successful ");

        } catch (Exception e) {
            if (shouldRetry(e, retryCount)) {
                FileLogger.debug(TAG, "Retrying getting communication resource");
                response = getCommunication(u, ++retryCount);
            } else {
                FileLogger.error(TAG, e, " Exception while getting comuunication resource : ");
            }
        }
        return response;

    }

    /**
     * Sends requestBody unchanged to the resource's self link with the resource's etag wrapped in
     * double quotes, e.g. etag abc is sent as "abc". A resource without a self link returns false
     * without a request.
     */
    public boolean updateCommunication(Communication resource, String requestBody, int retryCount) {

        if (resource == null || resource.getLinks() == null
                || resource.getLinks().getSelf() == null) {
            return false;
        }
        try {
            String url = resource.getLinks().getSelf().getHref();
            setupApi("application/json");
            String etag = resource.getEtag();
            ucwaApi.updateCommunication(url, new TypedString(requestBody), "\"" + etag + "\"");
            FileLogger.debug(TAG, "Communication update successful");
            return true;
        } catch (Exception e) {
            if (shouldRetry(e, retryCount)) {
                FileLogger.debug(TAG, "Retrying updating communication resource");
                return updateCommunication(resource, requestBody, ++retryCount);
            } else {
                FileLogger.error(TAG, e, " Exception while updating communication resource : ");
            }
        }
        return false;

    }

    /**
     * Accepts only a conversation stored with status Connecting, direction Incoming and an accept
     * href; anything else returns false without a request.
     */
    public boolean acceptInvite(long p0, int retryCount) {
        ServerConversation conversation = ServerConversation.getServerConversation(
                LocalConversation.getServerConvIdById(p0));
        if (conversation != null &&
                "Connecting".equals(conversation.getStatus()) &&
                "Incoming".equals(conversation.getDirection()) &&
                !TextUtils.isEmpty(conversation.getAcceptConvInviteHref())) {
            try {
                // A null argument makes setupApi fall back to the JSON content type.
                setupApi(null);
                FileLogger.debug(TAG, "Accepting invite");
                ucwaApi.acceptInvitation(conversation.getAcceptConvInviteHref());
                return true;
            } catch (Exception e) {
                if (shouldRetry(e, retryCount)) {
                    FileLogger.debug(TAG, "Retrying Accepting invite");
                    return acceptInvite(p0, ++retryCount);
                } else {
                    FileLogger.error(TAG, e, " Exception while Accepting invite");
                }
            }
        }

        return false;
    }

    /**
     * Makes sure a Contact2 row and a LocalConversation exist for the participant. Names come, in
     * order, from an existing Contact2 row, from a stored search result copied into Contact2, or
     * from realName (getSipUsername when empty) on a new row with presence None. The conversation
     * is found by participant id and reopened, or inserted with type oneOnOne.
     */
    private Long createLocalConversation(String remotePartyChatId, String realName) {

        Contact2 contact = Contact2.findByChatUserId(remotePartyChatId);

        if (contact == null) {
            // Search results may have this contact in the db
            ContactSearchResult contactSearchResult = ContactSearchResult.findByChatUserId(remotePartyChatId);
            if (contactSearchResult != null) {
                // add the search result to the contacts db and use its name
                Contact2.saveContact(ContactSearchResult.toContentValues(contactSearchResult));
                // The caller's realName is replaced by the search result's name, or by an empty
                // string when it has none.
                realName = contactSearchResult.getName() != null ? contactSearchResult.getName() : "";
            } else {
                if (TextUtils.isEmpty(realName)) {
                    realName = LyncUtils.getSipUsername(remotePartyChatId);
                }

                Contact2.saveContact(Contact2.toContentValues((new Contact2(
                        ChatPolicyHelper.toLowerCaseSafe(remotePartyChatId),
                        ChatPolicyHelper.toLowerCaseSafe(LyncUtils.stripSipPrefix(remotePartyChatId)),
                        "None", realName))));
            }
        } else {
            realName = contact.getName() != null ? contact.getName()
                    : LyncUtils.getSipUsername(contact.getChatUserId());
        }

        LocalConversation localConversation = null;

        long lastInsertedRowId;

        // Returns the found id or the inserted row id; an insert that fails gives -1, which
        // startNewConversation reports as failure.
        if ((lastInsertedRowId = LocalConversation.findIdByPartId(remotePartyChatId)) == -1) {
            localConversation = new LocalConversation("", "oneOnOne", realName, remotePartyChatId);

            lastInsertedRowId = LocalConversation.insert(LocalConversation.toContentValues(localConversation));
        } else {
            // reopen the existing conversation
            ContentValues value = new ContentValues();
            // convStatus 0 reopens a conversation that sendMessage may have closed with 1.
            value.put("convStatus", 0);
            LocalConversation.update(lastInsertedRowId, value);
        }

        return lastInsertedRowId;
    }

    /**
     * Same pattern as the other single-resource getters: setupApi with JSON, one GET, recursion
     * while shouldRetry allows, and null after the last failure.
     */
    public Message getMessage(String url, int retryCount) {
        Message response = null;
        try {
            setupApi("application/json");
            response = ucwaApi.getMessage(url);

            FileLogger.debug(TAG, "Get on message successful");

        } catch (Exception e) {
            if (shouldRetry(e, retryCount)) {
                FileLogger.debug(TAG, "Retrying get on message");
                return getMessage(url, ++retryCount);
            } else {
                FileLogger.error(TAG, e, " Exception while doing get on message");
            }
        }

        return response;
    }

    /**
     * Returns null after failures; the api is rebuilt from stored app details and token through
     * setupApi.
     */
    public AvailabilityResource getPresence(String url, int retryCount) {
        AvailabilityResource response = null;
        try {
            setupApi("application/json");
            response = ucwaApi.getPresence(url);
            FileLogger.debug(TAG, "Get on user presence successful");
        } catch (Exception e) {
            if (shouldRetry(e, retryCount)) {
                FileLogger.debug(TAG, "Retrying get on user presence");
                return getPresence(url, ++retryCount);
            } else {
                FileLogger.error(TAG, e, " Exception while doing get on user presence");
            }
        }

        return response;
    }


    /**
     * Follows the getter pattern; null means every attempt failed.
     */
    public ConversationInvitation getMessagingInvitation(String url, int retryCount) {
        ConversationInvitation response = null;

        try {
            setupApi("application/json");
            response = ucwaApi.getConversationInvitation(url);
            FileLogger.debug(TAG, "Get on messaging Invitation successful ");

        } catch (Exception e) {
            if (shouldRetry(e, retryCount)) {
                FileLogger.debug(TAG, "Retrying getting messagingInvitation ");
                return getMessagingInvitation(url, ++retryCount);

            } else {
                FileLogger.error(TAG, e, " Exception while getting messaging invitation : ");
            }
        }

        return response;

    }

    /**
     * Follows the getter pattern; null means every attempt failed.
     */
    public Participant getParticipant(String url, int retryCount) {
        Participant response = null;
        try {
            setupApi("application/json");
            response = ucwaApi.getParticipant(url);

            FileLogger.debug(TAG, "participant info fetch successful");
        } catch (Exception e) {
            if (shouldRetry(e, retryCount)) {
                FileLogger.debug(TAG, "Retrying participant info fetch");
                return getParticipant(url, ++retryCount);
            } else {
                FileLogger.error(TAG, e, " Exception while participant info fetch");
            }
        }
        return response;
    }


    /**
     * Follows the getter pattern; setStartTyping calls ucwaApi.getMessaging directly instead of
     * this method.
     */
    public Messaging getMessaging(String url, int retryCount) {
        Messaging response = null;
        try {
            setupApi("application/json");
            response = ucwaApi.getMessaging(url);
            FileLogger.debug(TAG, "messaging resource fetch successful");
        } catch (Exception e) {
            if (shouldRetry(e, retryCount)) {
                FileLogger.debug(TAG, "Retrying messaging resource fetch");
                return getMessaging(url, ++retryCount);
            } else {
                FileLogger.error(TAG, e, " Exception while messaging resource fetch ");
            }
        }
        return response;
    }

    /**
     * Posts a default-constructed MessagingInvitationBody to the messaging href; failures after
     * the last retry are only logged, and the caller gets no result.
     */
    public void addMessagingModality(String messagingHref, int retryCount) {
        try {
            String contentType = "application/json";
            setupApi(contentType);
            ucwaApi.addMessaging(messagingHref, new MessagingInvitationBody());
            FileLogger.debug(TAG, "adding message modality web api successful");
        } catch (Exception e) {
            if (shouldRetry(e, retryCount)) {
                FileLogger.debug(TAG, "retrying adding message modality web api");
                addMessagingModality(messagingHref, ++retryCount);
            } else {
                FileLogger.error(TAG, e, " Exception while adding message modality ");
            }
        }

    }

    /**
     * Rebuilds ucwaApi from the latest stored app details and the account token; with no stored
     * app details the getAppBaseUrl call throws NullPointerException, so it must follow a saved
     * endpoint. An empty header value becomes application/json.
     */
    private void setupApi(String acceptsTypeHeader) {
        if (TextUtils.isEmpty(acceptsTypeHeader)) {
            acceptsTypeHeader = "application/json";
        }
        LyncAppDetails lyncAppDetails = LyncAppDetails.getLatest();
        AccountDetails accountDetails = AccountDetails.loadAccount();
        buildApi(lyncAppDetails.getAppBaseUrl(), accountDetails.getAuthToken(), acceptsTypeHeader);
    }


    /**
     * Sends a queued message and returns an instruction for the outgoing queue: evictFromQueue
     * when the message row is gone or a group message was posted, stallQueue after a one-on-one
     * message is posted or sent as a new invitation, exceptionOccurred when sending fails for
     * good, and evictAllFromQueue when a group conversation has no live server conversation.
     */
    @Override
    public String sendMessage(long arg0, int retryCount) {
        String formatValueRetVal = "stallQueue";
        boolean retryMessage = false;
        ChatMessage message = ChatMessage.findById(arg0);
        if (message == null) {
            FileLogger.verbose(TAG, new String[]{"No message data found for msg id : " + arg0});
            return "evictFromQueue";
        }

        LocalConversation localConversation = LocalConversation.findById(message.getLocalConvId());
        ServerConversation serverConversation = ServerConversation.getServerConversation(
                localConversation.getLatestServerConvId());

        if (serverConversation == null || TextUtils.isEmpty(serverConversation.getSendMsgHref())) {
            // No live conversation on the server, the message has to go as a new invitation
            retryMessage = true;
        } else {
            // Set before the request so that a ChatProtocolException, caught without changing it,
            // falls through to the invitation path below.
            retryMessage = true;
            try {

                ContentValues values = new ContentValues();
                setupApi("text/plain");
                TypedString content = new TypedString(message.getMessageContent());

                // The new message's server id is read from the Location header of the send
                // response.
                String messageHref = LyncUtils.getHeaderValue("Location",
                        ucwaApi.sendMessage(serverConversation.getSendMsgHref(), content));

                values.put("serverConvId", serverConversation.getServerConvId());
                // A posted group message is marked success and leaves the queue; a one-on-one
                // message is only marked sent and keeps the stallQueue result.
                if (localConversation.getType().equals("group")) {
                    values.put("deliveryStatus", "success");
                    formatValueRetVal = "evictFromQueue";
                } else {
                    values.put("deliveryStatus", "sent");
                }
                values.put("msgServerId", messageHref);

                ChatMessage.updateById(values, arg0);
                retryMessage = false;

            } catch (ChatProtocolException e) {
                // The conversation was not found, handled below like a missing conversation
            } catch (Exception e) {
                FileLogger.error(TAG, e, "Exception occurred while sending message");

                if (shouldRetry(e, retryCount)) {
                    // A retry repeats the whole method, reloading the message row and
                    // conversation.
                    return sendMessage(arg0, ++retryCount);
                } else {
                    return "exceptionOccurred";
                }
            }
        }
        if (retryMessage) {
            if ("oneOnOne".equals(localConversation.getType())) {
                LyncAppDetails appDetails = LyncAppDetails.getLatest();

                if (appDetails == null) {
                    FileLogger.debug(TAG,
                            "Lync application instance not found in db, not sending message invite");
                    return "exceptionOccurred";
                }

                // The invitation is built from the conversation's participant id and the message
                // text.
                MessagingInvitationBody body = new MessagingInvitationBody(
                        localConversation.getPartId(), "", message.getMessageContent(),
                        "charset=utf-8", "data:text/plain");
                // Invitation failures are not passed to shouldRetry; any exception returns
                // exceptionOccurred.
                try {
                    setupApi("application/json");
                    String messageHref = LyncUtils.getHeaderValue("Location",
                            ucwaApi.sendMessagingInvitation(appDetails.getStartMessagingHref(), body));

                    ContentValues values = new ContentValues();

                    values.put("deliveryStatus", "sent");
                    values.put("msgServerId", messageHref);

                    ChatMessage.updateById(values, arg0);

                } catch (Exception e) {
                    FileLogger.error(TAG, e, "Exception while sending msg invite");
                    return "exceptionOccurred";
                }
            } else {
                FileLogger.debug(TAG,
                        "Message is meant for group and the conversation has probably "
                                + "expired, so can't send");
                // close the conversation so that its messages are dropped from the queue
                ContentValues values = new ContentValues();
                values.put("convStatus", 1);
                LocalConversation.update(localConversation.getId(), values);
                return "evictAllFromQueue";
            }
        }
        return formatValueRetVal;
    }

    /**
     * Creates a new application endpoint: resolves the user url, GETs the user resource with the
     * stored token, posts the creation request to its applications link, then saves the endpoint,
     * stores conversation history settings and the user's own name and chat id, and starts the
     * notification payload upload when its flag is not set. Returns EVENT_SUCCESSFUL or
     * EVENT_FAILED.
     */
    private String createAppEndpoint(String initialUrl, int retryCount) {
        String userUrl = initialUrl;
        try {
            FileLogger.debug(TAG, "Creating application endpoint");

            AccountDetails accountDetails = AccountDetails.loadAccount();

            if (TextUtils.isEmpty(userUrl)) {
                userUrl = autoDiscoverUserUrl();
                if (TextUtils.isEmpty(userUrl)) {
                    return "EVENT_FAILED";
                }
            }
            // Uses the stored token, so a caller that needs a fresh token must run authenticate
            // first, as setupAppSession does.
            buildApi(userUrl, accountDetails.getAuthToken(), "application/json");
            FileLogger.debug(TAG, "Doing get on user resource, before creating app endpoint");

            final GetUserResource getUserResource = ucwaApi.getUser("");
            if (getUserResource == null) {
                FileLogger.warn(TAG, "User resource null, can't setup app");
                return "EVENT_FAILED";
            }

            FileLogger.debug(TAG, "Get on user succeeded");
            buildApi(getUserResource.getLinks().getApplications().getHref(),
                    accountDetails.getAuthToken(), "application/json");

            FileLogger.debug(TAG, "Creating app endpoint");

            String prodId = LyncUtils.buildDeviceId();
            String guid = LyncUtils.getUserAgent();
            // Locale "en-US" plus values from LyncUtils.buildDeviceId and LyncUtils.getUserAgent.
            ApplicationCreationBody requestBody = new ApplicationCreationBody("en-US", prodId, guid);
            LyncApplication lyncApplication = ucwaApi.createApplication(requestBody);

            StringBuffer authbuffer = new StringBuffer();

            URL convertdUserUrl = new URL(userUrl);
            authbuffer.append(convertdUserUrl.getProtocol())
                    .append("://")
                    .append(convertdUserUrl.getHost());

            FileLogger.debug(TAG, "App endpoint creation successful, updating data in db");
            LyncAppDetails lyncAppDetails = new LyncAppDetails(
                    lyncApplication, authbuffer.toString(), System.currentTimeMillis());

            LyncAppDetails.saveAppDetails(LyncAppDetails.toContentValues(lyncAppDetails));

            // Must follow the save above, because updateConversationHistory's requests read the
            // saved app details through setupApi.
            updateConversationHistory(lyncApplication, lyncAppDetails.getAppId());

            // Store our own name and chat id from the application
            Me me = lyncApplication.getEmbeddedResource().getMe();
            if (me != null) {
                ContentValues values = new ContentValues();
                if (!TextUtils.isEmpty(me.getName())) {
                    values.put("name", me.getName());
                }

                if (!TextUtils.isEmpty(me.getUri())) {
                    // Our own chat id is stored lowercased, the form searchContacts and
                    // updateSearchResultPresence compare contact ids against.
                    values.put("chatUserId", ChatPolicyHelper.toLowerCaseSafe(me.getUri()));
                }

                AccountDetails.updateAccount(values);
            }
            String notificationUploaded = ProfileKeyStore.findValue("notificationPayloadUploaded");

            // The upload starts when the profile key is missing or "0", with
            // OVERRIDE_CHECKS_FOR_PAYLOAD_UPLOAD set to true in the request data.
            if (TextUtils.isEmpty(notificationUploaded) || "0".equals(notificationUploaded)) {
                Bundle data = new Bundle();
                data.putBoolean("OVERRIDE_CHECKS_FOR_PAYLOAD_UPLOAD", true);
                BroadcastSender.startService(
                        "ACTION_UPLOAD_NOTIFICATION_SETTINGS_PAYLOAD", data,
                        ChatGCMNotificationsService.class);
            }
        } catch (Exception e) {
            if (!shouldRetry(e, retryCount)) {
                FileLogger.error(TAG, e, " Exception while setting app endpoint: ");
                return "EVENT_FAILED";
            } else {
                FileLogger.debug(TAG, "Retrying setting app end point");
                // The retry receives the userUrl possibly found by autodiscovery, so discovery is
                // not repeated.
                return createAppEndpoint(userUrl, ++retryCount);
            }
        }
        return "EVENT_SUCCESSFUL";
    }

    /**
     * Announces the messaging modality for the stored endpoint; shouldRetry calls it when a
     * request fails with a MakeMeAvailableRequired conflict. It falls back to meHref +
     * "/makeMeAvailable" when no href is stored, makes one attempt, and leaves the stored href as
     * it was.
     */
    private String makeMeAvailable() {

        String retValue = "EVENT_FAILED";

        try {

            LyncAppDetails lyncAppDetails = LyncAppDetails.getLatest();
            AccountDetails accountDetails = AccountDetails.loadAccount();

            if (lyncAppDetails != null && accountDetails != null) {

                String presenceHref = lyncAppDetails.getMakeMeAvailableHref();
                if (TextUtils.isEmpty(presenceHref)) {
                    presenceHref = lyncAppDetails.getMeHref() + "/makeMeAvailable";
                }

                String contentType = "application/json";
                buildApi(lyncAppDetails.getAppBaseUrl(), accountDetails.getAuthToken(), contentType);

                FileLogger.debug(TAG, "Doing make me available call");
                SupportedModalitiesResource requestBody = new SupportedModalitiesResource(new String[]{
                        "Messaging"});
                ucwaApi.makeMeAvailable(presenceHref, requestBody);
                FileLogger.debug(TAG, "Make me available call successful");
                retValue = "EVENT_SUCCESSFUL";
            }
        } catch (Exception e) {
            FileLogger.error(TAG, e, "Exception while doing makeMeAvailable call");
        }
        return retValue;
    }

    public ConversationInvitation getOnlineMeetingInvitation(String url, int retryCount) {
        ConversationInvitation response = null;
        try {
            setupApi("application/json");
            response = ucwaApi.getOnlineMeetingInvitation(url);
            FileLogger.debug(TAG, "Get on online meeting invitation successful");
        } catch (Exception e) {
            if (shouldRetry(e, retryCount)) {
                FileLogger.debug(TAG, "Retrying getting onlineMeetingInvitation ");
                return getOnlineMeetingInvitation(url, ++retryCount);
            } else {
                FileLogger.error(TAG, e, " Exception while getting online meeting invitation : ");
            }
        }
        return response;

    }


    private String deletePresenceSubscription(String subHref) {
        String result = "EVENT_SUCCESSFUL";
        FileLogger.debug(TAG, "Deleting presence subscription: ", subHref);
        if (subHref != null) {
            setupApi(null);
            requestInterceptor.setAccept("*/*");
            try {
                Response response = ucwaApi.deletePresenceSubscription(subHref);
                if (response == null) {
                    result = "EVENT_FAILED";
                }
            } catch (ChatProtocolException e) {
                FileLogger.warn(TAG, "Ignoring exception from deleting subscription ", subHref);
                result = "EVENT_FAILED";
            }
        }
        return result;
    }

    /**
     * Replaces the given subscription, if any, with one covering only remotePartyId and returns
     * the new self href or null. A null response is retried while retryCount is below 2, so a call
     * starting at 0 sends at most three creation requests, each retry deleting subHref again;
     * exceptions are logged and give null without shouldRetry.
     */
    @Override
    public String subscribePresence(String remotePartyId, String subHref, int retryCount) {
        String subscriptionHref = null;

        try {
            // delete existing subscription if specified
            if (subHref != null) {
                deletePresenceSubscription(subHref);
            }

            String subsUrl = LyncAppDetails.getLatest().getPresenceSubsHref();
            setupApi("application/json");
            requestInterceptor.setAccept("application/json");

            PresenceSubscriptionBody body = new PresenceSubscriptionBody(
                    11, new String[]{remotePartyId});
            FileLogger.debug(TAG, "Subscribing to contact presence for single user");
            PresenceSubscription subResource = ucwaApi.createPresenceSubscription(subsUrl, body);

            if (subResource == null) {
                if (retryCount < 2) {
                    return subscribePresence(remotePartyId, subHref, retryCount + 1);
                }
            } else {
                FileLogger.debug(TAG,
                        "Subscription href: " + subResource.getLinks().getSelf().getHref());
                subscriptionHref = subResource.getLinks().getSelf().getHref();
            }
        } catch (Exception e) {
            FileLogger.error(TAG, e, "Unexpected error from presence subscription");
        }
        return subscriptionHref;
    }

    /**
     * Reads the one on one conversations behind the given uri and subscribes to the presence of
     * their sip participants, extending the existing subscription when it covers the same ids.
     * Returns the subscription href followed by the subscribed ids, or null for an invalid uri.
     */
    @SuppressWarnings("resource")
    @Override
    public List<String> subscribeConversationsPresence(Uri p0, String arg1,
                                   List<String> arg2, List<String> arg3, int retryCount) {

        Cursor cursor = null;
        List<String> presenceHrefs = new ArrayList<>();
        try {
            // Works only when arg3 is null and a uri is given; otherwise the empty list comes back
            // without any request.
            if (arg3 == null && p0 != null) {
                Set<String> requiredSet;
                Set<String> returnedSet;
                List<String> remotePartyIds = new ArrayList<String>();

                cursor = MaaS360SecureChatApplication.getInstance().getContentResolver().query(
                        p0, null, null, null, null);
                if (cursor != null && cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        int typeidx = cursor.getColumnIndex("type");
                        int idIdx = cursor.getColumnIndex("partId");

                        // Column indexes are checked on every row; a missing type or partId column
                        // returns null before any subscription change.
                        if (typeidx < 0 || idIdx < 0) {
                            FileLogger.error(TAG,
                                    "Error: trying to subscribe to presence with invalid uri: " + p0);
                            return null;
                        } else {
                            String type = cursor.getString(typeidx);

                            String remotePartyId = cursor.getString(idIdx);
                            // Only oneOnOne rows with an id starting "sip:" are subscribed; other
                            // rows are skipped.
                            if (type.equals("oneOnOne")) {
                                if (remotePartyId != null
                                        && remotePartyId.startsWith("sip:")) {
                                    remotePartyIds.add(remotePartyId);
                                }
                            }
                        }
                    }
                }

                // Compared as sets, so order and duplicates do not matter: arg2 [sip:a, sip:b]
                // matches rows sip:b, sip:a, sip:a. A null arg2 throws here and the outer catch
                // returns the empty list.
                requiredSet = new HashSet<String>(arg2);
                returnedSet = new HashSet<String>(remotePartyIds);

                // Extension is tried only for a non-null current href whose non-empty id set
                // matches exactly; any other case creates a new subscription, which first deletes
                // arg1 when given.
                if (!requiredSet.isEmpty() && returnedSet.equals(requiredSet) && arg1 != null) {
                    // same ids as the current subscription, try to extend it
                    try {
                        String result = extendPresenceSubscription(arg1);
                        if ("EVENT_SUCCESSFUL".equals(result)) {
                            presenceHrefs.add(arg1);
                            // Result layout: the subscription href first, then the ids in arg2's
                            // order.
                            presenceHrefs.addAll(arg2);
                            return presenceHrefs;
                        } else {
                            createPresenceSubscription(arg1, remotePartyIds, retryCount, presenceHrefs);
                        }

                    } catch (Exception e) {
                        FileLogger.warn(TAG,
                                "Unable to extend presence subscription, "
                                        + "creating a new one instead");
                        createPresenceSubscription(arg1, remotePartyIds, retryCount, presenceHrefs);
                    }
                } else {
                    // Create a new subscription
                    createPresenceSubscription(arg1, remotePartyIds, retryCount, presenceHrefs);
                }

            }

        } catch (Exception e) {
            FileLogger.error(TAG, e, "Unexpected error from presence subscription");

        } finally {
            // Closed on every exit, including the null return for an invalid uri.
            if (cursor != null) {
                cursor.close();
            }
        }

        return presenceHrefs;
    }

    /**
     * Deletes p0 when given, creates one subscription for all remotePartyIds and on success
     * appends its href and then the ids to ret. A null response retries while retryCount is below
     * 2 and leaves ret untouched when all attempts return null; exceptions propagate, and an empty
     * id list still sends a creation request.
     */
    private void createPresenceSubscription(String p0, List<String> remotePartyIds,
                                            int retryCount, List<String> ret) {
        String subscriptionHref;
        if (p0 != null) {
            deletePresenceSubscription(p0);
        }
        String subsUrl = LyncAppDetails.getLatest().getPresenceSubsHref();
        setupApi("application/json");
        requestInterceptor.setAccept("application/json");

        PresenceSubscriptionBody body = new PresenceSubscriptionBody(
                11, remotePartyIds.toArray(new String[0]));
        FileLogger.debug(TAG, "Creating presence subscription");
        PresenceSubscription subResource = ucwaApi.createPresenceSubscription(subsUrl, body);

        if (subResource == null) {
            if (retryCount < 2) {
                createPresenceSubscription(p0, remotePartyIds, retryCount + 1, ret);
            } else {
                // no subscription could be created
                return;
            }
        } else {
            FileLogger.debug(TAG,
                    "Subscription href: " + subResource.getLinks().getSelf().getHref());
            subscriptionHref = subResource.getLinks().getSelf().getHref();
            ret.add(subscriptionHref);
            ret.addAll(remotePartyIds);
        }
    }

    /**
     * Decides whether a failed request may be repeated, running the recovery step first where
     * there is one. Retries are allowed while retryCount is 0, 1 or 2, so a caller starting at 0
     * makes at most four attempts. Re-authentication, endpoint recreation and makeMeAvailable
     * allow a retry only if they succeed; the branches logged as timeout and interruption retry
     * directly; everything else returns false.
     */
    private boolean shouldRetry(Exception e, int retryCount) {
        boolean shouldRetry = false;
        if (retryCount <= 2) {
            // authenticate rebuilds ucwaApi against the user URL with no authorization. The
            // retried call still works because every caller rebuilds the api through buildApi or
            // setupApi before its request.
            if (e instanceof ChatHeaderException) {
                FileLogger.warn(TAG, "Auth exception occurred, attempting reauth");
                Bundle authBundle = authenticate(AccountDetails.loadAccount());
                if (authBundle != null) {
                    shouldRetry = "EVENT_SUCCESSFUL".equals(
                            authBundle.getString("EVENT_STATUS", "EVENT_FAILED"));
                }
            } else if (e instanceof ChatLimitException) {
                FileLogger.warn(TAG, "Application endpoint has been deleted, recreating it.");
                // Recreation starts from autodiscovery, since null is passed as the user url, and
                // uses the stored token.
                shouldRetry = "EVENT_SUCCESSFUL".equals(createAppEndpoint(null, 0));
            } else if (e instanceof ChatProtocolException) {
                // No retry required
                FileLogger.warn(TAG, "The concerned resource was not found");

            } else if (e instanceof ChatConfigException) {
                FileLogger.warn(TAG, "Timeout occurred");
                shouldRetry = true;

            } else if (e instanceof ChatSessionException) {
                // No retry required
                FileLogger.warn(TAG, "Host not found");
            } else if (e instanceof ChatWrapperException) {

                ChatWrapperException sslException = (ChatWrapperException) e;

                // Certificate handling is handed to ChatPolicyHelper, and no retry follows.
                ChatPolicyHelper.handleUntrustedCertificate(sslException);

            } else if (e instanceof ChatStateException) {
                FileLogger.warn(TAG, "409 conflict occurred");
                ChatStateException stateException = (ChatStateException) e;

                // Only a conflict whose message is exactly MakeMeAvailableRequired leads to
                // recovery; other 409 conflicts return false.
                if (!TextUtils.isEmpty(stateException.getMessage()) &&
                        "MakeMeAvailableRequired".equals(stateException.getMessage())) {
                    // Call make me available and retry our request
                    shouldRetry = "EVENT_SUCCESSFUL".equals(makeMeAvailable());
                }

            } else if (e instanceof ChatAbortException) {
                FileLogger.warn(TAG, "Request interrupted, retrying");
                // Interrupted requests are retried here. authenticate reports them as
                // REQUEST_INTERRUPTED without clearing credentials.
                shouldRetry = true;
            } else {
                FileLogger.error(TAG, e, "Exception occurred");
            }
        }
        return shouldRetry;
    }


    /**
     * Tears the session down: stops the outgoing message and event services, broadcasts
     * USER_WENT_OFFLINE, requests notification unsubscription, cancels notifications tagged CHAT,
     * deletes the endpoint on the server, then clears app details and cached contacts. signOut
     * also empties token and password and deletes certificates; otherwise only presence becomes
     * Offline.
     */
    public boolean makeUserOffline(int attempt, boolean signOut) {
        FileLogger.debug(TAG, "Making user offline with signOut : " + signOut);
        MaaS360SecureChatApplication appContext = MaaS360SecureChatApplication.getInstance();

        Intent outgoingMessageService = new Intent(
                appContext,
                OutgoingMessageService.class
        );
        appContext.stopService(outgoingMessageService);
        Intent intent = new Intent(appContext, EventHandlerService.class);
        appContext.stopService(intent);

        BroadcastSender.sendLocalBroadcast("USER_WENT_OFFLINE", null);

        Bundle data = new Bundle();
        data.putBoolean("OVERRIDE_CHECKS_FOR_PAYLOAD_UPLOAD", true);
        BroadcastSender.startService(
                "ACTION_UNSUBSCRIBE_FOR_NOTIFICATIONS", data,
                ChatGCMNotificationsService.class);

        NotificationTracker.cancelAllTagged(
                (NotificationManager) MaaS360SecureChatApplication.getInstance()
                        .getSystemService(Context.NOTIFICATION_SERVICE),
                "CHAT");

        LyncAppDetails lyncAppDetails = LyncAppDetails.getLatest();
        if (lyncAppDetails != null) {
            try {
                // Must run before LyncAppDetails.deleteAll below, because setupApi reads the
                // stored app details.
                setupApi("application/json");
                ucwaApi.deleteApplication(lyncAppDetails.getAppHref());
                FileLogger.debug(TAG, "Application deletion succcessful on signing out");
            } catch (Exception e) {
                if (shouldRetry(e, attempt)) {
                    FileLogger.debug(TAG, "Retrying making user offline ");
                    // The retry runs the whole method again, including the local cleanup, and its
                    // result is ignored; the cleanup below then runs once more in this call.
                    makeUserOffline(++attempt, signOut);
                } else {
                    FileLogger.error(TAG, e,
                            " Exception while deleteing app endpoint when making user offline ");
                }
            }
        }
        // clear all the fields related to the lync session
        LyncAppDetails.deleteAll();
        ContentValues values = new ContentValues();
        if (signOut) {
            // The empty token makes the next setupAppSession re-authenticate. The empty password
            // then makes authenticate fail until the user logs in again.
            values.put("authTokenValidity", 0);
            values.put("authToken", "");
            values.put("password", "");
        } else {
            // The token is kept, so makeUserOnline can rebuild the session through
            // setupAppSession, which creates a new endpoint with the stored token without
            // prompting.
            values.put("presence", "Offline");
        }

        AccountDetails.updateAccount(values);
        // delete the cached contacts
        Contact2.deleteAll();

        if (signOut) {
            CertificateDetails.deleteAllCertificates();
        }

        FileLogger.debug(TAG, "Making user offline succeeded");

        return true;
    }

    /**
     * Rebuilds the session after an Offline period: setupAppSession, then the stored presence
     * update, then setupCurrentSession, and broadcasts USER_CAME_ONLINE only when both succeed.
     */
    public boolean makeUserOnline(String presence) {
        FileLogger.debug(TAG, "Making user online with presence: ", presence);
        Bundle resultBundle = setupAppSession();
        if (resultBundle != null && "EVENT_SUCCESSFUL"
                .equals(resultBundle.getString("EVENT_STATUS"))) {
            // on success, update the presence value
            AccountDetails.updatePresence(presence);
            // The presence is stored before this call because setupCurrentSession's
            // makeMeAvailable path calls setPresence with null, which reads the stored value; if
            // this call fails, false is returned with the new presence already stored.
            resultBundle = setupCurrentSession(0);

            if (resultBundle != null && "EVENT_SUCCESSFUL"
                    .equals(resultBundle.getString("EVENT_STATUS"))) {
                BroadcastSender.sendLocalBroadcast("USER_CAME_ONLINE", null);
                FileLogger.debug(TAG, "User came back online successfully");
                return true;
            }
        }
        return false;
    }

    /**
     * Passes the push extras to LyncEventHandler.handleGcmData and reports its boolean as the
     * status.
     */
    @Override
    public Bundle handlePush(Bundle extras) {
        Bundle resultBundle = new Bundle();
        resultBundle.putString("INTENT_ACTION_APP_EVENT_NAME", "EVENT_GCM_RECEIVED");
        resultBundle.putString("EVENT_STATUS", "EVENT_SUCCESSFUL");

        if (!LyncEventHandler.handleGcmData(extras)) {
            resultBundle.putString("EVENT_STATUS", "EVENT_FAILED");
        }
        return resultBundle;
    }

    /**
     * Follows the getter pattern; null means every attempt failed.
     */
    public MissedItems getMissedItems(String url, int retryCount) {
        MissedItems response = null;
        try {
            setupApi("application/json");
            response = ucwaApi.getMissedItems(url);
            FileLogger.debug(TAG, "missed items resource fetch successful");
        } catch (Exception e) {
            if (shouldRetry(e, retryCount)) {
                FileLogger.debug(TAG, "Retrying missed items resource fetch");
                return getMissedItems(url, ++retryCount);
            } else {
                FileLogger.error(TAG, e, " Exception while missed items resource fetch ");
            }
        }
        return response;
    }


    /**
     * Follows the getter pattern; null means every attempt failed.
     */
    public MissedConversations getMissedConversations(String url, int retryCount) {
        MissedConversations response = null;
        try {
            setupApi("application/json");
            response = ucwaApi.getMissedConversations(url);
            FileLogger.debug(TAG, "missed conversations resource fetch successful");
        } catch (Exception e) {
            if (shouldRetry(e, retryCount)) {
                FileLogger.debug(TAG, "Retrying missed conversations resource fetch");
                return getMissedConversations(url, ++retryCount);
            } else {
                FileLogger.error(TAG, e, " Exception while missed conversations resource fetch ");
            }
        }
        return response;
    }

    /**
     * Follows the getter pattern; null means every attempt failed.
     */
    public Conversation getConversation(String url, int retryCount) {
        Conversation response = null;
        try {
            setupApi("application/json");
            response = ucwaApi.getConversation(url);
            FileLogger.debug(TAG, "conversation info fetch successful");
        } catch (Exception e) {
            if (shouldRetry(e, retryCount)) {
                FileLogger.debug(TAG, "Retrying conversation info fetch");
                return getConversation(url, ++retryCount);
            } else {
                FileLogger.error(TAG, e, " Exception while conversation info fetch ");
            }
        }
        return response;
    }

    /**
     * Follows the getter pattern; null means every attempt failed.
     */
    public ConversationAttendees getConversationAttendees(String url, int retryCount) {
        ConversationAttendees response = null;
        try {
            setupApi("application/json");
            response = ucwaApi.getConversationAttendees(url);
            FileLogger.debug(TAG, "conversation attendees info fetch successful");
        } catch (Exception e) {
            if (shouldRetry(e, retryCount)) {
                FileLogger.debug(TAG, "Retrying conversation attendees info fetch");
                return getConversationAttendees(url, ++retryCount);
            } else {
                FileLogger.error(TAG, e, " Exception while conversation attendees info fetch ");
            }
        }
        return response;
    }

    /**
     * Fetches the user's groups, stores them through ChatDataManager.syncServerGroups and starts
     * one EVENT_FETCH_MY_GROUP_CONTACTS service request per group carrying its contacts href and
     * id, the arguments fetchGroupContacts takes. A missing groups href fails without a request.
     */
    @Override
    public Bundle fetchMyGroups(int retryCount) {
        Bundle resultbundle = new Bundle();
        resultbundle.putString("INTENT_ACTION_APP_EVENT_NAME", "EVENT_FETCH_MY_GROUPS");
        resultbundle.putString("EVENT_STATUS", "EVENT_FAILED");

        Groups myGroups = null;
        try {
            String myGroupsHref = LyncAppDetails.getLatest().getMyGroupsHref();

            if (myGroupsHref == null) {
                FileLogger.debug(TAG, "No presence of groups href : returning failed");
                return resultbundle;
            }

            setupApi("application/json");
            myGroups = ucwaApi.getMyGroups(myGroupsHref);
            resultbundle.putString("EVENT_STATUS", "EVENT_SUCCESSFUL");
            lastFetchTime = SystemClock.elapsedRealtime();
            FileLogger.debug(TAG, "Get groupList successful");

        } catch (Exception e) {
            if (shouldRetry(e, retryCount)) {
                FileLogger.debug(TAG, "Retrying getting groups");
                return fetchMyGroups(++retryCount);
            } else {
                FileLogger.error(TAG, e, " Exception while getting group List : ");
                return resultbundle;
            }
        }

        List<GroupsType> allGroups = new ArrayList<>();

        List<Group2> groupList = new ArrayList<>();

        // A null response or embedded part still reaches syncServerGroups with an empty list, and
        // the bundle stays successful.
        if (myGroups != null
                && myGroups.getGroupsEmbedded() != null) {

            GroupsEmbeddedResource embedded = myGroups.getGroupsEmbedded();

            // group types: 1 default, 2 distribution, 3 pinned, 4 other
            if (embedded.getDefaultGroup() != null) {
                allGroups.add(embedded.getDefaultGroup());

                DefaultGroup defaultGroup = embedded.getDefaultGroup();

                groupList.add(new Group2(defaultGroup.getId(), 1, defaultGroup.getName()));
            }

            if (embedded.getDistributionGroup() != null) {
                DistributionGroup[] distGroups = embedded.getDistributionGroup();

                for (DistributionGroup group : distGroups) {

                    allGroups.add(group);
                    groupList.add(new Group2(group.getId(), 2, group.getName()));
                }
            }

            if (embedded.getPinnedGroup() != null) {
                allGroups.add(embedded.getPinnedGroup());
                PinnedGroup pinnedGroup = embedded.getPinnedGroup();

                groupList.add(new Group2(pinnedGroup.getId(), 3, pinnedGroup.getName()));
            }

            if (embedded.getGroup() != null) {
                Group[] groups = embedded.getGroup();

                for (Group group : groups) {
                    allGroups.add(group);
                    groupList.add(new Group2(group.getId(), 4, group.getName()));
                }
            }
        }

        // Put the groups data to the db
        contactStore.syncServerGroups(groupList);

        // Fetch the contacts of every group
        for (GroupsType groupsType : allGroups) {
            Bundle b = new Bundle();
            // Every group must carry a group contacts link; the href is passed undecoded and
            // fetchGroupContacts decodes it.
            b.putString("groupcontactshref", groupsType.getLinks().getGroupContacts().getHref());
            b.putString("groupid", groupsType.getId());
            BroadcastSender.startService("EVENT_FETCH_MY_GROUP_CONTACTS", b, NetworkHelperService.class);

        }

        return resultbundle;
    }

    @Override
    public Bundle fetchGroupContacts(String groupContactsHref, String chatGroupId, int retryCount) {
        Bundle resulBundle = new Bundle();
        resulBundle.putString("INTENT_ACTION_APP_EVENT_NAME", "EVENT_FETCH_MY_GROUP_CONTACTS");
        resulBundle.putString("EVENT_STATUS", "EVENT_FAILED");

        String url;
        try {
            // Decoded first, e.g. "%2F" becomes "/"; retries pass the original href and decode it
            // again.
            url = URLDecoder.decode(groupContactsHref, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            url = groupContactsHref;
            FileLogger.debug(TAG, "exception in decoding the url");
        }
        // Continues only when ListUtils.isNullOrEmpty(url) is false; otherwise the bundle stays
        // failed with no request.
        if (!ListUtils.isNullOrEmpty(url)) {
            ContactList groupContacts = null;
            try {
                setupApi("application/json");
                groupContacts = ucwaApi.getGroupContacts(url);
                resulBundle.putString("EVENT_STATUS", "EVENT_SUCCESSFUL");
                FileLogger.debug(TAG, "Get group contacts successful");

            } catch (Exception e) {
                if (shouldRetry(e, retryCount)) {
                    FileLogger.debug(TAG, "Retrying getting group contacts");
                    return fetchGroupContacts(groupContactsHref, chatGroupId, ++retryCount);
                } else {
                    FileLogger.error(TAG, e, " Exception while getting group contacts : ");
                    return resulBundle;
                }
            }

            List<Contact2> contactList = new ArrayList<>();

            if (groupContacts != null && groupContacts.getEmbeddedResource() != null) {

                Contact[] contacts = groupContacts.getEmbeddedResource().getContact();

                for (Contact contact : contacts) {

                    String chatUserId = ChatPolicyHelper.toLowerCaseSafe(contact.getUri());
                    String realName = contact.getName();

                    if (TextUtils.isEmpty(realName)) {
                        realName = LyncUtils.getSipUsername(chatUserId);
                    }

                    String emailId = contact.getEmailAddresses() != null &&
                            contact.getEmailAddresses().length > 0 ? contact.getEmailAddresses()[0] : "";

                    // Members are stored with a lowercased id, a lowercased first email or an
                    // empty string, presence Online and a trailing 1, with the name falling back
                    // to getSipUsername.
                    contactList.add(new Contact2(chatUserId,
                            ChatPolicyHelper.toLowerCaseSafe(emailId),
                            "Online", realName, 1));

                }

            }

            // Runs even when the response has no embedded contacts, with an empty list.
            contactStore.syncGroupMembers(chatGroupId, contactList);

        }

        return resulBundle;
    }

    /**
     * Fetches the contacts resource and reports success once the GET succeeds, whatever the body
     * holds; lastFetchTime is the same static field fetchMyGroups sets.
     */
    @Override
    public Bundle fetchMyContacts(int retryCount) {
        Bundle resulBundle = new Bundle();
        resulBundle.putString("INTENT_ACTION_APP_EVENT_NAME", "EVENT_FETCH_MY_CONTACTS");
        resulBundle.putString("EVENT_STATUS", "EVENT_FAILED");

        ContactList myContacts = null;

        try {
            String myContactsHref = LyncAppDetails.getLatest().getMyContactsHref();

            if (myContactsHref == null) {
                FileLogger.debug(TAG, "No presence of contacts href : returning failed");
                return resulBundle;
            }

            setupApi("application/json");
            myContacts = ucwaApi.getMyContacts(myContactsHref);
            resulBundle.putString("EVENT_STATUS", "EVENT_SUCCESSFUL");
            lastFetchTime = SystemClock.elapsedRealtime();
            FileLogger.debug(TAG, "Get contactList successful");

        } catch (Exception e) {
            if (shouldRetry(e, retryCount)) {
                FileLogger.debug(TAG, "Retrying getting contactList");
                return fetchMyContacts(++retryCount);
            } else {
                FileLogger.error(TAG, e, " Exception while getting contact List : ");
                return resulBundle;
            }
        }

        List<Contact2> contactList = new ArrayList<>();

        if (myContacts != null &&
                myContacts.getEmbeddedResource() != null) {
            FileLogger.verbose(TAG, new String[]{"Reading the embedded resource ..."});
            ContactEmbeddedResource contactEmbeddedResource = myContacts.getEmbeddedResource();
            if (contactEmbeddedResource != null) {
                Contact[] contacts = contactEmbeddedResource.getContact();

                for (Contact contact : contacts) {

                    String chatUserId = ChatPolicyHelper.toLowerCaseSafe(contact.getUri());
                    String realName = contact.getName();

                    if (TextUtils.isEmpty(realName)) {
                        realName = LyncUtils.getSipUsername(chatUserId);
                    }

                    String emailId = contact.getEmailAddresses() != null &&
                            contact.getEmailAddresses().length > 0 ? contact.getEmailAddresses()[0] : "";

                    contactList.add(new Contact2(chatUserId,
                            ChatPolicyHelper.toLowerCaseSafe(emailId),
                            "Online", realName, 1));

                }

            }
        }

        return resulBundle;
    }

    /**
     * Deletes a conversation on the server.
     *
     * @param conversationId href of the conversation
     */
    public boolean deleteConversation(String conversationId) {
        // No retry: any failure, including an expired token, returns false.
        boolean deleted = true;
        try {
            setupApi("application/json");
            ucwaApi.deleteConversation(conversationId);
            FileLogger.debug(TAG, "conversation deleted successfully ");
        } catch (Exception e) {
            FileLogger.error(TAG, e, " Exception while deleting conversation ");
            deleted = false;
        }
        return deleted;
    }


    /**
     * Follows the getter pattern; null means every attempt failed.
     */
    public OnlineMeeting getOnlineMeeting(String url, int retryCount) {
        OnlineMeeting response = null;
        try {
            setupApi("application/json");
            response = ucwaApi.getOnlineMeeting(url);

            FileLogger.debug(TAG, "Get on online meeting successful");

        } catch (Exception e) {
            if (shouldRetry(e, retryCount)) {
                FileLogger.debug(TAG, "Retrying getting online meeting");
                return getOnlineMeeting(url, ++retryCount);

            } else {
                FileLogger.error(TAG, e, " Exception while getting online meeting : ");
            }
        }

        return response;

    }

    /**
     * Keep-alive for the stored endpoint, the same request setupCurrentSession sends outside its
     * makeMeAvailable branch; does nothing without stored app details and only logs after the last
     * failure.
     */
    public void reportMyActivity(int retryCount) {
        try {
            LyncAppDetails lyncAppDetails = LyncAppDetails.getLatest();
            if (lyncAppDetails != null) {
                String contentType = "application/json";
                setupApi(contentType);

                String reportHref = lyncAppDetails.getReportMyActivity2();
                if (TextUtils.isEmpty(reportHref)) {
                    reportHref = lyncAppDetails.getAppHref() + "/me/reportMyActivity";
                }

                FileLogger.debug(TAG, "Doing report my activity call, to keep app endpoint alive");

                ucwaApi.reportMyActivity(reportHref);
                FileLogger.debug(TAG, "reportMyActivity succeeded");
            }
        } catch (Exception e) {
            if (shouldRetry(e, retryCount)) {
                FileLogger.debug(TAG, "Retrying reportMyActivity ");
                reportMyActivity(++retryCount);
            } else {
                FileLogger.error(TAG, e, " Exception while doing report my activity");
            }
        }

    }

    /**
     * Fetches several transcripts in one batch, one GET part per href used as given; a null or
     * empty list returns null with no request, and LyncUtils.parseConversationTranscripts reads
     * the response.
     */
    public List<ConversationLogTranscript> getConversationLogTranscripts(List<String> hrefList, int retryCount) {
        if (hrefList == null || hrefList.isEmpty()) {
            FileLogger.debug(TAG, "Empty list for conversation transcripts, not making batch request");
            return null;
        }

        FileLogger.debug(TAG, "Fetching conversation log transcripts");
        List<ConversationLogTranscript> resultList = null;

        try {
            LyncAppDetails lyncAppDetails = LyncAppDetails.getLatest();
            setBatchHeaders();
            StringBuffer buffer = new StringBuffer();
            for (String href : hrefList) {
                // The Host line uses the base url without its first eight characters, as in the
                // presence batches.
                buffer.append(buildBatchPart(href, lyncAppDetails.getAppBaseUrl().substring(8)));
            }
            buffer.append(buildBatchEnd());
            BatchRequestBody batchBody = new BatchRequestBody(buffer.toString());
            Response response = ucwaApi.sendBatch(lyncAppDetails.getBatchHref(), batchBody);
            FileLogger.debug(TAG, "Batch request for conversation transcripts succeeded");
            if (response != null) {
                resultList = LyncUtils.parseConversationTranscripts(response);
            }
        } catch (Exception e) {
            if (shouldRetry(e, retryCount)) {
                FileLogger.debug(TAG, "Retrying getting conversation transcripts");
                return getConversationLogTranscripts(hrefList, ++retryCount);
            } else {
                FileLogger.error(TAG, e, " Exception while getting conversation transcripts: ");
            }
        }
        return resultList;
    }


    /**
     * Follows the getter pattern for a single transcript; null means every attempt failed.
     */
    public ConversationLogTranscript getConversationLogTranscript(String url, int retryCount) {
        ConversationLogTranscript response = null;
        try {
            setupApi("application/json");
            response = ucwaApi.getConversationLogTranscript(url);
            FileLogger.debug(TAG, "Get on conversation log transcript successful");
        } catch (Exception e) {
            if (shouldRetry(e, retryCount)) {
                FileLogger.debug(TAG, "Retrying getting conversation log transcript");
                return getConversationLogTranscript(url, ++retryCount);
            } else {
                FileLogger.error(TAG, e, " Exception while getting conversation log transcript : ");
            }
        }
        return response;
    }

    /**
     * Same batching as getConversationLogTranscripts, with LyncUtils.parseConversationLogDetails
     * reading the response.
     */
    public List<ConversationLogDetails> getConversationLogDetails(List<String> hrefList, int retryCount) {

        if (hrefList == null || hrefList.isEmpty()) {
            FileLogger.debug(TAG, "Empty list for conversation log details, not making batch request");
            return null;
        }

        FileLogger.debug(TAG, "Fetching conversation log details");
        List<ConversationLogDetails> resultList = null;

        try {
            LyncAppDetails lyncAppDetails = LyncAppDetails.getLatest();
            setBatchHeaders();
            StringBuffer buffer = new StringBuffer();
            for (String href : hrefList) {
                buffer.append(buildBatchPart(href, lyncAppDetails.getAppBaseUrl().substring(8)));
            }
            buffer.append(buildBatchEnd());
            BatchRequestBody batchBody = new BatchRequestBody(buffer.toString());
            Response response = ucwaApi.sendBatch(lyncAppDetails.getBatchHref(), batchBody);
            FileLogger.debug(TAG, "Batch request for conversation log details succeeded");
            if (response != null) {
                resultList = LyncUtils.parseConversationLogDetails(response);
            }
        } catch (Exception e) {
            if (shouldRetry(e, retryCount)) {
                FileLogger.debug(TAG, "Retrying getting conversation log details");
                return getConversationLogDetails(hrefList, ++retryCount);
            } else {
                FileLogger.error(TAG, e, " Exception while getting conversation log details: ");
            }
        }
        return resultList;
    }

    /**
     * Follows the getter pattern; null means every attempt failed.
     */
    public ConversationLogs getConversationLogs(String url, int retryCount) {
        ConversationLogs response = null;
        try {
            setupApi("application/json");
            response = ucwaApi.getConversationLogs(url);
            FileLogger.debug(TAG, "Get on conversation logs successful");
        } catch (Exception e) {
            if (shouldRetry(e, retryCount)) {
                FileLogger.debug(TAG, "Retrying getting conversation logs");
                return getConversationLogs(url, ++retryCount);
            } else {
                FileLogger.error(TAG, e, " Exception while getting conversation logs : ");
            }
        }
        return response;
    }

    /**
     * Deletes one membership addressed as myGroupMemberships/groupKey,member, e.g. "/m" and group
     * "g1" give "/m/g1," followed by memberKey after stripSipPrefix. Status 204 is success;
     * contactId and groupid are added whenever no exception ended the call, whatever the status.
     */
    @Override
    public Bundle removeContactFromGroup(String memberKey, String groupKey, int retryCount) {
        Bundle resultBundle = new Bundle();
        resultBundle.putString("INTENT_ACTION_APP_EVENT_NAME", "EVENT_REMOVE_CONTACT_FROM_GROUP");
        resultBundle.putString("EVENT_STATUS", "EVENT_FAILED");

        try {
            if (TextUtils.isEmpty(memberKey)
                    || TextUtils.isEmpty(groupKey)) {
                return resultBundle;
            }
            String myGroupMemberships = LyncAppDetails.getLatest().getMyGroupMembershipsHref();

            if (myGroupMemberships == null) {
                FileLogger.verbose(TAG,
                        new String[]{"No presence of mygroup memvberships href : returning failed"});
                return resultBundle;
            }

            UCWARequestInterceptor requestInterceptor = this.requestInterceptor;
            // Minimum resource version 2 is set on the shared interceptor and nothing in this
            // class resets it, so later requests from this instance send it too.
            requestInterceptor.setMinResourceVersion("2");

            setupApi("application/x-www-form-urlencoded");
            String removeContactInGroupHref = myGroupMemberships + "/" + groupKey + ","
                    + LyncUtils.stripSipPrefix(memberKey);

            FileLogger.debug(TAG, "Remove contact in group href " + removeContactInGroupHref);

            Response response = ucwaApi.deleteMyGroupMembership(removeContactInGroupHref);

            if (response.getStatus() == 204) {
                resultBundle.putString("EVENT_STATUS", "EVENT_SUCCESSFUL");
                FileLogger.debug(TAG, "removing a contact from group successful");
            }

        } catch (Exception e) {
            if (shouldRetry(e, retryCount)) {
                FileLogger.debug(TAG, "Retrying removing a contact to a group");
                return removeContactFromGroup(memberKey, groupKey, ++retryCount);

            } else {
                FileLogger.error(TAG, e, "Exception while removing a contact to group: ");
                return resultBundle;
            }

        }
        resultBundle.putString("contactId", memberKey);
        resultBundle.putString("groupid", groupKey);
        return resultBundle;
    }

    /**
     * Posts the user and group ids to the group memberships href; status 204 is success. When the
     * request returns without throwing, the bundle also carries contactId, groupid and isPartner
     * under contactPresence.
     */
    @Override
    public Bundle addContactToGroup(String chatUserId, String chatGroupId,
                             String isPartner, int retryCount) {
        Bundle resultBundle = new Bundle();
        resultBundle.putString("INTENT_ACTION_APP_EVENT_NAME", "EVENT_ADD_CONTACT");
        resultBundle.putString("EVENT_STATUS", "EVENT_FAILED");

        try {
            if (TextUtils.isEmpty(chatUserId)) {
                return resultBundle;
            }

            if (TextUtils.isEmpty(chatGroupId)) {
            }

            String myGroupMemberships = LyncAppDetails.getLatest().getMyGroupMembershipsHref();

            if (myGroupMemberships == null) {
                FileLogger.verbose(TAG,
                        new String[]{"No presence of mygroup memvberships href : returning failed"});
                return resultBundle;
            }
            UCWARequestInterceptor requestInterceptor = this.requestInterceptor;
            requestInterceptor.setMinResourceVersion("2");

            setupApi("application/x-www-form-urlencoded");
            Response response = ucwaApi.addContactToGroup(myGroupMemberships, chatUserId, chatGroupId);
            if (response.getStatus() == 204) {
                resultBundle.putString("EVENT_STATUS", "EVENT_SUCCESSFUL");
                FileLogger.debug(TAG, "adding a contact successful");
            }
        } catch (Exception e) {
            if (shouldRetry(e, retryCount)) {
                FileLogger.debug(TAG, "Retrying adding a contact to a group");
                return addContactToGroup(chatUserId, chatGroupId, isPartner, ++retryCount);

            } else {
                FileLogger.error(TAG, e, " Exception while adding a contact to group: ");
                return resultBundle;
            }

        }
        resultBundle.putString("contactId", chatUserId);
        resultBundle.putString("groupid", chatGroupId);
        resultBundle.putString("contactPresence", isPartner);
        return resultBundle;
    }

    /**
     * Two requests: a JSON GET of the memberships resource for its remove-from-all-groups link,
     * then a form request with chatKey to that link; status 204 is success. A null memberships
     * response skips the second request but still returns contactId with EVENT_FAILED.
     */
    @Override
    public Bundle removeContact(String chatKey, int retryCount) {

        Bundle resultBundle = new Bundle();
        resultBundle.putString("INTENT_ACTION_APP_EVENT_NAME", "EVENT_REMOVE_CONTACT");
        resultBundle.putString("EVENT_STATUS", "EVENT_FAILED");

        try {
            if (TextUtils.isEmpty(chatKey)) {
                return resultBundle;
            }

            String myGroupMemberships = LyncAppDetails.getLatest().getMyGroupMembershipsHref();

            if (myGroupMemberships == null) {
                FileLogger.verbose(TAG,
                        new String[]{"No presence of mygroup memvberships href : returning failed"});
                return resultBundle;
            }

            setupApi("application/json");
            MyGroupMemberships memberships = ucwaApi.getMyGroupMemberships(myGroupMemberships);

            if (memberships != null) {
                if (TextUtils.isEmpty(memberships.getLinks().getRemoveContactFromAllGroups()
                        .getHref())) {
                    FileLogger.verbose(TAG, new String[]{"Could not get the remove contact href"});
                    return resultBundle;
                }
                String removeContactHref = memberships.getLinks().getRemoveContactFromAllGroups()
                        .getHref();

                UCWARequestInterceptor requestInterceptor = this.requestInterceptor;
                requestInterceptor.setMinResourceVersion("2");

                setupApi("application/x-www-form-urlencoded");

                Response response = ucwaApi.removeContactFromAllGroups(removeContactHref, chatKey);
                if (response.getStatus() == 204) {
                    resultBundle.putString("EVENT_STATUS", "EVENT_SUCCESSFUL");
                    FileLogger.debug(TAG, "removing a contact successful");
                }

            }

        } catch (Exception e) {
            if (shouldRetry(e, retryCount)) {
                FileLogger.debug(TAG, "Retrying remove a contact to a group");
                return removeContact(chatKey, ++retryCount);

            } else {
                FileLogger.error(TAG, e, " Exception while removing a contact to group: ");
                return resultBundle;
            }

        }
        resultBundle.putString("contactId", chatKey);
        return resultBundle;
    }

    /**
     * Sends the typing indicator for the server conversation keyed by key. The setIsTyping href is
     * cached on the conversation row: the first call derives the messaging href (conversationHref
     * + "/messaging" when none is stored), reads the messaging resource for its setIsTyping link
     * and stores both, and later calls go straight to the post. Status 204 is success.
     */
    @Override
    public Bundle setStartTyping(String key, int retryCount) {

        Bundle resultBundle = new Bundle();
        resultBundle.putString("INTENT_ACTION_APP_EVENT_NAME", "EVENT_SET_START_TYPING");
        resultBundle.putString("EVENT_STATUS", "EVENT_FAILED");
        try {
            ServerConversation serverConversation = ServerConversation.getServerConversation(key);

            if (serverConversation != null) {
                String setIsTypingHref = "";
                if (!TextUtils.isEmpty(serverConversation.getSetTypingHref())) {
                    // we have the href for setting local user is typing
                    setIsTypingHref = serverConversation.getSetTypingHref();
                } else {
                    setupApi("application/json");
                    String messagingHref;
                    ContentValues values = new ContentValues();
                    if (TextUtils.isEmpty(serverConversation.getMessagingHref())) {
                        messagingHref = serverConversation.getConversationHref() + "/messaging";
                        values.put("messagingHref", messagingHref);
                    } else {
                        messagingHref = serverConversation.getMessagingHref();
                    }

                    Messaging messaging = ucwaApi.getMessaging(messagingHref);
                    FileLogger.verbose(TAG, new String[]{"Messaging resource successful"});
                    if (messaging != null) {
                        // A null messaging resource leaves the href empty, and that empty value is
                        // both stored and posted to.
                        setIsTypingHref = messaging.getLinks().getSetIsTyping().getHref();
                    }
                    values.put("setTypingHref", setIsTypingHref);
                    ServerConversation.updateServerConversation(key, values);
                }

                setupApi("application/json");
                // Empty post
                Response response = ucwaApi.setIsTyping(setIsTypingHref);

                if (response.getStatus() == 204) {
                    resultBundle.putString("EVENT_STATUS", "EVENT_SUCCESSFUL");
                    FileLogger.verbose(TAG, new String[]{"setting local user is typing successful"});
                }

            } else {
                FileLogger.debug(TAG,
                        "No server conversation for the given Id : setting local user is typing failed");
            }
        } catch (Exception e) {
            if (shouldRetry(e, retryCount)) {
                FileLogger.debug(TAG, "Retrying setting local user is typing");
                // A retry starts over and uses the cached href when the first attempt managed to
                // store it.
                return setStartTyping(key, ++retryCount);
            } else {
                FileLogger.error(TAG, e, " Exception while setLocalUserIsTyping: ");
            }
        }

        return resultBundle;
    }
}
