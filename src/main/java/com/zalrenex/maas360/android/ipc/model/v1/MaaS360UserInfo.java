/*
 * Holds a user's DN, group list, username and a map of custom attributes, and converts them to and
 * from a byte array with Java object streams. writeToString emits the DN, a group count followed
 * by each group, the username, then an entry count followed by key/attribute pairs. readFromString
 * consumes the same layout in stages gated by version: the DN and groups from 500, the rest from
 * 525. Attribute values travel as serialized MaaS360UserCustomAttribute objects, which is why the
 * reading stream admits that class alongside String.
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
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import unnamed.FileLogger;

public class MaaS360UserInfo implements IMaaS360Parcelable {
    private static final String loggerName = MaaS360UserInfo.class
            .getSimpleName();

    private String mUserDN;
    private List<String> mUserGroups;
    private String mUsername;
    /**
     * Starts as an empty HashMap so that readFromString, which only puts entries, has a map to
     * fill on a no-arg instance.
     */
    private Map<String, MaaS360UserCustomAttribute> mUserCustomAttributeMap = new HashMap<String, MaaS360UserCustomAttribute>();

    public MaaS360UserInfo() {
    }

    public MaaS360UserInfo(String userDN, List<String> userGroups,
            String username,
            Map<String, MaaS360UserCustomAttribute> userCustomAttributeMap) {
        mUserDN = userDN;
        // Stored as a read-only view over the caller's list; readFromString later replaces it with
        // a new modifiable ArrayList.
        mUserGroups = Collections.unmodifiableList(userGroups);
        mUsername = username;
        mUserCustomAttributeMap = userCustomAttributeMap;

    }

    public String getUserDN() {
        return mUserDN;
    }

    public List<String> getUserGroups() {
        return mUserGroups;
    }

    public String getUsername() {
        return mUsername;
    }

    public Map<String, MaaS360UserCustomAttribute> getUserCustomAttributeMap() {
        return mUserCustomAttributeMap;
    }

    @Override
    public byte[] writeToString() {
        try {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(
                    byteArrayOutputStream);
            out.writeObject(mUserDN);
            // Each list or map is written as a count followed by its elements, so the reader knows
            // how many objects to take; groups ["a","b"] become the int 2, then "a", then "b".
            out.writeInt(mUserGroups.size());
            for (String group : mUserGroups) {
                out.writeObject(group);
            }
            out.writeObject(mUsername);
            if (mUserCustomAttributeMap != null) {
                out.writeInt(mUserCustomAttributeMap.size());
                Set<String> keys = mUserCustomAttributeMap.keySet();
                for (String key : keys) {
                    out.writeObject(key);
                    // The attribute goes through default Java serialization of
                    // MaaS360UserCustomAttribute, not through its writeToString.
                    out.writeObject(mUserCustomAttributeMap.get(key));
                }
            } else {
                // A null map is written as zero entries, so it reads back as an empty map rather
                // than null.
                out.writeInt(0);
            }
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
        if (version >= 500) {
            mUserDN = (String) (in.readObject());
            int count = in.readInt();
            mUserGroups = new ArrayList<String>(count);
            for (int i = 0; i < count; i++) {
                mUserGroups.add((String) in.readObject());
            }
        }
        // Data from a version between 500 and 524 ends after the groups; the username stays unset
        // and the map keeps whatever it held.
        if (version >= 525) {
            mUsername = (String) (in.readObject());
            int userCustomAttributeMapSize = in.readInt();
            if (userCustomAttributeMapSize > 0) {
                for (int i = 0; i < userCustomAttributeMapSize; i++) {
                    String key = (String) (in.readObject());
                    MaaS360UserCustomAttribute val = (MaaS360UserCustomAttribute) (in
                            .readObject());
                    mUserCustomAttributeMap.put(key, val);
                }
            }
        }
    }

    private static ObjectInputStream createInputStream(ByteArrayInputStream stream)
            throws IOException {
        return new ObjectInputStream(stream) {
            @Override
            protected Class<?> resolveClass(ObjectStreamClass desc)
                    throws IOException, ClassNotFoundException {
                String name = desc.getName();
                // Admits exactly two classes, String and MaaS360UserCustomAttribute; any other
                // descriptor raises InvalidClassException.
                if (!String.class.getName().equals(name)
                        && !MaaS360UserCustomAttribute.class.getName().equals(name)) {
                    throw new InvalidClassException(name, "Unexpected class");
                }
                return super.resolveClass(desc);
            }
        };
    }
}
