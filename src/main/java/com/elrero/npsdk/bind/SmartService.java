/*
 * Binds to a service in the com.elrero.psdk package and hands the resulting IServiceManager to a
 * connector supplied by the caller. A single instance is created eagerly and shared. bind stores
 * the context and connector and then asks Android to bind. The connection callbacks, which Android
 * delivers on the main thread, forward connect and disconnect events to whichever connector was
 * stored last. unbind reuses the context stored by bind, so bind must come first.
 */
package com.elrero.npsdk.bind;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.elrero.npsdk.api.IServiceManager;

public class SmartService {
    private static final String PSDK_PACKAGE = "com.elrero.psdk";
    private static final String TAG = "SmartService";
    private static SmartService instance = new SmartService();
    ServiceConnection connection = new ServiceConnection() {
        public void onServiceConnected(ComponentName name, IBinder binder) {
            Log.i("ADK", "SmartService onServiceConnected: IBinder ==" + binder);
            // A service in the same process yields its own object, and a remote one yields a
            // proxy.
            IServiceManager manager = IServiceManager.Stub.asInterface(binder);
            Log.i("ADK", "SmartService onServiceConnected: IServiceManager=" + manager);
            if (SmartService.this.connector != null) {
                SmartService.this.connector.onConnected(manager);
            }
        }

        // The connector stays stored here, so if Android later reconnects, onServiceConnected
        // reaches the same connector again.
        public void onServiceDisconnected(ComponentName name) {
            if (SmartService.this.connector != null) {
                SmartService.this.connector.onDisconnected();
            }
        }
    };
    private Context context;
    private IServiceConnector connector;

    public static SmartService getInstance() {
        return instance;
    }

    public void bind(Context context, IServiceConnector connector) {
        // These replace any earlier context and connector, so a second bind sends all later
        // callbacks to the new connector.
        this.context = context;
        this.connector = connector;
        Intent intent = new Intent();
        intent.setPackage("com.elrero.psdk");
        // BIND_AUTO_CREATE starts the service if needed. A false result means no connection
        // callback will follow.
        boolean bound = this.context.bindService(intent, this.connection, Context.BIND_AUTO_CREATE);
        Log.i("ADK", "SmartService register: bindService bret =" + bound);
    }

    public void unbind() {
        if (this.connection != null) {
            this.context.unbindService(this.connection);
        }
    }
}
