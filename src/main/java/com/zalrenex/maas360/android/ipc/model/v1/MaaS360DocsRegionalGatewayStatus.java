/*
 * Wraps one flag saying whether the regional gateway is enabled, and converts it to and from a
 * byte array for IPC through IMaaS360Parcelable. writeToString emits an object-stream header
 * followed by one boolean. readFromString reads that boolean back only when the caller's version
 * is 515 or higher.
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
 * This class encapsulates whether a MaaS360 DOCS regional gateway is
 * enabled or not.
 *
 */
public class MaaS360DocsRegionalGatewayStatus implements IMaaS360Parcelable{

	private static final String LOG_TAG = MaaS360DocsRegionalGatewayStatus.class.getSimpleName();
	private boolean mRegionalGatewayEnabled;
	
	public MaaS360DocsRegionalGatewayStatus(){
		
	}
	
	public MaaS360DocsRegionalGatewayStatus(boolean regionalGatewayEnabled){
		this.mRegionalGatewayEnabled = regionalGatewayEnabled;
	}
	
	public boolean isRegionalGatewayEnabled() {
		return mRegionalGatewayEnabled;
	}

	public void setRegionalGatewayEnabled(boolean regionalGatewayEnabled) {
		this.mRegionalGatewayEnabled = regionalGatewayEnabled;
	}

	@Override
	public byte[] writeToString() {
		byte[] bytes = null;
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			// Creating the ObjectOutputStream writes the stream header that the ObjectInputStream
			// in readFromString must find.
			ObjectOutputStream os = new ObjectOutputStream(bos);
			os.writeBoolean(mRegionalGatewayEnabled);
			// The boolean sits in the stream's block-data buffer until this flush; without it the
			// returned array would hold only the header.
			os.flush();
			bytes = bos.toByteArray();
		} catch (Exception e) {
			// Any failure is logged and null is returned, so callers must handle a null array.
			FileLogger.error(LOG_TAG, e);
		}
		return bytes;
	}

	@Override
	public void readFromString(byte[] bytes, int version) throws IOException {
		ByteArrayInputStream bis = new ByteArrayInputStream(bytes);
		// Empty or truncated input fails here with an IOException while the header is read.
		ObjectInputStream is = new ObjectInputStream(bis);
		// Below 515 nothing is read, so the flag keeps its current value, which is false after the
		// no-arg constructor.
		if (version >= 515) {
			mRegionalGatewayEnabled = is.readBoolean();
		}
	}

}
