/*
 * Carries the session-wide facts of one navigation recording: a device string built from Build
 * values, ids, start and destination points, navigation mode settings, start and stop times,
 * version info and an optional cloud-storage location. TaskPlayback holds one as its index record
 * and copies only part of it through parseCommonInfoPlaybacks.
 */
package com.meituan.sankuai.navisdk.playback.data;

import android.os.Build;

import androidx.annotation.Keep;

import com.meituan.sankuai.navisdk.playback.utils.BaseRecordData;

/**
 * 文件信息+版本信息(本地和线上)+位置信息(出发点，目的地，组件id，UUID，sessionID)
 * 不能随意修改字段名称   这个类涉及到json存储，需要考虑兼容问题
 */

@Keep
public class CommonInfoPlayback extends BaseRecordData {
    /**
     * android 的版本号,品牌,机型
     */
    public String system = "Android" + android.os.Build.VERSION.RELEASE + " " + android.os.Build.BRAND + " " + android.os.Build.MODEL;
    public String uuid;
    public String sessionId;
    public String checkURL;
    /** Folder name of the case recording this session belongs to; "" when none. */
    public String caseId;
    /** Who produced the playback, set when it is uploaded. */
    public String playbackDesc;
    public String engineId;
    public int playbackDataVersion = 0;
    public int dataServerVersion;
    public String packageName;
    public LatLngPlayback destLatLng;
    public LatLngPlayback startLatLng;

    public int naviType;
    public int naviRouteMode;
    public int naviRouteStrategy;

    public long startNaviPlayback;
    public long stopNaviPlayback;

    /**
     * 版本信息
     */
    public VersionInfoPlayBack versionInfo = new VersionInfoPlayBack();

    /**
     * 云端回放类型
     */
    public S3Date s3Date;

    @Keep
    public static class S3Date extends BaseRecordData {
        public String fileName;
        public String s3Object;
        public String s3Bucket;
        public String s3Url;
        public boolean isOnline;
    }
}
