/*
 * Bundles the inputs for a docs upload: a usage XML string, the enabled-services object, the root
 * share config and a force-upload flag, all carried in one byte array. The nested objects go
 * through standard Java serialization via writeObject rather than through their own writeToString.
 * Because of that, every nested value must be Serializable or null. Otherwise writeToString logs
 * the failure and returns null.
 */
package com.zalrenex.maas360.android.ipc.model.v1;

import com.zalrenex.maas360.android.ipc.model.IMaaS360Parcelable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import unnamed.FileLogger;

/**
 * Docs related info used for upload. This class encapsulates the document
 * usage XML, the root share config, the enabled services and whether a
 * forced upload should be done.
 */
public class MaaS360DocsUploadInfo implements IMaaS360Parcelable {

    private static final String LOG_TAG = MaaS360DocsUploadInfo.class
            .getSimpleName();

    private String mDocumentUsageXML;
    private MaaS360DocsRootShareConfig mRootShareConfig;
    private MaaS360DocsEnabledServices mEnabledServices;
    private boolean mShouldDoForceUpload;

    public MaaS360DocsUploadInfo() {

    }

    /**
     * The parameter order puts root share config before enabled services, which is the reverse of
     * the stream order used below.
     */
    public MaaS360DocsUploadInfo(
            String mDocumentUsageXML,
            MaaS360DocsRootShareConfig mRootShareConfig,
            MaaS360DocsEnabledServices mEnabledServices,
            boolean shouldDoFoceUpload) {
        this.mDocumentUsageXML = mDocumentUsageXML;
        this.mRootShareConfig = mRootShareConfig;
        this.mEnabledServices = mEnabledServices;
        this.mShouldDoForceUpload = shouldDoFoceUpload;
    }

    public String getDocumentUsageXML() {
        return mDocumentUsageXML;
    }

    public MaaS360DocsEnabledServices getEnabledServices() {
        return mEnabledServices;
    }

    public MaaS360DocsRootShareConfig getDocsRootShareConfig() {
        return mRootShareConfig;
    }

    public boolean shouldDoForceUpload() {
        return mShouldDoForceUpload;
    }

    @Override
    public byte[] writeToString() {
        byte[] bytes = null;
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream os = new ObjectOutputStream(bos);

            // A null XML or null nested object is written as a null reference and reads back as
            // null.
            os.writeObject(mDocumentUsageXML);
            // Enabled services are written before the root share config; readFromString mirrors
            // this order exactly.
            os.writeObject(mEnabledServices);
            os.writeObject(mRootShareConfig);
            // The primitive comes last, after all objects, and readFromString reads it last too.
            os.writeBoolean(mShouldDoForceUpload);

            os.flush();
            bytes = bos.toByteArray();
        } catch (Exception e) {
            // On failure, such as a nested object that cannot be serialized, null is returned
            // instead of a partial array.
            FileLogger.error(LOG_TAG, e);
        }
        return bytes;
    }

    @Override
    public void readFromString(byte[] bytes, int version) throws IOException,
            ClassNotFoundException {
        ByteArrayInputStream bis = new ByteArrayInputStream(bytes);
        ObjectInputStream is = new ObjectInputStream(bis);
        // Below 510 nothing is read, so every field keeps its prior value (null or false).
        if (version >= 510) {
            mDocumentUsageXML = (String) is.readObject();
            // The casts are checked here; a stream holding a different type at this position
            // throws ClassCastException.
            mEnabledServices = (MaaS360DocsEnabledServices) is.readObject();
            mRootShareConfig = (MaaS360DocsRootShareConfig) is.readObject();
            mShouldDoForceUpload = is.readBoolean();
        }
    }
}
