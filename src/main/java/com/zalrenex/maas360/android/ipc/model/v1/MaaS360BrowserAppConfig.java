/*
 * Holds browser settings: two flags, a default gateway string, a map of regional gateways, and
 * allowed and blocked lists. writeToString lays them out as two booleans, the default gateway, the
 * map as a count followed by key/value pairs, and each list as a count followed by its entries.
 * readFromString reads them back in the same order for version 515 or later, rebuilding the map
 * and lists as a new HashMap and ArrayLists. It reads through a stream that refuses classes other
 * than String. equals and hashCode cover all six fields, while the constructor and getters pass
 * the map and lists by reference.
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import unnamed.FileLogger;
import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class MaaS360BrowserAppConfig implements IMaaS360Parcelable{
    private static final String LOG_TAG = MaaS360BrowserAppConfig.class.getSimpleName();
    private boolean mIsSecureBrowserPropertyEnabled;
    private boolean mMaaS360GatewayForIntranetAccessEnabled;
    private String  mDefaultMaaS360EnterpriseGateway;
    /**
     * In the byte form, pairs follow the key iteration order of the map that was passed in;
     * reading always produces a HashMap.
     */
    private Map<String, String> mRegionalMaaS360EnterpriseGateways;
    private List<String> mProxyAllowedList;
    private List<String> mProxyBlockedList;

    /**
     * Default Constructor
     */
    public MaaS360BrowserAppConfig() {

    }

    /**
     * Parameterized Constructor
     */
    public MaaS360BrowserAppConfig(final boolean isSecureBrowserPropertyEnabled,
            final boolean maasIntranetAccessEnabled, final String defaultEnterpriseGateway,
            final Map<String, String> regionalEnterpriseGateways,
            final List<String> proxyAllowedList, final List<String> proxyBlockedList) {

        // References are stored as given; writeToString needs the map and both lists to be
        // non-null, otherwise the NullPointerException is caught and logged and the method returns
        // null.
        mIsSecureBrowserPropertyEnabled = isSecureBrowserPropertyEnabled;
        mMaaS360GatewayForIntranetAccessEnabled = maasIntranetAccessEnabled;
        mDefaultMaaS360EnterpriseGateway = defaultEnterpriseGateway;
        mRegionalMaaS360EnterpriseGateways = regionalEnterpriseGateways;
        mProxyAllowedList = proxyAllowedList;
        mProxyBlockedList = proxyBlockedList;
    }

    /**
     * 
     * @return the isSecureBrowserPropertyEnabled
     */
    public boolean isSecureBrowserPropertyEnabled() {
        return mIsSecureBrowserPropertyEnabled;
    }

    /**
     * 
     * @return the maasIntranetAccessEnabled
     */
    public boolean isMaaS360GatewayForIntranetAccessEnabled() {
        return mMaaS360GatewayForIntranetAccessEnabled;
    }

    /**
     * 
     * @return the defaultEnterpriseServerGateway
     */
    public String getDefaultMaaS360EnterpriseGateway() {
        return mDefaultMaaS360EnterpriseGateway;
    }

    /**
     * 
     * @return the regionalEnterpriseGateways
     */
    public Map<String, String> getRegionalMaaS360EnterpriseGateways() {
        return mRegionalMaaS360EnterpriseGateways;
    }

    /**
     * 
     * @return the proxyAllowedList
     */
    public List<String> getProxyAllowedList() {
        return mProxyAllowedList;
    }

    /**
     * 
     * @return the proxyBlockedList
     */
    public List<String> getProxyBlockedList() {
        return mProxyBlockedList;
    }

    @Override
    public boolean equals(final Object anObject) {

        if (anObject == null || !(anObject instanceof MaaS360BrowserAppConfig)) {
            return false;
        }

        MaaS360BrowserAppConfig appConfig = (MaaS360BrowserAppConfig) anObject;
        // ObjectUtils.equals counts two nulls as equal; the lists compare element by element in
        // order, and the maps compare by entries regardless of order.
        if (appConfig.isSecureBrowserPropertyEnabled() == mIsSecureBrowserPropertyEnabled
                && appConfig.isMaaS360GatewayForIntranetAccessEnabled() == mMaaS360GatewayForIntranetAccessEnabled
                && ObjectUtils.equals(appConfig.getDefaultMaaS360EnterpriseGateway(), mDefaultMaaS360EnterpriseGateway)
                && ObjectUtils.equals(appConfig.getRegionalMaaS360EnterpriseGateways(),
                        mRegionalMaaS360EnterpriseGateways)
                && ObjectUtils.equals(appConfig.getProxyAllowedList(), mProxyAllowedList)
                && ObjectUtils.equals(appConfig.getProxyBlockedList(), mProxyBlockedList)) {
            return true;
        }

        return false;

    }

    @Override
    public int hashCode() {
        HashCodeBuilder hashCodeBuilder = new HashCodeBuilder(17, 31);

        // Appends the same six fields that equals compares, so equal objects get equal hashes; the
        // map and lists contribute their own hashCode.
        hashCodeBuilder.append(mIsSecureBrowserPropertyEnabled)
                .append(mMaaS360GatewayForIntranetAccessEnabled).append(mDefaultMaaS360EnterpriseGateway)
                .append(mRegionalMaaS360EnterpriseGateways).append(mProxyAllowedList)
                .append(mProxyBlockedList);
        return hashCodeBuilder.toHashCode();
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

            // Writing IsSecureBrowserPropertyEnabled

            oos.writeBoolean(mIsSecureBrowserPropertyEnabled);

            // Writing MaaS360GatewayForIntranetAccessEnabled

            oos.writeBoolean(mMaaS360GatewayForIntranetAccessEnabled);

            // Writing DefaultMaaS360EnterpriseGateway

            oos.writeObject(mDefaultMaaS360EnterpriseGateway);

            // Writing RegionalMaaS360EnterpriseGateways

            Set<String> keyset = mRegionalMaaS360EnterpriseGateways.keySet();

            // First writing the length of the array

            oos.writeInt(keyset.size());
            // Each key is followed directly by its value, e.g. {"us":"g1"} becomes the count 1,
            // then "us", then "g1"; a null value is written as a null reference.
            for (String key : keyset) {
                oos.writeObject(key);
                oos.writeObject(mRegionalMaaS360EnterpriseGateways.get(key));
            }

            // Writing ProxyAllowedList

            // First writing the length of the array

            oos.writeInt(mProxyAllowedList.size());

            // Entries are written one at a time, so a null entry goes out as a null reference and
            // comes back as null.
            for (String policies : mProxyAllowedList) {
                oos.writeObject(policies);
            }

            // Writing ProxyBlockedList

            // First writing the length of the array
            oos.writeInt(mProxyBlockedList.size());

            for (String policies : mProxyBlockedList) {
                oos.writeObject(policies);
            }

            // Pushes the buffered booleans and ints into outputStream before toByteArray; skipping
            // it would drop them.
            oos.flush();

            payloadByte = outputStream.toByteArray();

        } catch (Exception e) {
            FileLogger.error(LOG_TAG, e);
        }
        return payloadByte;
    }

    @Override
    public void readFromString(final byte[] bytes, final int version) throws IOException,
            ClassNotFoundException {
        ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
        ObjectInputStream ois = createObjectInputStream(bais);

        // Below 515 nothing is read, so every field keeps its current value, which is null for the
        // map and lists after the default constructor.
        if (version >= 515) {

            // The first flag written is the secure browser flag, so it must be read first.
            mIsSecureBrowserPropertyEnabled = ois.readBoolean();

            // MaaS360GatewayForIntranetAccessEnabled
            
            mMaaS360GatewayForIntranetAccessEnabled = ois.readBoolean();
            
            // DefaultMaaS360EnterpriseGateway
            
            mDefaultMaaS360EnterpriseGateway = (String) ois.readObject();
            
            // RegionalMaaS360EnterpriseGateways

            mRegionalMaaS360EnterpriseGateways = new HashMap<String, String>();
            // The count comes from the writer's writeInt; a count of 0 or less leaves the map
            // empty.
            int length = ois.readInt();

            // If a key appears twice, put keeps the later value, so the map can end up smaller
            // than the count.
            for (int i = 0; i < length; i++) {
                String key = (String) ois.readObject();
                String propertyValue = (String) ois.readObject();
                mRegionalMaaS360EnterpriseGateways.put(key, propertyValue);
            }

            // ProxyAllowedList
            
            mProxyAllowedList = new ArrayList<String>();
            // The same local is reused for each count; the reads must stay in the order map,
            // allowed list, blocked list.
            length = ois.readInt();

            for (int i = 0; i < length; i++) {
                mProxyAllowedList.add((String) ois.readObject());
            }

            // ProxyBlockedList
            
            mProxyBlockedList = new ArrayList<String>();
            length = ois.readInt();

            // With counts 2 and 1, for example, two strings go to the allowed list and the next
            // one to the blocked list.
            for (int i = 0; i < length; i++) {
                mProxyBlockedList.add((String) ois.readObject());
            }
        }
        
    }
}
