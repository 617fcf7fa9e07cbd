/*
 * Holds one custom user attribute as four Strings (display name, key, value, type) and has two
 * encodings. writeToString and readFromString use an explicit four-object sequence, while
 * implementing Serializable lets another object stream write the whole instance with default field
 * serialization. The read path accepts data only at version 525 or above and uses a stream that
 * admits no class but String.
 */
package com.zalrenex.maas360.android.ipc.model.v1;

import com.zalrenex.maas360.android.ipc.model.IMaaS360Parcelable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.Serializable;

import unnamed.FileLogger;

public class MaaS360UserCustomAttribute implements IMaaS360Parcelable,
        Serializable {

    /**
     * Kept fixed so that a serialized instance can be read by code compiled separately; a mismatch
     * makes the reading side throw InvalidClassException.
     */
    private static final long serialVersionUID = -3039686398658520705L;
    private static final String loggerName = MaaS360UserCustomAttribute.class
            .getSimpleName();
    private String displayName;
    private String key;
    private String value;
    private String type;

    public MaaS360UserCustomAttribute() {
    }

    public MaaS360UserCustomAttribute(String displayName, String key,
            String value, String type) {
        this.displayName = displayName;
        this.key = key;
        this.value = value;
        this.type = type;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public String getType() {
        return type;
    }

    @Override
    public byte[] writeToString() {
        try {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(
                    byteArrayOutputStream);
            // This order is the wire order: readFromString reads the same four objects in the same
            // sequence, and a null field is written and read back as null.
            out.writeObject(displayName);
            out.writeObject(key);
            out.writeObject(value);
            out.writeObject(type);
            out.flush();
            return byteArrayOutputStream.toByteArray();
        } catch (Exception e) {
            FileLogger.error(loggerName, e);
        }

        return null;
    }

    @Override
    public void readFromString(byte[] data, int version) throws IOException,
            ClassNotFoundException {
        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(
                data);
        ObjectInputStream in = createInputStream(byteArrayInputStream);
        // Below version 525 the stream is opened but nothing is read, so the fields keep their
        // current values.
        if (version >= 525) {
            displayName = (String) (in.readObject());
            key = (String) (in.readObject());
            value = (String) (in.readObject());
            type = (String) (in.readObject());
        }
    }

    private static ObjectInputStream createInputStream(ByteArrayInputStream stream)
            throws IOException {
        return new ObjectInputStream(stream) {
            @Override
            protected Class<?> resolveClass(ObjectStreamClass desc)
                    throws IOException, ClassNotFoundException {
                String name = desc.getName();
                // Only String descriptors pass; any other serialized class raises
                // InvalidClassException.
                if (!String.class.getName().equals(name)) {
                    throw new InvalidClassException(name, "Unexpected class");
                }
                return super.resolveClass(desc);
            }
        };
    }
}
