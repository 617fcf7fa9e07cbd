/*
 * Carries everything a gateway connection needs (credentials, relay or direct mode, tokens,
 * session key material, connection state, pinned certificates, a client certificate and trusted
 * sites) and turns it into a byte array and back. writeToString always emits every field in one
 * fixed order. readFromString consumes only the leading groups whose version gate the given
 * version meets, so the two methods must keep the same field order. Enum values travel as
 * ordinals, and lists travel as a count followed by their elements.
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
 * A parcelable message class that represents gateway connection data for gateway connectivity.
 */
public class MaaS360GatewayConnectionInfo implements IMaaS360Parcelable {
    private static final String LOG_TAG = MaaS360GatewayConnectionInfo.class.getSimpleName();

    public static final String GATEWAY_GUID_INTENT_EXTRA_STRING = "GATEWAY_GUID_INTENT_EXTRA_STRING";
    
    /** enum representing the global state of the gateway */
    public enum GatewayState {
    	/**
    	 * Stored by ordinal in writeToString and restored with values()[n], so inserting or
    	 * reordering constants changes how earlier payloads decode; for example, 1 currently reads
    	 * back as CONNECTED.
    	 */
    	NOT_CONNECTED,
    	CONNECTED,
    	FAILED,
    	FAILED_AUTH,
    	FAILED_TIMED_OUT,
    	FAILED_NO_CONNECTION,
    	FAILED_BLOCKED,
    	CANCELLED,
    	FAILED_TIMESTAMP
    }
    
    /** enum representing whether we're in relay or direct mode of connectivity */
    public enum GatewayConnectionMode {
    	/**
    	 * Serialized by ordinal like GatewayState, so RELAY is 0 and DIRECT is 1, and this order
    	 * must stay fixed.
    	 */
    	RELAY,
    	DIRECT
    }
    
    
	private String mGatewayConnectionGuid;
	/** Set to true if cached credentials should be used */
	private boolean mUseCachedCredentials;
	private String mUsername;
	private String mDomain;
	private String mPassword;
	
	/**
	 * Defaults to RELAY so a default-constructed instance has a non-null mode, which writeToString
	 * needs when it calls ordinal().
	 */
	private GatewayConnectionMode mGatewayConnectionMode = GatewayConnectionMode.RELAY;
	private String mGatewayConnectionUrl;
	private String mRelayAuthToken;
	private String mGatewayAuthToken;
    
    private String mSessionKey;
    private String mInitVector;

    
    /**
     * Defaults to NOT_CONNECTED for the same reason: writeToString calls ordinal() on it and would
     * otherwise fail.
     */
    private GatewayState mState = GatewayState.NOT_CONNECTED;
    
    /**
	 * Whether the gateway certificates should be pinned
	 */
	private boolean mGatewayPinningEnabled;
	
    /**
     * Starts empty rather than null because writeToString calls size() on it, and readFromString
     * replaces it with a new list anyway.
     */
    private List<X509Certificate> mGatewayPinningCerts = new ArrayList<X509Certificate>();
    
    private List<X509Certificate> mProxyPinningCerts = new ArrayList<X509Certificate>();

	private String mClientCertificate;
	
	private String mClientCertificatePwd;
	
	/**
	 * Sites whose SSL connections are trusted
	 */
	private List<String> mSSLTrustedSites = new ArrayList<String>();
    
    public MaaS360GatewayConnectionInfo() {
    	
    }

	/**
	 * Stores every argument as given, and the three lists are kept by reference, not copied, so
	 * later changes to them show in this object. Passing null for the mode, the state or any list
	 * leaves an object whose writeToString returns null.
	 */
	public MaaS360GatewayConnectionInfo(String gatewayConnectionGuid,
			String username, String domain, String password,
			boolean useCachedCredentials,
			GatewayConnectionMode gatewayConnectionMode,
			String gatewayConnectionUrl, String relayAuthToken,
			String gatewayAuthToken, String sessionKey, String initVector,
			GatewayState state, boolean gatewayPinningEnabled,
			List<X509Certificate> gatewayPinningCerts,
			List<X509Certificate> proxyPinningCerts,
			String clientCertificate, String clientCertificatePwd,
			List<String> sslTrustedSites) {
		super();
		mGatewayConnectionGuid = gatewayConnectionGuid;
		mUseCachedCredentials = useCachedCredentials;
		mUsername = username;
		mDomain = domain;
		mPassword = password;
		mGatewayConnectionMode = gatewayConnectionMode;
		mGatewayConnectionUrl = gatewayConnectionUrl;
		mRelayAuthToken = relayAuthToken;
		mGatewayAuthToken = gatewayAuthToken;
		mSessionKey = sessionKey;
		mInitVector = initVector;
		mState = state;
		mGatewayPinningEnabled = gatewayPinningEnabled;
		mGatewayPinningCerts = gatewayPinningCerts;
		mProxyPinningCerts = proxyPinningCerts;
		mClientCertificate = clientCertificate;
		mClientCertificatePwd = clientCertificatePwd;
		mSSLTrustedSites = sslTrustedSites;
	}

