package com.sankuai.erp.core.driver;

import com.sankuai.erp.core.bean.AvailableDriverTypeInfo;
import com.sankuai.erp.core.bean.DriverHardWareInfo;
import com.sankuai.erp.core.bean.DriverStatus;
import com.sankuai.erp.core.bean.JobStatus;

/**
 * Status change notifier for notifying the upper layer the latest status
 * <p>
 * DriverStatus: 驱动连接状态
 * JobStatus: 任务执行状态
 */
public interface Notifier {
    /**
     * Notify driver status
     *
     * @param driverStatus        The current driver connection status
     */
    void notifyDriverStatus(DriverStatus driverStatus);

    /**
     * Notify the job status
     *
     * @param jobId     该任务id
     * @param jobStatus 任务状态
     */
    void notifyJobStatus(String jobId, JobStatus jobStatus);

    /**
     * 通知硬件信息
     *
     * @param driverHardWareInfo 打印机状态信息
     */
    void notifyDriverHardWareInfo(DriverHardWareInfo driverHardWareInfo);

    /**
     * 通知可用的打印驱动类型
     *
     * @param availableDriverTypeInfo 当前可用的打印驱动类型
     */
    void notifyAvailableDriverType(AvailableDriverTypeInfo availableDriverTypeInfo);

    /**
     * 通知驱动执行任务
     *
     * @param driverTaskEnum 驱动任务
     */
    @Deprecated
    void notifyDriverExecuteTask(DriverTaskEnum driverTaskEnum);

    /**
     * 资源释放
     */
    void release();
}
