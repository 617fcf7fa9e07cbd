/*
 * Singleton that supplies certificate pins on request. Each getCertEntries call builds a fresh
 * list from the current first-party app context. It adds a server group keyed by the host of the
 * services URL, plus a proxy group when proxy certs exist. When pinning is disabled the list is
 * empty; if a step throws, the exception is logged and the list keeps whatever was added before
 * it.
 */
package unnamed;

import android.text.TextUtils;

import com.zalrenex.maas360.android.ipc.model.v1.MaaS360FirstPartyAppContext;

import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PinningCertProvider implements CertPinningCallback {

	private static PinningCertProvider instance;
	private static final String TAG = PinningCertProvider.class.getSimpleName();

	private PinningCertProvider() {
		super();
	}

	public static PinningCertProvider getInstance() {
		if (instance == null) {
			synchronized (PinningCertProvider.class) {
				if (instance == null)
					instance = new PinningCertProvider();
			}
		}

		return instance;
	}

	@Override
	public List<CertificatePins> getCertEntries() {
		List<CertificatePins> certEntries = new ArrayList<CertificatePins>();
		addPinningCerts(certEntries);
		return certEntries;
	}

	@Override
	public void onHostChanged(String host) {
		// Only logs the host; no pin entries are changed.
		FileLogger.warn(TAG, "Pinning failed for host : ", host);
	}

	private void addPinningCerts(List<CertificatePins> certEntries) {
		FileLogger.debug(TAG, "CP : Populating MaaS pinning certs");
		try {

			MaaS360FirstPartyAppContext context = AppConfigHolder.getInstance(false).getFirstPartyAppContext();

			if (context.isMaaSPinningEnabled()) {
				Map<String, List<X509Certificate>> certs = new HashMap<String, List<X509Certificate>>();
				List<X509Certificate> maasCertList = context.getMaaSPinningCerts();

				String host = UrlUtils.getHost2(context.getServicesURL());
				// Without a non-empty host, the server certs are skipped and the map stays empty,
				// so no server group is added below.
				if (!TextUtils.isEmpty(host)) {
					certs.put(host, maasCertList);
					FileLogger.debug(TAG, "CP : Populating " + maasCertList.size(), " cert(s)");
					FileLogger.info(TAG, "CP : Populating " + maasCertList.size(), " cert(s) for: ", host);
				}

				if (!certs.isEmpty()) {
					certEntries.add(new CertificatePins(PinnedCertGroup.MAAS_SERVERS, certs));
				}

				FileLogger.debug(TAG, "CP : Populating proxy pinning certs");
				List<X509Certificate> proxyCerts = context.getProxyPinningCerts();
				// Proxy pins do not depend on the host check; they are added whenever that list is
				// non-empty.
				if (!proxyCerts.isEmpty()) {
					certEntries.add(new CertificatePins(PinnedCertGroup.SSL_PROXY, proxyCerts));
					FileLogger.debug(TAG, "CP : Populating " + proxyCerts.size(), " cert(s) for proxy pinning");
				}

			} else
				FileLogger.debug(TAG, "CP : MaaS pinning not enabled in policy");

		} catch (Exception e) {
			// Any exception ends population, and entries already added stay in the caller's list.
			FileLogger.debug(TAG, e);
		}
	}

}
