/*
 * Holds the document settings of an app policy: which repository and gateway features are on, how
 * document URLs may be shared, and the widget, notification and branding options. initialize seeds
 * most fields from the SDK's docs app config, so that config supplies any value that parsing does
 * not override. populatePolicy resets through initialize, parses entitlements, persona and MDM in
 * turn, and passes all three to the superclass. It then combines entitlement and persona flags for
 * the features and takes the sharing, widget and notification-restriction settings from the
 * persona alone. equals and hashCode compare the same seventeen fields for duplicate detection.
 */
package com.zalrenex.maas360.android.apppolicy.policy;

import android.content.Context;

import com.zalrenex.maas360.android.apppolicy.models.DocsEntitlements;
import com.zalrenex.maas360.android.apppolicy.models.DocsMDM;
import com.zalrenex.maas360.android.apppolicy.models.DocsPersona;
import com.zalrenex.maas360.android.apppolicy.utils.MaaS360AppPolicyEntitlementsParser;
import com.zalrenex.maas360.android.apppolicy.utils.MaaS360AppPolicyMDMParser;
import com.zalrenex.maas360.android.apppolicy.utils.MaaS360AppPolicyPersonaParser;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360DocsAppConfig;

import java.io.FileNotFoundException;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

import unnamed.FileLogger;
import unnamed.MaaS360Sdk;
import unnamed.SdkNotActivatedException;

public class MaaS360DocsPolicy extends MaaS360BasePolicy {

    private static final String TAG = MaaS360DocsPolicy.class.getSimpleName();
    private boolean mCorpDocsEnabled;
    private boolean mWFSEnabled;
    private boolean mSharePointEnabled;
    private boolean mUserSyncEnabled;
    private boolean mPublicCloudEnabled;
    private boolean mIBMConnectionsEnabled;
    private boolean mCMISEnabled;
    private boolean mMaaS360GatewayForWFSEnabled;
    private boolean mMaaS360GatewayForISPEnabled;
    private boolean mMaaS360GatewayForCMISEnabled;
    private boolean mMaaS360GatewayForIBMConnEnabled;
    /**
     * Stores the ordinal of DocURLSharingRestriction, that is 0 for RESTRICT_NONE, 1 for
     * RESTRICT_UNAUTHENTICATED and 2 for RESTRICT_ALL, so reordering the enum constants changes
     * the stored values.
     */
    private int mDocURLSharingRestrictionOrdinal;
    private boolean mWidgetsAllowed;
    /**
     * Only initialize sets this field and the two branding fields below, from the docs app config;
     * populatePolicy leaves them unchanged.
     */
    private boolean mNotificationsAllowed;
    private String mBrandedDocsTitle;
    private boolean mBrandedDocsIconAvailable;
    /**
     * Assigned only from the persona in populatePolicy; initialize does not set it.
     */
    private boolean mDocsRestrictNotifications;

    /**
     * Runs initialize so the getters return config-based values before any parsing.
     */
    public MaaS360DocsPolicy() throws SdkNotActivatedException {
        FileLogger.info(TAG, "Constructor");
        initialize();
    }

