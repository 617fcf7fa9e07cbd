/*
 * Records which document sources are available in the user interface as ten flags, and turns them
 * into bytes and back for the parcel interface. writeToString writes all ten booleans in a fixed
 * order. readFromString reads the first six when the caller's version is at least 510, and the
 * four Meg flags when it is at least 515. The class is also Serializable, so it can travel through
 * standard Java serialization as a whole object, apart from the parcel byte format.
 */
package com.zalrenex.maas360.android.ipc.model.v1;

import com.zalrenex.maas360.android.ipc.model.IMaaS360Parcelable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import unnamed.FileLogger;

/**
 * To model docs enabled services for a user. 
 */
public class MaaS360DocsEnabledServices implements IMaaS360Parcelable,Serializable {
    /**
     * Fixes the stream identity for whole-object Java serialization; changing it makes earlier
     * serialized instances fail to deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = -6419647349519785009L;
    private boolean mCorpDocsAvailableForUI;
    private boolean mPublicCloudDocsAvailableForUI;
    private boolean mSharepointDocsAvailableForUI;
    private boolean mWFSDocsAvailableForUI;
    private boolean mCMISDocsAvailableForUI;
    private boolean mIBMConnDocsAvailableForUI;
    /**
     * Static, so Java serialization of the object skips it; only the ten boolean fields are
     * written.
     */
    private static final String LOG_TAG = MaaS360DocsEnabledServices.class.getSimpleName();
    private boolean mMegWfsDocsAvailableForUI;
    private boolean mMegIspDocsAvailableForUI;
    private boolean mMegCmisDocsAvailableForUI;
    private boolean mMegIbmConnDocsAvailableForUI;
    
    
    /**
     * Leaves all ten flags false until readFromString or the full constructor sets them.
     */
    public MaaS360DocsEnabledServices() {
        
    }
    
    public MaaS360DocsEnabledServices(boolean mCorpDocsAvailableForUI,
            boolean mPublicCloudDocsAvailableForUI,
            boolean mSharepointDocsAvailableForUI,
            boolean mWFSDocsAvailableForUI, boolean mCMISDocsAvailableForUI,
            boolean mIBMConnDocsAvailableForUI, boolean mMegWfsDocsAvailableForUI,
            boolean mMegIspDocsAvailableForUI,boolean mMegCmisDocsAvailableForUI, boolean mMegIbmConnDocsAvailableForUI) {
        super();
        this.mCorpDocsAvailableForUI = mCorpDocsAvailableForUI;
        this.mPublicCloudDocsAvailableForUI = mPublicCloudDocsAvailableForUI;
        this.mSharepointDocsAvailableForUI = mSharepointDocsAvailableForUI;
        this.mWFSDocsAvailableForUI = mWFSDocsAvailableForUI;
        this.mCMISDocsAvailableForUI = mCMISDocsAvailableForUI;
        this.mIBMConnDocsAvailableForUI = mIBMConnDocsAvailableForUI;    
        this.mMegWfsDocsAvailableForUI = mMegWfsDocsAvailableForUI;
        this.mMegIspDocsAvailableForUI = mMegIspDocsAvailableForUI;
        this.mMegCmisDocsAvailableForUI = mMegCmisDocsAvailableForUI;
        this.mMegIbmConnDocsAvailableForUI = mMegIbmConnDocsAvailableForUI;
    }


    
    public boolean areCorpDocsAvailableForUI() {
        return mCorpDocsAvailableForUI;
    }
    
    public boolean arePublicCloudDocsAvailableForUI() {
        return mPublicCloudDocsAvailableForUI;
    }


    public boolean areSharepointDocsAvailableForUI() {
        return mSharepointDocsAvailableForUI;
    }


    public boolean areWFSDocsAvailableForUI() {
        return mWFSDocsAvailableForUI;
    }


    public boolean areCMISDocsAvailableForUI() {
        return mCMISDocsAvailableForUI;
    }


    public boolean areIBMConnDocsAvailableForUI() {
        return mIBMConnDocsAvailableForUI;
    }


    public boolean areMegWfsDocsAvailableForUI() {
        return mMegWfsDocsAvailableForUI;
    }

    public boolean areMegIspDocsAvailableForUI() {
        return mMegIspDocsAvailableForUI;
    }

    public boolean areMegCmisDocsAvailableForUI() {
        return mMegCmisDocsAvailableForUI;
    }

    public boolean areMegIbmConnDocsAvailableForUI() {
        return mMegIbmConnDocsAvailableForUI;
    }
    
    @Override
    public byte[] writeToString() {
        // Stays null if a write throws; the exception is only passed to FileLogger.error.
        byte data[] = null;
        try{
            ByteArrayOutputStream array = new ByteArrayOutputStream();
            ObjectOutputStream oStream = new ObjectOutputStream(array); 
            oStream.writeBoolean(mCorpDocsAvailableForUI);         
            oStream.writeBoolean(mPublicCloudDocsAvailableForUI);         
            oStream.writeBoolean(mSharepointDocsAvailableForUI);         
            oStream.writeBoolean(mWFSDocsAvailableForUI);         
            oStream.writeBoolean(mCMISDocsAvailableForUI);         
            oStream.writeBoolean(mIBMConnDocsAvailableForUI);
            // The four Meg flags follow the six older ones, so a reader at version 510 reads the
            // first six and leaves the remaining bytes unread.
            oStream.writeBoolean(mMegWfsDocsAvailableForUI);
            oStream.writeBoolean(mMegIspDocsAvailableForUI);
            oStream.writeBoolean(mMegCmisDocsAvailableForUI);
            oStream.writeBoolean(mMegIbmConnDocsAvailableForUI);

            oStream.flush();
            data = array.toByteArray();             
        }
        catch(Exception e){
            FileLogger.error(LOG_TAG, e);
        }
        return data;
    }

    @Override
    public void readFromString(byte[] data, int version) throws IOException {
        ByteArrayInputStream array = new ByteArrayInputStream(data);
        // Only readBoolean is called on this stream, so no class resolution takes place while
        // reading.
        ObjectInputStream iStream = new ObjectInputStream(array);
        // each block holds the fields added in that parcel version
        if(version >= 510){
            this.mCorpDocsAvailableForUI = iStream.readBoolean();
            this.mPublicCloudDocsAvailableForUI = iStream.readBoolean();
            this.mSharepointDocsAvailableForUI = iStream.readBoolean();
            this.mWFSDocsAvailableForUI = iStream.readBoolean();
            this.mCMISDocsAvailableForUI = iStream.readBoolean();
            this.mIBMConnDocsAvailableForUI = iStream.readBoolean();
        }
        // Example: version 512 fills the first six flags and leaves the four Meg flags at their
        // current values, false after the no-argument constructor.
        if(version >= 515){
            this.mMegWfsDocsAvailableForUI = iStream.readBoolean();
            this.mMegIspDocsAvailableForUI = iStream.readBoolean();
            this.mMegCmisDocsAvailableForUI = iStream.readBoolean();
            this.mMegIbmConnDocsAvailableForUI = iStream.readBoolean();
        }
    }

    

 
}
