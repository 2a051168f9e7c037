/*
 * The Java that aidl makes from:
 * package com.welvitix.aidl;
 * import com.welvitix.aidl.IRismObserver;
 * interface IRismService {
 *     void registerObserver(IRismObserver observer);
 *     void unregisterObserver(IRismObserver observer);
 * }
 */
package com.welvitix.aidl;

/**
 * Binder interface through which a client registers or unregisters an IRismObserver with the
 * implementing service. The observer travels as a binder, so the service can call it back across
 * processes.
 */
public interface IRismService extends android.os.IInterface {
    /** Local-side IPC implementation stub class. */
    public static abstract class Stub extends android.os.Binder implements com.welvitix.aidl.IRismService {
        /**
         * Proxy writes this as the interface token and onTransact enforces it, so both sides must
         * use the same string.
         */
        private static final java.lang.String DESCRIPTOR = "com.welvitix.aidl.IRismService";

        /** Construct the stub at attach it to the interface. */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.welvitix.aidl.IRismService interface,
         * generating a proxy if needed.
         */
        public static com.welvitix.aidl.IRismService asInterface(android.os.IBinder obj) {
            // A null binder gives a null interface rather than a proxy.
            if ((obj == null)) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // In the same process queryLocalInterface returns the Stub itself, so calls skip
            // parceling.
            if (((iin != null) && (iin instanceof com.welvitix.aidl.IRismService))) {
                return ((com.welvitix.aidl.IRismService) iin);
            }
            return new com.welvitix.aidl.IRismService.Stub.Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            java.lang.String descriptor = DESCRIPTOR;
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(descriptor);
                    return true;
                }
                case TRANSACTION_registerObserver: {
                    // Rejects the call with SecurityException when the interface token is not this
                    // descriptor.
                    data.enforceInterface(descriptor);
                    com.welvitix.aidl.IRismObserver _arg0;
                    // The observer arrives as a raw binder and is wrapped back into IRismObserver.
                    // A binder from this process unwraps to the original object; otherwise each
                    // call makes a new Proxy, so observers from two calls must be compared by
                    // asBinder(), not by reference.
                    _arg0 = com.welvitix.aidl.IRismObserver.Stub.asInterface(data.readStrongBinder());
                    this.registerObserver(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_unregisterObserver: {
                    data.enforceInterface(descriptor);
                    com.welvitix.aidl.IRismObserver _arg0;
                    // Decoded as in register; the matching registration is found through
                    // asBinder(), since this call gets a fresh Proxy.
                    _arg0 = com.welvitix.aidl.IRismObserver.Stub.asInterface(data.readStrongBinder());
                    this.unregisterObserver(_arg0);
                    reply.writeNoException();
                    return true;
                }
                default: {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        private static class Proxy implements com.welvitix.aidl.IRismService {
            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return mRemote;
            }

            public java.lang.String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void registerObserver(com.welvitix.aidl.IRismObserver observer) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Sends the observer's binder, or null when observer is null; the service then
                    // receives null as well.
                    _data.writeStrongBinder((((observer != null)) ? (observer.asBinder()) : (null)));
                    // Blocks until the service has run registerObserver.
                    mRemote.transact(Stub.TRANSACTION_registerObserver, _data, _reply, 0);
                    // Rethrows any exception the service wrote into the reply.
                    _reply.readException();
                } finally {
                    // Both pooled parcels are returned even when transact throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void unregisterObserver(com.welvitix.aidl.IRismObserver observer) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder((((observer != null)) ? (observer.asBinder()) : (null)));
                    // Blocks until the service has run unregisterObserver, then checks the reply
                    // for an exception.
                    mRemote.transact(Stub.TRANSACTION_unregisterObserver, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        /**
         * Consecutive codes starting at FIRST_CALL_TRANSACTION; reordering methods changes them,
         * so both sides must be built from the same definition.
         */
        static final int TRANSACTION_registerObserver = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_unregisterObserver = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
    }

    public void registerObserver(com.welvitix.aidl.IRismObserver observer) throws android.os.RemoteException;

    public void unregisterObserver(com.welvitix.aidl.IRismObserver observer) throws android.os.RemoteException;
}
