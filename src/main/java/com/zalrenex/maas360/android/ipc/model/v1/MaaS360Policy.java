/*
 * Holds one device-management policy and turns it into a byte array and back for the
 * IMaaS360Parcelable contract. A policy is filled either by the full constructor or by
 * readFromString, which parses bytes made by writeToString, so both methods must keep the fields
 * in exactly the same order. writeToString always writes every field. readFromString reads only
 * the blocks whose minimum serialization version is reached, so a new field belongs at the end of
 * both methods behind a new, higher version check. Reading goes through a stream that resolves no
 * class but String, and isDuplicatePolicy compares a chosen subset of fields against another
 * policy.
 */
package com.zalrenex.maas360.android.ipc.model.v1;

import android.text.TextUtils;

import com.zalrenex.maas360.android.ipc.model.IMaaS360Parcelable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import unnamed.DirectoryType;
import unnamed.FeatureState;
import unnamed.FileLogger;

public class MaaS360Policy implements IMaaS360Parcelable {

    /**
     * Tag passed to FileLogger when writeToString fails.
     */
    private static final String loggerName = MaaS360Policy.class.getSimpleName();

    private String mName;
    private int mVersion;
    private boolean mIsCopyPasteAllowed;
    private boolean mIsSaveAsAllowed;
    private boolean mIsPrintAllowed;
    /**
     * Serialized by ordinal, so the order of the FeatureState constants is part of the byte
     * format.
     */
    private FeatureState mAllowScreenshot;
    private boolean mRestrictRootedDevice;
    private Set<String> whiteListedApps;
    /**
     * Null or empty means the gateway is off, as isEGEnabled shows; writeToString writes null as
     * an empty string.
     */
    private String mEGAccessCode;
    private boolean mIsSecureEmailEnabled;
    private boolean mIsSecureBrowserEnabled;
    private boolean mIsSecureViewerEnabled;
    private boolean mIsSecureEditorEnabled;
    /**
     * Also serialized by ordinal, so reordering DirectoryType constants changes what stored bytes
     * decode to.
     */
    private DirectoryType mEnterpriseGatewayAuthType;

    private boolean mIsRestrictNotificationsOnLock;
    private boolean mIsRestrictImport;

    private Set<String> mBlockedApps;
    private Set<String> mWhiteListedDocTypes;

    private boolean mIsMailAttachmentSharingDisabled;
    private boolean mMaaS360GatewayForAppSdkEnabled;
    private String mDefaultMaaS360EnterpriseGateway;
    private Map<String, String> mRegionalMaaS360EnterpriseGateways;

    private List<String> mProxyAllowedList;
    private List<String> mProxyBlockedList;

    private boolean mIsRestrictFromCamera;
    private boolean mIsRestrictFromGallery;
    private boolean mIsRestrictFromSDCard;
    private boolean mIsAllowImportFromApps;
    private Set<String> mFileImportAllowedApps;
    private List<String> mWorkplaceApps;

    private boolean mIsAppAnalyticsEnabled;
    /**
     * Starts true so that a new instance filled from data older than version 532, which has no
     * such flag, still allows the diagnostics log.
     */
    private boolean mIsDiagnosticsLogAllowed = true;

    public MaaS360Policy() {
    }

