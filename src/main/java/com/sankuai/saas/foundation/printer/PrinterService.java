package com.sankuai.saas.foundation.printer;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sankuai.saas.foundation.printer.listener.OnPrinterDriverStatusListener;
import com.sankuai.saas.foundation.printer.listener.OnPrinterJobStatusListener;
import com.sankuai.saas.foundation.printer.model.SearchPrinterTO;
import com.sankuai.saas.foundation.printer.model.Size;
import com.sankuai.saas.framework.service.annotation.DefBoolean;
import com.sankuai.saas.framework.service.annotation.DefInt;

import rx.Observable;

/**
 * 打印组件上层逻辑
 */
public interface PrinterService {

    /**
     * 自动打印的时候搜索设备
     *
     * @param searchBoards 搜索范围
     */
    Observable<SearchPrinterTO> searchPrinter(int searchBoards);

    /**
     * 连接打印设备
     *
     * @param puid  printer uid
     * @param brand 打印机品牌
     * @param model 打印机型号
     */
    @DefBoolean
    Observable<Boolean> connectPrinter(@NonNull String puid, @NonNull String brand, @Nullable String model);

    /**
     * 判断打印机是否已连接
     *
     * @return true代表已经连接成功了， false代表打印机还未连接
     */
    @DefBoolean
    boolean isConnected(@NonNull String puid);

    /**
     * 断开打印设备
     *
     * @param puid printer uid
     * @return 断开成功 or fail
     */
    @DefBoolean
    boolean disConnectPrinter(@NonNull String puid);

    /**
     * 获取打印设备的状态
     *
     * @param puid printer uid
     * @return 当前的状态
     */
    @DefInt(1)
    int getPrinterStatus(@NonNull String puid);

    /**
     * 获取打印设备的驱动类型
     *
     * @param puid printer uid
     * @return 当前的驱动类型
     */
    int getPrinterDriverType(@NonNull String puid);

    /**
     * 获取打印任务的状态 用来判断当前的打印任务是否执行完成
     *
     * @param jobId print job id
     * @return 打印任务的状态
     */
    @DefInt(4)
    int getJobStatus(@NonNull String jobId);


    /**
     * 使用驱动开始打印<br>
     * 这个打印任务的监听只能打印最终结果，如果你需要打印过程的详细信息，请这样使用<br>
     * {@link #registerJobStatusListener(OnPrinterJobStatusListener)}<br>
     * 并且取消注册<br>
     * {@link #unRegisterJobStatusListener(OnPrinterJobStatusListener)}<br>
     *
     * @param puid        在多个设备的情况下，来说明是否需要打印的设备uid,比如连接了3个打印设备，而你只想在某些地方打印
     * @param jobType     打印任务类型
     * @param printJobId  这个打印job的id,用来标识一次打印任务的，你可以存储这个id,用来查询这个打印是否完成，如果无需查询就不用传这个字段<br>
     *                    可以调用 {@link #getJobStatus(String)}获取到job当前的状态
     * @param pageSize    打印纸的纸张大小
     * @param lineSpacing 行间距
     * @param content     打印内容
     * @return 开始执行打印的结果
     */
    @DefInt(9)
    Observable<Integer> print(
            @NonNull String puid,
            int jobType,
            @Nullable String printJobId,
            @Nullable Size pageSize,
            int lineSpacing,
            @NonNull String content
    );

    /**
     * 使用驱动开始打印 不需要经过页面转换，直接打字节流<br>
     * 这个打印任务的监听只能打印最终结果，如果你需要打印过程的详细信息，请这样使用<br>
     * {@link #registerJobStatusListener(OnPrinterJobStatusListener)}<br>
     * 并且取消注册<br>
     * {@link #unRegisterJobStatusListener(OnPrinterJobStatusListener)}<br>
     *
     * @param puid       在多个设备的情况下，来说明是否需要打印的设备uid,比如连接了3个打印设备，而你只想在某些地方打印
     * @param jobType    打印任务类型
     * @param printJobId 这个打印job的id,用来标识一次打印任务的，你可以存储这个id,用来查询这个打印是否完成，如果无需查询就不用传这个字段<br>
     *                   可以调用 {@link #getJobStatus(String)}获取到job当前的状态
     * @param pageSize   打印纸的纸张大小
     * @param printData  字节流打印内容
     * @return 开始执行打印的结果
     */
    @DefInt(9)
    Observable<Integer> print(
            @NonNull String puid,
            int jobType,
            @Nullable String printJobId,
            @Nullable Size pageSize,
            byte[] printData
    );

    /**
     * 注册打印设备状态的监听<br>
     * 请在适合的时间调用 {@link #unregisterDriverStatusListener(OnPrinterDriverStatusListener)}<br>
     *
     * @param listener 具体的打印设备状态通知
     */
    void registerDriverStatusListener(@NonNull OnPrinterDriverStatusListener listener);


    /**
     * 取消注册打印设备状态监听<br>
     *
     * @param listener 具体的打印设备状态通知
     */
    void unregisterDriverStatusListener(@NonNull OnPrinterDriverStatusListener listener);

    /**
     * 注册打印任务的监听，如果你对打印任务的过程很想监听，那么请你注册<br>
     * 请在适合的时间调用 {@link #unRegisterJobStatusListener(OnPrinterJobStatusListener)}<br>
     *
     * @param listener 打印Job状态的监听
     */
    void registerJobStatusListener(@NonNull OnPrinterJobStatusListener listener);

    /**
     * 取消注册对打印任务的监听<br>
     *
     * @param listener 打印Job状态的监听
     */
    void unRegisterJobStatusListener(@NonNull OnPrinterJobStatusListener listener);

}
