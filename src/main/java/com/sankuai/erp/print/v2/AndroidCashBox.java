/*
 * Opens the cash drawer attached to the POS device, choosing a device-specific method from
 * Build.MODEL. openCashBox tests model families in a fixed order and uses the first that matches.
 * The methods are a vendor SDK, a broadcast intent, root shell writes that pulse a sysfs control
 * file, or helper utilities. Several pulses run on ExecutorPool so their 500 ms hold does not
 * block the caller. After any non-null model, the open is reported to PrinterMonitorReporter. The
 * static block initializes the drawer SDK on matching devices when the class loads, before the
 * shared instance can be used.
 */
package com.sankuai.erp.print.v2;

import android.content.Intent;
import android.os.Build;

import com.sankuai.erp.core.CashBox;
import com.sankuai.erp.core.Driver;
import com.sankuai.erp.core.ExecutorPool;
import com.sankuai.erp.core.SafeRunnable;
import com.sankuai.erp.core.monitor.PrinterMonitorReporter;
import com.sankuai.erp.core.utils.CommonUtils;
import com.sankuai.erp.print.utils.PlatformUtils;
import com.sankuai.erp.print.utils.RootCmdUtils;
import com.sankuai.erp.print.utils.ZQOpenBoxUtil;
import com.sankuai.mtcashboxsdk.MTCashboxSdkHelper;
import com.sankuai.print.log.Logger;
import com.sankuai.print.log.LoggerFactory;
import com.telpo.tps550.api.moneybox.MoneyBox;

public class AndroidCashBox implements CashBox.ICashBox {
    /**
     * Shared instance; the constructor is protected, so only this package or subclasses can create
     * others.
     */
    static final AndroidCashBox instance = new AndroidCashBox();
    private static final Logger logger = LoggerFactory.getLogger("AndroidCashBox");

    static {
        // Runs once per class load and only on models matching isMtDevice, the same check that
        // routes openCashBox to the SDK.
        if (PlatformUtils.isMtDevice(Build.MODEL)) {
            // 钱箱SDK初始化
            MTCashboxSdkHelper.init();
        }
    }

    /**
     * Asks the system to open the drawer by broadcasting an intent with cashbox_open set to true;
     * without a context no broadcast is possible, so it only logs.
     */
    private void openHaoShunCashBox2() {
        if (AndroidEnvironment.getContext() == null) {
            logger.error("openHaoShunCashBox CONTEXT is null");
            return;
        }

        try {
            Intent intent = new Intent("android.intent.action.CASHBOX");
            intent.putExtra("cashbox_open", true);
            AndroidEnvironment.getContext().sendBroadcast(intent);
        } catch (Exception e) {
            logger.errorWithCause("openHaoShunCashBox()->sendBroadcast", e);
        }
    }

    /**
     * Tries both a broadcast and a root shell pulse: writes 0, waits 500 ms on the calling thread,
     * then writes 1 to the sysfs file. The pulse still runs if the broadcast throws, but not when
     * the context is null.
     */
    private void openPosDrawer() {
        if (AndroidEnvironment.getContext() == null) {
            logger.error("openPosDrawer CONTEXT is null");
            return;
        }
        try {
            Intent intent = new Intent();
            intent.setAction("android.intent.money_test.action");
            AndroidEnvironment.getContext().sendBroadcast(intent);
        } catch (Exception e) {
            logger.errorWithCause("openSaoBaoDrawer()->sendBroadcast", e);
        }
        RootCmdUtils.runCommand("echo 0 > /sys/devices/platform/att_test/test");
        CommonUtils.quietSleep(500L);
        RootCmdUtils.runCommand("echo 1 > /sys/devices/platform/att_test/test");
    }

    @Override
    public boolean supportsDriver(Driver driver) {
        // Uses the driver's canOpenCash flag when a config exists; a null driver or config counts
        // as supported.
        if (driver != null && driver.getDriverConfig() != null) {
            return driver.getDriverConfig().getCanOpenCash();
        }
        return true;
    }

    @Override
    public void openCashBox() {
        String model = Build.MODEL;
        // A null model ends the call without opening anything or reporting.
        if (model == null) {
            return;
        }
        // Order matters: a model matching several checks uses the first. The drawer-pulse branch
        // is also taken for any later model whenever PlatformUtils.isCashBoxConnected is true, so
        // the branches after it run only when that is false.
        if (PlatformUtils.isMtDevice(model)) {// MT系列
            openMtCashBox();
        } else if (PlatformUtils.isTpsModel(model)) {// 天波
            openTelpoCashBox();
        } else if (PlatformUtils.isKnownPosModel(model)) {
            openSunmiCashBox();
        } else if (PlatformUtils.isS12Series(model) || PlatformUtils.isCashBoxConnected()) {  // S12
            openPosDrawer();
        } else if (PlatformUtils.isZqA8056Model(model)) {
            openZQCashBox();
        } else if (PlatformUtils.isAecrDevice(model)) {//联迪
            openVellerelCashBox();
        } else if (PlatformUtils.isDeliDevice(model)) {//得力
            openGpioCashBox();
        } else if (PlatformUtils.isHs3203Model(model)) { // 皓顺
            openHaoShunCashBox2();
        }
        // Reported for every non-null model, including one that matched no branch and opened
        // nothing.
        PrinterMonitorReporter.getInstance().reportMoneyboxOpenByPos(Build.BRAND, model);
    }

    protected AndroidCashBox() {
    }

    private void openGpioCashBox() {
        // The 1-then-0 write is a 500 ms pulse through root shell, run on a pool thread so
        // openCashBox returns at once.
        ExecutorPool.execute(new SafeRunnable() {
            @Override
            public void doRun() {
                RootCmdUtils.runCommand("echo 1 > /sys/class/neostra_gpioctl/dev/gpioctl \n");
                CommonUtils.quietSleep(500L);
                RootCmdUtils.runCommand("echo 0 > /sys/class/neostra_gpioctl/dev/gpioctl \n");
            }
        });
    }

    private void openVellerelCashBox() {
        VellerelService.openCashBox();
    }

    private void openMtCashBox() {
        MTCashboxSdkHelper.openCashBox();
    }

    private void openSunmiCashBox() {
        SunmiService.openCashBox4();
    }

    private void openTelpoCashBox() {
        // Open, hold 500 ms, close, on a pool thread so the caller is not blocked for the hold.
        ExecutorPool.execute(new SafeRunnable() {
            @Override
            public void doRun() {
                MoneyBox.open();
                CommonUtils.quietSleep(500L);
                MoneyBox.close();
            }
        });
    }

    private void openZQCashBox() {
        // Runs the GPIO pulse off the calling thread, like the other pooled openers.
        ExecutorPool.execute(new SafeRunnable() {
            @Override
            public void doRun() {
                ZQOpenBoxUtil.pulseGpio29();
            }
        });
    }
}
