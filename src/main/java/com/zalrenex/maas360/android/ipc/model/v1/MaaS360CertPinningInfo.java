/*
 * Carries whether certificate pinning is enabled, a list of URL and certificate pairs, and a list
 * of proxy certificates. writeToString serializes the flag and then each list as a single object.
 * readFromString reads them back for version 532 or later, through a stream that resolves only the
 * class names in PAYLOAD_CLASSES. The nested CertPinningInfo is Serializable so its instances can
 * travel inside the first list.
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
import java.io.Serializable;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import unnamed.FileLogger;

public class MaaS360CertPinningInfo implements IMaaS360Parcelable {

	private static final String LOG_TAG = MaaS360CertPinningInfo.class.getSimpleName();
	/**
	 * Class names the reading stream may resolve: list types a caller might pass in, certificate
	 * arrays, and Certificate$CertificateRep, the form certificates take when serialized. A list
	 * type or element type missing here makes readFromString throw InvalidClassException.
	 */
	private static final Set<String> PAYLOAD_CLASSES = new HashSet<String>(Arrays.asList(
	        "java.lang.String",
	        "[B",
	        "java.util.ArrayList",
	        "java.util.LinkedList",
	        "java.util.Arrays$ArrayList",
	        "[Ljava.security.cert.X509Certificate;",
	        "[Lcom.zalrenex.maas360.android.ipc.model.v1.MaaS360CertPinningInfo$CertPinningInfo;",
	        "java.util.Collections$EmptyList",
	        "java.util.Collections$SingletonList",
	        "java.util.Collections$UnmodifiableCollection",
	        "java.util.Collections$UnmodifiableList",
	        "java.util.Collections$UnmodifiableRandomAccessList",
	        "java.security.cert.Certificate$CertificateRep",
	        "com.zalrenex.maas360.android.ipc.model.v1.MaaS360CertPinningInfo$CertPinningInfo"));
	private List<CertPinningInfo> mCertPinningInfoList;
	private List<X509Certificate> mProxyPinningCerts;
	private boolean mCertPinningEnabled;

	/**
	 * Starts with empty lists so the getters return non-null lists before anything is read.
	 */
	public MaaS360CertPinningInfo() {
		mCertPinningInfoList = new ArrayList<CertPinningInfo>();
		mProxyPinningCerts = new ArrayList<X509Certificate>();
	}

	/**
	 * Stores the caller's lists by reference; later changes to them show up here and in
	 * writeToString.
	 */
	public MaaS360CertPinningInfo(final boolean pinningEnabled, final List<CertPinningInfo> certPinningInfoList,
	        final List<X509Certificate> proxyPinningCerts) {
		mCertPinningEnabled = pinningEnabled;
		mCertPinningInfoList = certPinningInfoList;
		mProxyPinningCerts = proxyPinningCerts;
	}

	public boolean isCertPinningEnabled() {
		return mCertPinningEnabled;
	}

	public List<CertPinningInfo> getCertPinningInfoList() {
		return mCertPinningInfoList;
	}

	public List<X509Certificate> getProxyPinningCerts() {
		return mProxyPinningCerts;
	}

	@Override
	public byte[] writeToString() {

		// Stays null if serialization throws, for example when a list holds a non-serializable
		// element; the error is logged.
		byte[] payloadByte = null;

		try {
			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(outputStream);

			oos.writeBoolean(mCertPinningEnabled);
			// The whole list is written as one object graph, so its class and every element class
			// must also appear in PAYLOAD_CLASSES for reading to work.
			oos.writeObject(mCertPinningInfoList);
			oos.writeObject(mProxyPinningCerts);

			// Without the flush the buffered boolean would be missing from toByteArray.
			oos.flush();
			payloadByte = outputStream.toByteArray();

		}
		catch (Exception e) {
			FileLogger.error(LOG_TAG, e);
		}

		return payloadByte;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void readFromString(final byte[] bytes, final int version) throws IOException, ClassNotFoundException {

		ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
		ObjectInputStream ois = createObjectInputStream(bais);
		// Resets both lists before the version check, so below 532 they end up empty while
		// mCertPinningEnabled keeps its current value.
		mCertPinningInfoList = new ArrayList<CertPinningInfo>();
		mProxyPinningCerts = new ArrayList<X509Certificate>();

		if (version >= 532) {
			mCertPinningEnabled = ois.readBoolean();
			// The cast is unchecked; the element types are not checked here beyond what
			// resolveClass allowed.
			mCertPinningInfoList = (List<CertPinningInfo>) ois.readObject();
			mProxyPinningCerts = (List<X509Certificate>) ois.readObject();
		}
	}

	private static ObjectInputStream createObjectInputStream(final InputStream in) throws IOException {
		return new ObjectInputStream(in) {
			@Override
			protected Class<?> resolveClass(final ObjectStreamClass desc) throws IOException,
			        ClassNotFoundException {
				// Matches exact class names, including the names of array and nested classes.
				if (!PAYLOAD_CLASSES.contains(desc.getName())) {
					throw new InvalidClassException(desc.getName(), "Unexpected class in payload");
				}
				return super.resolveClass(desc);
			}
		};
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();

		builder.append("Enabled: ").append(mCertPinningEnabled).append("\n");
		// Relies on the list's toString, which calls each CertPinningInfo.toString.
		builder.append("Certs: ").append(mCertPinningInfoList).append("\n");
		builder.append("Proxy Certs: ").append(mProxyPinningCerts).append("\n");

		return builder.toString();
	}

	public static class CertPinningInfo implements Serializable {
		/**
		 * A fixed serialVersionUID lets writer and reader treat the class as the same version even
		 * if the compiled classes differ.
		 */
		private static final long serialVersionUID = -2299649028510233456L;
		private String mPinningUrl;
		private X509Certificate mPinningCert;

		public CertPinningInfo(final String pinningUrl, final X509Certificate pinningCert) {
			mPinningUrl = pinningUrl;
			mPinningCert = pinningCert;
		}

		/**
		 * @return the mPinningUrl
		 */
		public String getPinningUrl() {
			return mPinningUrl;
		}

		/**
		 * @return the mPinningCert
		 */
		public X509Certificate getPinningCert() {
			return mPinningCert;
		}

		@Override
		public String toString() {

			StringBuilder builder = new StringBuilder();
			builder.append("URL: ").append(mPinningUrl).append("\n");
			// Throws NullPointerException when the certificate is null.
			builder.append("Cert: ").append(mPinningCert.toString());

			return builder.toString();
		}
	}

}
