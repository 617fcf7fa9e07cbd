/*
 * Holds an application's analytics as three lists (settings, sessions and events) and converts
 * them to and from a byte array with standard Java object serialization. writeToString writes the
 * three lists in a fixed order, and readFromString reads them back in that same order, so the two
 * methods must change together. Reading goes through a filtered ObjectInputStream. It accepts only
 * strings, the three analytics element types, java.util collections and arrays of these.
 * applicationId is held only in memory and is left out of the byte form.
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
import java.util.Collection;
import java.util.List;

import unnamed.FileLogger;

public class MaaS360AnalyticsData implements IMaaS360Parcelable {


	private String applicationId;
	private List<MaaS360AnalyticsSetting> maaS360AnalyticsSettingList;
	private List<MaaS360AnalyticsSession> maaS360AnalyticsSessionList;
	private List<MaaS360AnalyticsEvent> maaS360AnalyticsEventList;
	private static final String loggerName = MaaS360AnalyticsSession.class.getSimpleName();

	public MaaS360AnalyticsData() {

	}

	/**
	 * Stores the given list references as they are, without copying them. A null list is kept and
	 * later serialized as null.
	 */
	public MaaS360AnalyticsData(
			List<MaaS360AnalyticsSetting> maaS360AnalyticsSettingList,
			List<MaaS360AnalyticsSession> maaS360AnalyticsSessionList,
			List<MaaS360AnalyticsEvent> maaS360AnalyticsEventList) {
		super();
		this.maaS360AnalyticsSettingList = maaS360AnalyticsSettingList;
		this.maaS360AnalyticsSessionList = maaS360AnalyticsSessionList;
		this.maaS360AnalyticsEventList = maaS360AnalyticsEventList;
	}

	/**
	 * @return the maaS360AnalyticsSettingList
	 */
	public List<MaaS360AnalyticsSetting> getMaaS360AnalyticsSettingList() {
		return maaS360AnalyticsSettingList;
	}

	/**
	 * @return the maaS360AnalyticsSessionList
	 */
	public List<MaaS360AnalyticsSession> getMaaS360AnalyticsSessionList() {
		return maaS360AnalyticsSessionList;
	}

	/**
	 * @return the maaS360AnalyticsEventList
	 */
	public List<MaaS360AnalyticsEvent> getMaaS360AnalyticsEventList() {
		return maaS360AnalyticsEventList;
	}


	@Override
	public byte[] writeToString() {
		// Stays null if serialization fails, so callers get null instead of an exception.
		byte[] bytes = null;
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bos);
			// Each list is written whole by default serialization, so its elements go through
			// Serializable rather than through their own writeToString.
			out.writeObject(this.maaS360AnalyticsSettingList);
			out.writeObject(this.maaS360AnalyticsSessionList);
			out.writeObject(this.maaS360AnalyticsEventList);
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
				// The class is loaded first and checked afterwards, so a name that cannot be
				// resolved fails with ClassNotFoundException before the filter runs.
				Class<?> cls = super.resolveClass(desc);
				if (!isExpectedClass(cls)) {
					throw new InvalidClassException(desc.getName(),
							"Unexpected class in analytics data");
				}
				return cls;
			}
		};
		// Below version 530 the fields keep their previous values. The stream header has still
		// been read, so empty input throws even then.
		if (version >= 530) {
			this.maaS360AnalyticsSettingList = (List<MaaS360AnalyticsSetting>) ois
					.readObject();
			this.maaS360AnalyticsSessionList = (List<MaaS360AnalyticsSession>) ois
					.readObject();
			this.maaS360AnalyticsEventList = (List<MaaS360AnalyticsEvent>) ois
					.readObject();
		}

	}

	/**
	 * For example, java.util.ArrayList passes as a Collection under java.util., and String[]
	 * passes through its component. HashMap is rejected because it is not a Collection.
	 */
	private static boolean isExpectedClass(Class<?> cls) {
		if (cls.isArray()) {
			Class<?> component = cls.getComponentType();
			return component == Object.class || isExpectedClass(component);
		}
		return cls == String.class
				|| cls == MaaS360AnalyticsSetting.class
				|| cls == MaaS360AnalyticsSession.class
				|| cls == MaaS360AnalyticsEvent.class
				|| (Collection.class.isAssignableFrom(cls)
						&& cls.getName().startsWith("java.util."));
	}

	/**
	 * @return the applicationId
	 */
	public String getApplicationId() {
		return applicationId;
	}

	/**
	 * @param applicationId the applicationId to set
	 */
	public void setApplicationId(String applicationId) {
		this.applicationId = applicationId;
	}

}