    /**
     * Stores the given references directly without copying, so later changes the caller makes to
     * these sets, lists and map show up in this policy; writeToString needs all of them, and both
     * enums, to be non-null.
     */
    public MaaS360Policy(String name, int version, boolean copyPaste,
            boolean saveAs, boolean print,
            FeatureState screenshot, boolean restrictOnRoot,
            Set<String> whiteListedApps,
            String egAccessCode, DirectoryType egAuthType,
            boolean secureEmail, boolean secureBrowser,
            boolean secureViewer, boolean secureEditor,
            boolean restrictOnLock, boolean restrictImport,
            Set<String> blockedApps, Set<String> docWhiteList,
            boolean sharingAttachmentsWithOtherAppDisabled,
            boolean maaS360GatewayForAppSdkEnabled,
            String defaultMaaS360EnterpriseGateway,
            Map<String, String> regionalMaaS360EnterpriseGateways,
            List<String> proxyAllowedList, List<String> proxyBlockedList,
            boolean restrictImportFromCamera,
            boolean restrictImportFromGallery, boolean restrictImportFromSDCard,
            boolean allowImportFromApps, Set<String> fileImportAllowedApps,
            List<String> workplaceApps, boolean appAnalyticsEnabled, boolean allowDiagnosticsLog) {
        mName = name;
        mVersion = version;
        mIsCopyPasteAllowed = copyPaste;
        mIsSaveAsAllowed = saveAs;
        mIsPrintAllowed = print;
        mAllowScreenshot = screenshot;
        mRestrictRootedDevice = restrictOnRoot;
        this.whiteListedApps = whiteListedApps;
        mEGAccessCode = egAccessCode;
        mEnterpriseGatewayAuthType = egAuthType;
        mIsSecureEmailEnabled = secureEmail;
        mIsSecureBrowserEnabled = secureBrowser;
        mIsSecureViewerEnabled = secureViewer;
        mIsSecureEditorEnabled = secureEditor;

        mIsRestrictNotificationsOnLock = restrictOnLock;
        mIsRestrictImport = restrictImport;

        mBlockedApps = blockedApps;
        mWhiteListedDocTypes = docWhiteList;
        mIsMailAttachmentSharingDisabled = sharingAttachmentsWithOtherAppDisabled;
        mMaaS360GatewayForAppSdkEnabled = maaS360GatewayForAppSdkEnabled;
        mDefaultMaaS360EnterpriseGateway = defaultMaaS360EnterpriseGateway;
        mRegionalMaaS360EnterpriseGateways = regionalMaaS360EnterpriseGateways;

        mProxyAllowedList = proxyAllowedList;
        mProxyBlockedList = proxyBlockedList;

        mIsRestrictFromCamera = restrictImportFromCamera;
        mIsRestrictFromGallery = restrictImportFromGallery;
        mIsRestrictFromSDCard = restrictImportFromSDCard;
        mIsAllowImportFromApps = allowImportFromApps;
        mFileImportAllowedApps = fileImportAllowedApps;
        mWorkplaceApps = workplaceApps;

        mIsAppAnalyticsEnabled = appAnalyticsEnabled;
        mIsDiagnosticsLogAllowed = allowDiagnosticsLog;
    }

    public String getName() {
        return mName;
    }

    public int getVersion() {
        return mVersion;
    }

    public boolean isCopyPasteAllowed() {
        return mIsCopyPasteAllowed;
    }

    public boolean isSaveAsAllowed() {
        return mIsSaveAsAllowed;
    }

    public boolean isPrintAllowed() {
        // Printing counts as allowed only when save-as is also allowed: with save-as false and
        // print true this returns false.
        return mIsSaveAsAllowed ? mIsPrintAllowed : false;
    }

    public FeatureState isScreenshotAllowed() {
        return mAllowScreenshot;
    }

    public boolean shouldRestrictRootedDevice() {
        return mRestrictRootedDevice;
    }

    public String getEGAccessCode() {
        return this.mEGAccessCode;
    }

    public boolean isEGEnabled() {
        // True for any non-empty code; null and the empty string both give false, so a null code
        // written as "" reads back with the same result.
        return !TextUtils.isEmpty(mEGAccessCode);
    }

    public Set<String> getWhiteListedApps() {
        return this.whiteListedApps;
    }

    public boolean isSecureEmailEnabled() {
        return this.mIsSecureEmailEnabled;
    }

    public boolean isSecureBrowserEnabled() {
        return this.mIsSecureBrowserEnabled;
    }

    public boolean isSecureViewerEnabled() {
        return this.mIsSecureViewerEnabled;
    }

    public boolean isSecureEditorEnabled() {
        return this.mIsSecureEditorEnabled;
    }

    public DirectoryType getEnterpriseGatewayAuthType() {
        return this.mEnterpriseGatewayAuthType;
    }

    public boolean isRestrictNotificationsOnLock() {
        return mIsRestrictNotificationsOnLock;
    }

    public boolean isRestrictImport() {
        return mIsRestrictImport;
    }

