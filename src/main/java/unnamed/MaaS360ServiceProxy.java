/*
 * Turns each interface call into a Binder transaction. Every method obtains two Parcels and writes
 * the interface token and its arguments. It then calls transact with its own TRANSACTION_ code and
 * flag 0, rethrows any exception the service wrote, and only then reads the result. Both Parcels
 * are returned to the pool in finally, even on failure. The write order of the arguments and the
 * read type of each result must match the service side exactly, or values are misread.
 */
package unnamed;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client side of RemoteServiceInterface: writes each call's arguments in the order
 * RemoteServiceStub.onTransact reads them, sends the transaction to the agent and reads the reply.
 */
class MaaS360ServiceProxy implements RemoteServiceInterface {

    /**
     * Interface token written at the start of every call; the service side checks it before
     * reading any argument, so it must equal the name the service declares.
     */
    private static final String DESCRIPTOR = "com.zalrenex.maas360.android.ipc.aidl.MaaS360RemoteService";

    /**
     * Binder of the bound service; every call is a transaction on it, run on the caller's thread.
     */
    private final IBinder remote;

    MaaS360ServiceProxy(IBinder remote) {
        this.remote = remote;
    }

    /**
     * Returns the wrapped Binder itself, so callers can compare proxies or register a death
     * recipient on it.
     */
    @Override
    public IBinder asBinder() {
        return remote;
    }

    /**
     * Sends packageName, host and port in that order and returns the int the service writes after
     * the exception header.
     */
    @Override
    public int registerProxy(String packageName, String host, int port) throws RemoteException {
        // Both Parcels come from a shared pool and go back to it in finally, so neither may be
        // kept after the call.
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        int result;
        try {
            // The token goes first because the service checks it before reading anything else.
            data.writeInterfaceToken(DESCRIPTOR);
            data.writeString(packageName);
            data.writeString(host);
            data.writeInt(port);
            // Flag 0 makes the call synchronous: the thread waits until the service has filled
            // reply, and a dead service surfaces here as a RemoteException.
            remote.transact(RemoteServiceStub.TRANSACTION_registerProxy, data, reply, 0);
            // The reply begins with an exception header; this rethrows any exception the service
            // raised and must run before the result is read, or the header would be misread as
            // data.
            reply.readException();
            result = reply.readInt();
        } finally {
            reply.recycle();
            data.recycle();
        }
        // Reached only when no exception escaped, so result is always assigned by then.
        return result;
    }

