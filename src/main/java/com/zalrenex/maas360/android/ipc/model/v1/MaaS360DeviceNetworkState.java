/*
 * Carries two facts about the device's network, whether it is on the corporate network and a
 * country code, and turns them into bytes and back for the parcel interface. writeToString writes
 * the boolean and then the string through Java object serialization. readFromString reads them
 * back in that same order, and only when the caller's parcel version is 515 or higher. The read
 * goes through a stream that refuses every class descriptor, so only primitives, strings and nulls
 * can come back.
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

public class MaaS360DeviceNetworkState  implements IMaaS360Parcelable {

    private static final String LOG_TAG = MaaS360DeviceNetworkState.class.getSimpleName();

    /**
     * Both fields are false and null after the no-argument constructor until a setter or
     * readFromString fills them.
     */
    private boolean mIsInCorpNetwork;
    private String mCurrentCountryCode;
    
    
    public MaaS360DeviceNetworkState() {
        
    }
    
    public MaaS360DeviceNetworkState(boolean inCorpNetwork, String cuurentCountryCode) {
        this.mIsInCorpNetwork = inCorpNetwork;
        this.mCurrentCountryCode = cuurentCountryCode;
    }
    /**
     * @return the mIsInCorpNetwork
     */
    public boolean isInCorpNetwork() {
        return mIsInCorpNetwork;
    }
    /**
     * @return the mCurrentCountryCode
     */
    public String getCurrentCountryCode() {
        return mCurrentCountryCode;
    }
    /**
     * @param isInCorpNetwork the mIsInCorpNetwork to set
     */
    public void setIsInCorpNetwork(boolean isInCorpNetwork) {
        this.mIsInCorpNetwork = isInCorpNetwork;
    }
    /**
     * @param currentcountryCode the mCurrentCountryCode to set
     */
    public void setCurrentCountryCode(String currentcountryCode) {
        this.mCurrentCountryCode = currentcountryCode;
    }
    
    @Override
    public byte[] writeToString() {
     // Stays null when serialization throws, so callers get null rather than an exception; the
     // exception is only passed to FileLogger.error.
     byte[] data = null;
        try{
            ByteArrayOutputStream array = new ByteArrayOutputStream();
            ObjectOutputStream oStream = new ObjectOutputStream(array);
            oStream.writeBoolean(mIsInCorpNetwork);         
            // writeObject writes a String without a class descriptor and writes a null as a null
            // marker, so both pass the restricted reader used in readFromString.
            oStream.writeObject(mCurrentCountryCode);

            oStream.flush();
            data = array.toByteArray();             
        }
        catch(Exception e){
            FileLogger.error(LOG_TAG, e);
        }
        return data;    
    }
    
    
    @Override
    public void readFromString(byte[] data, int version) throws IOException,ClassNotFoundException {
        ByteArrayInputStream array = new ByteArrayInputStream(data);
        // Versions below 515 read nothing, so the object keeps its current values, for example
        // false and null after the no-argument constructor.
        ObjectInputStream iStream = openParcelStream(array);
        // fields present from parcel version 515 on
        if(version >= 515){
            this.mIsInCorpNetwork=iStream.readBoolean();
            this.mCurrentCountryCode=(String)iStream.readObject();
        }
    
    }

    private static ObjectInputStream openParcelStream(InputStream in) throws IOException {
        return new ObjectInputStream(in) {
            @Override
            protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                // Every class lookup fails, so any serialized object other than a string or null,
                // including enums, arrays and lists, aborts the read with InvalidClassException.
                throw new InvalidClassException(desc.getName(), "Unexpected class in parcel data");
            }

            @Override
            protected Class<?> resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException {
                throw new InvalidClassException("Unexpected proxy class in parcel data");
            }
        };
    }
   

}