    public boolean isRestrictImportFromCamera() {
        return mIsRestrictFromCamera;
    }

    public boolean isRestrictImportFromGallery() {
        return mIsRestrictFromGallery;
    }

    public boolean isRestrictImportFromSDCard() {
        return mIsRestrictFromSDCard;
    }

    public boolean isAllowImportFromApps() {
        return mIsAllowImportFromApps;
    }

    public Set<String> getFileImportAllowedApps() {
        return mFileImportAllowedApps;
    }

    public List<String> getWorkplaceApps() {
        return mWorkplaceApps;
    }

    public boolean isAppBlocked(String packageName) {
        // A null or empty blocked set blocks nothing, so the result is false without calling
        // contains.
        return mBlockedApps != null && !mBlockedApps.isEmpty() ? mBlockedApps.contains(packageName)
                : false;
    }

    public Set<String> getWhitelistedDocTypes() {
        return mWhiteListedDocTypes;
    }

    public boolean isMailAttachmentSharingDisabled() {
        return mIsMailAttachmentSharingDisabled;
    }

    public boolean isMaaS360GatewayForAppSdkEnabled() {
        return mMaaS360GatewayForAppSdkEnabled;
    }

    public String getDefaultMaaS360EnterpriseGateway() {
        return mDefaultMaaS360EnterpriseGateway;
    }

    public Map<String, String> getRegionalMaaS360EnterpriseGateways() {
        return mRegionalMaaS360EnterpriseGateways;
    }

    public List<String> getProxyAllowedList() {
        return mProxyAllowedList;
    }

    public List<String> getProxyBlockedList() {
        return mProxyBlockedList;
    }

    public Set<String> getBlockedApps() {
        return mBlockedApps;
    }

    /**
     * @return Whether Maas360 App Analytics Enabled
     */
    public boolean isAppAnalyticsEnabled() {
        return mIsAppAnalyticsEnabled;
    }

    /**
     * @return whether the diagnostics log is allowed
     */
    public boolean isDiagnosticsLogAllowed() {
        return mIsDiagnosticsLogAllowed;
    }

    @Override
    public String toString() {
        // Print shows the save-as-gated value from isPrintAllowed, not the raw field.
        StringBuffer buffer = new StringBuffer();
        buffer.append("\nPolicyName=").append(getName());
        buffer.append("\nPolicyVersion=").append(getVersion());
        buffer.append("\nCopyPasteEnabled=").append(isCopyPasteAllowed());
        buffer.append("\nSaveAsAllowed=").append(isSaveAsAllowed());
        buffer.append("\nPrintAllowed=").append(isPrintAllowed());
        buffer.append("\nScreenshotAllowed=").append(isScreenshotAllowed());
        buffer.append("\nRestrictOnRoot=").append(shouldRestrictRootedDevice());
        buffer.append("\nEGAccessCode=").append(getEGAccessCode());
        buffer.append("\nEGAuthType=").append(getEnterpriseGatewayAuthType().toString());
        buffer.append("\nSecureEmailEnabled=").append(isSecureEmailEnabled());
        buffer.append("\nSecureBrowserEnabled=").append(isSecureBrowserEnabled());
        buffer.append("\nSecureViewerEnabled=").append(isSecureViewerEnabled());
        buffer.append("\nSecureEditorEnabled=").append(isSecureEditorEnabled());
        buffer.append("\nSuppressNotificatoinOnLock=").append(isRestrictNotificationsOnLock());
        buffer.append("\nRestrictImport=").append(isRestrictImport());
        buffer.append("\nMailAttachmentSharingDisabled=").append(isMailAttachmentSharingDisabled());
        buffer.append("\nMaaS360GatewayForAppSdkEnabled=").append(
                isMaaS360GatewayForAppSdkEnabled());
        buffer.append("\nMaasS360AppAnalytics=").append(isAppAnalyticsEnabled());
        buffer.append("\nDiagnosticsLogAllowed=").append(isDiagnosticsLogAllowed());
        return buffer.toString();
    }

