/*
 * Decides whether a permitted USB device matching puid is of the MTPRT brand while the requested
 * print type is thermal ESC.
 */
package com.sankuai.erp.print.v2;

import android.hardware.usb.UsbDevice;

import com.sankuai.erp.core.bean.DriverBrand;
import com.sankuai.erp.core.bean.DriverParams;
import com.sankuai.erp.core.bean.PrintType;
import com.sankuai.erp.core.utils.CollectionsUtil;
import com.sankuai.erp.core.utils.StringUtil;
import com.sankuai.erp.print.utils.PlatformUtils;

import java.util.List;

/**
 * 美团usb通道工具类
 */
public class MtUsbUtil {
    public static boolean hasMatchingUsbPrinter(String puid, DriverParams typeParams) {
        List<UsbDevice> attachDevices = AndroidUsbService.getAllDevices();
        if (CollectionsUtil.isEmpty(attachDevices)) {
            return false;
        }
        for (UsbDevice device : attachDevices) {
            if (AndroidUsbService.hasPermission(device)) {
                // The first permitted device whose info string equals puid decides the result, and
                // later devices are not examined. Devices without permission are skipped.
                if (StringUtil.equalsNullSafe(puid, PlatformUtils.getUsbDeviceInfo(device))) {
                    if (DriverBrand.MTPRT == AndroidUsbService.parseBrand(device)
                            && PrintType.ESC_THERMAL == typeParams.getPrintType()) {
                        return true;
                    }
                    return false;
                }
            }
        }
        return false;
    }

}