    @Override
    public void populatePolicy(final Context ctx) throws FileNotFoundException, SdkNotActivatedException {
        FileLogger.debug(TAG, "Populating policy");
        // Resetting from the config first means a failed or missing source leaves config values,
        // not the results of an earlier run.
        initialize();
        final DocsEntitlements docsEntitlements = new DocsEntitlements();
        boolean parsedEntitlements = false;
        try {
            if (isEntitlementsParsingRequired()) {
                MaaS360AppPolicyEntitlementsParser.parse(ctx, docsEntitlements);
            }
            // Also set when parsing is skipped, so a source that is not required counts as parsed
            // with an empty model.
            parsedEntitlements = true;
            FileLogger.debug(TAG, "Docs entitlements parsed");
        } catch (FileNotFoundException e) {
            FileLogger.warn(TAG, e.toString());
            throw e;
        } catch (Exception e) {
            FileLogger.error(TAG, e, "Exception while parsing Docs entitlements");
        }
        final DocsPersona docsPersona = new DocsPersona();
        boolean parsedPersona = false;
        try {
            if (isPersonaParsingRequired()) {
                MaaS360AppPolicyPersonaParser.parse(ctx, docsPersona);
            }
            parsedPersona = true;
            FileLogger.debug(TAG, "Docs persona parsed");
        } catch (FileNotFoundException e) {
            FileLogger.warn(TAG, e.toString());
            throw e;
        } catch (Exception e) {
            FileLogger.error(TAG, e, "Exception while parsing Docs persona");
        }
        final DocsMDM docsMDM = new DocsMDM();
        boolean parsedMDM = false;
        try {
            // isMDMParsingRequired returns false here, so docsMDM reaches the superclass empty
            // with parsedMDM true.
            if (isMDMParsingRequired()) {
                MaaS360AppPolicyMDMParser.parse(ctx, docsMDM);
            }
            parsedMDM = true;
            FileLogger.debug(TAG, "Docs MDM parsed");
        } catch (FileNotFoundException e) {
            FileLogger.warn(TAG, e.toString());
            throw e;
        } catch (Exception e) {
            FileLogger.error(TAG, e, "Exception while parsing Docs MDM");
        }
        // The superclass receives the three models and their flags before the docs fields are
        // overwritten.
        super.populatePolicy(docsEntitlements, docsPersona, docsMDM, parsedEntitlements, parsedPersona, parsedMDM);
        // Needs both parses; most features are on only when the entitlement and the persona both
        // allow them, for example entitlement corp docs true with persona false gives false.
        if (parsedEntitlements && parsedPersona) {
            mCorpDocsEnabled = docsEntitlements.isCorpDocsEnabled() && docsPersona.isCorpDocsEnabled();
            mWFSEnabled = docsEntitlements.isWfsEnabled();
            mSharePointEnabled = docsEntitlements.isSharePointEnabled() && docsPersona.isSharePointEnabled();
            mUserSyncEnabled = docsEntitlements.isUserSyncEnabled() && docsPersona.isUserSyncEnabled();
            mPublicCloudEnabled = docsEntitlements.isPublicCloudEnabled() && docsPersona.isPublicCloudEnabled();
            mIBMConnectionsEnabled = docsEntitlements.isIbmConnectionsEnabled() && docsPersona.isIBMConnectionsEnabled();
            mCMISEnabled = docsEntitlements.isCmisEnabled() && docsPersona.isCMISEnabled();
            mMaaS360GatewayForWFSEnabled = docsEntitlements.isMaaS360GatewayForWFSEnabled() && docsPersona.isMaaS360GatewayForWFSEnabled();
            mMaaS360GatewayForISPEnabled = docsEntitlements.isMaaS360GatewayForISPEnabled() && docsPersona.isMaaS360GatewayForISPEnabled();
            mMaaS360GatewayForCMISEnabled = docsEntitlements.isMaaS360GatewayForCMISEnabled() && docsPersona.isMaaS360GatewayForCMISEnabled();
            mMaaS360GatewayForIBMConnEnabled = docsEntitlements.isMaaS360GatewayForIBMConnEnabled() && docsPersona.isMaaS360GatewayForIBMConnEnabled();
        }
        if (parsedPersona) {
            // The persona string is matched exactly, so "restrict_none" in lower case becomes
            // RESTRICT_ALL and stores ordinal 2, while a failed persona parse keeps the config
            // ordinal.
            mDocURLSharingRestrictionOrdinal =
                    DocURLSharingRestriction.lookup(docsPersona.getDocURLSharingRestriction()).ordinal();
            mWidgetsAllowed = docsPersona.isAllowWidgets();
            mDocsRestrictNotifications = docsPersona.isDocsRestrictNotifications();
        }
        FileLogger.debug(TAG, "Populated policy");
    }

