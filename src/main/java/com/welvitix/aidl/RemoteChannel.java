/*
 * Binder interface with one call, getBinder, which returns another binder looked up by a name, so
 * one channel binder can reach several services. ServiceStub is the side that implements
 * getBinder. asInterface gives callers either that object itself in the same process or a Proxy
 * that marshals the call.
 */
package com.welvitix.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Channel process service interface: hands out the binder registered under a class name.
 */
public interface RemoteChannel extends IInterface {

    IBinder getBinder(String name) throws RemoteException;

    abstract class ServiceStub extends Binder implements RemoteChannel {
        private static final String DESCRIPTOR = "com.welvitix.aidl.RemoteChannel";

        /**
         * Equal to FIRST_CALL_TRANSACTION; Proxy and onTransact both rely on this one code.
         */
        static final int TRANSACTION_getBinder = IBinder.FIRST_CALL_TRANSACTION;

        public ServiceStub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static RemoteChannel asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            // instanceof is also false for a null result from queryLocalInterface, so a remote
            // binder falls through to Proxy.
            if (local instanceof RemoteChannel) {
                return (RemoteChannel) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            if (code == TRANSACTION_getBinder) {
                // Rejects the call with SecurityException when the interface token is not this
                // descriptor.
                data.enforceInterface(DESCRIPTOR);
                IBinder result = getBinder(data.readString());
                // Must come before the binder, since Proxy reads the exception header first.
                reply.writeNoException();
                // A null result is written as null, and Proxy returns it as null.
                reply.writeStrongBinder(result);
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements RemoteChannel {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public IBinder getBinder(String name) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(name);
                    remote.transact(TRANSACTION_getBinder, data, reply, 0);
                    reply.readException();
                    // Read only after readException, so a remote exception is thrown instead of
                    // being parsed as a binder.
                    return reply.readStrongBinder();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
