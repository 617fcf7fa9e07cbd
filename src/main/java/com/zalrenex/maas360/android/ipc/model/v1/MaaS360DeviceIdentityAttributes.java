/*
 * Holds string key/value pairs describing device identity. writeToString writes them as a count
 * followed by alternating keys and values. readFromString reads that layout back for version 500
 * or later, through a stream that refuses classes other than String, and puts each pair into the
 * existing map.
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
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import unnamed.FileLogger;

public class MaaS360DeviceIdentityAttributes implements IMaaS360Parcelable {

    private static final String loggerName = MaaS360Context.class.getSimpleName();
    /**
     * Starts as an empty HashMap; the parameterized constructor replaces it with the caller's map
     * by reference, and a null map there makes getValue and getKeySet throw.
     */
    private Map<String, String> mKeyValuePairs = new HashMap<String, String>();
    
    /**
     * Default Constructor
     */
    public MaaS360DeviceIdentityAttributes() {
        super();
    }

    /**
     * Parameterized Constructor
     */
    public MaaS360DeviceIdentityAttributes(final Map<String, String> keyValuePairs) {
        super();
        mKeyValuePairs = keyValuePairs;
    }

    /**
     * 
     * @param key
     * @return Returns the value corresponding to the key. NULL if no value corresponds to the key.
     */
    public String getValue(String key) {
        // Returns null both for a missing key and for a key mapped to null.
        return mKeyValuePairs.get(key);
    }

    /**
     * @return Returns the set of keys collected
     */
    public Set<String> getKeySet() {
        // Returns the map's own key set view, which is not a copy.
        return mKeyValuePairs.keySet();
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
        // Stays null if serialization throws; the error is logged, not rethrown.
        byte[] payloadByte = null;

        try {
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(outputStream);

            // Write the size to be read while reading the array
            oos.writeInt(mKeyValuePairs.size()); 
            
            // Each key is followed directly by its value, e.g. {"a":"1"} becomes the count 1, then
            // "a", then "1".
            for (String key : mKeyValuePairs.keySet()) {
                oos.writeObject(key);
                oos.writeObject(mKeyValuePairs.get(key));
            }

            // Pushes the buffered count into outputStream before toByteArray.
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

        // Pairs are merged into the current map, not swapped in: existing {a:1} plus payload {a:2,
        // b:3} gives {a:2, b:3}, and keys absent from the payload stay. Below 500 nothing is read.
        if (version >= 500) {
            int size = ois.readInt();
            for(int i =0; i < size; i++) {
                String key = (String) ois.readObject();
                String value = (String) ois.readObject();
                mKeyValuePairs.put(key, value);
            }
        }
    }
}