    @Override
    public int hashCode() {
        // HashCodeBuilder needs odd seeds; the fields appended are the same seventeen that equals
        // compares.
        final HashCodeBuilder hashBuilder = new HashCodeBuilder(17, 31);
        hashBuilder.append(mCorpDocsEnabled).append(mWFSEnabled)
                .append(mSharePointEnabled)
                .append(mUserSyncEnabled)
                .append(mPublicCloudEnabled)
                .append(mIBMConnectionsEnabled)
                .append(mCMISEnabled)
                .append(mMaaS360GatewayForWFSEnabled)
                .append(mMaaS360GatewayForISPEnabled)
                .append(mMaaS360GatewayForCMISEnabled)
                .append(mMaaS360GatewayForIBMConnEnabled)
                .append(mDocURLSharingRestrictionOrdinal)
                .append(mWidgetsAllowed)
                .append(mNotificationsAllowed)
                .append(mBrandedDocsIconAvailable)
                .append(mBrandedDocsTitle)
                .append(mDocsRestrictNotifications);
        return hashBuilder.build();
    }

    @Override
    public boolean equals(final Object obj) {
        boolean result = true;
        FileLogger.info(TAG, "Checking if app policy is duplicate");

        // Identity counts as equal at once; otherwise the type and then the base policy fields
        // must match before the docs fields are compared.
        if (this != obj) {
            if (obj == null || !(obj instanceof MaaS360DocsPolicy)) {
                result = false;
            } else if (!super.equals(obj)) {
                result = false;
            } else {
                final MaaS360DocsPolicy otherDocsPolicy = (MaaS360DocsPolicy) obj;
                final EqualsBuilder equalsBuilder = new EqualsBuilder();
                // The other policy is read through its getters, which return its fields directly,
                // so this compares field to field.
                equalsBuilder.append(mCorpDocsEnabled, otherDocsPolicy.isCorpDocsEnabled()).
                        append(mWFSEnabled, otherDocsPolicy.isWFSEnabled()).
                        append(mSharePointEnabled, otherDocsPolicy.isSharePointEnabled()).
                        append(mUserSyncEnabled, otherDocsPolicy.isUserSyncEnabled()).
                        append(mPublicCloudEnabled, otherDocsPolicy.isPublicCloudEnabled()).
                        append(mIBMConnectionsEnabled, otherDocsPolicy.isIBMConnectionsEnabled()).
                        append(mCMISEnabled, otherDocsPolicy.isCMISEnabled()).
                        append(mMaaS360GatewayForWFSEnabled, otherDocsPolicy.isMaaS360GatewayForWFSEnabled()).
                        append(mMaaS360GatewayForISPEnabled, otherDocsPolicy.isMaaS360GatewayForISPEnabled()).
                        append(mMaaS360GatewayForCMISEnabled, otherDocsPolicy.isMaaS360GatewayForCMISEnabled()).
                        append(mMaaS360GatewayForIBMConnEnabled, otherDocsPolicy.isMaaS360GatewayForIBMConnEnabled()).
                        append(mDocURLSharingRestrictionOrdinal, otherDocsPolicy.getDocURLSharingRestrictionOrdinal()).
                        append(mWidgetsAllowed, otherDocsPolicy.areWidgetsAllowed()).
                        append(mNotificationsAllowed, otherDocsPolicy.isNotificationAllowed()).
                        append(mBrandedDocsIconAvailable, otherDocsPolicy.isBrandedDocsIconAvailable()).
                        append(mBrandedDocsTitle, otherDocsPolicy.getBrandedDocsTitle()).
                        append(mDocsRestrictNotifications, otherDocsPolicy.isDocsRestrictNotifications());
                result = equalsBuilder.build();
            }
        }
        return result;
    }