    @Override
    public byte[] writeToString() {
        // Stays null if any step below throws, so callers receive null rather than an exception.
        byte[] policyBytes = null;
        try {
            ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
            ObjectOutputStream objOut = new ObjectOutputStream(byteOut);

            objOut.writeObject(mName);
            objOut.writeInt(mVersion);
            objOut.writeBoolean(mIsCopyPasteAllowed);
            // Print is written before save-as; readFromString reads them in the same order, and
            // swapping either side would exchange the two flags.
            objOut.writeBoolean(mIsPrintAllowed);
            objOut.writeBoolean(mIsSaveAsAllowed);
            // Only the ordinal goes into the stream; readFromString indexes FeatureState.values()
            // with it.
            objOut.writeInt(mAllowScreenshot.ordinal());
            objOut.writeBoolean(mRestrictRootedDevice);
            // Null is replaced because the reader casts whatever object it finds to String and
            // expects a value here.
            objOut.writeObject(mEGAccessCode != null ? mEGAccessCode : "");
            // Each collection is written as its size followed by that many strings, and the reader
            // loops on that count; for sets the element order is the set's iteration order, which
            // does not matter because the reader rebuilds a HashSet.
            objOut.writeInt(whiteListedApps.size());
            for (String app : whiteListedApps) {
                objOut.writeObject(app);
            }
            objOut.writeBoolean(mIsSecureEmailEnabled);
            objOut.writeBoolean(mIsSecureBrowserEnabled);
            objOut.writeBoolean(mIsSecureViewerEnabled);
            objOut.writeBoolean(mIsSecureEditorEnabled);
            objOut.writeInt(mEnterpriseGatewayAuthType.ordinal());
            objOut.writeBoolean(mIsRestrictNotificationsOnLock);
            objOut.writeBoolean(mIsRestrictImport);

            objOut.writeInt(mBlockedApps.size());
            for (String app : mBlockedApps) {
                objOut.writeObject(app);
            }

            objOut.writeInt(mWhiteListedDocTypes.size());
            for (String app : mWhiteListedDocTypes) {
                objOut.writeObject(app);
            }

            objOut.writeBoolean(mIsMailAttachmentSharingDisabled);
            objOut.writeBoolean(mMaaS360GatewayForAppSdkEnabled);
            objOut.writeObject(mDefaultMaaS360EnterpriseGateway);

            // Written as the number of entries followed by alternating key and value strings, so
            // each entry takes two objects in the stream.
            Set<String> gatewayKeys = mRegionalMaaS360EnterpriseGateways.keySet();
            objOut.writeInt(gatewayKeys.size());
            for (String app : gatewayKeys) {
                objOut.writeObject(app);
                objOut.writeObject(mRegionalMaaS360EnterpriseGateways.get(app));
            }

            // Lists keep their order, and the reader rebuilds them in the same order as
            // ArrayLists.
            objOut.writeInt(mProxyAllowedList.size());
            for (String app : mProxyAllowedList) {
                objOut.writeObject(app);
            }

            objOut.writeInt(mProxyBlockedList.size());
            for (String app : mProxyBlockedList) {
                objOut.writeObject(app);
            }

            objOut.writeBoolean(mIsRestrictFromCamera);
            objOut.writeBoolean(mIsRestrictFromGallery);
            objOut.writeBoolean(mIsRestrictFromSDCard);
            objOut.writeBoolean(mIsAllowImportFromApps);

            objOut.writeInt(mFileImportAllowedApps.size());
            for (String app : mFileImportAllowedApps) {
                objOut.writeObject(app);
            }

            objOut.writeInt(mWorkplaceApps.size());
            for (String app : mWorkplaceApps) {
                objOut.writeObject(app);
            }
            // These two flags are the newest fields: the reader takes them only from version 530
            // and 532 data.
            objOut.writeBoolean(mIsAppAnalyticsEnabled);
            objOut.writeBoolean(mIsDiagnosticsLogAllowed);
            // Flushing pushes the stream's buffered primitive data into byteOut before toByteArray
            // copies it.
            objOut.flush();

            policyBytes = byteOut.toByteArray();
        } catch (Exception e) {
            // Any exception, for example a null collection or enum field reached above, is logged
            // here and the method falls through to return null.
            FileLogger.error(loggerName, e);
        }

        return policyBytes;
    }

