/*
 * Sends each message to Logan with the module prefix when the static enabled flag is true, and
 * otherwise to Android's debug log.
 */
package com.dianping.nvnetwork.shark.monitor.log;

import android.util.Log;

import com.dianping.networklog.Logan;

public class Logger {

    public static boolean enabled = true;

    public static void log(String data) {
        if (enabled) {
            Logan.w("nvreachability : " + data, 4);
        } else {
            Log.d("nvreachability", data);
        }

    }


}
