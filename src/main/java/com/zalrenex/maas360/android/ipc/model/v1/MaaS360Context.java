/*
 * Carries account and device context: billing id, CSN, user, domain, email, several flags, device
 * ownership, package name, UPN and branded app name. writeToString always writes every field in
 * one fixed order. readFromString reads them in tiers gated by version (500, 510, 521, 555), so a
 * lower version reads a prefix and leaves the later fields unchanged. Ownership travels as its
 * enum ordinal, and reading goes through a stream that refuses classes other than String.
 */
package com.zalrenex.maas360.android.ipc.model.v1;

import com.zalrenex.maas360.android.ipc.model.IMaaS360Parcelable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;

import unnamed.FileLogger;

public class MaaS360Context implements IMaaS360Parcelable {

    private static final String loggerName = MaaS360Context.class.getSimpleName();
    private String mBillingId;
    private String mCsn;
    private String mUsername;
    private String mDomain;
    private String mEmailAddress;
    private boolean mIsMDM;
    private DeviceOwnership mDeviceOwnership;
    private boolean mIsMailboxManaged;
    private boolean mIsOnPrem;
    private boolean mIsUserSignedIn;
    private boolean mIsSharedDevice;
    private String mMaaS360PackageName;
    private String mUPN;
    private String mBrandedMaasAppName;

    /**
     * The ordinal is the byte form, so constants must keep their positions; reordering would
     * change stored values, e.g. CORPORATE_THIRD_PARTY is 4 and PERSONAL is 1.
     */
    public enum DeviceOwnership {
        CORPORATE, PERSONAL, CORPORATE_SHARED, UNKNOWN,CORPORATE_THIRD_PARTY
    }

    /**
     * Default Constructor
     */
    public MaaS360Context() {
        super();
    }

    /**
     * Parameterized Constructor
     */
    public MaaS360Context(final boolean isSharedDevice, final boolean isUserSignedIn,
            final String billingId, final String csn, final String userName, final String domain,
            final String emailAddr, final boolean isMdmCustomer,
            final DeviceOwnership deviceOwnership, final boolean isMailManaged,
            final boolean isActiveSyncOn, final String packageName, final String upn,final String brandedMaasAppName) {
        super();
        // The parameters come in a different order than the fields and the byte form: shared
        // device and signed-in come first here but after the ownership flags in writeToString.
        mBillingId = billingId;
        mCsn = csn;
        mUsername = userName;
        mDomain = domain;
        mEmailAddress = emailAddr;
        mIsMDM = isMdmCustomer;
        mDeviceOwnership = deviceOwnership;
        mIsMailboxManaged = isMailManaged;
        mIsOnPrem = isActiveSyncOn;
        mIsUserSignedIn = isUserSignedIn;
        mIsSharedDevice = isSharedDevice;
        mMaaS360PackageName = packageName;
        mUPN = upn;
        mBrandedMaasAppName = brandedMaasAppName;
    }


    public String getBrandedAppName(){
        return mBrandedMaasAppName;
    }
    /**
     * @return the mBillingId
     */
    public String getBillingId() {
        return mBillingId;
    }

    /**
     * @return the mCSN
     */
    public String getDeviceCsn() {
        return mCsn;
    }

    /**
     * @return the mUserName
     */
    public String getUsername() {
        return mUsername;
    }

    /**
     * @return the mDomain
     */
    public String getDomain() {
        return mDomain;
    }

    /**
     * @return the mEmailAddress
     */
    public String getEmailAddress() {
        return mEmailAddress;
    }

    /**
     * @return the mIsMDM
     */
    public boolean isMDMCustomer() {
        return mIsMDM;
    }

    /**
     * @return the mDeviceOwnership
     */
    public DeviceOwnership getDeviceOwnership() {
        return mDeviceOwnership;
    }

    /**
     * @return the mIsMailboxManaged
     */
    public boolean isMailboxManaged() {
        return mIsMailboxManaged;
    }

    /**
     * @return the mIsOnPrem
     */
    public boolean isOnPrem() {
        return mIsOnPrem;
    }

    /**
     * @return the IsSharedDevice
     */
    public boolean isSharedDevice() {
        return mIsSharedDevice;
    }

