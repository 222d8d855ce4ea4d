package com.sankuai.meituan.player.vodlibrary;

/**
 * One download of a video source, as the engine reports it (StreamLakeUtil.toDownloadInfo);
 * listeners get it through {@link IDownloadInfo}.
 */
public class DownloadInfo {

    public interface IDownloadInfo {
        void onDownloadInfo(DownloadInfo info);

        void onDownloadInfoReset(DownloadInfo info);
    }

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
    public MTVodPlayerConstants.SourceFileType fileType;
}
