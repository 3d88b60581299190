/*
 * Binder interface with one call, getServiceName, split the way AIDL splits it: the service
 * subclasses Stub and implements the method, and clients wrap the IBinder they receive with
 * asInterface. Within the same process, asInterface returns the Stub itself, so the call is a
 * plain method call. Across processes, it returns a Proxy that writes the interface token and
 * sends FIRST_CALL_TRANSACTION. The Proxy then reads back an exception marker and the string. Both
 * sides must agree on the descriptor and the code for the call to match.
 */
package syim.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The binder interface of NotificationService, written by hand in the shape the aidl tool gives
 * (ISyimServiceAidl.aidl: {@code String getServiceName();}).
 */
public interface ISyimServiceAidl extends IInterface {

    String getServiceName() throws RemoteException;

    abstract class Stub extends Binder implements ISyimServiceAidl {
        private static final String DESCRIPTOR = "syim.aidl.ISyimServiceAidl";
        static final int TRANSACTION_getServiceName = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            // Registering this object under the descriptor is what lets queryLocalInterface find
            // it in the same process.
            attachInterface(this, DESCRIPTOR);
        }

        public static ISyimServiceAidl asInterface(IBinder obj) {
            if (obj == null) {
                // A null binder, for example from a service that returned none, gives null instead
                // of a proxy.
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof ISyimServiceAidl) {
                return (ISyimServiceAidl) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == TRANSACTION_getServiceName) {
                // Checks the token that Proxy writes first and throws SecurityException on a
                // different descriptor.
                data.enforceInterface(DESCRIPTOR);
                String result = getServiceName();
                // The no-exception marker goes before the string, in the order Proxy reads them.
                reply.writeNoException();
                reply.writeString(result);
                return true;
            }
            // Any other code goes to Binder's default handling, which returns false for codes it
            // does not know.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements ISyimServiceAidl {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public String getServiceName() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_getServiceName, data, reply, 0);
                    // Rethrows an exception that the remote side recorded, before any string is
                    // read.
                    reply.readException();
                    return reply.readString();
                } finally {
                    // Both parcels go back to the pool in finally, also when transact throws
                    // RemoteException.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
