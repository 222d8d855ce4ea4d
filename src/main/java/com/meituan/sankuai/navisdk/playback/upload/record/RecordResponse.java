/*
 * Holds the status code and message of the record-post response; @Keep stops code shrinking from
 * renaming or removing the fields Gson fills.
 */
package com.meituan.sankuai.navisdk.playback.upload.record;

import androidx.annotation.Keep;

@Keep
public class RecordResponse {

    public int status;
    public String message;

    public RecordResponse(int status, String message) {
        this.status = status;
        this.message = message;
    }
}
