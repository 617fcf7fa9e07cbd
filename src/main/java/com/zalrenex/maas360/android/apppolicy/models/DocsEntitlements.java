/*
 * Adds eleven boolean flags to BaseEntitlements, each bound by SerializedName to a docs key. Seven
 * enable a content source or feature; four say whether a source goes through the gateway, and each
 * gateway key is its source's key followed by .maas360entgateway. No field is initialized, so
 * every flag is false until set.
 */
package com.zalrenex.maas360.android.apppolicy.models;

import com.zalrenex.maas360.android.apppolicy.annotations.SerializedName;

public class DocsEntitlements extends BaseEntitlements {

    /**
     * Keys are dotted strings under docs; field names shorten or rename them, so map by the
     * annotation.
     */
    @SerializedName("docs.corporate")
    private boolean corpDocsEnabled;

    @SerializedName("docs.wfs")
    private boolean wfsEnabled;

    /**
     * SharePoint's gateway flag further down is named with ISP, not SharePoint.
     */
    @SerializedName("docs.sharepoint")
    private boolean sharePointEnabled;

    @SerializedName("docs.usersync")
    private boolean userSyncEnabled;

    @SerializedName("docs.public.cloud")
    private boolean publicCloudEnabled;

    /**
     * ibmconn and cmis sit under docs.content, while wfs and sharepoint sit directly under docs.
     */
    @SerializedName("docs.content.ibmconn")
    private boolean ibmConnectionsEnabled;

    @SerializedName("docs.content.cmis")
    private boolean cmisEnabled;

    /**
     * Gateway flags are stored separately from their source flags; nothing here ties one to the
     * other, so a gateway flag can be true while its source flag is false.
     */
    @SerializedName("docs.wfs.maas360entgateway")
    private boolean maaS360GatewayForWFSEnabled;

    /**
     * Key docs.sharepoint.maas360entgateway pairs with sharePointEnabled despite the ISP field
     * name.
     */
    @SerializedName("docs.sharepoint.maas360entgateway")
    private boolean maaS360GatewayForISPEnabled;

    @SerializedName("docs.content.cmis.maas360entgateway")
    private boolean maaS360GatewayForCMISEnabled;

    /**
     * Pairs with ibmConnectionsEnabled through the shared docs.content.ibmconn prefix.
     */
    @SerializedName("docs.content.ibmconn.maas360entgateway")
    private boolean maaS360GatewayForIBMConnEnabled;

    /**
     * Plain accessors follow; each getter returns its field and each setter overwrites it with no
     * checks.
     */
    public boolean isCorpDocsEnabled() {
        return corpDocsEnabled;
    }

    public void setCorpDocsEnabled(boolean corpDocsEnabled) {
        this.corpDocsEnabled = corpDocsEnabled;
    }

    public boolean isWfsEnabled() {
        return wfsEnabled;
    }

    public void setWfsEnabled(boolean wfsEnabled) {
        this.wfsEnabled = wfsEnabled;
    }

    public boolean isSharePointEnabled() {
        return sharePointEnabled;
    }

    public void setSharePointEnabled(boolean sharePointEnabled) {
        this.sharePointEnabled = sharePointEnabled;
    }

    public boolean isUserSyncEnabled() {
        return userSyncEnabled;
    }

    public void setUserSyncEnabled(boolean userSyncEnabled) {
        this.userSyncEnabled = userSyncEnabled;
    }

    public boolean isPublicCloudEnabled() {
        return publicCloudEnabled;
    }

    public void setPublicCloudEnabled(boolean publicCloudEnabled) {
        this.publicCloudEnabled = publicCloudEnabled;
    }

    public boolean isIbmConnectionsEnabled() {
        return ibmConnectionsEnabled;
    }

    public void setIbmConnectionsEnabled(boolean ibmConnectionsEnabled) {
        this.ibmConnectionsEnabled = ibmConnectionsEnabled;
    }

    public boolean isCmisEnabled() {
        return cmisEnabled;
    }

    public void setCmisEnabled(boolean cmisEnabled) {
        this.cmisEnabled = cmisEnabled;
    }

    public boolean isMaaS360GatewayForWFSEnabled() {
        return maaS360GatewayForWFSEnabled;
    }

    public void setMaaS360GatewayForWFSEnabled(boolean maaS360GatewayForWFSEnabled) {
        this.maaS360GatewayForWFSEnabled = maaS360GatewayForWFSEnabled;
    }

    public boolean isMaaS360GatewayForISPEnabled() {
        return maaS360GatewayForISPEnabled;
    }

    public void setMaaS360GatewayForISPEnabled(boolean maaS360GatewayForISPEnabled) {
        this.maaS360GatewayForISPEnabled = maaS360GatewayForISPEnabled;
    }

    public boolean isMaaS360GatewayForCMISEnabled() {
        return maaS360GatewayForCMISEnabled;
    }

    public void setMaaS360GatewayForCMISEnabled(boolean maaS360GatewayForCMISEnabled) {
        this.maaS360GatewayForCMISEnabled = maaS360GatewayForCMISEnabled;
    }

    public boolean isMaaS360GatewayForIBMConnEnabled() {
        return maaS360GatewayForIBMConnEnabled;
    }

    public void setMaaS360GatewayForIBMConnEnabled(boolean maaS360GatewayForIBMConnEnabled) {
        this.maaS360GatewayForIBMConnEnabled = maaS360GatewayForIBMConnEnabled;
    }

}
