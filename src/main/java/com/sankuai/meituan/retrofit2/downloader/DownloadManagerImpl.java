/*
 * Runs downloads on a lazily created fixed pool of three threads and tracks each one by request
 * id. Every request first passes prepareDownload, which rejects duplicate ids and disallowed
 * networks. startDownload then marks the id in queuedIds. The pool thread either treats a
 * non-empty existing file as success or moves the id into tasks, runs a DownloadTask inline and
 * removes it afterwards. resumeDownload does the same work on the caller's thread without using
 * queuedIds. isDownloading cancels and drops a running task found under the id.
 */
package com.sankuai.meituan.retrofit2.downloader;

import android.content.Context;

import androidx.annotation.Nullable;

import com.sankuai.android.jarvis.Jarvis;
import com.sankuai.meituan.retrofit2.LogUtils;
import com.sankuai.meituan.retrofit2.downloader.exception.DownloadException;

import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;

/**
 * Retrofit下载器 -
 * 用于在线程池中并发下载网络文件，并发度为3
 */
class DownloadManagerImpl implements IDownloadManager {
    private static final Object LOCK = new Object();
    /**
     * volatile, so a thread that sees a non-null value in getExecutor's double-checked creation
     * also sees a fully built pool.
     */
    private volatile ExecutorService executor;
    private final Map<Integer, DownloadTask> tasks = new ConcurrentHashMap<>();
    /**
     * Ids of requests submitted to the pool that have not yet been registered in tasks.
     */
    private final Set<Integer> queuedIds = Collections.newSetFromMap(new ConcurrentHashMap<Integer, Boolean>());
    private final Context context;
    private final IRetrofitDownloader downloader;
    private final NetworkType networkType;
    private final LogUtils.LogListener logListener;
    private final ReportListener reportListener;
    private final BreakPointFileWorker fileWorker;

    public DownloadManagerImpl(Context context, IRetrofitDownloader downloader, NetworkType networkType,
                               LogUtils.LogListener logListener, ReportListener reportListener) {
        this.context = context;
        this.downloader = downloader;
        this.networkType = networkType;
        this.logListener = logListener;
        this.reportListener = reportListener;
        this.fileWorker = new BreakPointFileWorker(context, logListener);
        // Cleanup of old temporary files starts on its own thread, so construction does not wait
        // for the directory scan.
        fileWorker.removeStaleFilesAsync();
    }

    // 懒加载 + 双重检查创建线程池
    private ExecutorService getExecutor() {
        if (executor == null) {
            synchronized (this) {
                if (executor == null) {
                    executor = Jarvis.newFixedThreadPool("retrofit-downloader", 3);
                }
            }
        }
        return executor;
    }

    private void log(String str) {
        if (logListener != null) {
            logListener.onLog(str);
        }
    }

    /**
     * 准备下载，包括重复请求检查和网络检测
     */
    @Nullable
    private DownloadInfo prepareDownload(Request request, DownloadListener downloadListener) {
        final DownloadInfo info = Utils.newDownloadInfo(request);
        log("prepare download, url:" + request.getUrl());
        // Duplicates are detected by id only. The request is rejected with -105 while a task with
        // that id is in the map or waiting in the queue.
        if (tasks.containsKey(request.getId()) || queuedIds.contains(request.getId())) {
            log("the request has already added");
            if (downloadListener != null) {
                info.error = new DownloadException(-105, "Repeated download request, url:"
                        + request.getUrl());
                downloadListener.onError(info);
            }
            return null;
        }
        //网络检测
        NetworkType type = request.networkType;
        // A type set on the request wins; otherwise the configured type is used, with GLOBAL_OFF
        // widened to ALL. For example, no request type and GLOBAL_OFF configured means ALL is
        // checked.
        if (type == null) {
            type = networkType;
            if (type == NetworkType.GLOBAL_OFF) {
                type = NetworkType.ALL;
            }
        }

        boolean isNetworkTypeOk = NetworkInfoProvider.isNetworkAllowed(context, type);
        log("networkType=" + type + ", isNeworkTypeOk=" + isNetworkTypeOk);
        if (!isNetworkTypeOk) {
            // The error, the report and the onError call all sit inside this listener check, so
            // with a null listener the request is dropped silently and nothing is reported.
            if (downloadListener != null) {
                info.error = new DownloadException(-101, "Network not match, networkType="
                        + type);
                //上报执行耗时
                Utils.getExecutor().submit(new Runnable() {
                    @Override
                    public void run() {
                        // Runs on the Utils executor, off the caller's thread; success is reported
                        // as 0, and any failure while reporting is swallowed.
                        try {
                            if (reportListener != null) {
                                Map<String, Object> report = Utils.buildReportMap(info);
                                report.put("success", 0);
                                reportListener.onReport("RetrofitDownloader", info.downloadRecord.downloadTime,
                                        report);
                            }
                        } catch (Throwable ignored /* Nothing to do */) {
                        }
                    }
                });
                downloadListener.onError(info);
            }
            return null;
        }
        return info;
    }

