/*
 * Wraps SntpClock. synTime installs a forwarding callback and then starts a server time sync, and
 * currentTimeMillis reads SntpClock's time.
 */
package com.meituan.sankuai.navisdk.shadow.proxy;

import androidx.annotation.Keep;

import com.meituan.android.time.SntpClock;

@Keep
public class SntpProxy {
    @Keep
    public interface SntpCalllBack {
        @Keep
        void trustedTimeCallBack(boolean b);
    }

    public static void synTime(final SntpCalllBack sntpCalllBack){
        // The callback is set before the sync starts, so the result of this sync can reach it.
        SntpClock.getInstance().setSntpCalllBack(new com.meituan.android.time.SntpCalllBack() {
            @Override
            public void trustedTimeCallBack(boolean b) {
                // A null sntpCalllBack is accepted, and the sync result is then dropped.
                if (sntpCalllBack != null) {
                    sntpCalllBack.trustedTimeCallBack(b);
                }
            }
        });
        SntpClock.getInstance().syncTimeWithMeituanServer();
    }

    public static long currentTimeMillis() {
        return SntpClock.currentTimeMillis();
    }
}