    /**
     * Void call: the reply is read only for a remote exception, yet the caller still waits for the
     * service to finish.
     */
    @Override
    public void setProxyPort(String hostname, int port) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            // hostname goes before port, in the order the service reads them; reordering these
            // writes would need the same change on the service side.
            data.writeString(hostname);
            data.writeInt(port);
            remote.transact(RemoteServiceStub.TRANSACTION_setProxyPort, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * A null hosts array is written as length -1 and reaches the service as null, while an empty
     * array arrives as length 0.
     */
    @Override
    public void addProxyHosts(String[] hosts) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            data.writeStringArray(hosts);
            remote.transact(RemoteServiceStub.TRANSACTION_addProxyHosts, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Sends two arrays back to back, certificates then trustedHosts; each carries its own length
     * prefix, which lets the service split them.
     */
    @Override
    public void updateProxyRules(String[] certificates, String[] trustedHosts) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            data.writeStringArray(certificates);
            data.writeStringArray(trustedHosts);
            remote.transact(RemoteServiceStub.TRANSACTION_updateProxyRules, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Sends body as one length-prefixed byte array and returns the bytes the service writes back;
     * createByteArray gives null when the service wrote a null array.
     */
    @Override
    public byte[] transformPayload(byte[] body) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        byte[] result;
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            // The whole body travels in one transaction, so its size is bounded by the Binder
            // buffer; an oversized body fails in transact.
            data.writeByteArray(body);
            remote.transact(RemoteServiceStub.TRANSACTION_transformPayload, data, reply, 0);
            reply.readException();
            result = reply.createByteArray();
        } finally {
            reply.recycle();
            data.recycle();
        }
        return result;
    }

    /**
     * No arguments beyond the token; the list is fetched fresh on every call, as nothing is cached
     * here.
     */
    @Override
    public String[] getProxyList() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        String[] result;
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            remote.transact(RemoteServiceStub.TRANSACTION_getProxyList, data, reply, 0);
            reply.readException();
            result = reply.createStringArray();
        } finally {
            reply.recycle();
            data.recycle();
        }
        return result;
    }

    /**
     * Sends the host array and returns the array the service writes back, null if the service
     * wrote null.
     */
    @Override
    public String[] getProxiesForUrl(String[] host) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        String[] result;
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            data.writeStringArray(host);
            remote.transact(RemoteServiceStub.TRANSACTION_getProxiesForUrl, data, reply, 0);
            reply.readException();
            result = reply.createStringArray();
        } finally {
            reply.recycle();
            data.recycle();
        }
        return result;
    }

    /**
     * Booleans come back as ints: any non-zero reply reads as true, zero as false.
     */
    @Override
    public boolean checkSsoLock(String[] hosts) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        boolean result;
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            data.writeStringArray(hosts);
            remote.transact(RemoteServiceStub.TRANSACTION_checkSsoLock, data, reply, 0);
            reply.readException();
            result = reply.readInt() != 0;
        } finally {
            reply.recycle();
            data.recycle();
        }
        return result;
    }

    /**
     * Same shape as getProxyList with a different transaction code; the code alone decides which
     * service method runs.
     */
    @Override
    public String[] getProxyHosts() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        String[] result;
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            remote.transact(RemoteServiceStub.TRANSACTION_getProxyHosts, data, reply, 0);
            reply.readException();
            result = reply.createStringArray();
        } finally {
            reply.recycle();
            data.recycle();
        }
        return result;
    }

    /**
     * The argument layout matches registerProxy (String, String, int), but a string array is read
     * back instead of an int.
     */
    @Override
    public String[] findProxiesFor(String packageName, String host, int port) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        String[] result;
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            data.writeString(packageName);
            data.writeString(host);
            data.writeInt(port);
            remote.transact(RemoteServiceStub.TRANSACTION_findProxiesFor, data, reply, 0);
            reply.readException();
            result = reply.createStringArray();
        } finally {
            reply.recycle();
            data.recycle();
        }
        return result;
    }

    /**
     * Returns only after the service has handled the removal, since the call is synchronous.
     */
    @Override
    public void removeProxies(String[] hostnames) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            data.writeStringArray(hostnames);
            remote.transact(RemoteServiceStub.TRANSACTION_removeProxies, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Reads a string array back; calling this from the main thread blocks it for the whole round
     * trip.
     */
    @Override
    public String[] getBlockedHosts() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        String[] result;
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            remote.transact(RemoteServiceStub.TRANSACTION_getBlockedHosts, data, reply, 0);
            reply.readException();
            result = reply.createStringArray();
        } finally {
            reply.recycle();
            data.recycle();
        }
        return result;
    }

    /**
     * Write-only counterpart of getBlockedHosts; a null array is sent as null, not as empty.
     */
    @Override
    public void addBlockedHosts(String[] blockedHosts) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            data.writeStringArray(blockedHosts);
            remote.transact(RemoteServiceStub.TRANSACTION_addBlockedHosts, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Token-only request whose reply is a string array; a service exception is rethrown by
     * readException before anything is read.
     */
    @Override
    public String[] getCertificates() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        String[] result;
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            remote.transact(RemoteServiceStub.TRANSACTION_getCertificates, data, reply, 0);
            reply.readException();
            result = reply.createStringArray();
        } finally {
            reply.recycle();
            data.recycle();
        }
        return result;
    }

    /**
     * Returns a new array on each call, owned by the caller and decoded from the reply before the
     * reply is recycled.
     */
    @Override
    public String[] getConfigEntries() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        String[] result;
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            remote.transact(RemoteServiceStub.TRANSACTION_getConfigEntries, data, reply, 0);
            reply.readException();
            result = reply.createStringArray();
        } finally {
            reply.recycle();
            data.recycle();
        }
        return result;
    }

    /**
     * Sends hosts and returns the service's strings; the reply's length and order are whatever the
     * service writes and are not checked against hosts.
     */
    @Override
    public String[] getGatewayConnectionInfo(String[] hosts) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        String[] result;
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            data.writeStringArray(hosts);
            remote.transact(RemoteServiceStub.TRANSACTION_getGatewayConnectionInfo, data, reply, 0);
            reply.readException();
            result = reply.createStringArray();
        } finally {
            reply.recycle();
            data.recycle();
        }
        return result;
    }

    /**
     * Mirrors addBlockedHosts with its own transaction code; the argument encoding is the same.
     */
    @Override
    public void removeBlockedHosts(String[] hosts) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            data.writeStringArray(hosts);
            remote.transact(RemoteServiceStub.TRANSACTION_removeBlockedHosts, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Token-only getter; null comes back as null rather than as an empty array.
     */
    @Override
    public String[] getWhitelist() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        String[] result;
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            remote.transact(RemoteServiceStub.TRANSACTION_getWhitelist, data, reply, 0);
            reply.readException();
            result = reply.createStringArray();
        } finally {
            reply.recycle();
            data.recycle();
        }
        return result;
    }

    /**
     * Sends the whole array in one transaction; the reply carries nothing beyond a possible
     * exception.
     */
    @Override
    public void addWhitelist(String[] whitelist) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            data.writeStringArray(whitelist);
            remote.transact(RemoteServiceStub.TRANSACTION_addWhitelist, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Token-only getter decoded with createStringArray, like the other list readers.
     */
    @Override
    public String[] getTrustedHosts() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        String[] result;
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            remote.transact(RemoteServiceStub.TRANSACTION_getTrustedHosts, data, reply, 0);
            reply.readException();
            result = reply.createStringArray();
        } finally {
            reply.recycle();
            data.recycle();
        }
        return result;
    }

    /**
     * Same encoding as addBlockedHosts and removeBlockedHosts; only the transaction code differs.
     */
    @Override
    public void removeTrustedHosts(String[] hosts) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            data.writeStringArray(hosts);
            remote.transact(RemoteServiceStub.TRANSACTION_removeTrustedHosts, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Token-only getter; each call is a separate blocking round trip.
     */
    @Override
    public String[] getIdentityNames() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        String[] result;
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            remote.transact(RemoteServiceStub.TRANSACTION_getIdentityNames, data, reply, 0);
            reply.readException();
            result = reply.createStringArray();
        } finally {
            reply.recycle();
            data.recycle();
        }
        return result;
    }

    /**
     * Sends names as one string array and returns once the service has handled them or thrown.
     */
    @Override
    public void addIdentityNames(String[] names) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            data.writeStringArray(names);
            remote.transact(RemoteServiceStub.TRANSACTION_addIdentityNames, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Token-only getter returning a caller-owned string array, null if the service wrote null.
     */
    @Override
    public String[] getKeyAliases() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        String[] result;
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            remote.transact(RemoteServiceStub.TRANSACTION_getKeyAliases, data, reply, 0);
            reply.readException();
            result = reply.createStringArray();
        } finally {
            reply.recycle();
            data.recycle();
        }
        return result;
    }

    /**
     * Sends names and decodes the reply int as a boolean the same way checkSsoLock does.
     */
    @Override
    public boolean sendAnalyticsData(String[] names) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        boolean result;
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            data.writeStringArray(names);
            remote.transact(RemoteServiceStub.TRANSACTION_sendAnalyticsData, data, reply, 0);
            reply.readException();
            result = reply.readInt() != 0;
        } finally {
            reply.recycle();
            data.recycle();
        }
        return result;
    }

    /**
     * Token-only getter; its transaction code must stay paired with the matching code on the
     * service side.
     */
    @Override
    public String[] getUrlPatterns() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        String[] result;
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            remote.transact(RemoteServiceStub.TRANSACTION_getUrlPatterns, data, reply, 0);
            reply.readException();
            result = reply.createStringArray();
        } finally {
            reply.recycle();
            data.recycle();
        }
        return result;
    }

    /**
     * Reads a string array; if the service throws, readException rethrows it and the finally block
     * still recycles both Parcels.
     */
    @Override
    public String[] getStatus() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        String[] result;
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            remote.transact(RemoteServiceStub.TRANSACTION_getStatus, data, reply, 0);
            reply.readException();
            result = reply.createStringArray();
        } finally {
            reply.recycle();
            data.recycle();
        }
        return result;
    }

    /**
     * Same token-only pattern; no timeout is set, so a slow service keeps the caller waiting.
     */
    @Override
    public String[] getLogEntries() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        String[] result;
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            remote.transact(RemoteServiceStub.TRANSACTION_getLogEntries, data, reply, 0);
            reply.readException();
            result = reply.createStringArray();
        } finally {
            reply.recycle();
            data.recycle();
        }
        return result;
    }

    /**
     * Token-only getter; result stays unassigned on failure, but the method then exits by
     * exception, so nothing stale is returned.
     */
    @Override
    public String[] getErrors() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        String[] result;
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            remote.transact(RemoteServiceStub.TRANSACTION_getErrors, data, reply, 0);
            reply.readException();
            result = reply.createStringArray();
        } finally {
            reply.recycle();
            data.recycle();
        }
        return result;
    }

    /**
     * Token-only getter like getErrors, with its own transaction code.
     */
    @Override
    public String[] getPending() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        String[] result;
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            remote.transact(RemoteServiceStub.TRANSACTION_getPending, data, reply, 0);
            reply.readException();
            result = reply.createStringArray();
        } finally {
            reply.recycle();
            data.recycle();
        }
        return result;
    }

    /**
     * Carries no data either way; the reply is checked only for a remote exception.
     */
    @Override
    public void clearCache() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            remote.transact(RemoteServiceStub.TRANSACTION_clearCache, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Void, token-only call that still blocks until the service returns.
     */
    @Override
    public void reloadConfig() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            remote.transact(RemoteServiceStub.TRANSACTION_reloadConfig, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Token-only getter; the array is copied out of the reply before the reply is recycled.
     */
    @Override
    public String[] getSnapshot() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        String[] result;
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            remote.transact(RemoteServiceStub.TRANSACTION_getSnapshot, data, reply, 0);
            reply.readException();
            result = reply.createStringArray();
        } finally {
            reply.recycle();
            data.recycle();
        }
        return result;
    }

    /**
     * Token-only getter decoded like the other string-array readers.
     */
    @Override
    public String[] getVersions() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        String[] result;
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            remote.transact(RemoteServiceStub.TRANSACTION_getVersions, data, reply, 0);
            reply.readException();
            result = reply.createStringArray();
        } finally {
            reply.recycle();
            data.recycle();
        }
        return result;
    }

    /**
     * Synchronous like the rest: returns only after the service has handled the call or thrown, so
     * callers see failures as RemoteException.
     */
    @Override
    public void shutdown() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            remote.transact(RemoteServiceStub.TRANSACTION_shutdown, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }
}
