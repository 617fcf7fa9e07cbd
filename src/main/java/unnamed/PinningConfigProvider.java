/*
 * Turns the pinning information that the SDK fetches from the agent into CertificatePins groups
 * for the pinning callback. getCertEntries rebuilds the groups on every call from a fresh
 * getCertPinningInfo result, so no pin state is kept between calls.
 */
package unnamed;

import android.text.TextUtils;

import com.zalrenex.maas360.android.ipc.model.v1.MaaS360CertPinningInfo;

import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Certificate pins of a third-party app, as the agent hands them in MaaS360CertPinningInfo. The
 * first-party twin is PinningCertProvider.
 */
public class PinningConfigProvider implements CertPinningCallback {

	private static final String TAG = PinningConfigProvider.class.getSimpleName();

	private static PinningConfigProvider instance;

	private PinningConfigProvider() {
	}

	public static PinningConfigProvider getInstance() {
		if (instance == null) {
			synchronized (PinningConfigProvider.class) {
				if (instance == null)
					instance = new PinningConfigProvider();
			}
		}
		return instance;
	}

	@Override
	public List<CertificatePins> getCertEntries() {
		List<CertificatePins> certEntries = new ArrayList<CertificatePins>();
		try {
			MaaS360CertPinningInfo info = MaaS360Sdk.getInstance(false).getCertPinningInfo();
			if (info == null || !info.isCertPinningEnabled()) {
				FileLogger.debug(TAG, "CP : pinning not enabled");
				return certEntries;
			}
			// Pins are grouped by host: two pins whose URLs share a host end up in one list under
			// that host, and a pin whose URL yields no host is dropped.
			Map<String, List<X509Certificate>> certs = new HashMap<String, List<X509Certificate>>();
			if (info.getCertPinningInfoList() != null) {
				for (MaaS360CertPinningInfo.CertPinningInfo pin : info.getCertPinningInfoList()) {
					String host = UrlUtils.getHost2(pin.getPinningUrl());
					if (!TextUtils.isEmpty(host)) {
						if (!certs.containsKey(host)) {
							certs.put(host, new ArrayList<X509Certificate>());
						}
						certs.get(host).add(pin.getPinningCert());
					}
				}
			}
			// An empty group is never added, so pinning on with no usable pins and no proxy
			// certificates gives an empty list, the same as pinning off.
			if (!certs.isEmpty()) {
				certEntries.add(new CertificatePins(PinnedCertGroup.MAAS_SERVERS, certs));
			}
			List<X509Certificate> proxyCerts = info.getProxyPinningCerts();
			if (proxyCerts != null && !proxyCerts.isEmpty()) {
				certEntries.add(new CertificatePins(PinnedCertGroup.SSL_PROXY, proxyCerts));
			}
		} catch (Exception e) {
			FileLogger.debug(TAG, e);
			throw new IllegalStateException("Unable to load certificate pins", e);
		}
		return certEntries;
	}

	@Override
	public void onHostChanged(String host) {
		FileLogger.warn(TAG, "Pinning failed for host : ", host);
	}
}
