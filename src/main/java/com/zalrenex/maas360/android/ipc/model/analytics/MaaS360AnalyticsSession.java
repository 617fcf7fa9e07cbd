/*
 * Carries one analytics session (a date string, a name, a count and a duration) and converts it to
 * and from a byte array with Java object streams. It is also Serializable, so it can travel inside
 * the analytics lists. writeToString writes date, name, count and then duration, and
 * readFromString reads the same four values in that order, so the two methods must stay aligned.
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

public class MaaS360AnalyticsSession implements IMaaS360Parcelable, Serializable {

	/**
	 * Fixed UID so that older serialized sessions still match this class. Changing it makes them
	 * fail to load.
	 */
	private static final long serialVersionUID = 7325930146160096916L;

	private static final String loggerName = MaaS360AnalyticsSession.class.getSimpleName();

	private String date;
	private String name;
	private int count;
	private long duration;

	public MaaS360AnalyticsSession() {

	}

	public MaaS360AnalyticsSession(String date, String name, int count,
			long duration) {
		this.date = date;
		this.name = name;
		this.count = count;
		this.duration = duration;
	}

	/**
	 * @return the date
	 */
	public String getDate() {
		return date;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @return the count
	 */
	public int getCount() {
		return count;
	}

	/**
	 * @return the duration
	 */
	public long getDuration() {
		return duration;
	}

	@Override
	public byte[] writeToString() {
		// Null is returned if writing fails, and the exception is only logged.
		byte[] bytes = null;
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bos);
			out.writeObject(this.date);
			out.writeObject(this.name);
			out.writeInt(this.count);
			out.writeLong(this.duration);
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
				// Only descriptors named java.lang.String are accepted. Anything else is rejected
				// before its class is loaded.
				if (!String.class.getName().equals(desc.getName())) {
					throw new InvalidClassException(desc.getName(),
							"Unexpected class in analytics session");
				}
				return super.resolveClass(desc);
			}
		};
		// For versions below 530 the fields keep their current values.
		if (version >= 530) {
			this.date = (String) ois.readObject();
			this.name = (String) ois.readObject();
			this.count = ois.readInt();
			this.duration = ois.readLong();
		}
	}
}
