// Stand-in for the app-update service's version answer: whether a newer build exists and how to get it.
package com.meituan.android.uptodate.model;

public class VersionInfo {

    public boolean isUpdated;

    public int currentVersion;

    public String versionname;

    public String changeLog;

    public String appHttpsUrl;

    public String md5;

    /**
     * 1 when the update is forced.
     */
    public int forceupdate;
}
