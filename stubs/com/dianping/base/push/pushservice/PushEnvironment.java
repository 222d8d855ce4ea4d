// Stand-in for the push SDK's app settings: device ids, notification look and the step recorder.
package com.dianping.base.push.pushservice;

import com.dianping.base.push.pushservice.recorder.ITaskRecorder;

public abstract class PushEnvironment {

    public abstract String getDeviceId();

    public abstract String getMac();

    public abstract boolean isDebug();

    public abstract int getNotificationIcon();

    public abstract String getNotificationTitle();

    public abstract String getNotificationUrl();

    public abstract int getNotificationWhiteIcon();

    public abstract int getNotificationIconBgColor();

    public abstract int getNotificationSmallIcon();

    /**
     * Null when no recorder is used.
     */
    public ITaskRecorder getTaskRecorder() {
        return null;
    }
}
