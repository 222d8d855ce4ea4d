/*
 * Reads and writes rollout flags stored as ints in DataBoard itself, using plain put, so other
 * processes are not notified.
 */
package com.meituan.banma.databoard;

public class DataboardPrefs {
    private static final String KEY_CIPS_ENABLE = "base_common_is_cips_enable";
    private static final String KEY_TRANSFER_SP_DATA_ENABLE = "is_transfer_sp_data_enable";
    private static final String KEY_CLEAN_SP_DATA_ENABLE = "is_clean_sp_data_enable";
    private static final String KEY_CIPS_MONITOR_ENABLE = "is_cips_monitor_enable";

    public static boolean isCipsEnabled() {
        // True when the stored value is 1, and also when nothing is stored, since the default is
        // 1; any other value makes it false.
        return DataBoard.getInstance().getInt(KEY_CIPS_ENABLE, 1) == 1;
    }

    public static void setCipsEnabled(int enable) {
        DataBoard.getInstance().put(KEY_CIPS_ENABLE, enable);
    }

    public static boolean isCipsMonitorEnabled() {
        // True when the stored value is 0 or unset, and setting 1 makes it false. The transfer and
        // clean flags below follow the same rule.
        return DataBoard.getInstance().getInt(KEY_CIPS_MONITOR_ENABLE, 0) == 0;
    }

    public static void setCipsMonitorEnabled(int enable) {
        DataBoard.getInstance().put(KEY_CIPS_MONITOR_ENABLE, enable);
    }

    public static boolean isTransferSpDataEnabled() {
        return DataBoard.getInstance().getInt(KEY_TRANSFER_SP_DATA_ENABLE, 0) == 0;
    }

    public static void setTransferSpDataEnabled(int enable) {
        DataBoard.getInstance().put(KEY_TRANSFER_SP_DATA_ENABLE, enable);
    }

    public static boolean isCleanSpDataEnabled() {
        return DataBoard.getInstance().getInt(KEY_CLEAN_SP_DATA_ENABLE, 0) == 0;
    }

    public static void setCleanSpDataEnabled(int enable) {
        DataBoard.getInstance().put(KEY_CLEAN_SP_DATA_ENABLE, enable);
    }
}
