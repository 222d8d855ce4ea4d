/*
 * Keeps one static SerialDevice set by loadSerialDevice and answers lookups against its printer
 * serial list by key. Until loadSerialDevice runs, or when that list is empty, findSerialByPuid
 * returns null and getSerialPuids returns an empty list.
 */
package com.sankuai.erp.print.driver.serial;

import android.text.TextUtils;

import com.sankuai.erp.core.utils.CommonUtils;
import com.sankuai.erp.core.utils.GsonUtil;
import com.sankuai.print.log.Logger;
import com.sankuai.print.log.LoggerFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SerialService {
    private static final Logger logger = LoggerFactory.getLogger("SerialService");

    private static SerialDevice serialDevice;

    public static SerialDevice.Serial findSerialByPuid(String puid) {
        if (serialDevice != null && !CommonUtils.isAnyEmpty(serialDevice.getPrinterSerials()) && puid != null) {
            for (SerialDevice.Serial serial : serialDevice.getPrinterSerials()) {
                // A serial matches when its key from SerialUtils.getSerialKey equals the puid; the
                // first match in list order wins, so duplicate keys resolve to the earlier entry.
                String key = SerialUtils.getSerialKey(serial);
                if (TextUtils.equals(puid, key)) {
                    return serial;
                }
            }
        }
        return null;
    }

    public static List<String> getSerialPuids() {
        if (serialDevice != null && !CommonUtils.isAnyEmpty(serialDevice.getPrinterSerials())) {
            List<String> puids = new ArrayList<>(serialDevice.getPrinterSerials().size() + 1);
            for (SerialDevice.Serial serial : serialDevice.getPrinterSerials()) {
                String puid = SerialUtils.getSerialKey(serial);
                // Entries with an empty key are skipped, so the result can be shorter than the
                // printer list.
                if (TextUtils.isEmpty(puid)) {
                    continue;
                }
                puids.add(puid);
            }
            return puids;
        }
        return Collections.emptyList();
    }

    public static void loadSerialDevice() {
        serialDevice = SerialUtils.getDevice();

        logger.debug("SerialDeviceManager: {}", GsonUtil.toJson(serialDevice));
    }
}
