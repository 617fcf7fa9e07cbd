/*
 * Holds the document app's feature switches, a sharing-restriction ordinal and a branded title,
 * and turns them into bytes and back for the parcel interface. writeToString writes every field in
 * one fixed order that differs from the constructor's parameter order. readFromString reads that
 * same order in two version blocks: 510 covers the first twelve fields and 515 covers the four
 * gateway flags. A version below a block's number skips that block and leaves its fields as they
 * were. The reader rejects any class descriptor, so the title is the only object read and it must
 * be a string or null.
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

/**
 * This class represents DocsAppConfig for Enrolled Device.
 */
public class MaaS360DocsAppConfig implements IMaaS360Parcelable{
    private static final String loggerName = MaaS360DocsAppConfig.class.getSimpleName();
    
    private boolean mCorpDocsEnabled;
    private boolean mWFSEnabled;
    private boolean mSharePointEnabled;
    private boolean mUserSyncEnabled;
    private boolean mPublicCloudEnabled;
    private boolean mIBMConnectionsEnabled;
    private boolean mCMISEnabled;
    private boolean mWidgetsAllowed;
    /**
     * Carried as a plain int and copied through the parcel unchanged; nothing in this class maps
     * or bounds it.
     */
    private int mDocURLSharingRestrictionOrdinal;
    private boolean mNotificationsAllowed;
    /**
     * May be null; writeObject then writes a null marker and readFromString restores null.
     */
    private String mBrandedDocsTitle;
    private boolean mBrandedDocsIconAvailable;
    private boolean mMaaS360GatewayForWFSEnabled;
    private boolean mMaaS360GatewayForISPEnabled;
    private boolean mMaaS360GatewayForCMISEnabled;
    private boolean mMaaS360GatewayForIBMConnEnabled;
	
	/**
	 * Leaves every flag false, the ordinal 0 and the title null until readFromString fills them.
	 */
	public MaaS360DocsAppConfig(){
	}


    /**
     * Parameter order differs from the stream order: widgetsAllowed comes after brandedDocsTitle
     * here but is written before it.
     */
    public MaaS360DocsAppConfig(boolean corpDocsEnabled, boolean WFSEnabled, boolean sharepointEnabled, 
            boolean userSyncEnabled, boolean publicCloudEnabled, boolean IBMConnEnabled, 
            boolean CMISEnabled, int docURLSharingRestrictionOrdinal, boolean notificationsAllowed,
            String brandedDocsTitle, boolean widgetsAllowed, boolean brandedDocsIconAvailable, boolean isMaaS360GatewayForWFSEnabled
            , boolean isMaaS360GatewayForISPEnabled, boolean isMaaS360GatewayForCMISEnabled, boolean isMaaS360GatewayForIBMConnEnabled) {
		mCorpDocsEnabled = corpDocsEnabled;
		mWFSEnabled = WFSEnabled;
		mSharePointEnabled = sharepointEnabled;
		mUserSyncEnabled = userSyncEnabled;
        mPublicCloudEnabled = publicCloudEnabled;
		mIBMConnectionsEnabled = IBMConnEnabled;
		mCMISEnabled = CMISEnabled;
		mDocURLSharingRestrictionOrdinal=docURLSharingRestrictionOrdinal;
        this.mNotificationsAllowed=notificationsAllowed;
        this.mBrandedDocsTitle=brandedDocsTitle;
        this.mWidgetsAllowed=widgetsAllowed;
        this.mBrandedDocsIconAvailable=brandedDocsIconAvailable;
        this.mMaaS360GatewayForWFSEnabled = isMaaS360GatewayForWFSEnabled;
        this.mMaaS360GatewayForISPEnabled = isMaaS360GatewayForISPEnabled;
        this.mMaaS360GatewayForCMISEnabled = isMaaS360GatewayForCMISEnabled;
        this.mMaaS360GatewayForIBMConnEnabled = isMaaS360GatewayForIBMConnEnabled;
	}
	
	public boolean isCorpDocsEnabled() {
		return mCorpDocsEnabled;
	}
	public boolean isWFSEnabled() {
		return mWFSEnabled;
	}
	public boolean isSharePointEnabled() {
		return mSharePointEnabled;
	}
	public boolean isUserSyncEnabled() {
		return mUserSyncEnabled;
	}
	public boolean isPublicCloudEnabled() {
        return mPublicCloudEnabled;
    }
	public boolean isIBMConnectionsEnabled() {
		return mIBMConnectionsEnabled;
	}
	public boolean isCMISEnabled() {
		return mCMISEnabled;
	}
	public boolean areWidgetsAllowed(){
	    return mWidgetsAllowed;
	}
	public int getDocURLSharingRestrictionOrdinal(){
        return mDocURLSharingRestrictionOrdinal;
    }
	
