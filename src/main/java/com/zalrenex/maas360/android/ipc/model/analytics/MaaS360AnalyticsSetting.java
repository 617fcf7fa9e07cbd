/*
 * Carries one analytics setting as a name and value pair and converts it to and from a byte array
 * with Java object streams, writing and reading name before value. Because it is Serializable, it
 * can also be stored inside the settings list.
 */
package com.zalrenex.maas360.android.ipc.model.analytics;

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

/**
 * Serializable analytics setting holding a name and a value.
 */
public class MaaS360AnalyticsSetting implements IMaaS360Parcelable, Serializable {

	/**
	 * Fixed so that serialized settings keep matching this class across builds.
	 */
	private static final long serialVersionUID = 365082604354665088L;

	private static final String loggerName = MaaS360AnalyticsEvent.class.getSimpleName();

	private String name;
	private String value;

	public MaaS360AnalyticsSetting() {

	}

	public MaaS360AnalyticsSetting(String name, String value) {
		this.name = name;
		this.value = value;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @return the value
	 */
	public String getValue() {
		return value;
	}

	@Override
	public byte[] writeToString() {
		// Null is returned when writing fails, after the error is logged.
		byte[] bytes = null;
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bos);
			out.writeObject(this.name);
			out.writeObject(this.value);
			out.flush();
			bytes = bos.toByteArray();
		} catch (Exception e) {
			FileLogger.error(loggerName, e);
		}
		return bytes;
	}

	@Override
	public void readFromString(byte[] in, int version) throws IOException,
	ClassNotFoundException {
		ByteArrayInputStream bis = new ByteArrayInputStream(in);
		ObjectInputStream ois = new ObjectInputStream(bis) {
			@Override
			protected Class<?> resolveClass(ObjectStreamClass desc)
					throws IOException, ClassNotFoundException {
				// Rejects every class descriptor not named java.lang.String, before its class is
				// loaded.
				if (!String.class.getName().equals(desc.getName())) {
					throw new InvalidClassException(desc.getName(),
							"Unexpected class in analytics setting");
				}
				return super.resolveClass(desc);
			}
		};
		// Versions below 530 read nothing and leave name and value as they were. The two reads
		// must match the write order.
		if (version >= 530) {
			this.name = (String) ois.readObject();
			this.value = (String) ois.readObject();
		}
	}

}
