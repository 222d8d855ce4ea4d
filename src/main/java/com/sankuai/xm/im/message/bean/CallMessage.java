/*
 * Call record message holding a call id, call and media types, a hang-up reason, start, connect,
 * hang-up and reject times, a duration and a video flag. The constructor sets message type 15.
 */
package com.sankuai.xm.im.message.bean;

public class CallMessage extends IMMessage {
    //呼叫id
    private long callId = 0;
    //发起时间
    private long startTime = 0;
    // 呼叫类型
    private int callType = 0;
    //媒体类型
    private int mediaType = 0;
    //挂断原因
    private int reason = 0;
    //连接时间
    private long connectTime = 0;
    //挂断时间
    private long hangupTime = 0;
    //拒绝时间
    private long rejectTime = 0;
    //通话时长
    private long duration = 0;
    //是否为视频呼叫
    private boolean video = false;

    public CallMessage() {
        super();
        this.setMsgType(15);
    }

    @Override
    public void copyTo(IMMessage newMsg) {
        // Base fields are copied first; the ten call fields follow only when the target is a
        // CallMessage.
        super.copyTo(newMsg);
        if (!(newMsg instanceof CallMessage)) {
            return;
        }

        CallMessage msg = (CallMessage)newMsg;
        msg.callId = callId;
        msg.startTime = startTime;
        msg.callType = callType;
        msg.mediaType = mediaType;
        msg.reason = reason;
        msg.connectTime = connectTime;
        msg.hangupTime = hangupTime;
        msg.rejectTime = rejectTime;
        msg.duration = duration;
        msg.video = video;
    }
    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    public void setReason(int reason) {
        this.reason = reason;
    }

    public void setCallId(long callId) {
        this.callId = callId;
    }

    public void setRejectTime(long rejectTime) {
        this.rejectTime = rejectTime;
    }

    public void setVideo(boolean video) {
        this.video = video;
    }


    public void setCallType(int callType) {
        this.callType = callType;
    }
    public void setConnectTime(long connectTime) {
        this.connectTime = connectTime;
    }

    public void setHangupTime(long hangupTime) {
        this.hangupTime = hangupTime;
    }

    public long getDuration() {
        return duration;
    }

    public long getStartTime() {
        return startTime;
    }

    public int getMediaType() {
        return mediaType;
    }

    public int getReason() {
        return reason;
    }

    public long getCallId() {
        return callId;
    }

    public long getRejectTime() {
        return rejectTime;
    }

    public int getCallType() {
        return callType;
    }

    public long getConnectTime() {
        return connectTime;
    }

    public long getHangupTime() {
        return hangupTime;
    }

    public boolean isVideo() {
        return video;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }
}
