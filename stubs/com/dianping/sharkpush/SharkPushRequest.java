// Stand-in for the long-connection push SDK's subscription request types.
package com.dianping.sharkpush;

public final class SharkPushRequest {

    private SharkPushRequest() {
    }

    /**
     * Told each message pushed for the subscribed command, or an error for it.
     */
    public interface PushCallback {

        void onReceive(String cmd, byte[] response);

        void onError(String cmd, int errorCode, String msg);
    }
}
