/*
 * The record of one download that a download listener receives: where it went (uri, ip, host), its
 * ids, sizes and progress, and how it ended (state, http code, error, stop reason).
 */
package com.kwai.video.ksmediaplayerkit.download;

/**
 * One download of a source (played or prefetched).
 */
public class KSMediaPlayerDownloadInfo {
    public String uri;
    public String ip;
    public String host;
    public String cacheKey;
    public String sessionUUID;
    public String downloadUUID;
    public long contentLength;
    public long totalBytes;
    public long position;
    public int downloadState;
    public int httpResponseCode;
    public int errorCode;
    public String errorMsg;
    public long downloadBytes;
    public long timeCost;
    public int stopReason;
    public int networkType;
}