	public String getGatewayConnectionGuid() {
		return mGatewayConnectionGuid;
	}

	public void setGatewayConnectionGuid(String gatewayConnectionGuid) {
		mGatewayConnectionGuid = gatewayConnectionGuid;
	}

	public boolean isUseCachedCredentialsEnabled() {
		return mUseCachedCredentials;
	}

	public void setUseCachedCredentials(boolean useCachedCredentials) {
		mUseCachedCredentials = useCachedCredentials;
	}

	public String getUsername() {
		return mUsername;
	}

	public void setUsername(String username) {
		mUsername = username;
	}

	public String getDomain() {
		return mDomain;
	}

	public void setDomain(String domain) {
		mDomain = domain;
	}

	public String getPassword() {
		return mPassword;
	}

	public void setPassword(String password) {
		mPassword = password;
	}

	public GatewayConnectionMode getGatewayConnectionMode() {
		return mGatewayConnectionMode;
	}

	public void setGatewayConnectionMode(
			GatewayConnectionMode gatewayConnectionMode) {
		mGatewayConnectionMode = gatewayConnectionMode;
	}

	public String getGatewayConnectionUrl() {
		return mGatewayConnectionUrl;
	}

	public void setGatewayConnectionUrl(String gatewayConnectionUrl) {
		mGatewayConnectionUrl = gatewayConnectionUrl;
	}

	public String getRelayAuthToken() {
		return mRelayAuthToken;
	}

	public void setRelayAuthToken(String relayAuthToken) {
		mRelayAuthToken = relayAuthToken;
	}

	public String getGatewayAuthToken() {
		return mGatewayAuthToken;
	}

	public void setGatewayAuthToken(String gatewayAuthToken) {
		mGatewayAuthToken = gatewayAuthToken;
	}

	public String getSessionKey() {
		return mSessionKey;
	}

	public void setSessionKey(String sessionKey) {
		mSessionKey = sessionKey;
	}

	public String getInitVector() {
		return mInitVector;
	}

	public void setInitVector(String initVector) {
		mInitVector = initVector;
	}

	public GatewayState getState() {
		return mState;
	}

	public void setState(GatewayState state) {
		mState = state;
	}

	public boolean isGatewayPinningEnabled() {
		return mGatewayPinningEnabled;
	}

	public void setGatewayPinningEnabled(boolean gatewayPinningEnabled) {
		mGatewayPinningEnabled = gatewayPinningEnabled;
	}

	public List<X509Certificate> getGatewayPinningCerts() {
		return mGatewayPinningCerts;
	}

	public void setGatewayPinningCerts(
			List<X509Certificate> gatewayPinningCerts) {
		mGatewayPinningCerts = gatewayPinningCerts;
	}

	public List<X509Certificate> getProxyPinningCerts() {
		return mProxyPinningCerts;
	}

	public void setProxyPinningCerts(List<X509Certificate> proxyPinningCerts) {
		mProxyPinningCerts = proxyPinningCerts;
	}

	public String getClientCertificate() {
		return mClientCertificate;
	}

	public void setClientCertificate(String clientCertificate) {
		mClientCertificate = clientCertificate;
	}

	public String getClientCertificatePwd() {
		return mClientCertificatePwd;
	}

	public void setClientCertificatePwd(String clientCertificatePwd) {
		mClientCertificatePwd = clientCertificatePwd;
	}

	public List<String> getSSLTrustedSites() {
		return mSSLTrustedSites;
	}

	public void setSSLTrustedSites(List<String> sslTrustedSites) {
		mSSLTrustedSites = sslTrustedSites;
	}

