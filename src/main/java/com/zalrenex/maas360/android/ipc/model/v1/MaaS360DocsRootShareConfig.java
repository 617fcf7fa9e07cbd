/*
 * Holds the SharePoint sites and root shares of an account, each split into configured and failed.
 * The sites are string lists and the shares are string-to-string maps. writeToString writes them
 * in a fixed order: configured sites, failed sites, configured shares, failed shares. Each one is
 * an int count followed by its elements, and readFromString must read them back in exactly that
 * order. The class is also Serializable, which lets MaaS360DocsUploadInfo embed a whole instance
 * through writeObject.
 */
package com.zalrenex.maas360.android.ipc.model.v1;

import com.zalrenex.maas360.android.ipc.model.IMaaS360Parcelable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.FileLogger;

/**
 * This class encapsulates the Root shares and Sharepoint sites configured on
 * MaaS360 account.
 * 
 */
public class MaaS360DocsRootShareConfig implements IMaaS360Parcelable, Serializable {

	/**
	 * Fixed so that standard Java serialization of embedded instances keeps matching; changing it
	 * makes previously written bytes fail to deserialize.
	 */
	private static final long serialVersionUID = -1814777935935440728L;

    private static final String LOG_TAG = MaaS360DocsRootShareConfig.class
            .getSimpleName();

    private List<String> mConfiguredSPSites ;
    private List<String> mFailedSPSites ;
    private Map<String, String> mConfiguredRootShares;
    private Map<String, String> mFailedRootShares;

    public MaaS360DocsRootShareConfig() {

    }
    
	public MaaS360DocsRootShareConfig(List<String> mConfiguredSPSites,
    			List<String> mFailedSPSites,
    			Map<String, String> mConfiguredRootShares,
    			Map<String, String> mFailedRootShares) {
		// Collections are stored by reference and may be null; writeToString tolerates null.
		this.mConfiguredSPSites = mConfiguredSPSites;
    	this.mFailedSPSites = mFailedSPSites;
    	this.mConfiguredRootShares = mConfiguredRootShares;
    	this.mFailedRootShares = mFailedRootShares;
    }
    
	/**
	 * 
	 * @return Configured Sharepoint Sites
	 */
	public List<String> getConfiguredSPSites() {
		return mConfiguredSPSites;
	}

	/**
	 * 
	 * @return failed Sharepoint Sites
	 */
	public List<String> getFailedSPSites() {
		return mFailedSPSites;
	}

	/**
	 * 
	 * @return Configured Root Shares
	 */
	public Map<String, String> getConfiguredRootShares() {
		return mConfiguredRootShares;
	}

	/**
	 *  
	 * @return Failed Root Shares
	 */
	public Map<String, String> getFailedRootShares() {
		return mFailedRootShares;
	}

	@Override
	public byte[] writeToString() {
		byte[] bytes = null;
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ObjectOutputStream os = new ObjectOutputStream(bos);

			// The order here is the wire format; swapping any two calls breaks readFromString,
			// which reads blindly by position.
			writeList(mConfiguredSPSites, os);
			writeList(mFailedSPSites, os);
			writeMap(mConfiguredRootShares, os);
			writeMap(mFailedRootShares, os);

			os.flush();
			bytes = bos.toByteArray();
		} catch (Exception e) {
			FileLogger.error(LOG_TAG, e);
		}
		return bytes;
	}

	@Override
	public void readFromString(byte[] bytes, int version)
			throws IOException, ClassNotFoundException {
		ByteArrayInputStream bis = new ByteArrayInputStream(bytes);
		ObjectInputStream is = new ObjectInputStream(bis);
		// Below 510 nothing is read and all four fields keep their prior values, which are null
		// after the no-arg constructor.
		if (version >= 510) {
			mConfiguredSPSites = readList(is);
			mFailedSPSites = readList(is);
			mConfiguredRootShares = readMap(is);
			mFailedRootShares = readMap(is);
		}
	}

	private Map<String, String> readMap(ObjectInputStream is)
			throws IOException, ClassNotFoundException {
		Map<String, String> map = new HashMap<String, String>();
		// A count of zero or a negative count skips the loop, giving an empty map; the result is
		// never null.
		int size = is.readInt();
		for (int i = 0; i < size; i++) {
			// A non-String element throws ClassCastException; a null written by writeMap comes
			// back as null.
			String key = (String) is.readObject();
			String value = (String) is.readObject();
			map.put(key, value);
		}
		return map;
	}

	private void writeMap(Map<String, String> map, ObjectOutputStream os)
			throws IOException {
		// A null map is written as count 0, so after a round trip null and empty are
		// indistinguishable and both read back as an empty map.
		if (map == null) {
			os.writeInt(0);
			return;
		}
		os.writeInt(map.size());
		// HashMap iteration order is arbitrary, which is harmless because readMap rebuilds a map
		// and does not depend on order.
		for (Map.Entry<String, String> entry : map.entrySet()) {
			os.writeObject(entry.getKey());
			os.writeObject(entry.getValue());
		}
	}

	private List<String> readList(ObjectInputStream is) throws IOException,
			ClassNotFoundException {
		// Always returns a non-null list; for example, a stream count of 2 followed by "a" and "b"
		// yields [a, b].
		List<String> list = new ArrayList<String>();
		int size = is.readInt();
		for (int i = 0; i < size; i++) {
			list.add((String) is.readObject());
		}
		return list;
	}

	private void writeList(List<String> list,ObjectOutputStream os)
			throws IOException {
		// Same convention as writeMap: null is written as count 0 and reads back as an empty list.
		if (list == null) {
			os.writeInt(0);
		} else {
			os.writeInt(list.size());
			for (String string : list) {
				os.writeObject(string);
			}
		}
	}
}
