/*
 * Holds a response status code and message, with @Keep preserving both field names.
 */
package com.meituan.sankuai.navisdk.playback.upload;

import androidx.annotation.Keep;

@Keep
public class ResponseItem {
    public int status;
    public String message;
}
