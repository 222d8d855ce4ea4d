/*
 * Mixed helpers: money formatting from cent amounts with a grouped whole-unit part, process checks
 * that go through SaContext.getContext and so need SaContext initialised, and main-thread and null
 * checks.
 */
package com.sankuai.saas.common.util;

import android.os.Looper;

import androidx.annotation.Nullable;

import com.sankuai.saas.framework.utils.ProcessUtils;

import java.text.DecimalFormat;
import java.util.Locale;

/**
 * 杂乱的通用工具方法
 */
public class Utils {

    /**
     * The shared pattern groups the whole-unit part in threes, e.g. 1234567 formats as
     * "1,234,567", and 0 formats as "0".
     */
    private static final DecimalFormat moneyFormat;

    static {
        moneyFormat = new DecimalFormat();
        moneyFormat.applyPattern(",###,##0");
    }

    /**
     * 格式化金额，传入分为单位
     */
    public static String formatMoneyFromCents(long centAmount) {
        final String format1 = "%s%s.%02d";

        // The sign is handled separately so that the whole and cent parts are formatted from the
        // absolute value; e.g. -123456 gives y=1234, f=56 and "-1,234.56", and 5 gives "0.05"
        // through %02d.
        boolean neg = centAmount < 0;
        centAmount = Math.abs(centAmount);

        long y = centAmount / 100;
        long f = centAmount % 100;
        return String.format(Locale.getDefault(), format1, neg ? "-" : "",
                moneyFormat.format(y), f);
    }

    /**
     * 传入金额，精确到分
     * 格式化
     *
     * @param money 金额，分为单位
     * @return 格式化后的字符串
     */
    public static String formatMoney(double money) {
        // The cast drops any fraction and the value is treated as cents, so 1999.9 becomes 1999
        // and formats as "19.99".
        return formatMoneyFromCents((long) money);
    }

    /**
     * @return 当前进程的进程名
     */
    @Nullable
    public static String getCurrentProcessName() {
        return ProcessUtils.getProcessName(SaContext.getContext());
    }

    /**
     * @return 主进程的进程名
     */
    public static String getProcessName() {
        return ProcessUtils.getMainProcessName(SaContext.getContext());
    }

    /**
     * @return 是否运行在主进程
     */
    public static boolean isMainProcess() {
        return isMainProcessFuzzy(true);
    }

    /**
     * 是否运行在主进程;
     * 参数用以确定如果进程名为null时，返回的结果
     */
    public static boolean isMainProcessFuzzy(boolean deft) {
        // deft is passed through to ProcessUtils.isCurrentProcess; isMainProcess passes true.
        return ProcessUtils.isCurrentProcess(SaContext.getContext(), deft);
    }

    /**
     * @return 当前线程是否是UI线程
     */
    public static boolean isMainThread() {
        // A thread without a Looper has a null myLooper, so this returns false on it.
        return Looper.getMainLooper() == Looper.myLooper();
    }

    public static boolean isNotNull(Object o) {
        return o != null;
    }

    public static boolean isNull(Object o) {
        return o == null;
    }
}
