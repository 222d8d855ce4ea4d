/*
 * Declares the storage operations for trace records: bulk insert and delete, lookup by uid and
 * identifier, single save, loading with or without unfinished traces, and posting a Runnable.
 */
package com.sankuai.xm.monitor.trace.repository;

import com.sankuai.xm.monitor.report.db.TraceBean;

import java.util.List;

/**
 * 数据管理抽象接口
 */
public interface ITraceRepository {
    void insertTraces(List<TraceBean> traces);

    TraceBean findTrace(long uid, String identifier);

    void saveTrace(TraceBean traceBean);

    List<TraceBean> loadTraces(boolean includeUnfinish);

    void deleteTraces(List<TraceBean> traces);

    boolean post(Runnable runnable);
}