    @Override
    public void initialize() throws SdkNotActivatedException {
        FileLogger.info(TAG, "Initialize");
        super.initialize();
        // The SDK instance supplies the docs app config whose values become the defaults for this
        // policy.
        final MaaS360Sdk maaS360Sdk = MaaS360Sdk.getInstance(false);
        final MaaS360DocsAppConfig maaS360DocsAppConfig = maaS360Sdk.getDocsAppConfig();
        mCorpDocsEnabled = maaS360DocsAppConfig.isCorpDocsEnabled();
        mWFSEnabled = maaS360DocsAppConfig.isWFSEnabled();
        mSharePointEnabled = maaS360DocsAppConfig.isSharePointEnabled();
        mUserSyncEnabled = maaS360DocsAppConfig.isUserSyncEnabled();
        mPublicCloudEnabled = maaS360DocsAppConfig.isPublicCloudEnabled();
        mIBMConnectionsEnabled = maaS360DocsAppConfig.isIBMConnectionsEnabled();
        mCMISEnabled = maaS360DocsAppConfig.isCMISEnabled();
        mMaaS360GatewayForWFSEnabled = maaS360DocsAppConfig.isMaaS360GatewayForWFSEnabled();
        mMaaS360GatewayForISPEnabled = maaS360DocsAppConfig.isMaaS360GatewayForISPEnabled();
        mMaaS360GatewayForCMISEnabled = maaS360DocsAppConfig.isMaaS360GatewayForCMISEnabled();
        mMaaS360GatewayForIBMConnEnabled = maaS360DocsAppConfig.isMaaS360GatewayForIBMConnEnabled();
        // Holds whatever integer the config gives until a successful persona parse replaces it
        // with an enum ordinal.
        mDocURLSharingRestrictionOrdinal = maaS360DocsAppConfig.getDocURLSharingRestrictionOrdinal();
        mWidgetsAllowed = maaS360DocsAppConfig.areWidgetsAllowed();
        mNotificationsAllowed = maaS360DocsAppConfig.isNotificationAllowed();
        mBrandedDocsTitle = maaS360DocsAppConfig.getBrandedDocsTitle();
        mBrandedDocsIconAvailable = maaS360DocsAppConfig.isBrandedDocsIconAvailable();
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

    public boolean isCorpDocsEnabled() {
        return mCorpDocsEnabled;
    }

    public boolean isWFSEnabled() {
        return mWFSEnabled;
    }

    public boolean isSharePointEnabled() {
        return mSharePointEnabled;
    }

    public boolean isUserSyncEnabled() {
        return mUserSyncEnabled;
    }

    public boolean isPublicCloudEnabled() {
        return mPublicCloudEnabled;
    }

    public boolean isIBMConnectionsEnabled() {
        return mIBMConnectionsEnabled;
    }

    public boolean isCMISEnabled() {
        return mCMISEnabled;
    }

    public int getDocURLSharingRestrictionOrdinal() {
        return mDocURLSharingRestrictionOrdinal;
    }

    public boolean areWidgetsAllowed() {
        return mWidgetsAllowed;
    }

    public boolean isMaaS360GatewayForWFSEnabled() {
        return mMaaS360GatewayForWFSEnabled;
    }

    public boolean isMaaS360GatewayForISPEnabled() {
        return mMaaS360GatewayForISPEnabled;
    }

    public boolean isMaaS360GatewayForCMISEnabled() {
        return mMaaS360GatewayForCMISEnabled;
    }

    public boolean isMaaS360GatewayForIBMConnEnabled() {
        return mMaaS360GatewayForIBMConnEnabled;
    }

    public boolean isNotificationAllowed() {
        return mNotificationsAllowed;
    }

    public String getBrandedDocsTitle() {
        return mBrandedDocsTitle;
    }

    public boolean isBrandedDocsIconAvailable() {
        return mBrandedDocsIconAvailable;
    }

    public boolean isDocsRestrictNotifications() {
        return mDocsRestrictNotifications;
    }

    /**
     * Declaration order fixes the ordinals stored in mDocURLSharingRestrictionOrdinal, so it
     * matters to equals and hashCode as well.
     */
    public enum DocURLSharingRestriction {
        RESTRICT_NONE,
        RESTRICT_UNAUTHENTICATED,
        RESTRICT_ALL;

        /**
         * Compares case-sensitively, and null or any unmatched string, including wrong case,
         * returns RESTRICT_ALL.
         */
        public static DocURLSharingRestriction lookup(final String urlSharingRestriction) {
            if ("RESTRICT_ALL".equals(urlSharingRestriction)) {
                return RESTRICT_ALL;
            }
            if ("RESTRICT_UNAUTHENTICATED".equals(urlSharingRestriction)) {
                return RESTRICT_UNAUTHENTICATED;
            }
            if ("RESTRICT_NONE".equals(urlSharingRestriction)) {
                return RESTRICT_NONE;
            }
            //default
            return RESTRICT_ALL;
        }

    }
}
