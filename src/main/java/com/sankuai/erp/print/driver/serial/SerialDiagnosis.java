/*
 * Runs a short diagnosis of a serial printer. If the driver status is not OK, it reports the
 * connection item and finishes at once. Otherwise it checks that the device path exists and that
 * permission can be gained, reports progress, and finishes with any failed items; cancellation is
 * checked between steps and ends the run early.
 */
package com.sankuai.erp.print.driver.serial;

import com.sankuai.diagnosis.support.DiagnosisResultVO;
import com.sankuai.diagnosis.support.DiagnosisStatus;
import com.sankuai.erp.core.AbstractDiagnosis;
import com.sankuai.erp.core.Driver;
import com.sankuai.erp.core.bean.DiagnosisItemInfo;
import com.sankuai.erp.core.bean.DriverStatus;

import java.io.File;

/**
 * 串口打印机诊断
 *
 */
public class SerialDiagnosis extends AbstractDiagnosis {

    /**
     * 串口路径
     */
    private final String serialPath;

    SerialDiagnosis(Driver driver) {
        super(driver);
        serialPath = SerialUtils.getDevicePath(SerialService.findSerialByPuid(driver.getPuid()));
    }

    @Override
    protected void runDiagnosis() {
        resultList.clear();
        // A one-element array holds the step index, and index 0 is passed both for the connection
        // failure and for the path failure, so both map to the same diagnosis item.
        int[] diagnosisCur = new int[]{0};

        DiagnosisResultVO resultVO = new DiagnosisResultVO();
        resultVO.setDeviceId(deviceId);

        // 打印机连接
        if (driver.getStatus() != DriverStatus.OK) {
            resultList.add(getDiagnosisItem(diagnosisCur[0]));
            resultVO.setItemIds(resultList);
            callback.onFinish(deviceId, resultVO);
            return;
        }
        if (stopIfCancelled()) {
            return;
        }
        status = DiagnosisStatus.DIAGNOSIS_ING;

        // 串口路径
        File devicePath = new File(serialPath);
        if (!devicePath.exists() || !SerialUtils.acquirePermission(devicePath)) {
            resultList.add(getDiagnosisItem(diagnosisCur[0]));
        }
        if (stopIfCancelled()) {
            return;
        }
        // The step counter advances after the path check whether the check failed or not.
        diagnosisCur[0]++;
        callback.onDiagnosis(deviceId, percent(diagnosisCur[0], diagnosisCount));

        resultVO.setItemIds(resultList);
        status = DiagnosisStatus.DIAGNOSIS_FINISH;
        callback.onFinish(deviceId, resultVO);
    }

    @Override
    protected DiagnosisItemInfo createItemInfo() {
        return DiagnosisItemInfo.SERIAL_DIAGNOSIS;
    }
}
