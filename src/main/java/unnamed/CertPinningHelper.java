/*
 * Keeps one process-wide store of pinned certificates, loaded lazily from the registered callbacks
 * the first time a query needs them. A load asks each callback for its pin entries and merges them
 * into a host-to-certificates map used for per-host lookups. It also files the same entries into
 * per-group collections and one flat certificate list. Adding a callback does not reload; refresh
 * clears every collection and loads again from the current callbacks.
 */
package unnamed;

import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Central singleton class for keeping track of all pinned certs, specifically for API calls
 *
 */

public class CertPinningHelper {
    private static final String logTag = CertPinningHelper.class.getSimpleName();

    /**
     * LOCK guards instance creation. Lazy loading, the callback and refresh methods lock on the
     * instance instead.
     */
    private static final Object LOCK = new Object();
    private static CertPinningHelper instance;

    /**
     * Null means not loaded yet; ensureLoaded and clearPins both key off that.
     */
    private Map<String, List<X509Certificate>> pinnedCerts;
    private Map<String, List<X509Certificate>> maasServerCerts = new HashMap<String, List<X509Certificate>>();
    private Map<String, List<X509Certificate>> gatewayCerts = new HashMap<String, List<X509Certificate>>();
    private Map<String, List<X509Certificate>> workplaceCerts = new HashMap<String, List<X509Certificate>>();
    private List<X509Certificate> sslProxyCerts = new ArrayList<X509Certificate>();
    private List<X509Certificate> allCerts = new ArrayList<X509Certificate>();
    /**
     * Registered pin sources in registration order, read by every load and by notifyCallbacks.
     */
    private List<CertPinningCallback> callbacks = new ArrayList<CertPinningCallback>();

    private CertPinningHelper() {}

    public static CertPinningHelper getInstance() {
        if (instance == null) {
            synchronized (LOCK) {
                if (instance == null) {
                    FileLogger.debug(logTag, "CP : Initializing cert pinning helper");
                    instance = new CertPinningHelper();
                }
            }
        }
        return instance;
    }

    public synchronized void addCallback(CertPinningCallback callback) {
        // Duplicates are detected with equals and skipped; if pins are already loaded, a newly
        // added callback's pins count only after refresh.
        if (!callbacks.contains(callback)) {
            FileLogger.debug(logTag, "CP : Adding cert pinning helper callback: ", callback.toString());
            callbacks.add(callback);
        }
    }

    public synchronized void removeCallback(CertPinningCallback callback) {
        if (callbacks.contains(callback)) {
            FileLogger.debug(logTag, "CP : Removing cert pinning helper callback: ", callback.toString());
            callbacks.remove(callback);
        }
    }

    /**
     * This will clear the pins and reload them from the registered callbacks
     */
    public synchronized void refresh() {
        FileLogger.debug(logTag, "CP : Refreshing cert pinning map");
        // clearPins leaves pinnedCerts null, which is what makes ensureLoaded run a full load
        // again; the lock is reentrant, so the nested synchronized block there does not block
        // here.
        clearPins();
        ensureLoaded();
    }

    public synchronized void notifyCallbacks(String message) {
        for (CertPinningCallback callback : callbacks) {
            callback.onHostChanged(message);
        }
    }

    private void loadPinnedCerts() {
        Map<String, List<X509Certificate>> map = new HashMap<String, List<X509Certificate>>();

        for (CertPinningCallback callback : callbacks) {
            // putAll on a host that an earlier entry already added replaces its list, so for a
            // host given by two entries only the later entry's certificates remain in the map.
            for (CertificatePins pins : callback.getCertEntries()) {
                // add to full host -> certs map
                map.putAll(pins.getCertificatesByHost());

                // put in right list based on entry type
                switch (pins.getConfig()) {
                    // An entry whose config matches none of these cases goes only into the host
                    // map and the flat list.
                    case GATEWAY:
                        gatewayCerts.putAll(pins.getCertificatesByHost());
                        break;
                    case SSL_PROXY:
                        sslProxyCerts.addAll(pins.getCertificates());
                        break;
                    case WORKPLACE_APPS:
                        workplaceCerts.putAll(pins.getCertificatesByHost());
                        break;
                    case MAAS_SERVERS:
                        maasServerCerts.putAll(pins.getCertificatesByHost());
                        break;
                }
            }
            collectAllCerts(map);
        }

        pinnedCerts = map;
    }

    private void collectAllCerts(Map<String, List<X509Certificate>> map) {
        for (List<X509Certificate> hashList : map.values()) {
            allCerts.addAll(hashList);
        }
    }

    /**
     * hasPinsForHost triggers the load, so the map is non-null below; an unknown host yields an
     * immutable empty list.
     */
    public List<X509Certificate> getCertsForHost(String host) {
        if (hasPinsForHost(host)) {
            return pinnedCerts.get(host);
        } else {
            return Collections.emptyList();
        }
    }

    /**
     * Returns the internal list itself, so a later refresh empties what the caller holds.
     */
    public List<X509Certificate> getAllCerts() {
        ensureLoaded();

        return allCerts;
    }

    public List<X509Certificate> getSslProxyCerts() {
        ensureLoaded();

        return sslProxyCerts;
    }

    public boolean hasPinsForHost(String host) {
        ensureLoaded();

        return pinnedCerts.containsKey(host);
    }

    /**
     * Returns quickly once loaded. The second check under the instance lock keeps two threads from
     * loading twice.
     */
    private void ensureLoaded() {
        // Load the pins lazily if they are not loaded yet
        if (pinnedCerts == null) {
            synchronized (this) {
                if (pinnedCerts == null) {
                    loadPinnedCerts();
                }
            }
        }
    }

    /**
     * Does nothing when nothing is loaded; otherwise empties each collection in place and resets
     * pinnedCerts to null.
     */
    private void clearPins() {
        if (pinnedCerts != null) {
            pinnedCerts.clear();
            allCerts.clear();
            gatewayCerts.clear();
            maasServerCerts.clear();
            workplaceCerts.clear();
            sslProxyCerts.clear();
            pinnedCerts = null;
        }
    }

}
