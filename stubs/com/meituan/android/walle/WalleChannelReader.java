// Stand-in for the Walle APK channel reader: builds carry no channel block, so the caller's default channel is answered.
package com.meituan.android.walle;

import android.content.Context;

public final class WalleChannelReader {

    private WalleChannelReader() {
    }

    /**
     * The channel written into the installed APK's signing block, or {@code defaultChannel} when
     * the APK carries none.
     */
    public static String getChannel(Context context, String defaultChannel) {
        return defaultChannel;
    }
}