    public boolean isNotificationAllowed(){
        return mNotificationsAllowed;
    }
    
    public String getBrandedDocsTitle(){
        return mBrandedDocsTitle;
    }

    public boolean isBrandedDocsIconAvailable() {
        return mBrandedDocsIconAvailable;
    }
    
    public boolean isMaaS360GatewayForWFSEnabled(){
        return mMaaS360GatewayForWFSEnabled;
    }
    
    public boolean isMaaS360GatewayForISPEnabled(){
        return mMaaS360GatewayForISPEnabled;
    }
    
    public boolean isMaaS360GatewayForCMISEnabled(){
        return mMaaS360GatewayForCMISEnabled;
    }
    
    public boolean isMaaS360GatewayForIBMConnEnabled(){
        return mMaaS360GatewayForIBMConnEnabled;
    }


    @Override
	public byte[] writeToString() {
		// Stays null if any write throws; the exception goes to FileLogger.error and the caller
		// sees only the null result.
		byte data[] = null;
		try {
            ByteArrayOutputStream array = new ByteArrayOutputStream();
			ObjectOutputStream oStream = new ObjectOutputStream(array);
			oStream.writeBoolean(mCorpDocsEnabled);
			oStream.writeBoolean(mWFSEnabled);
			oStream.writeBoolean(mSharePointEnabled);
			oStream.writeBoolean(mUserSyncEnabled);
            oStream.writeBoolean(mPublicCloudEnabled);
            oStream.writeBoolean(mIBMConnectionsEnabled);
			oStream.writeBoolean(mCMISEnabled);
			// From here on the stream order is notifications, widgets, title, icon, and it must
			// match the read order in readFromString exactly, since fields carry no names.
			oStream.writeInt(mDocURLSharingRestrictionOrdinal);
            oStream.writeBoolean(mNotificationsAllowed);
			oStream.writeBoolean(mWidgetsAllowed);
            oStream.writeObject(mBrandedDocsTitle);
            oStream.writeBoolean(mBrandedDocsIconAvailable);
            // The four gateway flags come last, so a reader at version 510 can stop after the icon
            // flag without misreading anything.
            oStream.writeBoolean(mMaaS360GatewayForWFSEnabled);
            oStream.writeBoolean(mMaaS360GatewayForISPEnabled);
            oStream.writeBoolean(mMaaS360GatewayForCMISEnabled);
            oStream.writeBoolean(mMaaS360GatewayForIBMConnEnabled);

			oStream.flush();
			data = array.toByteArray();				
		} catch (Exception e) {
            FileLogger.error(loggerName, e);
		}
		return data;		
	}

    @Override
	public void readFromString(byte[] data, int version) throws IOException,
			ClassNotFoundException {
		// Reading past the end of data raises an IOException, so the bytes must hold at least the
		// blocks the given version asks for.
		ByteArrayInputStream array = new ByteArrayInputStream(data);
		ObjectInputStream iStream = openParcelStream(array);		
		// each block holds the fields added in that parcel version
		if(version >= 510) {
			mCorpDocsEnabled = iStream.readBoolean();
			mWFSEnabled = iStream.readBoolean();
			mSharePointEnabled = iStream.readBoolean();
			mUserSyncEnabled = iStream.readBoolean();
			mPublicCloudEnabled = iStream.readBoolean();
			mIBMConnectionsEnabled = iStream.readBoolean();
			mCMISEnabled = iStream.readBoolean();
			mDocURLSharingRestrictionOrdinal = iStream.readInt();
			mNotificationsAllowed=iStream.readBoolean();
			mWidgetsAllowed=iStream.readBoolean();
            // The cast holds because the restricted stream can only return a string or null here.
            mBrandedDocsTitle=(String)iStream.readObject();
            mBrandedDocsIconAvailable=iStream.readBoolean();
        }
        // Example: version 512 reads only the 510 block, so the gateway flags keep their prior
        // values, false after the no-argument constructor.
        if(version >= 515) {
            mMaaS360GatewayForWFSEnabled = iStream.readBoolean();
            mMaaS360GatewayForISPEnabled = iStream.readBoolean();
            mMaaS360GatewayForCMISEnabled = iStream.readBoolean();
            mMaaS360GatewayForIBMConnEnabled = iStream.readBoolean();
        }
	}

    /**
     * Returns an ObjectInputStream whose class and proxy resolution always throws
     * InvalidClassException, limiting readObject to strings and null.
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
}
