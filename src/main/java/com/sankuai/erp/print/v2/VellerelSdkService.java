/*
 * Wraps the terminal's SDK printer and cash box in static, process-wide state. init logs the
 * process into the device service under the process name and creates the cash box. getDriverStatus
 * calls init lazily, reads the raw printer status and maps it through ErrorCode to a DriverStatus.
 * print queues steps on an SDK progress object and reports the outcome through a listener, and
 * release undoes the login. Most methods synchronize on the class so they do not interleave over
 * the shared fields.
 */
package com.sankuai.erp.print.v2;

import android.content.Context;
import android.os.Build;

import com.landicorp.android.eptapi.DeviceService;
import com.landicorp.android.eptapi.device.CashBox;
import com.landicorp.android.eptapi.device.Printer;
import com.landicorp.android.eptapi.exception.RequestException;
import com.sankuai.erp.core.bean.DriverStatus;
import com.sankuai.erp.core.bean.JobStatus;
import com.sankuai.erp.core.driver.AsyncTransmitter;
import com.sankuai.erp.core.utils.CollectionsUtil;
import com.sankuai.erp.core.utils.CommonUtils;
import com.sankuai.erp.core.utils.StringUtil;
import com.sankuai.erp.print.utils.PlatformUtils;
import com.sankuai.print.log.Logger;
import com.sankuai.print.log.LoggerFactory;

import java.util.List;

/**
 * Static wrapper around the Vellerel SDK printer and cash box. All state is shared per process and
 * guarded by the class lock.
 */
class VellerelSdkService {

    private static final Logger logger = LoggerFactory.getLogger("VellerelSdkService");

    /**
     * Set only after init has logged in and set up the cash box; cleared by release or by a failed
     * init.
     */
    private static boolean initialized = false;

    /**
     * Last raw status seen, so a status is logged only when it changes; starting at -1 makes the
     * first reading log unless the printer itself reports -1.
     */
    private static int lastStatus = -1;

    private static CashBox cashBox;

    /**
     * Process name used as the SDK device address for login, printer, cash box and print progress;
     * null until init reaches it.
     */
    private static String deviceAddress;

    private VellerelSdkService() {
    }

    /**
     * Turns a cash-box open failure code into a log message; any code without a case comes out as
     * "unknown error [code]".
     */
    private static String getOpenBoxErrorMessage(int code) {
        switch (code) {
            case 1:
                return "open error";
            case 137:
                return "device is aleady opened";
            case 141:
                return "device is not exist or disabled";
            default:
                return "unknown error [" + code + "]";
        }
    }

    /**
     * Unknown raw codes become ERROR_BINDER_ERROR in fromCode, which has no case here and falls
     * through to DISCONNECT, as do known codes such as ERROR_OVERHEAT or ERROR_LOWVOL. ERROR_BUSY
     * maps to OK, so a printer still working on an earlier job counts as available.
     */
    static DriverStatus toDriverStatus(int mStatus) {
        ErrorCode code = ErrorCode.fromCode(mStatus);
        switch (code) {
            case ERROR_NONE:
            case ERROR_BUSY:
                return DriverStatus.OK;
            case ERROR_PAPERJAM:
            case ERROR_CUTPOSITIONERR:
                return DriverStatus.CUT_ERROR;
            case ERROR_PENOFOUND:
            case ERROR_WORKON:
            case ERROR_LIFTHEAD:
                return DriverStatus.OFFLINE;
            case ERROR_PAPERENDING:
            case ERROR_PAPERENDED:
                return DriverStatus.MISS_PAPER;
            case ERROR_OPENBOX:
                return DriverStatus.OPEN_BOX;
        }
        return DriverStatus.DISCONNECT;
    }

    static synchronized void release() {
        // Closing happens only after a successful init, on a Vellerel model, with an address. The
        // flag is cleared first, so the next status poll logs in again.
        if (initialized && isVellerelModel() && !StringUtil.isEmpty(deviceAddress)) {
            initialized = false;
            com.landicorp.android.eptapi.device.Printer.closeDevice(deviceAddress);
            DeviceService.logout(deviceAddress);
        }
    }

    static synchronized Printer getPrinter() {
        return Printer.getInstance(deviceAddress);
    }

    static synchronized boolean isInitialized() {
        return initialized;
    }

    /**
     * Never throws: any failure in init, getPrinter or getStatus is logged and reported as
     * DISCONNECT, including the null-context exception from init. On a non-Vellerel model init
     * leaves the flag false, so it is tried again on each poll.
     */
    static synchronized DriverStatus getDriverStatus() {
        try {
            if (!initialized) {
                init();
            }
            Printer printer = getPrinter();
            int mStatus = printer.getStatus();
            if(VellerelSdkService.lastStatus != mStatus) {
                VellerelSdkService.lastStatus = mStatus;
                logger.info("getDriverStatus() -> printer mStatus: {}", mStatus);
            }

            return toDriverStatus(mStatus);
        } catch (Exception e) {
            logger.error("getDriverStatus() -> getDriverStatus: ", e);
        }
        return DriverStatus.DISCONNECT;
    }

