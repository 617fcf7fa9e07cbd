/*
 * Server side of the chat binder interface. The constructor registers this object under the
 * descriptor string. onTransact unpacks transaction code 1 into a call to requestChat, which
 * subclasses implement, and writes the returned Map back to the caller.
 */
package unnamed;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.Map;

public abstract class ChatRemoteStub extends Binder implements ChatRemoteService {
    public ChatRemoteStub() {
        this.attachInterface(this, "com.zalrenex.maas360.android.securechat.aidl.IChatRemoteService");
    }

    public IBinder asBinder() {
        return this;
    }

    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        switch(code) {
            case 1:
                data.enforceInterface("com.zalrenex.maas360.android.securechat.aidl.IChatRemoteService");
                String id = data.readString();
                Bundle extra;
                // A leading int tells whether a Bundle follows. Zero means the caller sent null,
                // and requestChat then receives null extras.
                if(data.readInt() != 0) {
                    extra = (Bundle)Bundle.CREATOR.createFromParcel(data);
                } else {
                    extra = null;
                }

                Map value = this.requestChat(id, extra);
                // The no-exception header must come before the Map, because the caller's proxy
                // reads the header first.
                reply.writeNoException();
                reply.writeMap(value);
                return true;
            // IBinder.INTERFACE_TRANSACTION; it is answered with the same descriptor string that
            // the constructor registered.
            case 1598968902:
                reply.writeString("com.zalrenex.maas360.android.securechat.aidl.IChatRemoteService");
                return true;
            default:
                return super.onTransact(code, data, reply, flags);
        }
    }
}