	/**
	 * Writes fields in exactly the order readFromString reads them, and each list is preceded by
	 * its size so the reader knows how many elements follow. For example, two gateway pins and no
	 * proxy pins are written as 2, cert, cert, 0.
	 */
	@Override
	public byte[] writeToString() {
		try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            oos.writeObject(mGatewayConnectionGuid);
            oos.writeBoolean(mUseCachedCredentials);
            oos.writeObject(mUsername);
            oos.writeObject(mDomain);
            oos.writeObject(mPassword);
            // Only the ordinal is written; a null mode throws here, and the catch below turns that
            // into a null result.
            oos.writeInt(mGatewayConnectionMode.ordinal());
            oos.writeObject(mGatewayConnectionUrl);
            oos.writeObject(mRelayAuthToken);
            oos.writeObject(mGatewayAuthToken);
            oos.writeObject(mSessionKey);
            oos.writeObject(mInitVector);
            oos.writeInt(mState.ordinal());
            oos.writeBoolean(mGatewayPinningEnabled);
            oos.writeInt(mGatewayPinningCerts.size());
            for (X509Certificate x509Certificate : mGatewayPinningCerts) {
            	oos.writeObject(x509Certificate);
			}
            oos.writeInt(mProxyPinningCerts.size());
            for (X509Certificate x509Certificate : mProxyPinningCerts) {
            	oos.writeObject(x509Certificate);
			}
            oos.writeObject(mClientCertificate);
            oos.writeObject(mClientCertificatePwd);
            oos.writeInt(mSSLTrustedSites.size());
            for (String sslTrustedSite : mSSLTrustedSites) {
            	oos.writeObject(sslTrustedSite);
			}
            oos.flush();
            // flush pushes the object stream's buffered primitive data into baos before the array
            // is taken; without it the trailing ints and booleans could be missing from the
            // result.
            return baos.toByteArray();
        } catch (Exception e) {
        	FileLogger.error(LOG_TAG,e);
            return null;
        }
	}

	/**
	 * Reads the groups written by writeToString, each under its own gate: at least 515 for the
	 * core fields, 532 for pinning, 535 for the client certificate and 555 for trusted sites. The
	 * gates are checked in ascending order on one stream, so the bytes must hold every earlier
	 * group, and fields of a skipped group keep their current values. Stream and cast errors are
	 * thrown to the caller.
	 */
	@Override
	public void readFromString(byte[] output, int version) throws IOException, ClassNotFoundException {
		ByteArrayInputStream bais = new ByteArrayInputStream(output);
        ObjectInputStream ois = new ObjectInputStream(bais);
        if (version >= 515) {
	        mGatewayConnectionGuid = (String)ois.readObject();
	        mUseCachedCredentials = ois.readBoolean();
	        mUsername = (String)ois.readObject();
	        mDomain = (String)ois.readObject();
	        mPassword = (String)ois.readObject();
	        // The int must be a valid index into the enum's current constants, or the values()
	        // lookup throws ArrayIndexOutOfBoundsException.
	        mGatewayConnectionMode = MaaS360GatewayConnectionInfo.GatewayConnectionMode.values()[ois.readInt()];
	        mGatewayConnectionUrl = (String)ois.readObject();
	        mRelayAuthToken = (String)ois.readObject();
	        mGatewayAuthToken = (String)ois.readObject();
	        mSessionKey = (String)ois.readObject();
	        mInitVector = (String)ois.readObject();
	        mState = GatewayState.values()[ois.readInt()];
        }
        // Both pin lists are replaced with new empty lists whatever the version. With version 520
        // the core fields are read, the pin lists end up empty and mGatewayPinningEnabled keeps
        // its prior value.
        mGatewayPinningCerts = new ArrayList<X509Certificate>();
        mProxyPinningCerts = new ArrayList<X509Certificate>();
		if (version >= 532) {
			mGatewayPinningEnabled = ois.readBoolean();
			int size = ois.readInt();
			for (int i = 0; i < size; i++) {
				mGatewayPinningCerts.add((X509Certificate)ois.readObject());
			}
			size = ois.readInt();
			for (int i = 0; i < size; i++) {
				mProxyPinningCerts.add((X509Certificate)ois.readObject());
			}
		}
		if (version >= 535) {
			mClientCertificate = (String)ois.readObject();
	        mClientCertificatePwd = (String)ois.readObject();
	        
		}
		if (version >= 555) {
			// Uses the same count-then-elements layout as the writer's loop, so a count of 0 reads
			// nothing more.
			int size = ois.readInt();
			for (int i = 0; i < size; i++) {
				mSSLTrustedSites.add((String)ois.readObject());
			}
		}
	}
}