    static synchronized void init() {
        if (initialized) {
            return;
        }

        Context context = AndroidEnvironment.getContext();

        if (context == null) throw new NullPointerException("VellerelSdkService:init() context is null ");

        // Non-Vellerel models return without setting the flag, so every call repeats this check.
        if (!isVellerelModel()) {
            logger.info("model is not vellerel");
            return;
        }

        try {
            deviceAddress = PlatformUtils.getProcessName(context);
            DeviceService.login(context, deviceAddress);
            cashBox = new CashBox(deviceAddress, "");

            CashBox.OnBoxOpenListener listener = new CashBox.OnBoxOpenListener() {
                //cashBox open成功
                @Override
                public void onOpenSuccess() {
                    logger.info("钱箱开启成功");
                }

                //cashBox open失败
                @Override
                public void onOpenFail(int errorCode) {
                    logger.info("钱箱开启失败" + getOpenBoxErrorMessage(errorCode));
                }

                @Override
                public void onCrash() {
                    logger.info("钱箱开启失败崩溃");
                }
            };
            cashBox.setOnBoxOpenListener(listener);

            // Reached only when login and cash-box setup both succeeded; an exception leaves the
            // flag false so the next call tries again.
            initialized = true;
        } catch (Exception e) {
            logger.error("vellerel open Cashbox : bind service fial ", e);
            initialized = false;
        }
    }

    static boolean isVellerelModel() {
        // Exact, null-safe match on the three model names. Any other model string is not treated
        // as Vellerel.
        return CommonUtils.isEqualNullSafe(Build.MODEL, "AECR C9")
                || CommonUtils.isEqualNullSafe(Build.MODEL, "AECR C5 PRO")
                || CommonUtils.isEqualNullSafe(Build.MODEL, "APOS A8");
    }

    //打开钱箱
    static synchronized void openBox() {
        try {
            // Uses the cash box that init creates, which is why VellerelService.openCashBox runs
            // init first. The open result arrives later through the listener set in init; only a
            // RequestException from the request itself is caught here.
            cashBox.open();//打开钱箱
        } catch (RequestException e) {
            logger.error("openBox()", e);
        }
    }

    static synchronized void print(List<Printer.Step> steps, final AsyncTransmitter.OnJobStatusListener listener) throws Exception {
        // An empty batch is failed at once and synchronously, before any SDK call.
        if (CollectionsUtil.isEmpty(steps)) {
            logger.info("steps is null");
            listener.onJobStatus(JobStatus.FAULT);
            return;
        }

        // doPrint does nothing; the work is carried by the steps added to this progress object
        // below.
        Printer.Progress progress = new Printer.Progress(deviceAddress) {
            @Override
            public void doPrint(Printer printer) {
            }

            @Override
            public void onFinish(int i) {
                // A zero finish code is success. Any other code is logged with the SDK's
                // description and reported as FAULT.
                if (i != 0) {
                    logger.info("打印失败：{}", Printer.getErrorDescription(i));
                    listener.onJobStatus(JobStatus.FAULT);
                } else {
                    listener.onJobStatus(JobStatus.DONE);
                }
            }

            //监听打印库崩溃
            @Override
            public void onCrash() {
                logger.info("联迪打印Crash");
                listener.onJobStatus(JobStatus.FAULT);
            }
        };

        for (Printer.Step step : steps) {
            progress.addStep(step);
        }
        // Returns as soon as the job is started. The result reaches the listener later through
        // onFinish or onCrash, so callers must wait for the callback, not the return.
        progress.start();
    }

    /**
     * 联迪打印错误码
     */
    enum ErrorCode {
        ERROR_NONE(0x000),
        ERROR_PAPERENDED(0x0f0),
        ERROR_OPENBOX(0x0b1),
        ERROR_HARDERR(0x0f2),
        ERROR_OVERHEAT(0x0f3),
        ERROR_BUFOVERFLOW(0x0f5),
        ERROR_LOWVOL(0x0e1),
        ERROR_PAPERENDING(0x0f4),
        ERROR_MOTORERR(0x0fb),
        ERROR_PENOFOUND(0x0fc),
        ERROR_PAPERJAM(0x0ee),
        ERROR_NOBM(0x0f6),
        ERROR_BUSY(0x0f7),
        ERROR_BMBLACK(0x0f8),
        ERROR_WORKON(0x0e6),
        ERROR_LIFTHEAD(0x0e0),
        ERROR_CUTPOSITIONERR(0x0e2),
        ERROR_LOWTEMP(0x0e3),
        ERROR_BINDER_ERROR(0xfffd),
        ERROR_BINDER_DEAD(0xfffe),
        ERROR_PRINT_CALLBACK(0xffff);

        int code;

        ErrorCode(int code) {
            this.code = code;
        }

        /**
         * Linear scan over the constants. A code matching none returns ERROR_BINDER_ERROR rather
         * than null, so toDriverStatus never switches on null.
         */
        private static ErrorCode fromCode(int code) {
            for (ErrorCode state : ErrorCode.values()) {
                if (state.code == code) {
                    return state;
                }
            }
            return ErrorCode.ERROR_BINDER_ERROR;
        }
    }

}
