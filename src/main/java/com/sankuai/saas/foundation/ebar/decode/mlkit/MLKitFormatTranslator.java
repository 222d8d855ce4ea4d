package com.sankuai.saas.foundation.ebar.decode.mlkit;

import androidx.annotation.NonNull;

import com.google.mlkit.vision.barcode.BarcodeScannerOptions;
import com.google.mlkit.vision.barcode.common.Barcode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * ML Kit 条码格式转换器
 *
 */
public class MLKitFormatTranslator {

    // ML kit 和 code format的双向映射
    private static final Map<Integer, Integer> ML_KIT_2_CODE_FORMAT = new HashMap<>();
    private static final Map<Integer, Integer> CODE_FORMAT_2_ML_KIT = new HashMap<>();
    /**
     * Value is 1 for two-dimensional formats and 2 for one-dimensional ones, keyed by ML Kit
     * format.
     */
    private static final HashMap<Integer, Integer> FORMAT_TYPE_MAP = new HashMap<>();

    static {
        // 二维码
        addMapping(256, 1001);
        // 1004 is mapped only here. MBarFormatTranslator has no entry for it.
        addMapping(4096, 1004);
        addMapping(2048, 1002);
        addMapping(16, 1003);

        // 一维码
        addMapping(1, 2005);
        addMapping(2, 2007);
        addMapping(4, 2006);
        addMapping(8, 2008);
        addMapping(32, 2001);
        addMapping(64, 2002);
        addMapping(128, 2009);
        addMapping(512, 2003);
        addMapping(1024, 2004);
    }

    /**
     * A repeated key overwrites the earlier pair. The isQRCode list must match the 二维码 group, or
     * getBarcodeFormats, isQRCode and isBarCode disagree with it.
     */
    private static void addMapping(@Barcode.BarcodeFormat int mlKitFormat, int codeFormat) {
        ML_KIT_2_CODE_FORMAT.put(mlKitFormat, codeFormat);
        CODE_FORMAT_2_ML_KIT.put(codeFormat, mlKitFormat);
        boolean isQRCode = mlKitFormat == 4096 || mlKitFormat == 2048 ||
                mlKitFormat == 256 || mlKitFormat == 16;
        FORMAT_TYPE_MAP.put(mlKitFormat, isQRCode ? 1 : 2);
    }

    /**
     * camera format type 转换为 ML Kit 内部 format type
     *
     * @param codeFormatType
     * @return
     */
    public static int[] getBarcodeFormats(int codeFormatType) {

        // codeFormatType is the category (1 or 2), not a code format. For example, 1 yields 256,
        // 4096, 2048 and 16, in HashMap order, which is not insertion order.
        List<Integer> formats = new ArrayList<>();
        for (Map.Entry<Integer, Integer> entry : FORMAT_TYPE_MAP.entrySet()) {
            if (entry.getValue() == codeFormatType) {
                formats.add(entry.getKey());
            }
        }

        if (formats.isEmpty()) {
            // Any other category yields a single 0 rather than an empty array, so
            // setBarcodeFormats always has a first element.
            return new int[]{0};
        }

        int[] formatArray = new int[formats.size()];
        for (int i = 0; i < formats.size(); i++) {
            formatArray[i] = formats.get(i);
        }

        return formatArray;
    }

    /**
     * 获取所有支持的 Code Format 类型
     *
     * @return camera format type 数组
     */
    public static int[] getSupportedCodeFormats() {
        // Order follows HashMap iteration, not the order of addMapping calls.
        int[] formats = new int[CODE_FORMAT_2_ML_KIT.size()];
        int i = 0;
        for (Integer format : CODE_FORMAT_2_ML_KIT.keySet()) {
            formats[i++] = format;
        }
        return formats;
    }

    /**
     * 获取所有支持的 ML Kit 格式类型
     *
     * @return ML Kit Barcode 格式数组
     */
    public static int[] getSupportedMLKitFormats() {
        int[] formats = new int[ML_KIT_2_CODE_FORMAT.size()];
        int i = 0;
        for (Integer format : ML_KIT_2_CODE_FORMAT.keySet()) {
            formats[i++] = format;
        }
        return formats;
    }

    /**
     * 判断 ML Kit 格式是否为一维码
     *
     * @param mlKitFormat ML Kit 条码格式
     * @return 是否为一维码
     */
    public static boolean isBarCode(@Barcode.BarcodeFormat int mlKitFormat) {
        Integer type = FORMAT_TYPE_MAP.get(mlKitFormat);
        if (type == null) {
            // Unknown formats count as neither a one-dimensional nor a two-dimensional code.
            return false;
        }
        return type == 2;
    }

    /**
     * 判断 ML Kit 格式是否为二维码
     *
     * @param mlKitFormat ML Kit 条码格式
     * @return 是否为二维码
     */
    public static boolean isQRCode(int mlKitFormat) {
        Integer type = FORMAT_TYPE_MAP.get(mlKitFormat);
        if (type == null) {
            return false;
        }
        return type == 1;
    }


    /**
     * The builder takes one required format plus a varargs rest, so the array is split into a head
     * and the remainder. With a single entry it is passed alone.
     */
    public static void setBarcodeFormats(int codeFormatType, @NonNull BarcodeScannerOptions.Builder optionsBuilder) {
        int[] barcodeFormats = getBarcodeFormats(codeFormatType);
        if (barcodeFormats.length == 1) {
            optionsBuilder.setBarcodeFormats(barcodeFormats[0]);
        } else if (barcodeFormats.length > 1) {
            int i = barcodeFormats[0];
            int[] others = new int[barcodeFormats.length - 1];
            System.arraycopy(barcodeFormats, 1, others, 0, barcodeFormats.length - 1);
            optionsBuilder.setBarcodeFormats(i, others);
        }
    }

    /**
     * ML Kit 格式转换为 Code Format
     *
     * @param mlKitFormat ML Kit 条码格式
     * @return Code Format
     */
    public static int toCodeFormat(int mlKitFormat) {
        Integer codeFormat = ML_KIT_2_CODE_FORMAT.get(mlKitFormat);
        // Returns -1 for any format not registered.
        return codeFormat != null ? codeFormat : -1;
    }

    /**
     * Code Format 转换为 ML Kit 格式
     *
     * @param codeFormat Code Format
     * @return ML Kit 条码格式
     */
    public static int toMLKitFormat(int codeFormat) {
        Integer mlKitFormat = CODE_FORMAT_2_ML_KIT.get(codeFormat);
        // Returns -1 for any code format not registered.
        return mlKitFormat != null ? mlKitFormat : -1;
    }

    /**
     * 判断 Code Format 是否支持转换
     *
     * @param codeFormat Code Format
     * @return 是否支持转换
     */
    public static boolean isSupportedCodeFormat(int codeFormat) {
        return CODE_FORMAT_2_ML_KIT.containsKey(codeFormat);
    }

    /**
     * 判断 ML Kit 格式是否支持转换
     *
     * @param mlKitFormat ML Kit 条码格式
     * @return 是否支持转换
     */
    public static boolean isSupportedMLKitFormat(int mlKitFormat) {
        return ML_KIT_2_CODE_FORMAT.containsKey(mlKitFormat);
    }


}