    @Override
    public boolean isDownloading(int requestId) {
        // A task found under the id is cancelled, removed from tasks and true is returned; an id
        // still waiting in queuedIds, or one already finished, gives false.
        synchronized (LOCK) {
            DownloadTask task = tasks.get(requestId);
            if (task != null) {
                log("cancel request, id=" + requestId);
                task.cancel();
                tasks.remove(requestId);
                return true;
            }
        }
        return false;
    }

    /**
     * 开始下载文件
     *
     * @param request          - 下载请求
     * @param downloadListener - 下载状态监听器
     */
    @Override
    public void startDownload(final Request request, final DownloadListener downloadListener) {
        final DownloadInfo downloadInfo = prepareDownload(request, downloadListener);
        if (downloadInfo == null) {
            return;
        }
        final ExecutorService executorService = getExecutor();

        // A shut-down pool drops the request without any listener callback.
        if (executorService.isShutdown()) {
            return;
        }
        downloadInfo.downloadRecord.enqueuedTime = System.currentTimeMillis();
        // The id is recorded before submit, so a second startDownload with the same id is rejected
        // as a duplicate even before the pool thread runs.
        queuedIds.add(request.getId());
        executorService.submit(new Runnable() {
            @Override
            public void run() {
                // With forceDownload, an existing file is deleted and downloaded again. Otherwise
                // a non-empty file counts as done: status is set to 6, totalLength to its size,
                // and onSuccess fires with no network call. An empty file is downloaded again.
                if (downloadInfo.file.exists()) {
                    if (request.forceDownload) {
                        downloadInfo.file.delete();
                    } else {
                        if (downloadInfo.file.length() > 0) {
                            log("downloadInfo.file exists, fileLength:"
                                    + downloadInfo.file.length() + ", path: "
                                    + downloadInfo.file.getPath());
                            downloadInfo.totalLength = downloadInfo.file.length();
                            downloadInfo.status = 6;
                            // The id must leave queuedIds on this early return too, or every later
                            // request with it would be rejected for the life of this manager.
                            queuedIds.remove(request.getId());
                            if (downloadListener != null) {
                                downloadListener.onSuccess(downloadInfo);
                            }
                            return;
                        }
                    }
                }
                downloadInfo.status = 1;
                DownloadTask task = new DownloadTask(downloadInfo, downloader,
                        downloadListener, logListener, reportListener, fileWorker);
                // The put comes before removal from queuedIds, so the duplicate check in
                // prepareDownload finds the id in one of the two collections throughout the
                // hand-over.
                tasks.put(request.getId(), task);
                queuedIds.remove(request.getId());
                // 在当前线程执行
                task.run();
                // The task may already have been removed by isDownloading, hence the check; either
                // way the id is free for a new request afterwards.
                if (tasks.containsKey(request.getId())) {
                    tasks.remove(request.getId());
                }
            }
        });
    }

    @Override
    public void resumeDownload(final Request request, final DownloadListener downloadListener) {
        final DownloadInfo downloadInfo = prepareDownload(request, downloadListener);
        if (downloadInfo == null) {
            return;
        }
        // No queuedIds marking happens here, so the duplicate check sees this request only once
        // its task is in tasks.
        downloadInfo.downloadRecord.enqueuedTime = System.currentTimeMillis();

        if (downloadInfo.file.exists()) {
            if (request.forceDownload) {
                downloadInfo.file.delete();
            } else {
                if (downloadInfo.file.length() > 0) {
                    log("downloadInfo.file exists, fileLength:"
                            + downloadInfo.file.length() + ", path: "
                            + downloadInfo.file.getPath());
                    downloadInfo.totalLength = downloadInfo.file.length();
                    downloadInfo.status = 6;
                    if (downloadListener != null) {
                        downloadListener.onSuccess(downloadInfo);
                    }
                    return;
                }
            }
        }
        downloadInfo.status = 1;
        DownloadTask task = new DownloadTask(downloadInfo, downloader,
                downloadListener, logListener, reportListener, fileWorker);
        // The task runs on the calling thread, so resumeDownload returns only after task.run
        // returns.
        tasks.put(request.getId(), task);
        // 在当前线程执行
        task.run();
        if (tasks.containsKey(request.getId())) {
            tasks.remove(request.getId());
        }
    }
}
