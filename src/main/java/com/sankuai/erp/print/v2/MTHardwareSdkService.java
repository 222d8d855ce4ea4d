/*
 * Wraps the hardware-centre SDK for the built-in printer and turns its results into driver status,
 * job status, brand, serial number and paper width. The static flag `initialized` is shared by
 * every query. Each public query first calls ensureInitialized, which starts initSdk whenever the
 * flag is false, and then checks Build.MODEL with isSupportedModel. A failed check gives a fixed
 * fallback ("", -1, 0, null, false or DISCONNECT) instead of calling the SDK. The flag is set only
 * by the SDK init callback and cleared by release, so a later query after release starts
 * initialisation again.
 */
package com.sankuai.erp.print.v2;

import android.os.Build;

import com.sankuai.erp.core.bean.DriverBrand;
import com.sankuai.erp.core.bean.DriverHardWareInfo;
import com.sankuai.erp.core.bean.DriverStatus;
import com.sankuai.erp.core.bean.DriverType;
import com.sankuai.erp.core.bean.JobStatus;
import com.sankuai.erp.core.bean.PaperWidth;
import com.sankuai.erp.core.driver.AsyncTransmitter;
import com.sankuai.erp.core.exception.PrinterUnknownException;
import com.sankuai.erp.core.utils.CommonUtils;
import com.sankuai.hardware.mthwsrvmgrsdk.IPrintCallback;
import com.sankuai.hardware.mthwsrvmgrsdk.MTHardwareCenter;
import com.sankuai.print.log.Logger;
import com.sankuai.print.log.LoggerFactory;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 硬件服务SDK
 */
public class MTHardwareSdkService {

    private static final Logger logger = LoggerFactory.getLogger("MTService");
    /**
     * Set by the SDK init callback and cleared by release. It stays false until the SDK reports success.
     */
    private static AtomicBoolean initialized = new AtomicBoolean(false);

    /**
     * 状态映射、转换
     */
    private static DriverStatus toDriverStatus(int code) {
        MTS4Service.MTS4_STATUS status = MTS4Service.MTS4_STATUS.fromCode(code);
        switch (status) {
            case MSG_SUCCESS:
                return DriverStatus.OK;
            case MSG_NO_PINTER:
                return DriverStatus.NOT_EXIST;
            case MSG_FAILURE_CUTTER_ERROR:
                return DriverStatus.CUT_ERROR;
            case MSG_FAILURE_PAPER_OUT:
                return DriverStatus.MISS_PAPER;
            case MSG_FAILURE_BIN_OPENED:
                return DriverStatus.OPEN_BOX;
            case MSG_FAILURE_OVER_HEAT:
                // 过热状态可以恢复
                return DriverStatus.RECOVERABLE_ERROR;
            default:
                return DriverStatus.DISCONNECT;
        }
    }

    /**
     * 状态映射、转换
     */
    private static JobStatus toJobStatus(int code) {
        MTS4Service.MTS4_STATUS status = MTS4Service.MTS4_STATUS.fromCode(code);
        switch (status) {
            case MSG_SUCCESS:
                return JobStatus.DONE;
            case MSG_NO_PINTER:
            case MSG_FAILURE_DISCONNECTION:
                return JobStatus.PRINTER_NOT_EXIST;
            case MSG_FAILURE_CUTTER_ERROR:
                return JobStatus.CUT_ERROR;
            case MSG_FAILURE_PAPER_OUT:
                return JobStatus.MISS_PAPER;
            case MSG_FAILURE_BIN_OPENED:
                return JobStatus.OPEN_BOX;
            case MSG_FAILURE_RETRY_TIMEOUT:
                return JobStatus.TIMEOUT;
            default:
                return JobStatus.FAULT;
        }
    }

    /**
     * The flag is cleared before the SDK is released, so the next ensureInitialized call runs
     * initSdk again.
     */
    static synchronized void release() {
        initialized.set(false);
        MTHardwareCenter.getInstance().release();
    }

    static String getDriverPrefix() {
        return DriverType.MTServiceDriver.getPrefix();
    }

