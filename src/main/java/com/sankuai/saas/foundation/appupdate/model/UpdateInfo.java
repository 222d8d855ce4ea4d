/*
 * Serializable data holder for one update check result, filled field by field from a VersionInfo
 * by ConvertUtils; @Keep stops shrinking from removing or renaming its public fields.
 */
package com.sankuai.saas.foundation.appupdate.model;

import androidx.annotation.Keep;

import java.io.Serializable;

@Keep
public final class UpdateInfo implements Serializable {

    /**
     * 是否需要更新
     */
    public boolean hasUpdated;

    /**
     * 当前版本
     */
    public int currentVersion;

    /**
     * 更新日志，可能为空
     */
    public String changeLog;

    /**
     * 云端包版本号
     */
    public String versionName;

    /**
     * 云端包下载地址
     */
    public String appHttpsUrl;

    /**
     * 云端包签名Md5信息
     */
    public String md5;

    /**
     * 强制更新标记，为1时强制更新
     */
    public int forceUpdate;
}
