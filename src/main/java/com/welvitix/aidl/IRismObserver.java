/*
 * The Java that aidl makes from:
 * package com.welvitix.aidl;
 * interface IRismObserver {
 *     void onFgAppChanged(String currFgPkgName, String prevFgPkgName, long prevFgAppTime);
 * }
 */
package com.welvitix.aidl;

/**
 * Binder interface for one callback, onFgAppChanged, which takes two package-name strings and the
 * long prevFgAppTime. The receiving side extends Stub, and the calling side reaches it through
 * Proxy.
 */
public interface IRismObserver extends android.os.IInterface {
    /** Local-side IPC implementation stub class. */
    public static abstract class Stub extends android.os.Binder implements com.welvitix.aidl.IRismObserver {
        /**
         * Proxy writes this as the interface token and onTransact checks it with enforceInterface,
         * so both sides must use the same string.
         */
        private static final java.lang.String DESCRIPTOR = "com.welvitix.aidl.IRismObserver";

        /** Construct the stub at attach it to the interface. */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.welvitix.aidl.IRismObserver interface,
         * generating a proxy if needed.
         */
        public static com.welvitix.aidl.IRismObserver asInterface(android.os.IBinder obj) {
            // A null binder gives a null interface rather than a proxy.
            if ((obj == null)) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // In the same process queryLocalInterface returns the Stub itself, so calls become
            // direct Java calls with no parcels.
            if (((iin != null) && (iin instanceof com.welvitix.aidl.IRismObserver))) {
                return ((com.welvitix.aidl.IRismObserver) iin);
            }
            return new com.welvitix.aidl.IRismObserver.Stub.Proxy(obj);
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
                    // Answers the descriptor query that reports which interface this binder
                    // implements.
                    reply.writeString(descriptor);
                    return true;
                }
                case TRANSACTION_onFgAppChanged: {
                    // Throws SecurityException when the caller's interface token differs from
                    // DESCRIPTOR.
                    data.enforceInterface(descriptor);
                    java.lang.String _arg0;
                    // Reads in the order Proxy writes them: string, string, long.
                    _arg0 = data.readString();
                    java.lang.String _arg1;
                    _arg1 = data.readString();
                    long _arg2;
                    _arg2 = data.readLong();
                    this.onFgAppChanged(_arg0, _arg1, _arg2);
                    // Marks the reply as normal, so the Proxy's readException returns without
                    // throwing.
                    reply.writeNoException();
                    return true;
                }
                default: {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        private static class Proxy implements com.welvitix.aidl.IRismObserver {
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
            public void onFgAppChanged(java.lang.String currFgPkgName, java.lang.String prevFgPkgName, long prevFgAppTime) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(currFgPkgName);
                    _data.writeString(prevFgPkgName);
                    _data.writeLong(prevFgAppTime);
                    // Flags 0 makes this a blocking call that waits for the remote method to
                    // finish.
                    mRemote.transact(Stub.TRANSACTION_onFgAppChanged, _data, _reply, 0);
                    // Rethrows here any exception the remote side wrote into the reply.
                    _reply.readException();
                } finally {
                    // Parcels come from a shared pool, so both are returned even when transact
                    // throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        /**
         * The first call code, FIRST_CALL_TRANSACTION plus 0; Proxy and onTransact must agree on
         * it.
         */
        static final int TRANSACTION_onFgAppChanged = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
    }

    public void onFgAppChanged(java.lang.String currFgPkgName, java.lang.String prevFgPkgName, long prevFgAppTime) throws android.os.RemoteException;
}
