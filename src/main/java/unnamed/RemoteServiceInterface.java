/*
 * Declares the calls one process can make on the remote service over Binder; extending IInterface
 * lets the binder behind an implementation be fetched through asBinder. Each method throws
 * RemoteException because a cross-process call can fail when the other process dies or the
 * transaction cannot complete.
 */
package unnamed;

import android.os.IInterface;
import android.os.RemoteException;

public interface RemoteServiceInterface extends IInterface {

    /**
     * Every method here has its own transaction code and case in RemoteServiceStub; adding one
     * needs a new code and a matching case there.
     */
    int registerProxy(String packageName, String host, int port) throws RemoteException;

    void setProxyPort(String hostname, int port) throws RemoteException;

    void addProxyHosts(String[] hosts) throws RemoteException;

    void updateProxyRules(String[] certificates, String[] trustedHosts) throws RemoteException;

    /**
     * The only method that passes raw bytes; the others use strings, string arrays, ints and
     * booleans.
     */
    byte[] transformPayload(byte[] body) throws RemoteException;

    String[] getProxyList() throws RemoteException;

    String[] getProxiesForUrl(String[] host) throws RemoteException;

    boolean checkSsoLock(String[] hosts) throws RemoteException;

    String[] getProxyHosts() throws RemoteException;

    String[] findProxiesFor(String packageName, String host, int port) throws RemoteException;

    void removeProxies(String[] hostnames) throws RemoteException;

    String[] getBlockedHosts() throws RemoteException;

    void addBlockedHosts(String[] blockedHosts) throws RemoteException;

    String[] getCertificates() throws RemoteException;

    String[] getConfigEntries() throws RemoteException;

    String[] getGatewayConnectionInfo(String[] hosts) throws RemoteException;

    void removeBlockedHosts(String[] hosts) throws RemoteException;

    String[] getWhitelist() throws RemoteException;

    void addWhitelist(String[] whitelist) throws RemoteException;

    String[] getTrustedHosts() throws RemoteException;

    void removeTrustedHosts(String[] hosts) throws RemoteException;

    String[] getIdentityNames() throws RemoteException;

    void addIdentityNames(String[] names) throws RemoteException;

    String[] getKeyAliases() throws RemoteException;

    boolean sendAnalyticsData(String[] names) throws RemoteException;

    String[] getUrlPatterns() throws RemoteException;

    String[] getStatus() throws RemoteException;

    String[] getLogEntries() throws RemoteException;

    String[] getErrors() throws RemoteException;

    String[] getPending() throws RemoteException;

    void clearCache() throws RemoteException;

    void reloadConfig() throws RemoteException;

    String[] getSnapshot() throws RemoteException;

    String[] getVersions() throws RemoteException;

    void shutdown() throws RemoteException;

}
