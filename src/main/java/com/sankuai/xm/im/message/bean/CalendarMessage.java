/*
 * Calendar entry message: start, end and remind times as longs defaulting to 0, plus location,
 * title, organizer, description and remark strings defaulting to empty. The constructor sets
 * message type 5, and copyTo moves every field onto another CalendarMessage.
 */
package com.sankuai.xm.im.message.bean;

/**
 * 日历消息
 *
 */
public class CalendarMessage extends IMMessage {
    //日程开始时间
    private long startTime = 0;
    //日程结束时间
    private long endTime = 0;
    //地点
    private String location = "";
    //会议主题
    private String title = "";
    //组织者
    private String organizer = "";
    //备注
    private String description = "";
    //扩展字段
    private String remark = "";
    //提醒时间
    private long remindTime = 0;

    public CalendarMessage() {
        super();
        this.setMsgType(5);
    }

    @Override
    public void copyTo(IMMessage newMsg) {
        super.copyTo(newMsg);
        // A target of any other type receives only the base fields copied by super.
        if (!(newMsg instanceof CalendarMessage)) {
            return;
        }

        CalendarMessage msg = (CalendarMessage)newMsg;
        // Fields are assigned one by one, so a field added to this class must also be added here
        // or copies will keep its default.
        msg.startTime = startTime;
        msg.endTime = endTime;
        msg.location = location;
        msg.title = title;
        msg.organizer = organizer;
        msg.description = description;
        msg.remark = remark;
        msg.remindTime = remindTime;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setOrganizer(String organizer) {
        this.organizer = organizer;
    }

    public long getRemindTime() {
        return remindTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getRemark() {
        return remark;
    }

    public String getLocation() {
        return location;
    }

    public String getOrganizer() {
        return organizer;
    }

    public void setRemindTime(long remindTime) {
        this.remindTime = remindTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
