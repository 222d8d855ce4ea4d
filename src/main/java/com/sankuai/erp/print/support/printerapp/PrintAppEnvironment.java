/*
 * Runs the printing SDK environment and, while printAppMode is true, supplies the print-app
 * versions of the cash box, driver factory and driver manager instead of the base ones.
 * initEnvironment runs the base init, then stores the mode and initialises PrintAppManager only in
 * app mode. init(Context) initialises the manager without checking the mode. onDestroy tears the
 * manager down only in app mode.
 */
package com.sankuai.erp.print.support.printerapp;

import android.content.Context;

import androidx.annotation.NonNull;

import com.sankuai.erp.core.CashBox;
import com.sankuai.erp.core.DriverFactory;
import com.sankuai.erp.core.DriverManager;
import com.sankuai.erp.core.bean.PrinterConfig;
import com.sankuai.erp.peripheral.monitor.ReporterChannel;
import com.sankuai.erp.print.v2.AndroidEnvironment;
import com.sankuai.print.log.impl.DiskLogConfig;

/**
 * 打印SDK运行环境 & 打印APP运行模式
 */
public class PrintAppEnvironment extends AndroidEnvironment {
    private PrintAppEnvironment() {
    }

    public static volatile PrintAppEnvironment INSTANCE = new PrintAppEnvironment();

    /**
     * A static flag shared by every instance. It starts true, so the getters return the print-app
     * components until initEnvironment sets it otherwise.
     */
    private static boolean printAppMode = true;

    @Override
    public void init(Context context) {
        super.init(context);
        // Initialises the app manager whatever the mode flag says, unlike initEnvironment.
        PrintAppManager.getInstance().init();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (printAppMode) {
            PrintAppManager.getInstance().destroy();
        }
    }

    @Override
    protected CashBox.ICashBox getCashBox() {
        if (printAppMode) {
            return PrintAppAndroidCashBox.INSTANCE;
        }
        return super.getCashBox();
    }

    @Override
    protected DriverFactory.IDriverFactory getDriverFactory() {
        if (printAppMode) {
            return PrintAppDriverFactory.INSTANCE;
        }
        return super.getDriverFactory();
    }

    @Override
    protected DriverManager.IDriverManager getDriverManager() {
        if (printAppMode) {
            return PrintAppDriverManager.INSTANCE2;
        }
        return super.getDriverManager();
    }

    @Override
    public void init(@NonNull Context context, @NonNull PrinterConfig config, @NonNull DiskLogConfig diskLogConfig) {
        // The three-argument init always turns on app mode.
        initWithConfig(context, config, diskLogConfig, true);
    }

    public void initWithConfig(@NonNull Context context, @NonNull PrinterConfig printerConfig,
                               @NonNull DiskLogConfig diskLogConfig, boolean useAppMode) {
        // Passes no reporter channel.
        initEnvironment(context, printerConfig, diskLogConfig, null, useAppMode);
    }

    public void initWithDefaultConfig(Context context, boolean useAppMode) {
        initWithConfig(context, new PrinterConfig.Builder().build(), new DiskLogConfig.Builder().build(), useAppMode);
    }

    public void initEnvironment(@NonNull Context context, @NonNull PrinterConfig printerConfig,
                                @NonNull DiskLogConfig diskLogConfig, @NonNull ReporterChannel channel, boolean
                                        useAppMode) {
        super.init(context, printerConfig, diskLogConfig, channel);
        // The flag is set only after the base init returns, so until then the getters answer with
        // the previous value.
        printAppMode = useAppMode;
        if (useAppMode) {
            PrintAppManager.getInstance().init();
        }
    }
}
