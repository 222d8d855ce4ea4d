/*
 * Holds pending ReportModel objects in memory and mirrors them as one JSON array in
 * WeaklyConfigService, under scope push and key reportModels. The list is read lazily on the first
 * add, replace, remove or flush. Each such change rewrites the whole stored array, leaving out
 * reports past five retries or past expiry. The async methods post their work to HandlerSchedulers
 * with the value 2, while getValidReports and clearAll run on the caller's thread.
 */
package com.sankuai.saas.biz.push.report;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.meituan.android.time.SntpClock;
import com.sankuai.saas.common.util.collection.CollectionUtils;
import com.sankuai.saas.common.util.log.SaLogger;
import com.sankuai.saas.common.util.scheduler.HandlerSchedulers;
import com.sankuai.saas.foundation.storage.WeaklyConfigService;
import com.sankuai.saas.framework.BundlePlatform;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import rx.Observable;

public class ReportStorageManager {

    /**
     * Set by disable and checked only by getValidReports; storage changes still run.
     */
    private boolean disabled = false;

    /**
     * volatile, so the unlocked first check in ensureLoaded sees a load that finished on another
     * thread.
     */
    private volatile boolean initialized = false;

    private static final String CONFIG_SCOPE = "push";
    private static final String CONFIG_KEY = "reportModels";

    private final HandlerSchedulers scheduler;

    private static class InnerHolder {
        private static final ReportStorageManager INSTANCE = new ReportStorageManager();
    }

    private final List<ReportModel> reports = new ArrayList<>();

    public static ReportStorageManager getInstance() {
        return InnerHolder.INSTANCE;
    }

    private ReportStorageManager() {
        scheduler = HandlerSchedulers.getInstance();
    }

    /**
     * Swallows a persist failure; nothing is written and the in-memory list is unchanged.
     */
    private static Observable handleReadError(Throwable throwable) {
        return Observable.empty();
    }

    private int getMaxRetryNum() {
        return 5;
    }

    private void addReportNow(ReportModel model) {
        addReport(model);
    }

    private void replaceReportNow(ReportModel model) {
        replaceReport(model);
    }

    private void removeReportNow(ReportModel model) {
        removeReport(model);
    }

    /**
     * Same check with the arguments reordered for the filter lambda in persist.
     */
    private Boolean isValidAt(long now, int maxRetryCount, ReportModel report) {
        return isValidReport(report, now, maxRetryCount);
    }

    /**
     * A retry count of 5 still passes and 6 fails; an expiry equal to now already fails.
     */
    private boolean isValidReport(ReportModel report, long now, int maxRetryCount) {
        return report != null
                && report.getRetryNum() <= maxRetryCount
                && report.getExpiredTime() > now;
    }

    private void persist() {
        long now = SntpClock.currentTimeMillis();
        int max = getMaxRetryNum();
        // Invalid reports are left out of the written JSON but stay in memory until removeExpired.
        // The chain has no scheduler, so the write happens on the calling thread.
        Observable.from(reports).filter(model -> isValidAt(now, max, model))
                .toList().map(JSON::toJSONString)
                .doOnNext(ReportStorageManager::writeToDisk)
                .onErrorResumeNext(ReportStorageManager::handleReadError)
                .subscribe();
    }

    private void replaceReport(ReportModel model) {
        ensureLoaded();
        // A match moves to the end of the list. With no match nothing is added, but storage is
        // still rewritten.
        for (int i = 0; i < reports.size(); i++) {
            if (TextUtils.equals(reports.get(i).getReportId(), model.getReportId())) {
                reports.remove(i);
                reports.add(model);
                break;
            }
        }
        persist();
    }

    private void addReport(ReportModel model) {
        ensureLoaded();
        // A report whose id is already present is ignored, and storage is not rewritten.
        for (ReportModel model1 : reports) {
            if (TextUtils.equals(model1.getReportId(), model.getReportId())) {
                return;
            }
        }
        reports.add(model);
        persist();
    }

    private void removeExpired() {
        ensureLoaded();
        long now = SntpClock.currentTimeMillis();
        int max = getMaxRetryNum();
        //次数超过/过期删除
        for (int i = reports.size() - 1; i >= 0; i--) {
            if (!isValidReport(reports.get(i), now, max)) {
                reports.remove(i);
            }
        }
        persist();
    }

    private void removeReport(ReportModel model) {
        ensureLoaded();
        // Only the last entry with that id is removed.
        for (int i = reports.size() - 1; i >= 0; i--) {
            if (TextUtils.equals(reports.get(i).getReportId(), model.getReportId())) {
                reports.remove(i);
                break;
            }
        }
        persist();
    }

    private void ensureLoaded() {
        // Double-checked locking makes readFromDisk run once. initialized is set even if the read
        // failed, so a failed read is never retried.
        if (!initialized) {
            synchronized (this) {
                if (!initialized) {
                    readFromDisk();
                    initialized = true;
                }
            }
        }
    }

    private static void writeToDisk(String value) {
        BundlePlatform.getService(WeaklyConfigService.class).putString(CONFIG_SCOPE, CONFIG_KEY, value);
    }

    private void readFromDisk() {
        try {
            long now = SntpClock.currentTimeMillis();
            int max = getMaxRetryNum();
            String content = BundlePlatform.getService(WeaklyConfigService.class).getString(CONFIG_SCOPE, CONFIG_KEY, null);
            if (TextUtils.isEmpty(content)) {
                return;
            }
            List<ReportModel> saved = JSON.parseArray(content, ReportModel.class);
            if (CollectionUtils.isEmpty(saved)) {
                return;
            }
            for (ReportModel report : saved) {
                if (report != null
                        && report.getRetryNum() <= max
                        && report.getExpiredTime() > now) {
                    reports.add(report);
                }
            }
        } catch (Exception e) {
            // A parse or storage error is only logged; anything already added stays.
            SaLogger.debugWithThrowable("ReportStorageManager", "readFromDisk exception", e);
        }
    }

    @NonNull
    public List<ReportModel> getValidReports() {
        if (disabled) {
            return Collections.emptyList();
        }
        long now = SntpClock.currentTimeMillis();
        int max = getMaxRetryNum();
        List<ReportModel> available = new ArrayList<>();
        for (ReportModel model : reports) {
            if (isValidReport(model, now, max)) {
                available.add(model);
            }
        }
        return available;
    }

    public void clearAll() {
        // Writes an empty array, so a later lazy load also starts empty.
        reports.clear();
        persist();
    }

    public void disable() {
        disabled = true;
    }

    public void scheduleFlush() {
        scheduler.post(2, this::removeExpired);
    }

    public void addReportAsync(ReportModel model) {
        scheduler.post(2, () -> addReportNow(model));
    }

    public void updateReportAsync(ReportModel model) {
        scheduler.post(2, () -> replaceReportNow(model));
    }

    public void removeReportAsync(ReportModel model) {
        scheduler.post(2, () -> removeReportNow(model));
    }
}
