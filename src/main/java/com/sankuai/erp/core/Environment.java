/*
 * Abstract base that a platform subclasses to hand the SDK its implementations of driver, network,
 * image, storage, measuring and device services, plus onInit and onDestroy hooks. It also keeps
 * static state shared by every instance: a string property map, the SDK version, platform name,
 * reporter channel and the PrinterConfig in CONFIG. The static setters write straight into CONFIG.
 * Most of them return silently when CONFIG is null, but the image and typeface mapping methods
 * dereference it directly, so CONFIG must be set before they or destroy run.
 */
package com.sankuai.erp.core;

import com.sankuai.erp.core.bean.LocalImageMapping;
import com.sankuai.erp.core.bean.PrinterConfig;
import com.sankuai.erp.core.bean.ReceiptTransform;
import com.sankuai.erp.core.bean.TypefaceMapping;
import com.sankuai.erp.core.net.ICMP;
import com.sankuai.erp.core.net.NetworkUtil;
import com.sankuai.erp.core.parser.BitmapFactory;
import com.sankuai.erp.core.parser.calculate.MeasureToolFactory;
import com.sankuai.erp.core.parser.generator.BitmapDataConverter;
import com.sankuai.erp.core.utils.CollectionsUtil;
import com.sankuai.erp.core.utils.DBUtils;
import com.sankuai.erp.core.utils.ImageUtils;
import com.sankuai.erp.core.utils.KeepThis;
import com.sankuai.erp.core.utils.PrinterInfoUtils;
import com.sankuai.erp.peripheral.monitor.ReporterChannel;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * sdk的环境类，程序的入口以及基础
 */

@KeepThis
public abstract class Environment {

    /**
     * Plain HashMap: an unknown key gives null from getProperties, and null keys and values are
     * accepted.
     */
    private static Map<String, String> propertiesMap = new HashMap<String, String>();

    protected static String sPlatformName;

    public static String SDK_VERSION;

    public static ReporterChannel REPORTER_CHANNEL;

    // 配置项
    public static PrinterConfig CONFIG;

    /**
     * Platform hooks, each supplying one service implementation.
     */
    protected abstract DriverFactory.IDriverFactory getDriverFactory();

    protected abstract DriverManager.IDriverManager getDriverManager();

    protected abstract NetworkUtil.NetworkTool getNetworkTool();

    protected abstract ImageUtils.ImageTool getImageTool();

    protected abstract BitmapFactory.IFactory getBitmapFactory();

    protected abstract DBUtils.DBTool getDBTool();

    protected abstract MeasureToolFactory.ITextMeasurerFactory getMeasureFactory();

    protected abstract NsdManager.INsdManager getNsdManager();

    protected abstract ICMP getICMP();

    protected abstract PrinterService.IPrinterService getPrinterService();

    protected abstract CashBox.ICashBox getCashBox();// 电子钱箱

    protected abstract PrinterInfoUtils.PrinterInfoTool getPrinterInfoTool();

    protected abstract SearchCenter.ISearchCenter getSearchCenter();

    /**
     * The converter is requested per ReceiptTransform, so the subclass can return a different
     * converter for each transform.
     */
    protected abstract BitmapDataConverter getBitmapDataConverter(ReceiptTransform receiptTransform);

    protected abstract void onInit();

    protected abstract void onDestroy();

    /**
     * Empties the shared local image list before the subclass hook runs. Because
     * clearLocalImageMapping reads CONFIG without a null check, destroy throws
     * NullPointerException when CONFIG is null.
     */
    public void destroy() {
        clearLocalImageMapping();
        onDestroy();
    }

    public static String getProperties(String key) {
        return propertiesMap.get(key);
    }

    public static void putProperties(String key, String value) {
        propertiesMap.put(key, value);
    }

    public static String getSdkVersion() {
        return SDK_VERSION;
    }

    public static PrinterConfig getConfig() {
        return CONFIG;
    }

    public static String getPlatform() {
        return sPlatformName;
    }

    /**
     * An empty list is ignored rather than clearing the current mappings; use
     * clearLocalImageMapping to empty them.
     */
    public static void setLocalImageMapping(List<LocalImageMapping> localImageMappings) {
        if (CollectionsUtil.isEmpty(localImageMappings)) {
            return;
        }
        CONFIG.setLocalImageMappings(localImageMappings);
    }

    /**
     * Empties the list CONFIG hands back in place instead of replacing it, so any holder of that
     * same list sees it emptied as well.
     */
    public static void clearLocalImageMapping() {
        List<LocalImageMapping> localImageMappings = CONFIG.getLocalImageMappings();
        if (localImageMappings != null) {
            localImageMappings.clear();
        }
    }

    /**
     * Wraps the input in a new LinkedList, so later changes to the caller's list don't reach
     * CONFIG.
     */
    public static void setTypefaceMappings(List<TypefaceMapping> mappings) {
        if (CollectionsUtil.isEmpty(mappings)) {
            return;
        }
        CONFIG.setTypefaceMappings(new LinkedList<>(mappings));
    }

    /**
     * Unlike clearLocalImageMapping, this sets the mappings to null rather than emptying a list.
     */
    public static void clearTypefaceMappings() {
        CONFIG.setTypefaceMappings(null);
    }

    /**
     * The argument order is reversed relative to the setters: formatAfter becomes the end format
     * and formatBefore the start format.
     */
    public static void setPrintCodeFormat(String formatAfter, String formatBefore) {
        if (CONFIG == null) {
            return;
        }
        CONFIG.setEndPrintCodeFormat(formatAfter);
        CONFIG.setStartPrintCodeFormat(formatBefore);
    }

    /**
     * This and each flag setter below do nothing while CONFIG is null, so a value set before
     * CONFIG exists is lost rather than kept for later.
     */
    public static void setPrintCode(boolean printCode) {
        if (CONFIG == null) {
            return;
        }
        CONFIG.setPrintCode(printCode);
    }

    public static void setOpenUsbStandardFlowControl(boolean openUsbStandardFlowControl) {
        if (CONFIG == null) {
            return;
        }
        CONFIG.setEnableUsbStandardFlowControl(openUsbStandardFlowControl);
    }

    public static void setEnableVellerelSdkPrint(boolean enableVellerelSdkPrint) {
        if (CONFIG == null) {
            return;
        }
        CONFIG.setEnableVellerelSdkPrint(enableVellerelSdkPrint);
    }

    public static void setEnableCentermServicePrint(boolean enableCentermServicePrint) {
        if (CONFIG == null) {
            return;
        }
        CONFIG.setEnableCentermServicePrint(enableCentermServicePrint);
    }

    public static void setEnableWinDriverOpenBox(boolean isEnableWinDriverOpenBox) {
        if (CONFIG == null) {
            return;
        }
        CONFIG.setEnableWinDriverOpenBox(isEnableWinDriverOpenBox);
    }

    public static void setEnableUsbRetryTransmit(boolean enableUsbRetryTransmit) {
        if (CONFIG == null) {
            return;
        }
        CONFIG.setEnableUsbRetryTransmit(enableUsbRetryTransmit);
    }

    public static void setOffline(boolean offLine) {
        if (CONFIG == null) {
            return;
        }
        CONFIG.setOffLine(offLine);
    }

    public static void setEnableWinDriverBoldStroke(boolean enableWinDriverBoldStroke) {
        if (CONFIG == null) {
            return;
        }
        CONFIG.setEnableWinDriverBoldStroke(enableWinDriverBoldStroke);
    }

}
