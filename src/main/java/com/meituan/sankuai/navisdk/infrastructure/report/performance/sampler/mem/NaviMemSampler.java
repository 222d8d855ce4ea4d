/*
 * Records a memory snapshot of this process into the event at most once per second when memory
 * sampling is enabled. sample checks the config, buildMemEvent throttles and fills the event, and
 * readMemoryInfo chooses Debug or ActivityManager as the source of a Debug.MemoryInfo. Breakdown
 * fields default to -1 when no value could be read. File descriptor and thread counts come from
 * NaviProcessUtil either way.
 */
package com.meituan.sankuai.navisdk.infrastructure.report.performance.sampler.mem;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Debug;

import com.meituan.sankuai.navisdk.infrastructure.report.performance.NaviEvent;
import com.meituan.sankuai.navisdk.infrastructure.report.performance.NaviPerfSampleManager;
import com.meituan.sankuai.navisdk.infrastructure.report.performance.sampler.NaviSampler;
import com.meituan.sankuai.navisdk.init.NaviInit;
import com.meituan.sankuai.navisdk.shadow.proxy.AppProxy;

/**
 * 内存采样实现
 */

public class NaviMemSampler implements NaviSampler {
    private long lastSampleTime;

    /**
     * 构建内存事件采样
     */
    private NaviEvent.NaviMemEvent buildMemEvent(NaviPerfSampleManager.PerformanceConfig config) {
        try {
            final long now = AppProxy.elapsedTimeMillis();

            // 限频 一秒采样一次
            if (now - lastSampleTime < 1000) {
                return null;
            }

            // The stamp is taken before reading, so a sample that fails afterwards still holds off
            // the next one for a full second.
            lastSampleTime = now;

            final NaviEvent.NaviMemEvent event = new NaviEvent.NaviMemEvent();

            final Debug.MemoryInfo memInfo = readMemoryInfo(config);

            int total = -1, java = -1, nativeh = -1, code = -1, stack = -1, graphics = -1, privateOther = -1;

            if (memInfo != null) {

                // From API 23 the summary stats give a breakdown as strings, each parsed with -1
                // on failure. Older versions only provide total PSS, which leaves the other parts
                // at -1.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    total = AppProxy.parseInt(memInfo.getMemoryStat("summary.total-pss"), -1);
                    java = AppProxy.parseInt(memInfo.getMemoryStat("summary.java-heap"), -1);
                    nativeh = AppProxy.parseInt(memInfo.getMemoryStat("summary.native-heap"), -1);
                    code = AppProxy.parseInt(memInfo.getMemoryStat("summary.code"), -1);
                    stack = AppProxy.parseInt(memInfo.getMemoryStat("summary.stack"), -1);
                    graphics = AppProxy.parseInt(memInfo.getMemoryStat("summary.graphics"), -1);
                    privateOther = AppProxy.parseInt(memInfo.getMemoryStat("summary.private-other"), -1);
                } else {
                    total = memInfo.getTotalPss();
                }
            }

            event.total = total;
            event.javaMem = java;
            event.nativeMem = nativeh;
            event.codeMem = code;
            event.stackMem = stack;
            event.graphicsMem = graphics;
            event.otherMem = privateOther;
            event.fdCount = NaviProcessUtil.getOwnFdCount();
            event.threadCount = NaviProcessUtil.getOwnThreadCount();
            return event;

        } catch (Throwable t) {
            return null;
        }
    }


    /**
     * 读取内存使用快照
     *
     * @param config 采样配置
     * @return 内存使用快照
     */
    private Debug.MemoryInfo readMemoryInfo(NaviPerfSampleManager.PerformanceConfig config) {
        // The Debug source is used only when the config asks for it and the device runs API 29 or
        // later. The null check in sample guarantees config is non-null here.
        return (config.enableMemFromDebug && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                ? readMemoryInfoFromDebug() : readMemoryInfoFromActivityManager();
    }


    /**
     * 读取内存使用信息-ActivityManager
     *
     * @return 内存使用快照
     */
    private Debug.MemoryInfo readMemoryInfoFromActivityManager() {
        // Without a context or an ActivityManager this returns null. All memory figures then stay
        // at -1, while the counts are still filled in.
        Context context = NaviInit.getContext();

        if (context != null) {
            final ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

            if (am != null) {
                final Debug.MemoryInfo[] mis = am.getProcessMemoryInfo(new int[]{android.os.Process.myPid()});

                if (mis.length > 0) {
                    return mis[0];
                }
            }
        }

        return null;
    }


    /**
     * 读取内存使用信息-Debug
     *
     * @return 内存使用快照
     */
    private Debug.MemoryInfo readMemoryInfoFromDebug() {
        Debug.MemoryInfo memoryInfo = new Debug.MemoryInfo();

        Debug.getMemoryInfo(memoryInfo);

        return memoryInfo;
    }

    /**
     * 按配置采集内存信息
     */
    @Override
    public void sample(NaviEvent event, NaviPerfSampleManager.PerformanceConfig config) {
        if (config == null || !config.memEnable) {
            return;
        }

        final NaviEvent.NaviMemEvent memInfo = buildMemEvent(config);

        if (memInfo != null) {
            event.recordMem(memInfo);
        }
    }
}
