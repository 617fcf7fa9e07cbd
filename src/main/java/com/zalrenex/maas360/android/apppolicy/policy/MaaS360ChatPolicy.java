/*
 * Holds the chat settings an app policy resolves from entitlement and persona data, on top of the
 * fields kept by the base policy. populatePolicy first resets every field through initialize, then
 * parses the entitlement, persona and MDM sources in that order, and hands all three models and
 * their success flags to the superclass. After that it copies the persona values into the chat
 * fields and combines persona and entitlement flags into a single secure-chat switch. equals and
 * hashCode cover the same ten chat fields, so two populated policies can be compared as
 * duplicates. The nested enums turn raw persona strings and integers into fixed values and fall
 * back to a default for anything unrecognised.
 */
package com.zalrenex.maas360.android.apppolicy.policy;

import android.content.Context;

import com.zalrenex.maas360.android.apppolicy.models.ChatEntitlements;
import com.zalrenex.maas360.android.apppolicy.models.ChatMDM;
import com.zalrenex.maas360.android.apppolicy.models.ChatPersona;
import com.zalrenex.maas360.android.apppolicy.utils.MaaS360AppPolicyEntitlementsParser;
import com.zalrenex.maas360.android.apppolicy.utils.MaaS360AppPolicyMDMParser;
import com.zalrenex.maas360.android.apppolicy.utils.MaaS360AppPolicyPersonaParser;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

import unnamed.FileLogger;
import unnamed.SdkNotActivatedException;

public class MaaS360ChatPolicy extends MaaS360BasePolicy {

    public static final String CHAT_SERVER_TYPE_LYNC = "LYNC_2013";
    /**
     * ChatSyncMode.lookup matches this string and LONG_LIVE without regard to case, so "wake_up"
     * from the persona still maps to WAKE_UP.
     */
    public static final String CHAT_SYNC_MODE_WAKE_UP = "WAKE_UP";
    public static final String CHAT_SYNC_MODE_LONG_LIVE = "LONG_LIVE";
    public static final int CHAT_DEFAULT_CONVERSATION_HISTORY_PERIOD = 90;
    /**
     * Has the same value as CHAT_SERVER_TYPE_LYNC, which initialize stores until persona parsing
     * replaces it.
     */
    public static final String CHAT_DEFAULT_SERVER_TYPE = CHAT_SERVER_TYPE_LYNC;
    public static final int CHAT_DEFAULT_SERVER_CONVERSATION_HISTORY_PERIOD = 0;
    private static final String TAG = MaaS360ChatPolicy.class.getSimpleName();
    private String mChatServerUrl;
    private List<String> mAllowedDomains;
    private ChatAuthType mChatAuthType;
    private boolean mShouldAuthenticateUsingWorkplaceAccount;
    private ChatSyncMode mChatSyncMode;
    private int mChatConversationHistoryPeriod;
    private ChatUntrustedCertHandlingConfig mUntrustedCertificateHandlingConfig;
    private String mChatServerType;
    /**
     * True only when the entitlement and persona parses both succeeded and all four secure chat
     * and mail flags held; otherwise it keeps the false set by initialize.
     */
    private boolean mSecureChatEnabled;
    private int mChatServerConversationHistoryPeriod;

    /**
     * Runs initialize so the getters return defaults even before populatePolicy has been called.
     */
    public MaaS360ChatPolicy() throws SdkNotActivatedException {
        initialize();
    }

