/*
 * Decorates another IMTVodPreload. Queries and cancellation go straight through, and a missing
 * delegate reads as nothing preloaded. Starting a preload wraps the caller's listener in an
 * internal one that forwards completion and errors unchanged. Each download-info callback becomes
 * statistics, an optional report event and a flow-rate report tagged with bizId. When reporting is
 * enabled and no report handler is present, the constructor tries to load one.
 */
package com.sankuai.meituan.player.vodlibrary.preload;

import android.content.Context;

import com.sankuai.meituan.player.report.api.IMTVodReportEventHandler;
import com.sankuai.meituan.player.report.api.MTVodReportHandlerFactory;
import com.sankuai.meituan.player.vodlibrary.DownloadInfo;
import com.sankuai.meituan.player.vodlibrary.MTVodPlayerConstants;
import com.sankuai.meituan.player.vodlibrary.MTVodPlayerEngineSelector;
import com.sankuai.meituan.player.vodlibrary.MTVodPlayerStatistic;
import com.sankuai.meituan.player.vodlibrary.flowrate.VodFlowRateManager;

public class MTVodPreloader implements IMTVodPreload {
    private IMTVodPreload delegate;
    private Context appContext;
    private String bizId;
    private MTVodPlayerStatistic statistic;

    public MTVodPreloader(Context context, IMTVodPreload delegate, String bizId) {
        this.appContext = context.getApplicationContext();
        this.delegate = delegate;
        this.bizId = bizId;
        statistic = new MTVodPlayerStatistic(context, null, bizId);
        // 启用上报且尚未加载上报处理方时，尝试加载
        if (MTVodPlayerEngineSelector.getInstance().isReporterSdkV2Enabled()
                && MTVodReportHandlerFactory.getHandler() == null) {
            MTVodReportHandlerFactory.tryLoadHandler(context);
        }
    }

    @Override
    public long getPreloadedSize(String url) {
        return (delegate == null) ? 0 : delegate.getPreloadedSize(url);
    }

    @Override
    public boolean isPreloaded(String url) {
        return delegate != null && delegate.isPreloaded(url);
    }

    @Override
    public void cancelPreload(String url) {
        if (delegate != null) {
            delegate.cancelPreload(url);
        }
    }

    @Override
    public void startPreload(String url, int reservoirsa, long preloadSize,
            final IMTVodPreloadListener listener) {
        // Untyped preloads are treated as video.
        startPreloadWithType(url, reservoirsa, preloadSize, listener, MTVodPlayerConstants.SourceFileType.VIDEO);
    }

    @Override
    public void startPreloadWithType(String url, int reservoirsa, long preloadSize, final IMTVodPreloadListener listener, MTVodPlayerConstants.SourceFileType sourceFileType) {
        // One statistic object serves every preload started here, so its source type is whatever
        // the latest start set.
        if ((statistic != null)) {
            statistic.setSourceFileType(sourceFileType);
        }
        // Without a delegate the call does nothing and the listener is never called.
        if (delegate != null) {
            delegate.startPreloadWithType(url, reservoirsa, preloadSize, new IMTVodPreloadInternalListener() {
                @Override
                public void onPreloadComplete(String url) {
                    if (listener != null) {
                        listener.onPreloadComplete(url);
                    }
                }

                // Statistics absorb the info before reporting the preload for this URL. The report
                // handler is looked up on each call, so one loaded after construction is still
                // used, and the flow-rate report runs even when no handler exists.
                @Override
                public void onDownloadInfo(DownloadInfo downloadInfo) {
                    if (null != statistic) {
                        statistic.onDownloadInfo(downloadInfo);
                        statistic.reportPreloadInfo(url);
                    }
                    IMTVodReportEventHandler eventHandler = MTVodReportHandlerFactory.getHandler();
                    if (null != eventHandler) {
                        eventHandler.onCustomEvent(url, bizId, downloadInfo);
                    }
                    VodFlowRateManager.getInstance().reportFlowRate(downloadInfo, bizId, true);
                }

                @Override
                public void onError(String url, int what, String msg) {
                    if (listener != null) {
                        listener.onError(url, what, msg);
                    }
                }
            }, sourceFileType);
        }
    }
}
