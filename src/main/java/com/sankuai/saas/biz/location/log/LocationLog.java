/*
 * An ObjectBox entity for one queued log record, either a location fix or an exception event,
 * tagged with the rider account, device and time.
 */
package com.sankuai.saas.biz.location.log;

import androidx.annotation.Keep;

import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;

@Entity
@Keep
public class LocationLog {
    /**
     * Zero on a new object; LocationLogCursor.put writes the store's id back into it.
     */
    @Id
    public long id;
    public long riderAccountId;
    /**
     * 日志类型：0 为位置日志，1 为异常日志
     */
    public int logType;
    /**
     * 异常类型，仅在当logType为异常日志时候才存在
     */
    public int exceptionType;
    public String latitude;
    public String longitude;
    public String accuracy;
    public String speed;
    public String bearing;
    public boolean locationIsUsed;
    public String uuid;
    public String phoneOS;
    public String manufacturer;
    public long utime;


}
