/*
 * Keeps one static PrinterInfoTool that maps a puid to a PrinterInfo holding vendor and product
 * IDs and serial line settings; setInfoTool must be called before getPrinterInfo, which otherwise
 * throws IllegalStateException.
 */
package com.sankuai.erp.core.utils;

/**
 * 打印机扩展信息工具类
 */
public class PrinterInfoUtils {

    /**
     * 打印机信息工具接口，根据puid查询打印机信息
     */
    public interface PrinterInfoTool {
        PrinterInfo getInfo(String puid);
    }

    /**
     * Replaced as a whole by setInfoTool, so a later call overwrites an earlier one.
     */
    private static PrinterInfoTool infoTool;

    public static void setInfoTool(PrinterInfoTool infoTool1) {
        infoTool = infoTool1;
    }

    /**
     * 打印机信息实体
     */
    public static class PrinterInfo {
        // 厂商id
        public int vendorId;
        // 产品Id
        public int productId;
        // 波特率
        public int baudRate;
        // 数据位
        public int dataBits;
        // 停止位
        public int stopBits;
        // 校验位
        public int parity;
    }

    public static void init() {

    }

    public static PrinterInfo getPrinterInfo(String puid) {
        // Copied to a local so the null check and the call use the same tool even if setInfoTool
        // runs in between.
        PrinterInfoTool tool = infoTool;
        if (tool == null) {
            throw new IllegalStateException("No PrinterInfoTool ！ You must onInit an PrinterInfoTool");
        }
        return tool.getInfo(puid);
    }
}
