/*
 * Reads printer settings from the "ro.mt.printer." system properties through
 * PlatformUtils.getSystemProperty: the brand, the paper width, whether the printer uses TSPL, and
 * whether a service class is configured. Each read passes "" as the default, and an empty value
 * leads to a fallback: "MTDP" for the brand, 58mm for the paper width, and false for both checks.
 */
package com.sankuai.erp.print.utils;

import com.sankuai.erp.core.bean.PaperWidth;
import com.sankuai.erp.core.utils.CommonUtils;
import com.sankuai.erp.core.utils.StringUtil;

public class MtPosConfigUtils {
    private static final String KEY_SERVICE_CLASS = "ro.mt.printer.serviceclass";
    private static final String KEY_BRAND = "ro.mt.printer.brand";
    private static final String KEY_TYPE = "ro.mt.printer.type";
    private static final String KEY_PAPER_WIDTH = "ro.mt.printer.paperwidth";

    private static final String DEVICE_SERVICE_CLASS_NAME = "com.centerm.mtsdk.deviceservice.DeviceService";

    private static final String DEFAULT_BRAND = "MTDP";

    private static final String PROTOCOL_ESC = "esc";
    private static final String PROTOCOL_TSPL = "tspl";

    private static final String LABEL_58MM = "58mm";
    private static final String LABEL_80MM = "80mm";
    private static final String LABEL_76MM = "76mm";
    private static final String LABEL_40X30 = "40*30";
    private static final String LABEL_50X30 = "50*30";
    private static final String LABEL_50X40 = "50*40";
    private static final String LABEL_80X50 = "80*50";
    private static final String LABEL_60X40 = "60*40";
    private static final String LABEL_40X60 = "40*60";

    public static String getBrand() {
        String brand = PlatformUtils.getSystemProperty(KEY_BRAND, "");
        // An empty value is replaced by DEFAULT_BRAND, so an unset brand yields "MTDP".
        if (CommonUtils.isEqualNullSafe(brand, "")) {
            brand = DEFAULT_BRAND;
        }
        return brand;
    }

    public static int getPaperWidth() {
        String width = PlatformUtils.getSystemProperty(KEY_PAPER_WIDTH, "");
        // Matches the exact property text: "80mm" gives WIDTH_80MM, "80*50" gives TSPL_WIDTH_80MM,
        // and the label sizes "40*30" and "50*30" use the plain 40mm and 50mm widths.
        switch (width) {
            case LABEL_58MM:
                return PaperWidth.WIDTH_58MM.getValue();
            case LABEL_80MM:
                return PaperWidth.WIDTH_80MM.getValue();
            case LABEL_40X30:
                return PaperWidth.WIDTH_40MM.getValue();
            case LABEL_50X30:
                return PaperWidth.WIDTH_50MM.getValue();
            case LABEL_76MM:
                return PaperWidth.WIDTH_76MM.getValue();
            case LABEL_50X40:
                return PaperWidth.WIDTH_50_40MM.getValue();
            case LABEL_80X50:
                return PaperWidth.TSPL_WIDTH_80MM.getValue();
            case LABEL_60X40:
                return PaperWidth.TSPL_WIDTH_40MM_60MM.getValue();
            case LABEL_40X60:
                return PaperWidth.TSPL_WIDTH_60MM_40MM.getValue();
            // Any other text, including "" and differently cased values such as "80MM", falls back
            // to 58mm.
            default:
                return PaperWidth.WIDTH_58MM.getValue();
        }
    }

    public static boolean isTsplPrinter() {
        String type = PlatformUtils.getSystemProperty(KEY_TYPE, "");
        // True only for the exact lowercase value "tspl"; "TSPL" or "esc" give false.
        return CommonUtils.isEqualNullSafe(type, PROTOCOL_TSPL);
    }

    public static boolean hasServiceClass() {
        String serviceClassName = PlatformUtils.getSystemProperty(KEY_SERVICE_CLASS, "");
        // Only checks that some class name is set; any non-empty value gives true.
        return StringUtil.isNotEmpty(serviceClassName);
    }
}
