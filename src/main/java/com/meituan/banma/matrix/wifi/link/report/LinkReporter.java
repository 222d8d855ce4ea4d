/*
 * Keeps an in-memory map of LinkInfo rows keyed by link type and relative URL, mirrored in the
 * Room LinkDao, and drives periodic uploads through an IotReportThread. The single instance is
 * built when the class loads: the constructor fills the map from the database and starts the
 * report thread, so the database is opened at that moment. Once start is called, a task on the
 * main looper asks the thread for an offline report each interval and reposts itself; sendPending
 * asks for a real-time report at once.
 */
package com.meituan.banma.matrix.wifi.link.report;

import android.os.Handler;
import android.os.Looper;

import com.meituan.banma.matrix.wifi.link.handler.IotReportThread;
import com.meituan.banma.matrix.wifi.link.storage.IotDatabase;
import com.meituan.banma.matrix.wifi.link.storage.entity.LinkInfo;
import com.meituan.banma.matrix.wifi.log.MatrixLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 链路上报
 */
public class LinkReporter {
    private final static String TAG = "LinkReporter";
    private static final LinkReporter INSTANCE = new LinkReporter();
    /**
     * 默认上报间隔时间
     */
    private static long reportIntervalMs = 1 * 60 * 1000;
    public static int maxCachedLinks = 180;

    private IotReportThread reportThread = new IotReportThread("iotReport");

    private Map<String, LinkInfo> linkCache = new HashMap<>();
    private Handler handler = new Handler(Looper.getMainLooper());
    private Runnable reportTask = new Runnable() {
        @Override
        public void run() {
            triggerReport();
            // Reposting after each run keeps the loop going until stop removes the pending post.
            handler.postDelayed(this, reportIntervalMs);
        }
    };
    private boolean scheduled = false;

    private LinkReporter() {
        // 初始化缓存
        loadCache();
        reportThread.start();
    }

    /**
     * Looks in the map first, then in the database. A link found in neither is inserted and takes
     * the row id the insert returns. A known link inherits the stored id and is written back only
     * if it differs by equals. Any failure is logged and swallowed, leaving the map untouched for
     * that link.
     */
    private void upsertLink(LinkInfo linkInfo) {
        String key = buildKey(linkInfo.getLinkType(), linkInfo.getRelativeUrl());
        LinkInfo cachedLink = linkCache.get(key);
        try {
            if (cachedLink == null) {
                cachedLink = IotDatabase.getInstance().linkDao().findByTypeAndUrl(linkInfo.getLinkType(), linkInfo.getRelativeUrl());
            }
            if (cachedLink == null) {
                linkInfo.setId(IotDatabase.getInstance().linkDao().insertLink(linkInfo));
                linkCache.put(key, linkInfo);
            } else {
                linkInfo.setId(cachedLink.getId());
                if (!cachedLink.equals(linkInfo)) {
                    // 需要更新
                    IotDatabase.getInstance().linkDao().updateLink(linkInfo);
                    linkCache.put(key, linkInfo);
                }
            }
        } catch (Throwable e) {
            MatrixLog.logThrowable(TAG, e);
        }
    }

    private void loadCache() {
        // Skips the database read when the map already holds entries.
        if (linkCache.size() <= 0) {
            List<LinkInfo> links = IotDatabase.getInstance().linkDao().findAllLinks();
            for (LinkInfo link : links) {
                String key = buildKey(link.getLinkType(), link.getRelativeUrl());
                linkCache.put(key, link);
            }
        }
    }

    public LinkInfo getLinkById(long id) {
        // Linear scan of the map. On a miss, the database row, if any, is added to the map, and
        // null is returned when neither has the id.
        for (LinkInfo linkInfo : linkCache.values()) {
            if (linkInfo.getId() == id) {
                return linkInfo;
            }
        }
        LinkInfo dbLinkInfo = IotDatabase.getInstance().linkDao().findById(id);
        if (dbLinkInfo != null) {
            linkCache.put(buildKey(dbLinkInfo.getLinkType(), dbLinkInfo.getRelativeUrl()), dbLinkInfo);
        }
        return dbLinkInfo;
    }

    public void start() {
        // Guards against posting the task twice, which would double the report rate.
        if (scheduled) {
            return;
        }
        handler.postDelayed(reportTask, reportIntervalMs);
        scheduled = true;
    }

    public void stop() {
        scheduled = false;
        // Removes every pending post on this handler, which in this class is only reportTask.
        handler.removeCallbacksAndMessages(null);
    }

    public static LinkReporter getInstance() {
        return INSTANCE;
    }

    private String buildKey(String linkType, String url) {
        // For example, type "a" and URL "/b" give "a_/b"; a null part becomes the text null.
        return String.format("%s_%s", linkType, url);
    }

    public static long getReportInterval() {
        return reportIntervalMs;
    }

    private void triggerReport() {
        reportThread.scheduleOfflineReport();
    }

    /**
     * 获取所有链路
     */
    public ArrayList<LinkInfo> getLinks() {
        return new ArrayList<>(linkCache.values());
    }

    /**
     * 立即上报信息
     */
    public void sendPending() {
        reportThread.scheduleRealTimeReport();
    }

    /**
     * 设置某种链路类型的消息入队的时间间隔
     */
    public void enqueueReport(String linkType, int type) {
        reportThread.setLinkTypeInterval(linkType, type);
    }

    /**
     * 设置周期上报的间隔时间
     */
    public void setReportInterval(int type) {
        // Zero or negative values are ignored; the value is taken as milliseconds.
        if (type > 0) {
            reportIntervalMs = type;
        }
    }

    public void saveLink(LinkInfo link) {
        upsertLink(link);
    }
}
