/*
 * Converts data objects from the KSMediaPlayer kit into the player library's own types, so callers
 * of the library work only with library classes. Each method builds a new target object and copies
 * fields across one by one, and no method keeps state between calls. Download info also takes a
 * file type from the caller. Debug info is copied field for field. Network metrics go through a
 * constructor, and null input yields a default Metrics object.
 */
package com.sankuai.meituan.mtplayer.streamlake;

import androidx.annotation.NonNull;

import com.kuaishou.aegon.netcheck.NetworkQualityEstimator;
import com.kwai.video.ksmediaplayerkit.download.KSMediaPlayerDownloadInfo;
import com.kwai.video.ksmediaplayerkit.utils.KSMediaPlayerDebugInfo;
import com.sankuai.meituan.player.vodlibrary.DebugInfo;
import com.sankuai.meituan.player.vodlibrary.DownloadInfo;
import com.sankuai.meituan.player.vodlibrary.MTVodPlayerConstants;
import com.sankuai.meituan.player.vodlibrary.utils.NetworkQualityUtil;

/**
 * Holds only static conversion methods and no fields, so its methods can be called from any
 * context without setup.
 */
public class StreamLakeUtil {

    /**
     * Always returns a new DownloadInfo, never null. When downloadInfo is null, nothing is
     * assigned, fileType included, so the caller gets whatever defaults DownloadInfo's constructor
     * leaves. When it is non-null, each listed field keeps the kit's value unchanged.
     */
    public static DownloadInfo toDownloadInfo(KSMediaPlayerDownloadInfo downloadInfo, MTVodPlayerConstants.SourceFileType sourceFileType) {
        DownloadInfo downloadInfo1 = new DownloadInfo();
        if (downloadInfo!=null){
            downloadInfo1.uri = downloadInfo.uri;
            downloadInfo1.ip = downloadInfo.ip;
            downloadInfo1.host = downloadInfo.host;
            downloadInfo1.cacheKey = downloadInfo.cacheKey;
            downloadInfo1.sessionUUID = downloadInfo.sessionUUID;
            downloadInfo1.downloadUUID = downloadInfo.downloadUUID;
            downloadInfo1.contentLength = downloadInfo.contentLength;
            downloadInfo1.totalBytes = downloadInfo.totalBytes;
            downloadInfo1.position = downloadInfo.position;
            downloadInfo1.downloadState = downloadInfo.downloadState;
            downloadInfo1.httpResponseCode = downloadInfo.httpResponseCode;
            downloadInfo1.errorCode = downloadInfo.errorCode;
            downloadInfo1.errorMsg = downloadInfo.errorMsg;
            downloadInfo1.downloadBytes = downloadInfo.downloadBytes;
            downloadInfo1.timeCost = downloadInfo.timeCost;
            downloadInfo1.stopReason = downloadInfo.stopReason;
            downloadInfo1.networkType = downloadInfo.networkType;
            // fileType comes from the caller's sourceFileType, not from the kit object, so the
            // same kind of kit record can be tagged with whichever source type the caller opened.
            downloadInfo1.fileType = sourceFileType;
            return downloadInfo1;
        }
        return downloadInfo1;
    }