    /**
     * 硬件服务，根据不同内置设备，支持不同的驱动品牌
     */
    static String getBrand() {
        // 内置打印机信息获取
        if (!ensureInitialized()) {
            return "";
        }

        if (!isSupportedModel()) {
            logger.info("Acme硬件服务不支持该打印机");
            return "";
        }

        return CommonUtils.isEqualNullSafe(Build.MODEL, "MT-S4_Mini") ?
                DriverBrand.MTS4SMini.getBrand() : DriverBrand.MTL4.getBrand();
    }

    static DriverStatus getPrinterStatus() {
        if (!ensureInitialized()) {
            return DriverStatus.DISCONNECT;
        }

        if (!(isSupportedModel() && isPrinterConnected())) {
            logger.info("打印机连接状态异常");
            return DriverStatus.DISCONNECT;
        }

        return toDriverStatus(MTHardwareCenter.getInstance().getStatus());
    }

    /**
     * Returns null, not an empty object, when the SDK is not ready or the printer is off. getBrand
     * and getModelVersion each repeat the initialisation and model checks.
     */
    static DriverHardWareInfo getHardWareInfo() {
        if (!ensureInitialized()) {
            return null;
        }

        if (!(isSupportedModel() && isPrinterConnected())) {
            logger.info("打印机连接状态异常");
            return null;
        }

        final String brandName = getBrand();
        final String modelVersion = getModelVersion();

        DriverHardWareInfo hardWareInfo = new DriverHardWareInfo();
        hardWareInfo.setBrandName(brandName == null ? "" : brandName);
        hardWareInfo.setPuid(getDriverPrefix());
        hardWareInfo.setModelVersion(modelVersion == null ? "" : modelVersion);

        return hardWareInfo;
    }

    /**
     * The model version is the SDK serial number. It is empty when the SDK is not ready or the
     * model is unsupported.
     */
    static String getModelVersion() {
        if (!ensureInitialized()) {
            return "";
        }

        if (!isSupportedModel()) {
            logger.info("Acme硬件服务不支持该打印机");
            return "";
        }

        return MTHardwareCenter.getInstance().getSerialNumber();
    }

    /**
     * -1 marks "SDK not ready or model unsupported". Otherwise the raw SDK status code is
     * returned, and getPaperWidth reads it as a paper type.
     */
    static int getPaperType() {
        // 分别获取连接打印机的相关参数
        if (!ensureInitialized()) {
            return -1;
        }

        if (!isSupportedModel()) {
            logger.info("Acme硬件服务不支持该打印机");
            return -1;
        }

        return MTHardwareCenter.getInstance().getStatusCode();
    }

    /**
     * 0 is both the failure value and a possible SDK index, so callers cannot tell them apart.
     */
    static int getPrinterCode() {
        // 分别获取连接打印机的相关参数
        if (!ensureInitialized()) {
            return 0;
        }

        if (!isSupportedModel()) {
            logger.info("Acme硬件服务不支持该打印机");
            return 0;
        }

        return MTHardwareCenter.getInstance().getIndex();
    }

    /**
     * Unknown (0), failure (-1) and type 1 all give 58 mm, and every other code gives 80 mm. For
     * example, a code of 2 returns the 80 mm value.
     */
    static Integer getPaperWidth() {
        int status = getPaperType();

        switch (status) {
            case 0:
            case -1:
                logger.info("内置打印纸类型未知或硬件服务方法执行失败");
                return PaperWidth.WIDTH_58MM.getValue();
            case 1:
                return PaperWidth.WIDTH_58MM.getValue();
            default:
                return PaperWidth.WIDTH_80MM.getValue();
        }
    }

    /**
     * Synchronized with ensureInitialized and release, so an init call and a release cannot
     * interleave.
     */
    static synchronized void initSdk() {
        logger.info("初始化Acme硬件服务SDK");

        MTHardwareCenter.getInstance().init(
                AndroidEnvironment.getContext(),
                new MTHardwareCenter.OnHSInitCallback() {
                    @Override
                    public void onResult(boolean result) {
                        logger.info("Acme硬件服务SDK初始化" + (result ? "成功" : "失败"));
                        // 记录初始化结果
                        initialized.set(result);
                    }
                });
    }

