/*
 * Sends a message to java.util.logging under a logger named by the tag, with Android's Log.INFO
 * mapped to INFO and every other level to WARNING.
 */
package com.meituan.sankuai.navisdk.infrastructure.log.netLog;

import android.util.Log;

class OutPrint {

    protected OutPrint() {

        // Only static use is intended, so construction fails.
        throw new UnsupportedOperationException();
    }

    static void print(int level, String tag, String msg) {
        java.util.logging.Logger logger = java.util.logging.Logger.getLogger(tag);

        switch (level) {
            default:
                logger.log(java.util.logging.Level.WARNING, msg);
                break;
            case Log.INFO:
                logger.log(java.util.logging.Level.INFO, msg);
                break;
        }
    }
}