    @Override
    public void populatePolicy(final Context ctx) throws FileNotFoundException, SdkNotActivatedException {
        FileLogger.debug(TAG, "Populating policy");
        // The reset comes first so that any field not reassigned below falls back to its default
        // instead of keeping the value from an earlier run.
        initialize();
        final ChatEntitlements chatEntitlements = new ChatEntitlements();
        boolean parsedEntitlements = false;
        try {
            if (isEntitlementsParsingRequired()) {
                MaaS360AppPolicyEntitlementsParser.parse(ctx, chatEntitlements);
            }
            // The flag is also set when parsing is skipped, so a source that is not required
            // counts as parsed and passes on an empty model.
            parsedEntitlements = true;
            FileLogger.debug(TAG, "Chat entitlements parsed");
        } catch (FileNotFoundException e) {
            FileLogger.warn(TAG, e.toString());
            throw e;
        } catch (Exception e) {
            FileLogger.error(TAG, e, "Exception while parsing Chat entitlements");
        }
        final ChatPersona chatPersona = new ChatPersona();
        boolean parsedPersona = false;
        try {
            if (isPersonaParsingRequired()) {
                MaaS360AppPolicyPersonaParser.parse(ctx, chatPersona);
            }
            parsedPersona = true;
            FileLogger.debug(TAG, "Chat persona parsed");
        } catch (FileNotFoundException e) {
            FileLogger.warn(TAG, e.toString());
            throw e;
        } catch (Exception e) {
            FileLogger.error(TAG, e, "Exception while parsing Chat persona");
        }
        final ChatMDM chatMDM = new ChatMDM();
        boolean parsedMDM = false;
        try {
            // isMDMParsingRequired returns false for this class, so chatMDM reaches the superclass
            // unfilled while parsedMDM is true.
            if (isMDMParsingRequired()) {
                MaaS360AppPolicyMDMParser.parse(ctx, chatMDM);
            }
            parsedMDM = true;
            FileLogger.debug(TAG, "Chat MDM parsed");
        } catch (FileNotFoundException e) {
            FileLogger.warn(TAG, e.toString());
            throw e;
        } catch (Exception e) {
            FileLogger.error(TAG, e, "Exception while parsing Chat MDM");
        }
        // The superclass gets all three models and flags before the chat-specific fields are
        // assigned below.
        super.populatePolicy(chatEntitlements, chatPersona, chatMDM, parsedEntitlements, parsedPersona, parsedMDM);
        // When persona parsing failed, none of these fields change, and each keeps its initialize
        // default, for example a sync mode of LONG_LIVE and a history period of 90.
        if (parsedPersona) {
            mChatServerUrl = chatPersona.getChatServerUrl();
            mAllowedDomains = chatPersona.getAllowedDomains();
            mChatAuthType = ChatAuthType.lookup(chatPersona.getAuthType());
            mShouldAuthenticateUsingWorkplaceAccount = chatPersona.shouldUseWorkplaceAccountForAuthentication();
            mChatSyncMode = ChatSyncMode.lookup(chatPersona.getSyncMode());
            mChatConversationHistoryPeriod = chatPersona.getConversationHistoryPeriod();
            mUntrustedCertificateHandlingConfig = ChatUntrustedCertHandlingConfig.lookup(chatPersona.getUntrustedCertHandlingConfig());
            mChatServerType = chatPersona.getChatServerType();
            mChatServerConversationHistoryPeriod = chatPersona.getServerConversationHistoryPeriod();
        }
        // All four flags must be true; for example, persona chat true, entitlement chat true and
        // persona mail true with entitlement mail false gives false.
        if (parsedPersona && parsedEntitlements) {
            mSecureChatEnabled = chatPersona.isSecureChatEnabled() &&
                    chatEntitlements.isSecureChatEnabled() &&
                    chatPersona.isSecureEmailEnabled() &&
                    chatEntitlements.isSecureMailEnabled();
        }
        FileLogger.debug(TAG, "Populated policy");
    }

    @Override
    public int hashCode() {
        // HashCodeBuilder needs odd seeds; the fields appended here are the same ones that equals
        // compares, so equal policies hash alike.
        final HashCodeBuilder hashBuilder = new HashCodeBuilder(17, 31);
        hashBuilder.append(mChatServerUrl).append(mAllowedDomains).append(mChatAuthType).
                append(mShouldAuthenticateUsingWorkplaceAccount).append(mChatSyncMode).
                append(mChatConversationHistoryPeriod).append(mUntrustedCertificateHandlingConfig).
                append(mChatServerType).append(mSecureChatEnabled).append(mChatServerConversationHistoryPeriod);
        return hashBuilder.build();
    }

    @Override
    public boolean equals(final Object obj) {
        boolean result = true;
        FileLogger.info(TAG, "Checking if app policy is duplicate");

        // A reference to itself is equal at once, and result keeps its starting value of true.
        if (this != obj) {
            if (obj == null || !(obj instanceof MaaS360ChatPolicy)) {
                result = false;
            } else if (!super.equals(obj)) {
                result = false;
            } else {
                final MaaS360ChatPolicy otherChatPolicy = (MaaS360ChatPolicy) obj;
                final EqualsBuilder equalsBuilder = new EqualsBuilder();
                // EqualsBuilder compares the allowed-domain lists with List.equals, so the same
                // domains in a different order make the policies unequal.
                equalsBuilder.append(mChatServerUrl, otherChatPolicy.mChatServerUrl).
                        append(mAllowedDomains, otherChatPolicy.mAllowedDomains).
                        append(mChatAuthType, otherChatPolicy.mChatAuthType).
                        append(mShouldAuthenticateUsingWorkplaceAccount, otherChatPolicy.mShouldAuthenticateUsingWorkplaceAccount).
                        append(mChatSyncMode, otherChatPolicy.mChatSyncMode).
                        append(mChatConversationHistoryPeriod, otherChatPolicy.mChatConversationHistoryPeriod).
                        append(mUntrustedCertificateHandlingConfig, otherChatPolicy.mUntrustedCertificateHandlingConfig).
                        append(mChatServerType, otherChatPolicy.mChatServerType).
                        append(mSecureChatEnabled, otherChatPolicy.mSecureChatEnabled).
                        append(mChatServerConversationHistoryPeriod, otherChatPolicy.mChatServerConversationHistoryPeriod);
                result = equalsBuilder.build();
            }
        }
        return result;
    }

