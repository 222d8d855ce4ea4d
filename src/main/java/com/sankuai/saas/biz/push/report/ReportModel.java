/*
 * Holds the data for one push acknowledgement. ReportManager fills it from a MessageModel and the
 * channel ids. ReportStorageManager serialises lists of it with fastjson and keeps a report only
 * while retryNum is at most five and expiredTime is later than now. convertRequestParams flattens
 * it into a request map.
 */
package com.sankuai.saas.biz.push.report;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sankuai.saas.biz.push.handle.MessageModel;
import com.sankuai.saas.common.util.SaContext;
import com.sankuai.saas.foundation.push.PushService;
import com.sankuai.saas.framework.BundlePlatform;

import java.util.HashMap;
import java.util.Map;

@Keep
public class ReportModel {
    public ReportModel() {
        //noop
    }

    /**
     * serialNum is taken from the message type and pushMsgId from the message content, so
     * serialNum equals the type used in ReportManager's report id.
     */
    public ReportModel(MessageModel messageModel) {
        this.msgId = messageModel.getMsgId();
        this.serialNum = messageModel.getType();
        this.source = messageModel.getSource();
        this.pushMsgId = messageModel.getContent();
    }

    /**
     * 上报记录唯一id
     */
    private String reportId;
    /**
     * 消息唯一id
     */
    private long msgId;

    /**
     * Raised by increaseRetryNum; ReportStorageManager drops the report once this exceeds five.
     */
    private int retryNum;

    private int serialNum;

    private String source;

    private int handleState;

    @Nullable
    private String pushMsgId;

    @Nullable
    private String unionId;

    @Nullable
    private String pushToken;

    /**
     * Compared with SntpClock milliseconds; if left at 0, the report is invalid for storage.
     */
    private long expiredTime;

    public long getExpiredTime() {
        return expiredTime;
    }

    public int getHandleState() {
        return handleState;
    }

    public long getMsgId() {
        return msgId;
    }

    @Nullable
    public String getPushMsgId() {
        return pushMsgId;
    }

    @Nullable
    public String getPushToken() {
        return pushToken;
    }

    public String getReportId() {
        return reportId;
    }

    public int getRetryNum() {
        return retryNum;
    }

    public int getSerialNum() {
        return serialNum;
    }

    public String getSource() {
        return source;
    }

    @Nullable
    public String getUnionId() {
        return unionId;
    }

    public void increaseRetryNum() {
        retryNum++;
    }

    public void setExpiredTime(long expiredTime) {
        this.expiredTime = expiredTime;
    }

    public void setHandleState(int handleState) {
        this.handleState = handleState;
    }

    public void setMsgId(long msgId) {
        this.msgId = msgId;
    }

    public void setPushMsgId(@Nullable String pushMsgId) {
        this.pushMsgId = pushMsgId;
    }

    public void setPushToken(@Nullable String pushToken) {
        this.pushToken = pushToken;
    }

    public void setReportId(String reportId) {
        this.reportId = reportId;
    }

    public void setRetryNum(int retryNum) {
        this.retryNum = retryNum;
    }

    public void setSerialNum(int serialNum) {
        this.serialNum = serialNum;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setUnionId(@Nullable String unionId) {
        this.unionId = unionId;
    }

    /**
     * Reads the device id and push token at call time, so a token that changes later is not
     * reflected here.
     */
    public void fillChannelId() {
        this.unionId = SaContext.getUuidAndReportIfEmpty();
        this.pushToken = BundlePlatform.getService(PushService.class).getPushToken();
    }

    @NonNull
    Map<String, Object> convertRequestParams() {
        // Keys differ from the field names: source becomes pushType, handleState becomes subCode
        // and pushMsgId becomes platMsgId. unionId is stored under both uuid and unionId, and null
        // fields are stored as null values.
        Map<String, Object> target = new HashMap<>();
        target.put("msgId", msgId);
        target.put("serialNum", serialNum);
        target.put("pushType", source);
        target.put("subCode", handleState);
        target.put("platMsgId", pushMsgId);
        target.put("uuid", unionId);
        target.put("unionId", unionId);
        target.put("pushToken", pushToken);
        return target;
    }

}
