/*
 * Context that the first-party app hands over: license, corporate and security keys, a root id,
 * several server URLs, auth type, device identifiers and certificate-pinning settings. It travels
 * as a byte array through IMaaS360Parcelable. writeToString always writes every field in one fixed
 * sequence. readFromString reads that sequence in groups unlocked by version thresholds: 500, 510,
 * 530, 532 and 555. Because a lower version simply stops reading early, existing positions must
 * never move; a new field belongs at the end under a new threshold in both methods.
 */
package com.zalrenex.maas360.android.ipc.model.v1;

import com.zalrenex.maas360.android.ipc.model.IMaaS360Parcelable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import unnamed.FileLogger;

/**
 * Context information provided by the first party app.
 */
public class MaaS360FirstPartyAppContext implements IMaaS360Parcelable {

    private static final String loggerName = MaaS360FirstPartyAppContext.class.getSimpleName();
    private String mLicenseKey;
    private String mCorporateId;
    private String mSecurityKey;
    private String mMaaSRootId;
    private String mOnPremURL;
    private String mRegServerURL;
    private String mAuthServerURL;
    private String mServicesURL;
    private String mUploadServerURL;
    /**
     * Unlike the other server URLs, this one is a list of strings.
     */
    private List<String> mDownloadServerURL;
    private String mAuthType;
    private String mImei;
    private boolean mIsSecureBrowserPropertyEnabled;
    private boolean mMaaSPinningEnabled;
    //MaaS For signature verification
    private List<X509Certificate> mMaaSPinningCerts;
    //Corporate proxy server for signature verification
    private List<X509Certificate> mProxyPinningCerts;
    private String mAndroidId;
   

    /**
     * Default instances start with empty, non-null lists; the strings stay null and the booleans
     * false.
     */
    public MaaS360FirstPartyAppContext() {
    	mDownloadServerURL = new ArrayList<String>();
    	 mMaaSPinningCerts = new ArrayList<X509Certificate>();
    	 mProxyPinningCerts = new ArrayList<X509Certificate>();
	}
    
    /**
     * Watch the positional order: uploadServerURL comes before servicesURL here, while the stream
     * writes services first. All lists are stored by reference and may be null.
     */
    public MaaS360FirstPartyAppContext(boolean isSecureBrowserPropertyEnabled,
            String licenseKey, String corporateId, String securityKey, String maasRootId,
            String onPremURL, String regServerURL, String authServerURL,
            String uploadServerURL,String servicesURL,
            String authType,String imei,List<String> downloadURL,
            boolean maaSPinningEnabled,
            List<X509Certificate> maaSpinningCerts,
            List<X509Certificate> proxyPinningCerts,
            String mAndroidId) {
        mIsSecureBrowserPropertyEnabled = isSecureBrowserPropertyEnabled;
        mLicenseKey = licenseKey;
        mCorporateId = corporateId;
        mSecurityKey = securityKey;
        mMaaSRootId = maasRootId;
        mOnPremURL = onPremURL;
        mRegServerURL = regServerURL;
        mAuthServerURL = authServerURL;
        mUploadServerURL = uploadServerURL;
        mServicesURL = servicesURL;
        mAuthType=authType;
        mImei=imei;
        mDownloadServerURL = downloadURL;
        mMaaSPinningEnabled = maaSPinningEnabled;
        mMaaSPinningCerts = maaSpinningCerts;
        mProxyPinningCerts = proxyPinningCerts;
        this.mAndroidId = mAndroidId;
    }

    public boolean isSecureBrowserPropertyEnabled() {
        return mIsSecureBrowserPropertyEnabled;
    }

    public String getLicenseKey() {
        return mLicenseKey;
    }

    public String getCorporateId() {
        return mCorporateId;
    }

    public String getSecurityKey() {
        return mSecurityKey;
    }

    public String getMaaSRootId() {
        return mMaaSRootId;
    }

    public String getOnPremURL() {
        return mOnPremURL;
    }

    public String getRegServerURL() {
        return mRegServerURL;
    }

    public String getServicesURL(){
    	return mServicesURL;
    }
    
    public String getAuthServerURL() {
        return mAuthServerURL;
    }

    public String getUploadServerURL() {
        return mUploadServerURL;
    }
    
