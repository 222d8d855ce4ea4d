/*
 * Gson record that holds an OS type, a thread index and a timestamp under keys "os", "ti" and
 * "ts"; RrpcConsumeReportUpSendBean lists these per map key.
 */
package com.dianping.sdk.pike.packet;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RrpcConsumeBean {

    @Expose
    @SerializedName("os")
    public int osType;

    @Expose
    @SerializedName("ti")
    public int threadIndex;

    @Expose
    @SerializedName("ts")
    public long timestamp;

}
