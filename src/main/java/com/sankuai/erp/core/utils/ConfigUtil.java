/*
 * Resolves per-driver print settings from a DriverConfigWrapper, falling back to the global
 * Environment.CONFIG whenever the wrapper or the config it holds is null. The start and end
 * print-code getters also fall back when the print-code status is UN_KNOW or the format is empty.
 * The boolean getters have their own defaults, on for PreventThrow and off for driver draw mode.
 */
package com.sankuai.erp.core.utils;

import com.sankuai.erp.core.Environment;
import com.sankuai.erp.core.bean.DriverConfig;
import com.sankuai.erp.core.bean.DriverConfigItemStatus;
import com.sankuai.erp.core.bean.DriverConfigWrapper;

/**
 * 驱动配置读取工具类
 */
public final class ConfigUtil {

    /**
     * 获取自定义结束打印码格式
     */
    public static String getEndPrintCode(DriverConfigWrapper driverConfigWrapper) {
        final String printCode;
        if (driverConfigWrapper == null) {
            printCode = Environment.CONFIG.getEndPrintCodeFormat();
        } else {
            DriverConfig config = driverConfigWrapper.get();
            if (config == null) {
                printCode = Environment.CONFIG.getEndPrintCodeFormat();
            } else {
                final String codeFormat = config.getEndPrintCodeFormat();
                // Only UN_KNOW forces the global format; any other status, null included, still
                // returns a non-empty driver format, because whether codes print at all is decided
                // separately by isPrintCodeEnabled. getStartPrintCode applies the same rule to the
                // start format.
                if (config.getPrintCodeStatus() == DriverConfigItemStatus.UN_KNOW
                        || StringUtil.isEmpty(codeFormat)) {
                    printCode = Environment.CONFIG.getEndPrintCodeFormat();
                } else {
                    printCode = codeFormat;
                }
            }
        }
        return printCode;
    }

    /**
     * 获取自定义开始打印码格式
     */
    public static String getStartPrintCode(DriverConfigWrapper driverConfigWrapper) {
        final String printCode;
        if (driverConfigWrapper == null) {
            printCode = Environment.CONFIG.getStartPrintCodeFormat();
        } else {
            DriverConfig config = driverConfigWrapper.get();
            if (config == null) {
                printCode = Environment.CONFIG.getStartPrintCodeFormat();
            } else {
                final String codeFormat = config.getStartPrintCodeFormat();
                if (config.getPrintCodeStatus() == DriverConfigItemStatus.UN_KNOW
                        || StringUtil.isEmpty(codeFormat)) {
                    printCode = Environment.CONFIG.getStartPrintCodeFormat();
                } else {
                    printCode = codeFormat;
                }
            }
        }
        return printCode;
    }

    /**
     * 是否开启 PreventThrow 功能，未配置时默认开启
     */
    public static boolean isPreventThrowEnabled(DriverConfigWrapper driverConfigWrapper) {
        final boolean enable;
        if (driverConfigWrapper == null) {
            // With no wrapper or config the feature defaults on, unlike isWinDriverDrawMode, which
            // defaults off.
            enable = true;
        } else {
            DriverConfig config = driverConfigWrapper.get();
            if (config == null) {
                enable = true;
            } else {
                enable = config.isEnablePreventThrow();
            }
        }
        return enable;
    }

    /**
     * 打印码是否开启
     */
    public static boolean isPrintCodeEnabled(DriverConfigWrapper driverConfigWrapper) {
        if (driverConfigWrapper == null) {
            return Environment.CONFIG.isPrintCode();
        } else {
            DriverConfig config = driverConfigWrapper.get();
            // A null status is checked first so it also defers to the global flag instead of
            // falling into the comparisons below.
            if (config == null || config.getPrintCodeStatus() == null) {
                return Environment.CONFIG.isPrintCode();
            } else {
                // UN_KNOW defers to the global flag; any other status enables print codes only
                // when it is ENABLE, so every remaining status means off.
                return (config.getPrintCodeStatus() == DriverConfigItemStatus.UN_KNOW) ? Environment.CONFIG.isPrintCode()
                        : (config.getPrintCodeStatus() == DriverConfigItemStatus.ENABLE);
            }
        }
    }

    /**
     * 是否开启打印机驱动绘图模式
     * 现在仅仅指代windows打印机
     */
    public static boolean isWinDriverDrawMode(DriverConfigWrapper driverConfigWrapper) {
        // driverConfigWrapper 为空时 默认不会开启打印机驱动绘图模式
        if (driverConfigWrapper == null) {
            return false;
        }

        DriverConfig config = driverConfigWrapper.get();
        if (config == null) {
            return false;
        }

        // The driver's own setting is returned as is; this flag has no global fallback.
        return config.isOpenWinDriverDrawMode();
    }

}
