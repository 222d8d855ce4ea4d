/*
 * Send bean for command 45 that uploads consumeStats, a map from string keys to lists of
 * RrpcConsumeBean entries, serialized under JSON key "cs".
 */
package com.dianping.sdk.pike.packet;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Map;

public class RrpcConsumeReportUpSendBean extends BaseSendBean {

    @Expose
    @SerializedName("cs")
    public Map<String, List<RrpcConsumeBean>> consumeStats;

    @Override
    public int command() {
        return 45;
    }
}
