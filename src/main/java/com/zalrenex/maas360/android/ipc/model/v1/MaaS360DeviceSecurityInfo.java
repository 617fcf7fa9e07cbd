/*
 * Holds the enrolled device's security and compliance snapshot and converts it to and from bytes
 * for the parcel interface. writeToString writes the full newest layout: the rooted flag, two enum
 * ordinals, two booleans, a count followed by that many reason strings, the container-block flag,
 * the policy and rules flags, and the log level. readFromString consumes that layout in version
 * blocks 500, 510 and 532, each only when the caller's version reaches it, so older layouts stop
 * early and later fields keep their current values. Enum ordinals and the list size are
 * range-checked while reading, and the stream rejects every class descriptor.
 */
package com.zalrenex.maas360.android.ipc.model.v1;

import com.zalrenex.maas360.android.ipc.model.IMaaS360Parcelable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import unnamed.ComplianceState;
import unnamed.FeatureState;
import unnamed.FileLogger;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * This class represents Enrolled Device's security information like various settings,
 * list of reasons in case device is OOC, whether it is OOC or not etc.
 */
public class MaaS360DeviceSecurityInfo implements IMaaS360Parcelable {
    private static final String loggerName = MaaS360DeviceSecurityInfo.class.getSimpleName();
    
    /**
     * Both enum fields are null after the no-argument constructor; writeToString then throws on
     * ordinal(), catches it and returns null.
     */
    private ComplianceState mDevicePassCodeStatusCompliant;
    private boolean mIsDeviceRooted;
    private FeatureState mHardwareEncryptionEnabled;
    private boolean mIsMasterKeyVulnerabilityPresent;
    private boolean mIsInCompliance;
    private boolean mIsPolicyCompliant;
    private boolean mIsRulesCompliant; 
    private List<String> mOocReasons;
    private boolean mIsContainerBlockOnOOC;
    /**
     * Starts at 4 and keeps that value when readFromString is given a version below 532.
     */
    private int mLogLevel = 4;
    
    public MaaS360DeviceSecurityInfo() {
    }
    
    public MaaS360DeviceSecurityInfo(boolean isRooted, ComplianceState isDevicePasscodeCompliant, FeatureState hardwareEncryption, 
            boolean isMasterKeyPresent, boolean isInCompliance, List<String> oocReasons, 
            boolean isContainerBlockedOnOoc,boolean isPolicyCompliant,boolean isRulesCompliant, int mLogLevel) {
        this.mIsDeviceRooted = isRooted;
        this.mDevicePassCodeStatusCompliant = isDevicePasscodeCompliant;
        this.mHardwareEncryptionEnabled = hardwareEncryption;
        this.mIsMasterKeyVulnerabilityPresent = isMasterKeyPresent;
        this.mIsInCompliance = isInCompliance;
        // Wraps the caller's list in an unmodifiable view rather than a copy, so later changes to
        // that list show through; a null argument throws NullPointerException.
        this.mOocReasons = Collections.unmodifiableList(oocReasons);
        this.mIsContainerBlockOnOOC = isContainerBlockedOnOoc;
        this.mIsPolicyCompliant=isPolicyCompliant;
        this.mIsRulesCompliant=isRulesCompliant;
        this.mLogLevel=mLogLevel;
        
    }
    
    /**
     * @return the mIsDeviceRooted
     */
    public boolean isDeviceRooted() {
        return mIsDeviceRooted;
    }

    /**
     * @return the mDevicePassCodeStatusCompliant
     */
    public ComplianceState devicePasscodeStatusCompliant() {
        return mDevicePassCodeStatusCompliant; 
    }

    /**
     * @return the mHardwareEncryptionEnabled
     */
    public FeatureState hardwareEncryptionEnabled() {
        return mHardwareEncryptionEnabled;
    }

    /**
     * @return the mIsMasterKeyVulnerabilityPresent
     */
    public boolean isMasterKeyVulnerabilityPresent() {
        return mIsMasterKeyVulnerabilityPresent;
    }

    /**
     * @return the mIsPolicyCompliant
     */
    public boolean isPolicyCompliant() {
        return mIsPolicyCompliant;
    }

    /**
     * @return the mOocReasons
     */
    public List<String> getOocReasons() {
        return mOocReasons;
    }

    /**
     * @return the mIsContainerBlockOnOOC
     */
    public boolean isContainerBlockOnOOC() {
        return mIsContainerBlockOnOOC;
    }

    /**
     * @return the mIsInCompliance
     */
    public boolean isInCompliance() {
        return mIsInCompliance;
    }

    /**
     * @return the mIsRulesCompliant
     */
    public boolean isRulesCompliant() {
        return mIsRulesCompliant;
    }
    
    /**
     * @return the mLogLevel
     */
    public int getLogLevel() {
        return mLogLevel;
    }

    
    @Override
    public byte[] writeToString() {
        byte data[] = null;
        try{
            ByteArrayOutputStream array = new ByteArrayOutputStream();
            ObjectOutputStream oStream = new ObjectOutputStream(array);
            oStream.writeBoolean(mIsDeviceRooted);
            // Enums travel as ordinal ints, so reordering the ComplianceState or FeatureState
            // constants changes what an existing parcel decodes to.
            oStream.writeInt(mDevicePassCodeStatusCompliant.ordinal());
            oStream.writeInt(mHardwareEncryptionEnabled.ordinal());
            oStream.writeBoolean(mIsMasterKeyVulnerabilityPresent);
            oStream.writeBoolean(mIsInCompliance);
            // A null list is written as size 0, so after a round trip it comes back as an empty
            // list, not null.
            if(mOocReasons != null){
                oStream.writeInt(mOocReasons.size());
                for(String oocReason : mOocReasons){
                    oStream.writeObject(oocReason);
                }
            }else{
                oStream.writeInt(0);
            }

            oStream.writeBoolean(mIsContainerBlockOnOOC);
            oStream.writeBoolean(mIsPolicyCompliant);
            oStream.writeBoolean(mIsRulesCompliant);
            oStream.writeInt(mLogLevel);
            
            
            oStream.flush();
            data = array.toByteArray();             
        }
        catch(Exception e){
            FileLogger.error(loggerName, e);
        }
        return data;
    }