    /**
     * Returns false for an uninitialised SDK or an unsupported model before asking the SDK whether
     * the printer is enabled.
     */
    static boolean isPrinterConnected() {
        if (!ensureInitialized()) {
            return false;
        }

        if (!isSupportedModel()) {
            logger.info("Acme硬件服务不支持该打印机");
            return false;
        }

        return MTHardwareCenter.getInstance().isEnabled();
    }

    /**
     * The result is read again right after initSdk. If the init callback has not run by then, this
     * call returns false and a later call triggers another init.
     */
    static synchronized boolean ensureInitialized() {
        if (!initialized.get()) {
            logger.info("硬件服务未完成初始化");
            initSdk();
        }

        return initialized.get();
    }

    /**
     * 打印机状态
     */
    interface OnPrinterStatusListener {
        void onPrinterStatus(DriverStatus status);
    }

    /**
     * Synchronized, so only one job is handed to the SDK at a time. When the SDK is not ready or
     * the model is unsupported, the method returns without calling the listener. Exceptions thrown
     * while submitting are wrapped in PrinterUnknownException.
     */
    static synchronized void print(byte[] data, final AsyncTransmitter.OnJobStatusListener listener) throws Exception {
        try {
            if (!ensureInitialized()) {
                return;
            }

            if (!isSupportedModel()) {
                logger.info("Acme硬件服务不支持该打印机");
                return;
            }

            MTHardwareCenter.getInstance().print(data, new IPrintCallback.Stub() {

                @Override
                public void onFailure(int code, String msg) {
                    logger.error("print.onFailure() -> code: {}, msg: {}", code, msg);
                    // The failure code is mapped through toJobStatus, so a disconnection reports
                    // PRINTER_NOT_EXIST and an unknown code reports FAULT.
                    listener.onJobStatus(toJobStatus(code));
                }

                @Override
                public void onSuccess() {
                    JobStatus status = JobStatus.DONE;
                    listener.onJobStatus(status);
                    logger.info("print.onSuccess() -> {}", status);
                }
            });
        } catch (Exception e) {
            throw new PrinterUnknownException(e);
        }
    }

    private MTHardwareSdkService() {
    }

    /**
     * Exact, null-safe comparison, so a null or differently spelled Build.MODEL counts as
     * unsupported.
     */
    static boolean isSupportedModel() {
        return CommonUtils.isEqualNullSafe(Build.MODEL, "MT-S4_Mini")
                || CommonUtils.isEqualNullSafe(Build.MODEL, "MT-L4");
    }

    enum MT_STATUS {
        /**
         * 正常
         */
        MSG_SUCCESS(0, "成功"),
        /**
         * 电源异常
         */
        MSG_POWER_ERROR(-1, "电源错误"),
        /**
         * 打印机不存在
         */
        MSG_NO_PINTER(-2, "打印机不存在"),
        /**
         * 打印机未连接
         */
        MSG_FAILURE_DISCONNECTION(-3, "打印机未连接"),
        /**
         * 升级固件中
         */
        MSG_FAILURE_UPDATING(-4, "正在升级打印机"),
        /**
         * 切刀异常
         */
        MSG_FAILURE_CUTTER_ERROR(-5, "切刀错误"),
        /**
         * 仓盖异常
         */
        MSG_FAILURE_BIN_OPENED(-6, "仓盖已打开"),
        /**
         * 缺纸
         */
        MSG_FAILURE_PAPER_OUT(-7, "缺纸"),
        /**
         * 打印机过热
         */
        MSG_FAILURE_OVER_HEAT(-8, "过热"),
        /**
         * 已重试，但未成功，处理重试超时，报错
         */
        MSG_FAILURE_RETRY_TIMEOUT(-9, "重试超时，错误未知"),
        /**
         * 发送打印直接异常
         */
        MSG_FAILURE_EXCEPTION(-10, "打印异常，错误未知");

        int code;
        String message;

        MT_STATUS(int code, String message) {
            this.code = code;
            this.message = message;
        }

        /**
         * Linear search over the constants. A code with no match, such as -11, returns
         * MSG_FAILURE_RETRY_TIMEOUT.
         */
        static MT_STATUS fromCode(int code) {
            for (MT_STATUS status : values()) {
                if (status.code == code) {
                    return status;
                }
            }

            return MSG_FAILURE_RETRY_TIMEOUT;
        }
    }
}
