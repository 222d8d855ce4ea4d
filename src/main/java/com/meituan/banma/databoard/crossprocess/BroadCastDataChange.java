/*
 * Relays data-change events between processes of the same app through a package-scoped broadcast.
 * initialize stores the application context and the listener in static fields and registers the
 * one static receiver. notifyChange sends the key, the value's type name, the diff flag and the
 * sender's process name. The receiver drops broadcasts from its own process and passes the rest to
 * the listener. initialize must run before notifyChange, because notifyChange reads appContext.
 */
package com.meituan.banma.databoard.crossprocess;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.meituan.banma.base.common.utils.ProcessUtil;

public class BroadCastDataChange implements IDataChangeNotifier {
    public static final String ACTION_DATACHANGE = "databoard_broadcast_datachange";
    public static final String EXTRA_KEY = "databoard_broadcast_key";
    public static final String EXTRA_TYPE = "databoard_broadcast_type";
    public static final String EXTRA_CHANGED = "databoard_broadcast_changed";
    public static final String EXTRA_PROCESS = "databoard_broadcast_process";
    private static final String TAG = "BroadCastDataChange";
    /**
     * Static, so it is shared by every instance, and a later initialize replaces the listener for
     * all of them.
     */
    private static IDataChangeListener listener;
    private static Context appContext;
    /**
     * Runs for every matching broadcast, including ones this process sent, so it filters by the
     * sender's process name; the value itself is never sent, only its key and type name.
     */
    private static BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (listener == null) {
                return;
            }
            // Ignore broadcasts sent by this same process
            String process = intent.getStringExtra(EXTRA_PROCESS);
            if (process != null && process.equals(ProcessUtil.getCurrentProcessName())) {
                return;
            }
            String key = intent.getStringExtra(EXTRA_KEY);
            String type = intent.getStringExtra(EXTRA_TYPE);
            // A broadcast without the flag counts as unchanged.
            boolean diff = intent.getBooleanExtra(EXTRA_CHANGED, false);
            listener.onDataChanged(key, type, diff);
        }
    };

    private void registerReceiver(Context context) {
        IntentFilter intentFilter = new IntentFilter(ACTION_DATACHANGE);
        // From API 33 a dynamically registered receiver must declare its export state; not
        // exported limits it to broadcasts from this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            appContext.registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            appContext.registerReceiver(receiver, intentFilter);
        }
    }

    @Override
    public void initialize(Context context, IDataChangeListener l) {
        appContext = context.getApplicationContext();
        listener = l;
        registerReceiver(appContext);
    }

    @Override
    public void notifyChange(String key, Object newValue, boolean diff) {
        Intent intent = new Intent(ACTION_DATACHANGE);
        // Restricts delivery to receivers in this app's own package.
        intent.setPackage(appContext.getPackageName());
        intent.putExtra(EXTRA_PROCESS, ProcessUtil.getCurrentProcessName());
        intent.putExtra(EXTRA_KEY, key);
        // Only the simple class name is sent, e.g. an Integer value gives "Integer"; newValue must
        // be non-null.
        intent.putExtra(EXTRA_TYPE, newValue.getClass()
                .getSimpleName());
        intent.putExtra(EXTRA_CHANGED, diff);
        appContext.sendBroadcast(intent);
    }
}