    /**
     * Fills this instance from bytes written by writeToString; serializationVersion states the
     * format of those bytes and decides which blocks are read, each block being read only when the
     * version reaches its threshold.
     */
    @Override
    public void readFromString(byte[] data, int serializationVersion) throws IOException,
            ClassNotFoundException {
        ByteArrayInputStream byteIn = new ByteArrayInputStream(data);
        // Uses the restricted stream so that no class other than String can be resolved while
        // reading the policy data.
        ObjectInputStream objIn = createStringOnlyInputStream(byteIn);

        // Base block, present from version 500; below 500 nothing is read and every field keeps
        // its current value.
        if (serializationVersion >= 500) {
            mName = (String) objIn.readObject();
            mVersion = objIn.readInt();
            mIsCopyPasteAllowed = objIn.readBoolean();
            mIsPrintAllowed = objIn.readBoolean();
            mIsSaveAsAllowed = objIn.readBoolean();
            // An ordinal outside FeatureState.values() throws ArrayIndexOutOfBoundsException,
            // which leaves the policy partly filled.
            mAllowScreenshot = FeatureState.values()[objIn.readInt()];
            mRestrictRootedDevice = objIn.readBoolean();

            mEGAccessCode = (String) objIn.readObject();

            int appListLen = objIn.readInt();
            // A fresh set replaces any earlier contents, so reading into an existing instance does
            // not merge lists.
            whiteListedApps = new HashSet<String>();
            for (int i = 0; i < appListLen; i++) {
                whiteListedApps.add((String) objIn.readObject());
            }

            mIsSecureEmailEnabled = objIn.readBoolean();
            mIsSecureBrowserEnabled = objIn.readBoolean();
            mIsSecureViewerEnabled = objIn.readBoolean();
            mIsSecureEditorEnabled = objIn.readBoolean();
            mEnterpriseGatewayAuthType = DirectoryType.values()[objIn.readInt()];
            mIsRestrictNotificationsOnLock = objIn.readBoolean();
            mIsRestrictImport = objIn.readBoolean();
        }

        // Blocked apps, document types and the attachment flag exist only in data of version 510
        // and above.
        if (serializationVersion >= 510) {
            int blockedAppsLen = objIn.readInt();
            mBlockedApps = new HashSet<String>();
            for (int i = 0; i < blockedAppsLen; i++) {
                mBlockedApps.add((String) objIn.readObject());
            }

            int docListLen = objIn.readInt();
            mWhiteListedDocTypes = new HashSet<String>();
            for (int i = 0; i < docListLen; i++) {
                mWhiteListedDocTypes.add((String) objIn.readObject());
            }

            mIsMailAttachmentSharingDisabled = objIn.readBoolean();
        }

        // Gateway settings and proxy lists exist only in data of version 515 and above.
        if (serializationVersion >= 515) {
            mMaaS360GatewayForAppSdkEnabled = objIn.readBoolean();
            mDefaultMaaS360EnterpriseGateway = (String) objIn.readObject();

            mRegionalMaaS360EnterpriseGateways = new HashMap<String, String>();
            int mapLen = objIn.readInt();
            for (int i = 0; i < mapLen; i++) {
                String key = (String) objIn.readObject();
                String value = (String) objIn.readObject();
                mRegionalMaaS360EnterpriseGateways.put(key, value);
            }

            mProxyAllowedList = new ArrayList<String>();
            int proxyAllowedLen = objIn.readInt();
            for (int i = 0; i < proxyAllowedLen; i++) {
                mProxyAllowedList.add((String) objIn.readObject());
            }

            mProxyBlockedList = new ArrayList<String>();
            int proxyBlockedLen = objIn.readInt();
            for (int i = 0; i < proxyBlockedLen; i++) {
                mProxyBlockedList.add((String) objIn.readObject());
            }
        }

        // These two are reset to empty for every version, unlike the other gated fields; for
        // example, version 515 data gives empty import and workplace collections while the camera,
        // gallery and SD card flags keep their previous values.
        mFileImportAllowedApps = new HashSet<String>();
        mWorkplaceApps = new ArrayList<String>();
        if (serializationVersion >= 521) {
            mIsRestrictFromCamera = objIn.readBoolean();
            mIsRestrictFromGallery = objIn.readBoolean();
            mIsRestrictFromSDCard = objIn.readBoolean();
            mIsAllowImportFromApps = objIn.readBoolean();

            int importAppsLength = objIn.readInt();
            for (int i = 0; i < importAppsLength; i++) {
                mFileImportAllowedApps.add((String) objIn.readObject());
            }

            int workplaceAppsLength = objIn.readInt();
            for (int i = 0; i < workplaceAppsLength; i++) {
                mWorkplaceApps.add((String) objIn.readObject());
            }
        }

        // For data below 530 the analytics flag keeps its current value, false on a new instance.
        if (serializationVersion >= 530) {
            mIsAppAnalyticsEnabled = objIn.readBoolean();
        }
        // For data below 532 the diagnostics flag keeps its current value, true on a new instance.
        if (serializationVersion >= 532) {
            mIsDiagnosticsLogAllowed = objIn.readBoolean();
        }
    }

