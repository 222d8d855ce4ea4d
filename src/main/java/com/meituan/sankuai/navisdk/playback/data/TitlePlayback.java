/*
 * Summary record for one recorded navigation session, holding its session id, valid GPS point
 * count, trace and start-to-end distances, time span, issue count and navigation type. buildTitle
 * turns these into a short multi-line text for display. toString instead emits a JSON-like
 * fragment that also carries a task URL built from the app name and the time span.
 */
package com.meituan.sankuai.navisdk.playback.data;

import android.content.Context;

import androidx.annotation.Keep;

import com.meituan.sankuai.navisdk.api.inside.Navigator;
import com.meituan.sankuai.navisdk.playback.PlaybackConstants;
import com.meituan.sankuai.navisdk.playback.utils.BaseRecordData;
import com.meituan.sankuai.navisdk.playback.utils.TimeUtil;
import com.meituan.sankuai.navisdk.utils.DeviceInfoUtil;

@Keep
public class TitlePlayback extends BaseRecordData {

    public String sessionId;
    public int locationSize;  //合格点个数
    public float traceDistance;//轨迹里程
    public float lineDistance;//启止距离
    public long startTime;  //开始时间
    public long endTime;  //结束时间
    public int issueSize;  //有问题的个数
    public String caseId;
    public int naviType;

    /**
     * The text starts with a newline, then gives the formatted start date, the duration between
     * startTime and endTime, the point count, the trace distance in meters, the start-to-end
     * distance and the navigation type name, over four lines.
     */
    public String buildTitle() {
        return "\n"
                + TimeUtil.formatDate(startTime)
                + ", 耗时 " + TimeUtil.formatDuration(startTime,endTime)
                + "\n"
                + locationSize
                + "个GPS, "
                + traceDistance
                + "米"
                + "\n"
                + "启止距 "
                +lineDistance
                +"米, "+
                PlaybackConstants.getNaviTypeName(naviType);
    }



    @Override
    public String toString() {

        // The context comes from the Navigator singleton; when it is null no URL is built and the
        // output shows "(null)" as checkUrl.
        Context context = Navigator.getInstance().getCommonData().getApplicationContext();
        String url = null;
        if (context != null) {
            url = PlaybackConstants.APIConstants.buildTaskUrl(DeviceInfoUtil.getAppName(context), startTime, endTime);
        }
        // String values are quoted and numbers are written bare, with the whole object keyed under
        // "TitlePlayback" and no outer braces.
        return  "\"TitlePlayback\":" + "{" +
                "\"sessionId\":" + "\"" + sessionId + "\", " +
                "\"naviType\":" + "\"" + PlaybackConstants.getNaviTypeName(naviType) + "\", " +
                "\"checkUrl\":" + "\"" + "(" + url + ")" + "\", " +
                "\"locationSize\":" +locationSize + ", " +
                "\"traceDistance\":" +traceDistance + ", " +
                "\"lineDistance\":" +lineDistance + ", " +
                "\"startTime\":" + startTime + ", " +
                "\"endTime\":" + endTime + ", " +
                "\"issueSize\":" + issueSize +
                "}";
    }



}
