// Stand-in for the MIUI system's hidden binder callback interface (com.android.internal.app.IMessenger): a message sent back to the caller.
package com.android.internal.app;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Message;
import android.os.RemoteException;

public interface IMessenger extends IInterface {
    void send(Message msg) throws RemoteException;

    abstract class Stub extends Binder implements IMessenger {
        private static final String DESCRIPTOR = "com.android.internal.app.IMessenger";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
