/*
 * Extends BasePersona with chat server, domain, authentication, sync, history and certificate
 * settings. The constructor runs initialize, which resets the inherited fields through
 * super.initialize and then the chat defaults, and afterwards lists the three payload identifiers
 * this persona reads: data protection, entitlements and chat. Auth type and certificate handling
 * come from MaaS360ChatPolicy enums but are stored as a string and an int, so setters accept any
 * value.
 */
package com.zalrenex.maas360.android.apppolicy.models;

import com.zalrenex.maas360.android.apppolicy.annotations.SerializedName;
import com.zalrenex.maas360.android.apppolicy.policy.MaaS360ChatPolicy.ChatAuthType;
import com.zalrenex.maas360.android.apppolicy.policy.MaaS360ChatPolicy.ChatUntrustedCertHandlingConfig;

import java.util.ArrayList;
import java.util.List;

import unnamed.FileLogger;

public class ChatPersona extends BasePersona {
    /**
     * Shadows BasePersona's private TAG, so the overridden initialize logs under ChatPersona and
     * the super call logs under BasePersona.
     */
    private static final String TAG = ChatPersona.class.getSimpleName();

    /**
     * Same key that ChatEntitlements binds to its secureChatEnabled flag.
     */
    @SerializedName("maas360securechat")
    private boolean secureChatEnabled;

    @SerializedName("SecureChatServerUrl")
    private String chatServerUrl;

    @SerializedName("SecureChatAllowedDomains")
    private List<String> allowedDomains;

    /**
     * Stored as text; the default is the name ChatAuthType.PASSWORD.toString() gives.
     */
    @SerializedName("AuthType")
    private String authType;

    @SerializedName("AuthWithWorkPlaceAccount")
    private boolean useWorkplaceAccountForAuthentication;

    @SerializedName("SecureChatSyncMode")
    private String syncMode;

    @SerializedName("conversationHistory")
    private int conversationHistoryPeriod;

    @SerializedName("serverConvHistory")
    private int serverConversationHistoryPeriod;

    /**
     * Numeric code taken from ChatUntrustedCertHandlingConfig.getValue(), not the enum constant.
     */
    @SerializedName("untrustedCertHandling")
    private int untrustedCertHandlingConfig;

    @SerializedName("SecureChatType")
    private String chatServerType;

    /**
     * initialize runs first so every inherited and chat field has its default; it never touches
     * payloadIdentifiersToParse, so the list built after it survives later initialize calls.
     */
    public ChatPersona() {
        initialize();
        payloadIdentifiersToParse = new ArrayList<String>();
        payloadIdentifiersToParse.add(BasePersona.PAYLOAD_ID_DATA_PROTECTION);
        payloadIdentifiersToParse.add(BasePersona.PAYLOAD_ID_ENTITLEMENTS);
        payloadIdentifiersToParse.add(BasePersona.PAYLOAD_ID_CHAT);
    }

    @Override
    public void initialize() {
        FileLogger.info(TAG, new String[]{"Initialize"});

        // Resets the inherited restriction, list and entitlement fields; the lines below touch
        // only this class's fields.
        super.initialize();
        secureChatEnabled = false;
        chatServerUrl = "";
        // A fresh empty list each time, so a list returned earlier by getAllowedDomains is no
        // longer this object's.
        allowedDomains = new ArrayList<String>();
        authType = ChatAuthType.PASSWORD.toString();
        useWorkplaceAccountForAuthentication = false;
        syncMode = "LONG_LIVE";
        // Client history defaults to 90 while the server history period defaults to 0; the two are
        // set and read independently.
        conversationHistoryPeriod = 90;
        untrustedCertHandlingConfig = ChatUntrustedCertHandlingConfig.ACCEPT_ALL.getValue();
        chatServerType = "LYNC_2013";
        serverConversationHistoryPeriod = 0;
    }

    public boolean isSecureChatEnabled() {
        return secureChatEnabled;
    }

    public void setSecureChatEnabled(boolean secureChatEnabled) {
        this.secureChatEnabled = secureChatEnabled;
    }

    public String getChatServerUrl() {
        return chatServerUrl;
    }

    public void setChatServerUrl(String chatServerUrl) {
        this.chatServerUrl = chatServerUrl;
    }

    public List<String> getAllowedDomains() {
        return allowedDomains;
    }

    public void setAllowedDomains(List<String> allowedDomains) {
        this.allowedDomains = allowedDomains;
    }

    public String getAuthType() {
        return authType;
    }

    public void setAuthType(String authType) {
        this.authType = authType;
    }

    public boolean shouldUseWorkplaceAccountForAuthentication() {
        return useWorkplaceAccountForAuthentication;
    }

    public void setUseWorkplaceAccountForAuthentication(boolean useWorkplaceAccountForAuthentication) {
        this.useWorkplaceAccountForAuthentication = useWorkplaceAccountForAuthentication;
    }

    public String getSyncMode() {
        return syncMode;
    }

    public void setSyncMode(String syncMode) {
        this.syncMode = syncMode;
    }

    public int getConversationHistoryPeriod() {
        return conversationHistoryPeriod;
    }

    public void setConversationHistoryPeriod(int conversationHistoryPeriod) {
        this.conversationHistoryPeriod = conversationHistoryPeriod;
    }

    /**
     * Returns the int code, not a ChatUntrustedCertHandlingConfig value.
     */
    public int getUntrustedCertHandlingConfig() {
        return untrustedCertHandlingConfig;
    }

    public void setUntrustedCertHandlingConfig(int untrustedCertHandlingConfig) {
        this.untrustedCertHandlingConfig = untrustedCertHandlingConfig;
    }

    public String getChatServerType() {
        return chatServerType;
    }

    public void setChatServerType(String chatServerType) {
        this.chatServerType = chatServerType;
    }

    public int getServerConversationHistoryPeriod() {
        return serverConversationHistoryPeriod;
    }

    public void setServerConversationHistoryPeriod(int serverConversationHistoryPeriod) {
        this.serverConversationHistoryPeriod = serverConversationHistoryPeriod;
    }
}