    @Override
    public void readFromString(byte[] data, int version) throws IOException, ClassNotFoundException {
        ByteArrayInputStream array = new ByteArrayInputStream(data);
        ObjectInputStream iStream = openParcelStream(array);
        // each block holds the fields added in that parcel version
        if(version >= 500){
            this.mIsDeviceRooted = iStream.readBoolean();
            // readOrdinal bounds the int by the enum's constant count before indexing values(), so
            // a bad stream throws InvalidObjectException instead of
            // ArrayIndexOutOfBoundsException.
            this.mDevicePassCodeStatusCompliant = ComplianceState.values()[readOrdinal(iStream, ComplianceState.values().length)];
            this.mHardwareEncryptionEnabled = FeatureState.values()[readOrdinal(iStream, FeatureState.values().length)];
            this.mIsMasterKeyVulnerabilityPresent = iStream.readBoolean();
            this.mIsInCompliance = iStream.readBoolean();
            // A negative count is rejected before any reading; zero gives an empty, modifiable
            // ArrayList that replaces any list set by the constructor.
            int size=iStream.readInt();
            if(size < 0){
                throw new InvalidObjectException("Negative list size in parcel data");
            }
            mOocReasons=new ArrayList<String>();
            for(int i=0;i<size;i++){
                mOocReasons.add((String)iStream.readObject());
            }
            this.mIsContainerBlockOnOOC = iStream.readBoolean();
        }
        // Example: version 510 runs this block and the 500 block but skips the 532 block, leaving
        // mLogLevel at its current value.
        if(version >= 510){
            this.mIsPolicyCompliant = iStream.readBoolean();
            this.mIsRulesCompliant = iStream.readBoolean();
        }
        if(version >= 532) {
            this.mLogLevel = iStream.readInt();
        }
    }

    /**
     * Reads one int and returns it only if it lies in 0 to count minus 1; with count 3, the value
     * 2 passes, while 3 or -1 throws InvalidObjectException.
     */
    private static int readOrdinal(ObjectInputStream in, int count) throws IOException {
        int ordinal = in.readInt();
        if(ordinal < 0 || ordinal >= count){
            throw new InvalidObjectException("Ordinal out of range in parcel data: " + ordinal);
        }
        return ordinal;
    }

    /**
     * Wraps the bytes in an ObjectInputStream whose class and proxy lookups always throw, so
     * readObject can only return strings or null; the String casts in readFromString rely on that.
     */
    private static ObjectInputStream openParcelStream(InputStream in) throws IOException {
        return new ObjectInputStream(in) {
            @Override
            protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                throw new InvalidClassException(desc.getName(), "Unexpected class in parcel data");
            }

            @Override
            protected Class<?> resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException {
                throw new InvalidClassException("Unexpected proxy class in parcel data");
            }
        };
    }

    @Override
    public boolean equals(Object obj) {
        // Compares every field; enums are compared by identity, which is exact for enum constants,
        // and the reason lists go through areListsEqual.
        if( obj !=null && obj instanceof MaaS360DeviceSecurityInfo){
            MaaS360DeviceSecurityInfo other = (MaaS360DeviceSecurityInfo) obj;
            return other.mDevicePassCodeStatusCompliant==mDevicePassCodeStatusCompliant
                    &&other.mIsDeviceRooted==mIsDeviceRooted 
                    &&other.mHardwareEncryptionEnabled==mHardwareEncryptionEnabled
                    &&other.mIsMasterKeyVulnerabilityPresent==mIsMasterKeyVulnerabilityPresent
                    &&other.mIsInCompliance==mIsInCompliance
                    &&other.mIsPolicyCompliant==mIsPolicyCompliant
                    &&other.mIsRulesCompliant==mIsRulesCompliant
                    &&other.mIsContainerBlockOnOOC==mIsContainerBlockOnOOC
                    &&areListsEqual(other.mOocReasons,mOocReasons)
                    &&other.mLogLevel ==mLogLevel;
        }
        return false;
    }
    @Override
    public int hashCode() {
        HashCodeBuilder hashCodeBuilder=new HashCodeBuilder(17,31);
        return hashCodeBuilder.append(mDevicePassCodeStatusCompliant)
        .append(mIsDeviceRooted)
        .append(mHardwareEncryptionEnabled)
        .append(mIsMasterKeyVulnerabilityPresent)
        .append(mIsInCompliance)
        .append(mIsPolicyCompliant)
        .append(mIsRulesCompliant)
        .append(mIsContainerBlockOnOOC)
        .append(mOocReasons == null ? -1 : mOocReasons.size())
        .append(mLogLevel)
        .build();
        
    }

    /**
     * Treats two null lists as equal and a single null as unequal; otherwise it needs equal sizes
     * and list1 containing every element of list2, so order is ignored, e.g. [a, b] equals [b, a].
     */
    private boolean areListsEqual(List<String> list1, List<String> list2) {
        if(list1==null && list2 ==null){
            return true;
        } else if(list1!=null && list2 ==null){
            return false;
        }else if(list1==null && list2 !=null){
            return false;
        }else if(list1.size()!=list2.size()){
            return false;
        }else{
            return list1.containsAll(list2);
        }
    }
 
}
