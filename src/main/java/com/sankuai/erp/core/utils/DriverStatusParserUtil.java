/*
 * Turns raw printer status bytes into one DriverStatus by testing single bits through
 * ByteUtil.isBitOne. Each parser starts at OK, lets some bits return at once and lets later
 * assignments overwrite earlier ones, so the order of the checks sets their priority.
 * parseStatusOrDisconnect and parseExtendedStatus test the same bits in the same order; only the
 * former maps a null array to DISCONNECT.
 */
package com.sankuai.erp.core.utils;

import com.sankuai.erp.core.bean.DriverStatus;

/**
 * Parses printer status bytes into a {@link DriverStatus}.
 */
public class DriverStatusParserUtil {

    /**
     * Parses the status bytes; later checks override earlier ones.
     */
    public static DriverStatus parseStatus(byte[] status) {
        // Needs at least three bytes, or indexing throws. Example: with status[0] bit 4 and
        // status[1] bit 7 set, OFFLINE is stored first and then replaced by FATAL_ERROR.
        DriverStatus driverStatus = DriverStatus.OK;
        if (ByteUtil.isBitOne(status[0], 4)) {
            driverStatus = DriverStatus.OFFLINE;
        }
        if (ByteUtil.isBitOne(status[0], 6)) {
            return DriverStatus.OPEN_BOX;
        } else if (ByteUtil.isBitOne(status[1], 4)) {
            return DriverStatus.CUT_ERROR;
        } else if (ByteUtil.isBitOne(status[1], 6)) {
            driverStatus = DriverStatus.RECOVERABLE_ERROR;
        }
        if (ByteUtil.isBitOne(status[1], 7)) {
            driverStatus = DriverStatus.FATAL_ERROR;
        }
        // Paper counts as missing only when both bits of a pair are set, and it then overrides
        // every status stored above.
        if (ByteUtil.isBitOne(status[2], 1) && ByteUtil.isBitOne(status[2], 2)) {
            driverStatus = DriverStatus.MISS_PAPER;
        } else if (ByteUtil.isBitOne(status[2], 3) && ByteUtil.isBitOne(status[2], 4)) {
            driverStatus = DriverStatus.MISS_PAPER;
        }
        return driverStatus;
    }

    /**
     * parse status or disconnect.
     *
     * @param status status.
     * @return the status of the driver.
     * @see com.sankuai.erp.core.bean.DriverStatus
     */
    public static DriverStatus parseStatusOrDisconnect(byte[] status) {
        DriverStatus driverStatus = DriverStatus.OK;
        // Null means no reply and is reported before any byte is read; a non-null array needs at
        // least four bytes. OPEN_BOX and MISS_PAPER from status[1] return at once and so mask
        // every later check.
        if (status == null) {
            return DriverStatus.DISCONNECT;
        }
        if (ByteUtil.isBitOne(status[0], 4)) {
            driverStatus = DriverStatus.OFFLINE;
        }
        // 获取status[1]数组中的值
        if (ByteUtil.isBitOne(status[1], 3)) {
            return DriverStatus.OPEN_BOX;
        }
        if (ByteUtil.isBitOne(status[1], 6)) {
            return DriverStatus.MISS_PAPER;
        }
        if (ByteUtil.isBitOne(status[1], 7)) {
            driverStatus = DriverStatus.RECOVERABLE_ERROR;
        }

        // 获取status[2]数组中的值
        if (ByteUtil.isBitOne(status[2], 4)) {
            driverStatus = DriverStatus.CUT_ERROR;
        }
        if (ByteUtil.isBitOne(status[2], 6)) {
            driverStatus = DriverStatus.FATAL_ERROR;
        }
        // 获取status[3]数组中的值
        if (ByteUtil.isBitOne(status[3], 3) && ByteUtil.isBitOne(status[3], 4)) {
            return DriverStatus.MISS_PAPER;
        } else if (ByteUtil.isBitOne(status[3], 6) && ByteUtil.isBitOne(status[3], 7)) {
            return DriverStatus.MISS_PAPER;
        }
        return driverStatus;
    }

    public static DriverStatus parseExtendedStatus(byte[] status) {
        DriverStatus driverStatus = DriverStatus.OK;
        if (ByteUtil.isBitOne(status[0], 4)) {
            driverStatus = DriverStatus.OFFLINE;
        }
        // 获取status[1]数组中的值
        if (ByteUtil.isBitOne(status[1], 3)) {
            return DriverStatus.OPEN_BOX;
        }
        if (ByteUtil.isBitOne(status[1], 6)) {
            return DriverStatus.MISS_PAPER;
        }
        if (ByteUtil.isBitOne(status[1], 7)) {
            driverStatus = DriverStatus.RECOVERABLE_ERROR;
        }

        // 获取status[2]数组中的值
        if (ByteUtil.isBitOne(status[2], 4)) {
            driverStatus = DriverStatus.CUT_ERROR;
        }
        if (ByteUtil.isBitOne(status[2], 6)) {
            driverStatus = DriverStatus.FATAL_ERROR;
        }
        // 获取status[3]数组中的值
        if (ByteUtil.isBitOne(status[3], 3) && ByteUtil.isBitOne(status[3], 4)) {
            return DriverStatus.MISS_PAPER;
        } else if (ByteUtil.isBitOne(status[3], 6) && ByteUtil.isBitOne(status[3], 7)) {
            return DriverStatus.MISS_PAPER;
        }
        return driverStatus;
    }
}
