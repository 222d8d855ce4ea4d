/*
 * Acknowledgement body pairing a print request id with the device id that received it.
 */
package com.sankuai.saas.biz.order.model;

import androidx.annotation.Keep;

@Keep
public class PrintPushAckBody {
    public String printRequestId;
    public String deviceId;

    public PrintPushAckBody(String printRequestId, String deviceId) {
        this.printRequestId = printRequestId;
        this.deviceId = deviceId;
    }
}
