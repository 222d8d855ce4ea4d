/*
 * Generic envelope for task responses: status, message and typed payload.
 */
package com.meituan.sankuai.navisdk_playback.net;

import androidx.annotation.Keep;

@Keep
public class PlayBackBaseResponse<T> {
    public int status;
    public String message;
    public T data;
}
