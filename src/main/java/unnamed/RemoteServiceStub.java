/*
 * Turns incoming Binder transactions into calls on the RemoteServiceInterface methods that a
 * concrete subclass implements. onTransact switches on the transaction code, checks the interface
 * token and reads the arguments in the order the caller wrote them. It then calls the matching
 * method and writes an empty exception header followed by any result into the reply. asInterface
 * is the client-side entry: given a binder, it returns the in-process object registered under
 * DESCRIPTOR, or else wraps the binder so calls travel through parcels. Reading order, types and
 * codes must match the sending side exactly.
 */
package unnamed;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class RemoteServiceStub extends Binder implements RemoteServiceInterface {

    /**
     * Token checked by enforceInterface in every call case and returned for INTERFACE_TRANSACTION;
     * asInterface also looks up local objects by it, so changing it breaks both remote and local
     * lookups.
     */
    private static final String DESCRIPTOR = "com.zalrenex.maas360.android.ipc.aidl.MaaS360RemoteService";

    // Transaction codes understood by onTransact
    static final int TRANSACTION_registerProxy = 1;
    /**
     * Caller and switch must agree on every number; the codes run from 1 to 35 without gaps, and
     * shifting one would route older callers to the wrong method.
     */
    static final int TRANSACTION_transformPayload = 2;
    static final int TRANSACTION_addProxyHosts = 3;
    static final int TRANSACTION_getProxyList = 4;
    static final int TRANSACTION_getProxyHosts = 5;
    static final int TRANSACTION_getBlockedHosts = 6;
    static final int TRANSACTION_getCertificates = 7;
    static final int TRANSACTION_getConfigEntries = 8;
    static final int TRANSACTION_getWhitelist = 9;
    static final int TRANSACTION_getTrustedHosts = 10;
    static final int TRANSACTION_checkSsoLock = 11;
    static final int TRANSACTION_getIdentityNames = 12;
    static final int TRANSACTION_getKeyAliases = 13;
    static final int TRANSACTION_getUrlPatterns = 14;
    static final int TRANSACTION_removeProxies = 15;
    static final int TRANSACTION_updateProxyRules = 16;
    static final int TRANSACTION_getStatus = 17;
    static final int TRANSACTION_addBlockedHosts = 18;
    static final int TRANSACTION_findProxiesFor = 19;
    static final int TRANSACTION_getLogEntries = 20;
    static final int TRANSACTION_getErrors = 21;
    static final int TRANSACTION_getGatewayConnectionInfo = 22;
    static final int TRANSACTION_removeBlockedHosts = 23;
    static final int TRANSACTION_addWhitelist = 24;
    static final int TRANSACTION_removeTrustedHosts = 25;
    static final int TRANSACTION_addIdentityNames = 26;
    static final int TRANSACTION_getPending = 27;
    static final int TRANSACTION_clearCache = 28;
    static final int TRANSACTION_reloadConfig = 29;
    static final int TRANSACTION_getSnapshot = 30;
    static final int TRANSACTION_sendAnalyticsData = 31;
    static final int TRANSACTION_getVersions = 32;
    static final int TRANSACTION_getProxiesForUrl = 33;
    static final int TRANSACTION_setProxyPort = 34;
    static final int TRANSACTION_shutdown = 35;

    public static RemoteServiceInterface asInterface(IBinder obj) {
        // A null binder gives null rather than an exception.
        if (obj == null) {
            return null;
        }
        // queryLocalInterface returns the object attached to this binder under DESCRIPTOR when it
        // lives in this process, so calls go to it directly with no parceling.
        IInterface iface = obj.queryLocalInterface(DESCRIPTOR);
        // The instanceof check guards the cast; a local object of another type falls through to
        // wrapping.
        if (((iface != null) && (iface instanceof RemoteServiceInterface))) {
            return (RemoteServiceInterface) iface;
        }

        // Otherwise a new wrapper is built around the remote binder on each call to asInterface.
        return new MaaS360ServiceProxy(obj);
    }

    /**
     * Runs for each incoming call and returns true once a code is handled. An exception thrown by
     * an implementation skips writeNoException, which leaves the report to Binder's own handling.
     */
    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        switch (code) {

            // Arguments come back as package name, host, then port, in parameter order; swapping
            // the two readString calls would silently exchange values because both are strings.
            case TRANSACTION_registerProxy: {
                // enforceInterface throws SecurityException when the caller's token differs from
                // DESCRIPTOR, so nothing is read for a mismatched interface.
                data.enforceInterface(DESCRIPTOR);
                String _arg0 = data.readString();
                String _arg1 = data.readString();
                int _arg2;
                _arg2 = data.readInt();
                int _result0 = registerProxy(_arg0, _arg1, _arg2);
                // The exception header must precede the result because the reading side checks it
                // first; the int result follows.
                reply.writeNoException();
                reply.writeInt(_result0);
                return true;
            }

            case TRANSACTION_transformPayload: {
                data.enforceInterface(DESCRIPTOR);
                // createByteArray reads a length-prefixed array and gives null when the caller
                // wrote a null array, so transformPayload may receive null.
                byte[] _arg0 = data.createByteArray();
                byte[] _result0 = transformPayload(_arg0);
                reply.writeNoException();
                reply.writeByteArray(_result0);
                return true;
            }

            case TRANSACTION_addProxyHosts: {
                data.enforceInterface(DESCRIPTOR);
                String[] _arg0 = data.createStringArray();
                // Void methods write only the exception header; the reply carries no payload.
                addProxyHosts(_arg0);
                reply.writeNoException();
                return true;
            }

            case TRANSACTION_getProxyList: {
                data.enforceInterface(DESCRIPTOR);
                String[] _result0 = getProxyList();
                reply.writeNoException();
                // Getter cases read nothing after the token and write the returned array with
                // writeStringArray, which also encodes a null array.
                reply.writeStringArray(_result0);
                return true;
            }

            case TRANSACTION_getProxyHosts: {
                data.enforceInterface(DESCRIPTOR);
                String[] _result0 = getProxyHosts();
                reply.writeNoException();
                reply.writeStringArray(_result0);
                return true;
            }

            case TRANSACTION_getBlockedHosts: {
                data.enforceInterface(DESCRIPTOR);
                String[] _result0 = getBlockedHosts();
                reply.writeNoException();
                reply.writeStringArray(_result0);
                return true;
            }

            case TRANSACTION_getCertificates: {
                data.enforceInterface(DESCRIPTOR);
                String[] _result0 = getCertificates();
                reply.writeNoException();
                reply.writeStringArray(_result0);
                return true;
            }

            case TRANSACTION_getConfigEntries: {
                data.enforceInterface(DESCRIPTOR);
                String[] _result0 = getConfigEntries();
                reply.writeNoException();
                reply.writeStringArray(_result0);
                return true;
            }

            case TRANSACTION_getWhitelist: {
                data.enforceInterface(DESCRIPTOR);
                String[] _result0 = getWhitelist();
                reply.writeNoException();
                reply.writeStringArray(_result0);
                return true;
            }

            case TRANSACTION_getTrustedHosts: {
                data.enforceInterface(DESCRIPTOR);
                String[] _result0 = getTrustedHosts();
                reply.writeNoException();
                reply.writeStringArray(_result0);
                return true;
            }

            case TRANSACTION_checkSsoLock: {
                data.enforceInterface(DESCRIPTOR);
                String[] _arg0 = data.createStringArray();
                boolean _result0 = checkSsoLock(_arg0);
                reply.writeNoException();
                // Booleans travel as an int, 1 for true and 0 for false, which the reading side
                // maps back.
                reply.writeInt(((_result0) ? (1) : (0)));
                return true;
            }

            case TRANSACTION_getIdentityNames: {
                data.enforceInterface(DESCRIPTOR);
                String[] _result0 = getIdentityNames();
                reply.writeNoException();
                reply.writeStringArray(_result0);
                return true;
            }

            case TRANSACTION_getKeyAliases: {
                data.enforceInterface(DESCRIPTOR);
                String[] _result0 = getKeyAliases();
                reply.writeNoException();
                reply.writeStringArray(_result0);
                return true;
            }

            case TRANSACTION_getUrlPatterns: {
                data.enforceInterface(DESCRIPTOR);
                String[] _result0 = getUrlPatterns();
                reply.writeNoException();
                reply.writeStringArray(_result0);
                return true;
            }

            case TRANSACTION_removeProxies: {
                data.enforceInterface(DESCRIPTOR);
                String[] _arg0 = data.createStringArray();
                removeProxies(_arg0);
                reply.writeNoException();
                return true;
            }

            case TRANSACTION_updateProxyRules: {
                data.enforceInterface(DESCRIPTOR);
                // Read in parameter order, certificates first and trusted hosts second; both are
                // string arrays, so order alone keeps them apart.
                String[] _arg0 = data.createStringArray();
                String[] _arg1 = data.createStringArray();
                updateProxyRules(_arg0, _arg1);
                reply.writeNoException();
                return true;
            }

            case TRANSACTION_getStatus: {
                data.enforceInterface(DESCRIPTOR);
                String[] _result0 = getStatus();
                reply.writeNoException();
                reply.writeStringArray(_result0);
                return true;
            }

            case TRANSACTION_addBlockedHosts: {
                data.enforceInterface(DESCRIPTOR);
                String[] _arg0 = data.createStringArray();
                addBlockedHosts(_arg0);
                reply.writeNoException();
                return true;
            }

            case TRANSACTION_findProxiesFor: {
                data.enforceInterface(DESCRIPTOR);
                // Same argument layout as registerProxy, two strings then an int, but it replies
                // with a string array instead of an int.
                String _arg0 = data.readString();
                String _arg1 = data.readString();
                int _arg2;
                _arg2 = data.readInt();
                String[] _result0 = findProxiesFor(_arg0, _arg1, _arg2);
                reply.writeNoException();
                reply.writeStringArray(_result0);
                return true;
            }

            case TRANSACTION_getLogEntries: {
                data.enforceInterface(DESCRIPTOR);
                String[] _result0 = getLogEntries();
                reply.writeNoException();
                reply.writeStringArray(_result0);
                return true;
            }

            case TRANSACTION_getErrors: {
                data.enforceInterface(DESCRIPTOR);
                String[] _result0 = getErrors();
                reply.writeNoException();
                reply.writeStringArray(_result0);
                return true;
            }

            case TRANSACTION_getGatewayConnectionInfo: {
                data.enforceInterface(DESCRIPTOR);
                String[] _arg0 = data.createStringArray();
                String[] _result0 = getGatewayConnectionInfo(_arg0);
                reply.writeNoException();
                reply.writeStringArray(_result0);
                return true;
            }

            case TRANSACTION_removeBlockedHosts: {
                data.enforceInterface(DESCRIPTOR);
                String[] _arg0 = data.createStringArray();
                removeBlockedHosts(_arg0);
                reply.writeNoException();
                return true;
            }

            case TRANSACTION_addWhitelist: {
                data.enforceInterface(DESCRIPTOR);
                String[] _arg0 = data.createStringArray();
                addWhitelist(_arg0);
                reply.writeNoException();
                return true;
            }

            case TRANSACTION_removeTrustedHosts: {
                data.enforceInterface(DESCRIPTOR);
                String[] _arg0 = data.createStringArray();
                removeTrustedHosts(_arg0);
                reply.writeNoException();
                return true;
            }

            case TRANSACTION_addIdentityNames: {
                data.enforceInterface(DESCRIPTOR);
                String[] _arg0 = data.createStringArray();
                addIdentityNames(_arg0);
                reply.writeNoException();
                return true;
            }

            case TRANSACTION_getPending: {
                data.enforceInterface(DESCRIPTOR);
                String[] _result0 = getPending();
                reply.writeNoException();
                reply.writeStringArray(_result0);
                return true;
            }

            case TRANSACTION_clearCache: {
                data.enforceInterface(DESCRIPTOR);
                // No arguments and no result: only the token is checked and the header written.
                clearCache();
                reply.writeNoException();
                return true;
            }

            case TRANSACTION_reloadConfig: {
                data.enforceInterface(DESCRIPTOR);
                reloadConfig();
                reply.writeNoException();
                return true;
            }

            case TRANSACTION_getSnapshot: {
                data.enforceInterface(DESCRIPTOR);
                String[] _result0 = getSnapshot();
                reply.writeNoException();
                reply.writeStringArray(_result0);
                return true;
            }

            case TRANSACTION_sendAnalyticsData: {
                data.enforceInterface(DESCRIPTOR);
                String[] _arg0 = data.createStringArray();
                boolean _result0 = sendAnalyticsData(_arg0);
                reply.writeNoException();
                // Encoded like checkSsoLock's result, as 1 or 0.
                reply.writeInt(((_result0) ? (1) : (0)));
                return true;
            }

            case TRANSACTION_getVersions: {
                data.enforceInterface(DESCRIPTOR);
                String[] _result0 = getVersions();
                reply.writeNoException();
                reply.writeStringArray(_result0);
                return true;
            }

            // Code 33 although the method is declared near the top of the interface: codes follow
            // the constants above, not declaration order.
            case TRANSACTION_getProxiesForUrl: {
                data.enforceInterface(DESCRIPTOR);
                String[] _arg0 = data.createStringArray();
                String[] _result0 = getProxiesForUrl(_arg0);
                reply.writeNoException();
                reply.writeStringArray(_result0);
                return true;
            }

            case TRANSACTION_setProxyPort: {
                data.enforceInterface(DESCRIPTOR);
                // Reads one string and then one int, matching setProxyPort's parameters.
                String _arg0 = data.readString();
                int _arg1;
                _arg1 = data.readInt();
                setProxyPort(_arg0, _arg1);
                reply.writeNoException();
                return true;
            }

            case TRANSACTION_shutdown: {
                data.enforceInterface(DESCRIPTOR);
                // The header is written only after shutdown returns, so a caller waiting for the
                // reply resumes once the implementation has finished.
                shutdown();
                reply.writeNoException();
                return true;
            }

            // Answers Binder's descriptor query without enforceInterface, since this request
            // carries no token and only wants DESCRIPTOR back.
            case INTERFACE_TRANSACTION: {
                reply.writeString(DESCRIPTOR);
                return true;
            }

            // Codes outside this set go to Binder's own handling, which covers its system codes
            // and reports the rest as unhandled.
            default: {
                return super.onTransact(code, data, reply, flags);
            }
        }
    }

}
