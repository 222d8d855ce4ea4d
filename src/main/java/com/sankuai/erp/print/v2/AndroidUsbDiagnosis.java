/*
 * Runs a three-step USB check for the driver's puid: the device is present, it has permission, and
 * no other attached device shares its key. The first two steps end the run at once with item 0 or
 * 1. The third adds item 2 but still finishes normally. Progress goes to callback.onDiagnosis
 * after each passed step and the result to onFinish, while a cancel seen before a step returns
 * without calling onFinish.
 */
package com.sankuai.erp.print.v2;

import android.hardware.usb.UsbDevice;

import com.sankuai.diagnosis.support.DiagnosisResultVO;
import com.sankuai.diagnosis.support.DiagnosisStatus;
import com.sankuai.erp.core.AbstractDiagnosis;
import com.sankuai.erp.core.Driver;
import com.sankuai.erp.core.bean.DiagnosisItemInfo;

import java.util.List;

/**
 * 定义USB诊断Android 实现
 */
public class AndroidUsbDiagnosis extends AbstractDiagnosis {

    @Override
    protected void runDiagnosis() {
        // 清除结果
        resultList.clear();
        DiagnosisResultVO result = new DiagnosisResultVO();
        result.setDeviceId(deviceId);

        // step counts passed checks for the percent reported against diagnosisCount, so a full run
        // reports three increments.
        int step = 0;
        /* 第一步：设备是否存在 */
        if (stopIfCancelled()) {
            return;
        }
        status = DiagnosisStatus.DIAGNOSIS_ING;
        UsbDevice usbDevice = AndroidUsbService.getDevice(driver.getPuid());
        // 诊断失败
        if (usbDevice == null) {
            resultList.add(getDiagnosisItem(0));
            result.setItemIds(resultList);
            status = DiagnosisStatus.DIAGNOSIS_FINISH;
            callback.onFinish(deviceId, result);
            return;
        } else {
            callback.onDiagnosis(deviceId, percent(++step, diagnosisCount));
        }

        /* 第二步：设备权限 */
        if (stopIfCancelled()) {
            return;
        }

        if (!AndroidUsbService.isSupported(usbDevice)) {
            resultList.add(getDiagnosisItem(1));
            result.setItemIds(resultList);
            status = DiagnosisStatus.DIAGNOSIS_FINISH;
            callback.onFinish(deviceId, result);
            return;
        } else {
            callback.onDiagnosis(deviceId, percent(++step, diagnosisCount));
        }

        /* 第三步：是否有多个相同标识的设备 */
        if (stopIfCancelled()) {
            return;
        }
        if (countDevicesWithPuid(AndroidUsbService.getDevices()) > 1) {
            resultList.add(getDiagnosisItem(2));
        }
        callback.onDiagnosis(deviceId, percent(++step, diagnosisCount));


        status = DiagnosisStatus.DIAGNOSIS_FINISH;
        result.setItemIds(resultList);
        callback.onFinish(deviceId, result);
    }

    /**
     * Counts devices whose AndroidUsbService key equals the driver's puid; the driver's own device
     * is included, so 1 is the normal case and an empty list gives 0.
     */
    private int countDevicesWithPuid(List<UsbDevice> devices) {
        int count = 0;
        for (UsbDevice usbDevice : devices) {
            if (AndroidUsbService.getDeviceKey(usbDevice).equals(driver.getPuid())) {
                count++;
            }
        }
        return count;
    }

    AndroidUsbDiagnosis(Driver driver) {
        super(driver);
    }

    @Override
    protected DiagnosisItemInfo createItemInfo() {
        return DiagnosisItemInfo.USB_DIAGNOSIS;
    }

}