    public String getAuthType(){
    	return mAuthType;
    }
    
    public String getmImei(){
    	return mImei;
    }

	public List<String> getDownloadServerURL() {
		return mDownloadServerURL;
	}
	
	
	public boolean isMaaSPinningEnabled(){
		return mMaaSPinningEnabled;
	}

	public List<X509Certificate> getMaaSPinningCerts() {
		return mMaaSPinningCerts;
	}

	public List<X509Certificate> getProxyPinningCerts() {
		return mProxyPinningCerts;
	}

    public String getmAndroidId() {
        return mAndroidId;
    }
    
    @Override
    public byte[] writeToString() {
        byte[] bytes = null;
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream os = new ObjectOutputStream(bos);
            // The write order must match readFromString field for field, with the same boolean and
            // object calls at each position.
            os.writeBoolean(mIsSecureBrowserPropertyEnabled);
            os.writeObject(mLicenseKey);
            os.writeObject(mCorporateId);
            os.writeObject(mSecurityKey);
            os.writeObject(mMaaSRootId);
            os.writeObject(mOnPremURL);
            os.writeObject(mRegServerURL);
            os.writeObject(mAuthServerURL);
            os.writeObject(mServicesURL);
            os.writeObject(mUploadServerURL);
            os.writeObject(mAuthType);
            os.writeObject(mImei);
            // Whole lists go through writeObject, so the list implementation and its elements must
            // be Serializable; X509Certificate is Serializable through
            // java.security.cert.Certificate.
            os.writeObject(mDownloadServerURL);
            os.writeBoolean(mMaaSPinningEnabled);
            os.writeObject(mMaaSPinningCerts);
            os.writeObject(mProxyPinningCerts);
            os.writeObject(mAndroidId);
            os.flush();
            bytes = bos.toByteArray();
        } catch (Exception e) {
            // Any failure, such as a list that cannot be serialized, is logged and null is
            // returned.
            FileLogger.error(loggerName, e);
        }
        return bytes;
    }

    @Override
    public void readFromString(byte[] bytes, int version)
            throws IOException, ClassNotFoundException {
        ByteArrayInputStream bis = new ByteArrayInputStream(bytes);
        ObjectInputStream is = new ObjectInputStream(bis);
        // Versions below 500 skip this group, leaving these fields as they were. For example,
        // version 530 reads this group plus auth type and IMEI, then stops before the download
        // URLs.
        if (version >= 500) {
            mIsSecureBrowserPropertyEnabled = is.readBoolean();
            mLicenseKey = (String) is.readObject();
            mCorporateId = (String) is.readObject();
            mSecurityKey = (String) is.readObject();
            mMaaSRootId = (String) is.readObject();
            mOnPremURL = (String) is.readObject();
            mRegServerURL = (String) is.readObject();
            mAuthServerURL = (String) is.readObject();
            mServicesURL = (String) is.readObject();
            mUploadServerURL = (String) is.readObject();
        }
        
        if(version >= 510){
        	mAuthType=(String) is.readObject();
        }
        
        if(version >= 530){
        	mImei=(String) is.readObject();
        }
        // The three lists are reset before the version check, so inputs below 532 yield empty
        // lists. The pinning flag is not reset and keeps its prior value.
        mDownloadServerURL = new ArrayList<String>();
        mMaaSPinningCerts = new ArrayList<X509Certificate>();
   	 	mProxyPinningCerts= new ArrayList<X509Certificate>();
   	 
   	 	if(version>=532){
   	 		// These are unchecked casts: the element types are not verified here and fail only
   	 		// when the elements are used. A null list written by writeToString comes back as null,
   	 		// replacing the empty list set above.
   	 		mDownloadServerURL = (List<String>) is.readObject();
   	 		mMaaSPinningEnabled = is.readBoolean();
   	 		mMaaSPinningCerts = (List<X509Certificate>) is.readObject();
   	 		mProxyPinningCerts = (List<X509Certificate>) is.readObject();
   	 	}
   	 	
   	 	// The Android id is read only at 555 and above; otherwise it keeps its prior value.
   	 	if(version>=555){
            mAndroidId = (String) is.readObject();
        }
    }

}
