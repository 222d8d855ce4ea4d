/*
 * Generic server reply: a numeric code, a typed payload and message and trace fields, with a
 * toString for logging.
 */
package com.meituan.banma.matrix.wifi.net;

import androidx.annotation.Keep;

import java.io.Serializable;

@Keep
public class BaseBanmaResponse<T> implements Serializable {

    public int code;
    public T data;
    public String msg;
    public String traceId;
    public String action;

    @Override
    public String toString() {
        // A null payload prints as "null" instead of throwing.
        return String.format(
                "{ code:%d, data:%s, msg:%s, traceId:%s , action:%s }",
                code, (data == null) ? null : data.toString(), msg, traceId, action);
    }
}
