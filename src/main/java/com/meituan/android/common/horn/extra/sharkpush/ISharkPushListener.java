package com.meituan.android.common.horn.extra.sharkpush;

/**
 * Receives the messages pushed on a subscribed topic, or the error that ended the subscription.
 */
public interface ISharkPushListener {

    void onError(String topic, int code, String message);

    void onReceive(String topic, byte[] data);
}
