/*
 * Reply bean for command 36 that returns a status, a biz id, an offset and a list of SyncTopicBean
 * entries; isStatusOk holds only for STATUS_SUCCESS. If "t" is absent from the JSON, Gson leaves
 * topics null.
 */
package com.dianping.sdk.pike.packet;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SyncReplyBean extends BaseReplyBean {

    public static final int STATUS_FAILED = 0;
    public static final int STATUS_SUCCESS = 1;

    @Expose
    @SerializedName("s")
    public int status;

    @Expose
    @SerializedName("b")
    public String bizId;

    @Expose
    @SerializedName("o")
    public int offset;

    @Expose
    @SerializedName("t")
    public List<SyncTopicBean> topics;

    @Override
    public int command() {
        return 36;
    }

    @Override
    public boolean isStatusOk() {
        return status == STATUS_SUCCESS;
    }
}
