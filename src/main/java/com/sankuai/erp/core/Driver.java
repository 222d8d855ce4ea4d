/*
 * Contract every printer driver meets: a connect and release lifecycle, job submission, read-only
 * identity and configuration getters, listener registration and assistant tasks. AbstractDriverV2
 * shows one implementation, where connect() starts sending queued jobs and release() stops all of
 * its work.
 */
package com.sankuai.erp.core;

import com.sankuai.diagnosis.support.Diagnosticable;
import com.sankuai.erp.core.assistant.AssistantPlugin;
import com.sankuai.erp.core.bean.AvailableDriverTypeListener;
import com.sankuai.erp.core.bean.DriverBrand;
import com.sankuai.erp.core.bean.DriverConfig;
import com.sankuai.erp.core.bean.DriverHardWareInfo;
import com.sankuai.erp.core.bean.DriverModel;
import com.sankuai.erp.core.bean.DriverStatus;
import com.sankuai.erp.core.bean.DriverType;
import com.sankuai.erp.core.bean.DriverVersion;
import com.sankuai.erp.core.bean.PrintJob;
import com.sankuai.erp.core.bean.PrintType;
import com.sankuai.peripheral.annotation.Nullable;

import java.util.List;

public interface Driver {

    /**
     * In AbstractDriverV2, null jobs are ignored and others are queued; they are sent only after a
     * successful connect.
     */
    void addJob(PrintJob job);

    /**
     * In AbstractDriverV2, this is asynchronous: the result arrives through the status listener.
     */
    void connect();

    void release();

    /**
     * 获取打印机Puid
     */
    String getPuid();

    /**
     * 获取驱动的品牌信息
     */
    DriverBrand getBrand();

    /**
     * 获取打印机硬件型号
     */
    DriverModel getModel();

    /**
     * 获取驱动的打印机指令集
     */
    PrintType getPrintType();

    /**
     * 获取驱动参数配置{@link DriverConfig}
     */
    DriverConfig getDriverConfig();

    /**
     * 修改设置
     */
    void setDriverConfig(@Nullable DriverConfig config);

    /**
     * 获取驱动连接状态
     */
    DriverStatus getStatus();

    /**
     * 获取驱动类型
     */
    DriverType getType();

    /**
     * 获取驱动版本信息
     */
    DriverVersion getVersion();

    /**
     * May be null when no info has been reported or after the status changed to OK.
     */
    DriverHardWareInfo getDriverHardWareInfo();

    /**
     * {@link Diagnosticable} 打印机诊断接口
     */
    Diagnosticable getDiagnosticable();

    /**
     * 是否在传输的时候检测连接
     */
    boolean isCheckDriverStatusTransmit();

    /**
     * In AbstractDriverV2, the returned list is fixed-size.
     */
    List<PrintJob> getWaitingJobs();

    /**
     * In AbstractDriverV2, each listener type holds one listener, and a new registration replaces
     * the previous one.
     */
    void registerDriverStatusListener(OnDriverStatusListenerWrapper l);

    void registerAvailableDriverTypeListener(AvailableDriverTypeListener l);

    void registerDriverInfoListener(OnDriverHardWareInfoListener l);

    /**
     *  reset driver job
     */
    void reset();

    /**
     * 提交打印机辅助任务
     *
     * @param t 打印机操作任务
     */
    AssistantPlugin.Result submitAssistantTask(AssistantPlugin.Task t) throws PrinterException;

    /**
     * 是否支持枚举颜色
     */
    boolean isSupportEnumColor();
}
