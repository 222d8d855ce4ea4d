/*
 * Names six internal event strings: request and upload performance, opening and jumping to links,
 * user, and login status change. An annotation limits annotated strings to these six.
 */
package com.meituan.msi.bean;

import androidx.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class EventHandler {
    /**
     * SOURCE retention means the check applies only while compiling.
     */
    @StringDef({REQUEST_PERFORMANCE_EVENT, UPLOAD_PERFORMANCE_EVENT, OPEN_LINK, JUMP_TO_LINK, USER, USER_LOGIN_STATUS_CHANGE})
    @Retention(RetentionPolicy.SOURCE)
    public @interface InnerEventType {
    }

    //napi内部事件
    public static final String REQUEST_PERFORMANCE_EVENT = "onRequestPerformanceEventInner";
    public static final String UPLOAD_PERFORMANCE_EVENT = "onUploadPerformanceEventInner";
    public static final String OPEN_LINK = "onOpenLink";
    public static final String JUMP_TO_LINK = "onJumpToLink";
    public static final String USER = "onUser";
    public static final String USER_LOGIN_STATUS_CHANGE = "onUserLoginStatusChange";
}