    /**
     * @return the IsUserSignedIn
     */
    public boolean isUserSignedIn() {
        return mIsUserSignedIn;
    }

    /**
     * @return the maaS360PackageName
     */
    public String getMaaS360PackageName() {
        return mMaaS360PackageName;
    }

    /**
     * @param maaS360PackageName the maaS360PackageName to set
     */
    public void setMaaS360PackageName(String maaS360PackageName) {
        this.mMaaS360PackageName = maaS360PackageName;
    }

    /**
     * @return the UPN
     */
    public String getUPN() {
        return mUPN;
    }

    /**
     * Throws InvalidClassException whenever the stream asks it to resolve a class whose name is
     * not java.lang.String.
     */
    private static ObjectInputStream createObjectInputStream(final InputStream in) throws IOException {
        return new ObjectInputStream(in) {
            @Override
            protected Class<?> resolveClass(final ObjectStreamClass desc) throws IOException,
                    ClassNotFoundException {
                if (!String.class.getName().equals(desc.getName())) {
                    throw new InvalidClassException(desc.getName(), "Unexpected class in payload");
                }
                return super.resolveClass(desc);
            }
        };
    }

    @Override
    public byte[] writeToString() {
        // Stays null if anything throws, for example a null mDeviceOwnership at ordinal(); the
        // error is logged.
        byte[] payloadByte = null;

        try {
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(outputStream);

            oos.writeObject(mBillingId);
            oos.writeObject(mCsn);
            oos.writeObject(mUsername);
            oos.writeObject(mDomain);
            oos.writeObject(mEmailAddress);
            oos.writeBoolean(mIsMDM);
            // Written as an int ordinal, e.g. CORPORATE_SHARED becomes 2; readFromString maps it
            // back through values().
            oos.writeInt(mDeviceOwnership.ordinal());
            oos.writeBoolean(mIsMailboxManaged);
            oos.writeBoolean(mIsOnPrem);

            // Fields from here on are read only from version 510 up, so the order must match that
            // tier.
            oos.writeBoolean(mIsSharedDevice);
            oos.writeBoolean(mIsUserSignedIn);
            oos.writeObject(mMaaS360PackageName);
            
            // Read only from version 521 up.
            oos.writeObject(mUPN);
            // When adding new value make sure an appropriate version check is
            // done to avoid deserialization issues
            
            oos.writeObject(mBrandedMaasAppName);

            // Pushes buffered booleans and ints into outputStream; without it toByteArray would
            // miss them.
            oos.flush();

            payloadByte = outputStream.toByteArray();

        } catch (Exception e) {
            FileLogger.error(loggerName, e);
        }
        return payloadByte;
    }

    @Override
    public void readFromString(final byte[] bytes, final int version) throws IOException,
            ClassNotFoundException {
        ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
        ObjectInputStream ois = createObjectInputStream(bais);

        // Tiers add up: at version 515, for example, the 500 and 510 blocks run, and mUPN and
        // mBrandedMaasAppName keep their previous values.
        if (version >= 500) {
            mBillingId = (String) ois.readObject();
            mCsn = (String) ois.readObject();
            mUsername = (String) ois.readObject();
            mDomain = (String) ois.readObject();
            mEmailAddress = (String) ois.readObject();
            mIsMDM = ois.readBoolean();
            // An ordinal outside 0 to 4, such as 5, throws ArrayIndexOutOfBoundsException.
            mDeviceOwnership = DeviceOwnership.values()[ois.readInt()];
            mIsMailboxManaged = ois.readBoolean();
            mIsOnPrem = ois.readBoolean();
        }

        if (version >= 510) {
            // Shared device is read before signed-in, matching the write order, not the
            // constructor order.
            mIsSharedDevice = ois.readBoolean();
            mIsUserSignedIn = ois.readBoolean();
            mMaaS360PackageName = (String) ois.readObject();
        }

        if (version >= 521) {
            mUPN = (String) ois.readObject();
        }

        // Branded app name is the last field written, so readers below 555 just leave it unread at
        // the end of the stream.
        if(version >= 555){
            mBrandedMaasAppName = (String) ois.readObject();
        }
    }
}