    /**
     * Returns an ObjectInputStream that refuses every class descriptor except String and every
     * dynamic proxy, failing with InvalidClassException instead of loading the class.
     */
    private static ObjectInputStream createStringOnlyInputStream(ByteArrayInputStream in)
            throws IOException {
        return new ObjectInputStream(in) {
            @Override
            protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException,
                    ClassNotFoundException {
                // Compares the fully qualified name from the stream, so only java.lang.String
                // passes on to normal resolution.
                if (!String.class.getName().equals(desc.getName())) {
                    throw new InvalidClassException(desc.getName(), "Unexpected class in policy data");
                }
                return super.resolveClass(desc);
            }

            @Override
            protected Class<?> resolveProxyClass(String[] interfaces) throws IOException,
                    ClassNotFoundException {
                // No proxy is ever expected in policy data, so any proxy descriptor ends the read.
                throw new InvalidClassException("Unexpected proxy class in policy data");
            }
        };
    }

    /**
     * Evaluates whether or not MaaS360Policy is a duplicate of this
     * MaaS360Policy
     *
     * @param other MaaS360Policy
     * @return this MaaS360Policy with other MaaS360Policy duplicity state. true, if MaaS360Policy
     * is duplicate of this MaaS360Policy else false
     */
    public boolean isDuplicatePolicy(MaaS360Policy other) {
        // Needs a non-empty name and a non-zero version on this policy, then equal names, versions
        // and a fixed set of flags and collections; fields such as save-as, print, gateway
        // settings and proxy lists are not compared. Two policies named "A" at version 3 that
        // differ only in print are duplicates, while two equal policies with version 0 are not.
        return (!TextUtils.isEmpty(getName()))
                && (getVersion() != 0) && getName().equals(other.getName())
                && (getVersion() == other.getVersion())
                && (mIsSecureBrowserEnabled == other.mIsSecureBrowserEnabled)
                && (mIsSecureEditorEnabled == other.mIsSecureEditorEnabled)
                && (mIsSecureEmailEnabled == other.mIsSecureEmailEnabled)
                && (mIsSecureViewerEnabled == other.mIsSecureViewerEnabled)
                && (mIsCopyPasteAllowed == other.mIsCopyPasteAllowed)
                && (mAllowScreenshot == other.mAllowScreenshot)
                && mBlockedApps.equals(other.mBlockedApps)
                && (mIsRestrictFromCamera == other.mIsRestrictFromCamera)
                && (mIsRestrictFromGallery == other.mIsRestrictFromGallery)
                && (mIsRestrictFromSDCard == other.mIsRestrictFromSDCard)
                && (mIsAllowImportFromApps == other.mIsAllowImportFromApps)
                && mFileImportAllowedApps.equals(other.mFileImportAllowedApps)
                && mWorkplaceApps.equals(other.mWorkplaceApps)
                && (mIsDiagnosticsLogAllowed == other.mIsDiagnosticsLogAllowed);
    }

}
