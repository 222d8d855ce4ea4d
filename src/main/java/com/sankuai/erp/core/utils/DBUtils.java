/*
 * Exposes job persistence as static calls that all delegate to one DBTool supplied through
 * setTool. setTool must run before any other call, otherwise checkInitialized throws
 * IllegalArgumentException. The five operations are synchronized on the class, so at most one of
 * them reaches the tool at a time.
 */
package com.sankuai.erp.core.utils;

import com.sankuai.erp.core.bean.JobStatus;
import com.sankuai.erp.core.bean.PrintJob;

import java.util.List;

/**
 * 打印任务存储工具类
 * 所有操作委托给通过 setTool 注入的 DBTool
 */
public class DBUtils {

    /**
     * Held statically, so one tool serves the whole process; setTool takes no lock, and setting
     * null brings back the uninitialised failure on the next call.
     */
    private static DBTool tool;

    /**
     * 判断当前是否已初始化，未初始化时抛出异常
     */
    private static void checkInitialized() {
        if (tool == null) {
            throw new IllegalArgumentException("No DBTool ! You must onInit a DBTool");
        }
    }

    public interface DBTool {

        void deleteJob(long jobId);

        void saveJob(PrintJob job);

        List<PrintJob> queryJobs(String orderId, int afterId, int limit);

        List<String> getJobIds(String orderId);

        void updateJobStatus(String jobId, JobStatus status);
    }

    /**
     * 删除任务
     */
    public static synchronized void deleteJob(long jobId) {
        checkInitialized();
        tool.deleteJob(jobId);
    }

    /**
     * 存储任务
     */
    public static synchronized void saveJob(PrintJob printJob) {
        checkInitialized();
        tool.saveJob(printJob);
    }

    /**
     * 根据订单ID和afterId查询任务
     */
    public static synchronized List<PrintJob> queryJobs(String orderId, int afterId, int maxCount) {
        // afterId and maxCount pass straight through to the tool, which defines the paging.
        checkInitialized();
        return tool.queryJobs(orderId, afterId, maxCount);
    }

    /**
     * 根据orderId获取任务Id列表
     */
    public static synchronized List<String> getJobIds(String orderId) {
        checkInitialized();
        return tool.getJobIds(orderId);
    }

    /**
     * 更新任务状态
     */
    public static synchronized void updateJobStatus(String id, JobStatus status) {
        checkInitialized();
        tool.updateJobStatus(id, status);
    }

    public static void setTool(DBTool tool) {
        DBUtils.tool = tool;
    }
}