    /**
     * Expects a non-null ksInfo, because every field is read directly without a check. Values are
     * copied without conversion, so units and meanings are exactly the kit's. The only name that
     * differs between the two sides is mDownloadSpeed, which becomes downloadSpeed.
     */
    public static DebugInfo toDebugInfo(KSMediaPlayerDebugInfo ksInfo) {
        DebugInfo info = new DebugInfo();
        info.version = ksInfo.version;
        info.inputUrl = ksInfo.inputUrl;
        info.playingUrl = ksInfo.playingUrl;
        info.videoCodec = ksInfo.videoCodec;
        info.audioCodec = ksInfo.audioCodec;
        info.duration = ksInfo.duration;
        info.width = ksInfo.width;
        info.height = ksInfo.height;
        info.metaFps = ksInfo.metaFps;
        info.deviceId = ksInfo.deviceId;
        info.host = ksInfo.host;
        info.ip = ksInfo.ip;
        // The kit field carries an m prefix while the library field does not, so this is the one
        // pair a name-based copy would miss.
        info.downloadSpeed = ksInfo.mDownloadSpeed;
        info.playerType = ksInfo.playerType;
        info.videoBitrate = ksInfo.videoBitrate;
        info.playableDuration = ksInfo.playableDuration;
        //音频缓冲区状态
        info.audioBitrate = ksInfo.audioBitrate;
        info.audioCacheDurationMs = ksInfo.audioCacheDurationMs;
        info.audioCacheBytes = ksInfo.audioCacheBytes;
        //视频缓冲区状态
        info.videoCacheDurationMs = ksInfo.videoCacheDurationMs;
        info.videoCacheBytes = ksInfo.videoCacheBytes;
        info.videoDecodeFps = ksInfo.videoDecodeFps;
        //块时长统计信息
        info.blockCnt = ksInfo.blockCnt;
        info.blockTimeMs = ksInfo.blockTimeMs;
        //丢帧率
        info.dropFrame = ksInfo.dropFrame;
        info.videoRenderDroppedFrame = ksInfo.videoRenderDroppedFrame;
        info.decodeDroppedFrame = ksInfo.decodeDroppedFrame;
        //首频信息
        info.firstScreenStepCostInfo = ksInfo.firstScreenStepCostInfo;
        info.firstScreenWithoutAppCost = ksInfo.firstScreenWithoutAppCost;
        info.totalCostFirstScreen = ksInfo.totalCostFirstScreen;
        info.firstScreenCostDnsAnalyze = ksInfo.firstScreenCostDnsAnalyze;
        info.firstScreenCostHTTPConnect = ksInfo.firstScreenCostHTTPConnect;
        info.firstScreenCostOpenInput = ksInfo.firstScreenCostOpenInput;
        info.firstScreenCostFindStreamInfo = ksInfo.firstScreenCostFindStreamInfo;
        info.firstScreenCostDecodeFirstFrame = ksInfo.firstScreenCostDecodeFirstFrame;
        info.stepCostFirstFrameReceived = ksInfo.stepCostFirstFrameReceived;
        info.firstScreenTimeHttpFstData = ksInfo.firstScreenTimeHttpFstData;
        info.firstScreenTimePktReceive = ksInfo.firstScreenTimePktReceive;
        info.stepCostFirstFrameRender = ksInfo.stepCostFirstFrameRender;
        info.firstScreenTimeCodecOpen = ksInfo.firstScreenTimeCodecOpen;
        info.firstScreenTimeWaitForPlay = ksInfo.firstScreenTimeWaitForPlay;
        info.firstScreenTimePreDecode = ksInfo.firstScreenTimePreDecode;
        //VPP信息
        info.vppDispatch = ksInfo.vppDispatch;
        info.vppThreadDispatch = ksInfo.vppThreadDispatch;
        info.vppBeforeSinkPrepare = ksInfo.vppBeforeSinkPrepare;
        info.vppSinkPrepare = ksInfo.vppSinkPrepare;
        info.vppSinkMarkCur = ksInfo.vppSinkMarkCur;
        info.vppFramePrepare = ksInfo.vppFramePrepare;
        info.vppFrameRender = ksInfo.vppFrameRender;
        info.vppFramePresent = ksInfo.vppFramePresent;
        //缓存信息
        info.localCacheSize = ksInfo.localCacheSize;
        info.videoRenderBytes = ksInfo.videoRenderBytes;
        // testStamp
        info.tsFirstFrameForceScreen = ksInfo.tsFirstFrameForceScreen;
        info.tsFirstFrameScreen = ksInfo.tsFirstFrameScreen;
        info.tsFirstFrameDecoded = ksInfo.tsFirstFrameDecoded;
        return info;
    }

    /**
     * Never returns null. A null metrics gives a Metrics built with the no-argument constructor,
     * so callers need no null check of their own.
     */
    @NonNull
    public static NetworkQualityUtil.Metrics toNetworkMetrics(NetworkQualityEstimator.Metrics metrics) {
        if (metrics == null) {
            return new NetworkQualityUtil.Metrics();
        }
        // The five kit values are passed by position, so their order here must match the parameter
        // order of the Metrics constructor: gateway loss, gateway RTT, server RTT, downstream
        // throughput, then signal strength.
        return new NetworkQualityUtil.Metrics(
                metrics.gatewayLoss,
                metrics.gatewayRttMs,
                metrics.serverRttMs,
                metrics.downstreamThroughputKbps,
                metrics.signalStrength);
    }
}
