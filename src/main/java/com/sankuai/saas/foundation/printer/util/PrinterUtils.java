/*
 * Turns a print result code from ConvertUtils into a Chinese message for display or logs.
 */
package com.sankuai.saas.foundation.printer.util;

import android.util.SparseArray;

import androidx.annotation.NonNull;

public class PrinterUtils {

    private static final SparseArray<String> PRINT_RESULT_MAPPER = new SparseArray<>();

    static {
        PRINT_RESULT_MAPPER.put(0, "打印成功");
        PRINT_RESULT_MAPPER.put(1, "忙，前一个任务");
        PRINT_RESULT_MAPPER.put(2, "打印机离线");
        PRINT_RESULT_MAPPER.put(3, "缺纸");
        PRINT_RESULT_MAPPER.put(4, "无权限");
        PRINT_RESULT_MAPPER.put(5, "盖板打开");
        PRINT_RESULT_MAPPER.put(6, "蓝牙设备被关闭");
        PRINT_RESULT_MAPPER.put(7, "打印机不存在");
        PRINT_RESULT_MAPPER.put(9, "未知异常");
    }

    @NonNull
    public static String convertPrintResult(int printResultState) {
        // Code 8, which ConvertUtils produces for cut errors, and any other unlisted code fall
        // back to the unknown-error text, so the result is never null.
        return PRINT_RESULT_MAPPER.get(printResultState, "未知异常");
    }

}