    @Override
    public void initialize() throws SdkNotActivatedException {
        FileLogger.info(TAG, "Initialize");
        super.initialize();
        mSecureChatEnabled = false;
        mChatServerUrl = "";
        mAllowedDomains = new ArrayList<String>();
        mChatAuthType = ChatAuthType.PASSWORD;
        mShouldAuthenticateUsingWorkplaceAccount = false;
        // Goes through lookup, which maps LONG_LIVE to the LONG_LIVE constant.
        mChatSyncMode = ChatSyncMode.lookup(CHAT_SYNC_MODE_LONG_LIVE);
        mChatConversationHistoryPeriod = CHAT_DEFAULT_CONVERSATION_HISTORY_PERIOD;
        mUntrustedCertificateHandlingConfig = ChatUntrustedCertHandlingConfig.ACCEPT_ALL;
        mChatServerType = CHAT_DEFAULT_SERVER_TYPE;
        mChatServerConversationHistoryPeriod = CHAT_DEFAULT_SERVER_CONVERSATION_HISTORY_PERIOD;
    }

    /**
     * populatePolicy checks these three flags; returning false skips that parser but still marks
     * the source as parsed.
     */
    @Override
    protected boolean isEntitlementsParsingRequired() {
        return true;
    }

    @Override
    public boolean isPersonaParsingRequired() {
        return true;
    }

    @Override
    public boolean isMDMParsingRequired() {
        return false;
    }

    public String getChatServerUrl() {
        return mChatServerUrl;
    }

    /**
     * Returns the field itself, so changes a caller makes to the list show up in this policy and
     * in its equals and hashCode.
     */
    public List<String> getAllowedDomains() {
        return mAllowedDomains;
    }

    public ChatAuthType getChatAuthType() {
        return mChatAuthType;
    }

    public boolean shouldAuthenticateUsingWorkplaceAccount() {
        return mShouldAuthenticateUsingWorkplaceAccount;
    }

    public ChatSyncMode getChatSyncMode() {
        return mChatSyncMode;
    }

    public int getChatConversationHistoryPeriod() {
        return mChatConversationHistoryPeriod;
    }

    public boolean ismSecureChatEnabled() {
        return mSecureChatEnabled;
    }

    public ChatUntrustedCertHandlingConfig getUntrustedCertificateHandlingConfig() {
        return mUntrustedCertificateHandlingConfig;
    }

    public String getChatServerType() {
        return mChatServerType;
    }

    public int getChatServerConversationHistoryPeriod() {
        return mChatServerConversationHistoryPeriod;
    }

    public enum ChatAuthType {
        PASSWORD;

        public static ChatAuthType lookup(final String value) {
            return ChatAuthType.PASSWORD;
        }

    }

    public enum ChatSyncMode {
        LONG_LIVE,
        WAKE_UP;

        /**
         * Checks LONG_LIVE and then WAKE_UP; null and unknown strings fall through to LONG_LIVE,
         * because equalsIgnoreCase returns false for null.
         */
        public static ChatSyncMode lookup(final String value) {
            if (MaaS360ChatPolicy.CHAT_SYNC_MODE_LONG_LIVE.equalsIgnoreCase(value)) {
                return LONG_LIVE;
            }
            if (MaaS360ChatPolicy.CHAT_SYNC_MODE_WAKE_UP.equalsIgnoreCase(value)) {
                return WAKE_UP;
            }
            //default
            return LONG_LIVE;
        }
    }

    /**
     * Each constant carries the integer that the persona uses for it, so lookup(c.getValue())
     * returns c for every constant.
     */
    public enum ChatUntrustedCertHandlingConfig {
        ACCEPT_ALL(1),
        REJECT_ALL(2),
        PROMPT_USER(3);

        private final int id;

        ChatUntrustedCertHandlingConfig(final int id) {
            this.id = id;
        }

        public int getValue() {
            return id;
        }

        /**
         * Persona values 1 to 3 map to their constants, and anything else, such as 0 or -1, falls
         * back to ACCEPT_ALL.
         */
        public static ChatUntrustedCertHandlingConfig lookup(final int certConfigVal) {
            if (certConfigVal == 1) {
                return ACCEPT_ALL;
            }
            if (certConfigVal == 2) {
                return REJECT_ALL;
            }
            if (certConfigVal == 3) {
                return PROMPT_USER;
            }
            //default
            return ACCEPT_ALL;
        }
    }
}
